/*
 * Loads rules.xml into a CTmApp with no server, replacing its DataLink with an in-memory map so
 * every tag read and write is visible to the test. The first screen is connected to that map and
 * set running. The tests then trigger menu items, item actions, colorers, hiders and drawing
 * directly and check the values written, the colours and visibility set, and what was painted.
 * Each test gets a fresh load from the @Before method, so values written in one test do not carry
 * into another.
 */
package com.quarato.TraceMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarato.TraceMode.RTM.RtmDataValue;
import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.DebugGraphics;
import org.junit.Before;
import org.junit.Test;

/**
 * Rules of the actions and value-driven items of src/test/resources/live/rules.xml, loaded by
 * CTmApp; the values they read and write are held by the tag set below instead of a server.
 */
public class ActionRulesTest
{
    /**
     * In-memory DataLink: tag values are keyed by the string "channel.attribute", so channel 3
     * attribute 27 is "3.27".
     */
    static class Values extends DataLink
    {
        final Map<String, RtmDataValue> held = new HashMap<>();

        /**
         * Both constructor arguments are null because this subclass overrides the two tag methods
         * the tests use and never reaches a connection.
         */
        Values() { super(null, null); }

        /**
         * Copies a held value into the tag and reports whether one was found; a tag with no entry
         * is left unchanged and gets false.
         */
        public boolean GetTagValue(CTag t)
        {
            RtmDataValue v = held.get(t.GetChanId() + "." + t.GetAttrId());
            if (v != null) t.AssignVal(v);
            return v != null;
        }

        /**
         * Stores what an action writes as a new RtmDataValue, so a written entry never remains the
         * same object that send placed there.
         */
        public void SetTagValue(CTag t, boolean is_fl, float f, int i)
        {
            RtmDataValue v = new RtmDataValue();
            if (is_fl) v.setFloat(f); else v.setInteger(i);
            held.put(t.GetChanId() + "." + t.GetAttrId(), v);
        }

        /**
         * Seeds a value directly, without going through a tag.
         */
        void put(int chan, int attr, RtmDataValue v) { held.put(chan + "." + attr, v); }
    }

    CTmApp app;
    ViItBlock screen;
    Values values = new Values();

    /**
     * Steps run in order: parse the project, swap in the map as dlink, connect the user menu, then
     * connect and run the first screen, so actions reach the map instead of a network link.
     */
    @Before
    public void load() throws Exception
    {
        URL dir = new File("src/test/resources/live/").toURI().toURL();
        app = new CTmApp(null, dir);
        app.LoadFromXML("rules.xml", "rtm", dir);
        app.dlink = values;
        app.umenu.ConnectTags(values, false);
        // screens is not visible here, so it is read reflectively; index 0 is the first screen in
        // the file.
        Field f = CTmApp.class.getDeclaredField("screens");
        f.setAccessible(true);
        screen = (ViItBlock) ((Vector) f.get(app)).get(0);
        screen.ConnectTags(values, true);
        screen.OnRun(true);
    }

    static RtmDataValue integer(int i) { RtmDataValue v = new RtmDataValue(); v.setInteger(i); return v; }

    static RtmDataValue real(float f) { RtmDataValue v = new RtmDataValue(); v.setFloat(f); return v; }

    /** Runs the Commands menu item on a channel holding start; gives what the channel then holds. */
    RtmDataValue send(String item, int chan, RtmDataValue start)
    {
        // Every menu sender in these tests targets attribute 0 of its channel, so the start value
        // is seeded there.
        values.put(chan, 0, start);
        // FindItem must return true, meaning the named Commands item was found and executed.
        assertTrue(app.umenu.FindItem(item));
        // If the item wrote nothing, the entry is still the start object itself; the percent test
        // relies on this identity.
        return values.held.get(chan + ".0");
    }

    void sendsInteger(int expected, String item, int start)
    {
        // Integer senders all use channel 1.
        RtmDataValue v = send(item, 1, integer(start));
        assertEquals(item, RtmDataValue.TYPE_INT, v.type);
        assertEquals(item, expected, v.i_value);
    }

