package com.selnotro.atwork.infrastructure.model;

/**
 * 水印开关的来源: which discussion (or dropbox) the watermark setting belongs to.
 */
public class Watermark {

    public String mSourceId;

    public Type mType;

    public Watermark() {
    }

    public Watermark(String sourceId, Type type) {
        this.mSourceId = sourceId;
        this.mType = type;
    }

    /**
     * 水印所属的来源; the int is what the watermark table stores.
     */
    public enum Type {
        DISCUSSION(0),
        DROPBOX(1);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        public static Type toType(int value) {
            for (Type type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }
}
