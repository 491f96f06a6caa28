package com.prinodex.ch65wanapp.base.event;

/**
 * Des:退出登录事件类
 */
public class QuitEvent {
}
