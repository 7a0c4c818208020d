/*
 * Re-invokes PermissionRow or Choice with a stored title, description, click callback and enabled
 * flag, and classId decides which one.
 */
package com.syvilin.app.ui.setup

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

// classId 0 renders a PermissionRow, 1 a Choice.
class SetupScreenLambda21 private constructor(private val classId: Int, private val title: String, private val description: String, private val enabled: Boolean, private val onClick: Function0<Unit>, private val changed: Int) : Function2<Any?, Any?, Any?> {
    /**
     * The two overloads differ only in parameter order: a String first selects classId 0,
     * PermissionRow.
     */
    constructor(title: String, description: String, enabled: Boolean, onClick: Function0<Unit>, changed: Int) : this(0, title, description, enabled, onClick, changed)
    /**
     * A Boolean first selects classId 1, Choice, and both overloads store the same field values.
     */
    constructor(enabled: Boolean, title: String, description: String, onClick: Function0<Unit>, changed: Int) : this(1, title, description, enabled, onClick, changed)

    override fun invoke(p0: Any?, p1: Any?): Any? = when (classId) {
        0 -> PermissionRow(updateChangedFlags(changed or 1), p0 as Composer, title, description, onClick, enabled)
        else -> Choice(updateChangedFlags(changed or 1), p0 as Composer, title, description, onClick, enabled)
    }
}
