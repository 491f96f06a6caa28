/*
 * Holds one hot search keyword in its only field, title.
 */
package com.prinodex.ch65wanapp.search.entity;

/**
 * 搜索热词实体类
 */
public class SearchHotEntity {

  public String title;



}
