/*
 * Provides static image helpers: read a content URI into bytes, decode those bytes into a bitmap
 * that is downsampled when large, compress a bitmap to JPEG and hex-encode it, save downloaded
 * bytes to storage and register them with the media store, and build a rotated thumbnail for a
 * stored picture. uri2ResizeBitmap chains uri2data, getBmpSizeMax and one final decode, and
 * saveDownloadFile takes its file name from fileNameOf. No state is shared between calls; the two
 * constants only set a size cap and a copy-buffer length.
 */
package jp.co.torrevia.android.libs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 画像関連の共通サービスクラス.
 */
public class ImageUtils {
    // 画像サイズの最大値
    private static final int POST_MAX_SIZE = 640;
    // 共通のバッファサイズ
    private static final int BUF_SIZE = 1024;

    /**
     * image uri to resized bitmap
     * 
     * @param context
     *            Context
     * @param uriPict
     *            Uri
     * @return 圧縮済みBitmap
     */
    public static Bitmap uri2ResizeBitmap(final Context context, final Uri uriPict) {

        // Stays null when the URI yields no bytes or the decoder rejects them, so callers must
        // handle a null result.
        Bitmap bmpImageFile = null;

        byte[] imageFile = uri2data(context, uriPict);
        if (imageFile != null && imageFile.length > 0) {
            // 取得した画像の長い方の辺の長さを判定
            BitmapFactory.Options option = new BitmapFactory.Options();
            int sizeMax = getBmpSizeMax(imageFile);
            // Only images whose longer side exceeds 640 are sampled down. For a 1600 px side, 1600
            // / 640 + 2 = 4, so the decoder keeps about one pixel in four along each side, near
            // 400 px. Undecodable bytes measure -1, skip this step, and then decodeByteArray
            // returns null.
            if (POST_MAX_SIZE < sizeMax) {
                // 投稿画像サイズの制限を超えた場合には画像を縮小
                option.inSampleSize = sizeMax / POST_MAX_SIZE + 2;
            }
            option.inJustDecodeBounds = false;
            bmpImageFile = BitmapFactory.decodeByteArray(imageFile, 0, imageFile.length, option);
        }

        return bmpImageFile;

    }

    /**
     * 取得した画像の長い方の辺の長さを判定.
     * 
     * @param imageData
     *            byte[]
     * @return 長い方の辺の長さ
     */
    public static int getBmpSizeMax(byte[] imageData) {
        // An empty array gives 0 without decoding; the array itself must not be null, which
        // uri2ResizeBitmap checks before calling.
        int bmpSizeMax = 0;
        if (imageData.length > 0) {
            BitmapFactory.Options option = new BitmapFactory.Options();
            // Bounds-only mode fills outWidth and outHeight without allocating pixels. If the
            // bytes can't be decoded, both are -1 and so is the result.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imageData, 0, imageData.length, option);
            bmpSizeMax = Math.max(option.outWidth, option.outHeight);
        }

        return bmpSizeMax;
    }

