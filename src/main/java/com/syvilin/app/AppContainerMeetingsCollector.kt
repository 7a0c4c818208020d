/*
 * Sends the meetings list to mode 5, forwarding only values that differ by equals from the last
 * forwarded one.
 */
package com.syvilin.app

class AppContainerMeetingsCollector(
    private val app: AppContainer,
) {
    suspend fun run() {
        val collector = AppContainerCollector(app, mode = 5)
        var previous: Any? = null
        app.meetings.meetings.collect { meetings ->
            if (meetings != previous) {
                previous = meetings
                collector.emit(meetings)
            }
        }
    }
}
