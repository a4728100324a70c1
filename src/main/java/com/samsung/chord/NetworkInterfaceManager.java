package com.samsung.chord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import java.net.InetAddress;
import java.net.Inet4Address;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The interfaces Chord can run on: 0 Wi-Fi, 1 Wi-Fi Direct, 2 Wi-Fi hotspot. Wi-Fi is read from
 * Android's Wi-Fi and connectivity services. A Wi-Fi Direct group and the hotspot are no networks of
 * the connectivity service, so they are found by the names of their interfaces.
 */
class NetworkInterfaceManager {

    interface InterfaceStateListener {
        public void onScreenOn();

        /**
         * @param state 0 connected, 1 disconnected
         */
        public void onChangedConnectivity(int interfaceType, int state);

        public void onUpdateWifiLinkProperties();
    }

    /**
     * Indexed by interface type. Wi-Fi at 0 is never looked up by prefix, since startsWith(null)
     * would throw. A type outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] INTERFACE_PREFIXES = { null, "p2p", "swlan" };

    private final Context context;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private InterfaceStateListener listener = null;

    private final ConnectivityManager.NetworkCallback wifiCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            if (listener != null) listener.onChangedConnectivity(ChordManager.INTERFACE_TYPE_WIFI, 0);
        }

        @Override
        public void onLost(Network network) {
            if (listener != null) listener.onChangedConnectivity(ChordManager.INTERFACE_TYPE_WIFI, 1);
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            if (listener != null) listener.onUpdateWifiLinkProperties();
        }
    };

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) listener.onScreenOn();
        }
    };

    NetworkInterfaceManager(Context context) {
        // The application context is kept so the registered callback and receiver outlive no
        // activity.
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.connectivityManager = (ConnectivityManager) this.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    boolean isInterfaceAvailable(int interfaceType) {
        // Wi-Fi counts only while it is enabled, and it must also have an address.
        if (ChordManager.INTERFACE_TYPE_WIFI == interfaceType && !wifiManager.isWifiEnabled()) {
            return false;
        }
        return null != getIpAddress(interfaceType);
    }

    String getInterfaceName(int interfaceType) {
        if (ChordManager.INTERFACE_TYPE_WIFI == interfaceType) {
            // The first network with Wi-Fi transport wins. null means no such network is
            // connected.
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                LinkProperties properties = connectivityManager.getLinkProperties(network);
                if (null != capabilities && null != properties
                        && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return properties.getInterfaceName();
                }
            }
            return null;
        }
        NetworkInterface networkInterface = findInterface(INTERFACE_PREFIXES[interfaceType]);
        return null == networkInterface ? null : networkInterface.getName();
    }

    /**
     * Returns the IPv4 address of the interface, or null while it has none.
     */
    String getIpAddress(int interfaceType) {
        if (ChordManager.INTERFACE_TYPE_WIFI == interfaceType) {
            int ip = wifiManager.getConnectionInfo().getIpAddress();
            // Zero means Wi-Fi has no address yet.
            if (0 == ip) {
                return null;
            }
            // The address is held in network byte order, so its first byte is the lowest.
            return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
        }
        NetworkInterface networkInterface = findInterface(INTERFACE_PREFIXES[interfaceType]);
        if (null != networkInterface) {
            // Only the first IPv4 address is returned; IPv6 addresses are skipped.
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        }
        return null;
    }

    /**
     * Connectivity and Wi-Fi link changes and screen-on are reported to the listener on the main
     * looper until the listener is set to null.
     */
    void setInterfaceStateListener(InterfaceStateListener listener) {
        // Registration happens only on a change from null to a listener, and removal only back to
        // null. Swapping listeners keeps one registration, and a repeated null never unregisters
        // twice.
        if (null == this.listener && null != listener) {
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
            connectivityManager.registerNetworkCallback(request, wifiCallback,
                    new Handler(context.getMainLooper()));
            context.registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        } else if (null != this.listener && null == listener) {
            connectivityManager.unregisterNetworkCallback(wifiCallback);
            context.unregisterReceiver(screenReceiver);
        }
        // The callbacks read this field when they fire, so a new listener takes effect at once.
        this.listener = listener;
    }

    /**
     * True inside an Android emulator, whose Wi-Fi is bridged to the host.
     */
    boolean isEmulator() {
        // goldfish and ranchu are the hardware names of the Android emulator's virtual boards.
        return "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
    }

    private NetworkInterface findInterface(String prefix) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface
                    .getNetworkInterfaces())) {
                // Matches by prefix, for example p2p0 or p2p-wlan0-0. The first interface that is
                // up wins.
                if (networkInterface.getName().startsWith(prefix) && networkInterface.isUp()) {
                    return networkInterface;
                }
            }
        } catch (SocketException e) {
            // no interfaces can be read: none is reported
        }
        // Also reached when listing fails, so errors look the same as no interface.
        return null;
    }
}
