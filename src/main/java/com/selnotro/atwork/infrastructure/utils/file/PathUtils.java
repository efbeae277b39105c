package com.selnotro.atwork.infrastructure.utils.file;

import java.io.File;

/**
 * Local file paths in one form.
 */
public class PathUtils {

    /** The absolute, normalised form of path ("a/../b" becomes "b"). */
    public static String resolvePath(String path) {
        return new File(path).toURI().normalize().getPath();
    }
}
