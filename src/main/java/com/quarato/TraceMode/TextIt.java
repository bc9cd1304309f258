package com.quarato.TraceMode;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
* TextIt item is just a single text field
* Attributes:
* <ul>
* <li>text_pres \(0 \(float\) 1 \(hex\) 2 \(name\) 3 \(unit\) 4 \(date\) 5 \(time\)\) determines the type of presentation
* <li>justify - justify type (TXTJUST_SS, TXTJUST_SC, TXTJUST_SE, TXTJUST_CS, \
								TXTJUST_CC, TXTJUST_CE, TXTJUST_ES, TXTJUST_EC, TXTJUST_EE)
* <li>float_num_intpart - integer part size for float (maximum of digits before decimal point)
* <li>float_num_fractpart - fractional part of float
* <li>range_checked
* <li>low_col
* <li>high_col
* <li>range_blink
* <li>range_blink_col
* </ul>
*/
public class TextIt extends CVisItem
{
// Kinds of presentation
	public static final int TXT_FLOAT		= 0;
	public static final int TXT_HEX			= 1;
	public static final int TXT_NAME		= 2;
	public static final int TXT_UNIT		= 3;
	public static final int TXT_DATE		= 4;
	public static final int TXT_TIME		= 5;
	public static final int TXT_ARCTIME	= 6;
	public static final int TXT_CODE = 7;
	public static final int TXT_UNISIGNAL = 8;

	int just_t = 0;

	// manage limit colors
	Color m_blc = Color.blue;
	Color m_lowc = Color.blue;
	Color m_highc = Color.blue;

	/**
	 * Current colors used by Draw, switched by UpdateColors for range and blink state.
	 */
	Color m_active_fg = m_fgCol;
	Color m_active_bk = m_bkCol;

	boolean m_bln = false;
	boolean m_checkb = false;
	int m_kind = TXT_FLOAT;
	DecimalFormat m_nfrm = null;
	CTag m_interv = null;
	/**
	 * Range level from the channel's range attribute; -1 until a value arrives.
	 */
	int i_range = -1;
	boolean in_blink = false;
	/**
	 * Set during Draw so the work thread does not toggle blink colors mid-paint.
	 */
	boolean m_drawing = false;

	String m_str = null;

	/**
	 * False while the static string could not be fetched, so the work thread keeps retrying it.
	 */
	boolean str_updated = true;

	/**
	* loads attributes that are specific for TextIt class and overriden
	* base class method Loader.LoadAttr
	*/
	public void LoadAttr(String attr, String val)
	{
		if (attr.equals(Loader._dtxt_pres))
		{
			m_kind = Utils.StrToInt(val);
		} else if (attr.equals(Loader._ranged_tag))
		{
			m_checkb = (Utils.StrToInt(val)) != 0;
		} else if (attr.equals(Loader._low_col_tag))
		{
			m_lowc = Utils.StrToColor(val);
		} else if (attr.equals(Loader._high_col_tag))
		{
			m_highc = Utils.StrToColor(val);
		} else if (attr.equals(Loader._range_blink_tag))
		{
			m_bln = Utils.StrToInt(val)!=0;
		} else if (attr.equals(Loader._range_blink_col_tag))
		{
			m_blc = Utils.StrToColor(val);
		} else if (attr.equals(Loader._intr_tag))
		{
			// Format is built when the integer-part tag is read with '.' as decimal separator; the
			// fraction tag must come after it, or m_nfrm is still null there.
			m_nfrm = new DecimalFormat();
			DecimalFormatSymbols dfs;

			dfs = m_nfrm.getDecimalFormatSymbols();
			dfs.setDecimalSeparator('.');
			m_nfrm.setDecimalFormatSymbols(dfs);

			m_nfrm.setMaximumIntegerDigits(Utils.StrToInt(val));
			m_nfrm.setMinimumIntegerDigits(1);
		} else if (attr.equals(Loader._frct_tag))
		{
			m_nfrm.setMaximumFractionDigits(Utils.StrToInt(val));
			m_nfrm.setMinimumFractionDigits(Utils.StrToInt(val));

		} else if (attr.equals(Loader._justify_tag))
		{
			just_t = Utils.StrToInt(val);
		} else
		{
			super.LoadAttr(attr, val);
		}
	}

	/**
	* connect channel and send request for initial value
	*/
	public void ConnectTags(ItmTagSet ts, boolean stat_trans)
	{
		// Channels are connected only in the static transition pass.
		if (!stat_trans) return;
		super.ConnectTags(ts, stat_trans);

		switch (m_kind)
		{
			// Name, unit, code and signal text is static channel info, read once instead of
			// subscribing to values.
			case TXT_NAME:
			case TXT_UNIT:
			case TXT_CODE:
			case TXT_UNISIGNAL:
				UpdateString();
				break;
			default:
				m_tag_ref = ts.AdviseToTag(m_chan_id, m_attr_id, this);
				break;
		}
		if (m_checkb)
		{
			// attribute that gives the range of the value
			m_interv = ts.AdviseToTag(m_chan_id, 7, this);
		}

	}

