/*
 * Holds one received data message, keeping the given payload arrays rather than copies, in the
 * byte[][] form IChordChannel.sendData takes.
 */
package com.samsung.chord.event;

/**
 * Data a node sent to the channel (3200).
 */
public class DataEventData extends ChannelEvent {

    public String nodeName;

    public String payloadType;

    public byte[][] payload;

    public DataEventData(String channelName, String nodeName, String payloadType, byte[][] payload) {
        super(channelName);
        this.nodeName = nodeName;
        this.payloadType = payloadType;
        this.payload = payload;
    }
}
