/*
 * Three stored composable lambdas nest inside one another, with lambda3 the outer entry point and
 * lambda1 the innermost content.
 */
package com.draretec.colleges

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.draretec.colleges.ui.theme.CollegesTheme

// Shared composable lambdas for the main activity: theme -> scaffold -> app content.
internal object ComposableSingletonsMainActivity {
    /**
     * Scaffold supplies innerPadding so that CollegesApp is laid out clear of the scaffold's own
     * insets.
     */
    internal val lambda1: @Composable (innerPadding: PaddingValues) -> Unit = { innerPadding ->
        CollegesApp(modifier = Modifier.padding(innerPadding))
    }

    internal val lambda2: @Composable () -> Unit = {
        Scaffold(modifier = Modifier.fillMaxSize(), content = lambda1)
    }

    /**
     * Theme values from CollegesTheme reach both the Scaffold and CollegesApp beneath it.
     */
    internal val lambda3: @Composable () -> Unit = {
        CollegesTheme(content = lambda2)
    }
}
