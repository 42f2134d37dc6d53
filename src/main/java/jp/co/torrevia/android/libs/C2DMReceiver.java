/*
 * Handles C2DM broadcasts: registration results update the id and state kept by C2DMController,
 * and incoming push messages appear as a status-bar notification and a toast. The setters must run
 * before a broadcast arrives, since appName selects the preference file and log tag, and the icon,
 * package, class and URI build the notification. onReceive stores the NotificationManager in a
 * static field that showNotification and cancelNotification then use, so those methods need
 * onReceive to have run first.
 */
package jp.co.torrevia.android.libs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

public class C2DMReceiver extends BroadcastReceiver {

	protected String appName;
	protected String seqletKey2;
    protected int notificationIcon;
    protected Uri urlMyPage;
    protected String pkName;
    protected String clsName;
	private String TAG = "";

	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setSeqletKey2(String seqletKey2) {
		this.seqletKey2 = seqletKey2;
	}
    public void setNotificationIcon(int notificationIcon) {
		this.notificationIcon = notificationIcon;
	}
	public void setUrlMyPage(Uri urlMyPage) {
		this.urlMyPage = urlMyPage;
	}
	public void setPkName(String pkName) {
		this.pkName = pkName;
	}
	public void setClsName(String clsName) {
		this.clsName = clsName;
	}

	/**
	 * Static and replaced on each onReceive; cancelNotification relies on it having been set.
	 */
	private static NotificationManager mNm ;


	@Override
	public void onReceive(Context context, Intent intent) {

			// Tagの設定
			TAG = this.appName + ".C2DMReceiver";

			// Start
			Log.i(TAG, "onReceive()");
	    	mNm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// Notification受信処理
	        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
	        	handleRegistration(context, intent);

        // プッシュ通知受信処理
	        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
	        	handlePushNotification(context, intent);
	        }

	}


	/**
	 * プッシュ通知の受信設定
	 * 値をPrivateプリファレンスに書き込む
	 *
	 * @param context
	 * @param intent
	 */
	private void handleRegistration(Context context, Intent intent) {

		Log.i(TAG, "handleRegistration!!");

		String toastStr = "";

        String registration = intent.getStringExtra("registration_id");
        String unregistered = intent.getStringExtra("unregistered");
        String error = intent.getStringExtra("error");

        // エラーの場合の処理
        if( error != null ){
    		// The error extra is checked before unregistered and registration, so an error wins
    		// even when the other extras are present.
    		Log.i(TAG, "Registration error!! " + error);

    		// The pending state shows whether the failed request was a register (1) or an
    		// unregister (2); with state 0, nothing is resent.
    		int state = C2DMController.getRegistState(context, this.appName);

        	// サービス利用不可の場合は要求を再送する
            if("SERVICE_NOT_AVAILABLE".equals(error)) {

            	// 登録の場合
            	if(state == 1){
            		C2DMController.registPushNotification(context, appName);
            	}
            	// 解除の場合
            	else if(state == 2){
            		C2DMController.unRegistPushNotification(context, appName);
            	}

            	// Returns early, so a resend shows no notification or toast.
            	return;
            }

            toastStr =String.format(context.getString(R.string.msg_failure), context.getString(R.string.msg_authentication))
            		+ System.getProperty("line.separator") + "reason:" + intent.getStringExtra("error");

    	// 登録解除の場合
        }else  if( unregistered != null ){
    		Log.i(TAG, "unregistered");
    		toastStr = String.format(context.getString(R.string.msg_failure), context.getString(R.string.msg_authentication));

    		// RegistIDの削除
    		C2DMController.writeRegistId(context, "", this.appName, this.seqletKey2);
    		// State 0 marks that no request is pending, so a later SERVICE_NOT_AVAILABLE error
    		// resends nothing.
    		C2DMController.writeRegistState(context, 0, this.appName);

    	// 登録の場合
        }else if( registration != null ){
    		Log.i(TAG, "Registration Success!!");
    		toastStr = context.getString(R.string.msg_receive_authentication_id);

    		// RegistIDを書き込み
    		C2DMController.writeRegistId(context, registration, this.appName, this.seqletKey2);
    		C2DMController.writeRegistState(context, 0, this.appName);

    	}

        // If no extra matched, toastStr is still empty and an empty notification and toast are
        // shown; the empty message means the notification gets no launch intent.
        showNotification(context, toastStr, toastStr, "");
        // Cancels all of this app's notifications, including the one just posted, leaving the
        // toast to report the result.
        cancelNotification();
        Toast.makeText(context, toastStr, Toast.LENGTH_LONG).show();

	}


	/**
	 * プッシュ通知の受信
	 *
	 *
	 * @param context
	 * @param intent
	 */
	private void handlePushNotification(Context context, Intent intent) {
		Log.i(TAG, "handlePushNotification!!");
		// The text comes from the "message" extra; it is passed as both title and message, so a
		// non-empty message gives the notification a launch intent.
		String message = intent.getExtras().getString("message");
		Log.d(TAG, "mesage: " + message);
		String ticker = this.appName + context.getString(R.string.msg_receive_message_from);
        showNotification(context, ticker, message, message);
		Toast.makeText(context, ticker + System.getProperty("line.separator") + message, Toast.LENGTH_LONG).show();
	}


	/**
	 * プッシュ通知表示（メニューに表示）
	 *
	 * @param context
	 * @param ticker
	 * @param title
	 * @param message
	 */
	public void showNotification(Context context, String ticker, String title, String message) {

		CharSequence tickerText = ticker;
		CharSequence contentTitle = title;
		CharSequence contentText = message;

		long when = System.currentTimeMillis();
		Notification notification = new Notification(notificationIcon, tickerText, when);

		Intent intent = null;
		if(message != null && !"".equals(message)){
			intent = new Intent(Intent.ACTION_VIEW);
			// The class name is pkName followed by clsName, so clsName needs a leading dot: pkName
			// "a.b" with clsName ".Main" gives "a.b.Main".
			intent.setClassName(pkName, pkName + clsName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setData(urlMyPage);
		}

		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

		notification.setLatestEventInfo(context, contentTitle, contentText, pIntent);
        // Cancelling everything first and using the process uid as the id keeps at most one
        // notification from this app on screen.
        mNm.cancelAll();
        mNm.notify(android.os.Process.myUid(), notification);

	}


	/**
	 * プッシュ通知キャンセル処理
	 */
	public static void cancelNotification() {
		mNm.cancelAll();
	}

}
