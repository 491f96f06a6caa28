/*
 * Flat record of a user's account, profile, balance, level and binding fields, nearly all kept as
 * strings. It is Serializable, so it can go through Java serialization.
 */
package com.prinodex.ch65wanapp.main.entity;

import java.io.Serializable;

public class UserInfoEntity implements Serializable {
    public String uid;
    public String ucuid;
    public String username;
    public String telno;
    public String idcard;
    public String isvalidcard;
    public String truename;
    public String email;
    public String nickname;
    public String mobile;
    public String totalamount;
    public String integral;
    public String lv;
    public String regtime;
    public String vip;
    public String state;
    public String Menable;
    public String newpm;
    public String pmnum;
    public String orangnum;
    public String gameuser;
    public String web;
    public String wxname;
    public String wbname;
    public String lv_experience;
    public String has_wx;
    public String has_wb;
    public String avatar;
    public String status;
    /**
     * These three fields are ints, so they read 0 when never set, unlike the string fields, which
     * read null.
     */
    public int m_orangnum;
    public int w_orangnum;
    public int percentage;
}
