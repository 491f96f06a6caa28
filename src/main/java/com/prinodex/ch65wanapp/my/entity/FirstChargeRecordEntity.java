/*
 * Serializable record of one first-charge code; the list adapter reads cardon, credit and consume.
 */
package com.prinodex.ch65wanapp.my.entity;

import java.io.Serializable;

public class FirstChargeRecordEntity implements Serializable {

	public String	id;
	public int	credit;
	public int	norm;
	public String	create_time;
	public String	focos;
	public String	gameid;
	public String	username;
	public String	uid;
	public String	pr_username;
	public String	pr_uid;
	public String	code;
	public String	Stime;
	public String	Etime;
	public int	oEtime;
	public String	cardon;
	public String	IP;
	/**
	 * The adapter treats only the exact string "Y" as used.
	 */
	public String	consume;// 是否已经使用
	public String	order_ok;
	public String	order_id;
	public String	parentid;
	public String	pr_credit;

	
}
