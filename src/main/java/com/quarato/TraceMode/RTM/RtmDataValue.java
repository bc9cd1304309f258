/*
 * Holds one tagged value whose type field picks which of the float, int, string or time slots is
 * meaningful, plus quality and flag words. The setters reset everything through clear, fill one
 * slot and mark the quality good. The getters convert the active slot to the requested form. read
 * and write encode it on a CDR stream as flags, quality, type and then the payload for that type.
 */
package com.quarato.TraceMode.RTM;

import com.quarato.TraceMode.HIOP.CDRInputStream;
import com.quarato.TraceMode.HIOP.CDROutputStream;

import java.io.IOException;
import java.util.Date;

public class RtmDataValue {
    public static final int TYPE_FLOAT = 0;
    public static final int TYPE_INT = 1;
    public static final int TYPE_STRING = 2;
    public static final int TYPE_TIME = 3;
    /**
     * The quality class is the two bits this mask selects (bits 6 and 7); the three constants
     * below are its bad, uncertain and good settings.
     */
    public static final short QUALITY_MASK = 192;
    public static final short QUALITY_BAD = 0;
    public static final short QUALITY_UNCERTAIN = 64;
    public static final short QUALITY_GOOD = 192;

    /**
     * Drops the low bits, so for example a quality of 195 gives 195 & 192 = 192, which is
     * QUALITY_GOOD.
     */
    public final int getQualityClass() {
        return quality & QUALITY_MASK;
    }

    public final int getType() {
        return type;
    }

    /**
     * Floats are truncated toward zero by the cast, so 2.9 gives 2 and -2.9 gives -2; a string
     * that does not parse as an integer, or an unknown type, gives 0.
     */
    public final int getInteger() {
        try {
            switch (type) {
                case TYPE_FLOAT:
                    return (int) f_value;

                case TYPE_INT:
                    return i_value;

                case TYPE_STRING:
                    return Integer.valueOf(s_value).intValue();

                case TYPE_TIME:
                    return t_value.sec;
            }
        } catch (NumberFormatException ignored) {
        }
        return 0;
    }

    /**
     * A time value is converted through getInteger, and a string that fails to parse as a float
     * yields 0.0.
     */
    public final float getFloat() {
        try {
            switch (type) {
                default:
                    break;

                case TYPE_FLOAT:
                    return f_value;

                case TYPE_INT:
                    return i_value;

                case TYPE_STRING:
                    return Float.valueOf(s_value).floatValue();

                case TYPE_TIME:
                    return getInteger();
            }
        } catch (NumberFormatException ignored) {
        }
        return 0.0F;
    }

    /**
     * An unknown type gives an empty string rather than null.
     */
    public final String getString() {
        switch (type) {
            case TYPE_FLOAT:
                return Float.toString(f_value);

            case TYPE_INT:
                return Integer.toString(i_value);

            case TYPE_STRING:
                return s_value;

            case TYPE_TIME:
                return t_value.toString();
        }
        return "";
    }

    public final Date getDate() {
        if (type != TYPE_TIME) {
            return null;
        } else {
            return t_value.getDate();
        }
    }

    public final RtmTimeStamp getTime() {
        if (type == TYPE_TIME) {
            return t_value;
        } else {
            return null;
        }
    }

    /**
     * Leaves type as TYPE_FLOAT with quality 0, which is QUALITY_BAD, so a cleared value reads as
     * a bad float of zero.
     */
    public final void clear() {
        type = TYPE_FLOAT;
        flags = 0;
        quality = 0;
        i_value = 0;
        f_value = 0.0F;
        s_value = null;
        t_value = null;
    }

    public final void setFloat(float val) {
        clear();
        type = TYPE_FLOAT;
        quality = QUALITY_GOOD;
        f_value = val;
    }

    public final void setInteger(int val) {
        clear();
        type = TYPE_INT;
        quality = QUALITY_GOOD;
        i_value = val;
    }

    public final void setString(String val) {
        clear();
        type = TYPE_STRING;
        quality = QUALITY_GOOD;
        s_value = val;
    }

    /**
     * The timestamp is copied, so later changes to val are not seen here.
     */
    public final void setTime(RtmTimeStamp val) {
        clear();
        type = TYPE_TIME;
        quality = QUALITY_GOOD;
        t_value = new RtmTimeStamp(val);
    }

    /**
     * The Date's millisecond count goes to the same RtmTimeStamp constructor that setTime(long)
     * uses.
     */
    public final void setTime(Date date) {
        clear();
        type = TYPE_TIME;
        quality = QUALITY_GOOD;
        t_value = new RtmTimeStamp(date.getTime());
    }

    public final void setTime(long time) {
        clear();
        type = TYPE_TIME;
        quality = QUALITY_GOOD;
        t_value = new RtmTimeStamp(time);
    }

    public RtmDataValue() {
        clear();
    }

    public RtmDataValue(RtmDataValue src) {
        clone(src);
    }

    /**
     * On an unknown type the IOException comes after flags, quality and type have already been
     * overwritten, so the object is left partly updated.
     */
    final void read(CDRInputStream in)
            throws IOException {
        flags = in.readShort();
        quality = in.readShort();
        type = in.readInt();
        switch (type) {
            case TYPE_FLOAT:
                f_value = in.readFloat();
                break;

            case TYPE_INT:
                i_value = in.readInt();
                break;

            case TYPE_STRING:
                s_value = in.readWString();
                break;

            case TYPE_TIME:
                t_value = new RtmTimeStamp();
                t_value.read(in);
                break;

            default:
                throw new IOException("Invalid read RtmDataValue");
        }
    }

    /**
     * The field order here must mirror read, since the reader decides which payload follows from
     * the type it has just read.
     */
    final void write(CDROutputStream out)
            throws IOException {
        out.writeShort(flags);
        out.writeShort(quality);
        out.writeInt(type);
        switch (type) {
            case TYPE_FLOAT:
                out.writeFloat(f_value);
                break;

            case TYPE_INT:
                out.writeInt(i_value);
                break;

            case TYPE_STRING:
                out.writeWString(s_value);
                break;

            case TYPE_TIME:
                t_value.write(out);
                break;

            default:
                throw new IOException("Invalid write RtmDataValue");
        }
    }

    /**
     * Strings and timestamps get fresh copies, so the two values share no timestamp object.
     */
    public final void clone(RtmDataValue src) {
        type = src.type;
        flags = src.flags;
        quality = src.quality;
        i_value = src.i_value;
        f_value = src.f_value;
        s_value = src.s_value != null ? new String(src.s_value) : null;
        t_value = src.t_value != null ? new RtmTimeStamp(src.t_value) : null;
    }

    public int type;
    public short quality;
    public short flags;
    public float f_value;
    public int i_value;
    public String s_value;
    public RtmTimeStamp t_value;
}
