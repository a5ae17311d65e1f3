/*
 * Holds a download's body stream together with its size in bytes, the type AdService.download
 * returns; neither field changes after construction.
 */
package cn.telmelia.sdk.providers.models;

import java.io.InputStream;

/**
 * A downloaded body and its size in bytes.
 */
public class DownloadedInputStream {
    private final InputStream inputStream;
    private final long size;

    public DownloadedInputStream(InputStream inputStream, long size) {
        this.inputStream = inputStream;
        this.size = size;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public long getSize() {
        return size;
    }
}
