/*
 * Collects text lines from attributes and draws them stacked in a rectangle. Each line gets an
 * equal share of the height, but never less than the font's line height. The previous clip is
 * restored afterwards.
 */
package com.quarato.TraceMode;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class TxtLines extends Loader
{
	public Vector lines = new Vector (1,1);
	public int id =0;
	public String name="";
	
	public void LoadAttr (String attr,String val)
	{
		if (attr.startsWith(_str_tag))
		{
			lines.addElement(new String(val));
		}
		else	super.LoadAttr(attr,val);
	}


	public void Draw (Graphics gr, Rectangle rd,int w_scale)
	{
		if(gr==null || lines.size()==0) return;

		if(!isVisible()) return;

		// rD is the caller's rectangle, not a copy, so its y and height are left changed after
		// drawing.
		Rectangle rD = rd;
		Rectangle clip =gr.getClipBounds();
		gr.setClip(rD.x,rD.y,rD.width,rD.height);
		FontMetrics fm=gr.getFontMetrics();
		int cH=fm.getHeight();
		// Example: height 60 with 3 lines and a 15-pixel font gives 20-pixel bands; a 25-pixel
		// font gives 25-pixel bands, and the overflow is clipped.
		int hSticky=rD.height/lines.size();
		if(cH<hSticky) {rD.height=hSticky;}
		else rD.height=cH;
		rD.y = rd.y;
		for(int i=0;i<lines.size();i++)
		{
			String s = (String)lines.elementAt(i);	
			if(s!=null)
			{
				Utils.DrawString(gr,rD,s,w_scale);
			}
			rD.y+=rD.height;
			s= null;
		}

		if(clip!=null)gr.setClip(clip.x,clip.y,clip.width,clip.height);
		else gr.setClip(null);
		clip= null;
		rD = null;
		fm = null;
	}
}
