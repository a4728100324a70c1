package com.samsung.chord.event;

/**
 * A node joined (3101) or left (3102) the channel.
 */
public class NodeEventData extends ChannelEvent {

    public String nodeName;

    public int reason;

    /**
     * reason is not set here and stays 0 unless it is assigned.
     */
    public NodeEventData(String channelName, String nodeName) {
        super(channelName);
        this.nodeName = nodeName;
    }
}
