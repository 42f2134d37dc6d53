/*
 * Robolectric tests for the login activity and the screens it starts, run against a blog service.
 * setUp records the service's version and clears the shared login status, and tearDown writes that
 * version back, because the version tests change it in the shared service data. launch starts the
 * activity as the home screen would. login types the fields, taps login and waits until either an
 * activity is started or an error text appears. loginToMenu builds the blog menu from the intent a
 * good login started.
 */
package jp.co.torrevia.android.appxcroozeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import blogservice.BlogService;

import jp.co.torrevia.android.libs.DBHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The service's version value as it was before the test, written back in tearDown.
	 */
	private String version;

	@Before
	public void setUp() throws Exception {
		BlogService.start();
		version = BlogService.data().getString("version");
		// The login status is shared in a singleton, so a previous test's good login would
		// otherwise carry over.
		LoginSingleton.getInstance().setLoginStatus(false);
	}

	@After
	public void tearDown() throws Exception {
		setVersion(version);
	}

	static XTorreviaLoginActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// A launcher intent makes the start path match a start from the home screen.
		ActivityController<XTorreviaLoginActivity> controller = Robolectric.buildActivity(XTorreviaLoginActivity.class, intent);
		return controller.setup().get();
	}

	/** Types the ID and password, taps login and waits for the next screen or a message. */
	static XTorreviaLoginActivity login(String id, String pw) throws Exception {
		XTorreviaLoginActivity activity = launch();
		((EditText) activity.findViewById(R.id.Login_Id)).setText(id);
		((EditText) activity.findViewById(R.id.Login_Pw)).setText(pw);
		activity.findViewById(R.id.btn_Login).performClick();
		TextView err = (TextView) activity.findViewById(R.id.ErrView);
		// Both outcomes end the wait; peek leaves the started intent queued for the test to take.
		Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null || err.getText().length() > 0);
		return activity;
	}

	/** Logs in with the stand-in's account and opens the blog menu that the login starts. */
	static BlogMenuActivity loginToMenu() throws Exception {
		// The menu is built from the very intent the good login started, so it receives the blog
		// data the login passed.
		Intent next = shadowOf(login("taro", "secret")).getNextStartedActivity();
		return Robolectric.buildActivity(BlogMenuActivity.class, next).setup().get();
	}

	private static void setVersion(String version) throws Exception {
		JSONObject data = BlogService.data();
		// put changes the loaded JSON in place and returns it, so the whole document is saved with
		// only the version changed.
		BlogService.save(data.put("version", version));
	}

	@Test
	public void opensWithSavedIdAndPassword() throws Exception {
		DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		// Credentials saved in the app's database before launch must appear in the two fields.
		helper.writeDB(db, "taro", "secret", "", "");
		db.close();

		XTorreviaLoginActivity activity = launch();

		assertEquals("taro", ((EditText) activity.findViewById(R.id.Login_Id)).getText().toString());
		assertEquals("secret", ((EditText) activity.findViewById(R.id.Login_Pw)).getText().toString());
	}

	@Test
	public void goodLoginOpensTheBlogMenuAndAPlainStartGoesStraightThere() throws Exception {
		BlogMenuActivity menu = loginToMenu();
		assertEquals("太郎の日記", ((TextView) menu.findViewById(R.id.blog_name)).getText().toString());

		// With the status cleared, a relaunch still goes straight to the blog menu without any
		// typing, passing BlogData for blog 101.
		LoginSingleton.getInstance().setLoginStatus(false);
		Intent next = shadowOf(launch()).getNextStartedActivity();
		assertEquals(BlogMenuActivity.class.getName(), next.getComponent().getClassName());
		BlogData blog = (BlogData) next.getSerializableExtra("blogData");
		assertEquals("101", blog.getBlogId());
		assertEquals("太郎の日記", blog.getBlogTitle());
	}

	@Test
	public void blankFieldShowsItsMessage() throws Exception {
		// An empty password gives the blank-field message and starts nothing.
		XTorreviaLoginActivity activity = login("taro", "");
		assertEquals(activity.getString(R.string.msg_blank_idpw),
				((TextView) activity.findViewById(R.id.ErrView)).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsItsMessage() throws Exception {
		XTorreviaLoginActivity activity = login("taro", "wrong");
		assertEquals(activity.getString(R.string.msg_wrong_idpw),
				((TextView) activity.findViewById(R.id.ErrView)).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void accountWithoutBlogsGetsNoMenu() throws Exception {
		XTorreviaLoginActivity activity = launch();
		((EditText) activity.findViewById(R.id.Login_Id)).setText("hanako");
		((EditText) activity.findViewById(R.id.Login_Pw)).setText("flower");
		activity.findViewById(R.id.btn_Login).performClick();
		// This account leaves neither an error text nor a started activity, so the wait ends when
		// the splash view is no longer visible.
		Wait.until(() -> activity.findViewById(R.id.splash).getVisibility() != android.view.View.VISIBLE);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void registerAndContinueOpenTheMailComposer() throws Exception {
		XTorreviaLoginActivity activity = launch();
		activity.findViewById(R.id.btn_Regist).performClick();
		Intent regist = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, regist.getAction());
		// The register mail goes to a fixed address, and its subject ends with the app's site_id
		// string.
		assertTrue(regist.getDataString().startsWith("mailto:regist@blogmail.example?subject="));
		assertTrue(regist.getDataString().endsWith(activity.getString(R.string.site_id)));

		activity.findViewById(R.id.btn_Continue).performClick();
		Intent cont = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, cont.getAction());
		// The part before "?" in the scheme-specific part is the continue address alone.
		assertEquals("continue@blogmail.example", cont.getData().getSchemeSpecificPart().split("\\?")[0]);
	}

	/** Waits for the version check and gives the dialog it showed, or null. */
	private static AlertDialog versionCheck() throws Exception {
		// When the latest dialog is a progress dialog, the version check is still running; the
		// helper waits until it closes.
		Dialog progress = ShadowDialog.getLatestDialog();
		if (progress instanceof ProgressDialog) {
			Wait.until(() -> !progress.isShowing());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so the latest alert dialog may be the progress
		// itself, and that counts as no dialog.
		return dialog instanceof ProgressDialog ? null : dialog;
	}

	@Test
	public void newerVersionOffersTheStoreOnceADay() throws Exception {
		// A service version of 1.1 brings up the version-up dialog on the first launch.
		setVersion("1.1");
		launch();
		AlertDialog dialog = versionCheck();
		assertNotNull(dialog);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_versionup),
				shadowOf(dialog).getTitle().toString());

		// After the reset, a second launch in the same test shows no dialog, matching the
		// once-a-day rule in the test name.
		ShadowAlertDialog.reset();
		launch();
		assertNull(versionCheck());
	}

	@Test
	public void sameVersionSaysNothing() throws Exception {
		// With the service version unchanged, the check shows no dialog.
		launch();
		assertNull(versionCheck());
	}
}
