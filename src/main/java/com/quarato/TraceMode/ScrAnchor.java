package com.quarato.TraceMode;

import java.awt.Container;
import java.awt.Rectangle;
import java.util.Vector;

/**
* ScrAnchor implements the "anchor of the screen" item that is used
* to key screen displaying on given channel
* Attributes:
* <ul>
* <li>type - type of anchor (0 for simple screen, 1 for Alarm Screen)
* <li>pars[n] - each parameter has index in range of all screens
	defined for the container visual item. The screen displayed
	in anchor must be set to size corresponding to size of the
	visual item. Screens may be switched dynamically by the value
	of the channel.
* </ul>
*/

public class ScrAnchor extends CVisItem
{
	public static final int SCREEN_ANCHOR	= 0;
	public static final int SCREEN_ALARM	= 1;

	public static final int ANCH_KEEPSIZE	= 1<<29;

	public static final int ANCH_CAPTION	= 1<<30;
	/**
	 * Flag bits share the int with the anchor kind in low bits; 1<<31 is the sign bit, so tests
	 * use != 0 rather than > 0.
	 */
	public static final int ANCH_USECHAN	= 1<<31;	// use channel associated with this anchor

	int atype = SCREEN_ANCHOR;
	int i_cur = 0;

	Vector scr_ids = new Vector(1, 1);
	CPicSite docked_view = null;
	CPicSite ps_parent = null;

	boolean new_screen = false;
	boolean delete_prev = false;

	/**
	* load anchor type and screen ids
	*/
	public void LoadAttr( String attr, String val)
	{
		if (attr.equals(Loader._type_tag))
		{
			atype = Utils.StrToInt(val);
		} else
		{
			if (attr.startsWith(Loader._slave_id_tag))
			{
				int scr_id;
				scr_id = Utils.StrToInt(val);
				scr_ids.addElement(new Integer(scr_id));
			} else
			{
				super.LoadAttr(attr, val);
			}
		}
	}

	/**
	* used to connect to channel, but only if this anchor uses its channel
	* (ANCH_USECHAN is set in anchor type)
	*/
	public void ConnectTags(ItmTagSet tset, boolean on)
	{
		// Anchors without ANCH_USECHAN never subscribe, so they keep their first screen.
		if ((atype & ANCH_USECHAN) != 0) super.ConnectTags(tset, on);
	}

	/**
	* pass the work step to the docked view, or switch screens when requested
	*/
	public boolean OnWorkThread()
	{
		boolean retv;

		retv = true;

		// Screen changes are done here on the work thread, not in OnTagChanged, with data exchange
		// stopped around the delete and create.
		if (delete_prev || new_screen || docked_view == null)
		{
			if (delete_prev && docked_view != null && m_sset != null)
			{
				delete_prev = false;
				m_sset.StopExchange(true);
				m_sset.DeleteScreen(docked_view);
				docked_view = null;
				// False is returned on ticks that replace the docked screen.
				retv = false;
				m_sset.PrepareExchange(true);
			} else if (new_screen && m_sset != null)
			{
				new_screen = false;
				m_sset.StopExchange(true);
				if (docked_view != null) m_sset.DeleteScreen(docked_view);
				CreateWnd(null, ps_parent);
				retv = false;
				m_sset.PrepareExchange(true);
			}
		} else
		{
			// While the screen is stable the anchor forwards the tick to the docked view.
			return docked_view.host.OnWorkThread();
		}
		return retv;
	}

	/**
	*  base constructor
	*  set flag of fully free move
	*/
	public ScrAnchor()
	{
		super();
		transf_mask = TRMASK_MOVE;
	}

	/**
	* set visibility status of this anchor; affects to embedded view
	*/
	public void setVisible(boolean on)
	{
		super.setVisible(on);
		if (docked_view != null) docked_view.setVisible(on);
	}


	/**
	* control channel status; choose one of screens as current
	* corresponding to given channel value
	*/
	public void OnTagChanged(CTag tag)
	{
		int ival;
		Integer scr_id;

		// ignore events if we are not anchor of screen
		if ((atype & ANCH_USECHAN) == 0) return;

		// A pending switch is not overwritten until the work thread has created the screen.
		if (new_screen) return;

		ival = tag.getInteger(true);
		// The channel value is an index into scr_ids; out-of-range values are ignored.
		if (ival < 0 ||  ival >= scr_ids.size()) return;
		if (m_sset == null) return;
		if (i_cur == ival) return;

		scr_id = (Integer)scr_ids.elementAt(ival);

		if (!m_sset.IsScreenExist(scr_id.intValue()))
		{
			new_screen = true;
			i_cur = ival;
		} else
		{
			if (docked_view != null)
			{
				delete_prev = true;
				i_cur = ival;
			}
		}
		scr_id = null;
		tag = null;
	}

	/**
	* nothing to invalidate here, the docked view draws itself
	*/
	public void InvalBox()
	{
	}

	/**
	* delete the screen of the docked view
	*/
	public void DeleteWnd()
	{
		if (m_sset != null && docked_view != null)
		{
			m_sset.DeleteScreen(docked_view);
		}
	}


	/**
	* create the docked view for the current screen, if that screen
	* does not exist yet
	*/
	public void CreateWnd(Container cont, CPicSite ps_host)
	{
		Integer scr_id;
		Rectangle rc;

		this.ps_parent = ps_host;
		// i_cur must index scr_ids; otherwise no view is created.
		if (m_sset != null && scr_ids.size() != 0 && i_cur >= 0 && i_cur < scr_ids.size())
		{
			scr_id = (Integer)scr_ids.elementAt(i_cur);

			if (scr_id != null)
			{
				rc = getBounds();
				// The view is created only when the screen does not exist yet, so a screen is not
				// opened twice.
				if (!m_sset.IsScreenExist(scr_id))
				{
					docked_view = m_sset.CreateScreen(scr_id, ps_host, rc);
				}
				rc = null;
				scr_id = null;
			}
		}
		setVisible(IsVisible());

		cont = null;
	}

}
