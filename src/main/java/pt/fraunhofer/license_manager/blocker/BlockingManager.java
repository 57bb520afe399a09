package pt.fraunhofer.license_manager.blocker;

/**
 * Holds the blocker that LicenseManager.Builder installs.
 */
public final class BlockingManager {

    private static ApplicationBlocker blocker;

    private BlockingManager() {
    }

    public static void setBlocker(ApplicationBlocker applicationBlocker) {
        blocker = applicationBlocker;
    }

    public static ApplicationBlocker getBlocker() {
        if (blocker == null) {
            throw new IllegalStateException("No blocker installed");
        }
        return blocker;
    }
}
