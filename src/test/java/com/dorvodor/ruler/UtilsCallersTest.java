package com.dorvodor.ruler;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The toasts, store links, version and name that the utils give their callers. */
@RunWith(RobolectricTestRunner.class)
public class UtilsCallersTest {
	@Test
	public void aboutShowsVersionAndNameAndOpensStorePages() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		assertEquals("Ruler", ((TextView) about.findViewById(R.id.application)).getText().toString());
		about.findViewById(R.id.otherApps).performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://search?q=pub:Dorvodor", intent.getDataString());
		about.findViewById(R.id.level).performClick();
		assertEquals("market://details?id=com.example.levelpro",
				shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void oneToastAtATimeAndExitHidesIt() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("ppi", "200").commit();
		AdvRuler ruler = Robolectric.buildActivity(AdvRuler.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ruler.mLockButton.performClick();
		Toast locked = ShadowToast.getLatestToast();
		assertEquals(ruler.getString(R.string.lock), ShadowToast.getTextOfLatestToast());
		ruler.mLockButton.performClick();
		assertTrue(shadowOf(locked).isCancelled());
		assertEquals(ruler.getString(R.string.unlock), ShadowToast.getTextOfLatestToast());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		ruler.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		Toast prompt = ShadowToast.getLatestToast();
		assertEquals(ruler.getString(R.string.promptExit), ShadowToast.getTextOfLatestToast());
		ruler.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(shadowOf(prompt).isCancelled());
		assertTrue(ruler.isFinishing());
	}
}
