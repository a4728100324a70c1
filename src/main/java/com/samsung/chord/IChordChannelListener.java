/*
 * Callbacks for one joined channel: nodes joining and leaving, data arriving, and each step of
 * single-file and multi-file transfers in both directions. Single-file steps carry an exchangeId,
 * and multi-file steps carry a taskId with a file index; these are the same keys that
 * IChordChannel's accept, reject and cancel methods take. The parameters match the fields of
 * FileEventData.
 */
package com.samsung.chord;

/**
 * Events of one joined channel, called on the looper set by
 * {@link ChordManager#setHandleEventLooper}.
 */
public interface IChordChannelListener {

    public void onNodeJoined(String fromNode, String fromChannel);

    public void onNodeLeft(String fromNode, String fromChannel);

    /**
     * payloadType and the byte[][] payload have the form that sendData and sendDataToAll of
     * IChordChannel send.
     */
    public void onDataReceived(String fromNode, String fromChannel, String payloadType,
            byte[][] payload);

    /**
     * Announces an incoming file before any chunk; the exchangeId given here is the one acceptFile
     * and rejectFile take.
     */
    public void onFileWillReceive(String fromNode, String fromChannel, String fileName,
            String hash, String fileType, String exchangeId, long fileSize);

    public void onFileChunkReceived(String fromNode, String fromChannel, String fileName,
            String hash, String fileType, String exchangeId, long fileSize, long offset);

    public void onFileReceived(String fromNode, String fromChannel, String fileName,
            String hash, String fileType, String exchangeId, long fileSize, String tmpFilePath);

    public void onFileChunkSent(String toNode, String toChannel, String fileName, String hash,
            String fileType, String exchangeId, long fileSize, long offset, long chunkSize);

    public void onFileSent(String toNode, String toChannel, String fileName, String hash,
            String fileType, String exchangeId);

    public void onFileFailed(String node, String channelName, String fileName, String hash,
            String exchangeId, int reason);

    /**
     * Announces a multi-file task by taskId; the later callbacks of the task name each file by
     * index.
     */
    public void onMultiFilesWillReceive(String fromNode, String fromChannel, String fileName,
            String taskId, int count, String fileType, long fileSize);

    public void onMultiFilesChunkReceived(String fromNode, String fromChannel, String fileName,
            String taskId, int index, String fileType, long fileSize, long offset);

    public void onMultiFilesReceived(String fromNode, String fromChannel, String fileName,
            String taskId, int index, String fileType, long fileSize, String tmpFilePath);

    public void onMultiFilesChunkSent(String toNode, String toChannel, String fileName,
            String taskId, int index, String fileType, long fileSize, long offset, long chunkSize);

    public void onMultiFilesSent(String toNode, String toChannel, String fileName,
            String taskId, int index, String fileType);

    public void onMultiFilesFailed(String node, String channelName, String fileName,
            String taskId, int index, int reason);

    public void onMultiFilesFinished(String node, String channelName, String taskId, int reason);
}
