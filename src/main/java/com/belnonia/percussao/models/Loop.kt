/*
 * Mutable data holder for a loop's path, name, cover URL and audio URL.
 */
package com.belnonia.percussao.models

class Loop(
    var path: String,
    var name: String,
    var coverURL: String,
    var audioURL: String
) {
}
