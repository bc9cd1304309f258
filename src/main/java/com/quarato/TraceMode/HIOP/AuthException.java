/*
 * Server error for a failed login; it keeps the rejected user name and adds it to the message.
 */
package com.quarato.TraceMode.HIOP;

public class AuthException extends ServerException {
    String userName;
    public final String getUserName() { return userName; }
    public AuthException(String userName) {
        super("Authentication failed: "+userName);
        this.userName = userName;
    }
}
