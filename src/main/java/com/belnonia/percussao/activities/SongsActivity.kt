/*
 * Declares an activity that adds no members, inheriting all behavior from b0_2.
 */
package com.belnonia.percussao.activities

import r5.b0_2

class SongsActivity : b0_2()
