/*
 * Account record; both constructors leave id at zero, and the three-argument one sets type, name
 * and account.
 */
package com.valrinor.filemanager.models;

public class UserAccount {
    public int id;
    public String type;
    public String name;
    public String account;

    public UserAccount(String type, String name, String account) {
        this.type = type;
        this.name = name;
        this.account = account;
    }

    public UserAccount() {
    }
}
