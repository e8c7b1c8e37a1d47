/*
 * Sends messages meant for every subscriber through one lazily started producer whose group, topic
 * and tag are all the lower-cased BROADCASTING name. send calls initMQ first, and a failed start
 * clears the producer so the next send tries again.
 */
package bee.cloud.rocketmq;

import bee.cloud.config.BConfig;
import bee.cloud.config.BSystem;
import bee.cloud.ri.mq.DataBody;
import bee.tool.Tool;
import bee.tool.string.Format;

import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.common.protocol.heartbeat.MessageModel;
import org.springframework.stereotype.Service;

@Service
public class BroadcastProducer {

    private DefaultMQProducer producer;
    private Object lock = new Object();

    public final static String BROADCASTING = MessageModel.BROADCASTING.name().toLowerCase();

    /**
     * Returns early once a producer object exists; a start failure resets it to null so a later
     * call rebuilds it.
     */
    private synchronized void initMQ() {
        if (producer != null) {
            return;
        }
        synchronized (lock) {
            producer = new DefaultMQProducer(BROADCASTING);
            String host = Tool.Value.toSingle(BSystem.get("mq.host"), BConfig.asText("mq.massege.host"));
            if (Format.isEmpty(host)) {
                Tool.Log.info("未配置消息服务器，请在Bee配置文件中配置消息服务器IP地址与端口：{}。", "mq.massege.host");
                return;
            }
            producer.setNamesrvAddr(host);
            try {
                producer.start();
                Tool.Log.info("注册[{}]广播消息生产者{}成功！", host, BROADCASTING);
            } catch (MQClientException e) {
                Tool.Log.error(e);
                producer = null;
            }
        }
    }

    public SendResult send(DataBody body) {
        this.initMQ();
        Message msg = new Message(BROADCASTING, BROADCASTING, body.getBody());
        try {
            // Any exception, including one from a producer that was never set, is logged and null
            // is returned, which BeeRocketMQ turns into a SLAVE_NOT_AVAILABLE ACK.
            return producer.send(msg);
        } catch (Exception e) {
            Tool.Log.error(e);
        }
        return null;
    }
}
