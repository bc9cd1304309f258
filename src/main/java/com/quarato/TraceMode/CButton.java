package com.quarato.TraceMode;

import java.awt.Button;
import java.awt.Container;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

//=============================================================================
//=============================================================================
// ACTIVE BUTTON 

public class CButton extends CVisItem implements KeyListener {
	//
	// MEMBERZ
	//
	Button m_btn		= null;			// button itself
	public String m_title			= "";
	Rectangle prev_rc	= null;
	Rectangle new_rc	= null;
	int i_image			= -1;
	char hotchar		= '\0';			// hot key char
	//
	// IMPL
	//
	public CButton() { transf_mask = CVisStatIt.TRMASK_MOVE | CVisStatIt.TRMASK_SCALE; }

	//
	// reimplement for some my own attributes, says m_title...
	//
	public void LoadAttr(String name, String val){
		// The name attribute sets the caption; a '&' marks the next character as the hot key and
		// is removed from the shown text, e.g. "&Start" shows "Start" with hot key 's'.
		if(name.equals(Loader._name_tag)){
			m_title = val;

			String s = m_title.toLowerCase();
			int acc_pos = s.indexOf('&');

			if(acc_pos>=0){
				String s1 = m_title.substring(0,acc_pos);
				String s2 = m_title.substring(acc_pos+1, m_title.length());
				// The hot key is taken from the lower-cased title; a '&' as the last character
				// gives no hot key.
				if(acc_pos + 1 < s.length()) hotchar = s.charAt(acc_pos + 1);

				m_title = s1 + s2;
				}
			}
		else if(name.equals(Loader._resind_tag))
			i_image = Utils.StrToInt(val);
		else super.LoadAttr(name, val);
		}
	//
	// connect button to tags
	//
	public void ConnectTags(ItmTagSet ts, boolean isload){ 
		// Actors are connected only on load; the transformer is told on both load and unload.
		if(isload) ConnectActors(ts, isload);
		if(m_trans != null) 
			m_trans.ConnectTags(ts, isload);
		}
	//
	// [SYNC]
	public synchronized void OnRun(boolean onrun){
		super.OnRun(onrun);

		if(onrun) {
			// The rectangles are made on first run only, because UpdatePrevPos writes into them
			// and would fail on null.
			if(prev_rc == null) prev_rc = new Rectangle();
			if(new_rc == null) new_rc = new Rectangle();

			UpdatePrevPos();
			}
		}
	//
	// LISTENER methods
	//
	public void keyReleased(KeyEvent e) {}
	public void keyPressed(KeyEvent e) {
		// Compared lower-cased, as the hot key is, so shift or caps lock still match.
		if(Character.toLowerCase(e.getKeyChar()) == hotchar) ExecActions();
		}
	public void keyTyped(KeyEvent e) {}

	public void mouseReleased(MouseEvent e) {if(m_btn.isVisible()) ExecActions();}

	//
	// REDEFINE button-specific
	//
	public void setVisible(boolean z){
		super.setVisible(z);
		if(m_btn != null) m_btn.setVisible(z);
		}
	public CVisStatIt IsNear(int x, int y){ return null; }
	//
	//	overrided funcz
	//
	public void OnTransform(Transformer tf){
		super.OnTransform(tf);
		// Bounds are pushed to the button only when coordinates exist and the position or size
		// actually changed.
		if(m_coords_size != 0 && UpdatePrevPos()){

			if(m_btn != null) {
				m_btn.setBounds(new_rc);
				}
			}
		}

	public void OnTagChanged(CTag t){}
	//
	// DELETE / CREATE WINDOW 
	//
	public void DeleteWnd(){
		if(m_btn != null){
			super.DeleteWnd();
			// Listeners are detached before the button is removed so no events reach a dead item.
			m_btn.removeMouseListener(this);
			if(m_host != null){
				Container lv = m_host.GetTmView();
				if(lv != null) { 
					// The key listener was only added when a hot key exists, so removal follows
					// the same rule.
					if(hotchar != '\0') lv.removeKeyListener(this);
					lv.remove(m_btn);
					lv = null;
					}
				}
			}
		}
	public void CreateWnd(Container parent, CPicSite hst){
		//
		// prepare
		//
		if(m_btn == null){
			// An image index selects an image button; if the image set or image is missing, a
			// caption button is made instead.
			if(i_image >= 0){ 
				CImageSet is = m_sset.GetImageSet();
				if(is != null){
					Image img = is.GetImage(i_image);
					if(img != null){
						m_btn = new ImgBtn();
						((ImgBtn) m_btn).SetImage(img, this);
						img = null;
						}

					is = null;
					}
				}
			if(m_btn == null) { 
				m_btn = new Button(m_title);
				if(Utils.use_fonts) {
					Font f = MakeFont(m_fontname, 
						(m_fontbold!=0), m_fontitalic, m_fontsize, 0);

					if(f != null) m_btn.setFont(f);
					}
				}
			}

		m_btn.addMouseListener(this);
		Rectangle rc = getBounds();
		m_btn.setBounds(rc);
		rc = null;

		Container lv = null;

		if(hst != null) lv = hst.tv;
		// lv is null when no host is given, so the add call throws; a host is required here.
		lv.add(m_btn);

		if(hotchar != '\0') lv.addKeyListener(this);
		lv = null;

		// The button becomes the event source before the base class creates its window.
		ev_src = m_btn;
		super.CreateWnd(parent, hst);
		}
	//
	// MISC
	//
	boolean UpdatePrevPos(){
		if(m_coords != null){
			//
			// save prev pos...
			//
			prev_rc.setBounds(new_rc);

			new_rc.x = (int) m_coords[0];
			new_rc.y = (int) m_coords[1];

			// Width and height come from coords 4 and 5 minus the origin, e.g. x 10 and coords[4]
			// 60 give width 50.
			new_rc.width = (int) m_coords[4] - new_rc.x;
			new_rc.height = (int) m_coords[5] - new_rc.y;

			// Returns true only when any of the four bounds changed since the last call.
			return( new_rc.x != prev_rc.x || new_rc.y != prev_rc.y ||
					new_rc.width != prev_rc.width || new_rc.height != prev_rc.height );
			}
		return(false);
		}
	}
