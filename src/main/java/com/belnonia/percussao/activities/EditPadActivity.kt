/*
 * Declares an activity that adds no members, inheriting all behavior from l_2.
 */
package com.belnonia.percussao.activities

import r5.l_2

class EditPadActivity : l_2()
