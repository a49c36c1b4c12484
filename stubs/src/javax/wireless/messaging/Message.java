// Stand-in for the device's Wireless Messaging API (JSR 120, javax.wireless.messaging.Message),
// which no registry serves; only what the suite calls.
package javax.wireless.messaging;

public interface Message {

    String getAddress();

    void setAddress(String addr);
}