    void sendsFloat(float expected, String item, int chan, float start)
    {
        RtmDataValue v = send(item, chan, real(start));
        assertEquals(item, RtmDataValue.TYPE_FLOAT, v.type);
        assertEquals(item, expected, v.f_value, 1e-6);
    }

    @Test
    public void integerSendersApplyTheirOperationAndWriteAnInteger()
    {
        // Each expected value is the start value after the item's fixed operand is applied, for
        // example add: 10 becomes 15, mul: 6 becomes 42, div: 42 becomes 7.
        sendsInteger(7, "set", 255);
        sendsInteger(0x0F, "xor", 0xFF);
        sendsInteger(15, "add", 10);
        sendsInteger(11, "inc", 10);
        sendsInteger(7, "sub", 10);
        sendsInteger(9, "dec", 10);
        sendsInteger(42, "mul", 6);
        sendsInteger(7, "div", 42);
        sendsInteger(42, "zero", 42);              // division by 0 writes the value back
        sendsInteger(0xFF, "or", 0x0F);
        sendsInteger(0x0F, "and", 0xFF);
    }

    @Test
    public void floatSendersAndPercentOfTheChannelsRange()
    {
        // Float senders use channel 2; fset replaces 1.5 with 12.5, and fadd takes 1.5 to 3.75.
        sendsFloat(12.5f, "fset", 2, 1.5f);
        sendsFloat(3.75f, "fadd", 2, 1.5f);
        sendsFloat(6, "fdiv", 2, 3);
        values.put(3, 27, real(0));                 // low limit
        values.put(3, 26, real(200));               // high limit
        // Attributes 27 and 26 of channel 3 hold the low and high limits the pct item scales by:
        // 10% of 200 - 0 is 20, and 50 + 20 gives 70.
        sendsFloat(70, "pct", 3, 50);               // 50 + 10% of 200
        values.put(3, 27, real(200));               // an empty range sends nothing
        RtmDataValue start = real(50);
        // Identity, not equality: when low equals high the entry must still be the object that was
        // seeded.
        assertTrue(send("pct", 3, start) == start);
    }

    @Test
    public void maskedSendersChangeOnlyTheirField()
    {
        // Masked senders keep the bits outside their mask: 0x1200 with its field set gives 0x1230.
        sendsInteger(0x1230, "mset", 0x1200);
        sendsInteger(0x1F, "mor", 0x0F);
        sendsInteger(0x0F, "mand", 0xFF);
        sendsFloat(0x3F, "fmset", 2, 0x0F);
        // madd adds within the mask field only, so 0x1210 becomes 0x1220 and the 0x1200 part is
        // unchanged.
        sendsInteger(0x1220, "madd", 0x1210);      // the bits outside the mask count once
        sendsInteger(0x1200, "msub", 0x1210);
        sendsInteger(0x1200, "mxor", 0x1210);
    }

    @Test
    public void senderOnAnItemWritesTheItemsTag()
    {
        // Item 63 has an inc-style sender whose target is the item's own tag on channel 7, so 10
        // becomes 11.
        CVisItem node = (CVisItem) screen.FindTagHandler(63);
        values.put(7, 0, integer(10));
        ((Actor) node.m_acts.get(0)).ExecAction(node);
        assertEquals(11, values.held.get("7.0").i_value);
        // The absence of "8.0" shows the sender wrote only the item's tag and touched no other
        // channel.
        assertFalse(values.held.containsKey("8.0"));
    }

    Color colour(Colorer c, float value, boolean fg)
    {
        // Sets the colorer's tag value, then notifies it as a data update would; fg selects
        // whether the slave's foreground or background colour is returned.
        c.m_tag_ref.setFloat(value);
        c.OnTagChanged(c.m_tag_ref);
        return fg ? c.pi.m_fgCol : c.pi.m_bkCol;
    }

