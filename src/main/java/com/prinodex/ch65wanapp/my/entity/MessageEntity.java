/*
 * Plain message record; the list adapter uses id, title and message.
 */
package com.prinodex.ch65wanapp.my.entity;

public class MessageEntity {

	
	
	public String id;
	public String status;//是否已读
	public String title;
	public String message;
	public String numbers;
	public String authorid;
	public String dateline;
	public String author;
	
}
