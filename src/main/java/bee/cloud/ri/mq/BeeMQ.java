/*
 * Sending side of the messaging API: one DataBody goes in and an ACK describing the outcome comes
 * out.
 */
package bee.cloud.ri.mq;

public interface BeeMQ {

    ACK send(DataBody body);
}
