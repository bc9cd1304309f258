import org.junit.After;
import org.junit.Test;

/**
 * The README's start: the example project through the applet host against the stand-in on its
 * default data file, logged in as the example's user.
 */
public class ConsoleStartTest
{
    StandInServer server;
    AppletHost host;

    @After
    public void close()
    {
        ConsoleFixture.close(host, server);
    }

    @Test
    public void exampleShowsTheStandInsValueOnItsStartScreenOnceRunning() throws Exception
    {
        // The data file's path is taken from the project root.
        server = ConsoleFixture.server("stubs/standin-data.txt");
        host = ConsoleFixture.console(server, "example", "project.xml", "images=images/");
        GraphApplet applet = (GraphApplet) host.getApplet();
        ConsoleFixture.login(applet, "operator", "operator", "Main");
        ConsoleFixture.press(applet.m_runbtn);
        // channel 1 holds 42.5 of 0..100: the HSTM (x 140..180, y 100..260), 160 pixels tall,
        // fills 68 of them in its colour
        ConsoleFixture.until(() -> ConsoleFixture.pixels(applet.sset.GetTmView(), 160, 100, 260,
                                                         0x2060C0) == 68, 10000);
    }
}
