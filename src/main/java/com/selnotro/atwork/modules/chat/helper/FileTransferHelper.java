/*
 * Converts between the FileData and MediaItem models used in file selection, and records
 * file-transfer messages as recent files. toFileData always tags its result as an image and
 * toMediaItem always builds an ImageItem. The two methods copy the same six fields, so those
 * fields survive a round trip.
 */
package com.selnotro.atwork.modules.chat.helper;

import android.text.TextUtils;

import com.velbevan.db.service.dao.RecentFileDao;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.file.FileDataList;
import com.selnotro.atwork.infrastructure.model.file.ImageItem;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;

public class FileTransferHelper {


    /**
     * 转化为文件数据
     */
    public static FileData toFileData(MediaItem mediaItem){
        FileData fileData = new FileData();
        fileData.isSelect = mediaItem.isSelected;
        fileData.filePath = mediaItem.filePath;
        fileData.title = mediaItem.title;
        fileData.size = mediaItem.size;
        fileData.identifier = mediaItem.identifier;
        fileData.thumbnailPath = mediaItem.thumbnailPath;
        // The type is fixed to image whatever kind of media item was passed in.
        fileData.fileType = FileData.FileType.File_Image;
        return fileData;
    }

    /**
     * 转化为媒体数据
     */
    public static MediaItem toMediaItem(FileData fileData){
        MediaItem mediaItem = new ImageItem();
        mediaItem.isSelected = fileData.isSelect;
        mediaItem.filePath = fileData.filePath;
        mediaItem.thumbnailPath = fileData.thumbnailPath;
        mediaItem.identifier = fileData.identifier;
        mediaItem.size = fileData.size;
        mediaItem.title = fileData.title;
        return mediaItem;
    }

    /**
     * Without a local path, the record is built from the message's metadata alone; with one,
     * FileListItem derives it from the file at that path. In both cases sender, receiver and media
     * id are then copied from the message, so mediaId always matches the message.
     */
    public static void saveFileTransferMessage(FileTransferChatMessage message) {
        FileData fileData = null;
        if(TextUtils.isEmpty(message.filePath)){
            fileData = new FileData();
            fileData.mediaId = message.mediaId;
            fileData.fileType = message.fileType;
            fileData.size = message.size;
            fileData.title = message.name;
        }else{
            FileDataList.FileListItem fileListItem = new FileDataList.FileListItem(message.filePath);
            fileData = fileListItem.toFileData(fileListItem);
        }

        // If the conversion yields null, no recent-file record is saved.
        if(null == fileData){
            return;
        }

        fileData.from = message.from;
        fileData.to = message.to;
        fileData.mediaId = message.mediaId;
        RecentFileDao.getInstance().saveRecentFile(fileData);
    }

}
