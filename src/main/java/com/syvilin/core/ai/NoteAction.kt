package com.syvilin.core.ai

/** The preset AI actions of the note screen's ✨ menu: a menu [label] and the [instruction] sent with the note. */
enum class NoteAction(val label: String, val instruction: String) {
    TIDY(
        "Tidy up",
        "Tidy up this note: fix transcription and typing errors, punctuation and structure, and use headings and bullet points where they help. Keep all of its content.",
    ),
    SUMMARY("Summarise", "Summarise this note in a few short bullet points."),
    ACTION_ITEMS(
        "Pull out action items",
        "List the action items in this note as a Markdown checklist, with the owner and due date where the note gives them.",
    ),
    TITLE("Suggest a title", "Suggest a short title for this note. Reply with the title only, on one line."),
}