	/**
	* reset text representation: update static strings, or range colors
	* and blinking state
	*/
	public synchronized void OnRun(boolean ison)
	{
		super.OnRun(ison);
		switch (m_kind)
		{
			case TXT_NAME:
			case TXT_UNIT:
			case TXT_CODE:
			case TXT_UNISIGNAL:
				UpdateString();
				break;
			default:
				UpdateColors();
				if (!m_bln) break;
				if (ison) {in_blink = false; m_ackned = false;}
				UpdateColors();
		}
	}

	/**
	* go to next step of continuous interation
	* force back colors blinking if in alarm mode
	* continuous refresh of semi-transparent items
	*/
	public boolean OnWorkThread()
	{
		if (m_host == null) return true;

		// Date and clock text change by themselves, so they are redrawn every tick; attribute 45
		// shows channel time instead.
		if (m_kind == TXT_TIME && m_attr_id != 45 || m_kind == TXT_DATE)
		{
			if (!m_transp)
			onDynRedraw(); else InvalBox(true);
		}

		if (!str_updated) {UpdateString(); if (str_updated) onDynRedraw();}

		// Blinking runs only while the value is out of range (i_range > 0) and not acknowledged.
		if (m_bln && i_range > 0 && !m_ackned && !m_drawing)
		{
			in_blink = !in_blink;
			UpdateColors();
			onDynRedraw();
		}

		return true;
	}


	/** Redefine painting of text label
	* @param g current graphics environment
	*/
	public void Draw(Graphics g)
	{
		String outs = "";
		Font saved_fnt, cur_fnt;
		Rectangle rc;
		Rectangle clip_rect;

		if (!isVisible() || m_locked) return;
		m_drawing = true;
		saved_fnt = null;
		cur_fnt = null;
		if (Utils.use_fonts)
		{
			saved_fnt = g.getFont();

			cur_fnt = MakeFont(m_fontname, (m_fontbold != 0), m_fontitalic, m_fontsize, 0);
			// If no font can be made, m_drawing stays true and blinking stops until the next full
			// Draw.
			if (cur_fnt == null) return;

			g.setFont(cur_fnt);
		}

		rc = getBounds();	// coordinates of destination rectngle for text
		if (!m_transp)
		{
			g.setColor(m_active_bk);
			g.fillRect(rc.x, rc.y, rc.width, rc.height);
		}
		g.setColor(m_active_fg);
		switch (m_kind)	// discrimnate presentation mode
		{
			case TXT_FLOAT:
				if (m_tag_ref == null) break;
				// A mask of 0xFFFF means the whole value is shown; any other mask shows only the
				// masked bits.
				if (m_mask == 0xFFFF)
				{
					if (m_nfrm != null) {outs = m_nfrm.format(m_tag_ref.getFloat(true)); }
					else
					outs = m_tag_ref.getString();
				} else {outs = String.valueOf(FetchValByMask((int)m_tag_ref.getFloat(true)));}
				break;
			case TXT_HEX:
				if (m_tag_ref == null) break;
				if (m_tag_ref.IsFloat())
				{
					if (m_mask == 0xFFFF){ outs = Integer.toString((int)m_tag_ref.getFloat(true), 16); }
					else
					{
						outs = Integer.toString(FetchValByMask((int)m_tag_ref.getFloat(true)), 16);
					}

				}
				else
				{
					if (m_mask == 0xFFFF) outs = m_tag_ref.getStringHex();
					else outs = Integer.toString(FetchValByMask((int)m_tag_ref.getFloat(true)), 16);
				}

				break;
			case TXT_NAME:
			case TXT_UNIT:
			case TXT_CODE:
			case TXT_UNISIGNAL:
					// While the screen is not running, the static text is fetched again on each
					// paint.
					if (m_str == null || m_str.length() == 0 || !m_sset.IsRun())
					{
						UpdateString();
					}
					outs = m_str;
				break;
			case TXT_DATE:
				outs = m_sset.GetCurDate();
				break;
			case TXT_TIME:
				if (m_attr_id == 45) outs = m_tag_ref.getString();else
				outs = m_sset.GetCurTime();
				break;
		}
		if (outs != null)
		{
			clip_rect = g.getClipBounds();
			g.setClip(rc.x, rc.y, rc.width, rc.height);
			Utils.DrawString(g, rc, outs, just_t);
			if (clip_rect != null)
			{
				g.setClip(clip_rect.x, clip_rect.y, clip_rect.width, clip_rect.height);
			}
			else g.setClip(null);
			clip_rect = null;
		}
		// restore graphics
		if (Utils.use_fonts)
		{
			if (m_fontsize != 0) g.setFont(saved_fnt);
			saved_fnt = null;
			cur_fnt = null;
		}
		rc = null;
		saved_fnt = null;
		m_drawing = false;
	}

