/*
 * Wraps one named channel around a ChordAgent: outgoing calls (sending data or files, accepting,
 * rejecting or cancelling transfers, looking up a node's IP address) are forwarded to the agent
 * together with the channel name, and incoming events arrive through handleEvent, which updates
 * the joined-node list and relays each event to the listener. The state field gates every transfer
 * call through isOperable, while setState clears the node list on stop and drops the agent and
 * list on invalidation. The joined-node list is shared between the event path, which adds and
 * removes nodes, and the send paths, which accept a destination only if it is in that list.
 * Single-transfer methods report failure by returning false or null, while multi-file methods
 * throw exceptions instead.
 */
package com.samsung.chord;

import android.util.Log;

import com.samsung.android.sdk.chord.ChordAgent;
import com.samsung.chord.event.NodeEventData;
import com.samsung.chord.event.DataEventData;
import com.samsung.chord.event.FileEventData;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

class ChordChannelImpl implements IChordChannel {

    /**
     * Fixed at construction; it is passed to every agent call and every listener callback, and
     * isName compares against it.
     */
    private String channelName = null;

    /**
     * While null, handleEvent drops every event; setListener can replace it at any time.
     */
    private IChordChannelListener listener = null;

    /**
     * Set to null when the state becomes 2, after which isOperable keeps the transfer methods from
     * reaching it.
     */
    private ChordAgent agent = null;

    /**
     * Peer node names for this channel; since it is an ArrayList, duplicates are kept out only by
     * the contains checks in handleEvent before each add.
     */
    private ArrayList<String> joinedNodes = null;

    // 0: running, 1: stopped, 2: invalid
    private int state = 0;

    /**
     * Only reported back by isSecureChannel; nothing else in this class reads it.
     */
    private boolean secure = false;

    /**
     * Prepended to every log line so entries can be told apart per channel, e.g. channel "games"
     * gives "<games> ".
     */
    private String logPrefix = null;

    public ChordChannelImpl(ChordAgent agent, String channel, boolean secure,
            IChordChannelListener listener) {
        this.agent = agent;
        this.channelName = channel;
        this.listener = listener;

        // Starts empty, so no node is addressable until a join, data or file event arrives or
        // setJoinedNodeList fills it.
        this.joinedNodes = new ArrayList<String>();
        this.secure = secure;

        this.logPrefix = "<" + channelName + "> ";
    }

    /**
     * <p>
     * It should be not null, not empty and valid node name.
     * </p>
     */
    private boolean isKnownNode(String fromNode) {

        // Returns true only when the name is present in joinedNodes, so a peer that has not yet
        // been seen through an event or setJoinedNodeList cannot be addressed by sendData,
        // sendFile, sendMultiFiles or getNodeIpAddress.
        if (null == fromNode || fromNode.isEmpty() || true == joinedNodes.isEmpty()
                || false == joinedNodes.contains(fromNode)) {
            Log.e("chord_api", logPrefix + "Invalid node name > " + fromNode);
            return false;
        }

        return true;
    }

    /**
     * <p>
     * It makes int error code from a string
     * </p>
     */
    private int parseErrorCode(String errorStr) {
        // The string must be a decimal integer such as "5101"; a null or non-numeric string makes
        // Integer.parseInt throw NumberFormatException, which then escapes the caller.
        return Integer.parseInt(errorStr);
    }

