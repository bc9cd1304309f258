/*
 * Polyline drawn as a shaded tube. The width attribute sets semiwidth, and the foreground colour
 * seeds a D3Color whose brighter shades paint concentric polylines offset up to semiwidth pixels
 * on each side of the path. Each vertex's offset follows the direction code from GetNextDirect.
 * getBounds grows by semiwidth to cover the band.
 */
package com.quarato.TraceMode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class PolyTube extends CPolyline
	{
	D3Color d3col = new D3Color();
	int	 semiwidth = 0;

	public void LoadAttr(String attrname, String attrvalue) 
		{
		if (attrname.equals(_width_tag))
			{
			// The byte cast keeps only the low 8 bits: 200 becomes -56, and a negative semiwidth
			// gives Draw no passes.
			semiwidth = (byte)Utils.StrToInt(attrvalue);
			}
		else if (attrname.equals(_fg_col_tag))
			{
			// The superclass sets m_fgCol first; then the current foreground and background RGB
			// values are fed into d3col.
			super.LoadAttr(attrname, attrvalue);
			int rgb = m_fgCol.getRGB();
			d3col.SetSubColor(true, rgb);
			rgb = m_bkCol.getRGB();
			d3col.SetSubColor(false, rgb);
			}
		else
			super.LoadAttr(attrname, attrvalue);
		}
		
	public void Draw(Graphics g)
		{
		if (m_locked || (n_points < 2) || !isVisible())
			return;
		int i, j, k, dir, idir;
		int[] xpoints;
		int[] ypoints;
		xpoints = new int[n_points];
		ypoints = new int[n_points];
		if (xpoints == null || ypoints == null)
			return;
		int []icx, icy;
		// When m_coords0 is set, the transformed pairs in m_coords are copied into the inherited
		// icx/icy arrays. Otherwise the raw x/y arrays are drawn.
		if (m_coords0 != null)
			{
			for (k= 0; k< n_points; k++)
				{
				this.icx[k]= (int) m_coords[2*k];
				this.icy[k]= (int) m_coords[2*k+1];
				}
			icx = this.icx;
			icy = this.icy;
			}
		else 
			{
			icx = x;
			icy = y;
			}
		// draw concentric polylines with fading brightness to give a tube look
		for (i= 0; i<= semiwidth; i++)
			{
			// alpha falls linearly from 1 toward 0; with semiwidth 4, pass 2 uses 0.5. When
			// semiwidth is 0, alpha is 0/0, which is NaN, but pass 0 uses 1 instead.
			float alpha = 1.f - (float)i / (float)semiwidth;
			int intens;
			if (i== 0)
				intens = d3col.GetBrighter(1.f);
			else
				intens = d3col.GetBrighter(alpha);
			Color	col = new Color(intens);
			g.setColor(col);
			for (j= 0; j< 2; j++)
				{
				int w0 = (j == 0) ? i : -i;
				dir = GetNextDirect(icx, icy, 0);
				switch (dir)
					{
					case 0:
						ypoints[0] = icy[0]+w0;
						xpoints[0] = icx[0];
						break;

					case 1:
						ypoints[0] = icy[0];
						xpoints[0] = icx[0]-w0;
						break;

					case 2:
						ypoints[0] = icy[0]-w0;
						xpoints[0] = icx[0];
						break;

					case 3:
						ypoints[0] = icy[0];
						xpoints[0] = icx[0]+w0;
						break;
					default:
						break;
					}

				// Each vertex is offset across its incoming segment. At a turn between horizontal
				// and vertical, the previous vertex is also shifted along the new axis so the two
				// offset lines meet. Example with w0 2 on (0,0),(10,0),(10,10): the points become
				// (0,2), (10,2), (8,10), and the corner moves to (8,2). The first vertex is never
				// adjusted.
				for (k= 1; k< n_points; k++)
					{
					idir = GetNextDirect(icx, icy, k);
					switch(idir)
						{
						case 0:
							ypoints[k] = icy[k]+w0;
							xpoints[k] = icx[k];
							if ((dir%2) != 0)
								{
								if (k > 1)
									ypoints[k-1] += w0;
								}
							break;
						case 1:
							ypoints[k] = icy[k];
							xpoints[k] = icx[k]-w0;
							if ((dir%2) == 0)
								{
								if (k > 1)
									xpoints[k-1] -= w0;
								}
							break;
						case 2:
							ypoints[k] = icy[k]- w0;
							xpoints[k] = icx[k];
							if ((dir%2) != 0)
								{
								if (k > 1)
									ypoints[k-1] -= w0;
								}
							break;
						case 3:
							ypoints[k] = icy[k];
							xpoints[k] = icx[k]+w0;
							if ((dir%2) == 0)
								{
								if (k > 1)
									xpoints[k-1] += w0;
								}
							break;
						default:
							break;
						}
					dir = idir;
					}
				g.drawPolyline(xpoints, ypoints, n_points);
				}
			}
		}

	public PolyTube()
		{
		transf_mask = TRMASK_MOVE | TRMASK_SCALE;
		}
		
	/**
	 * Code for the segment from i-1 to i, or from 0 to 1 when i is 0. It returns 0 for the same y
	 * with x not decreasing, 2 for the same y moving left, 1 when y grows and 3 when y shrinks, so
	 * any change in y counts as vertical.
	 */
	int GetNextDirect(int[] fxt, int[] fyt, int i)
		{
		int xt, xt2, yt, yt2;
		if (i > 0)
			{
			xt = fxt[i-1];
			xt2 = fxt[i];
			yt = fyt[i-1];
			yt2 = fyt[i];
			}
		else
			{
			xt = fxt[i];
			xt2 = fxt[i+1];
			yt = fyt[i];
			yt2 = fyt[i+1];
			}
		if (yt == yt2)
			if( xt <= xt2)
				return 0;
			else
				return 2;
		else if (yt <= yt2)
			return 1;
		else 
			return 3;
		}
	
	public Rectangle getBounds()
		{
		Rectangle r = super.getBounds();
		r.x -= semiwidth;
		r.y -= semiwidth;
		r.width += semiwidth * 2;
		r.height += semiwidth * 2;
		return r;
		}
	public void SetFgColor(Color newcol)
		{
		super.SetFgColor(newcol);
		d3col.SetFgColor(newcol);
		}
	}
