/*
 * Tests Trend's window arithmetic by reading its fields directly: each test builds a fresh trend
 * through trend(), moves it with ToBound, JumpTo, simulated key presses or popup commands, and
 * checks sec0 and sec1 after each step. The host screen is an anonymous ItmScreen whose methods
 * return null or do nothing, so no view or app is needed. The last two tests cover the OK handling
 * of DateTimePick and the readout of TrendCurve's ring buffer.
 */
package com.quarato.TraceMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarato.TraceMode.RTM.RtmTimeStamp;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import org.junit.Test;

/**
 * How a trend's time window moves over its data (live trends, whose bounds are their buffers'),
 * and the date and time dialog of "Jump to ...".
 */
public class TrendRulesTest
{
    /** A live trend on a screen with no view, data from 10000 s to 200000 s, showing 60 s from 10000. */
    static Trend trend()
    {
        Trend t = new Trend();
        t.SetScrHost(new ItmScreen()
        {
            public TmView GetTmView() { return null; }
            public ItmApp GetTmApp() { return null; }
            public CVisStatIt FindElemByIndex(int id) { return null; }
            public void ToggleVisOfIt(int id, boolean show, ActHider h) { }
        });
        t.time_r_sec = 60;
        t.minsec = 10000;
        t.maxsec = 200000;
        t.sec0 = 10000;
        t.sec1 = 10060;
        t.tm_block_inc = 60;
        // Called after the fields are set so the scroll bar matches the window before any test
        // moves it; the later checks on time_sbs depend on this.
        t.UpdateTimeSB();
        return t;
    }

    static void key(Trend t, int code, int modifiers)
    {
        // Calls the key listener directly instead of posting to the event queue, so each key takes
        // effect at once and no visible window is needed.
        t.keya.keyPressed(new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, modifiers, code,
                                       KeyEvent.CHAR_UNDEFINED));
    }

    static void popup(Trend t, String cmd)
    {
        t.actionPerformed(new ActionEvent(t, ActionEvent.ACTION_PERFORMED, cmd));
    }

    static void window(Trend t, long sec0, long sec1)
    {
        assertEquals(sec0, t.sec0);
        assertEquals(sec1, t.sec1);
    }

    @Test
    public void boundsKeepTheWidthAndJumpsShowTheRangeInsideTheData()
    {
        Trend t = trend();
        // The window is narrowed to 30 s first, to show that ToBound keeps the current width: the
        // end bound gives 200000 - 30 = 199970.
        t.sec1 = 10030;
        t.ToBound(false);
        window(t, 199970, 200000);
        t.ToBound(true);
        window(t, 10000, 10030);
        assertEquals(10000, t.time_sbs.getValue());
        t.JumpTo(15000);
        window(t, 15000, 15060);
        assertEquals(15000, t.time_sbs.getValue());
        // 5000 lies before the data start, so the window is clamped to 10000..10060; a jump to
        // 200000 would end past the data, so it is pulled back to 199940..200000.
        t.JumpTo(5000);
        window(t, 10000, 10060);
        t.JumpTo(200000);
        window(t, 199940, 200000);
    }

    @Test
    public void keysPageMoveAndStretchTheWindowOnlyWhenFocused()
    {
        Trend t = trend();
        // Nothing moves until focused is set.
        key(t, KeyEvent.VK_END, 0);
        window(t, 10000, 10060);
        t.focused = true;
        key(t, KeyEvent.VK_PAGE_DOWN, 0);
        window(t, 10060, 10120);
        key(t, KeyEvent.VK_PAGE_UP, 0);
        window(t, 10000, 10060);
        key(t, KeyEvent.VK_END, 0);
        window(t, 199940, 200000);
        key(t, KeyEvent.VK_HOME, 0);
        window(t, 10000, 10060);

        key(t, KeyEvent.VK_RIGHT, 0);
        window(t, 10000, 10060);
        // Ctrl+Right halves the width (60 to 30) and Ctrl+Left doubles it back; three halvings
        // from 60 give 30, 15 and then 7 by integer division.
        key(t, KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK);
        window(t, 10000, 10030);
        key(t, KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK);
        window(t, 10000, 10060);
        key(t, KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK);
        key(t, KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK);
        key(t, KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK);
        window(t, 10000, 10007);
        key(t, KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK);   // 3 s: under 5, refused
        window(t, 10000, 10007);
    }

    @Test
    public void popupStepsByHourAndDayStopAtTheDataStart()
    {
        Trend t = trend();
        t.JumpTo(100000);
        // hb steps back one hour (100000 - 3600 = 96400) and db steps back one day (100000 - 86400
        // = 13600); db followed by hb lands on 13600 - 3600 = 10000, the data start.
        popup(t, "hb");
        window(t, 96400, 96460);
        popup(t, "hf");
        window(t, 100000, 100060);
        popup(t, "db");
        window(t, 13600, 13660);
        popup(t, "df");
        window(t, 100000, 100060);
        popup(t, "db");
        popup(t, "hb");
        window(t, 10000, 10060);
    }

    @Test
    public void dateTimePickAcceptsWhatItShowsAndRefusesAnEmptyField()
    {
        // A whole number of seconds; pressing OK without editing must return exactly this value.
        long ms = 1797000000000L;
        DateTimePick pick = DateTimePick.makeDialog("Enter date and time", ms);
        pick.actionPerformed(new ActionEvent(pick.m_ok, ActionEvent.ACTION_PERFORMED, "OK"));
        assertTrue(pick.ok);
        assertEquals(ms, pick.to_go.getTime());

        pick = DateTimePick.makeDialog("Enter date and time", ms);
        pick.edit_box.setText("");
        pick.actionPerformed(new ActionEvent(pick.m_ok, ActionEvent.ACTION_PERFORMED, "OK"));
        assertFalse(pick.ok);
        // An empty field leaves ok false and to_go null instead of producing some default time.
        assertNull(pick.to_go);
        pick.dispose();
    }

    /** A live ring that has just wrapped (next_p back at 0): a readout past its last sample ends. */
    @Test(timeout = 10000)
    public void readoutPastTheLastSampleOfAWrappedRingEnds()
    {
        TrendCurve c = new TrendCurve(trend());
        c.m_tagref = new CTag(1, 0);
        // A three-slot ring filled with samples at 10001..10003 wraps next_p back to 0; the
        // timeout catches a readout at 10010 that never ends.
        c.InitBuf(3);
        for (int s = 1; s <= 3; s++)
            c.AddPoint(new RtmTimeStamp(10000 + s, 0));
        assertEquals(0, c.next_p);
        assertEquals("???", c.GetValForTime(new RtmTimeStamp(10010, 0)));
    }
}
