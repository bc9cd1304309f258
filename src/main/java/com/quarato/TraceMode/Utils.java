/*
 * Shared static helpers for the package: lenient number parsing that yields 0 on bad text, and
 * time formatting with the default date and time formats. It also keeps a global table of alarm
 * colors, AWT drawing helpers for clipped text, beveled frames and thick lines, and the arithmetic
 * that chooses round tick marks for an axis. All members are static, so the fonts, locale and
 * color table are shared by every caller.
 */
package com.quarato.TraceMode;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils 
{
 
 /**
  * Justification codes for DrawString; any other value, JT_LEFT included, draws from the left
  * edge.
  */
 static final int JT_LEFT = 0, JT_RIGHT = 1, JT_CENTER = 2;
 
 static final int  
      RT_A_VALUE = 0,
      RT_A_HARDWARE = 1,
      RT_A_INPUT = 2,
      RT_A_STATE = 3,
      RT_A_VALIDITY = 4,
      RT_A_PERIOD = 5,
      RT_A_TENDENCY = 6,
      RT_A_INTERVAL = 7,
      RT_A_ACTION = 8,
      RT_A_OUTPUT = 9,
      RT_A_BIT1 = 10,
      RT_A_BIT2 = 11,
      RT_A_BIT3 = 12,
      RT_A_BIT4 = 13,
      RT_A_BIT5 = 14,
      RT_A_BIT6 = 15,
      RT_A_BIT7 = 16,
      RT_A_BIT8 = 17,
      RT_A_BIT9 = 18,
      RT_A_BIT10 = 19,
      RT_A_BIT11 = 20,
      RT_A_BIT12 = 21,
      RT_A_BIT13 = 22,
      RT_A_BIT14 = 23,
      RT_A_BIT15 = 24,
      RT_A_BIT16 = 25,
      RT_A_HLIMIT = 26,
      RT_A_LLIMIT = 27,
      RT_A_HB_1 = 28,
      RT_A_LB_1 = 29,
      RT_A_HB_0 = 30,
      RT_A_LB_0 = 31,
      RT_A_HYST = 32,
      RT_A_MULT = 33,
      RT_A_DRIFT = 34,
      RT_A_APERTURE = 35,
      RT_A_PEAK = 36,
      RT_A_SMOOTH = 37,
      RT_A_SETBIT = 38,
      RT_A_INVBIT = 39,
      RT_A_CHKBIT = 40,
      RT_A_SIAD = 41,
      RT_A_REGIS = 42,
      RT_A_ALARM = 43,
      RT_A_ATTRS = 44,
      RT_A_TIMESTAMP = 45; 
      
  /* RTM tags */
 
 static final int 
 RTM_ATTR_CLASS_SESSION = 0x060000,
 RTM_ATTR_SESSION_SCREEN_RIGHTS = RTM_ATTR_CLASS_SESSION + 0x01,
 RTM_ATTR_SESSION_T_LAST_ALARM = RTM_ATTR_CLASS_SESSION + 0x02; 
	
/**
 * Format selectors for TimeToString.
 */
static final int TIME = 0, DATE = 1, DATETIME = 2;

 public static final int status_bar_height = 28;

 public static String def_font_name = "Dialog";
 public static boolean use_fonts = true;
 public static int def_font_size = 12;
 public static Locale _locale = null;

 static DateFormat dtf = DateFormat.getDateTimeInstance(),
  df = DateFormat.getDateInstance(),
  tf = DateFormat.getTimeInstance();
 
 /**
  * Five alarm classes with two colors each, indexed [class][0 or 1].
  */
 public static Color cols[][]= new Color[5][2];
 
 public static Resources resources_ = new Resources();


 public static void centerDlg(Dialog dl, int w, int h) {
   Dimension dm = dl.getToolkit().getScreenSize();
   // Places the top-left corner so that a w by h box would be centred; pack() then resizes the
   // dialog to its preferred size, so the final size may differ from w and h.
   dl.setBounds((dm.width  - w) / 2 , (dm.height - h) / 2, w, h);
   dl.pack();
   }
    
	
 public static int StrToInt(String numstr) { 
     int num = 0;
     // Text that does not parse gives 0, the same result as "0".
     try   { num = Integer.parseInt(numstr);  }
     catch (NumberFormatException exc) {return 0; }
     return num; 
     }
     
 public static void SetAlarmColor(int acl, int color, Color clr){
	// Calls with an out-of-range class or color index are ignored silently.
	if(acl >= 0 && acl < 5 && color >= 0 && color < 2) 
	    cols[acl][color] = clr; 
	}
	
 public static void InitDefAlarmColors() {
	cols[0][0] = Color.red; cols[0][1] = Color.white;
	cols[1][0] = Color.orange; cols[1][1] = Color.black;
	cols[2][0] = Color.yellow; cols[2][1] = Color.black;
	cols[3][0] = new Color (127,255,0); cols[3][1] = Color.black;
	cols[4][0] = new Color (255, 255, 0); cols[4][1] = Color.black;
	}
 
 static float StrToFloat(String numstr) {
     float num = 0;
     try   { num = Float.valueOf(numstr).floatValue();  }
     catch (NumberFormatException exc) {return 0; }
     return num;
     }
     
 static long StrToLong(String numstr) {
     long num = 0L;
     try   { num = Long.valueOf(numstr).longValue();  }
     catch (NumberFormatException exc) {return 0; }
     return num;
     }
      
 static Color StrToColor(String clrstr) {
	return Color.decode(clrstr); 		
 }
 

 static public String TimeToString(int atime, int defer, int format) { 
	  Date tme = new Date();
	  // atime counts seconds, so it is scaled to milliseconds for Date.
	  tme.setTime(1000L * atime);
	 
	 String res = null;
	 // A format other than TIME, DATE or DATETIME returns null.
	 switch(format) {
	  case TIME: res = tf.format(tme); break;
	  case DATETIME: res = dtf.format(tme); break;
	  case DATE: res = df.format(tme);  break;
	  }
	 return res;
	}

 static int StrToIntHex(String numstr) { 
	     int num = 0;
	     try   { num = Integer.parseInt(numstr, 16);  }
	     catch (NumberFormatException exc) {return 0; }
	     return num; 
	}
 
 public static void DrawString(Graphics gg, Rectangle anrect, String strs,
  int justification) {
    Rectangle prevClip = gg.getClipBounds();
    Rectangle cliprc = anrect;
    // Clip to the intersection of the current clip and our rect
    if (prevClip != null) cliprc = anrect.intersection(prevClip);
    gg.setClip(cliprc.x, cliprc.y, cliprc.width, cliprc.height);
    FontMetrics fm = gg.getFontMetrics();
    int spl = 0, st = 0, desc =  fm.getDescent();    
    int asc = fm.getAscent();    
    // When the full font height fits, the baseline sits one descent above the bottom edge;
    // otherwise it sits on the bottom edge, so descenders are clipped.
    if(fm.getHeight() <= anrect.height)
	    st = desc;
    else st = 0;
    if(justification == JT_CENTER) 
        spl = (anrect.width - fm.stringWidth(strs)) / 2;
    else if(justification == JT_RIGHT)
       spl = anrect.width - fm.stringWidth(strs);
    // Text wider than the rectangle starts at the left edge instead of moving left past it.
    if(spl < 0) spl = 0;
    gg.drawString(strs, spl + anrect.x, anrect.y + anrect.height - st);

    strs = null; fm = null;
    // The caller's clip is put back, or none when there was none.
    if(prevClip != null) gg.setClip(prevClip.x, prevClip.y, prevClip.width, 
     prevClip.height);
    else gg.setClip(null);
   } 
   
 public static void DrawFrame(Graphics gg, Rectangle rc, boolean def_side, 
  Color frame_color) {
    Color bright = null, dark = null;
	if (frame_color != null) {
	  bright = frame_color.brighter();
	  dark = frame_color.darker();
	  } 
      else {
	bright = SystemColor.controlLtHighlight;
	dark = SystemColor.controlShadow;
	}
      // With def_side true the top and left edges are dark and the bottom and right are bright,
      // and with false the colors swap; the bright and dark colors come from frame_color, or from
      // system colors when it is null.
      if (def_side) gg.setColor(dark);  
      else gg.setColor(bright);
      gg.drawLine(rc.x, rc.y + rc.height - 1, rc.x, rc.y);
      gg.drawLine(rc.x, rc.y, rc.x + rc.width - 1, rc.y);
      if (def_side) gg.setColor(bright); 
      else gg.setColor(dark);
      gg.drawLine(rc.x, rc.y + rc.height - 1, rc.x + rc.width - 1, 
       rc.y + rc.height - 1);
      gg.drawLine(rc.x + rc.width - 1, rc.y + rc.height - 1, rc.x + rc.width -
       1, rc.y);
     bright = null; dark = null;
     }  
     
  public static void DrawThickLine(Graphics gg, int xs, int ys, int xf, int yf,
  int thic) {
   int nshi2 = 0;
    // Only horizontal or vertical lines with thickness above 1 are thickened; diagonal lines and
    // thickness 0 or 1 draw a single line.
    if((xs == xf || yf == ys) && thic != 0 && thic != 1) { 
      if(ys == yf) {
       for(int i = 0; i < thic; i ++) {
       gg.drawLine(xs, ys + nshi2, xf, ys + nshi2); 
       // Offsets alternate around the original line as 0, -1, 1, -2, 2 and so on; thickness 3
       // draws at offsets 0, -1 and 1.
       if(nshi2 >= 0) nshi2 ++;
       nshi2 = -nshi2; 
     }
      } 
       else if(xf == xs) {
       for(int i = 0; i < thic; i ++) {
 	 gg.drawLine(xs + nshi2, ys, xs + nshi2, yf); 
	 if(nshi2 >= 0) nshi2 ++;
	 nshi2 = -nshi2;
 	 }       }
      } else gg.drawLine(xs, ys, xf, yf);
    } 
  
    
 public static void SetLocale(Locale loc) { 	
 	_locale = loc;
	}
  
 
 static Font getDefFont(boolean isbold) {
   if(isbold)
      return ( new Font(def_font_name, Font.BOLD, def_font_size));
   else
      return ( new Font(def_font_name, Font.PLAIN, def_font_size));
    }
 
  
 /**
   Splits value into a signed mantissa in ret[0] and returns its
   decimal exponent.
 */
    
  static int ToExpFormD(double value, double[] ret) {
  double valx; long val_sign;
  int neg_pow = 0; int pos_pow = 0; int exp = 0;
  // Worked example: -345 is divided twice to give 3.45, so the method returns 2 with ret[0] =
  // -3.45; 0.05 is multiplied twice to give 5, so it returns -2 with ret[0] = 5.
  if (value == 0.d) {exp = 0; ret[0] = 0.d; }
  else { 
    val_sign = Math.round(value / Math.abs(value)); 
    value = Math.abs(value);
    if(value >= 10.0) { 
       while(true) { pos_pow++; value /= 10.0; 
	   if(value < 10.0) break;} exp = pos_pow;
     } else if (value < 1.d) {
       while(true) { neg_pow++; value *= 10.0;
	 if(value >= 1.d) break;} exp = - neg_pow;
	} else exp = 0;
   valx = value  * val_sign; ret[0] = valx; }
  return(exp); }


 /**
  Routine get an start and final number of the range for drawing as
  whole numbers in the same exponent format.
  mfmt[0] - is lower (start of the range), mfmt[1] - markers dist.
 */
  static boolean GetAxeMarksD(double axstart, double axfinng, int dotcount, int 
   maxd, double[] mfmt) {
  // A range that is empty or reversed, or a dotcount above maxd, is rejected at once.
  if(axstart >= axfinng || (dotcount > maxd)) return(false);
  double[] resformat = new double[1]; 
  // Step factors are tried from coarse to fine within each power of ten.
  double[] fctr = {5.d, 2.d, 1.d}; 
  boolean b_found = false;
  // After every factor fails, the loop alternately raises maxd and lowers dotcount, which is never
  // taken below 1, and then restarts the search.
  int widen = 1; // 1 - next failure raises maxd, 0 - next failure lowers dotcount
  long exp_f = ToExpFormD(axfinng, resformat);
  double fmax = resformat[0];
  long exp_s = ToExpFormD(axstart, resformat);
  // The larger exponent of the two ends is where the trial step sizes begin.
  long dif_exp = Math.max(exp_f, exp_s);

  search: while(true) {
    // The rounded end must lie above this point; for 0 to 100 with dotcount 5 it is 100 / 5 * 4 =
    // 80.
    double lowest = (axfinng - axstart) / dotcount * (dotcount - 1) + axstart;
    int h = 0;
    while(true) { // factor index
      long order_down = 0L;
      while(true) { // order below the highest exponent
        // order_down makes the step smaller by one power of ten on each pass, in units of the
        // end's mantissa.
        double q_f = fctr[h] * Math.pow(10.d, dif_exp - order_down);
        int rr;
        double st2;
        if(dif_exp >= 0) {
          // rr is the number of whole steps of this size that fit in the range, and st2 is the
          // end's mantissa rounded down to a multiple of the step.
          rr = (int) ((axfinng - axstart) / (q_f * Math.pow(10.d, exp_f)));
          st2 = Math.floor(fmax / q_f) * q_f;
          }
        else {
          rr = (int) ((axfinng - axstart) / q_f);
          st2 = Math.floor(fmax * Math.pow(10.d, dif_exp) / q_f) * q_f
           / Math.pow(10.d, dif_exp);
          }
        // Scales the rounded mantissa back to axis units; this value, not axstart, is what goes
        // into mfmt[0].
        double res_start = st2 * Math.pow(10.d, exp_f);
        if(res_start > lowest && rr >= dotcount) {
          double step = q_f * Math.pow(10.d, exp_f);
          // If the step count is within dotcount to maxd, the result is kept; otherwise the code
          // moves to the next factor, and order_down starts again at 0.
          if(rr >= dotcount && rr <= maxd) {
            mfmt[0] = res_start; mfmt[1] = step;
            b_found = true;
            }
          else if(++h < 3) break;
          if(b_found) {
            mfmt[0] = res_start;
            // When the highest exponent is negative, the step is returned without the exp_f scale.
            if(dif_exp < 0) step /= Math.pow(10.d, exp_f);
            mfmt[1] = step;
            return(b_found);
            }
          if(widen == 0) {
            if(dotcount > 1) dotcount --;
            widen = 1;
            continue search;
            }
          maxd ++;
          widen = 0;
          continue search;
          }
        order_down ++;
        }
      }
    }
 }

 
}
