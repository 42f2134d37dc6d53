/*
 * Shows a spinner, runs the blocking category-list request in doInBackground, then on the UI
 * thread turns the recorded outcome into category choices or a blocking alert. On success it
 * appends one radio button per category to radioGroupCategory and selects the first. On a data
 * error or a network failure it shows a non-cancelable alert whose OK button finishes the host
 * activity. The spinner is dismissed at the end of onPostExecute on every path.
 */
package jp.co.torrevia.android.appxcroozeditor.croozhtmleditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import jp.co.torrevia.android.appxcroozeditor.TorreviaAPI.CategoryListBean;
import jp.co.torrevia.android.appxcroozeditor.TorreviaAPI.TorreviaAPI;
import jp.co.torrevia.android.appxcroozeditor.R;

/**
 * Fetches the blog's category list off the UI thread, then fills R.id.radioGroupCategory with one
 * radio button per category. The TorreviaAPI callbacks record the outcome in value.
 */
public class BackgroundCategory extends AsyncTask<String, Integer, String> implements TorreviaAPI.PostForApiMemberBlogCategoryListInterface {


	/**
	 * Outcome code written by whichever API callback runs; onPostExecute compares it against the
	 * three Defines.POST_* constants.
	 */
	private String value;
	private static final String TAG = "BackgroundCategory";
	private Activity activity = null;
	/**
	 * Created in onPreExecute and dismissed as the last step of onPostExecute.
	 */
	public ProgressDialog progressDialog = null;
	
	
	private String userID = null;
	private String password = null;
	private String blogID = null;
	
	/**
	 * Only the success callback fills this list, and onPostExecute reads it only when value is the
	 * success code.
	 */
	private ArrayList<CategoryListBean> categoryList = null;
	
	
	public BackgroundCategory(Activity activity, String userID, String password, String blogID) {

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
		progressDialog.setMessage("\u8a18\u4e8b\u30ab\u30c6\u30b4\u30ea\u60c5\u5831\u53d6\u5f97\u4e2d\n\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u4e0b\u3055\u3044");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		
	}
	
	/* (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(String... params) {

		// The params passed to execute are ignored; the credentials come from the constructor.
		// Whatever value holds once this call returns becomes the result handed to onPostExecute.
		TorreviaAPI.postForApiMemberBlogCategoryList(this, userID, password, blogID);
		
		return value;
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String value) {
		
		/* 通信成功 */
		if (value.equals(Defines.POST_SUCCESSED)) {
			RadioGroup radioGroupCategory = (RadioGroup)activity.findViewById(R.id.radioGroupCategory);
			
			for (int i = 0; i < categoryList.size(); i++) {
				final RadioButton radioButton = new RadioButton(activity);
				
				radioButton.setTextColor(Color.rgb(0, 0, 0));
				// The tag carries the category id, so the chosen button can be mapped back to a
				// category. The visible label is the category name.
				radioButton.setTag(categoryList.get(i).getCategory_id());
				radioButton.setText(categoryList.get(i).getCategory_name());
				
				radioButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						radioButton.setChecked(true);
					}
				});
				
				radioGroupCategory.addView(radioButton);
				
				/* 初期設定として一番目の項目を選択状態にしておく */
				if(i == 0) {
					// With categories [A, B, C], the loop adds three buttons, checks A, and copies
					// A's id into the group's own tag as the default selection.
					radioGroupCategory.setTag(radioButton.getTag());
					radioGroupCategory.check(radioButton.getId());
				}
			}

		}
		
		/* データエラー */
		if (value.equals(Defines.POST_DATA_ERROR)) {
			// Both error alerts are non-cancelable, so Back cannot dismiss them; pressing OK is
			// the only exit, and it finishes the host activity.
			AlertDialog.Builder builderDataError = new AlertDialog.Builder(activity);
			builderDataError.setTitle("\u901a\u4fe1\u30a8\u30e9\u30fc")
			      .setMessage("\u8a18\u4e8b\u30d1\u30b9\u60c5\u5831\u304c\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u3057\u3070\u3089\u304f\u7d4c\u3063\u3066\u518d\u5ea6\u304a\u8a66\u3057\u4e0b\u3055\u3044")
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
			      .setMessage("\u30c7\u30fc\u30bf\u901a\u4fe1\u304c\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u901a\u4fe1\u8a2d\u5b9a\u3092\u78ba\u8a8d\u3057\u3066\u3084\u308a\u76f4\u3057\u3066\u4e0b\u3055\u3044")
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
		
		// Runs after the branches, so any alert is already showing when the spinner closes.
		progressDialog.dismiss();
	}

	/* インターフェースのメソッドを実装 */
	public void postForApiMemberBlogCategoryListSuccesed(ArrayList<CategoryListBean> categoryList) {
		Log.d(TAG, "dataError");
		this.categoryList = categoryList;		
		// The two error callbacks store no list, which leaves categoryList null on those paths.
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
