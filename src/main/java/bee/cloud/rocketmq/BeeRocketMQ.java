/*
 * Implements the BeeMQ contract on top of RocketMQ by delegating to three injected beans:
 * group-keyed sends go to RocketProducer, broadcasts to BroadcastProducer and consumer
 * registration to RocketConsumer. Each SendResult is copied into an ACK, so callers see no
 * RocketMQ types. A null result, which the producers return when no producer is available or the
 * send throws, becomes an ACK carrying only SLAVE_NOT_AVAILABLE.
 */
package bee.cloud.rocketmq;

import bee.cloud.ri.mq.ACK;
import bee.cloud.ri.mq.BeeMQ;
import bee.cloud.ri.mq.Body;
import bee.cloud.ri.mq.DataBody;
import bee.cloud.ri.mq.DataBodys;
import bee.cloud.ri.mq.Queue;
import bee.cloud.ri.mq.Status;

import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.common.message.MessageQueue;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

@Service
@Component
public class BeeRocketMQ implements BeeMQ {

    @Autowired
    private RocketProducer producer;

    @Autowired
    private RocketConsumer consumer;

    @Autowired
    private BroadcastProducer broadcastProducer;

    @Override
    public ACK send(DataBody body) {
        return ack(producer.send(body));
    }

    /**
     * Status.valueOf on the send status name needs Status to declare a constant with that
     * SendStatus name, otherwise it throws IllegalArgumentException; the broker queue is rebuilt
     * as a Queue from topic, broker name and queue id.
     */
    private ACK ack(SendResult send) {
        ACK ack = new ACK();
        if (send == null) {
            ack.setStatus(Status.SLAVE_NOT_AVAILABLE);
            return ack;
        }
        ack.setMsgId(send.getMsgId());
        ack.setOffsetMsgId(send.getOffsetMsgId());
        ack.setQueueOffset(send.getQueueOffset());
        ack.setRegionId(send.getRegionId());
        ack.setTraceOn(send.isTraceOn());
        ack.setTransactionId(send.getTransactionId());
        ack.setStatus(Status.valueOf(send.getSendStatus().name()));
        MessageQueue qu = send.getMessageQueue();
        ack.setQueue(new Queue(qu.getTopic(), qu.getBrokerName(), qu.getQueueId()));
        return ack;
    }

    /**
     * Applies the same mapping as ack to the single SendResult that RocketMQ returns for a whole
     * batch.
     */
    public ACK send(DataBodys bodys) {
        SendResult send = producer.send(bodys);
        ACK ack = new ACK();
        if (send == null) {
            ack.setStatus(Status.SLAVE_NOT_AVAILABLE);
            return ack;
        }
        ack.setMsgId(send.getMsgId());
        ack.setOffsetMsgId(send.getOffsetMsgId());
        ack.setQueueOffset(send.getQueueOffset());
        ack.setRegionId(send.getRegionId());
        ack.setTraceOn(send.isTraceOn());
        ack.setTransactionId(send.getTransactionId());
        ack.setStatus(Status.valueOf(send.getSendStatus().name()));
        MessageQueue qu = send.getMessageQueue();
        ack.setQueue(new Queue(qu.getTopic(), qu.getBrokerName(), qu.getQueueId()));
        return ack;
    }

    public ACK broadcast(DataBody body) {
        return ack(broadcastProducer.send(body));
    }

    /**
     * Each call builds and starts another push consumer for the given Body.
     */
    public void receive(Body body) {
        consumer.init(body);
    }
}
