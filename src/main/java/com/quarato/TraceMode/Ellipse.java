/*
 * Drawable ellipse that may be full, a half or a quarter, and optionally filled. When the type
 * attribute is loaded, LoadAttr calls CorrectCoords to make the bounds non-negative and uses the
 * signs it reports to pick ell_dir. Draw then enlarges and shifts the oval by that direction so
 * only the chosen part falls inside the clipped bounds, and adds straight edges along the cut
 * sides. InitWorkCoords exposes the bounds as four corner points for transformation.
 */
package com.quarato.TraceMode;

import java.awt.Graphics;
import java.awt.Rectangle;

public class Ellipse extends CVisStatIt {
    // ellipse types
    static final byte ELL_FULL=0;
    /**
     * Type values are bit flags tested with &: HALF 1 and QUOT 2 select the shape and FILLED 4 can
     * be added to either, while HALF wins when both shape bits are set.
     */
    static final byte ELL_HALF=1;
    static final byte ELL_QUOT=2;
    static final byte ELL_FILLED=4;

    // ellipse directions
    static final byte TO_TOP=0;
    static final byte TO_TOPLEFT=1;
    static final byte TO_LEFT=2;
    static final byte TO_BOTTOMLEFT=3;
    static final byte TO_BOTTOM=4;
    static final byte TO_BOTTOMRIGHT=5;
    static final byte TO_RIGHT=6;
    static final byte TO_TOPRIGHT=7;

    byte ell_type=ELL_FULL;
    byte ell_dir=TO_LEFT;
    boolean filled=true;

    public void LoadAttr(String attr_name,String attr_val){
        if ( attr_name.equals(Loader._type_tag) ){
            ell_type=(byte)Utils.StrToInt(attr_val);
            byte flags=CorrectCoords();
            // Example: a quarter with both width and height negative gets flags 3 and so
            // TO_TOPLEFT; a half with only width negative gets TO_BOTTOM.
            if ((ell_type&ELL_HALF)!=0){ // half-round
                if ((flags&1)!=0) ell_dir=TO_TOP;
                else ell_dir=TO_BOTTOM;
            } else if ((ell_type&ELL_QUOT)!=0){ // quarter
                if ((flags&1)!=0){
                    if ((flags&2)!=0) ell_dir=TO_TOPLEFT;
                    else ell_dir=TO_TOPRIGHT;
                } else {
                    if ((flags&2)!=0) ell_dir=TO_BOTTOMLEFT;
                    else ell_dir=TO_BOTTOMRIGHT;
                }
            }
            transf_mask=TRMASK_MOVE|TRMASK_SCALE;

        } else super.LoadAttr(attr_name,attr_val);
    }

    // normalizes negative sizes; bit 0 - height was negative, bit 1 - width was negative
    byte CorrectCoords(){
        Rectangle r=getBounds();
        byte res=0;
        if (r.height<0) {
            r.height=-r.height;
            // After flipping, y moves up by the height so the box covers the same area, e.g.
            // y=50,h=-20 becomes y=30,h=20.
            r.y-=r.height;
            res|=0x01;
        }
        if (r.width<0) {
            r.width=-r.width;
            r.x-=r.width;
            res|=0x02;
        }
        setBounds(r);
        r=null;
        return res;
    }

