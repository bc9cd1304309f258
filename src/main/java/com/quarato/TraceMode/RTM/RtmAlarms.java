/*
 * Reads alarms matching a filter list into a caller array, or opens an RtmAlarmCursor for stepping
 * through them. The string constants are the attribute keys used in those lists.
 */
package com.quarato.TraceMode.RTM;

import com.quarato.TraceMode.HIOP.ServerException;

//  Interface
public interface RtmAlarms
{
String ATTR_TIME = "Time",
       ATTR_ACK_TIME = "AckTime",
       ATTR_CHAN_NAME = "ChanName",
       ATTR_CHAN_CODE = "ChanCode",
       ATTR_MSG_TEXT = "MsgText",
       ATTR_TYPE = "EvType",
       ATTR_SEVERITY = "EvSeverity",
       ATTR_ACK_ID = "AckID",
       ATTR_EV_NUM = "EvNum",
       ATTR_EV_COOKIE = "EvCookie",
       ATTR_TIME_LO = "TimeLo",
       ATTR_TIME_HI = "TimeHi",
       ATTR_SEV_LO = "SevLo",
       ATTR_SEV_HI = "SevHi";

int readAlarms( int flags, RtmAttrList aFilter, RtmAttrList[] Attrs )
throws ServerException;

RtmAlarmCursor openAlarmCursor()
throws ServerException;

}
