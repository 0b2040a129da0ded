/* Stand-in for the netease NOS Android upload library (not served by any registry): see README "Stand-ins". */
package com.netease.cloud.nos.android.core;

import com.netease.cloud.nos.android.exception.InvalidChunkSizeException;

/** Upload settings: the chunk that is sent between progress reports, retries and timeouts. */
public class AcceleratorConf {
    int chunkSize = 32 * 1024;
    int chunkRetryCount = 2;
    int connectionTimeout = 30000;
    int soTimeout = 30000;

    public void setChunkSize(int chunkSize) throws InvalidChunkSizeException {
        if (chunkSize < 4 * 1024 || chunkSize > 4 * 1024 * 1024) {
            throw new InvalidChunkSizeException("chunk size must be 4 KB .. 4 MB: " + chunkSize);
        }
        this.chunkSize = chunkSize;
    }

    public void setChunkRetryCount(int chunkRetryCount) {
        this.chunkRetryCount = chunkRetryCount;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    /** Edge node refresh: there are no edge nodes here. */
    public void setRefreshInterval(long refreshInterval) {
    }

    /** Edge node monitoring: there are no edge nodes here. */
    public void setMonitorInterval(long monitorInterval) {
    }
}
