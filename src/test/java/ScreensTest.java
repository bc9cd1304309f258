import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarato.TraceMode.CPicSite;
import com.quarato.TraceMode.RTM.RtmAttrDesc;
import com.quarato.TraceMode.RTM.RtmDataValue;
import com.quarato.TraceMode.RTM.RtmObject;
import com.quarato.TraceMode.TmView;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Screens of src/test/resources/screens/project.xml drawn and moved between through the console,
 * logged in against the stand-in as a user with screen rights 1 (data file beside the project).
 */
public class ScreensTest
{
    StandInServer server;
    AppletHost host;
    GraphApplet applet;

    @Before
    public void logIn() throws Exception
    {
        server = ConsoleFixture.server("src/test/resources/screens/standin-data.txt");
        host = ConsoleFixture.console(server, "src/test/resources/screens", "project.xml");
        applet = (GraphApplet) host.getApplet();
        ConsoleFixture.login("screens", "screens");
        showing("Main");
    }

    @After
    public void close()
    {
        ConsoleFixture.close(host);
        server.stop();
    }

    void showing(String caption)
    {
        ConsoleFixture.until(() -> caption.equals(applet.m_scrname.getText()) && !applet.sset.walking,
                             10000);
    }

    /** Runs and waits for the first exchange, whose value the global walker follows first. */
    void run() throws Exception
    {
        ConsoleFixture.press(applet.m_runbtn);
        ConsoleFixture.until(() -> "Data received".equals(applet.m_status.getText()), 10000);
    }

    /** Paints a view as its window would, to an image. */
    static BufferedImage paint(TmView tv)
    {
        BufferedImage img = new BufferedImage(tv.getWidth(), tv.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setClip(0, 0, img.getWidth(), img.getHeight());
        tv.paint(g);
        g.dispose();
        return img;
    }

    /** The showing site of a screen or windowed OBJ inside a view, known by its BKC. */
    static CPicSite docked(TmView tv, int bkc)
    {
        for (Component c : ConsoleFixture.all(tv, CPicSite.class))
            if (c.isVisible() && ((CPicSite) c).tv.getBackground().getRGB() == (0xFF000000 | bkc))
                return (CPicSite) c;
        return null;
    }

    void click(String label) throws Exception
    {
        for (Component b : ConsoleFixture.all(applet.sset.GetTmView(), Button.class))
            if (label.equals(((Button) b).getLabel()))
                EventQueue.invokeLater(() -> b.dispatchEvent(new MouseEvent(b,
                    MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false,
                    MouseEvent.BUTTON1)));
        ConsoleFixture.settle();
    }

    void key(int code) throws Exception
    {
        TmView tv = applet.sset.GetTmView();
        EventQueue.invokeLater(() -> tv.dispatchEvent(new KeyEvent(tv, KeyEvent.KEY_PRESSED,
            System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
        ConsoleFixture.settle();
    }

    /** Writes a channel's value as another station would. */
    void write(int chan, int value) throws Exception
    {
        RtmObject rtm = new RtmObject();
        rtm.bind(new URL("http://127.0.0.1:" + server.getPort() + "/rtm"));
        rtm.setCredentials("screens", "screens");
        RtmDataValue v = new RtmDataValue();
        v.setInteger(value);
        rtm.writeValues(new RtmAttrDesc[] { new RtmAttrDesc(chan, 0) }, new RtmDataValue[] { v }, null);
    }

    @Test
    public void startScreenDrawsItsItemsWhereTheirAttributesPlaceThem() throws Exception
    {
        TmView tv = applet.sset.GetTmView();
        assertEquals(new Color(0xFFFFC0), tv.getBackground());
        BufferedImage img = paint(tv);
        assertEquals(0x00C000, img.getRGB(40, 50) & 0xFFFFFF);    // RC filled with its BKC
        assertEquals(0x0000FF, img.getRGB(110, 50) & 0xFFFFFF);   // ELLP TYPE 4, filled
        assertEquals(0xFFFFFF, img.getRGB(372, 50) & 0xFFFFFF);   // IMG over a black RC
        assertEquals(0x00FFFF, img.getRGB(775, 535) & 0xFFFFFF);  // RC in the CX/CY scroll area
        // a windowed OBJ centres its items in its own view
        assertEquals(0xFF0000, paint(docked(tv, 0xC0C0FF).tv).getRGB(70, 50) & 0xFFFFFF);
    }

    @Test
    public void clickingAWalkButtonGoesToItsScreen() throws Exception
    {
        run();
        click("Second");
        showing("Second");
    }

    @Test
    public void globalWalkerFollowsAWrittenValue() throws Exception
    {
        run();
        write(10, 2);
        showing("Third");
    }

    @Test
    public void screenAndUserMenuHotkeysGoToTheirScreens() throws Exception
    {
        key(KeyEvent.VK_F3);
        showing("Second");
        key(KeyEvent.VK_F9);
        showing("Third");
    }

    @Test
    public void anchorDocksItsScreenAndTheOneAValueChooses() throws Exception
    {
        TmView tv = applet.sset.GetTmView();
        // TYPE 0: screen IDSL0, its window fitted to its CX, CY
        assertEquals(new Dimension(150, 80), docked(tv, 0xFFC0FF).scroll.getViewportSize());
        assertTrue(docked(tv, 0xC0FFFF) != null);                 // by value 0: screen IDSL0
        run();
        write(11, 1);
        ConsoleFixture.until(() -> docked(tv, 0xFFE0A0) != null, 10000);
        assertTrue(docked(tv, 0xC0FFFF) == null);
    }

    @Test
    public void screenWhoseAccessSharesNoRightIsRefused() throws Exception
    {
        run();
        click("Locked");
        assertEquals("Main", applet.m_scrname.getText());
    }
}