    /**
     * uri to byte[].
     * 
     * @param context
     *            Context
     * @param uriPict
     *            Uri
     * @return byte[]
     */
    public static byte[] uri2data(final Context context, final Uri uriPict) {

        // Stays null if opening or reading throws; uri2ResizeBitmap treats null and an empty array
        // alike.
        byte[] rtnBuf = null;
        byte[] buf = new byte[BUF_SIZE];
        InputStream is = null;
        ByteArrayOutputStream out = null;

        try {
            is = context.getContentResolver().openInputStream(uriPict);

            out = new ByteArrayOutputStream();
            int size = -1;
            // Copies in 1024-byte chunks until read reports end of stream; a zero-length read also
            // ends the loop.
            while ((size = is.read(buf)) > 0) {
                out.write(buf, 0, size);
            }
            // Closing a ByteArrayOutputStream has no effect, so toByteArray afterwards still
            // returns every collected byte.
            out.close();
            is.close();
            rtnBuf = out.toByteArray();
        } catch (Exception e) {
            // Any failure, including a null stream from the resolver, ends here: streams are
            // closed quietly and null is returned.
            e.printStackTrace();
            try {
                if (out != null) {
                    out.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e1) {
            }
        }
        return rtnBuf;

    }

    /**
     * Bitmap型からHex文字列型へ変換.
     * 
     * @param source
     *            変換するBitmap型変数
     * @return 変換後のHex文字列型データ
     */
    public static String bitmap2HexData(final Bitmap source) {
        // A null bitmap yields the empty string, not null.
        String rtnData = "";

        if (source != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Re-encodes as JPEG at quality 80 whatever the bitmap's origin; the hex string is
            // built from these compressed bytes.
            source.compress(Bitmap.CompressFormat.JPEG, 80, os);
            rtnData = CryptUtils.asHex(os.toByteArray());

            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rtnData;
    }

    /**
     * ダウンロードしたファイルを所定の保存場所に保存.
     * 
     * @param context
     *            Context
     * @param sourcePath
     *            String
     * @param data
     *            byte[]
     * @param appName
     *            String
     * @return 保存したファイルのパス
     */
    public static String saveDownloadFile(final Context context, final String sourcePath, final byte[] data,
        final String appName)
        throws Exception {

        // Null or empty data is rejected before any directory or file is created.
        if (data == null || data.length <= 0) {
            throw new Exception(context.getString(R.string.msg_destroy_image));
        }

        Uri uri = Uri.parse(sourcePath);
        String fileName = fileNameOf(uri);
        String tmpFilePath;
        // Without mounted external storage, the file goes to the app cache directory. Otherwise it
        // goes to a folder named appName at the external storage root; mkdir creates only that one
        // level.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tmpFilePath = context.getCacheDir() + "/" + fileName;
        } else {
            String tmpDirPath = Environment.getExternalStorageDirectory().toString() + "/" + appName;
            if (!new File(tmpDirPath).exists()) {
                new File(tmpDirPath).mkdir();
            }
            tmpFilePath = tmpDirPath + "/" + fileName;
        }

        // Opening with append false truncates an existing file of the same name, so a repeated
        // download overwrites it.
        File file = new File(tmpFilePath);
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(file, false);
            bos = new BufferedOutputStream(fos, BUF_SIZE);
            ContentValues values = new ContentValues();
            Bitmap bmp;

            // 拡張子からmimeTypeを決める
            values.put(MediaStore.Images.Media.TITLE, fileName);
            // DATA holds the exact path written below, so the media store entry points at this
            // file.
            values.put(MediaStore.Images.Media.DATA, tmpFilePath);
            values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            // Suffix checks are case-sensitive against these exact spellings: "pic.Jpg" matches
            // none of them and is written raw under image/bmp.
            if (tmpFilePath.endsWith(".jpg") ||
                tmpFilePath.endsWith(".JPG") ||
                tmpFilePath.endsWith(".jpeg") ||
                tmpFilePath.endsWith(".JPEG")) {

                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // decodeByteArray returns null on undecodable bytes, and the save fails.
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bmp == null) {
                    throw new IOException("undecodable image");
                }
                // JPEG and PNG data are decoded and re-encoded at quality 100 through the buffered
                // stream, so the saved bytes differ from data.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);

            } else if (tmpFilePath.endsWith(".png") ||
                tmpFilePath.endsWith(".PNG")) {
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bmp == null) {
                    throw new IOException("undecodable image");
                }
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);

            } else if (tmpFilePath.endsWith(".gif") ||
                tmpFilePath.endsWith(".GIF")) {
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
                // GIF and all other data are written unchanged directly to fos, bypassing bos.
                fos.write(data);

            } else {
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/bmp");
                fos.write(data);
            }

            // bos is closed first so its buffered bytes reach fos before fos closes; the media
            // store entry is inserted only after the file is complete.
            bos.close();
            fos.close();

            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (FileNotFoundException e1) {
            // A file that can't be created maps to the generic failure message with the cause's
            // text. Any other IOException, including an undecodable image, maps to the
            // save-failure message.
            e1.printStackTrace();
            throw new Exception(String.format(context.getString(R.string.msg_application_failure_string),
                e1.getLocalizedMessage()));
        } catch (IOException e2) {
            e2.printStackTrace();
            throw new Exception(context.getString(R.string.msg_failure_save_image));
        } finally {
            // 異常時処理
            try {
                // Repeats the closes for paths that threw before the normal closes ran; errors
                // while closing are ignored.
                if (bos != null) {
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }
        // The same path is returned and registered whether it lies in the cache directory or on
        // external storage.
        return tmpFilePath;
    }

    /**
     * URIの最後のパスセグメントからファイル名部分のみを取り出す.
     *
     * @param uri
     *            Uri
     * @return ファイル名
     */
    private static String fileNameOf(final Uri uri) {
        // getLastPathSegment returns a decoded segment, so "a%2Fb.jpg" becomes "a/b.jpg".
        // File.getName then keeps only "b.jpg". A URI with no path gives null, which
        // saveDownloadFile concatenates as the name "null".
        String segment = uri.getLastPathSegment();
        return segment == null ? null : new File(segment).getName();
    }

    /**
     * 画像サムネイル取得メソッド.
     * @param context
     *            Context
     * @param imageUri
     *            Uri
     * @return サムネイルBitmap
     */
    public static Bitmap getThumbnail(final Context context, final Uri imageUri) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] columns = {MediaStore.Images.ImageColumns.DATA};
        // A picture that the store does not know, or whose file cannot be decoded, has no
        // thumbnail (null).
        Cursor cursor = contentResolver.query(imageUri, columns, null, null, null);
        // A null cursor or an empty result gives no thumbnail. The finally block closes the cursor
        // on the early return as well.
        if (cursor == null) {
            return null;
        }
        File path;
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            path = new File(cursor.getString(0));
        } finally {
            cursor.close();
        }
        // Images whose longer side exceeds 340 are sampled by longer / 150 + 1: a 1200 px side
        // gives 9, about 133 px. Smaller images decode at full size.
        final int thumbnailSize = 340;
        final int imageSize = 150;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path.getAbsolutePath(), options);

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        options.inJustDecodeBounds = false;
        if (Math.max(imageWidth, imageHeight) > thumbnailSize) {
            int scale = Math.max(imageWidth, imageHeight) / imageSize + 1;
            options.inSampleSize = scale;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
        }

        Bitmap thumbnail = BitmapFactory.decodeFile(path.getAbsolutePath(), options);
        if (thumbnail == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        int width = thumbnail.getWidth();
        int height = thumbnail.getHeight();
        // Landscape results are rotated 90 degrees so they come out portrait; squares are rotated
        // too.
        if (width >= height) {
            // 回転させて埋め込む
            matrix.postRotate(90);
            thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, width, height, matrix, true);
        }
        return thumbnail;
    }

}
