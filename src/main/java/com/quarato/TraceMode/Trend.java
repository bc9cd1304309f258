/*
 * Draws a time chart of data curves in up to two panes: analog curves in pane_rc[0] and curves
 * with the TrendCurve.ISHEX flag in pane_rc[1], over the time window sec0..sec1. LoadAttr fills
 * settings and per-curve fields, OnLoadComplete fixes the initial value range and the data source,
 * CreateWnd lays out panes and scrollbars in the host view, and OnRun sizes axes, buffers and the
 * starting window. New points come either live through OnTagChanged or from the archive through
 * LoadArchValues and an archive cursor. Keys, the popup menu and the scrollbars change the shared
 * window, zoom and shift fields, then repaint through Draw. Curves with an index below n_anlcurves
 * are treated as analog and the rest as discrete, so analog curves must be loaded first.
 */
package com.quarato.TraceMode;

import com.quarato.TraceMode.RTM.RtmArchiveCursor;
import com.quarato.TraceMode.RTM.RtmAttrDesc;
import com.quarato.TraceMode.RTM.RtmDataTime;
import com.quarato.TraceMode.RTM.RtmObject;
import com.quarato.TraceMode.RTM.RtmTimeStamp;

import java.awt.Adjustable;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Trend extends CVisItem
   implements AdjustmentListener, MouseListener, ActionListener,
              ItemListener
{
   /**
    * Bit flags tested against tr_type with &; TRT_ARCHIVED only sets the starting data source in
    * OnLoadComplete, and TRT_ALLVERTAXES gives every analog curve its own axis strip.
    */
   public static final int TRT_HASHORZAXE   = 0x01;
   public static final int TRT_HASGRID      = 0x02;
   public static final int TRT_HASVISIR     = 0x04;
   public static final int TRT_ISVERTVERT   = 0x08;
   public static final int TRT_ARCHIVED     = 0x10;
   public static final int TRT_BIT          = 0x20;
   public static final int TRT_HASVERTAXE   = 0x40;
   public static final int TRT_STARTVISIBLE = 0x80;
   public static final int TRT_HASCAPTION   = 0x100;
   public static final int TRT_RESIZABLE    = 0x200;
   public static final int TRT_CANBECAPTION = 0x400;
   public static final int TRT_ALLVERTAXES  = 0x1000;

   /**
    * Unit codes for time_range; GetRangeInSec turns them into seconds.
    */
   public static final byte TRU_SEC  = 0;
   public static final byte TRU_MIN  = 1;
   public static final byte TRU_HOUR = 2;
   public static final byte TRU_DAY  = 3;

   public static final int gap = 4;                  // window gap
   public static final int mark_sz = 4;              // mark size (in pixels)
   public static final int scrb_w = 16;              // width of scrollbars

   /**
    * Set and cleared by TrendFocusAdapter; the key handler ignores every key while this is false.
    */
   boolean focused = false;
   /**
    * Chooses the data path: when true, OnTagChanged drops live values and LoadArchValues reads the
    * archive instead; it starts from TRT_ARCHIVED and is toggled by the popup checkboxes.
    */
   boolean from_archive = false;

   int n_points = 500;             // number of points in buffer
   int time_range = 60;            // time range
   byte time_units = TRU_SEC;      // time units
   int n_horzmarks = 4;            // number of marks on Horizontal axe
   int n_vertmarks = 4;            // number of marks on Vertical axe
   int grid_style = 0;             // grid style
   int grid_width = 1;             // grid width
   int n_digits = 5;               // number of digits
   int n_fract_dig = 2;            // number of fraction digits
   int tr_type = TRT_HASHORZAXE|TRT_HASGRID|TRT_HASVISIR|TRT_HASVERTAXE|TRT_STARTVISIBLE;
   float curs_step = 1.0F;         // value of cursor stepping (sec)
   String name = null;             // name of this window object

   /**
    * Filled by LoadAttr; analog curves sit at indices 0..n_anlcurves-1 and discrete ones after
    * them.
    */
   TrendCurve[] curves = null;     // trend curves array
   /**
    * LoadAttr uses this as a write cursor that advances on each curve's color tag; afterwards it
    * names the curve whose range UpdateMinMax takes, and SetActiveCurve sets it to -1 when there
    * are no analog curves.
    */
   int i_curve;                    // current curve index
   int n_curves = 0;               // number of trend curves
   int n_anlcurves = 0;            // number of analogous curves
   /**
    * Set by CalcGaps to 0, 1 or 2, one for each of analog and discrete curves that exist.
    */
   int n_panes = 0;                // number of panes

   int cap_h = 0;                // height caption                              
   int fnt_full_h = 0;           // full height (height + interval) of font
   int vax_w = 0;                // vertical axe width (in pixels)
   int crsinf_w = 0;             // width of cursor information object
   int crsinf_time_h = 0;        // height of cursor time object
   int time_axe_h = 0;           // height of space under time vertical grid

   Date       tm0         = new Date();    // time horizontal axe starts from
   Date       tm1         = new Date();    // time horizontal axe ends at
   long       time_r_sec  = 0;             // time range in seconds
   /**
    * Pixels per second, set by UpdateSec2Pic; with a 376 pixel pane and a 60 second window it is
    * about 6.27.
    */
   double     sec2pix     = 1;             // sec2pix scale
   double     v2pix       = 1;             // value 2 pixels scale

   /**
    * vert_scale is the shown value range divided by the initial range vmax0-vmin0; vert_shift is a
    * scroll offset in units of that initial range, converted per curve by calcScaledShift.
    */
   double vert_scale = 1.0;
   double vert_shift = 0;

   

   boolean inited = false;         // window has been initialized
   /**
    * OnRun sets this so that the next UpdateTimeSB pulls the window inside minsec..maxsec once;
    * UpdateTimeSB then clears it.
    */
   boolean first_point = false;    // flag, indicating that first
   // point will be displayed

   double   vmin = 0;              // minimum vertical axe value
   double   vmax = 100;            // maximum vertical axe value
   /**
    * Taken from the first curve in OnLoadComplete; StretchAnalog measures its zoom limits against
    * this range and resets vmin to vmin0.
    */
   double   vmin0 = 0;              // initial minimum vertical axe value
   double   vmax0 = 100;            // initial maximum vertical axe value

   /**
    * Percent position 0..100 of the analog scrollbar; adjustmentValueChanged turns the change of
    * this value into vert_shift.
    */
   int       vscr_pos = 0;          // position of vertical scrollbar for analog
   int       vscr_dsc_pos = 0;      // position of vertical scrollbar for discr
   /**
    * Index 0 scrolls the analog pane and index 1 the discrete pane; CreateWnd creates each one
    * only when that kind of curve exists.
    */
   Scrollbar[] vert_sbs = new Scrollbar[2];

   /**
    * Values of this scrollbar are epoch seconds: its position is sec0 and UpdateTimeSB sets its
    * range to minsec..maxsec with a visible amount of sec1-sec0.
    */
   Scrollbar time_sbs = new Scrollbar(Scrollbar.HORIZONTAL, 0, 20, 0, 100);

   // current trend drawing boundary
   Rectangle[] pane_rc = new Rectangle[2];

   // trend time range story
   long sec0 = System.currentTimeMillis()/1000;// starting second
   /**
    * sec1-sec0 is the window width; scrolling, jumping to a bound and OnRun keep that difference,
    * while StretchTime and JumpTo set a new one.
    */
   long sec1 = sec0;               // last second

   // time limits
   long minsec = 0, maxsec = 0;

   // time axe increment
   int tm_unit_inc = 1;
   /**
    * Both are written by DrawTimeAxeVGrid (mark spacing and window width in seconds) and passed to
    * time_sbs by UpdateTimeSB; ScrollTime advances the window by tm_unit_inc.
    */
   int tm_block_inc = 1;

   // cursor data
   RtmTimeStamp curs_tst = new RtmTimeStamp(0,0);

   // simple time text representations
   SimpleDateFormat time_msec_frm = new SimpleDateFormat ("dd.MM.yyyy HH:mm:ss.SSS");
   /**
    * The constructor sets these to the default time zone; the millisecond format shows the cursor
    * time, the date and year formats fill the box under the vertical axis.
    */
   SimpleDateFormat time_year_frm = new SimpleDateFormat ("yyyy");
   SimpleDateFormat time_date_frm = new SimpleDateFormat ("dd.MM");

   PopupMenu    popmenu= null;
   CheckboxMenuItem  mi_ar =  null;
   CheckboxMenuItem  mi_rt = null;

   /**
    * Pane heights in pixels, recomputed by every CreateWnd call.
    */
   int all_panes_h = 0;
   int h_anal_pane = 0;
   int h_discr_pane = 0;

   FocusAdapter foca   = new TrendFocusAdapter(this);

    

    /**
     * Ctrl+Up or Ctrl+Down zooms values, Ctrl+Left or Ctrl+Right zooms time, and the arrows
     * without Ctrl do nothing; Home and End jump to the data bounds, Page Up and Page Down move
     * the time scrollbar one block.
     */
    KeyAdapter keya   = new KeyAdapter()
        {
            public void keyPressed (KeyEvent ev)
            {
                if (!focused) return;

                int key_code = ev.getKeyCode();
                int md = ev.getModifiers();

                switch (key_code)
                {
                case KeyEvent.VK_UP:
                case KeyEvent.VK_DOWN:
                    if ((md & InputEvent.CTRL_MASK) != 0)
                        StretchAnalog(key_code == KeyEvent.VK_UP);
                    return;

                case KeyEvent.VK_RIGHT:
                case KeyEvent.VK_LEFT:
                    if ((md & InputEvent.CTRL_MASK) != 0)
                        StretchTime(key_code == KeyEvent.VK_RIGHT);
                    return;

                case KeyEvent.VK_HOME:
                    ToBound(true);
                    break;

                case KeyEvent.VK_END:
                    ToBound(false);
                    break;

                case KeyEvent.VK_PAGE_UP:
                case KeyEvent.VK_PAGE_DOWN:
                    int old_v, new_v, min, max;
                    old_v = new_v = time_sbs.getValue();
                    min = time_sbs.getMinimum();
                    max = time_sbs.getMaximum();

                    switch (key_code)
                    {
                    case KeyEvent.VK_PAGE_UP:
                        new_v -= time_sbs.getBlockIncrement();
                        if (new_v < min)
                            new_v = min;
                        break;

                    case KeyEvent.VK_PAGE_DOWN:
                        new_v += time_sbs.getBlockIncrement();
                        if (new_v > max)
                            new_v = max;
                        break;

                    default:
                    }

                    // AWT scrollbars do not fire adjustment events for programmatic setValue, so
                    // the handler is called directly to move the window and redraw.
                    if (new_v != old_v)
                    {
                        time_sbs.setValue(new_v);
                        adjustmentValueChanged(
                            new AdjustmentEvent(time_sbs,
                                AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                                AdjustmentEvent.TRACK,
                                new_v));

                    }
                    break;
                case KeyEvent.VK_ALT:
                    break;

                }
            }

        };

    /**
     * Created on demand when the archive source is active, and closed in DeleteWnd.
     */
    RtmArchiveCursor acurs = null;
    /**
     * UpdateArchBounds fills both bounds from the archive; LoadArchValues also stamps each curve's
     * last value with at_end so the line reaches the archive end.
     */
    RtmTimeStamp at_beg = new RtmTimeStamp(0,0);
    RtmTimeStamp at_end = new RtmTimeStamp(0,0);

   /**
    * Builds the popup whose plain items send action commands to actionPerformed and whose two
    * checkbox items report to itemStateChanged.
    */
   public Trend()
   {
       transf_mask = 0;
       time_msec_frm.setTimeZone(TimeZone.getDefault());
       time_year_frm.setTimeZone(TimeZone.getDefault());
       time_date_frm.setTimeZone(TimeZone.getDefault());
       transf_mask = CVisStatIt.TRMASK_MOVE | CVisStatIt.TRMASK_SCALE;

       popmenu = new PopupMenu();
       MenuItem mi = new MenuItem("Jump to ...");
       mi.setActionCommand("jmp");
       popmenu.add(mi);
       mi = new MenuItem("Hour back");
       mi.setActionCommand("hb");
       popmenu.add(mi);
       mi = new MenuItem("Hour forward");
       mi.setActionCommand("hf");
       popmenu.add(mi);
       mi = new MenuItem("Day back");
       mi.setActionCommand("db");
       popmenu.add(mi);
       mi = new MenuItem("Day forward");
       mi.setActionCommand("df");
       popmenu.add(mi);
       popmenu.addSeparator();

       mi_ar = new CheckboxMenuItem("Archive", from_archive);
       mi_ar.addItemListener(this);
       mi_ar.setActionCommand("src_ar");
       popmenu.add(mi_ar);
       mi_rt = new CheckboxMenuItem("Real time", !from_archive);
       mi_rt.addItemListener(this);
       mi_rt.setActionCommand("src_rt");
       popmenu.add(mi_rt);

       // Attaching the popup to this component lets mouseClicked show it at the click point.
       add(popmenu);
       popmenu.addActionListener(this);
   }
   
   /**
    * Tag order matters: the curve-count tag allocates the array and resets i_curve, per-curve tags
    * write into curves[i_curve], and the color tag closes a curve by counting it as analog unless
    * its flags carry ISHEX and then advancing i_curve. So flags must precede color, color must be
    * each curve's last tag, and per-curve tags need the array already allocated.
    */
   public void LoadAttr(String name, String value)
   {
      if (name.equals(Loader._n_points_tag))
	      n_points = Utils.StrToInt(value);
      else if (name.equals(Loader._type_tag))
	      tr_type = Utils.StrToInt(value);
      else if (name.equals(Loader._time_range_tag))
      {
	      time_range = Utils.StrToInt(value);
	      // Uses whatever time_units holds at this moment.
	      time_r_sec = GetRangeInSec();
      }
      else if (name.equals(Loader._axe_width_tag))
	      vax_w = Utils.StrToInt(value);
      else if (name.equals(Loader._n_horzmarks_tag))
	      n_horzmarks = Utils.StrToInt(value);
      else if (name.equals(Loader._n_vertmarks_tag))
	      n_vertmarks = Utils.StrToInt(value);
      else if (name.equals(Loader._grid_style_tag))
	      grid_style = Utils.StrToInt(value);
      else if (name.equals(Loader._grid_width_tag))
	      grid_width = Utils.StrToInt(value);
      else if (name.equals(Loader._time_units_tag))
	      time_units = (byte) Utils.StrToInt(value);
      else if (name.equals(Loader._alldigits_tag))
	      n_digits = Utils.StrToInt(value);
      else if (name.equals(Loader._fract_digits_tag))
	      n_fract_dig = Utils.StrToInt(value);
      else if (name.equals(Loader._curs_step_tag))
	      curs_step = Utils.StrToFloat(value);
      else if (name.equals(Loader._n_curves_tag))
      {
	      n_curves = Utils.StrToInt(value);
	      curves = new TrendCurve[n_curves];
	      for (int i = 0; i < n_curves; i++)
	          curves[i] = new TrendCurve(this);
	      i_curve = 0;
      }
      else if (name.startsWith(Loader._name_tag)&&(!name.equals(Loader._name_tag)))
      {
          if (curves != null)
         	   	curves[i_curve].title = value;
      }
      else if (name.startsWith(Loader._chan_id_tag))
	      curves[i_curve].m_chan = Utils.StrToInt(value);
      else if (name.startsWith(Loader._attr_id_tag))
	      curves[i_curve].m_attr = Utils.StrToInt(value);
      else if (name.startsWith(Loader._vmin_tag))
	      curves[i_curve].yMin = Utils.StrToFloat(value);
      else if (name.startsWith(Loader._vmax_tag))
	      curves[i_curve].yMax = Utils.StrToFloat(value);
      else if (name.startsWith(Loader._trace_scale_tag))
	      curves[i_curve].useChanScale = (Utils.StrToInt(value) != 0);
      else if (name.startsWith(Loader._marker_tag))
	      curves[i_curve].markType = (byte) Utils.StrToInt(value);
      else if (name.startsWith(Loader._flags_tag))
      	 curves[i_curve].bInfo = Utils.StrToInt(value);
      else if (name.startsWith(Loader._line_style_tag))
	      curves[i_curve].style= (byte) Utils.StrToInt(value);
      else if (name.startsWith(Loader._line_width_tag))
	      curves[i_curve].width= (byte) Utils.StrToInt(value);
      else if (name.startsWith(Loader._pane_tag))
	      curves[i_curve].iPane= Utils.StrToInt(value);
      else if (name.startsWith(Loader._curve_col_tag))
      {
	      curves[i_curve].color = Utils.StrToColor(value);
	      // bit 0 of bInfo marks a discrete curve
	      if ((curves[i_curve].bInfo & TrendCurve.ISHEX)==0)
	      	n_anlcurves++;
     	
	      i_curve++;
      }
      else
	      super.LoadAttr(name, value);
   }

   /**
    * Stopping only passes the call on. Starting marks the first point, resolves curve names,
    * widens the axis column to fit names, realigns panes and the time scrollbar, clears curve
    * buffers, and places the window at the earliest buffered data or at the current time.
    */
   public synchronized void OnRun(boolean run)
   {
       i_curve = 0;
       super.OnRun(run);
       if (!run)
           return;

       first_point = true;
       UpdateCurveNames();

       Graphics g = getGraphics();
       if (g != null)
       {
           FontMetrics fm = g.getFontMetrics(new Font(m_fontname,
               m_fontbold == 0 ? Font.BOLD : Font.PLAIN, m_fontsize));

           // calc vertical axe width from the curve names
           if (vax_w == 0)
           {
               // vax_w is derived only when the axis-width tag gave none; the same font as the
               // drawing code is used so the measured widths match.
               vax_w = 0;
               for (int i = 0; i < n_curves; i++)
               {
                   if (curves[i].title != null)
                       vax_w = Math.max(vax_w, fm.stringWidth(curves[i].title));
                   else
                   {
                       if (curves[i].ch_name != null)
                           vax_w = Math.max(vax_w, fm.stringWidth(curves[i].ch_name));
                       if (curves[i].attr_name != null)
                           vax_w = Math.max(vax_w, fm.stringWidth(curves[i].attr_name));
                   }
               }
           }
           g.dispose();
           g = null;
           fm = null;

           int pane_w = 0;
           Rectangle rc = getBounds();
           // Pane width is what remains after the left gap and axis column, the right gap, the
           // cursor value column and the scrollbar.
           if (n_panes > 0)
               pane_w = rc.width - gap - crsinf_w - scrb_w - (gap + vax_w);

           if (pane_rc[0] != null)
           {
               pane_rc[0].x = rc.x + gap + vax_w;
               pane_rc[0].width = pane_w;
           }
           if (pane_rc[1] != null)
           {
               pane_rc[1].x = rc.x + gap + vax_w;
               pane_rc[1].width = pane_w;
           }

           time_sbs.setBounds(rc.x + gap + vax_w,
                              rc.y + rc.height - crsinf_time_h-scrb_w,
                              rc.width - 2 * gap - scrb_w - crsinf_w - vax_w,
                              scrb_w);
           UpdateTimeSB();
       }

       for (int i = 0; i < n_curves; i++)
           curves[i].InitBuf(n_points);

       // The old window width is kept; on the first run it is 0 and time_r_sec is used, so with
       // time_r_sec 60 and sec0 1000 the window becomes 1000..1060.
       long delta = sec1 - sec0;
       // minsec values of 100 or less are treated as no data, in which case the window starts at
       // the current time.
       if (minsec > 100)
           sec0 = minsec;
       else
       {
           UpdateBufBounds();
           if (minsec < 100)
               sec0 = System.currentTimeMillis()/1000;
       }

       if (delta == 0)
           sec1 = sec0 + time_r_sec;
       else
           sec1 = sec0 + delta;

       UpdateSec2Pic();

       // With a cursor enabled and not yet placed, the cursor starts at the left edge of the
       // window.
       if ((tr_type & TRT_HASVISIR) != 0 && curs_tst.sec == 0)
       {
           curs_tst.sec = (int) sec0;
           curs_tst.usec = 0;
       }

       // The window placed above is loaded here: at the first CreateWnd the tags were not yet
       // connected.
       if (FromArchive())
           onJumpComplete(curs_tst.sec - (int) sec0);
   }

   
   /**
    * Repaints the trend clipped to each pane when the cursor's x lies strictly inside the plot;
    * SetCursorPos calls it before and after moving the cursor. With sec0 1000, sec1 1060, cursor
    * at 1030 and plot x from 100 to 400, pos is 250.
    */
   void invalCurs()
   {
       Rectangle rc = getBounds();
       int vmin = rc.x + gap + vax_w;
       int vmax = rc.x + rc.width - gap - crsinf_w - scrb_w;
       int pos = vmin + 
               (int) ((curs_tst.sec-sec0 +
                       curs_tst.usec / 1000.0) / (sec1-sec0) *
                       (vmax - vmin));
       if (pos > vmin && pos < vmax && m_host != null)
       {
        Component tv = m_host.GetTmView();
        if (tv != null)
        {
         Graphics g = tv.getGraphics();
         Toolkit tpk = getToolkit();
         if (g != null)
         {
          tpk.sync();
          Rectangle cl_rc = g.getClipBounds();

          if (pane_rc[0] != null)
          {
           g.setClip(pane_rc[0].x, pane_rc[0].y,
                   pane_rc[0].width, pane_rc[0].height);
           Draw(g);
          }

          if (pane_rc[1] != null)
          {
           g.setClip(pane_rc[1].x, pane_rc[1].y,
                     pane_rc[1].width, pane_rc[1].height);
           Draw(g);
          }

          // The clip is restored because Draw leaves its own clip behind.
          if (cl_rc != null)
           g.setClip(cl_rc.x, cl_rc.y, cl_rc.width, cl_rc.height);
          g.dispose();
         }
        }
       }
   }

   /**
    * Keeps the two checkboxes exclusive: clicking the already checked item unchecks it, but its
    * command still selects the same source and the setState calls check it again.
    */
   public void itemStateChanged(ItemEvent ev)
   {
    String cmd = ((CheckboxMenuItem) ev.getSource()).getActionCommand();

    if (cmd == "src_ar")
     from_archive = true;
    else if (cmd == "src_rt")
     from_archive = false;

    mi_ar.setState(from_archive);
    mi_rt.setState(!from_archive);

    // Turning on the archive source creates the cursor once and shows the archive end; switching
    // to real time leaves the window where it is.
    if (from_archive)
    {
     if (acurs == null)
      acurs = m_sset.CreateArchCursor();
     
     ToBound(false);
    }
   }

   boolean HasDiscr()
    { return n_anlcurves != n_curves && n_curves != 0; }

   /**
    * Draws analog axes to the left of pane_rc[0]: one axis for the first curve, or one per analog
    * curve when TRT_ALLVERTAXES is set, with only the first one drawing horizontal grid lines. It
    * then writes the discrete curve labels beside pane_rc[1], scrolled by vscr_dsc_pos.
    */
   void DrawVertAxeHGrid(Graphics g)
   {
       Rectangle rc = getBounds();
       Rectangle cl_rc = g.getClipBounds();

       if ( ( (tr_type & TRT_HASVERTAXE) != 0
              || (tr_type & TRT_HASGRID) != 0)
             && pane_rc[0] != null && vmax > vmin)
       {
           int axe_w = gap + vax_w;

           // The axis column is split evenly: with vax_w 96, gap 4 and two analog curves each axis
           // gets 50 pixels; pane_rc[0] is created only when analog curves exist.
           if ( (tr_type & TRT_ALLVERTAXES) != 0)
               axe_w /= n_anlcurves;

           int curr_axe_x = pane_rc[0].x - axe_w - 1;

   	    for (int i = 0; i < n_anlcurves; i++)
    	{
    	    // Each axis spans its own curve's yMin..yMax, moved by the scaled shift and multiplied
    	    // by vert_scale, so its labels follow scrolling and zooming.
    	    double sft = calcScaledShift(curves[i].yMax, curves[i].yMin);
    	    double s1 = (curves[i].yMin + sft) * vert_scale;
    	    double s2 = (curves[i].yMax + sft) * vert_scale;

   		    DrawVertAxe(g, s1, s2,
                           curr_axe_x, curr_axe_x+axe_w,
                           curves[i].color, i==0);
       	    if ((tr_type & TRT_ALLVERTAXES) != 0)
   			    curr_axe_x -= axe_w;
    	    else
   			    break;
    	}
   	}

   	if ((tr_type & TRT_HASVERTAXE) != 0 && pane_rc[1] != null)
   	{
    	g.setClip(rc.x+gap, pane_rc[1].y, vax_w, pane_rc[1].height);
    	FontMetrics fm = g.getFontMetrics();
    	int desc = fm.getDescent();
    	// Labels start one line below the pane top, less the discrete scroll offset; a titled
    	// curve takes one line and an untitled one two lines (channel then attribute name),
    	// matching the y_offs rows built in CreateWnd.
    	int title_pos = pane_rc[1].y + 
                        fnt_full_h -
                        vscr_dsc_pos;

       for (int i = n_anlcurves; i < n_curves; i++)
   		{
    	    g.setColor(curves[i].color);
    	    if (curves[i].title != null)
    	        g.drawString(curves[i].title, rc.x+gap+1, title_pos-desc);
    	    else
            {
    	        if (curves[i].ch_name != null)
    			    g.drawString(curves[i].ch_name, rc.x+gap+1, title_pos-desc);

    	    	title_pos += fnt_full_h;

    	        if (curves[i].attr_name != null)
    			    g.drawString(curves[i].attr_name, rc.x+gap+1, title_pos-desc);
    	    }
    	    title_pos += fnt_full_h;

    	}
   	}

   	if (cl_rc != null)
    	g.setClip(cl_rc.x, cl_rc.y, cl_rc.width, cl_rc.height);
   	g = null;
   }

   /**
    * Asks Utils.GetAxeMarksD for a first mark and a step, allowing 0.7 to 1.3 times n_vertmarks
    * marks (rounded, so 4 gives 3 to 5). It then walks marks downward from the first until one
    * falls below the pane, drawing tick and label and, when scr is set, a grid line. Nothing is
    * drawn if no marks are returned.
    */
   synchronized void DrawVertAxe(Graphics g,
                              double min, double max,
                              int x0, int x1, Color col, boolean scr)
   {
       double[] ms = new double[2];

       if (!Utils.GetAxeMarksD(min, max,
                                   (int) Math.rint(n_vertmarks * 0.7),
                                   (int) Math.rint(n_vertmarks * 1.3),
                                   ms))
       return;

       double first_mark = ms[0];
       double mark_diff = ms[1];

       // Pixels per value unit: a 200 pixel pane showing 0..100 gives 2.
       v2pix = pane_rc[0].height / (max-min);

       long val_num = 0;

       boolean do_first_mark = true;
       String s = "";
 
       while (true)
   	    {
   			float val = (float) (first_mark-val_num*mark_diff);
   			
   			int i = (int) Math.round((val - min) * v2pix);
   			int y = pane_rc[0].y + pane_rc[0].height - i;
   			if (y > pane_rc[0].y + pane_rc[0].height)
   			    break;
   			val_num++;

   			// A mark within a 0.00001 fraction of the range above min is labelled as min itself,
   			// which hides float rounding residue.
   			if ( (val-min)/(max-min) < 0.00001)
	    			val = (float) min;
   			if ( (tr_type & TRT_HASVERTAXE) != 0)
   			{
    				g.setColor(col);
    				g.setClip(x0, pane_rc[0].y,
	    			    x1+1, pane_rc[0].height+2);
    				g.drawLine(x1, y, x1-4, y);
    				s = Float.toString(val);
    				g.setClip(x0, pane_rc[0].y,
			    			  x1-4, pane_rc[0].height+2);
    			
    				// for first mark we draw value to the bottom
    				if (do_first_mark)
    				{
    					do_first_mark = false;
    					g.drawString(s, x0+4+1, y + fnt_full_h);
    				}
    				else
    					g.drawString(s, x0+4+1, y);
    			}
    			if (scr && (tr_type & TRT_HASGRID) != 0 && pane_rc[0] != null)
    			{
    				g.setClip(pane_rc[0].x, pane_rc[0].y, pane_rc[0].width, pane_rc[0].height);
    				g.setColor(m_fgCol);
    				g.drawLine(pane_rc[0].x, y, pane_rc[0].x+pane_rc[0].width, y);
    			}
   		}
   		if ( ( (tr_type & TRT_HASVERTAXE)) != 0)
   		{
   			g.setColor(col);
   			g.setClip(x1-1, pane_rc[0].y, 3, pane_rc[0].height+1);
   			g.drawLine(x1, pane_rc[0].y,
    		   		x1, pane_rc[0].y+pane_rc[0].height+1);
   		}
   		g = null;
   }

   /**
    * Handles the popup commands. Scrollbar values are seconds, so 3600 is an hour and 24*3600 a
    * day. Each step is clamped to the scrollbar range and applied through adjustmentValueChanged,
    * since setValue fires no event.
    */
   public void actionPerformed(ActionEvent ev)
   {
       String cmd = ev.getActionCommand();
    int old_v, new_v, min, max;
    old_v = new_v = time_sbs.getValue();
    min = time_sbs.getMinimum();
    max = time_sbs.getMaximum();

    if (cmd.equals("hb"))
    {
        // In archive mode a backward step past the scrollbar minimum jumps instead, so JumpTo can
        // reload data from earlier in the archive.
        if (FromArchive() && (new_v - 3600) < min)
        {
            JumpTo(sec0-3600);
            return;
        }
        else
        {
            new_v -= 3600;
            if (new_v < min)
                new_v = min;
        }
    }
    else if (cmd.equals("hf"))
    {
        if (FromArchive() && (new_v + 3600) < max)
        {
            JumpTo(sec0+3600);
            return;
        }
        else
        {
            new_v += 3600;
            if (new_v > max)
                new_v = max;
        }
    }
    else if (cmd.equals("db"))
    {
        if (FromArchive() && (new_v - 24*3600) < min)
        {
            JumpTo(sec0-24*3600);
            return;
        }
        else
        {
            new_v -= 24*3600;

            if (new_v < min)
                new_v = min;
        }

    }
    else if (cmd.equals("df"))
    {
        // In archive mode a forward day past the scrollbar maximum jumps instead of clamping.
        if (FromArchive() && (new_v + 24*3600) > max)
        {
            JumpTo(sec0+24*3600);
            return;
        }
        else
        {
            new_v += 24*3600;
            if (new_v > max)
                new_v = max;
        }
    }
    else if (cmd.equals("jmp"))
    {
        // Passing 0 makes JumpTo ask the user for the target time.
        JumpTo(0);
        return;
    }
    else
        return;

    if (new_v != old_v)
    {
        time_sbs.setValue(new_v);
        adjustmentValueChanged(
            new AdjustmentEvent(time_sbs,
                AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                AdjustmentEvent.TRACK,
                new_v));

    }
   }

   /**
    * Undoes CreateWnd: closes the archive cursor, detaches listeners and removes the scrollbars
    * and this item from the host view. It does nothing more when there is no screen set or no
    * view.
    */
   public void DeleteWnd()
   {
       if (m_sset == null)
            return;
       super.DeleteWnd();
       Container tv_wnd = m_sset.GetTmView();
       if (tv_wnd == null) return;

       if (acurs != null)
       {
        try
        {
            acurs.close();
        }
        catch (Exception e)
        {
            acurs = null;
        }
        acurs = null;
       }

       time_sbs.removeAdjustmentListener(this);
       tv_wnd.remove(time_sbs);

       if ( (tr_type & TRT_HASVISIR) != 0)
    	    removeMouseListener(this);
    
       if (HasAnalog() && vert_sbs[0] != null)
       {
           vert_sbs[0].removeAdjustmentListener(this);
           tv_wnd.remove(vert_sbs[0]);
       }
   
   	   if (HasDiscr() && vert_sbs[1] != null)
   	   {
   		   vert_sbs[1].removeAdjustmentListener(this);
   		   tv_wnd.remove(vert_sbs[1]);
   	   }
   
   	   removeFocusListener(foca);
   	   removeKeyListener(keya);
   	   tv_wnd.remove(this);
   }

   /**
    * Shifts the window by one mark spacing and moves the scrollbar to match: with a 10 second
    * spacing, 1000..1060 becomes 1010..1070.
    */
   public void ScrollTime()
   {
    int new_v = time_sbs.getValue() + tm_unit_inc;
    sec0 += tm_unit_inc;
    sec1 += tm_unit_inc;
    time_sbs.setValue(new_v);
    InvalBox(false);
   }

   /**
    * wide halves the window (60 s becomes 30 s) and otherwise doubles it, keeping sec0 fixed.
    * Results under 5 seconds or over 100 times time_r_sec beep instead, so with time_r_sec 0 every
    * request beeps.
    */
   void StretchTime(boolean wide)
   {
      long new_time = sec1-sec0;

      if (wide) new_time /= 2;
      else new_time *= 2;

      if (new_time < 5 || new_time > 100*time_r_sec)
      {
        getToolkit().beep();
        return;
      }

      sec1 = sec0 + new_time;
      UpdateSec2Pic();
      Component tv = m_host.GetTmView();
      if (tv != null)
      {
       Graphics g = tv.getGraphics();
       Draw(g);
       g.dispose();
       g = null;
       UpdateTimeSB();
      }
   }

   /**
    * Narrowing shows a fifth less of the range and widening a quarter more, so the two undo each
    * other: 0..100 narrows to 0..80 (vert_scale 0.8) and widens back to 0..100. The shift is reset
    * and the bottom snaps to vmin0, and zoom stops at 1/1000 or 1000 times the initial range.
    */
   synchronized void StretchAnalog(boolean narrow)
   {
       double d1 = vmax - vmin;
       double d2 = vmax0 - vmin0;
       
       if ((narrow && d1 <= d2/1000)
               || (!narrow && d1 >= d2*1000))
       {
       	getToolkit().beep();
       	return;
       }
       
       vert_shift = 0;
       vmin = vmin0;
       vmax = vmin + d1;
       if (narrow)
           vmax -= d1 / 5d;
       else
           vmax += d1 / 4d;
       vert_scale = (vmax - vmin) / (vmax0 - vmin0);
       
       Component tv = m_host.GetTmView();
       if (tv != null)
       {
           Graphics g = tv.getGraphics();
           if (g != null)
           {
               Draw(g);
               g.dispose();
               g = null;
           }
       }
       
       UpdateAnalogSB();
   }

   /**
    * Writes the cursor timestamp in the band below the time scrollbar. usec is added to the
    * milliseconds as is, matching the millisecond remainder that mouseClicked stores there.
    */
   void DrawCursorTime(Graphics g)
   {
    if ((tr_type & TRT_HASVISIR) == 0)
        return;
    if (m_sset == null)
        return;

    String stime;
    Date ct = new Date(curs_tst.sec*1000L+curs_tst.usec);

    try
    {
        stime = time_msec_frm.format(ct);
    }
    catch(Exception e)
    {
        ct = null;
        return;
    }
    ct = null;

    Rectangle rc = time_sbs.getBounds();
    rc.y += rc.height;
    rc.height = crsinf_time_h-1;
    // The clip reaches 3 pixels past the band on each side so the erase covers the whole text
    // strip.
    g.setClip(rc.x, rc.y-3, rc.width, rc.height+6);
    g.setColor(m_bkCol);
    g.fillRect(rc.x, rc.y, rc.width, rc.height);
    g.setColor(m_fgCol);
    Font fm = null;
    if (Utils.use_fonts)
        g.setFont(fm=new Font(m_fontname, m_fontbold == 0 ? Font.BOLD : Font.PLAIN, m_fontsize));
    g.drawString(stime, rc.x, rc.y+rc.height-4);

    fm = null;
    rc = null;
    g = null;
    stime = null;
   }
   
   /**
    * Draws the cursor as a red vertical line at the cursor's share of the window width, only when
    * it falls right of the pane's left edge and no further than its right edge.
    */
   void DrawCursor(Graphics g, int pane_idx)
   {
   	    if ((tr_type & TRT_HASVISIR) == 0)
   	    	return;
   	    if (pane_rc[pane_idx] != null)
	    {
    	    int x = pane_rc[pane_idx].x +
    	             (int)((curs_tst.sec-sec0 +
    	                    curs_tst.usec/1000D) / (sec1-sec0) * pane_rc[pane_idx].width);
    	    if (x > pane_rc[pane_idx].x && x <= pane_rc[pane_idx].x + pane_rc[pane_idx].width)
    	    {
    	       g.setColor(Color.red);
    	       g.drawLine(x, pane_rc[pane_idx].y + 1, x, pane_rc[pane_idx].y + pane_rc[pane_idx].height-1);
    	    }
	    }
	    g = null;
   }
   
    boolean FromArchive()
    { return from_archive; }

    /**
     * With time_range 2 and TRU_HOUR the result is 7200; an unknown unit code gives 60.
     */
    long GetRangeInSec()
    {
        long esec = 60;
        switch (time_units)
        {
        case TRU_SEC:
            esec = time_range; break;
        case TRU_MIN:
            esec = time_range*60; break;
        case TRU_HOUR:
            esec = time_range*3600; break;
        case TRU_DAY:
            esec = time_range*3600*24; break;
        }

        return esec;
    }

    /**
     * Finishes any window move: recomputes the scale, puts the scrollbar at sec0, reloads archive
     * data in archive mode, and places the cursor tm_offs seconds after the new sec0 (20 seconds
     * in and sec0 5000 gives 5020). On a failed load it returns false and the cursor stays put.
     */
    public boolean onJumpComplete(int tm_offs)
    {
        UpdateSec2Pic();
        time_sbs.setValue((int) sec0);
        UpdateTimeSB();
        boolean rslt = true;
        
        if (FromArchive())
        {
            try
            {
                rslt = LoadArchValues();
            }
            catch(Exception e)
            {
                return false;
            }    
        }
        if (!rslt) return false;

        curs_tst.sec = (int) sec0 + tm_offs;
        InvalBox(false);
        
     return true;    
    }
    
   /**
    * Moves the window to the start or end of the known data, keeping its width: with 60 seconds
    * and maxsec 9000 it becomes 8940..9000. In archive mode the bounds are reread first, and a
    * failed read beeps.
    */
   public boolean ToBound(boolean begin)
   {
        if (FromArchive() && !UpdateArchBounds())
        {
            getToolkit().beep();
            return false;
        }
            
        int tm_offs = curs_tst.sec - (int) sec0;
        long delta = sec1 - sec0;
        
        if (begin)
        {
            sec0 = minsec;
            sec1 = (int) minsec + (int) delta;
        }
        else
        {
            sec1 = maxsec;
            sec0 = (int) maxsec - (int) delta;
        }

        return onJumpComplete(tm_offs);
   }

   /**
    * The scrollbars are separate components in the host view, so they are shown and hidden along
    * with the trend.
    */
   public void setVisible(boolean visible)
   {
       super.setVisible(visible);
       if (vert_sbs[0] != null)
           vert_sbs[0].setVisible(visible);
       if (vert_sbs[1] != null)
           vert_sbs[1].setVisible(visible);
       if (time_sbs != null)
           time_sbs.setVisible(visible);
   }

   /**
    * Jumps to a second, or asks for one when sec is 0, then clamps the start to the data: below
    * minsec becomes minsec, and at or past maxsec becomes maxsec - time_r_sec but not before
    * minsec. The window width resets to time_r_sec, so minsec 1000, maxsec 5000, time_r_sec 600
    * and a request of 6000 give 4400..5000.
    */
   public boolean JumpTo(long sec)
   {
       if (FromArchive() && !UpdateArchBounds())
       {
           getToolkit().beep();
           return false;
       }

       long new_sec = sec;

       // zero means: ask the user for the time
       if (sec == 0)
       {
           DateTimePick pick = DateTimePick.makeDialog("Enter date and time", sec0*1000);
           pick.show();
           if (!pick.ok)
               return false;
           new_sec = pick.to_go.getTime()/1000;
       }

       if (new_sec == 0)
           return false;

       int tm_offs = curs_tst.sec - (int) sec0;
       if (new_sec < minsec)
           new_sec = minsec;
       if (new_sec >= maxsec)
           new_sec = Math.max(minsec, maxsec - time_r_sec);

       sec0 = new_sec;
       sec1 = (int) sec0 + (int) time_r_sec;
       return onJumpComplete(tm_offs);
   }

   boolean HasAnalog()
   { return n_anlcurves != 0 && n_curves != 0; }

   /**
    * Pane width divided by window seconds: width 500, gap 4, crsinf_w 40, scrb_w 16 and vax_w 60
    * leave 376 pixels, or about 6.27 per second over 60 seconds. An empty window keeps the
    * previous scale.
    */
   void UpdateSec2Pic()
   {
       Rectangle rc = getBounds();
       if (sec1 != sec0)
           sec2pix = (double) (rc.width - gap - crsinf_w - scrb_w - (gap + vax_w)) / (double) (sec1-sec0);
   }
   
   /**
    * Times outside minsec..maxsec are ignored; otherwise the trend is repainted around the old and
    * the new cursor position, with toolkit syncs flushing each step.
    */
   void SetCursorPos(long sec, long usec)
   {
    if (sec < minsec || sec > maxsec)
        return;

    Toolkit tpk = getToolkit();
    tpk.sync();
    invalCurs();
    tpk.sync();

    curs_tst.sec = (int) sec;
    curs_tst.usec = (int) usec;

    invalCurs();
    tpk.sync();
   }
   
   /**
    * In archive mode a curve without a live tag gets a tag built from its channel and attribute
    * ids.
    */
   public void ConnectTags(ItmTagSet ts, boolean update_old)
   {
    if (m_trans != null)
        m_trans.ConnectTags(ts, update_old);
    
    for (int i=0; i<n_curves; i++)
    {
        curves[i].ConnectTags(ts);
        if (FromArchive() && curves[i].m_tagref == null)
            curves[i].m_tagref = new CTag(curves[i].m_chan, curves[i].m_attr);
    }
   }

   /**
    * Untitled curves take channel and attribute names from the screen's tag set, which OnRun and
    * ReplaceTag use for labels.
    */
   synchronized void UpdateCurveNames()
   {
       ItmTagSet ts;
       if (m_sset != null && ((ts = m_sset.GetTagSet()) != null))
       {
           for (int i=0; i<n_curves; i++)
               if (curves[i].title == null)
               {
                   curves[i].ch_name = ts.GetChanName(curves[i].m_chan);
                   curves[i].attr_name = ts.GetAttrName(curves[i].m_attr);
               }
       }
       ts = null;
   }

   /**
    * Thumb size is the shown share of the initial range in percent, and the position adds the zoom
    * offset: pane height 200, v2pix 2.5 and initial range 100 give a thumb of 80, and with vmin 0
    * a position of 20.
    */
   void UpdateAnalogSB()
   {
    int scr_h = (int) ((double) pane_rc[0].height / v2pix / (vmax0-vmin0)*100.0F);
    vscr_pos = 100 - scr_h +
                (int) (vmin*(1 - vert_scale) / (vmax0-vmin0) * 100);
    vert_sbs[0].setValues(vscr_pos, scr_h, 0, 100);
   }

   
  	
   /**
    * The first curve's range becomes both the shown and the initial range when analog curves
    * exist, and the data source and its checkboxes follow TRT_ARCHIVED.
    */
   public synchronized void OnLoadComplete(ItmScreen scr)
   {
       if (n_anlcurves > 0)
       {
       	vmin = vmin0 = curves[0].yMin;
       	vmax = vmax0 = curves[0].yMax;
       }
   
       from_archive = (tr_type & TRT_ARCHIVED) != 0;
       mi_ar.setState(from_archive);
       mi_rt.setState(!from_archive);
    
       super.OnLoadComplete(scr);
   }

   /**
    * The time scrollbar moves sec0 to its value keeping the width, reloads archive data if needed
    * and repaints each pane with the clip extended down to the item bottom so the axis band is
    * redrawn. The analog scrollbar turns its percent change into value shift; the discrete one
    * stores its pixel offset and repaints.
    */
   public void adjustmentValueChanged(AdjustmentEvent ev)
   {
    Adjustable obj = ev.getAdjustable();
    Component tv = m_host.GetTmView();
    
    if (obj == time_sbs)
    {
     long saved_time = sec1-sec0;   
     sec0 = ev.getValue();
     sec1 = sec0+saved_time;

     if (FromArchive())
     {
       LoadArchValues();
      }

      if (tv != null)
      {
       Graphics g = tv.getGraphics();
       Rectangle rc = getBounds();

       if (g != null)
       {
        for (int i=0; i<2; i++)
         if (pane_rc[i] != null)
         {
          Rectangle cr = new Rectangle(pane_rc[i]);
          cr.height = rc.height-(cr.y-rc.y);
          g.setClip(cr.x, cr.y, cr.width, cr.height);
          Draw(g);
          cr = null;
         }
        g.dispose();
        rc = null;
        g = null;
       }
       tv = null;
      }

      
    }
    else if (obj == vert_sbs[0])
    {
        int new_vscr_pos = vert_sbs[0].getValue();
        
        synchronized(this)
        {
            // Moving from 20 to 10 with an initial range of 100 and vert_scale 0.8 shifts by
            // 10/100*100/0.8 = 12.5.
            double delt = (double)(vscr_pos - new_vscr_pos) / 100d * (vmax0-vmin0)
                    / vert_scale;

            vscr_pos = new_vscr_pos;
            vert_shift += delt;
            
            if (tv != null)
            {
                Graphics g = tv.getGraphics();
                if (g != null)
                {
                    Rectangle cr = new Rectangle(pane_rc[0]);
                    cr.x = getBounds().x + gap;
                    cr.width += vax_w;
                    g.setClip(cr.x, cr.y, cr.width, cr.height);
                    Draw(g);
                    g.dispose();
                    cr = null;
                    g = null;
                }
            }
        }
    }
    else if (obj == vert_sbs[1])
    {
        vscr_dsc_pos = vert_sbs[1].getValue();
        if (tv != null)
        {
            Graphics g = tv.getGraphics();
            if (g != null)
            {
                Rectangle cr = new Rectangle(pane_rc[1]);
                cr.x = getBounds().x + gap;
                cr.width += vax_w;
                g.setClip(cr.x, cr.y, cr.width, cr.height);
                Draw(g);
                g.dispose();
                cr = null;
                g = null;
            }
        }
    }
    tv = null;
   }

   /**
    * A left click within the time scrollbar's horizontal extent puts the cursor at the matching
    * share of the window, in whole milliseconds: scrollbar x 100, width 300, click at 175 in a 60
    * second window gives sec0+15 and 0. A right click shows the popup, and the axis column is then
    * repainted.
    */
   public void mouseClicked (MouseEvent ev)
   {
       Rectangle rc = getBounds();
       requestFocus();

       int Xs = ev.getX();
       int Ys = ev.getY();
       Rectangle rc_sb = time_sbs.getBounds();
       int time_x = Xs + rc.x;
       int md = ev.getModifiers();

    // left click within scrollbar area moves the cursor
       if (time_x > rc_sb.x && time_x < rc_sb.x + rc_sb.width &&
           (md & InputEvent.BUTTON1_MASK) ==
                  InputEvent.BUTTON1_MASK)
       {
           long sec_offs = (long) ((double) (time_x - rc_sb.x) /
                                   (double) rc_sb.width *
                                   (sec1-sec0) * 1000);
           SetCursorPos(sec0 + sec_offs/1000, sec_offs % 1000);
       }
       else if ((md&InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
           popmenu.show(this, ev.getX(), Ys);
   
       rc.width = vax_w;
       InvalBox(false, rc);
       rc = null;
   }

   /**
    * Live updates only. The first curve that accepts the change handles it, and bit 1 of its
    * result asks for new axis limits. Only the segment from the curve's previous to its last point
    * is redrawn, and only when it lies wholly inside its pane. Buffer bounds and the time
    * scrollbar are then refreshed.
    */
   public synchronized void OnTagChanged(CTag tref)
   {
        if (m_host == null)
            return;
       
        if (FromArchive()) // don't allow new value changed to appear
            return;
   
        int i;
        boolean vert_ax_changed = false;
        RtmTimeStamp val_tm_ch = m_sset.GetLastTmStamp();

        for (i = 0; i < n_curves; i++)
        {
         int tag_rslt = curves[i].OnTagChanged(tref, val_tm_ch);
         if (tag_rslt != 0)
         {
             // bit 1: vertical axe has to be updated
             if ((tag_rslt & 2) != 0)
             	vert_ax_changed = true;
             break;
         }
        }

        // No curve took the change, so there is nothing to draw.
        if (i == n_curves)
        {
            val_tm_ch = null;
          return;    
        }

        if (vert_ax_changed)
            UpdateMinMax();

   		int pane_idx = 0, y_level = 0;
      
      	if ((curves[i].bInfo & TrendCurve.ISHEX) != 0)                                
    	{
        	pane_idx = 1;
        	// Discrete rows use the same vertical level as Draw: row offset minus scroll minus
        	// half a line.
        	y_level = (curves[i].y_offs - vscr_dsc_pos) - (fnt_full_h / 2);
    	}

    	if (IsVisible() && pane_rc[pane_idx] != null)
    	{
        	Rectangle cr = new Rectangle(pane_rc[pane_idx]);

			int time0 = GetTmOffs(curves[i].prev_tst);
            cr.x += time0;

            cr.width = GetTmOffs(curves[i].last_tst)-time0+1;
            Component tv = m_host.GetTmView();

        	if (tv != null)
        	{
            	Graphics g = tv.getGraphics();
            	if (g != null)
            	{
            		if (cr.x >= pane_rc[pane_idx].x && cr.x + cr.width < pane_rc[pane_idx].x + pane_rc[pane_idx].width)
            		{      
					 	curves[i].Draw(g, time0, sec0, curves[i].last_tst.sec+1,
                                              pane_rc[pane_idx], y_level, vert_scale);
					}
                	g.dispose();
                	g = null;

                	UpdateBufBounds();
	            	UpdateTimeSB();

                	long last_sec = curves[i].GetLastSec();
	            	// Auto-scroll only when the new point overshoots the window end by less than 5
	            	// seconds: sec1 1060 and a point at 1063 scroll, a point at 1070 does not.
	            	if (last_sec > sec1 && (last_sec - sec1) < 5)
	                	ScrollTime();

                    if (vert_ax_changed)
                    {
                        UpdateAnalogSB();
                		InvalBox(false);
                	}
            	}
            	tv = null;
        	}
        	cr = null;
    	}
    	val_tm_ch = null;
   }
   
   /**
    * Lays out the item inside pic_site's view, which must exist since components are added to it.
    * It computes gaps, pane heights and rectangles, creates and places the scrollbars, hooks up
    * listeners, opens the archive cursor when needed, and anchors the window to the data. The
    * first call also picks the active curve and value range; later calls skip that through inited.
    */
   public void CreateWnd(Container main_wnd, CPicSite pic_site)
   {
       time_sbs.addAdjustmentListener(this);
       Rectangle rc = getBounds();
       CalcGaps(rc);

       if (!inited)
           SetActiveCurve(0);

       UpdateSec2Pic();

       Container tv = null;
       if (pic_site != null)
           tv = pic_site.tv;

       addFocusListener(foca);
       addKeyListener(keya);
   
       if ((tr_type & TRT_HASVISIR) != 0)
        	addMouseListener(this);

       time_sbs.setBounds(rc.x + gap + vax_w,
                          rc.y + rc.height - crsinf_time_h-scrb_w,
                          rc.width - 2 * gap - scrb_w - crsinf_w - vax_w,
                          scrb_w);
       tv.add(time_sbs);
   
       all_panes_h = 0;
       h_anal_pane = 0;
       h_discr_pane = 0;
       int pane_w = 0;

       if (n_panes > 0)
       {
           // Height left for panes: with item height 300, cursor band 16, scrollbar 16, time axis
           // 20, two panes, gap 4 and no caption it is 240, and def_pane_h is 120.
           all_panes_h = rc.height - crsinf_time_h-scrb_w - time_axe_h -
                         gap * (n_panes-1) - (gap + cap_h);
           int def_pane_h = (int) (all_panes_h * 0.5);
           pane_w = rc.width - gap - crsinf_w - scrb_w - (gap + vax_w);

           // A titled discrete curve takes one line and an untitled one two, and y_offs records
           // each row's running bottom. Beside an analog pane the discrete pane is capped at half
           // the height; alone it grows to at least the full height.
           if (HasDiscr())
           {
              // calc discr trends height
               for (int i=n_anlcurves; i < n_curves; i++)
               {
                   if (curves[i].title != null)
                       h_discr_pane += fnt_full_h;
                   else
                       h_discr_pane += 2 * fnt_full_h;
               
                   curves[i].y_offs = h_discr_pane;
               }

               if (HasAnalog())
               {
                   if (h_discr_pane > def_pane_h)
                       h_discr_pane = def_pane_h;
           	   }
               else if (h_discr_pane < all_panes_h)
                   h_discr_pane = all_panes_h;
           }

           h_anal_pane = all_panes_h - h_discr_pane;
       }
   
       int scrb_x = rc.x + rc.width - gap - crsinf_w - scrb_w;
   
       if (HasAnalog())
       {
           int anal_h = h_anal_pane;
           int scrb_y = rc.y + gap + cap_h;

           // Scrollbars and pane rectangles are created once; later calls keep the rectangles' y
           // and height, and OnRun updates their x and width.
           if (vert_sbs[0] == null)
               vert_sbs[0] = new Scrollbar(Scrollbar.VERTICAL, 50, 20, 0, 100);
       
           if (pane_rc[0] == null)
       	       pane_rc[0] = new Rectangle(rc.x + gap + vax_w, rc.y + gap + cap_h,
                                           pane_w, anal_h);

           // Value limits are read only on the first creation so a later call keeps the user's
           // zoom.
           if (!inited) UpdateMinMax();
           UpdateAnalogSB();
           vert_sbs[0].setBounds(scrb_x, scrb_y, scrb_w, anal_h);
           tv.add(vert_sbs[0]);
           vert_sbs[0].addAdjustmentListener(this);
       }
       if (HasDiscr())
       {
           int discr_h = h_discr_pane;
           if (vert_sbs[1] == null)
               vert_sbs[1] = new Scrollbar(Scrollbar.VERTICAL, 0, 20, 0, 100);
           int scrb_y = rc.y + gap + cap_h;

           if (HasAnalog())
               scrb_y += h_anal_pane + gap;
       
           if (pane_rc[1] == null)
               pane_rc[1] = new Rectangle(rc.x + gap + vax_w, scrb_y, pane_w, discr_h);
           UpdateDiscrSB();
           vert_sbs[1].setBounds(scrb_x, scrb_y, scrb_w, discr_h);
           tv.add(vert_sbs[1]);
           vert_sbs[1].addAdjustmentListener(this);
       }

   	   if (acurs == null &&  FromArchive())
   	   {
      		acurs = m_sset.CreateArchCursor();
      		UpdateArchBounds();
   	   }
   
   
       // When there is data, archive mode anchors the window's end at maxsec with the current
       // width (or time_r_sec when the width is 0) and loads it; real time mode moves the
       // scrollbar to minsec.
       if (minsec > 100)
       {
    	   UpdateTimeSB();
		   if (FromArchive())
		   {
				long delta = (sec1-sec0);
				if (delta == 0)
		  			delta = (int) time_r_sec;
		  		sec1 = maxsec;
		  		sec0 = (int) maxsec - delta;

   				UpdateSec2Pic();
   				time_sbs.setValue((int) sec0);
   				UpdateTimeSB();
		   }
   		   else
		  		time_sbs.setValue((int) minsec);

   		   if (FromArchive())
   		   {
	   		   try
	   		   {
	   			   LoadArchValues();
   			   }
	   		   catch(Exception e)
	   		   {
	   		   }
   		   }
 	  }

   	  inited = true;
      
      tv.add(this);
   	  ev_src = this;
      super.CreateWnd(main_wnd, pic_site);
      rc = null;
      tv = null;
   }
   
   /**
    * Pixel-based: the visible amount is the pane height and the maximum is the larger of the pane
    * height and the last curve's row bottom; the position resets to 0.
    */
   void UpdateDiscrSB()
   {
    int scrb_h = pane_rc[1].height;
    vscr_dsc_pos = 0;
    vert_sbs[1].setValues(vscr_dsc_pos, scrb_h,
                          0, Math.max(h_discr_pane, curves[n_curves-1].y_offs));
   }

   /**
    * maxsec becomes the latest second in any buffer and minsec the earliest first second above
    * 100, or 0 if none: first seconds of 0, 5000 and 4000 give 4000.
    */
   void UpdateBufBounds()
   {
   	 // calculate the time bounds of the curve buffers
    long tmp_last, tmp_first;
    maxsec = 0;
    minsec = Long.MAX_VALUE;
    boolean minsec_found = false;
      
    for (int i=0; i < n_curves; i++)
    {
     tmp_last = curves[i].GetLastSec();
     if (tmp_last > maxsec)
         maxsec = tmp_last;

     tmp_first = curves[i].GetFirstSec();
     if (tmp_first < minsec && tmp_first > 100)
     {
         minsec_found = true;
         minsec = tmp_first;
     }
    }

    if (!minsec_found)
        minsec = 0;

   }
   
   /**
    * Limits come from the active curve, and an inverted range is replaced by one 100 units tall
    * starting at yMin, so yMin 50 and yMax 10 give 50..150.
    */
   void UpdateMinMax()
   {
   	vmin = curves[i_curve].yMin;
   	vmax = curves[i_curve].yMax;
   	if (vmax < vmin)
            vmax = vmin+100;
   	if (pane_rc[0] != null) {
       v2pix = pane_rc[0].height / (vmax-vmin);
   	}
   	vscr_pos = 0;
   }

   /**
    * Counts panes and sets caption height, line height at 1.2 times the font height, a 40 pixel
    * cursor value column and cursor time band when a cursor is enabled, and the time axis band
    * height.
    */
   void CalcGaps(Rectangle rc)
   {
       n_panes = 0;

       if (HasAnalog()) n_panes++;
       if (HasDiscr()) n_panes++;
       
       if ( (tr_type & TRT_HASCAPTION) != 0)
           cap_h = m_fontsize;
    
       Graphics g = getGraphics();
       Font fm = null;
       if (g != null)
       {
           // A font height of 15 gives round(18.0) = 18.
           fnt_full_h = (int) Math.round((g.getFontMetrics(fm=new Font(m_fontname,
               m_fontbold == 0 ? Font.BOLD : Font.PLAIN, m_fontsize)).getHeight()) * 1.2);
           g.dispose();
           g = null;
       }
       else
           fnt_full_h = (int) Math.round(((float)m_fontsize) * 1.2);
       fm = null;

    	if ((tr_type & TRT_HASVISIR) != 0)
    	{
     			crsinf_w = 40;
     			crsinf_time_h = fnt_full_h;
    	}

    	if ((tr_type & TRT_HASHORZAXE) != 0)
    		time_axe_h = fnt_full_h + 4;
   }

   public boolean isFocusTraversable()
   { return true; }

   /**
    * Pixel offset from sec0 with usec as microseconds: sec 1010, usec 500000, sec0 1000 and
    * sec2pix 6 give 63.
    */
   int GetTmOffs(RtmTimeStamp tst)
   {
       double timeoffs = tst.sec - sec0 + tst.usec / 1000000.;
       return (int) (timeoffs * sec2pix);
   }

   public int GetTransfMask()
   { 
    return 0;
   }
   
   /**
    * Gets a first mark and step from Utils.GetAxeMarksD for 0.7 to 1.3 times n_horzmarks marks
    * (truncated, so 4 gives 2 to 5). It walks marks backward from the first, skipping those right
    * of the plot and stopping before sec0 or left of the plot, and draws ticks, labels in the
    * screen's time format, and grid lines in both panes. It then writes sec0's date and year under
    * the axis column.
    */
   void DrawTimeAxeVGrid(Graphics g)
   {
    if ( (tr_type & TRT_HASHORZAXE) == 0
          && (tr_type & TRT_HASGRID) == 0)
      return;

    if (sec0 >= sec1)
       return;

    double[] ms = new double[2];
    ms[0] = sec0;
    ms[1] = sec1;
    
    if (!Utils.GetAxeMarksD(sec0, sec1,
                                           (int) (n_horzmarks * 0.7),
                                           (int) (n_horzmarks * 1.3),
                                           ms))
    {
        ms = null;
        return;
    }

    long first_mark = Math.round(ms[0]);
    long mark_diff = Math.round (ms[1]);
    ms = null;

    // A zero step would put every mark at the same x, so the loop could never finish.
    if (mark_diff == 0)
        return;

   	Rectangle rc = getBounds();

    tm_unit_inc = (int) mark_diff;
    tm_block_inc = (int) ((sec1-sec0));
 
    int xmin = rc.x + gap + vax_w;
    int xmax = rc.x + rc.width - gap - crsinf_w - scrb_w;
    int x_ptr = 0;
    long mark_n = 0;
    int hor_odinate = rc.y + rc.height - crsinf_time_h - scrb_w - time_axe_h;

    Date dt_z = new Date();
    String ascii_disp = "";
    DateFormat tf = m_sset.GetTimeFrmt();
    
    while (true)
    {
      long marks_tst_sec = first_mark - mark_diff * mark_n;
      int x = xmin + (int) Math.round((marks_tst_sec-sec0) * sec2pix);
                       

      if (marks_tst_sec-sec0 < 0)
        break;

      if (x > xmax)
      {
        mark_n ++;
        continue;
      }
      else if (x < xmin - 1)
        break;

      if ( (tr_type & TRT_HASHORZAXE) != 0)
      {
       g.setColor(m_fgCol);
       g.setClip(xmin, hor_odinate,
           xmax - xmin, time_axe_h);
       g.drawLine(x, hor_odinate, x, hor_odinate + gap);
       dt_z.setTime(marks_tst_sec*1000);
       
       ascii_disp = tf.format(dt_z);
       g.drawString(ascii_disp, x-10, hor_odinate + gap + fnt_full_h);
      }

      if ( (tr_type & TRT_HASGRID) != 0)
      {
       if (pane_rc[0] != null)
       {
        g.setClip(pane_rc[0].x, pane_rc[0].y, pane_rc[0].width, pane_rc[0].height);
        g.setColor(m_fgCol);
        g.drawLine(x, pane_rc[0].y, x, pane_rc[0].y + pane_rc[0].height);
       }

       if (pane_rc[1] != null)
       {
        g.setClip(pane_rc[1].x, pane_rc[1].y, pane_rc[1].width, pane_rc[1].height);
        g.setColor(m_fgCol);
        g.drawLine(x, pane_rc[1].y, x, pane_rc[1].y + pane_rc[1].height);
       }
      }
      mark_n ++;
    }
    tf = null;
    ascii_disp = null;

   	rc = getBounds();
   	rc.x += gap;
   	rc.width = vax_w;
   	rc.y = rc.y + rc.height-gap-2*fnt_full_h;
   	rc.height = 2*fnt_full_h;

    g.setClip(rc.x, rc.y, rc.width, rc.height);
    g.setColor(m_bkCol);
    g.fillRect(rc.x, rc.y, rc.width, rc.height);
    g.setColor(m_fgCol);
    dt_z.setTime(sec0*1000);
    g.drawString(time_date_frm.format(dt_z), rc.x+2, rc.y+fnt_full_h);
    g.drawString(time_year_frm.format(dt_z), rc.x+2, rc.y+2*fnt_full_h);  
   }   


   public boolean OnlyModifiedTag()
   { return false; }

    /**
     * Swaps the tag in every curve, rebinds the screen's tags, reloads archive data when in
     * archive mode, then refreshes names and repaints.
     */
    public void ReplaceTag(CTag oldt, CTag newt)
    {
        int i;

        ItmTagSet ts = m_sset.GetTagSet();

        boolean from_archive = FromArchive();
   
        for (i = 0; i < n_curves; i++)
        {
            curves[i].ReplaceTag(oldt, newt, ts, from_archive);
        }
        m_sset.InitTagsBinds();
      
        if (from_archive)
        {
            try
            {
                LoadArchValues();
            }
            catch(Exception e)
            {

            }
		}

        UpdateCurveNames();
        InvalBox(false);
    }
   
    /**
     * Refreshes the archive bounds, builds one request per curve, and reads each curve's value at
     * the window start as its first point, retrying once after an exception. It then filters the
     * cursor, queries sec0..sec1, hands every record to every curve, and stamps each curve's last
     * accepted value with the archive end so its line reaches it. It returns false when the
     * bounds, filter, query or read fail.
     */
    boolean LoadArchValues()
    {
     if (!UpdateArchBounds())
      return false;
     
     int i;
     RtmTimeStamp start_ts = new RtmTimeStamp((int) sec0, 0);
     RtmTimeStamp end_ts = new RtmTimeStamp((int) sec1, 0);
     int readed;
     RtmAttrDesc old_vals[] = null;
     RtmDataTime avtimes[] = null;
     RtmAttrDesc old_times[] = null;
     // Room for n_points records per curve in one read: 500 points and 3 curves give 1500.
     int n_times = n_points*n_curves;

     if (old_vals == null)
     {
      old_vals = new RtmAttrDesc[n_curves];
      if (old_vals != null)
      for (i=0; i<n_curves; i++)
      {
       // attributes 10..25 are requested as attribute 0
       if (curves[i].m_attr < 10
           || curves[i].m_attr > 25)
        old_vals[i] = new RtmAttrDesc(curves[i].m_chan, curves[i].m_attr);
       else
        old_vals[i] =  new RtmAttrDesc(curves[i].m_chan, 0);
      
       if (old_vals[i] == null)
         return false;
      }
     }

     if (avtimes == null)
      avtimes = new RtmDataTime[n_times];

     if (old_times == null)
      old_times = new RtmAttrDesc[n_times];

     if (acurs == null || old_vals == null || avtimes == null ||
         old_times == null)
     {
       InvalBox(false);
       return true;
     }

     // read the curves values
     RtmDataTime last_times[] = new RtmDataTime[n_curves];
     RtmAttrDesc last_attrs[] = new RtmAttrDesc[n_curves];
 
     for (i=0; i<n_curves; i++)
     {
      // Buffer indices are reset so the archive data replaces what the curves held.
      curves[i].last_p = -1;
      curves[i].next_p = 0;
      last_times[i] = new RtmDataTime();
      last_attrs[i] = new RtmAttrDesc();
     }

     readed = 0;

     // try to read old values
     RtmObject iobj = m_sset.GetRtmObject();

     if (iobj != null)
     try
     {
      if (iobj.readArchiveAt(0, old_vals,
              start_ts, new RtmTimeStamp(), avtimes))
         readed = 1;
     }
     catch(Exception e)
     {
      System.err.println(e.getMessage());
      readed = 0;
      try
      {
         if (iobj.readArchiveAt(0, old_vals,
             start_ts, new RtmTimeStamp(), avtimes))
         	readed = 1;
      }
      catch(Exception e1)
      {
         System.err.println(e1.getMessage());
      }
     }

     if (readed > 0)
      for (i=0; i<n_curves; i++)
      {
       if (avtimes[i] == null) continue;
       if (curves[i].assignValue(old_vals[i], avtimes[i]))
       {
        // The first value is copied into last_times[i]'s own objects, since avtimes is passed
        // again to acurs.read.
        last_times[i].value.clone(avtimes[i].value);
        last_times[i].timestamp.setTime(avtimes[i].timestamp);
        last_attrs[i] = old_vals[i];
       }
      }

     readed = 0;

     // set filter for archive cursor
     try
     {
      // If setting the filter fails, the cursor is closed and recreated once before giving up.
      acurs.setFilter(1, old_vals);
     }
     // try to recreate archive cursor
     catch(Exception e)
     {
      try
      {
       acurs.close();
      }
      catch(Exception e2)
      {
       System.err.println(e2.getMessage());
      }

      acurs = m_sset.CreateArchCursor();
      try
      {
       acurs.setFilter(1, old_vals);
      }
      catch(Exception e2)
      {
       System.err.println(e.getMessage());
       return false;
      }
     }
     
     try
     {
      acurs.query(0, start_ts, end_ts);
     }
     catch(Exception e)
     {
      System.err.println(e.getMessage());
      return false;
     }

     try
     {
      readed = acurs.read(old_times, avtimes);
     }
     catch(Exception e1)
     {
      // A failing read is fatal only if it delivered no records.
      if (readed == 0)
          return false;
     }

     for (i=0; i<readed; i++)
     {
         int j;
         for (j=0; j<n_curves; j++)
         if (curves[j].assignValue(old_times[i], avtimes[i]))
         {
            last_times[j] = avtimes[i];
            last_attrs[j] = old_times[i];
         }
      }

     // extend the last known values to the archive end
     for (i=0; i<n_curves; i++)
		{
		 if (last_times[i] == null) continue;

       	 // Re-adding the last value at the archive end draws each curve flat up to the newest
       	 // archived time.
       	 last_times[i].timestamp.setTime(at_end);
         curves[i].assignValue(last_attrs[i], last_times[i]);
     	}

     old_vals = null;
     old_times = null;
     avtimes = null;
     last_times = null;

	 InvalBox(false);
     return true;
    }

   /**
    * Fills the column right of each pane with every curve's value at the cursor time, one line per
    * curve in that pane's order, which relies on analog curves coming first.
    */
   void DrawCursorVals(Graphics g)
   {
    if ((tr_type & TRT_HASVISIR) == 0)
     return;

    for (int i=0; i<2; i++)
    {
    if (pane_rc[i] != null)
    {
    Rectangle rc = getBounds();
    Rectangle pn_rc = pane_rc[i];

    rc.x = rc.x + rc.width - gap - crsinf_w;
    rc.width = crsinf_w;
    rc.y = pn_rc.y;
    rc.height = pn_rc.height;

    g.setClip(rc.x, rc.y, rc.width, rc.height);
    g.setColor(m_bkCol);
    g.fillRect(rc.x, rc.y, rc.width, rc.height);

    for (int j=0; j<n_curves; j++)
    {
        int yoffs;

        if (i == 0)
            yoffs = rc.y + fnt_full_h * (j+1);
        else
            yoffs = rc.y + fnt_full_h * (j+1-n_anlcurves);

        if (!((i == 0) && ((curves[j].bInfo & TrendCurve.ISHEX) == 0) ||
               (i == 1) && (curves[j].bInfo & TrendCurve.ISHEX) != 0))
            continue;

        String ascstr = curves[j].GetValForTime(curs_tst);

        g.setColor(curves[j].color);
        g.drawString(ascstr, rc.x, yoffs);
    }
    rc = null;
    pn_rc = null;
    }
   }
   }
   
   /**
    * With analog curves, selects the curve whose limits become vmin and vmax and repaints;
    * otherwise marks no active curve with -1.
    */
   void SetActiveCurve(int cindex)
   {
    if (n_anlcurves > 0)
    {
        this.i_curve = cindex;
        vmin = curves[i_curve].yMin;
        vmax = curves[i_curve].yMax;
        InvalBox(false);
    } else
    {
        this.i_curve = -1;
    }
   }
   
   /**
    * Repaints everything unless locked or hidden: background, time axis and grid, vertical axes
    * and labels, cursor time and values, then each pane's frame, curves and cursor, the caption,
    * and finally bevelled frames. Analog curves use vert_scale at level 0; discrete curves use
    * their row offset and scale 1.
    */
   public synchronized void Draw(Graphics g)
   {
   	if (m_locked || !isVisible()) return;
   
    Rectangle rc = getBounds();

    g.setColor(m_bkCol);
    g.fillRect(rc.x, rc.y, rc.width, rc.height);

    Font fm = null;
    if (Utils.use_fonts)
        g.setFont(fm=new Font(m_fontname, m_fontbold == 0 ? Font.BOLD : Font.PLAIN, m_fontsize));
    Rectangle cl_rc = g.getClipBounds();

    DrawTimeAxeVGrid(g);
    DrawVertAxeHGrid(g);
    DrawCursorTime(g);
    DrawCursorVals(g);
      
    if (pane_rc[0] != null)
    {
      g.setColor(m_fgCol);
      g.drawRect(pane_rc[0].x, pane_rc[0].y, pane_rc[0].width, pane_rc[0].height);

      for (int i=0; i < n_anlcurves; i++)
          curves[i].Draw(g, 0, sec0, sec1, pane_rc[0], 0, vert_scale);

      DrawCursor(g, 0);
    }

   if (pane_rc[1] != null)
   {
    g.setColor(m_fgCol);
    g.setClip(pane_rc[1].x, pane_rc[1].y,
         pane_rc[1].width, pane_rc[1].height+1);
    g.drawRect(pane_rc[1].x, pane_rc[1].y, pane_rc[1].width, pane_rc[1].height);

    for (int i=n_anlcurves; i < n_curves; i++)
     curves[i].Draw(g, 0, sec0, sec1, pane_rc[1],
         curves[i].y_offs - fnt_full_h / 2 - vscr_dsc_pos, 1);

    DrawCursor(g, 1);
   }

   if ((tr_type & TRT_HASCAPTION) != 0)
    if (name != null)
    {
      int desc = g.getFontMetrics().getDescent();
      g.drawString(name, rc.x+desc, rc.y + fnt_full_h);
    }

    // The drawing steps above change the clip, so the caller's clip is restored before the frames
    // are drawn.
    g.setClip(cl_rc);
   for (int i=0; i<2; i++)
    if (pane_rc[i] != null)
    {
     Rectangle cr = new Rectangle(pane_rc[i]);
     cr.height += 1;
     Utils.DrawFrame(g, cr, true, m_bkCol);
     cr = null;
    }
   
   Utils.DrawFrame(g, rc, false, m_bkCol);

   cl_rc = null;
   rc = null;
   g = null;
   fm = null;
  }
   
   public void UpdateAllTags(ItmTagSet ts)
   {

   }
   
   /**
    * On the first call after OnRun the window is moved inside minsec..maxsec keeping its width, so
    * minsec 5000 and a window 4000..4060 give 5000..5060. Then the scrollbar gets the window as
    * its visible amount and the mark spacing and window width as increments.
    */
   public void UpdateTimeSB()
   {
   	int min = (int) minsec;
   	int max = (int) maxsec;
   	
   	int scrb_pos = time_sbs.getValue();
    // To correct time axe
   	if (first_point)
   	{
   		if (sec0 < minsec)
    	{
    	 	long time_diff = sec1 - sec0;
    	 	sec0 = minsec;
    	 	sec1 = sec0 + time_diff;
	     	scrb_pos = (int) sec0;
   			if (IsVisible())
   				InvalBox(false);
       }

       if (sec1 > maxsec)
	   {
	     	long time_diff = sec1 - sec0;
    	 	sec1 = maxsec;
    	 	sec0 = sec1 - time_diff;
	     	scrb_pos = (int) sec0;
	   }
    }
    first_point = false;
    
    time_sbs.setValues(scrb_pos, (int) (sec1 - sec0), min, max);
    time_sbs.setUnitIncrement(tm_unit_inc);
    time_sbs.setBlockIncrement(tm_block_inc);
   }

   /**
    * Converts vert_shift from initial-range units to a curve's range: a curve spanning 1000 with
    * an initial range of 100 and a shift of 12.5 gives 125.
    */
   public double calcScaledShift (double max, double min)
    { return  (max - min) / (vmax0-vmin0) * vert_shift; }

   /**
    * Reads the archive's time bounds into at_beg and at_end and copies their seconds to minsec and
    * maxsec even when the read fails, keeping the earlier stamps then; returns whether the read
    * succeeded.
    */
   boolean UpdateArchBounds()
   {
    boolean rslt = false;

     // read the archive time bounds
     RtmObject iobj = m_sset.GetRtmObject();

     if (iobj != null)
     try
     {
       rslt = iobj.getArchiveTime(at_beg, at_end);
     }
     catch(Exception e)
     {
     }
     
     minsec = at_beg.sec;
     maxsec = at_end.sec;
     return rslt;
   }
}
