package pt.fraunhofer.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.agenda.ModulesTestHost;
import pt.fraunhofer.contacts.details.ChooseCategoryActivity;
import pt.fraunhofer.contacts.model.ContactsProviderUtils;
import pt.fraunhofer.contacts.model.ContactsProviderUtils.ContactDataRow;
import pt.fraunhofer.contacts.model.ScContactAvatar;
import pt.fraunhofer.homesmartcompanion.R;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void contactsProviderWithGoogleAccount() {
        ModulesTestHost.enableClicks();
        ContactsProviderStandIn.install();
        shadowOf(AccountManager.get(app)).addAccount(new Account("senior@example.org", "com.google"));
    }

    /** Stores a contact the way the details screen does: its name, then its numbers and e-mails. */
    public static long addContact(String name, String... numbersThenEmail) {
        Application app = RuntimeEnvironment.getApplication();
        long id = ContactsProviderUtils.createContact(app, name);
        List<ContactDataRow> rows = new ArrayList<>();
        for (String value : numbersThenEmail) {
            boolean email = value.contains("@");
            rows.add(new ContactDataRow(-1, -1, email ? Email.TYPE_HOME : Phone.TYPE_MOBILE, value, email ? 1 : 0));
        }
        ContactsProviderUtils.updateContactDetails(app, id, rows, new ArrayList<ContactDataRow>());
        return id;
    }

    /** Bound buttons take one tap per frame: the frame runs after each tap. */
    public static void tap(Activity activity, int button) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCategoryChooserReturnsTheCheckedCategory() {
        Activity chooser = Robolectric.buildActivity(ChooseCategoryActivity.class,
                ChooseCategoryActivity.createPhoneIntentWithCategory(app, Phone.TYPE_WORK)).setup().get();
        assertTrue(((RadioButton) chooser.findViewById(R.id.option_work)).isChecked());

        ((RadioButton) chooser.findViewById(R.id.option_mobile)).performClick();
        tap(chooser, R.id.next_btn);

        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(Phone.TYPE_MOBILE, shadowOf(chooser).getResultIntent()
                .getIntExtra(ChooseCategoryActivity.EXTRA_SELECTED_CATEGORY, 0));
    }

    @Test
    public void theEmailChooserHasNoMobileAndDefaultsToHome() {
        Activity chooser = Robolectric.buildActivity(ChooseCategoryActivity.class,
                ChooseCategoryActivity.createEmailIntent(app)).setup().get();
        assertFalse(chooser.findViewById(R.id.option_mobile).isShown());
        tap(chooser, R.id.next_btn);
        assertEquals(Email.TYPE_HOME, shadowOf(chooser).getResultIntent()
                .getIntExtra(ChooseCategoryActivity.EXTRA_SELECTED_CATEGORY, 0));
    }

    @Test
    public void contactsAreStoredAndListedByNumberWithoutRepeatingOneNumber() {
        long ana = addContact("Ana", "912 345 678", "912345678", "213456789");
        addContact("Bruno", "961111111");
        ContactsProviderUtils.setStarred(app, ana);

        List<ScContactAvatar> numbers = ContactsProviderUtils.queryAvatars(app, ContactsProviderUtils.ContactsFilter.ALL_CONTACTS, 3);
        List<String> shown = new ArrayList<>();
        for (ScContactAvatar avatar : numbers) {
            shown.add(avatar.getDisplayName() + " " + avatar.getNumber() + (avatar.isStarred() ? " *" : ""));
        }
        assertEquals(Arrays.asList("Ana 912 345 678 *", "Ana 213456789 *", "Bruno 961111111"), shown);

        assertEquals(1, ContactsProviderUtils.queryAvatars(app, ContactsProviderUtils.ContactsFilter.ONLY_STARRED, 0).size());
        assertEquals("Bruno", ContactsProviderUtils.getDisplayNameForNumber(app.getContentResolver(), "+351961111111"));
        assertEquals("999", ContactsProviderUtils.getDisplayNameForNumber(app.getContentResolver(), "999"));
    }
}
