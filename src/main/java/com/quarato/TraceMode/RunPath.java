package com.quarato.TraceMode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
* RunPath implements a line with special blinking line pattern
* on it.
* Attributes:
* <ul>
* <li>pars[0] length of pattern chunk
* <li>pars[1] number of unlit chunks for one lit chunk
* <li>pars[2] id of slave visual item
* </ul>
*/

public class RunPath extends CVisItem
{

	protected	CVisStatIt pi = null;
	protected	int slave_id = -1;

	int m_line_len = 5;
	int m_ratio = 2;

	int	phase;
	int	counter;

	int	ival;


	/**
	* load attributes overrides Loader method
	*/
	public void LoadAttr(String attr, String val)
	{
		if (attr.equals(Loader._length_tag))
		{
			m_line_len = Utils.StrToInt(val);
		} else if (attr.equals(Loader._ratio_tag))
		{
			m_ratio = Utils.StrToInt(val);
		} else if (attr.equals(Loader._slave_id_tag))
		{
			slave_id = Utils.StrToInt(val);
		} else
		{
			super.LoadAttr(attr, val);
		}

	}

	/**
	* reset blinking phase and counter
	*/
	public synchronized void OnRun(boolean ison)
	{
		super.OnRun(ison);
		if (pi != null) pi.OnRun(ison);
		// Restarting the pattern from phase 0 each time run state changes.
		phase = 0;
		counter = 0;
	}

	/**
	* Refresh the state, perform blinking...
	*/

	public boolean OnWorkThread()
	{
		if (pi != null && m_tag_ref != null)
		{
			// Interval zero means a plain line, so there is nothing to animate.
			if (ival == 0) return true;
			counter++;
			// ival counts work-thread ticks between pattern shifts; with ival 3 the pattern moves
			// on every third tick.
			if (counter >= ival)
			{
				counter = 0;
				phase++;
				// phase stays in 0..m_ratio-1; m_ratio of zero throws ArithmeticException here.
				phase %= m_ratio;
				Redraw();
			}
		}
		return true;
	}

