/*
 * Describes a file that the web side asks to open. Gson fills the annotated fields from JSON, and
 * progress and download status are tracked afterwards through the FileStatusInfo accessors. The
 * checks for validity and image type read these fields, and the file type comes from the file
 * name. The object can pass between Android components as a Parcelable.
 */
package com.selnotro.atwork.cordova.plugin.model

import android.os.Parcel
import android.os.Parcelable
import com.selnotro.atwork.infrastructure.model.file.FileData
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus
import com.selnotro.atwork.infrastructure.utils.StringUtils
import com.google.gson.annotations.SerializedName

class OpenFileDetailRequest
constructor(@field:SerializedName("fileName") private var fileName: String? = null,

            @field:SerializedName("mediaId") private var mediaId: String? = null,

            @field:SerializedName("fileSize") private var fileSize:Long = -1,

            @field:SerializedName("isImage")  private var isImage: Boolean = false,

            @field:SerializedName("filePath") private var filePath: String? = null,

            @field:SerializedName("needActionMore") private var needActionMore: Boolean = true,

            private var progress: Int = 0,

            private var fileStatus: FileStatus = FileStatus.NOT_DOWNLOAD) : FileStatusInfo, Parcelable {


    fun setFileName(fileName: String?) {
        this.fileName = fileName
    }

    fun setFileSize(size: Long) {
        this.fileSize = size
    }

    fun setImage(image: Boolean) {
        isImage = image
    }

    fun setNeedActionMore(needActionMore: Boolean) {
        this.needActionMore = needActionMore
    }

    // Needs a non-empty name, a non-empty media id and a positive size. A size of 0, or the
    // default -1, makes the request invalid.
    fun isValid(): Boolean {
        return if (StringUtils.isEmpty(fileName)) {
            false
        } else if (StringUtils.isEmpty(mediaId)) {
            false
        } else 0L < fileSize
    }

    // The isImage flag wins. Otherwise the type taken from the name must be image or gif.
    fun isImageType(): Boolean {
        if (isImage) {
            return true
        }

        val type = fileType
        return FileData.FileType.File_Image == type || FileData.FileType.File_Gif == type
    }

    fun isGifType(): Boolean {
        val type = fileType
        return FileData.FileType.File_Gif == type
    }

    override fun getKeyId(): String? {
        return mediaId
    }

    override fun getName(): String? {
        return fileName
    }

    override fun getPath(): String? {
        return filePath
    }

    override fun setPath(filePath: String?) {
        this.filePath = filePath
    }

    override fun getSize(): Long {
        return fileSize
    }

    override fun getFileStatus() = fileStatus

    override fun setFileStatus(fileStatus: FileStatus) {
        this.fileStatus = fileStatus
    }


    override fun getMediaId() = mediaId

    override fun getProgress() = progress

    override fun setProgress(progress: Int) {
        this.progress = progress
    }

    override fun getFileType(): FileData.FileType {
        return FileData.getFileType(fileName)
    }

    override fun isNeedActionMore(): Boolean {
        return needActionMore
    }

    override fun describeContents() =  0

    // Fields are written in constructor order, with booleans as 1 or 0 and the status as its enum
    // name. createFromParcel reads them back in exactly this order, so reordering either side
    // shifts every later value.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fileName)
        dest.writeString(mediaId)
        dest.writeLong(fileSize)
        dest.writeInt(if (isImage) 1 else 0)
        dest.writeString(filePath)
        dest.writeInt(if (needActionMore) 1 else 0)
        dest.writeInt(progress)
        dest.writeString(fileStatus.name)
    }


    // The companion is named CREATOR so Android can find the Parcelable creator. valueOf rejects
    // any status name that is not in FileStatus. The non-null assertion holds because
    // writeToParcel always writes a name.
    companion object CREATOR : Parcelable.Creator<OpenFileDetailRequest> {
        override fun createFromParcel(parcel: Parcel): OpenFileDetailRequest {
            return OpenFileDetailRequest(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    FileStatus.valueOf(parcel.readString()!!))
        }

        override fun newArray(size: Int): Array<OpenFileDetailRequest?> {
            return arrayOfNulls(size)
        }
    }
}
