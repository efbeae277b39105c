package com.velbevan.db.service.repository;

import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.velbevan.db.service.dao.RecentFileDao;

import java.io.File;

/**
 * Keeps the files the user received or saved among the recent files of the user's database.
 */
public class DbService {

    private static final DbService sInstance = new DbService();

    public static DbService getInstance() {
        return sInstance;
    }

    public boolean saveFileData(FileData fileData) {
        return RecentFileDao.getInstance().saveRecentFile(fileData);
    }

    /**
     * A file saved to the phone (gallery or folder) becomes a recent file.
     */
    public boolean recordSavedFile(String path) {
        File file = new File(path);
        FileData fileData = new FileData();
        fileData.filePath = path;
        fileData.title = file.getName();
        fileData.size = file.length();
        fileData.fileType = FileData.getFileType(file.getName());
        return saveFileData(fileData);
    }
}
