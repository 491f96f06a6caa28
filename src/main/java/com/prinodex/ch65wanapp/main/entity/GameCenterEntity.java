/*
 * Data holder for a list of games, where each Game carries its display and download fields as
 * strings plus a GameDownloadEntity slot. Both the outer class and the inner Game class are
 * Serializable.
 */
package com.prinodex.ch65wanapp.main.entity;

import com.prinodex.ch65wanapp.my.entity.GameDownloadEntity;

import java.io.Serializable;
import java.util.List;

public class GameCenterEntity implements Serializable {
    public List<Game> game;

    public class Game implements Serializable {
        public String app_img;
        public String app_instrut;
        public String gameid;
        public String instrut;
        public String gameiurl;
        public String title;
        public String anurl;
        public String c_categoryname;
        public String filesize;
        public String type_id;
        public String tjnum;
        public String focos;
        public String mico_img;
        public String playtype_id;
        public String gp_categoryname;
        /**
         * Stays null until a download record is attached to the game.
         */
        public GameDownloadEntity downloadEntity;
    }
}
