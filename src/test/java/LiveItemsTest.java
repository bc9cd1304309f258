import static org.junit.Assert.assertEquals;

import com.quarato.TraceMode.CVisItem;
import com.quarato.TraceMode.RTM.RtmAttrDesc;
import com.quarato.TraceMode.RTM.RtmDataValue;
import com.quarato.TraceMode.RTM.RtmObject;
import com.quarato.TraceMode.RTM.RtmTimeStamp;
import com.quarato.TraceMode.ViItBlock;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.TextField;
import java.awt.image.BufferedImage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The running console on src/test/resources/live/project.xml against the stand-in (data.txt
 * beside it), logged in as a user with all rights: items follow values, buttons and the
 * Commands menu write them.
 */
public class LiveItemsTest
{
    StandInServer server;
    AppletHost host;
    GraphApplet applet;
    RtmObject rtm;

    @Before
    public void run() throws Exception
    {
        server = ConsoleFixture.server("src/test/resources/live/data.txt");
        host = ConsoleFixture.console(server, "src/test/resources/live", "project.xml");
        applet = (GraphApplet) host.getApplet();
        ConsoleFixture.login(applet, "operator", "operator", "Live");
        ConsoleFixture.press(applet.m_runbtn);
        // Tests write values only once the console is running.
        ConsoleFixture.until(() -> applet.sset.IsRun(), 10000);
        rtm = ConsoleFixture.client(server, "operator", "operator");
    }

    @After
    public void close()
    {
        ConsoleFixture.close(host, server);
    }

    RtmDataValue read(int chan) throws Exception
    {
        RtmDataValue[] v = new RtmDataValue[1];
        rtm.readValues(new RtmAttrDesc[] { new RtmAttrDesc(chan, 0) }, v, new RtmTimeStamp());
        return v[0];
    }

    /** Waits until the channel holds this value, and of this type (0 float, 1 integer). */
    void holds(int chan, int type, String value)
    {
        ConsoleFixture.until(() -> {
            try
            {
                RtmDataValue v = read(chan);
                // Both type and text must match, so a float 7 does not count as the integer 7.
                return v.type == type && v.getString().equals(value);
            }
            catch (Exception e) { return false; }
        }, 10000);
    }

    /** Types text into the value dialog (it has no title) and presses OK; gives what it showed. */
    String enter(String text)
    {
        // The value dialog is found by its empty title.
        Dialog d = ConsoleFixture.dialog("");
        TextField f = (TextField) ConsoleFixture.all(d, TextField.class).get(0);
        String shown = f.getText();
        f.setText(text);
        ConsoleFixture.answer("", "OK");
        return shown;
    }

    int pixel(int x, int y) throws Exception
    {
        // Each call paints afresh and drops alpha, so the value is 0xRRGGBB.
        return ConsoleFixture.paint(applet.sset.GetTmView()).getRGB(x, y) & 0xFFFFFF;
    }

    void shows(int x, int y, int rgb)
    {
        ConsoleFixture.until(() -> {
            try { return pixel(x, y) == rgb; } catch (Exception e) { return false; }
        }, 10000);
    }

    @Test
    public void barFollowsAWrittenValue() throws Exception
    {
        // HSTM at (500, 10), 30 x 150, 0..100 on channel 1 (42.5): filled below y 96
        assertEquals(0xFFFFFF, pixel(515, 50));
        ConsoleFixture.write(rtm, 1, 80);
        // 80 of 0..100 fills the bar below y 10 + 150 * 0.2 = 40, so y 50 turns from white to the
        // fill colour.
        shows(515, 50, 0x0080FF);
    }

    @Test
    public void movedItemFollowsItsNodes() throws Exception
    {
        // RC at (450, 400) moved by channel 13 from node (450, 400) at 0 to (550, 460) at 100
        assertEquals(0xFF00FF, pixel(450, 400));
        ConsoleFixture.write(rtm, 13, 100);
        // 100 is the end of the range, so the item sits on the second node.
        shows(550, 460, 0xFF00FF);
    }

    @Test
    public void senderWritesAnIntegerAsAnInteger() throws Exception
    {
        ConsoleFixture.click(applet, "Set 7");
        holds(2, 1, "7");
    }

    @Test
    public void inputSenderWritesWhatTheDialogWasGiven() throws Exception
    {
        ConsoleFixture.click(applet, "Input");
        // The dialog showed 0xff. The entry "0x1f" is read as hex and written as the integer 31.
        assertEquals("0xff", enter("0x1f"));
        holds(2, 1, "31");
    }

    @Test
    public void commandsMenuRunsItsItem() throws Exception
    {
        ConsoleFixture.press(applet.pmenu.getItem(0));
        holds(15, 1, "5");
    }

    @Test
    public void videoDrawnWhileItStepsStaysWithinItsFrames() throws Exception
    {
        // VIDEO at (280, 140): three frames, a millisecond apart, played while channel 30 is not
        // zero, drawn meanwhile
        CVisItem v = (CVisItem) ((ViItBlock) ConsoleFixture.field(applet.sset.GetTmView(), "host")).FindTagHandler(73);
        ConsoleFixture.write(rtm, 30, 1);
        ConsoleFixture.until(() -> v.m_isvisible, 10000);
        Graphics g = new BufferedImage(800, 560, BufferedImage.TYPE_INT_RGB).getGraphics();
        // For two seconds this draws while the frames step every millisecond. The test passes if
        // Draw never throws.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; )
            v.Draw(g);
    }
}
