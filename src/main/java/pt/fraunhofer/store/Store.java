package pt.fraunhofer.store;

/**
 * An app store that a configuration may offer (AppConfig.getStore()); its icon is the Store
 * launcher button's.
 */
public interface Store {
    int getIconRes();
}
