/*
 * Holds a display block's drawable content in three lists: static shapes, dynamic items, and
 * actors. The lists are filled in document order while the block's XML element is parsed.
 * LookOtherStart creates one child per recognised tag, and LoadAttr stores the block's own
 * attributes. Most lifecycle calls (load completion, host assignment, tag connection, coordinate
 * setup, run, visibility, drawing) walk the static list, then the dynamic list, and sometimes the
 * actors, forwarding the same call to each. The type and windowed fields decide whether the block
 * owns a scrolled CPicSite created by CreateWnd or draws straight into its host's view. Mouse
 * hit-testing looks only at the dynamic list.
 */
package com.quarato.TraceMode;

import com.quarato.TraceMode.RTM.RtmObject;
import com.jclark.xml.parse.StartElementEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * Registers itself as focus listener on its own view in CreateWnd; the mouse handlers hit-test the
 * dynamic items.
 */
public class ViItBlock extends CVisItem implements ItmScreen,
MouseMotionListener,MouseListener,
FocusListener
{
	
	
	/////////Indication////////////////////

	String caption="";
	public int id;
	/**
	 * Starts with every bit set until an access attribute arrives; LoadAttr truncates the parsed
	 * integer to a byte.
	 */
	public byte access_mask = -1;

	
	/**
	 * Screen type values compared against type; because LoadAttr increments any positive loaded
	 * value, a loaded 1 becomes SCR_OBJECT (2), a loaded 3 becomes SCR_BLOCK (4), and 0 stays
	 * SCR_MAIN.
	 */
	public static int SCR_MAIN = 0;
	public static int SCR_DOCKED = 1;
	public static int SCR_OBJECT = 2;
	public static int SCR_BLOCK = 4;
	/**
	 * Equals 6, so a test of type & SCR_GROUP is nonzero for object and block types alike.
	 */
	public static int SCR_GROUP = (SCR_BLOCK | SCR_OBJECT);

	public String  hotkey_name = null;

	/////////Data/////////////////
	String name="";

	/**
	 * All three lists are created in the constructor; stats and dyns elements are cast to
	 * CVisStatIt or CVisItem, acts elements to Actor.
	 */
	Vector stats=null; //Static objects
	Vector dyns=null;	//Dynamic objects
	Vector acts=null;  //Action objects


	/**
	 * Logical block size from the size_x and size_y attributes; used for preferred size, centring
	 * in OnLoadComplete, wallpaper tiling limits and site sizing in CreateWnd.
	 */
	int width=0;
	int height=0;
	
	int n_stats=0; //Static objects count
	int n_dyns=0; 	//Dynamic objects count
	//////////Appearance/////////////////
	public CPicSite  psite=null; //This view
	/**
	 * Fallback returned by GetTmView when the site has no view; DeleteWnd clears it.
	 */
	TmView tview = null;
	/**
	 * Set by CreateWnd and cleared by DeleteWnd.
	 */
	boolean wnd_exist=false;
	int margin=0;
	int type=0;  //This window type
	/**
	 * True gives the block its own CPicSite window; false makes it draw inside its host's view,
	 * with children in the host's coordinates.
	 */
	boolean windowed=true; //Auto or manual scrolled
	
	/////Work////////
	ItmApp m_app = null;

	/**
	 * Index into the screen set's image set for a tiled wallpaper; -1 means none, and CreateWnd
	 * resolves it into wp_image.
	 */
	int i_wp_image=-1; 
	int img_h;
	int img_w;
	Image wp_image=null;

	/**
	 * Starts or stops the block: transformer first, then host assignment, then every static,
	 * dynamic and actor child, and finally a repaint of the current view.
	 */
	public synchronized void OnRun(boolean flg)
	{
		CVisStatIt obj;

		// The transformer is pointed back at this block before running, so it acts on this block
		// and not on an earlier host.
		if(type != SCR_MAIN && m_trans != null)
		{
			m_trans.host_vi = this;
			m_trans.OnRun(flg);
		}
		// With no host yet, or when windowed, the block hosts its own children; SetScrHost(this)
		// hands this block to every child.
		if(m_host == null || windowed) SetScrHost(this);

		for(int i=0;i<stats.size();i++)
			{
			obj=(CVisStatIt)stats.elementAt(i);
			obj.OnRun(flg);
			}

		for(int i=0;i<dyns.size();i++)
			{
			obj=(CVisStatIt)dyns.elementAt(i);
			obj.OnRun(flg);
			}

		for(int i=0;i<acts.size();i++)
			{
			((Actor)acts.elementAt(i)).OnRun(flg);
			}

		Component view = GetTmView();
		if(view != null) view.repaint();
	}

	/**
	 * Linear search of the static list by m_id2; the first match wins, a negative id always yields
	 * null, and dynamic items are never searched.
	 */
	public CVisStatIt FindElemByIndex(int id)
		{
		for(int i=0;i<stats.size();i++)
			{
			CVisStatIt o=(CVisStatIt)stats.elementAt(i);
			if(o.m_id2==id && id>=0)return o;
			}

		return null;
		}

	/**
	 * Asks each dynamic item in list order whether it is near (x, y) and returns the first hit;
	 * static items are not hit-tested.
	 */
	public CVisStatIt IsNear(int x,int y)
		{
		CVisItem obj;

		for(int i=0;i<dyns.size();i++)
			{
			obj=(CVisItem)((CVisItem)dyns.elementAt(i)).IsNear(x,y);
			if(obj!=null)return obj;
			}
		return null;
		}
	
	/**
	 * Starts from all three transform flags combined and keeps the numerically smallest mask any
	 * child reports, which is a minimum, not a bitwise AND; with no children the full combination
	 * is returned.
	 */
	public int GetTransfMask()
	{
		int mask;
		mask = TRMASK_MOVE|TRMASK_SCALE|TRMASK_ROTATE;
		CVisStatIt obj;

		for(int i=0;i<stats.size();i++)
		{
			obj=(CVisStatIt)stats.elementAt(i);
			int obmask = obj.GetTransfMask();
			if(obmask < mask) mask = obmask;
		}

		for(int i=0;i<dyns.size();i++)
		{
			obj=(CVisStatIt)dyns.elementAt(i);
			int obmask = obj.GetTransfMask();
			if(obmask < mask) mask = obmask;
		}
		return mask;
	}
	
	/**
	 * Main screens ignore transforms. A windowed block only moves itself and resizes its site to
	 * the new bounds, leaving children untouched; otherwise every child is transformed.
	 */
	public void OnTransform(Transformer trans)
	{
		if(type == SCR_MAIN) return;

		if(windowed) //Scrolled window
		{
			super.OnTransform(trans); //Just relocate
			Rectangle rc = getBounds();
			if(rc != null && psite != null && psite.tv != null)
			{
				psite.setBounds(rc); //And change size
			}
			return;
		}

		CVisStatIt obj;

		for(int i=0;i<stats.size();i++)
		{
			obj=(CVisStatIt)stats.elementAt(i);
			obj.OnTransform(trans);
		}

		for(int i=0;i<dyns.size();i++)
		{
			obj=(CVisStatIt)dyns.elementAt(i);
			obj.OnTransform(trans);
		}
	}
	
	/**
	 * Unites the bounds of all static and dynamic children, skipping nulls; the first non-null
	 * bounds seeds the result and is then united with itself, which leaves it unchanged; with no
	 * bounds at all the result is null.
	 */
	public Rectangle getBoundedRect()
	{
		Rectangle rc=null,tr=null;
		CVisStatIt obj;

		for(int i=0;i<stats.size();i++)
			{
			obj=(CVisStatIt)stats.elementAt(i);

			tr=obj.getBounds();
			
			if(rc == null)
				{
				if(tr == null)continue;
				else rc=tr;
				}
			if(tr!=null)rc=rc.union(tr);

			}

		for(int i=0;i<dyns.size();i++)
			{
			obj=(CVisStatIt)dyns.elementAt(i);
			tr=obj.getBounds();
			
			if(rc == null)
				{
				if(tr == null)continue;
				else rc=tr;
				}
			if(tr!=null)rc=rc.union(tr);
			}
   return rc;
		}
	
	/**
	 * After the base class finishes, windowed object or block types shift all children so the
	 * content is centred in width by height. Each child then completes its load with this block as
	 * host.
	 */
	public synchronized void OnLoadComplete(ItmScreen host)
	{
		super.OnLoadComplete(host);
		
		CVisStatIt obj=null;
		int i;

		Point offset = new Point(0,0);  
		if(windowed && (type & SCR_GROUP)!=0)
		{
			Rectangle rc = getBoundedRect();
			if(rc != null){
				// Only sizes are used, not the union's origin: width 400 with content 300 wide
				// gives offset.x 50, so content that started at x 20 now starts at 70.
				offset.x = (width - rc.width)/2;
				offset.y = (height - rc.height)/2;
			}
		}

		for(i=0;i<stats.size();i++)
			{
			obj=(CVisStatIt)stats.elementAt(i);
			if(windowed && (type & SCR_GROUP)!=0)
			{
				Point pt = obj.getLocation();
				pt.x += offset.x;
				pt.y += offset.y;
				obj.setLocation(pt);
			}
			
			obj.OnLoadComplete(this);
			}

		for(i=0;i<dyns.size();i++)
			{
			obj=(CVisStatIt)dyns.elementAt(i);
			if(windowed && (type & SCR_GROUP)!=0)
			{
				Point pt = obj.getLocation();
				pt.x += offset.x;
				pt.y += offset.y;
				obj.setLocation(pt);
			}
			obj.OnLoadComplete(this);
			}
		
		// Group blocks take their loaded id as owner id, which is how a parent's ToggleVisOfIt and
		// FindTagHandler find them among its dynamic items.
		if((type & SCR_GROUP)!=0) m_own_id = id;
	}
	
	/**
	 * Forwards activation to statics then dynamics; actors are not notified.
	 */
	public void onScreenActivated()
	{
		CVisStatIt obj;

		for(int i=0;i<stats.size();i++)
			{
			obj=(CVisStatIt)stats.elementAt(i);
			obj.onScreenActivated();
			}

		for(int i=0;i<dyns.size();i++)
			{
			obj=(CVisStatIt)dyns.elementAt(i);
			obj.onScreenActivated();
			}
 		}

	public ItmApp GetTmApp()
	{
		return m_app;
	}
	
	public Dimension getPreferredSize()
	{
		return new Dimension(width,height);
	}
	
	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}
	
	/**
	 * Tiles the wallpaper from the origin across the clipped area.
	 */
	public void DrawBk(Graphics g)
	{
		if(wp_image==null)return;   //No pic defined
		Rectangle rc=g.getClipBounds();
		int i,j,x,y;
		// The size is read again, as the image may not have been loaded when the window was made;
		// until it is known (0 or -1) there is nothing to tile.
		img_w=wp_image.getWidth(this);
		img_h=wp_image.getHeight(this);
		if(img_w<=0||img_h<=0)return;
		// Example with img_w 64 and clip x 300: columns with x below 172 (0, 64, 128) are skipped,
		// 192 is the first drawn, and the loop stops once x exceeds width plus 128.
		for(i=0;;i++)
			{
			x=i*img_w;
			// Tiles far left of the clip are skipped, and tiling stops two tiles past the block
			// width; the vertical loop below does the same with heights.
			if(x<rc.x-2*img_w)continue;
			if(x>width+2*img_w)break;

			for(j=0;;j++)
				{
				y=j*img_h;
			
				if(y<rc.y-2*img_h)continue;
				if(y>height+2*img_h)break;

				g.drawImage(wp_image,x,y,this);
				}

			}
		}
	
	/**
	 * Returns true when either rectangle is missing, when they intersect, or when one contains the
	 * other. The containment test runs on copies whose negative widths or heights are flipped;
	 * Rectangle.intersects reports false for such rectangles.
	 */
	boolean NeedRcRepaint(Rectangle rc,Rectangle obj_rc)
	{
	if(rc==null || obj_rc==null)return true;
	boolean t;
	t=rc.intersects(obj_rc);
	if(t)return t;
	int i;
	int x,y,xe,ye;
	x=obj_rc.x;
        xe=obj_rc.x + obj_rc.width;
	// Example: x 50 with width -20 gives xe 30, and the swap yields the span 30..50, which lies
	// inside a clip of 0..100.
	if(xe<x){i=x;x=xe;xe=i;}
	y=obj_rc.y;
        ye=obj_rc.y + obj_rc.height;
	if(ye<y){i=y;y=ye;ye=i;}

	int x1,y1,x1e,y1e;
	x1=rc.x;
        x1e=rc.x + rc.width;
	if(x1e<x1){i=x1;x1=x1e;x1e=i;}
	y1=rc.y;
        y1e=rc.y + rc.height;
	if(y1e<y1){i=y1;y1=y1e;y1e=i;}
	//Also repaint when one rectangle contains the other
	if( (x>=x1 && xe<=x1e && y>=y1 && ye<=y1e) ||
            (x1>=x && x1e<=xe && y1>=y && y1e<=ye) ){t=true;}

	return t;
	}
	
	/**
	 * Tears down the window state: the view loses this listener and is marked hidden, dynamic
	 * children delete their own windows, and the view and site references are dropped.
	 */
	public void DeleteWnd()
	{
	// Must be read before psite is cleared, because GetTmView takes the view from psite.
	TmView  tv=GetTmView();

	if(tv !=null)
		{
		tv.removeFocusListener(this);
		tv.m_isvisible = false;
		}

	if(type == SCR_MAIN)
		{
		}
	wnd_exist=false;
	for(int i=0;i<dyns.size();i++)
		{
		((CVisItem)dyns.elementAt(i)).DeleteWnd();
		}  
	tview = null;
	psite = null;
	}
	
	/**
	 * Finds the first dynamic item whose nonnegative owner id equals id and changes only that one.
	 * A toggler flips the item's current visibility, while any other hider passes the negation of
	 * show. The item is repainted if it was visible before or is visible after.
	 */
	public void ToggleVisOfIt(int id, boolean show, ActHider obj)
	{
	boolean visflg;
	boolean show_it = IsVisible();
	for(int i=0;i<dyns.size();i++)
		{
		CVisItem it=((CVisItem)dyns.elementAt(i));
		if(it.m_own_id>=0 && it.m_own_id==id)
			{
			// The host's current visibility is copied in before Show so the item's visibility
			// accounts for this block.
			it.host_is_vis = show_it;
			visflg=it.IsVisible();
			if(obj.IsToggler())
				{
				it.Show(!it.IsVisible(),obj);
				}
			else it.Show(!show,obj);
			it.setVisible(it.IsVisible());
			if(it.IsVisible() || visflg)
				it.InvalBox(true);
			break;
			}
		}
	}

	public void setSize(Dimension dim)
	{
		super.setSize(dim);
	}
	
	/**
	 * Non-windowed groups draw their children in the host's coordinates, so their reported bounds
	 * are their own bounds united with every child's bounds; all other blocks report just their
	 * own.
	 */
	public Rectangle getBounds()
	{
		Rectangle myRc = super.getBounds();
		if((type & SCR_GROUP)!=0 && !windowed)   
			{    //Block contains relative CVisStatIt's
			Rectangle rc = myRc;
			CVisStatIt it;
			for(int i=0;i<stats.size();i++)
				{
				it= (CVisStatIt)stats.elementAt(i);
				Rectangle trc = it.getBounds();
				if(trc != null)
					{
					rc = rc.union(trc);
					}
				}
			for(int i=0;i<dyns.size();i++)
				{
				it= (CVisStatIt)dyns.elementAt(i);
				Rectangle trc=it.getBounds();
				if(trc != null) 
					{
					rc = rc.union(trc);
					}
				}
			return rc;
			}
		return myRc;
	}
	
	/**
	 * Keeps the site's bounds in step with the block. The passed rectangle is changed in place:
	 * its x and y become 0 so that the scroll pane sits at the site's origin.
	 */
	public void setBounds(Rectangle r)
	{
		super.setBounds(r);
		if(psite!=null)
			{
			psite.setBounds(r);
			r.x=r.y=0;
			psite.scroll.setBounds(r);
			psite.validate();
			}
	}
	
	/**
	 * A null host means the block hosts itself. Types above 1 give their children this block as
	 * host, while main and docked screens pass the outer host through. Actors always get this
	 * block.
	 */
	public void SetScrHost(ItmScreen Host)
	{
		ItmScreen objHost;

		if(Host != null)
			m_host = Host;
		else m_host = this;
		objHost = m_host;
		if(type > 1) objHost = this;


		CVisStatIt obj;

		for(int i=0;i<stats.size();i++)
			{
			obj=(CVisStatIt)stats.elementAt(i);
			obj.SetScrHost(objHost);
			}

		for(int i=0;i<dyns.size();i++)
			{
			obj=(CVisStatIt)dyns.elementAt(i);
			obj.SetScrHost(objHost);
			}
		for(int i=0;i<acts.size();i++)
			{
			((Actor)acts.elementAt(i)).SetVibHost(this);
			}
		}
	
	/**
	 * Creating the lists here means no later loop ever sees a null list; the capacities only
	 * affect growth.
	 */
	public ViItBlock(ItmApp app)
	{
		super();
		stats=new Vector(5,2);
		dyns=new Vector(5,2);
		acts=new Vector(1,1);
		m_app = app;
		}
	
	/**
	 * The transformer of a non-main block is connected first. When a view exists, its visibility
	 * replaces flg for all children and actors. Block types then connect themselves through the
	 * base class, while other types connect the transformer again with the possibly replaced flag.
	 */
	public void ConnectTags(ItmTagSet sl,boolean flg)
	{
		CVisStatIt obj;

		if(type != SCR_MAIN && m_trans != null)
		{
			m_trans.ConnectTags( sl, flg);
		}

		TmView tv = GetTmView();
		if(tv!=null) flg=tv.m_isvisible;
		for(int i=0;i<stats.size();i++)
			{
			obj=(CVisStatIt)stats.elementAt(i);
			obj.ConnectTags(sl,flg);
			}
		for(int i=0;i<dyns.size();i++)
			{
			obj=(CVisStatIt)dyns.elementAt(i);
			obj.ConnectTags(sl,flg);
			}
		
			for(int i=0;i<acts.size();i++)
			{
			((Actor)acts.elementAt(i)).ConnectTags(sl,flg);
			}

		if(type == SCR_BLOCK) super.ConnectTags( sl, flg);
		else if(m_trans != null) m_trans.ConnectTags( sl, flg);

		}
	
	/**
	 * The trans argument is ignored: the block's own transformer sets up work coordinates for
	 * itself and every child, and main screens do nothing.
	 */
	public void InitWorkCoords(Transformer trans)
	{   
		CVisStatIt obj;

		if(type != SCR_MAIN)
		{
			super.InitWorkCoords(m_trans);
			for(int i=0;i<stats.size();i++)
				{
				obj=(CVisStatIt)stats.elementAt(i);
				obj.InitWorkCoords(m_trans);
				}

			for(int i=0;i<dyns.size();i++)
				{
				obj=(CVisStatIt)dyns.elementAt(i);
				obj.InitWorkCoords(m_trans);
				}

		}
	}
	
	/**
	 * Only a non-windowed block draws into its host's graphics; a windowed block is painted
	 * through its own site.
	 */
	public void Draw(Graphics g)
	{
		if(!windowed)
		{
			paint(g);
		}
	}
	
	/**
	 * Nothing is drawn until the screen set has loaded. Statics are drawn before dynamics, so
	 * dynamics appear on top, and each child is drawn only if NeedRcRepaint accepts its bounds
	 * against the clip.
	 */
	public void paint(Graphics g)
	{   
		int i;
		CVisStatIt obj;
		
		if(m_sset == null || !m_sset.IsLoaded()) return;	
		Rectangle rc=g.getClipBounds();

		Rectangle obj_rc;
		for(i=0;i<stats.size();i++){
			obj=(CVisStatIt)stats.elementAt(i);
			obj_rc=obj.getBounds();
			if(NeedRcRepaint(rc,obj_rc))obj.Draw(g); 
			}
		for(i=0;i<dyns.size();i++)
			{
			obj=(CVisStatIt)dyns.elementAt(i);
			obj_rc=obj.getBounds();
			if(NeedRcRepaint(rc,obj_rc))obj.Draw(g); 
			}
		}
	
	/**
	 * A non-windowed group shows or hides itself, then passes its resulting visibility and the
	 * same request to every dynamic child, and returns true; any other block returns the base
	 * class result.
	 */
	public boolean Show(boolean show,ActHider obj)
	{
		if(type > 1 && !windowed)
		{
		  super.Show(show,obj);
		  boolean vis=IsVisible();

          for(int i=0;i<dyns.size();i++)
			  {
			  CVisItem it=((CVisItem)dyns.elementAt(i));
			  it.host_is_vis = vis;
			  it.Show(show,obj);
			  }

          return true;
		  }
	return super.Show(show,obj);
	}
	/**
	 * Polls each dynamic item in turn and returns false as soon as one does, skipping the rest.
	 * The loop ends early with true when there is no application or it is no longer running.
	 */
	public boolean OnWorkThread()
	{
	int i;
	
	for( i=0;i<dyns.size()&&m_app!=null&&m_app.IsRun();i++)
		{
		if(!((CVisItem)dyns.elementAt(i)).OnWorkThread())return false;
		}

	return true;
	}


