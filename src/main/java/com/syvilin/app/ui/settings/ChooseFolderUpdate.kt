package com.syvilin.app.ui.settings

import android.net.Uri
import com.syvilin.core.ai.AppSettings

/** The settings change that makes [uri] the Markdown sync folder. */
fun chooseFolderUpdate(uri: Uri): (AppSettings) -> AppSettings =
    { it.copy(export = it.export.copy(markdownFolder = uri.toString())) }
