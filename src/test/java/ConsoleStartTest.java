import com.quarato.TraceMode.TmView;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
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
        ConsoleFixture.close(host);
        if (server != null)
            server.stop();
    }

    /** Pixels of the example's HSTM (x 140..180, y 100..260) in its colour. */
    static int bar(TmView tv)
    {
        BufferedImage img = new BufferedImage(tv.getWidth(), tv.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setClip(0, 0, img.getWidth(), img.getHeight());
        tv.paint(g);
        g.dispose();
        int n = 0;
        for (int y = 100; y < 260; y++)
            if ((img.getRGB(160, y) & 0xFFFFFF) == 0x2060C0)
                n++;
        return n;
    }

    @Test
    public void exampleShowsTheStandInsValueOnItsStartScreenOnceRunning() throws Exception
    {
        server = ConsoleFixture.server("stubs/standin-data.txt");
        host = ConsoleFixture.console(server, "example", "project.xml", "images=images/");
        GraphApplet applet = (GraphApplet) host.getApplet();
        ConsoleFixture.login("operator", "operator");
        ConsoleFixture.until(() -> "Main".equals(applet.m_scrname.getText()), 10000);
        ConsoleFixture.press(applet.m_runbtn);
        // channel 1 holds 42.5 of 0..100: the bar, 160 pixels tall, fills 68 of them
        ConsoleFixture.until(() -> bar(applet.sset.GetTmView()) == 68, 10000);
    }
}
