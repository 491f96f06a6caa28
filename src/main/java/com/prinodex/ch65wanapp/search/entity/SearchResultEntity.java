/*
 * Groups one search response into four lists of public-field records: games, servers, a hot game
 * list and cards. Game, GameHotList and Server also carry a GameDownloadEntity, which the list
 * adapters read to show download state.
 */
package com.prinodex.ch65wanapp.search.entity;

import com.prinodex.ch65wanapp.my.entity.GameDownloadEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索结果实体类
 */
public class SearchResultEntity {
    public List<Game> game;
    /**
     * Rows shown by SearchServerGameAdapter.
     */
    public List<Server> server;

    public List<GameHotList> gamelist;

    public  List<Cardlist> cardlist;

    /**
     * Non-static inner classes, so each instance is tied to an outer SearchResultEntity.
     */
    public class Game implements Serializable{
        public String c_categoryname;
        public String filesize;
        public String gameid;
        public String appimg1;

        public String appimg2;
        public String appimg3;

        public String gameiurl;
        public String id;
        public String mico_img;
        public String tjnum;
        public String title;
        public String type_id;
        public String focos;
        public String anurl;

        /**
         * Holds local download status and progress next to the search fields.
         */
        public GameDownloadEntity downloadEntity;
    }
    public class GameHotList implements Serializable{
        public String c_categoryname;
        public String filesize;
        public String gameid;
        public String gameiurl;
        public String id;
        public String mico_img;
        public String tjnum;
        public String title;
        public String type_id;
        public String focos;
        public String anurl;
        public GameDownloadEntity downloadEntity;
    }

    public class Cardlist implements Serializable{
        public String c_categoryname;
        public String filesize;
        public String gameiurl;
        public String id;
        public String mico_img;
        public String tjnum;
        public String title;
        public String type_id;
        public String focos;
        public String anurl;
    }

    public class Server implements Serializable{
        /**
         * gtitle is the name shown on the row and sent to the detail page, while title is sent to
         * the web page.
         */
        public String gtitle;
        public String gameiurl;
        public String mico_img;
        public String srvname;
        public String server_id;
        public String title;
        public String starttime;
        public String tjnum;
        public String gameid;
        public String focos;
        public String anurl;
        /**
         * SearchServerGameAdapter shows null as not yet downloaded; other statuses decide between
         * the status button and the progress frame.
         */
        public GameDownloadEntity downloadEntity;
    }
}
