/*
 * Plain immutable value pairing an id with code, name and flag text.
 */
package com.draretec.colleges.ui.screens.profile

data class CountryCode(
    val id: String,
    val code: String,
    val name: String,
    val flag: String
)
