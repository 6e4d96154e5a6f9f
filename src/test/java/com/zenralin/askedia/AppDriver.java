package com.zenralin.askedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lannotro.network.OAHttpParams;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.security.OASecurity;
import com.zenralin.askedia.models.QuizdleUser;

import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Runs the app's screens in Robolectric as the device would: waits for the backend replacement,
 * idles the main looper while background tasks finish and starts each activity a screen asks for.
 */
public final class AppDriver {
	public static final String SERVER = "http://app-server.example/android_app_server/script_v126/";

	private AppDriver() {
	}

	/** Waits for the backend replacement (started by the build) and forgets the last run's user. */
	public static void reset() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try (Socket s = new Socket(java.net.InetAddress.getByName("app-server.example"), 80)) {
				break;
			} catch (java.io.IOException e) {
				if (System.currentTimeMillis() > end) throw e;
				Thread.sleep(200);
			}
		}
		Field instance = QuizdleUser.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Idles the main looper, letting background tasks run, until the condition holds (20 s at most). */
	public static boolean idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Waits for the screen to start another activity, then creates, starts and resumes it. */
	public static Activity next(Activity from) throws ClassNotFoundException {
		final Intent[] started = new Intent[1];
		if (!idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null))
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		return open(started[0]);
	}

	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The launcher's start: the splash, then every screen it opens until the home screen shows. */
	public static DispatcherScreen start() throws ClassNotFoundException {
		Activity screen = Robolectric.buildActivity(AutoLoginScreen.class).setup().get();
		while (!(screen instanceof DispatcherScreen))
			screen = next(screen);
		return (DispatcherScreen) screen;
	}

	/** Logs in through the replacement as the app does and saves the id and token as the app saves them. */
	public static void saveLogin(Context context, String login, String password) throws Exception {
		JSONObject res = OAHttpRequest.JSONPost(SERVER + "get_token.php", new OAHttpParams()
				.add("my_id", "0").add("token", "").add("username", login)
				.add("password", OASecurity.md5(password, "MD5_SALT_PLACEHOLDER")));
		context.getSharedPreferences("askedia_prefs", Context.MODE_PRIVATE).edit()
				.putInt("my_id", res.getInt("my_id")).putString("token", res.getString("token")).commit();
	}
}
