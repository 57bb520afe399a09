package pt.fraunhofer.activitylevel.ui.onboarding.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import pt.fraunhofer.homesmartcompanion.R;

/**
 * One fragment class renders every onboarding page. The page is chosen only by the screen type in
 * its arguments, so instances should come from the factory methods below.
 */
public class FragmentOnBoarding extends Fragment {

    private static final String TAG = "FragmentOnBoarding";

    // Keys for the context data storage.
    private static final String SCREEN_TYPE_KEY = TAG + ".ScreenType";

    @BindView(R.id.title)
    TextView mTitleView;
    @BindView(R.id.illustration)
    ImageView mIllustrationView;
    @BindView(R.id.content)
    TextView mContentView;

    // Field to hold the necessary information for the layout customization.
    private int screenType;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_level_onboarding_fragment, container, false);
        // Binding here sets the three views before onViewCreated writes to them.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the screen type from the arguments, if present.
        if( getArguments() != null ) {
            // Without arguments screenType stays 0 and the default case applies.
            screenType = getArguments().getInt(SCREEN_TYPE_KEY);
        }


        // Choose the respective layout configuration according to the screen type code set by the factory methods.
        int titleTextResId;
        int illustrationResId;
        int contentTextResId;
        // These codes must match the ones the factory methods pass to newInstance. Any unknown
        // code, including 0, shows the vigorous activity page.
        switch( screenType ) {
            case 448:
                titleTextResId = R.string.healthy_lifestyle_title;
                illustrationResId = R.drawable.onboarding_lifestyle;
                contentTextResId = R.string.healthy_lifestyle_content;
                break;
            case 792:
                titleTextResId = R.string.activity_classification_title;
                illustrationResId = R.drawable.onboarding_classification;
                contentTextResId = R.string.activity_classification_content;
                break;
            case 35:
                titleTextResId = R.string.moderate_activity_title;
                illustrationResId = R.drawable.onboarding_moderate;
                contentTextResId = R.string.moderate_activity_content;
                break;
            case 303:
                titleTextResId = R.string.custom_goal_title;
                illustrationResId = R.drawable.onboarding_goal;
                contentTextResId = R.string.custom_goal_content;
                break;
            case 224:
            default:
                titleTextResId = R.string.vigorous_activity_title;
                illustrationResId = R.drawable.onboarding_vigorous;
                contentTextResId = R.string.vigorous_activity_content;
        }

        // Set the customized page configuration.
        mTitleView.setText(titleTextResId);
        mIllustrationView.setImageResource(illustrationResId);
        mContentView.setText(contentTextResId);
    }

    // --------------------------------------------------------- HELPERS ---------------------------------------------------------

    /**
     * Creates a new instance with all contents necessary to load the page for the healthy lifestyle screen.
     *
     * @return Instance of a healthy lifestyle fragment.
     */
    public static FragmentOnBoarding createHealthyLifestyle() {
        return newInstance( 448 );
    }

    /**
     * Creates a new instance with all contents necessary to load the page for the activity classification screen.
     *
     * @return Instance of a activity classification fragment.
     */
    public static FragmentOnBoarding createActivityClassification() {
        return newInstance( 792 );
    }

    /**
     * Creates a new instance with all contents necessary to load the page for the moderate activity screen.
     *
     * @return Instance of a moderate activity fragment.
     */
    public static FragmentOnBoarding createModerateActivity() {
        return newInstance( 35 );
    }

    /**
     * Creates a new instance with all contents necessary to load the page for the vigorous activity screen.
     *
     * @return Instance of a vigorous activity fragment.
     */
    public static FragmentOnBoarding createVigorousActivity() {
        return newInstance( 224 );
    }

    /**
     * Creates a new instance with all contents necessary to load the page for the custom goal screen.
     *
     * @return Instance of a custom goal fragment.
     */
    public static FragmentOnBoarding createCustomGoal() {
        return newInstance( 303 );
    }

    /**
     * Generates a new instance of the {@link FragmentOnBoarding} for the given screen type.
     *
     * @param screenType Number that specifies which screen will be displayed.
     *
     * @return Instance of {@link FragmentOnBoarding}.
     */
    private static FragmentOnBoarding newInstance( int screenType ) {
        // Instantiate the fragment.
        FragmentOnBoarding fragmentOnBoarding = new FragmentOnBoarding();

        // The content of the page (title, description and illustration) is loaded through an argument.
        Bundle args = new Bundle();
        // Kept in the arguments rather than only in a field, so the value is still there when the
        // system re-creates the fragment, e.g. after rotation.
        args.putInt( SCREEN_TYPE_KEY, screenType );
        fragmentOnBoarding.setArguments( args );

        // Return the initialized page.
        return fragmentOnBoarding;
    }
}
