/*
 * Runs RtmObject and AdminObject end to end against StandInServer, which startServer loads by name
 * through reflection and starts on a free port with the library-data test resource, and which
 * stopServer stops after all tests. Each test prepares its objects through bound, which points
 * them at the shared /rtm URL with the operator account. All tests therefore share one server
 * state, so values written and sessions opened in one test can still be there in another. The
 * tests cover a typed write-and-read round trip, listing and killing sessions through the admin
 * object, and how a refused request reaches the caller.
 */
package com.quarato.TraceMode.RTM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarato.TraceMode.HIOP.ServerObject;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** RtmObject and AdminObject as a library user calls them, against the stand-in server. */
public class ClientLibraryTest
{
    static Object server;       // StandInServer, in the unnamed package: reached by reflection
    static URL url;

    @BeforeClass
    public static void startServer() throws Exception
    {
        Class<?> c = Class.forName("StandInServer");
        String data = Paths.get(ClientLibraryTest.class.getResource("/library/library-data.txt").toURI()).toString();
        // Port 0 lets the server pick a free port, and getPort is read back to build the URL the
        // tests use.
        server = c.getMethod("start", int.class, String.class).invoke(null, 0, data);
        url = new URL("http://127.0.0.1:" + c.getMethod("getPort").invoke(server) + "/rtm");
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        server.getClass().getMethod("stop").invoke(server);
    }

    /**
     * Generic so that each caller gets its own type back, RtmObject or AdminObject, without a
     * cast.
     */
    static <T extends ServerObject> T bound(T obj)
    {
        obj.bind(url);
        obj.setCredentials("operator", "operator");
        return obj;
    }

    @Test
    public void valuesOfSeveralTypesMakeARoundTrip() throws Exception
    {
        RtmObject rtm = bound(new RtmObject());
        // Three distinct pairs, one for each value type tested (float, int and string).
        RtmAttrDesc[] d = { new RtmAttrDesc(1, 0), new RtmAttrDesc(2, 0), new RtmAttrDesc(2, 257) };
        RtmDataValue[] v = { new RtmDataValue(), new RtmDataValue(), new RtmDataValue() };
        v[0].setFloat(55.25f);
        v[1].setInteger(-3);
        v[2].setString("Pump 2");
        // Filled with -1 so that the all-zero check below proves the call wrote a status for every
        // pair.
        short[] codes = { -1, -1, -1 };
        assertTrue(rtm.writeValues(d, v, codes));
        assertArrayEquals(new short[3], codes);

        // Left empty because readValues fills each slot itself; the getType calls below rely on
        // that.
        RtmDataValue[] r = new RtmDataValue[3];
        RtmTimeStamp t = new RtmTimeStamp();
        assertTrue(rtm.readValues(d, r, t));
        assertEquals(RtmDataValue.TYPE_FLOAT, r[0].getType());
        assertEquals(55.25f, r[0].getFloat(), 0);
        assertEquals(RtmDataValue.TYPE_INT, r[1].getType());
        assertEquals(-3, r[1].getInteger());
        assertEquals("Pump 2", r[2].getString());
        // A value just written reads back with good quality.
        assertEquals(RtmDataValue.QUALITY_GOOD, r[2].getQualityClass());
        assertTrue(t.isValid());
        rtm.unbind();
    }

    /**
     * Collects, in list order, the ids of the session objects whose user-name attribute equals
     * user; later equality checks depend on that order staying the same.
     */
    static List<String> sessionsOf(AdminObject admin, String user) throws Exception
    {
        List<String> ids = new ArrayList<>();
        for (RtmObjInfo s : admin.listObjects(0, WebRTM_Admin.OBJTYPE_SESSION, null))
            if (s.attrs.get(WebRTM_Admin.AID_USER_NAME).value.getString().equals(user))
                ids.add(s.id);
        return ids;
    }

    @Test
    public void encryptedAdminCallsListAndEndSessions() throws Exception
    {
        AdminObject admin = bound(new AdminObject());
        RtmObject rtm = bound(new RtmObject());
        // The before list absorbs sessions that are already open, so the test kills only the one
        // it opens itself.
        List<String> before = sessionsOf(admin, "operator");
        assertTrue(rtm.isActive());                // opens a session on the server
        List<String> after = sessionsOf(admin, "operator");
        assertEquals(before.size() + 1, after.size());
        // Only the new session's id is left.
        after.removeAll(before);

        admin.killSessions(after.toArray(new String[0]));
        // The list must match the before list exactly, order included, once the new session is
        // gone.
        assertEquals(before, sessionsOf(admin, "operator"));
        admin.unbind();
    }

    @Test
    public void exceptionReplyReachesTheCallerAsDcomException() throws Exception
    {
        RtmObject rtm = bound(new RtmObject());
        RtmDataValue v = new RtmDataValue();
        v.setFloat(1);
        try
        {
            // two pairs but one value: the server refuses the request with a DCOM exception
            rtm.writeValues(new RtmAttrDesc[] { new RtmAttrDesc(1, 0), new RtmAttrDesc(2, 0) },
                            new RtmDataValue[] { v }, null);
            fail("no exception");
        }
        catch (DCOMException e)
        {
            assertEquals(0x80070057, e.getHResult());
            assertTrue(e.getDescription(), e.getDescription().endsWith("2 pairs, 1 values"));
            assertEquals(DCOMException.CORBA_ID, e.getID());
            // The message is built as a fixed prefix with the hresult in hex, followed by the
            // description.
            assertTrue(e.getMessage().startsWith("DCOM exception 0x80070057: "));
        }
        // An empty read succeeds, which shows the object and its session still work after the
        // exception reply.
        assertTrue(rtm.readValues(new RtmAttrDesc[0], new RtmDataValue[0], null));   // still usable
        rtm.unbind();
    }
}
