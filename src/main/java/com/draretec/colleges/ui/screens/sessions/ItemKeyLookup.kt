package com.draretec.colleges.ui.screens.sessions

/** İndeksteki öğe için verilen anahtar fonksiyonunun sonucunu döndürür. */
class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException; key runs on every call.
     */
    override fun invoke(index: Int) = key(items[index])
}
