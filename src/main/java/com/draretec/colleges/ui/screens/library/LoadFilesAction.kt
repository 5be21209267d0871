package com.draretec.colleges.ui.screens.library

import com.draretec.colleges.ui.viewmodels.LibraryViewModel

/**
 * تحميل الملفات.
 *
 * @property viewModel نموذج المكتبة.
 */
internal class LoadFilesAction(private val viewModel: LibraryViewModel) : () -> Unit {
    /**
     * تنفيذ.
     */
    override fun invoke() {
        // Lets the file load be passed wherever a () -> Unit is expected.
        viewModel.loadFiles()
    }
}
