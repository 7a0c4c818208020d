package com.syvilin.app.ui.settings

/**
 * The pages of Settings, in the order the settings list shows them. [keywords] let the settings
 * search find a page by what is on it.
 */
enum class SettingsPage(val title: String, val summary: String, val keywords: List<String>) {
    AI("AI", "Providers, API keys, privacy and usage", listOf("api key", "model", "transcription", "provider", "redaction", "privacy", "usage", "cost")),
    CALENDAR("Calendar", "Calendars and automatic recording", listOf("calendar", "caldav", "events", "auto-record")),
    RECORDING("Recording", "Microphone, processing, your name and glossary", listOf("microphone", "audio", "speakers", "language", "glossary", "name", "bookmark")),
    FORMATS("Formats", "Note formats for your kinds of meetings", listOf("format", "template", "sections", "meeting type")),
    SEARCH("Search", "Smart search over your library", listOf("smart search", "embedding", "index")),
    TASKS("Tasks", "Reminders and the weekly recap", listOf("reminder", "due", "weekly recap", "notification")),
    EXPORT("Export", "Notion, AFFiNE, CalDAV, Google and the Markdown folder", listOf("notion", "affine", "google", "email", "markdown", "folder")),
    APPEARANCE("Appearance", "Theme and colours", listOf("dark theme", "light", "colours", "wallpaper")),
    STORAGE("Storage and backups", "Space used, recordings kept and backups", listOf("storage", "delete", "keep recordings", "backup", "restore", "password")),
    ABOUT("About", "Version and problem reports", listOf("version", "problem report", "diagnostics", "log")),
}
