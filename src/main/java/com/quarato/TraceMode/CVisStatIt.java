/*
 * Provides the base for screen items. LoadAttr fills colours, ids, font settings and the AWT
 * position and size from XML attributes, and LookOtherStart attaches an optional transformer of
 * the item's own. When a transformer is present, InitWorkCoords copies the item's bounds into two
 * eight-float arrays of four corners: m_coords0 keeps the loaded shape and m_coords the
 * transformed one, and getBounds then reports the box around m_coords. OnTransform rebuilds
 * m_coords from m_coords0 through the item's own and host transformers, erasing the old box and
 * repainting the new one through InvalBox, while m_locked stops GetDC in between.
 */
package com.quarato.TraceMode;

import com.jclark.xml.parse.StartElementEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class CVisStatIt extends Loader implements ItmTagHandler
{
	public long			m_own_id = -1;
	public long			m_id2	= -1;
	protected int		m_fontsize = 0;
	protected int		m_fontbold = 0;
	protected boolean	m_fontitalic = false;
	protected String	m_fontname = "";
	protected Font		m_fnt = null;
	public boolean		m_isvisible = true;
	int					m_width = 0;
	public Transformer	m_trans = null;
	public Transformer	m_host_tr = null;
	/**
	 * Working corners after transforms, and corners as loaded; both hold m_coords_size floats with
	 * x and y alternating.
	 */
	protected float []	m_coords = null;
	protected float []	m_coords0 = null;
	protected int		m_coords_size = 0;
	/**
	 * Set during OnTransform, so GetDC, and with it Redraw, returns null while the coordinates are
	 * being rebuilt.
	 */
	public boolean		m_locked = false;
	boolean				m_coords_inited = false;
	/**
	 * Bit flags combined into transf_mask; the default allows every kind of transform.
	 */
	public static int	TRMASK_MOVE = 0x01;
	public static int	TRMASK_SCALE = 0x02;
	public static int	TRMASK_ROT90 = 0x04;
	public static int	TRMASK_ROTFREE = 0x08;
	public static int	TRMASK_ROTATE = (TRMASK_ROTFREE | TRMASK_ROT90);
	public int 			transf_mask = (TRMASK_MOVE | TRMASK_SCALE | TRMASK_ROTATE);
	protected ItmScreen	m_host;
	public Color		m_fgCol = Color.blue;
	public Color		m_bkCol = Color.red;
	public int GetTransfMask(){return transf_mask;};
    public boolean OnlyModifiedTag()
	{
		return true;
	}
	/**
	 * host_vi is pointed back at this item before forwarding, so the transformer works on this
	 * item.
	 */
	public synchronized void OnRun(boolean run)
	{
		if(m_trans!=null)
		{
			m_trans.host_vi = this;
			m_trans.OnRun(run);
		}
	}
	public synchronized void onScreenActivated()
	{
		if(m_trans!=null)
		{
			m_trans.host_vi = this;
			m_trans.OnRun(true);
		}
	}
	public void UpdateAllTags(ItmTagSet t_set){}
	public void ConnectTags(ItmTagSet t_set,boolean rt_mode)
	{
		if(m_trans!=null)
			m_trans.ConnectTags(t_set,rt_mode);
	};
	public void AddTag(CTag tag){};
	public void RemoveTag(CTag tag){};
	public void ReplaceTag(CTag old_tag,CTag new_tag){};
	public void OnTagChanged(CTag tag)
{};
	public void SetScrHost(ItmScreen scr){m_host = scr;}
	public ItmScreen GetScrHost(){return m_host;}
	/**
	 * Returns null when there is no host or view, or while the item is locked; a returned Graphics
	 * must be disposed by the caller, as Redraw does.
	 */
	public Graphics GetDC()
	{
		Graphics gc = null;
		if(m_host != null&&!m_locked)
		{
			TmView tm_v = m_host.GetTmView();
			if(tm_v != null)
			{
				gc = tm_v.getGraphics();
				tm_v = null;
			}
		}
		return gc;
	}
	public Font MakeFont(String nm, boolean bld, boolean itlc, int sz, int angl)
	{
		int fs = sz;
		// The font scales with the item's current height relative to its loaded height: the length
		// of the side from the first corner to the second, so a turn or a flip does not change it.
		// A 10-point font on a box stretched from 20 to 30 units tall becomes 15 points. The
		// result is truncated to int, and a zero size yields a null font.
		if(m_coords != null) fs *= (Math.hypot(m_coords[2] - m_coords[0], m_coords[3] - m_coords[1]) / (m_coords0[3] - m_coords0[1]));
		return (fs != 0)
			? new Font(nm, ((bld) ? Font.BOLD : Font.PLAIN) + ((itlc) ? Font.ITALIC : Font.PLAIN), fs)
			: null;
	}
	public int GetPolyLine(int[][] xs,int[][] ys){return 0;};
	/**
	 * Only the transformer element is handled here; null tells subclasses that the element was not
	 * recognised.
	 */
	public Loader LookOtherStart(StartElementEvent elem,ItmApp app)
	{
		//behaviour extension
		if(elem.getName().equals(Loader._transformer_tag))
		{
			m_trans=new Transformer();
			m_trans.host_vi=this;
			m_trans.startElement(this,elem,app);
			return m_trans;
		}
		else return null;
	}
	/**
	 * Position and size attributes each change one AWT coordinate and keep the other; the
	 * background colour is also applied to the component. Unknown names are ignored.
	 */
	public void LoadAttr(String attr_name,String attr_val)
	{
		if (attr_name.equals(Loader._fg_col_tag))
		 m_fgCol=Utils.StrToColor(attr_val);
		else if (attr_name.equals(Loader._bk_col_tag))
		{
		 m_bkCol=Utils.StrToColor(attr_val);
		 setBackground(m_bkCol);
	    }
		else if (attr_name.equals(Loader._width_tag))
		 m_width=Utils.StrToInt(attr_val);
		else if (attr_name.equals(Loader._id_tag))
		 m_own_id=Utils.StrToLong(attr_val);
		else if (attr_name.equals(Loader._id2_tag))
		 m_id2=Utils.StrToLong(attr_val);
		else if (attr_name.equals(Loader._x0_tag))
			{Point pt=getLocation(); pt.x=Utils.StrToInt(attr_val);setLocation(pt); pt=null;}
		else if (attr_name.equals(Loader._y0_tag))
			{Point pt=getLocation(); pt.y=Utils.StrToInt(attr_val); setLocation(pt); pt=null;}
		else if (attr_name.equals(Loader._size_x_tag))
			{Dimension dm=getSize(); dm.width=Utils.StrToInt(attr_val); setSize(dm); dm=null;}
		else if (attr_name.equals(Loader._size_y_tag))
			{Dimension dm=getSize(); dm.height=Utils.StrToInt(attr_val); setSize(dm); dm=null;}
		else if (attr_name.equals(Loader._fontsize_tag))
		 m_fontsize=Utils.StrToInt(attr_val);
		else if (attr_name.equals(Loader._fontbold_tag))
		 m_fontbold=Utils.StrToInt(attr_val);
		else if (attr_name.equals(Loader._fontitalic_tag))
		 m_fontitalic=Utils.StrToInt(attr_val)!=0;
		else if (attr_name.equals(Loader._fontname_tag))
		 m_fontname=attr_val;
		return;
	}
	/**
	 * With corners (10,20), (10,50), (40,50) and (40,20) this gives x 10, y 20, width 30 and
	 * height 30; the floats are truncated to int.
	 */
	public Rectangle getBounds()
	{
		if (m_coords!=null&&m_coords_inited)
		{
			Rectangle rct=new Rectangle();
			int minx=(int)m_coords[0];
			int miny=(int)m_coords[1];
			int maxx=(int)m_coords[0];
			int maxy=(int)m_coords[1];
			// The bounds start from the first corner, so an else-if is enough: a later value
			// cannot be both below the minimum and above the maximum.
			for(int i=0;i<m_coords_size/2;i++)
			{
				int fx=(int)m_coords[2*i];
				if (fx<minx) minx=fx; else
				if (fx>maxx) maxx=fx;
				fx=(int)m_coords[2*i+1];
				if (fx<miny) miny=fx; else
				if (fx>maxy) maxy=fx;
			}
			rct.x=minx;
			rct.y=miny;
			rct.width=maxx-minx;
			rct.height=maxy-miny;
			return rct;
		}
		else
		return super.getBounds();
	}
	/**
	 * Checks AWT isVisible, not IsVisible. A negative height is turned around first, so y 50 with
	 * height -30 becomes y 20 with height 30.
	 */
	public CVisStatIt IsNear(int x,int y)
	{
		Rectangle rc=getBounds();
		if (!isVisible())	return null;
		if(rc.height < 0)
		{
			rc.y += rc.height;
			rc.height = -rc.height;
		}
		boolean p= rc.contains(x,y);

		rc=null;
		return p?this:null;
	}
	/**
	 * Returns early when neither the item nor the caller supplies a transformer, so such items
	 * keep no work coordinates. The corners go in the order top-left, bottom-left, bottom-right,
	 * top-right, and MakeFont's height ratio relies on the first two.
	 */
	public void InitWorkCoords(Transformer cur_trans)
	{
		if (m_trans==null&&cur_trans==null) return;
		m_coords_size=8;
		if (m_coords==null)
		 m_coords=new float[m_coords_size];
		if (m_coords0==null)
		 m_coords0=new float[m_coords_size];
		Rectangle rect=getBounds();
		m_coords0[0]=m_coords[0]=rect.x;
		m_coords0[1]=m_coords[1]=rect.y;
		m_coords0[2]=m_coords[2]=rect.x;
		m_coords0[3]=m_coords[3]=rect.y+rect.height;
		m_coords0[4]=m_coords[4]=rect.x+rect.width;
		m_coords0[5]=m_coords[5]=rect.y+rect.height;
		m_coords0[6]=m_coords[6]=rect.x+rect.width;
		m_coords0[7]=m_coords[7]=rect.y ;
		// A zero-size box leaves m_coords_inited false, so getBounds keeps using the AWT bounds.
		if (rect.width!=0||rect.height!=0)
			m_coords_inited=true;
		rect=null;
		return;
	}
	public void SetBkColor(Color col)
	{
		m_bkCol=col;
	}
	public void SetFgColor(Color col)
	{
		m_fgCol=col;
	}
	public synchronized void OnLoadComplete(ItmScreen scr)
	{
		// The host must be set before IsVisible, GetDC or InvalBox can do anything.
		m_host=scr;
		InitWorkCoords(null);
		return;
	}
	/**
	 * Repaints the view inside the item's box padded by two pixels, optionally erasing it first
	 * with the view background padded by one, and then restores the previous clip. Without a
	 * Graphics it schedules a repaint of the padded box instead.
	 */
	public void InvalBox(boolean flash/*true - background fill*/)
	{
		if (m_host!=null)
		{
		 Rectangle rect=getBounds();
		 // Normalises negative sizes so the padded clip and fill cover the right area.
		 if (rect.height<0)
		 {
			rect.y+=rect.height;
			rect.height=-rect.height;
		 }
		 if (rect.width<0)
		 {
			rect.x+=rect.width;
			rect.width=-rect.width;
		 }
		 TmView tm_v=m_host.GetTmView();
		 if (tm_v!=null)
		 {
			Graphics gc=tm_v.getGraphics();
			if (gc!=null)
			{
				Rectangle rct=gc.getClipBounds();
				gc.setClip(rect.x-2,rect.y-2,rect.width+4,rect.height+4);
				if (flash)
				{
				 gc.setColor(tm_v.getBackground());
				 gc.fillRect(rect.x-1,rect.y-1,rect.width+2,rect.height+2);
				}
				tm_v.paint(gc);
				if(rct!=null)
				{
					gc.setClip(rct.x,rct.y,rct.width,rct.height);
					rct=null;
				}
				gc.dispose();
				gc=null;
			}
			else
				tm_v.repaint(rect.x-1,rect.y-1,rect.width+2,rect.height+2);
			tm_v=null;
		 }
		 rect=null;
		}
	}
	/**
	 * Works like the other overload, but uses the given rectangle as it is, without normalising
	 * its sign.
	 */
	public void InvalBox(boolean flash/*true - background fill*/,Rectangle rect)
	{
		if (m_host!=null)
		{
		 TmView tm_v=m_host.GetTmView();
		 if (tm_v!=null)
		 {
			Graphics gc=tm_v.getGraphics();
			if (gc!=null)
			{
				Rectangle rct=gc.getClipBounds();
				gc.setClip(rect.x-2,rect.y-2,rect.width+4,rect.height+4);
				if (flash)
				{
				 gc.setColor(tm_v.getBackground());
				 gc.fillRect(rect.x-1,rect.y-1,rect.width+2,rect.height+2);
				}
				tm_v.paint(gc);
				if(rct!=null)
				{
					gc.setClip(rct.x,rct.y,rct.width,rct.height);
					rct=null;
				}
				gc.dispose();
				gc=null;
			}
			else
				tm_v.repaint(rect.x-1,rect.y-1,rect.width+2,rect.height+2);
			tm_v=null;
		 }
		}
		return;
	}
	/**
	 * Needs a host with a view, the view's m_isvisible and the item's own m_isvisible.
	 */
	public boolean IsVisible()
	{
		if (m_host==null) return false;
		TmView tm_v=m_host.GetTmView();
		boolean p=(tm_v!=null)?true:false;
		p=p&&tm_v.m_isvisible&&m_isvisible;
		tm_v=null;
		return p;
	}
	public void Draw(Graphics gc){};
	public void Redraw()
	{
		Graphics gc=GetDC();
		if (gc!=null)
		{
		 Draw(gc);
		 gc.dispose();
		 gc=null;
		}
	}
	public void OnTransform(Transformer trans)
	{
		// The first non-null transformer that is not the item's own becomes the host transformer,
		// and later calls do not replace it.
		if ( m_host_tr==null&&trans!=null&&trans!=m_trans)
			m_host_tr=trans;
		if (trans==null||m_coords_size==0)return;
		boolean was_vis=IsVisible();
		// The old box is erased with a background fill before the rebuild, and the new box is
		// repainted after it.
		m_locked=true;
		if (was_vis)
			InvalBox(true);
		// Coordinates are always rebuilt from m_coords0, own transformer first and host second, so
		// repeated calls do not compound. Any other transformer changes nothing here but still
		// triggers the repaint.
		if (trans==m_trans)
		{	//first trans
			trans.Transform(m_coords0,m_coords_size/2,m_coords/*dest*/);
			if (m_host_tr!=null)
				m_host_tr.Transform(m_coords,m_coords_size/2,m_coords);
		}
		else
			if (trans==m_host_tr)
			{ //then host
				if ( m_trans!=null)
				{
    				 m_trans.Transform(m_coords0,m_coords_size/2,m_coords/*dest*/);
	    			 trans.Transform(m_coords,m_coords_size/2,m_coords);
				}	
			else
    			 trans.Transform(m_coords0,m_coords_size/2,m_coords);
			}
		m_locked=false;
		if (was_vis)
			InvalBox(false);
		return;
	}
}
