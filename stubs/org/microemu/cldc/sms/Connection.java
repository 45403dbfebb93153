// Stand-in for the phone's SMS connection (sms://), which MicroEmulator does not provide (its own returns null):
// MicroEmulator's Connector looks up this class for the sms protocol. It records each message sent and answers
// every request as the billing service would when nothing was paid. Only a test's own call may change the answer.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class Connection implements MessageConnection, org.microemu.cldc.ClosedConnection {

    /** every message sent, as "address|text", oldest first */
    public static final Vector sent = new Vector();

    private static String answer = "unpaid";

    private String address;

    /** for tests only: the text the billing service answers with from now on */
    public static void answerWith(String text) {
        answer = text;
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        Text message = new Text();
        message.setAddress(to);
        return message;
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public void send(Message message) throws IOException {
        synchronized (sent) {
            sent.addElement(message.getAddress() + "|" + ((TextMessage) message).getPayloadText());
            sent.notifyAll();
        }
    }

    /** the billing service's answer to the last message sent */
    public Message receive() throws IOException {
        Text reply = new Text();
        reply.setAddress(address);
        reply.setPayloadText(answer);
        return reply;
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    static final class Text implements TextMessage {
        private String address;
        private String text;
        private final Date time = new Date();

        public String getAddress() {
            return address;
        }

        public Date getTimestamp() {
            return time;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
