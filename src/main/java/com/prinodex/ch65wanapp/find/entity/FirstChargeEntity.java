/*
 * Carries the cardon string that both claim dialogs show and copy.
 */
package com.prinodex.ch65wanapp.find.entity;

public class FirstChargeEntity {
    public String cardon;

}
