/*
 * Turns one value from a setup or settings control into a change on the SettingsViewModel, and
 * classId picks the change. Each branch casts the incoming value to the type it expects. It then
 * either passes an AppSettings transform object to update or stores a secret through
 * saveExportSecret, and the result is always Unit.
 */
package com.syvilin.app.ui.setup

import com.syvilin.app.AppContainerLambda10
import com.syvilin.app.MainActivityLambda1
import com.syvilin.app.data.ExportSecret
import com.syvilin.app.ui.settings.PrivacySectionsLambda1
import com.syvilin.app.ui.settings.SettingsScreenReminderLambda0
import com.syvilin.app.ui.settings.SettingsScreenReminderLambda2
import com.syvilin.app.ui.settings.SettingsViewModel
import com.syvilin.core.ai.Microphone
import com.syvilin.core.ai.ProviderId

/**
 * classId is fixed for each instance, so one instance always routes to the same branch, and any id
 * above 15 falls into the else branch.
 */
class SetupScreenLambda10(private val model: SettingsViewModel, private val classId: Int) : Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? {
        when (classId) {
            // Index 0 sets chatProvider, while the else branch passes index 4, which sets
            // sttProvider.
            0 -> { model.update(SetupScreenLambda20(p0 as ProviderId, 0)) }
            // The password goes through saveExportSecret instead of update.
            1 -> { model.saveExportSecret(ExportSecret.CALDAV_PASSWORD, p0 as String) }
            // Branches 2 to 4 wrap their MainActivityLambda1 in PrivacySectionsLambda1 with tag 2,
            // while branches 5 to 10, 12 and 13 pass it to update unwrapped.
            2 -> { model.update(PrivacySectionsLambda1(2, MainActivityLambda1(18, p0 as Boolean))) }
            3 -> { model.update(PrivacySectionsLambda1(2, MainActivityLambda1(17, p0 as Boolean))) }
            4 -> { model.update(PrivacySectionsLambda1(2, MainActivityLambda1(19, p0 as Boolean))) }
            5 -> { model.update(MainActivityLambda1(20, p0 as Boolean)) }
            6 -> { model.update(MainActivityLambda1(26, p0 as Boolean)) }
            7 -> { model.update(MainActivityLambda1(27, p0 as Boolean)) }
            8 -> { model.update(MainActivityLambda1(23, p0 as Boolean)) }
            9 -> { model.update(MainActivityLambda1(25, p0 as Boolean)) }
            10 -> { model.update(MainActivityLambda1(21, p0 as Boolean)) }
            // This branch expects a Microphone, not a Boolean, so callers for id 11 must send that
            // type or the cast fails.
            11 -> { model.update(AppContainerLambda10(21, p0 as Microphone)) }
            12 -> { model.update(MainActivityLambda1(24, p0 as Boolean)) }
            13 -> { model.update(MainActivityLambda1(22, p0 as Boolean)) }
            14 -> { model.update(SettingsScreenReminderLambda0(p0 as Int, 0)) }
            15 -> { model.update(SettingsScreenReminderLambda2(1, p0 as Boolean)) }
            else -> { model.update(SetupScreenLambda20(p0 as ProviderId, 4)) }
        }
        return Unit
    }
}
