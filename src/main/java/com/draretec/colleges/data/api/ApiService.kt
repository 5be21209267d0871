/*
 * Declares the Retrofit contract through which the app reaches its backend: authentication,
 * profile, schedule, exams, session and exam attendance, leaves, attendance statistics and
 * exports, closed sessions, lecture creation and the file library. Almost every call targets "."
 * (the Retrofit base URL itself) and names its route in an Api-Route header, so requests differ by
 * that header and their parameters rather than by URL path. Several routes carry more than one
 * operation and pick it with an "action" value, sent in the query string for LEAVES and
 * GET_EXAM_MEDIA and as a form field for EXPORT_SESSIONS_API and LIBRARY. Every method is a
 * suspend function returning Response<T>, so HTTP error statuses come back as a non-successful
 * Response with a null body, while network failures are thrown.
 */
package com.draretec.colleges.data.api

import com.draretec.colleges.data.models.AttendanceStatisticsResponse
import com.draretec.colleges.data.models.AutoApproveResponse
import com.draretec.colleges.data.models.BaseApiResponse
import com.draretec.colleges.data.models.ChangePasswordResponse
import com.draretec.colleges.data.models.CreateLocalLectureResponse
import com.draretec.colleges.data.models.ExamAttendanceHistoryResponse
import com.draretec.colleges.data.models.ExamDownloadApiResponse
import com.draretec.colleges.data.models.ExamSubmissionPayload
import com.draretec.colleges.data.models.ExamSubmitResponse
import com.draretec.colleges.data.models.ExamUnlockQrResponse
import com.draretec.colleges.data.models.ExamUnlockResponse
import com.draretec.colleges.data.models.ExamsListResponse
import com.draretec.colleges.data.models.FilterOptionsResponse
import com.draretec.colleges.data.models.LeaveDepartmentsResponse
import com.draretec.colleges.data.models.LeaveStudentsResponse
import com.draretec.colleges.data.models.LeavesListResponse
import com.draretec.colleges.data.models.LeavesSimpleResponse
import com.draretec.colleges.data.models.LibraryCoursesResponse
import com.draretec.colleges.data.models.LibraryDepartmentsResponse
import com.draretec.colleges.data.models.LibraryDownloadResponse
import com.draretec.colleges.data.models.LibraryFilesResponse
import com.draretec.colleges.data.models.LibraryStagesResponse
import com.draretec.colleges.data.models.LibraryUniversitiesResponse
import com.draretec.colleges.data.models.LoginResponse
import com.draretec.colleges.data.models.LogoutResponse
import com.draretec.colleges.data.models.MeApiResponse
import com.draretec.colleges.data.models.PageMaintenanceResponse
import com.draretec.colleges.data.models.RecordExamAttendanceRequest
import com.draretec.colleges.data.models.RoomsResponse
import com.draretec.colleges.data.models.ScheduleResponse
import com.draretec.colleges.data.models.SessionAttendanceResponse
import com.draretec.colleges.data.models.SessionsResponse
import com.draretec.colleges.data.models.StudentStatisticsResponse
import com.draretec.colleges.data.models.StudentTeamGradesResponse
import com.draretec.colleges.data.models.StudentsResponse
import com.draretec.colleges.data.models.UploadImageResponse

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Retrofit builds the implementation at runtime; Kotlin default arguments here are filled in by
 * the caller, so a default "action" or flag is sent unless the caller overrides it.
 */
interface ApiService {

    /**
     * Sent as an application/x-www-form-urlencoded body; both fields are non-null, so both are
     * always present.
     */
    @FormUrlEncoded
    @Headers("Api-Route: LOGIN")
    @POST(".")
    suspend fun login(
        @Field("email") email: String,
        @Field("password") password: String
    ): Response<LoginResponse>

    /**
     * Uses the same route-header scheme and response model as login but sends only an email field,
     * no password.
     */
    @FormUrlEncoded
    @Headers("Api-Route: GOOGLE_LOGIN")
    @POST(".")
    suspend fun googleLogin(
        @Field("email") email: String
    ): Response<LoginResponse>

    @Headers("Api-Route: LOGOUT")
    @POST(".")
    suspend fun logout(): Response<LogoutResponse>

    @GET(".")
    @Headers("Api-Route: ME")
    suspend fun getMe(): Response<MeApiResponse>

