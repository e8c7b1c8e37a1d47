/*
 * Exposes the Producer interface by forwarding DataBody sends to the injected BeeMQ and returning
 * its ACK; both table-based send overloads return null.
 */
package bee.cloud.rocketmq;

import bee.cloud.engine.db.core.CBase;
import bee.cloud.ri.mq.ACK;
import bee.cloud.ri.mq.BeeMQ;
import bee.cloud.ri.mq.DataBody;
import bee.cloud.ri.mq.Producer;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RocketProducerWorker implements Producer {

    @Autowired
    private BeeMQ mq;

    public ACK send(DataBody body) {
        return mq.send(body);
    }

    public <T extends CBase> String send(T table) {
        return null;
    }

    public <T extends CBase> String send(List<T> tables) {
        return null;
    }
}
