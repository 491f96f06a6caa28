/*
 * Row model for FirstRechargeAdapter; every field is a public String.
 */
package com.prinodex.ch65wanapp.firstrecharge.entity;

public class FmoneyEntity {

    public String gameid;
    public String fmoney;
    public String credit;
    public String game_title;
    public String mico_img;
    public String focos;
}
