/*
 * Watches a selector tag and, when its masked value picks a different entry from a list of channel
 * and attribute pairs, rebinds a slave tag handler to that pair. In LoadAttr, the exact channel
 * and attribute keys name the selector tag; keys that only start with those names build the list,
 * each channel key opening an entry and the next attribute key filling it. OnRun(true) must find
 * the slave through vib_host before a selection can take effect.
 */
package com.quarato.TraceMode;

import com.quarato.TraceMode.RTM.RtmAttrDesc;

import java.util.Vector;

public class ActRebinder extends Actor
{
	public int m_chan_id=0;
	public int m_attr_id=0;
	public CTag m_tag_ref = null;

	int slave_id = 0;
	/**
	 * Starts at -1 so that the first in-range value always triggers a rebind.
	 */
	int m_i_bind = -1;

	ItmTagHandler m_slave = null;

	protected Vector binds = new Vector(1,1);

	boolean connected = false;

	public ActRebinder()
		{ super(); }

	public void LoadAttr(String key, String value)
	{
		if (key.equals(Loader._slave_id_tag))
			slave_id = Utils.StrToInt(value);

		else if (key.equals(Loader._chan_id_tag))
			m_chan_id = Utils.StrToInt(value);
		else if (key.equals(Loader._attr_id_tag))
			m_attr_id = Utils.StrToInt(value);

		else if (key.startsWith(Loader._chan_id_tag))
		{
			RtmAttrDesc nb =new RtmAttrDesc();

			nb.index = Utils.StrToInt(value);

			binds.addElement(nb);
		}
		else if (key.startsWith(Loader._attr_id_tag))
		{
			// Fills the entry that the last channel key opened.
			RtmAttrDesc lastb = (RtmAttrDesc) binds.lastElement();
			lastb.attr = Utils.StrToInt(value);
		}

		else
			super.LoadAttr(key,value);
	}

	public void ConnectTags(ItmTagSet svc, boolean all)
	{
		m_tag_ref = svc.AdviseToTag(m_chan_id,m_attr_id,
					this);
	}
	public void ExecAction(CVisItem node)
	{
		if (m_slave != null && m_i_bind >= 0)
		{
			RtmAttrDesc ri = (RtmAttrDesc) binds.elementAt(m_i_bind);

			CTag future = new CTag(ri.index,ri.attr);

			m_slave.ReplaceTag(null,future);
		}
	}
	public synchronized void OnRun(boolean on)
	{
		if (on)
		{
			if (vib_host != null)
				m_slave = vib_host.FindTagHandler(slave_id);
		}
	}

	public void OnTagChanged(CTag refresh_tag)
	{
		int new_v = m_tag_ref.getInteger(true);

		if (m_mask != 0xFFFF)
			new_v = FetchValByMask(new_v);

		// Values outside 0 to binds.size()-1 are ignored; with 3 pairs, a value of 3 does nothing.
		if (new_v >= 0 &&
			new_v < binds.size() &&
			new_v != m_i_bind)
			{
			m_i_bind = new_v;
			ExecAction(null);
		}
	}
}
