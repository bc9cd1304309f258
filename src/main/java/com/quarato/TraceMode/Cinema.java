/*
 * Shows one of several states of a tag-bound screen item, either as text (lines from the screen's
 * text set, or strings given directly) or as an image from the image set. LoadAttr and
 * LookOtherStart fill per-state arrays while the item is parsed. DefineState maps the current tag
 * value to a state index, either by per-state value ranges or by a two-state threshold or bit
 * test, and OnTagChanged and Draw call it and repaint when the index moves. OnWorkThread flips a
 * blink phase for states that need it until the alarm is acknowledged, and Draw picks the blink or
 * base color from that phase.
 */
package com.quarato.TraceMode;

import com.jclark.xml.parse.StartElementEvent;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * The flags in cin_type choose text or image output and whether states come from ranges or from
 * the two-state test; all per-state arrays below are indexed by the same state number.
 */
public class Cinema extends CVisItem
{
        /**
         * Bit flags combined in cin_type; IsText treats either CIN_TEXT or CIN_DIRTEXT as text,
         * and when neither is set Draw paints images from res_ids.
         */
        static final int CIN_RASTER = 0x0001;
        static final int CIN_VECTOR = 0x0002;
        static final int CIN_TEXT = 0x0004;
        /**
         * With CIN_DIRTEXT set, Draw prints strings[] directly instead of looking res_ids up in
         * the text set.
         */
        static final int CIN_DIRTEXT = 0x0008;

        /**
         * CIN_2 switches DefineState to the two-state test against m_fv or m_iv and stops LoadAttr
         * from allocating mins and maxs; CIN_XOR turns that test into a bitwise one.
         */
        static final int CIN_2 = 0x8000;
        static final int CIN_XOR = 0x4000;

        /**
         * Combination of the CIN_ flags, read from the type attribute.
         */
        int cin_type = 0;
        TextAttr ta[] = null;
        String strings[] = null;
        /**
         * Per-state resource index into the text set or the image set; a negative index draws
         * nothing for that state.
         */
        int res_ids[] = null;
        /**
         * Per-state bounds, used only without CIN_2: a state matches when min <= value < max, or
         * when min equals max and the value equals it.
         */
        float mins[] = null, maxs[] = null;
        boolean need_blink[] = null;
        Color base_col[] = null; // colors
        Color blink_col[] = null;
        boolean is_float = true;
        /**
         * Number of states; it sizes every per-state array, so the count attribute has to be
         * loaded before any string or resource attribute.
         */
        int n_states = 0;
        /**
         * Threshold or mask for the two-state test; which of the two is parsed depends on
         * is_float, so the isfloat attribute must precede the value attribute.
         */
        float m_fv = 0;
        int m_iv = 0;

        /**
         * Index of the state being loaded; range, blink and color attributes apply to the state
         * opened by the latest string or resource attribute.
         */
        int n = 0;
        /**
         * Current state: -1 below the first range, n_states above the last, otherwise a drawable
         * index.
         */
        int i_range = -1;
        /**
         * Starts at -2 so that, in range mode with at least one state, the first DefineState
         * reports a change whichever index it picks.
         */
        int old_range = -2;
        /**
         * Next ta slot for an incoming text-attribute element; it wraps to 0 after n_states.
         */
        int n_ta = 0;
        /**
         * Blink phase flipped by OnWorkThread; while it is true and the alarm is unacknowledged,
         * Draw uses blink_col instead of base_col.
         */
        boolean in_blink = false;

