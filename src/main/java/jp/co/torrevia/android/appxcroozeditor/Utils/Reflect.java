/*
 * Calls a Camera.Parameters method through reflection so the code can run on devices whose API
 * level lacks it.
 */
package jp.co.torrevia.android.appxcroozeditor.Utils;

import android.hardware.Camera;
import android.hardware.Camera.Size;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 端末のAPIレベルによって無いメソッドをリフレクションで呼ぶ.
 */
public class Reflect {

	/**
	 * Camera.Parameters#getSupportedPreviewSizes(). メソッドが無い場合はnull.
	 */
	@SuppressWarnings("unchecked")
	public static List<Size> getSupportedPreviewSizes(Camera.Parameters parameters) {
		try {
			Method method = Camera.Parameters.class.getMethod("getSupportedPreviewSizes");
			return (List<Size>) method.invoke(parameters);
		} catch (Exception e) {
			// Any failure yields null, whether the method is missing or the call itself throws, so
			// callers must check the result for null.
			return null;
		}
	}
}
