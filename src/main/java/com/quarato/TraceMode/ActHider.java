package com.quarato.TraceMode;

import java.util.Vector;

/**
 * Hides or shows the items listed by id. In free-hide mode, visibility follows a tag value;
 * otherwise it uses the clicked node's host.
 */
public class ActHider extends Actor
{
	public int m_chan_id=0;
	public int m_attr_id=0;
	public CTag m_tag_ref = null;

	protected Vector ids = new Vector(1,1);

	public ActHider()
		{ super(); }

	public void LoadAttr(String key, String value)
	{
		// Any key starting with the hider id prefix adds one more id, so several ids can be loaded
		// in order.
		if (key.startsWith(Loader._hider_id_tag))
		{
			int id = Utils.StrToInt(value);

			ids.addElement(new Integer(id));
		}

		if (key.equals(Loader._chan_id_tag))
			m_chan_id = Utils.StrToInt(value);
		else if (key.equals(Loader._attr_id_tag))
			m_attr_id = Utils.StrToInt(value);
		else
			super.LoadAttr(key,value);
	}

	public void ConnectTags(ItmTagSet svc, boolean all)
	{
		if (type == ACT_FREEHIDE)
			m_tag_ref = svc.AdviseToTag(
							m_chan_id,m_attr_id,
							this);
	}

	public void ExecAction(CVisItem node)
	{
		boolean on = false;

		// Free-hide shows the items when the tag's masked value is non-zero; every other type
		// always passes false.
		if (type == ACT_FREEHIDE)
			on = FetchValByMask(m_tag_ref.getInteger(true)) != 0;

		for (int i=0; i<ids.size(); i++)
		{
			Integer id = (Integer) ids.elementAt(i);

			if (type == ACT_FREEHIDE)
			{
				if (vib_host != null)
					vib_host.ToggleVisOfIt
						(id,on,this);
			}
			else
			{
				if (node != null && node.m_host != null)
					node.m_host.ToggleVisOfIt
						(id,on,this);
			}

			id = null;
		}
	}

	public void OnTagChanged(CTag refresh_tag)
	{
		if (type == ACT_FREEHIDE)
		{
			int new_v = m_tag_ref.getInteger(true);

			// new_v is computed but not used; ExecAction reads the tag again itself, through the
			// mask.
			if (m_mask != 0xFFFF)
				new_v = FetchValByMask(new_v);

			ExecAction(null);
		}
	}

	public boolean IsToggler() // only hides - not for freehiders
		{ return type != ACT_FREEHIDE; }
}
