/*
 * Keeps C2DM push state in a private SharedPreferences file named "Pref" plus the app name, and
 * starts registration or unregistration with the push service. The sender account must be written
 * before registering, because the register request reads it back as its sender. The register and
 * unregister requests first store a pending state of 1 or 2. C2DMReceiver reads that state to
 * resend the request when the service is unavailable, and resets it to 0 once a result arrives.
 */
package jp.co.torrevia.android.libs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * C2DM制御クラス
 *
 * 端末識別IDの書き込み
 * Push通知への登録/登録解除
 *
 */
public class C2DMController {


	 /**
	 * Google Account の書き込み
	 *
	 * @param context
	 * @param strGglAccount
	 */
	public static void writeGglAccount(Context context, String strGglAccount, String appName){
		Log.d("C2DMController.writeGglAccount", "Write GoogleAccount = " + strGglAccount);
		// appName "Foo" gives the file "PrefFoo"; every method here must receive the same appName
		// to see the same values.
		SharedPreferences pref = context.getSharedPreferences("Pref" + appName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("Ggl_Account", strGglAccount);
		editor.commit();
	}


	/**
	 * Register Id の書き込み
	 *
	 * @param context
	 * @param strRegistId
	 */
	public static void writeRegistId(Context context, String strRegistId, String appName, String seqletKey2){

		Log.d("C2DMController.writeRegistId", "Write RegistId");

		SharedPreferences pref = context.getSharedPreferences("Pref" + appName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// RegistIdを暗号化して保持
		String strEncrRegId = "";
		// An empty id is stored as empty without encryption, which is how the receiver clears it;
		// if encryption throws, the empty string is stored as well.
		if(!"".equals(strRegistId)){
			try {
				strEncrRegId = CryptUtils.encrypt(strRegistId, seqletKey2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.d("C2DMController.writeRegistId", "Write Encr_RegistId = " + strEncrRegId);

		// preference に設定
		editor.putString("Regist_Id", strEncrRegId);
		editor.commit();

	}


	/**
	 * Register State の書き込み
	 *
	 * @param context
	 * @param registState
	 */
	public static void writeRegistState(Context context, int registState, String appName){

		Log.d("C2DMController.writeRegistState", "Write RegistState = " + registState);

		SharedPreferences pref = context.getSharedPreferences("Pref" + appName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("Regist_State", registState);
		editor.commit();
	}


	/**
	 * Google Account の返却
	 *
	 * @param context
	 * @return String
	 */
	public static String getGglAccount(Context context, String appName){

		SharedPreferences details = context.getSharedPreferences("Pref" + appName, Context.MODE_PRIVATE);

		String strGglAccount = details.getString("Ggl_Account", "");

		return strGglAccount;
	}


	/**
	 * Register Id の返却
	 *
	 * @param context
	 * @return String
	 */
	public static String getRegistId(Context context, String appName){

		SharedPreferences details = context.getSharedPreferences("Pref" + appName, Context.MODE_PRIVATE);

		// Returns the stored encrypted form, or an empty string if nothing was written.
		String strRegistId = details.getString("Regist_Id", "");

		return strRegistId;
	}


	/**
	 * Register ステータス の返却
	 *
	 * @param context
	 * @return int
	 */
	public static int getRegistState(Context context, String appName){

		SharedPreferences details = context.getSharedPreferences("Pref" + appName, Context.MODE_PRIVATE);

		// Returns 0 when nothing was written, which is the same value stored once a request has
		// finished.
		int registState = details.getInt("Regist_State", 0);

		return registState;
	}


	/**
	 * Push Notification登録
	 *
	 * @param context
	 */
	public static void registPushNotification(Context context, String appName){

		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// The PendingIntent lets the push service identify the requesting app.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0)); // boilerplate
		// The sender is the account saved by writeGglAccount, or an empty string if none was
		// saved.
		registrationIntent.putExtra("sender", getGglAccount(context, appName));

		// リクエストステータスを書込み
		writeRegistState(context, 1, appName);

		// 実行
		context.startService(registrationIntent);

	}

	/**
	 * Push Notification登録解除
	 *
	 * @param context
	 */
	public static void unRegistPushNotification(Context context, String appName){

		Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		// Unregistering sends no sender extra; the stored state 2 lets the receiver resend this
		// request on SERVICE_NOT_AVAILABLE.
		unregIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));

		// リクエストステータスを書込み
		writeRegistState(context, 2, appName);

		// 実行
		context.startService(unregIntent);

	}


}
