/*
 * One outgoing message: group, topic, tag and raw payload bytes. The array is held by reference,
 * so changing it after setBody changes what a later send carries.
 */
package bee.cloud.ri.mq;

public class DataBody {
    private String groupId;
    private String topic;
    private String tag;
    private byte[] body;

    public String getGroupId() {
        return groupId;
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
}
