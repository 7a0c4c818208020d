package com.syvilin.core.backup;

import java.time.format.DateTimeFormatter;

import kotlin.text.Regex;

/**
 * On-device automatic backups: the timestamp format and the file-name pattern (`.ksbackup`) they are
 * written under.
 */
public abstract class AutoBackups {
    public static final Regex NAME;
    public static final DateTimeFormatter STAMP;

    static {
        // No separator between hour and minute, so the time is the four digits NAME expects.
        STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HHmm");
        // Matches names using STAMP's layout, optionally followed by a " (n)" counter before the
        // extension.
        NAME = new Regex("^SyviLin auto \\d{4}-\\d{2}-\\d{2} \\d{4}( \\(\\d+\\))?\\.ksbackup$");
    }
}
