/*
 * Tests FileDownloader by starting it under Robolectric against the local TestServer and recording
 * its local broadcasts by action. Each start builds a fresh service instance. Because downloads
 * run on the service's worker thread, await sleeps and idles the main looper until a condition
 * holds. The tests cover a folder target, refused content types, missing parameters, and
 * cancelling by uri and timestamp.
 */
package com.mivorio.dev710560.app826776;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    /**
     * Each test's download targets live in this folder, which is removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };
    private final List<IntentServiceController<FileDownloader>> services = new ArrayList<>();
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        IntentFilter filter = new IntentFilter();
        // These are FileDownloader's five broadcast actions; the tests compare their order, so all
        // of them must be registered.
        for (String action : new String[] {FileDownloader.ACTION_DOWNLOADING, FileDownloader.ACTION_PROGRESS,
                FileDownloader.ACTION_DOWNLOADED, FileDownloader.ACTION_CANCELLED, FileDownloader.ACTION_ERROR}) {
            filter.addAction(action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        server.stop();
        for (IntentServiceController<FileDownloader> service : services) {
            service.destroy();
        }
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    private Intent request(String uri, String toPath) {
        Intent intent = new Intent(app, FileDownloader.class);
        intent.putExtra(FileDownloader.EXTRA_FROM_URI, uri);
        intent.putExtra(FileDownloader.EXTRA_TO_PATH, toPath);
        return intent;
    }

    /** Creates the service and starts it with the intent as Android does: it handles it on its own thread. */
    private FileDownloader start(Intent intent) {
        // Each call builds a new controller, so the cancel test keeps the returned instance in
        // order to reach the running download.
        IntentServiceController<FileDownloader> service = Robolectric.buildIntentService(FileDownloader.class, intent);
        services.add(service);
        // Start id 1 is used here; later intents to the same instance pass higher ids, and
        // stopSelf reports those back.
        service.create().get().onStartCommand(intent, 0, 1);
        return service.get();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping lets the worker thread progress; idle then delivers the broadcasts it
            // posted.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : received) {
            // Strips the ACTION_BROADCAST prefix, so for example the downloaded action becomes
            // "DOWNLOADED".
            actions.add(intent.getAction().substring(FileDownloader.ACTION_BROADCAST.length()));
        }
        return actions;
    }

    private boolean got(String action) {
        return actions().contains(action);
    }

    @Test
    public void downloadsIntoAFolderUnderTheNameOfTheUri() throws Exception {
        File dir = folder.newFolder("music");
        // TO_PATH names a folder here, and the file is placed inside it under the uri's last
        // segment, a.mp3.
        start(request(server.url("/a.mp3"), dir.getPath()));
        await(() -> got("DOWNLOADED"));

        File expected = new File(dir, "a.mp3");
        assertEquals(List.of("DOWNLOADING", "PROGRESS", "DOWNLOADED"), actions());
        assertEquals(expected.getPath(), received.get(0).getStringExtra(FileDownloader.EXTRA_TO_PATH));
        // Progress is counted after whole reads, so the count may pass the threshold by up to one
        // 8192-byte buffer: 2 << 20 is 2097152, and any value from 2088960 to 2105344 passes.
        assertEquals(2 << 20, received.get(1).getLongExtra(FileDownloader.EXTRA_PROGRESS_BYTES, 0), 8192);
        assertEquals(TestServer.AUDIO.length, received.get(1).getLongExtra(FileDownloader.EXTRA_TOTAL_BYTES, 0));
        assertEquals(expected.getPath(), received.get(2).getStringExtra(FileDownloader.EXTRA_TO_PATH));
        assertArrayEquals(TestServer.AUDIO, Files.readAllBytes(expected.toPath()));
    }

    @Test
    public void answersHtmlAndARequestWithoutTargetWithError() throws Exception {
        File target = new File(folder.getRoot(), "page.mp3");
        Intent html = request(server.url("/page.html"), target.getPath());
        // Refusing text/html makes the page fail after DOWNLOADING has gone out, and no target
        // file is left behind.
        html.putStringArrayListExtra(FileDownloader.EXTRA_UNACCEPTABLE_MIME_TYPES, new ArrayList<>(List.of("text/html")));
        start(html);
        await(() -> got("ERROR"));
        assertEquals(List.of("DOWNLOADING", "ERROR"), actions());
        assertFalse(target.exists());

        received.clear();
        // With a null TO_PATH, the first broadcast already carries the invalid-parameters message,
        // so no DOWNLOADING precedes it.
        start(request(server.url("/a.mp3"), null));
        await(() -> got("ERROR"));
        assertEquals(app.getString(R.string.error_invalid_parameters),
                received.get(0).getStringExtra(FileDownloader.EXTRA_ERROR_MESSAGE));

        received.clear();
        start(new Intent(app, FileDownloader.class)); // no extras at all
        await(() -> got("ERROR"));
        assertEquals(app.getString(R.string.error_invalid_parameters),
                received.get(0).getStringExtra(FileDownloader.EXTRA_ERROR_MESSAGE));
    }

    @Test
    public void aMatchingCancelEndsTheDownloadWithCancelled() throws Exception {
        String uri = server.url("/slow.mp3");
        File target = new File(folder.getRoot(), "slow.mp3");
        Intent download = request(uri, target.getPath());
        // The timestamp ties a cancel to this download request.
        download.putExtra(FileDownloader.EXTRA_TIMESTAMP, 1000L);
        FileDownloader service = start(download);
        // Waits until the server has sent part of the body and is holding the rest, so the
        // download is mid-transfer when the cancels arrive.
        assertTrue(server.halfSent.await(10, TimeUnit.SECONDS));

        Intent cancel = new Intent(FileDownloader.ACTION_CANCEL, null, app, FileDownloader.class);
        cancel.putExtra(FileDownloader.EXTRA_FROM_URI, uri);
        // 900 is earlier than the download's 1000, so this cancel must not end the download.
        cancel.putExtra(FileDownloader.EXTRA_TIMESTAMP, 900L);
        service.onStartCommand(cancel, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("an older cancel is ignored", got("CANCELLED"));

        // The same cancel intent is reused, now with the matching timestamp.
        cancel.putExtra(FileDownloader.EXTRA_TIMESTAMP, 1000L);
        service.onStartCommand(cancel, 0, 3);
        // Lets the server send the rest, so the worker is not left waiting on a read.
        server.release.countDown();
        // the worker has handled all three intents once it stops itself with the last id
        await(() -> shadowOf(service).getStopSelfId() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        // Two CANCELLED broadcasts follow DOWNLOADING and no DOWNLOADED appears, so the transfer
        // stopped before it finished.
        assertEquals(List.of("DOWNLOADING", "CANCELLED", "CANCELLED"), actions());
        assertFalse("the partial file is dropped", target.exists());

        // a cancel without extras cancels whatever runs
        service.onStartCommand(new Intent(FileDownloader.ACTION_CANCEL, null, app, FileDownloader.class), 0, 4);
        // Once the download has stopped, idling the main looper is enough for one more CANCELLED
        // to show up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("DOWNLOADING", "CANCELLED", "CANCELLED", "CANCELLED"), actions());
    }
}
