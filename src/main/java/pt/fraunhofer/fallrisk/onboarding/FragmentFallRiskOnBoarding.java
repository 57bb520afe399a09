/*
 * One onboarding page whose title, illustration and text depend on an int screen type stored in
 * its arguments. The static factories store the type; onCreateView inflates and binds the views;
 * onViewCreated reads the type and fills them; onDestroyView releases the binding. Keeping the
 * type in arguments lets it survive the framework recreating the fragment.
 */
package pt.fraunhofer.fallrisk.onboarding;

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

public class FragmentFallRiskOnBoarding extends Fragment {
    private static final String TAG = FragmentFallRiskOnBoarding.class.getSimpleName();
    /**
     * The bundle key is prefixed with the class name so it does not clash with other argument
     * keys.
     */
    private static final String SCREEN_TYPE_ARG = TAG + ".ScreenType";

    @BindView(R.id.title)
    TextView mTitleView;

    @BindView(R.id.content)
    TextView mContentView;

    @BindView(R.id.illustration)
    ImageView mIllustrationView;

    /**
     * Stays at its default of 0 when there are no arguments, which selects the entry page.
     */
    private int screenType;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fallrisk_on_boarding_fragment, container, false);
        // The Unbinder is kept so onDestroyView can clear the view references, since the pager may
        // keep the fragment after its view is destroyed.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check makes a repeated onDestroyView harmless instead of throwing from a second
        // unbind.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            screenType = getArguments().getInt(SCREEN_TYPE_ARG);
        }
        final int titleResId, iconResId, contentResId;
        // 316, 972 and 992 are the values passed by newLowRisk, newMediumRisk and newHighRisk. Any
        // other value, including the one from newEntry, takes the default branch with the entry
        // texts.
        switch (screenType) {
            case 316:
                titleResId = R.string.fall_risk_onboarding_low_risk_description_title;
                iconResId = R.drawable.onboarding_fallrisk_1;
                contentResId = R.string.fall_risk_onboarding_low_risk_description;
                break;
            case 972:
                titleResId = R.string.fall_risk_onboarding_medium_risk_description_title;
                iconResId = R.drawable.onboarding_fallrisk_2;
                contentResId = R.string.fall_risk_onboarding_medium_risk_description;
                break;
            case 992:
                titleResId = R.string.fall_risk_onboarding_high_risk_description_title;
                iconResId = R.drawable.onboarding_fallrisk_3;
                contentResId = R.string.fall_risk_onboarding_high_risk_description;
                break;
            default:
                titleResId = R.string.fall_risk_onboarding_entry_description_title;
                iconResId = R.drawable.onboarding_fallrisk_0;
                contentResId = R.string.fall_risk_onboarding_entry_description;
                break;
        }
        // Safe to use the fields here because onViewCreated runs after onCreateView has bound
        // them.
        mTitleView.setText(titleResId);
        mIllustrationView.setImageResource(iconResId);
        mContentView.setText(contentResId);
    }

    public static FragmentFallRiskOnBoarding newEntry() {
        return newInstance(791);
    }

    public static FragmentFallRiskOnBoarding newLowRisk() {
        return newInstance(316);
    }

    public static FragmentFallRiskOnBoarding newMediumRisk() {
        return newInstance(972);
    }

    public static FragmentFallRiskOnBoarding newHighRisk() {
        return newInstance(992);
    }

    /**
     * Shared by the four factories. A no-argument constructor plus arguments lets the framework
     * rebuild the fragment with the same screen type.
     */
    private static FragmentFallRiskOnBoarding newInstance(int screenType) {
        FragmentFallRiskOnBoarding fragment = new FragmentFallRiskOnBoarding();
        Bundle args = new Bundle();
        args.putInt(SCREEN_TYPE_ARG, screenType);
        fragment.setArguments(args);

        return fragment;
    }
}
