/*
 * Robolectric tests of the blog menu and login screens, run against a BlogService started before
 * each test. They check that each page button logs in and opens the expected URL in CustomWebView
 * with the user ID, and that a wrong password shows the error dialog and opens nothing. They also
 * check that having no network shows a toast, that the option menu goes back to login and clears
 * the login state, and that the forgotten-password link opens its page.
 */
package jp.co.torrevia.android.appxcroozeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import blogservice.BlogService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlogMenuTest {

	/**
	 * Base URL that every opened page is expected to start with.
	 */
	private static final String SITE = "http://blogservice.example";

	@Before
	public void setUp() throws Exception {
		BlogService.start();
		// Each test starts logged out, so any page button has to log in first.
		LoginSingleton.getInstance().setLoginStatus(false);
	}

	/** Taps a page button and gives the browser intent it starts, after its login. */
	private static Intent open(BlogMenuActivity menu, int button) throws Exception {
		// Reset before each click so every button goes through its own login.
		LoginSingleton.getInstance().setLoginStatus(false);
		menu.findViewById(button).performClick();
		// The activity start comes only after the login, so the test waits until one is recorded.
		Wait.until(() -> shadowOf(menu).peekNextStartedActivity() != null);
		assertTrue(LoginSingleton.getInstance().isLoginStatus());
		// getNextStartedActivity consumes the intent, so the next call to open sees only the
		// intent its own click produced.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(CustomWebView.class.getName(), intent.getComponent().getClassName());
		assertEquals("taro", intent.getStringExtra("id"));
		return intent;
	}

	@Test
	public void pageButtonsLogInAndOpenTheirPages() throws Exception {
		BlogMenuActivity menu = LoginTest.loginToMenu();
		// The edit menu URL has no blog ID; the image and design menus carry blog_id=101, and the
		// blog page uses the user ID as its path.
		assertEquals(SITE + "/blog/edit_menu", open(menu, R.id.edit_articles).getStringExtra("url"));
		assertEquals(SITE + "/blog/image_menu?blog_id=101", open(menu, R.id.image_management).getStringExtra("url"));
		assertEquals(SITE + "/blog/design_menu?blog_id=101", open(menu, R.id.edit_design).getStringExtra("url"));
		assertEquals(SITE + "/taro", open(menu, R.id.my_blog).getStringExtra("url"));
	}

	/**
	 * Builds the menu straight from BlogData with the given credentials, skipping the login
	 * screen; the blog ID is 101 and the user ID doubles as the blog name.
	 */
	private static BlogMenuActivity menuFor(String id, String pw) {
		BlogData blog = new BlogData();
		blog.setBlogId("101");
		blog.setBlogName(id);
		blog.setStrId(id);
		blog.setStrPass(pw);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogMenuActivity.class);
		intent.putExtra("blogData", blog);
		return Robolectric.buildActivity(BlogMenuActivity.class, intent).setup().get();
	}

	@Test
	public void failedLoginShowsItsDialog() throws Exception {
		BlogMenuActivity menu = menuFor("taro", "wrong");
		menu.findViewById(R.id.edit_articles).performClick();
		// The latest dialog may still be a ProgressDialog, so the wait holds until some other
		// alert dialog is the latest.
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// startsWith allows further text after the wrong ID-or-password message.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(menu.getString(R.string.msg_wrong_idpw)));
		// After a failed login no page is opened.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void offlineShowsTheToast() throws Exception {
		BlogMenuActivity menu = menuFor("taro", "secret");
		ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the menu treat the device as offline. The toast then appears
		// during the click with no wait, and nothing is started.
		shadowOf(cm).setActiveNetworkInfo(null);
		menu.findViewById(R.id.my_blog).performClick();
		assertEquals("通信環境の良い場所で再度お試しください。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void optionMenuGoesBackToTheLoginScreen() throws Exception {
		BlogMenuActivity menu = menuFor("taro", "secret");
		// Logged in first, so the test can see the menu item clear the login state.
		LoginSingleton.getInstance().setLoginStatus(true);
		// Clicks the option item whose ID is Menu.FIRST.
		shadowOf(menu).clickMenuItem(android.view.Menu.FIRST);
		Intent login = shadowOf(menu).getNextStartedActivity();
		assertEquals(XTorreviaLoginActivity.class.getName(), login.getComponent().getClassName());
		// CLEAR_TOP brings an existing login screen back to the top by closing the activities
		// above it, such as this menu.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(!LoginSingleton.getInstance().isLoginStatus());
	}

	@Test
	public void forgotPasswordOpensItsPage() throws Exception {
		XTorreviaLoginActivity login = LoginTest.launch();
		((EditText) login.findViewById(R.id.Login_Id)).setText("taro");
		// An ID is typed before the tap, yet the expected URL carries no ID.
		login.findViewById(R.id.text_ForgetPass).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(CustomWebView.class.getName(), intent.getComponent().getClassName());
		assertEquals(SITE + "/member/rtnpass", intent.getStringExtra("url"));
	}
}
