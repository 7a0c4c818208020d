/*
 * Re-invokes KeyField for one provider key with the view model, the stored ProviderId and the
 * changed mask with bit 1 set.
 */
package com.syvilin.app.ui.setup

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.syvilin.app.ui.settings.SettingsViewModel
import com.syvilin.core.ai.ProviderId

class SetupScreenLambda25(private val model: SettingsViewModel, private val id: ProviderId, private val changed: Int, private val classId: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p0: Any?, p1: Any?): Any? = when (classId) {
        // Both branches make the same call, so classId does not change the result.
        0 -> KeyField(model, id, p0 as Composer, updateChangedFlags(changed or 1))
        else -> KeyField(model, id, p0 as Composer, updateChangedFlags(changed or 1))
    }
}
