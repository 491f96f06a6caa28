package com.prinodex.ch65wanapp.packages.entity;

/**
 * 个人中心礼包列表item实体类
 */

public class MyPackageListEntity {
    /**
     * Every field is a String, so the status code arrives as text; compare it as a string rather
     * than as a number.
     */
    public String success; // 是否成功(0-0 连接错误；1-1 连接成功；2-2 登录失败；3-3 没有账号注册领号；4-4 此礼包不存在；5-5 余额不足；6-6 礼包不足)
    public String title;
    public String instrut;
    public String isuse;
    public String cardnum; // 卡号
    public String codeid; // 礼包id
    public String g_title; // 礼包名称
    public String admin; // 通知内容
    public String id;
    public String uid;
    public String username;
    public String usetime; // 过期时间
    public String temuser;

    public String gameid;
    public String Etime; // 到期时间
    public String mico_img;
    /**
     * The image for this item comes from focos; mico_img sits beside it in the same record.
     */
    public String focos; // 礼包图片
    public String promoter;
    public String svrid;
    public String gettime; // 领号时间
    public String addtime; // 添加时间
    public String server_id; // 服务器ID
    public String srvname; // 服务器名称
    public String tjnum; // 领取量
    public String linkaddr;
}
