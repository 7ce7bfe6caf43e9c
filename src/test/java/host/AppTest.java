package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torbenor.hsh.common.CommonValues;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/**
 * Host side of the tests: the stand-in backend runs in-process, fresh for each test, and the app's
 * static session starts empty, as after a new install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void freshBackendAndSession() throws Exception {
		Backend.start();
		Backend.reset();
		CommonValues.AppUrl = "http://app.server.example:9000/";
		CommonValues.UserPhone = "";
		CommonValues.Token = "";
		CommonValues.ApproState = 0;
		CommonValues.mapActivity.clear();
	}

	/** Runs the main looper, its clock moving on, until the condition holds; meanwhile the app's threads and the backend answer. */
	public static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The user has logged in, as UserLoginAct leaves it: a session at the backend, the prefs and CommonValues. */
	public static void login(String phone) {
		JsonObject user = Backend.store.find("users", "userPhone", phone);
		String token = "token-" + phone;
		user.addProperty("token", token);
		int approState = user.get("approvalState").getAsInt();
		CommonValues.UserPhone = phone;
		CommonValues.Token = token;
		CommonValues.ApproState = approState;
		RuntimeEnvironment.getApplication().getSharedPreferences("HuiShengHuo", 0).edit().putString("UserPhone", phone)
				.putString("Token", token).putInt("ApproState", approState).commit();
	}

	public static <T extends Activity> T start(Class<T> activity, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(activity, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/**
	 * Closes the test's screens once the answers still on their way have arrived, so that nothing of one
	 * test (a countdown, a late answer) reaches the next.
	 */
	@After
	public void closeScreens() {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		for (ActivityController<?> screen : screens) {
			try {
				screen.pause().stop().destroy();
			} catch (RuntimeException e) {
				// a screen that finished itself is gone already
			}
		}
		screens.clear();
	}

	public static <T extends Activity> T start(Class<T> activity) {
		return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
	}

	/** The activity the app starts next (waiting for it), which must be of the given class. */
	public static Intent started(Class<? extends Activity> activity) {
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps the view that shows the text (or its clickable row), as the user does: the layout's onClick wiring runs. */
	public static void tap(View root, String text) {
		View view = find(root, text);
		assertNotNull("no view shows " + text, view);
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	public static void tap(Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static JsonObject row(String table, String key, Object value) {
		return Backend.store.find(table, key, value);
	}

	public static String s(JsonObject row, String key) {
		return Store.s(row, key);
	}
}
