package com.prinodex.ch65wanapp.base.download;

/**
 * Only a field type in GameDownloadService; downloads run through MultiDownloadManager.
 */
public class DownloadManager {
}
