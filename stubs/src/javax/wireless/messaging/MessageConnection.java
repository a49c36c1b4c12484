// Stand-in for the device's Wireless Messaging API (JSR 120, javax.wireless.messaging.MessageConnection),
// which no registry serves; only what the suite calls.
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
