/*
 * Groups the three roles of the safe-zone screen. The view shows a `Safezone`, the provider
 * supplies one, and the presenter is triggered on resume.
 */
package pt.fraunhofer.guide_me.ui.safezone.mvp;

import pt.fraunhofer.guide_me.location.Safezone;

public class SafezoneContract {

    public interface SafezoneContractView {
        void showSafezone(Safezone safezone);
    }

    public interface SafezoneContractProvider {
        Safezone getSafezone();
    }

    public interface SafezoneContractPresenter {
        void onResume();
    }
}
