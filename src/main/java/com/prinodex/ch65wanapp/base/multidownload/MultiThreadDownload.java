package com.prinodex.ch65wanapp.base.multidownload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.util.WeakHandler;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 *多线程下载文件类
 */
public class MultiThreadDownload extends Thread {

	private static final String TAG ="MultiThreadDownload";
	FileDownloadThread[] fds; // 各下载线程
	private int threadNum = 5; //线程数量

	private int fileSize;// 文件大小
	private String UrlStr; // 下载地址
	private String ThreadNo; // 线程编号
	private String savePath;// 文件保存目录
	private String fileName;//文件名称
	private int blockSize, downloadSize;// 文件块的大小，已经下载的大小
    private long curTime;
	private int downloadPercent=0;// 下载完成的百分比
	private int downloadSpeed=0;// 下载速度 kb/s
	private int usedTime = 0;//使用的时间 s
	private boolean completed=false;//是否完成下载
	private volatile boolean isStop=false;//停止下载
	private boolean isError=false;//下载失败

    public  MultiThreadDownload( String url, String savePath,String fileName){
		this.fileName=fileName;
		this.UrlStr = url;
		this.savePath = savePath;
        sqlTool=DownloadSqlTool.getInstance();
    }

    private DownloadSqlTool sqlTool;

	DownloadCallback callback;
	public void setCallback(DownloadCallback callback){
		this.callback=callback;
	}
	public void run() {
		// Sized from threadNum, so setThreadNum must be called before start; a resumed download
		// with a thread id at or above this size would overflow the array.
		this.fds = new FileDownloadThread[threadNum];

		URL url;
		try {
			List<DownloadInfo> infos =sqlTool.getInfos(UrlStr);
			File saveFile=new File(this.savePath + "/" + fileName);
			// Starts fresh when no saved rows exist or the target file is gone, because saved
			// offsets are meaningless without the file.
			if (infos.size() == 0||!saveFile.exists()) {
				url = new URL(UrlStr);
				URLConnection conn = url.openConnection();
				// 获得文件长度
				this.fileSize = conn.getContentLength();
                Log.e(TAG,"文件一共："+fileSize +" savePath "+savePath+"  fileName  "+fileName);
				// 创建一个随机存取文件类
				RandomAccessFile accessFile = new RandomAccessFile(saveFile, "rwd");
				// Preallocating the full length lets every thread seek and write into its own
				// region independently.
				try {
					accessFile.setLength(this.fileSize); //设置文件长度
				} finally {
					accessFile.close();
				}
				// 每个线程需要下载文件的大小
				this.blockSize = (this.fileSize % this.threadNum) == 0 ? this.fileSize / this.threadNum: this.fileSize / this.threadNum + 1;
                Log.e(TAG,"每个线程分别下载 ："+blockSize);
				infos = new ArrayList<DownloadInfo>();
				for (int i = 0; i < this.threadNum; i++) {
                    int endPos;
					if (i + 1 != this.threadNum) {
                        endPos = ((i + 1)* blockSize-1);
                    }else{
                        // The last range ends at fileSize, one past the last byte index, so it
                        // absorbs any remainder.
                        endPos=fileSize;
                    }

					FileDownloadThread fdt = new FileDownloadThread(i,UrlStr, saveFile,blockSize*i,endPos, 0);
					fdt.setName("thread" + i);
					fdt.start(); // 开启线程开始下载
					fds[i] = fdt;
					DownloadInfo info = new DownloadInfo(i,i*blockSize,endPos,0,UrlStr);
					infos.add(info);
				}
				sqlTool.insertInfos(infos);
			} else {
				// On resume the file size is taken from the last saved range, which assumes rows
				// come back ordered by thread.
				this.fileSize =  infos.get(infos.size() - 1).getEndPos();
				for (DownloadInfo info : infos) {
					FileDownloadThread fdt = new FileDownloadThread(info.getThreadId(), UrlStr, saveFile, info.getStartPos(),info.getEndPos(), info.getCompeleteSize());
					fdt.setName("thread" + info.getThreadId());
					fdt.start();
					fds[info.getThreadId()] = fdt;// 将下载线程保存到线程数组中
				}
			}

			sendMsg(0);
			boolean finished = false;// 下载未完成
			long startTime = System.currentTimeMillis();

			// Polls once per second, summing each thread's completed size for progress and speed.
			while (!finished&&!isStop) {
				downloadSize = 0;
				finished = true;
				for (int i = 0; i < fds.length; i++) {
					downloadSize += fds[i].getDownloadSize();
					if (!fds[i].isFinished()) {
						finished = false;// 未完成下载
					}
				}
                 double fraction = ((double)downloadSize/fileSize);
                Log.e("tag", String.valueOf(downloadSize));
				downloadPercent= (int)(100*fraction);
                curTime = System.currentTimeMillis();
				usedTime= (int) ((curTime - startTime) / 1000);
				// Avoids division by zero during the first second.
				if(usedTime==0){
					usedTime=1;
				}
				// Average speed in KB/s since start. Example: 2,097,152 bytes in 4 s gives 512.
				downloadSpeed = downloadSize/usedTime/1024;
				System.out.println("downloadSpeed  "+downloadSpeed+ "kb");

				Message msg=new Message();
				Bundle b=new Bundle();
				b.putLong("total",fileSize);
				b.putLong("current",downloadSize);
				b.putInt("percent",downloadPercent);
				msg.what=1;
				msg.setData(b);
				handler.sendMessage(msg);

				for (int i = 0; i < fds.length; i++) {
                    if(fds[i].isError){
                        // The other threads are stopped; deleting the saved rows (and the handler
                        // removing the entry) means the next attempt restarts from scratch.
                        Cancel();
                        sqlTool.delete(UrlStr);
                        isError=true;
                        sendMsg(4);
                        return;
                    }
                }

				sleep(1000);// 休息1秒
			}

			// Saved progress is kept on cancel, so a cancelled download resumes.
			if(isStop){
				Cancel();// also stops the threads created after an early cancel
				sendMsg(3);
			}else{
                sqlTool.delete(UrlStr);
				completed=true;
				sendMsg(2);
			}
		} catch (Exception e) {
            Log.e(TAG,"multi file error  Exception  "+e.getMessage());
			e.printStackTrace();
			// e.g. no network or an unknown length (-1): report it; the handler lets the URL be started again
			isError=true;
			sendMsg(4);
		}

		super.run();
	}


