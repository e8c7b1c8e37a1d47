/*
 * Sending contract: a raw DataBody overload returns an ACK, and table overloads, for one table or
 * a list, return a String.
 */
package bee.cloud.ri.mq;

import bee.cloud.engine.db.core.CBase;

import java.util.List;

public interface Producer {

    ACK send(DataBody body);

    <T extends CBase> String send(T table);

    <T extends CBase> String send(List<T> tables);
}
