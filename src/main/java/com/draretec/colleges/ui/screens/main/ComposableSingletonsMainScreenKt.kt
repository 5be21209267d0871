/*
 * Holds twelve composable lambdas, each built once by composableLambdaInstance with a fixed
 * integer key and tracking off, so every read of a field returns the same object instead of a new
 * lambda per composition. Fields typed Function4 over AnimatedContentScope and NavBackStackEntry
 * match navigation destination content, the RowScope field matches a row content slot, the
 * AnimatedVisibilityScope field matches animated visibility content, and the Function2 fields take
 * no receiver. In each type the trailing Composer and Int are the parameters the Compose runtime
 * passes to every composable call.
 */
package com.draretec.colleges.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.navigation.NavBackStackEntry
import com.draretec.colleges.ui.screens.attendance.StudentQRScannerScreen
import com.draretec.colleges.ui.screens.projects.StudentTeamGradesScreen
import com.draretec.colleges.ui.screens.statistics.StudentStatisticsScreen

// Shared composable lambda instances used by MainScreen's navigation graph and scaffold.
internal object `ComposableSingletons$MainScreenKt` {
  /**
   * The body is the object passed as the third argument; the cast only narrows the
   * ComposableLambda returned by composableLambdaInstance to this four-parameter function type.
   */
  internal var `lambda-1`: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-1042794795, false,
      `ComposableSingletons$MainScreenKt$1`.INSTANCE)
      as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal var `lambda-2`: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-606701939, false,
      `ComposableSingletons$MainScreenKt$5`.INSTANCE)
      as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal var `lambda-3`: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(1667289363, false,
      `ComposableSingletons$MainScreenKt$6`.INSTANCE)
      as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * Both parameters are discarded, so this destination shows the statistics screen the same way
   * whatever arguments the back-stack entry carries; lambda-5 and lambda-6 do the same for team
   * grades and the QR scanner.
   */
  internal var `lambda-4`: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-1388605790, false,
      @Composable { _: AnimatedContentScope, _: NavBackStackEntry ->
        StudentStatisticsScreen()
      })
      as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal var `lambda-5`: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-293779357, false,
      @Composable { _: AnimatedContentScope, _: NavBackStackEntry ->
        StudentTeamGradesScreen()
      })
      as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal var `lambda-6`: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(801047076, false,
      @Composable { _: AnimatedContentScope, _: NavBackStackEntry ->
        StudentQRScannerScreen()
      })
      as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  internal var `lambda-7`: Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> =
      composableLambdaInstance(-1219928918, false,
      `ComposableSingletons$MainScreenKt$10`.INSTANCE)
      as Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit>

  /**
   * This field, lambda-10 and lambda-12 have no receiver scope, so they fit plain content slots
   * that take only the Composer and the Int.
   */
  internal var `lambda-8`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1217150920, false,
      `ComposableSingletons$MainScreenKt$11`.INSTANCE)
      as Function2<Composer, Int, Unit>

  /**
   * The RowScope receiver lets the body lay out its children in a row and use row-only modifiers
   * such as weight.
   */
  internal var `lambda-9`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1573323257, false,
      `ComposableSingletons$MainScreenKt$12`.INSTANCE)
      as Function3<RowScope, Composer, Int, Unit>

  internal var `lambda-10`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(993334476, false,
      `ComposableSingletons$MainScreenKt$2`.INSTANCE)
      as Function2<Composer, Int, Unit>

  /**
   * The AnimatedVisibilityScope receiver gives the body access to the enter and exit transitions
   * of the surrounding animated visibility.
   */
  internal var `lambda-11`: Function3<AnimatedVisibilityScope, Composer, Int, Unit> =
      composableLambdaInstance(-146288033, false,
      `ComposableSingletons$MainScreenKt$3`.INSTANCE)
      as Function3<AnimatedVisibilityScope, Composer, Int, Unit>

  internal var `lambda-12`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-943919689, false,
      `ComposableSingletons$MainScreenKt$4`.INSTANCE)
      as Function2<Composer, Int, Unit>
}
