/*
 * Content-type function that returns null for any item it is given.
 */
package com.draretec.colleges.ui.screens.exams

import kotlin.jvm.internal.Lambda

object ItemsDefaultContentType : Lambda<Void?>(1), Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
