/*
 * Registers push consumers with the RocketMQ name server and hands each delivered batch to the
 * Consumer carried by a Body. init wires up the subscription, message model and a concurrent
 * listener, then starts the consumer. The listener calls onMessage, which copies every MessageExt
 * into a MsgBody before dispatch. No consumer is kept in a field, so every init call starts
 * another one, and setup is serialized by both the method monitor and the lock object.
 */
package bee.cloud.rocketmq;

import bee.cloud.config.BConfig;
import bee.cloud.config.BSystem;
import bee.cloud.core.Msg;
import bee.cloud.ri.mq.Body;
import bee.cloud.ri.mq.Consumer;
import bee.cloud.ri.mq.MsgBody;
import bee.tool.Tool;
import bee.tool.string.Format;

import java.util.ArrayList;
import java.util.List;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.common.protocol.heartbeat.MessageModel;
import org.springframework.stereotype.Service;

@Service
public class RocketConsumer {
    private Object lock = new Object();

    synchronized void init(Body body) {
        synchronized (lock) {
            String host = Tool.Value.toSingle(BSystem.get("mq.host"), BConfig.asText("mq.massege.host"));
            try {
                String groupId = body.getGroupId();
                DefaultMQPushConsumer consumer = new DefaultMQPushConsumer(groupId);
                // The consumer object is created before this check, but without a host it is
                // dropped unstarted.
                if (Format.isEmpty(host)) {
                    Tool.Log.info("未配置消息服务器，请在Bee配置文件中配置消息服务器IP地址与端口：{}。", "mq.massege.host");
                    return;
                }
                consumer.setNamesrvAddr(host);

                // The instance name is the handler class's simple name, so handlers whose classes
                // share a simple name also share an instance name.
                consumer.setInstanceName(body.getConsumer().getClass().getSimpleName());
                // This setting applies when the group has no stored offset: a new group then
                // starts from the earliest message the broker still holds.
                consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
                // An empty tag becomes "*", which subscribes to every tag of the topic.
                consumer.subscribe(body.getTopic(), Format.isEmpty(body.getTag()) ? "*" : body.getTag());
                Msg msg = body.getConsumer().getClass().getAnnotation(Msg.class);
                // A @Msg annotation with isBroadcast true makes every instance receive each
                // message; with no annotation, or false, clustering splits the messages across the
                // group.
                consumer.setMessageModel(msg != null && msg.isBroadcast() ? MessageModel.BROADCASTING : MessageModel.CLUSTERING);
                consumer.registerMessageListener(new MessageListenerConcurrently() {
                    @Override
                    public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> list, ConsumeConcurrentlyContext consumeConcurrentlyContext) {
                        onMessage(list, body);
                        // Success is reported as soon as the handler returns normally.
                        return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
                    }
                });
                consumer.start();
                Tool.Log.info("[{}]注册消息费者{}[{}.{}.{}]成功！", host, body.getConsumer().getClass().getName(), body.getGroupId(), body.getTopic(), body.getTag());
            } catch (Exception e) {
                Tool.Log.error("消息服务器[{}]不可用。", host);
                Tool.Log.error(e);
            }
        }

    }

    private void onMessage(List<MessageExt> list, Body body) {
        // Renames the delivery thread to "msg" plus its id, so thread id 42 becomes msg42.
        Thread.currentThread().setName("msg" + Thread.currentThread().getId());
        List<MsgBody> msgs = new ArrayList<>();
        for (MessageExt msg : list) {
            MsgBody mbody = new MsgBody();
            mbody.setFlag(msg.getFlag());
            mbody.setMsgId(msg.getMsgId());
            mbody.setProperties(msg.getProperties());
            mbody.setTransactionId(msg.getTransactionId());
            // The group id comes from the registering Body, not from the message.
            mbody.setGroupId(body.getGroupId());
            mbody.setTopic(msg.getTopic());
            mbody.setTag(msg.getTags());
            mbody.setBody(msg.getBody());
            MsgBody.Ext ext = mbody.getExt();
            ext.setBodyCRC(msg.getBodyCRC());
            ext.setBornHost(msg.getBornHost());
            ext.setBornTimestamp(msg.getBornTimestamp());
            ext.setCommitLogOffset(msg.getCommitLogOffset());
            ext.setPreparedTransactionOffset(msg.getPreparedTransactionOffset());
            ext.setQueueId(msg.getQueueId());
            ext.setQueueOffset(msg.getQueueOffset());
            ext.setReconsumeTimes(msg.getReconsumeTimes());
            ext.setStoreHost(msg.getStoreHost());
            ext.setStoreSize(msg.getStoreSize());
            ext.setStoreTimestamp(msg.getStoreTimestamp());
            ext.setSysFlag(msg.getSysFlag());
            msgs.add(mbody);
        }
        Consumer c = body.getConsumer();
        // A one-message batch goes to the single-MsgBody overload; any other size, including an
        // empty list, goes to the list overload, so three messages arrive as one list.
        if (msgs.size() == 1) {
            c.message(msgs.get(0));
        } else {
            c.message(msgs);
        }
    }

}
