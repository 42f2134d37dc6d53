/*
 * Robolectric tests for the photo-posting activity PostPhoto, which the browser starts when a
 * mailto link is tapped. setUp starts the service, installs LegacyMediaStore so gallery pictures
 * and camera files pass through a provider the test can inspect, reads the sample JPEG and marks
 * external storage mounted. tapMailto opens the posting screen, pick returns a gallery picture
 * through its first dialog and yields the preview dialog, and postAndWait posts it and waits for
 * the result toast. photos reads back what the service stored for its first account, so each test
 * compares counts from before and after.
 */
package jp.co.torrevia.android.appxcroozeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;

import blogservice.BlogService;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostPhotoTest {

	private LegacyMediaStore media;
	private byte[] jpeg;

	@Before
	public void setUp() throws Exception {
		BlogService.start();
		media = LegacyMediaStore.install();
		// Read relative to the working directory; the same sample file is the gallery picture in
		// every test.
		jpeg = Files.readAllBytes(Paths.get("stubs/img/photo.jpg"));
		// Storage is mounted by default; the no-storage test sets it back to removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Taps a mailto: link in the browser and opens the photo posting screen it starts. */
	private static ActivityController<PostPhoto> tapMailto(String pass, String mailto) throws Exception {
		CustomWebView browser = CustomWebViewTest.open("http://blogservice.example/taro");
		Intent open = browser.getIntent();
		// Only a password other than the default needs a rebuilt browser, whose intent carries
		// that password on to the posting screen.
		if (!"secret".equals(pass)) {
			open.putExtra("pass", pass);
			browser = Robolectric.buildActivity(CustomWebView.class, open).setup().get();
		}
		WebView wv = CustomWebViewTest.webView(browser);
		// Calling the client's override directly stands for tapping the link in the page.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, mailto);
		Intent intent = shadowOf(browser).getNextStartedActivity();
		assertEquals(PostPhoto.class.getName(), intent.getComponent().getClassName());
		// The controller is returned rather than the activity, so pick can pause and resume it
		// around the picker's result.
		return Robolectric.buildActivity(PostPhoto.class, intent).setup();
	}

	/** Chooses the gallery in the open dialog and picks the picture there. */
	private static AlertDialog pick(ActivityController<PostPhoto> controller, Uri picture) throws Exception {
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		choose.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Idling runs the work posted by the gallery button's click, which starts the PICK intent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent pickIntent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
		// Pausing before the result and resuming after it mirror the activity lying behind the
		// picker while that was open.
		controller.pause();
		shadowOf(controller.get()).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(picture));
		controller.resume();
		// Loading the picked picture happens later; the wait ends once some dialog other than the
		// choice dialog is the latest.
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != choose);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static JSONArray photos() throws Exception {
		JSONObject taro = BlogService.data().getJSONArray("accounts").getJSONObject(0);
		// An account that has never posted has no photos key, which counts as an empty array with
		// length 0.
		return taro.has("photos") ? taro.getJSONArray("photos") : new JSONArray();
	}

	private static void postAndWait(AlertDialog preview, String expectedToast) throws Exception {
		preview.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The wait ends only on the exact toast text, so a different message ends in a timeout.
		Wait.until(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void albumLinkPostsTheChosenPhoto() throws Exception {
		// New posts are appended, so the post made here sits at index before.
		int before = photos().length();
		ActivityController<PostPhoto> controller = tapMailto("secret", "mailto:album.taro@blogmail.example?subject=trip&body=sea");
		AlertDialog preview = pick(controller, media.addImage("image/jpeg", jpeg));
		assertEquals("アルバム(公開)に登録", shadowOf(preview).getTitle().toString());
		assertNotNull(((ImageView) preview.findViewById(R.id.ImageView_Sum01)).getDrawable());

		postAndWait(preview, "アルバム(公開)に登録しました");
		JSONObject posted = photos().getJSONObject(before);
		assertEquals("album.taro@blogmail.example", posted.getString("postaddr"));
		assertEquals("trip", posted.getString("subject"));
		assertEquals("sea", posted.getString("body"));
		// The service stores uploaded files under target/blogservice/img by the names its post
		// record lists.
		byte[] stored = Files.readAllBytes(Paths.get("target/blogservice/img", posted.getJSONArray("files").getString(0)));
		assertEquals((byte) 0xFF, stored[0]);
		assertEquals((byte) 0xD8, stored[1]);
	}

	@Test
	public void albumTakesASecondPhoto() throws Exception {
		int before = photos().length();
		ActivityController<PostPhoto> controller = tapMailto("secret", "mailto:album.taro@blogmail.example?subject=two");
		AlertDialog preview = pick(controller, media.addImage("image/jpeg", jpeg));
		// The preview's neutral button asks for another picture, bringing the choice dialog back
		// for a second pick.
		preview.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog second = pick(controller, media.addImage("image/jpeg", jpeg));
		assertNotNull(((ImageView) second.findViewById(R.id.ImageView_Sum02)).getDrawable());

		postAndWait(second, "アルバム(公開)に登録しました");
		// Both pictures end up in the files of one post.
		assertEquals(2, photos().getJSONObject(before).getJSONArray("files").length());
	}

	@Test
	public void cancelledCameraLeavesNoEmptyPicture() throws Exception {
		ActivityController<PostPhoto> controller = tapMailto("secret", "mailto:album.taro@blogmail.example");
		// The positive button of the choice dialog starts the camera.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent camera = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_CANCELED, null);
		// When the camera is cancelled, the output entry it would have written to is deleted from
		// the media store.
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), media.deleted.get(0));
	}

	@Test
	public void jpegForAGifOnlyAddressIsRefused() throws Exception {
		ActivityController<PostPhoto> controller = tapMailto("secret", "mailto:blog_line01@blogmail.example");
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// The title shows that this address takes the line setting; picking a JPEG for it gives
		// the toast asking for a GIF.
		assertEquals("ブログのライン全体を設定", shadowOf(choose).getTitle().toString());
		pick(controller, media.addImage("image/jpeg", jpeg));
		assertEquals(controller.get().getString(R.string.msg_select_gif_image), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutExternalStorageSaysSo() throws Exception {
		// With storage removed, the screen shows the not-inserted message instead of its choice
		// dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ActivityController<PostPhoto> controller = tapMailto("secret", "mailto:album.taro@blogmail.example");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(controller.get().getString(R.string.msg_not_insert_sd), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void wrongLoginEndsInTheFailureText() throws Exception {
		int before = photos().length();
		// With a wrong password the post fails: the failure toast appears, no photo is stored and
		// the screen finishes.
		ActivityController<PostPhoto> controller = tapMailto("wrong", "mailto:album.taro@blogmail.example");
		AlertDialog preview = pick(controller, media.addImage("image/jpeg", jpeg));
		postAndWait(preview, "アルバム(公開)への登録に失敗しました");
		assertEquals(before, photos().length());
		assertTrue(controller.get().isFinishing());
	}
}
