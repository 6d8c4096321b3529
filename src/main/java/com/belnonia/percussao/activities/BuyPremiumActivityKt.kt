/*
 * Holds the base plan ids matched against billing offer details.
 */
package com.belnonia.percussao.activities

const val PLAN_MONTHLY = "percussao-pro-plan-monthly"

const val PLAN_YEARLY = "percussao-pro-plan-yearly"
