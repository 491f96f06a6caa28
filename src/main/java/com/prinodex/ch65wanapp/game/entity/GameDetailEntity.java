/*
 * Serializable holder, made only of String fields, for one game's detail data.
 * GameDetailFragment.setView reads the size, device support, category name, version, description
 * and the three screenshot addresses from it.
 */
package com.prinodex.ch65wanapp.game.entity;

import java.io.Serializable;

/**
 * 游戏详情
 */

public class GameDetailEntity implements Serializable {
    public String gameid;
    public String filesize;
    public String title;// 游戏名
    public String credit;
    public String fmoney;// 领取码
    public String type_id;// 类型
    public String mico_img;// 头像
    public String focos;
    public String instrut;
    public String version;
    public String gameiurl;
    public String app_instrut;
    public String tjnum;
    public String anurl;// 地址
    public String playtype_id;
    public String gp_categoryname;
    public String c_categoryname;
    public String cardproperty;
    public String game_phone_type;// 设备支持
    public String appimg1;// 截图
    public String appimg2;// 截图
    public String appimg3;// 截图
}
