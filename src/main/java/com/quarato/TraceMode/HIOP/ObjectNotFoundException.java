/*
 * Server error whose message is always the fixed text "Object not found".
 */
package com.quarato.TraceMode.HIOP;

public class ObjectNotFoundException
    extends ServerException
{
    public String getMessage ()
    {
        return "Object not found";
    }
}
