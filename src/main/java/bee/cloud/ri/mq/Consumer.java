/*
 * Callback for arriving messages, delivered either one at a time or as a list.
 */
package bee.cloud.ri.mq;

import java.util.List;

public interface Consumer {

    void message(MsgBody body);

    void message(List<MsgBody> bodys);
}
