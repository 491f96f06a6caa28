/*
 * Bundles a list of Card records with one Fmoney record into a single Serializable object. Only
 * Card.getallnum is numeric.
 */
package com.prinodex.ch65wanapp.find.entity;

import java.io.Serializable;
import java.util.List;

public class PackageListEntity implements Serializable {

    public List<Card> card;
    public Fmoney fmoney;
    /**
     * Card and Fmoney are non-static inner classes, so each holds a reference to its enclosing
     * object. Serializing one also writes the outer instance, which works because
     * PackageListEntity is Serializable.
     */
    public class Card implements Serializable {

        public String id;
        public String caduse;
        public String instrut;
        public String category_order;
        public String categoryname;
        public String admin_set;
        public String tuhao;
        public String sid;
        public String Etime;
        public String gameid;
        public String first_code;
        public String first_name;
        public String tjnum;
        public String game_title;
        public String mico_img;
        /**
         * As a primitive int this defaults to 0 rather than null when no value is assigned.
         */
        public int getallnum;
    }

    public class Fmoney implements Serializable{

        public String code;
        public String fmoney;
        public String game_title;
        public String mico_img;
    }

}
