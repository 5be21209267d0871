package com.draretec.colleges.ui.screens.exams

import androidx.compose.runtime.Composable
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

/** The exams tab and the screens reached from it: taking or reviewing an exam, staff exam attendance. */
@Composable
fun ExamsTab() {
    val nav = rememberNavController()
    NavHost(navController = nav, startDestination = "exams_list") {
        composable("exams_list") {
            ExamsScreen(
                onNavigateToExam = { id, review -> nav.navigate("exam_taking/$id/$review") },
                onNavigateToAttendance = { nav.navigate("exam_attendance") }
            )
        }
        composable("exam_taking/{examId}/{review}", arguments = listOf(navArgument("review") { type = NavType.BoolType })) { entry ->
            ExamTakingScreen(
                examId = entry.arguments?.getString("examId").orEmpty(),
                isReviewMode = entry.arguments?.getBoolean("review") ?: false,
                onFinish = { nav.popBackStack() }
            )
        }
        composable("exam_attendance") { ExamAttendanceScreen(onBack = { nav.popBackStack() }) }
    }
}
