/*
 * Submits a finished post in the background and reports the outcome on the UI thread. The post
 * carries a category, a friends-only flag, a key number, a title and an HTML body. This task shows
 * no spinner of its own: the caller passes one in, and onPostExecute dismisses it first. Success
 * shows a non-cancelable alert whose OK button returns RESULT_OK and finishes the activity, and it
 * deletes every file in PostActivity.EDIT_FOLDER_PATH. Either failure only shows a short toast and
 * leaves the activity and the files in place.
 */
package jp.co.torrevia.android.appxcroozeditor.croozhtmleditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import jp.co.torrevia.android.appxcroozeditor.TorreviaAPI.TorreviaAPI;
import jp.co.torrevia.android.appxcroozeditor.Utils.Utils;

public class BackgroundPost extends AsyncTask<String, Integer, String> implements TorreviaAPI.PostForApiMemberBlogCommitHtmlBodyInterface {

	private String value;
	private static final String TAG = "BackgroundPost";
	private Activity activity = null;
	
	private String userID = null;
	private String password = null;
	private String blogID = null;

	private String categoryID;
	private String isFriendOnly;

	private String keyNo;
	private String title;
	private String body;

	/**
	 * Supplied by the caller. This class never shows it and only dismisses it in onPostExecute.
	 */
	private ProgressDialog progressDialog;

	public BackgroundPost(Activity activity, String userID, String password, String blogID, String categoryID, String isFriendOnly, String keyNo, String title, String body, ProgressDialog progressDialog) {
		this.activity = activity;
		
		this.userID = userID;
		this.password = password;
		this.blogID = blogID;
		
		this.categoryID = categoryID;
		this.isFriendOnly = isFriendOnly;
		
		this.keyNo = keyNo;
		this.title = title;
		this.body = body;
		
		this.progressDialog = progressDialog;
	}
	
	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
	}
	
	/* (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(String... params) {

		// The execute params are ignored. The result is whatever value one of the three callbacks
		// has stored by the time this call returns.
		TorreviaAPI.postForApiMemberBlogCommitHtmlBody(this, userID, password, blogID, categoryID, isFriendOnly, keyNo, title, body);
		
		return value;
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String value) {
		
		// Dismissed before any branch runs, so the spinner closes on success, on either failure,
		// and on any other code.
		progressDialog.dismiss();
		
		/* 通信成功 */
		if (value.equals(Defines.POST_SUCCESSED)) {
			AlertDialog.Builder builderDataError = new AlertDialog.Builder(activity);
			builderDataError.setTitle("\u6295\u7a3f\u5b8c\u4e86")
			      .setMessage("\u6295\u7a3f\u304c\u5b8c\u4e86\u3057\u307e\u3057\u305f")
			      .setCancelable(false)
			      .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    	  public void onClick(DialogInterface dialog, int id) {
				              Intent intent = new Intent();
				              activity.setResult(Activity.RESULT_OK, intent);

			        		activity.finish();	// アクティビティを終了
			          }
			     });
			builderDataError.show();
			
			//フォルダの画像を全て削除する
		    File[] fileList = Utils.GetFileList(PostActivity.EDIT_FOLDER_PATH);
			// The deletion runs right after the alert is shown, not in its OK handler, so the
			// images go as soon as the alert appears. A file that fails to delete is logged, and
			// the loop moves on.
			for(File file : fileList){
				if(!file.delete())
				{
					Log.e(TAG, "file delete error");
				}
			}
			
			
		}
		
		/* データエラー */
		if (value.equals(Defines.POST_DATA_ERROR)) {
			// Both failure codes show the same toast text; unlike success, the activity stays open
			// and the edit folder is left as it is.
			Toast.makeText(activity, "\u6295\u7a3f\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u901a\u4fe1\u74b0\u5883\u306e\u3044\u3044\u3068\u3053\u308d\u3067\u518d\u5ea6\u30a2\u30d7\u30ea\u3092\u8d77\u52d5\u3057\u3066\u304f\u3060\u3055\u3044", Toast.LENGTH_SHORT).show();
		}
		
		/* 通信失敗 */
		if (value.equals(Defines.POST_FAILED)) {
			Toast.makeText(activity, "\u6295\u7a3f\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u901a\u4fe1\u74b0\u5883\u306e\u3044\u3044\u3068\u3053\u308d\u3067\u518d\u5ea6\u30a2\u30d7\u30ea\u3092\u8d77\u52d5\u3057\u3066\u304f\u3060\u3055\u3044", Toast.LENGTH_SHORT).show();
		}
		
	}


	/* インターフェースのメソッドを実装 */
	public void postForApiMemberBlogCommitHtmlBodySuccesed() {
		value = Defines.POST_SUCCESSED;
	}

	public void dataError() {
		Log.d(TAG, "dataError");
		value = Defines.POST_DATA_ERROR;
	}

	public void postFailed() {
		Log.d(TAG, "dataError");
		value = Defines.POST_FAILED;
	}
	
}
