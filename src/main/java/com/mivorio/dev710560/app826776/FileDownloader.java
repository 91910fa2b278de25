package com.mivorio.dev710560.app826776;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time. onStartCommand and
 * onDestroy run on the main thread, which is why the state they share with downloads is volatile.
 */
public class FileDownloader
        extends IntentService {
/*
 * A service that downloads a file from a remote location and saves it on the
 * local disk. Broadcasts are sent about the download's start, progress,
 * completion, cancellation and errors.
 */

    public static final String ACTION_BROADCAST =
            "com.mivorio.dev710560.app826776.FileDownloader.broadcast.";

    public static final String ACTION_CANCEL =
            "com.mivorio.dev710560.app826776.FileDownloader.action.CANCEL";

    public static final String EXTRA_ACCEPT_HEADER =
            "com.mivorio.dev710560.app826776.extra.ACCEPT_HEADER";

    public static final String EXTRA_ERROR_MESSAGE =
            "com.mivorio.dev710560.app826776.extra.ERROR_MESSAGE";

    public static final String EXTRA_FROM_URI =
            "com.mivorio.dev710560.app826776.extra.FROM_URI";

    public static final String EXTRA_OVERWRITE =
            "com.mivorio.dev710560.app826776.extra.OVERWRITE";

    public static final String EXTRA_PROGRESS_BYTES =
            "com.mivorio.dev710560.app826776.extra.PROGRESS_BYTES";

    public static final String EXTRA_TIMESTAMP =
            "com.mivorio.dev710560.app826776.extra.TIMESTAMP";

    public static final String EXTRA_TO_PATH =
            "com.mivorio.dev710560.app826776.extra.TO_PATH";

    public static final String EXTRA_TOTAL_BYTES =
            "com.mivorio.dev710560.app826776.extra.TOTAL_BYTES";

    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES =
            "com.mivorio.dev710560.app826776.extra.UNACCEPTABLE_MIME_TYPES";

    public static final String ACTION_CANCELLED =
            ACTION_BROADCAST + "CANCELLED";

    public static final String ACTION_DOWNLOADED =
            ACTION_BROADCAST + "DOWNLOADED";

    public static final String ACTION_DOWNLOADING =
            ACTION_BROADCAST + "DOWNLOADING";

    public static final String ACTION_ERROR =
            ACTION_BROADCAST + "ERROR";

    public static final String ACTION_PROGRESS =
            ACTION_BROADCAST + "PROGRESS";

    /**
     * Relays byte counts as progress broadcasts. onProgress hands the cancelled flag back to its
     * caller, which is how a cancel reaches the transfer loop.
     */
    private final class ProgressReporter
            implements DownloadUtils.DownloadListener {

        /**
         * Set by onDestroy and by matching cancel requests. Once it is true, no further progress
         * broadcasts are sent.
         */
        boolean cancelled;

        private long totalBytes;

        private String fromUri;

        private Intent requestIntent;

        /**
         * Constructor: Create a new ProgressReporter.
         *
         * @param fromUri
         *            The String address being downloaded.
         *
         * @param requestIntent
         *            The Intent that requested the download.
         */
        ProgressReporter(
                final String fromUri,
                final Intent requestIntent) {

            this.fromUri = fromUri;
            this.requestIntent = requestIntent;
        }

        @Override
        public final int getChunkSize() {

            // Report every 5% of the total, but no more often than every 2 MiB.
            return Math.max((int) (this.totalBytes * .05), 2097152);
        }

        @Override
        public final boolean onProgress(final long progressBytes) {

            if (!this.cancelled) {
                FileDownloader.this.broadcastProgress(
                        this.fromUri, progressBytes, this.totalBytes, this.requestIntent);
            }

            return this.cancelled;
        }

        @Override
        public final void setTotalBytes(final long totalBytes) {

            this.totalBytes = totalBytes;
        }
    }

    LocalBroadcastManager broadcastManager;

    ProgressReporter progressListener;

    private volatile boolean cancelled;

    private volatile String sourceUri;

    private volatile long timestamp;

    /**
     * Constructor: Create a new FileDownloader.
     */
    public FileDownloader() {

        super(FileDownloader.class.getSimpleName());
    }

    /**
     * Download a file.
     *
     * @param uri
     *            The String URI of the source file to download.
     *
     * @param toPath
     *            The String path of the destination file. May be a directory or
     *            a file name or full path including file name.
     *
     * @param acceptHeader
     *            The String accept header to send or null.
     *
     * @param unacceptableMimeTypes
     *            An optional Collection of String content types to reject.
     *
     * @param overwrite
     *            A boolean indicating whether any existing file should be
     *            overwritten.
     *
     * @param requestIntent
     *            The Intent that requested the download.
     *
     * @return The local File. Note that this may not be the same as
     *         toPath if that path involves a directory. If the download
     *         fails, null is returned.
     */
    private File downloadFile(
            final String uri,
            final String toPath,
            final String acceptHeader,
            final Collection<String> unacceptableMimeTypes,
            final boolean overwrite,
            final Intent requestIntent) {

        // If either argument is null, null is returned and nothing is broadcast.
        if ((uri != null) && (toPath != null)) {
            File result = new File(toPath);
            // For a directory, the file goes inside it under the name URLUtil guesses from the URI.
            if (result.isDirectory()) {
                String fileName = URLUtil.guessFileName(uri, null, null);
                if (fileName == null) {
                    throw new IllegalArgumentException(
                            getString(R.string.unable_to_determine_filename));
                } else {
                    result = new File(result, fileName);
                }
            }

            // With overwrite off and the file present, the existing file is returned without any
            // network access or DOWNLOADING broadcast, and the caller still reports DOWNLOADED.
            if (overwrite || !result.exists()) {
                WifiManager wm = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
                WifiManager.WifiLock wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
                try {
                    if (wifiLock != null) {
                        // Without reference counting, the single release in the finally block
                        // frees the lock however many times it was acquired.
                        wifiLock.setReferenceCounted(false);
                        try {
                            wifiLock.acquire();
                        } catch (UnsupportedOperationException e) {
                            // If acquiring fails, the download goes ahead without the lock.
                            e.printStackTrace();
                        }
                    }
                    String localPath = result.getAbsolutePath();

                    broadcastDownloading(uri, localPath, requestIntent);

                    // Set up a progress reporter that a cancel request can reach.
                    this.progressListener = new ProgressReporter(uri, new Intent(requestIntent));

                    if (uri == null) {
                        throw new IllegalArgumentException("spec cannot be null");
                    }
                    HttpURLConnection connection =
                            DownloadUtils.openConnection(uri, acceptHeader, null, 30 * 1000, 60 * 1000);
                    if (connection != null) {
                        if ((unacceptableMimeTypes == null)
                                || !DownloadUtils.hasUnacceptableContentType(connection, unacceptableMimeTypes)) {

                            // Save the response to the file system.
                            DownloadUtils.saveToFile(connection, result, this.progressListener);
                        } else {
                            // This is raised as an IOException so a rejected content type takes
                            // the same error broadcast path as a network failure.
                            connection.disconnect();
                            throw new FileNotFoundException("Unacceptable content-type.");
                        }
                    }

                    return result;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    broadcastError(uri, ioe.getMessage(), requestIntent);
                } finally {
                    releaseWifi(wifiLock);
                }
            } else {
                return result;
            }
        }

        return null;
    }

    /**
     * Every broadcast copies all of the request's extras first, then overrides its own keys, so
     * receivers can tie each broadcast back to its request.
     */
    private void broadcastCancelled(final String fromUri, final Intent requestIntent) {

        Intent intent = new Intent();
        intent.setAction(ACTION_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (requestIntent != null) {
            // Our broadcasts use the request Intent's extras (all of them).
            intent.putExtras(requestIntent);
        }

        // Now override/add our specific extras.
        intent.putExtra(EXTRA_FROM_URI, fromUri);

        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(final String fromUri, final String errorMessage,
            final Intent requestIntent) {

        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (requestIntent != null) {
            // Our broadcasts use the request Intent's extras (all of them).
            intent.putExtras(requestIntent);
        }

        // Now override/add our specific extras.
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);

        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastProgress(
            final String fromUri,
            final long progressBytes,
            final long totalBytes,
            final Intent requestIntent) {

        Intent intent = new Intent();
        intent.setAction(ACTION_PROGRESS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (requestIntent != null) {
            // Our broadcasts use the request Intent's extras (all of them).
            intent.putExtras(requestIntent.getExtras());
        }
        // Now override/add our specific extras.
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
        intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);

        this.broadcastManager.sendBroadcast(intent);
    }

    private void releaseWifi(WifiManager.WifiLock wifiLock) {
        if (wifiLock != null) {
            // The isHeld check keeps a lock whose acquire failed from being released.
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
    }

    private void broadcastDownloading(final String fromUri, final String toPath,
            final Intent requestIntent) {

        Intent intent = new Intent();
        intent.setAction(ACTION_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (requestIntent != null) {
            intent.putExtras(requestIntent.getExtras());
        }

        // Now override/add our specific extras.
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);

        this.broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // Both flags are set so a running transfer stops reporting progress and onHandleIntent
        // sends CANCELLED afterwards.
        this.cancelled = true;
        if (this.progressListener != null) {
            this.progressListener.cancelled = true;
        }

        super.onDestroy();
    }

    @SuppressWarnings("synthetic-access")
    @Override
    protected void onHandleIntent(final Intent intent) {

        // A cancel request was already acted on in onStartCommand.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        // Not all of the key/value pairs have defaults...
        this.sourceUri = intent.getStringExtra(EXTRA_FROM_URI);
        // A missing timestamp reads as 0, which makes any matching cancel request apply regardless
        // of its timestamp.
        this.timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes =
                intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Existing files are overwritten unless the request says otherwise.
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        if ((this.sourceUri != null) && (toPath != null)) {
            File downloadedFile = downloadFile(this.sourceUri, toPath, acceptHeader,
                    unacceptableMimeTypes, overwrite, intent);
            // This is checked even when the download failed, so a cancel replaces both the
            // DOWNLOADED broadcast and the silent failure path.
            if (this.cancelled) {
                broadcastCancelled(this.sourceUri, intent);
            } else {
                if (downloadedFile != null) {
                    broadcastDownloaded(
                            this.sourceUri,
                            downloadedFile.getAbsolutePath(),
                            intent);
                }
                // else the download failed and an error broadcast may have
                // already been sent.
            }

        } else {
            // We have not been given enough parameters.
            broadcastError(this.sourceUri, getString(R.string.error_invalid_parameters), intent);
        }
    }

    private void broadcastDownloaded(
            String fromUri,
            String absolutePath,
            Intent requestIntent) {

        Intent intent = new Intent();
        intent.setAction(ACTION_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (requestIntent != null) {
            // Our broadcasts use the request Intent's extras (all of them).
            intent.putExtras(requestIntent.getExtras());
        }

        // Now override/add our specific extras.
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, absolutePath);

        this.broadcastManager.sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        // Cancel requests are handled here on the main thread so they take effect while
        // onHandleIntent is still busy with the current download.
        if (intent != null) {
            String action = intent.getAction();
            if ((action != null) && action.equals(ACTION_CANCEL)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                // A cancel matches when either timestamp is 0 or it is not older than the running
                // download. For example, with a download stamped 1000, a cancel stamped 900 is
                // ignored, while 1000 or 1200 cancels it.
                boolean timestampsCompatible =
                        ((timestamp == 0) || (this.timestamp == 0 || timestamp >= this.timestamp));

                // A null source cancels whatever is running. An empty string never matches, and
                // any other value must equal the current source.
                if ((fromUri == null)
                        || ((fromUri.length() > 0) && fromUri.equals(this.sourceUri)
                                && timestampsCompatible)) {
                    this.cancelled = true;
                    if (this.progressListener != null) {
                        this.progressListener.cancelled = true;
                    }
                    broadcastCancelled(this.sourceUri, intent);
                    stopSelf();
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
} // class FileDownloader
