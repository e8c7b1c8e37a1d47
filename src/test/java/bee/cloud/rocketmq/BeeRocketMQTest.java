/*
 * Integration tests that start RocketMQ inside this JVM, point the Spring context at it through
 * the mq.host system property and drive BeeRocketMQ end to end. start runs once before any test,
 * so every test shares one server, one context and one BeeRocketMQ. The tests use distinct group
 * names. Received collects delivered messages in a blocking queue, and next waits up to 30 seconds
 * for one, so a test can send first, subscribe afterwards and still wait for the message. The last
 * test clears mq.host to build a second, server-less context, then restores the property in
 * finally.
 */
package bee.cloud.rocketmq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import bee.cloud.core.Msg;
import bee.cloud.ri.mq.ACK;
import bee.cloud.ri.mq.BeeMQ;
import bee.cloud.ri.mq.Body;
import bee.cloud.ri.mq.Consumer;
import bee.cloud.ri.mq.DataBody;
import bee.cloud.ri.mq.DataBodys;
import bee.cloud.ri.mq.MsgBody;
import bee.cloud.ri.mq.Producer;
import bee.cloud.ri.mq.Status;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class BeeRocketMQTest {
    /**
     * Created once by start from a scan of the bee.cloud.rocketmq package and shared by every
     * test.
     */
    private static AnnotationConfigApplicationContext context;
    private static BeeRocketMQ mq;

    public static class Received implements Consumer {
        /**
         * The queue is unbounded and synchronized internally, so messages can be added from
         * another thread while the test thread polls.
         */
        final BlockingQueue<MsgBody> bodys = new LinkedBlockingQueue<>();

        public void message(MsgBody body) {
            bodys.add(body);
        }

        public void message(List<MsgBody> list) {
            bodys.addAll(list);
        }

        String next() throws InterruptedException {
            // If nothing comes within 30 seconds, poll returns null and the assertion fails with
            // "no message arrived"; otherwise the payload is decoded as UTF-8.
            MsgBody body = bodys.poll(30, TimeUnit.SECONDS);
            assertNotNull("no message arrived", body);
            return new String(body.getBody(), StandardCharsets.UTF_8);
        }
    }

    @Msg(isBroadcast = true)
    public static class BroadcastReceived extends Received {
    }

    @BeforeClass
    public static void start() throws Exception {
        LocalRocketMQ.start();
        // Set before the context is created; the last test clears this same property before
        // building its own context to get the server-less behaviour.
        System.setProperty("mq.host", LocalRocketMQ.HOST);
        context = new AnnotationConfigApplicationContext("bee.cloud.rocketmq");
        mq = context.getBean(BeeRocketMQ.class);
    }

    /**
     * Builds a message whose group and topic both equal name; tag may be null, as two tests pass.
     */
    private static DataBody data(String name, String tag, String text) {
        DataBody body = new DataBody();
        body.setGroupId(name);
        body.setTopic(name);
        body.setTag(tag);
        body.setBody(text.getBytes(StandardCharsets.UTF_8));
        return body;
    }

    /**
     * Copies group, topic and tag into a fresh Body, subscribes the consumer and returns it so the
     * caller can chain next().
     */
    private static <T extends Received> T receive(String group, String topic, String tag, T consumer) {
        Body body = new Body();
        body.setGroupId(group);
        body.setTopic(topic);
        body.setTag(tag);
        body.setConsumer(consumer);
        mq.receive(body);
        return consumer;
    }

    @Test
    public void sendsOneMessageThatTheConsumerReceives() throws Exception {
        ACK ack = context.getBean(BeeMQ.class).send(data("one", "A", "hello"));
        assertEquals(Status.SEND_OK, ack.getStatus());
        assertNotNull(ack.getMsgId());
        assertEquals("one", ack.getQueue().getTopic());
        // Subscribes only after sending, so this assertion depends on the new group still
        // receiving the message already stored on topic one.
        assertEquals("hello", receive("one-c", "one", null, new Received()).next());
    }

    @Test
    public void sendsABatch() throws Exception {
        DataBodys bodys = new DataBodys();
        bodys.setGroupId("batch");
        bodys.setTopic("batch");
        bodys.setTag("*");
        bodys.setBody(Arrays.asList("a".getBytes(), "b".getBytes(), "c".getBytes()));
        assertEquals(Status.SEND_OK, mq.send(bodys).getStatus());
        Received consumer = receive("batch-c", "batch", "*", new Received());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            texts.add(consumer.next());
        }
        // The texts are sorted before comparing because arrival order within the batch is not
        // assumed.
        texts.sort(null);
        assertEquals(Arrays.asList("a", "b", "c"), texts);
    }

    @Test
    public void producerSendsThroughBeeMQ() {
        // Looks the bean up by the Producer interface and sends with no tag.
        ACK ack = context.getBean(Producer.class).send(data("worker", null, "work"));
        assertEquals(Status.SEND_OK, ack.getStatus());
        assertEquals("worker", ack.getQueue().getTopic());
    }

    @Test
    public void consumerGetsOnlyItsTag() throws Exception {
        // B is sent before A, so after taking its one message, the A consumer must find nothing
        // more.
        mq.send(data("tags", "B", "for B"));
        mq.send(data("tags", "A", "for A"));
        Received consumer = receive("tags-c", "tags", "A", new Received());
        assertEquals("for A", consumer.next());
        // An empty two-second poll shows that the B message was filtered out.
        assertNull(consumer.bodys.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void broadcasts() throws Exception {
        // the first broadcasts come from several threads at once
        List<Callable<ACK>> sends = Collections.nCopies(4, () -> mq.broadcast(data("ignored", null, "to all")));
        // invokeAll returns once all four sends have finished; get rethrows any exception a send
        // raised, which fails the test.
        for (Future<ACK> sent : Executors.newFixedThreadPool(4).invokeAll(sends)) {
            ACK ack = sent.get();
            assertEquals(Status.SEND_OK, ack.getStatus());
            assertEquals(BroadcastProducer.BROADCASTING, ack.getQueue().getTopic());
        }
        // BroadcastReceived carries @Msg(isBroadcast = true); only one of the four identical
        // messages needs to arrive.
        Received consumer = receive("broadcast-c", BroadcastProducer.BROADCASTING, null, new BroadcastReceived());
        assertEquals("to all", consumer.next());
    }

    @Test
    public void withoutServerSendFailsAndReceiveStartsNothing() throws Exception {
        // Clearing the property means the new context starts with no server address.
        System.clearProperty("mq.host");
        try (AnnotationConfigApplicationContext none = new AnnotationConfigApplicationContext("bee.cloud.rocketmq")) {
            BeeRocketMQ noServer = none.getBean(BeeRocketMQ.class);
            // Without a server, send must return SLAVE_NOT_AVAILABLE rather than throw, and
            // receive below must return without error.
            assertEquals(Status.SLAVE_NOT_AVAILABLE, noServer.send(data("none", null, "lost")).getStatus());
            Body body = new Body();
            body.setGroupId("none-c");
            body.setTopic("one");
            body.setConsumer(new Received());
            noServer.receive(body);
        } finally {
            // Restores the address in every case, so the property matches the running server for
            // any test that runs after this one.
            System.setProperty("mq.host", LocalRocketMQ.HOST);
        }
    }
}
