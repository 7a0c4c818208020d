package com.syvilin.app.ui.settings

import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * "Save report" once the file is chosen: launched on the settings scope, it saves the problem
 * report to [uri] through [saveProblemReport] and shows the outcome in [message]. The trailing
 * continuation of the compiled constructor is unused.
 */
internal class ProblemReportSave(
    private val model: SettingsViewModel,
    private val uri: Uri,
    private val message: MutableState<*>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) =
        saveProblemReport(model, uri, message as MutableState<String?>)
}
