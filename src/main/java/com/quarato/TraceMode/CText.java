/*
 * Text item that draws one TxtLines entry from its sheet's text set. The resind attribute selects
 * the entry by index, and the justify attribute sets how it is placed inside the item's bounds.
 * With fonts enabled, the item's font is set for the draw and then restored.
 */
package com.quarato.TraceMode;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

public class CText extends CVisStatIt
{
	int m_i_lines = -1;
	int just_t = 0;
	
	public CText() {
	    transf_mask = TRMASK_MOVE | TRMASK_SCALE;
	}
	
	public void LoadAttr(String at_name, String at_value) {
	    if (at_name.equals(Loader._resind_tag))
	        m_i_lines = Utils.StrToInt(at_value);
	    else if (at_name.equals(Loader._justify_tag))
	        just_t = Utils.StrToInt(at_value);
	    else
	        super.LoadAttr(at_name, at_value);
	}
	
	public void Draw(Graphics g) {
	    // Nothing is drawn without a sheet set, while locked, when hidden, or while the line index
	    // keeps its default of -1.
	    if (m_sset != null && !m_locked) {
	        if(! isVisible()) return;
	
	        if (m_i_lines < 0) return;
	        
	        Font saved_f = null;
	        
	        if (Utils.use_fonts) {
		        saved_f = g.getFont();
	        
	            Font f = MakeFont(m_fontname, (m_fontbold != 0), m_fontitalic, m_fontsize,
	                        Font.PLAIN);
	        
	            // If no font can be made, the item is skipped entirely.
	            if (f == null) {saved_f = null; return;}
	            g.setFont(f);
	        }
	        
	        Rectangle r = getBounds();
	        TxtLines lines = m_sset.GetTextSet().GetLines(m_i_lines);

	        g.setColor(m_fgCol);
	        lines.Draw(g, r, just_t);

	        // The saved font is restored only when a font size was given, so a zero size leaves
	        // the item's font on the Graphics.
	        if (Utils.use_fonts && (m_fontsize != 0)) g.setFont(saved_f); // Restore
	        saved_f = null;

	        r = null;
	        lines = null;
	    }
	}
}
