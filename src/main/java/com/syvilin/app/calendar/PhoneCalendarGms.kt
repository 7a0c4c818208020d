package com.syvilin.app.calendar

import android.content.Context
import android.content.pm.PackageInfo
import android.util.Log
import com.google.android.gms.common.internal.zzah
import com.google.android.gms.common.zzj
import com.google.android.gms.common.zzk
import com.google.android.gms.common.zzm
import com.google.android.gms.common.zzn

/**
 * Left out of the build: Google Play services' GoogleCertificates / GoogleSignatureVerifier code that the
 * shrinker merged into [PhoneCalendar]'s companion. It uses GMS's package-private classes and nothing calls it.
 */
internal object PhoneCalendarGms {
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
