package com.draretec.colleges.utils

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

// ═══════════════════════════════════════════════════════════════════════════
// 🔲 BarcodeGenerator — QR Code / Code 128 Generation Utility
// جنرات QR من أي string باستخدام ZXing library
// ═══════════════════════════════════════════════════════════════════════════

object BarcodeGenerator {

    /**
     * Generate Code 128 barcode as a Bitmap.
     * Returns null on failure.
     */
    fun generateCode128Barcode(data: String, width: Int = 400, height: Int = 88): Bitmap? {
        return try {
            val writer = com.google.zxing.oned.Code128Writer()
            val hints = java.util.EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
            hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
            hints[EncodeHintType.MARGIN] = 1

            val bitMatrix = writer.encode(data, BarcodeFormat.CODE_128, width, height, hints)

            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            for (x in 0 until width) {
                for (y in 0 until height) {
                    bitmap.setPixel(x, y, if (bitMatrix[x, y]) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
                }
            }
            bitmap
        } catch (e: Exception) {
            // Also data that Code 128 cannot encode, such as Arabic letters or Arabic-Indic digits
            e.printStackTrace()
            null
        }
    }

    /**
     * Generate a QR Code Bitmap from the given data string.
     *
     * @param data The text/URL to encode in the QR code
     * @param size The width/height of the output bitmap in pixels (default 512)
     * @return A [Bitmap] with the QR code, or null if generation fails
     */
    fun generateQRCode(data: String, size: Int = 512): Bitmap? {
        return try {
            val writer = QRCodeWriter()
            val hints = java.util.EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
            hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
            hints[EncodeHintType.MARGIN] = 1

            val bitMatrix: BitMatrix = writer.encode(
                data,
                BarcodeFormat.QR_CODE,
                size,
                size,
                hints
            )

            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
            for (x in 0 until size) {
                for (y in 0 until size) {
                    bitmap.setPixel(
                        x, y,
                        if (bitMatrix[x, y]) android.graphics.Color.BLACK else android.graphics.Color.WHITE
                    )
                }
            }
            bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
            null
        }
    }
}
