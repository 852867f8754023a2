/* Stand-in for the file storage SDK (not rebuilt): a bucket is a folder on this machine, under
 * the system property oss.dir (the temp folder's "oss" by default), served over HTTP by OSSFile. */
package com.alibaba.sdk.android.oss.storage;

import java.io.File;

public class OSSBucket {
    final String name;
    final File dir;

    public OSSBucket(String name) {
        this.name = name;
        dir = new File(root(), name);
    }

    /** The folder that holds every bucket. */
    static File root() {
        return new File(System.getProperty("oss.dir", new File(System.getProperty("java.io.tmpdir"), "oss").getPath()));
    }
}
