package com.selnotro.atwork.infrastructure.model.file;

/**
 * An audio file of the system media store.
 */
public class AudioItem {

    public String path;

    public String title;

    public long size;
}
