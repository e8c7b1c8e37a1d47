/*
 * Subscription request: the consumer group, topic and tag to listen on, plus the Consumer that
 * receives matching messages. The tests pass it to BeeRocketMQ.receive with a null tag, with "*"
 * and with a single tag such as "A".
 */
package bee.cloud.ri.mq;

public class Body {
    private String groupId;
    private String topic;
    private String tag;
    private Consumer consumer;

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

    public Consumer getConsumer() {
        return consumer;
    }

    public void setConsumer(Consumer consumer) {
        this.consumer = consumer;
    }
}
