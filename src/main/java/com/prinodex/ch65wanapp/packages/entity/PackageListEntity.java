/*
 * Serializable holder for a pack list: fmoney carries one Fmoney summary and card carries the pack
 * entries. Card is also the item type parsed by the all-packages list and used in the index and
 * detail records, and its getallnum is the only int among its fields.
 */
package com.prinodex.ch65wanapp.packages.entity;

import java.io.Serializable;
import java.util.List;

public class PackageListEntity implements Serializable{

    public Fmoney fmoney;
    public class Fmoney implements Serializable{
        public String code;
        public String fmoney;
        public String game_title;
        public String mico_img;
    }
    public  class Card implements Serializable{
        public String admin_set;
        public String category_order;
        public String gameid;
        public String game_title;
        public String focos;
        public String mico_img;
        public String caduse;
        public String instrut;
        public String id;
        public String sid;
        public String tjnum;
        public String tuhao;
        public String Etime;
        public int getallnum;
        public String categoryname;
        public String img;
        public String first_code;
        public String first_name;
    }
    public List<Card> card;


}
