/*
 * Process-wide table from exception id strings to classes, used to turn a server-sent id into a
 * new instance. The static methods delegate to one private instance whose synchronized methods
 * guard the table.
 */
package com.quarato.TraceMode.HIOP;

import java.util.Hashtable;

final public class ExceptionMapper {
    private Hashtable map = new Hashtable();

    private ExceptionMapper() {   
    }

    private synchronized void  doRegister(String exc_id, String class_name)
        throws ClassNotFoundException
    {
        // forName loads the class now, so a bad name fails at registration and nothing is stored;
        // a repeated id replaces the earlier class.
        Class cls = Class.forName(class_name);
        map.put(exc_id, cls);
    }
    private synchronized void doUnregister(String exc_id) {
        map.remove(exc_id);
    }
    private synchronized Object doCreateInstance(String exc_id)
        throws ClassNotFoundException
    {
        Object value = map.get(exc_id);
        if (value == null) {
            throw new ClassNotFoundException(exc_id);
        }
        Class cls = (Class)value;
        try {
            // Needs an accessible no-argument constructor. Any failure here is reported as
            // ClassNotFoundException carrying the cause's message.
            return cls.newInstance();
        } catch(Exception x) {
            throw new ClassNotFoundException(x.getMessage());
        }
    }
    public static void register(String exc_id, String class_name)
        throws ClassNotFoundException
    {
        theInstance.doRegister(exc_id, class_name);
    }
    public static void unregister(String exc_id) {
        theInstance.doUnregister(exc_id);
    }
    public static Object createInstance(String exc_id)
        throws ClassNotFoundException
    {
        return theInstance.doCreateInstance(exc_id);
    }

    private static ExceptionMapper theInstance = new ExceptionMapper(); 

}
