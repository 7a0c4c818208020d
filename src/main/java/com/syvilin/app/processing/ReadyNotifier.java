package com.syvilin.app.processing;

import com.syvilin.core.model.MeetingStatus;

import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * Only TRANSCRIBING and ANALYZING are listed; every other status falls outside WORKING.
 */
public abstract class ReadyNotifier {
    /** Statuses in which a meeting is still being processed. */
    public static final Set<MeetingStatus> WORKING =
            SetsKt.setOf(new MeetingStatus[]{MeetingStatus.TRANSCRIBING, MeetingStatus.ANALYZING});
}
