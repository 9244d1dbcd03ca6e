// Stand-in for the Cocos engine's download task: the state of one download as the response callback reads it.
package com.cocos.lib;

import java.io.File;

public class DownloadTask {
    /** The url, also the key of the task's breakpoint flag. */
    public String url;
    /** Temporary file the body is written to. */
    public File tempFile;
    public File finalFile;
    /** Bytes already in the temporary file (a resumed download starts from them). */
    public long downloadStart;
    /** Target path; empty for a download kept in memory. */
    public String path;
    public String tempPath;
    public CocosDownloader downloader;
    public int taskId;

    public DownloadTask(CocosDownloader downloader, int taskId, String url, String path, String tempSuffix) {
        this.downloader = downloader;
        this.taskId = taskId;
        this.url = url;
        this.path = path;
        this.tempPath = path + tempSuffix;
        this.tempFile = new File(this.tempPath);
        this.finalFile = new File(path);
        this.downloadStart = path.length() > 0 && this.tempFile.isFile() ? this.tempFile.length() : 0;
    }
}
