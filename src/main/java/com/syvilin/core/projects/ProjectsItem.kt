/*
 * Holds a meeting together with a text string, with value equality so two items match only when
 * both fields match.
 */
package com.syvilin.core.projects

import com.syvilin.core.model.Meeting

class ProjectsItem(val meeting: Meeting, val text: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProjectsItem) return false
        if (text != other.text) return false
        if (meeting != other.meeting) return false
        return true
    }

    /**
     * Built from the same two fields that equals checks, so equal items hash alike.
     */
    override fun hashCode(): Int = text.hashCode() * 31 + meeting.hashCode()

    override fun toString(): String = "Item(text=$text, meeting=$meeting)"
}
