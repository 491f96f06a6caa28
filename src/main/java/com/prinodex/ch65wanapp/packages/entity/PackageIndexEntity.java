/*
 * Holds the hot and newly added gift-pack lists for the index, both typed as
 * PackageListEntity.Card.
 */
package com.prinodex.ch65wanapp.packages.entity;

import java.io.Serializable;
import java.util.List;

public class PackageIndexEntity implements Serializable {
    public List<PackageListEntity.Card> hot_card; // 热门礼包
    public List<PackageListEntity.Card> like_card; // 猜你喜欢新增礼包
}
