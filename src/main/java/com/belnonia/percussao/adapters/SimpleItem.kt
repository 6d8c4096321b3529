/*
 * Holds a name with an integer image value; plain data with no behavior.
 */
package com.belnonia.percussao.adapters

data class SimpleItem(val name: String, val image: Int)
