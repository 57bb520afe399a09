package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype;

/**
 * Allows to select one of the three options: disable, wifi only, always on.
 */
public interface IMediaSync {
    /** Makes disabled to be the selected option. */
    void selectDisabled();

    /** Makes wifi only to be the selected option. */
    void selectWifiOnly();

    /** Makes alwaysOn to be the selected option. */
    void selectAlwaysOn();

    /** Check if disabled is the selected option. */
    boolean isDisabled();

    /** Check if wifi only is the selected option. */
    boolean isWifiOnly();

    /** Check if alwaysOn is the selected option. */
    boolean isAlwaysOn();
}
