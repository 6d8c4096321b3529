package com.belnonia.instrument.features.premium

private const val TAG = "PremiumRepository"
