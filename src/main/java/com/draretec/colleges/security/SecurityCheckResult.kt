package com.draretec.colleges.security

/**
 * Security check result data class
 */
data class SecurityCheckResult(
    val isSecure: Boolean,
    val issues: List<String>
)
