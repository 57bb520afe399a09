package pt.fraunhofer.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pt.fraunhofer.contacts.details.ContactDetailsActivity;
import pt.fraunhofer.contacts.details.InsertNumberActivity;
import pt.fraunhofer.contacts.util.EmergencyNumbers;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.smartcompanion.lib.activities.ScWriteTextActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class)
public class ContactsScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phoneWithContacts() {
        ContactsTestHost.prepare();
    }

    @Test
    public void theContactListShowsTheContactsAndAddsOne() {
        long ana = ContactsTest.addContact("Ana", "912345678");
        ContactsTest.addContact("Bruno", "961111111");
        ViewFavouritesActivity list = Robolectric.buildActivity(ViewFavouritesActivity.class).setup().get();
        ContactsTestHost.settle();
        ListView rows = (ListView) list.findViewById(R.id.list);
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Ana", ((TextView) first.findViewById(R.id.main_text)).getText().toString());

        first.performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(ana, details.getLongExtra("pt.fraunhofer.contacts.CONTACT_ID", 0));

        list.findViewById(R.id.action_button_1).performClick();
        Intent name = shadowOf(list).getNextStartedActivity();
        assertEquals(ScWriteTextActivity.class.getName(), name.getComponent().getClassName());
        shadowOf(list).receiveResult(name, Activity.RESULT_OK, new Intent().putExtra(ScWriteTextActivity.USER_INPUT_KEY, "Carla"));
        Intent create = shadowOf(list).getNextStartedActivity();
        assertEquals("Carla", create.getStringExtra("pt.fraunhofer.contacts.CONTACT_NAME"));
        assertEquals(-1L, create.getLongExtra("pt.fraunhofer.contacts.CONTACT_ID", 0));
    }

    private InsertNumberActivity numberPad(Intent intent) {
        return Robolectric.buildActivity(InsertNumberActivity.class, intent.setClass(app, InsertNumberActivity.class)).setup().get();
    }

    @Test
    public void aTypedNumberComesBackWithoutSpacesUnderTheKeyOfTheRequest() {
        InsertNumberActivity pad = numberPad(new Intent().putExtra("pt.fraunhofer.contacts.CONTACT_NUMBER", "91 234"));
        pad.findViewById(R.id.button_confirm).performClick();
        assertEquals("91234", shadowOf(pad).getResultIntent().getStringExtra("pt.fraunhofer.contacts.CONTACT_NUMBER"));

        pad = numberPad(new Intent("pt.fraunhofer.contacts.intent.action.EDIT_NUMBER")
                                .putExtra("pt.fraunhofer.contacts.INPUT_NUMBER", "961 111 111"));
        assertEquals(View.INVISIBLE, pad.findViewById(R.id.button_star).getVisibility());
        ((ViewGroup) pad.findViewById(R.id.buttonPad2)).getChildAt(0).performClick();
        pad.findViewById(R.id.button_confirm).performClick();
        assertEquals("9611111112", shadowOf(pad).getResultIntent().getStringExtra("pt.fraunhofer.contacts.OUTPUT_NUMBER"));

        pad = numberPad(new Intent().putExtra("pt.fraunhofer.contacts.CONTACT_NUMBER", "12ab")
                                .putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", 4));
        pad.findViewById(R.id.button_confirm).performClick();
        assertEquals(InformDialogActivity.class.getName(), shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!pad.isFinishing());
    }

    @Test
    public void theEmergencyNumberIsTheOneOfTheSimCountryElseOfTheLanguage() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("us");
        assertEquals("911", EmergencyNumbers.getEmergencyNumber(app));
        shadowOf(telephony).setSimCountryIso("pt");
        assertEquals("112", EmergencyNumbers.getEmergencyNumber(app));
    }
}
