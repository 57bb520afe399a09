package pt.fraunhofer.pandlets.hardware;

import pt.fraunhofer.pandlets.hardware.listeners.ResultListener;

/**
 * A binding represents a connection between an address and a ResultListener.
 */
public class Binding {
    private final String address;
    private final ResultListener listener;

    /**
     * Package-private, so code outside this package creates bindings through
     * BindingFactory.create.
     */
    Binding(String address, ResultListener listener) {
        this.address = address;
        this.listener = listener;
    }

    public String getAddress() {
        return address;
    }

    public ResultListener getListener() {
        return listener;
    }
}
