/*
 * Draws one image from the item's image set, chosen by the resource index attribute, at the item's
 * top-left corner. It also repaints that area whenever image data arrives.
 */
package com.quarato.TraceMode;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

//=============================================================================
//=============================================================================
// image display
//
public class CImage extends CVisStatIt {
	//
	// Init
	//
	int m_i_image = -1;	// idz
	//
	//	IMPL
	//
	public void LoadAttr(String name, String value){
		if(name.equals(Loader._resind_tag)) 
			m_i_image = Utils.StrToInt(value);
		else super.LoadAttr(name,value);
		}

	public void Draw(Graphics g){
		if(!isVisible() || m_locked || m_sset == null) return;

		// The default index of -1 means no image, so nothing is drawn.
		if(m_i_image >= 0)	{
			CImageSet is = m_sset.GetImageSet();

			if(is != null) {
				Image img = is.GetImage(m_i_image);

				if(img != null) {
					Rectangle r = getBounds();
					g.drawImage(img, r.x, r.y, this);
					img = null;
					r = null;
					}

				is = null;
				}
			}
		}

	public CImage() {
		transf_mask = CVisStatIt.TRMASK_MOVE;
		}
	//
	// REDEFINED for Image-listener interface 
	//
	public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h){
		Rectangle rc = getBounds();

		if(m_host != null){
			Component com = m_host.GetTmView();
			// The repaint uses the item's position with the size reported in the update; returning
			// true asks for further updates.
			if(com != null) com.repaint(rc.x, rc.y, w, h);
			}

		rc = null;
		return(true);
		}
	}