	/**
	* set free motion
	*/
	public TextIt()
	{
		transf_mask = TRMASK_MOVE|TRMASK_SCALE;
	}


	/**
	* update static string ( name, unit, ... )
	*/
	void UpdateString()
	{
		if (!IsContStatic()) return;
		// str_updated stays false when the tag set or the string is unavailable, so OnWorkThread
		// retries.
		if (m_str == null) m_str = new String();
		String res;
		ItmTagSet ts;

		str_updated = false;

		ts = m_sset.GetTagSet();
		if (ts != null)
		{
			switch (m_kind)
			{
				case TXT_NAME:
					res = ts.GetChanName(m_chan_id);
					if (res != null) {str_updated = true; m_str = res; }
					res = null;
					break;
				case TXT_UNIT:
					res = ts.GetChanUnit(m_chan_id);
					if (res != null) {str_updated = true; m_str = res; }
					res = null;
					break;
				case TXT_CODE:
					res = ts.GetChanCode(m_chan_id);
					if (res != null) {str_updated = true; m_str = res; }
					res = null;
					break;
				case TXT_UNISIGNAL:
					res = ts.GetChanUSig(m_chan_id);
					if (res != null) {str_updated = true; m_str = res; }
					res = null;
					break;
			}
		}
		ts = null;
		res = null;
	}

	/**
	* Override alarm state setting
	* Apply colors change for blinking efect
	*/
	public void SetAlarmState(boolean onoff)
	{
		super.SetAlarmState(onoff);
		if (!m_bln) return;

		// Ignored until a range value has arrived.
		if (i_range < 0) return;
		in_blink = false;
		UpdateColors();
		InvalBox(false);

	}

	/**
	* receive new channels value. Update all visual stuff
	* according to new value
	* Update range checking colors according to new levels
	*/
	public void OnTagChanged(CTag tag)
	{
		if (tag == m_tag_ref)
		{
			if (!IsVisible()) return;
			if (!m_transp)
			{
				super.OnTagChanged(tag);
			} else InvalBox(true);
		} else
		{
			if (tag == m_interv)
			{
				i_range = tag.getInteger(true);
				// Only a real change of the range level recolors and restarts the alarm state.
				if (tag.is_changed)
				{
					UpdateColors();
					if (!m_bln) {if (!m_transp) super.OnTagChanged(tag); else
						{ if (IsVisible()) InvalBox(true);}
					} else
					{
						// Logic of blinking for i_range :
						//		0 means norm, it is out of alarm-call
						//		others need acknowledge
						switch (i_range)
						{
							// Level 0 is the normal range; any other level needs acknowledgment.
							case 0: SetAlarmState(true); break;
							default: SetAlarmState(false);
						}
						if (IsVisible()) InvalBox(m_transp);
					}

				}
			}
		}
	}

	boolean IsContStatic()
	{
		return m_kind == TXT_NAME || m_kind == TXT_UNIT || m_kind == TXT_CODE || m_kind == TXT_UNISIGNAL;
	}

	void UpdateColors()
	{
		if (!m_checkb)
		{
			m_active_fg = m_fgCol;
			m_active_bk = m_bkCol;
			return;
		}

		if (in_blink) m_active_bk = m_blc; else
		m_active_bk = m_bkCol;

		// Levels 1-2 use the low color, 3-6 the high color, and 0 or unknown levels the normal
		// color.
		switch (i_range)
		{
			case 0:
				m_active_fg = m_fgCol;
				break;
			case 1:
			case 2:
				m_active_fg = m_lowc;
				break;
			case 3:
			case 4:
			case 5:
			case 6:
				m_active_fg = m_highc;
				break;
			default:
				m_active_fg = m_fgCol;
				break;
		}
	}

	/**
	* update colors before the window is created
	*/
	public void CreateWnd(Container host, CPicSite site)
	{
		UpdateColors();
		super.CreateWnd(host, site);
	}

	/**
	* Rebind static-content items to the channel of the new tag,
	* other kinds use the default replacement
	*/
	public void ReplaceTag(CTag oldt, CTag newt)
	{
		if (IsContStatic())
		{
			RebindActors(m_chan_id, newt);
			// The channel id follows the new tag so later UpdateString calls read its name, unit
			// or code.
			m_chan_id = newt.GetChanId();

			UpdateString();
			InvalBox(false);
		} else
		{
			super.ReplaceTag(oldt, newt);
		}
	}

}
