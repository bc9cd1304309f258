package com.quarato.TraceMode;

import java.awt.Graphics;
import java.awt.Rectangle;

public class LineIt extends CVisStatIt {
    // the same as PolyLine
    public int GetPolyLine( int[][] x,int[][] y ){
        // Always returns one segment with two points: start and end.
        x[0]=new int[2];y[0]=new int[2];
        if (x[0]==null||y[0]==null) return 0;
        if (m_coords!=null){
            x[0][0]=(int)m_coords[0];
            // Uses corners 0 and 2 of the transformed coordinate set (indices 0,1 and 4,5), the
            // upper-left and lower-right points.
            x[0][1]=(int)m_coords[4];
            y[0][0]=(int)m_coords[1];
            y[0][1]=(int)m_coords[5];
        } else {
            Rectangle r = super.getBounds(); // the line's own box, not widened for repaint
            x[0][0]=r.x;
			x[0][1]=(r.x+r.width);
            y[0][0]=r.y;
			y[0][1]=(r.y+r.height);
            r=null;
        }
        return 2;
    }

    public void Draw(Graphics dc){
         if( m_locked || ! isVisible() ) return;
        dc.setColor(m_fgCol);
        if (m_coords!=null){
            dc.drawLine((int)m_coords[0],(int)m_coords[1],(int)m_coords[4],(int)m_coords[5]);
        } else {
            Rectangle r=super.getBounds();
            Utils.DrawThickLine(dc,r.x,r.y,r.x+r.width,r.y+r.height,this.m_width);
            r=null;
        }
    }

    public Rectangle getBounds(){
        Rectangle r=super.getBounds();
        // Widens a horizontal or vertical thick line's bounds by half the width on each side so
        // repaint covers the stroke, e.g. width 5 adds 2 px each side.
        if ( m_coords == null && m_width>1 ) {
            int w2=m_width/2;
            if (r.height==0){
                r.y-=w2;r.height+=2*w2;
            } else if ( r.width==0 ){
                r.x-=w2;r.width+=2*w2;
            }
        }
        return r;
    }
}
