/*
 * Tests how ImageUtils reads, samples down, hex-encodes and saves pictures, with LegacyMediaStore
 * installed to answer content URIs. Native graphics mode makes Bitmap really encode and decode
 * JPEG data. Pictures come from the stubs/img files or from blank bitmaps that jpeg makes at any
 * size.
 */
package jp.co.torrevia.android.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import jp.co.torrevia.android.appxcroozeditor.LegacyMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * A blank picture of any size, JPEG at quality 90, for checking the sampling of large
	 * pictures.
	 */
	private static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Test
	public void picturesAreReadAndLargeOnesSampledDown() throws Exception {
		LegacyMediaStore media = LegacyMediaStore.install();
		byte[] small = Files.readAllBytes(Paths.get("stubs/img/photo.jpg"));
		// The 64-pixel photo gives 64; no bytes give 0 rather than an exception.
		assertEquals(64, ImageUtils.getBmpSizeMax(small));
		assertEquals(0, ImageUtils.getBmpSizeMax(new byte[0]));

		Uri smallUri = media.addImage("image/jpeg", small);
		// uri2data gives the stored bytes whole, as many as were added.
		assertEquals(small.length, ImageUtils.uri2data(context, smallUri).length);
		assertEquals(64, ImageUtils.uri2ResizeBitmap(context, smallUri).getWidth());
		Bitmap large = ImageUtils.uri2ResizeBitmap(context, media.addImage("image/jpeg", jpeg(1300, 650)));
		// A 1300 by 650 picture is sampled down by 4, giving 325 wide, while the 64-wide photo
		// stays at full size.
		assertEquals(1300 / 4, large.getWidth());

		// The hex of the encoded bitmap, in lowercase; a null bitmap gives an empty string.
		assertTrue(ImageUtils.bitmap2HexData(large).startsWith("ffd8"));
		assertEquals("", ImageUtils.bitmap2HexData(null));

		// A picture whose file is gone, or that the store does not know, has no thumbnail.
		assertNull(ImageUtils.getThumbnail(context, smallUri));
		assertNull(ImageUtils.getThumbnail(context, Uri.parse("content://media/external/images/media/1")));
	}

	@Test
	public void savedDownloadsStayInTheAppsFolder() throws Exception {
		LegacyMediaStore.install();
		try {
			// Empty bytes are refused with the msg_destroy_image text as the message.
			ImageUtils.saveDownloadFile(context, "http://blogservice.example/img/a.gif", new byte[0], "app");
			fail();
		} catch (Exception e) {
			assertEquals(context.getString(R.string.msg_destroy_image), e.getMessage());
		}
		byte[] gif = Files.readAllBytes(Paths.get("stubs/img/deco_1_1.gif"));
		// An encoded ../ in the URL's last part keeps only the name evil.gif, so the file lands
		// directly in the cache folder and not above it.
		String path = ImageUtils.saveDownloadFile(context, "http://blogservice.example/img/..%2F..%2Fevil.gif", gif, "app");
		assertEquals("evil.gif", new File(path).getName());
		// Canonical paths on both sides, so a .. left in the path cannot pass this check.
		assertEquals(context.getCacheDir().getCanonicalPath(), new File(path).getCanonicalFile().getParent());
		assertEquals(gif.length, new File(path).length());
	}
}
