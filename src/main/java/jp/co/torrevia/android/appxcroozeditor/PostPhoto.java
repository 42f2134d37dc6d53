/*
 * Lets the user pick a picture by camera or gallery, turns it into hex-encoded upload data with a
 * preview bitmap, and posts it on a worker thread. onCreate reads the login details, the target
 * and an optional picture URI from the intent extras. onResume then either opens the
 * camera/gallery chooser or runs getPictData and opens the preview dialog. That dialog's OK button
 * calls startThread, which runs run() on a new thread to post through the superclass and report
 * the outcome by notification and by a message to CustomWebView's handler. The pending URI, the
 * hex list and the preview list are shared state that getPictData fills and run() clears.
 */
package jp.co.torrevia.android.appxcroozeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.torrevia.android.activity.SuperPostPhoto;
import jp.co.torrevia.android.libs.CryptUtils;
import jp.co.torrevia.android.libs.ImageUtils;

import org.apache.http.HttpResponse;

/**
 * 写真投稿アクティビティクラス.
 */
public class PostPhoto extends SuperPostPhoto implements Runnable {

	/** API接続先のアドレス */
	private static String URL_POST_PHOTO = "";

	/** 投稿データのMax値 */
	private final int POST_MAX_SIZE = 1000 * 1024;

	/** ログイン User ID */
	private String	mStrLogin_id = "";

	/** ログイン Password */
	private String	mStrLogin_pw = "";

	/** 端末固有識別ID */
	private String	mStrUnique_id = "";

	/** ポストアドレスID(REソースID) */
	private int mPostAddrId = 0;

	/** PostAddr */
	private String mStrPostAddr = "";

	/** 予定 subject */
	private String mStrPostSubject = ""; 

	/** コメントの内容 */
	private String mStrPostBody = ""; 



	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        // mHandler is taken from CustomWebView's static handler, so run() can still report a
        // finished post to that screen after this activity has finished.
        mContext = getApplicationContext();
        mHandler = CustomWebView.mHandler;

        // Prefix for log tags; each method appends its own name to it.
        TAG = mContext.getString(R.string.app_name) + ".PostPhoto.";

