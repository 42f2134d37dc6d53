package jp.co.torrevia.android.appxcroozeditor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import jp.co.torrevia.android.libs.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	@Test
	public void opensWithSavedIdAndPassword() throws Exception {
		DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		helper.writeDB(db, "taro", "secret", "", "");
		db.close();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		XTorreviaLoginActivity activity = Robolectric.buildActivity(XTorreviaLoginActivity.class, intent).setup().get();

		assertEquals("taro", ((EditText) activity.findViewById(R.id.Login_Id)).getText().toString());
		assertEquals("secret", ((EditText) activity.findViewById(R.id.Login_Pw)).getText().toString());
	}
}
