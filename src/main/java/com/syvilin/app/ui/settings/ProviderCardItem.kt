/*
 * Renders one provider row of a lazy list: the row index picks a ProviderId from items, and the
 * shared state holders supply the settings, the set of providers that have keys, and the
 * per-provider statuses passed to ProviderCard. Every card reads the one expanded state, which
 * holds a single provider name, so opening one card closes whichever card was open before.
 */
package com.syvilin.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.ProviderId
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

class ProviderCardItem(
    private val items: ArrayList<ProviderId>,
    private val expanded: MutableState<String?>,
    private val vm: SettingsViewModel,
    private val settings: MutableState<Any?>,
    private val keys: MutableState<Any?>,
    private val statuses: MutableState<Any?>,
) : Lambda<Unit>(4),
    Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        // p2 is the row index, so an index outside items throws IndexOutOfBoundsException.
        val id = items[p2]
        ProviderCard(
            id = id,
            settings = (settings.value as AppSettings),
            hasKey = ((keys.value as Set<ProviderId?>)).contains(id),
            status = ((statuses.value as Map<ProviderId, ProviderStatus>)).get(id),
            isExpanded = expanded.value == id.name,
            // Expands this provider's card, or collapses it if it is already open
            onToggle = remember(expanded, id) {
                { expanded.value = if (expanded.value == id.name) null else id.name }
            },
            vm = vm,
        )
    }
}
