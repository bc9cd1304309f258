/*
 * Panel that holds a ScrollPane wrapping a TmView for one ViItBlock; with a null layout, the panel
 * does not size the scroll pane itself. paint draws two blue diagonals across the panel. Prepare
 * lays out the scroll pane and routes the view's mouse events to the host block.
 */
package com.quarato.TraceMode;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.ScrollPane;

public class CPicSite extends Panel {
	ViItBlock host = null;
	public ScrollPane scroll = null;
	public TmView tv =  null;
	
    public CPicSite(ViItBlock _b) {
    	super();
        	
        host = _b;
        
        setLayout(null);
        scroll = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
        tv =  new TmView(host);
        scroll.add(tv);
        add(scroll);
    }    
    
    public void paint(Graphics g)
    {
        Rectangle r;
        g.setColor(Color.blue);
        r = new Rectangle(getSize());
        g.drawLine(r.x, r.y, r.x + r.width, r.y + r.height);
        g.drawLine(r.x, r.y + r.height, r.x + r.width, r.y);
        
        r = null;
    }
    
    public void Prepare() {
    	
        scroll.doLayout();
        
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
        // The host block receives both mouse-motion and mouse events from the view.
        tv.addMouseMotionListener(host);
        tv.addMouseListener(host);
        
        tv.repaint();
    }
}