    @Test
    public void colorerPaintsItsSlaveByRangeOrThreshold()
    {
        // Both colorers are picked by their position in the screen's dyns list, in file order.
        Colorer ranges = (Colorer) screen.dyns.get(0), threshold = (Colorer) screen.dyns.get(1);
        assertEquals(new Color(0x0000FF), colour(ranges, 5, true));
        assertEquals(new Color(0x00FF00), colour(ranges, 10, true));     // RMIN in, RMAX out
        assertEquals(new Color(0x00FF00), colour(ranges, 19.9f, true));
        assertEquals(new Color(0xFF0000), colour(ranges, 30, true));     // RMIN = RMAX: just it
        assertEquals(new Color(0x808080), colour(ranges, 25, true));     // no range: DEFC
        assertEquals(new Color(0x00FF00), colour(ranges, 15, true));
        // RBLU1: each work-thread tick swaps base and blink colour until acknowledged
        ranges.OnWorkThread();
        // After two ticks at value 15, the slave shows the blink colour.
        ranges.OnWorkThread();
        assertEquals(new Color(0xFFFF00), ranges.pi.m_fgCol);
        // SetAlarmState(true) acknowledges the alarm, and the next tick leaves the base colour in
        // place.
        ranges.SetAlarmState(true);
        ranges.OnWorkThread();
        assertEquals(new Color(0x00FF00), ranges.pi.m_fgCol);

        assertEquals(new Color(0x00FF00), colour(threshold, 49.9f, false)); // below RMIN: RCOL1
        assertEquals(new Color(0xFF0000), colour(threshold, 50, false));
    }

    @Test
    public void freeHiderHidesWhileItsValueIsNotZeroAndHiderToggles()
    {
        // The first act on the screen is the free hider; items 60 and 61 are its targets.
        ActHider free = (ActHider) screen.acts.get(0);
        CVisItem a = (CVisItem) screen.FindTagHandler(60), b = (CVisItem) screen.FindTagHandler(61);
        free.m_tag_ref.setInteger(1);
        free.OnTagChanged(free.m_tag_ref);
        assertFalse(a.IsVisible() || b.IsVisible());
        free.m_tag_ref.setInteger(0);
        free.OnTagChanged(free.m_tag_ref);
        assertTrue(a.IsVisible() && b.IsVisible());

        ActHider masked = (ActHider) screen.acts.get(1);   // mask F0
        CVisItem d = (CVisItem) screen.FindTagHandler(64);
        // 0x0F AND mask 0xF0 is 0, so item 64 stays visible; 0x10 AND 0xF0 is non-zero, so it
        // hides.
        masked.m_tag_ref.setInteger(0x0F);
        masked.OnTagChanged(masked.m_tag_ref);
        assertTrue(d.IsVisible());
        masked.m_tag_ref.setInteger(0x10);
        masked.OnTagChanged(masked.m_tag_ref);
        assertFalse(d.IsVisible());

        CButton button = (CButton) screen.dyns.get(5);
        CVisItem c = (CVisItem) screen.FindTagHandler(62);
        Actor hider = (Actor) button.m_acts.get(0);
        // Each ExecAction of the button's hider flips item 62's visibility: first it hides, then
        // it shows again.
        hider.ExecAction(button);
        assertFalse(c.IsVisible());
        hider.ExecAction(button);
        assertTrue(c.IsVisible());
    }

