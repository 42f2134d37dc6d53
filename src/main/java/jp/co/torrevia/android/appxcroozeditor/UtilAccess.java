/*
 * Logs a user in to the web API with a form-encoded id and password, showing a status-bar
 * notification while the request runs. The constructor fixes the context, device id and app
 * constants that doLogin passes on to the notification and request helpers.
 */
package jp.co.torrevia.android.appxcroozeditor;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.torrevia.android.activity.AppConstant;
import jp.co.torrevia.android.libs.AccessUtils;
import jp.co.torrevia.android.libs.SystemUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * アクセス処理クラス.
 */
public class UtilAccess {

	/** TAG */
	private String TAG = "";

	/** Context */
	private Context mContext;

	/** 端末固有識別ID */
	private String	mStrUniqueId = "";

	/**
	 * App-specific constants handed to SystemUtils and AccessUtils.
	 */
	private AppConstant	mAppConstant;

	/**
	 * コンストラクタ.
	 * @param context
	 * @param strUniqueId
	 * @param appConstant
	 */
	public UtilAccess(Context context, String strUniqueId, AppConstant appConstant){
		mContext = context;
		mStrUniqueId = strUniqueId;
		mAppConstant = appConstant;

		TAG = mContext.getString(R.string.app_name) + ".UtilAccess";
	}

	/**
	 * ログイン処理.
	 * @param urlLogin
	 * @param loginId
	 * @param loginPass
	 * @return 成功時true
	 * @throws Exception
	 */
	public boolean doLogin(String urlLogin, String loginId, String loginPass) throws Exception {
		Log.v(TAG, "doLogin Start!");

		// The notification is posted before the request and removed in finally, so it goes away on
		// success and on failure alike.
		String notify = "Logining on ".concat(mContext.getString(R.string.app_name) + "\u2026");
    	NotificationManager nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		SystemUtils.showNotification(notify, notify, "", mContext, mAppConstant, nm);

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("login_id", loginId));
		nameValuePair.add(new BasicNameValuePair("login_pw", loginPass));
		nameValuePair.add(new BasicNameValuePair("mode","idpw"));
		try {
			HttpResponse rtnResponse = AccessUtils.postRequestHeader(urlLogin, nameValuePair, mContext, mAppConstant, mStrUniqueId);
			// 遷移先のURLがMyPageかLoginPageか
			String[] paramsKey = {mContext.getString(R.string.url_mypage),mContext.getString(R.string.url_member_login)};
			// checkPage gets the my-page URL and the login-page URL to compare the response
			// against; any exception it throws counts as a failed login.
			AccessUtils.checkPage(rtnResponse, paramsKey[0], paramsKey[1]);

			Log.i(TAG, "Login Success!!");
		} catch (Exception e) {
			Log.e(TAG, "Login Failure...("+e.toString()+")");
			// The exception is logged and rethrown unchanged, so callers see the original cause.
			throw e;
		} finally {
			// ステータスバーからノーティフィケーションを削除
			SystemUtils.cancelNotification(nm);
		}
		// Reached only when no step threw, so the method never returns false.
		return true;
	}
}
