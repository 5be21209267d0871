/*
 * Binds two native string getters, each taking a package name, to the loaded "secrets" library.
 */
package com.draretec.colleges

class Secrets {
    external fun getAES_KEY(packageName: String): String
    external fun getQR_SALT(packageName: String): String

    companion object {
        init {
            System.loadLibrary("secrets")
        }
    }
}
