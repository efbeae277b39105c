package com.selnotro.atwork.infrastructure.model.file

/**
 * 相册中的一个媒体文件; type is its MIME type, e.g. "video/mp4".
 */
open class MediaItem {
    var type: String = ""
}
