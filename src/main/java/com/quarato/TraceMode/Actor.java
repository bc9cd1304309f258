/*
 * Base actor: holds an action type code, the host block, the app and a bit mask with its shift.
 * LoadAttr parses the type and mask keys and hands every other key to Loader. The tag-handler
 * callbacks and ExecAction do nothing here, so subclasses override the ones they need.
 * FetchValByMask and PackValByMask convert between a bit field inside a word and its plain value.
 */
package com.quarato.TraceMode;

public class Actor extends Loader implements ItmTagHandler
{
	public static final int ACT_SEND = 1;
	public static final int ACT_XORSEND = 3;
	public static final int ACT_ADDSENDER = 4;
	public static final int ACT_ADD1SENDER = 5;
	public static final int ACT_SUBSENDER = 6;
	public static final int ACT_SUB1SENDER = 7;
	public static final int ACT_MULTSENDER = 8;
	public static final int ACT_DIVSENDER = 9;
	public static final int ACT_ORSENDER = 10;
	public static final int ACT_ANDSENDER = 11;

	public static final int ACT_SCALEPERCENT	= 27;
	public static final int ACT_INPUTSENDER	= 28;

	public static final int	ACT_WALK	= 25;

	public static final int ACT_HIDE = 12;

	public static final int	ACT_SENDUSERMSG = 32;
	public static final int	ACT_DUMMY = 33;
	public static final int ACT_ACKLASTALARM = 34;
	public static final int ACT_REBINDER = 29;

	public static final int ACT_FREEWALK = 102; // local type
	public static final int ACT_FREEHIDE = 103; // local type

	public int type = ACT_SEND;

	protected ViItBlock vib_host = null;

// fields for walkers:
	public ItmApp tm_app = null;

// stuff for masks:
	public int m_mask = 0xFFFF;
	public int m_shift = 0;

	public void LoadAttr(String key, String value)
	{
		if (key.equals(Loader._act_type_tag))
			type = Utils.StrToInt(value);
		else if (key.equals(Loader._mask_tag))
		{
			// m_shift becomes the index of the lowest set bit in the low 16 bits; mask 0x0F00
			// gives 8, and a mask with none of those bits set leaves it at 0.
			m_mask = Utils.StrToIntHex(value);

// update m_shift:
			int mcurrent = m_mask;

			m_shift = 0;

			for (int i=0;i<16; i++)
			{
				if ((mcurrent&1)!=0)
				{
					m_shift = i;
					break;
				}

				mcurrent >>= 1;
			}
		}
		else
			super.LoadAttr(key,value);
	}

	public void ConnectTags(ItmTagSet svc, boolean all)
	{
	}

	public void AddTag(CTag t)
	{
	}

	public void RemoveTag(CTag t)
	{
	}

	public void ReplaceTag(CTag old, CTag with)
	{
	}

	public void OnTagChanged(CTag t)
	{
	}

	public void UpdateAllTags(ItmTagSet svc)
	{
	}

	// *** Mask tools ***

	public int FetchValByMask(int val)
	{
		// Keeps the masked field plus every bit above bit 15, then shifts down; mask 0x0F00 and
		// value 0xA3C4 give 0x0300 >> 8 = 3.
		int old_bits = val&(0xFFFF0000|m_mask);

		int v=old_bits >> m_shift;

		return v;
	}

	public int PackValByMask(int val)
	{
		// The inverse: 3 with mask 0x0F00 gives 0x0300, and any bits shifted outside the mask are
		// dropped.
		int v=val << m_shift;

		return (v) & m_mask;
	}

	// *** Others ***

	public boolean OnlyModifiedTag()
		{ return true; }

	public void ExecAction(CVisItem node)
		{ ; }

	public CTag getTag()
		{ return null;}

	public void SetVibHost(ViItBlock host)
	{
		// Hiders use this host to toggle visibility, and rebinders use it to look up their slave
		// handler.
		vib_host = host;
	}

	public synchronized void OnRun(boolean on)
	{
	}
}
