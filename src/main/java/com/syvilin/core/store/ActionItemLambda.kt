/*
 * Packs two unrelated one-argument callbacks into one Function1, picked by the private kind code
 * that each public constructor fixes. Kind 0 takes a Meeting and returns a copy in which the
 * matching action item has its done flag and timestamp changed. Kind 1 takes a CustomFormat,
 * clears the editing state and passes the format to the settings view model, returning Unit.
 */
package com.syvilin.core.store

import androidx.compose.runtime.MutableState
import com.syvilin.app.MainActivityOnCreateLambda0
import com.syvilin.app.ui.settings.SettingsViewModel
import com.syvilin.core.ai.CustomFormat
import com.syvilin.core.model.Meeting

@Suppress("CompareToZero", "all")
class ActionItemLambda private constructor(
    private val kind: Int,
    private val owner: Any,
    private val value: Any,
    private val flag: Boolean,
) : Function1<Any, Any> {
    /**
     * Stores the item id as value and the wanted done state as flag; the repository is read only
     * for its clock.
     */
    constructor(repository: MeetingRepository, actionItemId: String, done: Boolean) :
        this(0, repository, actionItemId, done)
    constructor(editing: MutableState<CustomFormat?>, viewModel: SettingsViewModel, restartAudio: Boolean) :
        this(1, viewModel, editing, restartAudio)

    override operator fun invoke(input: Any): Any = when (kind) {
        0 -> {
            val meeting = input as Meeting
            // A meeting without insights comes back unchanged, so the toggle does nothing.
            val insights = meeting.insights ?: return input
            val now = (owner as MeetingRepository).clock.now()
            meeting.copy(insights = insights.copy(actionItems = insights.actionItems.map { item ->
                if (item.id == value && item.done != flag) {
                    item.copy(done = flag, updatedAt = now)
                } else item
            }))
        }
        else -> {
            (value as MutableState<CustomFormat?>).value = null
            (owner as SettingsViewModel).update(
                MainActivityOnCreateLambda0(
                    flag,
                    input as CustomFormat
                )
            )
            // Kind 1 yields no meeting; Unit fills the Any return type.
            Unit
        }
    }
}