    /**
     * Same ME route as getMe; the only difference on the wire is the query parameter, so
     * getBasicMe() sends basic_only=1 and getMe sends no query at all.
     */
    @GET(".")
    @Headers("Api-Route: ME")
    suspend fun getBasicMe(@Query("basic_only") basicOnly: Int = 1): Response<MeApiResponse>

    /**
     * The flag is an Int, not a Boolean: getSchedule() sends show_completed=0, and passing 1 sends
     * show_completed=1.
     */
    @GET(".")
    @Headers("Api-Route: SCHEDULE")
    suspend fun getSchedule(
        @Query("show_completed") showCompleted: Int = 0
    ): Response<ScheduleResponse>

    @GET(".")
    @Headers("Api-Route: STATS")
    suspend fun getStudentStatistics(): Response<StudentStatisticsResponse>

    @GET(".")
    @Headers("Api-Route: TEAM_GRADES")
    suspend fun getStudentTeamGrades(): Response<StudentTeamGradesResponse>

    /**
     * A null versionName is dropped from the query by Retrofit, so checkUpdate(42) sends only
     * version_code=42.
     */
    @GET(".")
    @Headers("Api-Route: CHECK_UPDATE")
    suspend fun checkUpdate(
        @Query("version_code") versionCode: Int,
        @Query("version_name") versionName: String? = null
    ): Response<UpdateCheckResponse>

    @GET(".")
    @Headers("Api-Route: MAINTENANCE")
    suspend fun getPageMaintenanceStatus(
        @Query("page_key") pageKey: String
    ): Response<PageMaintenanceResponse>

    /**
     * Returns the same model as downloadExam, so callers can reuse the exam-parsing path for
     * results.
     */
    @GET(".")
    @Headers("Api-Route: VIEW_RESULTS")
    suspend fun viewResults(
        @Query("exam_id") examId: String
    ): Response<ExamDownloadApiResponse>

    @FormUrlEncoded
    @Headers("Api-Route: VERIFY_UNLOCK_CODE")
    @POST(".")
    suspend fun verifyUnlockCode(
        @Field("exam_id") examId: String,
        @Field("unlock_code") unlockCode: String
    ): Response<BaseApiResponse>

    /**
     * The route header and the action query parameter both travel with the request; the exam id
     * and file path are query values, and the raw bytes come back in the ResponseBody.
     */
    @GET(".")
    @Headers("Api-Route: GET_EXAM_MEDIA")
    suspend fun downloadExamMedia(
        @Query("exam_id") examId: String,
        @Query("file") filePath: String,
        @Query("action") action: String = "get_exam_media"
    ): Response<ResponseBody>



    // Additional API methods for media download
    @GET
    suspend fun downloadImage(@Url url: String): Response<ResponseBody>

    @GET
    suspend fun downloadFile(@Url url: String): Response<ResponseBody>

    // ========================================================================
    // EXAM-RELATED ENDPOINTS
    // ========================================================================

    @GET(".")
    @Headers("Api-Route: LIST_EXAMS")
    suspend fun fetchExams(): Response<ExamsListResponse>

    /**
     * Shares ExamsListResponse with fetchExams; only the route header differs.
     */
    @GET(".")
    @Headers("Api-Route: STAFF_EXAMS")
    suspend fun fetchStaffExams(): Response<ExamsListResponse>

    /**
     * The device id, timestamp and signature are sent as plain form fields next to the exam id;
     * this interface only transports them and does not compute the signature.
     */
    @FormUrlEncoded
    @Headers("Api-Route: DOWNLOAD_EXAM")
    @POST(".")
    suspend fun downloadExam(
        @Field("exam_id") examId: String,
        @Field("device_id") deviceId: String,
        @Field("timestamp") timestamp: Long,
        @Field("signature") signature: String
    ): Response<ExamDownloadApiResponse>

    @FormUrlEncoded
    @Headers("Api-Route: UNLOCK_EXAM")
    @POST(".")
    suspend fun unlockExam(
        @Field("exam_id") examId: String
    ): Response<ExamUnlockResponse>

    @GET(".")
    @Headers("Api-Route: GET_EXAM_UNLOCK_QR")
    suspend fun getExamUnlockQr(
        @Query("exam_id") examId: String
    ): Response<ExamUnlockQrResponse>

    /**
     * The signature goes in the X-Submission-Signature header, not in the payload, and the payload
     * is the request body as a whole; the body and header must describe the same submission.
     */
    @Headers("Api-Route: SUBMIT_EXAM")
    @POST(".")
    suspend fun submitExam(
        @Header("X-Submission-Signature") signature: String,
        @Body payload: ExamSubmissionPayload
    ): Response<ExamSubmitResponse>
    
