/*
 * Maps a grid index to the key computed for the kit at that index.
 */
package com.belnonia.instrument.shared

import com.belnonia.instrument.features.play.Kit

internal class KitsGridKeyAdapter(
    private val key: (Kit) -> Any,
    private val items: List<Kit>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
