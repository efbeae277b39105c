/*
 * Pairs a contact name with lists of account and email strings; the single-value setters replace a
 * whole list instead of appending to it.
 */
package com.selnotro.atwork.infrastructure.model;

import java.util.ArrayList;
import java.util.List;

public class EmailContact {

    public String mName;
    public List<String> accounts = new ArrayList<>();
    public List<String> emails = new ArrayList<>();

    public EmailContact() {
    }

    public EmailContact(String name, String account) {
        this.mName = name;
        setAccount(account);
    }

    /**
     * The given lists are stored by reference, so later changes made by the caller show through
     * here.
     */
    public EmailContact(String name, List<String> accounts, List<String> emails) {
        this.mName = name;
        this.accounts = accounts;
        this.emails = emails;
    }

    /**
     * Earlier accounts are dropped, leaving a new one-element list.
     */
    public void setAccount(String account) {
        List<String> accountList = new ArrayList<>();
        accountList.add(account);
        this.accounts = accountList;
    }

    public void setEmail(String email) {
        List<String> emailList = new ArrayList<>();
        emailList.add(email);
        this.emails = emailList;
    }
}
