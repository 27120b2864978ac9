/*
 * Drives each slide-show screen through Robolectric the way a user reaches it. Every test builds
 * albums from media-store pictures with album(), opens the album or portfolio screen, fires a tap
 * or a menu item, and then builds the activity that next() reads from the started intent. The
 * colours and titles lists, which album() fills, hold the expected values. Shown bitmaps are
 * compared by their centre pixel with a per-channel tolerance through near(), always after
 * TestApp.waitFor has let the images load. Native graphics mode lets views be drawn into real
 * bitmaps.
 */
package bratelix.portfolio4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import bratelix.portfolio4android.comp.SlideShowAutoMode;
import bratelix.portfolio4android.comp.SlideShowCurlMode;
import bratelix.portfolio4android.comp.SlideShowPortfolios;
import bratelix.portfolio4android.comp.SlideShowSliderMode;
import bratelix.portfolio4android.comp.ui.MyImageView2;
import bratelix.portfolio4android.comp.ui.PhotoInfoDialog;
import bratelix.portfolio4android.comp.ui.SliderViewPager;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.images.ImageFactory;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.Portfolio;

/** The slide shows, started from the album and portfolio screens as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideShowsJobsTest {

	/**
	 * Application context, set in start() before each test.
	 */
	private Context ctx;
	/** Colour of each device picture, in media-store order. */
	private final List<Integer> colours = new ArrayList<Integer>();
	/** Titles of the pictures put in albums, in order. */
	private final List<String> titles = new ArrayList<String>();

	/**
	 * The provider is registered before the main screen starts, so that screen and the later
	 * album() queries both find the pictures.
	 */
	@Before
	public void start() {
		ctx = RuntimeEnvironment.getApplication();
		TestApp.mediaStore();
		TestApp.startMain();
	}

	/** An album of the device pictures first..last, linked into the app as the picker links them. */
	private int album(String name, int first, int last) throws Exception {
		// first and last are positions in the cursor's _ID order, not media ids. A range with
		// first > last, such as ("Vacio", 1, 0), still creates the album but links no picture to
		// it.
		Album a = new Album();
		a.setName(name);
		int idAlbum = (int) DbFactory.addAlbum(a);
		// Sorting by _ID keeps position i the same picture across calls, so colours and the
		// first..last ranges agree.
		try (Cursor c = ctx.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID, Media.DATA, Media.TITLE }, null, null, Media._ID)) {
			for (int i = 0; c.moveToNext(); i++) {
				// colours only grows: the first call decodes every file, and later calls find the
				// list already long enough and skip decoding. The colour at (160, 120) is what
				// later centre-pixel checks must match.
				if (colours.size() == i)
					colours.add(BitmapFactory.decodeFile(c.getString(1)).getPixel(160, 120));
				// The skip comes after the colour is recorded, so colours covers every picture,
				// including those outside the range.
				if (i < first || i > last)
					continue;
				Photo p = new Photo();
				// The media id and the source id both get the same _ID.
				p.setIdMedia(c.getInt(0));
				p.setIdMediaSource(c.getInt(0));
				p.setPath(c.getString(1));
				p.setTitle(c.getString(2));
				// titles grows across album() calls in call order. In the portfolio test the
				// ranges 0-1, empty, 2-3 and 4 give titles for pictures 0 to 4, so titles.get(2)
				// is picture 2.
				titles.add(c.getString(2));
				// The picture must not already count as registered; only then is it added and
				// linked here.
				assertTrue(!ImageFactory.checkRegisterPictureIntoApp(ctx, p, true));
				// The new row id becomes the photo's id, which addPhotoToAlbum needs.
				p.setId((int) DbFactory.addPhoto(p));
				DbFactory.addPhotoToAlbum(p, idAlbum);
			}
		}
		return idAlbum;
	}

	/** The album screen, as a tap on the album in the albums grid opens it. */
	private PhotosAlbumActivity openAlbum(int idAlbum) {
		Intent intent = new Intent(ctx, PhotosAlbumActivity.class).putExtra("_id", idAlbum);
		// setup() takes the activity through create, start and resume, so its views and menu
		// exist.
		return Robolectric.buildActivity(PhotosAlbumActivity.class, intent).setup().get();
	}

	/** The picture grid of a screen, once its pictures are in. */
	private static GridView grid(Activity screen) {
		ViewGroup pictures = (ViewGroup) screen.findViewById(R.id.grid_photos);
		// The grid is a child added to the grid_photos container. The wait lasts until that child
		// exists and has at least one item view.
		TestApp.waitFor(() -> pictures.getChildAt(0) instanceof GridView && ((GridView) pictures.getChildAt(0)).getChildCount() > 0);
		return (GridView) pictures.getChildAt(0);
	}

	/** The activity that from started last, created and shown. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// The recorded intent is consumed here, so each started activity can be read once. The
		// class check fails at once if something else was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The manual slide show shows picture i of its album: page, image, title "name" over "n/N", strip. */
	private void assertShows(SlideShowSliderMode show, int i, String title, int n) {
		ViewPager pager = (ViewPager) show.findViewById(R.id.awesomepager);
		assertEquals(i, pager.getCurrentItem());
		assertEquals(i, show.getPosition());
		// Pager pages are found by a view id equal to their position.
		MyImageView2 image = (MyImageView2) pager.findViewById(i).findViewById(R.id.slideshow_image);
		TestApp.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		assertColour(colours.get(i), ((BitmapDrawable) image.getDrawable()).getBitmap());
		// The custom bar view holds the title at child 0 and the counter at child 1.
		ViewGroup bar = (ViewGroup) show.getActionBar().getCustomView();
		assertEquals(title, barTitle(show));
		// The counter is 1-based: position 1 of 3 pictures must read "2/3".
		assertEquals((i + 1) + "/" + n, ((TextView) bar.getChildAt(1)).getText().toString());
	}

	/** The bitmap's centre is the colour (JPEG decoding may differ by a few levels). */
	private static void assertColour(int expected, Bitmap b) {
		// The failure message is the actual centre colour in hex.
		assertTrue(Integer.toHexString(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)), near(expected, b));
	}

	private static boolean near(int expected, Bitmap b) {
		// Only the blue, green and red bytes (shifts 0, 8 and 16) are compared, and each must
		// differ by less than 12; alpha is ignored. For example, 0xFF3366CC against 0xFF3A66C4
		// differs by 7, 0 and 8, so it passes.
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs((c >> shift & 0xFF) - (expected >> shift & 0xFF)) >= 12)
				return false;
		return true;
	}

	@Test
	public void tapOnPictureOpensManualSlideShowAtIt() throws Exception {
		PhotosAlbumActivity screen = openAlbum(album("Viaje", 0, 2));
		GridView grid = grid(screen);
		// Taps the second cell, position 1 of pictures 0 to 2.
		grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
		SlideShowSliderMode show = next(screen, SlideShowSliderMode.class);
		assertShows(show, 1, titles.get(1), 3);

		// the strip holds a thumbnail per picture; tapping the third one turns the pager to it
		View strip = show.findViewById(R.id.thumbs_container);
		assertEquals(View.VISIBLE, strip.getVisibility());
		ViewGroup thumbs = (ViewGroup) ((ViewGroup) show.findViewById(R.id.slideshow_gallery)).getChildAt(0);
		assertEquals(3, thumbs.getChildCount());
		// Tapping the third thumbnail must move both the pager and the title and counter to
		// position 2.
		thumbs.getChildAt(2).performClick();
		assertShows(show, 2, titles.get(2), 3);

		// a single tap on the picture hides the strip and the action bar
		MyImageView2 image = (MyImageView2) show.findViewById(R.id.awesomepager).findViewById(2).findViewById(R.id.slideshow_image);
		// Down and up at the same point, 50 ms apart and sharing down time t, make one single tap.
		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		// The strip is made INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, strip.getVisibility());
		assertTrue(!show.getActionBar().isShowing());

		// the info of the picture shown: its album and where it comes from
		show.onMenuItemSelected(0, menuItem(show, R.id.info_photo));
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof PhotoInfoDialog && info.isShowing());
		assertEquals(titles.get(2), ((TextView) info.findViewById(R.id.photo_info_title)).getText().toString());
		// Album names come back as a bracketed list.
		assertEquals("[Viaje]", ((TextView) info.findViewById(R.id.photo_info_albumes)).getText().toString());
		assertEquals("Device", ((TextView) info.findViewById(R.id.photo_info_origen)).getText().toString());
	}

	/** A menu item of the screen's real options menu. */
	private static MenuItem menuItem(Activity screen, int id) {
		// The shadow's options menu is the one the activity built during setup().
		return shadowOf(screen).getOptionsMenu().findItem(id);
	}

	@Test
	public void autoSlideShowStepsWithDelayAndTransitionOfSettingsUntilTapped() throws Exception {
		// Both settings are stored as strings: a delay of "1" second and transition "2". commit()
		// writes them synchronously, before the screen opens.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("seconds_delay", "1").putString("transition", "2").commit();
		PhotosAlbumActivity screen = openAlbum(album("Viaje", 0, 2));
		grid(screen);
		// Taken before the menu tap; it is the lower bound of the one-second check.
		long clicked = System.currentTimeMillis();
		// onOptionsItemSelected returns true only when the screen handles the item.
		assertTrue(screen.onOptionsItemSelected(menuItem(screen, R.id.auto)));
		SlideShowAutoMode show = next(screen, SlideShowAutoMode.class);
		ViewFlipper flipper = (ViewFlipper) show.findViewById(R.id.autoView);
		try {
			TestApp.waitFor(() -> flipper.getCurrentView() != null);
			assertColour(colours.get(0), shown(flipper));
			long started = System.currentTimeMillis();

			// after a second (not the default three) the next picture comes in with a fade (transition "2")
			TestApp.waitFor(() -> flipper.getChildCount() == 1 && near(colours.get(1), shown(flipper)));
			long step = System.currentTimeMillis() - started;
			// The step must come at least 1000 ms after the tap and less than 2500 ms after the
			// first picture; a three-second delay would fail this.
			assertTrue("step after " + step + " ms", System.currentTimeMillis() - clicked >= 1000 && step < 2500);
			// The fade of transition "2" appears here as an AlphaAnimation in-animation.
			assertTrue(flipper.getInAnimation() instanceof AlphaAnimation);

			// a tap ends it, and no picture follows
			flipper.performClick();
			assertTrue(show.isFinishing());
			// Sleeping 1.5 s, longer than the delay, and then running the looper gives a pending
			// step the chance to show up; picture 1 must still be shown.
			Thread.sleep(1500);
			ShadowLooper.idleMainLooper();
			assertColour(colours.get(1), shown(flipper));
		} finally {
			// a player left running would hold the tasks' serial executor for the next tests
			show.onBackPressed();
		}
	}

	private static Bitmap shown(ViewFlipper flipper) {
		// Assumes the current child is an ImageView with a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) flipper.getCurrentView()).getDrawable()).getBitmap();
	}

	@Test
	public void magazineShowsOnePageInPortraitTwoInLandscapeAndTurns() throws Exception {
		PhotosAlbumActivity screen = openAlbum(album("Viaje", 0, 2));
		grid(screen);
		assertTrue(screen.onOptionsItemSelected(menuItem(screen, R.id.magazine)));
		// Peeking leaves the intent queued for next(), and keeps it so the landscape screen can be
		// rebuilt from the same intent.
		Intent started = shadowOf(screen).peekNextStartedActivity();
		SlideShowCurlMode show = next(screen, SlideShowCurlMode.class);
		View curl = show.findViewById(R.id.curl);
		// drawn(curl, 1, 2) samples x = width / 2 at mid-height.
		assertColour(colours.get(0), drawn(curl, 1, 2));

		// a touch on the right half turns the page
		long t = SystemClock.uptimeMillis();
		// x at 80% of the width falls in the right half.
		curl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, curl.getWidth() * 0.8f, 100, 0));
		curl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, curl.getWidth() * 0.8f, 100, 0));
		assertColour(colours.get(1), drawn(curl, 1, 2));

		// in landscape two pages side by side, opening at the picture of "pos"
		RuntimeEnvironment.setQualifiers("+land");
		// Asks the rebuilt screen to open at picture 2; the spread must show pictures 1 and 2 at a
		// quarter and three quarters of the width.
		started.putExtra("pos", 2);
		curl = Robolectric.buildActivity(SlideShowCurlMode.class, started).setup().get().findViewById(R.id.curl);
		assertTrue(curl.getWidth() > curl.getHeight());
		assertColour(colours.get(1), drawn(curl, 1, 4));
		assertColour(colours.get(2), drawn(curl, 3, 4));
	}

	/** The view drawn, cut at x = width * n / d across its middle. */
	private static Bitmap drawn(View v, int n, int d) {
		// The whole view is drawn into an ARGB bitmap. Then a 1×1 crop is taken at (width * n / d,
		// height / 2); for width 480 and n/d = 1/4, x is 120. Multiplying before dividing keeps
		// integer precision, and the crop's own centre is (0, 0), so assertColour reads exactly
		// that pixel.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return Bitmap.createBitmap(b, v.getWidth() * n / d, v.getHeight() / 2, 1, 1);
	}

	@Test
	public void portfolioSlideShowPagesVerticallyThroughItsAlbums() throws Exception {
		Portfolio p = new Portfolio();
		p.setName("Obra");
		int idPortfolio = (int) DbFactory.addPortfolio(p);
		// Pictures 0 and 1.
		DbFactory.addAlbumToPortfolio(DbFactory.getAlbum(album("Viaje", 0, 1)), idPortfolio);
		// an album still without pictures has no page
		DbFactory.addAlbumToPortfolio(DbFactory.getAlbum(album("Vacio", 1, 0)), idPortfolio);
		// Pictures 2 and 3; picture 4 follows in Sierra.
		DbFactory.addAlbumToPortfolio(DbFactory.getAlbum(album("Mar", 2, 3)), idPortfolio);
		DbFactory.addAlbumToPortfolio(DbFactory.getAlbum(album("Sierra", 4, 4)), idPortfolio);
		// as a tap on the portfolio in the portfolios grid opens it
		Intent intent = new Intent(ctx, AlbumsPortfolioActivity.class).putExtra("_id", idPortfolio);
		AlbumsPortfolioActivity screen = Robolectric.buildActivity(AlbumsPortfolioActivity.class, intent).setup().get();
		assertTrue(screen.onOptionsItemSelected(menuItem(screen, R.id.slideshow)));
		SlideShowPortfolios show = next(screen, SlideShowPortfolios.class);

		// the first album and the next one are loaded, the first showing its first picture
		ViewGroup pager = (ViewGroup) show.findViewById(R.id.vertical_pager);
		// Only Viaje and Mar are loaded; the empty Vacio has no page between them.
		assertEquals(2, pager.getChildCount());
		assertColour(colours.get(0), firstPicture(pager.getChildAt(0)));
		// The second page starts with picture 2, which shows that Vacio was skipped.
		assertColour(colours.get(2), firstPicture(pager.getChildAt(1)));
		assertEquals(titles.get(0), barTitle(show));

		// a drag upwards turns to the second album, and the third one is loaded
		int h = pager.getHeight();
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 px above the bottom edge.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, h - 10, 0));
		// Ten moves of 7% of the height each lift the finger by 70% in all; for h = 800 it ends at
		// y = 790 - 560 = 230.
		for (int i = 1; i <= 10; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, h - 10 - i * h * 0.07f, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, h - 10 - h * 0.7f, 0));
		// Turning to Mar loads Sierra as the third page, whose first picture is picture 4.
		assertEquals(3, pager.getChildCount());
		assertColour(colours.get(4), firstPicture(pager.getChildAt(2)));
		assertEquals(titles.get(2), barTitle(show));
		show.onMenuItemSelected(0, menuItem(show, R.id.info_photo));
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("[Mar]", ((TextView) info.findViewById(R.id.photo_info_albumes)).getText().toString());
		// The info dialog lists the portfolio in brackets, as it does albums.
		assertEquals("[Obra]", ((TextView) info.findViewById(R.id.photo_info_portfolios)).getText().toString());
	}

	private static String barTitle(Activity show) {
		return ((TextView) ((ViewGroup) show.getActionBar().getCustomView()).getChildAt(0)).getText().toString();
	}

	/** The first picture of a SlideShowAlbum page, once loaded. */
	private static Bitmap firstPicture(View album) {
		View pager = album.findViewById(R.id.awesomepager);
		// Waits until page 0 of the album's pager exists and its image holds a bitmap.
		TestApp.waitFor(() -> pager.findViewById(0) != null && image(pager.findViewById(0)).getDrawable() instanceof BitmapDrawable);
		return ((BitmapDrawable) image(pager.findViewById(0)).getDrawable()).getBitmap();
	}

	private static ImageView image(View page) {
		return (ImageView) page.findViewById(R.id.slideshow_image);
	}

	@Test
	public void pinchZoomsThePictureAndHoldsThePagerUntilBackToNormal() throws Exception {
		PhotosAlbumActivity screen = openAlbum(album("Viaje", 0, 1));
		GridView grid = grid(screen);
		// Opens the slide show at the first picture of two.
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		SlideShowSliderMode show = next(screen, SlideShowSliderMode.class);
		assertShows(show, 0, titles.get(0), 2);
		SliderViewPager pager = (SliderViewPager) show.findViewById(R.id.awesomepager);
		ImageView image = image(pager.findViewById(0));
		// The image matrix's horizontal scale while the picture is still fitted.
		float fit = scale(image);

		// The fingers go from 200 to 300 px apart, a 1.5× spread. The scale must rise past 1.2×
		// the fit, and sliding must be off while zoomed.
		pinch(pager, 100, 150);
		assertTrue(scale(image) > fit * 1.2f);
		assertTrue(!pager.isEnableSlider());
		// From 300 to 120 px apart is a 0.4× factor, which would give 0.6× the fit. Landing within
		// 0.01 of the fit shows the zoom stops at the fitted scale, and sliding comes back.
		pinch(pager, 150, 60);
		assertEquals(fit, scale(image), 0.01f);
		assertTrue(pager.isEnableSlider());
	}

	private static float scale(ImageView image) {
		float[] m = new float[9];
		image.getImageMatrix().getValues(m);
		// Reads MSCALE_X, the horizontal scale of the image matrix.
		return m[Matrix.MSCALE_X];
	}

	/** Two fingers across the view's centre, moved from half-distance from to half-distance to. */
	private static void pinch(View v, int from, int to) {
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The first finger goes down alone, at cx - from.
		v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, cx, cy, from, 1));
		// The pointer index 1 is shifted into the action's index bits, which marks the second
		// finger going down.
		v.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx, cy, from, 2));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(touch(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, cx, cy, from + (to - from) * i / 5, 2));
		// The second finger (index 1) lifts first, then the last finger goes up as a one-pointer
		// event.
		v.dispatchTouchEvent(touch(t, t + 130, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx, cy, to, 2));
		v.dispatchTouchEvent(touch(t, t + 140, MotionEvent.ACTION_UP, cx, cy, to, 1));
	}

	private static MotionEvent touch(long down, long time, int action, float cx, float cy, int half, int fingers) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer 0 sits half to the left of the centre and pointer 1 half to the right, on
			// the same y.
			coords[i].x = cx + (i == 0 ? -half : half);
			coords[i].y = cy;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// meta 0, buttons 0, precision 1 by 1, device 0, edge flags 0, and a touchscreen source
		// with flags 0 make this a plain finger event.
		return MotionEvent.obtain(down, time, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}
}
