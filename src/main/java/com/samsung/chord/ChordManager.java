package com.samsung.chord;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.samsung.android.sdk.chord.ChordAgent;
import com.samsung.chord.event.ChannelEvent;
import com.samsung.chord.event.NodeEventData;
import com.samsung.chord.net.UdpUnicastReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChordManager {
    public static final String PUBLIC_CHANNEL = "Chord";

    /**
     * WiFi interface type(station mode)
     */
    public static final int INTERFACE_TYPE_WIFI = 0;
    /**
     * WiFi Direct interface type
     */
    public static final int INTERFACE_TYPE_WIFIP2P = 1;
    /**
     * WiFi AccessPoint interface type
     */
    public static final int INTERFACE_TYPE_WIFIAP = 2;
    /**
     * No error
     */
    public static final int ERROR_NONE = 0;
    /**
     * Failed operation
     */
    public static final int ERROR_FAILED = 1;
    /**
     * Invalid input parameters
     */
    public static final int ERROR_INVALID_PARAM = 2;
    /**
     * Invalid SDK state
     */
    public static final int ERROR_INVALID_STATE = 3;
    /**
     * Invalid interface state
     */
    public static final int ERROR_INVALID_INTERFACE = 4;
    /**
     * If use channel name starts with secure prefix, the channel will be joined securely
     * @see ChordManager#joinChannel
     */
    public static final String SECURE_PREFIX = "#";


    public interface INetworkListener {
        /**
         * To be notified when network is connected
         * @param interfaceType 0:Wifi, 1:WifiP2p, 2:AP
         */
        public abstract void onConnected(int interfaceType);

        /**
         * To be notified when network is disconnected
         * @param interfaceType 0:Wifi, 1:WifiP2p, 2:AP
         */
        public abstract void onDisconnected(int interfaceType);
    }

    private static ChordManager instance = null;
    private static Handler eventHandler = null;

    private ChordAgent agent = null;
    private Context context = null;
    private String tempDirectory = null;
    private IChordManagerListener listener = null;
    // 0: initial, 1: starting, 2: started, 3: stopping, 4: stopped, 5: closing, 6: network disconnected
    private int state = 0;
    private NetworkInterfaceManager interfaces = null;
    private int interfaceType = -1;
    private String nodeName = null;
    private String ip = null;
    private ArrayList<IChordChannel> joinedChannels = new ArrayList<IChordChannel>();
    private ArrayList<String> peerNames = new ArrayList<String>();
    private INetworkListener networkListener = null;
    private Integer[] netStatus = new Integer[3];
    private long livenessTimeout = 34000L;
    private boolean dhcpRenewed = false;
    private boolean restartPending = false;
    private boolean secureMode = false;
    private boolean smartDiscovery = true;
    private int sendFileLimit = 1;
    private String version = null;
    private UdpUnicastReceiver emulatorReceiver = null;

    private NetworkInterfaceManager.InterfaceStateListener interfaceListener
    = new NetworkInterfaceManager.InterfaceStateListener() {
        @Override
        public void onScreenOn() {
            Log.d("chord_api", "ChordManager : onScreenOn");
            resetSmartDiscoveryPeriod();
        }

        @Override
        public void onChangedConnectivity(int event, int state) {
            if (networkListener != null && eventHandler != null) {
                Message msg = eventHandler.obtainMessage(3400, event, state);
                eventHandler.sendMessage(msg);
            }

            // The network listener hears about every interface. Chord itself reacts only to the
            // interface it was started on, which is -1 when it is not running.
            if (interfaceType != event)
                return;

            Log.d("chord_api", "ChordManager : onChangedConnectivity : interface["
                    + interfaces.getInterfaceName(event) + "] status[" + state + "]");

            /* Send CONNECTED/DISCONNECTED to Chord Core */
            agent.setConnectivityState(state);

            /* Reconnected while network disconnected -> restart pending */
            if (6 == ChordManager.this.state
                    && state == 0) {
                restartPending = true;
            }
        }

        @Override
        public void onUpdateWifiLinkProperties() {
            /* Wi-Fi Properties Change */
            Log.d("chord_api", "ChordManager : onUpdateWifiLinkProperties : interface["
                    + interfaces.getInterfaceName(interfaceType) + "] status[" + state + "]");

            if (INTERFACE_TYPE_WIFI != interfaceType)
                return;

            // IP changes matter only while Chord is running; ip is set only after a start.
            if (2 != state) {
                return;
            }

            String curIp = interfaces.getIpAddress(INTERFACE_TYPE_WIFI);
            Log.d("chord_api", "ChordManager : onUpdateWifiLinkProperties : old[" + ip
                    + "] => new[" + curIp + "]");
            // A new address is handled on the event thread as message 3401, where the agent is
            // asked to renew the IP.
            if (!ip.equals(curIp)) {
                /* If ip changed */
                Message msg = eventHandler.obtainMessage(3401);
                eventHandler.sendMessage(msg);
            }
        }

    };

    private ChordManager(Context context) {
        this.context = context;
        this.version = "1.5.0_20130828_296808";
        this.agent = new ChordAgent();
        this.interfaces = new NetworkInterfaceManager(this.context);
        this.state = 0;

        // A stopped message queued by a previous instance would be dispatched against the new
        // state, so it is dropped. The handler is dropped too, because it calls the old instance.
        if (eventHandler != null && eventHandler.hasMessages(3001)) {
            Log.d("chord_api", "ChordManager : remove stopped");
            eventHandler.removeMessages(3001);
        }
        eventHandler = null;
        Log.d("chord_api", "***********************************************");
        Log.d("chord_api", "* Hi Samsung Chord " + this.version);
        Log.d("chord_api", "***********************************************");
    }

    private int startInternal(int interfaceType, boolean secureMode, IChordManagerListener listener) {
        int errorCode = ERROR_NONE;
        // Start is allowed only from initial (0) or stopped (4).
        if (0 != state &&
                4 != state) {
            Log.e("chord_api", "ChordManager : start : ERROR_INVALID_STATE - " + state);
            errorCode = ERROR_INVALID_STATE;
        } else if (!interfaces.isInterfaceAvailable(interfaceType)) {
            Log.e("chord_api", "ChordManager : start : ERROR_INVALID_INTERFACE - "
                    + interfaceTypeName(interfaceType));
            errorCode = ERROR_INVALID_INTERFACE;
        } else if (null == listener) {
            Log.e("chord_api", "ChordManager : start : ERROR_INVALID_PARAM - " + "listener is required ");
            errorCode = ERROR_INVALID_PARAM;
        } else {
            if(null == tempDirectory || true == tempDirectory.isEmpty()) {
                Log.w("chord_api", "ChordManager : start : Please call setTempDirectory before start!");
            }
            // A secure start needs secure mode enabled beforehand through setSecureModeEnabled.
            if(false == this.secureMode) {
                if(true == secureMode) {
                    Log.e("chord_api", "ChordManager : start : ERROR_INVALID_PARAM - you should call getInstanceWithSecurity before start");
                    errorCode = ERROR_INVALID_PARAM;
                }
            }

            if(ERROR_NONE == errorCode) {
                Log.w("chord_api", "ChordManager : start : " + agent.getChordAgentState());
                // Any earlier native state is released before init, so a restart from state 4
                // begins clean.
                agent.ChordRelease();
                int errorType = agent.ChordInit(tempDirectory);
                if (0 != errorType){
                    Log.e("chord_api", "ChordManager : start : ERROR_FAILED - internal error " + errorType);
                    errorCode = ERROR_FAILED;
                } else {
                    agent.setSecureMode(this.secureMode);
                    this.listener = listener;
                    this.interfaceType = interfaceType;
                    interfaces.setInterfaceStateListener(this.interfaceListener);
                    if (null == eventHandler) {
                        setHandleEventLooper(context.getMainLooper());
                    }

                    agent.setHandler(eventHandler);
                    agent.setUdpDiscover(true);
                    agent.setNodeExpiry(true);
                    agent.setSmartDiscovery(this.smartDiscovery);
                    agent.setSendFileLimit(this.sendFileLimit);
                    agent.setLivenessTimeout(this.livenessTimeout);
                    String interfaceName = interfaces.getInterfaceName(this.interfaceType);
                    Log.d("chord_api", "ChordManager : interface(" + interfaceName + ")");
                    Log.d("chord_api", "ChordManager : smart discover(" + this.smartDiscovery + ")");
                    this.ip = interfaces.getIpAddress(this.interfaceType);
                    // The trailing ":*" is passed to the agent together with the interface name.
                    agent.setUsingInterface(interfaceName + ":*");

                    // The state is set before ChordStart because the started or stopped event may
                    // be dispatched in state 1.
                    state = 1;
                    if (!agent.ChordStart()) {
                        Log.e("chord_api", "start : ERROR_FAILED - internal error (fail to start)");
                        this.listener = null;
                        // Undoes every setting made above, so a failed start leaves the manager in
                        // stopped state (4) and start can be called again.
                        this.interfaceType = -1;
                        this.ip = null;
                        interfaces.setInterfaceStateListener(null);
                        agent.setHandler(null);
                        agent.ChordRelease();
                        state = 4;
                        errorCode = ERROR_FAILED;
                    }else {
                    	if (interfaces.isEmulator()) {
                    		// AVD emulator
                            Log.d("chord_api", "Call Emulator_translator while running in AVD");
                    		emulatorReceiver = new UdpUnicastReceiver(context);
                    		emulatorReceiver.start();
                    	}
                    }
                }
            }
        }
        return errorCode;
    }

    private IChordChannel joinChannelInternal(String channelName, boolean secureMode,
            IChordChannelListener listener) {
        String tag = (secureMode) ? "joinSecureChannel : " : "joinChannel : ";
        Log.d("chord_api", "ChordManager : " + tag + "<" + channelName + ">");
        IChordChannel channel = null;

        // State 6 is allowed so channels can be joined while the network is down; they are joined
        // once Chord restarts.
        if (2 != state
                && 6 != state) {
            Log.e("chord_api", "ChordManager : " + tag + "ERROR_INVALID_STATE - " + state);
        } else if (null == listener) {
            Log.e("chord_api", "ChordManager : " + tag + "ERROR_INVALID_PARAM - "
                    + "listener is required ");
        } else if (null == channelName || true == channelName.isEmpty()) {
            Log.e("chord_api", "ChordManager : " + tag + "ERROR_INVALID_PARAM"
                    + " - invalid channel name");
        } else {
            // A secure channel can be joined only when secure mode was enabled before start.
            if (!this.secureMode && secureMode) {
                Log.e("chord_api", "ChordManager : " + tag + "ERROR_INVALID_PARAM"
                        + " - invalid secure mode");
                return channel;
            }
            channel = getJoinedChannel(channelName);
            if (null != channel ) {
                ChordChannelImpl joinedChannel = (ChordChannelImpl) channel;
                // channel state 0: joined, 1: waiting to re-join
                if (0 == joinedChannel.getState()) {
                    Log.w("chord_api", tag + "Already joined!");
                    joinedChannel.setListener(listener);
                    return channel;
                } else if (1 == joinedChannel.getState()) {
                    Log.d("chord_api", tag + "re-joined!");
                    // Returning here keeps the existing channel object, so callers that still hold
                    // it stay valid; the listener passed in replaces the old one.
                    joinedChannel.setListener(listener);
                    return channel;
                } else {
                    joinedChannels.remove(channel);
                }
            }
            channel = new ChordChannelImpl(agent, channelName, secureMode, listener);

            // A channel joined while the network is down starts in waiting-to-re-join state; the
            // next started event (3000) sets every joined channel back to 0.
            if (6 == state) {
                ((ChordChannelImpl) channel).setState(1);
            }
            joinedChannels.add(channel);
            // The public channel is never joined through the agent. It shares the live peerNames
            // list, which the 3101 and 3102 events keep current.
            if (channelName.equals(PUBLIC_CHANNEL)) {
                ((ChordChannelImpl) channel).setJoinedNodeList(peerNames);
            } else {
                int errorType = agent.joinChannel(channelName);
                if (0 != errorType){
                    Log.e("chord_api", "ChordManager : " + tag + "ERROR_FAILED"
                            + " - internal error " + errorType);
                    // A failed join must not leave the channel in joinedChannels, or later calls
                    // would report it as already joined.
                    joinedChannels.remove(channel);
                    channel = null;
                }
            }
        }
        return channel;
    }

    private String interfaceTypeName(int interfaceType) {
        String name = "INTERFACE_TYPE_UNKNOWN";
        if (INTERFACE_TYPE_WIFI == interfaceType) {
            name = "INTERFACE_TYPE_WIFI";
        } else if (INTERFACE_TYPE_WIFIP2P == interfaceType) {
            name = "INTERFACE_TYPE_WIFIP2P";
        } else if (INTERFACE_TYPE_WIFIAP == interfaceType) {
            name = "INTERFACE_TYPE_WIFIAP";
        }
        return name;
    }

    private void dispatchMessage(Message msg) {
        switch (msg.what) {
        case 3000: // started
            // A stop or a close was requested while starting. Setting the state to 2 first makes
            // stop() take the ChordStop path instead of only marking the stop as pending again.
            if (3 == state) {
                state = 2;
                restartPending = false;
                stop();
            } else if (5 == state) {
                state = 2;
                restartPending = false;
                close();
            } else {
                // Reached on a first start and on a restart after a network loss. errorCode
                // becomes 1 only for the restart, so the listener can tell the two apart.
                nodeName = (String) msg.obj;

                int errorCode = 0;
                if (6 == state) {
                    ip = this.interfaces.getIpAddress(interfaceType);
                    errorCode = 1;
                    restartPending = false;

                    for (IChordChannel joinedChannel : joinedChannels) {
                        ((ChordChannelImpl) joinedChannel)
                                .setState(0);
                    }
                }

                state = 2;
                if (null != this.listener) {
                    Log.d("chord_api", "ChordManager : ****onStarted(" + nodeName
                            + "," + errorCode + ")");
                    this.listener.onStarted(nodeName, errorCode);
                }
            }
            break;
        case 3001: // stopped
            Log.d("chord_api", "ChordManager : handleMessages : state is " + state);
            // A stopped event during starting means the start failed. The listener gets error 1000
            // and then stop() releases the agent, since the state is already 4.
            if (1 == state) {
                state = 4;
                if (null != this.listener) {
                    this.listener.onError(1000);
                    Log.d("chord_api", "ChordManager : ****onStopped(" +
                            "IChordManagerListener.ERROR_START_FAIL)");
                    this.listener.onStopped(1000);
                }
                stop();
            } else if (3 == state) {
                agent.setHandler(null);
                agent.ChordRelease();
                state = 4;

                if (null != this.listener) {
                    Log.d("chord_api", "ChordManager : ****onStopped("
                            + "IChordManagerListener.STOPPED_BY_USER)");
                    this.listener.onStopped(1002);

                    // onStopped may call start() again from inside the callback. The listener is
                    // cleared only if the state is still 4, so a new start keeps its listener.
                    if (state == 4) {
                        this.listener = null;
                    }
                }
            } else if (5 == state) {
                state = 4;
                close();
            } else {
                /* network disconnected */
                state = 6;
                if (null != this.listener) {
                    for (IChordChannel joinedChannel : joinedChannels) {
                        ((ChordChannelImpl) joinedChannel)
                                .setState(1);
                    }
                    this.ip = null;
                    this.listener.onNetworkDisconnected();
                    Log.d("chord_api", "ChordManager : ****onStopped("
                            + "IChordManagerListener.NETWORK_DISCONNECTED)");
                    this.listener.onStopped(1003);
                }
                // This ends the IP renewal begun by event 3401: the agent is told the link is down
                // now that the old session has stopped.
                if (this.dhcpRenewed) {
                    /* Finish to handle IP_RENEW */
                    agent.setConnectivityState(0/*DISCONNECTED*/);
                    this.dhcpRenewed = false;
                }
            }
            break;
        case 3002:
        case 3004:
            // The listener is read before stop(), because stop() in state 4 clears this.listener.
            IChordManagerListener stoppedListener = this.listener;
            state = 4;
            stop();
            if (null != stoppedListener) {
                if (3004 == msg.what) {
                    Log.d("chord_api", "ChordManager : ****onStopped("
                            + "IChordManagerListener.ERROR_START_FAIL)");
                    stoppedListener.onError(1000);
                    stoppedListener.onStopped(1000);
                } else if (3002 == msg.what) {
                    Log.d("chord_api", "ChordManager : ****onStopped("
                            + "IChordManagerListener.ERROR_UNEXPECTED_STOP)");
                    stoppedListener.onError(1001);
                    stoppedListener.onStopped(1001);
                }
            }
            break;

        case 3100: {
            ChordChannelImpl channel = ((ChordChannelImpl) getJoinedChannel((String) msg.obj));
            if (null != channel) {
                channel.handleEvent(msg.what, msg.obj);
            }
            break;
        }

        /* node and data transfer events */
        case 3101:
        case 3102:
        case 3200:
        case 3300:
        case 3301:
        case 3302:
        case 3304:
        case 3305:
        case 3306:
        case 3320:
        case 3321:
        case 3322:
        case 3324:
        case 3325:
        case 3326:
        case 3327:
            // For these events msg.obj must be a ChannelEvent. For 3101 and 3102 it is also read
            // as NodeEventData.
            String channelName = ((ChannelEvent) msg.obj).getChannelName();
            // peerNames is updated before the channel is notified, so a public channel listener
            // already sees the new peer list.
            if (channelName.equals(PUBLIC_CHANNEL)) {
                if (3101 == msg.what) {
                    String peerName = ((NodeEventData) msg.obj).nodeName;
                    if (!peerNames.contains(peerName))
                        peerNames.add(peerName);
                } else if (3102 == msg.what) {
                    String peerName = ((NodeEventData) msg.obj).nodeName;
                    peerNames.remove(peerName);
                }
            }

            ChordChannelImpl channel = ((ChordChannelImpl) getJoinedChannel(channelName));
            if (null != channel) {
                channel.handleEvent(msg.what, msg.obj);
            }
            break;
        case 3400: // network connectivity changed
            if (networkListener == null)
                break;
            // Only real changes are passed on. msg.arg1 is the interface type and indexes
            // netStatus, so it must be 0 to 2; 0 means connected.
            if(netStatus[msg.arg1] == msg.arg2) {
                Log.d("chord_api", "ChordManager : Net Type :  " + msg.arg1 + " CUR: " + msg.arg2) ;
                break;
            }
            netStatus[msg.arg1] = msg.arg2;
            if (msg.arg2 == 0) { // connected
                networkListener.onConnected(msg.arg1);
            } else { // disconneted
                networkListener.onDisconnected(msg.arg1);
            }
            break;
        case 3401: // DHCP IP renew
            // close() sets agent to null, so this message can arrive after the manager is closed.
            if (agent == null) break;
            Log.d("chord_api", "ChordManager : NETWORK_DHCP_IP_RENEW");
            /* Start to handle IP_RENEW */
            agent.setConnectivityState(1/*NEED_RENEW_IP*/);
            this.dhcpRenewed = true;
            break;
        default:
            break;
        }
    }

    private boolean isSameContext(Context context) {
        return this.context.equals(context);
    }

    /**
     * Returns the instance for the given context. An instance made for another context
     * is closed first.
     */
    public static ChordManager getInstance(Context context) {
        if (null != instance) {
            if (instance.isSameContext(context)) {
                return instance;
            } else {
                instance.close();
            }
        }
        Log.d("chord_api", "ChordManager : getInstance");
        instance = new ChordManager(context);
        return instance;
    }

    /**
     * If this method is called, ChordManager will not be accessible anymore.
     * @see ChordManager#getInstance(Context)
     */
    public void close() {
        Log.d("chord_api", "ChordManager : close");
        // The instance is cleared first, so getInstance builds a new manager even while this one
        // finishes closing; a later close of this one leaves a newer instance alone.
        if (ChordManager.instance == this) ChordManager.instance = null;
        this.context = null;
        this.tempDirectory = null;
        this.secureMode = false;

        // stop() may move the state from 2 to 3. In that case state 5 waits for the stopped event,
        // which calls close() again to finish.
        stop();
        if (null != interfaces) {
            interfaces.setInterfaceStateListener(null);
        }
        interfaces = null;

        if (3 == state) {
            state = 5;
        }
        // agent is kept while closing (5), because the pending stopped event still releases it.
        if (5 != state) {
            agent = null;
            state = 0;
            Log.d("chord_api", "***********************************************");
            Log.d("chord_api", "* Bye Samsung Chord " + this.version);
            Log.d("chord_api", "***********************************************");
        }
    }

    /**
     * Returns a list of the interface types available currently.
     */
    public List<Integer> getAvailableInterfaceTypes() {
        List<Integer> list = new ArrayList<Integer>();

        if (null == interfaces) {
            Log.w("chord_api", "ChordManager : "
                    + "getAvailableInterfaceTypes : Invalid condition. Call this after initialize");
        } else {
            if (interfaces.isInterfaceAvailable(INTERFACE_TYPE_WIFIAP)) {
                list.add(INTERFACE_TYPE_WIFIAP);
            }
            if (interfaces.isInterfaceAvailable(INTERFACE_TYPE_WIFI)) {
                list.add(INTERFACE_TYPE_WIFI);
            }
            if (interfaces.isInterfaceAvailable(INTERFACE_TYPE_WIFIP2P)) {
                list.add(INTERFACE_TYPE_WIFIP2P);
            }
        }
        return list;
    }

    /**
     * Returns IP address on which Chord is running.
     */
    public String getIp() {
        return ip;
    }

    /**
     * Returns an object which represents the channel. If the channel with the name is not joined,
     * null is returned.
     *
     * @param channelName
     */
    public IChordChannel getJoinedChannel(String channelName) {
        IChordChannel joinedChannel = null;
        // The channel list is also changed without this lock in join, leave and stop. Those run on
        // the caller and event threads.
        synchronized (this) {
            if (!joinedChannels.isEmpty()) {
                for (IChordChannel channel : joinedChannels) {
                    if (channel.isName(channelName)) {
                        joinedChannel = channel;
                        break;
                    }
                }
            }
        }
        return joinedChannel;
    }

    /**
     * Returns all channels which are joined currently.
     */
    public List<IChordChannel> getJoinedChannelList() {
        synchronized (this) {
            // Callers get a read-only copy, so later joins and leaves do not change a list they
            // hold.
            return Collections.unmodifiableList(new ArrayList<IChordChannel>(
                    joinedChannels));
        }
    }

    /**
     * Returns deivce name which is identified in a network.
     */
    public String getName() {
        return nodeName;
    }

    /**
     * Returns whether smart discovery is enables or not.
     */
    public boolean isSmartDiscoveryEnabled() {
        return smartDiscovery;
    }

    /**
     * There is THE LISTENER(IChordChannelListener) ONLY for a channel name.
     * If same channel name is used for {@link #joinChannel} again, THE LISTENER will be changed.
     *
     * The channelName which starts with {@link ChordManager#SECURE_PREFIX}
     * can be joined as secure mode.
     * You should call {@link ChordManager#setSecureModeEnabled} before calling {@link #start}
     *
     * @param channelName
     * @param listener
     * @see ChordManager
     * @see IChordChannel
     */
    public IChordChannel joinChannel(String channelName, IChordChannelListener listener) {
        // A name starting with "#" asks for a secure join. A null name throws here, before the
        // null check in joinChannelInternal.
        return joinChannelInternal(channelName, channelName.startsWith(SECURE_PREFIX), listener);
    }

    /**
     * Peers in a channel will be left and all data related to a channel will be replaced
     * or will be deleted. After leaving, data which has same channel name is received from peers,
     * it will be treated as data from other channel which has same channel name.
     *
     * @param channelName
     */
    public void leaveChannel(String channelName) {
        // State 4 is allowed but the channel list is empty after stop, so that call only logs a
        // warning.
        if (2 != state
                && 4 != state) {
            Log.e("chord_api", "ChordManager : leaveChannel"
                    + " : ERROR_INVALID_STATE - " + state);
        } else {
            IChordChannel channel = getJoinedChannel(channelName);
            if (null == channel) {
                Log.w("chord_api", "ChordManager : leaveChannel" +
                        " : ERROR_INVALID_PARAM - Have not joined @" + channelName);
            } else {
                ((ChordChannelImpl)channel).setState(2);
                joinedChannels.remove(channel);

                // The public channel was never joined through the agent, so there is nothing to
                // leave.
                if (!channelName.equals(PUBLIC_CHANNEL)) {
                    int errorType = agent.leaveChannelEx(channelName);
                    if (0 != errorType){
                        Log.e("chord_api", "ChordManager : leaveChannel"
                                + " : ERROR_FAILED - internal error " + errorType);
                    }
                }
            }
        }
    }

    /**
     * Make a new smart discovery burst
     */
    public void resetSmartDiscoveryPeriod() {
    	if (1 == state
    			|| 2 == state)
    		agent.resetSmartDiscoveryPeriod();
    }

    /**
     * Sets the looper on which all events polled by the SDK are handled.
     * The main looper is used if none is set before start().
     *
     * @param looper
     */
    public void setHandleEventLooper(Looper looper) {
        if (looper == null) {
            Log.w("chord_api", "ChordManager : setHandleEventLooper : ERROR_INVALID_PARAM");
        } else {
            // A new handler replaces the old one. The agent keeps the handler it was given at
            // start until the next start.
            eventHandler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    ChordManager.this.dispatchMessage(msg);
                }
            };
        }
    }

    /**
     * To manage the status of the interface, configure the listener.
     * Returns false if no event handler has been set yet.
     * @param listener
     */
    public boolean setNetworkListener(INetworkListener listener) {
        boolean setResult = true;
        if(eventHandler == null) {
            networkListener = null;
            setResult = false;
        } else {

            // The stored status is set from current availability (0 available, 1 not), so the
            // first event reports only a change from it.
            for (int i = 0; i < 3; i++)  {
                netStatus[i] = interfaces.isInterfaceAvailable(i) ? 0 : 1;
            }

            this.networkListener = listener;
            if (this.networkListener != null) {
                interfaces.setInterfaceStateListener(this.interfaceListener);
            } else {
                // Interface events are still needed while Chord runs, so the interface listener is
                // removed only in the initial state.
                if (state == 0) {
                    interfaces.setInterfaceStateListener(null);
                }

            }
        }
        return setResult;
    }

    /**
     * User can change default Chord node keep alive time.
     * User must try to set *pmTime* if user needs to tune the peer state machine of Chord layer.
     * @param pmTime Chord default keep alive timeout is 34000 ms.
     * <br />
     * If this time set lower value, Chord Peer S/M is reacted more sensitively,
     * On the other hand, Chord Peer S/W is reacted more generously.
     * User must control this value if user needs to.
     */
    public void setNodeKeepAliveTimeout(long pmTime) {
        // A zero or negative timeout resets it to the 34000 ms default.
        if (pmTime > 0) this.livenessTimeout = pmTime;
        else this.livenessTimeout = 34000L;
        if (1 == state
                || 2 == state)
            agent.setLivenessTimeout(this.livenessTimeout);
    }

    /**
     * This makes start() use secure channel.
     * NOTE: <b>You should call before start()!</b>
     */
    public void setSecureModeEnabled(boolean secureMode) {
        this.secureMode = secureMode;
    }
    /**
     * Set count of data what is trying to send at once.
     * Lower: affect less memory, slowly
     * Upper: take more memory, quickly.
     *
     * @param limit
     */
    public void setSendMultiFilesLimitCount(int limit) {
        sendFileLimit = limit;
        
        // The new limit is stored for the next start, and is also passed to the agent only while
        // it is starting or running.
        if(1 == state
                || 2 == state) {
            boolean result = agent.setSendFileLimit(limit);
            if(!result) Log.e("chord_api", "ChordManager : fail to setSendFileLimit");
        }
    }

    /**
     * Smart discovery is used for improving the ability to discover peers.
     *
     * @param enabled
     */
    public void setSmartDiscoveryEnabled(boolean enabled) {
        smartDiscovery = enabled;
        if (1 == state
                || 2 == state)
            agent.setSmartDiscovery(smartDiscovery);
    }

    /**
     * Sets the directory for temporary files. It is created if it does not exist.
     *
     * @param tempDirectory
     */
    public void setTempDirectory(String tempDirectory) {
        this.tempDirectory = tempDirectory;
        // A null or empty path is kept as given; start() then only logs a warning about it.
        if(null == this.tempDirectory || true == tempDirectory.isEmpty()) {
            Log.w("chord_api", "ChordManager : setTempDirectory : ERROR_INVALID_PARAM");
        }else {
            File dir = new File(this.tempDirectory);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    Log.e("chord_api", "ChordManager : setTempDirectory : fail to create dir");
                }
            }
        }
    }

    /**
     * The result of this method is notifed to event handler started with {@link #setHandleEventLooper}.
     * @param interfaceType
     * @param listener
     */
    public int start(int interfaceType, IChordManagerListener listener) {
        return startInternal(interfaceType, false, listener);
    }

    /**
     * The result of this method is notifed to event handler started with {@link #setHandleEventLooper}.
     */
    public void stop() {
        Log.d("chord_api", "ChordManager : stop");
        if (interfaces != null) {
        	if (interfaces.isEmulator()) { // If running on emulator
                Log.d("chord_api", "Stop  Emulator_translator while running in AVD");
        		if (emulatorReceiver != null) {
                    Log.d("chord_api", "UDPUnicastReceiver is closed ");
        			emulatorReceiver.closeSockets();
        			emulatorReceiver.interrupt();
        			emulatorReceiver = null;
        		}
        	}
            // The interface listener is kept while a network listener still needs connectivity
            // events.
            if (networkListener == null) interfaces.setInterfaceStateListener(null);
		}

        this.interfaceType = -1;
        this.dhcpRenewed = false;
        this.ip = null;
        if (!joinedChannels.isEmpty()) {
            for (IChordChannel joinedChannel : joinedChannels) {
                ((ChordChannelImpl) joinedChannel).setState(2);
            }
        }
        joinedChannels.clear();
        peerNames.clear();
        this.nodeName = null;

        // While starting, or with a restart pending, the agent cannot be stopped yet; state 3
        // makes the next started event call stop() again.
        if (1 == state || restartPending) {
            state = 3;
            Log.w("chord_api", "ChordManager : stop : STATE_REQ_STOP");
        } else if (2 == state) {
            state = 3;
            agent.ChordStop();
        } else if (4 == state
                || 6 == state) {
            // Already stopped or disconnected: no stopped event will follow, so the agent is
            // released here directly.
            agent.setHandler(null);
            agent.ChordRelease();
            listener = null;
            state = 4;
        }
    }
}
