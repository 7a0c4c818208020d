/*
 * Restarts NameAvatar, BookmarkMarker or SpeakerBadge, chosen by variant, from a subject, a
 * modifier and a third untyped slot. It passes the saved flags with bit 0 set and the defaults
 * mask unchanged.
 */
package com.syvilin.app.ui.common

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import com.syvilin.core.model.Bookmark
import com.syvilin.core.model.Speaker

/** Vuelve a componer el avatar, el marcador o la insignia de hablante, según [variant]. */
internal class ComponentsLambda2(
    private val subject: Any?,
    private val modifier: Modifier,
    private val size: Any?,
    private val changed: Int,
    private val defaults: Int,
    private val variant: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * Avatar form: takes subject, size and modifier in NameAvatar order, reorders them into the
     * primary constructor's slots and fixes variant to 0.
     */
    constructor(
        subject: String?,
        size: Int?,
        modifier: Modifier,
        changed: Int,
        defaults: Int,
    ) : this(subject, modifier, size, changed, defaults, 0)

    override fun invoke(composer: Composer?, force: Int) {
        when (variant) {
            0 -> NameAvatar(
                subject as String?,
                size as Int?,
                modifier,
                composer,
                updateChangedFlags(changed or 1),
                defaults,
            )
            // Variants 1 and 2 read the third slot as a click callback rather than a size, and the
            // subject as a Bookmark or a Speaker.
            1 -> BookmarkMarker(
                subject as Bookmark,
                modifier,
                size as () -> Unit,
                composer,
                updateChangedFlags(changed or 1),
                defaults,
            )
            else -> SpeakerBadge(
                subject as Speaker,
                modifier,
                size as () -> Unit,
                composer,
                updateChangedFlags(changed or 1),
                defaults,
            )
        }
    }
}
