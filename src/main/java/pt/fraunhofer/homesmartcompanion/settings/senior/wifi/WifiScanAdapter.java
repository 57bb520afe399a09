/*
 * Backs a RecyclerView list of Wi-Fi networks with one entry per non-empty SSID, built from scan
 * results sorted by the scan manager's comparator in reverse. Each updateResults call first resets
 * every entry to adapter state 0, then refreshes entries seen in the new scan (state 2) or appends
 * new ones (state 1), and finally removes any entry whose adapter state is still 0.
 * findAndShowConnected moves the connected network to position 0 and remembers its SSID, which the
 * holders read while binding to show the connected label and icon. Every change is reported with
 * fine-grained notify calls, so list order and notified positions must stay in step.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model.WifiNetwork;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model.WifiScanManager;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.util.WifiResourcesUtil;

public class WifiScanAdapter extends RecyclerView.Adapter<WifiScanAdapter.WifiNetworkHolder> {
    private static final String TAG = WifiScanAdapter.class.getSimpleName();
    private final ClickListener mClickListener;
    /**
     * SSID currently labelled as connected. It is set only by findAndShowConnected, which also
     * moves that entry to index 0, and it is cleared by clearConnection or when its entry is swept
     * away.
     */
    private String mConnectedSsid = null;

    interface ClickListener {
        void onNetworkSelected(WifiNetwork network, View imageView, View textView);
    }

    /**
     * A LinkedList, so remove(pos) followed by offerFirst can move the connected entry to the
     * front. Its indices are the adapter positions.
     */
    private final LinkedList<WifiNetwork> mNetworks;


    public WifiScanAdapter(Context appCtx, ClickListener clickListener, List<ScanResult> results) {
        mClickListener = clickListener;
        mNetworks = new LinkedList<>();
        processScanResults(appCtx, results);
    }

    @Override
    public WifiNetworkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.preference_wifi_holder, parent, false);
        return new WifiNetworkHolder(v);
    }

    @Override
    public void onBindViewHolder(WifiNetworkHolder holder, int position) {
        holder.bind(mNetworks.get(position));
    }

    @Override
    public int getItemCount() {
        return mNetworks.size();
    }

    private void processScanResults(Context ctx, List<ScanResult> results) {
        // Sorts the caller's list in place. The comparator gets null here because no connected
        // SSID is known yet.
        Collections.sort(results, Collections.reverseOrder(new WifiScanManager.ScanResultComparator(null)));

        for (ScanResult scan : results) {
            // Skips empty SSIDs and repeats. After sorting, the first result for an SSID wins, so
            // two results for "Home" produce one entry built from the higher-ranked one.
            if (!inAdapter(scan.SSID) && !TextUtils.isEmpty(scan.SSID)) {
                WifiConfiguration wifi_conf_or_null = WifiScanManager.findConfOrNull(ctx, scan.SSID);
                WifiNetwork network = new WifiNetwork(scan.SSID, scan, wifi_conf_or_null);
                mNetworks.add(network);
                notifyItemInserted(mNetworks.size() - 1);
            }
        }
    }

    public void updateResults(Context appCtx, List<ScanResult> results) {
        // Must run before the merge: it puts every entry in state 0, so entries that no result
        // touches stay at 0 and are removed by the sweep below.
        clearInterfaces();

        // Unlike the initial load, this sort passes the connected SSID to the comparator.
        Collections.sort(results, Collections.reverseOrder(new WifiScanManager.ScanResultComparator(mConnectedSsid)));
        for (ScanResult scan : results) {
            WifiNetwork net = getNetwork(scan.SSID);
            if (TextUtils.isEmpty(scan.SSID)) {
                continue;
            }

            if (net != null) {
                // Only the first, top-ranked result per SSID updates an existing entry. Later
                // results for the same SSID are skipped once setHasInterface(true) has run.
                if (!net.hasInterface()) {
                    net.setMaxLevel(scan.level);
                    net.setCapabilities(scan.capabilities);
                    net.setHasInterface(true);
                    net.setState(2);
                    notifySsidChanged(scan.SSID);
                }
            } else {
                // BRAND NEW ENTRY
                WifiConfiguration conf = WifiScanManager.findConfOrNull(appCtx, scan.SSID);
                // New networks are appended at the end, below existing entries, whatever their
                // sort rank.
                net = new WifiNetwork(scan.SSID, scan, conf);
                mNetworks.add(net);
                net.setState(1);
                int index = mNetworks.size() - 1;
                notifyItemInserted(index);
            }
        }

        // find unseen entries and delete
        int index = 0;
        Iterator<WifiNetwork> iterator = mNetworks.listIterator();
        while (iterator.hasNext()) {
            WifiNetwork next = iterator.next();
            if (next.getAdapterState() == 0) {
                // Dropping the connected entry also forgets the SSID, so no stale label survives.
                if (next.getSsid().equals(mConnectedSsid)) {
                    mConnectedSsid = null;
                }
                iterator.remove();
                notifyItemRemoved(index);
            } else {
                index++;
            }
        }
    }

    private WifiNetwork getNetwork(String ssid) {
        for (WifiNetwork net : mNetworks) {
            if (ssid.contentEquals(net.getSsid())) {
                return net;
            }
        }
        return null;
    }

    private boolean inAdapter(String ssid) {
        for (WifiNetwork net : mNetworks) {
            if (ssid.contentEquals(net.getSsid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search for the first matching SSID. It does nothing if the SSID is absent.
     */
    private void notifySsidChanged(String ssid) {
        int pos = -1;
        for (int i = 0; i < mNetworks.size(); i++) {
            if (mNetworks.get(i).getSsid().contentEquals(ssid)) {
                pos = i;
                break;
            }
        }
        if (pos >= 0) {
            notifyItemChanged(pos);
        }
    }

    private void clearInterfaces() {
        for (WifiNetwork net : mNetworks) {
            net.clearInterfaceRef();
            net.setState(0);
        }
    }

    public void clearConnection() {
        if (mConnectedSsid != null) {
            mConnectedSsid = null;
            // Position 0 is redrawn because findAndShowConnected keeps the connected entry at the
            // front.
            notifyItemChanged(0);
        }
    }

    public void findAndShowConnected(String connectedSsid) {
        // With an empty list the method returns before clearing, so any previous connected SSID
        // stays.
        if (getItemCount() <= 0)
            return;
        // The old label is cleared first. If the new SSID is not found, nothing shows as
        // connected.
        clearConnection();

        int pos = -1;
        for (int i = 0; i < mNetworks.size(); i++) {
            if (mNetworks.get(i).getSsid().contentEquals(connectedSsid)) {
                pos = i;
                break;
            }
        }
        if (pos >= 0) {
            // Example: "Cafe" at index 3 is removed and reinserted at 0, then notifyItemMoved(3,
            // 0) and notifyItemChanged(0) redraw it with the connected label.
            if (mNetworks.offerFirst(mNetworks.remove(pos))) {
                mConnectedSsid = connectedSsid;
                notifyItemMoved(pos, 0);
                notifyItemChanged(0);
            }
        }
    }

    /**
     * Keeps its last bound network so that clicks report the network on screen along with its icon
     * and SSID views for the listener.
     */
    public class WifiNetworkHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView mTextViewSSID;
        private final ImageView mImageViewSignal;
        private final TextView mTextViewConnected;
        private WifiNetwork mNetwork;

        public WifiNetworkHolder(View itemView) {
            super(itemView);
            mTextViewSSID = itemView.findViewById(R.id.text_ssid);
            mTextViewConnected = itemView.findViewById(R.id.text_connected);
            mImageViewSignal = itemView.findViewById(R.id.image_wifi_icon);
        }

        public void bind(WifiNetwork net) {
            mNetwork = net;
            mTextViewSSID.setText(net.getSsid());

            /*
             * is the CURRENT adapter instance the one connected
             */
            boolean wifiIsConnected = !TextUtils.isEmpty(mConnectedSsid) &&
                    mConnectedSsid.equals(net.getSsid());

            if (wifiIsConnected) {
                mTextViewConnected.setVisibility(View.VISIBLE);
            } else {
                mTextViewConnected.setVisibility(View.GONE);
            }

            final int icon = WifiResourcesUtil.getWifiIconSmall(wifiIsConnected,
                    net.getCapabilitiesType(),
                    net.getMaxLevel());
            mImageViewSignal.setImageResource(icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Guards against clicks before the first bind.
            if (mNetwork != null) {
                mClickListener.onNetworkSelected(mNetwork, mImageViewSignal, mTextViewSSID);
            }
        }
    }
}
