package com.samsung.chord.event;

/**
 * A step of a file transfer in the channel (3300 to 3306 for single files, 3320 to 3327 for
 * multiple files).
 */
public class FileEventData extends ChannelEvent {

    public String nodeName;

    public String fileName;

    public String hash;

    public String fileType;

    public String exchangeId;

    public String taskId;

    public String tmpFilePath;

    public long fileSize;

    public long offset;

    public long chunkSize;

    public int reason;

    public int fileIndex;

    /**
     * Only the channel is set here. Every other field stays null or 0 until the event fills it.
     */
    public FileEventData(String channelName) {
        super(channelName);
    }
}
