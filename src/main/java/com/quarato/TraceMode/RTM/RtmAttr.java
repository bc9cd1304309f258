/*
 * Constants for attribute groups, categories and attribute ids. The private constructor keeps it
 * from being created. An id carries its class in the CLASS_MASK bits and its offset in the low 16
 * bits.
 */
package com.quarato.TraceMode.RTM;

//  Attribute identifier constants
public abstract class RtmAttr
{
public final static int  GROUP_OBJECTS = 1, GROUP_CHANNELS = 2, GROUP_CHAN_ATTRS = 3, GROUP_CHAN_ARCH_ATTRS = 4, GROUP_CAT_ATTRS = 5;

public final static int  CAT_GENERAL = 1, CAT_ANALOG = 2, CAT_DISCRETE = 4, CAT_ARCHIVED = 8;

/**
 * For example, CHANNEL_NAME is 0x0101, and 0x0101 & CLASS_MASK gives 0, which is CLASS_CHANNEL.
 * OBJECT_NAME is 0x040001, and masking it gives CLASS_OBJECT.
 */
public final static int  CLASS_MASK = 0xFF0000,	CLASS_CHANNEL = 0x0000,	CLASS_GLOBAL = 0x010000, CLASS_PROJECT = 0x020000,
    CLASS_NODE = 0x030000, CLASS_OBJECT = 0x040000, CLASS_ATTR = 0x050000;

public final static int  OBJECT_ID = CLASS_OBJECT+0, OBJECT_NAME = CLASS_OBJECT+1, OBJECT_CHAN_CNT = CLASS_OBJECT+2;

public final static int  CHANNEL_ID = CLASS_CHANNEL + 0x100, CHANNEL_NAME = CLASS_CHANNEL + 0x101, CHANNEL_UNITS = CLASS_CHANNEL + 0x102,
    CHANNEL_PERIOD = CLASS_CHANNEL + 0x103, CHANNEL_TYPE = CLASS_CHANNEL + 0x104, CHANNEL_NBITS = CLASS_CHANNEL + 0x105, CHANNEL_CODE = CLASS_CHANNEL + 0x200,
    CHANNEL_USIGNAL = CLASS_CHANNEL + 0x300;

/**
 * ATTR_SESSION_SCREEN_RIGHTS works out to 0x050000 + 0x10001 = 0x060001, so masking it gives
 * 0x060000 rather than CLASS_ATTR.
 */
public final static int  ATTR_ID = CLASS_ATTR+0, ATTR_NAME = CLASS_ATTR+1, ATTR_SESSION_SCREEN_RIGHTS = CLASS_ATTR+0x10001,
    ATTR_SESSION_LAST_ALARM = CLASS_ATTR+0x10002;

private RtmAttr()
    {}

}
