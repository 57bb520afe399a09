/*
 * Carries one Wi-Fi network between components as a Parcelable: SSID, signal level, capabilities,
 * saved configuration, priority, network id, label and whether it came from a scan. The public
 * constructor fills it from a ScanResult plus an optional saved WifiConfiguration. The parcel
 * constructor rebuilds it in the same field order that writeToParcel writes. The security type is
 * never parcelled; updateSecurity recomputes it from capabilities through
 * WifiScanManager.getSecurityType on construction and whenever capabilities change.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable wifi network, built from a scan result and its saved configuration.
 */
public class WifiNetwork implements Parcelable {

    private static final String TAG = WifiNetwork.class.getSimpleName();

    /**
     * Required by the Parcelable contract; both callbacks delegate to helpers that call the
     * private parcel constructor or allocate an array.
     */
    public static final Creator<WifiNetwork> CREATOR = new Creator<WifiNetwork>() {

        @Override
        public WifiNetwork createFromParcel(Parcel parcel) {
            return readNetwork(parcel);
        }

        @Override
        public WifiNetwork[] newArray(int i) {
            return newNetworkArray(i);
        }

        public WifiNetwork readNetwork(Parcel parcel) {
            return new WifiNetwork(parcel);
        }

        public WifiNetwork[] newNetworkArray(int i) {
            return new WifiNetwork[i];
        }
    };

    private String ssid;
    private String capabilities;
    /**
     * The scan constructor leaves both at 0; callers set them through the setters.
     */
    private int priority = 0, networkId = 0;
    /**
     * Unboxed by getSignalLevel and writeToParcel; it stays non-null because every write goes
     * through an int.
     */
    private Integer signalLevel = -99;
    private WifiConfiguration configuration;
    private boolean fromScan = false;
    /**
     * Overwritten by updateSecurity in both constructors before any caller can read it.
     */
    private int security = WifiConfiguration.INVALID_NETWORK_ID;
    private String label;

    /**
     * Must read fields in exactly the order writeToParcel writes them. A field added to one side
     * needs the same position on the other.
     */
    private WifiNetwork(Parcel in) {
        ssid = in.readString();
        signalLevel = in.readInt();
        capabilities = in.readString();
        configuration = in.readParcelable(WifiConfiguration.class.getClassLoader());
        fromScan = in.readByte() != 0;
        priority = in.readInt();
        networkId = in.readInt();
        label = in.readString();

        // security is rebuilt here because it is not in the parcel.
        updateSecurity();
    }

    public WifiNetwork(String SSID, ScanResult result, WifiConfiguration foundInSaved) {
        super();

        this.ssid = SSID;
        this.fromScan = true;
        this.signalLevel = result.level;
        this.capabilities = result.capabilities;
        this.updateSecurity();
        // A network built from a scan gets an empty configuration when none was saved, so
        // getConfiguration returns an object for it.
        this.configuration = foundInSaved != null ? foundInSaved : new WifiConfiguration();
    }

    public String getSsid() {
        return ssid;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCapabilities() {
        return capabilities;
    }

    /**
     * Keeps security consistent with the new capabilities string.
     */
    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
        updateSecurity();
    }

    public WifiConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(WifiConfiguration configuration) {
        this.configuration = configuration;
    }

    private void updateSecurity() {
        this.security = WifiScanManager.getSecurityType(capabilities);
    }

    public int getSecurity() {
        return security;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Returns whether or not this network was saved or found in search
     */
    public boolean isFromScan() {
        return fromScan;
    }

    public void clearFromScan() {
        this.fromScan = false;
    }

    /**
     * Set if this network was saved or found in search
     */
    public void setFromScan(boolean fromScan) {
        this.fromScan = fromScan;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, final int flags) {
        parcel.writeString(ssid);
        parcel.writeInt(signalLevel);
        parcel.writeString(capabilities);
        // Written as a nested Parcelable and read back with WifiConfiguration's class loader in
        // the parcel constructor.
        parcel.writeParcelable(configuration, flags);
        parcel.writeByte((byte) (fromScan ? 1 : 0));
        parcel.writeInt(priority);
        parcel.writeInt(networkId);
        parcel.writeString(label);
    }
}
