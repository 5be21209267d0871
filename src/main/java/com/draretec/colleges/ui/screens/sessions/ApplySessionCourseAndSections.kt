/*
 * Fills in the edit form's course and section choices from a session once the edit options have
 * loaded, touching only selections the user has not yet made. The server-returned session in
 * sessionInfo is preferred over the passed-in one. The course is matched by title. Sections come
 * from the session's comma-separated id list, or else from its section names matched against the
 * option list.
 */
package com.draretec.colleges.ui.screens.sessions

import androidx.compose.runtime.MutableState
import com.draretec.colleges.data.api.SessionEditOptionsResponse
import com.draretec.colleges.data.models.Session

internal fun applySessionCourseAndSections(
    session: Session,
    editOptions: MutableState<SessionEditOptionsResponse?>,
    sessionInfo: MutableState<Session?>,
    selectedCourseId: MutableState<String?>,
    selectedSectionIds: MutableState<List<String>>
) {
    // Nothing is filled until editOptions holds a value.
    val options = editOptions.value ?: return
    val effectiveSession = sessionInfo.value ?: session

    // An already chosen course is never overwritten, and a title with no match leaves the course
    // null.
    if (selectedCourseId.value == null && effectiveSession.courseName != null) {
        val course = options.courses?.firstOrNull { it.title == effectiveSession.courseName }
        selectedCourseId.value = course?.id
    }

    if (selectedSectionIds.value.isEmpty()) {
        // Splits, trims and drops blanks, so " 3, ,5" becomes ["3","5"].
        val currentIds = effectiveSession.sectionIds
            ?.split(",")
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            .orEmpty()

        if (currentIds.isNotEmpty()) {
            selectedSectionIds.value = currentIds
        } else {
            val sectionName = effectiveSession.sectionName
            if (!sectionName.isNullOrEmpty()) {
                // Section names may be joined by the Arabic "و" or the Arabic comma
                val sectionNames = sectionName
                    .replace(" و ", ",")
                    .replace("،", ",")
                    .replace(" و", ",")
                    .split(",")
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }

                // A section matches if its name equals the whole trimmed text or any single split
                // name, so "A و B" matches sections named "A" and "B".
                val matchedIds = options.sections?.filter { section ->
                    section.name == sectionName.trim() || sectionNames.any { name -> name == section.name }
                }?.map { it.id }.orEmpty()

                // When nothing matches, the section selection stays empty.
                if (matchedIds.isNotEmpty()) {
                    selectedSectionIds.value = matchedIds
                }
            }
        }
    }
}
