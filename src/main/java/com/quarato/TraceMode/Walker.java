/*
 * Switches the application to another screen: attributes set a fixed target screen and a channel
 * and attribute tag reference, and each screen attribute appends an id to an ordered list. When
 * that list exists, ConnectTags subscribes to the tag, and each change uses its value, masked when
 * a mask is set, as an index into the list. A new index becomes the target and ExecAction sends
 * the first available host there.
 */
package com.quarato.TraceMode;

import java.util.Vector;

// generic link to show a new screen on action;
// the screen can also be chosen by the value of the linked tag

public class Walker extends Actor
{
	public int m_chan_id = 0;
	public int m_attr_id = 0;
	public CTag m_tag_ref = null;

	protected Vector m_scrids = null;
	int m_scr_id = 0;
	int m_i_scr = -1;
//------------------------
	public Walker()
	{
	}
	public void LoadAttr(String attr, String val)
	{
		if(attr.equals(Loader._val_tag))
			m_scr_id = Utils.StrToInt(val);
		else if(attr.equals(Loader._chan_id_tag))
			m_chan_id = Utils.StrToInt(val);
		else if(attr.equals(Loader._attr_id_tag))
			m_attr_id = Utils.StrToInt(val);
		else if(attr.startsWith(Loader._screen_tag))
		{
			if(m_scrids == null)
				m_scrids = new Vector(1, 1);
			m_scrids.addElement(new Integer(Utils.StrToInt(val)));
		}
		else 
			super.LoadAttr(attr, val);
	}
//-----------------------------
	public void ConnectTags(ItmTagSet tagset, boolean need_log)
	{
		if(m_scrids != null) // enable only if there are screens
			m_tag_ref = tagset.AdviseToTag(m_chan_id, m_attr_id, this);
	}
//-----------------------------
	public void ExecAction(CVisItem sub)
	{
		// Uses tm_app, else the sub item's screen set, else that of vib_host; with none, nothing
		// happens.
		ItmApp host = null;
		if(tm_app != null)
			host = tm_app;
		else if(sub != null && sub.m_sset != null)
			host = sub.m_sset;
		else if(vib_host != null)
			host = vib_host.m_sset;
		if(host != null)
			host.GotoScreen(m_scr_id);
		host = null;
	}
	public void OnTagChanged(CTag tag)
	{
		int sl_id = m_tag_ref.getInteger(true);
		if(m_mask != 0xffff)
			sl_id = FetchValByMask(sl_id);
		// An out-of-range index only forgets the last index; the same index twice in a row does
		// not navigate again.
		if(sl_id < 0 || sl_id >= m_scrids.size())
			m_i_scr = -1;
		else if(m_i_scr == -1 || m_i_scr != sl_id)
		{
			m_i_scr = sl_id;
			Integer _id = (Integer )m_scrids.elementAt(sl_id);
			m_scr_id = _id.intValue();
			_id = null;
			ExecAction(null);
		}
	}
}
