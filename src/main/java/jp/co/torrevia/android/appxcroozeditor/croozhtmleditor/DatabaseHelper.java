/*
 * Creates and opens the local SQLite database that records decoration images per blog, in a single
 * table whose column names are public constants for other code to query.
 */
package jp.co.torrevia.android.appxcroozeditor.croozhtmleditor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {//データーベース作成・データーベース操作用クラス
	private static final String DATABASE_NAME = "DECOME_DATABASE.db";//データーベース名
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, and
	 * onUpgrade as written changes nothing.
	 */
	private static final int DATABASE_VERSION = 1;//データーベースバージョン
	public static final String DECOME_TABLE = "DECOME_TABLE";//テーブル名
	public static final String FIELD_BLOG_ID = "BLOG_ID";//ブログIDのフィールド名
	public static final String FIELD_DECOME_ID = "DECOME_ID";//デコメIDのフィールド名
	public static final String FIELD_DECOME_CATEGORY = "DECOME_CATEGORY";//カテゴリのフィールド名
	public static final String FIELD_DECOME_HISTORY = "DECOME_HISTORY";//履歴のフィールド名
	public static final String FIELD_NEW_FLAG = "NEW_FLAG";//NEWフラグのフィールド名
	public static final String FIELD_MY_DECOME_FLAG = "MY_DECOME_FLAG";//マイデコフラグのフィールド名
	public static final String FIELD_FILE_PATH = "FILE_PATH";//ファイルパスのフィールド名
	public static final String FIELD_DOWNLOAD_URL = "DOWNLOAD_URL";//ダウンロードURLのフィールド名
	public static final String FIELD_ORIGINAL_TAG = "ORIGINAL_TAG";//デコメ用imgタグのフィールド名

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The CREATE runs in a transaction; if it throws, the error is only logged and
		// endTransaction rolls back, leaving the database without DECOME_TABLE.
		db.beginTransaction();
		try {
			// Every column except DECOME_HISTORY is NOT NULL, so inserts must supply all of them;
			// _id is assigned automatically.
			String sql1="CREATE TABLE " + DECOME_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ FIELD_BLOG_ID + " TEXT NOT NULL,"
					+ FIELD_DECOME_ID + " TEXT NOT NULL,"
					+ FIELD_DECOME_CATEGORY + " INTEGER NOT NULL,"
					+ FIELD_DECOME_HISTORY + " TEXT,"
					+ FIELD_NEW_FLAG + " INTEGER NOT NULL,"
					+ FIELD_MY_DECOME_FLAG + " INTEGER NOT NULL,"
					+ FIELD_FILE_PATH + " TEXT NOT NULL,"
					+ FIELD_DOWNLOAD_URL + " TEXT NOT NULL,"
					+ FIELD_ORIGINAL_TAG + " TEXT NOT NULL );";
			db.execSQL(sql1);
	        db.setTransactionSuccessful();
		} catch (Exception e){
			Log.d("decomeDL",e.toString());
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
