/*
 * Incoming message handed to a Consumer: its identity fields, the group, topic and tag it
 * travelled under, its payload, and an Ext with storage and delivery details. Most fields have
 * setters only; readers get the topic, tag, body and Ext object. Ext is created with each MsgBody
 * and has no setter, so whatever fills it writes through getExt() into that same instance.
 */
package bee.cloud.ri.mq;

import java.net.SocketAddress;
import java.util.Map;

public class MsgBody {
    private int flag;
    private String msgId;
    /**
     * Held by reference, not copied, and null until set.
     */
    private Map<String, String> properties;
    private String transactionId;
    private String groupId;
    private String topic;
    private String tag;
    private byte[] body;
    /**
     * Created eagerly, so getExt() never returns null.
     */
    private Ext ext = new Ext();

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public Ext getExt() {
        return ext;
    }

    /**
     * Details of where and when a message was produced and stored, set one field at a time; this
     * class gives them no getters.
     */
    public static class Ext {
        private int bodyCRC;
        private SocketAddress bornHost;
        private long bornTimestamp;
        private long commitLogOffset;
        private long preparedTransactionOffset;
        private int queueId;
        private long queueOffset;
        /**
         * Like every primitive here, this stays 0 until its setter runs.
         */
        private int reconsumeTimes;
        private SocketAddress storeHost;
        private int storeSize;
        private long storeTimestamp;
        private int sysFlag;

        public void setBodyCRC(int bodyCRC) {
            this.bodyCRC = bodyCRC;
        }

        public void setBornHost(SocketAddress bornHost) {
            this.bornHost = bornHost;
        }

        public void setBornTimestamp(long bornTimestamp) {
            this.bornTimestamp = bornTimestamp;
        }

        public void setCommitLogOffset(long commitLogOffset) {
            this.commitLogOffset = commitLogOffset;
        }

        public void setPreparedTransactionOffset(long preparedTransactionOffset) {
            this.preparedTransactionOffset = preparedTransactionOffset;
        }

        public void setQueueId(int queueId) {
            this.queueId = queueId;
        }

        public void setQueueOffset(long queueOffset) {
            this.queueOffset = queueOffset;
        }

        public void setReconsumeTimes(int reconsumeTimes) {
            this.reconsumeTimes = reconsumeTimes;
        }

        public void setStoreHost(SocketAddress storeHost) {
            this.storeHost = storeHost;
        }

        public void setStoreSize(int storeSize) {
            this.storeSize = storeSize;
        }

        public void setStoreTimestamp(long storeTimestamp) {
            this.storeTimestamp = storeTimestamp;
        }

        public void setSysFlag(int sysFlag) {
            this.sysFlag = sysFlag;
        }
    }
}
