/*
 * Same background pattern for the post password keys. A spinner shows while the request runs. On
 * success, the five fixed radio buttons radioPassword0 to radioPassword4 are labelled from the
 * returned key list, and any slots past the end of the list are hidden. On failure, a
 * non-cancelable alert finishes the activity when OK is pressed. The spinner is dismissed at the
 * end of onPostExecute in every case.
 */
package jp.co.torrevia.android.appxcroozeditor.croozhtmleditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RadioButton;

import java.util.ArrayList;

import jp.co.torrevia.android.appxcroozeditor.TorreviaAPI.TorreviaAPI;
import jp.co.torrevia.android.appxcroozeditor.TorreviaAPI.PassKeyListBean;
import jp.co.torrevia.android.appxcroozeditor.R;

public class BackgroundPassKey extends AsyncTask<String, Integer, String> implements TorreviaAPI.PostForApiMemberBlogPassKeyListInterface {


	private String value;
	private static final String TAG = "BackgroundPassKey";
	/**
	 * Number of password buttons laid out in advance; the loop and the id switch in onPostExecute
	 * both assume exactly five.
	 */
	private final int PASSWORD_MAX_NUM = 5;
	private Activity activity = null;
	public ProgressDialog progressDialog = null;
	
	private String userID = null;
	private String password = null;
	private String blogID = null;
	
	/**
	 * Set by the success callback and read only in the success branch.
	 */
	private ArrayList<PassKeyListBean> passKeyList = null;
	
	
	public BackgroundPassKey(Activity activity, String userID, String password, String blogID) {
		this.activity = activity;
		
		this.userID = userID;
		this.password = password;
		this.blogID = blogID;
	}
	
	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {

		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("\u8a18\u4e8b\u30d1\u30b9\u60c5\u5831\u53d6\u5f97\u4e2d\n\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u4e0b\u3055\u3044");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		
	}
	
	/* (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(String... params) {

		// The execute params are unused; the task's result is whatever value one of the three
		// callbacks below has stored by the time this returns.
		TorreviaAPI.postForApiMemberBlogPassKeyList(this, userID, password, blogID);
		
		return value;
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String value) {
		

		/* 通信成功 */
		if (value.equals(Defines.POST_SUCCESSED)) {
			
			for(int i = 0; i < PASSWORD_MAX_NUM; i++) {
				RadioButton radioButton = null;
				// Maps the loop index to one of the five fixed button ids. The loop bound keeps
				// the index within 0 to 4, so every pass finds a button.
				switch(i) {
				case 0:
					radioButton = (RadioButton)activity.findViewById(R.id.radioPassword0);
					break;
				case 1:
					radioButton = (RadioButton)activity.findViewById(R.id.radioPassword1);
					break;
				case 2:
					radioButton = (RadioButton)activity.findViewById(R.id.radioPassword2);
					break;
				case 3:
					radioButton = (RadioButton)activity.findViewById(R.id.radioPassword3);
					break;
				case 4:
					radioButton = (RadioButton)activity.findViewById(R.id.radioPassword4);
					break;
				}
				
				// Example with two keys returned: slots 0 and 1 get key text and key_no tags,
				// slots 2 and 3 become INVISIBLE and keep their space, and slot 4 becomes GONE. An
				// empty list hides all five in the same pattern.
				if(i >= passKeyList.size()) {
					if(i == PASSWORD_MAX_NUM - 1) {
						radioButton.setVisibility(RadioButton.GONE);
					} else {
						radioButton.setVisibility(RadioButton.INVISIBLE);
					}
				} else {
					// The tag holds the key number so the selected button can be mapped back to a
					// key; the label wraps the key word in fixed text.
					radioButton.setTag(passKeyList.get(i).getKey_no());
					radioButton.setText("\u30d1\u30b9\u30ef\u30fc\u30c9\u300c" +passKeyList.get(i).getKey_word()+"\u300d\u3092\u304b\u3051\u308b");
					radioButton.setVisibility(RadioButton.VISIBLE);
				}
				
			}

		}
		
		/* データエラー */
		if (value.equals(Defines.POST_DATA_ERROR)) {
			// Both error alerts are non-cancelable, and their only button, OK, finishes the host
			// activity.
			AlertDialog.Builder builderDataError = new AlertDialog.Builder(activity);
			builderDataError.setTitle("\u30c7\u30fc\u30bf\u53d6\u5f97\u30a8\u30e9\u30fc")
			      .setMessage("\u8a18\u4e8b\u30d1\u30b9\u304c\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\n\u3057\u3070\u3089\u304f\u7d4c\u3063\u3066\u518d\u5ea6\u304a\u8a66\u3057\u4e0b\u3055\u3044")
			      .setCancelable(false)
			      .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    	  public void onClick(DialogInterface dialog, int id) {
			              	// OKで
			            	dialog.cancel();
			        		activity.finish();	// アクティビティを終了
			          }
			     });
			builderDataError.show();
		}
		
		/* 通信失敗 */
		if (value.equals(Defines.POST_FAILED)) {
			AlertDialog.Builder builderFailed = new AlertDialog.Builder(activity);
			builderFailed.setTitle("\u901a\u4fe1\u30a8\u30e9\u30fc")
			      .setMessage("\u30c7\u30fc\u30bf\u901a\u4fe1\u304c\u3067\u304d\u307e\u305b\u3093\u3002\u901a\u4fe1\u8a2d\u5b9a\u3092\u78ba\u8a8d\u3057\u3066\u3084\u308a\u76f4\u3057\u3066\u4e0b\u3055\u3044")
			      .setCancelable(false)
			      .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    	  public void onClick(DialogInterface dialog, int id) {
			            	  // OKで
			            	  dialog.cancel();
			        		  activity.finish();	// アクティビティを終了
			          }
			     });
			builderFailed.show();
		}

		progressDialog.dismiss();
	}

	public void postForApiMemberBlogPassKeyListSuccesed(ArrayList<PassKeyListBean> passKeyList) {
		this.passKeyList = passKeyList;		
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
