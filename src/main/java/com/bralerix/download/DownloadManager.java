/*
 * Schedules download tasks as a process-wide singleton: each task is registered once per URL,
 * queued by priority and run with at most maxConcurrentTasks active at a time. submit places a
 * registered task into the pending queue and tries to start one. Each stop, cancel, error or
 * completion callback frees a running slot and starts the next pending task. Three lists share the
 * manager's monitor: allTasks holds every registered task, pendingTasks the waiting ones and
 * runningTasks the started ones. Registered TaskListeners hear about creation, stopping,
 * completion and failure.
 */
package com.bralerix.download;

import android.content.Context;

import com.bralerix.application.AppContext;
import com.bralerix.log.DebugLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 下载队列终端
 */
public class DownloadManager {

    /**
     * findTask searches this registry; a task must be in it for submit or pause to act on it, and
     * it leaves only on completion, cancellation or error.
     */
    private List<DownloadTask> allTasks;
    private LinkedList<DownloadTask> pendingTasks;
    private List<DownloadTask> runningTasks;
    private List<TaskListener> listeners;
    private Context context;
    /**
     * Upper bound on the size of runningTasks, checked by startNextTask.
     */
    private int maxConcurrentTasks = 3;
    private static volatile DownloadManager instance;

    /**
     * Reads the context from AppContext, which IMEApplicationLike.onCreate initializes, and calls
     * init on the download initializer and store before any task exists.
     */
    private DownloadManager() {
        allTasks = new ArrayList<>();
        pendingTasks = new LinkedList<>();
        runningTasks = new ArrayList<>();
        listeners = new ArrayList<>();
        context = AppContext.getContext();
        DownloadInitializer.getInstance().init(context);
        DownloadStore.getInstance().init(context);
    }

    public static DownloadManager getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // threads that skip the lock.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public synchronized DownloadTask getOrCreateTask(String id, String saveDir) {
        // The id is matched against each task's download URL, so a second call with the same URL
        // returns the existing task and ignores the saveDir it was given.
        DownloadTask task = findTask(id);
        if (task == null) {
            task = new DownloadTask(id, saveDir);
            task.setCallback(new InternalDownloadCallback());
            allTasks.add(task);
            for (int i = 0; i < listeners.size(); i++) {
                // onTaskCreated runs while the manager's lock is held, unlike the other
                // notifications, which iterate a snapshot.
                listeners.get(i).onTaskCreated(task);
            }
        }
        return task;
    }

    public synchronized void addListener(TaskListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(TaskListener listener) {
        listeners.remove(listener);
    }

    /**
     * Copying under the lock lets callers notify without holding it, and lets a listener add or
     * remove listeners during notification.
     */
    private synchronized List<TaskListener> snapshotListeners() {
        return new ArrayList<>(listeners);
    }

    public synchronized DownloadTask findTask(String id) {
        // A null id, or one that no task's URL equals, yields null.
        if (id != null) {
            for (int i = 0; i < allTasks.size(); i++) {
                if (id.equals(allTasks.get(i).getLoadInfo().getUrl())) {
                    return allTasks.get(i);
                }
            }
        }

        return null;
    }

    private synchronized void startNextTask() {
        // Starts at most one task per call; if every slot is taken, the task stays pending until a
        // callback below frees one.
        if (pendingTasks.size() > 0 && runningTasks.size() < maxConcurrentTasks) {
            DownloadTask task = pendingTasks.removeFirst();
            runningTasks.add(task);
            task.start();
        }
    }

    // Pending tasks are kept in descending priority order.
    private synchronized void enqueue(DownloadTask task) {
        // Tasks not obtained from getOrCreateTask, or already waiting or running, are ignored, so
        // repeated submits do not duplicate entries.
        if (isTracked(task) && !pendingTasks.contains(task) && !runningTasks.contains(task)) {
            int index = 0;
            for (DownloadTask pendingTask : pendingTasks) {
                // Insertion goes before the first pending task whose priority is not higher, so
                // equal priorities run newest first. For example, with pending priorities 5, 3, 1,
                // a new priority-3 task stops at index 1 and the queue becomes 5, 3(new), 3, 1.
                if (task.getPriority() >= pendingTask.getPriority()) {
                    break;
                }
                index++;
            }
            pendingTasks.add(index, task);
        }
    }

    public final void submit(DownloadTask task) {
        enqueue(task);
        startNextTask();
    }

    public final void pause(DownloadTask task) {
        // Only the task is stopped and the listeners told; removing it from runningTasks is left
        // to the onStop callback.
        if (isTracked(task)) {
            task.stop();
            for (TaskListener listener : snapshotListeners()) {
                listener.onTaskStopped(task);
            }
        }
    }

    private boolean isTracked(DownloadTask task) {
        return task != null && allTasks.contains(task);
    }

    private synchronized void removeTask(DownloadTask task) {
        if (runningTasks.contains(task)) {
            runningTasks.remove(task);
        }
        if (allTasks.contains(task)) {
            allTasks.remove(task);
        }
        if (pendingTasks.contains(task)) {
            pendingTasks.remove(task);
        }
    }

    class InternalDownloadCallback implements DownloadCallback {
        @Override
        public void onError(DownloadTask task, LoadInfo loadInfo, int resultType) {
            // Listeners are told before the task is dropped from all three lists; afterwards
            // findTask no longer finds it, so getOrCreateTask for the same URL builds a new task.
            for (TaskListener listener : snapshotListeners()) {
                listener.onTaskFailed(task);
            }
            removeTask(task);
            startNextTask();
        }

        @Override
        public void onStart(LoadInfo loadInfo) {
            DebugLog.logDebug(loadInfo.toString());
        }

        @Override
        public void onStop(DownloadTask task, LoadInfo loadInfo) {
            synchronized (DownloadManager.this) {
                // A stopped task leaves only runningTasks and stays registered, so it can be
                // submitted again.
                if (runningTasks.contains(task)) {
                    runningTasks.remove(task);
                }
            }
            startNextTask();
            DebugLog.logDebug(loadInfo.toString());
        }

        @Override
        public void onPrepare(LoadInfo loadInfo) {
            DebugLog.logDebug(loadInfo.toString());
        }

        @Override
        public void onCancel(DownloadTask task, LoadInfo loadInfo) {
            removeTask(task);
            startNextTask();
            DebugLog.logDebug(loadInfo.toString());
        }

        @Override
        public void onProgress(LoadInfo loadInfo) {
        }

        @Override
        public void onComplete(DownloadTask task, LoadInfo loadInfo) {
            for (TaskListener listener : snapshotListeners()) {
                listener.onTaskCompleted(task);
            }
            removeTask(task);
            startNextTask();
            DebugLog.logDebug(loadInfo.toString());
        }
    }

    public interface TaskListener {
        void onTaskCreated(DownloadTask task);
        void onTaskStopped(DownloadTask task);
        void onTaskCompleted(DownloadTask task);
        void onTaskFailed(DownloadTask task);
    }
}
