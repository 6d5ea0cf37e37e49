/*
 * Holds a download's URL, save path and both listeners, so a download the pool rejected can be
 * re-issued later.
 */
package com.cydelor.common.network.download;

import java.io.Serializable;

public class DownloadModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String url;

    public String fileSavePath;

    public FileDownloadListener downloadListener;

    public DownloadProgressListener progressListener;

}
