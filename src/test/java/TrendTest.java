import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarato.TraceMode.RTM.RtmTimeStamp;
import com.quarato.TraceMode.Trend;
import com.quarato.TraceMode.TrendCurve;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * The trends of src/test/resources/trends/trends.xml (top live, bottom archive, level curve red
 * on 0..100) run through the console against the stand-in (data.txt beside it: level 42.5).
 */
public class TrendTest
{
    StandInServer server;
    AppletHost host;
    GraphApplet applet;

    @After
    public void close()
    {
        ConsoleFixture.close(host, server);
    }

    void write(float level) throws Exception
    {
        ConsoleFixture.write(ConsoleFixture.client(server, "operator", "operator"), 1, level);
    }

    /** Logs in, runs and gives the trends, top first. */
    List<Component> run() throws Exception
    {
        host = ConsoleFixture.console(server, "src/test/resources/trends", "trends.xml");
        applet = (GraphApplet) host.getApplet();
        ConsoleFixture.login(applet, "operator", "operator", "Trends");
        ConsoleFixture.run(applet);
        return ConsoleFixture.all(applet.sset.GetTmView(), Trend.class);
    }

    /**
     * True when the view shows the red level curve above 85 in this trend: the top rows of its
     * value pane, right of the value axis and its labels, left of the cursor values.
     */
    boolean high(Component trend) throws Exception
    {
        BufferedImage img = ConsoleFixture.paint(applet.sset.GetTmView());
        Rectangle b = trend.getBounds();
        // The band covers 22 rows, starting 6 px below the trend's top. It skips 60 px on the left
        // for the value axis and labels, and 62 px on the right for the cursor values.
        for (int y = b.y + 6; y < b.y + 28; y++)
            for (int x = b.x + 60; x < b.x + b.width - 62; x++)
                if ((img.getRGB(x, y) & 0xFFFFFF) == 0xFF0000)
                    return true;
        return false;
    }

    @Test
    public void livePointsFromPolling() throws Exception
    {
        server = ConsoleFixture.server("src/test/resources/trends/data.txt");
        Component live = run().get(0);
        // The level starts at 42.5, below the band, so red there can only come from the written
        // 95.
        assertFalse(high(live));
        write(95);
        ConsoleFixture.until(() -> {
            // A paint that throws while the trend updates counts as "not yet", and the next poll
            // tries again.
            try { return high(live); } catch (Exception e) { return false; }
        }, 10000);
    }

    @Test
    public void archiveWindowFilledFromTheRecordAtRun() throws Exception
    {
        server = ConsoleFixture.server("src/test/resources/trends/data.txt");
        Thread.sleep(2000);
        write(95);   // recorded 2 s into the archive: inside the 10 s window Run shows
        Component archive = run().get(1);
        ConsoleFixture.until(() -> {
            try { return high(archive); } catch (Exception e) { return false; }
        }, 10000);
    }

    /** End, then Ctrl+Right, as pressed on the focused archive trend. */
    @Test
    public void keysMoveAndStretchTheArchiveWindow() throws Exception
    {
        server = ConsoleFixture.server("src/test/resources/trends/data.txt");
        Component archive = run().get(1);
        // Pauses of 1.1 s put each record in a later whole second than the one before, so maxsec
        // ends up past minsec.
        Thread.sleep(1100);
        write(95);
        Thread.sleep(1100);
        write(95);   // the archive ends a second after the rise: inside the last window
        // Focus is requested on the event thread and waited for before any key is pressed.
        EventQueue.invokeAndWait(archive::requestFocus);
        ConsoleFixture.until(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager()
                                       .getFocusOwner() == archive, 10000);
        ConsoleFixture.key(archive, KeyEvent.VK_END, 0);
        long end = (Long) ConsoleFixture.field(archive, "maxsec");
        assertTrue(end > (Long) ConsoleFixture.field(archive, "minsec"));
        // End shows the last 10 s: sec0 = maxsec - 10 and sec1 = maxsec.
        assertEquals(end - 10, ConsoleFixture.field(archive, "sec0"));
        assertEquals(end, ConsoleFixture.field(archive, "sec1"));
        assertTrue(high(archive));
        // Ctrl+Right keeps sec0 and halves the width, so 10 s becomes 5 and sec1 = end - 5.
        ConsoleFixture.key(archive, KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK);
        assertEquals(end - 5, ConsoleFixture.field(archive, "sec1"));
    }

