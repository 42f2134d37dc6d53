/*
 * Scales a bitmap to nine tenths of the default display's width, keeping its aspect ratio.
 */
package jp.co.torrevia.android.appxcroozeditor.Utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Display;

/**
 * エディタ用の画像ユーティリティ.
 */
public class ImageUtils {

	/**
	 * 画像を表示幅の9割の幅に縮小する(縦横比は保つ).
	 */
	public static Bitmap resizeBitmapToDisplaySize(Activity activity, Bitmap source) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = (int) (display.getWidth() * 0.9);
		// Integer math: a 400x300 source on a 720-wide display gives width 648 and height
		// 300*648/400 = 486.
		int height = source.getHeight() * width / source.getWidth();
		return Bitmap.createScaledBitmap(source, width, height, true);
	}
}
