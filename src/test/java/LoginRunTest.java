import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarato.TraceMode.RTM.RtmAttrDesc;
import com.quarato.TraceMode.RTM.RtmDataValue;
import com.quarato.TraceMode.RTM.RtmObject;
import com.quarato.TraceMode.TmView;
import com.quarato.TraceMode.Utils;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.net.URL;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Logging in, running and stopping through the console, on src/test/resources/console: the start
 * screen (ACCS 1) shows channel 1 as a bar, the second screen has ACCS 2 and the user menu goes
 * there; users "first" (screen rights 3) and "second" (screen rights 2).
 */
public class LoginRunTest
{
    StandInServer server;
    AppletHost host;
    GraphApplet applet;

    @Before
    public void open() throws Exception
    {
        server = ConsoleFixture.server("src/test/resources/console/standin-data.txt");
        host = ConsoleFixture.console(server, "src/test/resources/console", "project.xml",
            "def_font_name=Monospaced");
        applet = (GraphApplet) host.getApplet();
    }

    @After
    public void close()
    {
        ConsoleFixture.close(host);
        server.stop();
        Utils.def_font_name = "Dialog";
    }

    void status(String s)
    {
        ConsoleFixture.until(() -> s.equals(applet.m_status.getText()), 10000);
    }

    void screen(String caption)
    {
        ConsoleFixture.until(() -> caption.equals(applet.m_scrname.getText()), 10000);
    }

    /** Height of the start screen's bar (x 20..40, y 20..120; channel 1 in 0..100). */
    int bar()
    {
        TmView tv = applet.sset.GetTmView();
        BufferedImage img = new BufferedImage(tv.getWidth(), tv.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setClip(0, 0, img.getWidth(), img.getHeight());
        tv.paint(g);
        g.dispose();
        int n = 0;
        for (int y = 20; y < 120; y++)
            if ((img.getRGB(30, y) & 0xFFFFFF) == 0x0000FF)
                n++;
        return n;
    }

    /** Writes channel 1 as another station would. */
    void write(float value) throws Exception
    {
        RtmObject rtm = new RtmObject();
        rtm.bind(new URL("http://127.0.0.1:" + server.getPort() + "/rtm"));
        rtm.setCredentials("first", "first");
        RtmDataValue v = new RtmDataValue();
        v.setFloat(value);
        rtm.writeValues(new RtmAttrDesc[] { new RtmAttrDesc(1, 0) }, new RtmDataValue[] { v }, null);
    }

    @Test
    public void userWithTheRightPasswordSeesTheStartScreen()
    {
        ConsoleFixture.login("first", "first");
        status("User checking OK");
        screen("First");
    }

    @Test
    public void wrongPasswordGivesNoRightsSoRunAsksForALoginAndCancelLeavesIdle()
    {
        ConsoleFixture.login("first", "wrong");
        status("Error on user checking");
        ConsoleFixture.press(applet.m_runbtn);
        ConsoleFixture.answer("Login", "Cancel");
        status("Idle");
        assertFalse(applet.sset.IsRun());
        assertEquals("None", applet.m_scrname.getText());
    }

    @Test
    public void userWhoseScreenRightsMissTheStartScreensAccessGetsNoScreen() throws Exception
    {
        ConsoleFixture.login("second", "second");
        status("User checking OK");
        Thread.sleep(500);
        assertEquals("None", applet.m_scrname.getText());
    }

    @Test
    public void runPollsTheServerUntilStopIsConfirmed() throws Exception
    {
        ConsoleFixture.login("first", "first");
        screen("First");
        assertFalse(applet.mn_btn.isEnabled());
        ConsoleFixture.press(applet.m_runbtn);
        ConsoleFixture.until(() -> bar() == 30, 10000);
        assertTrue(applet.mn_btn.isEnabled());
        write(60);
        ConsoleFixture.until(() -> bar() == 60, 10000);

        ConsoleFixture.press(applet.m_runbtn);
        ConsoleFixture.answer("Warning", "Cancel");
        assertTrue(applet.sset.IsRun());
        write(70);
        ConsoleFixture.until(() -> bar() == 70, 10000);
        assertTrue(applet.mn_btn.isEnabled());

        ConsoleFixture.press(applet.pmenu.getItem(0));
        screen("Second");
        ConsoleFixture.press(applet.m_runbtn);
        ConsoleFixture.answer("Warning", "   OK   ");
        screen("First");
        status("Idle");
        assertFalse(applet.sset.IsRun());
        write(80);
        Thread.sleep(1000);
        assertEquals(70, bar());
    }

    @Test
    public void fontNameParameterIsTheFontsDefault()
    {
        ConsoleFixture.answer("Login", "Cancel");
        assertEquals("Monospaced", Utils.def_font_name);
    }
}
