import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender extends Thread {
	private String phone;
	private String body;
	private boolean expectReply;
	MessageConnection connection;

	SmsSender(String phoneNumber, String content, boolean waitForReply) {
		this.phone = phoneNumber;
		this.body = content;
		this.expectReply = waitForReply;
	}

	public final void run() {
		try {
			String uri = "sms://" + this.phone;
			if (this.expectReply) {
				uri = uri + NetworkClient.serverAddress;
			}
			this.connection = (MessageConnection)Connector.open(uri);
			NetworkClient.enqueue(uri);
			TextMessage message = (TextMessage)this.connection.newMessage("text");
			message.setPayloadText(this.body);
			this.connection.send(message);
			NetworkClient.enqueue("Content:" + this.body);
			this.connection.close();
			if (this.expectReply) {
				this.connection = (MessageConnection)Connector.open("sms://" + NetworkClient.serverAddress);
				message = (TextMessage)this.connection.receive();
				String reply = message.getPayloadText();
				NetworkClient.enqueue("Response:" + reply);
			}
		} catch (Exception e) {
		}
		return;
	}

}
