/*
 * Gives the fixed retention choices and turns a day count into a display label.
 */
package com.syvilin.core.store;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * How long to keep meeting recordings, in days; 0 means forever.
 */
public abstract class RecordingRetention {
    /**
     * 0 stands for keeping recordings forever, and the rest are day counts.
     */
    public static final List<Integer> CHOICES = CollectionsKt.listOf(new Integer[]{0, 30, 90, 180, 365});

    /**
     * Only 0, 180 and 365 get special wording. Any other value, including 30 or 90, falls through
     * to "N days", so 90 gives "90 days".
     */
    public static String label(int days) {
        switch(days) {
            case 0:
                return "Keep forever";
            case 180:
                return "6 months";
            case 365:
                return "1 year";
            default:
                return days + " days";
        }
    }
}
