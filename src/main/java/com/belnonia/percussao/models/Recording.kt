/*
 * Mutable data holder for a recording's file name and its background-mix flag.
 */
package com.belnonia.percussao.models

class Recording (
    var fileName: String,
    var hasBackgroundMix: Boolean
) {

}
