/*
 * Wraps the edit-session dialog body in a styled card. It holds every piece of dialog state and
 * every callback its caller supplies, and when invoked as a composable it forwards them unchanged
 * to EditSessionDialogBody inside that card. The MutableState holders are shared with the caller,
 * so changes the body makes to selections, the date, or the loading and error flags are seen by
 * anyone holding the same objects. Only the card's look is decided here; the content and the save
 * behaviour live in the body.
 */
package com.draretec.colleges.ui.screens.sessions

import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.draretec.colleges.data.api.CourseOption
import com.draretec.colleges.data.api.SectionOption
import com.draretec.colleges.data.api.SessionEditOptionsResponse
import com.draretec.colleges.data.models.Session
import com.draretec.colleges.ui.viewmodels.SessionsViewModel
import java.util.Date

/**
 * Keeps its constructor values only to pass them on and has no state of its own, so a new dialog
 * field has to be added both here and in the call to EditSessionDialogBody.
 */
class EditSessionDialogContent(
    private val colorScheme: ColorScheme,
    private val onDismiss: () -> Unit,
    private val isLoadingSessionInfo: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val session: Session,
    private val customDate: MutableState<Date?>,
    private val context: Context,
    private val selectedDepartmentName: MutableState<String?>,
    private val sessionInfo: MutableState<Session?>,
    private val departments: List<String>,
    private val selectedStageName: MutableState<String?>,
    private val selectedCourseId: MutableState<String?>,
    private val selectedSectionIds: MutableState<List<String>>,
    private val stages: List<String>,
    private val filteredCourses: List<CourseOption>,
    private val editOptions: MutableState<SessionEditOptionsResponse?>,
    private val sectionsOptions: List<SectionOption>,
    private val filteredSections: List<SectionOption>,
    private val viewModel: SessionsViewModel,
    private val isLoading: MutableState<Boolean>,
    private val originalStartTime: MutableState<Date?>,
    private val originalEndTime: MutableState<Date?>,
    private val selectedShift: MutableState<String?>,
    private val selectedLectureType: MutableState<String?>,
    private val onSuccess: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // One shape object is reused for the border, the shadow and the card itself, so all three
        // use the same 16 dp corners.
        val shape = RoundedCornerShape(16.dp)
        // The card takes the full width and 90% of the height its parent offers. The modifier
        // shadow with a faint black spot color is drawn in addition to the card's own 2 dp
        // elevation.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.9f)
                .border(1.5.dp, colorScheme.outline.copy(alpha = 0.2f), shape)
                .shadow(
                    elevation = 4.dp,
                    shape = shape,
                    spotColor = Color.Black.copy(alpha = 0.1f)
                ),
            shape = shape,
            colors = CardDefaults.cardColors(containerColor = colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            // Each argument is passed by name with the same value, so the body reads and writes
            // the very same state holders this class received.
            EditSessionDialogBody(
                colorScheme = colorScheme,
                onDismiss = onDismiss,
                isLoadingSessionInfo = isLoadingSessionInfo,
                errorMessage = errorMessage,
                session = session,
                customDate = customDate,
                context = context,
                selectedDepartmentName = selectedDepartmentName,
                sessionInfo = sessionInfo,
                departments = departments,
                selectedStageName = selectedStageName,
                selectedCourseId = selectedCourseId,
                selectedSectionIds = selectedSectionIds,
                stages = stages,
                filteredCourses = filteredCourses,
                editOptions = editOptions,
                sectionsOptions = sectionsOptions,
                filteredSections = filteredSections,
                viewModel = viewModel,
                isLoading = isLoading,
                originalStartTime = originalStartTime,
                originalEndTime = originalEndTime,
                selectedShift = selectedShift,
                selectedLectureType = selectedLectureType,
                onSuccess = onSuccess
            )
        }
    }
}
