// Stand-in for the device's sms:// connection (the host loads org.microemu.cldc.sms.Connection for
// Connector.open("sms://N")): each sent text message is printed to the console and appended to the
// file named by -Dsms.out (default sms-out.txt in the working directory) instead of going out.
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    private String number;

    public javax.microedition.io.Connection openConnection(String url, int mode, boolean timeouts) throws IOException {
        Connection c = new Connection();
        c.number = url.substring(url.indexOf("://") + 3);
        return c;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException(type);
        }
        Text m = new Text();
        m.address = "sms://" + number;
        return m;
    }

    public synchronized void send(Message msg) throws IOException {
        String to = msg.getAddress();
        String line = "SMS to " + to.substring(to.indexOf("://") + 3) + ": " + ((TextMessage) msg).getPayloadText();
        System.out.println(line);
        Writer w = new OutputStreamWriter(new FileOutputStream(System.getProperty("sms.out", "sms-out.txt"), true), "UTF-8");
        try {
            w.write(line + "\n");
        } finally {
            w.close();
        }
    }

    /**
     * This close does nothing, so send keeps working afterwards. A JSR 120 MessageConnection
     * instead throws IOException from send once the connection is closed.
     */
    public void close() throws IOException {
    }

    static class Text implements TextMessage {
        String address;
        String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String addr) {
            address = addr;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
