/*
 * Draws the body of a session-editing dialog as three stacked parts: a fixed title row, a middle
 * region that shows either a loading spinner or a scrollable form, and a fixed row of cancel and
 * save buttons. The form edits a date and a cascade of department, stage, course and section
 * choices. All of these are MutableState holders owned by the caller, so each pick writes straight
 * back into the caller's state and recomposes it. The ColumnScope extension at the end builds a
 * fresh EditSessionDialogColumnContent from its arguments on each composition and calls Content;
 * the save button passes the same holders on to EditSessionSaveAction.
 */
package com.draretec.colleges.ui.screens.sessions

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draretec.colleges.data.api.CourseOption
import com.draretec.colleges.data.api.SectionOption
import com.draretec.colleges.data.api.SessionEditOptionsResponse
import com.draretec.colleges.data.models.Session
import com.draretec.colleges.ui.viewmodels.SessionsViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Carries the caller's state holders and option lists for one composition and keeps no state of
 * its own, so a new instance on every recomposition loses nothing. The remember calls inside
 * Content keep their values because Compose ties them to their position in the composition, not to
 * this object. Of the holders, customDate, selectedDepartmentName, selectedStageName,
 * selectedCourseId and selectedSectionIds are the ones written here.
 */
private class EditSessionDialogColumnContent(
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
    /**
     * Takes the enclosing column's scope, so it must be called from inside a Column. The outer
     * layout fills the space it is given and splits it into header, weighted middle and button
     * row, which keeps the buttons visible however long the form grows.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content(scope: ColumnScope) {
        // Brings the caller's ColumnScope in as receiver; the weight modifiers further down still
        // resolve against the nearest enclosing Column, which is the one opened on the next line.
        with(scope) {
      Column(
          modifier = Modifier
              .fillMaxSize()
              .padding(16.dp)
      ) {
          // Title
          Row(
              modifier = Modifier.fillMaxWidth(),
              horizontalArrangement = Arrangement.SpaceBetween,
              verticalAlignment = Alignment.CenterVertically
          ) {
              // Each Text sets right-to-left direction explicitly in its style rather than relying
              // on the surrounding layout direction.
              Text(
                  text = "تعديل الجلسة",
                  fontSize = 20.sp,
                  fontWeight = FontWeight.Bold,
                  color = colorScheme.onSurface,
                  style = TextStyle(textDirection = TextDirection.Rtl)
              )
              // Closing only calls the caller's onDismiss; nothing here resets the shared holders,
              // so whatever was picked stays in them.
              IconButton(onClick = onDismiss) {
                  Icon(Icons.Default.Close,
                      contentDescription = "إغلاق",
                      tint = colorScheme.onSurfaceVariant)
              }
          }

          Divider(modifier = Modifier.padding(vertical = 8.dp))

          // While session details load, the form is replaced by a centred spinner. Its weight(1f)
          // claims the same leftover height the form would, so the title and buttons do not move
          // when loading ends.
          if (isLoadingSessionInfo.value) {
              Box(
                  modifier = Modifier
                      .fillMaxWidth()
                      .weight(1f),
                  contentAlignment = Alignment.Center
              ) {
                  Column(horizontalAlignment = Alignment.CenterHorizontally) {
                      CircularProgressIndicator(color = colorScheme.primary)
                      Spacer(modifier = Modifier.height(16.dp))
                      Text(
                          "جاري تحميل تفاصيل الجلسة...",
                          color = colorScheme.onSurface,
                          style = TextStyle(textDirection = TextDirection.Rtl)
                      )
                  }
              }
          } else {
              // weight(1f) caps the form at the height left between header and buttons, and
              // verticalScroll lets its content run past that. The scroll state is remembered
              // inside this branch, so it starts at the top again whenever the loading branch has
              // replaced this column.
              Column(
                  modifier = Modifier
                      .weight(1f)
                      .verticalScroll(rememberScrollState())
              ) {
                  // Error message
                  if (errorMessage.value != null) {
                      // Shown only while errorMessage holds a value; setting it back to null
                      // removes the card on the next recomposition.
                      Card(
                          modifier = Modifier
                              .fillMaxWidth()
                              .padding(bottom = 16.dp)
                              .border(1.5.dp, colorScheme.error.copy(alpha = 0.3f), RoundedCornerShape(12.dp))
                              .shadow(
                                  elevation = 2.dp,
                                  shape = RoundedCornerShape(12.dp),
                                  spotColor = Color.Black.copy(alpha = 0.05f)
                              ),
                          shape = RoundedCornerShape(12.dp),
                          colors = CardDefaults.cardColors(
                              containerColor = colorScheme.errorContainer
                          ),
                          elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                      ) {
                          // The elvis fallback only satisfies the nullable type, since the
                          // enclosing check has already required a value.
                          Text(
                              text = errorMessage.value ?: "",
                              modifier = Modifier.padding(12.dp),
                              color = colorScheme.error,
                              fontSize = 14.sp,
                              style = TextStyle(textDirection = TextDirection.Rtl)
                          )
                      }
                  }

                  // Current session info
                  Card(
                      modifier = Modifier
                          .fillMaxWidth()
                          .padding(bottom = 16.dp)
                          .border(1.5.dp, colorScheme.outline.copy(alpha = 0.2f), RoundedCornerShape(12.dp))
                          .shadow(
                              elevation = 2.dp,
                              shape = RoundedCornerShape(12.dp),
                              spotColor = Color.Black.copy(alpha = 0.05f)
                          ),
                      shape = RoundedCornerShape(12.dp),
                      colors = CardDefaults.cardColors(
                          containerColor = colorScheme.surfaceVariant
                      ),
                      elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                  ) {
                      Column(modifier = Modifier.padding(12.dp)) {
                          Text(
                              text = "الجلسة الحالية",
                              fontSize = 14.sp,
                              fontWeight = FontWeight.Bold,
                              color = colorScheme.onSurfaceVariant,
                              style = TextStyle(textDirection = TextDirection.Rtl)
                          )
                      }
                  }

                  // Date selection
                  Text(
                      text = "التاريخ *",
                      modifier = Modifier.padding(bottom = 8.dp),
                      fontSize = 16.sp,
                      fontWeight = FontWeight.Medium,
                      color = colorScheme.onSurface,
                      style = TextStyle(textDirection = TextDirection.Rtl)
                  )

                  // Local flag that drives the LaunchedEffect below; remember keeps it across
                  // recompositions, but it is dropped whenever the loading branch replaces the
                  // form.
                  var showDatePicker by remember { mutableStateOf(false) }

                  // Formats with a fixed pattern and Locale.US, so digits stay Latin whatever the
                  // device locale; a null date gives an empty field. For example, day 5 of the
                  // third month is shown with "-03-05" at its end.
                  val dateText = customDate.value?.let { date ->
                      SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
                  } ?: ""

                  // readOnly together with an ignored onValueChange means typing cannot change the
                  // date; only the calendar icon, by raising showDatePicker, leads to a new value.
                  OutlinedTextField(
                      value = dateText,
                      onValueChange = {},
                      modifier = Modifier.fillMaxWidth(),
                      readOnly = true,
                      textStyle = TextStyle(textDirection = TextDirection.Rtl),
                      label = { Text("تاريخ الجلسة", color = colorScheme.onSurfaceVariant) },
                      trailingIcon = {
                          IconButton(onClick = { showDatePicker = true }) {
                              Icon(
                                  Icons.Default.DateRange,
                                  contentDescription = "اختر التاريخ",
                                  tint = colorScheme.primary
                              )
                          }
                      },
                      colors = OutlinedTextFieldDefaults.colors(
                          focusedTextColor = colorScheme.onSurface,
                          unfocusedTextColor = colorScheme.onSurface,
                          focusedBorderColor = colorScheme.primary,
                          unfocusedBorderColor = colorScheme.outline
                      )
                  )

                  // Opens the platform date picker when requested
                  LaunchedEffect(showDatePicker) {
                      // The effect reruns whenever the flag changes, in either direction, but only
                      // the true case opens a dialog. Resetting the flag to false after a pick or
                      // a dismiss is what lets the next icon tap change the key again and reopen
                      // the picker.
                      if (showDatePicker) {
                          val calendar = Calendar.getInstance()
                          // Seeds the picker with the current choice, or with today when no date
                          // is set yet.
                          customDate.value?.let { calendar.time = it }
                          // The platform dialog uses zero-based months, as Calendar does, so
                          // values pass between them unchanged: picking March arrives as month 2,
                          // is stored as month 2, and is formatted above as 03.
                          DatePickerDialog(
                              context,
                              { _, year, month, dayOfMonth ->
                                  val selected = Calendar.getInstance()
                                  // set(year, month, day) changes only the date fields, so the
                                  // stored Date keeps the hour, minute and second of the moment
                                  // the pick was made.
                                  selected.set(year, month, dayOfMonth)
                                  // Writing the caller's holder recomposes this form with the new
                                  // text and feeds the save button's enabled check.
                                  customDate.value = selected.time
                                  showDatePicker = false
                              },
                              calendar.get(Calendar.YEAR),
                              calendar.get(Calendar.MONTH),
                              calendar.get(Calendar.DAY_OF_MONTH)
                          ).apply {
                              // Covers cancel, back and tapping outside, which never reach the
                              // date callback. Without it the flag would stay true, and later taps
                              // on the icon would not change the effect key, so the dialog would
                              // not reopen.
                              setOnDismissListener { showDatePicker = false }
                          }.show()
                      }
                  }

                  Spacer(modifier = Modifier.height(16.dp))

                  // Department dropdown
                  Text(
                      text = "القسم *",
                      modifier = Modifier.padding(bottom = 8.dp),
                      fontSize = 16.sp,
                      fontWeight = FontWeight.Medium,
                      color = colorScheme.onSurface,
                      style = TextStyle(textDirection = TextDirection.Rtl)
                  )

                  // Expansion flag for the department menu only; the box toggles it on anchor
                  // taps, and a pick or a dismiss clears it.
                  var departmentExpanded by remember { mutableStateOf(false) }

                  ExposedDropdownMenuBox(
                      expanded = departmentExpanded,
                      onExpandedChange = { departmentExpanded = it }
                  ) {
                      // Read-only field used as the menu anchor: menuAnchor lets the box place the
                      // menu under it and toggle it when the field is tapped.
                      OutlinedTextField(
                          value = selectedDepartmentName.value ?: "",
                          onValueChange = {},
                          trailingIcon = {
                              ExposedDropdownMenuDefaults.TrailingIcon(expanded = departmentExpanded)
                          },
                          modifier = Modifier
                              .fillMaxWidth()
                              .menuAnchor(),
                          readOnly = true
                      )
                      ExposedDropdownMenu(
                          expanded = departmentExpanded,
                          onDismissRequest = { departmentExpanded = false }
                      ) {
                          // Choosing a department, even the same one again, clears stage, course
                          // and sections, so no lower choice made under the earlier department
                          // survives. The save button then stays disabled until those are picked
                          // again.
                          departments.forEach { dept ->
                              DropdownMenuItem(
                                  text = { Text(dept) },
                                  onClick = {
                                      selectedDepartmentName.value = dept
                                      selectedStageName.value = null
                                      selectedCourseId.value = null
                                      selectedSectionIds.value = emptyList()
                                      departmentExpanded = false
                                  }
                              )
                          }
                      }
                  }

                  Spacer(modifier = Modifier.height(16.dp))

                  // Stage dropdown
                  Text(
                      text = "المرحلة *",
                      modifier = Modifier.padding(bottom = 8.dp),
                      fontSize = 16.sp,
                      fontWeight = FontWeight.Medium,
                      color = colorScheme.onSurface,
                      style = TextStyle(textDirection = TextDirection.Rtl)
                  )

                  // Separate flag, so at most one of the four menus is driven by each flag and
                  // opening one does not open another.
                  var stageExpanded by remember { mutableStateOf(false) }

                  ExposedDropdownMenuBox(
                      expanded = stageExpanded,
                      onExpandedChange = { stageExpanded = it }
                  ) {
                      OutlinedTextField(
                          value = selectedStageName.value ?: "",
                          onValueChange = {},
                          trailingIcon = {
                              ExposedDropdownMenuDefaults.TrailingIcon(expanded = stageExpanded)
                          },
                          modifier = Modifier
                              .fillMaxWidth()
                              .menuAnchor(),
                          readOnly = true
                      )
                      ExposedDropdownMenu(
                          expanded = stageExpanded,
                          onDismissRequest = { stageExpanded = false }
                      ) {
                          // A new stage clears course and sections but keeps the department.
                          // Example: department A, stage 2, course X, sections [s1]; picking stage
                          // 3 leaves department A, stage 3, course null and an empty section list.
                          stages.forEach { stage ->
                              DropdownMenuItem(
                                  text = { Text(stage) },
                                  onClick = {
                                      selectedStageName.value = stage
                                      selectedCourseId.value = null
                                      selectedSectionIds.value = emptyList()
                                      stageExpanded = false
                                  }
                              )
                          }
                      }
                  }

                  Spacer(modifier = Modifier.height(16.dp))

                  // Course dropdown
                  Text(
                      text = "المادة *",
                      modifier = Modifier.padding(bottom = 8.dp),
                      fontSize = 16.sp,
                      fontWeight = FontWeight.Medium,
                      color = colorScheme.onSurface,
                      style = TextStyle(textDirection = TextDirection.Rtl)
                  )

                  var courseExpanded by remember { mutableStateOf(false) }

                  ExposedDropdownMenuBox(
                      expanded = courseExpanded,
                      onExpandedChange = { courseExpanded = it }
                  ) {
                      // Shows the title of the course whose id matches the selection within
                      // filteredCourses. When the id is null, or is not in that list, the field is
                      // blank even though selectedCourseId may still hold a value.
                      val selectedCourseName = filteredCourses.find { it.id == selectedCourseId.value }?.title ?: ""
                      OutlinedTextField(
                          value = selectedCourseName,
                          onValueChange = {},
                          trailingIcon = {
                              ExposedDropdownMenuDefaults.TrailingIcon(expanded = courseExpanded)
                          },
                          modifier = Modifier
                              .fillMaxWidth()
                              .menuAnchor(),
                          readOnly = true
                      )
                      ExposedDropdownMenu(
                          expanded = courseExpanded,
                          onDismissRequest = { courseExpanded = false }
                      ) {
                          // Picking a course only sets its id and closes the menu; unlike the
                          // department and stage menus, it leaves the chosen sections in place.
                          filteredCourses.forEach { course ->
                              DropdownMenuItem(
                                  text = { Text(course.title) },
                                  onClick = {
                                      selectedCourseId.value = course.id
                                      courseExpanded = false
                                  }
                              )
                          }
                      }
                  }

                  Spacer(modifier = Modifier.height(16.dp))

                  // Sections dropdown (multiple selection)
                  Text(
                      text = "الشعب *",
                      modifier = Modifier.padding(bottom = 8.dp),
                      fontSize = 16.sp,
                      fontWeight = FontWeight.Medium,
                      color = colorScheme.onSurface,
                      style = TextStyle(textDirection = TextDirection.Rtl)
                  )

                  var sectionsExpanded by remember { mutableStateOf(false) }

                  ExposedDropdownMenuBox(
                      expanded = sectionsExpanded,
                      onExpandedChange = { sectionsExpanded = it }
                  ) {
                      // Names come from the full sectionsOptions list, not filteredSections, so a
                      // chosen id outside the filtered list still appears here. They follow
                      // sectionsOptions order, not pick order, and ids that match no option are
                      // silently left out: options A (id 1) and B (id 2) with selection [2, 1]
                      // render as "A، B".
                      val selectedSectionNames = sectionsOptions
                          .filter { it.id in selectedSectionIds.value }
                          .joinToString("، ") { it.name }
                      OutlinedTextField(
                          value = selectedSectionNames,
                          onValueChange = {},
                          trailingIcon = {
                              ExposedDropdownMenuDefaults.TrailingIcon(expanded = sectionsExpanded)
                          },
                          modifier = Modifier
                              .fillMaxWidth()
                              .menuAnchor(),
                          readOnly = true
                      )
                      ExposedDropdownMenu(
                          expanded = sectionsExpanded,
                          onDismissRequest = { sectionsExpanded = false }
                      ) {
                          // The menu offers only filteredSections, and no item click closes it, so
                          // several sections can be toggled in one opening.
                          filteredSections.forEach { section ->
                              val isSelected = section.id in selectedSectionIds.value
                              // isSelected was read when this item was composed, and the click
                              // below decides between removing and adding from that value.
                              DropdownMenuItem(
                                  text = {
                                      Row(verticalAlignment = Alignment.CenterVertically) {
                                          // With onCheckedChange set to null the checkbox only
                                          // shows state; the item's onClick does all the toggling.
                                          Checkbox(checked = isSelected, onCheckedChange = null)
                                          Text(section.name, modifier = Modifier.padding(start = 8.dp))
                                      }
                                  },
                                  onClick = {
                                      val currentList = selectedSectionIds.value
                                      selectedSectionIds.value = if (isSelected) {
                                          // Removing filters out every copy of the id, so the
                                          // section is deselected even if it was listed twice.
                                          currentList.filter { it != section.id }
                                      } else {
                                          // Appends at the end, so the stored list keeps the order
                                          // in which sections were picked.
                                          currentList + section.id
                                      }
                                  }
                              )
                          }
                      }
                  }
              }
          }

          Divider(modifier = Modifier.padding(vertical = 8.dp))

          // Action buttons
          Row(
              modifier = Modifier.fillMaxWidth(),
              horizontalArrangement = Arrangement.SpaceBetween
          ) {
              // Cancel calls the same onDismiss as the close icon in the title row.
              OutlinedButton(
                  onClick = onDismiss,
                  modifier = Modifier.weight(1f),
                  colors = ButtonDefaults.outlinedButtonColors(
                      contentColor = colorScheme.onSurface
                  )
              ) {
                  Text("إلغاء", color = colorScheme.onSurface)
              }

              Spacer(modifier = Modifier.width(8.dp))

              // The save action receives the state holders themselves rather than their current
              // values, along with the session and the original start and end times, shift and
              // lecture type, which this form shows no control for; it is built anew on each
              // recomposition. Saving is enabled only when no save is running and every required
              // field is set: isNullOrEmpty treats an empty string like null, and an empty section
              // list also blocks it.
              Button(
                  onClick = EditSessionSaveAction(session, viewModel, customDate, selectedDepartmentName,
                      selectedStageName, selectedCourseId, selectedSectionIds, isLoading, errorMessage, sessionInfo,
                      originalStartTime, originalEndTime, selectedShift, selectedLectureType, onSuccess),
                  modifier = Modifier.weight(1f),
                  enabled = !isLoading.value &&
                          customDate.value != null &&
                          !selectedDepartmentName.value.isNullOrEmpty() &&
                          !selectedStageName.value.isNullOrEmpty() &&
                          !selectedCourseId.value.isNullOrEmpty() &&
                          selectedSectionIds.value.isNotEmpty(),
                  colors = ButtonDefaults.buttonColors(
                      containerColor = colorScheme.primary,
                      contentColor = colorScheme.onPrimary,
                      disabledContainerColor = colorScheme.surfaceVariant,
                      disabledContentColor = colorScheme.onSurfaceVariant
                  )
              ) {
                  // While isLoading is true the label becomes a small spinner, and because the
                  // enabled check also reads isLoading, the button cannot be tapped again until
                  // the save finishes.
                  if (isLoading.value) {
                      // Only the height is fixed, at 20 dp, so the spinner stays small enough to
                      // sit inside the button.
                      CircularProgressIndicator(
                          modifier = Modifier.height(20.dp),
                          color = colorScheme.onPrimary,
                          strokeWidth = 2.dp
                      )
                  } else {
                      Text("حفظ")
                  }
              }
          }
      }
        }
    }
}

/** The body of the edit-session card, drawn by [EditSessionDialogColumnContent]. */
@Composable
internal fun ColumnScope.EditSessionDialogBody(
    colorScheme: ColorScheme,
    onDismiss: () -> Unit,
    isLoadingSessionInfo: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    session: Session,
    customDate: MutableState<Date?>,
    context: Context,
    selectedDepartmentName: MutableState<String?>,
    sessionInfo: MutableState<Session?>,
    departments: List<String>,
    selectedStageName: MutableState<String?>,
    selectedCourseId: MutableState<String?>,
    selectedSectionIds: MutableState<List<String>>,
    stages: List<String>,
    filteredCourses: List<CourseOption>,
    editOptions: MutableState<SessionEditOptionsResponse?>,
    sectionsOptions: List<SectionOption>,
    filteredSections: List<SectionOption>,
    viewModel: SessionsViewModel,
    isLoading: MutableState<Boolean>,
    originalStartTime: MutableState<Date?>,
    originalEndTime: MutableState<Date?>,
    selectedShift: MutableState<String?>,
    selectedLectureType: MutableState<String?>,
    onSuccess: () -> Unit
) = EditSessionDialogColumnContent(colorScheme, onDismiss, isLoadingSessionInfo, errorMessage, session, customDate,
    context, selectedDepartmentName, sessionInfo, departments, selectedStageName, selectedCourseId, selectedSectionIds,
    stages, filteredCourses, editOptions, sectionsOptions, filteredSections, viewModel, isLoading, originalStartTime,
    originalEndTime, selectedShift, selectedLectureType, onSuccess).Content(this)
