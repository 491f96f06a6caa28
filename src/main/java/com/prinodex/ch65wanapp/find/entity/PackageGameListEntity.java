/*
 * Serializable String holder, so instances can be stored in a Bundle.
 */
package com.prinodex.ch65wanapp.find.entity;

import java.io.Serializable;

public class PackageGameListEntity implements Serializable{

    public String id;
    public String cardint;
    public String title;
    public String mico_img;
}