        /**
         * Stores one parsed attribute, so order matters: per-state arrays are created on the first
         * string or resource attribute using the n_states read so far, and more entries than that
         * count would run past the arrays.
         */
        public void LoadAttr(String aname, String aval)
        {
        if(aname.equals(Loader._type_tag))
                cin_type = Utils.StrToInt(aval);
        else if(aname.equals(Loader._count_tag))
                n_states = Utils.StrToInt(aval);
        else if(aname.equals(Loader._isfloat_tag))
                is_float = (Utils.StrToInt(aval) != 0);
        else if(aname.equals(Loader._val_tag)) {
                if(is_float)
                        m_fv = Utils.StrToFloat(aval);
                else
                        m_iv = Utils.StrToInt(aval);
                }
        else if(aname.startsWith(Loader._str_tag)) {
                // The first string allocates the per-state arrays and opens state 0; each later
                // string opens the next state.
                if(strings == null) {
                        strings = new String[n_states];
                        ta = new TextAttr[n_states];
                        need_blink = new boolean[n_states];
                        blink_col = new Color[n_states];
                        base_col = new Color[n_states];
                        if((cin_type & CIN_2) == 0) {
                                mins = new float[n_states];
                                maxs = new float[n_states];
                                }
                        n = 0;
                        }
                else
                        n++;
                strings[n] = aval;
                }
        else if(aname.startsWith(Loader._resind_tag)) {
                // Resource indexes restart the state counter on their own first entry; the text
                // attribute, blink and color arrays are created here only for text types.
                if(res_ids == null) {
                        n = 0;
                        res_ids = new int[n_states];
                        if(IsText()) {
                                ta = new TextAttr[n_states];
                                need_blink = new boolean[n_states];
                                blink_col = new Color[n_states];
                                base_col = new Color[n_states];
                                }
                        if((cin_type & CIN_2) == 0) {
                                mins = new float[n_states];
                                maxs = new float[n_states];
                                }
                        }
                else
                        n++;
                res_ids[n] = Utils.StrToInt(aval);
                }
        else if(aname.startsWith(Loader._vmin_tag))
                mins[n] = Utils.StrToFloat(aval);
        else if(aname.startsWith(Loader._vmax_tag))
                maxs[n] = Utils.StrToFloat(aval);
        else if(aname.startsWith(Loader._range_blink_tag))
                need_blink[n] = (Utils.StrToInt(aval) != 0);
        else if(aname.startsWith(Loader._range_blink_col_tag))
                blink_col[n] = Utils.StrToColor(aval);
        else if(aname.startsWith(Loader._range_col_tag))
                base_col[n] = Utils.StrToColor(aval);
        else
                super.LoadAttr(aname, aval);
        }

        /**
         * On start, a text item leaves its blink phase; SetAlarmState(false) then repaints a text
         * item that already has a state.
         */
        public void OnRun(boolean yes_no)
        {
        super.OnRun(yes_no);
        if(IsText() && yes_no) {
                in_blink = false;
                }
        SetAlarmState(false);
        }

        /**
         * On each call, if the current state is drawable, marked for blinking and unacknowledged,
         * flips the phase and requests a redraw; always returns true.
         */
        public boolean OnWorkThread()
        {
        // need_blink stays null until a string or resource attribute has been loaded.
        if (need_blink != null && i_range >= 0 && !m_ackned)
                if (i_range < n_states && need_blink[i_range]) {
                        in_blink = !in_blink;
                        onDynRedraw();
                }
        return true;
        }

