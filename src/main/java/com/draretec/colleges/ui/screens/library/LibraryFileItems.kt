/*
 * Supplies lazy-list content for library files: invoking it with a LazyListScope adds one card per
 * filtered file, with download status and click handling delegated to the view model.
 */
package com.draretec.colleges.ui.screens.library

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.draretec.colleges.data.models.LibraryFile
import com.draretec.colleges.ui.viewmodels.LibraryState
import com.draretec.colleges.ui.viewmodels.LibraryViewModel

class LibraryFileItems(
    private val filteredFiles: List<LibraryFile>,
    private val viewModel: LibraryViewModel,
    private val uiState: State<LibraryState>,
    private val context: Context
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.run {
            // Keys by file id so item state follows each file when filtering reorders the list;
            // duplicate ids would make Compose throw.
            items(
                count = filteredFiles.size,
                key = { filteredFiles[it].id }
            ) { index ->
                val file = filteredFiles[index]
                with(viewModel) {
                    LibraryFileCard(
                        file = file,
                        isDownloaded = isFileDownloaded(file),
                        downloadProgress = uiState.value.downloadProgress[file.id],
                        onFileClick = { downloadAndOpenFile(file, context) }
                    )
                }
            }
        }
    }
}
