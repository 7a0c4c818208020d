/*
 * Holds a pattern for dash-separated groups of four, two and two digits.
 */
package com.syvilin.core.ai;

import kotlin.text.Regex;

public abstract class MeetingAiKt {
    public static final Regex ISO_DATE = new Regex("\\d{4}-\\d{2}-\\d{2}");
}
