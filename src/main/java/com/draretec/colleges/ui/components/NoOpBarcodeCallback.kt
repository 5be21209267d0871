package com.draretec.colleges.ui.components

/**
 * A no-op callback for barcode scanning
 */
internal object NoOpBarcodeCallback : (String) -> Unit {
    /**
     * Drops every value, for callers that need a (String) -> Unit but no reaction.
     */
    override fun invoke(barcode: String) {
        // Do nothing
    }
}
