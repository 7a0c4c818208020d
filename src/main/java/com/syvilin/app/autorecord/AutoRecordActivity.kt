package com.syvilin.app.autorecord

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.syvilin.app.MainActivity
import com.syvilin.app.SyviLinApp
import kotlinx.coroutines.launch

/**
 * Shown over the lock screen by the "starting now" notification: from the screen the app may use the
 * microphone, so it starts the event's recording here, then opens the app.
 */
class AutoRecordActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "Starting the recording…"; gravity = Gravity.CENTER })
        val key = intent.getStringExtra(EXTRA_KEY)
        val autoRecorder = (application as SyviLinApp).container.autoRecorder
        lifecycleScope.launch {
            if (key != null) autoRecorder.startFromScreen(key)
            startActivity(Intent(this@AutoRecordActivity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
            finish()
        }
    }

    companion object {
        private const val EXTRA_KEY = "key"

        /** Opens the screen for the event with this key (`uid@start`). */
        fun intent(context: Context, key: String): Intent =
            Intent(context, AutoRecordActivity::class.java)
                .putExtra(EXTRA_KEY, key)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
