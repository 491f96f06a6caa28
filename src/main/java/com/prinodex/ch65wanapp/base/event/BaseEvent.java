/*
 * Carries an action code and an optional payload through EventBus. Receivers such as PSFragment
 * subclasses branch on getAction, and PayController posts RECHARGE_FINISH with null data, so
 * getData may return null.
 */
package com.prinodex.ch65wanapp.base.event;

public class BaseEvent {
    private int action;
    private Object data;
    public static  final int LOGIN = 1;//登录
    public static final int MODITY_INFO= 2;//修改个人信息
    public static final int LOGOUT= 3;//注销登录
    public static final int GET_MY_INFO=4;//获取用户信息
    public static final int DOWNLOADING = 5;//下载中
    public static final int DOWNLOAD_FINISH = 6;//下载完成
    public static final int DOWNLOAD_CANCEL = 7;//下载取消
    public static final int RECHARGE_FINISH=8;//充值完成，支付完成
    public BaseEvent(int action, Object data) {
        this.action = action;
        this.data = data;
    }

    public int getAction() {
        return action;
    }

    public Object getData() {
        return data;
    }

}
