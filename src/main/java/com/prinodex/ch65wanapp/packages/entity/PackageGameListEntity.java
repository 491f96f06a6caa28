/*
 * Serializable data holder for one entry of the classified gift-pack game list.
 */
package com.prinodex.ch65wanapp.packages.entity;

import java.io.Serializable;

/**
 * 礼包游戏列表对象
 */

public class PackageGameListEntity implements Serializable{

    public String id; //礼包id
    public String title;
    public String cardint; //礼包内容
    public String card_img; //礼包图片
    public String focos;

}
