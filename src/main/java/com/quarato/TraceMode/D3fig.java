/*
 * Draws pseudo-3D shapes (cylinder, cone, ball, arc, tank, tablet, tube, valve) by stroking or
 * filling many nested outlines, each in a shade taken from d3col. LoadAttr fills the shape, edge,
 * orientation, direction and style fields. Draw then picks a rectangle and dispatches on
 * m_figtype. Every helper shrinks the rectangle it is given in place as it steps inward, so a
 * rectangle is spent after one call. DrawTank and DrawValve build their shapes from the ball,
 * cylinder and cone helpers, and DrawTank temporarily overwrites m_edge and m_vert.
 */
package com.quarato.TraceMode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class D3fig extends CVisStatIt
{
	public static final int D3_CYL		= 0;
	public static final int D3_CONE	= 1;
	public static final int D3_BALL	= 2;
	public static final int D3_ARC		= 3;
	public static final int D3_TANK	= 4;
	public static final int D3_TABLET	= 5;
	public static final int D3_TUBE	= 6;
	public static final int D3_ZASL	= 7;
		
	public static final int D3_NORMAL	= 0;
	public static final int D3_SECTION	= 2;
	public static final int D3_FLAT	= 5;

	int		m_figtype = 0;
	int		m_edge	= 0;			// type of dissected edge
	boolean m_vert	= false;		// vertical orientation
	int 	m_forward = 0;			// type of direction
	int		m_figstyle	= 0;		// style of figure color
	int		m_thickn	= 0;		// thickness of section of colored surfaces (percent)
	D3Color	d3col = new D3Color();	// colors for 3D effect
		
	/**
	 * Tube diameters in pixels, indexed by m_edge in DrawTube, so tubes need m_edge in the range
	 * 0..3.
	 */
	static int tube_widths[] = { 5, 8, 11, 14 };
		
	public D3fig()
	{
		super();
			
		transf_mask = TRMASK_MOVE|TRMASK_SCALE;	// move and scale are allowed
	}
	
	public void SetFgColor(Color fgcol)
	{
		super.SetFgColor(fgcol);			
		// Passes the colour on to d3col as well, so the shading base follows the foreground
		// colour.
		d3col.SetFgColor(fgcol);
	}
		
	public void Draw(Graphics g)
	{
		if (m_locked || !isVisible())
			return;
		Rectangle rc = null;
		if (m_coords != null) // if there is a set of coordinates
		{
			// Corner from m_coords[0] and [1], width from [4] minus [0], height from [3] minus
			// [1], so the array must hold at least five entries.
			rc = new Rectangle();
			rc.x = (int )m_coords[0];	
			rc.y = (int )m_coords[1];	
			rc.width = (int )(m_coords[4] - m_coords[0]);	
			rc.height = (int )(m_coords[3] - m_coords[1]);
		}
		else {rc = getBounds();}
			
		// An m_figtype outside 0..7 draws nothing.
		switch (m_figtype)
		{
		case D3_CYL	: DrawCyl(g, rc); break;
		case D3_CONE: DrawCone(g, rc, m_forward!=0); break;
		case D3_BALL: DrawBall(g, rc); break;
		case D3_ARC : DrawArc(g, rc); break;
		case D3_TANK: DrawTank(g, rc); break;
		case D3_TABLET: DrawTablet(g, rc); break;
		case D3_TUBE: DrawTube(g, rc); break;
		case D3_ZASL: DrawValve(g, rc); break;
		}
		rc = null;
	}
		
	public void LoadAttr(String tag, String val)
	{
		if (tag.equals(Loader._edge_tag))
		{
			m_edge = Utils.StrToInt(val);
		}
		else if (tag.equals(Loader._vert_tag))
		{
			m_vert = Utils.StrToInt(val)!=0;
		}
		else if (tag.equals(Loader._type_tag))
		{
			m_figtype = Utils.StrToInt(val);
		}
		else if (tag.equals(Loader._fg_col_tag))
		{
			super.LoadAttr(tag, val);
			// After the base class parses the colour, both the foreground and the current
			// background RGB are pushed into d3col, with true marking the foreground.
			int rgb = m_fgCol.getRGB();
			d3col.SetSubColor(true, rgb);	
			rgb = m_bkCol.getRGB();
			d3col.SetSubColor(false, rgb);
		}
		else if (tag.equals(Loader._style_tag))
		{
			m_figstyle = Utils.StrToInt(val);
			// The int cast applies before the multiply: style 2 gives (int)1.0*10=10, style 3
			// gives (int)1.9*10=10, style 4 gives (int)2.8*10=20 percent. Other styles leave
			// m_thickn unchanged.
			if (m_figstyle>=2 && m_figstyle<=4)
				m_thickn = (int )(0.9*(m_figstyle-2)+1)*10;
		}
			else if (tag.equals(Loader._forward_tag))
			{
				m_forward = Utils.StrToInt(val);
			}
		else
		{
			super.LoadAttr(tag, val);
		}
	}
		
	// flat or tablet
	void DrawTablet(Graphics g, Rectangle rc)
	{
		// The pass count comes from half the height, or half the width when the factor exceeds the
		// width. For example, 40x10 with m_edge 0 gives 5 passes; with m_edge 1 the factor 20
		// still fits, and the count doubles to 10 because the shape is wider than tall.
		int factor = rc.height;
		if (m_edge!=0)
			factor = rc.height * 2;
		boolean horiz_anyway = false;
		int number;
		if (factor > rc.width)
		{
			horiz_anyway = true;
			number = rc.width / 2;
		}
		else
			number = rc.height / 2;
			
		if (m_edge!=0 && rc.width>rc.height)
			number *= 2;
				
		int color = 0;

		for (int i=0; i<number; i++)
		{
			float cs = (float )i / number;	// color radiation
			// Inside the thickness band only pass 0 picks a colour (brightest, cs=1), and later
			// passes in the band reuse it, giving a solid rim. For example, with 10 passes and
			// m_thickn 20, passes 0 and 1 share that colour and shading resumes at cs 0.2.
			if (m_thickn>0 && cs<(m_thickn/100.0))	// if this is first path
			{
				if (i==0)
				{
					cs = 1;
					color = d3col.GetBrighter(cs);
				}
			}
			else
			{	
				color = d3col.GetBrighter(cs);
			}
			g.setColor(new Color(color));
			rc.x ++;
			rc.width -= 2;
			// Edge 0 shrinks from top and bottom, edge 1 moves only the top down, and edge 2 pulls
			// only the bottom up, keeping one side flat.
			switch (m_edge)
			{
			case 0: rc.y ++;
				rc.height -= 2; break;
			case 1: rc.y ++;
				rc.height --; break;
			case 2: rc.height --; break;
			}
			g.drawRect(rc.x, rc.y, rc.width, rc.height);
		}
		g = null;
	}
	
	void DrawArc(Graphics g, Rectangle rc)
	{
		int v	= rc.height / 2;
		int h	= rc.width / 2;
		int color = 0;
			
		// The clip is saved because clipRect only narrows it. m_edge picks the quadrant to keep: 0
		// top-right, 1 top-left, 2 bottom-left, 3 bottom-right.
		Rectangle clip_rc = g.getClipBounds();

		switch (m_edge)
		{
		case 0: g.clipRect(rc.x+h, rc.y, h, v); break;
		case 1: g.clipRect(rc.x, rc.y, h, v); break;
		case 2: g.clipRect(rc.x, rc.y+v, h, v+1); break;
		case 3: g.clipRect(rc.x+h, rc.y+v, h, v+1); break;
		}
			
		int step = 1;
		int number = v;
		// With a height of 40 (v=20), horizontal arcs take 10 passes and vertical ones
		// (int)(20*0.85)=17.
		if (m_vert==false)
			number /= 2;
		else
			number = (int )(number * 0.85);
		for (int k=0; k<number; k++)
		{
			float cs = (float )k / number;	// color radiation
			if (m_thickn>0 && k==0)
				color = d3col.GetBrighter(1);
			else
				color = d3col.GetBrighter(cs);
				
			g.setColor(new Color(color));
			g.drawOval(rc.x, rc.y, rc.width, rc.height);
			if (m_edge%2==0)
				g.drawOval(rc.x+1, rc.y+1, rc.width-1, rc.height-1);
			else if (m_edge==1)
				g.drawOval(rc.x, rc.y-1, rc.width, rc.height+1);
			else if (m_edge==3)
				g.drawOval(rc.x+1, rc.y+1, rc.width-1, rc.height-1);
			// On the first pass with a thickness set, the ovals jump inward by that percentage of
			// the pass count. For example, 10 passes at 20 percent step 2 pixels, and later passes
			// step 1.
			if (m_thickn>0 && k==0)
				step = (int )((m_thickn / 100.0) * number);
			else
				step = 1;
			rc.y += step;
			rc.height -= step * 2;
			rc.x += step;
			rc.width -= step * 2;
		}
		// Restores the saved clip so that later drawing is not confined to the quadrant.
		g.setClip(clip_rc.x, clip_rc.y, clip_rc.width, clip_rc.height);
		g = null;
	}
	
	void DrawTube(Graphics g, Rectangle rc)
	{
		int diam = tube_widths[m_edge];
		int x0 = 0, x1 = 0; 
		int y0 = 0, y1 = 0;
			
		int color;
		float cs = 0;
		// Directions 0 and 1 run the line corner to corner with their y ends swapped, and
		// successive lines are stacked downward. Directions 2 and 3 do the same with lines stacked
		// rightward, as selected by the m_forward<2 test below.
		switch (m_forward)
		{
		case 0: x0 = rc.x+1; y0 = rc.y + rc.height - diam; 
			x1 = x0 + rc.width - 1; y1 = rc.y; break;
		case 1: x0 = rc.x - 1; y1 = rc.y + rc.height - diam; 
			x1 = x0 + rc.width; y0 = rc.y;; break;
		case 2: x0 = rc.x + 1; y1 = rc.y + rc.height;
			x1 = x0 + rc.width - 1 - diam; y0 = rc.y + 1; break;
		case 3: x0 = rc.x + 1; y0 = rc.y + rc.height;
			x1 = x0 + rc.width - 1 - diam; y1 = rc.y + 1; break;
		}
		for (int i=0; i<diam; i++)
		{
			// cs rises to its peak at the middle line and falls again. For diam 8, i=0 gives 0,
			// i=4 gives 1.0 and i=7 gives 0.25.
			if (i <= diam / 2)
			{
				cs = (float )i / diam * 2;	// color radiation
			}
			else
			{
				cs = (float )(diam-i) / diam * 2;	
			}		
			color = d3col.GetBrighter(cs);
				
			g.setColor(new Color(color));
			g.drawLine(x0, y0, x1, y1);
			if (m_forward<2)
			{
				y0 ++;
				y1 ++;
			}
			else
			{
				x0 ++;
				x1 ++;
			}
		}
		g = null;
	}
	
	void DrawCyl(Graphics g, Rectangle rc)
	{
		int number;
		// Each pass moves both long sides one pixel inward. Edges 1 and 2 shorten those lines by
		// number-i at the right or left end (bottom or top when vertical), so the cut slants. With
		// 10 passes, the first line stops 10 px short and the last stops 1 px short.
		if (m_vert == false)
			number = rc.height/2; 
		else number = rc.width/2;
		int color = 0;
			
		float cs;
		for (int i=0; i<number; i++)
		{
			cs = (float )i / number;	// color radiation
			if (m_thickn>0 && cs<(m_thickn/100.0))	// if this is first path
			{
				if (i==0)
				{
					cs = 1;
					color = d3col.GetBrighter(cs);
				}
			}
			else
			{	
				color = d3col.GetBrighter(cs);
			}
			g.setColor(new Color(color));
			if (m_vert == false)	// horizontal
			{
				rc.y ++;
				rc.height -= 2;
				switch (m_edge)
				{
				case 0:
					g.drawLine(rc.x, rc.y, rc.x+rc.width, rc.y);
					g.drawLine(rc.x, rc.y+rc.height, rc.x+rc.width, rc.y+rc.height);
					break;
				case 1:
					g.drawLine(rc.x, rc.y, rc.x + rc.width - number + i, rc.y);
					g.drawLine(rc.x, rc.y+rc.height, rc.x+rc.width-number+i, rc.y+rc.height);
					break;
				case 2:
					g.drawLine(rc.x+number-i, rc.y, rc.x+rc.width, rc.y);
					g.drawLine(rc.x+number-i, rc.y+rc.height, rc.x+rc.width, rc.y+rc.height);
					break;
				}
			}
			else		// vertical
			{
				rc.x ++;
				rc.width -= 2;
				switch (m_edge)
				{
				case 0:
					g.drawLine(rc.x, rc.y, rc.x, rc.y+rc.height);
					g.drawLine(rc.x+rc.width, rc.y, rc.x+rc.width, rc.y+rc.height);
					break;
				case 1:
					g.drawLine(rc.x, rc.y, rc.x, rc.y + rc.height - number + i);
					g.drawLine(rc.x+rc.width, rc.y, rc.x+rc.width, rc.y+rc.height-number+i);
					break;
				case 2:
					g.drawLine(rc.x, rc.y+number-i, rc.x, rc.y+rc.height);
					g.drawLine(rc.x+rc.width, rc.y+number-i, rc.x+rc.width, rc.y+rc.height);
					break;
				}
			}
		}
		g = null;
	}
	
	void DrawValve(Graphics g, Rectangle rc)
	{
		// The two cones meet point to point. Each DrawCone call shrinks rc, so the height or width
		// is restored before the second half.
		if (m_vert == false)
		{
			int h = rc.height;
			int y = rc.y;
			rc.width /= 2;
			DrawCone(g, rc, true);
			rc.x += rc.width;
			rc.height = h;
			rc.y = y;
			DrawCone(g, rc, false);
		}
		else
		{
			int w = rc.width;
			int x = rc.x;
			rc.height /= 2;
			DrawCone(g, rc, false);
			rc.y += rc.height;
			rc.width = w;
			rc.x = x;
			DrawCone(g, rc, true);
		}
	}
	
	void DrawBall(Graphics g, Rectangle rc)
	{
		// Edges 1 to 4 keep the top, left, bottom or right half, and the rectangle is moved one
		// pixel off the cut line. The filled ovals then shrink concentrically.
		Rectangle clip_rc = g.getClipBounds();
			
		switch (m_edge)
		{
		case 1:	g.clipRect(rc.x, rc.y, rc.width, rc.height/2);
			rc.x ++; rc.width --; break;
		case 2: g.clipRect(rc.x, rc.y, rc.width/2, rc.height); 
			rc.y ++; rc.height --; break;
		case 3: g.clipRect(rc.x, rc.y+rc.height/2, rc.width, rc.height/2);
			rc.x ++; rc.width --; break;
		case 4: g.clipRect(rc.x+rc.width/2, rc.y, rc.width/2, rc.height);
			rc.y ++; rc.height --; break;
		}
			
		int number = rc.height/2;
		int step = 1;
		int color = 0;
		for (int i=0; i<number; i++)
		{
			float cs = (float )i / number;	// color radiation
			if (m_thickn>0 && i==0)
				color = d3col.GetBrighter(1);
			else
				color = d3col.GetBrighter(cs);
				
			g.setColor(new Color(color));
			g.fillOval(rc.x, rc.y, rc.width, rc.height);
			if (m_thickn>0 && i==0)
				step = (int )((m_thickn / 100.0) * number);
			else
				step = 1;
			rc.y += step;
			rc.height -= step * 2;
			rc.x += step;
			rc.width -= step * 2;
		}
		// The clip is restored only for a nonzero m_edge, because only those cases narrowed it.
		if (m_edge!=0)
			g.setClip(clip_rc.x, clip_rc.y, clip_rc.width, clip_rc.height);
		g = null;
	}
		
	void DrawCone(Graphics g, Rectangle rc, boolean inwards)
	{
		int number, center;
		if (m_vert == false)
		{
			number = rc.height/2;
			center = rc.y + number;
		}
		else
		{
			number = rc.width/2;
			center = rc.x + number;
		}
		int color = 0;
		// lim is the share of the current half-height the narrow end keeps: 0.5, 1/3 for edge 1,
		// 0.25 for edge 2. The division is integer before the multiply, so a height of 38 with lim
		// 0.5 gives (int)(19*0.5)=9 px on each side of center.
		double lim = 0.5;
		switch (m_edge)
		{
		case 1: lim = 1.0 / 3; break;
		case 2: lim = 0.25; break;
		}
		for (int i=0; i<number; i++)
		{
			float cs = (float )i / number;	// color radiation
			if (m_thickn>0 && cs<(m_thickn/100.0))	// if this is first path
			{
				if (i==0)
				{
					cs = 1;
					color = d3col.GetBrighter(cs);
				}
			}
			else
			{	
				color = d3col.GetBrighter(cs);
			}
			g.setColor(new Color(color));
			if (m_vert == false)	// horizontal
			{
				rc.y ++;
				rc.height -= 2;
				int x0 = 0, x1 = 0;
				// Horizontally, inwards puts the wide end at the left. Vertically the test is
				// inverted, so not inwards puts the wide end at the top.
				if (inwards)
				{
					x0 = rc.x;
					x1 = rc.x + rc.width;
				}
				else
				{
					x1 = rc.x;
					x0 = rc.x + rc.width;
				}
				g.drawLine(x0, rc.y, x1, center-(int )(rc.height/2*lim));
				g.drawLine(x0, rc.y+rc.height, x1, center+(int )(rc.height/2*lim));
			}
			else		// vertical
			{
				rc.x ++;
				rc.width -= 2;
				int y0 = 0, y1 = 0;
				if (!inwards)
				{
					y0 = rc.y;
					y1 = rc.y + rc.height;
				}
				else
				{
					y1 = rc.y;
					y0 = rc.y + rc.height;
				}
				g.drawLine(rc.x, y0, center-(int )(rc.width/2*lim), y1);
				g.drawLine(rc.x+rc.width, y0, center+(int )(rc.width/2*lim), y1);
			}
		}
		g = null;
	}
	
	// a tank is drawn as two half-balls joined by a cylinder
	void DrawTank(Graphics g, Rectangle rc)
	{
		// A non-square tank places two side-by-side half balls at its ends and a cylinder between
		// them. For a 100x40 rect, side=40, the left ball spans x..x+40, the right starts at x+60,
		// and the cylinder spans x+20 with width 60. A square rect gets one full ball.
		boolean hb = rc.height > rc.width;	// is a tank vertical or a horizontal one?
		int side = Math.min(rc.height, rc.width);
		int side_s = side / 2;
		// These fields are saved because the helpers read m_edge and m_vert directly, and they are
		// restored at the end.
		int old_edge = m_edge;
		boolean old_vert = m_vert;
		if (rc.height!=rc.width)
		{
			Rectangle rc0 = new Rectangle(rc);
			if (!hb)
			{
				m_edge = 2;			// left half
				rc0.width = side;	
				DrawBall(g, rc0);
				// rc0 is reset from rc because DrawBall shrank it.
				rc0.setBounds(rc);

				rc0.width = side;
				m_edge = 4;			// right half
				rc0.x = rc.x + rc.width - side;
				DrawBall(g, rc0);
				rc0.setBounds(rc);

				m_vert = hb;		// cylinder - horizontal		
				rc0.x += side_s;
				rc0.width -= side;
			}
			else
			{
				m_edge = 1;			// up half
				rc0.height = side;
				DrawBall(g, rc0);
				rc0.setBounds(rc);

				rc0.height = side;
				m_edge = 3;			// down half
				rc0.y = rc.y + rc.height - side;
				DrawBall(g, rc0);
				rc0.setBounds(rc);

				m_vert = hb;		// cylinder - vertical
				rc0.y += side_s;
				rc0.height -= side;
			}
			m_edge = 0;				// cylinder in the center	
			DrawCyl(g, rc0);
			rc0 = null;
		}
		else
		{
			m_edge = 0;
			DrawBall(g, rc);	// this will be a round, not a figure
		}
		m_edge = old_edge;
		m_vert = old_vert;
		g = null;
	}
}
