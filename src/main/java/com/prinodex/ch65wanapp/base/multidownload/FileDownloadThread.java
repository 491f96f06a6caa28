package com.prinodex.ch65wanapp.base.multidownload;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

/**
 * 线程下载文件类
 */
public class FileDownloadThread extends Thread {

    private static final String TAG="FileDownloadThread";
	private int threadId; // 线程编号
	private String UrlStr; // 文件下载路径
	private File file; // 要保存的文件
	private int startPosition;// 起始开始点
	private int endPosition;// 下载的结束点
	private volatile int compeleteSize;// 完成度
    private volatile boolean finished = false; // 完成标志
	private int downloadSize = 0;// 已经下载的大小
	public volatile boolean isStop=false;
    public volatile boolean isError=false;
	private static final int BUFF_SIZE = 1024 * 40;
	/**
	 * @param threadId
	 *            线程编号
	 * @param UrlStr
	 *            文件下载路径
	 * @param file
	 *            要保存的文件
	 * @param startPosition
	 *            起始开始点
	 * @param endPosition
	 *            下载的结束点
	 * @param compeleteSize
	 *            已完成的大小
	 */
	public FileDownloadThread(int threadId, String UrlStr, File file,
			int startPosition,int endPosition, int compeleteSize) {

		this.threadId = threadId;
		this.UrlStr = UrlStr;
		this.file = file;
		this.startPosition = startPosition;
		this.compeleteSize = compeleteSize;
		this.endPosition=endPosition;
        Log.e(TAG,toString());
	}

	@Override
	public void run() {
		BufferedInputStream bis = null;
		RandomAccessFile rAccessFile = null;
		byte[] buf = new byte[BUFF_SIZE];
		URL url;
        DownloadSqlTool sqlTool=DownloadSqlTool.getInstance();
		try {
			// A range already done (resumed) is not requested again: the server refuses an empty range.
			if (startPosition + compeleteSize >= endPosition) {
				finished = true;
				return;
			}
			url = new URL(UrlStr);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(10000); // 设置连接超时为10秒
			conn.setReadTimeout(10000);
            conn.setAllowUserInteraction(true);

			// 设置下载起始位置，设置下载结束位置
			conn.setRequestProperty("Range", "bytes=" + (startPosition + compeleteSize) + "-"+ endPosition);

			// Mode "rwd" writes content synchronously to the device, so each chunk is durable
			// before its progress is saved.
			rAccessFile = new RandomAccessFile(file, "rwd");

			// Seeking to start plus completed bytes lets a resumed thread continue where its saved
			// progress stopped.
			rAccessFile.seek(startPosition + compeleteSize);

			bis = new BufferedInputStream(conn.getInputStream(), BUFF_SIZE);

			int len = -1;
            // Loop ends past endPosition (the Range end is inclusive), on end of stream, or when
            // isStop is set by another thread.
            while (startPosition + compeleteSize <= endPosition&&!isStop) {

                len = bis.read(buf, 0, BUFF_SIZE);
                if (len == -1)break;
				rAccessFile.write(buf, 0, len);
				compeleteSize += len;
				// A read can run past endPosition; completed size is clamped so start plus
				// completed equals endPosition plus one. Example: start 0, end 99, completed 120
				// gives 120-(120-99)+1 = 100.
				if(startPosition + compeleteSize>endPosition){
					System.out.println(compeleteSize+"more");
					compeleteSize+=-(startPosition + compeleteSize -endPosition)+1;
				}
                // Progress is saved after every chunk so a restart can resume from this count.
                sqlTool.updataInfos(threadId, compeleteSize,UrlStr);//更新数据库中下载信息
            }
            // A stream that ends before the range is written is an error (the last range ends at
            // fileSize, one past its last byte); after a stop, finished does not prove the range
            // was fully written.
            if (!isStop && startPosition + compeleteSize < endPosition) throw new IOException("stream ended early");
            finished = true;
            Log.e(TAG,"当前"+this.getName()+"下载完成");
		} catch (Exception e) {
            Log.e(TAG,"download error Exception "+e.getMessage());
            // The monitoring loop polls isError and aborts the whole download when any thread sets
            // it.
            isError=true;
			e.printStackTrace();
		} finally {

			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (rAccessFile != null) {
				try {
					rAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			super.run();
		}
	}
    public boolean isFinished() {
        return finished;
    }

    public int getDownloadSize() {
        return compeleteSize;
    }

    @Override
    public String toString() {

		return "FileDownloadThread [url=" + UrlStr + ", file=" + file
				+ ", startPosition=" + startPosition + ", endPosition="
				+ endPosition + ", compeleteSize=" + compeleteSize
				+ ", finished=" + finished + "]";
    }

}
