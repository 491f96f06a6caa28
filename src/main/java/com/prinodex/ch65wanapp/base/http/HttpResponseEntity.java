/*
 * Holds the status, message and data strings of a server reply.
 */
package com.prinodex.ch65wanapp.base.http;

public class HttpResponseEntity {
	public String status;//状态码
	public String message;//状态码描述
	public String data;//返回数据
	
}
