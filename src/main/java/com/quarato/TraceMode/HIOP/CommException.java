/*
 * Server error for a communication failure, with a fixed label added before its message.
 */
package com.quarato.TraceMode.HIOP;

public class CommException extends ServerException {
    public CommException(String err_msg) {
        super("Communication failure: "+err_msg);
    }
}
