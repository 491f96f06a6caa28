/*
 * Receives one download's start, progress (total bytes, current bytes, percent), completion, error
 * and cancellation events.
 */
package com.prinodex.ch65wanapp.base.multidownload;

public interface DownloadCallback {

    public void onStart();

    public void onDownload(long total, long current,int percent);

    public void onComplete();

    public void onError();

    public void onCancel();
}
