/*
 * Wraps a QR config reply; qr_config and message may be absent.
 */
package com.draretec.colleges.data.api

data class QRConfigResponse(
    val success: Boolean,
    val qr_config: QRConfig? = null,
    val message: String? = null
)
