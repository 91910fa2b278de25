/*
 * Drives each variant's screen and its playlist manager together, in a Robolectric activity.
 * Classes are found by name from the variant, and the second parameter names the field where that
 * screen keeps the file whose track info failed. Each test starts the screen, uses runManager to
 * run the service intents the screen queued until none are left, and then checks the list titles
 * or the dialog or toast shown for a tapped track. Metadata set on ShadowMediaMetadataRetriever
 * decides what each tap finds. Every started activity is destroyed after the test.
 */
package com.mivorio.dev710560.app826776;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.ListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Each variant's screen, through its own callbacks and playlist manager.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenTest {

	/**
	 * The test name is the variant alone; the failure field name is left out of it.
	 */
	@Parameters(name = "{0}")
	public static List<Object[]> variants() {
		return Arrays.asList(new Object[][] {
				{ "27", "fileName" }, { "29", "fileName" }, { "31", "lastFailedFileName" },
				{ "32", "lastFailedFileName" }, { "33", "lastFailedFileName" }, { "34", "lastFailedFileName" },
				{ "35", "lastFailedFileName" }, { "36", "lastFailedFileName" }, { "39", "lastFailedFileName" },
				{ "40", "errorFile" }, { "41", "lastFailedFileName" } });
	}

	private final Class<? extends Audio358440> screen;
	private final Class<? extends IntentService> manager;
	private final String failureField;
	private final String[] files;
	private final String[] titles;
	// Destroyed after each test: LocalBroadcastManager's instance outlives the test's application.
	private final List<ActivityController<? extends Audio358440>> started = new ArrayList<>();

	@SuppressWarnings("unchecked")
	public ScreenTest(String variant, String failureField) throws ClassNotFoundException {
		// Replaces every "40" in the qualified name: Audio358440 becomes, for example,
		// Audio358427, and appending "_PlaylistManager" gives its manager.
		String name = Audio358440.class.getName().replace("40", variant);
		screen = (Class<? extends Audio358440>) Class.forName(name);
		manager = (Class<? extends IntentService>) Class.forName(name + "_PlaylistManager");
		this.failureField = failureField;
		// The tap test uses indexes 0 to 2, so these arrays need at least three entries.
		files = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.playlist_files);
		titles = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.playlist_titles);
	}

	@After
	public void destroyScreens() {
		for (ActivityController<? extends Audio358440> controller : started) {
			controller.destroy();
		}
	}

	/**
	 * The first start finds no saved file, so LOAD is followed by EXPAND, which saves the list;
	 * the second start only has to load it.
	 */
	@Test
	public void firstStartExpandsAndSavesThePlaylistTheNextLoadsIt() {
		Audio358440 first = start();
		assertEquals(Arrays.asList("LOAD", "EXPAND"), runManager());
		assertEquals(Arrays.asList(titles), shownTitles(first));
		// The screen's playlist is saved in the files directory under the name "playlist".
		assertTrue(new File(first.getFilesDir(), "playlist").isFile());

		Audio358440 next = start();
		assertEquals(Arrays.asList("LOAD"), runManager());
		assertEquals(Arrays.asList(titles), shownTitles(next));
	}

	@Test
	public void aTappedTrackShowsItsInfoOrTheFailure() throws Exception {
		// Track 0 gets all four tags, track 1 gets none, and reading track 2 throws. These are the
		// three outcomes the asserts check.
		ShadowMediaMetadataRetriever.addMetadata(files[0], MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
		ShadowMediaMetadataRetriever.addMetadata(files[0], MediaMetadataRetriever.METADATA_KEY_ALBUM, "First Album");
		ShadowMediaMetadataRetriever.addMetadata(files[0], MediaMetadataRetriever.METADATA_KEY_GENRE, "Jazz");
		ShadowMediaMetadataRetriever.addMetadata(files[0], MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		// Exceptions are keyed by DataSource, while metadata above is keyed by the path string.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(files[2]),
				new IllegalArgumentException("cannot open"));
		Audio358440 activity = start();
		runManager();

		// Variant 34's callbacks show the year in place of the genre.
		String third = screen == Audio358434.class ? "1999" : "Jazz";
		assertEquals(Arrays.asList("The Band", "First Album", third), infoLines(tap(activity, 0), 0));
		// Track 1 has no tags, so its three lines are empty.
		assertEquals(Arrays.asList("", "", ""), infoLines(tap(activity, 1), 1));

		tap(activity, 2);
		assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
		// Field.get without setAccessible needs the field to be accessible from this package.
		assertEquals(files[2], screen.getDeclaredField(failureField).get(activity));
	}

	private Audio358440 start() {
		// setup runs create, start and resume. The controller is kept so destroyScreens can tear
		// it down.
		started.add(Robolectric.buildActivity(screen).setup());
		return started.get(started.size() - 1).get();
	}

	/** Runs the manager intents the screen started, as Android would, and names their actions. */
	private List<String> runManager() {
		List<String> actions = new ArrayList<>();
		Intent intent;
		// Each call takes the next service intent the application started. Requests the manager's
		// broadcasts prompt, such as EXPAND after a failed LOAD, are picked up by the same loop.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Every request must go to this variant's own manager.
			assertEquals(manager.getName(), intent.getComponent().getClassName());
			Robolectric.buildIntentService(manager, intent).create().handleIntent().destroy();
			shadowOf(getMainLooper()).idle();
			// The last dotted segment of the action, so "...action.LOAD" gives "LOAD".
			actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
		}
		return actions;
	}

	private static List<String> shownTitles(Audio358440 activity) {
		ListAdapter adapter = activity.getListAdapter();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The screen's adapter holds the track titles as strings.
			shown.add((String) adapter.getItem(i));
		}
		return shown;
	}

	/** Taps a track and waits (bounded) for its track info to be read and shown. */
	private static AlertDialog tap(Audio358440 activity, int position) throws InterruptedException {
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		// A null view is passed, and the position doubles as the item id.
		activity.getListView().performItemClick(null, position, position);
		// Waits at most 500 rounds of 10 ms, about 5 s, idling the main looper each round until a
		// toast or a track info dialog appears.
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() == 0 && !infoShown(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		// This can be null or a progress dialog when the tap ended in a toast instead.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static boolean infoShown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog; excluding it keeps a progress spinner from counting
		// as the info.
		return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
	}

	/** The dialog's title is the track's; its first three lines are the tags. */
	private List<String> infoLines(AlertDialog dialog, int position) {
		assertTrue(infoShown());
		assertEquals(titles[position], shadowOf(dialog).getTitle().toString());
		dialog.dismiss();
		// A limit of -1 keeps trailing empty strings, so empty tags still give three lines for
		// subList(0, 3).
		return Arrays.asList(shadowOf(dialog).getMessage().toString().split("\n", -1)).subList(0, 3);
	}
}
