/*
 * Sends a text message over a message connection to a fixed SMS number. The constructor opens the
 * connection into a static field and sendSms uses it, so an SmsSender must be built before
 * sending.
 */
import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender {
	static MessageConnection connection = null;

	final static String[] payloads = new String[] { "BILLING_CODE_1", "BILLING_CODE_2", "BILLING_CODE_3" };

	/**
	 * Selects which payload sendSms sends; it starts at 0 and must stay within 0 to 2.
	 */
	static byte index = 0;

	public SmsSender() {
		try {
			// 使用此sms短号连接消息服务器
			connection = (MessageConnection) Connector.open("sms://" + "1066000000");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("handle errors " + e);
		} finally {
			if (connection != null)
				System.out.println("conn ok");
		}
		System.gc();
	}
	
	public boolean sendSms() {
		// A failed open in the constructor leaves the connection null, so nothing is sent and the
		// result is false.
		if (SmsSender.connection == null)
			return false;
        try {
        	// 使用之前的连接发送Sms信息
            TextMessage message = (TextMessage)
    			SmsSender.connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(payloads[index]);
			SmsSender.connection.send(message);
			SmsSender.connection.close();
			return true;
        } catch (InterruptedIOException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return false;
	}

	static final String SHORT_CODE = "000000";
}
