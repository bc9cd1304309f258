// Stand-in for the process-control runtime server, which can't be had here. A plain HTTP server on
// 127.0.0.1 (the JDK's com.sun.net.httpserver) that answers the HIOP requests of RTM/RtmObject,
// RTM/RtmArchiveCursorImpl, RTM/RtmAlarmCursorImpl, RTM/AdminObject and HIOP/ServerObject as their
// code reads the replies, from an in-memory state loaded at start from a plain data file (its
// format is at the top of stubs/standin-data.txt). CDR, HMAC-MD5, the cipher and the values are
// the project's own HIOP and RTM classes. It only answers: no simulation, no other routes.
//
//   java StandInServer port [dataFile]       (port 0: a free one; default stubs/standin-data.txt)
//
// Every path is the runtime object (RtmObject's and AdminObject's operations), except /cursor/N,
// the cursors that open_archive_cursor and open_alarm_cursor hand out. A closed cursor answers
// "object not found" (message type 12), as the alarm view expects before it opens a new one.
// A request with an empty or unknown session context gets a context switch to a new session.
// A bad request or an unknown operation gets a user exception (DCOMException: hresult, text).

import com.quarato.TraceMode.HIOP.Blowfish;
import com.quarato.TraceMode.HIOP.CDRInputStream;
import com.quarato.TraceMode.HIOP.CDROutputStream;
import com.quarato.TraceMode.HIOP.CipherBlock;
import com.quarato.TraceMode.HIOP.MD5;
import com.quarato.TraceMode.HIOP.MD5_HMAC;
import com.quarato.TraceMode.RTM.DCOMException;
import com.quarato.TraceMode.RTM.RtmAlarmCursor;
import com.quarato.TraceMode.RTM.RtmAlarms;
import com.quarato.TraceMode.RTM.RtmArchiveCursor;
import com.quarato.TraceMode.RTM.RtmAttrDesc;
import com.quarato.TraceMode.RTM.RtmAttrList;
import com.quarato.TraceMode.RTM.RtmDataTime;
import com.quarato.TraceMode.RTM.RtmDataValue;
import com.quarato.TraceMode.RTM.RtmNamedAttr;
import com.quarato.TraceMode.RTM.RtmObjInfo;
import com.quarato.TraceMode.RTM.RtmTimeStamp;
import com.quarato.TraceMode.RTM.WebRTM_Admin;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class StandInServer implements HttpHandler
{
    // reply message types (HIOPRequest)
    static final byte REPLY = 1, CONTEXT_SWITCH = 2, USER_EXCEPTION = 9, AUTH_ERROR = 10,
                      OBJECT_NOT_FOUND = 12;
    static final int E_NOTIMPL = 0x80004001, E_INVALIDARG = 0x80070057;
    static final int ATTR_NAME = 0x00050001, USER_RIGHTS = 0x00060001, LAST_ALARM = 0x00060002;
    static final String CURSOR_PATH = "/cursor/";
    static final byte[] SIGNATURE = { 'H', 'I', 'O', 'P' };

    /** a user: MD5 of the password keys the HMAC and the cipher. */
    static final class User
    {
        final byte[] key;
        final Blowfish cipher = new Blowfish();
        final int rights;

        User(String password, int rights)
        {
            MD5 md5 = new MD5();
            md5.update(password.getBytes(StandardCharsets.UTF_8));
            md5.finish();
            key = md5.getDigest();
            cipher.initKey(key);
            this.rights = rights;
        }
    }

    /** an entry of the session table; info holds UserName, HostAddr and AccessTime. */
    static final class Session
    {
        int id, lo;
        final RtmObjInfo info = new RtmObjInfo();
    }

    /** one archive record: a pair's value and the time it was recorded. */
    static final class Rec
    {
        final RtmAttrDesc desc;
        final RtmDataTime data = new RtmDataTime();
        final long key;

        Rec(RtmAttrDesc desc, RtmDataValue value, RtmTimeStamp time)
        {
            this.desc = desc;
            data.value = value;
            data.timestamp = time;
            key = key(desc);
        }
    }

    static final class ArchiveCursor
    {
        Set<Long> filter;                          // null: every pair
        List<Rec> found = new ArrayList<>();       // what the last query selected
        int pos;                                   // the next record read gives
    }

    final class AlarmCursor
    {
        List<RtmAttrList> view = alarms;           // the records the filter lets through
        int pos;                                   // the current record; read doesn't move it
    }

    final HttpServer http;
    final RtmTimeStamp start = new RtmTimeStamp(System.currentTimeMillis());
    final int issue = start.sec;                   // issueHi of this run's sessions
    final Random random = new Random();
    final Map<String, User> users = new HashMap<>();
    final Map<Long, RtmDataValue> values = new TreeMap<>();
    final List<Rec> archive = new ArrayList<>();
    final List<RtmAttrList> alarms = new ArrayList<>();
    final Map<Integer, Session> sessions = new TreeMap<>();
    final Map<String, Object> cursors = new HashMap<>();
    int lastSession, lastCursor;

    public static StandInServer start(int port, String dataFile) throws IOException
    {
        return new StandInServer(port, dataFile);
    }

    StandInServer(int port, String dataFile) throws IOException
    {
        load(Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException
    {
        if (args.length < 1)
        {
            System.err.println("usage: java StandInServer port [dataFile]");
            System.exit(2);
        }
        StandInServer server = start(Integer.parseInt(args[0]),
                                     args.length > 1 ? args[1] : "stubs/standin-data.txt");
        System.out.println("Stand-in runtime server at http://127.0.0.1:" + server.getPort() + "/");
    }

    // ---- the data file

    void load(List<String> lines)
    {
        for (String line : lines)
        {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            String[] f = line.split("\\s+", line.startsWith("value") ? 5 : 7);
            switch (f[0])
            {
            case "user":
                users.put(f[1], new User(f[2], Integer.decode(f[3])));
                break;
            case "value":
                RtmAttrDesc d = new RtmAttrDesc(Integer.decode(f[1]), Integer.decode(f[2]));
                RtmDataValue v = parseValue(f[3], f.length > 4 ? f[4] : "");
                values.put(key(d), v);
                archive.add(new Rec(d, v, start));
                break;
            case "alarm":
                RtmAttrList a = new RtmAttrList();
                put(a, RtmAlarms.ATTR_TIME, timeValue(fileTime(f[1])));
                put(a, RtmAlarms.ATTR_ACK_TIME,
                    timeValue(f[2].equals("-") ? new RtmTimeStamp() : fileTime(f[2])));
                put(a, RtmAlarms.ATTR_TYPE, intValue(f[3].charAt(0)));
                put(a, RtmAlarms.ATTR_CHAN_NAME, stringValue(f[4]));
                put(a, RtmAlarms.ATTR_CHAN_CODE, stringValue(f[5]));
                put(a, RtmAlarms.ATTR_MSG_TEXT, stringValue(f.length > 6 ? f[6] : ""));
                alarms.add(a);
                break;
            default:
                throw new IllegalArgumentException("bad data line: " + line);
            }
        }
        alarms.sort(Comparator.comparingLong(a -> ms(a, RtmAlarms.ATTR_TIME)));
        for (int i = 0; i < alarms.size(); i++)
        {
            put(alarms.get(i), RtmAlarms.ATTR_EV_NUM, intValue(i + 1));
            put(alarms.get(i), RtmAlarms.ATTR_EV_COOKIE, intValue(i + 1));
        }
    }

    RtmDataValue parseValue(String type, String text)
    {
        switch (type)
        {
        case "float": RtmDataValue v = new RtmDataValue(); v.setFloat(Float.parseFloat(text)); return v;
        case "int": return intValue(Integer.decode(text));
        case "string": return stringValue(text);
        case "time": return timeValue(fileTime(text));
        default: throw new IllegalArgumentException("bad value type: " + type);
        }
    }

    /** a time in the data file: seconds relative to the server's start. */
    RtmTimeStamp fileTime(String text)
    {
        return new RtmTimeStamp(start.sec + Integer.parseInt(text), 0);
    }

    // ---- HIOP framing

    public void handle(HttpExchange ex) throws IOException
    {
        byte[] reply = null;
        try
        {
            reply = serve(ex.getRequestBody().readAllBytes(), ex.getRequestURI().getPath(),
                          ex.getRemoteAddress().getAddress().getHostAddress());
        }
        catch (IOException | RuntimeException x)
        {
            // not a HIOP request: no HIOP answer
        }
        ex.getResponseHeaders().set("Content-Type", "application/x-hiop");
        ex.sendResponseHeaders(reply == null ? 400 : 200, reply == null ? -1 : reply.length);
        if (reply != null)
            ex.getResponseBody().write(reply);
        ex.close();
    }

    synchronized byte[] serve(byte[] msg, String path, String host) throws IOException
    {
        int end = msg.length - 16;                 // the HMAC trailer follows
        CDRInputStream in = new CDRInputStream();
        in.open(new ByteArrayInputStream(msg, 0, end));
        byte[] hdr = new byte[8];
        in.read(hdr, 8, 1);
        if (!Arrays.equals(Arrays.copyOf(hdr, 4), SIGNATURE))
            return null;
        boolean encrypted = (hdr[6] & 2) != 0;
        int[] ctx = { in.readInt(), in.readInt(), in.readInt(), in.readInt() };
        int reqId = in.readInt();
        int bodyLen = in.readInt();
        String name = in.readWString();
        int bodyAt = (36 + 2 * (name.length() + 1) + 7) & ~7;
        User user = users.get(name);
        if (user == null
            || !Arrays.equals(hmac(user.key, msg, end), Arrays.copyOfRange(msg, end, msg.length)))
            return reply(reqId, AUTH_ERROR, user, false, new ByteArrayOutputStream());
        if (encrypted)
            user.cipher.process(msg, bodyAt, msg, bodyAt, end - bodyAt, false, new CipherBlock());

        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        Session s = sessions.get(ctx[3]);
        if (ctx[0] != issue || s == null || s.lo != ctx[1])
        {
            s = newSession(name, host);
            CDROutputStream out = cdr(buf);
            out.writeInt(issue);
            out.writeInt(s.lo);
            out.writeInt(0);
            out.writeInt(s.id);
            return reply(reqId, CONTEXT_SWITCH, user, encrypted, buf);
        }
        put(s.info.attrs, WebRTM_Admin.AID_ACCESS_TIME, timeValue(now()));

        ByteArrayInputStream args = new ByteArrayInputStream(msg, bodyAt, bodyLen);
        byte type;
        try
        {
            CDRInputStream body = new CDRInputStream();
            body.open(args);
            String op = body.readString();
            body.read(hdr, 0, 8);                  // the arguments start 8-aligned
            type = call(op, path, body, args, cdr(buf), s, user);
        }
        catch (IOException | RuntimeException x)
        {
            buf.reset();
            type = failure(cdr(buf), E_INVALIDARG, "Bad request: " + x);
        }
        return reply(reqId, type, user, encrypted, buf);
    }

    /** header, body (padded to 8 and encrypted when asked), HMAC-MD5 of all before it. */
    static byte[] reply(int reqId, byte type, User user, boolean encrypt, ByteArrayOutputStream body)
        throws IOException
    {
        byte[] b = body.toByteArray();
        int len = encrypt ? (b.length + 7) & ~7 : b.length;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        CDROutputStream out = cdr(buf);
        out.write(SIGNATURE, 0, SIGNATURE.length);
        out.writeByte(1);
        out.writeByte(0);
        out.writeByte(encrypt ? 2 : 0);
        out.writeByte(type);
        out.writeInt(reqId);
        out.writeInt(b.length);
        byte[] r = Arrays.copyOf(buf.toByteArray(), 16 + len + 16);
        System.arraycopy(b, 0, r, 16, b.length);
        if (encrypt)
            user.cipher.process(r, 16, r, 16, len, true, new CipherBlock());
        if (user != null)
            System.arraycopy(hmac(user.key, r, 16 + len), 0, r, 16 + len, 16);
        return r;
    }

    static byte[] hmac(byte[] key, byte[] data, int len)
    {
        MD5_HMAC h = new MD5_HMAC();
        h.open(key);
        h.update(data, 0, len);
        h.close();
        return h.getHMAC();
    }

    static byte failure(CDROutputStream out, int hresult, String text) throws IOException
    {
        out.writeString(DCOMException.CORBA_ID);
        out.writeInt(hresult);
        out.writeWString(text);
        return USER_EXCEPTION;
    }

    // ---- operations

    byte call(String op, String path, CDRInputStream in, ByteArrayInputStream args,
              CDROutputStream out, Session s, User user) throws IOException
    {
        if (op.equals("_close_session"))
        {
            out.writeByte(sessions.remove(s.id) != null ? 1 : 0);
            return REPLY;
        }
        Object obj = path.startsWith(CURSOR_PATH) ? cursors.get(path) : this;
        if (op.equals("_non_existent"))
        {
            out.writeByte(obj == null ? 1 : 0);
            return REPLY;
        }
        if (obj instanceof ArchiveCursor)
            return archiveCursor(op, path, (ArchiveCursor) obj, in, out);
        if (obj instanceof AlarmCursor)
            return alarmCursor(op, path, (AlarmCursor) obj, in, out);
        if (obj == null)
            return OBJECT_NOT_FOUND;
        switch (op)
        {
        case "read_values":
        {
            RtmAttrDesc[] d = descs(in);
            out.writeByte(1);
            out.writeInt(d.length);
            for (RtmAttrDesc a : d)
                cdr(valueOf(a, user), "write", out);
            cdr(now(), "write", out);
            return REPLY;
        }
        case "write_values":
        {
            RtmAttrDesc[] d = descs(in);
            RtmDataValue[] v = new RtmDataValue[in.readInt()];
            if (v.length != d.length)
                throw new IOException(d.length + " pairs, " + v.length + " values");
            for (int i = 0; i < v.length; i++)
                cdr(v[i] = new RtmDataValue(), "read", in);
            RtmTimeStamp t = now();
            out.writeByte(1);
            out.writeInt(d.length);
            for (int i = 0; i < d.length; i++)
            {
                values.put(key(d[i]), v[i]);
                archive.add(new Rec(d[i], v[i], t));
                out.writeShort(0);
            }
            return REPLY;
        }
        case "get_archive_time":
            out.writeByte(archive.isEmpty() ? 0 : 1);
            cdr(archive.isEmpty() ? new RtmTimeStamp() : archive.get(0).data.timestamp, "write", out);
            cdr(archive.isEmpty() ? new RtmTimeStamp()
                                  : archive.get(archive.size() - 1).data.timestamp, "write", out);
            return REPLY;
        case "read_archive_at":
        {
            in.readInt();                          // archive id: there is one archive
            RtmAttrDesc[] d = descs(in);
            RtmTimeStamp at = readTime(in);
            readTime(in);                          // second time: the console sends 0; not used
            RtmDataTime[] found = new RtmDataTime[d.length];
            boolean all = true;                    // ok: every pair has a record by then
            for (int i = 0; i < d.length; i++)
            {
                found[i] = new RtmDataTime();      // quality 0, time 0: none recorded by then
                for (Rec r : archive)
                    if (r.key == key(d[i]) && (!bounded(at) || r.data.timestamp.getTime() <= at.getTime()))
                        found[i] = r.data;
                all &= found[i].timestamp.sec != 0;
            }
            out.writeByte(all ? 1 : 0);
            for (int i = 1; i < 8; i++)
                out.writeByte(0);                  // pad to 8
            for (RtmDataTime f : found)
                cdr(f, "write", out);
            return REPLY;
        }
        case "open_archive_cursor":
        case "open_alarm_cursor":
        {
            String where = CURSOR_PATH + (++lastCursor);
            cursors.put(where, op.equals("open_alarm_cursor") ? new AlarmCursor() : new ArchiveCursor());
            byte[] url = ("http://127.0.0.1:" + getPort() + where).getBytes(StandardCharsets.ISO_8859_1);
            out.writeInt(url.length);
            out.write(url, 0, url.length);
            return REPLY;
        }
        case "read_alarms":
        {
            in.readInt();                          // flags
            int max = in.readInt();
            RtmAttrList f = new RtmAttrList();
            f.read(in);
            List<RtmAttrList> found = select(1, Collections.singletonList(f));
            int n = Math.max(0, Math.min(max, found.size()));
            out.writeInt(n);
            for (int i = 0; i < n; i++)
                found.get(i).write(out);
            return REPLY;
        }
        case "list_objects":
        {
            int id = in.readInt(), type = in.readInt();
            if (args.available() > 0)              // AdminObject's: an instance id follows
                return listSessions(type, in.readString(), out);
            List<Integer> ids = children(id);
            out.writeByte(ids == null ? 0 : 1);
            out.writeInt(ids == null ? 0 : ids.size());
            for (int i = 0; ids != null && i < ids.size(); i++)
                out.writeInt(ids.get(i));
            return REPLY;
        }
        case "get_object_count":
        {
            List<Integer> ids = children(in.readInt());
            in.readInt();                          // flags
            out.writeInt(ids == null ? 0 : ids.size());
            return REPLY;
        }
        // AdminObject: the session table
        case "create_object":
        {
            in.readInt();                          // root id
            int type = in.readInt();
            RtmObjInfo info = new RtmObjInfo();
            info.read(in);
            if (type == WebRTM_Admin.OBJTYPE_SESSION)
                info = newSession(string(info, WebRTM_Admin.AID_USER_NAME),
                                  string(info, WebRTM_Admin.AID_HOST_ADDR)).info;
            out.writeInt(type == WebRTM_Admin.OBJTYPE_SESSION ? 0 : WebRTM_Admin.E_BAD_PARAM);
            info.write(out);
            return REPLY;
        }
        case "delete_object":
        {
            in.readInt();
            int type = in.readInt();
            Session x = find(in.readWString());
            int status = status(type, x);
            if (status == 0)
                sessions.remove(x.id);
            out.writeInt(status);
            return REPLY;
        }
        case "get_object_info":
        {
            in.readInt();
            int type = in.readInt();
            String id = in.readWString();
            Session x = find(id);
            RtmObjInfo info = new RtmObjInfo();
            info.id = id;
            int status = status(type, x);
            out.writeInt(status);
            (status == 0 ? x.info : info).write(out);
            return REPLY;
        }
        case "change_object":
        {
            in.readInt();
            int type = in.readInt();
            RtmObjInfo info = new RtmObjInfo();
            info.read(in);
            Session x = find(info.id);
            int status = status(type, x);
            if (status == 0)
                for (Enumeration e = info.attrs.elements(); e.hasMoreElements(); )
                    x.info.attrs.put((RtmNamedAttr) e.nextElement());
            out.writeInt(status);
            (status == 0 ? x.info : info).write(out);
            return REPLY;
        }
        case "kill_sessions":
            for (int n = in.readInt(); n > 0; n--)
            {
                Session x = find(in.readWString());
                if (x != null)
                    sessions.remove(x.id);
            }
            return REPLY;
        default:
            return failure(out, E_NOTIMPL, "Unknown operation: " + op);
        }
    }

    byte archiveCursor(String op, String path, ArchiveCursor c, CDRInputStream in, CDROutputStream out)
        throws IOException
    {
        switch (op)
        {
        case "set_filter":
        {
            int mode = in.readInt();
            RtmAttrDesc[] d = descs(in);
            switch (mode)
            {
            case RtmArchiveCursor.FILTER_ALL:
                c.filter = null;
                break;
            case RtmArchiveCursor.FILTER_SET:
                c.filter = new HashSet<>();
                // fall through
            case RtmArchiveCursor.FILTER_ADD:
                for (int i = 0; c.filter != null && i < d.length; i++)
                    c.filter.add(key(d[i]));
                break;
            case RtmArchiveCursor.FILTER_DEL:
                if (c.filter == null)
                {
                    c.filter = new HashSet<>();
                    for (Rec r : archive)
                        c.filter.add(r.key);
                }
                for (RtmAttrDesc a : d)
                    c.filter.remove(key(a));
                break;
            default:
                throw new IOException("set_filter mode " + mode);
            }
            return REPLY;
        }
        case "query":
        {
            int backward = in.readInt();
            RtmTimeStamp from = readTime(in), to = readTime(in);
            c.found = new ArrayList<>();
            for (Rec r : archive)
            {
                long t = r.data.timestamp.getTime();
                if ((c.filter == null || c.filter.contains(r.key))
                    && (!bounded(from) || t >= from.getTime()) && (!bounded(to) || t <= to.getTime()))
                    c.found.add(r);
            }
            if (backward != 0)
                Collections.reverse(c.found);
            c.pos = 0;
            return REPLY;
        }
        case "read":
        {
            int n = Math.max(0, Math.min(in.readInt(), c.found.size() - c.pos));
            out.writeInt(n);
            for (int i = 0; i < n; i++)
                cdr(c.found.get(c.pos + i).desc, "write", out);
            out.writeInt(n);
            for (int i = 0; i < n; i++)
                cdr(c.found.get(c.pos + i).data, "write", out);
            c.pos += n;
            return REPLY;
        }
        case "close":
            cursors.remove(path);
            return REPLY;
        default:
            return failure(out, E_NOTIMPL, "Unknown operation: " + op);
        }
    }

    byte alarmCursor(String op, String path, AlarmCursor c, CDRInputStream in, CDROutputStream out)
        throws IOException
    {
        int last = Math.max(0, c.view.size() - 1);
        switch (op)
        {
        case "set_filter":
        {
            int mode = in.readInt();
            List<RtmAttrList> lists = new ArrayList<>();
            for (int n = in.readInt(); n > 0; n--)
            {
                RtmAttrList f = new RtmAttrList();
                f.read(in);
                lists.add(f);
            }
            c.view = select(mode, lists);
            c.pos = 0;
            return REPLY;
        }
        case "move_to_time":
        {
            long t = readTime(in).getTime();
            c.pos = last;
            for (int i = c.view.size() - 1; i >= 0 && ms(c.view.get(i), RtmAlarms.ATTR_TIME) >= t; i--)
                c.pos = i;
            return REPLY;
        }
        case "move_to_cookie":
        {
            int cookie = in.readInt();
            c.pos = cookie == RtmAlarmCursor.COOKIE_TOP ? 0 : last;
            if (cookie != RtmAlarmCursor.COOKIE_TOP && cookie != RtmAlarmCursor.COOKIE_BOTTOM)
                for (int i = c.view.size() - 1; i >= 0; i--)
                    if (c.view.get(i).get(RtmAlarms.ATTR_EV_COOKIE).value.getInteger() >= cookie)
                        c.pos = i;
            return REPLY;
        }
        case "move_by_record":
        {
            int to = Math.max(0, Math.min(last, c.pos + in.readInt()));
            out.writeInt(to - c.pos);
            c.pos = to;
            return REPLY;
        }
        case "read":
        {
            int n = Math.max(0, Math.min(in.readInt(), c.view.size() - c.pos));
            out.writeInt(n);
            for (int i = 0; i < n; i++)
                c.view.get(c.pos + i).write(out);
            return REPLY;
        }
        case "close":
            cursors.remove(path);
            return REPLY;
        default:
            return failure(out, E_NOTIMPL, "Unknown operation: " + op);
        }
    }

    // ---- state

    RtmDataValue valueOf(RtmAttrDesc d, User user)
    {
        if (d.index == 0 && d.attr == USER_RIGHTS)
            return intValue(user.rights);
        if (d.index == 0 && d.attr == LAST_ALARM && !alarms.isEmpty())
            return alarms.get(alarms.size() - 1).get(RtmAlarms.ATTR_TIME).value;
        RtmDataValue v = values.get(key(d));
        return v != null ? v : new RtmDataValue();    // quality 0: a pair not held
    }

    /** obj 0: the channels (indexes other than 0 of pairs that aren't attribute names); a
     *  channel: its attributes; anything else null. */
    List<Integer> children(int obj)
    {
        Set<Integer> ids = new TreeSet<>();
        for (long k : values.keySet())
        {
            int index = (int) (k >> 32), attr = (int) k;
            if (index != 0 && attr != ATTR_NAME && (obj == 0 || obj == index))
                ids.add(obj == 0 ? index : attr);
        }
        return obj == 0 || !ids.isEmpty() ? new ArrayList<>(ids) : null;
    }

    /** the alarms that pass the filter lists: mode 1 all of them, 0 any; no list, no filter. */
    List<RtmAttrList> select(int mode, List<RtmAttrList> filters)
    {
        List<RtmAttrList> found = new ArrayList<>();
        for (RtmAttrList a : alarms)
        {
            boolean all = true, any = false;
            for (RtmAttrList f : filters)
            {
                boolean m = matches(a, f);
                all &= m;
                any |= m;
            }
            if (filters.isEmpty() || (mode != 0 ? all : any))
                found.add(a);
        }
        return found;
    }

    /** patterns (* any run of characters), TimeLo..TimeHi (0 or -1: open), SevLo..SevHi (the
     *  records carry no severity: they count as 0). */
    static boolean matches(RtmAttrList a, RtmAttrList f)
    {
        for (String name : new String[] { RtmAlarms.ATTR_CHAN_NAME, RtmAlarms.ATTR_CHAN_CODE,
                                          RtmAlarms.ATTR_MSG_TEXT })
        {
            RtmNamedAttr p = f.get(name);
            if (p != null && !Pattern.matches("\\Q" + p.value.getString().replace("*", "\\E.*\\Q") + "\\E",
                                              a.get(name).value.getString()))
                return false;
        }
        long t = ms(a, RtmAlarms.ATTR_TIME);
        RtmTimeStamp lo = time(f, RtmAlarms.ATTR_TIME_LO), hi = time(f, RtmAlarms.ATTR_TIME_HI);
        if (lo != null && bounded(lo) && t < lo.getTime() || hi != null && bounded(hi) && t > hi.getTime())
            return false;
        RtmNamedAttr slo = f.get(RtmAlarms.ATTR_SEV_LO), shi = f.get(RtmAlarms.ATTR_SEV_HI);
        return (slo == null || slo.value.getInteger() <= 0) && (shi == null || shi.value.getInteger() >= 0);
    }

    Session newSession(String user, String host)
    {
        Session s = new Session();
        s.id = ++lastSession;
        s.lo = random.nextInt();
        s.info.id = Integer.toString(s.id);
        put(s.info.attrs, WebRTM_Admin.AID_USER_NAME, stringValue(user));
        put(s.info.attrs, WebRTM_Admin.AID_HOST_ADDR, stringValue(host));
        put(s.info.attrs, WebRTM_Admin.AID_ACCESS_TIME, timeValue(now()));
        sessions.put(s.id, s);
        return s;
    }

    Session find(String id)
    {
        for (Session s : sessions.values())
            if (s.info.id.equals(id))
                return s;
        return null;
    }

    static int status(int type, Session x)
    {
        if (type != WebRTM_Admin.OBJTYPE_SESSION)
            return WebRTM_Admin.E_BAD_PARAM;
        return x == null ? WebRTM_Admin.E_NOT_FOUND : 0;
    }

    byte listSessions(int type, String id, CDROutputStream out) throws IOException
    {
        List<RtmObjInfo> found = new ArrayList<>();
        for (Session s : sessions.values())
            if (type == WebRTM_Admin.OBJTYPE_SESSION && (id.isEmpty() || s.info.id.equals(id)))
                found.add(s.info);
        out.writeInt(type == WebRTM_Admin.OBJTYPE_SESSION ? 0 : WebRTM_Admin.E_BAD_PARAM);
        out.writeInt(found.size());
        for (RtmObjInfo info : found)
            info.write(out);
        return REPLY;
    }

    // ---- helpers

    static long key(RtmAttrDesc d) { return ((long) d.index << 32) | (d.attr & 0xffffffffL); }

    static RtmTimeStamp now() { return new RtmTimeStamp(System.currentTimeMillis()); }

    /** sec 0 is unset and -1 infinite: no bound. */
    static boolean bounded(RtmTimeStamp t) { return t.isValid() && !t.isInfinite(); }

    static long ms(RtmAttrList a, String name) { return a.get(name).value.getTime().getTime(); }

    static RtmTimeStamp time(RtmAttrList a, String name)
    {
        RtmNamedAttr x = a.get(name);
        return x == null ? null : x.value.getTime();
    }

    static String string(RtmObjInfo info, String name)
    {
        RtmNamedAttr x = info.attrs.get(name);
        return x == null ? "" : x.value.getString();
    }

    static void put(RtmAttrList list, String name, RtmDataValue value)
    {
        RtmNamedAttr a = new RtmNamedAttr();
        a.name = name;
        a.value = value;
        list.put(a);
    }

    static RtmDataValue intValue(int i) { RtmDataValue v = new RtmDataValue(); v.setInteger(i); return v; }

    static RtmDataValue stringValue(String s) { RtmDataValue v = new RtmDataValue(); v.setString(s); return v; }

    static RtmDataValue timeValue(RtmTimeStamp t) { RtmDataValue v = new RtmDataValue(); v.setTime(t); return v; }

    static RtmAttrDesc[] descs(CDRInputStream in) throws IOException
    {
        RtmAttrDesc[] d = new RtmAttrDesc[in.readInt()];
        for (int i = 0; i < d.length; i++)
            cdr(d[i] = new RtmAttrDesc(), "read", in);
        return d;
    }

    static RtmTimeStamp readTime(CDRInputStream in) throws IOException
    {
        RtmTimeStamp t = new RtmTimeStamp();
        cdr(t, "read", in);
        return t;
    }

    static CDROutputStream cdr(ByteArrayOutputStream buf)
    {
        CDROutputStream out = new CDROutputStream();
        out.bind(buf);
        return out;
    }

    /** the RTM class's own read/write (package-private there) of obj on a CDR stream. */
    static void cdr(Object obj, String op, Object stream) throws IOException
    {
        try
        {
            Method m = obj.getClass().getDeclaredMethod(op, stream.getClass());
            m.setAccessible(true);
            m.invoke(obj, stream);
        }
        catch (InvocationTargetException x)
        {
            if (x.getCause() instanceof IOException)
                throw (IOException) x.getCause();
            throw new IllegalStateException(x.getCause());
        }
        catch (ReflectiveOperationException x)
        {
            throw new IllegalStateException(x);
        }
    }
}
