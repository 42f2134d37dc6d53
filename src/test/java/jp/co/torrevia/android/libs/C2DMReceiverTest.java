/*
 * Tests the push receiver and C2DMController together: a receiver set up as an app would set it up
 * is fed REGISTRATION and RECEIVE intents, and the outcomes are read from the controller's stored
 * state, Robolectric's toasts and notifications, and the service intents started. Device catches
 * startService calls so resent REGISTER and UNREGISTER requests can be checked by action. The
 * stored registration state, 1 after a register request and 2 after an unregister, picks which
 * request an error resends.
 */
package jp.co.torrevia.android.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {

	private static final String APP = "ブログエディタ";
	/**
	 * Given to setSeqletKey2; the stored registration ID is expected encrypted under it.
	 */
	private static final String KEY = "seqlet-key-two-c81e";

	/** A push receiver as an app of the library sets it up. */
	static class PushReceiver extends C2DMReceiver {
		/**
		 * receive builds a new receiver for each intent, so every setting has to come from this
		 * constructor.
		 */
		PushReceiver() {
			setAppName(APP);
			setSeqletKey2(KEY);
			setNotificationIcon(android.R.drawable.stat_sys_warning);
			setUrlMyPage(Uri.parse("http://blogservice.example/mypage"));
			setPkName("jp.co.torrevia.android.appxcroozeditor");
			setClsName(".CustomWebView");
		}
	}

	/**
	 * The app's context on a device of its target SDK (10), where the push service takes the
	 * implicit REGISTER / UNREGISTER intents; Robolectric refuses implicit service intents at
	 * every SDK.
	 */
	static class Device extends ContextWrapper {
		/**
		 * Every intent given to startService, in call order.
		 */
		final List<Intent> started = new ArrayList<Intent>();

		Device(Context base) {
			super(base);
		}

		@Override
		public ComponentName startService(Intent service) {
			started.add(service);
			// A non-null component reports the start as done to the caller; the intent is only
			// recorded.
			return new ComponentName("com.google.android.gsf", "C2DMService");
		}

		String lastStarted() {
			// Throws when nothing was started, so call it only after a request.
			return started.get(started.size() - 1).getAction();
		}
	}

	private final Device app = new Device(RuntimeEnvironment.getApplication());

	private void receive(Intent intent) {
		new PushReceiver().onReceive(app, intent);
	}

	private static Intent registration(String key, String value) {
		return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(key, value);
	}

	private Notification lastNotification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes the first posted notification; the one test that reads it posts just one.
		return shadowOf(nm).getAllNotifications().get(0);
	}

	@Test
	public void registrationStoresTheEncryptedIdAndNotifies() throws Exception {
		// State 1 marks a register request as waiting for its answer.
		C2DMController.writeRegistState(app, 1, APP);
		receive(registration("registration_id", "reg-123"));
		// The ID is kept encrypted with KEY; comparing with a fresh encrypt holds only while
		// encryption gives the same output for the same input.
		assertEquals(CryptUtils.encrypt("reg-123", KEY), C2DMController.getRegistId(app, APP));
		// A successful registration sets the state back to 0.
		assertEquals(0, C2DMController.getRegistState(app, APP));
		assertEquals(app.getString(R.string.msg_receive_authentication_id), ShadowToast.getTextOfLatestToast());

		// An unregistered answer clears the stored ID to an empty string and shows the failure
		// toast.
		receive(registration("unregistered", "true"));
		assertEquals("", C2DMController.getRegistId(app, APP));
		assertEquals("プッシュ通知の登録に失敗しました", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void errorsSendTheRequestAgainOrSaySo() {
		C2DMController.writeRegistState(app, 1, APP);
		// With state 1, SERVICE_NOT_AVAILABLE sends REGISTER again.
		receive(registration("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals("com.google.android.c2dm.intent.REGISTER", app.lastStarted());

		C2DMController.writeRegistState(app, 2, APP);
		// With state 2, the same error sends UNREGISTER instead.
		receive(registration("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", app.lastStarted());

		// Another error is reported by a toast whose text ends with reason:ACCOUNT_MISSING.
		receive(registration("error", "ACCOUNT_MISSING"));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("reason:ACCOUNT_MISSING"));
	}

	@Test
	public void receivedMessageIsShownAsANotification() {
		receive(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "新しいコメント"));
		// The ticker is the app name then the message-from string; the toast adds a line break and
		// the message.
		String ticker = APP + app.getString(R.string.msg_receive_message_from);
		assertEquals(ticker + System.getProperty("line.separator") + "新しいコメント", ShadowToast.getTextOfLatestToast());
		Notification notification = lastNotification();
		assertEquals(ticker, notification.tickerText.toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		// The opened class is the package joined with clsName, whose leading dot gives
		// jp.co.torrevia.android.appxcroozeditor.CustomWebView, and the my-page URI is its data.
		assertEquals("jp.co.torrevia.android.appxcroozeditor.CustomWebView", open.getComponent().getClassName());
		assertEquals("http://blogservice.example/mypage", open.getDataString());
	}

	@Test
	public void registerAndUnregisterSendTheirRequests() {
		// The sender account must be stored first; the REGISTER intent carries it as its sender
		// extra.
		C2DMController.writeGglAccount(app, "sender@example.com", APP);
		C2DMController.registPushNotification(app, APP);
		Intent register = app.started.get(0);
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("sender@example.com", register.getStringExtra("sender"));
		// State 1 now means a resent request would be REGISTER.
		assertEquals(1, C2DMController.getRegistState(app, APP));

		C2DMController.unRegistPushNotification(app, APP);
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", app.lastStarted());
		// State 2 makes a resent request UNREGISTER.
		assertEquals(2, C2DMController.getRegistState(app, APP));
	}
}
