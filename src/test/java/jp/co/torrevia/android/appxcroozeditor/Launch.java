/*
 * A Robolectric run that renders screens instead of asserting on them. start brings up the login
 * screen and, if asked, logs in. It then hands each resulting activity to show, which writes its
 * visible text through print and draws its decor view into a PNG. print walks the view tree depth
 * first in child order, so the printed text follows the layout order.
 */
package jp.co.torrevia.android.appxcroozeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import blogservice.BlogService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: starts the stand-in blog service, opens the launcher activity as the launcher
 * intent would, prints the texts on the screen and saves a picture of the window as
 * target/login.png. With -Did=... -Dpw=... it types them, taps login and shows the next screen
 * the same way (target/next.png).
 * Run with: mvn -q test -Dtest=Launch [-Did=taro -Dpw=secret]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		BlogService.start();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(XTorreviaLoginActivity.class, intent).setup().get();
		// Idling lets work posted during start-up finish before the screen is printed and drawn.
		shadowOf(Looper.getMainLooper()).idle();
		show(activity, "target/login.png");
		String id = System.getProperty("id");
		// The login step runs only when the id property is set; a missing pw property is typed as
		// an empty string.
		if (id != null) {
			((EditText) activity.findViewById(R.id.Login_Id)).setText(id);
			((EditText) activity.findViewById(R.id.Login_Pw)).setText(System.getProperty("pw", ""));
			activity.findViewById(R.id.btn_Login).performClick();
			TextView err = (TextView) activity.findViewById(R.id.ErrView);
			// Ends on either result: the next activity started or an error text shown. peek leaves
			// the started intent queued for getNextStartedActivity below.
			Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null || err.getText().length() > 0);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				// The class to build is taken from the started intent's component, so any screen
				// the login opens can be shown.
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				show(Robolectric.buildActivity(type, next).setup().get(), "target/next.png");
			} else {
				// When no activity was started, the login screen is drawn again, now showing its
				// error text.
				show(activity, "target/next.png");
			}
		}
	}

	private static void show(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(root);
		// The bitmap takes the decor view's laid-out size; a view that was never laid out has
		// width 0, and createBitmap rejects that. NATIVE graphics mode makes the drawing real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(path);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect on the file.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file.getAbsolutePath());
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextViews too, so they print their text, with the hint in
		// parentheses when one is set; other views print only when they have a content
		// description.
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("[" + text.getClass().getSimpleName() + "] " + text.getText()
					+ (text.getHint() != null ? " (" + text.getHint() + ")" : ""));
		} else if (view.getContentDescription() != null) {
			System.out.println("[" + view.getClass().getSimpleName() + "] " + view.getContentDescription());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
