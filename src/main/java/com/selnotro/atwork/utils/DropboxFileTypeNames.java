/*
 * Maps a Dropbox file type to a localized, user-facing category label. Each type is compared in
 * turn with an enum constant, and the first match returns its string resource through
 * AtworkApplication.
 */
package com.selnotro.atwork.utils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;

public class DropboxFileTypeNames {


    /**
     * The constant is the receiver of equals, so a null argument matches no branch and falls
     * through to the final "others" label instead of throwing.
     */
    public static String getFileTypeName(Dropbox.DropboxFileType dropboxFileType) {
        // Other and the final fallback both use R.string.others, so unknown types and Other show
        // the same label.
        if (Dropbox.DropboxFileType.Other.equals(dropboxFileType)) {
            return AtworkApplication.getResourceString(R.string.others);
        }
        if (Dropbox.DropboxFileType.File.equals(dropboxFileType)) {
            return AtworkApplication.getResourceString(R.string.file_doc);
        }
        if (Dropbox.DropboxFileType.Archive.equals(dropboxFileType)) {
            return AtworkApplication.getResourceString(R.string.archive);
        }
        if (Dropbox.DropboxFileType.Image.equals(dropboxFileType)) {
            return AtworkApplication.getResourceString(R.string.image);
        }
        if (Dropbox.DropboxFileType.Video.equals(dropboxFileType)) {
            return AtworkApplication.getResourceString(R.string.video2);
        }
        if (Dropbox.DropboxFileType.Audio.equals(dropboxFileType)) {
            return AtworkApplication.getResourceString(R.string.audio2);
        }
        if (Dropbox.DropboxFileType.Application.equals(dropboxFileType)) {
            return AtworkApplication.getResourceString(R.string.application);
        }

        // Reached for null and for any type not tested above.
        return AtworkApplication.getResourceString(R.string.others);
    }

}
