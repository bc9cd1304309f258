/*
 * Polygon or polyline item whose points are read from attributes: a count attribute allocates the
 * x and y arrays, then x/y pairs fill them. InitWorkCoords copies the points into float work
 * buffers and integer arrays icx/icy. Once those exist, Draw and GetPolyLine use the integer copy
 * of m_coords; otherwise they use the raw x/y arrays.
 */
package com.quarato.TraceMode;

import java.awt.Graphics;
import java.awt.Rectangle;

public class CPolyline extends CVisStatIt
{
	  public byte m_fill_style = 0;
	  int x[] = null;
	  int y[] = null;
	  int n_points = 0;
	  int icx[] = null;
	  int icy[] = null;
	  /**
	   * Index of the next point to fill; only a y attribute advances it.
	   */
	  int i_p = 0;
	  
	  public CPolyline() {
	    super();

	}
	
	  /**
	   * Count must arrive before any x or y, and each x must precede its y, since both write slot
	   * i_p and only y moves on. More pairs than the count go past the arrays and throw
	   * ArrayIndexOutOfBoundsException.
	   */
	  public void LoadAttr(String at_name, String at_value) {
	    if (at_name.equals(Loader._fill_style_tag)) {
	        m_fill_style = (byte)Utils.StrToInt(at_value);
	    } else if (at_name.equals(Loader._count_tag)) {
	        n_points = Utils.StrToInt(at_value);

	        x = new int[n_points];
	        y = new int[n_points];
	    } else if (at_name.startsWith(Loader._x_tag)) {
	        x[i_p] = Utils.StrToInt(at_value);
	    } else if (at_name.startsWith(Loader._y_tag)) {
	        y[i_p] = Utils.StrToInt(at_value);
	        i_p ++;
	    } else 
	        super.LoadAttr(at_name, at_value);
	  }
	  
	/**
	 * The result arrays are passed back through slot 0 of the caller's arrays, and the point count
	 * is the return value.
	 */
	public int GetPolyLine(int xOut[][], int yOut[][])
	{
	  if (m_coords != null) {
	      for (int i = 0; i < n_points; i ++) {
	          icx[i] = (int)m_coords[2 * i];
	          icy[i] = (int)m_coords[2 * i + 1];
	      }  

	      xOut[0] = icx;
	      yOut[0] = icy;
	     
	  } else {
	      xOut[0] = x;
	      yOut[0] = y;
	     
	  }

	  return n_points;
	}
	  
	  public void Draw(Graphics g) 
	{
	    if (m_locked || n_points == 0) return;
	    
	    if(! isVisible()) return;

	    g.setColor(m_fgCol);
	    int xpoints[] = null;
	    int ypoints[] = null;

	      if (m_coords0 != null) {
	          for (int i = 0; i < n_points; i ++) {
	              icx[i] = (int)m_coords[2 * i];
	              icy[i] = (int)m_coords[2 * i + 1];
	          }
	          xpoints = icx;
	          ypoints = icy;
	      } else {
	          xpoints = x;
	          ypoints = y;
	      }

	    // Fill style -1 draws an open polyline; 0 draws only the outline; any other value fills
	    // with the background colour, then outlines with the foreground colour.
	    if (m_fill_style == -1) //if polyline
	        g.drawPolyline(xpoints, ypoints, n_points);
	        else {
	        if (m_fill_style  != 0) {
	    g.setColor(m_bkCol);
	    g.fillPolygon(xpoints, ypoints, n_points);
	        }
	    g.setColor(m_fgCol);
	    g.drawPolygon(xpoints, ypoints, n_points);
	}
	      xpoints = null;
	    ypoints = null;
	}

	  /**
	   * Does nothing when the item has no transformer and none is passed. The buffers are
	   * allocated only on the first call, so later calls refill them from the current x/y points.
	   */
	  public void InitWorkCoords(Transformer buf) {
	    if (m_trans == null && buf == null) return;

	    m_coords_size = 2 * n_points;
	    int i;

	    if (m_coords == null) m_coords = new float[m_coords_size];
	    if (m_coords0 == null) m_coords0 = new float[m_coords_size];

	    if (icx == null) icx = new int[n_points + 1];
	    if (icy == null) icy = new int[n_points + 1];

	    int minx = x[0], miny = y[0];
	    for (i = 0; i < n_points; i ++) {
	        m_coords0[2 * i] = m_coords[2 * i] = (float)x[i];
	        m_coords0[2 * i + 1] = m_coords[2 * i + 1] = (float)y[i];
	        if (x[i] < minx) minx = x[i];
	        if (y[i] < miny) miny = y[i];
	        icx[i] = (int)m_coords[2 * i];
	        icy[i] = (int)m_coords[2 * i + 1];
	    }

	    m_coords_inited = true;
	}

	  public Rectangle getBounds() {
	    Rectangle r;

	    // After work coordinates exist, bounds come from the base class; before that, from the raw
	    // points.
	    if (m_coords != null && m_coords_inited) return super.getBounds();
	    r = new Rectangle();
	    int minx = x[0];
	    int miny = y[0];
	    int maxx = x[0];
	    int maxy = y[0];
	    int i;

	    for (i = 0; i < n_points; i ++) {
	            if ( x[i] < minx)
	                minx = x[i];
	            else 
	                if (x[i] > maxx) maxx = x[i];

	            if (y[i] < miny)
	                miny = y[i];
	            else if (y[i] > maxy) maxy = y[i];
	        }

	    // Points (2,5) and (8,1) give location (2,1) and size 6 by 4.
	    r.setLocation(minx, miny);
	    r.setSize(maxx - minx, maxy - miny);
	    return r;
	}
}
