/*
 * Queues and runs FileTasks. submit hands each task to a submit pool, which files it by key in
 * taskMap and in a FIFO pending list; startNext then moves the head of that list into runningTasks
 * and executes it on a five-thread worker pool. All three collections are guarded by locking on
 * runningTasks. Each task calls remove and then startNext when it finishes, so one queued task
 * starts per completion. Submitting a key that is already present starts no new transfer; it only
 * moves the new listener onto the existing task.
 */
package com.dralavo.commonutil.fileloader;

import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LoadingEngine {

    public final ArrayList<FileTask> pendingTasks = new ArrayList<>();
    public final HashMap<String, FileTask> runningTasks = new HashMap<>();
    /**
     * Holds every pending or running task by key; progress, cancel and isLoading look tasks up
     * here.
     */
    public final HashMap<String, FileTask> taskMap = new HashMap<>();

    public Executor submitExecutor = Executors.newFixedThreadPool(5);
    public Executor workerExecutor = Executors.newFixedThreadPool(5);

    public Handler mainHandler;

    public LoadingEngine(Handler handler) {
        mainHandler = handler;
    }

    private void addTask(FileTask task) {
        synchronized (runningTasks) {
            FileTask curTask = taskMap.get(task.key);

            if (curTask == null) {
                DebugLog.logDebug("下载任务不存在，新建个任务！");
                taskMap.put(task.key, task);
                pendingTasks.add(task);
                startNext();
            } else {
                // 同一任务已存在：换用新的监听，并在主线程回报当前状态
                curTask.listener = task.listener;
                if (curTask.listener != null) {
                    // This is always posted to the main handler, whatever the task's
                    // callbackOnMain setting.
                    mainHandler.post(() -> notifyExisting(curTask));
                }
            }
        }
    }

    public void submit(FileTask task) {
        submitExecutor.execute(() -> addTask(task));
    }

    /**
     * Replays onStart and then onProgress with the last recorded progress. For example, a download
     * that has reached 40 percent gets onStart(key) followed by onProgress(key, 40). The listener
     * is checked again before the second call.
     */
    public static void notifyExisting(FileTask curTastk) {
        DebugLog.logDebug("下载任务已经存在，当前进度：" + curTastk.progress);
        if (curTastk.listener == null) {
            return;
        }
        curTastk.listener.onStart(curTastk.key);
        if (curTastk.listener != null) {
            curTastk.listener.onProgress(curTastk.key, curTastk.progress);
        }
    }

    /**
     * Returns -1 when the key is not known, for example after the task has finished and removed
     * itself.
     */
    public int getProgress(String url) {
        FileTask curTastk;
        synchronized (runningTasks) {
            curTastk = taskMap.get(url);
        }
        if (curTastk != null) {
            return curTastk.progress;
        }
        return -1;
    }

    public void cancel(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        synchronized (runningTasks) {
            FileTask task = taskMap.get(url);
            if (task != null) {
                task.listener = null; // 取消后不再回调
                task.cancel();
            }
        }
    }

    public boolean isLoading(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        synchronized (runningTasks) {
            FileTask task = taskMap.get(url);
            return task != null;
        }
    }

    /**
     * Called by each task in its finally block; it does not touch pendingTasks.
     */
    public void remove(String url) {
        synchronized (runningTasks) {
            runningTasks.remove(url);
            taskMap.remove(url);
        }
    }

    public void startNext() {
        FileTask task;
        synchronized (runningTasks) {
            // Each call starts at most one pending task, and only while runningTasks holds no more
            // than five.
            if (runningTasks.size() <= 5 && pendingTasks.size() > 0) {
                task = pendingTasks.remove(0);
                if (task != null) {
                    runningTasks.put(task.key, task);
                    workerExecutor.execute(task);
                }
            }
        }
    }
}
