package com.syvilin.app.processing

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Counts started activities to tell whether any of the app's activities are on
 * screen. The count never drops below zero.
 */
class AppVisibility : Application.ActivityLifecycleCallbacks {
    @Volatile
    var started = 0

    override fun onActivityStarted(activity: Activity) {
        // A count above zero means at least one of the app's activities is started.
        started++
    }

    override fun onActivityStopped(activity: Activity) {
        // Clamped so a stop with no matching start cannot make the count negative. That happens
        // when an activity started before these callbacks were registered.
        started = (started - 1).coerceAtLeast(0)
    }

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?,
    ) = Unit

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle,
    ) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}
