package com.syvilin.app.autorecord

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.syvilin.app.SyviLinApp
import kotlinx.coroutines.launch

/**
 * The auto-record alarm ([ACTION_TICK]: look at the calendar again) and the notification's "Don't record"
 * ([ACTION_SKIP], with the event's `key` and `end`).
 */
class AutoRecordReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val container = (context.applicationContext as SyviLinApp).container
        val pending = goAsync()
        container.scope.launch {
            try {
                val key = intent.getStringExtra("key")
                if (intent.action == ACTION_SKIP && key != null) {
                    container.autoRecorder.skip(key, intent.getLongExtra("end", 0L))
                } else if (intent.action == ACTION_TICK) {
                    container.autoRecorder.tick(refresh = false)
                }
            } finally {
                pending.finish()
            }
        }
    }

    companion object {
        const val ACTION_TICK = "com.syvilin.app.action.AUTO_RECORD_TICK"
        const val ACTION_SKIP = "com.syvilin.app.action.AUTO_RECORD_SKIP"
    }
}
