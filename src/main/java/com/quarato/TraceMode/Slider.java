/*
 * Draws a value scale for a tag value, vertical or horizontal by the bits of sl_type, with up to
 * three levels of tick marks, optional coloured range bands and an optional thumb at the current
 * value. LoadAttr fills the levels, bounds and style from name/value pairs. ConnectTags subscribes
 * to the value tag, the bound tags and six limit tags, and TryInit reads their values and computes
 * val2pix. Draw lays out the baseline points in m_blp_x/m_blp_y, which DrawRanges, DrawMark,
 * RedrawThumb and UpdateVal2Pix all read. OnTagChanged, UpdateAllTags and ReplaceTag trigger later
 * repaints.
 */
package com.quarato.TraceMode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 *  <p>Слайдер</p>
 */
public class Slider
    extends CVisItem {
    /**
     * One tick-mark level; levs[0] gives the major marks and levs[1], levs[2] each subdivide the
     * level above into n_marks parts, with dfrm formatting the labels.
     */
    class Level {
        public boolean used;
        public byte n_marks; // количество в датаполе
        public byte size; // размер единицы измерения в пикселах
        public boolean draw_digits; // писать ли цифры у деток
        public boolean font_bold;
        public boolean fontitalic;
        public byte font_size;
        public DecimalFormat dfrm;

        Level() {
            this.used = true;
            this.n_marks = 5;
            this.size = 3;
            this.draw_digits = true;
            this.font_bold = false;
            this.fontitalic = false;
            this.font_size = 8;
            this.dfrm = new DecimalFormat();
        }
    }
    ;

    /**
     * One end of the scale: bnds[0] is the low end and bnds[1] the high end. A negative attr means
     * v is a constant from the attributes; otherwise v is read from tag.
     */
    class Bound {
        float v;
        int attr;
        CTag tag;

        Bound() {
            this.v = 0;
            this.attr = 0;
            this.tag = null;
        }
    }
    ;

    /**
     * Cursor passed from band to band while DrawRanges paints. last_v is the value painted up to
     * and last_y the pixel position reached along the axis, which is an x coordinate for a
     * horizontal slider despite the name.
     */
    class RangeArg {
        public float last_v;
        public int last_y;
        public Rectangle rc;

        RangeArg() {
            this.last_v = 0;
            this.last_y = 0;
            this.rc = null;
        }
    }
    ;

    /**
     * Bit flags tested against sl_type by IsVert, HasThumb, IsThumbActive and IsRanged.
     */
    static byte SLD_VERT = 0x01;
    static byte SLD_THUMB = 0x02;
    static byte SLD_THUMBCONTROL = 0x04;
    static byte SLD_SHOWRANGE = 0x08;

    boolean redraw_upper = true;
    byte sl_type = 0;
    /**
     * Width in pixels of the strip that holds the range bands; the strip's inner pixels are whist
     * - 1 wide.
     */
    int whist = 5;

    Color m_lowc = null;
    Color m_highc = null;
    public int m_chan_out_id = 0;
    public int m_attr_out_id = 0;

    int thumb_size = 10;
    int justType = 0;

    CTag m_hlimit = null;
    CTag m_llimit = null;
    CTag m_HB_1 = null;
    CTag m_LB_1 = null;
    CTag m_HB_0 = null;
    CTag m_LB_0 = null;

    /**
     * Fixed at three levels; LoadAttr's level cursor wraps at 3 to match, and Draw and DrawLevel
     * read levs[0] without a null check, so level 0 must be loaded.
     */
    Level levs[] = new Level[3];
    /**
     * Both entries must exist before ConnectTags, TryInit or UpdateAllTags run, since those loops
     * read bnds[0] and bnds[1] without null checks.
     */
    Bound bnds[] = new Bound[2];

    /**
     * Shared loading cursor: it first indexes levs while level attributes arrive and is then
     * reused to index bnds.
     */
    byte cur_idx;
    /**
     * Four polyline points: 1 and 2 are the ends of the baseline, with 1 at the low-value end, and
     * 0 and 3 are the outer ends of the end ticks at points 1 and 2.
     */
    int m_blp_x[] = new int[4];

    int m_blp_y[] = new int[4];

    Rectangle rang_rect = new Rectangle();
    /**
     * Created only when the exact thumb size attribute is loaded; RedrawThumb and DrawThumb use
     * both rectangles without null checks.
     */
    Rectangle th_rect = null;
    Rectangle prev_th_rect = null;

    /**
     * Pixels per value unit along the axis. It is negative for a vertical slider because screen y
     * grows downward while values grow upward.
     */
    double val2pix = 0;
    boolean inited = false;

    //--------------------------------------------------------------------------------------
    public void LoadAttr(String pn, String pv) { // переопределенная виртуальная функция
        // Each branch consumes one attribute. Unmatched names go to the superclass.
        if (pn.equals(Loader._type_tag)) {
            sl_type = (byte) Utils.StrToInt(pv);
        }
        else if (pn.equals(Loader._low_col_tag)) {
            m_lowc = Utils.StrToColor(pv);
        }
        else if (pn.equals(Loader._high_col_tag)) {
            m_highc = Utils.StrToColor(pv);
        }
        else if (pn.equals(Loader._width_tag)) {
            whist = Utils.StrToInt(pv);
        }
        else if (pn.equals(Loader._chan_out_id_tag)) {
            m_chan_out_id = Utils.StrToInt(pv);
        }
        else if (pn.equals(Loader._attr_out_id_tag)) {
            m_attr_out_id = Utils.StrToInt(pv);
        }
        else if (pn.equals(Loader._size_tag)) {
            // The exact size name sets the thumb size. Prefixed size names are matched further
            // down as the tick length of the current level, so this equals test must stay before
            // the startsWith test.
            thumb_size = Utils.StrToInt(pv);
            th_rect = new Rectangle();
            prev_th_rect = new Rectangle();
        }
        else if (pn.equals(Loader._justify_tag)) {
            justType = Utils.StrToInt(pv);
        }
        else if (pn.equals(Loader._fontname_tag)) {
            m_fontname = pv;
            cur_idx = 0;
        }
        else if (pn.startsWith(Loader._used_tag)) {
            if (levs[cur_idx] == null) {
                levs[cur_idx] = new Level();
            }
            levs[cur_idx].used = (Utils.StrToInt(pv) != 0);
        }
        else if (pn.startsWith(Loader._intr_tag)) {
            DecimalFormatSymbols dfs = levs[cur_idx].dfrm.getDecimalFormatSymbols();
            // Используем точку в качестве десятичного разделителя.
            dfs.setDecimalSeparator('.');
            levs[cur_idx].dfrm.setDecimalFormatSymbols(dfs);
            levs[cur_idx].dfrm.setMaximumIntegerDigits( Utils.StrToInt(pv));
            levs[cur_idx].dfrm.setMinimumIntegerDigits(1);
        }
        else if (pn.startsWith(Loader._frct_tag)) {
            levs[cur_idx].dfrm.setMaximumFractionDigits( Utils.StrToInt(pv));
            levs[cur_idx].dfrm.setMinimumFractionDigits( Utils.StrToInt(pv));
        }
        else if (pn.startsWith(Loader._fontsize_tag)) {
            levs[cur_idx].font_size = (byte) Utils.StrToInt(pv);
        }
        else if (pn.startsWith(Loader._fontbold_tag)) {
            levs[cur_idx].font_bold = (Utils.StrToInt(pv) != 0);
        }
        else if (pn.startsWith(Loader._fontitalic_tag)) {
            levs[cur_idx].fontitalic = (Utils.StrToInt(pv) != 0);
        }
        else if (pn.startsWith(Loader._count_tag)) {
            levs[cur_idx].n_marks = (byte) Utils.StrToInt(pv);
        }
        else if (pn.startsWith(Loader._size_tag)) {
            levs[cur_idx].size = (byte) Utils.StrToInt(pv);
        }
        else if (pn.startsWith(Loader._marker_tag)) {
            levs[cur_idx].draw_digits = (Utils.StrToInt(pv) != 0);
            cur_idx++;
            if (cur_idx == 3) {
                cur_idx = 0;
            }
        }
        else if (pn.startsWith(Loader._attr_bnd_id_tag)) {
            if (bnds[0] == null) {
                cur_idx = 0;
            }
            // A non-negative attribute id makes the bound tag-driven and advances the cursor at
            // once. A negative id leaves the cursor in place so that the following value attribute
            // fills this bound.
            bnds[cur_idx] = new Bound();
            bnds[cur_idx].attr = Utils.StrToInt(pv);
            if (bnds[cur_idx].attr >= 0) {
                cur_idx++;
            }
        }
        else if (pn.startsWith(Loader._val_tag)) {
            bnds[cur_idx].v = Utils.StrToFloat(pv);
            if (bnds[cur_idx].attr < 0) {
                cur_idx++;
            }
        }
        else {
            super.LoadAttr(pn, pv);
        }
    }

    /**
     * Only the connect direction (on true) does anything here.
     */
    public void ConnectTags(ItmTagSet sset, boolean on) {
        if (on) {
            m_tag_ref = sset.AdviseToTag(m_chan_id, m_attr_id, this);

            // Each bound with a non-negative attribute id is subscribed on the item's own channel.
            int i = 0;
            do {
                if (bnds[i].attr >= 0) {
                    bnds[i].tag = sset.AdviseToTag(m_chan_id, bnds[i].attr, this);
                }
            }
            while (++i < bnds.length);

            // The six limit tags use fixed attribute ids 26 to 31 on the same channel; DrawRanges
            // and TryInit read them only in ranged mode.
            if (IsRanged()) {
                m_hlimit = sset.AdviseToTag(m_chan_id, 26, this);
                m_llimit = sset.AdviseToTag(m_chan_id, 27, this);
                m_HB_1 = sset.AdviseToTag(m_chan_id, 28, this);
                m_LB_1 = sset.AdviseToTag(m_chan_id, 29, this);
                m_HB_0 = sset.AdviseToTag(m_chan_id, 30, this);
                m_LB_0 = sset.AdviseToTag(m_chan_id, 31, this);
            }

            // Values are pulled at once only when the tag set is idle; otherwise Draw retries
            // TryInit while inited is false.
            if (!m_sset.IsBusy()) {
                TryInit();
            }
        }
    } // ConnectTags

    //==========================================================================================
  void DrawRanges(Graphics g) {
      // Bands are painted only when all six limit tags are connected.
      if (!IsRanged() || m_hlimit == null || m_llimit == null || m_HB_1 == null ||
          m_LB_1 == null || m_HB_0 == null || m_LB_0 == null) {
          return;
      }

      Rectangle rc = getBounds();
      RangeArg arg;
      int sign_x = (rc.width >= 0) ? 1 : -1;
      int sign_y = (rc.height >= 0) ? 1 : -1;
      int startPos;
      // The strip lies inside the two parallel lines drawn by Draw, ending one pixel before the
      // baseline: to its left for a vertical slider and above it for a horizontal one.
      if (IsVert()) {
          rc.x = m_blp_x[1] - whist + 1;
          rc.width = whist - 1;
          startPos = m_blp_y[1];
      }
      else { // horizontal
          rc.y = m_blp_y[1] - whist + 1;
          rc.height = whist - 1;
          startPos = m_blp_x[1];
      }
      arg = new RangeArg();
      arg.last_v = bnds[0].v;
      arg.rc = rc;
      arg.last_y = startPos;
      float hlim = m_hlimit.getFloat(true);
      float llim = m_llimit.getFloat(true);
      float hb1 = m_HB_1.getFloat(true);
      float lb1 = m_LB_1.getFloat(true);
      float hb0 = m_HB_0.getFloat(true);
      float lb0 = m_LB_0.getFloat(true);

      if (llim > arg.last_v) {
          if (DrawRange(g, m_bkCol, arg, llim, sign_x, sign_y) == 0) {
              return;
          }
      }
      // The first coloured band begins at the lower limit llim; if llim is not above bnds[0].v,
      // painting still starts from bnds[0].v, because arg.last_v was set from it.
      if (lb1 > llim && lb1 > bnds[0].v) {
          if (DrawRange(g, m_highc, arg, lb1, sign_x, sign_y) == 0) {
              return;
          }
      }
      // The remaining bands go upward from the low limits to the high limits: m_lowc between lb1
      // and lb0, m_fgCol between lb0 and hb0, m_lowc again up to hb1, and m_highc up to hlim. A
      // band whose upper edge is not above the previous boundary is skipped.
      if (lb0 > lb1) {
          if (DrawRange(g, m_lowc, arg, lb0, sign_x, sign_y) == 0) {
              return;
          }
      }
      if (hb0 > lb0) {
          if (DrawRange(g, m_fgCol, arg, hb0, sign_x, sign_y) == 0) {
              return;
          }
      }
      if (hb1 > hb0) {
          if (DrawRange(g, m_lowc, arg, hb1, sign_x, sign_y) == 0) {
              return;
          }
      }
      if (hlim > hb1) {
          if (DrawRange(g, m_highc, arg, hlim, sign_x, sign_y) == 0) {
              return;
          }
      }
      // The part above hlim up to the high bound goes back to background. A zero return at any
      // step means the high bound was reached, and the painting stops.
      if (hlim < bnds[1].v) {
          if (DrawRange(g, m_bkCol, arg, bnds[1].v, sign_x, sign_y) == 0) {
              return;
          }
      }
      arg = null;
  } // DrawRanges

    //-------------------------------------------------------------------------
    int DrawRange(Graphics g, Color clr, RangeArg prange, float newv, int sign_x, int sign_y) {
        // Returns 0 without painting once an earlier band has already reached the high bound.
        if (prange.last_v >= bnds[1].v) {
            return 0;
        }
        int ret = 1;
        if (IsVert()) {
            prange.rc.y = prange.last_y;
            if (newv >= bnds[1].v) { // last
                ret = 0;
                newv = bnds[1].v;
                // Final band: newv is clamped to the high bound and 0 is returned so that the
                // caller stops.
                prange.rc.height = (int)Math.round(val2pix * ( -newv + prange.last_v));
                prange.last_y = prange.rc.y - prange.rc.height + 1; // dummy
            }
            else {
                // With val2pix negative, (last_v - newv) * val2pix is a positive height. Example:
                // val2pix -2, last_v 0, newv 10 and last_y 110 give height 20, last_y 90, and a
                // fill over y 91 to 110.
                prange.rc.height = (int)Math.round(val2pix * ( -newv + prange.last_v));
                prange.last_y = prange.rc.y - prange.rc.height;
            }
            prange.rc.y = prange.last_y + 1;
        }
        else { // hor
            // Horizontal: the band grows to the right from last_y. Example: val2pix 2, last_y 10,
            // last_v 0 and newv 10 give width 20 and last_y 30.
            prange.rc.x = prange.last_y;
            if (newv >= bnds[1].v) { // last
                ret = 0;
                newv = bnds[1].v;
                prange.rc.width = (int)Math.round(val2pix * (newv - prange.last_v));
                prange.last_y = prange.rc.y + prange.rc.width - 1; // dummy
            }
            else {
                prange.rc.width = (int)Math.round(val2pix * (newv - prange.last_v));
                prange.last_y = prange.rc.x + prange.rc.width;
            }
        }
        // Storing newv makes the next band start where this one ended, both in value and in
        // pixels.
        prange.last_v = newv;
        g.setColor(clr);
        g.fillRect(prange.rc.x, prange.rc.y, prange.rc.width, prange.rc.height);
        if (!IsVert()) {
            prange.rc.x = prange.last_y + 1;
        }
        return ret;
    }

    /**
     * Moves the thumb to the current value of m_tag_ref. The value is clamped to the bounds so
     * that the thumb stays on the scale; without a value tag the centre stays at 0.
     */
    void RedrawThumb(Graphics g) {
        int startPos;
        if (IsVert()) {
            startPos = m_blp_y[1];
        }
        else {
            startPos = m_blp_x[1];
        }
        int t_pos = 0;
        if (m_tag_ref != null) {
            float pos = m_tag_ref.getFloat(true);
            if (pos < bnds[0].v) {
                pos = bnds[0].v;
            }
            else if (pos > bnds[1].v) {
                pos = bnds[1].v;
            }
            // Получим координату центра собачки
            t_pos = (int) (startPos + val2pix * (pos - bnds[0].v));
        }
        // Vertical: the thumb sits to the right of the baseline, centred on t_pos; with thumb_size
        // 10 and t_pos 70 it spans y 65 to 74. Horizontal: it sits below the baseline.
        if (IsVert()) {
            th_rect.setBounds(m_blp_x[2] + 1, t_pos - thumb_size / 2,
                              thumb_size - 1, thumb_size);
        }
        else {
            th_rect.setBounds(t_pos - thumb_size / 2, m_blp_y[1] + 1,
                              thumb_size, thumb_size);
        }

        DrawThumb(g);
        // DrawThumb paints shadow lines at y + height, one row below the rectangle, so the saved
        // copy is one row taller; the next erase then removes those lines too.
        prev_th_rect.setBounds(th_rect);
        prev_th_rect.height++;
    }

    //---------------------------------------------------------
    synchronized void TryInit() {
        ItmTagSet sset;
        boolean ret = true;
        // When there is no tag set or the set is busy, inited stays false so that the next Draw
        // tries again.
        if (m_sset != null && (sset = m_sset.GetTagSet()) != null && !m_sset.IsBusy()) {
            if (bnds[0].attr >= 0 && bnds[0].tag != null) {
                // The && chain stops calling GetTagValue after the first failure, and a bound
                // copies its tag value only while all earlier fetches succeeded.
                ret = ret && sset.GetTagValue(bnds[0].tag);
                if (ret) {
                    bnds[0].v = bnds[0].tag.getFloat(true);
                }
            }
            if (bnds[1].attr >= 0 && bnds[1].tag != null) {
                ret = ret && sset.GetTagValue(bnds[1].tag);
                if (ret) {
                    bnds[1].v = bnds[1].tag.getFloat(true);
                }
            }
            if (IsRanged()) {
                if (m_hlimit != null) {
                    ret = ret && sset.GetTagValue(m_hlimit);
                }
                if (m_llimit != null) {
                    ret = ret && sset.GetTagValue(m_llimit);
                }
                if (m_HB_1 != null) {
                    ret = ret && sset.GetTagValue(m_HB_1);
                }
                if (m_LB_1 != null) {
                    ret = ret && sset.GetTagValue(m_LB_1);
                }
                if (m_HB_0 != null) {
                    ret = ret && sset.GetTagValue(m_HB_0);
                }
                if (m_LB_0 != null) {
                    ret = ret && sset.GetTagValue(m_LB_0);
                }
            }
            // val2pix is recomputed from the m_blp arrays as they stand. Before the first Draw
            // they are all zero, which gives val2pix 0 when the bounds differ; DrawMark then
            // recomputes it.
            inited = ret;
            UpdateVal2Pix();
            sset = null;
        }
        else {
            inited = false;
            sset = null;
        }
    } //TryInit

    /**
     * On entering run mode the thumb is repainted at once, so that it shows the current value
     * without waiting for a tag change.
     */
    public synchronized void OnRun(boolean newMode) {
        super.OnRun(newMode);
        if (newMode && isVisible()) {
            CheckThumb();
        }
    }

    /**
     * Paints the background, baseline, range bands, tick levels and thumb in that order, so later
     * layers cover earlier ones. All painting is clipped to the item's bounds.
     */
    public void Draw(Graphics g) {
        if (m_locked || !isVisible()) {
            return;
        }

        if (!inited) {
            TryInit();
        }
        g.setColor(m_bkCol);
        Rectangle rc = this.getBounds();
        if (rc == null) {
            return;
        }
        g.fillRect(rc.x, rc.y, rc.width, rc.height);
        // The ends of the baseline are inset so that half a label height and half the thumb fit.
        // Example: fonts 8 and 10 with thumb_size 10 give CalcEndOffs 5, then max(5, 6) = 6.
        int ofs = CalcEndOffs();
        g.setColor(m_fgCol);
        if (HasThumb()) {
            ofs = Math.max(ofs, thumb_size / 2 + 1);
        }
        // Vertical: the baseline runs along the right edge, moved left by thumb_size when there is
        // a thumb so that the thumb fits to its right.
        if (IsVert()) {
            m_blp_x[2] = m_blp_x[1] = rc.x + rc.width;
            if (HasThumb()) {
                m_blp_x[1] = m_blp_x[1] - thumb_size;
                m_blp_x[2] = m_blp_x[1];
            }
            m_blp_y[2] = rc.y + ofs;
            m_blp_y[1] = rc.y + rc.height - ofs;
            // The end ticks reach levs[0].size pixels left of the baseline.
            m_blp_x[0] = m_blp_x[3] = m_blp_x[1] - levs[0].size;
            m_blp_y[0] = m_blp_y[1];
            m_blp_y[3] = m_blp_y[2];
            // Ranged: the end ticks move out by a further whist, and a second vertical line at
            // whist left of the baseline bounds the band strip.
            if (IsRanged()) {
                m_blp_x[0] -= whist;
                m_blp_x[3] -= whist;
                g.drawLine(m_blp_x[0] + levs[0].size, m_blp_y[0], m_blp_x[0] + levs[0].size, m_blp_y[3]);
                rang_rect.setBounds(m_blp_x[0] + levs[0].size, m_blp_y[0],
                                    m_blp_x[1] - m_blp_x[0] + levs[0].size, m_blp_y[3] - m_blp_y[0]);
            }
        }
        else {
            // Horizontal: the baseline runs two pixels above the bottom edge, raised by thumb_size
            // when there is a thumb so that the thumb fits below it.
            m_blp_y[2] = m_blp_y[1] = rc.y + rc.height - 2;
            if (HasThumb()) {
                m_blp_y[1] = m_blp_y[1] - thumb_size;
                m_blp_y[2] = m_blp_y[1];
            }
            m_blp_x[1] = rc.x + ofs;
            m_blp_x[2] = rc.x + rc.width - ofs;
            // Without ranges points 0 and 3 coincide with the baseline ends. With ranges they rise
            // by whist, and the line between them forms the top of the band strip.
            m_blp_y[0] = m_blp_y[3] = m_blp_y[1];
            m_blp_x[0] = m_blp_x[1];
            m_blp_x[3] = m_blp_x[2];
            if (IsRanged()) {
                m_blp_y[0] -= whist;
                m_blp_y[3] -= whist;
                g.drawLine(m_blp_x[0], m_blp_y[0], m_blp_x[3], m_blp_y[0]);
                rang_rect.setBounds(m_blp_x[0], m_blp_y[1], m_blp_x[2] - m_blp_x[0], m_blp_y[3] - m_blp_y[1]);
            }
        }

        // The caller's clip is saved and restored at the end, so that the item clip does not leak
        // into later painting.
        Rectangle cl = g.getClipBounds();
        g.setClip(rc.x, rc.y, rc.width, rc.height);
        g.drawPolyline(m_blp_x, m_blp_y, 4);

        if (IsRanged()) {
            DrawRanges(g);
        } // IsRanged

        // Each loaded level is drawn; DrawLevel itself skips unused levels and every level when
        // level 0 is unused.
        int i = 0;
        do {
            if (levs[i] != null) {
                DrawLevel(i, g);
            }
        }
        while (++i < levs.length);

        if (HasThumb()) {
            RedrawThumb(g);
        }

        if (cl != null) {
            g.setClip(cl.x, cl.y, cl.width, cl.height);
        }
        g=null;
        cl = null;
        rc = null;
    } // Draw

    //------------------------------------------------------
    boolean IsVert() {
        return (sl_type & SLD_VERT) != 0 ? true : false;
    }

    //------------------------------------------------------
    int CalcEndOffs() {
        int max = 0;
        int i = 0;
        do {
            if (levs[i] != null) {
                if (levs[i].used) {
                    max = Math.max(max, levs[i].font_size);
                }
            }
        }
        while (++i < levs.length);
        if (HasThumb()) {
            max = Math.max(max, thumb_size / 4 + 1);
        }
        return max / 2;
    }

    //------------------------------------------------------
    boolean HasThumb() {
        return (sl_type & SLD_THUMB) != 0 ? true : false;
    }

    //------------------------------------------------------
  void DrawThumb(Graphics g) {
    Color _hs = SystemColor.control;
    Color _hl = SystemColor.controlLtHighlight;
    Color _ls = SystemColor.controlShadow;
    // The previous thumb area is cleared only when the thumb moved, which avoids a flicker when
    // the position is unchanged.
    g.setColor(m_bkCol);
    if(prev_th_rect.x!=th_rect.x||prev_th_rect.y!=th_rect.y)
              g.fillRect(prev_th_rect.x,prev_th_rect.y,prev_th_rect.width,prev_th_rect.height);
    // The face fill is one pixel smaller than th_rect. The light lines on the top and left edges
    // and the shadow lines on the bottom and right edges give a raised look.
    g.setColor(_hs);
    g.fillRect(th_rect.x, th_rect.y, th_rect.width - 1, th_rect.height - 1);

    g.setColor(_hl);
    g.drawLine(th_rect.x, th_rect.y, th_rect.x, th_rect.y + th_rect.height);
    g.drawLine(th_rect.x + 1, th_rect.y + 1, th_rect.x + 1, th_rect.y + th_rect.height - 1);

    g.drawLine(th_rect.x, th_rect.y, th_rect.x + th_rect.width - 1, th_rect.y);
    g.drawLine(th_rect.x + 1, th_rect.y + 1, th_rect.x + 1 + th_rect.width - 2, th_rect.y + 1);

    g.setColor(_ls);
    g.drawLine(th_rect.x, th_rect.y + th_rect.height, th_rect.x + th_rect.width - 1, th_rect.y +
               th_rect.height);
    g.drawLine(th_rect.x + 1, th_rect.y + th_rect.height - 1,
               th_rect.x + th_rect.width - 2, th_rect.y + th_rect.height - 1);

    g.drawLine(th_rect.x + th_rect.width - 1, th_rect.y + th_rect.height,
               th_rect.x + th_rect.width - 1, th_rect.y + 1);
    g.drawLine(th_rect.x + th_rect.width - 2, th_rect.y + th_rect.height -
               1, th_rect.x + th_rect.width - 2, th_rect.y + 2);
    // A short black indicator of at most 4 pixels, or a quarter of the thumb width, points from
    // the thumb's centre toward the scale.
    int MaxWid = Math.min(th_rect.width / 4, 4);
    g.setColor(Color.black);
    int level;
    int nind;
    if (IsVert()) {
      level = th_rect.y + th_rect.height / 2;
      nind = th_rect.x;
      g.drawLine(nind, level, nind + MaxWid, level);
    }
    else {
      level = th_rect.x + th_rect.width / 2 ;
      nind = th_rect.y;
      g.drawLine(level, nind, level, MaxWid+nind);
    }
    g = null;
  }

    /**
     * Ignores notifications whose tag did not change. It does nothing while the item is locked or
     * hidden.
     */
    public void OnTagChanged ( CTag tag ) {
        if (!tag.is_changed) {
            return;
        }
        if (!m_locked && isVisible()) {
            // redrng is true when the tag is a bound or, in ranged mode, one of the six limit
            // tags. Each test runs only until one matches.
            boolean redrng = tag.IsEqual(bnds[0].tag) || tag.IsEqual(bnds[1].tag);

            if (IsRanged()) {
                if (!redrng) {
                    redrng |= tag.IsEqual(m_hlimit);
                }
                if (!redrng) {
                    redrng |= tag.IsEqual(m_llimit);
                }
                if (!redrng) {
                    redrng |= tag.IsEqual(m_HB_1);
                }
                if (!redrng) {
                    redrng |= tag.IsEqual(m_LB_1);
                }
                if (!redrng) {
                    redrng |= tag.IsEqual(m_HB_0);
                }
                if (!redrng) {
                    redrng |= tag.IsEqual(m_LB_0);
                }
            }
            // While redraw_upper is set every change repaints the whole item; otherwise only the
            // bands or only the thumb are repainted.
            if (redraw_upper) {
                onDynRedraw();
            }
            else if (redrng) {
                RedrawRanges();
            }
            else if (HasThumb()) {
                CheckThumb();
            }
        }
    }

    // ---------------------------------------------------------------------------
    public void UpdateAllTags(ItmTagSet sset) {
        if (sset == null) {
            return;
        }
        int i = 0;
        do {
            if (bnds[i].attr >= 0) {
                sset.GetTagValue(bnds[i].tag);
            }
        }
        while (++i < bnds.length);

        if (IsRanged()) {
            if (m_hlimit != null) {
                sset.GetTagValue(m_hlimit);
            }
            if (m_llimit != null) {
                sset.GetTagValue(m_llimit);
            }
            if (m_HB_1 != null) {
                sset.GetTagValue(m_HB_1);
            }
            if (m_LB_1 != null) {
                sset.GetTagValue(m_LB_1);
            }
            if (m_HB_0 != null) {
                sset.GetTagValue(m_HB_0);
            }
            if (m_LB_0 != null) {
                sset.GetTagValue(m_LB_0);
            }
        }
        onDynRedraw();
    } // UpdateAllTags

    //--------------------------------------------------------------------------------------
    boolean IsThumbActive() {
        return (sl_type & SLD_THUMBCONTROL) != 0 ? true : false;
    }

    /**
     * Draws one tick of level idx at value v and, if that level has digits enabled, its label.
     */
    void DrawMark(float v, int idx, Graphics wnd) {
        Rectangle rc = getBounds();
        int startPos;
        int nind;
        if (IsVert()) {
            startPos = m_blp_y[1];
            nind = m_blp_x[1];
        }
        else {
            startPos = m_blp_x[0];
            nind = m_blp_y[0];
        }

        // Value-to-pixel mapping from the low end. Example: horizontal, start 10, val2pix 2 and
        // low bound 0 put v = 20 at x 50.
        int next = (int) (startPos + val2pix * (v - bnds[0].v));
        int rng_hist = 0;
        if (IsVert()) {
            // Truncation can leave the top-end tick a pixel short of the baseline end. Positions
            // within one pixel of it snap onto it.
            if (Math.abs(next - m_blp_y[2]) < 2) {
                next = m_blp_y[2];
            }
            if (IsRanged()) {
              rng_hist=whist;
            }
            // In ranged mode the tick starts beyond the band strip and extends levs[idx].size
            // pixels outward.
            wnd.drawLine(nind - rng_hist, next, nind - levs[idx].size -rng_hist, next);
        }
        else {
            if (Math.abs(next - m_blp_x[2]) < 2) {
                next = m_blp_x[2];
            }
            if (IsRanged()) {
              rng_hist=whist-2;
            }
            wnd.drawLine(next, nind - rng_hist, next, nind - levs[idx].size -rng_hist);
        }
        int nnind = nind - levs[idx].size -rng_hist;
        if (levs[idx].draw_digits) {
            String buf = levs[idx].dfrm.format(v);
            int t = wnd.getFontMetrics().getDescent();
            // Vertical labels start at the left edge of the bounds, which is rc.x + rc.width when
            // the width is negative. The baseline is lowered by half the font size so that the
            // text centres on the tick.
            if (IsVert()) {
                            // Выравниваем текст по левому скраю
              int ex;
              if (rc.width > 0) {
                ex = rc.x;
              }else{
                ex = rc.x + rc.width;
              }
              wnd.drawString(buf, ex + t, next + levs[idx].font_size / 2 - t);

            }
            else {
              // Horizontal labels sit at the outer tip of the tick, shifted left by one font size.
              wnd.drawString(buf, next - levs[idx].font_size, nnind);
            }
            buf = null;
        }
        rc = null;
      // Recomputes the scale when it is still zero, as happens when TryInit ran before Draw had
      // set the baseline points; the marks after this one use the new value.
      if (val2pix == 0) {
            UpdateVal2Pix();
        }
        wnd = null;
    } // DrawMark

    //------------------------------------------------------
  void RedrawRanges() {
    Graphics g = GetDC ( );
    if ( g != null ) {
      DrawRanges(g);
      g.dispose();
      g=null;
    }
  }

    /**
     * Repaints only the thumb, and only when the slider has one.
     */
    void CheckThumb() {
        if (!HasThumb()) {
            return;
        }
        Graphics pDC = GetDC();
        if (pDC != null) {
            RedrawThumb(pDC);
            pDC.dispose();
            pDC=null;
        }
    }

    //------------------------------------------------------
    boolean IsRanged() {
        return (sl_type & SLD_SHOWRANGE) != 0 ? true : false;
    }

    //------------------------------------------------------
    void DrawLevel(int i, Graphics wnd) {
        if (levs[i] == null) {
            return;
        }
        int nf = levs[0].n_marks;
        if (!levs[0].used) {
            return;
        }
        if (!levs[i].used) {
            return;
        }

        // An unused deeper level counts as a factor of 1.
        if (levs[1] != null&&levs[1].used) {
            nf*=levs[1].n_marks;
        }
        if (levs[2] != null&&levs[2].used) {
            nf*=levs[2].n_marks;
        }

        // A zero mark count would divide by zero below, so nothing is drawn.
        if (nf == 0) {
            return;
        }

        byte n_sec = levs[1] != null&&levs[1].used ?  levs[1].n_marks : (byte)1;
        byte n_thr = levs[2] != null&&levs[2].used ?  levs[2].n_marks : (byte)1;
        int mult=n_sec*n_thr;
        // Step between marks of this level in finest divisions: n_sec * n_thr for level 0, n_thr
        // for level 1 and 1 for level 2.
        int indexes=1;
        if(i==0)
          indexes=mult;
        else{
          if(i==1)
          indexes=n_thr;
        }
        // With fonts on, a missing font skips the whole level, labels and ticks alike.
        Font font = null;
        if (Utils.use_fonts) {
            font =
                MakeFont(m_fontname, levs[i].font_bold, levs[i].fontitalic, levs[i].font_size, 0);
            if (font == null) {
                return;
            }
            wnd.setFont(font);
        }

        wnd.setColor(m_fgCol);
        for (int nind = 0; nind <= nf; nind+=indexes) {
            // Positions already drawn by a coarser level are skipped. Example: n_marks 5, 2 and 5
            // give nf 50 and mult 10. Level 0 draws 0, 10 ... 50; level 1 draws 5, 15 ... 45;
            // level 2 draws the rest.
            if (i == 1 && nind % mult == 0) {
                continue;
            }
            if (i == 2 && (nind % mult == 0 || nind % n_thr == 0)) {
                continue;
            }
            // Linear spread from the low bound; the <= in the loop includes the high end itself.
            float next = bnds[0].v + (bnds[1].v - bnds[0].v) / nf * nind;
            DrawMark(next, i, wnd);
        }

        if (Utils.use_fonts) {
            font = null;
        }
    }

    // ---------------------------------------------------------------------------
    public void ReplaceTag ( CTag src_tag, CTag new_tag ) {
        super.ReplaceTag ( src_tag, new_tag );

        ItmTagSet sset = m_sset.GetTagSet ();

        if ( src_tag == null || new_tag.GetChanId () != src_tag.GetChanId () ) {
            int i = 0;
            do {
                if ( bnds[ i ].attr >= 0 ) {
                    sset.UnadviseFromTag ( bnds[ i ].tag, this );
                    bnds[ i ].tag = sset.AdviseToTag (
                        new_tag.GetChanId (), bnds[ i ].attr, this );
                }
            }
            while ( ++i < bnds.length );

            if ( IsRanged () ) {
                sset.UnadviseFromTag ( m_hlimit, this );
                m_hlimit = sset.AdviseToTag ( new_tag.GetChanId (), 26, this );
                sset.UnadviseFromTag ( m_llimit, this );
                m_llimit = sset.AdviseToTag ( new_tag.GetChanId (), 27, this );
                sset.UnadviseFromTag ( m_HB_1, this );
                m_HB_1 = sset.AdviseToTag ( new_tag.GetChanId (), 28, this );
                sset.UnadviseFromTag ( m_LB_1, this );
                m_LB_1 = sset.AdviseToTag ( new_tag.GetChanId (), 29, this );
                sset.UnadviseFromTag ( m_HB_0, this );
                m_HB_0 = sset.AdviseToTag ( new_tag.GetChanId (), 30, this );
                sset.UnadviseFromTag ( m_LB_0, this );
                m_LB_0 = sset.AdviseToTag ( new_tag.GetChanId (), 31, this );
            }
            UpdateAllTags ( sset );
        }
        sset = null;
    } // ReplaceTag

    //------------------------------------------------------
    void UpdateVal2Pix() {
        int dist;
        if (!IsVert()) {
            dist = m_blp_x[2] - m_blp_x[1];
        }
        else {
            dist = m_blp_y[2] - m_blp_y[1];
        }
        // Example: horizontal ends at 10 and 110 with bounds 0 and 50 give val2pix 2; vertical
        // ends at 110 and 10 give -2. Equal bounds fall back to 1.
        if (bnds[0].v != bnds[1].v) {
            val2pix = dist / (bnds[1].v - bnds[0].v);
        }
        else {
            val2pix = 1;
        }
    }
}