    // ========================================================================
    // ATTENDANCE ENDPOINTS (SESSION & EXAM)
    // ========================================================================

    @GET(".")
    @Headers("Api-Route: SESSION_ATTENDANCE")
    suspend fun getSessionAttendance(
        @Query("session_id") sessionId: String
    ): Response<SessionAttendanceResponse>

    /**
     * Optional fields are omitted when null, so a call without a note sends session_id,
     * student_id, status and is_expelled=0.
     */
    @FormUrlEncoded
    @Headers("Api-Route: MARK_ATTENDANCE")
    @POST(".")
    suspend fun markSessionAttendance(
        @Field("session_id") sessionId: String,
        @Field("student_id") studentId: String,
        @Field("status") status: String,
        @Field("note") note: String? = null,
        @Field("is_expelled") isExpelled: Int = 0
    ): Response<MarkAttendanceResponse>

    @GET(".")
    @Headers("Api-Route: GET_EXAM_ATTENDANCE")
    suspend fun getExamAttendance(
        @Query("exam_id") examId: String
    ): Response<ExamAttendanceHistoryResponse>

    /**
     * Posts a request object as the body rather than form fields, and returns the same
     * ExamSubmitResponse model used by submitExam.
     */
    @Headers("Api-Route: RECORD_ATTENDANCE")
    @POST(".")
    suspend fun recordExamAttendance(
        @Body request: RecordExamAttendanceRequest
    ): Response<ExamSubmitResponse>

    // ========================================================================
    // FILTER OPTIONS ENDPOINTS
    // ========================================================================

    @GET(".")
    @Headers("Api-Route: FILTERS")
    suspend fun getFilterOptions(): Response<FilterOptionsResponse>

    /**
     * getRooms() with no building sends no query and gets the unfiltered list; a non-null building
     * adds building=<value>.
     */
    @GET(".")
    @Headers("Api-Route: ROOMS")
    suspend fun getRooms(
        @Query("building") building: String? = null
    ): Response<RoomsResponse>

    /**
     * Both filters are nullable strings and are omitted when null, so getStudents() asks the route
     * without any filter.
     */
    @GET(".")
    @Headers("Api-Route: STUDENTS")
    suspend fun getStudents(
        @Query("load_all") loadAll: String? = null,
        @Query("section_id") sectionId: String? = null
    ): Response<StudentsResponse>

    // ========================================================================
    // LEAVES MANAGEMENT ENDPOINTS
    // ========================================================================

    @GET(".")
    @Headers("Api-Route: LEAVES")
    suspend fun getLeaves(
        @Query("action") action: String = "get_leaves",
        @Query("department_id") departmentId: String? = null,
        @Query("stage_id") stageId: String? = null,
        @Query("student_id") studentId: String? = null,
        @Query("status") status: String? = null
    ): Response<LeavesListResponse>

    @FormUrlEncoded
    @Headers("Api-Route: LEAVES")
    @POST(".")
    suspend fun addLeave(
        @Query("action") action: String = "add_leave",
        @Field("student_id") studentId: String,
        @Field("department_id") departmentId: String,
        @Field("stage_id") stageId: String? = null,
        @Field("start_date") startDate: String,
        @Field("end_date") endDate: String,
        @Field("leave_type") leaveType: String,
        @Field("reason") reason: String? = null
    ): Response<LeavesSimpleResponse>

    /**
     * Only the leave type and reason can be changed here; dates and student stay as they are on
     * the server.
     */
    @FormUrlEncoded
    @Headers("Api-Route: LEAVES")
    @POST(".")
    suspend fun updateLeave(
        @Query("action") action: String = "update_leave",
        @Field("leave_id") leaveId: String,
        @Field("leave_type") leaveType: String,
        @Field("reason") reason: String? = null
    ): Response<LeavesSimpleResponse>

    /**
     * Separate from updateLeave so that a status change can carry its own rejection_reason, which
     * is omitted when null.
     */
    @FormUrlEncoded
    @Headers("Api-Route: LEAVES")
    @POST(".")
    suspend fun updateLeaveStatus(
        @Query("action") action: String = "update_leave_status",
        @Field("leave_id") leaveId: String,
        @Field("status") status: String,
        @Field("rejection_reason") rejectionReason: String? = null
    ): Response<LeavesSimpleResponse>

