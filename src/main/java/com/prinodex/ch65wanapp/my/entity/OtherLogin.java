/*
 * Plain holder for a third-party login's ids, token, avatar, nickname, provider type and uid.
 */
package com.prinodex.ch65wanapp.my.entity;

public class OtherLogin {

	// 用户的第三方登录id，用于在第三方应用内标识唯一用户
	public String openId;
	// 用户的第三方登录id，用于在第三方应用内部进行用户打通
	public String unionid;
	// 接口调用凭证
	public String access_token;
	// 头像Url
	public String imgUrl;
	// 用户昵称
	public String nickname;
	// qq、微博或者微信
	public String type;
	
	public String uid;
	
}
