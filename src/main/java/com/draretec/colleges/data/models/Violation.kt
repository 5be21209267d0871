/*
 * Holds one violation record: its type and timestamp as strings, plus details, which default to
 * null.
 */
package com.draretec.colleges.data.models

data class Violation(
    val type: String,
    val timestamp: String,
    val details: String? = null
)
