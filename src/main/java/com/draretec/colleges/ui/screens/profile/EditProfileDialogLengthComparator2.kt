package com.draretec.colleges.ui.screens.profile

// Orders strings from longest to shortest
class EditProfileDialogLengthComparator2 : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        // Arguments are swapped to get descending order; equal lengths compare as zero.
        return compareValues(b.length, a.length)
    }
}
