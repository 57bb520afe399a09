package pt.fraunhofer.activitylevel.ui.onboarding.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import pt.fraunhofer.activitylevel.ui.onboarding.fragment.FragmentOnBoarding;

public class OnBoardingPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Constructor of the class.
	 *
	 * @param fm Instance of the {@link FragmentManager}.
	 */
	public OnBoardingPagerAdapter( FragmentManager fm ) {
		super( fm );
	}

	/**
	 * Gets the fragment associated to the specific position in the pager.
	 *
	 * @param i Number of the position.
	 *
	 * @return Instance of the {@link Fragment}.
	 */
	@Override
	public Fragment getItem( int i ) {
		// Positions 0 to 4 set the page order. Adding a page needs a new case here and a matching
		// count in getCount().
		switch( i ) {
			case 0:
				return FragmentOnBoarding.createHealthyLifestyle();
			case 1:
				return FragmentOnBoarding.createActivityClassification();
			case 2:
				return FragmentOnBoarding.createModerateActivity();
			case 3:
				return FragmentOnBoarding.createVigorousActivity();
			case 4:
				return FragmentOnBoarding.createCustomGoal();
		}

		// Since there is no pages with these indexes, a default fragment is returned to avoid an invalid state.
		return FragmentOnBoarding.createHealthyLifestyle();
	}

	/**
	 * Gets the number of pages in the pager.
	 *
	 * @return Number of the pages.
	 */
	@Override
	public int getCount() {
		// Must equal the number of cases in getItem(int). Any extra position would show the first page
		// again.
		return 5;
	}
}
