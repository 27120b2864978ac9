/*
 * Robolectric tests that drive the Portfolios tab and a portfolio's screen through their real
 * views and menus, checking the results in the app's database. Each test first stores data through
 * DbFactory with the static helpers album and portfolio, then opens the tab with portfoliosTab.
 * The other helpers read PortfoliosFragment.tmc, which portfoliosTab waits for, so portfoliosTab
 * must come first. action checks a grid cell and fires an item of the action mode, and accept taps
 * a dialog's positive button. open and pickAlbums lead from the tab into a portfolio's screen and
 * then its album picker.
 */
package bratelix.portfolio4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ActionMode;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bratelix.portfolio4android.comp.AlbumManagerComp;
import bratelix.portfolio4android.comp.PortfolioManagerComp;
import bratelix.portfolio4android.comp.ui.ImagePickerComp;
import bratelix.portfolio4android.database.DbAdapter;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.fragment.PortfoliosFragment;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.Portfolio;

/** The Portfolios tab and the portfolio screen. */
@RunWith(RobolectricTestRunner.class)
public class PortfoliosJobsTest {

	/**
	 * Runs before every test, so the static DbFactory.db already points at an adapter when album
	 * and portfolio write through it.
	 */
	@Before
	public void openDb() {
		// the app's data of an earlier run, as MainActivity opens it
		DbFactory.db = new DbAdapter(RuntimeEnvironment.getApplication());
	}

	/** An album whose cover is its one picture (media id idMedia). */
	static Album album(String name, int idMedia) {
		// The photo is stored first because the album needs its generated id. addPhoto returns a
		// long that is narrowed to int.
		Photo p = new Photo();
		p.setTitle(name);
		p.setFileName(name);
		p.setIdMedia(idMedia);
		p.setId((int) DbFactory.addPhoto(p));
		Album a = new Album();
		a.setName(name);
		// The album must be stored to get the id that addPhotoToAlbum takes.
		a.setId((int) DbFactory.addAlbum(a));
		DbFactory.addPhotoToAlbum(p, a.getId());
		// The cover is chosen only after the photo is linked. With one picture in the album, that
		// picture is the only one it can choose.
		DbFactory.validateAlbumConver(a.getId());
		// The album is read back so that fields the database set, such as the cover id the tests
		// compare, are filled in.
		return DbFactory.getAlbum(a.getId());
	}

	/** A portfolio of the given albums, its cover the first album's. */
	static int portfolio(String name, Album... albums) {
		Portfolio p = new Portfolio();
		p.setName(name);
		int id = (int) DbFactory.addPortfolio(p);
		for (Album a : albums)
			DbFactory.addAlbumToPortfolio(a, id);
		// Runs after every album is linked, so the cover is chosen among all of them.
		DbFactory.validatePortfolioConver(id);
		return id;
	}

	static MainActivity portfoliosTab() {
		MainActivity main = TestApp.startMain();
		main.getActionBar().setSelectedNavigationItem(MainActivity.FragmentList.INDEX_PORTFOLIOS);
		// The other helpers read this static field, so nothing may touch the grid until the
		// fragment has set it.
		TestApp.waitFor(() -> PortfoliosFragment.tmc != null);
		return main;
	}

	/** Long press on cell pos (none if -1), then the action mode's item. */
	static void action(AbsListView grid, AbsListView.MultiChoiceModeListener choice, Supplier<ActionMode> of, int pos, int item) {
		// A pos of -1 leaves the current selection as it is, so the item acts on cells checked
		// earlier.
		if (pos >= 0)
			grid.setItemChecked(pos, true);
		// The action mode is fetched after the check, so the mode that checking started is the one
		// used.
		ActionMode mode = of.get();
		// Calls the listener directly with the item looked up by id, instead of tapping a menu
		// view.
		choice.onActionItemClicked(mode, mode.getMenu().findItem(item));
	}

	static void action(PortfolioManagerComp tmc, int pos, int item) {
		action((GridView) tmc.getContainer(), tmc.getMultiChoice(), tmc.getMultiChoice()::getActionMode, pos, item);
	}

	/** Taps the dialog's positive button and lets it act. */
	static void accept(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(() -> !dialog.isShowing());
	}

