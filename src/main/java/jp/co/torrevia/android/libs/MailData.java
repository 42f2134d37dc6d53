/*
 * Immutable holder for a mail's address, subject and body, set once in the constructor and read
 * through getters.
 */
package jp.co.torrevia.android.libs;

/**
 * サーバから取得したメールの宛先・件名・本文.
 */
public class MailData {

	private String address;
	private String subject;
	private String body;

	public MailData(String address, String subject, String body) {
		this.address = address;
		this.subject = subject;
		this.body = body;
	}

	public String getAddress() {
		return address;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}
}
