/*
 * Keeps an in-memory map from audio URIs to local cache files and coordinates the helper services
 * that act on it. AudioCacheSaver and AudioCacheLoader write and read cache files, FileDownloader
 * fetches audio, and AudioCacheUpdater records downloads for a cache file that is no longer
 * current. Requests arrive through onStartCommand actions or through bound calls. Each request
 * starts a helper service with an intent, and the helper's local broadcasts come back through the
 * four inner receivers, which update the map and re-broadcast results under the AudioCache action
 * names. The main shared state is currentFilename with its cacheMap, the savingFilename and
 * loadingFilename guards, and the change and save timestamps. Downloads keep the service in the
 * foreground with one notification until activeDownloads drops back to zero.
 */
package com.mivorio.dev710560.app826776;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements AudioCacheController by delegating to whichever map is current, so callers never hold
 * a map themselves and see the switch when changeFile replaces it.
 */
public class AudioCacheService extends Service implements AudioCacheController {
    /**
     * Created in onCreate and used both to send and to register receivers, so no method that
     * broadcasts may run before onCreate.
     */
    android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Set from saveStartTime only when a SAVED reply for the running save arrives.
     * hasChangedSinceSave compares it with lastChangeTime.
     */
    private long lastSaveTime;
    /**
     * Time at which startSaver launched the save now in flight.
     */
    private long saveStartTime;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Bumped by every status change and by each completed load or merge, so saveIfChanged treats
     * the map as dirty.
     */
    private long lastChangeTime;
    /**
     * Cache file the current map belongs to. While it is empty, changeFile adopts the next file by
     * merging into it instead of saving first.
     */
    private String currentFilename = "";
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    /**
     * URIs with a download in progress. It is reset to null once it empties, so every reader must
     * allow null.
     */
    private Set<String> pendingDownloads;
    private Listener listener;
    /**
     * Filename to load once the running save ends. An empty string means nothing is deferred.
     */
    private String pendingLoad = "";
    /**
     * Number of downloads holding the foreground notification. startDownload raises it, and
     * onDownloadFinished lowers it and clamps it at zero.
     */
    private int activeDownloads;
    /**
     * Stamps lastChangeTime so the next saveIfChanged writes the map, then broadcasts
     * STATUS_CHANGE with the status name and URI, and finally forwards the change to listener if
     * one is set.
     */
    private Listener statusListener = new Listener() {
        @Override
        public void onStatusChanged(String from, CacheItem.Status status) {
            lastChangeTime = System.currentTimeMillis();
            Intent i = new Intent();
            i.setAction("com.mivorio.dev710560.app826776.AudioCache.broadcast.STATUS_CHANGE");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.putExtra("com.mivorio.dev710560.app826776.extra.STATUS", status.name());
            i.putExtra("com.mivorio.dev710560.app826776.extra.FILE", from);
            broadcastManager.sendBroadcast(i);
            if (listener!=null){
                listener.onStatusChanged(from,status);
            }
        }
    };
    /**
     * Process-wide registry from cache filename to map, created lazily by registerMap. startSaver
     * puts the map here before starting the saver, because the saver intent carries only the
     * filename.
     */
    private static Map<String,AudioCacheMap> cacheMaps;
    /**
     * Filename whose save is in flight, or an empty string when idle. startSaver uses it to drop a
     * repeated request, and the saver receiver uses it to ignore replies for other files.
     */
    private String savingFilename = null;
    /**
     * Filename whose load is in flight, or an empty string when idle. It guards against duplicate
     * loads and filters loader replies in the same way.
     */
    private String loadingFilename = null;

