/*
 * Recolors another screen item, the slave found by slave_id on the host screen, from a tag value.
 * Two-state modes compare the value against a threshold, test it for equality or test it against
 * the mask, and range mode looks it up in a list of ColorRange entries. OnTagChanged picks the
 * state and color and sets the slave's foreground, background or both as m_what_col selects.
 * OnWorkThread then alternates base and blink colors while the state needs blinking and is
 * unacknowledged. Drawing, bounds, hit testing, visibility, transforms and invalidation are
 * forwarded to the slave, so the item has no look of its own.
 */
package com.quarato.TraceMode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * i_range indexes m_col, m_blink_col and need_blink in the two-state modes and the ranges list in
 * range mode; -1 means no state.
 */
public class Colorer extends CVisItem
{
        /**
         * Values of m_cltype: CLRTP_THRES, CLRTP_EQ and CLRTP_AND use the two color slots, and
         * CLRTP_BYRANGE uses the ranges list.
         */
        public static final int CLRTP_THRES = 1;
        public static final int CLRTP_EQ    = 2;
        public static final int CLRTP_AND   = 3;
        public static final int CLRTP_BYRANGE = 4;

        /**
         * Bits of m_what_col that choose which of the slave's foreground and background follow the
         * computed color.
         */
        public static final int CLRMD_FGANI = 0x01;
        public static final int CLRMD_BKANI = 0x02;

        protected boolean       m_isfloat = true;
        /**
         * Threshold for CLRTP_THRES and CLRTP_EQ; m_fv or m_iv is used according to m_isfloat.
         */
        protected float         m_fv = 0;
        protected int           m_iv = 0;
        protected int           m_cltype = CLRTP_THRES;
        protected int           m_what_col = CLRMD_FGANI | CLRMD_BKANI;
        /**
         * The slave item; it stays null until SetScrHost or InitWorkCoords finds it, and tag
         * changes are ignored until then.
         */
        protected CVisStatIt        pi = null;
        /**
         * Applied in range mode when no range matches.
         */
        protected Color         m_base_col = Color.blue;
        protected Color         m_col[] = { Color.black, Color.white };
        protected Color         m_blink_col[] = { Color.white, Color.black };
        protected boolean       need_blink[] = new boolean[2];
        protected Vector        ranges = null;

        /**
         * Index of the slave on the host screen.
         */
        protected int           slave_id = -1;
        int                     i_range = -1;
        boolean                 in_blink = false;

        /**
         * Attributes are applied in parse order: the type must come before any range attribute for
         * range mode to take them, and isfloat must come before the threshold. In range mode, each
         * range color starts a new ColorRange and later min, max and blink attributes edit the
         * newest one, so a range color has to precede them.
         */
        public void LoadAttr(String aname, String aval)
        {
        if(aname.equals(Loader._colorer_type_tag))
                m_cltype = Utils.StrToInt(aval);
        else if(aname.equals(Loader._colorer_what_tag))
                m_what_col= Utils.StrToInt(aval);
        else if(aname.equals(Loader._def_col_tag))
                m_base_col = Utils.StrToColor(aval);
        else if(aname.equals(Loader._isfloat_tag))
                m_isfloat = Utils.StrToInt(aval) == 1;
        else if(aname.equals(Loader._slave_id_tag))
                slave_id = Utils.StrToInt(aval);
        else if(m_cltype == CLRTP_BYRANGE && aname.startsWith(Loader._range_col_tag)) {
                    if(ranges == null) ranges = new Vector(1,1);
                    ColorRange range1 = new ColorRange();
                    range1.base_color = Utils.StrToColor(aval);
                    ranges.addElement(range1);
                    }
        else if(m_cltype == CLRTP_BYRANGE && aname.startsWith(Loader._range_min_tag))
                    ((ColorRange)(ranges.lastElement())).vmin = Utils.StrToFloat(aval);
        else if(m_cltype == CLRTP_BYRANGE && aname.startsWith(Loader._range_max_tag))
                    ((ColorRange)(ranges.lastElement())).vmax = Utils.StrToFloat(aval);
        else if(m_cltype == CLRTP_BYRANGE && aname.startsWith(Loader._range_blink_tag))
                    ((ColorRange)(ranges.lastElement())).need_blink = Utils.StrToInt(aval) != 0;
        else if(m_cltype == CLRTP_BYRANGE && aname.startsWith(Loader._range_blink_col_tag))
                    ((ColorRange)(ranges.lastElement())).blink_color = Utils.StrToColor(aval);
        else if(aname.equals(Loader._range_min_tag)) {
                // Outside range mode, the exact min attribute sets the two-state threshold.
                if(m_isfloat)
                        m_fv = Utils.StrToFloat(aval);
                else
                        m_iv = Utils.StrToInt(aval);
                }
        else if(aname.startsWith(Loader._range_col_tag)) {
                // Indexed two-state attributes: a name ending in 1 fills slot 0, and any other
                // name fills slot 1.
                int idx = aname.endsWith("1")? 0 : 1;
                m_col[idx] = Utils.StrToColor(aval);
                }
        else if(aname.startsWith(Loader._range_blink_col_tag)) {
                int idx = aname.endsWith("1")? 0 : 1;
                m_blink_col[idx] = Utils.StrToColor(aval);
                }
        else if(aname.startsWith(Loader._range_blink_tag)) {
                int idx = aname.endsWith("1")? 0 : 1;
                need_blink[idx] = Utils.StrToInt(aval) != 0;
                }
        else
                super.LoadAttr(aname, aval);
        }

