package com.samsung.chord.event;

/**
 * An event of one channel, posted by the agent as the obj of a message.
 */
public abstract class ChannelEvent {

    private final String channelName;

    /**
     * The channel name is fixed once set; the subclasses' own fields stay public and writable.
     */
    protected ChannelEvent(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }
}
