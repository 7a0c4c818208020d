/*
 * Wraps SettingsViewModel.clearUsage as a no-argument callback that calls it once per invocation.
 */
package com.syvilin.app.ui.settings

class ClearUsageAction(
    private val viewModel: SettingsViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.clearUsage()
    }
}
