/*
 * Video media item whose duration defaults to -1; isLegalInChat is true only when type contains
 * the lowercase substring mp4.
 */
package com.selnotro.atwork.infrastructure.model.file

class VideoItem : MediaItem() {
    var duration: Long = -1

    fun isLegalInChat(): Boolean {
        return type.contains("mp4");
    }
}
