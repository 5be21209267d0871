/*
 * A no-argument callback bound to one session. It asks the view model to reload that session's
 * attendance by id, then closes the edit dialog.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.models.Session
import com.draretec.colleges.ui.viewmodels.SessionsViewModel

/**
 * إعادة تحميل بيانات الحضور (دالة من فئة منفصلة)
 */
internal class ReloadSessionAttendance(
    private val viewModel: SessionsViewModel,
    private val session: Session,
    private val showEditDialog: MutableState<Boolean>
) : () -> Unit
{
    override fun invoke()
    {
        // The reload is requested before the dialog flag is cleared.
        viewModel.loadSessionAttendance(session.id)
        setShowEditDialog(showEditDialog, false)
    }
}