/**
 * Without a site, each static stays visible only if both the block and the static are visible, and
 * dynamic items get the new host visibility and reapply their own. With a site, the whole window
 * is shown or hidden at once.
 */
public void setVisible(boolean vis)
{
    boolean visflg;
	super.setVisible(vis);
	if(psite==null)
	   {
	   visflg=IsVisible();
	   for(int i=0;i<stats.size();i++)
		  {
		  CVisStatIt it=(CVisStatIt)stats.elementAt(i);
		  it.setVisible(visflg && it.IsVisible());
		  }

	   //Set dynamics for window
	   for(int i=0;i<dyns.size();i++)
		  {
		  ((CVisItem)dyns.elementAt(i)).host_is_vis = visflg;
		  ((CVisItem)dyns.elementAt(i)).setVisible(((CVisItem)dyns.elementAt(i)).IsVisible());
		  }
	   }
	else{
	//One window for all
		psite.setVisible(vis);
		}
}


	/**
	 * Maps a child start tag to a new element. Shapes, images and static text go into stats;
	 * dynamic widgets, nested blocks and colorers go into dyns; hiders and rebinders go into acts.
	 * Each child is appended before it parses, so list order, and with it drawing order, follows
	 * the document. An unrecognised tag returns this block, so the block keeps receiving that
	 * element's events.
	 */
	public Loader LookOtherStart(StartElementEvent event,ItmApp app)
	{
         if(event.getName().equals(_line_tag))
            {
            Loader obj=new LineIt();
            stats.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            }
         if(event.getName().equals(_d3_tag))
            {
            Loader obj=new D3fig();
            stats.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            }
			if(event.getName().equals(_ellipse_tag))
            {
            Loader obj=new Ellipse();
            stats.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            }
         if(event.getName().equals(_frame_tag))
            {
            Loader obj=new CFrame();
            stats.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            }
         if(event.getName().equals(_rect_tag))
            {
            Loader obj=new Rect();
            stats.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            }
         if(event.getName().equals(_polyline_tag))
            {
            Loader obj=new CPolyline();
            stats.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            }

					if(event.getName().equals(_polytube_tag))
            {
            Loader obj=new PolyTube();
            stats.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            }

         if(event.getName().equals(_dyntext_tag))
            {
            Loader obj=new TextIt();
            dyns.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            }
         if(event.getName().equals(_histogram_tag))
            {
            Loader obj=new CHistogramm();
            dyns.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            }
         if(event.getName().equals(_layers_tag))
            {
            Loader obj=new HistLayers();
            dyns.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            }
         if(event.getName().equals(_image_tag))
            {
            Loader obj=new CImage();
            stats.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            }

         if(event.getName().equals(_video_tag))
            {
            Loader obj=new CCinemaIm();
            dyns.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            }
         if(event.getName().equals(_button_tag))
            {
            Loader obj=new CButton();
            dyns.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            }
					
		if(event.getName().equals(_alarmview_tag))
            {
            Loader obj=new AlarmView();
            dyns.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            }
         // A nested block shares this block's application object.
         if(event.getName().equals(_obj_tag))
				{
				Loader obj=new ViItBlock(m_app);
				dyns.addElement(obj);
				obj.startElement(this,event,app);
				return obj;
				}


				if(event.getName().equals(_free_hider_tag))
				{
					Loader obj=new ActHider();
					acts.addElement(obj);
					obj.startElement(this,event,app);
					return obj;
				}
				if(event.getName().equals(_free_rebinder_tag))
				{
					Loader obj=new ActRebinder();
					acts.addElement(obj);
					obj.startElement(this,event,app);
					return obj;
				}

		if(event.getName().equals(_colorer_tag))
            {
            Loader obj=new Colorer();
            dyns.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            }

				 if(event.getName().equals(_runpath_tag))
            {
            Loader obj=new RunPath();
            dyns.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            }
         if(event.getName().equals(_slider_tag))
            {
            Loader obj=new Slider();
            dyns.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            } 
         if(event.getName().equals(_stattext_tag))
            {
            Loader obj=new SText();
            stats.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            } 
         if(event.getName().equals(_textref_tag))
            {
            Loader obj=new CText();
            stats.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            }

				 if(event.getName().equals(_cinema_tag))
            {
            Loader obj=new Cinema();
            dyns.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            }

					if(event.getName().equals(_trend_tag))
            {
            Loader obj=new Trend();
            dyns.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            }

				if(event.getName().equals(_scr_anchor_tag))
            {
            Loader obj=new ScrAnchor();
            dyns.addElement(obj);
            obj.startElement(this,event,app);
            return obj;
            }

					// Only non-main blocks accept a transformer; it is kept in m_trans rather than
					// a list, so a later transformer tag replaces an earlier one.
					if(event.getName().equals(_transformer_tag) && type != SCR_MAIN)
            {
            Loader obj=new Transformer();
					m_trans =(Transformer)obj;
					m_trans.host_vi = this;
            obj.startElement(this,event,app);
            return m_trans;
            }

         return this;
	}

	public void OnTagChanged(CTag tag)
		{
		}

	public void focusLost(FocusEvent fe)
	{
		if(fe.getID() == FocusEvent.FOCUS_GAINED) m_app.OnFocusMoved(GetTmView());
		return;
	}
	
	/**
	 * Non-windowed groups borrow their host's view, or none if there is no host. Otherwise the
	 * site's view is preferred, then tview, and finally null.
	 */
	public TmView GetTmView()
	{
		if(type > 1 && !windowed)    //If we use host window
			{
			if(m_host != null) return m_host.GetTmView();
			return null;
			}
		if(psite != null) //Site was created, take view from it
			{
			if(psite.tv != null) return psite.tv;
			}
		if(tview != null) return tview;
		return null;
		}
		
	/**
	 * Tells the application which view received focus.
	 */
	public void focusGained(FocusEvent fe)
	{
		if(fe.getID() == FocusEvent.FOCUS_GAINED) m_app.OnFocusMoved(GetTmView());
		return;
		}
	
	/**
	 * Repaints the given item and every dynamic item after it in the list, which are the ones
	 * drawn above it, when their bounds touch its bounds. An item not in the list starts the pass
	 * at the first element. The clip is narrowed to the item only when both sides exceed 2 in
	 * magnitude.
	 */
	public void redrawUpper(Graphics g, CVisItem it)
		{
		if(dyns==null)return;
		if(it==null) return;
		int pos=dyns.indexOf(it);
		if(pos<0)pos=0;
		Rectangle rc=it.getBounds();
		boolean flg;
		if(rc.width > 2 || rc.width < -2)
			if(rc.height > 2 || rc.height < -2)
				g.setClip(rc.x, rc.y, rc.width, rc.height);
		for(;pos<dyns.size();pos++)
			{
			CVisItem obj=(CVisItem)dyns.elementAt(pos);
			Rectangle rc1=obj.getBounds();
			flg=NeedRcRepaint(rc1,rc);
			if(flg)obj.Draw(g);
			}
		}


	/**
	 * Stores one attribute of the block element; unknown names go to the base class.
	 */
	public void LoadAttr(String s,String p)
		{
		if(s.equals(_name_tag))
			{
				name=p;
			}
		else if(s.equals(_screen_tag))
			{
			caption=p;
			}
		else if(s.equals(_access_tag))
			{
			access_mask=(byte)Utils.StrToInt(p);
			}
		else if(s.equals(_resind_tag))
			{
			i_wp_image=Utils.StrToInt(p);
			}
		else if(s.equals(_size_x_tag))
			{
			width=Utils.StrToInt(p);
			}
		else if(s.equals(_size_y_tag))
			{
			height=Utils.StrToInt(p);
			// The component is sized here, with whatever width is known so far, so size_x must
			// come before size_y for both to take effect.
			setSize(new Dimension(width, height));
			}
		else if(s.equals(_n_stats_tag))
			{
			n_stats=Utils.StrToInt(p);
			}
		else if(s.equals(_bk_col_tag))
				m_bkCol = Utils.StrToColor(p);
		else if(s.equals(_type_tag))
			{
			type = Utils.StrToInt(p);
			// Shifts positive types up by one: 1 becomes SCR_OBJECT and 3 becomes SCR_BLOCK, while
			// 0 stays SCR_MAIN.
			if(type > 0) type++;
			}
		else if(s.equals(_id_tag))id=Utils.StrToInt(p);
		else if(s.equals(_wnded_tag)){
								windowed = (Utils.StrToInt(p) != 0);}
		else if(s.equals(_key_tag))
			{
			hotkey_name = new String(p);
			}
		else if(s.equals(_margin_tag))
			{
			margin=Utils.StrToInt(p);
			}
		else super.LoadAttr(s,p);
		}

