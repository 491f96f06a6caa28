/*
 * Serializable login result holding username, uid, time, token and game id.
 */
package com.prinodex.ch65wanapp.my.entity;

import java.io.Serializable;

public class LoginEntity implements Serializable{
	
	// 用户名
	public String username;
	public String uid;
	public long time;
	public String token;
	public String gameid;

}
