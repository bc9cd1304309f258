/*
 * IOException subtype for protocol failures; send rethrows it at once instead of retrying.
 */
package com.quarato.TraceMode.HIOP;

import java.io.IOException;

public class HIOPException extends IOException {
    public HIOPException(String message) {
        super(message);
    }
}
