package com.samsung.chord;

/**
 * State of Chord itself, called on the looper set by {@link ChordManager#setHandleEventLooper}.
 */
public interface IChordManagerListener {

    /**
     * @param reason 0 for a start, 1 for a restart after the network came back
     */
    public void onStarted(String nodeName, int reason);

    /**
     * @param reason 1000 start failed, 1001 unexpected stop, 1002 stopped by the user, 1003
     *            network disconnected
     */
    public void onStopped(int reason);

    /**
     * This is a separate event from onStopped, whose reason 1003 also names a disconnected
     * network.
     */
    public void onNetworkDisconnected();

    public void onError(int error);
}
