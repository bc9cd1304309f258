/*
 * Writes a computed value to a tag each time ExecAction runs. The target is the node's channel and
 * attribute when a node is given, and the actor's own tag otherwise. It reads the current value
 * and optionally prompts the user. It then packs the configured value into the mask field and
 * combines it with the current value as the action type says: set, add, subtract, multiply,
 * divide, a bitwise operation, or a percentage of the tag's limit span. The result is written back
 * as a float or an int, following is_float. ConnectTags must run before a call without a node, so
 * that m_tag_ref and the limit tags exist.
 */
package com.quarato.TraceMode;

import java.awt.Frame;

public class ActSender extends Actor
{
	float fv = 0;
	int iv = 0;

	/**
	 * LoadAttr parses the value key as fv or iv according to is_float at that moment, so the
	 * isfloat key must be loaded before the value key.
	 */
	boolean is_float = true;

	public int m_chan_id=0;
	public int m_attr_id=0;
	public CTag m_tag_ref = null;
	public CTag m_ll_tag = null;
	public CTag m_hl_tag = null;
	
	public ActSender()
		{ super(); }

	public void LoadAttr(String key, String value)
	{
		if (key.equals(Loader._isfloat_tag))
		{
			is_float = (Utils.StrToInt(value)==1);
		}
		else if (key.equals(Loader._chan_id_tag))
			m_chan_id = Utils.StrToInt(value);
		else if (key.equals(Loader._attr_id_tag))
			m_attr_id = Utils.StrToInt(value);
		else if (key.equals(Loader._val_tag))
		{
			if (is_float)
				fv = Utils.StrToFloat(value);
			else
				iv = Utils.StrToInt(value);
		}
		else
			super.LoadAttr(key,value);
	}

	public void ConnectTags(ItmTagSet svc, boolean all)
	{
		if (m_tag_ref == null)
		{
			m_tag_ref = new CTag(
								m_chan_id,
								m_attr_id);
		}

		// The limit tags share the target's channel and read its low-limit and high-limit
		// attributes.
		if (type == ACT_SCALEPERCENT)
		{
			if (m_ll_tag==null)
				{m_ll_tag = new CTag (m_chan_id, Utils.RT_A_LLIMIT);
				}

			if (m_hl_tag==null)
				{m_hl_tag = new CTag (m_chan_id, Utils.RT_A_HLIMIT);
				}
		}
	}

