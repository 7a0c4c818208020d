/*
 * Returns callbacks that write straight into view-model state: search text goes to vm.query and a
 * chosen Filter goes to vm.filter.
 */
package com.syvilin.app.ui.home

import androidx.compose.runtime.Composable
import com.syvilin.core.library.MeetingList.Filter

@Composable
internal fun HomeScreenSearchLambda(vm: HomeViewModel) = { q: String -> vm.query.value = q }

@Composable
internal fun HomeScreenFilterLambda(vm: HomeViewModel) = { f: Filter -> vm.filter.value = f }
