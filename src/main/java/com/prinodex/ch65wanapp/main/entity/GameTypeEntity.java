/*
 * Holds two lists of game classification entries, categories and play types, which share the same
 * string fields. Each entry also keeps boolean view flags.
 */
package com.prinodex.ch65wanapp.main.entity;

import java.io.Serializable;
import java.util.List;

public class GameTypeEntity {
    public List<Category> category;
    public List<Playtype> playtype;

    public class Category implements Serializable {
        public String admin_set;
        public String id;
        public String categoryname;
        public String category_order;
        public String parentid;
        public String description;
        public String title;
        public String keywords;
        /**
         * isMore and isSelect start false unless set, so a freshly created entry is neither
         * expanded nor selected.
         */
        public boolean isMore;
        public boolean isSelect;
    }

    public class Playtype implements Serializable {
        public String admin_set;
        public String id;
        public String categoryname;
        public String category_order;
        public String parentid;
        public String description;
        public String title;
        public String keywords;
        public boolean isSelect;
    }
}
