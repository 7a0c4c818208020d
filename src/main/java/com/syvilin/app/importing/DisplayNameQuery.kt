package com.syvilin.app.importing

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns

/**
 * The display name the provider reports for a `content://` uri — null when it has none or the
 * query fails.
 */
internal class DisplayNameQuery(
    private val resolver: ContentResolver,
    private val uri: Uri,
) {

    /**
     * A provider that throws yields null, and only the first column of the first row is read.
     */
    suspend operator fun invoke(): String? = runCatching {
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null).use { cursor ->
            if (cursor != null && cursor.moveToFirst()) cursor.getString(0) else null
        }
    }.getOrNull()
}
