package com.belnonia.instrument.core.storage

import kotlinx.serialization.Serializable

// Define o schema da resposta do upload para o R2
@Serializable
data class R2UploadResponse(val url: String)