        /**
         * Paints the current state into the item's bounds; nothing is drawn while the item is
         * locked, is hidden or has no screen set.
         */
        public void Draw(Graphics g)
        {
        if(m_locked || !isVisible())
                return;
        if(m_sset != null) {
                // While the screen set is not running, the state is recomputed only if the current
                // tag set's GetTagValue for this tag returns true.
                if(!m_sset.IsRun() && n_states > 0) {
                        ItmTagSet cur_set = m_sset.GetTagSet();
                        if(cur_set != null && cur_set.GetTagValue(m_tag_ref))
                                DefineState();
                        cur_set = null;
                        }
                // Only indexes 0 to n_states-1 are drawn; -1 and n_states fall to the erase
                // branch, which clears text items only.
                if(i_range >= 0 && i_range < n_states)
                        if(IsText()) {
                                Font oldF = null;
                                Font curF = null;
                                // With fonts enabled, a font that cannot be made ends the draw
                                // before anything is painted.
                                if(Utils.use_fonts) {
                                        oldF = g.getFont();
                                        curF = MakeFont(
                                                ta[i_range].m_fontname,
                                                ta[i_range].m_fontbold != 0,
                                                ta[i_range].m_fontitalic,
                                                ta[i_range].m_fontsize,
                                                0);
                                        if(curF == null) {
                                                curF = null;
                                                return;
                                                }
                                        g.setFont(curF);
                                        }
                                g.setColor(base_col[i_range]);
                                Rectangle newbox = getBounds();
                                // erase bkgnd
                                g.setColor(m_bkCol);
                                // The box is filled with m_bkCol first, so the previous state's
                                // text is wiped before the new text is drawn.
                                g.fillRect(
                                        newbox.x, newbox.y,
                                        newbox.width, newbox.height);
                                // The blink color is used only during the blink phase and before
                                // acknowledgement.
                                if(in_blink && !m_ackned)
                                        g.setColor(blink_col[i_range]);
                                else
                                        g.setColor(base_col[i_range]);
                                // Without CIN_DIRTEXT, the state's lines come from the text set by
                                // resource index and are justified by the state's text attribute.
                                if((cin_type & CIN_DIRTEXT) == 0) {
                                        if(res_ids[i_range] >= 0) {
                                                CTextSet tset = m_sset.GetTextSet();
                                                TxtLines lns = tset.GetLines(res_ids[i_range]);
                                                if(lns != null)
                                                        lns.Draw(g, newbox, ta[i_range].m_just);
                                                lns = null;
                                                tset = null;
                                                }
                                        }
                                else // draw strings directly
                                        Utils.DrawString(
                                                g,
                                                newbox,
                                                strings[i_range],
                                                ta[i_range].m_just);
                                if(Utils.use_fonts) {
                                        // Restores the previous font only for states with a
                                        // nonzero font size.
                                        if(ta[i_range].m_fontsize != 0)
                                                g.setFont(oldF);
                                        oldF = null;
                                        curF = null;
                                        }
                                newbox = null;
                                }
                        else {
                                // Image types scale the state's image from the image set to the
                                // item's bounds.
                                if(res_ids[i_range] >= 0) {
                                        CImageSet iset = m_sset.GetImageSet();
                                        Rectangle newbox = getBounds();
                                        Image ci = iset.GetImage(res_ids[i_range]);
                                        g.drawImage(ci, newbox.x, newbox.y,
                                                newbox.width, newbox.height, this);
                                        newbox = null;
                                        ci = null;
                                        iset = null;
                                        }
                                }
                else { // erase
                        // Out of range: text items are cleared to the background color, while
                        // image items draw nothing here.
                        if(IsText()) {
                                Rectangle newbox = getBounds();
                                g.setColor(m_bkCol);
                                g.fillRect(newbox.x,newbox.y,newbox.width,newbox.height);
                                newbox = null;
                                }
                        }
                }
        }

        /**
         * Limits the item's transform mask to TRMASK_MOVE.
         */
        public Cinema()
        {
        transf_mask = CVisStatIt.TRMASK_MOVE;
        }

        /**
         * For each nested text-attribute element, creates a TextAttr in the next ta slot, lets it
         * parse the element and returns it as the loader for its content; other elements go to the
         * parent. ta must already exist, so the string or resource attributes that create it have
         * to come first.
         */
        public Loader LookOtherStart(StartElementEvent event, ItmApp app)
        {
        String elem_type = event.getName();
        if(elem_type.startsWith(Loader._txtattr_tag))
                {
                // Once n_states attributes have been read, the slot index wraps, so further
                // elements overwrite from state 0.
                if(n_ta == n_states)
                        n_ta = 0;
                TextAttr ta_code = new TextAttr();
                ta[n_ta] = ta_code;
                ta_code.startElement(this, event, app);
                n_ta ++;
                return ta_code;
                }
        else
                return super.LookOtherStart(event, app);
        }

