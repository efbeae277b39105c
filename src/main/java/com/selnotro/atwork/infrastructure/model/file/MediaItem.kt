package com.selnotro.atwork.infrastructure.model.file

import java.io.Serializable

/**
 * 相册中的一个媒体文件; type is its MIME type, e.g. "video/mp4". filePath is where it lies on the
 * device, isSelected whether the picker has it chosen.
 */
open class MediaItem : Serializable {
    var type: String = ""

    @JvmField
    var filePath: String = ""

    @JvmField
    var isSelected: Boolean = false

    @JvmField
    var title: String = ""

    @JvmField
    var size: Long = 0

    /** The item's id in the device's media store. */
    @JvmField
    var identifier: String = ""

    @JvmField
    var thumbnailPath: String = ""
}
