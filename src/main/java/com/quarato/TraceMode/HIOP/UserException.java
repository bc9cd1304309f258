/*
 * Server error type that adds no members to ServerException.
 */
package com.quarato.TraceMode.HIOP;

public class UserException
    extends ServerException
{
}
