package com.quarato.TraceMode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

//
// histogramm pictures
//
// TODO: return histo-fg to normal after RM_RUN_CNANGE
//

public class CHistogramm extends CVisItem {
	//
	// STYLE
	static int HISTO_HOR		= 0x0001;
	static int HISTO_RANGED		= 0x0002;
	static int HISTO_TRACEMMAX	= 0x0004;		// use scaling Tags from Part0
	//
	// PROPS
	boolean m_isvert				= true;
	boolean m_ranged				= false;
	boolean m_tracebnd				= false;
	boolean m_reversed				= false;

	Color	m_lowcol				= null;
	Color	m_highcol				= null;
	/**
	 * Copies m_fgCol as it is when the object is built; UpdateColors sets the real pen later.
	 */
	Color	m_active_fg				= m_fgCol;	

	float	m_vmin					= 0;
	float	m_vmax					= 100;
	//
	// TAGZ
	//
	CTag	m_interv				= null;
	CTag	m_lowtag				= null;
	CTag	m_hightag				= null;

	int i_range						= -1;			// defa
	//
	// IMPL
	//
	// load attr from resource
	//
	public void LoadAttr(String name, String value){
		if(name.equals(Loader._histo_type_tag)){
			int tp = Utils.StrToInt(value);
			m_isvert = (tp&HISTO_HOR)==0;
			m_ranged = (tp&HISTO_RANGED)!=0;		
			m_tracebnd = (tp&HISTO_TRACEMMAX)!=0;
			}
		else if(name.equals(Loader._reversed_tag)) 
			m_reversed = (Utils.StrToInt(value)!=0);
		else if(name.equals(Loader._vmin_tag))
			m_vmin = Utils.StrToFloat(value);
		else if(name.equals(Loader._vmax_tag))
			m_vmax = Utils.StrToFloat(value);
		else if(name.equals(Loader._low_col_tag))
			m_lowcol = Utils.StrToColor(value);
		else if(name.equals(Loader._high_col_tag))
			m_highcol = Utils.StrToColor(value);
		else super.LoadAttr(name,value);
		}
	//
	// CONNECT TAGS: get all Tags perfect, start event loop
	//
	public void ConnectTags(ItmTagSet ts, boolean isload){
		if(!isload) return;
		//
		// connect super and other tagz (range & side) if there is no incoming
		//
		super.ConnectTags(ts, isload);
		// The value tag is advised directly by channel and attribute after the base connection.
		m_tag_ref = ts.AdviseToTag(m_chan_id, m_attr_id, this);

		if(m_ranged) 
			m_interv = ts.AdviseToTag(m_chan_id, Utils.RT_A_INTERVAL, this);
		//
		// take trace datum from Part0 -> advise to it...
		//
		if(m_tracebnd){
			// Attributes 27 and 26 feed the live low and high bounds when TRACEMMAX is set.
			m_lowtag = ts.AdviseToTag(m_chan_id, Utils.RT_A_LLIMIT, this);
			m_hightag = ts.AdviseToTag(m_chan_id, Utils.RT_A_HLIMIT, this);
			}
		}
	//
	// run
	//
	public synchronized void OnRun(boolean onrun){
		super.OnRun(onrun);
		UpdateColors();
		}
	//
	// add my own features: scale and percentage
	//
	public void Draw(Graphics g){
		if(!isVisible() || m_locked) return;
		
		Rectangle rc = getBounds();	

		if(!m_transp){ 
			g.setColor(m_bkCol);
			g.fillRect(rc.x, rc.y, rc.width, rc.height); 
			}

		if(m_tag_ref == null) return;
		//
		//  percents & size
		//
		float	z0 = m_tag_ref.getFloat(false), 
				z  = m_tag_ref.getFloat(true);

		// Both the new and old values are clamped to the range so stick lengths stay within the
		// box.
		if(z > m_vmax) 			z = m_vmax;
		else if(z < m_vmin)		z = m_vmin;

		if(z0 > m_vmax) 		z0 = m_vmax;
		else if(z0 < m_vmin)	z0 = m_vmin;

		int range, stick_len, stick_len0;
		range = ( m_isvert ? rc.height : rc.width); 

		// An empty range would divide by zero, so drawing stops after the background.
		if(m_vmin == m_vmax) return;

		// Stick length is the value's share of the range in pixels, e.g. 25 in 0..100 over 200
		// pixels gives 50.
		stick_len	= (int) ( (z-m_vmin)/(m_vmax-m_vmin)*range );
		stick_len0	= (int) ( (z0-m_vmin)/(m_vmax-m_vmin)*range );

		// ERASE BACK STICK if need (a reversed stick grows from the top or the right)
		if(z < z0 && m_transp) {
			m_locked = true;
			Rectangle rc1 = new Rectangle(rc);
			
			if(m_isvert)
				{ rc1.y = m_reversed ? rc1.y + stick_len - 1 : rc1.y + rc1.height - stick_len0-1;
				  rc1.height = stick_len0 - stick_len + 2; }
			else
				{ rc1.x = m_reversed ? rc1.x + rc1.width - stick_len0 - 1 : rc1.x + stick_len - 1; 
				  rc1.width = stick_len0 - stick_len + 2; }
			InvalBox(true, rc1);
			m_locked = false;
			rc1 = null;
			}

		// DRAW FG STICK
		g.setColor(m_active_fg);

		if(!m_reversed){ 
			if(m_isvert) 
				g.fillRect(rc.x, rc.y + rc.height-stick_len, rc.width, stick_len);
			else
				g.fillRect(rc.x, rc.y, stick_len, rc.height);
			}
		else {
			if(m_isvert) 
				g.fillRect(rc.x, rc.y, rc.width, stick_len);
			else
				g.fillRect(rc.x+rc.width-stick_len, rc.y, stick_len, rc.height);
			}
		}
	//
	// some to do
	//
	public void OnTagChanged(CTag t){
		if(t == m_tag_ref) super.OnTagChanged(t);
		else if(t == m_interv){
			i_range = t.getInteger(true);
			//
			// per change -> update cursor bkg
			//
			if(t.is_changed){
				UpdateColors();
				onDynRedraw();	
				}
			}
		else if(t == m_lowtag){
			m_vmin = t.getFloat(true);
			onDynRedraw();
			}
		else if(t == m_hightag){
			m_vmax = t.getFloat(true);
			onDynRedraw();
			}
		}
	//
	// calc fg pen
	//
	void UpdateColors(){ 
		if(!m_ranged){ 
			m_active_fg = m_fgCol;
			return;
			}

		switch(i_range){  //interv
			// Interval 0 keeps the normal colour, 1 and 2 use the low colour, 3 to 6 the high
			// colour; other values fall back to normal.
			case 0:							m_active_fg = m_fgCol; break;
			case 1:
			case 2:							m_active_fg = m_lowcol; break;
			case 3:
			case 4:
			case 5:
			case 6:							m_active_fg = m_highcol; break;
			default:						m_active_fg = m_fgCol; break;
			}
		}
	}
