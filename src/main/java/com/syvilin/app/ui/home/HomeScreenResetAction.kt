/*
 * Resets home screen state when invoked: kind 0 clears the search query, and any other kind
 * restores a default MeetingList.Filter.
 */
package com.syvilin.app.ui.home

import com.syvilin.core.library.MeetingList

class HomeScreenResetAction(private val viewModel: HomeViewModel, private val kind: Int) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> viewModel.query.value = ""
            else -> viewModel.filter.value = MeetingList.Filter()
        }
    }
}
