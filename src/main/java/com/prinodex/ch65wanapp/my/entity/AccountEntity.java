/*
 * Serializable username and password pair for one saved account.
 */
package com.prinodex.ch65wanapp.my.entity;

import java.io.Serializable;

public class AccountEntity implements Serializable{
	public String username;
	public String password;
}
