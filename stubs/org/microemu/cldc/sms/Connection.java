// Stand-in for the phone's SMS sender. The emulator's own sms:// connection (in
// org.microemu:microemu-jsr-120) is an empty shell whose open() returns null; this class, ahead of it
// on the classpath, sends a text message by printing it and keeping it in `sent`.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    /** "address text" of each message sent */
    public static final Vector sent = new Vector();

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, final String to) {
        return new TextMessage() {
            private String target = to;
            private String text;

            public String getAddress() {
                return target;
            }

            public void setAddress(String address) {
                target = address;
            }

            public Date getTimestamp() {
                return null;
            }

            public String getPayloadText() {
                return text;
            }

            public void setPayloadText(String text) {
                this.text = text;
            }
        };
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("receiving is not supported");
    }

    public void send(Message message) throws IOException {
        String line = message.getAddress() + " " + ((TextMessage) message).getPayloadText();
        sent.addElement(line);
        System.out.println("SMS " + line);
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }
}
