package com.belnonia.instrument.features.notifications
