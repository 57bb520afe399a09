package pt.fraunhofer.homesmartcompanion.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.contacts.ContactsProviderStandIn;
import pt.fraunhofer.contacts.model.ContactsProviderUtils;
import pt.fraunhofer.contacts.model.ContactsProviderUtils.ContactDataRow;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsCaregivers;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsChoseContact;
import pt.fraunhofer.homesmartcompanion.settings.advanced.ActivityAdvancedSettingsMenu;

/** Choosing the caregivers from the phone's contacts, from the advanced menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class)
public class CaregiversSettingsTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ContactsProviderStandIn.install();
        SettingsTestHost.start();
        // The start's caregivers step, which the screen reads.
        SettingsTestHost.startSteps("initImageLoader", "initCaregivers");
    }

    @After
    public void tearDown() {
        SettingsTestHost.stop();
    }

    private static void addContact(String name, String... numbersAndEmails) {
        long id = ContactsProviderUtils.createContact(RuntimeEnvironment.getApplication(), name);
        List<ContactDataRow> rows = new ArrayList<>();
        for (String value : numbersAndEmails) {
            boolean email = value.contains("@");
            rows.add(new ContactDataRow(-1, -1, email ? Email.TYPE_HOME : Phone.TYPE_MOBILE, value, email ? 1 : 0));
        }
        ContactsProviderUtils.updateContactDetails(RuntimeEnvironment.getApplication(), id, rows, new ArrayList<ContactDataRow>());
    }

    private ActivityAdvancedSettingsCaregivers openCaregivers() {
        ActivityAdvancedSettingsMenu menu = Robolectric.buildActivity(ActivityAdvancedSettingsMenu.class).setup().get();
        pt.fraunhofer.homesmartcompanion.Phone.tapText(menu, app.getString(R.string.go_to_caregiversettings));
        return SettingsTestHost.follow(menu, ActivityAdvancedSettingsCaregivers.class);
    }

    /** Opens the contact picker for the main caregiver and taps the named contact; returns the picker's intent. */
    private Intent pickMainCaregiver(ActivityAdvancedSettingsCaregivers caregivers, String name) throws Exception {
        SettingsTestHost.tap(caregivers, R.id.main_caregiver);
        Intent ask = shadowOf(caregivers).getNextStartedActivityForResult().intent;
        ActivityAdvancedSettingsChoseContact picker = Robolectric.buildActivity(ActivityAdvancedSettingsChoseContact.class, ask).setup().get();
        ListView list = picker.findViewById(R.id.list);
        CouchTestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            TextView text = row.findViewById(R.id.main_text);
            if (text != null && name.equals(text.getText().toString())) {
                row.performClick();
            }
        }
        shadowOf(caregivers).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        CouchTestHost.idle();
        return ask;
    }

    @Test
    public void aContactWithMobileAndEmailBecomesTheMainCaregiver() throws Exception {
        addContact("Maria Silva", "912345678", "maria@example.org");
        ActivityAdvancedSettingsCaregivers caregivers = openCaregivers();
        pickMainCaregiver(caregivers, "Maria Silva");

        assertEquals("Maria Silva", ((TextView) caregivers.findViewById(R.id.main_caregiver).findViewById(R.id.name)).getText().toString());
        assertEquals("Maria Silva", SettingsTestHost.stored("CaregiverUser_Caregivers_Information", "Main Name", "Maria Silva"));
        assertEquals("912345678", SettingsTestHost.stored("CaregiverUser_Caregivers_Information", "Main Phone", "912345678"));
        assertEquals("maria@example.org", SettingsTestHost.stored("CaregiverUser_Caregivers_Information", "Main Email", "maria@example.org"));
    }

    @Test
    public void aContactWithoutEmailIsRefusedAndThePickerOpensAgain() throws Exception {
        addContact("Rui Costa", "913333333");
        ActivityAdvancedSettingsCaregivers caregivers = openCaregivers();
        pickMainCaregiver(caregivers, "Rui Costa");

        Intent again = shadowOf(caregivers).getNextStartedActivityForResult().intent;
        assertEquals(ActivityAdvancedSettingsChoseContact.class.getName(), again.getComponent().getClassName());
        assertEquals(R.string.caregiver_error_no_details, again.getIntExtra("extra_error_caregiver", 0));
        assertEquals("", SettingsManager.getInstance().getRepository().getCaregiversInformationSettings().getNameMain());
    }
}
