package com.quarato.TraceMode.HIOP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarato.TraceMode.RTM.RtmObject;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** What every HIOP call rests on: authentication, the reply's HMAC, the session context. */
public class HiopRulesTest
{
    static Object server;       // StandInServer, in the unnamed package: reached by reflection
    static String url;

    @BeforeClass
    public static void startServer() throws Exception
    {
        Class<?> c = Class.forName("StandInServer");
        String data = Paths.get(HiopRulesTest.class.getResource("/library/library-data.txt").toURI()).toString();
        server = c.getMethod("start", int.class, String.class).invoke(null, 0, data);
        url = "http://127.0.0.1:" + c.getMethod("getPort").invoke(server) + "/rtm";
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        server.getClass().getMethod("stop").invoke(server);
    }

    static ServerObject bound(String at, String user, String password) throws Exception
    {
        RtmObject rtm = new RtmObject();
        rtm.bind(new URL(at));
        rtm.setCredentials(user, password);
        return rtm;
    }

    @Test
    public void authErrorRepliesGiveAuthException() throws Exception
    {
        // a wrong password: the reply is signed with the right one; an unknown user: not signed
        // at all; both are taken as they are
        for (String[] who : new String[][] { { "operator", "wrong" }, { "nobody", "operator" } })
        {
            try
            {
                // Both replies are auth errors; isActive must throw and not return false.
                bound(url, who[0], who[1]).isActive();
                fail("no AuthException for " + who[0]);
            }
            catch (AuthException e)
            {
                // The exception names the user the request was sent for, signed or not.
                assertEquals(who[0], e.getUserName());
            }
        }
    }

    @Test
    public void replyWithAWrongHmacIsRefused() throws Exception
    {
        // a relay that hands the stand-in's replies back with their HMAC trailer spoilt
        HttpServer relay = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        relay.createContext("/", ex -> {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(ex.getRequestBody().readAllBytes());
            byte[] reply = c.getInputStream().readAllBytes();
            // This flips the lowest bit of the last byte, which lies inside the 16-byte HMAC
            // trailer, so header and body stay as sent and only the check fails.
            reply[reply.length - 1] ^= 1;
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        relay.start();
        try
        {
            ServerObject rtm = bound("http://127.0.0.1:" + relay.getAddress().getPort() + "/rtm",
                                  "operator", "operator");
            try
            {
                rtm.isActive();
                fail("untrusted reply taken");
            }
            catch (CommException e)
            {
                assertTrue(e.getMessage(), e.getMessage().endsWith("Untrusted server"));
            }
            assertFalse(rtm.sess_ctx.isValid());   // the context switch it carried was not taken
        }
        finally
        {
            relay.stop(0);
        }
    }

    /**
     * The timeout turns a loop that never ends into a failure instead of a hang.
     */
    @Test(timeout = 10000)
    public void encryptingALengthOffTheCipherBlockEnds() throws Exception
    {
        Blowfish bf = new Blowfish();
        bf.initKey(new byte[16]);
        // 13 bytes: one whole 8-byte block and 5 bytes short of a second.
        byte[] plain = "thirteen byte".getBytes();
        MessageBufferStream s = new MessageBufferStream();
        s.write(plain, 0, plain.length);
        s.encrypt(bf, true, new CipherBlock());
        byte[] first = new byte[8];
        // The first block, encrypted alone with a fresh CipherBlock, must match the first 8 bytes
        // the stream writes.
        bf.process(plain, 0, first, 0, 8, true, new CipherBlock());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        s.writeTo(out);
        assertArrayEquals(first, Arrays.copyOf(out.toByteArray(), 8));
    }

    @Test
    public void contextSwitchIsFollowed() throws Exception
    {
        ServerObject rtm = bound(url, "operator", "operator");
        assertFalse(rtm.sess_ctx.isValid());
        assertTrue(rtm.isActive());            // answered by a switch first, then sent again in it
        assertTrue(rtm.sess_ctx.isValid());
        // Kept to show at the end that the new session has another id.
        int first = rtm.sess_ctx.sessionID;

        assertTrue(rtm.closeSession());        // the server ends the session it switched to
        assertTrue(rtm.isActive());            // an ended session is switched to a new one
        assertNotEquals(first, rtm.sess_ctx.sessionID);
        rtm.unbind();
    }
}
