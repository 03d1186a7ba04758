package com.dorvodor.ruler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dorvodor.common.PaidActivity;
import com.dorvodor.common.PaidPreferenceActivity;
import com.dorvodor.server.DeviceServer;
import com.dorvodor.utils.PhoneInfoUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version check of AdvRuler and the licence check of the paid bases, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
	private HttpServer mServer;
	private String mDefaultUrl = PhoneInfoUtils.SERVER_URL;

	public static class Paid extends PaidActivity {
		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			TextView status = new TextView(this);
			status.setId(R.id.status);
			setContentView(status);
			checkLicense(R.id.status);
		}

		@Override
		protected String getFlurryApiKey() {
			return "YOUR_FLURRY_API_KEY";
		}
	}

	public static class PaidSettings extends PaidPreferenceActivity {
		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			checkLicense();
		}

		@Override
		protected String getFlurryApiKey() {
			return "YOUR_FLURRY_API_KEY";
		}
	}

	@Before
	public void startServer() throws Exception {
		mServer = DeviceServer.start(0);
		PhoneInfoUtils.SERVER_URL = "http://localhost:" + mServer.getAddress().getPort();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString("ppi", "200").commit();
	}

	@After
	public void stopServer() {
		mServer.stop(0);
		PhoneInfoUtils.SERVER_URL = mDefaultUrl;
	}

	private void setMinimum(int min) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(PhoneInfoUtils.SERVER_URL
				+ "/version?package=com.dorvodor.ruler&min=" + min).openConnection();
		post.setRequestMethod("POST");
		assertEquals(200, post.getResponseCode());
	}

	/** Starts the activity and lets its check run (one second after the first layout). */
	private <T extends Activity> T check(Class<T> type) {
		T activity = Robolectric.setupActivity(type);
		shadowOf(getMainLooper()).idle();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	private String status(Activity activity) {
		return ((TextView) activity.findViewById(R.id.status)).getText().toString();
	}

	@Test
	public void allowedAtOrAboveTheMinimum() {
		AdvRuler activity = check(AdvRuler.class);
		assertFalse(activity.isFinishing());
		assertEquals("", status(activity));
	}

	@Test
	public void exitsBelowTheMinimumOrWithoutAnswer() throws Exception {
		setMinimum(2);
		AdvRuler activity = check(AdvRuler.class);
		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.dont_allow), status(activity));
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		PhoneInfoUtils.SERVER_URL = "http://localhost:" + closed.getLocalPort();
		assertTrue(check(AdvRuler.class).isFinishing());
	}

	@Test
	public void backPressedTwiceExits() {
		AdvRuler activity = check(AdvRuler.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void paidScreensEndUnlicensed() {
		Paid paid = check(Paid.class);
		assertEquals(paid.getString(R.string.dont_allow), status(paid));
		assertFalse(paid.isFinishing());

		PaidSettings settings = check(PaidSettings.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		Intent market = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertTrue(market.getDataString().endsWith(settings.getPackageName()));
		assertFalse(settings.isFinishing());

		settings = check(PaidSettings.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(settings.isFinishing());
	}
}