    	mNm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);

    	// extras is assumed non-null; a missing string extra gives null, not the empty defaults
    	// the fields start with.
    	Bundle extras = getIntent().getExtras();

        mStrLogin_id = extras.getString("login_id");
        mStrLogin_pw = extras.getString("login_pw");
        mStrUnique_id = extras.getString("unique_id");

        mPostAddrId = extras.getInt("post_addr_id");
        mStrPostAddr = extras.getString("post_addr");

        mStrPostSubject = extras.getString("post_subject");
        mStrPostBody= extras.getString("post_body");

        // The upload URL is scheme + host + path from string resources; it is held in a static
        // field, so each onCreate overwrites the value shared by all instances.
        StringBuilder strBuf = new StringBuilder(256);
        strBuf.append(mContext.getString(R.string.url_scheme))
        		.append(mContext.getString(R.string.url_api_host))
        		.append(mContext.getString(R.string.url_post_photo));
     	URL_POST_PHOTO = strBuf.toString();

     	// A URI passed in by the caller skips the chooser: onResume sees it and goes straight to
     	// loading the picture.
     	if (extras.containsKey("post_pic_uri") == true) {
     		mUriPicture = (Uri)extras.get("post_pic_uri");
     	}
    }

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
    @Override
	protected void onResume() {
    	super.onResume();

    	// PictDataArrayは在る or 一度処理したことあるはず
    	if (mUriPicture == null && mStrPictDataArray.isEmpty() == true ) {
    		// Nothing is pending and nothing is loaded yet, so the user must choose a source
    		// first.
    		showPhotoOrGallary(this);
    	} else {
    		// 画像データを取得してから写真ダイアログを開く
    		final PostPhoto photo = this;

    		// what 0 means the picture loaded and the preview dialog opens; -1 means getPictData
    		// threw, so after its toast the chooser is shown again instead of an empty preview.
    		final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if ( msg.what == 0 ) {
						showPhotoDialog(photo);
					} else {
						// 写真・選択ダイアログに戻る
						showPhotoOrGallary(photo);
					}
				}
			};

    		// 画像データ取得処理をHandlerに投げる
    		handler.post(new Runnable(){
				// The handler was created on the main thread, so this runnable, and getPictData
				// with it, runs there after onResume returns.
				public void run() {
					try {
						getPictData();
						// OKの時PhotoDialogを開くようにする
						handler.sendEmptyMessage(0);
					} catch (Exception e) {
						Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
						// ポップアップを表示させないように、-1を送信
						handler.sendEmptyMessage(-1);
					}
				}
			});
    	}
    }

    /**
     * 写真データの取得.
     * @throws Exception
     */
    private void getPictData() throws Exception {
    	// Stays 0 when no new URI is pending, so the final log then reports 0 even though earlier
    	// pictures are loaded.
    	int totaldatasize = 0;

    	if (mUriPicture != null) {
	    	Bitmap bitmap = null;
	    	String strPictData;
	    	int datasize = 0;
	    	String mimeType =  "";

	    	// All columns are requested and mime_type is found by name; with no row or no such
	    	// column, mimeType stays empty and the picture takes the non-GIF path.
	    	Cursor cursor = getContentResolver().query(
	    			mUriPicture,					// 必須
	    			null,							// 全カラムを取得
	    			null,	// where句
	    			null,	// where句を指定することでバインドする
	    			null	// order by 句
	    			);
	    	if (cursor != null && cursor.getCount() != 0) {
	    		cursor.moveToFirst();

	    		if (cursor.getCount() > 0) {
	    			String[] column = cursor.getColumnNames();
	    			for(int i = 0; i < column.length; i++){
	    				if (column[i].equals("mime_type") == true) {
	    					mimeType = cursor.getString(i);
	    				}
	    			}
	    		}
	    	}
	    	if (cursor != null) {
	    		cursor.close();
	    	}

			// GIFs are sent as their raw file bytes and are not re-encoded; every other type is
			// decoded and resized first.
			if ("image/gif".equals(mimeType)) {
				byte[] data = ImageUtils.uri2data(mContext, mUriPicture);

				// The URI is cleared before the checks, so a rejected GIF is not loaded again on
				// the next pass.
				mUriPicture = null;

				if (data == null || data.length == 0) {
					Log.i(TAG + "getPictData()", "selected image data is null.");
					throw new Exception(getString(R.string.msg_destroy_image));
				}

	    		Log.i(TAG + "getPictData()", "GIF image size:"+data.length);
	    		// For these targets a value above 20 from ImageUtils.getBmpSizeMax is rejected
	    		// with msg_large_gif_image_frame; for every other target the raw GIF is limited to
	    		// POST_MAX_SIZE, 1000 * 1024 = 1,024,000 bytes.
	    		if (mPostAddrId == R.string.addr_acs_cnt_reg ||
	    				mPostAddrId == R.string.addr_rdr_cnt_reg ||
	    				mPostAddrId == R.string.addr_article_icon ||
	    				mPostAddrId == R.string.addr_article_category ||
	    				mPostAddrId == R.string.addr_readclip_icon) {
		    		int gifFrames = ImageUtils.getBmpSizeMax(data);
		    		if ( gifFrames > 20 ) {
		    			Log.i(TAG + "getPictData()", "image is too large.");
			    		throw new Exception(getString(R.string.msg_large_gif_image_frame));
			    	}
	    		} else {
	    			if (data.length > POST_MAX_SIZE) {
		    			Log.i(TAG + "getPictData()", "selected image is too large.");
			    		throw new Exception(getString(R.string.msg_large_gif_image_size));
			    	}
	    		}
	    		strPictData = CryptUtils.asHex(data);
			} else {
				// コミュニティ等への画像投稿はGIF形式のみ
				if ( mPostAddrId == R.string.addr_acs_cnt_reg ||
	    				mPostAddrId == R.string.addr_rdr_cnt_reg ||
	    				mPostAddrId == R.string.addr_article_icon ||
	    				mPostAddrId == R.string.addr_article_category ||
	    				mPostAddrId == R.string.addr_readclip_icon ||
	    				mPostAddrId == R.string.addr_line ||
	    				mPostAddrId == R.string.addr_album_line) {
					// These targets take only GIF, so any other type is refused; clearing the URI
					// first means the same picture is not loaded again.
					mUriPicture = null;

					Log.i(TAG + "getPictData()", "image is Not GIF.");
		    		throw new Exception(getString(R.string.msg_select_gif_image));
		    	}

				// 通常のアップロードは動的に圧縮されるため、最大値のチェックはしない。
				bitmap = ImageUtils.uri2ResizeBitmap(mContext, mUriPicture);
	    		// The resized bitmap is also kept as the preview, so the preview shows the
	    		// downsized image.
	    		strPictData = ImageUtils.bitmap2HexData(bitmap);

	    		mUriPicture = null;
			}

	    	// An empty hex string means the image could not be read or encoded.
	    	if ("".equals(strPictData)) {
	    		Log.e(TAG+"getPictData()","BitmapData is null...");
	    		throw new Exception(getString(R.string.msg_destroy_image));
	    	}

	    	// From here sizes count characters of the hex string, not bytes of the image.
	    	datasize = strPictData.length();
	    	Log.i(TAG + "getPictData()", "datasize = " + Integer.toString(datasize));

	    	// Single-picture targets keep at most one entry: the earlier picture and its preview
	    	// are dropped so the new one replaces them. Album, sub-image and the two registration
	    	// targets accumulate pictures instead.
	    	if (mStrPictDataArray.isEmpty() == false &&
	    			mPostAddrId != R.string.addr_album &&
	    			mPostAddrId != R.string.addr_album_friend &&
	    			mPostAddrId != R.string.addr_album_good_friend &&
	    			mPostAddrId != R.string.addr_sub_img &&
	    			mPostAddrId != R.string.addr_acs_cnt_reg &&
	    			mPostAddrId != R.string.addr_rdr_cnt_reg ) {
	    		mStrPictDataArray.remove(0);
	    		mBmpPreviewArray.remove(0);
	    	}

	    	 // データサイズの合算し、API-ACTIONの最大値を越えるケースをチェック
			Iterator it = mStrPictDataArray.iterator();
	    	while ( it.hasNext() ) {
	    		totaldatasize += ((String)it.next()).length();
	    	}
	    	totaldatasize += datasize;
	    	Log.i(TAG + "getPictData()", "total data size = "+totaldatasize);
			// Example: two stored pictures of 1,000,000 characters each plus a new one of
			// 1,100,000 give 3,100,000, above 3000 * 1024 = 3,072,000, so the new picture is
			// refused and the stored ones stay.
			if (totaldatasize > 3000 * 1024) {
				Log.i(TAG + "getPictData()", "Total image size is too large.");
	    		throw new Exception(getString(R.string.msg_size_over_images));
			}

			// The hex data and its preview are appended together so the two lists stay paired by
			// index.
			mStrPictDataArray.add(strPictData);

			// GIFアニメーションを対応するため、リサイズ前画像を使用する
			if (bitmap == null) {
				// bitmap is null only on the GIF path, so the preview is decoded back from the
				// unresized GIF data; an empty byte array adds no preview, which the check below
				// catches if the list is left empty.
				byte[] data = CryptUtils.asByteArray(strPictData);
				if (data.length > 0) {
					Bitmap bitmap2 = BitmapFactory.decodeByteArray(data, 0, data.length);
					mBmpPreviewArray.add(bitmap2);
				}
			} else {
				mBmpPreviewArray.add(bitmap);
			}
    	}

    	// Also reached when no URI was pending: the call then only confirms that earlier pictures
    	// are still loaded.
    	if (mStrPictDataArray.isEmpty() == true || mBmpPreviewArray.isEmpty() == true) {
    		Log.e(TAG + "getPictData()","BitmapData is null...");
    		throw new Exception(getString(R.string.msg_destroy_image));
       	}

    	Log.i(TAG + "getPictData()", "Success!! total data size = " + totaldatasize);
    }

	/* (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity's window.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * 写真・選択・キャンセル　ダイアログの表示.
	 * @param act
	 */
	private void showPhotoOrGallary(Activity act) {
		// ダートダイアログを消す
    	if (mDialog != null ) {
    		// Only one dialog is tracked in mDialog, so any open one is closed before a new one
    		// takes its place.
    		mDialog.dismiss();
    		mDialog = null;
    	}

    	String mediastate = Environment.getExternalStorageState();
    	// The chooser is offered only when external storage is mounted; otherwise an error dialog
    	// is shown and the method returns.
    	if( !Environment.MEDIA_MOUNTED.equals(mediastate) ) {
    		super.showDialog(this, getString(R.string.title_error), getString(R.string.msg_not_insert_sd));
			return; // EXIT
    	}

    	// ラベル、メッセージの設定
    	AlertDialog.Builder builder = new AlertDialog.Builder(act);
    	ArrayList<String> msgArray ;
    	// Line targets label the dialog with the post address, all others with the subject;
    	// selectDlgMsg's list gives the title at index 0 and the message at index 1.
    	if ( mPostAddrId == R.string.addr_line || mPostAddrId == R.string.addr_album_line){
    		msgArray = UtilCommon.selectDlgMsg(mPostAddrId, UtilCommon.DLGID_CAM_OR_GAL, mStrPostAddr,this);
    	}else {
    		msgArray = UtilCommon.selectDlgMsg(mPostAddrId, UtilCommon.DLGID_CAM_OR_GAL, mStrPostSubject,this);
    	}
    	builder.setTitle(msgArray.get(0));
    	builder.setMessage(msgArray.get(1));
    	// 背景領域を押下されるとダイアログが引っ込むようにする
    	builder.setCancelable(true);

		// The camera button is left out for the targets whose non-GIF pictures getPictData
		// refuses, so those targets get the gallery only.
		if (mPostAddrId != R.string.addr_acs_cnt_reg &&
				mPostAddrId != R.string.addr_rdr_cnt_reg &&
				mPostAddrId != R.string.addr_article_icon &&
				mPostAddrId != R.string.addr_article_category &&
				mPostAddrId != R.string.addr_readclip_icon &&
				mPostAddrId != R.string.addr_line &&
				mPostAddrId != R.string.addr_album_line) {
			// 「写真」ボタン
			builder.setPositiveButton(getString(R.string.lbl_camera), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					callCamera();

					// RESULT_OKを返す
					act.setResult(RESULT_OK);
				}
			});
		}

		// 「選択」ボタン
		builder.setNeutralButton(getString(R.string.lbl_gallery), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// ギャラリー呼び出し
				callGallary();
				// RESULT_OKを返す
			    act.setResult(RESULT_OK);
			}
		});
    	// 「キャンセル」ボタン
		builder.setNegativeButton(getString(R.string.btn_Cancel), new OnClickCancel(act, RESULT_CANCELED));
		// 外部タッチ、戻るボタンを押したとき
		builder.setOnKeyListener(new OnKeyBack(act));

		// モーダル表示
		mDialog = builder.create();
		mDialog.show();
    }

    /**
     * 写真ダイアログの表示.
     * @param act
     */
    private void showPhotoDialog(final Activity act) {
    	// ダートダイアログを消す
    	if (mDialog != null) {
    		mDialog.dismiss();
    		mDialog = null;
    	}

        LayoutInflater inflater = LayoutInflater.from(mContext);

        //layout xmlからInflateしてViewを作成
        View sumView = inflater.inflate(R.layout.imagesum, (ViewGroup)findViewById(R.id.ScrollView_Sum));

        ArrayList<ImageView> sumImgViewArray = new ArrayList<ImageView>();

        // 画像表示範囲の設定
        ((LinearLayout) sumView.findViewById(R.id.LinearLayout_Sum)).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    	lp.topMargin = 5;

        // One ImageView per loaded preview, in the order the pictures were added.
        for ( int i = 0; i < mBmpPreviewArray.size(); i++) {
        	// Relies on the preview ImageView ids running in sequence from R.id.ImageView_Sum01. The
        	// layout must therefore hold at least as many image views as there can be previews: up
        	// to 5 for albums and up to 10 for the registration targets.
        	ImageView sum = (ImageView)sumView.findViewById(R.id.ImageView_Sum01 + i);
        	sum.setImageBitmap(mBmpPreviewArray.get(i));
        	sum.setLayoutParams(lp);
        	sumImgViewArray.add(sum);
        }
        // モーダル形式でダイアログ表示
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setView(sumView);

		ArrayList<String> msgArray ;
    	if ( mPostAddrId == R.string.addr_line || mPostAddrId == R.string.addr_album_line){
    		msgArray = UtilCommon.selectDlgMsg(mPostAddrId, UtilCommon.DLGID_POST, mStrPostAddr,this);
    	}else {
    		msgArray = UtilCommon.selectDlgMsg(mPostAddrId, UtilCommon.DLGID_POST, mStrPostSubject,this);
    	}

		builder.setTitle(msgArray.get(0));
		// 「OK」ボタン
		builder.setPositiveButton(msgArray.get(1), new DialogInterface.OnClickListener() {
			// 所定の処理の実行
			public void onClick(DialogInterface dialog, int whichButton) {
				// The post starts on its own thread before finish(), so it carries on after this
				// activity closes and reports back through mHandler and a notification.
				startThread();
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();

				// 呼び出し元にもRESULT_OKを返す
			    act.setResult(RESULT_OK);
			}
		});

		// The neutral button depends on the target: album and sub-image targets offer Add while
		// under 5 pictures, the two registration targets offer Add while under 10, and the rest
		// offer Reselect. Example: an album with 5 pictures gets no neutral button.
		if ( mPostAddrId == R.string.addr_album || mPostAddrId == R.string.addr_album_friend ||
				mPostAddrId == R.string.addr_album_good_friend ||
				mPostAddrId == R.string.addr_sub_img) {
			// 「追加」ボタン(5枚未満)
	        if ( mStrPictDataArray.size() < 5 ) {
	        	builder.setNeutralButton(getString(R.string.btn_add), new DialogInterface.OnClickListener() {
					// 所定の処理の実行
					public void onClick(DialogInterface dialog, int whichButton) {
						// Returning to the chooser keeps the loaded lists, so the next onResume
						// appends the new picture to them.
						showPhotoOrGallary(act);
						act.setResult(RESULT_OK);
					}
				});
	        }

		} else 	if (mPostAddrId != R.string.addr_acs_cnt_reg &&
				mPostAddrId != R.string.addr_rdr_cnt_reg ) {
			// 「選択しなおす」ボタン
			builder.setNeutralButton(getString(R.string.btn_reselect), new DialogInterface.OnClickListener() {
				// 所定の処理の実行
				public void onClick(DialogInterface dialog, int whichButton) {
					// For these targets getPictData drops the earlier entry, so the newly chosen
					// picture replaces it.
					showPhotoOrGallary(act);
					act.setResult(RESULT_OK);
				}
			});
		} else {
			if ( mStrPictDataArray.size() < 10 ) {
				// 「追加」ボタン
				builder.setNeutralButton(getString(R.string.btn_add), new DialogInterface.OnClickListener() {
					// 所定の処理の実行
					public void onClick(DialogInterface dialog, int whichButton) {
						showPhotoOrGallary(act);
						act.setResult(RESULT_OK);
					}
				});
			}
		}
        // 「キャンセル」ボタン
		builder.setNegativeButton(getString(R.string.btn_Cancel), new OnClickCancel(act, RESULT_CANCELED));
		// 外部タッチ、戻るボタンを押したとき
		builder.setOnKeyListener(new OnKeyBack(act));
		builder.setCancelable(true);

		// モーダル表示
		mDialog = builder.create();
		mDialog.show();
    }

    // 投稿処理の開始
    private void startThread() {
    	// The start toast is shown on the caller's thread before the worker begins; run() reports
    	// only through notifications and the handler.
    	String toastText = "";
    	if ( mPostAddrId == R.string.addr_line || mPostAddrId == R.string.addr_album_line){
    		toastText = UtilCommon.selectToastMsg(mPostAddrId, UtilCommon.TSTID_POST_START, mStrPostAddr, this);
    	}else {
    		toastText = UtilCommon.selectToastMsg(mPostAddrId, UtilCommon.TSTID_POST_START, mStrPostSubject, this);
    	}

    	final String toastTextFinal = toastText;
    	// Toastは投稿スレッド開始前に表示する
    	Toast.makeText(mContext, toastTextFinal, Toast.LENGTH_LONG).show();

    	//投稿処理開始
    	Thread thread = new Thread(this);
    	thread.start();
    }

    /* (非 Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
	public void run() {
    	String toastText = "";

    	try {
    		// 通信処理
    		HttpResponse response = null;
    		// Blocks this worker thread until the response is returned.
    		response = super.postPhoto(mStrLogin_id, mStrLogin_pw,
    				mContext, new XTorreviaEditConstant(), mStrPostAddr, mStrPostSubject, mStrPostBody, mStrUnique_id, URL_POST_PHOTO);

    		// Success is judged only by a non-empty body: a length of -1, which HttpEntity reports
    		// when the length is unknown, also counts as success.
    		if (response.getEntity().getContentLength() != 0) {
        		if ( mPostAddrId == R.string.addr_line || mPostAddrId == R.string.addr_album_line){
        			toastText = UtilCommon.selectToastMsg(mPostAddrId, UtilCommon.TSTID_POST_SUCCESS, mStrPostAddr, this);
        		}else {
        			toastText = UtilCommon.selectToastMsg(mPostAddrId, UtilCommon.TSTID_POST_SUCCESS, mStrPostSubject, this);
        		}
    			// ノーティフィケーションを出す
    			super.postNotify('i', TAG+"run()", "Post Success!!", toastText);

    		} else {
    			if ( mPostAddrId == R.string.addr_line || mPostAddrId == R.string.addr_album_line){
    				toastText = UtilCommon.selectToastMsg(mPostAddrId, UtilCommon.TSTID_POST_FAILURE, mStrPostAddr, this);
    			}else {
    				toastText = UtilCommon.selectToastMsg(mPostAddrId, UtilCommon.TSTID_POST_FAILURE, mStrPostSubject, this);
    			}
    			// ノーティフィケーションを出す
    			super.postNotify('i', TAG+"run()", "Post Failure!!", toastText);

    		}
			// 投稿完了をハンドラへ通知
			mHandler.sendEmptyMessage(mPostAddrId);
		} catch (Exception e) {
			if ( mPostAddrId == R.string.addr_line || mPostAddrId == R.string.addr_album_line){
				toastText = UtilCommon.selectToastMsg(mPostAddrId, UtilCommon.TSTID_POST_FAILURE, mStrPostAddr, this);
			}else {
				toastText = UtilCommon.selectToastMsg(mPostAddrId, UtilCommon.TSTID_POST_FAILURE, mStrPostSubject, this);
			}
			// ノーティフィケーションを出す
			super.postNotify('i', TAG+"run()", "Post failure!?\u3000" + e.toString(), toastText + System.getProperty("line.separator") + e.getMessage());

			// The target id is sent whether the body was empty or not; only an exception sends -1.
			mHandler.sendEmptyMessage(-1);
		}

		// State is cleared in every outcome, so a later onResume starts again at the chooser.
		mUriPicture = null;
		mStrPictDataArray.clear();
		mBmpPreviewArray.clear();
	}
}
