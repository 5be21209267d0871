// Stand-in for the uCrop image-cropping library (com.yalantis:ucrop): the registry's only build
// (2.2.0-native) needs the old support library, which clashes with androidx. It keeps the members
// the app calls; its crop activity does no cropping and hands back the picked image as the result.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

class UCrop private constructor(private val source: Uri, private val destination: Uri) {
    class Options {
        fun setCircleDimmedLayer(v: Boolean) {}
        fun setShowCropGrid(v: Boolean) {}
        fun setCompressionQuality(v: Int) {}
        fun setHideBottomControls(v: Boolean) {}
        fun setFreeStyleCropEnabled(v: Boolean) {}
        fun setShowCropFrame(v: Boolean) {}
        fun setToolbarTitle(v: String?) {}
        fun setToolbarColor(v: Int) {}
        fun setStatusBarColor(v: Int) {}
        fun setToolbarWidgetColor(v: Int) {}
        fun setDimmedLayerColor(v: Int) {}
        fun setCropFrameColor(v: Int) {}
        fun setCropGridColor(v: Int) {}
    }

    fun withAspectRatio(x: Float, y: Float) = this
    fun withMaxResultSize(width: Int, height: Int) = this
    fun withOptions(options: Options) = this
    fun getIntent(context: Context): Intent = Intent(context, UCropActivity::class.java)
        .putExtra(EXTRA_INPUT_URI, source).putExtra(EXTRA_OUTPUT_URI, destination)

    companion object {
        const val RESULT_ERROR = 96
        const val EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri"
        const val EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri"
        const val EXTRA_ERROR = "com.yalantis.ucrop.Error"
        fun of(source: Uri, destination: Uri) = UCrop(source, destination)
        @Suppress("DEPRECATION")
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)
        @Suppress("DEPRECATION")
        fun getError(intent: Intent): Throwable? = intent.getSerializableExtra(EXTRA_ERROR) as? Throwable
    }
}

/** Copies the picked image to the destination unchanged and returns it. */
class UCropActivity : Activity() {
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)
        val destination = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)
        try {
            contentResolver.openInputStream(source!!)!!.use { input ->
                contentResolver.openOutputStream(destination!!)!!.use { input.copyTo(it) }
            }
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination))
        } catch (e: Exception) {
            setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
        }
        finish()
    }
}
