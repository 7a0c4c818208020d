package com.syvilin.app.export

/** Where a meeting's notes can be sent. The export sheet picks each icon by ordinal: keep this order. */
enum class ExportTarget(val label: String, val description: String) {
    Email("Email", "Send the notes with your mail app."),
    GoogleDrive("Google Docs", "Save the notes as a Google Doc in your Drive."),
    NOTION("Notion", "Add the notes as a page under a Notion page you choose."),
    AFFINE("AFFiNE", "Add the notes as a doc in your AFFiNE workspace."),
    CALDAV("Calendar (CalDAV)", "Put the meeting and its tasks into your CalDAV calendar."),
}
