/*
 * Prints a console line whose label depends only on whether imagePath is null.
 */
package com.draretec.colleges.ui.screens.profile

class ProfileImageLoadLogger : Function1<String?, Unit> {
    override fun invoke(imagePath: String?) {
        println("ProfileScreen: تم تحميل الصورة: ${if (imagePath != null) "محفوظة محلياً" else "افتراضية"}")
    }
}
