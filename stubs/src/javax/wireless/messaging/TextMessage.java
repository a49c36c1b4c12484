// Stand-in for the device's Wireless Messaging API (JSR 120, javax.wireless.messaging.TextMessage),
// which no registry serves; only what the suite calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {

    String getPayloadText();

    void setPayloadText(String data);
}
