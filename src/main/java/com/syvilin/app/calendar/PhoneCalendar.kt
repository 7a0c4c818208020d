package com.syvilin.app.calendar

import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageInfo
import android.provider.CalendarContract
import android.util.Log
import com.google.android.gms.common.internal.zzah
import com.google.android.gms.common.zzj
import com.google.android.gms.common.zzk
import com.google.android.gms.common.zzm
import com.google.android.gms.common.zzn
import com.syvilin.core.calendar.CalendarEvent

/** Reads the phone's calendar via [CalendarContract]. */
class PhoneCalendar {
    val context: Context

    /** Keeps [context] as given instead of switching to its application context. */
    constructor(context: Context, @Suppress("UNUSED_PARAMETER") useAsGiven: Boolean) {
        this.context = context
    }

    constructor(context: Context) {
        // The shared instance keeps this context, so the application context avoids holding on to
        // an Activity.
        this.context = context.applicationContext
    }

    /** Names (or e-mail addresses where there's no name) of the attendees of this event. */
    fun attendees(eventId: Long): ArrayList<String> {
        val columns = arrayOf(
            CalendarContract.Attendees.ATTENDEE_NAME,
            CalendarContract.Attendees.ATTENDEE_EMAIL,
            CalendarContract.Attendees.ATTENDEE_STATUS,
        )
        // Attendees who declined are skipped.
        val out = ArrayList<String>()
        CalendarContract.Attendees.query(context.contentResolver, eventId, columns)?.use { c ->
            while (c.moveToNext()) {
                // Indexes follow the order of columns: 0 name, 1 e-mail, 2 status.
                if (c.getInt(2) == CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED) continue
                val name = c.getString(0)?.trim().orEmpty()
                // A blank name falls back to the e-mail. Attendees with neither are left out.
                val who = name.ifEmpty { c.getString(1)?.trim().orEmpty() }
                if (who.isNotEmpty()) out.add(who)
            }
        }
        // Case-insensitive de-duplication; the first spelling is kept.
        return out.distinctBy { it.lowercase() }.toCollection(ArrayList())
    }

    /**
     * All events (timed and all-day) overlapping [fromMillis, toMillis), recurring ones expanded into the window,
     * leaving out hidden calendars, cancelled events and events the user declined.
     */
    fun read(fromMillis: Long, toMillis: Long): ArrayList<CalendarEvent> {
        // Instances expands recurring events into concrete occurrences within the requested range.
        val uri = CalendarContract.Instances.CONTENT_URI.buildUpon().apply {
            // The Instances URI needs the begin time and then the end time as path segments, in
            // that order.
            ContentUris.appendId(this, fromMillis)
            ContentUris.appendId(this, toMillis)
        }.build()

        val columns = arrayOf(
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.STATUS,
            CalendarContract.Instances.SELF_ATTENDEE_STATUS,
            CalendarContract.Instances.VISIBLE,
        )

        val out = ArrayList<CalendarEvent>()
        // Rows come back sorted by start time, so the list is chronological.
        context.contentResolver.query(uri, columns, null, null, "${CalendarContract.Instances.BEGIN} ASC")
            ?.use { c ->
                while (c.moveToNext()) {
                    if (c.getInt(8) == 0) continue // VISIBLE == 0 → hidden calendar
                    val status = c.getInt(6)       // STATUS: 2 = STATUS_CANCELED
                    if (status == CalendarContract.Instances.STATUS_CANCELED) continue
                    val selfStatus = c.getInt(7)   // SELF_ATTENDEE_STATUS: 2 = declined
                    if (selfStatus == CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED) continue

                    val eventId = c.getLong(0)
                    // Built from the event ID, so all occurrences of a recurring event share one
                    // id and only their times differ.
                    val id = "phone:$eventId"
                    val title = c.getString(1)?.trim().orEmpty().ifEmpty { "Meeting" }
                    val begin = c.getLong(2)
                    val end = c.getLong(3)
                    out.add(
                        CalendarEvent(
                            id = id,
                            title = title,
                            startTime = begin,
                            endTime = end,
                            attendees = attendees(eventId),
                            isAllDay = c.getInt(4) != 0,
                            location = c.getString(5)?.takeIf { it.isNotBlank() },
                        ),
                    )
                }
            }
        return out
    }

    companion object {
        @JvmField var instance: PhoneCalendar? = null

        @JvmStatic
        fun getInstance(context: Context): PhoneCalendar {
            zzah.checkNotNull(context)
            // Only the first call creates the instance, under the class lock. That call also
            // stores the application context in zzn.zzg unless it is already set.
            synchronized(PhoneCalendar::class.java) {
                if (instance == null) {
                    synchronized(zzn::class.java) {
                        if (zzn.zzg == null) {
                            zzn.zzg = context.applicationContext
                        } else {
                            Log.w("GoogleCertificates", "GoogleCertificates has been initialized already")
                        }
                    }
                    instance = PhoneCalendar(context)
                }
            }
            return instance!!
        }

        /** The candidate matching the package's only signing certificate, or null. */
        @JvmStatic
        fun matchingSignature(info: PackageInfo, vararg candidates: zzj): zzj? {
            val signatures = info.signatures
            if (signatures != null) {
                // Anything but exactly one signature, including none, gives null.
                if (signatures.size != 1) {
                    Log.w("GoogleSignatureVerifier", "Package has more than one signature.")
                    return null
                }
                val actual = zzk(signatures[0].toByteArray())
                for (i in candidates.indices) {
                    // A candidate matches when it equals the zzk built from the signature bytes.
                    if (candidates[i] == actual) return candidates[i]
                }
            }
            return null
        }

        /**
         * Whether the package is signed with one of the known certificates in [zzm]. With [matchAnyKey] all of them
         * are accepted, except for the Play Store and Play services packages when they aren't system apps, which must
         * match the first one.
         */
        @JvmStatic
        fun hasKnownSignature(info: PackageInfo?, matchAnyKey: Boolean): Boolean {
            if (info == null) return false
            var anyKey = matchAnyKey
            // A non-system copy of either package is held to the first entry of zzm.zza only.
            if (anyKey && ("com.android.vending" == info.packageName || "com.google.android.gms" == info.packageName)) {
                val applicationInfo = info.applicationInfo
                // FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP
                anyKey = applicationInfo != null && (applicationInfo.flags and 0x81) != 0
            }
            // A package with no signatures is never accepted.
            return info.signatures != null &&
                (if (anyKey) matchingSignature(info, *zzm.zza) else matchingSignature(info, zzm.zza[0])) != null
        }
    }
}
