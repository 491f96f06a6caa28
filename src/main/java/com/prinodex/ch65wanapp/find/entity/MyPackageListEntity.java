/*
 * Holds one package record in public String fields, with no methods or validation. Every value,
 * including ids, is kept as a String, so any numeric or time comparison needs parsing by the
 * caller.
 */
package com.prinodex.ch65wanapp.find.entity;

public class MyPackageListEntity {

    public String id;
    public String uid;
    public String username;
    public String cardnum;
    public String success;
    public String isuse;
    public String Etime;
    public String title;
    public String instrut;
    public String gameid;
    public String srvname;
    public String addtime;
    public String server_id;
    public String usetime;
    public String gettime;
    public String promoter;
    public String admin;
    public String g_title;
    public String tjnum;
    public String svrid;
    public String linkaddr;
    public String temuser;
    public String mico_img;
    public String codeid;
    public String focos;

}
