/*
 * Holds one decoration image from an image list as a JSON parser fills it: an integer ID, a URL
 * string and a tag string, each behind its own getter and setter.
 */
package jp.co.torrevia.android.appxcroozeditor.TorreviaAPI;

/**
 * JSONパーサー用ベースクラス<br>
 * デコレーション画像一覧の1件
 * 
 */
public class ImageListBean {
	private int img_id;
	private String img_url;
	private String img_original_tag;

	public int getImg_id() {
		return img_id;
	}

	public void setImg_id(int imgId) {
		img_id = imgId;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String imgUrl) {
		img_url = imgUrl;
	}

	public String getImg_original_tag() {
		return img_original_tag;
	}

	public void setImg_original_tag(String imgOriginalTag) {
		img_original_tag = imgOriginalTag;
	}

}