        /**
         * Maps the tag value to i_range and returns true when the index differs from the previous
         * evaluation; callers repaint only then.
         */
        public boolean DefineState()
        {
        boolean in_change = false;
        float fval = 0;
        int ival = 0;
        if(is_float)
                {
                fval = m_tag_ref.getFloat(true);
                // A mask other than 0xffff replaces the value with FetchValByMask of it; a float
                // value is truncated to int first.
                if(m_mask != 0xffff)
                        fval = FetchValByMask((int)fval);
                }
        else
                {
                ival = m_tag_ref.getInteger(true);
                if(m_mask != 0xffff)
                        ival = FetchValByMask(ival);
                }
        // Range mode: the first state whose range holds the value wins. With mins {0,10} and maxs
        // {10,20}, a value of 10 selects state 1; 20 matches nothing and, since it is not below 0,
        // becomes 2 = n_states; -1 becomes -1.
        if((cin_type & CIN_2) == 0)
                {
                if(!is_float)
                        fval = ival;
                int i;
                for(i=0;i<n_states;i++)
                        {
                        if((fval >= mins[i] && fval < maxs[i])
                                || (mins[i] == maxs[i] && fval == maxs[i]))
                                {
                                i_range = i;
                                if(i_range != old_range) {
                                    in_change = true;
                                    // A new state restarts its blink from the base color.
                                    in_blink = false;
                                    }
                                break;
                                }
                        }
                if(i == n_states && n_states > 0)
                        {
                        if(fval <  mins[0])
                            i_range = -1;
                        else
                            i_range = n_states;
                        if(i_range != old_range)
                                in_change = true;
                        }
                }
        else // boolean types
                {
                                // Two-state mode: state 0 when the value is at most m_fv, or with
                                // CIN_XOR when the value and m_fv share a set bit; otherwise state
                                // 1. With m_fv 5 and no CIN_XOR, 3 gives state 0 and 7 gives state
                                // 1.
                                if(is_float)
                                {
                                if((((cin_type & CIN_XOR)==0)&&(fval <= m_fv)) || (((cin_type & CIN_XOR)!=0)&&(((int)fval& (int)m_fv)!=0)))
                    {
                    // Any move to this index from another one, including the initial -1, counts as
                    // a change.
                    if(i_range > 0||i_range < 0)
                        in_change = true;
                    i_range = 0;
                }
                else
                    {
                    if(i_range == 0||i_range < 0)
                        in_change = true;
                    i_range = 1;
                    }
                                }
                        else
                {
                                // For integer values with CIN_XOR, any nonzero value gives state
                                // 0; m_iv is not consulted.
                                if((((cin_type & CIN_XOR)==0)&&(ival <= m_iv)) || (((cin_type & CIN_XOR)!=0)&&(ival!=0)))
                    {
                    if(i_range > 0||i_range < 0)
                        in_change = true;
                    i_range = 0;
                    }
                else
                    {
                    if(i_range == 0||i_range < 0)
                        in_change = true;
                    i_range = 1;
                    }
                        }
                }
        // old_range is updated here in both modes.
        old_range = i_range;
        return in_change;
        }

        /**
         * On a state change, the blink phase and the acknowledgement are reset, so a new alarm
         * state blinks again; drawable states are redrawn, and any other state has its box
         * invalidated with true.
         */
        public void OnTagChanged(CTag tag_ref)
        {
        if(!DefineState())
                return;
        in_blink = false;
        m_ackned = false;
        if(i_range >= 0 && i_range < n_states)
                onDynRedraw();
        else
                InvalBox(true);
        }

        /**
         * After the parent's alarm handling, a text item with a state leaves its blink phase and
         * is redrawn.
         */
        public void SetAlarmState(boolean yes_no)
        {
        super.SetAlarmState(yes_no);
        if(i_range >= 0 && IsText()) {
                in_blink = false;
                onDynRedraw();
                }
        }

        /**
         * True when either text flag is set.
         */
        boolean IsText()
        {
        return (cin_type & CIN_TEXT) != 0 || (cin_type & CIN_DIRTEXT) != 0;
        }
}
