/*
 * Finds and connects to a kryonet server on the local network, mainly on Android. forceDiscovery
 * tries localhost, then a targeted broadcast built from the ARP table, then the Client's own
 * discoverHost, then direct TCP connects to each ARP entry, and stops the client if none succeeds.
 * getIpAddressesFromArp reads /proc/net/arp and feeds both arpBroadcast and that last fallback.
 * The remaining static helpers report local interface addresses and MAC strings, format bytes and
 * IPs, and read a file as text; no state is kept between calls.
 */
package com.esotericsoftware.kryonet;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.renvavan.diamond.LibgdxGame;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public final class WifiUtil {
    /**
     * Serializes one DiscoverHost message and sends the same bytes by UDP to two broadcast
     * addresses derived from each ARP entry, so a host that answers discovery can reply to this
     * socket.
     */
    private static void arpBroadcast(int udpPort, DatagramSocket socket, Serialization serialization) throws IOException {
        ByteBuffer byteBuffer = ByteBuffer.allocate(64);
        Object packet = new FrameworkMessage.DiscoverHost();
        serialization.write(null, byteBuffer, packet);
        // Flip sets the limit to the number of bytes written, so the array below has exactly the
        // serialized length rather than all 64 bytes.
        byteBuffer.flip();
        byte[] data = new byte[byteBuffer.limit()];
        byteBuffer.get(data);
        List<String> ipAddressFromArp = getIpAddressesFromArp();
        // With an empty ARP table nothing is sent, but the debug line below is still logged.
        if (!ipAddressFromArp.isEmpty()) {
            for (String address : ipAddressFromArp) {
                byte[] ipBytes = InetAddress.getByName(address).getAddress();
                // Send to the x.x.x.255 broadcast address, then to x.x.255.255
                ipBytes[3] = (byte) -1;
                DatagramPacket datagramPacket = new DatagramPacket(data, data.length, InetAddress.getByAddress(ipBytes), udpPort);
                socket.send(datagramPacket);
                ipBytes[2] = (byte) -1;
                datagramPacket = new DatagramPacket(data, data.length, InetAddress.getByAddress(ipBytes), udpPort);
                socket.send(datagramPacket);
            }
        }
        Gdx.app.debug("kryonet", "Broadcasted host discovery on port: " + udpPort);
    }

    /**
     * Masks each byte to 0..255 and pads to two uppercase digits, so byte -1 becomes "FF" and 5
     * becomes "05"; an empty array gives "".
     */
    public static String bytesToHex(byte[] in) {
        StringBuilder builder = new StringBuilder();
        for (byte b : in) {
            int value = b & 255;
            if (value < 16) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(value).toUpperCase());
        }
        return builder.toString();
    }

    /**
     * Returns the address of whichever host first replies within timeoutMillis, or null on
     * timeout, on I/O failure, or when not running on Android, where nothing is sent at all.
     */
    public static InetAddress discoverHostUsingArp(int udpPort, int timeoutMillis, Serialization serialization) {
        InetAddress inetAddress = null;
        DatagramSocket datagramSocket = null;
        if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
            try {
                datagramSocket = new DatagramSocket();
                arpBroadcast(udpPort, datagramSocket, serialization);
                datagramSocket.setSoTimeout(timeoutMillis);
                // A zero-length buffer is enough because only the sender's address of the reply is
                // used; any payload is discarded.
                DatagramPacket packet = new DatagramPacket(new byte[0], 0);
                try {
                    datagramSocket.receive(packet);
                    Gdx.app.log("kryonet", "Discovered server: " + packet.getAddress());
                    inetAddress = packet.getAddress();
                    if (datagramSocket != null) {
                        datagramSocket.close();
                    }
                } catch (SocketTimeoutException e) {
                    Gdx.app.log("kryonet", "Host discovery timed out.");
                    if (datagramSocket != null) {
                        datagramSocket.close();
                    }
                }
            } catch (IOException e) {
                Gdx.app.error("kryonet", "Host discovery failed.", e);
                if (datagramSocket != null) {
                    datagramSocket.close();
                }
            } catch (Throwable th) {
                if (datagramSocket != null) {
                    datagramSocket.close();
                }
                throw th;
            }
        }
        return inetAddress;
    }

    /**
     * Tries each way of finding the server in order and stops at the first successful connect;
     * each step runs only while connected is false. Returns true once connected; otherwise the
     * client is stopped and false is returned.
     */
    public static boolean forceDiscovery(Client client, boolean triedLocalhost, int tcpPort, int udpPort) {
        // The same 5000 ms bound applies to each connect and to each discovery wait, so the whole
        // call can take several multiples of it.
        int timeoutMillis = 5000;
        boolean connected = false;
        // Localhost is attempted only when triedLocalhost is true; a failed connect is ignored and
        // the next step runs.
        if (triedLocalhost) {
            try {
                client.connect(timeoutMillis, "localhost", tcpPort);
                connected = true;
            } catch (Exception e) {
            }
        }
        try {
            if (!connected) {
                InetAddress arpHost = discoverHostUsingArp(udpPort, timeoutMillis, client.getSerialization());
                if (arpHost != null) {
                    try {
                        client.connect(timeoutMillis, arpHost, tcpPort);
                        connected = true;
                    } catch (Exception e) {
                    }
                }
            }
            if (!connected) {
                InetAddress discoveredHost = client.discoverHost(udpPort, timeoutMillis);
                if (discoveredHost != null) {
                    try {
                        client.connect(timeoutMillis, discoveredHost, tcpPort);
                        connected = true;
                    } catch (Exception e) {
                    }
                }
            }
            if (!connected && Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                List<String> ipAddresses = getIpAddressesFromArp();
                if (!ipAddresses.isEmpty()) {
                    for (String ip : ipAddresses) {
                        try {
                            // A shorter 1200 ms timeout per address is used because this loop may
                            // try many ARP entries; for five entries that all fail it waits about
                            // six seconds.
                            client.connect(1200, ip, tcpPort);
                            connected = true;
                            break;
                        } catch (Exception e) {
                        }
                    }
                }
            }
            if (!connected) {
                client.stop();
            }
            return connected;
        } catch (Exception e) {
            client.stop();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * WifiManager reports the address as an int, which intToIP turns into dotted form.
     */
    public static String getAndroidWifiIpAddress() {
        return intToIP(((WifiManager) LibgdxGame.getAndroidContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());
    }

    /**
     * Walks every address bound to the interface owning inetAddr and keeps the broadcast of the
     * last one listed, which can be null if that address has none.
     */
    public static final InetAddress getBroadcast(InetAddress inetAddr) {
        InetAddress iAddr = null;
        try {
            for (InterfaceAddress interfaceAddress : NetworkInterface.getByInetAddress(inetAddr).getInterfaceAddresses()) {
                iAddr = interfaceAddress.getBroadcast();
            }
            Gdx.app.log("Broadcast", "iAddr=" + iAddr);
            return iAddr;
        } catch (SocketException e) {
            e.printStackTrace();
            Gdx.app.log("Broadcast", "getBroadcast" + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the first non-loopback address of the requested family in interface order, or ""
     * when none is found or any exception occurs.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else if (!isIPv4) {
                            // Strip the IPv6 zone suffix
                            int delim = sAddr.indexOf('%');
                            if (delim < 0) {
                                return sAddr;
                            }
                            return sAddr.substring(0, delim);
                        } else {
                            continue;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Unlike getIPAddress, keeps the last non-loopback address of any family, so the result may be
     * IPv6; null if there is none.
     */
    public static final InetAddress getIpAddress() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            InetAddress iAddr = null;
            while (nis.hasMoreElements()) {
                Enumeration<InetAddress> ias = nis.nextElement().getInetAddresses();
                while (ias.hasMoreElements()) {
                    InetAddress ia = ias.nextElement();
                    if (!ia.isLoopbackAddress()) {
                        iAddr = ia;
                    }
                }
            }
            return iAddr;
        } catch (SocketException e) {
            Gdx.app.error("Get IP", e.toString());
            return null;
        }
    }

    /**
     * Collects the first column of each /proc/net/arp row whose fourth column has the six-pair
     * colon form of a MAC address; the result is empty if the file cannot be read.
     */
    public static List<String> getIpAddressesFromArp() {
        BufferedReader br = null;
        List<String> ipAddresses = new ArrayList<String>();
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                // Splitting on runs of spaces makes the header row's fourth field "type", which
                // fails the pattern, so only entry rows are kept. The pattern's dots match any
                // character, so entries whose address is all zeros also pass.
                String[] parts = line.split(" +");
                if (!(parts == null || parts.length < 4 || !parts[3].matches("..:..:..:..:..:.."))) {
                    ipAddresses.add(parts[0]);
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return ipAddresses;
        } catch (Exception e) {
            Gdx.app.error("Arp", e.getMessage());
            e.printStackTrace();
            if (br != null) {
                try {
                    br.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            return ipAddresses;
        } catch (Throwable th) {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * A null interfaceName matches the first interface listed. The result is "" when no interface
     * matches, when the matched one has no hardware address, or on any exception.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (interfaceName == null || intf.getName().equalsIgnoreCase(interfaceName)) {
                    byte[] mac = intf.getHardwareAddress();
                    if (mac == null) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        // Each byte is written as two hex digits plus a colon, and the trailing
                        // colon is removed below, giving for example "0A:1B:2C:3D:4E:5F".
                        buf.append(String.format("%02X:", aMac));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Returns null instead of throwing, including when input is null, since that
     * NullPointerException is caught too.
     */
    public static byte[] getUTF8Bytes(String input) {
        try {
            return input.getBytes("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static String intToIP(int ipAddress) {
        return new StringBuilder(String.valueOf(ipAddress & 255)).append(".").append((ipAddress >> 8) & 255).append(".").append((ipAddress >> 16) & 255).append(".").append((ipAddress >> 24) & 255).toString();
    }

    public static String loadFileAsString(String filename) throws IOException {
        BufferedInputStream reader = new BufferedInputStream(new FileInputStream(filename), 1024);
        try {
            ByteArrayOutputStream writer = new ByteArrayOutputStream(1024);
            byte[] buf = new byte[1024];
            int len = 0;
            int total = 0;
            boolean hasBom = false;
            while (true) {
                len = reader.read(buf);
                if (len == -1) {
                    break;
                }
                // Skip a UTF-8 byte order mark at the start of the file
                if (total == 0 && buf[0] == (byte) -17 && buf[1] == (byte) -69 && buf[2] == (byte) -65) {
                    writer.write(buf, 3, len - 3);
                    hasBom = true;
                } else {
                    writer.write(buf, 0, len);
                }
                total += len;
            }
            // Content that began with the marker is decoded as UTF-8; otherwise the platform
            // default charset is used.
            if (hasBom) {
                return new String(writer.toByteArray(), "UTF-8");
            }
            return new String(writer.toByteArray());
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
            }
        }
    }
}