    /** A click between two archive records: the level readout is their values' interpolation. */
    @Test
    public void cursorReadoutInterpolatesBetweenRecords() throws Exception
    {
        server = ConsoleFixture.server("src/test/resources/trends/data.txt");
        // The writes are more than a second apart, so 56 and 63 are separate records at indices 1
        // and 2.
        Thread.sleep(1100);
        write(56);
        Thread.sleep(1300);
        write(63);
        Trend archive = (Trend) run().get(1);
        TrendCurve level = ((TrendCurve[]) ConsoleFixture.field(archive, "curves"))[0];
        // Wait for three points: the starting level, then the two written values.
        ConsoleFixture.until(() -> level.next_p >= 3, 10000);
        float[] v = (float[]) ConsoleFixture.field(level, "fbuf");
        RtmTimeStamp[] t = (RtmTimeStamp[]) ConsoleFixture.field(level, "tstamp");
        long ta = t[1].getTime(), tb = t[2].getTime();
        assertEquals(56, v[1], 0);
        assertEquals(63, v[2], 0);
        long sec0 = (Long) ConsoleFixture.field(archive, "sec0");
        long sec1 = (Long) ConsoleFixture.field(archive, "sec1");
        Rectangle sb = ((Component) ConsoleFixture.field(archive, "time_sbs")).getBounds();
        long mid = (ta + tb) / 2 - sec0 * 1000;   // the middle, in ms from the window's start
        // time_sbs lies in the trend's parent, so subtracting the trend's x gives trend
        // coordinates. The multiply comes before the divide to keep precision. For example, with a
        // 10 s window, mid = 5000 ms and width 400, x is sb.x + 200.
        int x = sb.x - archive.getX() + (int) (mid * sb.width / ((sec1 - sec0) * 1000));
        EventQueue.invokeAndWait(() -> archive.dispatchEvent(new MouseEvent(archive, MouseEvent.MOUSE_CLICKED,
            System.currentTimeMillis(), InputEvent.BUTTON1_MASK, x, 20, 1, false, MouseEvent.BUTTON1)));
        RtmTimeStamp c = (RtmTimeStamp) ConsoleFixture.field(archive, "curs_tst");
        long tc = c.sec * 1000L + c.usec;
        assertTrue(tc > ta && tc < tb);
        // Linear interpolation: 56 + (63 - 56) * fraction, about 59.5 at the midpoint. The 0.01
        // tolerance allows for the readout being a formatted string.
        assertEquals(56 + 7.0 * (tc - ta) / (tb - ta), Float.parseFloat(level.GetValForTime(c)), 0.01);
    }

    /** The one trend of caption.xml beside trends.xml: a caption, and 12 discrete rows. */
    Trend captioned() throws Exception
    {
        server = ConsoleFixture.server("src/test/resources/trends/data.txt");
        host = ConsoleFixture.console(server, "src/test/resources/trends", "caption.xml");
        applet = (GraphApplet) host.getApplet();
        ConsoleFixture.login(applet, "operator", "operator", "Caption");
        return (Trend) ConsoleFixture.all(applet.sset.GetTmView(), Trend.class).get(0);
    }

    /** Below a caption the discrete pane lies under the analog one, and scrolls to its last row. */
    @Test
    public void discretePaneUnderTheCaptionScrollsToItsLastRow() throws Exception
    {
        Trend t = captioned();
        Rectangle[] panes = (Rectangle[]) ConsoleFixture.field(t, "pane_rc");
        Scrollbar[] bars = (Scrollbar[]) ConsoleFixture.field(t, "vert_sbs");
        // pane_rc[0] is the analog pane and [1] the discrete one. The discrete pane starts below
        // the bottom of the analog pane, and their scroll bars do not overlap.
        assertTrue(panes[1].y > panes[0].y + panes[0].height);
        assertFalse(bars[0].getBounds().intersects(bars[1].getBounds()));
        EventQueue.invokeAndWait(() ->
        {
            // Setting a Scrollbar's value from code sends no AdjustmentEvent, so one is delivered
            // by hand, as a user's drag would produce it.
            bars[1].setValue(bars[1].getMaximum());
            t.adjustmentValueChanged(new AdjustmentEvent(bars[1], AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                                                         AdjustmentEvent.TRACK, bars[1].getValue()));
        });
        TrendCurve[] curves = (TrendCurve[]) ConsoleFixture.field(t, "curves");
        int pos = (Integer) ConsoleFixture.field(t, "vscr_dsc_pos");
        // curves[12] is checked as the last discrete row: its offset, less the scroll position,
        // must fall within the discrete pane's height.
        assertTrue(curves[12].y_offs - pos <= panes[1].height);
    }

    /** Walking away takes the trend's scroll bars with it; back again, a key acts on it once. */
    @Test
    public void walkingAwayAndBackLeavesOneWindow() throws Exception
    {
        Trend t = captioned();
        ConsoleFixture.run(applet);
        Scrollbar[] bars = (Scrollbar[]) ConsoleFixture.field(t, "vert_sbs");
        // Walks are made on the event thread, as one started from the UI would be.
        EventQueue.invokeAndWait(() -> applet.sset.GotoScreen(2));
        ConsoleFixture.screen(applet, "Other");
        // After walking away, the time bar and both vertical bars must have no parent.
        assertNull(((Component) ConsoleFixture.field(t, "time_sbs")).getParent());
        assertNull(bars[0].getParent());
        assertNull(bars[1].getParent());
        EventQueue.invokeAndWait(() -> applet.sset.GotoScreen(1));
        ConsoleFixture.screen(applet, "Caption");
        EventQueue.invokeAndWait(t::requestFocus);
        ConsoleFixture.until(() -> (Boolean) ConsoleFixture.field(t, "focused"), 10000);
        long width = (Long) ConsoleFixture.field(t, "sec1") - (Long) ConsoleFixture.field(t, "sec0");
        ConsoleFixture.key(t, KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK);
        // One key press must halve the width once. A second set of bars or listeners left from the
        // first visit would halve it again, for example 10 s becoming 2 instead of 5.
        assertEquals(width / 2, (Long) ConsoleFixture.field(t, "sec1") - (Long) ConsoleFixture.field(t, "sec0"));
    }
}
