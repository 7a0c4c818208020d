/*
 * Holds one task's uid, summary, completion flag, optional due string and last-modified millis,
 * copied from the constructor in init. Equality, hashing and toString all cover the same five
 * fields, so instances behave as value objects.
 */
package com.syvilin.core.calendar

class IcsTask(
    updatedMs: Long,
    uid: String,
    summary: String,
    due: String?,
    done: Boolean,
) {
    val uid: String
    val summary: String
    val done: Boolean
    val dueIso: String?
    val lastModified: Long

    init {
        this.uid = uid
        this.summary = summary
        this.done = done
        this.dueIso = due
        this.lastModified = updatedMs
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IcsTask) return false
        return uid == other.uid &&
            summary == other.summary &&
            done == other.done &&
            dueIso == other.dueIso &&
            lastModified == other.lastModified
    }

    /**
     * Combines the fields with the 31 multiplier in the order equals compares them, and a null due
     * string adds 0.
     */
    override fun hashCode(): Int {
        var result = uid.hashCode()
        result = 31 * result + summary.hashCode()
        result = 31 * result + done.hashCode()
        result = 31 * result + (dueIso?.hashCode() ?: 0)
        result = 31 * result + lastModified.hashCode()
        return result
    }

    override fun toString(): String =
        "IcsTask(uid=$uid, summary=$summary, done=$done, dueIso=$dueIso, lastModified=$lastModified)"
}