	/**
	 * Message codes: 0 start, 1 progress, 2 complete, 3 cancel, 4 error. Without a callback
	 * messages reach no one, though 2 and 4 still free the URL.
	 */
	WeakHandler handler=new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// A finished or failed download leaves the manager here, on the main thread that calls
			// Start and setDownloadCallback, so a fast failure cannot drop the entry before its
			// callback is set; the URL can then be started again (完成后可再次下载).
			if(msg.what==2||msg.what==4){
				MultiDownloadManager.getInstance().Remove(UrlStr);
			}
			if(callback!=null){
				switch (msg.what){
					case 0:
						callback.onStart();
						break;
					case 1:
						Bundle bundle=msg.getData();
						callback.onDownload(bundle.getLong("total"),bundle.getLong("current"),bundle.getInt("percent"));
						break;
					case 2:
						callback.onComplete();
						break;
					case 3:
						callback.onCancel();
						break;
					case 4:
						callback.onError();
						break;
				}
			}
			return false;
		}
	});

    public int getFileSize() {
        return fileSize;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

	public void Cancel(){
		// Threads that run has not created yet are stopped by run itself once it sees isStop.
		isStop=true;
		if(fds!=null){
			for (int i = 0; i < fds.length; i++) {
				if(fds[i]!=null) fds[i].isStop=true;
			}
		}
	}

	public int getDownloadPercent() {
		return downloadPercent;
	}
	public int getDownloadSpeed() {
		return downloadSpeed;
	}
	public void setThreadNum(int threadNum) {
		this.threadNum = threadNum;
	}
	public boolean isCompleted() {
		return completed;
	}

    @Override
    public String toString() {

		return "MultiThreadDownload [threadNum=" + threadNum
				+ ", fileSize=" + fileSize + ", UrlStr=" + UrlStr
				+ ", ThreadNo=" + ThreadNo + ", savePath=" + savePath + "]";
    }

    private void sendMsg(int what){
        Message msg = new Message();
        msg.what=what;
        handler.sendMessage(msg);
    }
}
