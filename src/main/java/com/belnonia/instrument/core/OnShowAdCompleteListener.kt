package com.belnonia.instrument.core

/**
 * Callers continue when this fires: after dismissal, failure, a skip, no ad, or a timeout.
 */
interface OnShowAdCompleteListener {

    /**
     * Method called when the ad is complete.
     */
    fun onShowAdComplete()
}
