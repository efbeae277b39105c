package com.melletix.k9.activity.misc;

import android.net.Uri;

/**
 * A file picked to attach: its address, and once copied, the copy's path.
 */
public class Attachment {

    public enum LoadingState {
        URI_ONLY,
        METADATA,
        COMPLETE,
        CANCELLED
    }

    public Uri uri;

    public LoadingState state = LoadingState.URI_ONLY;

    public String filename;

    public String name;

    public String contentType;

    public long size = -1;
}
