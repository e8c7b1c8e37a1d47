/*
 * Holds the mutable result of one send: message ids, queue offset, region, trace and transaction
 * settings, a Status and the Queue that took the message. The tests read only getStatus, getMsgId
 * and getQueue, and they expect SEND_OK after a normal send. When no server is configured, they
 * expect SLAVE_NOT_AVAILABLE. Every field keeps its Java default until a setter runs, so status
 * and queue start as null.
 */
package bee.cloud.ri.mq;

public class ACK {
    private String msgId;
    private String offsetMsgId;
    private long queueOffset;
    private String regionId;
    private boolean traceOn;
    private String transactionId;
    private Status status;
    private Queue queue;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setOffsetMsgId(String offsetMsgId) {
        this.offsetMsgId = offsetMsgId;
    }

    public void setQueueOffset(long queueOffset) {
        this.queueOffset = queueOffset;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setTraceOn(boolean traceOn) {
        this.traceOn = traceOn;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Queue getQueue() {
        return queue;
    }

    public void setQueue(Queue queue) {
        this.queue = queue;
    }
}
