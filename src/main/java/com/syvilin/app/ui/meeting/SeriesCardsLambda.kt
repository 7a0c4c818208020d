/*
 * Holds the arguments of one composable call so the Compose runtime can call it again with a new
 * Composer. invoke casts the stored subject back to ActionItem or SettingsViewModel according to
 * classId, then passes on flag and the stored changed bits with bit 1 set, after
 * updateChangedFlags.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.syvilin.app.ui.settings.SettingsViewModel
import com.syvilin.core.model.ActionItem
import kotlin.jvm.functions.Function2

/** Recompose callbacks for [ItemLine] ([classId] 0) and [TaskSyncRow] (any other [classId]). */
class SeriesCardsLambda private constructor(
    private val subject: Any?,
    private val flag: Boolean,
    private val changed: Int,
    private val classId: Int
) : Function2<Any?, Any?, Any> {
    /**
     * The item form always sets classId to 0, so invoke renders ItemLine.
     */
    constructor(item: ActionItem, flag: Boolean, changed: Int) : this(item, flag, changed, 0)

    /**
     * The classId is taken as given; 1 and every other value both render TaskSyncRow.
     */
    constructor(flag: Boolean, model: SettingsViewModel, changed: Int, classId: Int) :
        this(model, flag, changed, classId)

    /**
     * p1 must be the Composer. p2 is ignored.
     */
    override fun invoke(p1: Any?, p2: Any?): Any {
        val c = p1 as Composer
        return when (classId) {
            0 -> {
                ItemLine(subject as ActionItem, flag, c, updateChangedFlags(changed or 1))
                Unit
            }

            1 -> {
                TaskSyncRow(flag, subject as SettingsViewModel, c, updateChangedFlags(changed or 1))
                Unit
            }

            else -> {
                TaskSyncRow(flag, subject as SettingsViewModel, c, updateChangedFlags(changed or 1))
                Unit
            }
        }
    }
}
