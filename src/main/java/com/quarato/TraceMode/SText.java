package com.quarato.TraceMode;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

/**
* SText implements a visual item - the static text.
* Attributes:
* <ul>
* <li>str_{n} each line of text to be displayed may take form "str_1=..."
* <li>just_type - justify type - how to justify the text within the
	inner area of this text box(TXTJUST_SS, TXTJUST_SC, TXTJUST_SE, TXTJUST_CS, \
								TXTJUST_CC, TXTJUST_CE, TXTJUST_ES, TXTJUST_EC, TXTJUST_EE)
* </ul>
*/

public class SText extends CVisStatIt
{
	Vector lines = new Vector(1, 1);
	int just_t = 0;

	/**
	* load text lines and justify type
	*/
	public void LoadAttr(String attr, String val)
	{
		if (attr.startsWith(Loader._str_tag))
		{
			// Lines are shown in the order their attributes are loaded, not by the number in the
			// tag name.
			lines.addElement(new String(val));
		} else if (attr.equals(Loader._justify_tag))
		{
			just_t = Utils.StrToInt(val);
		} else
		{
			super.LoadAttr(attr, val);
		}
	}

	/**
	* draw this item using familiar graphics environment g
	* @param g graphics drawing environment
	* @see CPicSite
	*/
	public void Draw(Graphics g)
	{
		Rectangle rc;
		FontMetrics fm;
		int i;
		Font saved_fnt, cur_fnt;
		Rectangle clip_rect;

		// An item with no lines, or one locked for transformation, draws nothing.
		if (lines.size() == 0 || m_locked) return;

		if (!isVisible()) return;

		saved_fnt = null;
		cur_fnt = null;

		if (Utils.use_fonts)
		{
			saved_fnt = g.getFont();

			cur_fnt = MakeFont(m_fontname, (m_fontbold != 0), m_fontitalic, m_fontsize, 0);
			// Drawing is skipped entirely when the requested font cannot be made.
			if (cur_fnt == null) return;
			g.setFont(cur_fnt);
		}

		g.setColor(m_fgCol);

		rc = getBounds();	// coordinates of destination rectngle for text
		clip_rect = g.getClipBounds();
		// Text is clipped to the item box so long lines do not spill over neighbours.
		g.setClip(rc.x, rc.y, rc.width, rc.height);

		fm = g.getFontMetrics();
		// rc becomes a one-line band that steps down by the font height for each line.
		rc.height = fm.getHeight();

		for (i=0; i < lines.size(); i++)
		{
			Utils.DrawString(g, rc, (String)lines.elementAt(i), just_t);
			rc.y += rc.height;
		}

		// Restores the caller's clip, or none if the caller had none.
		if (clip_rect != null)
		{
			g.setClip(clip_rect.x, clip_rect.y, clip_rect.width, clip_rect.height);
		}
		else g.setClip(null);
		clip_rect = null;

		if (Utils.use_fonts)
		{
			// With font size zero the caller's font is treated as the one in use, so it is not put
			// back.
			if (m_fontsize != 0) g.setFont(saved_fnt);
			saved_fnt = null;
			cur_fnt = null;
		}
		rc = null;
		saved_fnt = null;
		fm = null;
	}

	/**
	* base constructor
	* set motion type to be fully free
	*/
	public SText()
	{
		super();
		transf_mask = TRMASK_MOVE|TRMASK_SCALE;
	}
}
