/*
 * Robolectric tests that drive PostActivity, the article editor, through its buttons, dialogs and
 * JavaScript bridge, and then check messages, files on disk, database rows or the intent the
 * screen starts next. The static helpers are shared with PublishTest. open reaches the editor the
 * way the menu does and waits out its first download. latestDialog skips progress dialogs, so
 * waits see only result and question dialogs. writeBody feeds body HTML through the bridge as the
 * preview page would. Each test opens the editor afresh after BlogService.start() has run.
 */
package jp.co.torrevia.android.appxcroozeditor.croozhtmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import blogservice.BlogService;

import java.io.File;

import jp.co.torrevia.android.appxcroozeditor.BlogData;
import jp.co.torrevia.android.appxcroozeditor.BlogMenuActivity;
import jp.co.torrevia.android.appxcroozeditor.R;
import jp.co.torrevia.android.appxcroozeditor.Wait;
import jp.co.torrevia.android.appxcroozeditor.Utils.ImageSizeControll;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

	/**
	 * Starts BlogService before each test, ahead of any screen being opened.
	 */
	@Before
	public void setUp() throws Exception {
		BlogService.start();
	}

	/** Opens PostActivity as BlogMenuActivity's "write article" does, and waits for the first download. */
	public static PostActivity open(String blogId) throws Exception {
		// The blog id decides how the editor's first download goes: in the tests below "101"
		// succeeds and "999" ends in an error.
		BlogData blog = new BlogData();
		blog.setBlogId(blogId);
		blog.setBlogName("taro");
		blog.setStrId("taro");
		blog.setStrPass("secret");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogMenuActivity.class);
		intent.putExtra("blogData", blog);
		// setup() runs the lifecycle through resume, so the menu's buttons respond before the
		// click.
		BlogMenuActivity menu = Robolectric.buildActivity(BlogMenuActivity.class, intent).setup().get();
		menu.findViewById(R.id.writing_articles).performClick();
		// The click only records the started intent in the shadow, so the editor has to be built
		// from that intent by hand.
		Intent write = shadowOf(menu).getNextStartedActivity();
		PostActivity post = Robolectric.buildActivity(PostActivity.class, write).setup().get();
		// The wait ends once a non-progress alert dialog appears, which both the success and the
		// error path show in the tests below.
		Wait.until(() -> latestDialog() != null);
		return post;
	}

	/**
	 * Returns the newest alert dialog, or null when it is a ProgressDialog. ProgressDialog extends
	 * AlertDialog, which is why the instanceof check is needed, and it keeps callers that wait for
	 * a result from stopping on the spinner.
	 */
	static AlertDialog latestDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog instanceof android.app.ProgressDialog ? null : dialog;
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Clicks a dialog button and then drains the main looper, so work the listener posted, such as
	 * finishing the screen, has run before the caller asserts.
	 */
	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the object the editor registered on the preview WebView under the name "android",
	 * the same object the page's scripts call.
	 */
	static PostActivity.JsObj bridge(PostActivity post) {
		WebView preview = (WebView) post.findViewById(R.id.webPreview);
		return (PostActivity.JsObj) shadowOf(preview).getJavascriptInterface("android");
	}

	/** The body as the preview page hands it back (android.saveHtml(readHtml())). */
	static void writeBody(PostActivity post, String body) {
		// saveHtml receives the whole document from readHtml, so the body is wrapped in html and
		// head tags as the page would send it.
		bridge(post).saveHtml("<html><head></head>" + body + "</html>");
	}

	@Test
	public void firstStartDownloadsTheDecorationImages() throws Exception {
		// The first open for blog 101 ends with the completion message rather than an error.
		PostActivity post = open("101");
		assertEquals("デコメ画像の取得が完了しました", message(latestDialog()));
		String emoji = PostActivity.EMOJI_FOLDER_PATH;
		// The emoji folder is kept per blog id, under EditorBlog/<id>/EMOJI.
		assertTrue(emoji.endsWith("EditorBlog" + File.separator + "101" + File.separator + "EMOJI"));
		// Each kind of decoration has its own subfolder, and a length above zero shows that the
		// image was written, not only created.
		assertTrue(new File(emoji, "DECOME/31.gif").length() > 0);
		assertTrue(new File(emoji, "DECOME/32.gif").length() > 0);
		assertTrue(new File(emoji, "MINI_DECO/11.gif").length() > 0);
		assertTrue(new File(emoji, "DECO_EMOJI/21.gif").length() > 0);

		// Four images mean four rows, read in DECOME_ID order; the first row has category 1 and
		// keeps an original tag that names its source file.
		SQLiteDatabase db = new DatabaseHelper(post).getReadableDatabase();
		Cursor rows = db.rawQuery("SELECT DECOME_CATEGORY, ORIGINAL_TAG FROM DECOME_TABLE WHERE BLOG_ID = ? ORDER BY DECOME_ID",
				new String[] {"101"});
		assertEquals(4, rows.getCount());
		rows.moveToFirst();
		assertEquals(1, rows.getInt(0));
		assertTrue(rows.getString(1).contains("deco_1_1.gif"));
		rows.close();
		db.close();
		// The editor's state moves to PREFERENCE_BOOTED once the download has finished.
		assertEquals(PostActivity.PREFERENCE_BOOTED, post.getState());
	}

	@Test
	public void failedDownloadSaysSoAndCloses() throws Exception {
		// Blog 999 makes the download fail, and pressing OK on the error dialog finishes the
		// editor.
		PostActivity post = open("999");
		AlertDialog error = latestDialog();
		assertEquals("通信エラー", shadowOf(error).getTitle().toString());
		click(error, AlertDialog.BUTTON_POSITIVE);
		assertTrue(post.isFinishing());
	}

	@Test
	public void saveDraftNeedsTitleAndBodyAndKeepsAtMostTheAllowedNumber() throws Exception {
		PostActivity post = open("101");
		// With both title and body empty, the title check comes first.
		post.findViewById(R.id.btnSave).performClick();
		assertEquals("タイトルを入力して下さい", message(latestDialog()));

		((EditText) post.findViewById(R.id.editTitle)).setText("初めての記事");
		post.findViewById(R.id.btnSave).performClick();
		assertEquals("本文を入力して下さい", message(latestDialog()));

		// Saving reads the body that saveHtml stored, so the body must go through the bridge
		// before the save.
		writeBody(post, "<body><div>こんにちは</div></body>");
		int saved = 0;
		// Saves until the success message stops appearing, counting each success; the loop ends at
		// the first refusal.
		while (true) {
			// The 2 ms pause separates the saves in time; the file count below then checks that
			// every success left its own Draft_ file.
			Thread.sleep(2);
			post.findViewById(R.id.btnSave).performClick();
			if (!"下書きに保存しました".equals(message(latestDialog()))) {
				break;
			}
			saved++;
		}
		// The refusal message starts with the limit of 10.
		assertTrue(message(latestDialog()).startsWith("下書きに保存できるのは10件までです"));
		// Drafts sit in the blog folder with a Draft_ prefix; their number must equal the
		// successes and be exactly 10, so 10 is both the limit and the number kept.
		File[] drafts = new File(PostActivity.BLOG_FOLDER_PATH).listFiles((dir, name) -> name.startsWith("Draft_"));
		assertEquals(saved, drafts.length);
		assertEquals(10, saved);
	}

	@Test
	public void draftListOpensAndDeletesDrafts() throws Exception {
		PostActivity post = open("101");
		EditText title = (EditText) post.findViewById(R.id.editTitle);
		title.setText("一つ目");
		writeBody(post, "<body><div>first</div></body>");
		post.findViewById(R.id.btnSave).performClick();
		// The pause keeps the two saves apart in time, as in the loop above.
		Thread.sleep(2);
		title.setText("二つ目");
		writeBody(post, "<body><div>second</div></body>");
		post.findViewById(R.id.btnSave).performClick();
		// Clearing the title lets the check after loading show that the title came from the draft.
		title.setText("");

		// The draft button starts DraftListActivity, which is built from the recorded intent in
		// the same way as the editor.
		post.findViewById(R.id.btnReadDraft).performClick();
		Intent listIntent = shadowOf(post).getNextStartedActivity();
		DraftListActivity list = Robolectric.buildActivity(DraftListActivity.class, listIntent).setup().get();
		ListView view = list.getListView();
		// populateItems lays out the list rows, so getChildAt returns row views.
		shadowOf(view).populateItems();
		assertEquals(2, view.getAdapter().getCount());
		// Row 0 holds the draft saved first.
		assertEquals("一つ目", ((TextView) view.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());

		// The close button on the second row asks before deleting. Here the negative button
		// confirms the deletion, and it removes both the row and its file.
		view.getChildAt(1).findViewById(R.id.btnClose).performClick();
		AlertDialog ask = latestDialog();
		assertEquals("この下書きを削除しますか？", message(ask));
		click(ask, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, view.getAdapter().getCount());
		assertEquals(1, new File(PostActivity.BLOG_FOLDER_PATH).listFiles((dir, name) -> name.startsWith("Draft_")).length);

		// The rows are laid out again after the adapter shrank.
		shadowOf(view).populateItems();
		// Tapping a row finishes the list with a result, which the test hands back to the editor
		// through receiveResult.
		view.getChildAt(0).findViewById(R.id.layoutDtaftLine).performClick();
		assertTrue(list.isFinishing());
		shadowOf(post).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("一つ目", title.getText().toString());
		// The loaded draft reaches the preview through loadDataWithBaseURL, inside a page that
		// carries the adjustImage script.
		String page = shadowOf((WebView) post.findViewById(R.id.webPreview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("function adjustImage"));
		assertTrue(page.contains("<div>first</div>"));
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		PostActivity post = open("101");
		// The back button asks first, and the positive button keeps the editor open.
		post.findViewById(R.id.btnBack).performClick();
		AlertDialog ask = latestDialog();
		assertEquals("記事の内容が消えてしまいますが、よろしいですか？", message(ask));
		click(ask, AlertDialog.BUTTON_POSITIVE);
		assertFalse(post.isFinishing());

		// The hardware back key asks the same question; its negative button is the one that
		// leaves.
		post.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(post.isFinishing());
	}

	@Test
	public void tappedImageGetsTheChosenSize() throws Exception {
		PostActivity post = open("101");
		// The preview passes a tapped image's id to sizeControll, and the editor then opens
		// ImageSizeControll.
		writeBody(post, "<body><img id=\"1700\" src=\"./101/EDIT/a.jpg\" width=\"288\"></body>");
		bridge(post).sizeControll("1700");
		Intent sizeIntent = shadowOf(post).getNextStartedActivity();
		assertEquals(ImageSizeControll.class.getName(), sizeIntent.getComponent().getClassName());

		ImageSizeControll size = Robolectric.buildActivity(ImageSizeControll.class, sizeIntent).setup().get();
		((SeekBar) size.findViewById(R.id.seekImageSize)).setProgress(120);
		// The seek bar value comes back as the size extra with the same id; 300 is only the
		// fallback getIntExtra would return if the extra were missing.
		size.findViewById(R.id.btnOK).performClick();
		Intent result = shadowOf(size).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(size).getResultCode());
		assertEquals("1700", result.getStringExtra("id"));
		assertEquals(120, result.getIntExtra("size", 300));

		// Handing the result to the editor makes it ask the page for its current HTML with
		// readHtml, instead of changing the image itself at once.
		shadowOf(post).receiveResult(sizeIntent, Activity.RESULT_OK, result);
		WebView preview = (WebView) post.findViewById(R.id.webPreview);
		assertEquals("javascript:android.saveHtml(readHtml())", shadowOf(preview).getLastLoadedUrl());
		// The page runs both scripts later, on the WebView's own thread.
		Thread page = new Thread(() -> writeBody(post, "<body><img id=\"1700\" src=\"./101/EDIT/a.jpg\" width=\"120\"></body>"));
		page.start();
		page.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(preview).getLastLoadDataWithBaseURL().data.contains("width=\"120\""));
		// editStart passes the current body to the next screen in the editHtml extra, so the new
		// width carries over.
		bridge(post).editStart();
		assertTrue(shadowOf(post).getNextStartedActivity().getStringExtra("editHtml").contains("width=\"120\""));
	}

	@Test
	public void postGoesOnToPasswordSettingOnlyWithTitleAndBody() throws Exception {
		PostActivity post = open("101");
		((EditText) post.findViewById(R.id.editTitle)).setText("公開する記事");
		// A title alone is not enough: the body check still refuses.
		post.findViewById(R.id.btnPost).performClick();
		assertEquals("本文を入力して下さい", message(latestDialog()));

		writeBody(post, "<body><div>本文</div></body>");
		post.findViewById(R.id.btnPost).performClick();
		Intent next = shadowOf(post).getNextStartedActivity();
		// With both title and body present, the editor goes on to PasswordSetting and passes the
		// blog id as blogID.
		assertEquals(PasswordSetting.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("blogID"));
	}
}
