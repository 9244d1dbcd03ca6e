// Stand-in for the Cocos engine's download task: the state of one download as the response callback reads it.
package com.cocos.lib;

import java.io.File;

public class k_2 {
    /** The url, also the key of the task's breakpoint flag. */
    public String b;
    /** Temporary file the body is written to. */
    public File c;
    /** Target file. */
    public File d;
    /** Bytes already in the temporary file (a resumed download starts from them). */
    public long e;
    /** Target path; empty for a download kept in memory. */
    public String f;
    /** Path of the temporary file. */
    public String h;
    public CocosDownloader i;
    public int j;

    public k_2(CocosDownloader downloader, int taskId, String url, String path, String tempSuffix) {
        this.i = downloader;
        this.j = taskId;
        this.b = url;
        this.f = path;
        this.h = path + tempSuffix;
        this.c = new File(this.h);
        this.d = new File(path);
        this.e = path.length() > 0 && this.c.isFile() ? this.c.length() : 0;
    }
}
