/*
 * Loads text sets. An id attribute adds a TxtLines entry, and a txt attribute names the most
 * recently added one. Nested txtlines elements are handed in order to those entries through
 * t_index.
 */
package com.quarato.TraceMode;

import com.jclark.xml.parse.StartElementEvent;

import java.util.Vector;

public class CTextSet extends Loader{
	public Vector texts = new Vector(1, 1); //text line sets (TxtLines)
	
	int t_index;
	
	public CTextSet() {
	}
	
	public void LoadAttr(String at_name, String at_value) {
	    TxtLines lines = null;
	
	        if (at_name.startsWith(Loader._id_tag)) {
	            lines = new TxtLines();
	            lines.id = Utils.StrToInt(at_value);
	            
	            texts.addElement(lines);
	        } else if (at_name.startsWith(Loader._txt_tag)) {
	            lines = (TxtLines)texts.lastElement();
	            lines.name = at_value;
	        } else 
	            super.LoadAttr(at_name, at_value);
	            
	    // Every attribute resets t_index to 0, so nested elements are matched to entries starting
	    // from the first.
	    t_index = 0;
	}
	
	public Loader LookOtherStart(StartElementEvent ev, ItmApp _app) {
	    if (ev.getName().startsWith(Loader._txtlines_tag)) {
	        TxtLines lines = (TxtLines)texts.elementAt(t_index);
	        
	        lines.startElement(this, ev, _app);
	        
	        // Moves on so the next txtlines element fills the next entry.
	        t_index ++;
	        return lines; //return child element for loading
	    } 
	
	    return this;
	}
	
	public TxtLines GetLines(int _i) { //where i = index of lines
	    // An empty set gives null; an out-of-range index throws from Vector.elementAt.
	    if (texts.size() == 0) return null;
	
	    return (TxtLines)texts.elementAt(_i);
	}
}
