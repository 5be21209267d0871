/*
 * Nullable id and name pair for ProfileData's university and department fields.
 */
package com.draretec.colleges.ui.screens.profile

data class SimpleEntity(val id: String? = null, val name: String? = null)
