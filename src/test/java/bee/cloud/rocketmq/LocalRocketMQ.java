/*
 * Boots a RocketMQ name server and a broker inside the current JVM, both on loopback, with all
 * their files under a fresh temporary folder. start brings up the name server first, then the
 * broker registered to it. It returns only once the name server has route data for the auto-create
 * topic, which shows that the broker has registered. main runs the same start and then blocks
 * forever, so programs in other processes can connect.
 */
package bee.cloud.rocketmq;

import java.io.File;
import java.nio.file.Files;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.common.topic.TopicValidator;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.config.MessageStoreConfig;

/**
 * The real RocketMQ name server and broker (rocketmq-namesrv and rocketmq-broker from Maven Central),
 * started in this JVM on 127.0.0.1 with their store in a temporary folder, for the tests and the example.
 */
public class LocalRocketMQ {
    /**
     * Name server address given to clients as mq.host; its port must match the name server listen
     * port set in start.
     */
    public static final String HOST = "127.0.0.1:9876";

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("RocketMQ name server on " + HOST + ", stop with Ctrl+C");
        // A thread joining itself never returns, which keeps the servers alive until the process
        // is stopped.
        Thread.currentThread().join();
    }

    /**
     * Synchronized, so concurrent callers run one at a time; a second call would still create
     * another folder and try to bind ports 9876 and 10911 again.
     */
    public static synchronized void start() throws Exception {
        // A new temporary directory on each call, so no store from an earlier run is reused.
        File dir = Files.createTempDirectory("rocketmq").toFile();
        // Pins the remoting protocol version, as a system property, to the version of the RocketMQ
        // library on the classpath.
        System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));
        // Client consumer offsets are written under the same temporary folder rather than a
        // default location.
        System.setProperty("rocketmq.client.localOffsetStoreDir", new File(dir, "offsets").getPath());

        NamesrvConfig namesrvConfig = new NamesrvConfig();
        namesrvConfig.setKvConfigPath(new File(dir, "kvConfig.json").getPath());
        namesrvConfig.setConfigStorePath(new File(dir, "namesrv.properties").getPath());
        NettyServerConfig namesrvNetty = new NettyServerConfig();
        // Must match the port in HOST.
        namesrvNetty.setListenPort(9876);
        NamesrvController namesrv = new NamesrvController(namesrvConfig, namesrvNetty);
        if (!namesrv.initialize()) {
            throw new IllegalStateException("name server did not initialize");
        }
        namesrv.start();

        BrokerConfig brokerConfig = new BrokerConfig();
        brokerConfig.setNamesrvAddr(HOST);
        // Both broker addresses are loopback, so clients are directed to 127.0.0.1.
        brokerConfig.setBrokerIP1("127.0.0.1");
        brokerConfig.setBrokerIP2("127.0.0.1");
        NettyServerConfig brokerNetty = new NettyServerConfig();
        brokerNetty.setListenPort(10911);
        MessageStoreConfig store = new MessageStoreConfig();
        store.setStorePathRootDir(dir.getPath());
        store.setStorePathCommitLog(new File(dir, "commitlog").getPath());
        // Commit-log files of 16 MiB (16777216 bytes) and consume-queue files of 60000 bytes keep
        // the temporary store small.
        store.setMappedFileSizeCommitLog(16 * 1024 * 1024);
        store.setMappedFileSizeConsumeQueue(60000);
        // The broker's client-side Netty settings stay at their defaults.
        BrokerController broker = new BrokerController(brokerConfig, brokerNetty, new NettyClientConfig(), store);
        if (!broker.initialize()) {
            throw new IllegalStateException("broker did not initialize");
        }
        broker.start();

        // Polls every 100 ms with no upper limit, so if the broker never registers, start never
        // returns.
        while (namesrv.getRouteInfoManager().pickupTopicRouteData(TopicValidator.AUTO_CREATE_TOPIC_KEY_TOPIC) == null) {
            Thread.sleep(100);
        }
    }
}
