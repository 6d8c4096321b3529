/*
 * Declares a private top-level Long constant, COUNTER_TIME, equal to 5, visible only inside this
 * file.
 */
package com.belnonia.percussao.activities

private const val COUNTER_TIME = 5L