        /**
         * In range mode with no ranges loaded, only the transformer's tags are connected, so the
         * item receives no tag changes of its own.
         */
        public void ConnectTags(ItmTagSet cur_set, boolean inhib_reg)
        {
        if (m_cltype == CLRTP_BYRANGE && ranges == null)
                {
                if (m_trans != null)
                        m_trans.ConnectTags(cur_set, inhib_reg);
                }
        else
                super.ConnectTags(cur_set, inhib_reg);
        }

        /**
         * On start, clears the blink phase, sets up the slave's coordinates and starts the slave;
         * SetAlarmState(false) then repaints the current state's base color.
         */
        public synchronized void OnRun(boolean yes_no)
        {
        super.OnRun(yes_no);
        if(yes_no) {
                in_blink = false;
                if(pi != null) {
                        // With a null argument, the slave's coordinates are set up only when this
                        // item has its own transformer.
                        InitWorkCoords(null);
                        pi.OnRun(yes_no);
                        }
                }
        SetAlarmState(false);
        }

        /**
         * On each call, for a state that blinks and is unacknowledged, paints the color for the
         * current phase and then flips the phase: a false phase paints the base color, and the
         * next call paints the blink color. Always returns true.
         */
        public boolean OnWorkThread()
        {
        Color c = null;
        // Only OnTagChanged sets i_range to a non-negative value, and only after it has found a
        // slave.
        if (i_range >= 0 && !m_ackned)
                {
                if (m_cltype == CLRTP_BYRANGE)
                        {
                        ColorRange cr = (ColorRange)ranges.elementAt(i_range);
                        if (!cr.need_blink) return true;
                        if (in_blink)
                                c = cr.blink_color;
                        else
                                c = cr.base_color;
                        }
                else
                        {
                        if (!need_blink[i_range]) return true;
                        if (in_blink)
                                c = m_blink_col[i_range];
                        else
                                c = m_col[i_range];
                        }
                in_blink = !in_blink;
                if ((m_what_col & CLRMD_FGANI) != 0)
                        pi.SetFgColor(c);
                if ((m_what_col & CLRMD_BKANI) != 0)
                        pi.SetBkColor(c);
                c = null;
                pi.InvalBox(false);
                }
        return true;
        }

        /**
         * The item draws only through its slave.
         */
        public void Draw(Graphics g)
        {
        if(pi != null)
                pi.Draw(g);
        }

        public void setVisible(boolean yes_no)
        {
        super.setVisible(yes_no);
        if(pi != null)
                pi.setVisible(yes_no);
        }

        /**
         * Reports a hit on this item rather than on the slave, and only when the point is near the
         * slave and the item has actions.
         */
        public CVisStatIt IsNear(int x, int y)
        {
        return(pi != null && pi.IsNear(x, y) != null
                && m_acts.size() != 0? this: null);
        }

        /**
         * The slave is transformed before this item's own transform.
         */
        public void OnTransform(Transformer xf_us)
        {
        if(pi != null)
                pi.OnTransform(xf_us);
        super.OnTransform(xf_us);
        }

        /**
         * Looks the slave up on the new host and hands it this item's transformer, so the slave
         * uses the same transformer.
         */
        public void SetScrHost(ItmScreen host_screen)
        {
        super.SetScrHost(host_screen);
        pi = host_screen.FindElemByIndex(slave_id);
        if(pi != null && m_trans != null)
                pi.m_trans = m_trans;
        }

        /**
         * Restores the slave to the current state's base color with the blink phase cleared, then
         * requests a repaint.
         */
        public void SetAlarmState(boolean yes_no)
        {
        super.SetAlarmState(yes_no);
        if(i_range >= 0) {
                in_blink = false;
                Color c = null;
                switch(m_cltype) {
                        case CLRTP_THRES:
                        case CLRTP_EQ:
                        case CLRTP_AND:
                                c = m_col[i_range];
                                break;
                        case CLRTP_BYRANGE:
                                c = ((ColorRange)ranges.elementAt(i_range)).base_color;
                                break;
                        }
                if((m_what_col & CLRMD_FGANI) != 0)
                        pi.SetFgColor(c);
                if((m_what_col & CLRMD_BKANI) != 0)
                        pi.SetBkColor(c);
                c = null;
                pi.InvalBox(false);
                }
        }