	public void ExecAction(CVisItem node)
	{
		ItmTagSet svc = null;
		
		if (tm_app != null)
			svc = tm_app.GetTagSet();
		else if (node.m_sset != null)
			svc = node.m_sset.GetTagSet();
			
		if (svc != null)
		{
			CTag tgt = null;

			if (node != null)
			{
				tgt = new CTag(
							node.m_chan_id,
							node.m_attr_id);
			}
			else
				tgt = m_tag_ref;

			if (tgt==null)
				return;

			boolean do_send = true;

			switch (type)
			{
				case ACT_SEND:
				case ACT_ADDSENDER:
				case ACT_ADD1SENDER:
				case ACT_SUBSENDER:
				case ACT_SUB1SENDER:
				case ACT_MULTSENDER:
				case ACT_DIVSENDER:
				case ACT_ORSENDER:
				case ACT_ANDSENDER:
				case ACT_XORSEND:
				case ACT_SCALEPERCENT:
				case ACT_INPUTSENDER:

				int lval = 0, other_bits=0;
				int c_val = 0;
				float f_lval=0,f_cval=0,other_bits_f=0;

				if (type == ACT_SCALEPERCENT)
				{
					do_send = svc.GetTagValue(m_ll_tag);
					if (!do_send) return;

					do_send = svc.GetTagValue(m_hl_tag);
					if (!do_send) return;

					float span = m_hl_tag.getFloat(true);
					span -= m_ll_tag.getFloat(true);

					// A zero or negative span sends nothing.
					if (span <= 0)
						return;
					
					// With limits 0 and 200 and fv 25, the span is 200 and f_lval is 50; the
					// scale-percent case later adds this to the current float value, and the int
					// path adds nothing.
					f_lval = (float) ((span) * (fv / 100.0));
				}

				do_send = svc.GetTagValue(tgt);

				// A failed read leaves the outer switch without writing anything.
				if (!do_send)
					break;


				if (!is_float)
				{
					c_val = tgt.getInteger(true);

					// other_bits keeps the current value's bits outside this actor's mask; the
					// node's own mask then narrows the value that gets combined.
					other_bits = c_val & (~m_mask);

					if (node != null && node.m_mask != 0xFFFF)
						c_val&=node.m_mask;
				}
				else
				{
					f_cval = tgt.getFloat(true);

					// Bit operations on a float first truncate it to an int.
					other_bits_f = (int) f_cval & (~m_mask);

					if (node != null && node.m_mask != 0xFFFF)
						f_cval = (int) f_cval & node.m_mask;
				}

				if (type == ACT_INPUTSENDER)
				{
					InpDlg dlg = null;
					String cur_str = null;

					if (is_float)
					{
						float nval = f_cval;
						// The prompt shows the field shifted down to bit 0; int values are shown
						// in hex.
						if (m_shift != 0)
							nval = ((int) f_cval) >> m_shift;

						cur_str = String.valueOf(nval);
					}
					else
					{
						int nint_val = c_val;

						if (m_shift != 0)
							nint_val >>= m_shift;

						cur_str = "0x"+Integer.toString(nint_val,16);
					}

					Frame par = null;

					par = new Frame();


					dlg = new InpDlg(par,0,cur_str,false);
					dlg.show();
					par.dispose();

					if (!dlg.ok)
						return;

					try
					{
						if (is_float)
							fv = new Float(dlg.str).floatValue();
						else
						{
							Integer iobval = null;

							// Accepts hex with a 0x prefix, the same form the prompt shows; any other
							// bad input sends nothing, as a cancel does.
							if (dlg.str.startsWith("0x"))
								iobval = Integer.valueOf(dlg.str.substring(2), 16);
							else
								iobval = new Integer(dlg.str);

							iv = iobval.intValue();
						}
					}
					catch (NumberFormatException x) { return; }
				}

				// *** New value calculation ***

				if (!is_float)
				{
					if (m_mask != 0xFFFF)
					{
						// With mask 0x00F0 (shift 4), iv 3 and current value 0x1254, other_bits is
						// 0x1204 and lval is 0x1234, so a send writes 0x1234; for an add, lval
						// becomes 0x30 and the result is 0x1284.
						lval = PackValByMask(iv) | other_bits;
						// An added, subtracted or toggled value takes only its field: the current
						// value already holds the bits outside the mask.
						if (type == ACT_ADDSENDER || type == ACT_SUBSENDER || type == ACT_XORSEND)
							lval ^= other_bits;
					}
					else
						lval = iv;
				}
				else
				{
					if (m_mask != 0xFFFF)
					{
						f_lval = PackValByMask((int)fv)|
							(int)other_bits_f;
						if (type == ACT_ADDSENDER || type == ACT_SUBSENDER || type == ACT_XORSEND)
							f_lval = (int)f_lval ^ (int)other_bits_f;
					}
					else
					{
						// For scale-percent, f_lval keeps the span-based amount computed above.
						if (type != ACT_SCALEPERCENT)
							f_lval = fv;
					}
				}

				
				// *** Apply with flat values ***
				
				switch (type)
				{
					// Input and send replace the current value outright.
					case ACT_INPUTSENDER:
					case ACT_SEND:
					{
						if (is_float)
							f_cval = f_lval;
						else
							c_val = lval;
					}
					break;

					case ACT_ORSENDER:
					{
						if (is_float)
							f_cval = (int)f_lval | (int)f_cval;
						else
							c_val = lval | c_val;
				   }
					break;

					case ACT_ANDSENDER:
					{
						if (is_float)
							f_cval = (int)f_lval & (int)f_cval;
						else
							c_val = lval & c_val;
				   }
					break;

					case ACT_XORSEND:
					{
						if (is_float)
							f_cval = (int)f_lval ^ (int)f_cval;
						else
							c_val = lval ^ c_val;
				   }
					break;

					case ACT_ADDSENDER:
					{
						if (is_float)
							f_cval+=f_lval;
						else
							c_val+=lval;
				   }
					break;

					case ACT_SCALEPERCENT:
					{
						if (is_float)
							f_cval+=f_lval;
					}
					break;

					case ACT_ADD1SENDER:
					{
						if (is_float)
							f_cval+=1;
						else
							c_val++;
				   }
					break;

					case ACT_SUBSENDER:
					{
						if (is_float)
							f_cval-=f_lval;
						else
							c_val-=lval;
				   }
					break;

					case ACT_SUB1SENDER:
					{
						if (is_float)
							f_cval-=1;
						else
							c_val--;
				   }
					break;

					case ACT_MULTSENDER:
					{
						if (is_float)
							f_cval*=f_lval;
						else
							c_val*=lval;
				   }
					break;

					case ACT_DIVSENDER:
					{
						if (is_float)
						{
							// Division by zero is skipped, and the current value is written back
							// unchanged.
							if (f_lval != 0)
								f_cval/=f_lval;
					   }
						else
						{
							if (lval != 0)
								c_val/=lval;
					   }
					}
					break;
				}

				if (is_float)
					svc.SetTagValue(
								tgt,true,
								f_cval,0);
				else
					svc.SetTagValue(
								tgt,false,
								0,c_val);
				break;
			}
		}
	}

	public CTag getTag()
		{ return m_tag_ref; }

	/**
	 * Ignores the first argument and makes fut the target used when ExecAction runs without a
	 * node.
	 */
	public void ReplaceTag(CTag unused, CTag fut)
	{
		m_tag_ref = fut;
	}
}
