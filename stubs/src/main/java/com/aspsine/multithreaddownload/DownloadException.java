// Stand-in for MultiThreadDownload's DownloadException.
package com.aspsine.multithreaddownload;

public class DownloadException extends Exception {
}
