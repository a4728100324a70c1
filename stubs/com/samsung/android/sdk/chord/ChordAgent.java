/*
 * Stand-in for ChordAgent, the native core of the Samsung Chord SDK (a JNI library shipped with
 * Samsung's SDK; no package registry serves it). ChordManager and ChordChannelImpl call it.
 *
 * Every ChordAgent started in one JVM is a node of one in-process network, in place of the Wi-Fi
 * link. A started node is in the public channel "Chord" with every other started node, and in the
 * channels it joined. Events go to the Handler given by setHandler as the SDK's messages: 3000
 * started (obj the node name), 3001 stopped, 3101 / 3102 a node joined / left a channel
 * (NodeEventData), 3200 data (DataEventData). Data reach only the nodes they were sent to, as
 * copies. Files are not carried: the file calls fail.
 */
package com.samsung.android.sdk.chord;

import android.os.Handler;

import com.samsung.chord.event.DataEventData;
import com.samsung.chord.event.NodeEventData;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChordAgent {

    private static final String PUBLIC_CHANNEL = "Chord";
    // the reply of the file calls to an id the node does not know
    private static final int ERROR_INVALID_ID = 5103;

    private static final List<ChordAgent> nodes = new ArrayList<ChordAgent>();
    private static int lastNodeNumber = 0;

    private Handler handler = null;
    private String name = null;
    private final Set<String> channels = new HashSet<String>();

    public int ChordInit(String tempDirectory) {
        return 0;
    }

    public void ChordRelease() {
    }

    public String getChordAgentState() {
        return null == name ? "stopped" : "started as " + name;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * These settings are accepted and ignored: this in-process network has no discovery, security
     * or timeouts, which the SDK's core applies to its links.
     */
    public void setSecureMode(boolean secure) {
    }

    public void setUdpDiscover(boolean discover) {
    }

    public void setNodeExpiry(boolean expiry) {
    }

    public void setSmartDiscovery(boolean smartDiscovery) {
    }

    public boolean setSendFileLimit(int limit) {
        return true;
    }

    public void setLivenessTimeout(long timeout) {
    }

    public void setUsingInterface(String interfaceName) {
    }

    public void setConnectivityState(int state) {
    }

    public void resetSmartDiscoveryPeriod() {
    }

    /**
     * Posts 3000 with a new node name, then this node and the started ones see each other join
     * "Chord".
     */
    public boolean ChordStart() {
        synchronized (nodes) {
            name = "Node" + (++lastNodeNumber);
            post(3000, name);
            for (ChordAgent node : nodes) {
                post(3101, new NodeEventData(PUBLIC_CHANNEL, node.name));
                node.post(3101, new NodeEventData(PUBLIC_CHANNEL, name));
            }
            nodes.add(this);
        }
        return true;
    }

    /**
     * The other nodes see this one leave every channel it shared with them, then 3001 is posted.
     */
    public void ChordStop() {
        synchronized (nodes) {
            nodes.remove(this);
            for (ChordAgent node : nodes) {
                node.post(3102, new NodeEventData(PUBLIC_CHANNEL, name));
                for (String channel : channels) {
                    if (node.channels.contains(channel)) {
                        node.post(3102, new NodeEventData(channel, name));
                    }
                }
            }
            channels.clear();
            name = null;
            post(3001, null);
        }
    }

    public int joinChannel(String channel) {
        synchronized (nodes) {
            if (channels.add(channel)) {
                for (ChordAgent node : members(channel)) {
                    post(3101, new NodeEventData(channel, node.name));
                    node.post(3101, new NodeEventData(channel, name));
                }
            }
        }
        return 0;
    }

    public int leaveChannelEx(String channel) {
        synchronized (nodes) {
            if (channels.remove(channel)) {
                for (ChordAgent node : members(channel)) {
                    node.post(3102, new NodeEventData(channel, name));
                }
            }
        }
        return 0;
    }

    /**
     * Delivers 3200 to the node named toNode in the channel, or to all the others in it if toNode
     * is null. Returns 1 if it reached a node, else 0.
     */
    public int sendData(String toNode, String channel, String payloadType, byte[][] payload) {
        int result = 0;
        synchronized (nodes) {
            if (PUBLIC_CHANNEL.equals(channel) || channels.contains(channel)) {
                for (ChordAgent node : members(channel)) {
                    if (null == toNode || toNode.equals(node.name)) {
                        byte[][] copy = new byte[payload.length][];
                        for (int i = 0; i < payload.length; i++) {
                            copy[i] = null == payload[i] ? null : payload[i].clone();
                        }
                        node.post(3200, new DataEventData(channel, name, payloadType, copy));
                        result = 1;
                    }
                }
            }
        }
        return result;
    }

    /**
     * All nodes run in this process, so a node in the channel is at the loopback address.
     */
    public String getNodeIpAddress(String node, String channel) {
        synchronized (nodes) {
            for (ChordAgent member : members(channel)) {
                if (member.name.equals(node)) {
                    return InetAddress.getLoopbackAddress().getHostAddress();
                }
            }
        }
        return "";
    }

    public String shareFile(String toNode, String channel, String payloadType, String path,
            long transactionId) {
        return null;
    }

    public int acceptFile(String channel, String exchangeId, long startPos, int transactionId,
            long fileSize) {
        return ERROR_INVALID_ID;
    }

    public int rejectFile(String channel, String exchangeId) {
        return ERROR_INVALID_ID;
    }

    public int cancelFile(String channel, String exchangeId) {
        return ERROR_INVALID_ID;
    }

    /**
     * Throws with a numeric code in the message, as the core does; ChordChannelImpl reads 5104 as
     * a failed share.
     */
    public String multishareFiles(String toNode, String channel, String payloadType,
            String[] paths, int oneByOneFileSend) {
        throw new RuntimeException("5104");
    }

    public int multiacceptFiles(String channel, String taskId, int option, int retryCount,
            long carrierId) {
        return ERROR_INVALID_ID;
    }

    public int multirejectFiles(String channel, String taskId) {
        return ERROR_INVALID_ID;
    }

    public int multicancelFiles(String channel, String taskId) {
        return ERROR_INVALID_ID;
    }

    /**
     * The other started nodes in the channel; every started node is in "Chord". A node that is
     * not started reaches none.
     */
    private List<ChordAgent> members(String channel) {
        List<ChordAgent> members = new ArrayList<ChordAgent>();
        if (!nodes.contains(this)) {
            return members;
        }
        for (ChordAgent node : nodes) {
            if (node != this && (PUBLIC_CHANNEL.equals(channel) || node.channels.contains(channel))) {
                members.add(node);
            }
        }
        return members;
    }

    private void post(int what, Object obj) {
        if (null != handler) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }
}
