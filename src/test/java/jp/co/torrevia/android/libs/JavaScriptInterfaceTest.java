/*
 * Checks the JavaScript bridge's round trip with its page: pageInitialize injects the page's
 * functions, a dispatched app:emoji URL opens an input dialog filled with its URL-decoded
 * argument, and the dialog's button sends the edited text back through setValue before focus is
 * restored. PageView records every loadUrl, so the scripts can be checked in order.
 */
package jp.co.torrevia.android.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptInterfaceTest {

	/** A page's WebView, keeping every URL it is asked to load. */
	static class PageView extends WebView {
		final List<String> loaded = new ArrayList<String>();

		PageView(Context context) {
			super(context);
		}

		@Override
		public void loadUrl(String url) {
			loaded.add(url);
			super.loadUrl(url);
		}
	}

	@Test
	public void dialogTakesTheFieldsTextAndSendsItBackEscaped() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PageView page = new PageView(activity);
		JavaScriptInterface bridge = new JavaScriptInterface(activity, page);

		bridge.pageInitialize();
		// Index 0 defines the three functions; index 1 is their first call, setAction.
		String script = page.loaded.get(0);
		assertTrue(script.startsWith("javascript:"));
		assertTrue(script.contains("function setAction()"));
		assertTrue(script.contains("function setValue(text)"));
		assertTrue(script.contains("function initFocus()"));
		assertEquals("javascript:setAction()", page.loaded.get(1));

		// The text holds a colon, the URL's own separator, so it is URL-encoded here and shown
		// decoded.
		bridge.dispatchUrl("app:emoji:showDialog:" + URLEncoder.encode("今日:晴れ", "UTF-8"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText field = (EditText) dialog.findViewById(R.id.edit_emoji_input);
		assertEquals("今日:晴れ", field.getText().toString());

		// A quote, a backslash, a newline and a percent sign, to show the escaping.
		field.setText("it's\\a\nb 100%");
		dialog.findViewById(R.id.btn_emoji_input).performClick();
		// Idling runs anything the click posted to the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// Quote and backslash get a backslash and the newline becomes \n, so the text fits a
		// single-quoted script string; the percent sign passes unchanged.
		assertEquals("javascript:setValue('it\\'s\\\\a\\nb 100%')", page.loaded.get(2));
		assertEquals("javascript:initFocus()", page.loaded.get(3));
		assertTrue(!dialog.isShowing());
	}
}
