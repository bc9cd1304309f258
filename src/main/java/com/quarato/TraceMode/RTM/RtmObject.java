/*
 * Client-side proxy that turns each data, archive and alarm call into one remote request. A method
 * opens a named operation on a request from createRequest, writes its arguments to the CDR output
 * stream, sends it, and decodes the CDR reply in the fixed order the server writes it. In every
 * method that builds a request, the request is dismissed in a finally block whether the call
 * succeeds or fails, and an IOException surfaces as a CommException. The two cursor methods get a
 * location string back and hand it, with the user credentials, to a new cursor object.
 */
package com.quarato.TraceMode.RTM;

import com.quarato.TraceMode.HIOP.CDRInputStream;
import com.quarato.TraceMode.HIOP.CDROutputStream;
import com.quarato.TraceMode.HIOP.CommException;
import com.quarato.TraceMode.HIOP.HIOPRequest;
import com.quarato.TraceMode.HIOP.ServerException;
import com.quarato.TraceMode.HIOP.ServerObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class RtmObject extends ServerObject
    implements RtmData, RtmArchive, RtmAlarms {

    public RtmObject() {
    }

    public long getObjectCount(int obj_id, int flags)
        throws ServerException {

        // Each call uses its own request; the finally block releases it even when encoding or
        // sending throws.
        HIOPRequest req = createRequest();

        try {
            CDROutputStream out = req.open("get_object_count");
            out.writeInt(obj_id);
            out.writeInt(flags);
            CDRInputStream in = req.send();
            // The server sends a 32-bit count, which is widened to long, so the result stays
            // within the int range.
            long count = in.readInt();
            return count;
        } catch (IOException e) {
            // Only the message is carried over; the IOException itself is not attached as a cause.
            throw new CommException(e.getMessage());
        } finally {
            HIOPRequest.dismiss(req);
        }
    }

    public RtmAlarmCursor openAlarmCursor()
        throws ServerException {

        HIOPRequest req = createRequest();

        try {
            req.open("open_alarm_cursor");
            CDRInputStream in = req.send();
            // The reply carries the cursor location as an octet sequence.
            byte[] bytes = in.readOctets();
            char[] chars = new char[bytes.length];
            // Each octet becomes one char by a plain cast, with no charset decoding, so the
            // location is read as single-byte text.
            for (int i = 0; i < bytes.length; i++)
                chars[i] = (char) bytes[i];
            String path = new String(chars);
            URL url = null;
            try {
                url = new URL(path);
            }
            catch (MalformedURLException e) {
                // A location that java.net.URL cannot parse is reported as a server error rather
                // than a communication error.
                throw new ServerException(e.getMessage());
            }
            RtmAlarmCursorImpl result = new RtmAlarmCursorImpl();
            // The cursor is bound to the URL and given this object's credentials before it is
            // returned.
            result.bind(url);
            result.setCredentials(getUserCredentials());
            return result;
        } catch (IOException e) {
            throw new CommException(e.getMessage());
        } finally {
            HIOPRequest.dismiss(req);
        }
    }

    public int readAlarms(int flags, RtmAttrList filter,
        RtmAttrList[] replies) throws ServerException {

        HIOPRequest req = createRequest();

        try {
            CDROutputStream out = req.open("read_alarms");
            out.writeInt(flags);
            // replies.length tells the server how many entries the caller can hold; the count in
            // the reply indexes straight into replies, so it must not exceed that length.
            out.writeInt(replies.length);
            filter.write(out);
            CDRInputStream in = req.send();
            int nreplies = in.readInt();
            for (int i = 0; i < nreplies; i++) {
                // Null slots get fresh lists; existing ones are reused and overwritten by read.
                if (replies[i] == null)
                    replies[i] = new RtmAttrList();
                replies[i].read(in);
            }
            // Entries past nreplies are left as they were.
            return nreplies;
        } catch (IOException e) {
            throw new CommException(e.getMessage());
        } finally {
            HIOPRequest.dismiss(req);
        }
    }

    public RtmArchiveCursor openArchiveCursor()
        throws ServerException {

        HIOPRequest req = createRequest();

        try {
            req.open("open_archive_cursor");
            CDRInputStream in = req.send();
            // Same decoding as openAlarmCursor: octets to chars to URL, then an archive cursor
            // bound to it.
            byte[] bytes = in.readOctets();
            char[] chars = new char[bytes.length];
            for (int i = 0; i < bytes.length; i++)
                chars[i] = (char) bytes[i];
            String path = new String(chars);
            URL url = null;
            try {
                url = new URL(path);
            }
            catch (MalformedURLException e) {
                throw new ServerException(e.getMessage());
            }
            RtmArchiveCursorImpl result = new RtmArchiveCursorImpl();
            result.bind(url);
            result.setCredentials(getUserCredentials());
            return result;
        } catch (IOException e) {
            throw new CommException(e.getMessage());
        } finally {
            HIOPRequest.dismiss(req);
        }
    }

    public int[] listObjects(int obj_id, int flags) throws ServerException {

        HIOPRequest req = createRequest();

        try {
            CDROutputStream out = req.open("list_objects");
            out.writeInt(obj_id);
            out.writeInt(flags);
            CDRInputStream in = req.send();
            // leading byte of the reply is skipped
            in.readByte();
            // Count first, then that many ints; a zero count yields an empty array.
            int nobjects = in.readInt();
            int[] result = new int[nobjects];
            for (int i = 0; i < nobjects; i++)
                result[i] = in.readInt();
            return result;
        } catch (IOException e) {
            throw new CommException(e.getMessage());
        } finally {
            HIOPRequest.dismiss(req);
        }
    }

    public boolean readValues(RtmAttrDesc[] attrs,
        RtmDataValue[] values, RtmTimeStamp time) throws ServerException {

        HIOPRequest req = createRequest();

        try {
            CDROutputStream out = req.open("read_values");
            // Descriptors go out as a count followed by each one in order.
            out.writeInt(attrs.length);
            for (int i = 0; i < attrs.length; i++)
                attrs[i].write(out);
            CDRInputStream in = req.send();
            // Status is a single byte; any nonzero value means true.
            boolean status = (in.readByte() != 0);
            int nvalues = in.readInt();
            // values must have room for the server's count; null slots get new objects.
            for (int i = 0; i < nvalues; i++) {
                if (values[i] == null)
                    values[i] = new RtmDataValue();
                values[i].read(in);
            }
            // The timestamp follows the values in the reply; with a null time it is not read.
            if (time != null)
                time.read(in);
            return status;
        }
        catch (IOException e) {
            throw new CommException(e.getMessage());
        } finally {
            HIOPRequest.dismiss(req);
        }
    }

    public boolean writeValues(RtmAttrDesc[] attrs,
        RtmDataValue[] values, short[] errors) throws ServerException {

        HIOPRequest req = createRequest();

        try {
            CDROutputStream out = req.open("write_values");
            out.writeInt(attrs.length);
            for (int i = 0; i < attrs.length; i++)
                attrs[i].write(out);
            // Values are sent with their own count, separate from attrs.length, and every element
            // must be non-null.
            out.writeInt(values.length);
            for (int i = 0; i < values.length; i++)
                values[i].write(out);
            CDRInputStream in = req.send();
            boolean status = (in.readByte() != 0);
            int nerrors = in.readInt();
            // Error codes arrive as shorts; with a null errors array they are not read, and errors
            // must hold at least nerrors entries otherwise.
            if (errors != null) {
                for (int i = 0; i < nerrors; i++)
                    errors[i] = in.readShort();
            }
            return status;
        }
        catch (IOException e) {
            throw new CommException(e.getMessage());
        } finally {
            HIOPRequest.dismiss(req);
        }
    }

    public boolean readArchiveAt(int flags, RtmAttrDesc[] attrs,
        RtmTimeStamp endTime, RtmTimeStamp time, 
        RtmDataTime[] values) throws ServerException {

        HIOPRequest req = createRequest();

        try {
            CDROutputStream out = req.open("read_archive_at");
            out.writeInt(flags);
            // Unlike readValues, the reply has no value count: one RtmDataTime is read per
            // requested attribute, so values needs at least attrs.length slots.
            int nattrs = attrs.length;
            out.writeInt(nattrs);
            for (int i = 0; i < nattrs; i++)
                attrs[i].write(out);
            // endTime is written before time, and both must be non-null.
            endTime.write(out);
            time.write(out);
            CDRInputStream in = req.send();
            boolean status = (in.readByte() != 0);
            byte[] b = new byte[1];
            // Reads no bytes (length 0) after skipping the padding to the 8-byte boundary.
            in.read(b, 0, 8);
            for (int i = 0; i < nattrs; i++) {
                if (values[i] == null)
                    values[i] = new RtmDataTime();
                values[i].read(in);
            }
            return status;
        }
        catch (IOException e) {
            throw new CommException(e.getMessage());
        } finally {
            HIOPRequest.dismiss(req);
        }
    }

    public boolean writeArchive(int flags, RtmAttrDesc[] attrs,
        RtmDataTime[] values) throws ServerException {

        return false;
    }

    public boolean getArchiveTime(RtmTimeStamp begTime,
        RtmTimeStamp endTime) throws ServerException {

        HIOPRequest req = createRequest();

        try {
            req.open("get_archive_time");
            CDRInputStream in = req.send();
            // Reply order is status, then the begin stamp, then the end stamp.
            boolean status = (in.readByte() != 0);
            // A null argument gets a local stamp so the reply is still consumed in order; the
            // caller only sees results through non-null arguments.
            if (begTime == null)
                begTime = new RtmTimeStamp();
            begTime.read(in);
            if (endTime == null)
                endTime = new RtmTimeStamp();
            endTime.read(in);
            return status;
        }
        catch (IOException e) {
            throw new CommException(e.getMessage());
        } finally {
            HIOPRequest.dismiss(req);
        }
    }

    static {
        // Runs once at class initialization, before any request is made through this class.
        DCOMException.registerExceptionClass();
    }
}
