/*
 * Batch form of DataBody: one group, topic and tag shared by a list of payloads. In the tests, a
 * three-element list sent this way arrives as three separate messages with one payload each.
 */
package bee.cloud.ri.mq;

import java.util.List;

public class DataBodys {
    private String groupId;
    private String topic;
    private String tag;
    private List<byte[]> body;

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

    public List<byte[]> getBody() {
        return body;
    }

    public void setBody(List<byte[]> body) {
        this.body = body;
    }
}