    static Graphics2D canvas() { return new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB).createGraphics(); }

    @Test
    public void rangeColorerOfTheBackgroundFallsBackToItsBaseColour()
    {
        // Only a colorer whose slave is item 21, the background, is checked; its value-25 case
        // gets the grey default colour.
        for (Object o : screen.dyns)
            if (o instanceof Colorer && ((Colorer) o).slave_id == 21)
            {
                assertEquals(new Color(0x0000FF), colour((Colorer) o, 5, false));
                assertEquals(new Color(0x808080), colour((Colorer) o, 25, false));
            }
    }

    @Test
    public void reversedHistogramErasesWhereItsStickShrank()
    {
        // HSTM at (0, 60), 10 x 100, transparent, reversed (grows down from the top): 40 -> 10
        List<Rectangle> erased = new ArrayList<>();
        // The view is overridden to record each repaint rectangle instead of painting, so the
        // erased area can be inspected.
        screen.tview = new TmView(screen) {
            public void repaint(int x, int y, int w, int h) { erased.add(new Rectangle(x, y, w, h)); }
        };
        CHistogramm h = (CHistogramm) screen.FindTagHandler(22);
        // The previous value is 40 and the new one is 10. The stick, growing down from y 60 over a
        // height of 100, shrinks from reaching y 100 to reaching y 70, so the band from y 70 to y
        // 100 must be repainted.
        h.m_tag_ref.prev_rtm_val.setFloat(40);
        h.m_tag_ref.setFloat(10);
        h.Draw(canvas());
        assertTrue(erased.get(0).contains(new Rectangle(0, 70, 10, 30)));
    }

    /**
     * The timeout fails the test if any of these draws does not return within 10 s.
     */
    @Test(timeout = 10000)
    public void itemsDrawnWithoutTheirDataOrWithWidthZero()
    {
        Graphics2D g = canvas();
        ((CVisStatIt) screen.FindTagHandler(23)).Draw(g);        // LAYS without a count
        BufferedImage img = new BufferedImage(60, 300, BufferedImage.TYPE_INT_RGB);
        screen.FindElemByIndex(24).Draw(img.createGraphics());    // PLYT without a width
        // Point (25, 250) must show the polyline's colour 8080FF even though the file gives it no
        // width.
        assertEquals(0x8080FF, img.getRGB(25, 250) & 0xFFFFFF);
        // An image whose width and height report -1 makes DrawBk run with a background image whose
        // size is not yet known.
        screen.wp_image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB) {
            public int getWidth(ImageObserver o) { return -1; }  // not loaded yet
            public int getHeight(ImageObserver o) { return -1; }
        };
        g.setClip(0, 0, 200, 300);
        screen.DrawBk(g);
    }

    @Test
    public void textsKeepTheCallersClipAndTurnTheirFont()
    {
        Graphics2D g = canvas();
        CVisStatIt s = screen.FindElemByIndex(26);
        s.Draw(g);
        // The canvas starts with no clip, and Draw must leave it that way.
        assertNull(g.getClip());
        // Setting the scale tag to 100 turns the text upside down; MakeFont must still give the
        // requested size of 10.
        s.m_trans.m_scaleTag.setFloat(100);                      // flipped upside down
        s.m_trans.OnTagChanged(s.m_trans.m_scaleTag);
        assertEquals(10, s.MakeFont("Dialog", false, false, 10, 0).getSize());

        String[] shown = new String[1];
        TextIt t = (TextIt) screen.FindTagHandler(25);           // hex, mask F0, of a float
        // With item 25's hex format and F0 mask applied to 0xA0, the text drawn must be "a"; the
        // DebugGraphics override captures that string instead of drawing it.
        t.m_tag_ref.setFloat(0xA0);
        t.Draw(new DebugGraphics(canvas()) {
            public void drawString(String str, int x, int y) { shown[0] = str; }
        });
        assertEquals("a", shown[0]);
    }

    @Test
    public void thickLineGivesItsOwnEnds()
    {
        int[][] x = new int[1][], y = new int[1][];
        // GetPolyLine fills the first slot of each array with the line's own end points: (100,
        // 100) to (150, 100).
        screen.FindElemByIndex(27).GetPolyLine(x, y);
        assertArrayEquals(new int[] { 100, 150 }, x[0]);
        assertArrayEquals(new int[] { 100, 100 }, y[0]);
    }

    @Test
    public void imageButtonWithoutItsImageGetsACaption()
    {
        // Creating the screen's windows builds the real AWT button; with its image missing, the
        // label falls back to text.
        screen.CreateWnd(new Panel(), null);
        assertEquals("image", ((Button) ((CButton) screen.FindTagHandler(28)).m_btn).getLabel());
    }

    @Test
    public void playerStopsWhenItsScreenIsUnloadedAndStartsWhenLoaded() throws Exception
    {
        CCinemaIm c = (CCinemaIm) screen.FindTagHandler(29);
        // The player thread is saved before disconnecting, because a reconnect may start a new
        // thread object.
        Thread t = c.m_thread;
        screen.ConnectTags(values, false);
        // ConnectTags(false) unloads the screen; join waits up to 5 s for the old thread to end.
        t.join(5000);
        assertFalse(t.isAlive());
        screen.ConnectTags(values, true);
        assertTrue(c.m_thread.isAlive());
    }
}
