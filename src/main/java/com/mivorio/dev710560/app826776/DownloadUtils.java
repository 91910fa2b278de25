/*
 * Opens an HTTP connection, checks the reply's content type against a list of refused types, and
 * streams the body into a file while reporting progress to a listener that can stop the transfer.
 * saveToFile always disconnects the connection it is given, so each connection serves one
 * transfer.
 */
package com.mivorio.dev710560.app826776;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP helpers for FileDownloader.
 */
public class DownloadUtils {

    /**
     * Told the total size before a transfer and the bytes copied so far every getChunkSize()
     * bytes; onProgress answers true to cancel the transfer.
     */
    public interface DownloadListener {
        int getChunkSize();

        boolean onProgress(long progressBytes);

        void setTotalBytes(long totalBytes);
    }

    /**
     * Opens an HTTP connection to uri; acceptHeader and userAgent are sent when not null.
     */
    public static HttpURLConnection openConnection(String uri, String acceptHeader, String userAgent,
            int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (null != acceptHeader) {
            connection.setRequestProperty("Accept", acceptHeader);
        }
        if (null != userAgent) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return connection;
    }

    /**
     * Compares the reply's content type, without parameters such as charset, with types.
     */
    public static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection<String> types) {
        String type = connection.getContentType();
        // For example, a reply typed "Text/HTML; charset=UTF-8" becomes "text/html" and matches a
        // list holding text/html. A reply with no content type is never refused, and the list must
        // hold lower-case types for a match.
        return null != type && types.contains(type.split(";")[0].trim().toLowerCase(Locale.US));
    }

    /**
     * Copies the reply body to file. A transfer that fails or is cancelled leaves no file behind,
     * so a partial file is never taken for a finished one.
     */
    public static void saveToFile(HttpURLConnection connection, File file, DownloadListener listener)
            throws IOException {
        boolean complete = false;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            // getContentLengthLong gives -1 when the server sends no length, and the listener
            // receives that value as it is.
            listener.setTotalBytes(connection.getContentLengthLong());
            byte[] buffer = new byte[8192];
            long progress = 0;
            // Progress is reported when a threshold is crossed. With a chunk size of 1000 and a
            // first read of 8192 bytes, 8192 ≥ 1000 reports once and sets the next threshold to
            // 9192, so at most one report comes per read.
            long next = listener.getChunkSize();
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                progress += count;
                if (progress >= next) {
                    if (listener.onProgress(progress)) {
                        // Returning here skips complete = true, so the finally block deletes the
                        // partial file.
                        return;
                    }
                    next = progress + listener.getChunkSize();
                }
            }
            complete = true;
        } finally {
            connection.disconnect();
            if (!complete) {
                file.delete();
            }
        }
    }
}
