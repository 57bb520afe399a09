/*
 * Lets the user pick a category for either a phone number or an email address, and returns it as a
 * ContactsContract type constant. The caller builds the launch intent with one of the static
 * create methods, which set the kind (0 for phone, 1 for email) and optionally a preselected type.
 * onCreate relabels and checks the radio buttons for that kind and stores the initial choice in
 * selectedCategory. onCheckedChanged updates it as the user taps, and next() returns it as
 * EXTRA_SELECTED_CATEGORY with RESULT_OK.
 */
package pt.fraunhofer.contacts.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;
import pt.fraunhofer.smartcompanion.lib.views.FlatRadioButton;

/**
 * Lets the user choose the category of a phone number or an email address
 */
public class ChooseCategoryActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "ChooseCategoryActivity";

    /**
     * ChooseCategoryActivity extra to save the chosen category
     */
    public static final String EXTRA_SELECTED_CATEGORY = TAG + ".SELECTED_CATEGORY";

    /**
     * ChooseCategoryActivity extra to save the type of category
     */
    private static final String EXTRA_CATEGORY_TYPE_KEY = TAG + ".CATEGORY_TYPE_KEY";

    /**
     * Kind of category shown: 0 means phone and any other value means email. It is read once in
     * onCreate and consulted by onCheckedChanged to pick Phone or Email constants.
     */
    private int categoryType;

    @BindView(R.id.radio_group) RadioGroup mRadioGroup;
    @BindView(R.id.option_home) FlatRadioButton mHomeRadioButton;
    @BindView(R.id.option_mobile) FlatRadioButton mMobileRadioButton;
    @BindView(R.id.option_work) FlatRadioButton mWorkRadioButton;
    @BindView(R.id.option_other) FlatRadioButton mOtherRadioButton;

    /**
     * Current choice as a ContactsContract Phone or Email type constant, not a view id; this is
     * the value next() returns.
     */
    private int selectedCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_fragment_category);
        ButterKnife.bind(this);

        // A missing type extra defaults to 0, so the phone categories are shown.
        categoryType = getIntent().getIntExtra(EXTRA_CATEGORY_TYPE_KEY, 0);

        if (categoryType == 0) {
            showPhoneCategories(getIntent().getIntExtra(EXTRA_SELECTED_CATEGORY, -1));
        } else {
            showEmailCategories(getIntent().getIntExtra(EXTRA_SELECTED_CATEGORY, -1));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because the listener is attached only here, the setChecked calls made in onCreate do not
        // reach onCheckedChanged, which is why the show methods assign selectedCategory
        // themselves.
        mRadioGroup.setOnCheckedChangeListener(this); // Avoid setting the listener during init
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detached here and reattached by onStart, so the listener is registered only between
        // those two callbacks.
        mRadioGroup.setOnCheckedChangeListener(null);
    }

    @OnClick(R.id.next_btn)
    public void next() {
        final Intent intent = new Intent();

        // Sends whatever selectedCategory holds; the show methods set it to a valid type even if
        // the user never taps an option.
        intent.putExtra(EXTRA_SELECTED_CATEGORY, selectedCategory);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Sets the necessary view for phone categories selection
     *
     * @param category selected category if not -1
     */
    private void showPhoneCategories(final int category) {
        ((ActivityHeader) ButterKnife.findById(this, R.id.activity_header)).setTitle(getString(R.string.insert_number_activity));

        ((TextView) ButterKnife.findById(this, R.id.choose_text)).setText(R.string.choose_number_category);

        mHomeRadioButton.setText(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(ContactsContract.CommonDataKinds.Phone.TYPE_HOME));
        mMobileRadioButton.setText(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
        mWorkRadioButton.setText(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(ContactsContract.CommonDataKinds.Phone.TYPE_WORK));
        mOtherRadioButton.setText(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER));

        // Starts from the requested value and is overwritten only in the default case below.
        selectedCategory = category;
        switch (category) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                mHomeRadioButton.setChecked(true);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                mMobileRadioButton.setChecked(true);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                mWorkRadioButton.setChecked(true);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                mOtherRadioButton.setChecked(true);
                break;
            // A missing preselection arrives as -1 and, like any unlisted value, falls back to
            // home: createPhoneIntent alone yields home checked and selectedCategory set to
            // Phone.TYPE_HOME.
            default:
                mHomeRadioButton.setChecked(true);
                selectedCategory = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        }
    }

    /**
     * Sets the necessary view for email categories selection
     *
     * @param category selected category if not -1
     */
    private void showEmailCategories(final int category) {
        ((ActivityHeader) ButterKnife.findById(this, R.id.activity_header)).setTitle(getString(R.string.insert_email));

        ((TextView) ButterKnife.findById(this, R.id.choose_text)).setText(R.string.choose_email_category);

        // show only 3 categories of emails
        mHomeRadioButton.setText(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(ContactsContract.CommonDataKinds.Email.TYPE_HOME));
        mWorkRadioButton.setText(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(ContactsContract.CommonDataKinds.Email.TYPE_WORK));
        mOtherRadioButton.setText(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(ContactsContract.CommonDataKinds.Email.TYPE_OTHER));
        // Email offers no mobile option here, so its button is hidden while the other three get
        // Email labels.
        mMobileRadioButton.setVisibility(View.GONE);

        selectedCategory = category;
        switch (category) {
            case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                mHomeRadioButton.setChecked(true);
                break;
            case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                mWorkRadioButton.setChecked(true);
                break;
            case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                mOtherRadioButton.setChecked(true);
                break;
            // Same fallback as for phones: -1 or an unlisted type, including Email.TYPE_MOBILE,
            // checks home and stores Email.TYPE_HOME.
            default:
                mHomeRadioButton.setChecked(true);
                selectedCategory = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
        }
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {

        // Maps the checked button id back to a type constant of the current kind; for example,
        // checking option_work with categoryType 1 stores Email.TYPE_WORK.
        switch (checkedId) {
            case R.id.option_home:
                selectedCategory = categoryType == 0
                                   ? ContactsContract.CommonDataKinds.Phone.TYPE_HOME
                                   : ContactsContract.CommonDataKinds.Email.TYPE_HOME;
                break;
            case R.id.option_mobile:
                selectedCategory = categoryType == 0
                                   ? ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                                   : ContactsContract.CommonDataKinds.Email.TYPE_MOBILE;
                break;
            case R.id.option_work:
                selectedCategory = categoryType == 0
                                   ? ContactsContract.CommonDataKinds.Phone.TYPE_WORK
                                   : ContactsContract.CommonDataKinds.Email.TYPE_WORK;
                break;
            // Any id other than home, mobile or work, including option_other, maps to the OTHER
            // type.
            default:
                selectedCategory = categoryType == 0
                                   ? ContactsContract.CommonDataKinds.Phone.TYPE_OTHER
                                   : ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
        }
    }

    /**
     * Creates intent to start ChooseCategoryActivity
     *
     * @param context Context
     */
    public static Intent createPhoneIntent(final Context context) {
        final Intent intent = new Intent(context, ChooseCategoryActivity.class);
        // The value 0 must match the phone check in onCreate and onCheckedChanged.
        intent.putExtra(EXTRA_CATEGORY_TYPE_KEY, 0);

        return intent;
    }

    /**
     * Creates intent to start ChooseCategoryActivity with a specific selected category
     *
     * @param context  Context
     * @param selected Specific selected category
     */
    public static Intent createPhoneIntentWithCategory(final Context context, final int selected) {
        final Intent intent = createPhoneIntent(context);

        // Preselection uses the same extra key that next() uses for the result.
        intent.putExtra(EXTRA_SELECTED_CATEGORY, selected);

        return intent;
    }

    /**
     * Creates intent to start ChooseCategoryActivity
     *
     * @param context Context
     */
    public static Intent createEmailIntent(final Context context) {
        final Intent intent = new Intent(context, ChooseCategoryActivity.class);
        // Any non-zero value selects email; 1 is the value used here.
        intent.putExtra(EXTRA_CATEGORY_TYPE_KEY, 1);

        return intent;
    }

    /**
     * Creates intent to start ChooseCategoryActivity with a specific selected category
     *
     * @param context  Context
     * @param selected Specific selected category
     */
    public static Intent createEmailIntentWithCategory(final Context context, final int selected) {
        final Intent intent = createEmailIntent(context);

        intent.putExtra(EXTRA_SELECTED_CATEGORY, selected);

        return intent;
    }
}
