/*
 * Adapts a per-item key function into a lookup by index over items.
 */
package com.belnonia.instrument.features.create.edit

class PresetItemKeyLookup(
    private val key: (PresetSound) -> Any,
    private val items: List<PresetSound>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
