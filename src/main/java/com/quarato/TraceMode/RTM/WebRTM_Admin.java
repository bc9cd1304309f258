package com.quarato.TraceMode.RTM;

import com.quarato.TraceMode.HIOP.ServerException;

// Web Admin object interface

public interface WebRTM_Admin {

    // Predefined Administration Object Types
    public final static int OBJTYPE_SESSION = 1;

    // Administration object info flags
	public final static int F_TEMP_SESSIONS	= 0x01;
	/**
	 * Flag bits are meant to be ORed together.
	 */
	public final static int F_HOST_NAMES	= 0x02;

    // Administration object info attribute IDs
    public final static String AID_USER_NAME = "UserName";
    /**
     * Attribute IDs are string keys into an RtmObjInfo.
     */
    public final static String AID_HOST_ADDR = "HostAddr";
    public final static String AID_HOST_NAME = "HostName";
    public final static String AID_OBJECT_PATH = "ObjectPath";
    public final static String AID_ACCESS_TIME = "AccessTime";

    // Error codes
    public final static int E_FAIL         = -1;
    /**
     * Error codes are negative and may be returned as the int result of the methods below.
     */
    public final static int E_NOT_FOUND    = -2;
    public final static int E_DUPLICATE    = -3;
    public final static int E_BAD_PARAM    = -4;
    public final static int E_NO_PERMISSION= -5;

    // Create administration object
    int createObject(int rootID, int objectType, RtmObjInfo data)
        throws ServerException;

    // Delete administration object
    int deleteObject(int rootID, int objectType, String instanceID)
        throws ServerException;

    // List administration objects
    RtmObjInfo[] listObjects(int rootID, int objectType, String instanceID)
        throws ServerException;

    // Get administration object info
    int getObjectInfo(int rootID, int objectType, String instanceID,
        RtmObjInfo result) throws ServerException;

    // Change administration object info
    int changeObject(int rootID, int objectType, RtmObjInfo data)
        throws ServerException;
}
