/*
 * Launches LaunchAct from an empty session and follows the chain of activities the app starts by
 * itself. It then prints the last screen's class and visible texts and saves a PNG screenshot of
 * it. The loop idles the main looper in 10 ms steps and builds each newly queued activity from its
 * intent. visibleTexts walks the view tree depth first to gather what the screen shows, and native
 * graphics mode lets drawing the decor view produce real pixels.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbenor.hsh.LaunchAct;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): starts the stand-in backend, launches LaunchAct, lets the splash run and
 * follows the screens the app opens by itself, then prints the screen it reached with its visible texts
 * and saves a screenshot to target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(LaunchAct.class).setup().get();
		// Each new screen resets i to 0, so the run ends only after 500 steps, about five seconds
		// of looper time, pass with no new start.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				// These screens are not added to AppTest's list, so closeScreens does not destroy
				// them.
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				i = 0;
			}
		}
		View root = screen.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		visibleTexts(root, texts);
		System.out.println("Reached " + screen.getClass().getName() + ": " + texts);
		// Math.max keeps both sizes at least 1, because createBitmap throws for a zero width or
		// height, as on a view never laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}

	private static void visibleTexts(View view, List<String> texts) {
		// isShown needs the view and each of its ancestors to be visible, and empty texts are
		// skipped.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
