/*
 * Makes a screen item react to data and to the user. It binds to one tag by channel and attribute
 * id, redraws when that tag changes, and keeps a list of actors (senders, hiders, acknowledgers
 * and walkers) built from child XML elements. Loading fills the fields through LoadAttr and
 * LookOtherStart, ConnectTags then advises the tag set, and ExecActions runs the actors once
 * access rights and the run state allow it. Visibility combines the start flag, the host's flag
 * and the per-hider states kept by Show, and IsVisible drives both CreateWnd and the redraws on
 * tag change.
 */
package com.quarato.TraceMode;

import com.jclark.xml.parse.StartElementEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public class CVisItem extends CVisStatIt
    implements MouseMotionListener, MouseListener, FocusListener
{
	public CVisItem()
	{
		super();
	}
	
	public int 	m_chan_id=0;
	public int 	m_attr_id=0;
	/**
	 * Selects the bits of a tag value that this item uses; the default keeps the low 16 bits, and
	 * LoadAttr derives m_shift from it.
	 */
	public int 	m_mask=0x0000FFFF;
	public int	m_shift=0;
	/**
	 * Access bits that CheckActRights must accept before any action runs.
	 */
	public byte act_mask=(byte)0xFF;
	/**
	 * Bit set of the actBeep, actConfirm and actOnPress flags.
	 */
	public int act_attr=0;
	public static final int actBeep		=1;
	public static final int actConfirm	=2;
	public static final int actOnPress	=4;
	public boolean	m_transp		= false;

	protected Component ev_src		= null;
	protected boolean	vis_at_start= true;
	public boolean		host_is_vis	= true;

	/**
	 * Pairs a hider with the visibility it currently demands of this item.
	 */
	class HiderRef
	{
		public ActHider hider;
		public boolean need_vis;
		public HiderRef(boolean nd_vis, ActHider hidr)
		{
			hider=hidr;
			need_vis=nd_vis;
		}
	}
	/**
	 * Created lazily by Show; while it is null, IsVisible uses vis_at_start.
	 */
	protected Vector hiders=null;  
	public CTag 	m_tag_ref	= null;
	protected boolean		m_ackned=false;
	protected Vector		m_tags		= new Vector(1,1); 
	protected Vector		m_acts		= new Vector(1,1);
	public boolean		m_draw_full	= true;
	public void 			onDynRedraw()
	{
		if (m_host!=null)
		{
		 TmView tm_v=m_host.GetTmView();
		 if (tm_v!=null)
		 {
			tm_v.redrawUpper(this);
			tm_v		= null;
		 }
		}
	}
	public void AddTag(CTag tag)
	{
		m_tags.addElement(tag);
	}
	/**
	 * Keeps the upper 16 bits and the masked low bits, then shifts right: with mask 0x0F00 and
	 * shift 8, 0x1234 becomes 0x0200 and then 2.
	 */
	public int FetchValByMask(int data)
	{
		data=data&(0xFFFF0000|m_mask);
		return data>>m_shift;
	}
	/**
	 * Reverses FetchValByMask for the low bits: 2 with shift 8 and mask 0x0F00 becomes 0x0200, and
	 * bits that land outside the mask are dropped.
	 */
	public int PackValByMask(int data)
	{
		data=data<<m_shift;
		return data&m_mask;
	}
	/**
	 * old_tag is not consulted; the current m_tag_ref is unadvised instead. RebindActors must run
	 * before m_chan_id is overwritten, because it matches actors against the old channel.
	 */
	public void ReplaceTag(CTag old_tag,CTag new_tag)
	{
		ItmTagSet s_set=m_sset.GetTagSet();
		s_set.UnadviseFromTag(m_tag_ref,this);
		RebindActors(m_chan_id,new_tag);
		m_chan_id=new_tag.GetChanId();
		m_attr_id=new_tag.GetAttrId();
		m_tag_ref=s_set.AdviseToTag(m_chan_id,m_attr_id,this); 
		// Pulls the new tag's current value at once, so the item shows it without waiting for the
		// next change.
		if (OnlyModifiedTag()&&m_tag_ref!=null)
			UpdateAllTags(s_set);
		m_sset.InitTagsBinds();
		s_set=null;
	}
	public void RemoveTag(CTag tag)
	{
		m_tags.removeElement(tag);
	}
	
	public void ConnectTags(ItmTagSet t_set,boolean debug_mode)
	{
		// Outside debug mode neither the item's own tag nor its actors are advised; only the
		// transformer gets connected, by the superclass.
		if (debug_mode)
		{
			m_tag_ref=t_set.AdviseToTag(m_chan_id,m_attr_id,this);
			ConnectActors(t_set,debug_mode);
		}
		super.ConnectTags(t_set,debug_mode);
	}
	public CVisStatIt IsNear(int x,int y)
	{
		CVisStatIt vi =super.IsNear(x,y);
		boolean p= vi!=null ;

		vi=null;
		// Only items with at least one actor count as hit targets; a passive item under the point
		// still yields null.
		return p&&(m_acts.size()!=0)?this:null;
	}
	public void ConnectActors(ItmTagSet t_set,boolean debug_mode)
	{
		for(int i=0;i<m_acts.size();i++)
		{
			((Actor)m_acts.elementAt(i)).ConnectTags(t_set,debug_mode);
			
		}
		t_set=null;
	}
	public void RebindActors(long old_chan,CTag tag_new)
	{
		for(int i=0;i<m_acts.size();i++)
		{
			Actor a=(Actor)m_acts.elementAt(i);
			CTag oct=a.getTag();
			// Actors without a tag, or bound to another channel, keep their binding.
			if (oct!=null)
				if (oct.GetChanId()==old_chan)
					a.ReplaceTag(null,tag_new);
			a=null;
			oct=null;
		}
	}
	public boolean OnWorkThread()
	{
		return true;
	}
	public void LoadAttr(String attr_name,String attr_val)
	{
		if (attr_name.equals(Loader._chan_id_tag))
			m_chan_id=Utils.StrToInt(attr_val);
		else if (attr_name.equals(Loader._attr_id_tag))
			m_attr_id=Utils.StrToInt(attr_val);
		else if (attr_name.equals(Loader._mask_tag))
		{
			// A mask of 0x0F00 gives shift 8; if none of the low 16 bits is set, the shift stays
			// 0.
			m_mask=Utils.StrToIntHex(attr_val);
			int msk=m_mask;
			m_shift=0;
			// shift is the position of the lowest set bit among the low 16 bits
			for(int i=0;i<16;i++)
			{
				if ((msk&0x00000001)==1)
				{
					m_shift=i;
					break;
				}
				msk=msk>>1;
			}
		}
		else if (attr_name.equals(Loader._access_tag))//acces_mask
			act_mask=(byte)Utils.StrToInt(attr_val);
		else if (attr_name.equals(Loader._act_attrs_tag))
			act_attr=Utils.StrToInt(attr_val);
		else if (attr_name.equals(Loader._vis_at_start_tag))
			vis_at_start=Utils.StrToInt(attr_val)!=0;
		else if (attr_name.equals(Loader._transp_tag))
			m_transp=Utils.StrToInt(attr_val)!=0;
		else
			super.LoadAttr(attr_name,attr_val);
		return;
	}
	public void ExecActions()
	{
		// Nothing happens unless the rights check on act_mask passes and the screen is running.
		if (m_sset.CheckActRights(act_mask)&&m_sset.IsRun())
		{	//ask confirm
			if ((act_attr&actConfirm)!=0)
			{
				Frame frm=new Frame();
				InpDlg dlg=new InpDlg(frm,0,"Please, confirm the action!",true);
				dlg.show();
				frm.dispose();
				// dlg.ok is read after show returns; a declined confirmation skips every actor and
				// the beep.
				if (!dlg.ok)
				{
					dlg	=null;
					frm	=null;
					return;
				}
			}
			// Actors run in the order their elements appeared in the XML, and the beep comes after
			// all of them.
			for(int i=0;i<m_acts.size();i++)
			{
				((Actor)m_acts.elementAt(i)).ExecAction(this);
			}
			if ((act_attr&actBeep)!=0)
				getToolkit().beep();
		}
	}
	public Loader LookOtherStart(StartElementEvent elem,ItmApp app)
	{
		String itm_n=elem.getName();
		// Each recognised child element creates an actor, appends it to m_acts and returns it as
		// the loader for that element's content. Sender and input-sender elements both build an
		// ActSender.
		if(itm_n.equals(Loader._sender_tag))
		{
		 Loader ldr=new ActSender();
		 m_acts.addElement(ldr);
		 ldr.startElement(this,elem,app);
		 return ldr;
		}
		else if(itm_n.equals(Loader._hider_tag))
		{
		 Loader ldr=new ActHider();
		 m_acts.addElement(ldr);
		 ldr.startElement(this,elem,app);
		 return ldr;
		}
		else if(itm_n.equals(Loader._ackn_tag))
		{
		 Loader ldr=new Ackner();
		 m_acts.addElement(ldr);
		 ldr.startElement(this,elem,app);
		 return ldr;
		}
		else if(itm_n.equals(Loader._inpsender_tag))
		{
		 Loader ldr=new ActSender();
		 m_acts.addElement(ldr);
		 ldr.startElement(this,elem,app);
		 return ldr;
		}
		else if (itm_n.equals(Loader._walk_tag))
		{
		 Loader ldr =new Walker();
		 m_acts.addElement(ldr);
		 ldr.startElement(this,elem,app);
		 return ldr;
		}
		else
		{
			Loader ldr = super.LookOtherStart(elem,app);
			// Unknown elements fall through to the transformer check; if that declines too, this
			// item goes on loading them itself.
			return ldr!=null?ldr:this;
		}
	}
	public void UpdateAllTags(ItmTagSet t_set)
	{
		if (t_set!=null)
		{
		 t_set.GetTagValue(m_tag_ref);
		 OnTagChanged(m_tag_ref);
		}
	}
	public void OnTagChanged(CTag tag)
	{
		// Opaque items redraw through the view; transparent ones repaint their box without a
		// background fill.
		if (IsVisible())
			if (!m_transp)
				onDynRedraw();
			else
				InvalBox(false);
	}
	public void SetAlarmState(boolean ackned)
	{
		m_ackned=ackned;
	}
	public boolean IsVisible()
	{
		boolean is_vis=vis_at_start&&host_is_vis;
		// Once any hider is registered, vis_at_start is no longer consulted: the item shows only
		// if the host is visible and every hider wants it visible.
		if (hiders!=null)
		{
			is_vis=host_is_vis;
			for (int i=0;i<hiders.size();i++)
			{
				HiderRef hr=(HiderRef)hiders.elementAt(i);
				is_vis=is_vis&&hr.need_vis;
				hr=null;
				if (!is_vis) break;
			}
		}
		return is_vis;
	}
	/**
	 * Returns true only when a hider that is already registered changes its demand; a first
	 * registration returns false. A new toggler takes need_vis as it is, a new non-toggler also
	 * needs vis_at_start, and an existing toggler flips its state whatever need_vis says.
	 */
	public boolean Show(boolean need_vis,ActHider hider)
	{
		boolean has_hider=false;
		if (hider!=null)
		{
		 HiderRef hr=null;
		 if (hiders==null)
			hiders=new Vector(1,1);
		 for (int i=0;i<hiders.size();i++)
		 {
			hr=(HiderRef)hiders.elementAt(i);
			if (hr.hider==hider)
			{
				has_hider=true;
				break;
			}
			hr=null;
		 }
		 if (!has_hider)
		 {
			hr=new HiderRef(need_vis,hider);
			if (hider.IsToggler())
				hr.need_vis=need_vis; else
				hr.need_vis=vis_at_start&&need_vis;
			hiders.addElement(hr);
		 }
		 else
		 {
			has_hider=hr.need_vis!=need_vis;
			if (hider.IsToggler())
				hr.need_vis=!hr.need_vis;
			else
				hr.need_vis=need_vis;
		 }
		 hr=null;
		}
		return has_hider;
	}
	public void mouseClicked(MouseEvent evt)
	{
	}
	public void mouseDragged(MouseEvent evt)
	{
	}
	public void mouseMoved(MouseEvent evt)
	{}
	public void focusGained(FocusEvent event)
	{
		int change=event.getID();
		if (change==FocusEvent.FOCUS_GAINED&&m_host!=null)
		{
			ItmApp app=m_host.GetTmApp();
			if (app!=null&&ev_src!=null)
			 app.OnFocusMoved(ev_src);
			app=null;
		}
	}
	public void focusLost(FocusEvent event)
	{
		int change=event.getID();
		if (change==FocusEvent.FOCUS_GAINED&&m_host!=null)
		{
			ItmApp app=m_host.GetTmApp();
			if (app!=null&&ev_src!=null)
			 app.OnFocusMoved(ev_src);
			app=null;
		}
	}
	public void mouseEntered(MouseEvent evt)
	{
	}
	public void mouseExited(MouseEvent evt)
	{
	}
	public void mousePressed(MouseEvent evt)
	{
	}
	public void mouseReleased(MouseEvent evt)
	{
	}
	public void CreateWnd(Container parent,CPicSite adp)
	{
		// Sets AWT visibility from the combined host and hider state when the window is created.
		setVisible(IsVisible());
		if (ev_src!=null)
		{
			ev_src.addFocusListener(this);
		}
	}
	public void DeleteWnd()
	{
		// Removes the focus listener that CreateWnd registered on the same source.
		if (ev_src!=null)	
		 ev_src.removeFocusListener(this);
	}
}
