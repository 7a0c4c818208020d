/*
 * Links an action item to a meeting, with equality, hashing and text form all built from those two
 * fields.
 */
package com.syvilin.core.projects

import com.syvilin.core.model.ActionItem
import com.syvilin.core.model.Meeting

class ProjectsOpenAction(val item: ActionItem, val meeting: Meeting) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProjectsOpenAction) return false
        if (item != other.item) return false
        if (meeting != other.meeting) return false
        return true
    }

    /**
     * Uses the same two fields as equals, so equal pairs hash alike.
     */
    override fun hashCode(): Int = item.hashCode() * 31 + meeting.hashCode()

    override fun toString(): String = "OpenAction(item=$item, meeting=$meeting)"
}
