/*
 * Stores one set of login data (login id, password, unique id and mail address) in a single-row
 * SQLite table. writeDB and readDB both use the fixed key id "0", so each write replaces the
 * previous set and each read returns it.
 */
package jp.co.torrevia.android.libs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
*
* ログイン情報DB処理クラス
*
*/
public class DBHelper extends SQLiteOpenHelper {

	/* Set values */

	private static final String DB_NAME = "applogin.db";
	private static final String DB_TABLE = "login_m";
	private static final int DB_VERSION = 1;

	private static final String KEY_ID = "id";
	private static final String KEY_LOGIN_ID = "login_id";
	private static final String KEY_LOGIN_PW = "login_pw";
	private static final String KEY_UNIQUE_ID = "unique_id";
	private static final String KEY_MAIL_ADDR = "mail_addr";

	private static final String SQL_CREATE_TABLE = "create table if not exists ";
	/**
	 * Only id and login_id have a declared type; the other three columns are untyped.
	 */
	private static final String SQL_CREATE_TABLE_COLUMNS
	= "(" + KEY_ID + " text primary key, " + KEY_LOGIN_ID + " text, " + KEY_LOGIN_PW + ", " + KEY_UNIQUE_ID + ", " + KEY_MAIL_ADDR + ")";

	private static final String SQL_UPDATE_TABLE = "drop table if exists ";


	/**
	* コンストラクタ
	* @param context
	*/
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}


	/**
	* テーブルがDB上に存在していなかった場合のみ、テーブルを作成する
	*/
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE + DB_TABLE + SQL_CREATE_TABLE_COLUMNS);
	}


	/**
	* DBのtableが存在している場合、一度削除して改めて作成する。
	*/
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the table and recreates it empty, so any saved login data is lost.
		db.execSQL(SQL_UPDATE_TABLE + DB_TABLE);
		onCreate(db);
	}


	/**
	 * テーブルにデータを入れる
	 * @param String データ
	 */
	public void writeDB(SQLiteDatabase db, String setId, String setPw, String setUnique, String setAddr) throws Exception{
		int cnt = 0;
		ContentValues values = null;

		values = new ContentValues();
		values.put(KEY_ID, "0");
		values.put(KEY_LOGIN_ID, setId);
		values.put(KEY_LOGIN_PW, setPw);
		values.put(KEY_UNIQUE_ID, setUnique);
		values.put(KEY_MAIL_ADDR, setAddr);

		// An update with no where clause rewrites every row; the row is inserted only when none
		// exists, which keeps at most one row, keyed "0".
		cnt = db.update(DB_TABLE, values, null, null);
		if(cnt == 0){
			db.insert(DB_TABLE, "", values);
		}
	}


	/**
	 * テーブルに入っているデータを読みだす
	 *
	 * @param db
	 * @return String[] ログインID、パスワード、端末ID、メールアドレス
	 * @throws Exception
	 */
	public String[] readDB(SQLiteDatabase db) throws Exception{
		String[] ret = null;
		Cursor cursor = null;

		cursor = db.query(DB_TABLE, new String[]{KEY_ID, KEY_LOGIN_ID, KEY_LOGIN_PW, KEY_UNIQUE_ID, KEY_MAIL_ADDR}, KEY_ID + "='0'", null, null, null, null);

		// Returns null when no row with id "0" exists.
		if(cursor.getCount() == 0){
			cursor.close();
		} else {
			ret = new String[4];
			cursor.moveToFirst();
			// Index 0 is the id column, so reading starts at index 1: ret[0] is the login id,
			// ret[1] the password, ret[2] the unique id and ret[3] the mail address.
			ret[0] = cursor.getString(1);
			ret[1] = cursor.getString(2);
			ret[2] = cursor.getString(3);
			ret[3] = cursor.getString(4);
			cursor.close();
		}
		return ret;
	}

}