    /**
     * <p>
     * If interface state is stopped or invalid, it can't be operated.
     * </p>
     */
    private boolean isOperable() {

        // Any state other than 1 or 2, including 0, counts as operable.
        if (1 == this.state) {
            Log.w("chord_api", logPrefix
                    + "is stopped. It cann't be operated util chord is re-connected");
            return false;
        } else if (2 == this.state) {
            Log.e("chord_api", logPrefix + "is invalid. Please remove it!");
            return false;
        }

        return true;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Stopping (1) empties the node list, so after reconnection nodes come back only through
     * setJoinedNodeList or new events; invalidating (2) drops both the agent and the list
     * references.
     */
    public void setState(int state) {
        this.state = state;

        if (1 == this.state) {
            this.joinedNodes.clear();

        } else if (2 == this.state) {
            this.agent = null;
            this.joinedNodes = null;
        }
    }

    /**
     * The object must match the event type: NodeEventData for 3101 and 3102, DataEventData for
     * 3200, and FileEventData for every other handled type, otherwise the cast throws
     * ClassCastException; unhandled types fall through the switch with no effect.
     */
    public void handleEvent(int eventType, Object object) {
        if (null == listener || null == object) {
            return;
        }

        String node = null;
        switch (eventType) {
            // node joined
            case 3101: {
                node = ((NodeEventData) object).nodeName;

                // A repeated join for a node already in the list is only logged, so the listener
                // sees at most one onNodeJoined per node until it leaves.
                if (joinedNodes.contains(node)) {
                    Log.w("chord_api", logPrefix + "relayEvent : Already added! " + node);
                    break;
                }

                joinedNodes.add(node);

                Log.d("chord_api", logPrefix + "****onNodeJoined(" + node + ")");
                listener.onNodeJoined(node, channelName);
                break;
            }

            // node left
            case 3102: {
                node = ((NodeEventData) object).nodeName;
                int reason = ((NodeEventData) object).reason;

                // Removing a name that is not in the list does nothing, but onNodeLeft is still
                // delivered to the listener.
                joinedNodes.remove(node);

                Log.d("chord_api", logPrefix + "****onNodeLeft(" + node + ", "
                        + reason + ")");
                listener.onNodeLeft(node, channelName);
                break;
            }

            // data received
            case 3200: {
                DataEventData chunk = (DataEventData) object;

                // Data from a node not yet in the list counts as an implicit join: the node is
                // added and onNodeJoined fires before onDataReceived, so the listener always hears
                // of a sender before its data.
                if (!joinedNodes.contains(chunk.nodeName)) {
                    joinedNodes.add(chunk.nodeName);

                    Log.d("chord_api", logPrefix + "****onNodeJoined(" + chunk.nodeName + ") *");
                    listener.onNodeJoined(chunk.nodeName, channelName);
                }

                Log.d("chord_api", logPrefix + "****onDataReceived(" + chunk.nodeName + ", "
                        + chunk.payloadType + ")");
                listener.onDataReceived(chunk.nodeName, channelName, chunk.payloadType, chunk.payload);
                break;
            }

            // A file offer follows the same implicit-join rule as received data before
            // onFileWillReceive is relayed.
            case 3300: {
                FileEventData chunk = (FileEventData) object;

                if (!joinedNodes.contains(chunk.nodeName)) {
                    joinedNodes.add(chunk.nodeName);

                    Log.d("chord_api", logPrefix + "****onNodeJoined(" + chunk.nodeName + ") *");
                    listener.onNodeJoined(chunk.nodeName, channelName);
                }

                Log.d("chord_api", logPrefix + "****onFileWillReceive(" + chunk.nodeName + ", "
                        + chunk.exchangeId + ")");
                listener.onFileWillReceive(chunk.nodeName, channelName, chunk.fileName, chunk.hash, chunk.fileType,
                        chunk.exchangeId, chunk.fileSize);
                break;
            }

            // Chunk progress is relayed without logging and without touching the node list.
            case 3301: {
                FileEventData chunk = (FileEventData) object;

                listener.onFileChunkReceived(chunk.nodeName, channelName, chunk.fileName, chunk.hash, chunk.fileType,
                        chunk.exchangeId, chunk.fileSize, chunk.offset);
                break;
            }

            // Completion hands over the temporary path where the received file was stored.
            case 3302: {
                FileEventData chunk = (FileEventData) object;

                Log.d("chord_api", logPrefix + "****onFileReceived(" + chunk.nodeName + ", "
                        + chunk.exchangeId + ")");
                listener.onFileReceived(chunk.nodeName, channelName, chunk.fileName, chunk.hash, chunk.fileType,
                        chunk.exchangeId, chunk.fileSize, chunk.tmpFilePath);
                break;
            }

            case 3304: {
                FileEventData chunk = (FileEventData) object;

                // Sent-chunk events carry both the offset and the chunk size, so the listener can
                // track outgoing progress.
                listener.onFileChunkSent(chunk.nodeName, channelName, chunk.fileName, chunk.hash, chunk.fileType,
                        chunk.exchangeId, chunk.fileSize, chunk.offset, chunk.chunkSize);
                break;
            }

            case 3305: {
                FileEventData chunk = (FileEventData) object;

                Log.d("chord_api", logPrefix + "****onFileSent(" + chunk.nodeName + ", "
                        + chunk.exchangeId + ")");
                listener.onFileSent(chunk.nodeName, channelName, chunk.fileName, chunk.hash, chunk.fileType,
                        chunk.exchangeId);
                break;
            }

            // Failure events pass the reason from the event data straight through to the listener.
            case 3306: {
                FileEventData chunk = (FileEventData) object;

                Log.d("chord_api", logPrefix + "****onFileFailed(" + chunk.nodeName + ", "
                        + chunk.exchangeId + ", " + chunk.reason + ")");
                listener.onFileFailed(chunk.nodeName, channelName, chunk.fileName, chunk.hash, chunk.exchangeId,
                        chunk.reason);
                break;
            }

            // Multi-file offers follow the same implicit-join rule, and the batch is identified by
            // taskId and fileIndex rather than by an exchangeId.
            case 3320: {
                FileEventData chunk = (FileEventData) object;

                if (!joinedNodes.contains(chunk.nodeName)) {
                    joinedNodes.add(chunk.nodeName);

                    Log.d("chord_api", logPrefix + "****onNodeJoined(" + chunk.nodeName + ") *");
                    listener.onNodeJoined(chunk.nodeName, channelName);
                }

                Log.d("chord_api", logPrefix + "****onMultiFilesWillReceive(" + chunk.nodeName
                        + ", " + chunk.taskId + ")");
                listener.onMultiFilesWillReceive(chunk.nodeName, channelName, chunk.fileName, chunk.taskId,
                        chunk.fileIndex, chunk.fileType, chunk.fileSize);
                break;
            }

            case 3321: {
                FileEventData chunk = (FileEventData) object;

                // Multi-file chunk progress, like single-file progress, is relayed without logging
                // or node-list checks.
                listener.onMultiFilesChunkReceived(chunk.nodeName, channelName, chunk.fileName, chunk.taskId,
                        chunk.fileIndex, chunk.fileType, chunk.fileSize, chunk.offset);
                break;
            }

            case 3322: {
                FileEventData chunk = (FileEventData) object;

                Log.d("chord_api", logPrefix + "****onMultiFilesReceived(" + chunk.nodeName
                        + ", " + chunk.taskId + "/" + chunk.fileIndex + ")");
                listener.onMultiFilesReceived(chunk.nodeName, channelName, chunk.fileName, chunk.taskId,
                        chunk.fileIndex, chunk.fileType, chunk.fileSize, chunk.tmpFilePath);
                break;
            }

            case 3324: {
                FileEventData chunk = (FileEventData) object;

                listener.onMultiFilesChunkSent(chunk.nodeName, channelName, chunk.fileName, chunk.taskId,
                        chunk.fileIndex, chunk.fileType, chunk.fileSize, chunk.offset, chunk.chunkSize);
                break;
            }

            case 3325: {
                FileEventData chunk = (FileEventData) object;

                Log.d("chord_api", logPrefix + "****onMultiFilesSent(" + chunk.nodeName + ", "
                        + chunk.taskId + "/" + chunk.fileIndex + ")");
                listener.onMultiFilesSent(chunk.nodeName, channelName, chunk.fileName, chunk.taskId,
                        chunk.fileIndex, chunk.fileType);
                break;
            }

            case 3326: {
                FileEventData chunk = (FileEventData) object;

                Log.d("chord_api", logPrefix + "****onMultiFilesFailed(" + chunk.nodeName + ", "
                        + chunk.taskId + ", " + chunk.reason + ")");
                listener.onMultiFilesFailed(chunk.nodeName, channelName, chunk.fileName, chunk.taskId,
                        chunk.fileIndex, chunk.reason);
                break;
            }

            // The finished event reports only the task id and a reason, not individual file
            // details.
            case 3327: {
                FileEventData chunk = (FileEventData) object;

                Log.d("chord_api", logPrefix + "****onMultiFilesFinished(" + chunk.nodeName
                        + ", " + chunk.taskId + ")");
                listener.onMultiFilesFinished(chunk.nodeName, channelName, chunk.taskId, chunk.reason);
                break;
            }
        }
    }

    public void setListener(IChordChannelListener listener) {
        this.listener = listener;
    }

    /**
     * <p>
     * Replaces the list of nodes joined to this channel. After that, the list is kept up to date
     * by the node events relayed to this channel.
     * </p>
     *
     * @param nodeList
     *            (Not null)
     */
    public void setJoinedNodeList(List<String> nodeList) {
        // The entries are copied into the existing list rather than keeping the caller's list, so
        // later changes the caller makes to nodeList do not affect this channel.
        joinedNodes.clear();

        for (String node : nodeList) {
            joinedNodes.add(node);
        }
    }

    @Override
    public boolean acceptFile(String exchangeId, long startPos, int transactionId, long fileSize) {
        if (false == isOperable()) {
            return false;
        }

        if (null == exchangeId || exchangeId.isEmpty()) {
            Log.e("chord_api", logPrefix + "acceptFile - invalid exchangeId");
            return false;
        }

        // The agent returns 0 on success; any other code is logged and turned into false.
        int error = agent.acceptFile(channelName, exchangeId, startPos, transactionId, fileSize);

        if (0 == error) {
            Log.d("chord_api", logPrefix + "acceptFile - " + exchangeId);
            return true;
        }

        Log.e("chord_api", logPrefix + "acceptFile - " + error);
        return false;
    }

    @Override
    public void acceptMultiFiles(String taskId, int option, int retryCount, long carrierId)
            throws IllegalStateException, IllegalArgumentException, RuntimeException {
        if (false == isOperable()) {
            throw new IllegalStateException("Invalid state - " + this.state);
        }

        if (null == taskId || taskId.isEmpty()) {
            throw new IllegalArgumentException("Invalid taskId");
        }

        // A result of 0 returns normally; 5103 becomes IllegalArgumentException and any other code
        // becomes RuntimeException.
        int error = agent.multiacceptFiles(channelName, taskId, option, retryCount, carrierId);

        if (0 == error) {
            Log.d("chord_api", logPrefix + "acceptMultiFiles - " + taskId);
            return;
        }

        Log.e("chord_api", logPrefix + "acceptMultiFiles - " + error);

        // 5103: invalid id
        if (5103 == error) {
            throw new IllegalArgumentException("acceptMultiFiles - Failed! Invalid Id <" + taskId
                    + "> channel <" + channelName + ">");
        } else if (0 != error) {
            throw new RuntimeException("acceptMultiFiles - Failed! Id <" + taskId + "> channel <"
                    + channelName + ">");
        }
    }

    @Override
    public boolean cancelFile(String exchangeId) {
        if (false == isOperable()) {
            return false;
        }

        if (null == exchangeId || exchangeId.isEmpty()) {
            Log.e("chord_api", logPrefix + "cancelFile - invalid exchangeId");
            return false;
        }

        // Same convention as acceptFile: only a result of 0 counts as success.
        int error = agent.cancelFile(channelName, exchangeId);

        if (0 == error) {
            Log.d("chord_api", logPrefix + "cancelFile - " + exchangeId);
            return true;
        }

        Log.e("chord_api", logPrefix + "cancelFile - " + error);
        return false;
    }

    @Override
    public void cancelMultiFiles(String taskId) throws IllegalStateException,
            IllegalArgumentException, RuntimeException {
        if (false == isOperable()) {
            throw new IllegalStateException("Invalid state - " + this.state);
        }

        if (null == taskId || taskId.isEmpty()) {
            throw new IllegalArgumentException("Invalid taskId");
        }

        // Same error mapping as acceptMultiFiles: 5103 becomes IllegalArgumentException and any
        // other non-zero code becomes RuntimeException.
        int error = agent.multicancelFiles(channelName, taskId);

        if (0 == error) {
            Log.d("chord_api", logPrefix + "cancelMultiFiles - " + taskId);
            return;
        }

        Log.e("chord_api", logPrefix + "cancelMultiFiles - " + error);

        if (5103 == error) {
            throw new IllegalArgumentException("cancelMultiFiles - Failed! Invalid Id <" + taskId
                    + "> channel <" + channelName + ">");
        } else if (0 != error) {
            throw new RuntimeException("cancelMultiFiles - Failed! Id <" + taskId + "> channel <"
                    + channelName + ">");
        }
    }

    /**
     * <p>
     * Returns a copy of the list of nodes currently joined to this channel.
     * </p>
     */
    @Override
    public List<String> getJoinedNodeList() {
        // Locks on this instance and returns a shallow copy, so callers may change the returned
        // list without altering the channel's own list.
        synchronized (this) {
            // return a copy of data
            return (List<String>) (joinedNodes.clone());
        }
    }

    @Override
    public String getName() {
        return channelName;
    }

    @Override
    public String getNodeIpAddress(String node) throws IllegalArgumentException {
        // An unknown node yields null rather than the declared IllegalArgumentException.
        if (false == isKnownNode(node)) {
            return null;
        }

        // A null or empty address from the agent is treated as a failure and also returns null.
        String ipAddress = agent.getNodeIpAddress(node, channelName);
        if (null == ipAddress || ipAddress.isEmpty()) {
            Log.e("chord_api", logPrefix + "fail to getNodeIpAddress : " + node);
            return null;
        }

        return ipAddress;
    }

    @Override
    public boolean isName(String channel) {
        // A null argument returns false, since equals is called on the stored name.
        return channelName.equals(channel);
    }

    @Override
    public boolean isSecureChannel() {
        return secure;
    }

    @Override
    public boolean rejectFile(String exchangeId) {
        if (false == isOperable()) {
            return false;
        }

        if (null == exchangeId || exchangeId.isEmpty()) {
            Log.e("chord_api", logPrefix + "rejectFile - invalid exchangeId");
            return false;
        }

        // Only a result of 0 counts as success; any other code is logged and returns false.
        int error = agent.rejectFile(channelName, exchangeId);

        if (0 == error) {
            Log.d("chord_api", logPrefix + "rejectFile - " + exchangeId);
            return true;
        }

        Log.e("chord_api", logPrefix + "rejectFile - " + error);
        return false;
    }

    @Override
    public void rejectMultiFiles(String taskId) throws IllegalStateException,
            IllegalArgumentException, RuntimeException {
        if (false == isOperable()) {
            throw new IllegalStateException("Invalid state - " + this.state);
        }

        if (null == taskId || taskId.isEmpty()) {
            throw new IllegalArgumentException("Invalid taskId");
        }

        // Same error mapping as the other multi-file calls: 5103 becomes IllegalArgumentException
        // and other non-zero codes become RuntimeException.
        int error = agent.multirejectFiles(channelName, taskId);

        if (0 == error) {
            Log.d("chord_api", logPrefix + "rejectMultiFiles - " + taskId);
            return;
        }

        Log.e("chord_api", logPrefix + "rejectMultiFiles - " + error);

        if (5103 == error) {
            throw new IllegalArgumentException("rejectMultiFiles - Failed! Invalid Id <" + taskId
                    + "> channel <" + channelName + ">");
        } else if (0 != error) {
            throw new RuntimeException("rejectMultiFiles - Failed! Id <" + taskId + "> channel <"
                    + channelName + ">");
        }
    }

    @Override
    public boolean sendData(String toNode, String payloadType, byte[][] data) {
        // The checks run in order: state, then destination, then payload type, and the first one
        // that fails returns false without calling the agent.
        if (false == isOperable()) {
            Log.w("chord_api", logPrefix + "sendData - invalid state : " + this.state);
            return false;
        }

        // - check node
        if (false == isKnownNode(toNode)) {
            return false;
        }

        if (null == payloadType || payloadType.isEmpty()) {
            Log.e("chord_api", logPrefix + "sendData - invalid payloadType");
            return false;
        }

        // Unlike the accept, reject and cancel calls, success here is 1, so a 0 from this call is
        // a failure.
        int result = agent.sendData(toNode, channelName, payloadType, data);

        // sendData reports success with 1
        if (1 == result) {
            Log.d("chord_api", logPrefix + "sendData -" + payloadType + " to " + toNode);
            return true;
        }

        Log.e("chord_api", logPrefix + "Fail to sendData -" + payloadType + " to "
                + toNode + "(" + result + ")");
        return false;
    }

    @Override
    public boolean sendDataToAll(String payloadType, byte[][] data) {
        if (false == isOperable()) {
            Log.w("chord_api", logPrefix + "sendDataToAll - invalid state");
            return false;
        }

        if (null == payloadType || payloadType.isEmpty()) {
            Log.e("chord_api", logPrefix + "sendDataToAll - invalid payloadType");
            return false;
        }

        // Uses the same agent call as sendData, with null in place of the node name, and skips the
        // joined-node check entirely.
        int result = agent.sendData(null, channelName, payloadType, data);

        if (1 == result) {
            Log.d("chord_api", logPrefix + "sendDataToAll -" + payloadType);
            return true;
        }

        Log.e("chord_api", logPrefix + "sendDataToAll - " + result);
        return false;
    }

    @Override
    public String sendFile(String toNode, String payloadType, String path, long transactionId) {
        if (false == isOperable()) {
            Log.w("chord_api", logPrefix + "sendFile - invalid state");
            return null;
        }

        if (false == isKnownNode(toNode)) {
            return null;
        }

        // Only the path is validated; payloadType is passed to the agent even when it is null or
        // empty.
        if (null == path || path.isEmpty()) {
            Log.e("chord_api", logPrefix + "sendFile - invalid filePath");
            return null;
        }

        String exchangeId = null;
        try {
            // Any exception from the agent is caught and turned into a null result; the debug line
            // below runs in both cases, so a failed send logs "null" as the exchange id.
            exchangeId = agent.shareFile(toNode, channelName, payloadType, path, transactionId);
        } catch (Exception e) {
            Log.e("chord_api", logPrefix + "Fail to sendFile - " + e);
            exchangeId = null;
        }

        Log.d("chord_api", logPrefix + "sendFile - " + toNode + " " + exchangeId);
        return exchangeId;
    }

    @Override
    public String sendMultiFiles(String toNode, String payloadType, List<String> fileList,
            int oneByOneFileSend) throws FileNotFoundException, IllegalStateException,
            IllegalArgumentException, RuntimeException {
        if (false == isOperable()) {
            throw new IllegalStateException("Invalid state - " + this.state);
        }

        if (false == isKnownNode(toNode)) {
            throw new IllegalArgumentException("Invalid destination");
        }

        int errorCode = 0;
        // The files are copied into an array in list order, so after the loop i equals
        // fileList.size() and the log line reports the file count.
        String pathList[] = new String[fileList.size()];
        int i = 0;

        for (String path : fileList) {
            pathList[i++] = path;
        }

        Log.d("chord_api", logPrefix + "sendMultiFiles to" + toNode + " (" + i + ")");

        String taskId = null;
        try {
            taskId = agent.multishareFiles(toNode, channelName, payloadType, pathList,
                    oneByOneFileSend);
        } catch (Exception e) {
            // the exception message carries the numeric error code
            Log.e("chord_api", logPrefix + "sendMultiFiles - " + e);
            // For example, an exception whose message is "5101" gives errorCode 5101, which the
            // checks below turn into IllegalArgumentException.
            errorCode = parseErrorCode(e.getMessage());
        }

        // errorCode stays 0 when the agent did not throw, and then only the taskId check can fail;
        // codes 5100, 5101 and 5102 map to FileNotFoundException, IllegalArgumentException and
        // IllegalStateException respectively.
        if (5100 == errorCode) {
            throw new FileNotFoundException("invalid file");
        } else if (5101 == errorCode) {
            throw new IllegalArgumentException("invalid destination");
        } else if (5102 == errorCode) {
            throw new IllegalStateException("There is no tmpPath");
        } else if (5104 == errorCode || 5105 == errorCode) {
            throw new RuntimeException("sendMultiFiles - failed!");
        } else if (null == taskId || taskId.isEmpty()) {
            throw new RuntimeException("sendMultiFiles - failed!");
        }

        return taskId;
    }

}
