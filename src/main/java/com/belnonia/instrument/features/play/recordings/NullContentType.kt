package com.belnonia.instrument.features.play.recordings

import kotlin.jvm.internal.Lambda

/** Content type of every recording item: none. */
object NullContentType: Lambda<Nothing?>(1), Function1<RecordingProjectMetadata, Nothing?> {
    /**
     * Every recording gets the same null content type, so all cards share one type.
     */
    override fun invoke(instance: RecordingProjectMetadata): Nothing? {
        return null
    }
}
