package com.syvilin.core.sync

import com.syvilin.core.model.Meeting

/**
 * Orders [Meeting] instances by their [Meeting.createdAt] timestamp, oldest first.
 */
class MeetingCreatedAtComparator : Comparator<Meeting> {
  /**
   * Long.compareTo avoids the overflow a subtraction of two timestamps could give.
   */
  override fun compare(left: Meeting, right: Meeting): Int =
    left.createdAt.compareTo(right.createdAt)
}