	/** Taps the first portfolio: its screen. */
	static AlbumsPortfolioActivity open(MainActivity main) {
		GridView grid = (GridView) PortfoliosFragment.tmc.getContainer();
		// Passes the adapter's own id for row 0, so the click listener sees what a real tap would
		// give it.
		grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
		// The click only records an intent. Building the activity from that intent starts the
		// screen with the extras the tab put in.
		return Robolectric.buildActivity(AlbumsPortfolioActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Menu addAlbums: the picker's list of albums. */
	static ListView pickAlbums(AlbumsPortfolioActivity screen) {
		// Fails unless the screen reports that it handled the item.
		assertTrue(screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(R.id.addAlbums)));
		ListView list = ImagePickerComp.ap.getListView();
		// Waits until the picker has laid out at least one row, so callers can read getChildAt.
		TestApp.waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	@Test
	public void createRenameStepCoverAndDeletePortfolio() {
		Album mar = album("Mar", 11), campo = album("Campo", 12);
		// The portfolio exists before the tab opens, so the grid starts with one cell.
		int obra = portfolio("Obra", mar, campo);
		MainActivity main = portfoliosTab();
		PortfolioManagerComp tmc = PortfoliosFragment.tmc;
		GridView grid = (GridView) tmc.getContainer();

		assertTrue(main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.addPortfolio)));
		TestApp.waitFor(() -> grid.getAdapter().getCount() == 2);
		// The menu's new portfolio is stored second, under the crear_portfolio string.
		assertEquals(main.getString(R.string.crear_portfolio), DbFactory.getAllPortfolios(false).get(1).getName());

		action(tmc, 0, R.id.editPortfolio);
		AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.edit_portfolio), shadowOf(edit).getTitle());
		((EditText) edit.findViewById(R.id.text_portfolio_name)).setText("Obra nueva");
		accept(edit);
		assertEquals("Obra nueva", DbFactory.getPortfolio(obra).getName());
		assertEquals("Obra nueva", ((TextView) grid.getChildAt(0).findViewById(R.id.text_view_portfolio_manager_comp)).getText().toString());

		// selected, the cover shows its arrows; each step stores the next album's cover, round
		grid.setItemChecked(0, true);
		// Two albums, so stepping wraps around. The cover starts at Mar, right gives Campo, right
		// again wraps back to Mar, and left returns to Campo.
		grid.getChildAt(0).findViewById(R.id.picture_selector_right).performClick();
		assertEquals(campo.getIdPhotoThumbnail(), DbFactory.getPortfolio(obra).getIdAlbumThumbnail());
		grid.getChildAt(0).findViewById(R.id.picture_selector_right).performClick();
		assertEquals(mar.getIdPhotoThumbnail(), DbFactory.getPortfolio(obra).getIdAlbumThumbnail());
		grid.getChildAt(0).findViewById(R.id.picture_selector_left).performClick();
		assertEquals(campo.getIdPhotoThumbnail(), DbFactory.getPortfolio(obra).getIdAlbumThumbnail());

		// Cell 0 is still checked from the cover steps, so the delete acts on Obra alone.
		action(tmc, -1, R.id.deletePortfolios);
		// Holds the background executor, so the delete runs only at runAll and the UI thread has
		// not caught up yet.
		PausedExecutorService held = AlbumsJobsTest.hold();
		accept((AlertDialog) ShadowDialog.getLatestDialog());
		held.runAll();
		// deleted in the background, the portfolio leaves the grid's list only on the UI thread
		assertNull(DbFactory.getPortfolio(obra));
		assertEquals(2, grid.getAdapter().getCount());
		TestApp.waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals(1, DbFactory.getAllPortfolios(false).size());
		// Deleting a portfolio removes only the portfolio, and both albums remain.
		assertEquals(2, DbFactory.getAllAlbums().size());

		// left, the screen's grid is let go
		TestApp.main.pause().stop().destroy();
		// After the activity is destroyed, the static field is cleared.
		assertNull(PortfoliosFragment.tmc);
	}

	@Test
	public void selectAllReachesPortfoliosOffScreenAndDeletingKeepsAlbums() {
		Album mar = album("Mar", 11);
		for (int i = 0; i < 6; i++)
			portfolio("P" + i, mar);
		portfoliosTab();
		PortfolioManagerComp tmc = PortfoliosFragment.tmc;
		GridView grid = (GridView) tmc.getContainer();
		// Fewer cells are laid out than portfolios exist, so selecting all has to reach rows that
		// have no view.
		assertTrue(grid.getChildCount() < 6);

		action(tmc, 0, R.id.selectAllMode);
		// The subtitle counts every portfolio, the off-screen ones included.
		assertEquals("6/6", tmc.getMultiChoice().getActionMode().getSubtitle());
		action(tmc, -1, R.id.deletePortfolios);
		accept((AlertDialog) ShadowDialog.getLatestDialog());
		TestApp.waitFor(() -> grid.getAdapter().getCount() == 0);
		assertEquals(0, DbFactory.getAllPortfolios(false).size());
		// The shared album keeps its picture after all six portfolios that held it are gone.
		assertEquals(1, DbFactory.getPhotosByAlbum(mar.getId()).size());
	}

	@Test
	public void openPortfolioAddAndRemoveAlbumsAndRenameFromTitle() {
		Album mar = album("Mar", 11), campo = album("Campo", 12);
		int obra = portfolio("Obra", mar);
		AlbumsPortfolioActivity screen = open(portfoliosTab());
		AlbumManagerComp amc = screen.getAlbumsPortfolioFragment().getAlbumManagerComp();
		GridView albums = (GridView) amc.getContainer();
		assertEquals(1, albums.getAdapter().getCount());

		// the picker lists the app's albums; a tap adds one
		ListView list = pickAlbums(screen);
		// Row 1 is Campo because the albums were created Mar first, then Campo.
		assertEquals("Campo", ((TextView) list.getChildAt(1).findViewById(R.id.albumTitle)).getText().toString());
		list.performItemClick(list.getChildAt(1), 1, 1);
		TestApp.waitFor(() -> albums.getAdapter().getCount() == 2);
		assertEquals(2, DbFactory.getAlbumsByPortfolio(obra).size());

		// Mar leaves the portfolio, not the app
		action(albums, amc.getMultiChoice(), amc.getMultiChoice()::getActionMode, 0, R.id.deleteAlbums);
		accept((AlertDialog) ShadowDialog.getLatestDialog());
		TestApp.waitFor(() -> albums.getAdapter().getCount() == 1);
		// Only Campo is left in the portfolio.
		assertEquals(campo.getId(), DbFactory.getAlbumsByPortfolio(obra).get(0).getId());
		assertNotNull(DbFactory.getAlbum(mar.getId()));

		TextView title = (TextView) screen.getActionBar().getCustomView();
		title.performClick();
		AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.text_portfolio_name)).setText("Obra nueva");
		accept(edit);
		assertEquals("Obra nueva", title.getText().toString());
		assertEquals("Obra nueva", DbFactory.getPortfolio(obra).getName());

		// albums put in place of those shown: a new grid in the screen lists them, a tap opens one
		amc.addAlbumsToActualPortfolio(Arrays.asList(mar, campo), true);
		GridView fresh = (GridView) amc.getContainer();
		// The replacement grid is placed inside the component itself.
		assertSame(amc, fresh.getParent());
		assertEquals(2, fresh.getAdapter().getCount());
		// Tapping row 1 opens Campo, whose id arrives as the _id extra.
		fresh.performItemClick(null, 1, campo.getId());
		assertEquals(campo.getId(), shadowOf(screen).getNextStartedActivity().getIntExtra("_id", 0));
	}

	@Test
	public void pickerRefusesAnAlbumAlreadyInAndListsAlbumsMadeSince() {
		int obra = portfolio("Obra", album("Mar", 11));
		MainActivity main = portfoliosTab();
		ListView list = pickAlbums(open(main));
		// The app has one album, and it is already in the portfolio.
		assertEquals(1, list.getChildCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The refusal is shown as a toast, and the membership count stays at one.
		assertEquals(main.getString(R.string.albumPortfolioExists), ShadowToast.getTextOfLatestToast());
		assertEquals(1, DbFactory.getAlbumsByPortfolio(obra).size());

		// a new album on the Albums tab, then the portfolio's picker again
		main.getActionBar().setSelectedNavigationItem(MainActivity.FragmentList.INDEX_ALBUMS);
		// Passes a condition that is true at once, so waitFor returns after its first check.
		TestApp.waitFor(() -> true);
		main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.addAlbum));
		assertEquals(2, DbFactory.getAllAlbums().size());
		main.getActionBar().setSelectedNavigationItem(MainActivity.FragmentList.INDEX_PORTFOLIOS);
		TestApp.waitFor(() -> true);
		// The album made since is listed, which gives two rows.
		assertEquals(2, pickAlbums(open(main)).getChildCount());
	}
}
