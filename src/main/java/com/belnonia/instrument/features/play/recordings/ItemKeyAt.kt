package com.belnonia.instrument.features.play.recordings

import kotlin.jvm.internal.Lambda

/** Maps a list index to the key of the item at that index. */
class ItemKeyAt(
    private val key: (RecordingProjectMetadata) -> String,
    private val items: List<RecordingProjectMetadata>
): Lambda<Any>(1), Function1<Int, Any> {
    /**
     * Compose needs unique keys, so key must give distinct values; the index must be within items.
     */
    override fun invoke(it: Int): Any {
        return key(items[it])
    }
}
