/*
 * Serializable holder for one blog's login values (id, password, unique id, connection flag) and
 * its attributes, such as name, title, genre, sort order and sharing ids. It has no logic: each
 * field has a plain getter and setter, and fields start as empty strings or -1 until set. Being
 * Serializable, a whole object can be put in an Intent extra or written to a stream.
 */
package jp.co.torrevia.android.appxcroozeditor;

import java.io.Serializable;

public class BlogData implements Serializable{
	
	/**
	 * The id is fixed, so serialized copies stay readable after compatible changes to the class.
	 * Changing the value makes older copies fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -3967978866947521152L;
	/**
	 * The login id and password are plain strings and are serialized along with the rest of the
	 * object.
	 */
	private String strId = "";
	private String strPass = "";
	private String strUniqueId = "";
	/**
	 * Stays false until setConect is called.
	 */
	private boolean conect = false;
	
	/**
	 * Int fields start at -1 rather than 0.
	 */
	private int blog_genre_id = -1;
	private String blogName = "";
	private String blogId = "";
	private String createTime = "";
	private String blogTitle = "";
	/**
	 * imageCopyFlg is a String, unlike the int flags below, so callers compare it as text.
	 */
	private String imageCopyFlg = "";
	/**
	 * createUnixtime is an int, so it holds only values within the int range; createTime keeps a
	 * time separately as text.
	 */
	private int createUnixtime = -1;
	private int visibleFlg = -1;
	private int blogSortNo = -1;
	private int shareBlogMemberFlg = -1;
	private int shareBlogId = -1;

	public String getStrId() {
		return strId;
	}

	public void setStrId(String strId) {
		this.strId = strId;
	}

	public String getStrPass() {
		return strPass;
	}

	public void setStrPass(String strPass) {
		this.strPass = strPass;
	}

	public String getStrUniqueId() {
		return strUniqueId;
	}

	public void setStrUniqueId(String strUniqueId) {
		this.strUniqueId = strUniqueId;
	}

	public boolean isConect() {
		return conect;
	}

	public void setConect(boolean conect) {
		this.conect = conect;
	}

	public int getBlog_genre_id() {
		return blog_genre_id;
	}

	public void setBlog_genre_id(int blog_genre_id) {
		this.blog_genre_id = blog_genre_id;
	}

	public String getBlogName() {
		return blogName;
	}

	public void setBlogName(String blogName) {
		this.blogName = blogName;
	}

	public String getBlogId() {
		return blogId;
	}

	public void setBlogId(String blogId) {
		this.blogId = blogId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getBlogTitle() {
		return blogTitle;
	}

	public void setBlogTitle(String blogTitle) {
		this.blogTitle = blogTitle;
	}

	public String getImageCopyFlg() {
		return imageCopyFlg;
	}

	public void setImageCopyFlg(String imageCopyFlg) {
		this.imageCopyFlg = imageCopyFlg;
	}

	public int getCreateUnixtime() {
		return createUnixtime;
	}

	public void setCreateUnixtime(int createUnixtime) {
		this.createUnixtime = createUnixtime;
	}

	public int getVisibleFlg() {
		return visibleFlg;
	}

	public void setVisibleFlg(int visibleFlg) {
		this.visibleFlg = visibleFlg;
	}

	public int getBlogSortNo() {
		return blogSortNo;
	}

	public void setBlogSortNo(int blogSortNo) {
		this.blogSortNo = blogSortNo;
	}

	public int getShareBlogMemberFlg() {
		return shareBlogMemberFlg;
	}

	public void setShareBlogMemberFlg(int shareBlogMemberFlg) {
		this.shareBlogMemberFlg = shareBlogMemberFlg;
	}

	public int getShareBlogId() {
		return shareBlogId;
	}

	public void setShareBlogId(int shareBlogId) {
		this.shareBlogId = shareBlogId;
	}
	
}
