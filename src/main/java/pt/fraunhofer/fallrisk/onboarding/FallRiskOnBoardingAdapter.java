/*
 * Supplies the four onboarding pages to the pager in order: entry, low, medium and high risk. Each
 * page is a FragmentFallRiskOnBoarding built by the matching factory.
 */
package pt.fraunhofer.fallrisk.onboarding;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class FallRiskOnBoardingAdapter extends FragmentPagerAdapter {

    FallRiskOnBoardingAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int pos) {
        switch(pos){
            case 0:
                return FragmentFallRiskOnBoarding.newEntry();
            case 1:
                return FragmentFallRiskOnBoarding.newLowRisk();
            case 2:
                return FragmentFallRiskOnBoarding.newMediumRisk();
            case 3:
                return FragmentFallRiskOnBoarding.newHighRisk();
            // Positions outside 0 to 3 fall back to the entry page, although getCount keeps the
            // pager inside that range.
            default:
                return FragmentFallRiskOnBoarding.newEntry();
        }
    }

    @Override
    public int getCount() {
        // Must agree with onPageSelected, which treats position 3 as the last page.
        return 4;
    }
}
