/*
 * Send outcomes carried by ACK; every test that expects success checks for SEND_OK.
 */
package bee.cloud.ri.mq;

public enum Status {
    SEND_OK, FLUSH_DISK_TIMEOUT, FLUSH_SLAVE_TIMEOUT, SLAVE_NOT_AVAILABLE
}
