/*
 * Holds one button's settings: an action kind with its value and type, a title, and a disabled
 * flag and font colour bound to JSON keys through Gson.
 */
package com.selnotro.atwork.modules.app.model;

import com.google.gson.annotations.SerializedName;

public class WebRightButton {

    public enum Action{
        List {
            @Override
            public String toString() {
                return "list";
            }
        },
        JS {
            @Override
            public String toString() {
                return "js";
            }
        },
        Url {
            @Override
            public String toString() {
                return "URL";
            }
        },
        System {
            @Override
            public String toString() {
                return "System";
            }
        },

        Unknown {

            @Override
            public String toString() {
                return "unknown";
            }
        };

        /**
         * Compares the input case-insensitively with each constant's toString, in the order List,
         * JS, Url, System, so "url" gives Url. Any other text, including "unknown", gives Unknown,
         * and a null input throws a NullPointerException.
         */
        public static Action fromString(String actionStr) {

            if (actionStr.equalsIgnoreCase(List.toString())) {
                return List;
            }
            if (actionStr.equalsIgnoreCase(JS.toString())) {
                return JS;
            }
            if (actionStr.equalsIgnoreCase(Url.toString())) {
                return Url;
            }
            if (actionStr.equalsIgnoreCase(System.toString())) {
                // Inside the enum, System names this constant, not java.lang.System.
                return System;
            }
            return Unknown;
        }
    }

    public Action action;

    public String value;

    public String mType;

    @SerializedName("disable")
    public boolean disable;

    @SerializedName("fontColor")
    public String fontColor;


    public String textColor="";

    public String mTitle="";
}
