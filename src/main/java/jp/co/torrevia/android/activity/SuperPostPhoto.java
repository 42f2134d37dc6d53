/*
 * Base screen for posting photos. It starts the camera or the gallery picker and keeps the chosen
 * image's URI in mUriPicture. postPhoto then sends a form with encrypted login values and the
 * picture strings held in mStrPictDataArray. callCamera first inserts an empty MediaStore row for
 * the camera to write into, and onActivityResult either keeps that URI or deletes the row. The
 * dialog OK button, the back key and the two listener classes all end by setting RESULT_CANCELED
 * and finishing; the listeners also clear the held pictures. postNotify needs mHandler to be set
 * before it is called.
 */
package jp.co.torrevia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import jp.co.torrevia.android.libs.AccessUtils;
import jp.co.torrevia.android.libs.CryptUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <br>SuperPostPhotoクラス</br>
 * ＜目的＞<br></br>
 * 　写真投稿画面の親クラス<br></br>
 * ＜機能＞<br></br>
 * 　他の拡張クラスから呼び出す。<br></br>
 * <br></br>
 */
public class SuperPostPhoto extends Activity {

    /**
     * TAG is a prefix joined to method names in log tags, such as TAG + "onKeyDown". Because it is
     * static, every instance and subclass shares one value.
     */
    protected static String TAG = "";
    /**
     * mContext and mNm are static, so every screen of this class shares one value of each.
     * postNotify shows its toast with mContext, and postPhoto hands both to AccessUtils.doPost.
     */
    protected static Context mContext;

    protected static NotificationManager mNm;

    protected Handler mHandler;

    /**
     * Holds the last chosen image: either the MediaStore row made by callCamera or the URI
     * returned by the picker. It goes back to null on cancel.
     */
    protected Uri mUriPicture = null;
    /**
     * Picture strings and their preview bitmaps are kept as parallel lists, and every clear in
     * this class empties both together.
     */
    protected ArrayList<String> mStrPictDataArray = new ArrayList<String>();
    protected ArrayList<Bitmap> mBmpPreviewArray = new ArrayList<Bitmap>();
    
    /**
     * Only one dialog is held at a time; showDialog dismisses the previous one before building
     * another.
     */
    protected AlertDialog mDialog = null;

    protected void callCamera(){
    	Log.d("SUPER", "SuperPostPhoto callCamera START");
        // カメラを起動
        ContentValues values = new ContentValues();
        // The millisecond timestamp gives each capture its own title.
        values.put(MediaStore.Images.Media.TITLE, "PF_"+System.currentTimeMillis()+".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The row is inserted before capture so its URI can go into EXTRA_OUTPUT. The camera app
        // then writes the full image to that row instead of returning a thumbnail in the result
        // Intent.
        mUriPicture = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriPicture);
        // REQUEST_CAMERA is the camera path in onActivityResult; changing it here requires
        // changing the case there too.
        startActivityForResult(intent, AppConstant.REQUEST_CAMERA);
    }
    
