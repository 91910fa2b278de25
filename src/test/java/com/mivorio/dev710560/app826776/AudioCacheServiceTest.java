/*
 * Drives AudioCacheService under Robolectric against a local TestServer. Commands go in as start
 * intents, every local cache broadcast is recorded, and the services the cache asks Android to
 * start are run by the test itself. await keeps this moving until a condition holds. The tests
 * cover downloading and deleting, refusal without a network, a save and load round trip, switching
 * and merging cache files, and a download that ends after its cache file has stopped being
 * current.
 */
package com.mivorio.dev710560.app826776;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    private static final String P = "com.mivorio.dev710560.app826776.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every matching local broadcast in arrival order; got filters this list, and some tests
     * clear it so they only look at what follows.
     */
    private final List<Intent> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };
    /** The services AudioCacheService started, one instance per class as on Android. */
    private final Map<String, IntentServiceController<? extends IntentService>> started = new HashMap<>();
    private int startId;
    private TestServer server;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"STATUS_CHANGE", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "SAVED", "LOADED", "ERROR"}) {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // the manifest's connectivity receiver reads the (connected) network
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        createService();
    }

    @After
    public void tearDown() {
        controller.destroy();
        for (IntentServiceController<? extends IntentService> c : started.values()) {
            c.destroy();
        }
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        server.stop();
    }

    private void createService() {
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
    }

    private void command(String action, String... extras) {
        Intent intent = new Intent(P + "AudioCache.action." + action);
        // Extras alternate name and value: command("DOWNLOAD", "FROM_URI", uri) builds action P +
        // "AudioCache.action.DOWNLOAD" with extra P + "extra.FROM_URI" set to uri. An odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(P + "extra." + extras[i], extras[i + 1]);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    /** Starts a service the way Android does: create once, then onStartCommand on the main thread. */
    private void start(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        // Services are keyed by class name, so a second intent for the same service joins the
        // existing instance's queue and keeps its order after earlier intents.
        if (!started.containsKey(name)) {
            started.put(name, Robolectric.buildIntentService(Class.forName(name).asSubclass(IntentService.class), intent).create());
        }
        // Calling onStartCommand queues the intent for the IntentService's worker thread, and the
        // call returns before the intent is handled.
        started.get(name).get().onStartCommand(intent, 0, ++startId);
    }

    /** Runs the main looper and every service started meanwhile until done. */
    private void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Robolectric only records the services that AudioCacheService asked to start;
            // starting them here is what makes downloads, loads and saves actually happen.
            for (Intent intent; null != (intent = shadowOf(app).getNextStartedService()); ) {
                start(intent);
            }
            // The sleep gives the services' worker threads time to run; idle then delivers what
            // they posted to the main looper, including LocalBroadcastManager broadcasts.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The broadcasts of one action, whose extra key (FROM_URI, FILE or FILENAME) holds value. */
    private List<Intent> got(String action, String key, String value) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : received) {
            if (intent.getAction().equals(P + "AudioCache.broadcast." + action)
                    && value.equals(intent.getStringExtra(P + "extra." + key))) {
                found.add(intent);
            }
        }
        return found;
    }

    private void download(String uri) throws Exception {
        // Counting first makes a repeated download of the same uri wait for a new DOWNLOADED, not
        // one already received.
        int before = got("DOWNLOADED", "FROM_URI", uri).size();
        command("DOWNLOAD", "FROM_URI", uri);
        await(() -> got("DOWNLOADED", "FROM_URI", uri).size() > before);
    }

    @Test
    public void downloadCachesTheFileWhichASecondDownloadFindsAndDeleteRemoves() throws Exception {
        String uri = server.url("/a.mp3");
        download(uri);
        // The path the service reports must equal the TO_PATH of the DOWNLOADED broadcast and must
        // hold exactly the bytes the server sent.
        String path = service.getFilePath(uri);
        assertEquals(path, got("DOWNLOADED", "FROM_URI", uri).get(0).getStringExtra(P + "extra.TO_PATH"));
        assertArrayEquals(TestServer.AUDIO, Files.readAllBytes(new File(path).toPath()));
        assertTrue(service.contains(uri));

        command("DOWNLOAD", "FROM_URI", uri);
        // Only the main looper is idled: a cached uri is answered without starting any service,
        // which the next assertion checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got("ALREADY_IN_CACHE", "FROM_URI", uri).size());
        assertNull("nothing is downloaded again", shadowOf(app).getNextStartedService());
        assertTrue("the notification goes once nothing is downloading", shadowOf(service).isForegroundStopped());

        command("DELETE", "FROM_URI", uri);
        await(() -> !got("DELETED", "FROM_URI", uri).isEmpty());
        assertFalse(new File(path).exists());
        assertFalse(service.contains(uri));

        List<String> statuses = new ArrayList<>();
        for (Intent intent : got("STATUS_CHANGE", "FILE", uri)) {
            statuses.add(intent.getStringExtra(P + "extra.STATUS"));
        }
        // This is the full, ordered status history of the uri across all three commands, so an
        // extra or missing broadcast at any step changes the list.
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED", "READY", "READY"), statuses);
    }

    @Test
    public void withoutNetworkADownloadAnswersFalse() throws Exception {
        // With no active network info, the connectivity receiver sets the flag to unavailable once
        // idle delivers the broadcast.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.download(server.url("/a.mp3")));
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue("the notification goes with the refused download", shadowOf(service).isForegroundStopped());
    }

    @Test
    public void saveCacheThenLoadCacheRoundTripsTheMap() throws Exception {
        String uri = server.url("/a.mp3");
        service.changeFile("roundtrip");
        download(uri);
        String path = service.getFilePath(uri);
        command("SAVE_CACHE");
        await(() -> !got("SAVED", "FILENAME", "roundtrip").isEmpty());

        // Destroying the service and registering null for roundtrip leaves the next service with
        // only the file that SAVE_CACHE wrote.
        controller.destroy();
        AudioCacheService.registerMap("roundtrip", null);
        createService();
        command("LOAD_CACHE", "FILENAME", "roundtrip");
        // choosing the file makes the loaded map current; its own load is the one already running
        service.changeFile("roundtrip");
        await(() -> !got("LOADED", "FILENAME", "roundtrip").isEmpty());
        assertTrue(service.contains(uri));
        assertEquals(path, service.getFilePath(uri));
    }

    @Test
    public void changeFileSwitchesMapsAndLoadForMergeMergesOneIn() throws Exception {
        String one = server.url("/one.mp3");
        String two = server.url("/two.mp3");
        service.changeFile("mergeA");
        download(one);
        // mergeA keeps another copy of one, which the merge drops as a duplicate
        File copy = new File(service.getFilePath(one) + ".copy");
        Files.write(copy.toPath(), new byte[1]);
        // Points mergeA's entry for one at the copy, so the first download's file is no longer
        // named in that map.
        service.cacheMap.setFilePath(one, copy.getPath());

        service.changeFile("mergeB");
        // Each file has its own map: mergeB never saw one, and going back to mergeA finds the copy
        // path unchanged.
        assertFalse(service.contains(one));
        service.changeFile("mergeA");
        assertEquals(copy.getPath(), service.getFilePath(one));
        // Cleared so that the SAVED wait below only sees a save caused by this switch away from
        // mergeA.
        received.clear();
        service.changeFile("mergeB");
        await(() -> !got("SAVED", "FILENAME", "mergeA").isEmpty());
        download(one);
        download(two);

        service.loadForMerge("mergeA");
        // The merge is done when mergeA has loaded, its duplicate of one has been deleted, and
        // mergeA's file is gone from the app's files.
        await(() -> !got("LOADED", "FILENAME", "mergeA").isEmpty() && !got("DELETED", "FROM_URI", one).isEmpty()
                && !app.getFileStreamPath("mergeA").exists());
        assertTrue(service.contains(one) && service.contains(two));
        // The deleted duplicate is mergeA's copy, while mergeB's own file for one stays on disk.
        assertEquals(copy.getPath(), got("DELETED", "FROM_URI", one).get(0).getStringExtra(P + "extra.TO_PATH"));
        assertFalse(copy.exists());
        assertTrue(new File(service.getFilePath(one)).exists());
        service.loadForMerge("mergeA");
        assertNull("a merged file is not asked for again", shadowOf(app).getNextStartedService());
    }

    @Test
    public void aDownloadForAnotherCacheFileIsWrittenIntoThatFile() throws Exception {
        String uri = server.url("/late.mp3");
        service.changeFile("updC");
        command("DOWNLOAD", "FROM_URI", uri);
        // The command starts two services, first the load of updC and then the download; holding
        // the download back lets the test switch files first.
        Intent load = shadowOf(app).getNextStartedService();
        Intent download = shadowOf(app).getNextStartedService();
        start(load);
        await(() -> !got("ERROR", "FILE", "").isEmpty()); // updC has no file yet
        // Switching to updD while the download is still pending saves updC, so updC is no longer
        // the current cache when the download ends.
        service.changeFile("updD");
        await(() -> !got("SAVED", "FILENAME", "updC").isEmpty());

        start(download);
        await(() -> !got("DOWNLOADED", "FROM_URI", uri).isEmpty());
        assertFalse(service.contains(uri));

        // Clearing updC's registered map makes the load read updC's file, so finding the uri shows
        // the record was written there.
        AudioCacheService.registerMap("updC", null);
        service.changeFile("updC");
        await(() -> !got("LOADED", "FILENAME", "updC").isEmpty());
        assertTrue(service.contains(uri));
    }
}
