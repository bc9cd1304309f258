import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarato.TraceMode.CPicSite;
import com.quarato.TraceMode.RTM.RtmAttrDesc;
import com.quarato.TraceMode.RTM.RtmDataValue;
import com.quarato.TraceMode.TmView;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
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
        ConsoleFixture.close(host, server);
    }

    void showing(String caption)
    {
        // A matching caption is not enough: the walk must also have finished before the test goes
        // on.
        ConsoleFixture.until(() -> caption.equals(applet.m_scrname.getText()) && !applet.sset.walking,
                             10000);
    }

    /** The showing site of a screen or windowed OBJ inside a view, known by its BKC. */
    static CPicSite docked(TmView tv, int bkc)
    {
        // Sites are told apart by their view's background. getRGB gives an opaque colour with 0xFF
        // in the top byte, so BKC 0xC0C0FF matches 0xFFC0C0FF.
        for (Component c : ConsoleFixture.all(tv, CPicSite.class))
            if (c.isVisible() && ((CPicSite) c).tv.getBackground().getRGB() == (0xFF000000 | bkc))
                return (CPicSite) c;
        // null when no visible site has that colour, which the anchor test uses to see that a
        // screen has left its anchor.
        return null;
    }

    /** Writes a channel's value as another station would. */
    void write(int chan, int value) throws Exception
    {
        RtmDataValue v = new RtmDataValue();
        v.setInteger(value);
        // A second client, logged in as the same user, writes the value, so the console learns of
        // it as it would of a change made elsewhere.
        ConsoleFixture.client(server, "screens", "screens")
                      .writeValues(new RtmAttrDesc[] { new RtmAttrDesc(chan, 0) }, new RtmDataValue[] { v }, null);
    }

    @Test
    public void startScreenDrawsItsItemsWhereTheirAttributesPlaceThem() throws Exception
    {
        TmView tv = applet.sset.GetTmView();
        assertEquals(new Color(0xFFFFC0), tv.getBackground());
        BufferedImage img = ConsoleFixture.paint(tv);
        // Masking with 0xFFFFFF drops the alpha byte before comparing.
        assertEquals(0x00C000, img.getRGB(40, 50) & 0xFFFFFF);    // RC filled with its BKC
        assertEquals(0x0000FF, img.getRGB(110, 50) & 0xFFFFFF);   // ELLP TYPE 4, filled
        assertEquals(0xFFFFFF, img.getRGB(372, 50) & 0xFFFFFF);   // IMG over a black RC
        assertEquals(0x00FFFF, img.getRGB(775, 535) & 0xFFFFFF);  // RC in the CX/CY scroll area
        // a windowed OBJ centres its items in its own view
        assertEquals(0xFF0000, ConsoleFixture.paint(docked(tv, 0xC0C0FF).tv).getRGB(70, 50) & 0xFFFFFF);
    }

    @Test
    public void clickingAWalkButtonGoesToItsScreen() throws Exception
    {
        ConsoleFixture.run(applet);
        ConsoleFixture.click(applet, "Second");
        ConsoleFixture.settle();
        showing("Second");
    }

    @Test
    public void globalWalkerFollowsAWrittenValue() throws Exception
    {
        ConsoleFixture.run(applet);
        write(10, 2);
        showing("Third");
    }

    @Test
    public void screenAndUserMenuHotkeysGoToTheirScreens() throws Exception
    {
        // F3 is a screen hotkey that leads to Second, and F9 a user-menu hotkey that leads to
        // Third. Keys go to the view, without running first.
        ConsoleFixture.key(applet.sset.GetTmView(), KeyEvent.VK_F3, 0);
        showing("Second");
        ConsoleFixture.key(applet.sset.GetTmView(), KeyEvent.VK_F9, 0);
        showing("Third");
    }

    @Test
    public void anchorDocksItsScreenAndTheOneAValueChooses() throws Exception
    {
        TmView tv = applet.sset.GetTmView();
        // TYPE 0: screen IDSL0, its window fitted to its CX, CY
        assertEquals(new Dimension(150, 80), docked(tv, 0xFFC0FF).scroll.getViewportSize());
        assertTrue(docked(tv, 0xC0FFFF) != null);                 // by value 0: screen IDSL0
        ConsoleFixture.run(applet);
        write(11, 1);
        // Docking follows the write later, so it is polled for up to 10 s.
        ConsoleFixture.until(() -> docked(tv, 0xFFE0A0) != null, 10000);
        // Once value 1 chooses its screen, the screen chosen by value 0 is no longer shown on the
        // anchor.
        assertTrue(docked(tv, 0xC0FFFF) == null);
    }

    @Test
    public void screenWhoseAccessSharesNoRightIsRefused() throws Exception
    {
        ConsoleFixture.run(applet);
        ConsoleFixture.click(applet, "Locked");
        ConsoleFixture.settle();
        // settle lets any pending walk complete first, so a late switch away from Main would still
        // fail this check.
        assertEquals("Main", applet.m_scrname.getText());
    }
}
