/*
 * Models the home screen data: a hot game list, a recommended game list and one banner image.
 * HomeFragment parses it with GsonUtil, binds the two lists to their adapters and shows the banner
 * in its image view.
 */
package com.prinodex.ch65wanapp.main.entity;

import com.prinodex.ch65wanapp.my.entity.GameDownloadEntity;

import java.io.Serializable;
import java.util.List;

public class HomeEntity implements Serializable {
    public List<Hotgame> hotgame;
    public List<RecommendGame> recommend_game;
    /**
     * A single object, not a list. HomeFragment loads bimg into the ad view and, on a tap, opens
     * url with title.
     */
    public Newsimg newsimg;

    public class Hotgame implements Serializable {
        public String gameid;
        public String instrut;
        public String gameiurl;
        public String title;
        public String filesize;
        public String c_categoryname;
        public String anurl;
        public String type_id;
        public String tjnum;
        public String focos;
        public String mico_img;
        /**
         * HomeFragment fills this in when a download is requested, or replaces it with download
         * events whose url matches anurl.
         */
        public GameDownloadEntity downloadEntity;
    }

    public class RecommendGame implements Serializable {
        public String gameid;
        public String instrut;
        public String gameiurl;
        public String title;
        public String filesize;
        public String anurl;
        public String c_categoryname;
        public String type_id;
        public String tjnum;
        public String focos;
        public String mico_img;
        public String app_img;
        public String app_instrut;
        public GameDownloadEntity downloadEntity;
    }

    public class Newsimg implements Serializable{
        public int status;
        public String title;
        public String url;
        public String bimg;
    }
}