        /**
         * Computes the state and color for the new tag value; the slave is recolored and repainted
         * only when the state changes or, with no matching range, when the color differs.
         */
        public void OnTagChanged(CTag tag_ref)
        {
        if(pi == null)
                return;
        int ny = 0;
        boolean changed = false;
        int ireg = i_range;
        float fval = 0;
        int ival = 0;
        Color new_col = m_base_col;
        if(m_isfloat)
                {
                fval = m_tag_ref.getFloat(true);
                // The mask reduces the value in every mode except CLRTP_AND, where it holds the
                // bits to test.
                if(m_mask != 0xffff && m_cltype != CLRTP_AND)
                        fval = FetchValByMask((int)fval);
                }
        else
                {
                ival = m_tag_ref.getInteger(true);
                if(m_mask != 0xffff && m_cltype != CLRTP_AND)
                        ival = FetchValByMask(ival);
                }

        // determine color and index of it
        switch(m_cltype)
                {
                case CLRTP_THRES:
                case CLRTP_EQ:
                case CLRTP_AND:
                        // State 0 and m_col[0] when the value is below the threshold, differs from
                        // it, or shares a bit with the mask, depending on the mode; otherwise
                        // state 1. For CLRTP_THRES with threshold 50, a value of 30 gives state 0
                        // and 50 gives state 1.
                        if(m_isfloat)
                                if((m_cltype == CLRTP_THRES && fval < m_fv)
                                || (m_cltype == CLRTP_EQ && fval != m_fv)
                                || (m_cltype == CLRTP_AND && ((int)fval & m_mask) != 0))
                        {
                        new_col = m_col[0];
                        // A move from -1 or from the other state counts as a change.
                        if(i_range > 0||i_range < 0) changed = true;
                        i_range = 0;
                        }
                else {
                    new_col = m_col[1];
                    if(i_range == 0 ||i_range < 0) changed = true;
                    i_range = 1;
                    }
                        else
                if((m_cltype == CLRTP_THRES && ival < m_iv)
                        || (m_cltype == CLRTP_EQ && ival != m_iv)
                        || (m_cltype == CLRTP_AND && (ival & m_mask) != 0))
                        {
                        new_col = m_col[0];
                        if(i_range > 0||i_range < 0) changed = true;
                        i_range = 0;
                        }
                else {
                        new_col = m_col[1];
                        if(i_range == 0 ||i_range < 0) changed = true;
                        i_range = 1;
                        }
                        if(changed)
                                in_blink = false;
                        break;
                // Range mode: the first range with vmin <= value < vmax, or with equal bounds and
                // the value at that bound, supplies the color and the index.
                case CLRTP_BYRANGE:
                        float val = fval;
                        if(!m_isfloat)
                                val = ival;
                        boolean done = false;
                        for(ny = 0; ny < ranges.size(); ny ++) {
                            ColorRange range1 = (ColorRange)ranges.elementAt(ny);
                                if((val >= range1.vmin && val < range1.vmax)
                               || (range1.vmin == range1.vmax && val == range1.vmax)) {
                                new_col = range1.base_color;
                                i_range = ny;
                                if(i_range != ireg) {
                                changed = true;
                                in_blink = false;
                                }
                                done = true;
                                break;
                                }
                        }
                        // With no matching range, m_base_col is applied only if it differs from
                        // the slave's current color.
                        if(!done) {
                         // def_col takes the slave's background when both bits are set; the
                         // comparison is by reference, so an equal color held in another Color
                         // object still counts as a change.
                         Color def_col = new_col;
                         if((m_what_col & CLRMD_FGANI) != 0)
                          def_col = pi.getForeground();
                         if((m_what_col & CLRMD_BKANI) != 0)
                          def_col = pi.getBackground();
                         if(def_col != new_col) {
                             changed = true;
                          in_blink = false;
                          }
                         }
                        // With no match the index drops to -1, which stops blinking.
                        if(ny == ranges.size())
                                i_range = -1;
                        break;
                }
        if(!changed)
                return;
        // A change clears the acknowledgement, so blinking can resume.
        m_ackned = false;
        // color animation
        if((m_what_col & CLRMD_FGANI) != 0 && changed )
                pi.SetFgColor(new_col);
        if((m_what_col & CLRMD_BKANI) != 0 && changed)
                pi.SetBkColor(new_col);
        pi.InvalBox(false);
        new_col = null;
        }

    /**
     * Invalidation is forwarded to the slave; nothing happens without one.
     */
    public void InvalBox(boolean rerun, Rectangle box)
        {
        if(pi != null)
                pi.InvalBox(rerun, box);
        }

        public void InvalBox(boolean rerun)
        {
        if(pi != null)
                pi.InvalBox(rerun);
        }

    /**
     * Looks the slave up if it is still missing and a host is set, then sets up its coordinates
     * from the given transformer, or from its own when none is given and this item has one.
     */
    public void InitWorkCoords(Transformer xf_us)
        {
        if(pi == null && m_host != null)
                pi = m_host.FindElemByIndex(slave_id);
        if(pi != null) {
                if(xf_us != null)
                 pi.InitWorkCoords(xf_us);
                else if(m_trans != null)
                 pi.InitWorkCoords(null);
                }
        }

        /**
         * Bounds are the slave's, or null when there is no slave.
         */
        public Rectangle getBounds()
        {
        return(pi != null? pi.getBounds(): null);
        }
}
