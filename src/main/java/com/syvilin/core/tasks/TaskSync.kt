package com.syvilin.core.tasks

object TaskSync {

    /** One edit to an action item, keyed by meeting and item id. */
    sealed interface Change {
        val meetingId: String
        val itemId: String

        data class Push(override val meetingId: String, override val itemId: String) : Change

        data class Mark(override val meetingId: String, override val itemId: String) : Change

        /**
         * Pull carries the item's incoming state: done flag, task text, and due date (null when
         * none).
         */
        data class Pull(
            override val meetingId: String,
            override val itemId: String,
            val done: Boolean,
            val task: String,
            val dueIso: String?,
        ) : Change
    }
}
