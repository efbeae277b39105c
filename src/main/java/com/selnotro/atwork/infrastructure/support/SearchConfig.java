package com.selnotro.atwork.infrastructure.support;

import java.util.Properties;

/**
 * The search screen's settings from config.properties: search while typing (else on the IME
 * action or the search label), show the search label, local employees first, and whether the
 * employee search may ask the server.
 */
public class SearchConfig {

    private boolean searchWhileTyping = true;
    private boolean showSearchButton = false;
    private boolean searchEmployeeFirst = false;
    private boolean employeeRemoteSearch = true;
    private boolean showEmployeeInfo = true;

    /**
     * Whether result rows other than users show their second line (job, intro).
     */
    public boolean isShowEmployeeInfo() {
        return showEmployeeInfo;
    }

    public boolean isSearchWhileTyping() {
        return searchWhileTyping;
    }

    public boolean isShowSearchButton() {
        return showSearchButton;
    }

    public boolean isSearchEmployeeFirst() {
        return searchEmployeeFirst;
    }

    public boolean isEmployeeRemoteSearch() {
        return employeeRemoteSearch;
    }

    public void loadProperties(Properties pro) {
        searchWhileTyping = Boolean.parseBoolean(pro.getProperty("SEARCH_WHILE_TYPING", String.valueOf(searchWhileTyping)));
        showSearchButton = Boolean.parseBoolean(pro.getProperty("SEARCH_SHOW_BUTTON", String.valueOf(showSearchButton)));
        searchEmployeeFirst = Boolean.parseBoolean(pro.getProperty("SEARCH_EMPLOYEE_FIRST", String.valueOf(searchEmployeeFirst)));
        showEmployeeInfo = Boolean.parseBoolean(pro.getProperty("SEARCH_SHOW_EMPLOYEE_INFO", String.valueOf(showEmployeeInfo)));
        employeeRemoteSearch = Boolean.parseBoolean(pro.getProperty("SEARCH_EMPLOYEE_REMOTE", String.valueOf(employeeRemoteSearch)));
    }
}
