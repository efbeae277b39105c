/*
 * Groups media items under a label, with a count that is set on its own and a random identifier
 * for each instance.
 */
package com.selnotro.atwork.infrastructure.model.file

import java.util.ArrayList
import java.util.UUID

class MediaCollection {
    var label: String = ""

    var count = 0

    val items: MutableList<MediaItem> = ArrayList()

    private var identifier = UUID.randomUUID().toString()
}
