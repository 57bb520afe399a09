/*
 * Supplies the pages of the main activity's pager: position 0 builds the fitness list fragment,
 * position 1 the vital one, and any other position yields null. As a FragmentStatePagerAdapter, it
 * may destroy off-screen pages and call getItem again to rebuild them.
 */
package pt.fraunhofer.goliveactive;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class GlActivePagerAdapter extends FragmentStatePagerAdapter {

    public GlActivePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment, and the adapter itself saves and restores page state.
        switch (position) {

            case 0:
                return GlActiveFragment.newFitInstance();

            case 1:
                return GlActiveFragment.newVitalInstance();

            default:
                break;
        }

        return null;
    }

    @Override
    public int getCount() {
        // Must equal the number of cases handled in getItem.
        return 2;
    }

}