/**
 * The root is not used; connection starts with flag false, which ConnectTags replaces with the
 * view's visibility when a view exists.
 */
public void MakeDataLinks(RtmObject root,ItmTagSet tag_set)
	{
	ConnectTags(tag_set,false);
	}
	
	/**
	 * Returns the first dynamic item whose owner id equals n, or null.
	 */
	public ItmTagHandler FindTagHandler(int n)
	{
		for(int i=0;i<dyns.size();i++)
			{
			CVisItem  obj=(CVisItem)dyns.elementAt(i);
			if(obj.m_own_id==n)return obj;
			}
		return null;
	}
	
	public boolean HasWP()
	{
		if(wp_image==null)return false;
		return true;
	}
	
	/**
	 * Resolves the wallpaper image, then builds the window in one of three ways. Given a
	 * container, it creates a top-level site there. Given a parent site and windowed, it creates a
	 * child site inside the parent's view. Given a parent site and not windowed, it only lets the
	 * dynamic children create their windows in the parent site and adopts the parent site's host.
	 */
	public void CreateWnd(Container container,CPicSite p)
	{
		int i;
		TmView tv;
		CVisItem obj;

		wnd_exist = true;	
	if(i_wp_image>=0)
		{
		CImageSet i_set=m_sset.GetImageSet();
		if(i_set!=null)
			{
			wp_image=i_set.GetImage(i_wp_image);
			if(wp_image!=null)
				{
				img_w=wp_image.getWidth(this);
				img_h=wp_image.getHeight(this);
				}
			}
		}
		
	if(container != null)    //Fill it when put in container
		{
		psite = new CPicSite(this);
		container.add(psite);
		tv=psite.tv;
		tv.setBackground(m_bkCol);
		tv.m_isvisible=true;

		for(i=0;i<dyns.size();i++)
			{
			obj=(CVisItem)dyns.elementAt(i);
			obj.CreateWnd(null,psite);
			}
		psite.Prepare();

		tv.addFocusListener(this);
		}
	else if(p != null)    //Creating subwindow
		{
		if(windowed)
			{
			psite = new CPicSite(this);
			Rectangle rc=getBounds();
			psite.setBounds(rc);        //Create sappropriate size
			p.tv.add(psite);

			// When the logical size fits the bounds, the bounds are set to that size plus the
			// scroll pane insets: width 200 in bounds 250 with insets of 2 per side gives 204; a
			// width larger than the bounds keeps 250, leaving it to scroll.
			if((type & SCR_OBJECT)!=0 || (type & SCR_BLOCK)!=0)
				{
				Insets insets=psite.scroll.getInsets();
				if(width<=rc.width)
					rc.width=width + insets.left + insets.right;
				if(height<=rc.height)
					rc.height=height + insets.top + insets.bottom;
				psite.setBounds(rc);
				}
			// Also zeroes rc's x and y for the scroll pane, so rc is not reused afterwards.
			setBounds(rc);
			tv=psite.tv;
			tv.setBackground(m_bkCol);
			tv.m_isvisible=true;
			for(i=0;i<dyns.size();i++)
				{
				obj=(CVisItem)dyns.elementAt(i);
				obj.CreateWnd(null,psite);
				}
			psite.Prepare();

			tv.addFocusListener(this);
			if((type & SCR_OBJECT)!=0 || (type & SCR_BLOCK)!=0)
				setVisible(IsVisible());
			}
		else    //No window! Util in SubWindow only
			{
			for(i=0;i<dyns.size();i++)
				{
				obj=(CVisItem)dyns.elementAt(i);
				obj.CreateWnd(null,p);
				}
			if(p.host != null) SetScrHost(p.host);
			if((type & SCR_OBJECT)!=0 || (type & SCR_BLOCK)!=0)
				setVisible(IsVisible());
			}
		}
	}
	
	/**
	 * A release over a dynamic item runs that item's actions; presses and drags are ignored.
	 */
	public void mouseReleased(MouseEvent e)
		{
		CVisItem it;

		it = (CVisItem)IsNear(e.getX(),e.getY());
		if(it != null)
			{
			it.ExecActions();
			}
		}
	
	public void mouseDragged(MouseEvent e){}
	public void mousePressed(MouseEvent e){}
	/**
	 * Shows a hand cursor while over a dynamic item, but only when the block has its own site and
	 * view.
	 */
	public void mouseMoved(MouseEvent e)
	{
		CVisStatIt it;
		it = IsNear(e.getX(),e.getY());
		if(psite!=null && psite.tv!=null)
		{
			if(it != null)psite.tv.setCursor(new Cursor(Cursor.HAND_CURSOR));
			else psite.tv.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
	}
	
	public CPicSite GetPicSite(){return psite;}
}
