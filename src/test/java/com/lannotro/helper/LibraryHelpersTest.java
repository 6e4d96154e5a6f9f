/*
 * Exercises the library's date, timer, string, collection, system and bitmap helpers under
 * Robolectric with native graphics, so bitmaps hold real pixels that can be read back. setUp pins
 * the US locale and builds a resumed Activity. That Activity is the context for the system and
 * bitmap calls and supplies their cache directory and resources. tearDown restores the default
 * zone and locale captured when the instance was built, because the tests change both
 * process-wide. The three SoftHashMap tests use reflection to take the SoftReference the map holds
 * for a key. They clear and enqueue it as the collector would, then check that a newer value for
 * the key is still returned.
 */
package com.lannotro.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;

import com.lannotro.collections.OAJSONArrayList;
import com.lannotro.collections.OAStringComparator;
import com.lannotro.collections.SoftHashMap;
import com.lannotro.rendering.OABitmapHelper;
import com.lannotro.system.OASysUtil;
import com.lannotro.time.OADate;
import com.lannotro.time.OATimer;
import com.zenralin.askedia.AppDriver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The library's helpers: dates, timer, strings, collections, system and bitmap calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryHelpersTest {
	/**
	 * JUnit builds a new instance for every test method, so these hold the defaults as they were
	 * just before each test and are put back in tearDown.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private final Locale locale = Locale.getDefault();
	private Activity activity;

	@Before
	public void setUp() {
		// The expected day and month names below ("Tue", "Mar", "March") and getPhoneLocale's "en"
		// depend on the default locale, so it is fixed before anything is formatted.
		Locale.setDefault(Locale.US);
		// setup() drives the activity through create, start and resume, so its window and decor
		// view exist for screenCapture and its cache directory for the file calls.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Runs even when a test fails, so a zone or locale set by one test never reaches the next
		// one in the same JVM.
		TimeZone.setDefault(zone);
		Locale.setDefault(locale);
	}

	@Test
	public void dateFormatsAndDifferences() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // west of UTC: the day must not slip back
		String posted = "2015-03-10 12:00:00";
		// The expected strings fix each format: weekday, day, short month and year; day and short
		// month; day and full month; year-month-day.
		assertEquals("Tue 10 Mar 2015", OADate.returnFormatedDate(posted));
		assertEquals("10 Mar", OADate.small(posted));
		assertEquals("10 March", OADate.fullMonth(posted));
		assertEquals("2015-03-10", OADate.yearMonthDay(posted));
		// Input that does not parse as a date gives an empty string instead of an exception.
		assertEquals("", OADate.small("yesterday"));
		// myFormatDate takes the output pattern from the caller; here 24-hour hours and minutes.
		assertEquals("14:07", OADate.myFormatDate("2015-03-10 14:07:00", "HH:mm"));
		// 13:30 minus 12:00 on the same day is 5,400,000 ms, which is 90 * 60000, so
		// toMilliseconds returns plain millisecond instants for both inputs.
		assertEquals(90 * 60000L, OADate.toMilliseconds("2015-03-10 13:30:00") - OADate.toMilliseconds(posted));

		// Birth dates are built from today's date, so the age checks hold on whatever day the test
		// runs.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar birthday = Calendar.getInstance();
		birthday.add(Calendar.YEAR, -20);
		// Exactly twenty years ago today: this year's birthday has been reached, so the age is 20.
		assertEquals(20, OADate.ageFromDob(day.format(birthday.getTime())));
		// One day later means this year's birthday is tomorrow, so one year less: 19.
		birthday.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(19, OADate.ageFromDob(day.format(birthday.getTime())));
		// Forty more years puts the birth date about twenty years ahead; a future date gives -1,
		// the same as text that does not parse.
		birthday.add(Calendar.YEAR, 40);
		assertEquals(-1, OADate.ageFromDob(day.format(birthday.getTime())));
		assertEquals(-1, OADate.ageFromDob("never"));

		// formatSeconds drops leading zero fields: 0 gives "", 45 gives "45", 125 (2 min 5 s)
		// gives "2:05", 3725 (1 h 2 min 5 s) gives "1:02:05", with fields after the first padded
		// to two digits.
		assertEquals(Arrays.asList("", "45", "2:05", "1:02:05"),
				Arrays.asList(OADate.formatSeconds(0), OADate.formatSeconds(45), OADate.formatSeconds(125), OADate.formatSeconds(3725)));
		OATimer timer = new OATimer();
		timer.start();
		Thread.sleep(30);
		// elapsedTime counts milliseconds from start(), so after a 30 ms sleep it is at least 30;
		// the 10 s bound fails any value that is not a short interval.
		assertTrue(timer.elapsedTime() >= 30 && timer.elapsedTime() < 10000);
	}

	@Test
	public void stringsAndCollections() throws Exception {
		// The separator goes only between items, never after the last; an empty list gives "".
		assertEquals("1,2,3", OAStringHelper.arrayListToString(new ArrayList<>(Arrays.asList("1", "2", "3")), ","));
		assertEquals("", OAStringHelper.arrayListToString(new ArrayList<>(), ","));
		StringBuilder sb = new StringBuilder("old");
		// The builder's old content "old" is dropped, so only the appended text remains.
		assertEquals("new", OAStringHelper.resetAndAppend(sb, "new").toString());

		// OAStringComparator orders the map's keys by the strings they map to: Apple, banana,
		// cherry, giving keys 2, 1, 3.
		Map<Integer, String> names = Map.of(1, "banana", 2, "Apple", 3, "cherry");
		@SuppressWarnings("unchecked")
		TreeMap<Integer, String> byName = new TreeMap<>(new OAStringComparator(names));
		// The comparator looks each key up in names while the TreeMap inserts, so every key added
		// must already be in that map.
		byName.putAll(names);
		assertEquals(Arrays.asList(2, 1, 3), new ArrayList<>(byName.keySet()));

		SoftHashMap<String, String> soft = new SoftHashMap<>();
		// put returns the previous value, null for a new key, as java.util.Map does.
		assertNull(soft.put("k", "v1"));
		assertEquals("v1", soft.put("k", "v2"));
		assertEquals("v2", soft.get("k"));
		// One live key gives one entry; after remove the key is gone and the size drops to 0.
		assertEquals(1, soft.entrySet().size());
		assertEquals("v2", soft.remove("k"));
		assertNull(soft.get("k"));
		assertEquals(0, soft.size());

		// A local subclass supplies the two hooks OAJSONArrayList calls: getObject turns each JSON
		// object into an element, and findCondition decides whether an element matches the value
		// passed to find.
		class Names extends OAJSONArrayList<String> {
			protected String getObject(JSONObject json) throws org.json.JSONException { return json.getString("name"); }
			protected boolean findCondition(String mine, Object name) { return mine.equalsIgnoreCase((String) name); }
			/**
			 * fromJSONArray appends to the elements already held, so the two chained loads
			 * together give three names.
			 */
			Names load(String json) throws org.json.JSONException { fromJSONArray(new JSONArray(json)); return this; }
		}
		Names list = new Names().load("[{\"name\":\"Sports\"},{\"name\":\"History\"}]").load("[{\"name\":\"Music\"}]");
		// sort puts the three names in alphabetical order.
		list.sort();
		assertEquals(Arrays.asList("History", "Music", "Sports"), list.getList());
		// find matches through findCondition, so the lower-case "music" finds "Music"; a name with
		// no match gives null.
		assertEquals("Music", list.find("music"));
		assertNull(list.find("Science"));
	}

	@Test
	public void softHashMapKeepsAReplacedValueWhenTheOldOneIsCollected() throws Exception {
		SoftHashMap<String, String> soft = new SoftHashMap<>();
		soft.put("k", "v1");
		// Takes the reference the map holds for "k" now, before the value is replaced.
		SoftReference<String> old = reference(soft, "k");
		soft.put("k", "v2");
		// Only the replaced value's reference is cleared and queued; the reference holding "v2"
		// must be unaffected.
		collect(old);
		assertEquals("v2", soft.get("k"));
	}

	@Test
	public void softHashMapKeepsAReAddedValueWhenTheRemovedOneIsCollected() throws Exception {
		SoftHashMap<String, String> soft = new SoftHashMap<>();
		soft.put("k", "v1");
		SoftReference<String> old = reference(soft, "k");
		soft.remove("k");
		// After remove, the re-added value gets a new reference under the same key, separate from
		// the one queued next.
		soft.put("k", "v2");
		collect(old);
		assertEquals("v2", soft.get("k"));
	}

	@Test
	public void softHashMapKeepsAValueSetThroughItsEntryWhenTheOldOneIsCollected() throws Exception {
		SoftHashMap<String, String> soft = new SoftHashMap<>();
		soft.put("k", "v1");
		SoftReference<String> old = reference(soft, "k");
		// Setting the value through the entry view must replace the held reference just as put
		// does.
		soft.entrySet().iterator().next().setValue("v2");
		collect(old);
		assertEquals("v2", soft.get("k"));
	}

	@SuppressWarnings("unchecked")
	private static SoftReference<String> reference(SoftHashMap<String, String> soft, String key) throws Exception {
		// Reads the private field named "map", which holds each key's value wrapped in a
		// SoftReference; renaming that field makes these tests fail with NoSuchFieldException.
		java.lang.reflect.Field map = SoftHashMap.class.getDeclaredField("map");
		map.setAccessible(true);
		return ((Map<String, SoftReference<String>>) map.get(soft)).get(key);
	}

	/** What the collector does when it drops a value: clears its reference and queues it. */
	private static void collect(SoftReference<String> ref) {
		// clear() makes get() on the reference return null; enqueue() then adds it to the queue it
		// was registered with, and does nothing if it has none.
		ref.clear();
		ref.enqueue();
	}

	@Test
	public void systemCalls() {
		File file = new File(activity.getCacheDir(), "shot.jpg");
		// saveToSDCard writes the bitmap to the given file and returns true; with a null bitmap it
		// returns false.
		assertTrue(OASysUtil.saveToSDCard(file, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		assertTrue(file.length() > 0);
		assertFalse(OASysUtil.saveToSDCard(new File(activity.getCacheDir(), "none.jpg"), null));
		// deleteFile takes a file URI built from the path, and removes the file itself.
		OASysUtil.deleteFile(Uri.fromFile(file));
		assertFalse(file.exists());
		assertEquals("en", OASysUtil.getPhoneLocale());
		Bitmap screen = OASysUtil.screenCapture(activity);
		// The capture is as wide as the decor view, which has been laid out because setUp resumed
		// the activity.
		assertEquals(activity.getWindow().getDecorView().getWidth(), screen.getWidth());
		// With no accounts the result is an empty string.
		assertEquals("", OASysUtil.getGmailPhoneAccount(activity));
		shadowOf(AccountManager.get(activity)).addAccount(new Account("ann@example.com", "com.example"));
		shadowOf(AccountManager.get(activity)).addAccount(new Account("ann@gmail.com", "com.google"));
		// Only the second account is returned: its type is "com.google" and its name ends in
		// gmail.com, while the first has neither.
		assertEquals("ann@gmail.com", OASysUtil.getGmailPhoneAccount(activity));
	}

	@Test
	public void bitmapCalls() throws Exception {
		Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// With these arguments the corner pixel (0, 0) lies outside the rounded shape and is fully
		// transparent, while the centre keeps the source's red.
		Bitmap round = OABitmapHelper.roundedBitmap(activity, red, Color.BLUE, 20, 0);
		assertEquals(0, Color.alpha(round.getPixel(0, 0)));
		assertEquals(Color.RED, round.getPixel(50, 50));

		Bitmap photo = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
		Bitmap small = OABitmapHelper.resize(activity.getCacheDir(), photo, 200000); // at most 200000 pixels
		// 1000 x 800 is 800,000 pixels; halving each side gives 500 x 400, exactly 200,000, so the
		// aspect ratio is kept.
		assertEquals(Arrays.asList(500, 400), Arrays.asList(small.getWidth(), small.getHeight()));
		// resize may work through the cache directory, but no .jpg file is left there afterwards.
		assertEquals(0, activity.getCacheDir().listFiles((d, n) -> n.endsWith(".jpg")).length);

		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// toByteArrayBody compresses the bitmap to JPEG and attaches the given file name to the
		// body.
		org.apache.http.entity.mime.content.ByteArrayBody body = OABitmapHelper.toByteArrayBody(red, "7.jpg");
		body.writeTo(jpeg);
		assertEquals("7.jpg", body.getFilename());
		// The written stream begins with the two bytes every JPEG file starts with.
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg.toByteArray(), 2));

		// Only a drawable backed by a bitmap counts as valid: a ColorDrawable fails, a
		// BitmapDrawable passes.
		assertFalse(OABitmapHelper.isDrawableValid(new ColorDrawable(Color.RED)));
		assertTrue(OABitmapHelper.isDrawableValid(new BitmapDrawable(activity.getResources(), red)));
		View tiled = new View(activity);
		tiled.setBackground(new BitmapDrawable(activity.getResources(), red));
		OABitmapHelper.repeatBackground(tiled);
		// repeatBackground makes the view's BitmapDrawable background tile instead of stretch; the
		// X tile mode is checked.
		assertEquals(Shader.TileMode.REPEAT, ((BitmapDrawable) tiled.getBackground()).getTileModeX());

		// reset waits until the backend host accepts connections before the picture is fetched.
		AppDriver.reset();
		assertTrue(OABitmapHelper.isValid(OABitmapHelper.getFacebookUserPicture(1234)));
	}
}
