/*
 * Lists the three payload kinds a feed item can wrap.
 */
package com.belnonia.instrument.features.community.models

enum class FeedItemType {
    KIT,
    RECORDING,
    POST
}
