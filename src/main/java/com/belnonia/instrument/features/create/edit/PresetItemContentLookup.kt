/*
 * Adapts a per-item contentType function into a lookup by index over items.
 */
package com.belnonia.instrument.features.create.edit

class PresetItemContentLookup(
    private val contentType: (PresetSound) -> Any?,
    private val items: List<PresetSound>,
) : (Int) -> Any? {
    override fun invoke(index: Int) : Any? = contentType(items[index])
}
