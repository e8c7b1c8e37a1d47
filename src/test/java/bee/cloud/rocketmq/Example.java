/*
 * Manual end-to-end run: sends each command-line argument on its own, sends them all again as a
 * batch, broadcasts the first, then subscribes and waits. Each send registers an expected "topic
 * tag text" line in a shared list, and each received message removes its own line, so an empty
 * list means every message came back. The main thread checks the list every 100 ms for at most 150
 * rounds, about 15 seconds, then prints the outcome and exits the JVM.
 */
package bee.cloud.rocketmq;

import bee.cloud.core.Msg;
import bee.cloud.ri.mq.ACK;
import bee.cloud.ri.mq.Body;
import bee.cloud.ri.mq.Consumer;
import bee.cloud.ri.mq.DataBody;
import bee.cloud.ri.mq.DataBodys;
import bee.cloud.ri.mq.MsgBody;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Runs the adapter as a Bee application does: sends each argument, all of them as a batch and the first as a broadcast,
 * then receives them. The server comes from -Dmq.host=host:port or mq.massege.host in bee.properties.
 */
public class Example implements Consumer {
    private static final String TOPIC = "example";
    /**
     * Shared by the main thread and the consumer callbacks, hence the synchronized Vector; a line
     * added twice needs two arrivals to clear.
     */
    private static final List<String> expected = new Vector<>();

    @Msg(isBroadcast = true)
    public static class Broadcast extends Example {
    }

    public void message(MsgBody body) {
        String line = body.getTopic() + " " + body.getTag() + " " + new String(body.getBody(), StandardCharsets.UTF_8);
        System.out.println("received " + line);
        // Removes one matching occurrence; an unexpected message leaves the list unchanged.
        expected.remove(line);
    }

    public void message(List<MsgBody> bodys) {
        bodys.forEach(this::message);
    }

    private static void print(String what, ACK ack) {
        System.out.println(what + " " + ack.getStatus() + " " + ack.getMsgId() + " " + ack.getQueue());
    }

    private static void receive(BeeRocketMQ mq, String groupId, String topic, Example consumer) {
        Body body = new Body();
        body.setGroupId(groupId);
        body.setTopic(topic);
        body.setConsumer(consumer);
        mq.receive(body);
    }

    public static void main(String[] args) throws Exception {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("bee.cloud.rocketmq");
        BeeRocketMQ mq = context.getBean(BeeRocketMQ.class);
        List<byte[]> all = new ArrayList<>();
        DataBody body = new DataBody();
        body.setGroupId(TOPIC);
        body.setTopic(TOPIC);
        body.setTag("example");
        for (String arg : args) {
            // The same DataBody is reused for every argument; only its payload reference is
            // replaced.
            body.setBody(arg.getBytes(StandardCharsets.UTF_8));
            print("send", mq.send(body));
            // Each payload array is kept for the batch, and the next setBody replaces the
            // reference rather than overwriting this array, so earlier payloads stay intact.
            all.add(body.getBody());
            expected.add(TOPIC + " example " + arg);
            // The batch line for each argument is registered now, because the batch sent below
            // carries exactly these payloads with tag batch.
            expected.add(TOPIC + " batch " + arg);
        }
        DataBodys bodys = new DataBodys();
        bodys.setGroupId(TOPIC);
        bodys.setTopic(TOPIC);
        bodys.setTag("batch");
        bodys.setBody(all);
        print("batch", mq.send(bodys));
        // Needs at least one argument; with none, all.get(0) throws IndexOutOfBoundsException
        // here.
        body.setBody(all.get(0));
        print("broadcast", mq.broadcast(body));
        // The broadcast is expected back with BROADCASTING as both its topic and its tag, whatever
        // topic and tag the body carried.
        expected.add(BroadcastProducer.BROADCASTING + " " + BroadcastProducer.BROADCASTING + " " + args[0]);

        // Subscribing comes after every send, so arrival relies on the new groups reading messages
        // that are already stored.
        receive(mq, "example-consumer", TOPIC, new Example());
        receive(mq, "example-broadcast", BroadcastProducer.BROADCASTING, new Broadcast());
        // Stops early once the list is empty; otherwise 150 waits of 100 ms give the 15 s named in
        // the message below.
        for (int i = 0; i < 150 && !expected.isEmpty(); i++) {
            Thread.sleep(100);
        }
        System.out.println(expected.isEmpty() ? "all arrived" : "not arrived in 15 s: " + expected);
        // Ends the JVM even if the context or any messaging threads are still running.
        System.exit(0);
    }
}