    protected void callGallary(){
    	Log.d("SUPER", "SuperPostPhoto callGallary START");
        // ギャラリーを起動
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 4 marks the picker, and onActivityResult matches the literal 4, so the two
        // must change together.
        startActivityForResult(intent, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d("SUPER", "SuperPostPhoto onActivityResult START");
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // カメラ
            case AppConstant.REQUEST_CAMERA:
                // On success the camera has already written into mUriPicture, so the URI is kept
                // and data is not read.
                return;

                // ギャラリー
            case 4:
                // The picker returns the chosen image's URI in the result Intent.
                mUriPicture = data.getData();
                return;

            default:
                break;
            }
        }
        // Reached on any non-OK result or unknown request code, so a cancelled capture never
        // leaves a stale URI behind, nor the empty row that callCamera inserted.
        if (requestCode == AppConstant.REQUEST_CAMERA && mUriPicture != null) {
            getContentResolver().delete(mUriPicture, null, null);
        }
        mUriPicture = null;
    }

    /**
     * The OK button cancels and finishes this activity, not act; act only supplies the dialog's
     * context.
     */
    protected void showDialog(Activity act, String title, String msg) {
    	Log.d("SUPER", "SuperPostPhoto showDialog START");
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent i = new Intent();
                setResult(RESULT_CANCELED, i);
                finish();
            }
        });
        mDialog = alertDialog.create();
        mDialog.show();
    }
    
    /**
     * Builds a form post and returns the server response from AccessUtils.doPost. Any exception is
     * logged and rethrown unchanged, so callers must handle the failure.
     */
    protected HttpResponse postPhoto(String loginId, String loginPw,  Context c, AppConstant constant, String postId, String subject, String body, String uniqueId, String apiUrl) throws Exception {
        HttpResponse res = null;
    	List<NameValuePair> kw = new ArrayList<NameValuePair>();
        try {
            // ログイン情報を暗号化
            String enc = CryptUtils.encrypt(loginId, c.getString(constant.getSeqletKey2()));
            // Both login values are encrypted with the same key string, read from resources by the
            // id that constant supplies.
            String enc2 = CryptUtils.encrypt(loginPw, c.getString(constant.getSeqletKey2()));

            // データを設定
            kw.add(new BasicNameValuePair("_encr_login_id", enc));
            kw.add(new BasicNameValuePair("_encr_login_pw", enc2));
            kw.add(new BasicNameValuePair("postaddr",postId));
            kw.add(new BasicNameValuePair("subject", subject));
            kw.add(new BasicNameValuePair("body", body));
            Log.i( TAG + "postPhoto", "subject = " + subject);
            Log.i( TAG + "postPhoto", "body = " + body);
            
            int size = mStrPictDataArray.size();
            // imgnum tells the server how many img_ fields follow. With two pictures the list gets
            // imgnum=2, img_1 and img_2, numbered from 1 in list order. An empty list sends only
            // imgnum=0.
            kw.add(new BasicNameValuePair("imgnum", Integer.toString(size)));
            int num = 1;
            for(String data: mStrPictDataArray){
            	kw.add(new BasicNameValuePair("img_" + Integer.toString(num), data));
            	num += 1;
            }
            

            // doPost receives the static mContext and mNm, not the c argument.
            res = AccessUtils.doPost(apiUrl,kw,mContext,constant,mNm,uniqueId);
            
        } catch (FileNotFoundException e) {
        	Log.e(TAG + "postPhoto", e.toString());
            e.printStackTrace();
            // Both handlers log and rethrow the same exception object, so the caller sees its
            // original type.
            throw e;
        } catch (Exception e) {
        	Log.e(TAG + "postPhoto", e.toString());
            e.printStackTrace();
            throw e;
        }

        return res;
    }


    /**
     * Back is consumed by returning true and ends the screen with RESULT_CANCELED and an empty
     * Intent; the later setResult replaces the first. Any other key goes to the Activity default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.d("SUPER", "SuperPostPhoto onKeyDown START");
        boolean result = true;

        // Returnキーが押された場合
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i(TAG + "onKeyDown", "KEYCODE_BACK Pushed!");
            setResult(RESULT_CANCELED);
            Intent i = new Intent();
            setResult(RESULT_CANCELED, i);
            finish();
        } else {
            // 上記以外の処理
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    // ログを出力し、メッセージをトースト表示する
    protected void postNotify(final char logId, final String tag, final String log, final String msg) {
    	Log.d("SUPER", "SuperPostPhoto postNotify START");
        // Logging and the toast run later on mHandler's thread, so a worker thread can call this
        // when mHandler is tied to the main looper.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (logId) {
                case 'd':
                    Log.d(tag, log);
                    break;
                case 'e':
                    Log.e(tag, log);
                    break;
                case 'i':
                    Log.i(tag, log);
                    break;
                case 'w':
                    Log.w(tag, log);
                    break;
                // Any logId other than d, e, i or w logs at verbose level.
                default:
                    Log.v(tag, log);
                    break;
                }
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Dialog button listener that drops the held picture data and cancels the screen. It sets the
     * result on both this activity and mAct.
     */
    public class OnClickCancel implements DialogInterface.OnClickListener {
        int mKind = 0;
        Activity mAct;

        public OnClickCancel(Activity act, int i) {
            mAct = act;
            mKind = i;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            mUriPicture = null;
            // The preview list is cleared only together with the data list, keeping the two the
            // same length.
            if (mStrPictDataArray.size() > 0) {
                mStrPictDataArray.clear();
                mBmpPreviewArray.clear();
            }
            Intent i = new Intent();
            setResult(RESULT_CANCELED, i);
            finish();
            mAct.setResult(RESULT_CANCELED);
        }
    }

    /**
     * Handles the back key on a dialog the same way OnClickCancel handles its button.
     */
    public class OnKeyBack implements DialogInterface.OnKeyListener {
        Activity mAct;

        public OnKeyBack(Activity act) {
            mAct = act;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean result = false;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Log.i(TAG + "onKey", "KEYCODE_BACK Pushed!");
                setResult(RESULT_CANCELED);
                mUriPicture = null;
                if (mStrPictDataArray.size() > 0) {
                    mStrPictDataArray.clear();
                    mBmpPreviewArray.clear();
                }
                Intent i = new Intent();
                setResult(RESULT_CANCELED, i);
                finish();
                mAct.setResult(RESULT_CANCELED);
                // Only back is consumed; returning false for other keys lets the dialog handle
                // them as usual.
                result = true;
            }
            return result;
        }
    }

}
