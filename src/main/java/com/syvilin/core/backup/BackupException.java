/*
 * A checked IOException subtype that always carries a message and an underlying cause.
 */
package com.syvilin.core.backup;

import java.io.IOException;

public final class BackupException extends IOException {
    public BackupException(String message, Throwable cause) {
        super(message, cause);
    }
}
