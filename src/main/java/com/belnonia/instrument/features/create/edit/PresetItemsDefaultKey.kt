/*
 * Returns null for every item, whatever its value or type.
 */
package com.belnonia.instrument.features.create.edit

object PresetItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?) : Any? = null
}
