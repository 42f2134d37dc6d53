/*
 * Lets the user choose a category for the draft kept in Post.json under
 * PostActivity.EDIT_FOLDER_PATH, then posts that draft. onCreate reads the credentials from the
 * intent and starts BackgroundCategory. Pressing OK writes the chosen category id into Post.json
 * and asks for confirmation. On confirmation, a worker thread rewrites every img tag in the body
 * through replaceTag; postBody then runs on the UI thread, rereads Post.json and starts
 * BackgroundPost. getImgTag shares the ret field with the three TorreviaAPI callbacks and reads it
 * as soon as the upload call returns, so it depends on a callback having set ret by then.
 */
package jp.co.torrevia.android.appxcroozeditor.croozhtmleditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.File;

import jp.co.torrevia.android.appxcroozeditor.TorreviaAPI.TorreviaAPI;
import jp.co.torrevia.android.appxcroozeditor.R;
import jp.co.torrevia.android.appxcroozeditor.Utils.Utils;

import net.arnx.jsonic.JSON;

public class CategorySetting extends Activity implements TorreviaAPI.PostForApiMemberBlogCommitImagesInterface,View.OnClickListener{
	private RadioGroup radioGroupCategory;
	private ProgressDialog progressDialog; 
	private String category;//選択されたカテゴリ
	//インテントから取得
	private String userID;//ユーザーID
	private String password;//パスワード
	private String blogID;//ブログID
	private String isFriendOnly;
	private final String TAG = "CategorySetting";
	private ImageButton btnBack;
	private ImageButton btnOK;
	private ImageButton btnCancel;
	/**
	 * Tag from the last image upload: set by postForApiMemberBlogCommitImagesSuccesed and cleared
	 * to null by dataError and postFailed.
	 */
	private String ret = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.category_setting);
		
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		radioGroupCategory = (RadioGroup)findViewById(R.id.radioGroupCategory);
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnOK = (ImageButton)findViewById(R.id.btnOK);
		btnCancel = (ImageButton)findViewById(R.id.btnCancel);
		// ボタンにリスナーを追加します
		btnBack.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		Intent intent = getIntent();
		//データ投稿用のユーザー情報を取得
		if (intent == null){
			Toast.makeText(this, "ユーザー情報を取得できません", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// These values feed BackgroundCategory below and every later upload and post.
			userID = intent.getStringExtra("userID");
			password = intent.getStringExtra("password");
			blogID = intent.getStringExtra("blogID");
			isFriendOnly = intent.getStringExtra("isFriendOnly"); 
		}
		BackgroundCategory backgroundCategory = new BackgroundCategory(CategorySetting.this, userID, password, blogID);
		backgroundCategory.execute();
	}
	@Override
	public void onClick(View v) {//ボタンが押された時の処理
		RadioButton rb = null;
		switch (v.getId()) {
		case R.id.btnBack://戻るボタンが押された場合
		case R.id.btnCancel:
			//画面を閉じる
			finish();
			break;
		case R.id.btnOK://OKボタンが押された場合
			// With nothing checked, getCheckedRadioButtonId returns -1 and findViewById returns
			// null, so rb stays null and the id falls back to the group's own tag.
			rb = (RadioButton)findViewById(radioGroupCategory.getCheckedRadioButtonId());
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			int category_id;
			// Each button's tag, and the group's tag, must be text that Integer.valueOf can parse,
			// or a NumberFormatException is thrown here.
			if(rb==null)category_id = Integer.valueOf(radioGroupCategory.getTag().toString());
			else category_id = Integer.valueOf(rb.getTag().toString());
			//下書きのカテゴリを保存
			DraftBean draftBean = Utils.getDraftBeanFromPath(PostActivity.EDIT_FOLDER_PATH + File.separator + Defines.POST_JSON);
			// The category is written to Post.json before the dialog, so it stays saved even if
			// the user declines; a failed save is only logged, and postBody later reads whatever
			// the file holds.
			draftBean.setCategory_id(category_id);
			try {
				Utils.saveSDCard(PostActivity.EDIT_FOLDER_PATH + File.separator + Defines.POST_JSON, JSON.encode(draftBean));
			} catch (Exception e) {
				Log.e(TAG,"save category error");
				Log.e(TAG, e.toString());
			}
			//確認メッセージ
			alertDialog.setTitle("投稿します");
			alertDialog.setMessage("よろしいですか？");
			alertDialog.setPositiveButton("いいえ\t", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//ウィンドウを閉じる
					dialog.cancel();
				}
			});
			// The button labelled はい is the negative one here and the only one that starts
			// posting; いいえ just closes the dialog.
			alertDialog.setNegativeButton("はい", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//進捗ダイアログの表示
					progressDialog = new ProgressDialog(CategorySetting.this);
					progressDialog.setMessage("記事投稿中\nしばらくお待ち下さい");
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.show();
					//画像のアップロードは通信を伴うため、UIスレッドの外で行う
					new Thread(new Runnable() {
						public void run() {
							//draftBeanを取得
							DraftBean draftBean = Utils.getDraftBeanFromPath(PostActivity.EDIT_FOLDER_PATH + File.separator + Defines.POST_JSON);
							//構築したbodyの作成
							final String body = replaceTag(draftBean.getBody());//imgタグを置換
							runOnUiThread(new Runnable() {
								public void run() {
									if (body == null) {//画像のアップロードに失敗した場合
										progressDialog.dismiss();
										Toast.makeText(CategorySetting.this, "投稿に失敗しました。\n通信環境のいいところで再度アプリを起動してください", Toast.LENGTH_SHORT).show();
									} else {
										postBody(body, progressDialog);//本文を投稿
									}
								}
							});
						}
					}).start();
				}
			});
			alertDialog.show();
			break;
		}
		return;
	}
	/**
	 * Walks the body from left to right: for each <img it takes the src value between src=" and
	 * the next quote, then replaces everything from <img through the first following > with a tag
	 * from getDecomeTag or getImgTag. For a<img src="x/e.gif">b, index is 1, index2 is 11, index3
	 * is 19, srcStr is x/e.gif and characters 1 to 19 are replaced. Any null tag returns null at
	 * once, dropping earlier replacements.
	 */
	private String replaceTag(String str){//imgタグを置換（画像のアップロードに失敗した場合はnull）
		int from = 0;//置換済みのタグの後ろから探す
		int index = -1;
		int index2 = -1;
		int index3 = -1;
		int index4 = -1;
		boolean isFlag = true;
		while(isFlag){
			String srcStr = null;
			if((index = str.indexOf("<img", from)) == -1){
				 isFlag=false;
				 continue;
			}
			index2 = str.indexOf("src=", index)+"src=\"".length();
			index3 = str.indexOf(">",index);
			if (index2 != -1 && index3 != -1){
				index4 = str.indexOf("\"",index2);
				srcStr = str.substring(index2, index4);
				
				String source = str.substring(index,index3+1);
				
				String tag = null;
				//絵文字のファイル名を取得
				String fileName = Utils.getFileNameFromPath(srcStr);
				Log.d("CategorySetting",source);
				Log.d("CategorySetting",srcStr);
				if(isDecome(srcStr))tag = getDecomeTag(fileName);//デコメのimgタグを取得
				else tag = getImgTag(fileName);//絵文字のimgタグを取得
				if(tag == null)return null;
				
				str = str.substring(0,index)+tag+str.substring(index3+1,str.length());
				// Resumes the search after the inserted tag, so a replacement that itself contains
				// <img is not processed again.
				from = index + tag.length();
			}
		}
		return str;
	}
	
	/**
	 * Returns ret as the upload's callbacks left it, which is null when the upload reported
	 * dataError or postFailed.
	 */
	private String getImgTag(String fileName){//HTTPリクエストを送信してimgタグを取得
		//サーバにアップロードし、タグを置換する
		TorreviaAPI.postForApiMemberBlogCommitImages(this,userID, password, blogID, isFriendOnly,fileName);
		return ret;
	}
	private String getDecomeTag(String fileName){//デコメのimgタグを取得
		String str = Utils.getOriginalTag(this,blogID, fileName);
		return str;
	}
	/**
	 * The method argument is the rewritten body. Category, friend-only flag, key number and title
	 * are read from Post.json again, so they reflect the category saved in onClick; a null title
	 * becomes the text null through String.valueOf.
	 */
	private void postBody(String method, ProgressDialog progressdialog){
        //draftBeanを取得
		DraftBean draftBean = Utils.getDraftBeanFromPath(PostActivity.EDIT_FOLDER_PATH + File.separator + Defines.POST_JSON);
        String category_id = String.valueOf(draftBean.getCategory_id());//カテゴリ
        String is_friend_only = String.valueOf(draftBean.getIs_friend_only());//フレンド限定
        String key_no = String.valueOf(draftBean.getKey_no());//キー番号
        String title = String.valueOf(draftBean.getTitle());//記事タイトル
        
        //バックグラウンドで記事を投稿する
		BackgroundPost backgroundPost = new BackgroundPost(this,userID, password, blogID, category_id,is_friend_only,key_no,title,method,progressDialog);
		backgroundPost.execute();
	}

	/**
	 * True when the path contains ./<blogID>/EMOJI/ with the platform separator, as in
	 * ./123/EMOJI/a.gif for blog 123; such images take their tag from Utils.getOriginalTag instead
	 * of an upload.
	 */
	private boolean isDecome(String path){
		boolean isFlag = false;
		int index = -1;
		if((index = path.indexOf("."+File.separator+blogID+File.separator+"EMOJI"+File.separator)) != -1){
			isFlag = true;
		}
		return isFlag;
	}

	@Override
	public void dataError() {//取得したデータが異常な場合
		ret = null;
	}
	@Override
	public void postFailed() {//投稿に失敗した場合
		ret = null;
	}

	@Override
	public void postForApiMemberBlogCommitImagesSuccesed(String original) {//リクエストの返り値をretに格納
		ret = original;
	}
}
