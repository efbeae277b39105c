package com.selnotro.atwork.infrastructure.model.file;

/**
 * A picture in the device's media store, as a picker lists it.
 */
public class ImageItem extends MediaItem {
}
