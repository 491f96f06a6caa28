/*
 * Plain holder for an app update's download url and description text.
 */
package com.prinodex.ch65wanapp.my.entity;

public class UpdateAppEntity {
	
	public String url;//  下载地址
	public String content;//  描述
}
