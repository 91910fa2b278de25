/*
 * Runs each variant's playlist manager one request at a time, the way Android runs an
 * IntentService, and checks what it broadcasts and what status it stores. The Manager bundle lets
 * every test use one set of calls, however a variant names its status reader, current-playlist
 * accessors and busy predicates. Each request is built by request() or load(), run to completion
 * by run(), and its local broadcasts are collected by the receiver that setUp registers.
 * broadcasts() then checks their names and order. The static current playlist and the received
 * list are shared across steps, so tests clear them between phases.
 */
package com.mivorio.dev710560.app826776;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each variant's playlist manager, started as Android starts an IntentService: its LOAD, EXPAND,
 * SAVE and CANCEL requests, the broadcasts they send and the status they store.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Extra keys share this prefix in every variant, unlike actions and broadcasts; for example
	 * the status extra is EXTRA + "STATUS".
	 */
	private static final String EXTRA = "com.mivorio.dev710560.app826776.PlaylistManager.extra.";
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms. Tests use it both as a load's max age and to backdate a file
	 * by two hours.
	 */
	private static final long HOUR = 60 * 60 * 1000L;

	/** A manager's class and the static members it names its own way. */
	private static final class Manager {
		/**
		 * The IntentService subclass that Robolectric builds for every request this test sends.
		 */
		final Class<? extends IntentService> type;
		/**
		 * Reads the status the manager stored; statusQueriesReadTheStoredStatus shows it comes
		 * from the variant's SharedPreferences under "STATUS".
		 */
		final Function<ContextWrapper, PlaylistStatus> status;
		final Supplier<Playlist> current;
		/**
		 * The current playlist is static, so setUp passes null through this before every test.
		 */
		final Consumer<Playlist> setCurrent;
		/**
		 * Whatever a variant calls them, statusQueriesReadTheStoredStatus requires loading to be
		 * true for LOADING or EXPANDING, saving for SAVING or EXPANDING, and expanding only for
		 * EXPANDING.
		 */
		final Predicate<ContextWrapper> loading;
		final Predicate<ContextWrapper> saving;
		final Predicate<ContextWrapper> expanding;

		Manager(Class<? extends IntentService> type, Function<ContextWrapper, PlaylistStatus> status,
				Supplier<Playlist> current, Consumer<Playlist> setCurrent, Predicate<ContextWrapper> loading,
				Predicate<ContextWrapper> saving, Predicate<ContextWrapper> expanding) {
			this.type = type;
			this.status = status;
			this.current = current;
			this.setCurrent = setCurrent;
			this.loading = loading;
			this.saving = saving;
			this.expanding = expanding;
		}
	}

	/**
	 * {0} is the variant, so a run is reported as, for example, Audio358427_PlaylistManager.
	 */
	@Parameters(name = "Audio3584{0}_PlaylistManager")
	public static List<Object[]> variants() {
		return Arrays.asList(new Object[][] { { "27" }, { "29" }, { "31" }, { "32" }, { "33" }, { "34" },
				{ "35" }, { "36" }, { "39" }, { "40" }, { "41" } });
	}

	/**
	 * Any variant without its own case falls to the default, which is 41's bundle; a variant added
	 * to variants() must also get a case here.
	 */
	private static Manager manager(String variant) {
		switch (variant) {
		case "27":
			return new Manager(Audio358427_PlaylistManager.class, Audio358427_PlaylistManager::readStatus,
					Audio358427_PlaylistManager::getCurrentPlaylist, Audio358427_PlaylistManager::setCurrentPlaylist,
					Audio358427_PlaylistManager::isLoadingOrExpanding, Audio358427_PlaylistManager::isSavingOrExpanding,
					Audio358427_PlaylistManager::isExpanding);
		case "29":
			return new Manager(Audio358429_PlaylistManager.class, Audio358429_PlaylistManager::getStatus,
					Audio358429_PlaylistManager::getCurrentPlaylist, Audio358429_PlaylistManager::setCurrentPlaylist,
					Audio358429_PlaylistManager::isLoadingOrExpanding, Audio358429_PlaylistManager::isSavingOrExpanding,
					Audio358429_PlaylistManager::isExpanding);
		case "31":
			return new Manager(Audio358431_PlaylistManager.class, Audio358431_PlaylistManager::readStatus,
					Audio358431_PlaylistManager::getCurrentPlaylist, Audio358431_PlaylistManager::setCurrentPlaylist,
					Audio358431_PlaylistManager::isLoading, Audio358431_PlaylistManager::isSaving,
					Audio358431_PlaylistManager::isExpanding);
		case "32":
			return new Manager(Audio358432_PlaylistManager.class, Audio358432_PlaylistManager::readStatus,
					Audio358432_PlaylistManager::getCurrentPlaylist, Audio358432_PlaylistManager::setCurrentPlaylist,
					Audio358432_PlaylistManager::isBusyLoading, Audio358432_PlaylistManager::isBusySaving,
					Audio358432_PlaylistManager::isExpanding);
		case "33":
			return new Manager(Audio358433_PlaylistManager.class, Audio358433_PlaylistManager::readStatus,
					Audio358433_PlaylistManager::getCurrentPlaylist, Audio358433_PlaylistManager::setCurrentPlaylist,
					Audio358433_PlaylistManager::isLoading, Audio358433_PlaylistManager::isSaving,
					Audio358433_PlaylistManager::isExpanding);
		case "34":
			return new Manager(Audio358434_PlaylistManager.class, Audio358434_PlaylistManager::readStatus,
					Audio358434_PlaylistManager::getCurrentPlaylist, Audio358434_PlaylistManager::setCurrentPlaylist,
					Audio358434_PlaylistManager::isLoadingOrExpanding, Audio358434_PlaylistManager::isSavingOrExpanding,
					Audio358434_PlaylistManager::isExpanding);
		case "35":
			return new Manager(Audio358435_PlaylistManager.class, Audio358435_PlaylistManager::readStatus,
					Audio358435_PlaylistManager::getCurrentPlaylist, Audio358435_PlaylistManager::setCurrentPlaylist,
					Audio358435_PlaylistManager::isLoading, Audio358435_PlaylistManager::isWriting,
					Audio358435_PlaylistManager::isExpanding);
		case "36":
			return new Manager(Audio358436_PlaylistManager.class, Audio358436_PlaylistManager::getStatus,
					Audio358436_PlaylistManager::getCurrentPlaylist, Audio358436_PlaylistManager::setCurrentPlaylist,
					Audio358436_PlaylistManager::isLoading, Audio358436_PlaylistManager::isSavingOrExpanding,
					Audio358436_PlaylistManager::isExpanding);
		case "39":
			return new Manager(Audio358439_PlaylistManager.class, Audio358439_PlaylistManager::readStatus,
					Audio358439_PlaylistManager::getCurrentPlaylist, Audio358439_PlaylistManager::setCurrentPlaylist,
					Audio358439_PlaylistManager::isLoading, Audio358439_PlaylistManager::isSavingOrExpanding,
					Audio358439_PlaylistManager::isExpanding);
		case "40":
			return new Manager(Audio358440_PlaylistManager.class, Audio358440_PlaylistManager::getStatus,
					Audio358440_PlaylistManager::getCurrentPlaylist, Audio358440_PlaylistManager::setCurrentPlaylist,
					Audio358440_PlaylistManager::isLoading, Audio358440_PlaylistManager::isBusy,
					Audio358440_PlaylistManager::isExpanding);
		// Variant 41 names its current playlist getLoadedPlaylist and setLoadedPlaylist.
		default:
			return new Manager(Audio358441_PlaylistManager.class, Audio358441_PlaylistManager::readStatus,
					Audio358441_PlaylistManager::getLoadedPlaylist, Audio358441_PlaylistManager::setLoadedPlaylist,
					Audio358441_PlaylistManager::isLoadingOrExpanding, Audio358441_PlaylistManager::isSavingOrExpanding,
					Audio358441_PlaylistManager::isExpanding);
		}
	}

	private final String variant;
	// Every manager names its actions, broadcasts and preferences after its variant the same way.
	private final String prefix;
	private final Manager m;
	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * Broadcasts in delivery order. Tests clear it between phases so broadcasts() sees only the
	 * later requests.
	 */
	private final List<Intent> received = new ArrayList<>();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			received.add(intent);
		}
	};

	public PlaylistManagerTest(String variant) {
		this.variant = variant;
		// Variant "27" gives "...Audio358427.PlaylistManager.", so its load action is prefix +
		// "action.LOAD" and its error broadcast is prefix + "broadcast.ERROR".
		prefix = "com.mivorio.dev710560.app826776.Audio3584" + variant + ".PlaylistManager.";
		m = manager(variant);
	}

	@Before
	public void setUp() {
		m.setCurrent.accept(null);
		IntentFilter filter = new IntentFilter();
		for (String name : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
				"PLAYLIST_SAVED", "ERROR" }) {
			filter.addAction(prefix + "broadcast." + name);
		}
		// An intent matches only if the filter holds every category the intent carries, so this
		// admits broadcasts with the default category as well as those with none.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
	}

	@After
	public void tearDown() {
		// Its instance outlives the test's application.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	@Test
	public void loadOfAMissingFileIsNotFound() {
		// A null max age leaves the extra out, so the manager uses its default.
		run(load("missing.playlist", null));

		assertEquals("NOT_FOUND", broadcasts("PLAYLIST_NOT_LOADED").get(0).getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.NOT_FOUND, m.status.apply(context));
	}

	@Test
	public void expandedPlaylistIsSavedAndLoadsBackWithItsTracks() {
		Playlist playlist = new Playlist("list" + variant, "Samples");
		playlist.description = "Description";
		// The header fields are filled so that assertExpanded can check they survive both the
		// expand and the save and load round trip.
		playlist.imageUrl = "http://127.0.0.1/image.png";
		playlist.author = "Author";
		playlist.link = "http://127.0.0.1/";
		m.setCurrent.accept(playlist);

		Intent expand = request("EXPAND", "expanded.playlist");
		expand.putExtra(EXTRA + "FILES_RES_ID", R.array.playlist_files);
		expand.putExtra(EXTRA + "TITLES_RES_ID", R.array.playlist_titles);
		expand.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions);
		expand.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.playlist_track_types);
		// The manager saves after expanding, so one request yields two broadcasts, EXPANDED then
		// SAVED.
		expand.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		run(expand);

		// broadcasts() has already checked the order, so index 0 is the PLAYLIST_EXPANDED
		// broadcast.
		assertEquals(playlist.id,
				broadcasts("PLAYLIST_EXPANDED", "PLAYLIST_SAVED").get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
		assertEquals(PlaylistStatus.SAVED, m.status.apply(context));
		assertExpanded(playlist, m.current.get());
		// The identity check on AudioService's private static field, read by reflection, shows
		// that the manager hands over the same object and not a copy.
		assertSame("playback works from the expanded playlist", m.current.get(),
				ReflectionHelpers.getStaticField(AudioService.class, "playlist"));

		// With the current playlist cleared, the next load can only succeed by reading the file
		// the save wrote.
		m.setCurrent.accept(null);
		received.clear();
		run(load("expanded.playlist", null));

		// Called only for its check that exactly one PLAYLIST_LOADED arrived.
		broadcasts("PLAYLIST_LOADED");
		// The file was just written, well within the default max age, so it loads as FRESH.
		assertEquals(PlaylistStatus.FRESH, m.status.apply(context));
		assertExpanded(playlist, m.current.get());
	}

	@Test
	public void saveWritesTheCurrentPlaylist() {
		m.setCurrent.accept(new Playlist("saved", "Saved"));

		run(request("SAVE", "saved.playlist"));

		assertEquals("saved.playlist", broadcasts("PLAYLIST_SAVED").get(0).getStringExtra(EXTRA + "FILENAME"));
		assertEquals(PlaylistStatus.SAVED, m.status.apply(context));
		// openFileOutput and getFileStreamPath both resolve names inside the app's files
		// directory.
		assertTrue(context.getFileStreamPath("saved.playlist").length() > 0);
	}

	@Test
	public void aFileOlderThanTheMaxAgeIsStaleUnlessTheMaxAgeIsZero() {
		m.setCurrent.accept(new Playlist("old", "Old"));
		run(request("SAVE", "old.playlist"));
		m.setCurrent.accept(null);
		// setLastModified returns false when it fails. The assert keeps the test from passing on a
		// file that is still new.
		assertTrue(context.getFileStreamPath("old.playlist").setLastModified(System.currentTimeMillis() - 2 * HOUR));
		received.clear();

		// 2 hours old against a 1-hour max age gives STALE, and the playlist must not become
		// current.
		run(load("old.playlist", HOUR));
		assertEquals("STALE", broadcasts("PLAYLIST_NOT_LOADED").get(0).getStringExtra(EXTRA + "STATUS"));
		assertNull(m.current.get());

		received.clear();
		// A max age of 0 turns the age check off, so the same two-hour-old file now loads.
		run(load("old.playlist", 0L));
		broadcasts("PLAYLIST_LOADED");
		assertEquals("old", m.current.get().id);
	}

	@Test
	public void requestsThatCannotRunBroadcastTheirErrorStatus() throws Exception {
		// An empty filename, an EXPAND with no resource extras, and a SAVE with the current
		// playlist cleared by setUp each fail.
		run(load("", null));
		run(request("EXPAND", "any.playlist"));
		run(request("SAVE", "any.playlist"));

		// run() finishes each request and delivers its broadcast before the next one starts, so
		// the three errors arrive in request order.
		List<Intent> errors = broadcasts("ERROR", "ERROR", "ERROR");
		assertEquals("ERROR_LOADING", errors.get(0).getStringExtra(EXTRA + "STATUS"));
		assertEquals("ERROR_EXPANDING", errors.get(1).getStringExtra(EXTRA + "STATUS"));
		assertEquals("ERROR_SAVING", errors.get(2).getStringExtra(EXTRA + "STATUS"));

		// A saved file that holds no playlist fails the load without an exception.
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput("empty.playlist", 0))) {
			out.writeObject(null);
		}
		received.clear();
		// A max age of 0 keeps the file's age from deciding the outcome.
		run(load("empty.playlist", 0L));
		assertEquals("ERROR_LOADING", broadcasts("PLAYLIST_NOT_LOADED").get(0).getStringExtra(EXTRA + "STATUS"));
		// After the failure the manager must not still report loading or expanding.
		assertFalse(m.loading.test(context));
	}

	@Test
	public void anExpandAfterACancelEndsCancelled() {
		m.setCurrent.accept(new Playlist("cancelled", "Cancelled"));
		// The service is created with EXPAND as its intent, but the intent is not handled yet.
		IntentServiceController<? extends IntentService> controller =
				Robolectric.buildIntentService(m.type, request("EXPAND", null)).create();
		// CANCEL reaches the service first, so the EXPAND that handleIntent runs next must end
		// CANCELLED_EXPANDING.
		controller.get().onStartCommand(request("CANCEL", null), 0, 1);
		controller.handleIntent().destroy();
		// Local broadcasts are posted to the main looper; idling it delivers them to the receiver.
		shadowOf(getMainLooper()).idle();

		assertEquals("CANCELLED_EXPANDING", broadcasts("ERROR").get(0).getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, m.status.apply(context));
	}

	@Test
	public void cancelWhileLoadingDropsTheLoadedPlaylist() throws Exception {
		File fifo = new File(context.getFilesDir(), "slow.playlist");
		// Opening a named pipe blocks the manager's worker until the test writes to it.
		assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
		IntentServiceController<? extends IntentService> controller =
				Robolectric.buildIntentService(m.type, null).create();
		IntentService service = controller.get();
		// The IntentService's private worker looper, read by reflection so the test can idle it
		// after the pipe is written.
		Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
		// Not the controller's startCommand: that runs the request on this thread.
		service.onStartCommand(load("slow.playlist", 0L), 0, 1);
		// Polls every 10 ms, for at most 10 s, until the worker has stored LOADING and is blocked
		// on the pipe.
		for (long end = System.currentTimeMillis() + 10000; m.status.apply(context) != PlaylistStatus.LOADING;) {
			assertTrue("the load never started", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}

		// CANCEL arrives with start id 2 while the load waits for data.
		service.onStartCommand(request("CANCEL", null), 0, 2);
		// Opening a pipe for writing blocks until a reader has it open. Doing this on another
		// thread bounds the wait to the 10 s get.
		CompletableFuture.runAsync(() -> {
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fifo))) {
				// A real playlist arrives after the cancel, so the null check below shows that the
				// manager drops what it read.
				out.writeObject(new Playlist("late", "Late"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).get(10, TimeUnit.SECONDS);
		// Drains whatever the worker looper still holds, then delivers the broadcasts on the main
		// looper.
		shadowOf(worker).idle();
		shadowOf(getMainLooper()).idle();

		assertEquals("CANCELLED_LOADING", broadcasts("ERROR").get(0).getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.CANCELLED_LOADING, m.status.apply(context));
		assertNull(m.current.get());
		controller.destroy();
	}

	@Test
	public void statusQueriesReadTheStoredStatus() {
		// Nothing has been stored before the first request, so the status reads UNKNOWN.
		assertEquals(PlaylistStatus.UNKNOWN, m.status.apply(context));
		// Another component may open them under the name that 36 hands out.
		String name = "36".equals(variant) ? Audio358436_PlaylistManager.getPrefsName()
				: "com.mivorio.dev710560.app826776.Audio3584" + variant + ".PlaylistManager";
		SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		for (PlaylistStatus status : PlaylistStatus.values()) {
			// commit writes synchronously, so the status read on the next lines already sees the
			// new value.
			prefs.edit().putString("STATUS", status.name()).commit();
			// EXPANDING counts as busy for loading and for saving alike.
			boolean expanding = status == PlaylistStatus.EXPANDING;

			assertEquals(status, m.status.apply(context));
			assertEquals(expanding || status == PlaylistStatus.LOADING, m.loading.test(context));
			assertEquals(expanding || status == PlaylistStatus.SAVING, m.saving.test(context));
			assertEquals(expanding, m.expanding.test(context));
		}
	}

	private Intent request(String action, String filename) {
		Intent intent = new Intent(prefix + "action." + action);
		// Only CANCEL and the bare EXPAND pass null; those intents then carry no filename extra.
		if (filename != null) {
			intent.putExtra(EXTRA + "FILENAME", filename);
		}
		return intent;
	}

	/** Without a max age the manager takes its default of a day. */
	private Intent load(String filename, Long maxAgeMillisecs) {
		Intent intent = request("LOAD", filename);
		if (maxAgeMillisecs != null) {
			// The extra is stored as a primitive long.
			intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAgeMillisecs.longValue());
		}
		return intent;
	}

	/**
	 * handleIntent runs the request on the test thread. Idling the main looper afterwards delivers
	 * its broadcasts before run returns.
	 */
	private void run(Intent intent) {
		Robolectric.buildIntentService(m.type, intent).create().handleIntent().destroy();
		shadowOf(getMainLooper()).idle();
	}

	/** Checks the broadcasts received so far, by name in their order, and returns them. */
	private List<Intent> broadcasts(String... names) {
		List<String> actions = new ArrayList<>();
		for (Intent intent : received) {
			// Strips prefix + "broadcast.", so "...broadcast.PLAYLIST_SAVED" becomes
			// "PLAYLIST_SAVED".
			actions.add(intent.getAction().substring((prefix + "broadcast.").length()));
		}
		// List equality checks the count as well as the order, so one extra or missing broadcast
		// fails the test.
		assertEquals(Arrays.asList(names), actions);
		return received;
	}

	/**
	 * Checks the header fields for equality. Each track field must match its resource array in
	 * order, and because lists compare by size, the track count must equal the array length.
	 */
	private void assertExpanded(Playlist original, Playlist expanded) {
		assertEquals(Arrays.asList(original.id, original.title, original.description, original.imageUrl,
				original.author, original.link), Arrays.asList(expanded.id, expanded.title, expanded.description,
				expanded.imageUrl, expanded.author, expanded.link));
		Resources res = context.getResources();
		assertEquals(Arrays.asList(res.getStringArray(R.array.playlist_files)), field(expanded, t -> t.path));
		assertEquals(Arrays.asList(res.getStringArray(R.array.playlist_titles)), field(expanded, t -> t.title));
		assertEquals(Arrays.asList(res.getStringArray(R.array.playlist_descriptions)),
				field(expanded, t -> t.description));
		assertEquals(Arrays.asList(res.getStringArray(R.array.playlist_track_types)),
				field(expanded, t -> t.trackType));
	}

	/**
	 * Reads one field from every track, in track order.
	 */
	private static List<String> field(Playlist playlist, Function<AudioItem, String> field) {
		List<String> values = new ArrayList<>();
		for (AudioItem track : playlist.tracks) {
			values.add(field.apply(track));
		}
		return values;
	}
}
