package com.samsung.chord;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * A channel joined through {@link ChordManager#joinChannel}: the nodes in it, and the data and
 * files sent to them.
 */
public interface IChordChannel {

    /**
     * exchangeId is the one passed to onFileWillReceive of IChordChannelListener.
     */
    public boolean acceptFile(String exchangeId, long startPos, int transactionId, long fileSize);

    /**
     * taskId is the one passed to onMultiFilesWillReceive.
     */
    public void acceptMultiFiles(String taskId, int option, int retryCount, long carrierId);

    public boolean cancelFile(String exchangeId);

    public void cancelMultiFiles(String taskId);

    public List<String> getJoinedNodeList();

    public String getName();

    public String getNodeIpAddress(String node);

    public boolean isName(String channel);

    public boolean isSecureChannel();

    public boolean rejectFile(String exchangeId);

    public void rejectMultiFiles(String taskId);

    /**
     * Sends to one node of the channel; the node must have joined it.
     */
    public boolean sendData(String toNode, String payloadType, byte[][] data);

    /**
     * Goes to every node in getJoinedNodeList rather than to one node.
     */
    public boolean sendDataToAll(String payloadType, byte[][] data);

    public String sendFile(String toNode, String payloadType, String path, long transactionId);

    public String sendMultiFiles(String toNode, String payloadType, List<String> fileList,
            int oneByOneFileSend) throws FileNotFoundException;
}
