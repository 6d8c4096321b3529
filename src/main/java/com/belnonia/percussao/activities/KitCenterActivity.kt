/*
 * Declares an activity that adds no members, inheriting all behavior from y_2.
 */
package com.belnonia.percussao.activities

import r5.y_2

class KitCenterActivity : y_2()