    /**
     * Turns each delete result from the map into a DELETED broadcast or an ERROR broadcast
     * carrying the formatted unable_to_delete_file message.
     */
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public void onDeleted(String from, String to, boolean success) {
            if (success){
                broadcastDeleted(from, to);
            }else{
                broadcastFileError(from, getString(R.string.unable_to_delete_file,to));
            }
        }
    };
    /**
     * onCreate replaces this map only when it is null or the shared EMPTY instance.
     */
    AudioCacheMap cacheMap = new AudioCacheMap(deleteListener);

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind hands out a new ServiceBinder wrapping this service, so bound clients call its
        // public methods directly.
        return new ServiceBinder<AudioCacheService>(AudioCacheService.this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only on O and later. Downloads use this low-importance channel, which is
        // hidden on the lock screen and has no badge, light or vibration. Its id must match the
        // one in getNotificationBuilder.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        if (null==cacheMap || cacheMap==AudioCacheMap.EMPTY) {
            cacheMap = new AudioCacheMap(deleteListener);
        }
        // From here on, every status change made through the map reaches statusListener.
        cacheMap.statusListener = statusListener;
        // Each receiver is created and registered only while its field is null, so a receiver is
        // never registered twice.
        if (null == downloaderReceiver) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev710560.app826776.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev710560.app826776.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev710560.app826776.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev710560.app826776.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev710560.app826776.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (null != downloaderReceiver) {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }
        if (null==saverReceiver){
            IntentFilter filter = new IntentFilter("com.mivorio.dev710560.app826776.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev710560.app826776.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev710560.app826776.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (null != saverReceiver) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                // Starting from an empty string makes the equals checks in startSaver and the
                // saver receiver compare against an idle value instead of null.
                savingFilename = "";
            }
        }
        if (null==loaderReceiver){
            IntentFilter filter = new IntentFilter("com.mivorio.dev710560.app826776.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev710560.app826776.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.mivorio.dev710560.app826776.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev710560.app826776.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (null != loaderReceiver) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFilename = "";
            }
        }
        if (null==updaterReceiver){
            IntentFilter filter = new IntentFilter("com.mivorio.dev710560.app826776.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.mivorio.dev710560.app826776.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev710560.app826776.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (null != updaterReceiver) {
                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // START only brings the service up, which runs onCreate and registers the receivers.
        if (action.equals("com.mivorio.dev710560.app826776.AudioCache.action.START")){ // nothing to do
        }else if (action.equals("com.mivorio.dev710560.app826776.AudioCache.action.SAVE_CACHE")){
            String url = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.FILENAME");
            // An empty or missing filename falls back to currentFilename. If both are empty,
            // startSaver receives an empty name and does nothing.
            if ((null==url || url.length()==0) && null!=currentFilename && currentFilename.length()>0){
                url = currentFilename;
            }
            // Defaults to false, so a plain SAVE_CACHE always saves, while ONLY_IF_CHANGED saves
            // only when the map changed after the last completed save started.
            boolean onlyIfChanged = intent.getBooleanExtra("com.mivorio.dev710560.app826776.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || hasChangedSinceSave()) {
                saveCache(url);
            }
        }else if (action.equals("com.mivorio.dev710560.app826776.AudioCache.action.LOAD_CACHE")){
            String url = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.FILENAME");
            if ((null==url || url.length()==0) && null!=currentFilename && currentFilename.length()>0){
                url = currentFilename;
            }
            // loadCache ignores an empty name and any name that equals the load already running.
            loadCache(url);
        }else if (action.equals("com.mivorio.dev710560.app826776.AudioCache.action.SET_ITEM")){
            // nothing needed
        }else if (action.equals("com.mivorio.dev710560.app826776.AudioCache.action.DOWNLOAD")){
            String from = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev710560.app826776.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev710560.app826776.extra.AUTOPLAY", false);
            // The optional PendingIntent travels with the download and is sent once the file
            // arrives, if AUTOPLAY is set.
            PendingIntent pendingIntent = intent.getParcelableExtra("com.mivorio.dev710560.app826776.extra.AUTOPLAY_INTENT");
            startDownload(from, overwrite, autoplay, pendingIntent);
        }else if (action.equals("com.mivorio.dev710560.app826776.AudioCache.action.DELETE")){
            String url = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.FROM_URI");
            deleteCached(url);
        }
        // With START_NOT_STICKY the system does not restart the service with a null intent after
        // killing it, which the getAction call above relies on.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered first so broadcasts stop reaching a service that is being
        // torn down.
        if (null!=downloaderReceiver){
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (null!=saverReceiver){
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (null!=loaderReceiver){
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (null!=updaterReceiver){
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // Has to run while cacheMap is still set. Once cacheMap is null, startSaver would skip the
        // save.
        saveIfChanged();
        // Listeners are detached because a map stored in cacheMaps can outlive this service and
        // would otherwise call back into it.
        if (null!=cacheMap) {
            cacheMap.statusListener = null;
            cacheMap.deleteListener = null;
            cacheMap = null;
        }
        super.onDestroy();
    }

    /**
     * Ignores a null or empty filename. A null map removes the entry, and any other map replaces
     * it: for example, registerMap("a", null) drops "a" while registerMap("a", m) stores m under
     * "a".
     */
    static public void registerMap(String filename, AudioCacheMap map){
        if (null!=filename && filename.length()>0) {
            if (null == cacheMaps) {
                cacheMaps = new ConcurrentHashMap<String, AudioCacheMap>();
            }
            if (null != cacheMaps) {
                if (null != map) {
                    cacheMaps.put(filename, map);
                } else {
                    cacheMaps.remove(filename);
                }
            }
        }
    }

    /**
     * Returns null for an empty name, before any registration, or for a name never registered.
     */
    static public AudioCacheMap findMap(String filename){
        if (null!=filename && filename.length()>0) {
            return (null == cacheMaps) ? null : cacheMaps.get(filename);
        }
        return null;
    }

    /**
     * Saves to currentFilename only when the map is dirty. startSaver still skips an empty name or
     * a save already running for that file.
     */
    private void saveIfChanged(){
        if (hasChangedSinceSave()){
            startSaver(currentFilename,cacheMap);
        }
    }

    /**
     * The key is "notfound_" plus the filename, in the private "AudioCacheService" preferences;
     * loadForMerge reads the same key. Nothing in this class clears it. apply()
     * writes asynchronously.
     */
    private static void markNotFound(Context context, String filename){
        if (null!=filename && filename.length()>0) {
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService",Context.MODE_PRIVATE);
            if (null!=prefs){
                SharedPreferences.Editor editor = prefs.edit();
                if (null!=editor){
                    editor.putBoolean("notfound_"+filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Registers the map and hands it to AudioCacheSaver, started in the foreground, to be written
     * to the given file.
     * @param filename Filename to save the cache to
     */
    private void startSaver(String filename, AudioCacheMap map){
        // For example, a second request for "x" while savingFilename is "x" is dropped. A request
        // for "y" starts and replaces savingFilename, after which replies for "x" are ignored.
        if (null!=filename && filename.length()>0 && null!=map && !filename.equals(savingFilename)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // Registered before the start so the saver can find the map by its filename.
            registerMap(filename,map);
            intent.putExtra("com.mivorio.dev710560.app826776.extra.FILENAME", filename);
            savingFilename = filename;
            saveStartTime = System.currentTimeMillis();
            // On O and later a service launched this way must soon call startForeground, or the
            // system stops it.
            android.support.v4.content.ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * With no map registered under the name, it registers a fresh empty map and loads the file
     * asynchronously. When the loader reports LOADED for the current file, the receiver calls this
     * again with incorporateCurrent true. The map registered by then is adopted and, if it is a
     * different object, takes in the current entries.
     */
    private void setCurrent(String filename, boolean incorporateCurrent){
        AudioCacheMap newMap = findMap(filename);
        if (null==newMap){
            cacheMap = new AudioCacheMap(deleteListener);
            cacheMap.statusListener = statusListener;
            registerMap(filename,cacheMap);
            loadCache(filename);
        }else{
            newMap.deleteListener = deleteListener;
            newMap.statusListener = statusListener;
            // A merge happens only when asked and when the maps differ. changeFile asks only when
            // no file was current, so entries gathered before any file was chosen carry over into
            // it.
            if (incorporateCurrent && null!=cacheMap && newMap!=cacheMap){
                newMap.mergeFrom(cacheMap);
            }
            cacheMap = newMap;
        }
        // Set after the map swap, so the map and the name change together.
        currentFilename = filename;
    }

    private void saveCache(String filename){
        startSaver(filename,cacheMap);
    }

    /**
     * Strictly greater. For example, a save started at 900 while a change happened at 1000: the
     * SAVED reply sets lastSaveTime to 900, and 1000 > 900 keeps the map dirty. A change at 800
     * would leave it clean.
     */
    private boolean hasChangedSinceSave(){
        return lastChangeTime>lastSaveTime;
    }

    /**
     * For a registered file other than the current one, folds the current map into that file's map
     * and adopts the result under currentFilename. It then deletes the old file in the background,
     * marks it not found and drops its registry entry. Returns false for an empty or current name,
     * or when no map is registered under it.
     */
    private boolean mergeAndDelete(String filename){
        if (null!=filename && filename.length()>0 && !filename.equals(currentFilename)) {
            AudioCacheMap map = findMap(filename);
            if (null!=map){
                map.deleteListener = deleteListener;
                map.statusListener = statusListener;
                if (map!=cacheMap && null!=cacheMap) {
                    map.mergeFrom(cacheMap);
                }
                cacheMap = map;
                // Registered under currentFilename rather than under the merged file's name, so
                // the next save writes the merged data to the current file.
                registerMap(currentFilename, cacheMap);
                // getFileStreamPath resolves the name inside the app's private files directory.
                File f = getFileStreamPath(filename);
                String path = f.getAbsolutePath();
                if (f.exists()) {
                    new FileDeleteTask(new FileDeleteTask.Callback() {
                        @Override
                        public void onDeleteResult(boolean success) {
                            // no further action needed
                        }
                    }).execute(path);
                }
                // The file is marked even when it was already absent, so loadForMerge never
                // requests it again.
                markNotFound(this,filename);
                if (null!=filename && filename.length()>0) {
                    if (null!=cacheMaps) {
                        cacheMaps.remove(filename);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * filename must be non-null. An empty name is ignored, and the current name returns at once.
     * With no current file the new file is adopted with a merge. Otherwise the old map is saved
     * under its name first, then replaced without merging. If cacheMap is null, the method goes
     * straight to setCurrent.
     */
    public final void changeFile(String filename){
        if (filename.length()>0) {
            if (null != cacheMap) {
                if (filename.equals(currentFilename)) {
                    return;
                }
                if (null == currentFilename || currentFilename.length()<=0){
                    setCurrent(filename,true);
                    return;
                }
                // Registering and saving must come before setCurrent, because saveCache writes
                // cacheMap, which still holds the old file's map at this point.
                registerMap(currentFilename,cacheMap);
                saveCache(currentFilename);
            }
            setCurrent(filename,false);
        }
    }

    /**
     * Skips files earlier marked not found and the current file. The loader is told
     * MERGE_AND_DELETE, so its LOADED reply is routed to mergeAndDelete instead of replacing the
     * current map.
     */
    public final void loadForMerge(String filename){
        if (filename.length()>0) {
            boolean ok = true;
            SharedPreferences prefs = getSharedPreferences("AudioCacheService",Context.MODE_PRIVATE);
            if (null != prefs) {
                // A missing key reads as false, so files never marked remain eligible.
                ok = !prefs.getBoolean("notfound_" + filename, false);
            }
            if (ok && !filename.equals(currentFilename)){
                Intent intent = new Intent(this,AudioCacheLoader.class);
                intent.putExtra("com.mivorio.dev710560.app826776.extra.FILENAME", filename);
                intent.putExtra("com.mivorio.dev710560.app826776.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    /**
     * Deduplicates by loadingFilename and clears pendingLoad when it names this file, so a
     * deferred load does not run twice.
     */
    final void loadCache(String filename){
        if (null!=filename && filename.length()>0 && !filename.equals(loadingFilename)) {
            // only load if filename is not equal to loadingFilename
            Intent intent = new Intent(this,AudioCacheLoader.class);
            intent.putExtra("com.mivorio.dev710560.app826776.extra.FILENAME", filename);
            loadingFilename = filename;
            startService(intent);
            if (filename.equals(pendingLoad)){
                pendingLoad = "";
            }
        }
    }

    /**
     * Built once and reused, so every update reuses the same builder with the "audio_cache"
     * channel created in onCreate.
     */
    private NotificationCompat.Builder getNotificationBuilder(){
        if (null==notificationBuilder){
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),"audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Being a set, it keeps a URI only once however often it is added.
     */
    private void addPending(String from){
        if (null == pendingDownloads) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(from);
    }

    final boolean isPending(String from){
        return null != pendingDownloads && null!=from && pendingDownloads.contains(from);
    }

    /**
     * Resets to null once the set is empty, which matches the null check in isPending.
     */
    private void removePendingDownload(String from) {
        if (null != pendingDownloads) {
            pendingDownloads.remove(from);
            if (pendingDownloads.isEmpty()) {
                pendingDownloads = null;
            }
        }
    }

    /**
     * Example with two downloads: the first finish takes the count from 2 to 1 and keeps the
     * notification. The second takes it to 0, saves if dirty and removes the notification. Extra
     * calls leave the count at 0.
     */
    private void onDownloadFinished() {
        --activeDownloads;
        if (activeDownloads<=0){
            activeDownloads = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    public final boolean download(String from) {
        return startDownload(from, false,false,null);
    }

    /**
     * Keeps the part after the last '/', or after the last backslash when there is no slash. For
     * example "/data/a/song.mp3" gives "song.mp3", "a\\b.mp3" gives "b.mp3", a name with neither
     * separator is returned unchanged, and null gives "".
     */
    private static String fileName(String path){
        if (null==path){
            return "";
        }
        int i = path.lastIndexOf('/');
        if (i<0){
            i = path.lastIndexOf('\\');
        }
        if (i>=0){
            path = path.substring(i+1);
        }
        return path;
    }

    /**
     * A URI already pending returns true without counting it again. Otherwise the count rises and
     * the service enters the foreground first. Each exit then either leaves a queued download
     * counted or calls onDownloadFinished to balance it. Returns false with no map, an empty URI
     * or no network.
     */
    public final boolean startDownload(String from, boolean overwrite, boolean autoplay, PendingIntent pendingIntent) {
        if (isPending(from)){
            return true;
        }
        Notification notification = getNotificationBuilder()
                .setContentText("")
                .build();
        ++activeDownloads;
        // The progress updates use the same notification id, so they replace this
        // notification instead of adding a new one.
        startForeground(R.id.audio_download_notification, notification);
        if (null!=cacheMap && null!=from && from.length()>0) {
            // An entry whose file still exists is reported as ALREADY_IN_CACHE and set to READY.
            // An entry whose file is gone falls through to a fresh download, as does any request
            // with overwrite set.
            if (!overwrite && cacheMap.contains(from)){
                String destination = cacheMap.getFilePath(from);
                File f = new File(destination);
                if (f.exists()){
                    cacheMap.setStatus(from, CacheItem.Status.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev710560.app826776.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev710560.app826776.extra.FROM_URI", from);
                    intent.putExtra("com.mivorio.dev710560.app826776.extra.TO_PATH", destination);
                    broadcastManager.sendBroadcast(intent);
                    onDownloadFinished();
                    return true;
                }
            }
            if (NetworkUtils.isAvailable()) {
                cacheMap.setStatus(from, CacheItem.Status.QUEUED);
                // An existing directory is fine. The mkdirs result is not checked.
                new File(cacheMap.getDirectory()).mkdirs();
                String to = cacheMap.createFilePath(from);
                // The path is stored before the downloader starts, so TO_PATH matches the map
                // entry.
                cacheMap.setFilePath(from,to);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev710560.app826776.extra.FROM_URI", from);
                intent.putExtra("com.mivorio.dev710560.app826776.extra.TO_PATH", cacheMap.getFilePath(from));
                intent.putExtra("com.mivorio.dev710560.app826776.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.mivorio.dev710560.app826776.extra.AUTOPLAY", autoplay);
                // Tags the download with the cache file current at its start. The receiver
                // compares this tag with currentFilename to choose between updating the current
                // map and starting AudioCacheUpdater.
                intent.putExtra("com.mivorio.dev710560.app826776.extra.AUDIO_CACHE_FILENAME", currentFilename);
                intent.putExtra("com.mivorio.dev710560.app826776.extra.TIMESTAMP", System.currentTimeMillis());
                if (null!=pendingIntent) {
                    intent.putExtra("com.mivorio.dev710560.app826776.extra.AUTOPLAY_INTENT", pendingIntent);
                }
                // The downloader always receives false here. The overwrite argument only decides
                // whether the cache check above is skipped.
                intent.putExtra("com.mivorio.dev710560.app826776.extra.OVERWRITE", false);
                ArrayList<String> unacceptable = new ArrayList<String>();
                unacceptable.add("text/html");
                intent.putStringArrayListExtra("com.mivorio.dev710560.app826776.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
                startService(intent);
                // Recorded after the start. A later DOWNLOADING broadcast adds the same URI again,
                // which the set ignores.
                addPending(from);
                return true;
            }
        }
        onDownloadFinished();
        return false;
    }

    /**
     * Returns false with no map, an empty URI, no network or an unknown URI. An existing file is
     * deleted asynchronously and the outcome is broadcast. A missing file only resets the entry to
     * unsaved and READY, with no broadcast. An empty path returns true with nothing changed.
     */
    public final boolean deleteCached(final String uri) {
        if (null == cacheMap
                || null == uri
                || uri.length()<=0
                || !NetworkUtils.isAvailable()
                || !cacheMap.contains(uri)){
            return false;
        }
        final String path = cacheMap.getFilePath(uri);
        if (null!=path && path.length()>0) {
            File f = new File(path);
            if (f.exists()) {
                new FileDeleteTask(new FileDeleteTask.Callback() {
                    @Override
                    public void onDeleteResult(boolean success) {
                        if (success) {
                            cacheMap.setSaved(uri, false);
                            cacheMap.setStatus(uri, CacheItem.Status.READY);
                            broadcastDeleted(uri, path);
                        } else {
                            broadcastFileError(uri, getString(R.string.unable_to_delete_file, path));
                        }
                    }
                })
                        .execute(path);
                return true; // the result is reported asynchronously by broadcast
            } else {
                cacheMap.setSaved(uri, false);
                cacheMap.setStatus(uri, CacheItem.Status.READY);
            }
        }
        return true;
    }

    /* -- interface AudioCacheController **************************************************************************************/

    public final boolean contains(String uri) {
        // Each controller method from here on delegates to the current map and falls back to
        // false, an empty string or CacheItem.empty() once onDestroy has cleared cacheMap.
        if (null!=cacheMap) {
            return cacheMap.contains(uri);
        }
        return false;
    }

    public final String getFilePath(String uri) {
        if (null!=cacheMap) {
            return cacheMap.getFilePath(uri);
        }
        return "";
    }

    public final CacheItem getItem(String uri) {
        if (null!=cacheMap) {
            return cacheMap.getItem(uri);
        }
        return CacheItem.empty();
    }

    public final void setStatus(String from,CacheItem.Status status){
        if (null!=cacheMap) {
            cacheMap.setStatus(from,status);
        }
    }

    public final void setSaved(String from,boolean saved){
        if (null!=cacheMap) {
            cacheMap.setSaved(from,saved);
        }
    }

    public final boolean hasEntry(String uri){
        if (null!=cacheMap) {
            return cacheMap.hasEntry(uri);
        }
        return false;
    }

    public final void setProgress(String from,int percent){
        if (null!=cacheMap) {
            cacheMap.setProgress(from,percent);
        }
    }

    /* -- AudioCacheLoaderReceiver class **************************************************************************************/

    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        /**
         * Handles loader replies. A merge reply runs mergeAndDelete, a reply for the current file
         * adopts the loaded map, and a reply for any other file only releases the load guard.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev710560.app826776.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.FILENAME");
                if (null!=filename && filename.length()>0){
                    boolean mergeAndDelete = intent.getBooleanExtra("com.mivorio.dev710560.app826776.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete){
                        // lastChangeTime is bumped so the merged entries get saved later. LOADED
                        // is broadcast only when a merge actually took place.
                        if (mergeAndDelete(filename)) {
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                    }else if (filename.equals(currentFilename)){
                        // Adopts the map now registered under the name and merges in anything
                        // collected while the load ran.
                        setCurrent(filename,true);
                        if (filename.equals(pendingLoad)) {
                            pendingLoad = "";
                        }
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(filename);
                        loadingFilename = "";
                    }else if (filename.equals(loadingFilename)){
                        loadingFilename = "";
                    }
                }
            } else if ("com.mivorio.dev710560.app826776.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.FILENAME");
                if (null!=filename && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
            } else if ("com.mivorio.dev710560.app826776.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.mivorio.dev710560.app826776.extra.MERGE_AND_DELETE", false);
                // A missing file for a merge load is only remembered, so loadForMerge will not ask
                // again. No error is broadcast.
                if (mergeAndDelete){
                    // mark as not found in shared preferences
                    markNotFound(AudioCacheService.this, filename);
                }else if (null!=filename && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            }else if ("com.mivorio.dev710560.app826776.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.mivorio.dev710560.app826776.extra.MERGE_AND_DELETE", false);
                // Errors from merge loads are not reported, and a failed ordinary load clears the
                // guard so the file can be requested again.
                if (!mergeAndDelete && null!=filename && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            }
        }
    }

    /**
     * Sends an ERROR broadcast whose FILE extra is an empty string and which has no message,
     * unlike broadcastFileError, which names the URI and carries ERROR_MESSAGE.
     */
    final void broadcastError(){
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev710560.app826776.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev710560.app826776.extra.FILE","");
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastFileError(String uri, String message){
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev710560.app826776.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev710560.app826776.extra.ERROR_MESSAGE",message);
        intent.putExtra("com.mivorio.dev710560.app826776.extra.FILE",uri);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename){
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev710560.app826776.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev710560.app826776.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename){
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev710560.app826776.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev710560.app826776.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /* -- AudioCacheSaverReceiver class ***************************************************************************************/

    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev710560.app826776.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.FILENAME");
                // Only the reply for the file being saved is acted on. lastSaveTime is the time the
                // save started, so changes made while it ran still count as unsaved.
                if (null!=filename && filename.equals(savingFilename)){
                    lastSaveTime = saveStartTime;
                    Intent i = new Intent();
                    i.setAction("com.mivorio.dev710560.app826776.AudioCache.broadcast.SAVED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("com.mivorio.dev710560.app826776.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(i);
                    savingFilename = "";
                    // Every save outcome runs a deferred load. The explicit reset also covers the
                    // case where loadCache skipped because that file was already loading.
                    if (null!=pendingLoad && pendingLoad.length()>0){
                        loadCache(pendingLoad);
                        pendingLoad = "";
                    }
                }
            } else if ("com.mivorio.dev710560.app826776.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.FILENAME");
                if (null!=filename && filename.equals(savingFilename)) {
                    broadcastCancelled(filename);
                    savingFilename = "";
                    if (null!=pendingLoad && pendingLoad.length()>0){
                        loadCache(pendingLoad);
                        pendingLoad = "";
                    }
                }
            }else if ("com.mivorio.dev710560.app826776.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.FILENAME");
                if (null!=filename && filename.equals(savingFilename)) {
                    broadcastError();
                    savingFilename = "";
                    if (null!=pendingLoad && pendingLoad.length()>0){
                        loadCache(pendingLoad);
                        pendingLoad = "";
                    }
                }
            }
        }
    }

    /* -- AudioCacheUpdaterReceiver class ***************************************************************************************/

    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        /**
         * Handles replies from AudioCacheUpdater, which FileDownloaderReceiver starts for
         * downloads that finished for a cache file other than the current one.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev710560.app826776.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.KEY");
                if (null != key && key.length() > 0) {
                    String dest = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.PATH");
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev710560.app826776.extra.AUTOPLAY", false);
                    // The autoplay intent copied from the download is sent here, after the updater
                    // has recorded the file.
                    if (autoplay) {
                        PendingIntent pendingIntent = intent.getParcelableExtra("com.mivorio.dev710560.app826776.extra.AUTOPLAY_INTENT");
                        if (null != pendingIntent) {
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // ignored
                            }
                        }
                    }
                    // A key that is still pending counts as a finished download. Otherwise only
                    // the DOWNLOADED broadcast is sent, unless the current map holds the key:
                    // FileDownloaderReceiver has then sent it already.
                    if (isPending(key)) {
                        removePendingDownload(key);
                        broadcastDownloaded(key, dest);
                        onDownloadFinished();
                    } else if (!hasEntry(key)) {
                        broadcastDownloaded(key, dest);
                    }
                }
            } else if ("com.mivorio.dev710560.app826776.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                // Cancellation and errors only release a download that is still counted. No
                // broadcast is sent.
                String key = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.KEY");
                if (null != key && key.length() > 0) {
                    if (isPending(key)) {
                        removePendingDownload(key);
                        onDownloadFinished();
                    }
                }
            } else if ("com.mivorio.dev710560.app826776.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.KEY");
                if (null != key && key.length() > 0) {
                    if (isPending(key)) {
                        removePendingDownload(key);
                        onDownloadFinished();
                    }
                }
            }
        }
    }

    /**
     * Sends the DOWNLOADED broadcast with the source URI and local path. Both download receivers
     * use it.
     */
    final void broadcastDownloaded(String from, String to){
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev710560.app826776.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev710560.app826776.extra.FROM_URI",from);
        intent.putExtra("com.mivorio.dev710560.app826776.extra.TO_PATH",to);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends the DELETED broadcast. Both the map's delete listener and deleteCached use it.
     */
    final void broadcastDeleted(String from, String to){
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev710560.app826776.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev710560.app826776.extra.FROM_URI",from);
        intent.putExtra("com.mivorio.dev710560.app826776.extra.TO_PATH",to);
        broadcastManager.sendBroadcast(intent);
    }

    /* -- FileDownloaderReceiver class ******************************************************************************************/

    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.AUDIO_CACHE_FILENAME");
            // A reply belongs to the current map when its AUDIO_CACHE_FILENAME tag matches
            // currentFilename. Each branch also accepts it when the current map already has an
            // entry for the URI.
            boolean isCurrent = null!=filename && filename.equals(currentFilename);
            if ("com.mivorio.dev710560.app826776.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String from = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.FROM_URI");
                if (null != from && from.length() > 0 && (isCurrent || cacheMap.hasEntry(from))) {
                    String to = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.TO_PATH");
                    cacheMap.setStatus(from,CacheItem.Status.DOWNLOADING);
                    // Adding the URI again is harmless when startDownload already recorded it,
                    // since the set keeps one copy.
                    addPending(from);
                    broadcastDownloading(from,to);
                }
            }
            if ("com.mivorio.dev710560.app826776.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String from = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.FROM_URI");
                if (null != from && from.length() > 0) {
                    if (isCurrent || cacheMap.hasEntry(from)) {
                        String to = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.TO_PATH");
                        cacheMap.setSaved(from, true);
                        cacheMap.setStatus(from, CacheItem.Status.DOWNLOADED);
                        boolean autoplay = intent.getBooleanExtra("com.mivorio.dev710560.app826776.extra.AUTOPLAY", false);
                        if (autoplay) {
                            PendingIntent pendingIntent = intent.getParcelableExtra("com.mivorio.dev710560.app826776.extra.AUTOPLAY_INTENT");
                            if (null != pendingIntent) {
                                try {
                                    pendingIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // ignored
                                }
                            }
                        }
                        // Worked out before removePendingDownload, which would make isPending
                        // false.
                        boolean notifyFinished = false;
                        if (isCurrent || isPending(from)) {
                            notifyFinished = true;
                        }
                        removePendingDownload(from);
                        broadcastDownloaded(from, to);
                        if (notifyFinished) {
                            onDownloadFinished();
                        }
                    }
                    // For a download tagged with another cache file, AudioCacheUpdater records it
                    // in that file even if the current map was updated above. The updater's reply
                    // then finds the key no longer pending and, because hasEntry holds, sends no
                    // second DOWNLOADED.
                    if (!isCurrent) {
                        String to = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.TO_PATH");
                        startUpdater(filename, from, to, intent);
                    }
                }
            } else if ("com.mivorio.dev710560.app826776.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String from = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.FROM_URI");
                if (null != from && from.length() > 0) {
                    if (isCurrent || cacheMap.hasEntry(from)) {
                        long progress = intent.getLongExtra("com.mivorio.dev710560.app826776.extra.PROGRESS_BYTES", 0L);
                        long total = intent.getLongExtra("com.mivorio.dev710560.app826776.extra.TOTAL_BYTES", 0L);
                        String file = "";
                        String to = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.TO_PATH");
                        if (null != to) {
                            file = fileName(to);
                        }
                        // Byte counts become the notification's maximum and progress. A missing
                        // TOTAL_BYTES gives 0.
                        Notification notification = getNotificationBuilder()
                                .setContentText(file)
                                .setProgress((int) total, (int) progress, false)
                                .build();
                        // Uses the id passed to startForeground, so this replaces the foreground
                        // notification rather than adding one.
                        notificationManager
                                .notify(R.id.audio_download_notification, notification);
                    }
                }
            } else if ("com.mivorio.dev710560.app826776.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String from = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.FROM_URI");
                if (null != from && from.length() > 0) {
                    if (isCurrent || cacheMap.hasEntry(from)) {
                        // The entry is marked CANCELLED and the download released. No broadcast is
                        // sent here, since the map's status listener reports the change.
                        cacheMap.setStatus(from,CacheItem.Status.CANCELLED);
                        boolean notifyFinished = false;
                        if (isCurrent || isPending(from)) {
                            notifyFinished = true;
                        }
                        removePendingDownload(from);
                        if (notifyFinished) {
                            onDownloadFinished();
                        }
                    }
                }
            }else if ("com.mivorio.dev710560.app826776.FileDownloader.broadcast.ERROR".equals(action)) {
                    String from = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.FROM_URI");
                    if (null != from && from.length() > 0) {
                        if (isCurrent || cacheMap.hasEntry(from)) {
                            cacheMap.setStatus(from, CacheItem.Status.ERROR);
                            // A downloader message is passed on with the URI. Without one, the
                            // bare broadcastError is sent.
                            String toReport = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.ERROR_MESSAGE");
                            if (null != toReport && toReport.length() > 0) {
                                Intent i = new Intent();
                                i.setAction("com.mivorio.dev710560.app826776.AudioCache.broadcast.ERROR");
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.putExtra("com.mivorio.dev710560.app826776.extra.ERROR_MESSAGE", toReport);
                                i.putExtra("com.mivorio.dev710560.app826776.extra.FILE", from);
                                broadcastManager.sendBroadcast(i);
                            } else {
                                broadcastError();
                            }
                            boolean notifyFinished = false;
                            if (isCurrent || isPending(from)) {
                                notifyFinished = true;
                            }
                            removePendingDownload(from);
                            if (notifyFinished) {
                                onDownloadFinished();
                            }
                        }
                    }
                }
            }


        /**
         * Returns without acting when the cache filename, URI or destination is null or empty.
         * Otherwise it copies the downloader's extras, including AUTOPLAY and AUTOPLAY_INTENT, and
         * then sets the cache filename, KEY and PATH that the updater and its reply use.
         */
        private void startUpdater(String audioCacheFilename, String from, String dest, Intent originalIntent){
            if (null!=audioCacheFilename){
                if (audioCacheFilename.isEmpty()){
                    return;
                }
                if (null!=from){
                    if (from.isEmpty()){
                        return;
                    }
                    if (null!=dest) {
                        if (dest.isEmpty()) {
                            return;
                        }
                        Intent intent = new Intent("com.mivorio.dev710560.app826776.AudioCacheUpdater.action.SET_DOWNLOADED",null,getApplicationContext(),AudioCacheUpdater.class);
                        if (null!=originalIntent){
                            intent.putExtras(originalIntent.getExtras());
                        }
                        intent.putExtra("com.mivorio.dev710560.app826776.extra.AUDIO_CACHE_FILENAME",audioCacheFilename);
                        intent.putExtra("com.mivorio.dev710560.app826776.extra.KEY",from);
                        intent.putExtra("com.mivorio.dev710560.app826776.extra.PATH",dest);
                        android.support.v4.content.ContextCompat.startForegroundService(AudioCacheService.this,intent);
                    }
                }
            }
        }

    }

    /**
     * Acts only on QUEUED or DOWNLOADING entries by sending CANCEL to FileDownloader. The outcome
     * comes back later as a CANCELLED broadcast, which releases the download count.
     */
    public final void cancelDownload(String from) {
        if (null!=cacheMap && null!=from && from.length()>0) {
            CacheItem.Status status = cacheMap.getStatus(from);
            if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
                Intent intent = new Intent("com.mivorio.dev710560.app826776.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.mivorio.dev710560.app826776.extra.FROM_URI", from);
                intent.putExtra("com.mivorio.dev710560.app826776.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.mivorio.dev710560.app826776.extra.AUDIO_CACHE_FILENAME", currentFilename);
                startService(intent);
            }
        }
    }

    /**
     * Sends the DOWNLOADING broadcast with the source URI and the destination the downloader
     * reported.
     */
    final void broadcastDownloading(String from, String to){
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev710560.app826776.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev710560.app826776.extra.FROM_URI",from);
        intent.putExtra("com.mivorio.dev710560.app826776.extra.TO_PATH",to);
        broadcastManager.sendBroadcast(intent);
    }


}
