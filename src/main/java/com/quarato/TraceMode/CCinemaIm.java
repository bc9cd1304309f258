package com.quarato.TraceMode;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

//	CINEMA IMAGE - video module
//
// JPEG image loader: can use 2 resources: CHAN & TIME
// CHAN - image updated by each chan changed
// TIME - image updated by timer
//
public class CCinemaIm extends CVisItem implements Runnable {
	//
	public static int AVI_CONTPLAY 		= 0x0001; // USED WITH AVI_USECHAN!!
	/**
	 * With CHAN, a tag value switches play on or off instead of running freely on the timer.
	 */
	public static int AVI_USECHAN 		= 0x0002;	// use tag instead of timer
	public static int AVI_SHOWSTOPPED 	= 0x0004;	// stop even if not played
	//
	int m_vstyle		= 0;		// style
	int m_pause			= 0;		// timer pause, ms
	int m_count			= 0;		// frames count (for timed avis)
	//
	volatile boolean m_onrun		= false;	// run/stop state
	volatile boolean m_play		= true;		// actually play if tag res if true
	boolean m_vis		= true;		// can do if visible in view 
	volatile boolean m_played	= false;	// PLAYED FOR TAG-driven

	String  m_name		= new String();	// directive label
	//
	// IMPL
	//
	volatile Thread m_thread	= null;
	//
	public volatile int m_last		= -1;			// last played image index
	public Vector i_imgs	= new Vector(5, 2);	// vector of image Index
	//
	//	IMPL
	//
	public CCinemaIm() { transf_mask = CVisStatIt.TRMASK_MOVE; }  
	//
	// load some unusual attributes
	//
	public void LoadAttr(String name, String value) {
		if(name.equals(Loader._video_style_tag))
			m_vstyle = Utils.StrToInt(value); 
		else if(name.equals(Loader._pause_tag))
			m_pause = Utils.StrToInt(value); 
		else if(name.equals(Loader._name_tag))
			{ m_name = value; }
		else if(name.equals(Loader._count_tag)){
			// Loads frames named name0.jpg up to name(count-1).jpg, so the name attribute must
			// come before the count; frames that fail to load are skipped, so fewer than count may
			// be kept.
			m_count = Utils.StrToInt(value);
			CImageSet is = null;
			if(m_sset != null && (is=m_sset.GetImageSet()) != null){
				for (int i=0; i<m_count; i++) {
					int ind = is.LoadImage(m_name.concat(String.valueOf(i)).concat(".jpg"));
					if(ind >= 0) i_imgs.addElement(new Integer(ind));
					}
				is = null;
				}
			}
		else super.LoadAttr(name, value); 
		}
	//
	// CONNECT TAGS: get all Tags perfect, start event loop
	//
	public void ConnectTags(ItmTagSet ts, boolean isload){
		// Tags are set up only on load; unload stops the player thread, and the next load starts
		// a new one.
		if(!isload){
			if(m_thread != null) m_thread.interrupt();
			m_thread = null;
			return;
			}

		if(m_trans != null)				   // transformation 
			m_trans.ConnectTags(ts, isload);

		//
		// connect recource tag if eligible
		//
		if((AVI_USECHAN & m_vstyle) != 0)
			super.ConnectTags(ts, isload); 

		// Only one player thread runs per item at a time.
		if(m_thread == null){
			m_thread = new Thread(this);
			m_thread.start();
			m_last = 0;
			}
		}
	//
	// RUN & RELEASE
	//
	public synchronized void OnRun(boolean onrun){
		super.OnRun(onrun);
		m_last = 0;

		InvalBox(false);
		m_onrun = onrun;

		if(onrun){
			m_play = CanPlay();

			// A channel-driven clip without SHOWSTOPPED starts hidden until the tag turns it on.
			if( (m_vstyle&AVI_SHOWSTOPPED)==0 && (m_vstyle & AVI_USECHAN) != 0){
				m_isvisible = false;
				InvalBox(true);
				}
			}
		else if(!m_isvisible) {
			m_isvisible = true;
			InvalBox(false);
			}
		}
	//
	// [SYNC] 
	//
	public void Draw(Graphics g){
		if(!m_locked && isVisible() && m_isvisible){ 
			CImageSet is = m_sset.GetImageSet();
			Rectangle rc = getBounds();

			// m_last is an index into i_imgs and must stay below its size.
			if(m_last >= 0 && i_imgs.size() > 0){
				Integer I = (Integer) i_imgs.elementAt(m_last);
				int iImg = -1;

				if(I != null && (iImg=I.intValue()) >= 0){
					I = null;
					g.drawImage(is.GetImage(iImg), rc.x, rc.y, this);
					}

				rc = null;
				I = null;
				}
			}
		}
	//
	// for chan-driven avi
	//
	boolean CanPlay(){
		boolean res_play = m_onrun;

		// [voltt]	[cont]			played				PLAY
		//-------------------------------------------------
		//	0		0				0					0
		//	0		1				0					0
		//	0		0				1					0
		//	0		1				1					1
		//	1		0				0					1 
		//	1		1				0					1 
		//	1		0				1					0
		//	1		1				1					1
		//
		if( (m_vstyle & AVI_USECHAN) != 0 && m_tag_ref != null){
			// Channel value zero (of the masked bits, as in OnTagChanged) always stops play; a
			// non-zero value replays a finished clip only with CONTPLAY.
			int vis = m_tag_ref.getInteger(true);
			if(m_mask != 0xffff)	 vis = FetchValByMask(vis);
			if(vis == 0) res_play = false;
			else if( (m_vstyle & AVI_CONTPLAY) == 0 && m_played) res_play = false;
			}

		return(res_play);
		}
	//
	// resize to the loaded image, restart and repaint
	public boolean imageUpdate(Image iimg, int flg, int x, int y, int w, int h){
		// Once the image's size is known, resizes the item to it and rewinds to the first frame;
		// then repaints that area, until the image is complete or has failed.
		Rectangle rc = getBounds();
		if((flg & (WIDTH | HEIGHT)) != 0){
			rc.width = w;
			rc.height = h;
			setBounds(rc);
			m_last = 0;
			}

		if(m_host != null){
			Component com = m_host.GetTmView();
			if(com != null) com.repaint(rc.x, rc.y, rc.width, rc.height);
			}

		return((flg & (ALLBITS | ABORT | ERROR)) == 0);
		}
	//
	// CHAN UPDATE: if visibty changed and chan-driven -> 
	//	invalidate view, else draw image
	public void OnTagChanged(CTag t){
		if( (m_vstyle & AVI_USECHAN) != 0 && t.is_changed){
			int vis = t.getInteger(true);

			// Only the masked bits decide visibility when a mask other than 0xffff is set.
			if(m_mask != 0xffff)	 vis = FetchValByMask(vis);
			m_play = (vis != 0); 

			if(m_play && !m_isvisible) { 
				m_isvisible = true;
				onDynRedraw();
				}

			if(!m_play && m_isvisible){
				if( (m_vstyle&AVI_SHOWSTOPPED)==0 ){
					m_isvisible = false;
					InvalBox(true);
					}
				}

			// Any tag change resets the played flag so a one-shot clip can run again.
			m_played = false;
			}
		}
	//
	// THREAD
	//
	public void run(){
		// A negative pause ends the loop; a pause of zero advances frames without waiting.
		while(m_thread == Thread.currentThread() && m_pause >= 0) { 
			try { 
				Thread.sleep(m_pause);
				}
			catch(InterruptedException ex){
				break;
				}

			if(m_host != null && m_onrun && m_play)	{
				// The next index is kept aside until wrapped, so Draw never sees it past the end.
				int last = m_last + 1;

				int sz = i_imgs.size();
				// Without CONTPLAY, reaching the end marks the clip played and stops it, hiding it
				// unless SHOWSTOPPED is set.
				if( (m_vstyle&AVI_CONTPLAY)==0 && last==sz){
					m_played = true;
					m_play = false;

					if((m_vstyle&AVI_SHOWSTOPPED)==0)  {
						m_isvisible = false;
						InvalBox(true);
						}
					}

				// Wraps to the first frame so Draw never indexes past the end.
				if(last==i_imgs.size()) 
					last = 0;
				m_last = last;
				onDynRedraw();
				}	// <- need play
			}
		}
	}
