/*
 * Serializable detail record for one game's gift packs. Every value is kept as a String except the
 * nested card list, which reuses PackageListEntity.Card for each pack, so callers parse counts
 * such as allnumber themselves.
 */
package com.prinodex.ch65wanapp.packages.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 游戏礼包详情实体类
 */

public class PackageInfoEntity implements Serializable{
    public String lv;
    public String tuhao;
    public String instrut;  // 描述
    public String category_order;
    public String allnumber; // 总量
    public String integral;
    public String caduse; // 是否可用
    public List<PackageListEntity.Card> card; // 礼包列表
    public String id;
    public String sid;
    public String status; // 是否给领取
    public String number; // 可用量或者已领取量
    public String categoryname;
    public String usenumber;
    public String admin_set; // 公告
    public String Stime; // 开始时间
    public String Etime; // 结束时间

}
