package com.syvilin.app.ui.settings

import com.syvilin.app.data.ExportSecret

/** Stores one export credential. */
private fun SettingsViewModel.saveExportSecret(secret: ExportSecret, value: String) {
    container.secrets.setSecret(secret, value)
}
