/*
 * Immutable address of one queue: topic, broker name and numeric id.
 */
package bee.cloud.ri.mq;

public class Queue {
    private String topic;
    private String brokerName;
    private int queueId;

    public Queue(String topic, String brokerName, int queueId) {
        this.topic = topic;
        this.brokerName = brokerName;
        this.queueId = queueId;
    }

    public String getTopic() {
        return topic;
    }

    @Override
    public String toString() {
        // Topic t, broker b and id 3 print as t@b#3.
        return topic + "@" + brokerName + "#" + queueId;
    }
}