    @FormUrlEncoded
    @Headers("Api-Route: LEAVES")
    @POST(".")
    suspend fun deleteLeave(
        @Query("action") action: String = "delete_leave",
        @Field("leave_id") leaveId: String
    ): Response<LeavesSimpleResponse>

    /**
     * A GET on the same LEAVES route; the default action selects the department lookup, and
     * overriding it would turn this into a different operation with the wrong response model.
     */
    @GET(".")
    @Headers("Api-Route: LEAVES")
    suspend fun getDepartmentsForLeaves(
        @Query("action") action: String = "get_departments_for_leaves"
    ): Response<LeaveDepartmentsResponse>

    @GET(".")
    @Headers("Api-Route: LEAVES")
    suspend fun getStudentsForLeaves(
        @Query("action") action: String = "get_students_for_leaves",
        @Query("department_id") departmentId: String? = null,
        @Query("stage_id") stageId: String? = null
    ): Response<LeaveStudentsResponse>

    /**
     * Omitting department_id sends only the action, leaving the scope of the setting to the
     * server.
     */
    @GET(".")
    @Headers("Api-Route: LEAVES")
    suspend fun getAutoApproveSetting(
        @Query("action") action: String = "get_auto_approve_setting",
        @Query("department_id") departmentId: String? = null
    ): Response<AutoApproveResponse>

    /**
     * enabled is an Int rather than a Boolean, so callers pass 1 or 0 and it is sent as enabled=1
     * or enabled=0.
     */
    @FormUrlEncoded
    @Headers("Api-Route: LEAVES")
    @POST(".")
    suspend fun toggleAutoApprove(
        @Query("action") action: String = "toggle_auto_approve",
        @Field("enabled") enabled: Int,
        @Field("department_id") departmentId: String? = null
    ): Response<LeavesSimpleResponse>

    // ========================================================================
    // ATTENDANCE STATISTICS ENDPOINTS
    // ========================================================================

    @GET(".")
    @Headers("Api-Route: STATS_DEPARTMENTS")
    suspend fun getStatsDepartments(): Response<DepartmentsResponse>

    /**
     * The statistics lookups form a chain where each call takes the id chosen one level above:
     * departments, then stages by department_id, then sections by stage_id, then courses by
     * section_id.
     */
    @GET(".")
    @Headers("Api-Route: STATS_STAGES")
    suspend fun getStatsStages(@Query("department_id") departmentId: String): Response<StagesResponse>

    /**
     * Courses are keyed by section_id here, not by stage_id, so the section must be chosen before
     * courses can be loaded.
     */
    @GET(".")
    @Headers("Api-Route: STATS_COURSES")
    suspend fun getStatsCourses(@Query("section_id") sectionId: String): Response<CoursesResponse>

    @GET(".")
    @Headers("Api-Route: STATS_SECTIONS")
    suspend fun getStatsSections(@Query("stage_id") stageId: String): Response<SectionsResponse>

    /**
     * Department, stage and section are required and course is optional; without a course_id the
     * query carries only the three required ids.
     */
    @GET(".")
    @Headers("Api-Route: ATTENDANCE_STATS")
    suspend fun getAttendanceStatistics(
        @Query("department_id") departmentId: String,
        @Query("stage_id") stageId: String,
        @Query("section_id") sectionId: String,
        @Query("course_id") courseId: String? = null
    ): Response<AttendanceStatisticsResponse>

    /**
     * A List query is expanded into one parameter per element, so listOf("7", "9") becomes
     * students=7&students=9, and a null list sends no students parameter. export_type defaults to
     * "general", and the file arrives as raw bytes.
     */
    @GET(".")
    @Headers("Api-Route: EXPORT_STATS")
    suspend fun exportAttendanceStatistics(
        @Query("department_id") departmentId: String,
        @Query("stage_id") stageId: String,
        @Query("section_id") sectionId: String,
        @Query("course_id") courseId: String? = null,
        @Query("export_type") exportType: String = "general",
        @Query("students") selectedStudents: List<String>? = null
    ): Response<ResponseBody>

    /**
     * Returns the exported file for one session as raw bytes rather than as a parsed model.
     */
    @GET(".")
    @Headers("Api-Route: EXPORT_SESSION")
    suspend fun exportSessionAttendance(
        @Query("session_id") sessionId: String
    ): Response<ResponseBody>

