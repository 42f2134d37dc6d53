/*
 * Robolectric tests for the publishing steps that follow the editor: PasswordSetting, then
 * CategorySetting, then the confirmation that uploads pictures and posts the article. Each test
 * first opens PostActivity through PostActivityTest.open. Screens are then built either from an
 * intent made by screen() or from the one the previous screen started. Results are checked in the
 * post JSON that the settings screens write, in the dialogs and toasts shown, and in the articles
 * list read from BlogService.data(). The failure cases use blog id 999, a missing picture file and
 * a changed account password.
 */
package jp.co.torrevia.android.appxcroozeditor.croozhtmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import blogservice.BlogService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import jp.co.torrevia.android.appxcroozeditor.R;
import jp.co.torrevia.android.appxcroozeditor.Wait;
import jp.co.torrevia.android.appxcroozeditor.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	@Before
	public void setUp() throws Exception {
		BlogService.start();
	}

	/**
	 * Reads the first blog of the first account in BlogService's data. A blog with no articles key
	 * counts as an empty array, so before-and-after counts also work from zero.
	 */
	private static JSONArray articles() throws Exception {
		JSONObject blog = BlogService.data().getJSONArray("accounts").getJSONObject(0).getJSONArray("blogs").getJSONObject(0);
		return blog.has("articles") ? blog.getJSONArray("articles") : new JSONArray();
	}

	/** Opens a screen and waits for the fetch that it starts, behind its progress dialog. */
	private static <T extends Activity> T openAndWait(Class<T> type, Intent intent) throws Exception {
		// setup() runs the lifecycle, and the screen starts its fetch behind a ProgressDialog.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Takes the newest ProgressDialog, because screens opened earlier in the same test leave
		// theirs in the shown list; get() throws if none was shown.
		Dialog progress = shown.stream().filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
		Wait.until(() -> !progress.isShowing());
		return activity;
	}

	/**
	 * Builds the extras a settings screen reads: account, password, blog id, and a friend-only
	 * flag of "0", all as strings.
	 */
	private static Intent screen(Class<?> type, String blogId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		intent.putExtra("userID", "taro");
		intent.putExtra("password", "secret");
		intent.putExtra("blogID", blogId);
		intent.putExtra("isFriendOnly", "0");
		return intent;
	}

	@Test
	public void passwordSettingShowsTheKeysAndStoresTheChoice() throws Exception {
		PostActivity post = PostActivityTest.open("101");
		PostActivityTest.writeBody(post, "<body><div>x</div></body>");
		PasswordSetting setting = openAndWait(PasswordSetting.class, screen(PasswordSetting.class, "101"));
		// For blog 101 only the second slot, radioPassword1, shows a key, and its label includes
		// なかま. The next two slots are hidden but keep their space (INVISIBLE), and the fourth is
		// removed from layout (GONE).
		RadioButton second = (RadioButton) setting.findViewById(R.id.radioPassword1);
		assertEquals(View.VISIBLE, second.getVisibility());
		assertTrue(second.getText().toString().contains("なかま"));
		assertEquals(View.INVISIBLE, setting.findViewById(R.id.radioPassword2).getVisibility());
		assertEquals(View.INVISIBLE, setting.findViewById(R.id.radioPassword3).getVisibility());
		assertEquals(View.GONE, setting.findViewById(R.id.radioPassword4).getVisibility());

		second.setChecked(true);
		setting.findViewById(R.id.btnOK).performClick();
		// Choosing radioPassword1 stores key_no 2 and is_friend_only 0 in the post JSON under the
		// edit folder, so the stored key number is one above the button's suffix.
		DraftBean draft = Utils.getDraftBeanFromPath(PostActivity.EDIT_FOLDER_PATH + File.separator + Defines.POST_JSON);
		assertEquals(2, draft.getKey_no());
		assertEquals(0, draft.getIs_friend_only());
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(CategorySetting.class.getName(), next.getComponent().getClassName());

		((RadioButton) setting.findViewById(R.id.radioFriendsOnly)).setChecked(true);
		setting.findViewById(R.id.btnOK).performClick();
		draft = Utils.getDraftBeanFromPath(PostActivity.EDIT_FOLDER_PATH + File.separator + Defines.POST_JSON);
		assertEquals(1, draft.getIs_friend_only());
		assertEquals(0, draft.getKey_no());
	}

	@Test
	public void categorySettingListsTheCategoriesWithTheFirstChosen() throws Exception {
		PostActivity post = PostActivityTest.open("101");
		PostActivityTest.writeBody(post, "<body><div>x</div></body>");
		CategorySetting setting = openAndWait(CategorySetting.class, screen(CategorySetting.class, "101"));
		RadioGroup group = (RadioGroup) setting.findViewById(R.id.radioGroupCategory);
		// Blog 101 has two categories, and the first, 日記, is already checked when the screen
		// opens.
		assertEquals(2, group.getChildCount());
		assertEquals("日記", ((RadioButton) group.getChildAt(0)).getText().toString());
		assertEquals(group.getChildAt(0).getId(), group.getCheckedRadioButtonId());

		((RadioButton) group.getChildAt(1)).setChecked(true);
		setting.findViewById(R.id.btnOK).performClick();
		// Picking the second button stores category id 7, so ids come from the fetched list, not
		// from the button index. OK then asks for confirmation before posting.
		DraftBean draft = Utils.getDraftBeanFromPath(PostActivity.EDIT_FOLDER_PATH + File.separator + Defines.POST_JSON);
		assertEquals(7, draft.getCategory_id());
		assertEquals("よろしいですか？", PostActivityTest.message(PostActivityTest.latestDialog()));
	}

	@Test
	public void failedFetchShowsItsErrorAndClosesTheScreen() throws Exception {
		PostActivityTest.open("101");
		// Blog 999 makes each screen's fetch fail, and OK on the error dialog finishes that
		// screen.
		PasswordSetting password = openAndWait(PasswordSetting.class, screen(PasswordSetting.class, "999"));
		AlertDialog error = PostActivityTest.latestDialog();
		PostActivityTest.click(error, AlertDialog.BUTTON_POSITIVE);
		assertTrue(password.isFinishing());

		CategorySetting category = openAndWait(CategorySetting.class, screen(CategorySetting.class, "999"));
		AlertDialog error2 = PostActivityTest.latestDialog();
		// The category screen must show its own error dialog rather than leave the password
		// screen's dialog as the latest.
		assertTrue(error2 != error);
		PostActivityTest.click(error2, AlertDialog.BUTTON_POSITIVE);
		assertTrue(category.isFinishing());
	}

	@Test
	public void postButtonPublishesTheArticleWithItsImages() throws Exception {
		// Counting the articles first lets the new article be read by index afterwards.
		int before = articles().length();
		PostActivity post = PostActivityTest.open("101");
		// The picture has to exist in the edit folder under the name the body refers to; the
		// failure test below leaves it out.
		Files.copy(Paths.get("stubs/img/photo.jpg"), Paths.get(PostActivity.EDIT_FOLDER_PATH, "IMG_1.jpg"),
				StandardCopyOption.REPLACE_EXISTING);
		// The body holds one picture from the edit folder and one decoration image from blog 101's
		// EMOJI folder.
		PostActivityTest.writeBody(post, "<body style=\"background-color:#ffffff;\"><div>旅の写真"
				+ "<img id=\"1\" src=\"./101/EDIT/IMG_1.jpg\" width=\"64\">"
				+ "<img id=\"2\" src=\"./101/EMOJI/DECOME/31.gif\" width=\"40\"></div></body>");
		((EditText) post.findViewById(R.id.editTitle)).setText("旅行記");

		post.findViewById(R.id.btnPost).performClick();
		Intent passwordIntent = shadowOf(post).getNextStartedActivity();
		PasswordSetting password = openAndWait(PasswordSetting.class, passwordIntent);
		((RadioButton) password.findViewById(R.id.radioPassword0)).setChecked(true);
		password.findViewById(R.id.btnOK).performClick();
		Intent categoryIntent = shadowOf(password).getNextStartedActivity();
		CategorySetting category = openAndWait(CategorySetting.class, categoryIntent);
		// OK with the default choice, the first category, which reaches the article as category 5.
		category.findViewById(R.id.btnOK).performClick();
		AlertDialog confirm = PostActivityTest.latestDialog();
		// The negative button confirms the post. The wait ends when a new dialog replaces the
		// confirmation.
		PostActivityTest.click(confirm, AlertDialog.BUTTON_NEGATIVE);
		Wait.until(() -> PostActivityTest.latestDialog() != null && PostActivityTest.latestDialog() != confirm);

		// The new article sits right after the old ones, with all its fields as strings.
		JSONObject article = articles().getJSONObject(before);
		assertEquals("旅行記", article.getString("title"));
		assertEquals("5", article.getString("category_id"));
		assertEquals("0", article.getString("is_friend_only"));
		assertEquals("1", article.getString("key_no"));
		String body = article.getString("body");
		// The local picture src becomes an album URL carrying a number, and the decoration src
		// becomes its deco URL; the id and width attributes are dropped from both tags.
		assertTrue(body, body.matches(".*旅の写真<img src=\"http://blogservice.example/img/album_101_\\d+\\.jpg\">"
				+ "<img src=\"http://blogservice.example/img/deco_3_1.gif\"></div>.*"));

		// OK on the completion dialog finishes the category screen. Each result is then passed
		// back by hand, and the chain closes password setting and then the editor.
		PostActivityTest.click(PostActivityTest.latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(category.isFinishing());
		shadowOf(password).receiveResult(categoryIntent, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
		assertTrue(password.isFinishing());
		shadowOf(post).receiveResult(passwordIntent, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());
		assertTrue(post.isFinishing());
	}

	/** Says yes to the post on a category screen and waits for the toast that tells it failed. */
	private static void confirmAndSeeItFail(CategorySetting category) throws Exception {
		category.findViewById(R.id.btnOK).performClick();
		// Resetting toasts only after OK, just before confirming, means any toast found comes from
		// this post attempt.
		ShadowToast.reset();
		PostActivityTest.click(PostActivityTest.latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		// The failure is reported by a toast rather than a dialog, and the wait ends when it
		// appears.
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("投稿に失敗しました。\n通信環境のいいところで再度アプリを起動してください", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedUploadOrPostIsToldAndNothingIsPosted() throws Exception {
		int before = articles().length();
		PostActivity post = PostActivityTest.open("101");
		// A picture whose file is gone fails to upload, and nothing else goes in its place.
		PostActivityTest.writeBody(post, "<body><div>x<img id=\"9\" src=\"./101/EDIT/IMG_9.jpg\" width=\"64\"></div></body>");
		confirmAndSeeItFail(openAndWait(CategorySetting.class, screen(CategorySetting.class, "101")));
		// The article count is unchanged, so the failed picture upload stops the whole post.
		assertEquals(before, articles().length());

		// The service refuses the article: the password was changed on the site meanwhile.
		PostActivityTest.writeBody(post, "<body><div>x</div></body>");
		// The screen is opened and its fetch has finished before the password changes, so only the
		// post itself meets the new password.
		CategorySetting category = openAndWait(CategorySetting.class, screen(CategorySetting.class, "101"));
		JSONObject data = BlogService.data();
		JSONObject taro = data.getJSONArray("accounts").getJSONObject(0);
		taro.put("login_pw", "changed");
		BlogService.save(data);
		// The finally block puts the password back and saves it, so the saved data keeps "secret"
		// even when the check fails.
		try {
			confirmAndSeeItFail(category);
		} finally {
			taro.put("login_pw", "secret");
			BlogService.save(data);
		}
		assertEquals(before, articles().length());
	}
}