	/**
	* draw a line with blinking pattern using current drawing line style
	* @param g drawing envoronment
	* @param x1, y1, x2, y2 starting and ending line coordinates
	*/
	void DrawStripedLine(Graphics g, int x1, int y1, int x2, int y2)
	{
		int steps, cur_x, cur_y, prev_x, prev_y;
		int cnt, cur_ph;
		Color col;
		// Number of pattern chunks along the segment: a 100-pixel segment with m_line_len 5 gives
		// 20 chunks; m_line_len of zero throws ArithmeticException here.
		steps = (int)Math.abs(Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1)))/(m_line_len);


		// A segment too short to hold one lit chunk plus its unlit chunks is not drawn at all.
		if (steps < m_ratio+1) return;

		cur_x = cur_y = 0;
		// Drawing walks from the end point (x2,y2) back toward (x1,y1), so the pattern moves by
		// the phase offset of the first chunk.
		prev_x = x2;
		prev_y = y2;

		col = null;
		for (cnt=0; cnt < steps; )
		{
			cur_ph = phase;

			if (cnt == 0)
			{
				if (ival == 0) col = m_bkCol; else
				if (phase != 0) {col = m_fgCol; cnt += m_ratio+1 - cur_ph;} else {col = m_bkCol; cnt++;}
				// Chunk boundary as a fraction cnt/steps of the way from (x2,y2) to (x1,y1); float
				// math keeps the rounding error per chunk under one pixel.
				cur_x = Math.round(x2 + (float)(x1-x2)*cnt/steps);
				cur_y = Math.round(y2 + (float)(y1-y2)*cnt/steps);

				g.setColor(col);
				g.drawLine(prev_x, prev_y, cur_x, cur_y);
				continue;
			}


			prev_x = cur_x; prev_y = cur_y;

			if (ival == 0) col = m_bkCol; else
			if (col != null && col.equals(m_fgCol)) {col = m_bkCol; cnt++;} else
			{col = m_fgCol; cnt+= m_ratio;}

			cur_x = Math.round(x2 + (float)(x1-x2)*cnt/steps);
			cur_y = Math.round(y2 + (float)(y1-y2)*cnt/steps);
			// come slowly to ending line coordinates, do not overshoot
			if (x2 > x1 && cur_x < x1) cur_x = x1;
			if (x2 < x1 && cur_x > x1) cur_x = x1;

			if (y2 > y1 && cur_y < y1) cur_y = y1;
			if (y2 < y1 && cur_y > y1) cur_y = y1;
			g.setColor(col);
			g.drawLine(prev_x, prev_y, cur_x, cur_y);
		}
		col = null;

	}


	/**
	* draw object
	* @param g drawing environment
	*/
	public void Draw(Graphics g)
	{
		int [][] p_pol_x;
		int [][] p_pol_y;
		int i, vert_num;
		// The slave item supplies the geometry, so nothing is drawn before OnLoadComplete binds it
		// or while a transform is in progress.
		if (m_locked || pi == null) return;
		if (!isVisible()) return;

		// extract vertices to local array
		p_pol_x = new int[1][];
		p_pol_y = new int[1][];

		vert_num = pi.GetPolyLine(p_pol_x, p_pol_y);
		if (p_pol_x[0] == null || p_pol_y[0] == null || vert_num == 0) return;


		if (ival != 0)
		{

			// Each consecutive vertex pair is one segment; a single vertex draws nothing.
			for (i=0; i < vert_num-1; i++)
			{
				DrawStripedLine(g, p_pol_x[0][i], p_pol_y[0][i], p_pol_x[0][i+1], p_pol_y[0][i+1]);
			}

		} else
		{
			g.setColor(m_fgCol);
			for (i=0; i < vert_num-1; i++)
			{
				g.drawLine(p_pol_x[0][i], p_pol_y[0][i], p_pol_x[0][i+1], p_pol_y[0][i+1]);
			}
		}
		p_pol_x[0] = null; p_pol_x = null;
		p_pol_y[0] = null; p_pol_y = null;
	}


	/**
	* set the visibility status
	* @param vis true the line is visible, false - not
	*/
	public void setVisible(boolean vis)
	{
		super.setVisible(vis);
		if (pi != null) pi.setVisible(vis);
	}


	public CVisStatIt IsNear(int x, int y) {return null;}

	/**
	* cancel previous transformation and do new one with data given
	* @param trans the transformer to use
	*/
	public void OnTransform(Transformer trans)
	{
		// Blocks Draw while the slave recomputes its coordinates.
		m_locked = true;
		if (pi != null) pi.OnTransform(trans);
		m_locked = false;
		InvalBox(true);
	}


	/**
	* receive new value of the channel; it sets the blinking interval,
	* zero means an ordinary line
	*/
	public void OnTagChanged(CTag tag)
	{
		if (pi == null) return;
		// The channel value is the blink interval in work-thread ticks.
		ival = m_tag_ref.getInteger(true);
		if (ival == 0)
		{
			// redraw once more ordinary line
			Redraw();
		}
	}

	/**
	* Just invalidates the rectangular box given
	* @param bklinked if true then linked box will be forced to be refreshed
	* @param rc the box area
	*/
	public void InvalBox(boolean bklinked, java.awt.Rectangle rc)
	{
		if (pi != null) pi.InvalBox(bklinked, rc);
	}

	/**
	* Just invalidates the ordinary box
	*/
	public void InvalBox(boolean bklinked)
	{
		if (pi != null) pi.InvalBox(bklinked);
	}


	/**
	* Just initialize the working coordinates of points in the slave item given
	* Transformation matrix in slave device must be set for transformed
	* working coordinates to be calculated properly
	*/
	public void InitWorkCoords(Transformer t)
	{
		if (pi != null)
		{
			if (t != null) pi.InitWorkCoords(t); else
			if (m_trans != null) pi.InitWorkCoords(m_trans);
		}
	}

	/**
	* This method is called when all items in this screen are in their place
	* and ready for operation
	*/
	public synchronized void OnLoadComplete(ItmScreen scr)
	{
		if (scr != null)
		{
			// Takes over the slave item by index and locks it, so the slave stops drawing itself
			// and only this item paints its polyline.
			pi = scr.FindElemByIndex(slave_id);
			pi.m_locked = true;
		}
		super.OnLoadComplete(scr);
	}

	/**
	* Calculate bounding box of visual item
	*/
	public Rectangle getBounds()
	{
		// Bounds come from the slave; null until OnLoadComplete has run.
		if (pi != null) return pi.getBounds(); else return null;
	}
}
