/*
 * Serializable holder of sixteen public String fields, with no behaviour of its own. Being
 * Serializable lets a whole instance pass between components. Every value, numeric-looking or not,
 * stays text.
 */
package com.prinodex.ch65wanapp.find.entity;

import java.io.Serializable;

public class PackageInfoEntity implements Serializable {

    public String id;
    public String caduse;
    public String instrut;
    public String number;
    public String allnumber;
    public String admin_set;
    public String Stime;
    public String Etime;
    public String category_order;
    public String sid;
    public String categoryname;
    public String integral;
    public String lv;
    public String status;
    public String usenumber;
    public String tuhao;
}
