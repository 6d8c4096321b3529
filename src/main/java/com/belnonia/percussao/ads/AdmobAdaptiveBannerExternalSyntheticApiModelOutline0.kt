package com.belnonia.percussao.ads
