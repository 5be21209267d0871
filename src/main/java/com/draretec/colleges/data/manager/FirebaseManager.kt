package com.draretec.colleges.data.manager

/** The schedule screen's "reset" button calls this; the app keeps no Firestore listener, so there is no state to reset. */
class FirebaseManager {
    fun resetFirestoreState() {
        println("🔄 لا توجد حالة Firestore لإعادة تعيينها")
    }
}
