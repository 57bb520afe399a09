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
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model.WifiNetwork;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.model.WifiScanManager;
import pt.fraunhofer.homesmartcompanion.settings.senior.wifi.ui.WifiIconResolver;

/**
 * An Adapter managing a collection of Wifi networks detected in the local area, and allowing
 * a single network to be selected which can be passed to an external action.
 */
public class WifiNetworkAdapter extends RecyclerView.Adapter {
    private static final String TAG = "a";

    private final LinkedList<WifiNetwork> networks;
    private final OnNetworkClickListener listener;
    /**
     * Null when nothing is selected. While it is set, the matching network is kept at index 0.
     */
    private String selectedSsid = null;

    /**
     * @param listener listener to inform of item click events
     * @param scanResults the networks this instance should represent
     */
    public WifiNetworkAdapter(final Context context,
                              final OnNetworkClickListener listener,
                              final List<ScanResult> scanResults) {
        this.listener = listener;
        networks = new LinkedList<>();
        addNetworks(context, scanResults);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindNetworkHolder((WifiNetworkAdapter.NetworkViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createNetworkHolder(parent, viewType);
    }

    public NetworkViewHolder createNetworkHolder(
            final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_network, parent, false);
        return new NetworkViewHolder(view);
    }

    public void bindNetworkHolder(final NetworkViewHolder holder, final int position) {
        holder.bind(networks.get(position));
    }

    @Override
    public int getItemCount() {
        return networks.size();
    }

    /**
     * The caller's list is sorted in place. Empty SSIDs and SSIDs already added are skipped, so
     * several results with the same SSID collapse to the first one in sorted order.
     */
    private void addNetworks(final Context context, List<ScanResult> scanResults) {
        //sort the scan results in descending order
        Collections.sort(scanResults, Collections
                .reverseOrder(new WifiScanManager.ScanResultComparator(null)));

        for (ScanResult result : scanResults) {
            if (containsNetwork(result.SSID) || TextUtils.isEmpty(result.SSID)) {
                continue;
            }
            final WifiConfiguration config = WifiScanManager
                    .getSavedConfig(context, result.SSID);
            final WifiNetwork network = new WifiNetwork(result.SSID, result, config);
            networks.add(network);
            notifyItemInserted(networks.size());
        }
    }

    /**
     * Stores a list of scan results and populates the adapter, prioritizing
     * networks by the selected SSID.
     *
     * @param scanResults the networks found in this wifi scan
     */
    public void updateNetworks(final Context context, List<ScanResult> scanResults) {
        // Every network is marked priority 0 here. Networks seen again in this scan get 2 and new
        // ones get 1, and any still at 0 are removed at the end.
        resetNetworkStates();
        //sort the scan results in descending order
        Collections.sort(scanResults, Collections
                .reverseOrder(new WifiScanManager.ScanResultComparator(selectedSsid)));
        for (ScanResult result : scanResults) {
            // Check if the network has already been added to the list
            final WifiNetwork network = findNetwork(result.SSID);
            if (TextUtils.isEmpty(result.SSID)) {
                continue;
            }

            // if we know about this network
            if (network != null) {
                // fromScan is set on the first match, so only the first result for an SSID updates
                // the entry and later duplicates are ignored.
                if (!network.isFromScan()) {
                    network.setSignalLevel(result.level);
                    network.setCapabilities(result.capabilities);
                    network.setFromScan(true);
                    network.setPriority(2);
                    notifyNetworkChanged(result.SSID);
                }
            } else {
                // we don't know about this network, it's not already added
                final WifiConfiguration config = WifiScanManager
                        .getSavedConfig(context, result.SSID);
                // New networks are appended at the end rather than placed in sorted order.
                WifiNetwork newNetwork = new WifiNetwork(result.SSID, result, config);
                networks.add(newNetwork);
                newNetwork.setPriority(1);
                notifyItemInserted(networks.size() - 1);
            }
        }
        // removing networks that were not found in this scan
        ListIterator<WifiNetwork> iterator = networks.listIterator();
        int index = 0;
        while (iterator.hasNext()) {
            WifiNetwork network = iterator.next();
            if (network.getPriority() == 0) {
                if (network.getSsid().equals(selectedSsid)) {
                    selectedSsid = null;
                }
                iterator.remove();
                notifyItemRemoved(index);
            } else {
                index++;
            }
        }
    }

    /**
     * Gets the network matching the specified SSID.
     *
     * @param ssid the SSID of the network wanted
     * @return the network, or null if there is none
     */
    private WifiNetwork findNetwork(final String ssid) {
        for (WifiNetwork network : networks) {
            // ssid must not be null, since contentEquals is called on it.
            if (ssid.contentEquals(network.getSsid())) {
                return network;
            }
        }
        return null;
    }

    /**
     * Checks whether a network matching the specified SSID is present.
     *
     * @param ssid the SSID of the network wanted
     * @return true if the network is present
     */
    private boolean containsNetwork(final String ssid) {
        for (WifiNetwork network : networks) {
            if (ssid.contentEquals(network.getSsid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Notifies that the network with the said SSID has changed.
     *
     * @param ssid the SSID of the network wanted
     */
    private void notifyNetworkChanged(final String ssid) {
        int position = -1;
        // Look up the position of the network in the list
        for (int i = 0; i < networks.size(); i++) {
            if (networks.get(i).getSsid().contentEquals(ssid)) {
                position = i;
                break;
            }
        }
        // Nothing is notified when the SSID is not in the list.
        if (position > -1) {
            notifyItemChanged(position);
        }
    }

    /**
     * Clear all the network state variables.
     */
    private void resetNetworkStates() {
        for (WifiNetwork network : networks) {
            network.clearFromScan();
            network.setPriority(0);
        }
    }

    /**
     * Removes the selection marker; the selected network is always the first item.
     */
    public void clearSelection() {
        // The selected network is always at index 0, so only that item is refreshed. It keeps its
        // place at the front.
        if (selectedSsid != null) {
            selectedSsid = null;
            notifyItemChanged(0);
        }
    }

    /**
     * Gets the position of the network matching the specified SSID, moves it to the front and
     * marks it for a special representation in this Adapter's representation.
     *
     * @param ssid the SSID of the network to select
     */
    public void selectNetwork(final String ssid) {
        // The old selection is always cleared first. An SSID that is not in the list leaves
        // nothing selected.
        if (getItemCount() < 1) {
            return;
        }

        clearSelection();

        int position = -1;

        for (int i = 0; i < networks.size(); i++) {
            if (networks.get(i).getSsid().contentEquals(ssid)) {
                position = i;
                break;
            }
        }

        // offerFirst on a LinkedList always returns true. The found network is taken out of its
        // old position and put at the front.
        if (position > -1 && networks.offerFirst(networks.remove(position))) {
            selectedSsid = ssid;
            notifyItemMoved(position, 0);
            notifyItemChanged(0);
        }
    }

    /**
     * Stores and facilitates display of a {@link WifiNetwork}.
     */
    public class NetworkViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private final TextView ssidView;
        private final TextView connectedView;
        private final ImageView signalView;
        private WifiNetwork network;

        /**
         * @param itemView the view representing a {@link WifiNetwork}.
         */
        public NetworkViewHolder(final View itemView) {
            super(itemView);
            ssidView = (TextView) itemView.findViewById(R.id.textViewSsid);
            connectedView = (TextView) itemView.findViewById(R.id.textViewConnected);
            signalView = (ImageView) itemView.findViewById(R.id.imageViewSignalStrengh);
        }

        public void bind(final WifiNetwork network) {
            this.network = network;

            ssidView.setText(network.getSsid());

            final boolean isSelected;

            // An empty or null selectedSsid never matches, so no item is shown as selected.
            if (!TextUtils.isEmpty(selectedSsid)
                    && selectedSsid.equals(network.getSsid())) {
                isSelected = true;
            } else {
                isSelected = false;
            }

            if (isSelected) {
                connectedView.setVisibility(View.VISIBLE);
            } else {
                connectedView.setVisibility(View.GONE);
            }

            signalView.setImageResource(WifiIconResolver.getScanIcon(isSelected,
                    network.getSecurity(), network.getSignalLevel()));

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // network is null until the first bind, so clicks before that are ignored.
            if (network != null) {
                listener.onNetworkClick(network, signalView, ssidView);
            }
        }
    }

    interface OnNetworkClickListener {

        /**
         * Called when an item in the NetworkViewHolder for the given WifiNetwork has been clicked.
         *
         * @param network the WifiNetwork represented
         * @param transitionImage WifiNetwork image view
         * @param transitionText WifiNetwork title view
         */
        void onNetworkClick(WifiNetwork network, View transitionImage, View transitionText);
    }
}
