/*
 * Holds one draft post: title, body, created date, and three ints for the category ID, the
 * friends-only flag and the key number.
 */
package jp.co.torrevia.android.appxcroozeditor.croozhtmleditor;

/**
 * 下書き(Post.json)の内容.
 * 本文だけは""から始まる(新しい下書きの本文をPostActivityが getBody().equals("") で調べるため).
 * タイトルと作成日時は読まれる前に設定される.
 */
public class DraftBean {
	/**
	 * Title and created date start as null, unlike body, so reading them before they are set gives
	 * null.
	 */
	private String title;
	private String body = "";
	private String createdDate;
	private int category_id;
	/**
	 * Kept as an int rather than a boolean; it and the other two ints default to zero until set.
	 */
	private int is_friend_only;
	private int key_no;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int categoryId) {
		category_id = categoryId;
	}

	public int getIs_friend_only() {
		return is_friend_only;
	}

	public void setIs_friend_only(int isFriendOnly) {
		is_friend_only = isFriendOnly;
	}

	public int getKey_no() {
		return key_no;
	}

	public void setKey_no(int keyNo) {
		key_no = keyNo;
	}
}
