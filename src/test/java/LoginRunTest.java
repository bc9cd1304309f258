/*
 * Starts a console on the console test project with the Monospaced font parameter, then checks
 * login results, run and stop, and screen access. bar measures the start screen's bar by painting
 * it, and write changes channel 1 as a separate client, so each check sees a value that came back
 * from the server. close also resets the static default font that the parameter changes, so later
 * tests start with "Dialog".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarato.TraceMode.Utils;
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
        ConsoleFixture.close(host, server);
        // def_font_name is static and set from the parameter, so it would outlast this test
        // without the reset.
        Utils.def_font_name = "Dialog";
    }

    void status(String s)
    {
        ConsoleFixture.until(() -> s.equals(applet.m_status.getText()), 10000);
    }

    /** Height of the start screen's bar (x 20..40, y 20..120; channel 1 in 0..100). */
    int bar()
    {
        // Counts blue pixels in column 30 from y 20 to 119, 100 pixels for the range 0..100, so a
        // value of 60 gives 60.
        return ConsoleFixture.pixels(applet.sset.GetTmView(), 30, 20, 120, 0x0000FF);
    }

    /** Writes channel 1 as another station would. */
    void write(float value) throws Exception
    {
        ConsoleFixture.write(ConsoleFixture.client(server, "first", "first"), 1, value);
    }

    @Test
    public void userWithTheRightPasswordSeesTheStartScreen()
    {
        ConsoleFixture.login("first", "first");
        status("User checking OK");
        // User "first" has screen rights 3, which covers the start screen's ACCS 1.
        ConsoleFixture.screen(applet, "First");
    }

    @Test
    public void wrongPasswordGivesNoRightsSoRunAsksForALoginAndCancelLeavesIdle()
    {
        ConsoleFixture.login("first", "wrong");
        status("Error on user checking");
        ConsoleFixture.press(applet.m_runbtn);
        ConsoleFixture.answer("Login", "Cancel");
        // Cancelling the login that Run asks for leaves the console idle with no screen.
        status("Idle");
        assertFalse(applet.sset.IsRun());
        assertEquals("None", applet.m_scrname.getText());
    }

    @Test
    public void userWhoseScreenRightsMissTheStartScreensAccessGetsNoScreen() throws Exception
    {
        ConsoleFixture.login("second", "second");
        status("User checking OK");
        // Screen rights 2 do not cover ACCS 1, so after a short wait there must still be no
        // screen.
        Thread.sleep(500);
        assertEquals("None", applet.m_scrname.getText());
    }

    @Test
    public void runPollsTheServerUntilStopIsConfirmed() throws Exception
    {
        ConsoleFixture.login(applet, "first", "first", "First");
        // The user menu button is disabled until the console runs.
        assertFalse(applet.mn_btn.isEnabled());
        ConsoleFixture.press(applet.m_runbtn);
        // 30 is channel 1's starting value; the bar must show it once running.
        ConsoleFixture.until(() -> bar() == 30, 10000);
        assertTrue(applet.mn_btn.isEnabled());
        write(60);
        ConsoleFixture.until(() -> bar() == 60, 10000);

        ConsoleFixture.press(applet.m_runbtn);
        // Cancelling the stop warning keeps the exchange running, which the next write proves.
        ConsoleFixture.answer("Warning", "Cancel");
        assertTrue(applet.sset.IsRun());
        write(70);
        ConsoleFixture.until(() -> bar() == 70, 10000);
        assertTrue(applet.mn_btn.isEnabled());

        // The user menu's first item leads to the second screen.
        ConsoleFixture.press(applet.pmenu.getItem(0));
        ConsoleFixture.screen(applet, "Second");
        ConsoleFixture.press(applet.m_runbtn);
        ConsoleFixture.answer("Warning", "   OK   ");
        // Stopping from the second screen brings the console back to the start screen.
        ConsoleFixture.screen(applet, "First");
        status("Idle");
        assertFalse(applet.sset.IsRun());
        write(80);
        Thread.sleep(1000);
        // While stopped, the bar must keep its last value of 70 even after the server holds 80.
        assertEquals(70, bar());
        ConsoleFixture.press(applet.m_runbtn);
        ConsoleFixture.until(() -> bar() == 80, 10000);

        Thread.sleep(1000);                         // polls that find nothing changed
        ConsoleFixture.press(applet.m_runbtn);      // stopped on the start screen: its tags stay
        ConsoleFixture.answer("Warning", "   OK   ");
        status("Idle");
        write(90);
        ConsoleFixture.press(applet.m_runbtn);
        // Checks the screen capture rather than a fresh paint, so the bar must have been redrawn
        // after the restart.
        ConsoleFixture.until(() -> ConsoleFixture.shown(applet.sset.GetTmView(), 30, 20, 120,
            0x0000FF) == 90, 10000);
    }

    @Test
    public void pollingResumesWhenTheConsoleStartsAgainAfterAStop() throws Exception
    {
        ConsoleFixture.login(applet, "first", "first", "First");
        ConsoleFixture.run(applet);
        applet.stop();
        // start runs on its own thread because it waits on the Login dialog that the next line
        // answers; join waits up to 10 seconds for it to return.
        Thread t = new Thread(applet::start);
        t.setDaemon(true);
        t.start();
        ConsoleFixture.login("first", "first");
        t.join(10000);
        write(60);
        ConsoleFixture.until(() -> bar() == 60, 10000);
    }

    @Test
    public void rebindingTagsWhileStoppedLeavesTheExchangeOff()
    {
        ConsoleFixture.login(applet, "first", "first", "First");
        applet.sset.InitTagsBinds();
        // A tag check that arrives while stopped must not turn the exchange back on.
        applet.sset.CheckTagsCache(true);   // a poll that began just before a stop
        assertFalse(applet.sset.IsRun());
    }

    @Test
    public void fontNameParameterIsTheFontsDefault()
    {
        // Cancelling the login ends start-up; by then the font parameter has set the default font.
        ConsoleFixture.answer("Login", "Cancel");
        assertEquals("Monospaced", Utils.def_font_name);
    }
}