    /**
     * Overloaded with the form-based exportAllSessions below; exportAllSessions("5") resolves to
     * this GET, because the other overload needs three non-default String arguments.
     */
    @GET(".")
    @Headers("Api-Route: EXPORT_ALL_SESSIONS")
    suspend fun exportAllSessions(
        @Query("session_id") sessionId: String
    ): Response<ResponseBody>

    // ========================================================================
    // EXPORT-SESSION ENDPOINTS (JSON API)
    // ========================================================================

    @FormUrlEncoded
    @Headers("Api-Route: EXPORT_SESSIONS_API")
    @POST(".")
    suspend fun getExportSessionsData(
        @Field("action") action: String = "get_departments"
    ): Response<ExportSessionsResponse>

    /**
     * The EXPORT_SESSIONS_API calls form a chain: departments, then stages by department, then
     * courses by department and stage. All of them parse into ExportSessionsResponse, and the
     * operation is picked by the action form field.
     */
    @FormUrlEncoded
    @Headers("Api-Route: EXPORT_SESSIONS_API")
    @POST(".")
    suspend fun getStagesForDepartment(
        @Field("action") action: String = "get_stages",
        @Field("department_id") departmentId: String
    ): Response<ExportSessionsResponse>

    @FormUrlEncoded
    @Headers("Api-Route: EXPORT_SESSIONS_API")
    @POST(".")
    suspend fun getCoursesForStage(
        @Field("action") action: String = "get_courses",
        @Field("department_id") departmentId: String,
        @Field("stage_id") stageId: String
    ): Response<ExportSessionsResponse>

    /**
     * Selected over the GET overload only when department, stage and course ids are all passed,
     * and returns JSON (ExportSessionsExportResponse) rather than raw bytes.
     */
    @FormUrlEncoded
    @Headers("Api-Route: EXPORT_SESSIONS_API")
    @POST(".")
    suspend fun exportAllSessions(
        @Field("action") action: String = "export_all_sessions",
        @Field("department_id") departmentId: String,
        @Field("stage_id") stageId: String,
        @Field("course_id") courseId: String
    ): Response<ExportSessionsExportResponse>

    // ========================================================================
    // CLOSED SESSIONS ENDPOINTS
    // ========================================================================

    @GET(".")
    @Headers("Api-Route: CLOSED_SESSIONS")
    suspend fun getClosedSessions(): Response<SessionsResponse>

    @GET(".")
    @Headers("Api-Route: EDIT_OPTIONS")
    suspend fun getSessionEditOptions(): Response<SessionEditOptionsResponse>

    /**
     * Works as a partial update: every field except session_id is nullable and dropped when null,
     * so updateSession("12", roomName = "B3") sends only session_id=12 and room_name=B3. Int
     * fields are sent as their decimal text.
     */
    @FormUrlEncoded
    @Headers("Api-Route: UPDATE_SESSION")
    @POST(".")
    suspend fun updateSession(
        @Field("session_id") sessionId: String,
        @Field("date") date: String? = null,
        @Field("course_id") courseId: String? = null,
        @Field("section_ids") sectionIds: String? = null,
        @Field("shift") shift: String? = null,
        @Field("lecture_type") lectureType: String? = null,
        @Field("weekday") weekday: Int? = null,
        @Field("start_time") startTime: String? = null,
        @Field("end_time") endTime: String? = null,
        @Field("duration_minutes") durationMinutes: Int? = null,
        @Field("lecture_number") lectureNumber: Int? = null,
        @Field("building") building: String? = null,
        @Field("room_name") roomName: String? = null
    ): Response<UpdateSessionResponse>

    /**
     * Only the session id is sent; the returned model tells the outcome, and an HTTP error status
     * still returns normally as a non-successful Response.
     */
    @FormUrlEncoded
    @Headers("Api-Route: DELETE_SESSION")
    @POST(".")
    suspend fun deleteSession(
        @Field("session_id") sessionId: String
    ): Response<DeleteSessionResponse>

    // ========================================================================
    // PROFILE ENDPOINTS
    // ========================================================================

    @FormUrlEncoded
    @Headers("Api-Route: UPDATE_PROFILE")
    @POST(".")
    suspend fun updateProfile(
        @Field("username") username: String? = null,
        @Field("phone") phone: String? = null,
        @Field("telegram") telegram: String? = null,
        @Field("gender") gender: String? = null,
        @Field("bio") bio: String? = null,
        @Field("parent_name") parentName: String? = null,
        @Field("parent_relationship") parentRelationship: String? = null,
        @Field("parent_phone") parentPhone: String? = null
    ): Response<UpdateProfileResponse>

