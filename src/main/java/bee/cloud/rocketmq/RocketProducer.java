/*
 * Keeps one started transactional producer per group id and sends single messages or batches
 * through it. Each send first calls init for an unknown group and returns null if no producer was
 * then registered, so callers must treat null as not sent. The init set records groups already
 * attempted, and the producers map holds only those that started. A start failure removes the
 * group from init so that a later send retries.
 */
package bee.cloud.rocketmq;

import bee.cloud.config.BConfig;
import bee.cloud.config.BSystem;
import bee.cloud.ri.mq.DataBody;
import bee.cloud.ri.mq.DataBodys;
import bee.tool.Tool;
import bee.tool.string.Format;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.LocalTransactionState;
import org.apache.rocketmq.client.producer.MQProducer;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.client.producer.TransactionListener;
import org.apache.rocketmq.client.producer.TransactionMQProducer;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.common.message.MessageExt;
import org.springframework.stereotype.Service;

@Service
public class RocketProducer {
    private Object lock = new Object();

    /**
     * Holds only producers whose start succeeded; send reads it to decide whether a group is
     * ready.
     */
    private Map<String, MQProducer> producers = new HashMap<>();
    /**
     * Groups whose setup has been attempted, checked first so that repeated calls return early.
     */
    private Set<String> init = new HashSet<>();

    /**
     * Builds a plain DefaultMQProducer rather than a transactional one; unlike init, a start
     * failure here leaves the group marked in init.
     */
    private synchronized void initDefault(String groupId) {
        if (init.contains(groupId)) {
            return;
        }
        init.add(groupId);
        synchronized (lock) {
            DefaultMQProducer producer = new DefaultMQProducer(groupId);

            String host = Tool.Value.toSingle(BSystem.get("mq.host"), BConfig.asText("mq.massege.host"));
            if (Format.isEmpty(host)) {
                Tool.Log.info("未配置消息服务器，请在Bee配置文件中配置消息服务器IP地址与端口：{}。", "mq.massege.host");
                return;
            }
            producer.setNamesrvAddr(host);
            producer.setInstanceName("RocketProducer");
            try {
                producer.start();
                producers.put(groupId, producer);
                Tool.Log.info("[{}]注册生产者{}成功！", host, groupId);
            } catch (MQClientException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void init(String groupId) {
        if (init.contains(groupId)) {
            return;
        }
        // Because the group is marked before the host check, with no host configured it stays
        // marked and no producer is stored, so every later send for it returns null.
        init.add(groupId);
        synchronized (lock) {
            TransactionMQProducer producer = new TransactionMQProducer(groupId);
            String host = Tool.Value.toSingle(BSystem.get("mq.host"), BConfig.asText("mq.massege.host"));
            if (Format.isEmpty(host)) {
                Tool.Log.info("未配置消息服务器，请在Bee配置文件中配置消息服务器IP地址与端口：{}。", "mq.massege.host");
                return;
            }
            producer.setNamesrvAddr(host);
            producer.setInstanceName("RocketProducer");
            //补偿事务
            try {
                producer.setTransactionListener(new TransactionListener() {
                    // One start time shared by every message of this producer, overwritten by each
                    // local transaction.
                    long start;

                    //执行本地事务
                    @Override
                    public LocalTransactionState executeLocalTransaction(Message message, Object o) {
                        start = System.currentTimeMillis();
                        // UNKNOW leaves the outcome open until the broker calls
                        // checkLocalTransaction.
                        return LocalTransactionState.UNKNOW;
                    }

                    @Override
                    public LocalTransactionState checkLocalTransaction(MessageExt messageExt) {
                        // Whole seconds since the last executeLocalTransaction, so 5400 ms gives
                        // time=5; the check then always commits.
                        long time = (System.currentTimeMillis() - start) / 1000;
                        Tool.Log.info("事务补偿过程执行了，time={}", time);
                        return LocalTransactionState.COMMIT_MESSAGE;
                    }
                });
                producer.start();
                Tool.Log.info("[{}]注册生产者{}成功！", host, groupId);
                producers.put(groupId, producer);
            } catch (MQClientException e) {
                // Unmarking the group lets the next send retry the whole setup.
                init.remove(groupId);
            }
        }
    }

    public SendResult send(DataBodys body) {
        if (!producers.containsKey(body.getGroupId())) {
            this.init(body.getGroupId());
        }
        if (!producers.containsKey(body.getGroupId())) {
            return null;
        }
        List<Message> msgs = new ArrayList<>();
        // A tag of "*" is sent as no tag; any other value, including null, passes through
        // unchanged.
        String tag = "*".equals(body.getTag()) ? null : body.getTag();
        body.getBody().forEach(bt -> {
            Message msg = new Message(body.getTopic(), tag, bt);
            msgs.add(msg);
        });
        try {
            // All messages go as one batch with a 10000 ms timeout and share one topic and tag; a
            // failure prints a stack trace and returns null.
            return producers.get(body.getGroupId()).send(msgs, 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public SendResult send(DataBody body) {
        if (!producers.containsKey(body.getGroupId())) {
            this.init(body.getGroupId());
        }
        if (!producers.containsKey(body.getGroupId())) {
            return null;
        }
        //消息的标签，主要用于消息过滤
        Message msg = new Message(body.getTopic(), "*".equals(body.getTag()) ? null : body.getTag(), body.getBody());
        try {
            // Uses the same 10000 ms timeout as the batch send, but errors go to the tool logger.
            return producers.get(body.getGroupId()).send(msg, 10000);
        } catch (Exception e) {
            Tool.Log.error(e);
        }
        return null;
    }
}
