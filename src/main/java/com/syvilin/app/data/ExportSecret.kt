package com.syvilin.app.data

/** Secrets the export and backup features keep in [SecretStore], each under its [key]. */
enum class ExportSecret(val key: String) {
    NOTION_TOKEN("export.notion.token"),
    AFFINE_TOKEN("export.affine.token"),
    CALDAV_PASSWORD("export.caldav.password"),
    BACKUP_PASSWORD("backup.password"),
    GoogleAuthCode("export.google.authCode"),
    GoogleTokens("export.google.tokens"),
}
