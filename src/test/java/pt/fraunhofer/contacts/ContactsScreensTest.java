package pt.fraunhofer.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;
import java.util.List;
import pt.fraunhofer.contacts.model.ContactsProviderUtils;
import pt.fraunhofer.contacts.model.ScContactAvatar;
import pt.fraunhofer.contacts.util.EnhancedQuestionDialogActivity;
import pt.fraunhofer.homesmartcompanion.apps.facades.ContactAppFacade;
import pt.fraunhofer.homesmartcompanion.util.LauncherUtils;
import pt.fraunhofer.agenda.domain.pojo.Contact;
import pt.fraunhofer.contacts.details.ContactDetailsActivity;
import pt.fraunhofer.contacts.list.ContactsSelectableList;
import pt.fraunhofer.contacts.details.InsertNumberActivity;
import pt.fraunhofer.contacts.util.EmergencyNumbers;
import pt.fraunhofer.homesmartcompanion.FreshProcessRunner;
import pt.fraunhofer.homesmartcompanion.Phone;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.activities.ScWriteTextActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;

@RunWith(FreshProcessRunner.class)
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
        ViewFavouritesActivity list = Robolectric.buildActivity(ViewFavouritesActivity.class,
                ContactsTestHost.tapOnHomeScreen(R.string.contacts_app_label, ViewFavouritesActivity.class)).setup().get();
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
    public void theEmergencyNumberIsTheOneOfTheSimCountry() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("us");
        assertEquals("911", EmergencyNumbers.getEmergencyNumber(app));
        shadowOf(telephony).setSimCountryIso("pt");
        assertEquals("112", EmergencyNumbers.getEmergencyNumber(app));
    }

    @After
    public void stopApp() {
        ContactsTestHost.stop();
    }

    private static Intent option(int index) {
        return new Intent().putExtra("pt.fraunhofer.smartcompanion.lib.OPTION_RESULT_KEY", index);
    }

    @Test
    public void aContactIsShownMadeAFavouriteShortcutAndDeleted() {
        long ana = ContactsTest.addContact("Ana", "912345678");
        ActivityController<ContactDetailsActivity> screen = Robolectric.buildActivity(ContactDetailsActivity.class,
                new Intent().putExtra("pt.fraunhofer.contacts.CONTACT_ID", ana)).setup();
        ContactDetailsActivity details = screen.get();
        ContactsTestHost.settle();
        assertEquals("Ana", ((TextView) details.findViewById(R.id.name)).getText().toString());
        assertEquals("912345678", ((TextView) details.findViewById(R.id.field_value)).getText().toString());

        Phone.tapText(details, app.getString(R.string.contact_options));
        Intent options = shadowOf(details).getNextStartedActivity();
        shadowOf(details).receiveResult(options, Activity.RESULT_OK, option(2));
        assertTrue(ContactsProviderUtils.isStarred(app, ana));
        ContactAppFacade shortcut = (ContactAppFacade) LauncherUtils.findContactButton(ana).getAppFacade();
        assertEquals("912345678", shortcut.getPhoneNumber());

        Phone.tapText(details, app.getString(R.string.contact_options));
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK, option(1));
        Intent confirm = shadowOf(details).getNextStartedActivity();
        assertEquals(EnhancedQuestionDialogActivity.class.getName(), confirm.getComponent().getClassName());
        shadowOf(details).receiveResult(confirm, Activity.RESULT_OK, null);
        assertEquals(0, ContactsProviderUtils.queryAvatars(app, ContactsProviderUtils.ContactsFilter.ALL_CONTACTS, 0).size());
        assertEquals(null, LauncherUtils.findContactButton(ana));
        assertTrue(details.isFinishing());
    }

    @Test
    public void aNewContactIsSavedWithItsNameAndNumber() {
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class,
                ContactDetailsActivity.createInsertIntent(Robolectric.buildActivity(Activity.class).get(), "Carla", "913333333"))
                .setup().get();
        ContactsTestHost.settle();
        Phone.tapText(details, app.getString(R.string.save_button_label));
        List<ScContactAvatar> saved = ContactsProviderUtils.queryAvatars(app, ContactsProviderUtils.ContactsFilter.ALL_CONTACTS, 3);
        assertEquals(1, saved.size());
        assertEquals("Carla", saved.get(0).getDisplayName());
        assertEquals("913333333", saved.get(0).getNumber());
    }

    @Test
    public void theAttendeesListReturnsTheCheckedContactsWithTheirEmail() {
        ContactsTest.addContact("Ana", "ana@example.org");
        ContactsTest.addContact("Bruno", "bruno@example.org");
        ContactsSelectableList list = Robolectric.buildActivity(ContactsSelectableList.class,
                ContactsSelectableList.createIntent(app, new String[]{"ana@example.org"}, new String[0])).setup().get();
        ContactsTestHost.settle();
        ListView rows = (ListView) list.findViewById(R.id.list);
        assertTrue(((CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.checkbox)).isChecked());
        View bruno = rows.getAdapter().getView(1, null, rows);
        assertEquals("bruno@example.org", ((TextView) bruno.findViewById(R.id.sub_text)).getText().toString());
        bruno.performClick();

        list.findViewById(R.id.action_button_1).performClick();
        Parcelable[] chosen = shadowOf(list).getResultIntent().getParcelableArrayExtra(ContactsSelectableList.SELECTED_EMAILS_RESULT_KEY);
        assertEquals(2, chosen.length);
        assertEquals("Bruno", ((Contact) chosen[1]).getName());
        assertEquals("bruno@example.org", ((Contact) chosen[1]).getEmail());
    }

    @Test
    public void theAttendeesTickedStayTickedWhenTheListComesBack() {
        ContactsTest.addContact("Ana", "ana@example.org");
        ContactsTest.addContact("Bruno", "bruno@example.org");
        ActivityController<ContactsSelectableList> screen = Robolectric.buildActivity(ContactsSelectableList.class,
                ContactsSelectableList.createIntent(app, new String[]{"ana@example.org"}, new String[0])).setup();
        ContactsTestHost.settle();
        ListView rows = (ListView) screen.get().findViewById(R.id.list);
        rows.getAdapter().getView(0, null, rows).performClick();
        rows.getAdapter().getView(1, null, rows).performClick();

        // Left for a moment and back: the list is loaded again
        screen.pause().stop().restart().start().resume();
        ContactsTestHost.settle();

        screen.get().findViewById(R.id.action_button_1).performClick();
        Parcelable[] chosen = shadowOf(screen.get()).getResultIntent().getParcelableArrayExtra(ContactsSelectableList.SELECTED_EMAILS_RESULT_KEY);
        assertEquals(1, chosen.length);
        assertEquals("bruno@example.org", ((Contact) chosen[0]).getEmail());
    }
}
