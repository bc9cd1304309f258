/*
 * Rectangle item drawn either as a polygon through its transformed m_coords or as m_width nested
 * outlines inside its bounds. When the fill-style attribute is non-zero, the shape is first filled
 * with the background colour.
 */
package com.quarato.TraceMode;

import java.awt.Graphics;
import java.awt.Rectangle;

public class Rect extends CVisStatIt
	{
	public byte m_fill_style = 0;
	
	public void LoadAttr(String attrname, String attrvalue) 
		{
		if (attrname.equals(_fill_style_tag))
			m_fill_style = (byte)Utils.StrToInt(attrvalue);
		else
			super.LoadAttr(attrname, attrvalue);
		}
		
	public void Draw(Graphics g)
		{
		if (m_locked || !isVisible())
			return;
		int i;
		if (m_coords != null)
			{
			int n = m_coords_size / 2;
			int[] x = new int[n];
			int[] y = new int[n];
			for (i = 0; i < n; i++)
				{
				x[i] = (int)m_coords[2 * i];
				y[i] = (int)m_coords[2 * i + 1];
				}
			if (m_fill_style != 0)
				{
				g.setColor(m_bkCol);
				g.fillPolygon(x, y, n);
				}
			g.setColor(m_fgCol);
			g.drawPolygon(x, y, n);
			x = null;
			y = null;
			}
		else
			{
			Rectangle r = super.getBounds();
			if (m_fill_style != 0)
				{
				g.setColor(m_bkCol);
				g.fillRect(r.x, r.y, r.width, r.height);
				}
			g.setColor(m_fgCol);
			// Each pass draws one pixel further inward, so an m_width of 3 gives three nested
			// outlines.
			for (i = 0; i < m_width; i++)
				g.drawRect(r.x+i, r.y+i, r.width - 2*i, r.height - 2*i);
			r = null;
			}
		}
		
	public synchronized void OnLoadComplete(ItmScreen scr)
		{
		if (m_width > 0)
			{
			Rectangle r = getBounds();
			// Grows the bounds to hold the outline. An m_width of 4 moves x and y back by 2 and
			// adds 3 to the width and height.
			int s2 = m_width / 2;
			r.x -= s2;
			r.width += m_width - 1;
			r.y -= s2;
			r.height += m_width - 1;
			setBounds(r.x, r.y, r.width, r.height);
			r = null;
			}
		super.OnLoadComplete(scr);
		}
	}
