package pt.fraunhofer.pandlets.hardware;

import pt.fraunhofer.pandlets.hardware.listeners.ResultListener;

/**
 * Concrete class to create a binding.
 */
public class BindingFactory {
    /**
     * @param address  Address of the device
     * @param listener Listener bound to the address
     * @return Creates a Binding.
     */
    public static Binding create(String address, ResultListener listener) {
        // No checks here; a null address or listener is stored as given.
        return new Binding(address, listener);
    }
}
