package com.selnotro.atwork.infrastructure.utils;

import java.io.File;

/**
 * File checks.
 */
public class FileStatusUtil {

    /**
     * Whether a file or folder exists at path; false for an empty path.
     */
    public static boolean isExist(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }
}
