/*
 * Models the tip on a light app's entry, read from the tip object. The is- methods match the tip's
 * type against the constants, ignoring case. The make- factories build a tip with a type and, for
 * numbers, the count as text. Tip's equals and hashCode compare type, num and icon by value.
 */
package com.selnotro.atwork.api.sdk.app.model;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

/**
 * The notice a light app shows on its entry: a number, a dot, an icon, or nothing.
 */
public class LightNoticeData extends BasicResponseJSON {

    public static final String TYPE_NUM = "num";

    public static final String TYPE_DOT = "dot";

    public static final String TYPE_ICON = "icon";

    public static final String TYPE_NOTHING = "nothing";

    @SerializedName("tip")
    public Tip tip;

    public static class Tip {

        @SerializedName("type")
        public String type;

        /**
         * The number shown, as text; set for TYPE_NUM.
         */
        @SerializedName("num")
        public String num;

        /**
         * The icon's address; set for TYPE_ICON.
         */
        @SerializedName("icon")
        public String icon;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Tip)) {
                return false;
            }
            Tip other = (Tip) o;
            // Through equal, a null field matches only null, so two dot tips with null num and
            // icon are equal.
            return equal(type, other.type) && equal(num, other.num) && equal(icon, other.icon);
        }

        @Override
        public int hashCode() {
            // The hash is built as 31 times the running hash plus the next field's hash, with null
            // counting as 0, which stays consistent with equals.
            int hash = null == type ? 0 : type.hashCode();
            hash = 31 * hash + (null == num ? 0 : num.hashCode());
            return 31 * hash + (null == icon ? 0 : icon.hashCode());
        }

        private static boolean equal(String a, String b) {
            return null == a ? null == b : a.equals(b);
        }
    }

    public boolean isNum() {
        return null != tip && TYPE_NUM.equalsIgnoreCase(tip.type);
    }

    public boolean isDot() {
        return null != tip && TYPE_DOT.equalsIgnoreCase(tip.type);
    }

    public boolean isIcon() {
        return null != tip && TYPE_ICON.equalsIgnoreCase(tip.type);
    }

    /**
     * No tip at all counts as nothing.
     */
    public boolean isNothing() {
        // Unlike the other checks, this one is true when tip is null. A tip with any other type
        // matches none of the four.
        return null == tip || TYPE_NOTHING.equalsIgnoreCase(tip.type);
    }

    public static LightNoticeData makeNum(int num) {
        // makeNum(5) gives type num and num "5". icon stays null, and no factory builds an icon
        // tip.
        return make(TYPE_NUM, String.valueOf(num));
    }

    public static LightNoticeData makeDot() {
        return make(TYPE_DOT, null);
    }

    public static LightNoticeData makeNothing() {
        return make(TYPE_NOTHING, null);
    }

    private static LightNoticeData make(String type, String num) {
        LightNoticeData data = new LightNoticeData();
        data.tip = new Tip();
        data.tip.type = type;
        data.tip.num = num;
        return data;
    }
}
