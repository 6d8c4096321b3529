package com.belnonia.instrument.features.play.recordings

import kotlin.jvm.internal.Lambda

/** Maps a list index to the content type of the item at that index. */
class ItemContentTypeAt(
    private val contentType: (RecordingProjectMetadata) -> Nothing?,
    private val items: List<RecordingProjectMetadata>
): Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * The index must be within items; the result is always null, since contentType returns
     * Nothing?.
     */
    override fun invoke(it: Int): Any? {
        return contentType(items[it])
    }
}
