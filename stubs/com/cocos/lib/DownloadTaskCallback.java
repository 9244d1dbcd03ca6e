// Stand-in for the Cocos engine's per-task downloader callback: which downloader and task a result belongs to.
package com.cocos.lib;

public class DownloadTaskCallback {
    public final CocosDownloader downloader;
    public final int taskId;

    public DownloadTaskCallback(CocosDownloader downloader, int taskId) {
        this.downloader = downloader;
        this.taskId = taskId;
    }
}
