package com.belnonia.percussao.adapters

/** One premium feature, as PremiumFeatureAdapter lists it. */
class Feature(val name: String)
