/*
 * Draws a rectangular 3D-style frame. The type bits choose a face fill, raised or sunken shading,
 * bevel polygons or plain edge lines, and system colors. Attributes are loaded first, then
 * OnLoadComplete may replace all three colors with system ones. Draw scales the pen width by how
 * much the item is zoomed now against its original coordinates.
 */
package com.quarato.TraceMode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;

//
// rect frame 
//
public class CFrame extends CVisStatIt {
	//
	static int EDT_BAR			= 0x0001;		// diag-stick bar
	static int EDT_RAISED		= 0x0002;		// raised outside
	static int EDT_SYSCOLOR		= 0x0004;		// apply sys colors
	static int EDT_FILLED		= 0x0008;		// fill content with facecol

	//
	// type & color facez
	int type	= EDT_BAR | EDT_RAISED;		// def is 3D
	Color m_face_col = null;				// face/topleft col
	//
	// IMPLEZ
	//
	public void LoadAttr(String name, String val){
		if(name.equals(Loader._face_col_tag))
			m_face_col = Utils.StrToColor(val);
		else if(name.equals(Loader._type_tag))
			type = Utils.StrToInt(val);
		else super.LoadAttr(name, val);
		}

	public void Draw(Graphics g){
		if(!isVisible() || m_locked) return;

		Rectangle rc = getBounds();

		// fill background?
		if( (type & EDT_FILLED) != 0){
			g.setColor(m_face_col); 
			g.fillRect(rc.x, rc.y, rc.width, rc.height); 
			}

		Color top_col = null, bot_col = null;
		
		// Raised puts the foreground color on the top-left edges and the back color on the
		// bottom-right; sunken swaps them.
		if( (type & EDT_RAISED) != 0)
			{ top_col = m_fgCol; bot_col = m_bkCol; }
		else
			{ top_col = m_bkCol; bot_col = m_fgCol; }

		// Both axes start from the pen width and are scaled apart. For example, a pen width of 2
		// with the width grown from 100 to 200 gives width0 = 4.
		int width0 = m_width, height0 = m_width;

		if(m_coords != null){
			// zoom pen-width along with zoom
			if( (m_coords0[4]-m_coords0[0]) != 0.0 )
				width0 = (int) (width0*(m_coords[4]-m_coords[0])/(m_coords0[4]-m_coords0[0]));
			if( (m_coords0[3]-m_coords0[1]) != 0.0 )
				height0 = (int) (height0*(m_coords[3]-m_coords[1])/(m_coords0[3]-m_coords0[1]));
			}

		if( (type & EDT_BAR) != 0) {
			// draw only 2 polygons
			int ph[] = new int[6], pv[] = new int[6];

			// The first polygon is the top-left L: (x,y+h), (x,y), (x+w,y), then inward by the pen
			// width to (x+w-w0,y+h0), (x+w0,y+h0) and (x+w0,y+h-h0).
			ph[0] = ph[1] = rc.x; ph[4] = ph[5] = rc.x + width0;
			ph[2] = rc.x + rc.width; ph[3] = ph[2] - width0;

			pv[1] = pv[2] = rc.y; pv[0] = rc.y + rc.height;
			pv[4] = pv[3] = rc.y + height0; pv[5] = pv[0] - height0;
			
			// top-left
			g.setColor(top_col); 
			g.fillPolygon(ph, pv, 6); 
			// bot-right
			ph[1] = ph[2]; ph[4] = ph[2]-width0;
			pv[1] = pv[0]; pv[4] = pv[0]-height0;
			g.setColor(bot_col); 
			g.fillPolygon(ph, pv, 6); 
			}
		else {
			// draw lines...
			g.setColor(top_col); 
			// In line mode the outer top-left and the inner bottom-right take the top color, and
			// the rest take the bottom color, giving a groove one pen width deep.
			g.drawLine(rc.x, rc.y+rc.height, rc.x ,rc.y); 
			g.drawLine(rc.x, rc.y, rc.x+rc.width, rc.y);

			// invert rect bottom
			g.setColor(bot_col); 
			g.drawLine(rc.x+width0, rc.y+rc.height-height0, rc.x+width0, rc.y+height0); 
			g.drawLine(rc.x+width0, rc.y+height0, rc.x+rc.width-width0, rc.y+height0);
			g.drawLine(rc.x, rc.y+rc.height, rc.x+rc.width, rc.y+rc.height); 
			g.drawLine(rc.x+rc.width, rc.y+rc.height, rc.x+rc.width, rc.y); 
			//
			// draw invert outside rect
			g.setColor(top_col);
			g.drawLine(rc.x+width0, rc.y+rc.height-height0,rc.x+rc.width-width0, rc.y+rc.height-height0);
			g.drawLine(rc.x+rc.width-width0, rc.y+rc.height-height0, rc.x+rc.width-width0, rc.y+height0);
			}

		top_col = null; bot_col = null;
		}
	//
	// ctor
	//
	public CFrame() {
		transf_mask = CVisStatIt.TRMASK_MOVE | CVisStatIt.TRMASK_SCALE;
		}
	//
	// back color = face color => BkFill = destroy...
	public void SetBkColor(Color col) {
		// The face color follows the back color, so a filled frame fills with the new back color.
		m_bkCol = col;
		m_face_col = m_bkCol;
		}
	//
	// AFTER GRAPHIC'S LOADED: calc colors
	//
	public synchronized void OnLoadComplete(ItmScreen sc){
		super.OnLoadComplete(sc);

		// System colors override any loaded colors, because this runs after all attributes are
		// read.
		if( (type & EDT_SYSCOLOR) != 0){
			m_fgCol = SystemColor.controlLtHighlight;
			m_bkCol = SystemColor.controlShadow;
			m_face_col = SystemColor.control;
			}
		}
	}
