package com.syvilin.app.ui.setup

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import com.syvilin.app.ui.home.IMPORT_TYPES

/**
 * The launcher's input type is Any?, so each instance must hold a launcher whose contract accepts
 * the input its classId sends.
 */
class SetupScreenLambda17(private val launcher: ManagedActivityResultLauncher<Any?, *>, private val classId: Int) : Function0<Unit> {
    override fun invoke(): Unit {
        when (classId) {
            0 -> launcher.launch(Manifest.permission.RECORD_AUDIO)
            1 -> launcher.launch(IMPORT_TYPES)
            2 -> launcher.launch(null)
            3 -> launcher.launch(Manifest.permission.RECORD_AUDIO)
            4 -> launcher.launch(arrayOf("*/*"))
            5 -> launcher.launch(null)
            6 -> launcher.launch(null)
            else -> launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
