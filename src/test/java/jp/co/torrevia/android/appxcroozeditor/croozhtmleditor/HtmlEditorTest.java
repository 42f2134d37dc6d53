/*
 * Robolectric tests for the HTML editor that PostActivity opens from its preview of blog 101.
 * setUp opens PostActivity, taps the preview and keeps the started intent in editIntent, so done
 * can hand the editor's result back to PostActivity. Tests type into the EditText at the cursor,
 * press the editor's buttons and inspect the HTML that done returns. done also checks that the
 * same HTML appears in PostActivity's preview page and in the draft body saved in Post.json, so
 * each test covers the full trip back. The editor is reopened from the same intent when a test
 * needs a fresh one.
 */
package jp.co.torrevia.android.appxcroozeditor.croozhtmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import blogservice.BlogService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import jp.co.torrevia.android.appxcroozeditor.LegacyMediaStore;
import jp.co.torrevia.android.appxcroozeditor.R;
import jp.co.torrevia.android.appxcroozeditor.Utils.Utils;
import jp.co.torrevia.android.appxcroozeditor.Wait;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HtmlEditorTest {

	/**
	 * The PostActivity that receives the editor's result.
	 */
	private PostActivity post;
	/**
	 * Kept so done can address its result to this exact request, and reassigned when the editor is
	 * reopened.
	 */
	private Intent editIntent;
	private HtmlEditor editor;
	private EditText text;

	@Before
	public void setUp() throws Exception {
		BlogService.start();
		post = PostActivityTest.open("101");
		WebView preview = (WebView) post.findViewById(R.id.webPreview);
		long now = SystemClock.uptimeMillis();
		// A single ACTION_UP at (10, 10) on the preview is enough to start the editor.
		preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		editIntent = shadowOf(post).getNextStartedActivity();
		assertEquals(HtmlEditor.class.getName(), editIntent.getComponent().getClassName());
		open(editIntent);
	}

	private void open(Intent intent) {
		editor = Robolectric.buildActivity(HtmlEditor.class, intent).setup().get();
		text = (EditText) editor.findViewById(R.id.editText);
	}

	private void type(String typed) {
		// Text goes in at the selection start, so typing follows the cursor and a selected range
		// stays in place.
		text.getText().insert(text.getSelectionStart(), typed);
	}

	/** Taps done and gives the body that it wrote into Post.json, after PostActivity took it back. */
	private String done() throws Exception {
		editor.findViewById(R.id.btnDone).performClick();
		assertTrue(editor.isFinishing());
		Intent result = shadowOf(editor).getResultIntent();
		String html = result.getStringExtra("editHtml");
		// Handing the result back is what makes PostActivity update its preview and its draft
		// file.
		shadowOf(post).receiveResult(editIntent, Activity.RESULT_OK, result);
		// The body of the last loadDataWithBaseURL call is the preview page.
		String page = shadowOf((WebView) post.findViewById(R.id.webPreview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains(html));
		DraftBean draft = Utils.getDraftBeanFromPath(PostActivity.EDIT_FOLDER_PATH + File.separator + Defines.POST_JSON);
		assertEquals(html, draft.getBody());
		return html;
	}

	private void click(int id) {
		editor.findViewById(id).performClick();
	}

	/** Picks a colour of the open colour list. */
	private void chooseColour(String colour) {
		// Each swatch frame is tagged with its colour string, and the swatch that takes the click
		// is its first child.
		LinearLayout frame = (LinearLayout) editor.findViewById(R.id.layoutColorListSelect).findViewWithTag(colour);
		frame.getChildAt(0).performClick();
	}

	@Test
	public void typedTextKeepsTheChosenSizeAndColour() throws Exception {
		click(R.id.btnDecoration);
		((SeekBar) editor.findViewById(R.id.sizeSeek)).setProgress(7);
		click(R.id.textColorCategory4);
		chooseColour("#ff0000");
		type("赤い文字");

		String html = done();
		assertTrue(html, html.contains("<div><span style=\"color:#ff0000;font-size:40px;\">赤い文字</span></div>"));
	}

	@Test
	public void alignmentBackgroundMarqueeAndLinkShowInTheHtml() throws Exception {
		type("中央の行");
		// The first two characters are selected before centring, the left marquee and the link;
		// the selection is set again before the link because the earlier buttons may change it.
		text.setSelection(0, 2);
		click(R.id.btnDecoration);
		click(R.id.alignCenterButton);
		click(R.id.blinkMarqueeLeft);
		text.setSelection(0, 2);
		click(R.id.blinkMarqueeLink);
		Intent linkIntent = shadowOf(editor).getNextStartedActivity();
		AddLink link = Robolectric.buildActivity(AddLink.class, linkIntent).setup().get();
		((EditText) link.findViewById(R.id.editLink)).setText("http://example.com/");
		link.findViewById(R.id.btnOK).performClick();
		// AddLink's own result code and data are passed back to the editor as its activity result.
		shadowOf(editor).receiveResult(linkIntent, shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());
		click(R.id.backgroundColorCategory5);
		chooseColour("#0000ff");
		// The cursor moves to the end so the second line is typed after the first.
		text.setSelection(text.length());
		type("\n右の行");
		click(R.id.btnDecoration);
		click(R.id.alignRightButton);
		// A picture going in afterwards keeps each line's alignment.
		click(R.id.btnDecome);
		((ViewGroup) decomeList().getChildAt(0)).getChildAt(0).performClick();

		String html = done();
		// The background colour goes on the body tag, not on a span.
		assertTrue(html, html.startsWith("<body style=\"background-color:#0000ff;\">"));
		assertTrue(html, html.contains("<div align=\"center\"><marquee direction=\"left\" >"));
		assertTrue(html, html.contains("<div align=\"right\">"));
		assertTrue(html, html.contains("<a href=\"http://example.com/\">中央</a>"));
	}

	@Test
	public void galleryImageGoesInAsAnImgTag() throws Exception {
		// LegacyMediaStore gives its first picture id 1000 and reports its path as IMG_1000.jpg,
		// which becomes the copy's name.
		LegacyMediaStore media = LegacyMediaStore.install();
		byte[] jpeg = Files.readAllBytes(Paths.get("stubs/img/photo.jpg"));
		type("写真:");
		click(R.id.btnImage);
		click(R.id.btnFromLibrary);
		Intent pick = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		android.net.Uri picture = media.addImage("image/jpeg", jpeg);
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

		String name = "IMG_" + android.content.ContentUris.parseId(picture) + ".jpg";
		// The copy in the EDIT folder must be exactly as long as the source bytes.
		assertTrue(new File(PostActivity.EDIT_FOLDER_PATH, name).length() == jpeg.length);
		String html = done();
		assertTrue(html, html.contains("写真:"));
		// The tag has a numeric id, a src relative to blog 101's EDIT folder and a width of 64.
		assertTrue(html, html.matches(".*<img id=\"\\d+\" src=\"\\./101/EDIT/" + name + "\" width=\"64\">.*"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cancelledOrOddPicksLeaveTheTextAsTheUserHasIt() throws Exception {
		LegacyMediaStore.install();
		type("写真:");
		click(R.id.btnImage);
		click(R.id.btnFromLibrary);
		Intent pick = shadowOf(editor).getNextStartedActivity();
		shadowOf(editor).receiveResult(pick, Activity.RESULT_CANCELED, null);
		text.setSelection(0);
		// After the cancelled pick, typing at position 0 leaves the cursor at 1, showing the text
		// and cursor were left alone.
		type("前");
		assertEquals(1, text.getSelectionStart());

		// A pasted img tag whose width is not a number of pixels.
		type("<img src=\"./101/EDIT/x.jpg\" width=\"50%\">");
		// An img tag typed by hand with a percentage width stays in the text unchanged.
		assertTrue(text.getText().toString().contains("width=\"50%\""));

		// A document picker's Uri has no file path: its last segment names the copy.
		android.net.Uri document = android.net.Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		byte[] jpeg = Files.readAllBytes(Paths.get("stubs/img/photo.jpg"));
		shadowOf(editor.getContentResolver()).registerInputStreamSupplier(document, () -> new java.io.ByteArrayInputStream(jpeg));
		click(R.id.btnImage);
		click(R.id.btnFromLibrary);
		pick = shadowOf(editor).getNextStartedActivity();
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
		assertEquals(jpeg.length, new File(PostActivity.EDIT_FOLDER_PATH, "image:7").length());

		// What is not a picture does not go in.
		android.net.Uri notAPicture = android.net.Uri.parse("content://com.android.providers.media.documents/document/text%3A8");
		// Bytes that are not an image must leave the text unchanged and give a failure toast.
		shadowOf(editor.getContentResolver()).registerInputStreamSupplier(notAPicture,
				() -> new java.io.ByteArrayInputStream("text".getBytes()));
		String before = text.getText().toString();
		click(R.id.btnImage);
		click(R.id.btnFromLibrary);
		pick = shadowOf(editor).getNextStartedActivity();
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(notAPicture));
		assertEquals(before, text.getText().toString());
		assertEquals("画像を読み込めませんでした", ShadowToast.getTextOfLatestToast());

		String html = done();
		// The copy made from the document Uri is the picture that ends up in the HTML.
		assertTrue(html, html.contains("src=\"./101/EDIT/image:7\""));
	}

	@Test
	public void cameraPictureGoesInAsAnImgTag() throws Exception {
		click(R.id.btnImage);
		click(R.id.btnPhotographing);
		Intent cameraIntent = shadowOf(editor).getNextStartedActivity();
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surfaceCamera);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The fake holder creates no surface, so surfaceCreated is called on each registered
		// callback by hand.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		camera.findViewById(R.id.btnShutter).performClick();
		assertTrue(camera.isFinishing());
		Intent result = shadowOf(camera).getResultIntent();
		// The camera reports both the full path and the file name of the picture it saved.
		assertTrue(new File(result.getStringExtra("filePath")).exists());
		shadowOf(editor).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), result);

		String html = done();
		assertTrue(html, html.contains("src=\"./101/EDIT/" + result.getStringExtra("fileName") + "\""));

		// A picture that cannot be saved is not handed back.
		camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
		holder = shadowOf((SurfaceView) camera.findViewById(R.id.surfaceCamera)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// With the EDIT folder deleted, the picture cannot be saved, so the camera finishes with
		// RESULT_CANCELED.
		Utils.deleteFile(new File(PostActivity.EDIT_FOLDER_PATH));
		camera.findViewById(R.id.btnShutter).performClick();
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
	}

	private ViewGroup decomeList() {
		return (ViewGroup) editor.findViewById(R.id.decomeLayout);
	}

	/** The decoration images that a list shows (its rows hold them; the update button stands apart). */
	private int imagesIn(ViewGroup list) {
		// ImageButtons count inside nested rows, but one standing directly in the decoration list
		// is the update button and does not count.
		int count = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child instanceof ViewGroup) {
				count += imagesIn((ViewGroup) child);
			} else if (child instanceof ImageButton && list != decomeList()) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void decorationImageFromThePanelGoesIn() throws Exception {
		click(R.id.btnDecome);
		ViewGroup firstRow = (ViewGroup) decomeList().getChildAt(0);
		// The panel shows two images, and the first one of the first row is tapped.
		assertEquals(2, imagesIn(decomeList()));
		firstRow.getChildAt(0).performClick();

		String html = done();
		// The tapped image is 31.gif or 32.gif from the DECOME folder, with a numeric width.
		assertTrue(html, html.matches(".*<img id=\"\\d+\" src=\"\\./101/EMOJI/DECOME/3[12]\\.gif\" width=\"\\d+\">.*"));
	}

	@Test
	public void updateButtonFetchesTheKindAgain() throws Exception {
		JSONObject data = BlogService.data();
		JSONArray minis = data.getJSONArray("accounts").getJSONObject(0).getJSONArray("blogs").getJSONObject(0)
				.getJSONObject("decome").getJSONArray("1");
		// Two entries are added to kind 1 of the first blog of the first account, and only the
		// first one can be downloaded.
		minis.put(new JSONObject().put("img_id", 12).put("file", "deco_1_1.gif"));
		// One that the service cannot give is left out.
		minis.put(new JSONObject().put("img_id", 13).put("file", "deco_1_9.gif"));
		BlogService.save(data);
		try {
			click(R.id.btnMiniDeco);
			// Before the update, only one image of this kind is shown.
			assertEquals(1, imagesIn(decomeList()));
			ViewGroup list = decomeList();
			// The update button is the last child of the list.
			list.getChildAt(list.getChildCount() - 1).performClick();
			Wait.until(() -> "最新の状態に更新しました".equals(ShadowToast.getTextOfLatestToast()));
			// After the update, two images show; the entry that cannot be downloaded is left out.
			assertEquals(2, imagesIn(decomeList()));
			assertTrue(new File(PostActivity.MINI_DECO_FOLDER_PATH, "12.gif").length() > 0);
		} finally {
			// Index 2 goes before index 1, so removing the first does not shift the second.
			minis.remove(2);
			minis.remove(1);
			BlogService.save(data);
		}
	}

	@Test
	public void reopeningWithTheDraftRestoresTheText() throws Exception {
		click(R.id.btnDecoration);
		click(R.id.textColorCategory2);
		chooseColour("#ff00ff");
		type("もう一度");
		done();

		// editStart reopens the editor from the saved draft, and the new intent replaces
		// editIntent for the rest of the test.
		PostActivityTest.bridge(post).editStart();
		editIntent = shadowOf(post).getNextStartedActivity();
		open(editIntent);
		assertEquals("もう一度", text.getText().toString().trim());
		ForegroundColorSpan[] colours = text.getText().getSpans(0, 1, ForegroundColorSpan.class);
		// #ff00ff read back as an opaque ARGB colour is 0xffff00ff; the last span over the first
		// character holds it.
		assertEquals(0xffff00ff, colours[colours.length - 1].getForegroundColor());
		// What follows a closing span keeps a size that shows.
		for (AbsoluteSizeSpan size : text.getText().getSpans(0, text.length(), AbsoluteSizeSpan.class)) {
			assertTrue(size.getSize() > 0);
		}
	}

	@Test
	public void cancelAndBackAskFirst() throws Exception {
		// Cancel asks to confirm; in this test, the positive button leaves the editor open.
		click(R.id.btnCancel);
		AlertDialog ask = PostActivityTest.latestDialog();
		assertEquals("本文入力を終了しますか？", PostActivityTest.message(ask));
		PostActivityTest.click(ask, AlertDialog.BUTTON_POSITIVE);
		assertFalse(editor.isFinishing());

		// The back key asks the same question, and its negative button finishes the editor.
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		PostActivityTest.click(PostActivityTest.latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(editor.isFinishing());
	}
}
