package com.prinodex.ch65wanapp.my.entity;

/**
 * State of one game download; statu takes one of the STATUS_ values below.
 */
public class GameDownloadEntity {

	// 游戏图片
	public String img ;
	// 游戏名称
	public String gamename;
	// 进度
	public int progress;
	// 状态
	public int statu;
	// 下载地址
	public String url;
	// 下载id
	public int downloadid;
	// 已经下载长度
	public long current;
	// 总长度
	public long total;
	// 安装路径
	public String path ;
	
	// 没有安装和下载
	public static final int STATUS_NOT_DOWNLOAD = 0;
	
	// 下载中
	public static final int STATUS_DOWNLOADING = 1;
	
	// 下载取消
	public static final int STATUS_CANCELING = 2;

	// 下载完成
	public static final int STATUS_COMPLETE = 3;
	
	// 删除
	public static final int STATUS_DELETE = 4;
	
	// 删除中
	public static final int STATUS_DELETEING = 5;
	
}
