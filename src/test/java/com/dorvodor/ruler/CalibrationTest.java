/*
 * Tests how the ruler finds its screen density. At first start it tries a local table, then the
 * device server, then a further lookup whose result is stored on the server, and finally asks the
 * user; the calibrate menu, the manual Calibrate screen and the settings report are covered too.
 * Each test starts DeviceServer on a free port, points PhoneInfoUtils.SERVER_URL at it, resets
 * Ruler.mPPI and sets the device through Build.MANUFACTURER and Build.MODEL. Lookups run on
 * AsyncTasks, so start() and the checks call finishTasks() before reading prefs. searchRemote(720,
 * 1280) shows what the server has stored.
 */
package com.dorvodor.ruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A 720 x 1280 screen whose display reports 320 ppi; the device server runs per test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalibrationTest {
	private HttpServer server;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the server's address.
		server = DeviceServer.start(0);
		PhoneInfoUtils.SERVER_URL = "http://localhost:" + server.getAddress().getPort();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// mPPI is static and would otherwise keep the previous test's value.
		Ruler.mPPI = 0;
	}

	@After
	public void tearDown() {
		// Stopping with a delay of 0 frees the port at once.
		server.stop(0);
	}

	private static void device(String manufacturer, String model) {
		// The Build fields are static finals; ReflectionHelpers sets them so that the lookups see
		// the chosen device.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
		ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
	}

	/** Lets the AsyncTasks run (a second round for the report one that finishing starts). */
	private static void finishTasks() throws Exception {
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			// The serial executor runs tasks one at a time in order, so this latch counts down
			// only after every task queued before it has finished.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			assertTrue(done.await(10, TimeUnit.SECONDS));
			// Idling then delivers the results those tasks posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static AdvRuler start() throws Exception {
		AdvRuler ruler = Robolectric.buildActivity(AdvRuler.class).setup().get();
		finishTasks();
		return ruler;
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void answer(String text) {
		((EditText) dialog().findViewById(R.id.editText)).setText(text);
		click(AlertDialog.BUTTON_POSITIVE);
	}

	private static void assertAsked(int questionId, String previous) {
		assertEquals(RuntimeEnvironment.getApplication().getString(questionId), shadowOf(dialog()).getMessage().toString());
		// previous is the text the field still holds when the question is asked again.
		assertEquals(previous, ((EditText) dialog().findViewById(R.id.editText)).getText().toString());
	}

	private static void chooseCalibration(Activity activity, int item) {
		shadowOf(activity).clickMenuItem(R.id.menu_calibrate);
		// item is the index in the calibration method list: 0 runs the automatic lookup and 1 asks
		// for the physical size.
		shadowOf(dialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstStartTakesPpiAndEdgesFromLocalTable() throws Exception {
		device("samsung", "Galaxy Nexus");
		AdvRuler ruler = start();
		assertEquals("316.0", prefs.getString("ppi", null));
		assertEquals("16.5 mm", prefs.getString("edgeTop", null));
		assertEquals("16.0 mm", prefs.getString("edgeBottom", null));
		assertEquals(316.0, Ruler.mPPI, 0);
		// The parsed top edge, 16.5 mm, reaches the ruler's mEdgeTop field.
		assertEquals(16.5, (double) ReflectionHelpers.getField(ruler.mRuler, "mEdgeTop"), 0);
	}

	@Test
	public void firstStartAsksServerWhenTableMisses() throws Exception {
		device("motorola", "XT1032");
		start();
		assertEquals("326.0", prefs.getString("ppi", null));
		// No question is left showing once the server has answered.
		assertFalse(dialog().isShowing());
		assertEquals(326.0, Ruler.mPPI, 0);
	}

	@Test
	public void firstStartSearchesWebWhenServerMissesAndReportsResult() throws Exception {
		device("Sony", "LT26i");
		// Before start, the server has nothing for this resolution.
		assertEquals(0, PhoneInfoUtils.searchRemote(720, 1280), 0);
		start();
		// the page also names 275 and 280 ppi; 342 is nearest the display's 320
		assertEquals("342.0", prefs.getString("ppi", null));
		// The server finds the stored value with width and height given in either order.
		assertEquals(342.0, PhoneInfoUtils.searchRemote(1280, 720), 0);
	}

	@Test
	public void firstStartWithUnknownDeviceAsksAgainOnWrongInput() throws Exception {
		device("robolectric", "Mystery One");
		start();
		// No ppi is saved while the device is unknown; the first dialog's positive button leads to
		// the size question.
		assertEquals(null, prefs.getString("ppi", null));
		click(AlertDialog.BUTTON_POSITIVE);
		answer("1"); // a 1 inch screen would have 1468 ppi
		assertAsked(R.string.question_physical_size_wrong, "1");
		// The negative button switches to asking for the ppi directly.
		click(AlertDialog.BUTTON_NEGATIVE);
		answer("");
		assertAsked(R.string.question_ppi_wrong, "");
		answer("1000");
		// Both an empty answer and 1000 are refused, and the field keeps the last text.
		assertAsked(R.string.question_ppi_wrong, "1000");
		answer("300");
		assertEquals("300.0", prefs.getString("ppi", null));
		finishTasks();
		// The accepted value reaches the server once the remaining tasks run.
		assertEquals(300.0, PhoneInfoUtils.searchRemote(720, 1280), 0);
	}

	@Test
	public void unreachableServerLeadsToManualCalibration() throws Exception {
		// Nothing listens on localhost port 1 during this test, so the lookups fail.
		PhoneInfoUtils.SERVER_URL = "http://localhost:1";
		device("Sony", "LT26i");
		start();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.question_manual_calibration),
				shadowOf(dialog()).getMessage().toString());
		assertEquals(null, prefs.getString("ppi", null));
	}

	@Test
	public void plausiblePpiLiesWithinHalfAndOneAndAHalfOfDefault() {
		assertTrue(PhoneInfoUtils.isCloseEnough(160, 320) && PhoneInfoUtils.isCloseEnough(480, 320));
		// The range is inclusive: exactly half and exactly one and a half times 320 pass, and
		// anything beyond them fails.
		assertFalse(PhoneInfoUtils.isCloseEnough(159.9, 320) || PhoneInfoUtils.isCloseEnough(480.1, 320));
		// Zero fails because it lies below half.
		assertFalse(PhoneInfoUtils.isCloseEnough(0, 320));
	}

	@Test
	public void menuCalibrateAutoAndPhysicalSize() throws Exception {
		prefs.edit().putString("ppi", "200").commit();
		device("samsung", "Galaxy Nexus");
		AdvRuler ruler = start();
		assertEquals(200.0, Ruler.mPPI, 0);
		chooseCalibration(ruler, 0);
		assertEquals("316.0", prefs.getString("ppi", null));
		assertEquals(316.0, Ruler.mPPI, 0);
		chooseCalibration(ruler, 1);
		answer("4.7");
		// The diagonal of 720 x 1280 is about 1468.605 px, and 1468.605 / 4.7 is about 312.469.
		assertEquals("312.469", prefs.getString("ppi", null));
		assertEquals(312.469, Ruler.mPPI, 0);
	}

	@Test
	public void menuCalibrateManualSavesCalibrateScreenResult() throws Exception {
		prefs.edit().putString("ppi", "300").commit();
		device("robolectric", "Mystery Three");
		AdvRuler ruler = start();
		chooseCalibration(ruler, 1);
		// Two negative answers and then a positive one lead through the dialogs to the Calibrate
		// screen.
		click(AlertDialog.BUTTON_NEGATIVE);
		click(AlertDialog.BUTTON_NEGATIVE);
		click(AlertDialog.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult started = shadowOf(ruler).getNextStartedActivityForResult();
		assertEquals(Calibrate.class.getName(), started.intent.getComponent().getClassName());

		Calibrate calibrate = Robolectric.buildActivity(Calibrate.class, started.intent).setup().get();
		CalibrateRect rect = (CalibrateRect) calibrate.findViewById(R.id.rect);
		rect.draw(new Canvas(Bitmap.createBitmap(rect.getWidth(), rect.getHeight(), Bitmap.Config.ARGB_8888)));
		// side is twice getSize() after the rect has been drawn, in pixels.
		int side = 2 * rect.getSize();
		assertTrue(side > 0);
		((EditText) calibrate.findViewById(R.id.meansure)).setText("1 7/8 in");
		// Typing a measurement it can parse shows the ppi view.
		assertEquals(View.VISIBLE, calibrate.findViewById(R.id.ppi).getVisibility());
		calibrate.findViewById(R.id.done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(calibrate).getResultCode());

		shadowOf(ruler).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(calibrate).getResultIntent());
		// 1 7/8 in is 1.875 in; for example, a side of 600 px gives 320 ppi before rounding.
		double ppi = PhoneInfoUtils.rounding(side / 1.875, 4);
		assertEquals("" + ppi, prefs.getString("ppi", null));
		finishTasks();
		assertEquals(ppi, PhoneInfoUtils.searchRemote(720, 1280), 0);
	}

	@Test
	public void settingsReportSendsDeviceLinesReportAndMail() throws Exception {
		device("robolectric", "Mystery Two");
		prefs.edit().putString("ppi", "318.5").putString("edgeTop", "12 mm").commit();
		Ruler.mPPI = 318.5;
		Ruler.mHoriRes = 720;
		Ruler.mVertRes = 1280;
		RulerSettings settings = Robolectric.setupActivity(RulerSettings.class);
		((ListPreference) settings.findPreference("report")).performClick(settings.getPreferenceScreen());
		// Item 2 of the report list sends the report through a chooser.
		shadowOf(dialog()).clickOnItem(2);
		// the item click posts the list dialog's dismiss, which does not arrive here; dismiss it as that post would
		dialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();

		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.startsWith("Manufacturer: robolectric\nModel: Mystery Two\n"));
		assertTrue(body, body.contains("Resolution: 720 x 1280\n"));
		assertTrue(body, body.contains("Calibrated PPI: 318.5") && body.contains("Top edge: 12 mm"));
		finishTasks();
		// The report also stores 318.5 on the server for this resolution.
		assertEquals(318.5, PhoneInfoUtils.searchRemote(720, 1280), 0);
	}
}
