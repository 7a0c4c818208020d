package com.syvilin.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.syvilin.app.ui.AppNavGraph
import com.syvilin.app.ui.handleLaunchRequest

/** The running app's container, for screens and their view models. */
@Composable
fun appContainer(): AppContainer = (LocalContext.current.applicationContext as SyviLinApp).container

/**
 * The app's shell: a NavHost on "home" built by [AppNavGraph]. Launch requests are handed to
 * [handleLaunchRequest] as they arrive.
 */
@Composable
fun AppNavigation(openTasks: Boolean, openSchedule: Boolean) {
    val controller = rememberNavController()
    val requests = appContainer().launches
    val pending by requests.pending.collectAsStateWithLifecycle()
    val launchRequest = remember { mutableStateOf<LaunchRequest?>(null) }
    LaunchedEffect(pending) {
        launchRequest.value = pending
        handleLaunchRequest(launchRequest, controller, requests)
    }
    NavHost(controller, startDestination = "home", builder = remember(controller) { AppNavGraph(controller, openTasks, openSchedule) })
}
