// Stand-in for the Cocos engine's downloader: keeps the running tasks and a queue of waiting ones, and hands results to the native side.
package com.cocos.lib;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

public class CocosDownloader {
    /** Id of this downloader on the native side. */
    public int _id;
    /** Running tasks by task id; the values are the tasks' exchanges. */
    public final ConcurrentHashMap<Integer, Object> _taskMap = new ConcurrentHashMap<>();
    /** Tasks waiting for a free slot. */
    public final LinkedList<Runnable> _taskQueue = new LinkedList<>();

    public CocosDownloader(int id) {
        this._id = id;
    }

    /** Reports bytes received for a task; the native side shows no progress here. */
    public void onProgress(int taskId, long received, long downloaded, long total) {
    }

    /** Ends a task: it leaves the running tasks and its result goes to native code. */
    public void onFinish(int taskId, int errorCode, String errorStr, byte[] data) {
        synchronized (_taskMap) {
            _taskMap.remove(taskId);
        }
        // In this stub nativeOnFinish is an empty Java method, so the result reaches nothing; in
        // the Cocos engine it is a native method.
        nativeOnFinish(_id, taskId, errorCode, errorStr, data);
    }

    /** Starts the next waiting task, if any. */
    public void runNextTaskIfExists() {
        Runnable next;
        synchronized (_taskQueue) {
            next = _taskQueue.poll();
        }
        if (next != null) {
            next.run();
        }
    }

    /** The engine's native result hook; there is no native side here. */
    public void nativeOnFinish(int id, int taskId, int errorCode, String errorStr, byte[] data) {
    }
}
