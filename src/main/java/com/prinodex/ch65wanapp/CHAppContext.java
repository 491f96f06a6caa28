/*
 * Application subclass that stores itself in a static field when the app starts, so that
 * getAppContext can reach it from anywhere. Its public fields hold the signed-in user's session,
 * and HttpApi writes them after a login or a bind. Start-up also sets up the shared ImageLoader
 * with default settings.
 */
package com.prinodex.ch65wanapp;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class CHAppContext extends Application {

    private static CHAppContext instance;

    public boolean isLogin;//是否已登录
    public boolean isInto;//是否已从启动页进入
    public String username;
    public String uid;
    public String ucuid;
    public String mobile;
    public String Menable;//"Y" 已绑定手机
    public String has_wx;//"1" 已绑定微信
    public String has_wb;//"1" 已绑定微博
    public String wxname;
    public String wbname;
    public String CHid = "0";//渠道id，注册时作为 forid 发送

    public static CHAppContext getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppContext returns null until this line has run.
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