    public void Draw(Graphics dc) {
        if (m_locked || ! isVisible() ) return;

        Rectangle db=dc.getClipBounds();
        Rectangle r=getBounds();
        int ex=r.x,ey=r.y;
        int ew=r.width,eh=r.height;
        // For a half or quarter the oval is doubled in the cut direction and shifted so its centre
        // sits on a bounds edge; e.g. TO_BOTTOM with y=20,h=30 draws the oval from y=-10 with
        // height 60, and the clip keeps only its lower half.
        if ( (ell_type&(~ELL_FILLED)) != 0 ){
            switch (ell_dir){
                case TO_TOP:
                    eh=2*eh;
                    break;
                case TO_TOPLEFT:
                    ew=2*ew;
                    eh=2*eh;
                    break;
                case TO_LEFT:
                    break;
                case TO_BOTTOMLEFT:
                    ew=2*ew;
                    ey=r.y-eh;// upper
                    eh=2*eh;
                    break;
                case TO_BOTTOM:
                    ey=r.y-eh;
                    eh=2*eh;
                    break;
                case TO_BOTTOMRIGHT:
                    ex=r.x-ew;
                    ew=2*ew;
                    ey=r.y-eh;
                    eh=2*eh;
                    break;
                case TO_RIGHT:
                    break;
                case TO_TOPRIGHT:
                    ex=r.x-ew;
                    ew=2*ew;
                    eh=2*eh;
                    break;
            }
        }
        // The extra pixel keeps the right and bottom rims of drawOval, which reach x+w and y+h,
        // inside the clip.
        dc.setClip(r.x,r.y,r.width+1,r.height+1);
        if (IsFilled()){
            dc.setColor(m_bkCol);
            dc.fillOval(ex,ey,ew,eh);
        }
        dc.setColor(m_fgCol);
        dc.drawOval(ex,ey,ew,eh);
        // These lines close the cut sides of the half or quarter along the edges of the bounds.
        if ( (ell_type&(~ELL_FILLED)) != 0 ) {
            switch (ell_dir){
                case TO_TOP:
                    dc.drawLine(r.x,r.y+r.height,r.x+r.width,r.y+r.height);
                    break;
                case TO_TOPLEFT:
                    dc.drawLine(r.x+r.width,r.y,r.x+r.width,r.y+r.height);
                    dc.drawLine(r.x,r.y+r.height,r.x+r.width,r.y+r.height);
                    break;
                case TO_LEFT:
                    break;
                case TO_BOTTOMLEFT:
                    dc.drawLine(r.x+r.width,r.y,r.x+r.width,r.y+r.height);
                    dc.drawLine(r.x,r.y,r.x+r.width,r.y);
                    break;
                case TO_BOTTOM:
                    dc.drawLine(r.x,r.y,r.x+r.width,r.y);
                    break;
                case TO_BOTTOMRIGHT:
                    dc.drawLine(r.x,r.y,r.x,r.y+r.height);
                    dc.drawLine(r.x,r.y,r.x+r.width,r.y);
                    break;
                case TO_RIGHT:
                    break;
                case TO_TOPRIGHT:
                    dc.drawLine(r.x,r.y,r.x,r.y+r.height); // left
                    dc.drawLine(r.x,r.y+r.height,r.x+r.width,r.y+r.height);
                    break;
            }
        }
        r=null;
        // Restores the caller's clip; if there was none, the bounds clip stays set.
        if (db!=null) dc.setClip(db.x,db.y,db.width,db.height);
        db=null;
    }

    public Ellipse(){
        transf_mask=TRMASK_MOVE|TRMASK_SCALE;
    }
    boolean IsFilled(){
        return ((ell_type&ELL_FILLED)!=0);
    }

    public void InitWorkCoords(Transformer cur_trans){
        // Nothing is set up when there is neither an own nor a current transformer.
        if ( m_trans==null&&cur_trans==null ) return;
        m_coords_size=8;
        if ( m_coords==null ) m_coords = new float[8];
        if ( m_coords0==null ) m_coords0 = new float[8];
        Rectangle r = getBounds();
        m_coords0[0]=m_coords[0]=r.x;m_coords0[1]=m_coords[1]=r.y; // upper,left corner
        m_coords0[2]=m_coords[2]=r.x;m_coords0[3]=m_coords[3]=r.y+r.height; // lower,left
        m_coords0[4]=m_coords[4]=r.x+r.width;m_coords0[5]=m_coords[5]=r.y+r.height; // lower,right
        m_coords0[6]=m_coords[6]=r.x+r.width;m_coords0[7]=m_coords[7]=r.y; // upper,right

        // A zero-size box leaves m_coords_inited unchanged.
        if (r.width!=0||r.height!=0) m_coords_inited=true;
        r=null;
    }

}
