package com.quarato.TraceMode;

/**
* TextAttr class loads font attributes from current object definition buffer
* Attributes:
* <ul>
* <li>fontname - standard java name of font
* <li>fontsize - size of font: font size or negative value if vertical font is meant
* <li>fontbold - is font bold?
* <li>fontitalic - is font italic?
* <li>justify - justify type, see {@link Utils#DrawString(Graphics,Rectangle,String,int)}
* </ul>
*/

public class TextAttr extends Loader
{
	// font params
	public int m_fontsize = 0;	// 0 means using font prepared by caller
	// or negative value if vertical font is meant

	public int m_fontbold = 0;
	public boolean m_fontitalic = false;
	public String m_fontname = "";

	public int m_just = 0;

	/**
	* loads font parameters from definition file
	*/
	public void LoadAttr(String attr, String val)
	{
		if (attr.equals(Loader._fontsize_tag))
		{
			m_fontsize = Utils.StrToInt(val);
		} else if (attr.equals(Loader._fontbold_tag))
		{
			m_fontbold = Utils.StrToInt(val);
		} else if (attr.equals(Loader._fontname_tag))
		{
			m_fontname = val;
		} else if (attr.equals(Loader._fontitalic_tag))
		{
			// Non-zero means italic.
			m_fontitalic = Utils.StrToInt(val)!=0;
		} else if (attr.equals(Loader._justify_tag))
		{
			m_just = Utils.StrToInt(val);
		} else
		{
			super.LoadAttr(attr, val);
		}
	}

};