    /**
     * Multipart upload; the passed MultipartBody.Part carries its own form name, filename and
     * media type, so the caller must build it with the name the server expects.
     */
    @Multipart
    @Headers("Api-Route: UPLOAD_PROFILE")
    @POST(".")
    suspend fun uploadProfileImage(
        @Part image: MultipartBody.Part
    ): Response<UploadImageResponse>

    /**
     * Unlike most routes here, the password change travels as a request body object instead of
     * form fields.
     */
    @Headers("Api-Route: CHANGE_PASS")
    @POST(".")
    suspend fun changePassword(
        @Body request: ChangePasswordRequest
    ): Response<ChangePasswordResponse>
    
    // ========================================================================
    // QR CONFIG ENDPOINT
    // ========================================================================

    @GET(".")
    @Headers("Api-Route: QR_CONFIG")
    suspend fun getQRConfig(): Response<QRConfigResponse>

    // ========================================================================
    // CREATE LECTURE ENDPOINT
    // ========================================================================
    @FormUrlEncoded
    @Headers("Api-Route: CREATE_LECTURE")
    @POST(".")
    suspend fun createLocalLecture(
        @Field("course_name") courseName: String,
        @Field("course_code") courseCode: String,
        @Field("department_name") departmentName: String,
        @Field("stage_name") stageName: String,
        @Field("section_names") sectionNames: String,
        @Field("shift") shift: String,
        @Field("lecture_type") lectureType: String,
        @Field("weekday") weekday: Int,
        @Field("start_time") startTime: String,
        @Field("duration_minutes") durationMinutes: Int,
        @Field("lecture_number") lectureNumber: Int,
        @Field("room_name") roomName: String,
        @Field("custom_date") customDate: String
    ): Response<CreateLocalLectureResponse>
    // ── Library ────────────────────────────────────────────────────────────
    @FormUrlEncoded
    @Headers("Api-Route: LIBRARY")
    @POST(".")
    suspend fun getLibraryUniversities(
        @Field("action") action: String = "get_universities"
    ): Response<LibraryUniversitiesResponse>

    /**
     * The library calls share the LIBRARY route and pick their operation with the action form
     * field. Departments may be filtered by a university_id that is dropped when null.
     */
    @FormUrlEncoded
    @Headers("Api-Route: LIBRARY")
    @POST(".")
    suspend fun getLibraryDepartments(
        @Field("action") action: String = "get_departments",
        @Field("university_id") universityId: String? = null
    ): Response<LibraryDepartmentsResponse>

    /**
     * Requires a department id; stages are listed per department.
     */
    @FormUrlEncoded
    @Headers("Api-Route: LIBRARY")
    @POST(".")
    suspend fun getLibraryStages(
        @Field("action") action: String = "get_stages",
        @Field("department_id") departmentId: String
    ): Response<LibraryStagesResponse>

    /**
     * department_id is required and stage_id optional, so a null stage sends only action and
     * department_id.
     */
    @FormUrlEncoded
    @Headers("Api-Route: LIBRARY")
    @POST(".")
    suspend fun getLibraryCourses(
        @Field("action") action: String = "get_courses",
        @Field("department_id") departmentId: String,
        @Field("stage_id") stageId: String? = null
    ): Response<LibraryCoursesResponse>

    /**
     * Every filter is optional and omitted when null, so getLibraryFiles() sends only
     * action=get_files.
     */
    @FormUrlEncoded
    @Headers("Api-Route: LIBRARY")
    @POST(".")
    suspend fun getLibraryFiles(
        @Field("action") action: String = "get_files",
        @Field("university_id") universityId: String? = null,
        @Field("department_id") departmentId: String? = null,
        @Field("stage_id") stageId: String? = null,
        @Field("category") category: String? = null
    ): Response<LibraryFilesResponse>

    /**
     * Returns a parsed LibraryDownloadResponse rather than raw bytes; any file content would then
     * be fetched separately, for example through downloadFile.
     */
    @FormUrlEncoded
    @Headers("Api-Route: LIBRARY")
    @POST(".")
    suspend fun downloadLibraryFile(
        @Field("action") action: String = "download_file",
        @Field("file_id") fileId: String
    ): Response<LibraryDownloadResponse>

}
