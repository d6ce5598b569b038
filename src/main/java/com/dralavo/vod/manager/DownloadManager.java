/*
 * Queues prefetch downloads of video URLs and runs them one at a time through a MediaDownloader,
 * moving finished tasks into a map keyed by URL. Pending tasks wait in a linked list.
 * startNextDownload starts the first task that is not completed. The completion, error and
 * progress callbacks take a task out of the list and then start the next one. currentUrl marks the
 * URL being played: the completion and progress callbacks ignore it, and stopDownload never stops
 * it. Only those three callbacks lock on pendingTasks.
 */
package com.dralavo.vod.manager;

import android.text.TextUtils;

import com.yy.transvod.downloader.MediaDownloader;
import com.yy.transvod.downloader.OnDownloaderCompletionListener;
import com.yy.transvod.downloader.OnDownloaderErrorListener;
import com.yy.transvod.downloader.OnDownloaderProgressUpdateListener;
import com.yy.transvod.downloader.OnDownloaderSpeedUpdateListener;
import com.yy.transvod.downloader.OnDownloaderVideoInfoListener;
import com.yy.transvod.player.DataSource;
import com.yy.transvod.player.log.TLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class DownloadManager {
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed manager.
     */
    public static volatile DownloadManager instance;
    public String sessionId = "";
    public MediaDownloader downloader = null;
    /**
     * Keyed by task.getUrl(), so a second task with the same normalized URL replaces the first.
     */
    public final HashMap<String, DownloadTask> completedTasks;
    public final LinkedList<DownloadTask> pendingTasks;
    /**
     * Set only by startDownload when a downloader exists, and cleared only when startNextDownload
     * finds the list empty. While it is false, the callbacks and startNextDownload do nothing.
     */
    public boolean downloading = false;
    public String currentUrl = null;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public DownloadManager() {
        // The listeners are created but never registered with the downloader.
        new OnDownloaderVideoInfoListener() {
            @Override
            public void onDownloaderVideoSize(
                    MediaDownloader downloader, String dataSource, long actualTotalSize) {
                TLog.info(this, "wws download size" + actualTotalSize);
            }
        };

        new OnDownloaderCompletionListener() {
            @Override
            public void onDownloaderCompletion(MediaDownloader downloader, String key) {
                TLog.info(this, "wws download completion" + key);
                synchronized (pendingTasks) {
                    // Completion of the URL being played, or any completion while the queue is
                    // idle, leaves the pending list untouched.
                    if(key.equals(currentUrl) || !downloading) {
                        return;
                    }
                    DownloadTask task = findTaskByUrl(key);
                    if(task != null) {
                        stopDownload(key);
                        pendingTasks.remove(task);
                        task.setDownloaded(true);
                        completedTasks.put(task.getUrl(), task);
                        startNextDownload();
                    }
                }
            }
        };

        new OnDownloaderErrorListener() {
            @Override
            public void onDownloaderError(
                    MediaDownloader downloader, String key, int what, int extra) {
                TLog.info(this, "wws download error");
                synchronized (pendingTasks) {
                    if (!downloading) {
                        return;
                    }
                    DownloadTask task = findTaskByUrl(key);
                    if (task != null) {
                        pendingTasks.remove(task);
                        stopDownload(key);
                        startNextDownload();
                    }
                }
            }
        };

        new OnDownloaderProgressUpdateListener() {
            @Override
            public void onDownloaderProgressUpdate(
                    MediaDownloader downloader, String key, int curPos, int total) {
                synchronized (pendingTasks) {
                    if(key == null || key.equals(currentUrl)) {
                        return;
                    }
                    if(downloading) {
                        DownloadTask task = findTaskByUrl(key);
                        if(task != null) {
                            // Float division: curPos 300 of total 1000 gives 0.3, which meets a
                            // threshold of 0.3. If total is 0, a positive curPos gives Infinity
                            // and passes any threshold, while 0/0 gives NaN and never passes.
                            float percent = curPos / (float) total;
                            if(percent >= task.getThreshold()) {
                                task.setDownloaded(true);
                                completedTasks.put(task.getUrl(), task);
                                pendingTasks.remove(task);
                                stopDownload(key);
                                startNextDownload();
                            }
                        }
                    }
                }
            }
        };

        new OnDownloaderSpeedUpdateListener() {
            @Override
            public void onDownloaderSpeedUpdate(
                    MediaDownloader downloader,
                    String dataSource,
                    int deltaCost,
                    int downloadedSize) {
                TLog.info(this, "wws download speed  " + downloadedSize + "  costTime " + deltaCost);
            }
        };

        // These are assigned after the anonymous listeners are built. That order works because the
        // listeners read the fields only when a callback runs.
        completedTasks = new HashMap<>();
        pendingTasks = new LinkedList<>();
        // sessionId starts as "", so this call sets it to the current time in milliseconds.
        sessionId = generateSessionId();
    }

    public final DownloadTask findTaskByUrl(String url) {
        // Matching uses each task's getUrl(), so url must equal the normalized form. With
        // duplicate URLs the first task in list order wins. The method takes no lock itself; the
        // callbacks call it while holding pendingTasks.
        if(TextUtils.isEmpty(url) || pendingTasks == null || pendingTasks.size() <= 0) {
            return null;
        }
        for(DownloadTask task : pendingTasks) {
            if(task != null) {
                String url0 = task.getUrl();
                if(!TextUtils.isEmpty(url0) && url0.equals(url)) {
                    return task;
                }
            }
        }
        return null;
    }

    // Maps the task priority to the type passed to the data source.
    public final int getDataSourceType(DownloadTask task) {
        if (task != null) {
            int priority = task.getPriority();
            // Examples: priority 2 gives 1, priority 4 gives 2, and any other priority or a null
            // task gives 0.
            switch (priority) {
                case 2:
                    return 1;
                case 4:
                    return 2;
                default:
                    return 0;
            }
        }
        return 0;
    }

    public String generateSessionId() {
        // The ID is generated only once; later calls return the same value.
        if(TextUtils.isEmpty(sessionId)) {
            sessionId = String.valueOf(System.currentTimeMillis());
        }
        return sessionId;
    }

    public final void startNextDownload() {
        // Returns immediately while idle, so startDownload must run first for the queue to advance
        // on its own.
        if(!downloading) {
            return;
        }
        if(pendingTasks == null || pendingTasks.size() <= 0) {
            downloading = false;
            return;
        }
        // The chosen task stays in the list; callbacks remove it later. If every task is already
        // completed, nothing starts and downloading stays true.
        Iterator<DownloadTask> iterator = pendingTasks.iterator();
        while (iterator.hasNext()) {
            DownloadTask task = iterator.next();
            if(task != null && !task.isCompleted()) {
                startDownload(task);
                return;
            }
        }
    }

    public void removeCache(String videoUrl) {
        // Without a downloader this method and startDownload and stopDownload do nothing.
        if(downloader != null) {
            DataSource dataSource = new DataSource(videoUrl);
            downloader.removeCache(dataSource);
        }
    }

    public void setCurrentUrl(String url) {
        // A null URL or the same URL is ignored.
        if(url != null && !url.equals(currentUrl)) {
            String preUrl = currentUrl;
            // currentUrl is updated before the stop call, so the guard in stopDownload compares
            // against the new URL and the previous one is stopped. On the first call preUrl is
            // null and nothing is stopped.
            currentUrl = url;
            stopDownload(preUrl);
        }
    }

    public final void startDownload(DownloadTask task) {
        if(downloader != null) {
            // The flag is set even if startDownloadMedia fails later; clearing it is left to the
            // error callback path.
            downloading = true;
            DataSource dataSource = new DataSource(task.getUrl(), getDataSourceType(task));
            downloader.startDownloadMedia(dataSource);
        }
    }

    public final void stopDownload(String preUrl) {
        // Empty URLs and the currently playing URL are skipped, so playback media is never stopped
        // from here.
        if(downloader != null && !TextUtils.isEmpty(preUrl) && !preUrl.equals(currentUrl)) {
            DataSource oldDataSource = new DataSource(preUrl);
            downloader.stopDownloadMedia(oldDataSource);
        }
    }
}
