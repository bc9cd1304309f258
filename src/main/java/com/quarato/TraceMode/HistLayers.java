/*
 * Stacked bar indicator: each segment shows one tag value, placed after the segments before it
 * along the vertical or horizontal axis and scaled from the m_vmin..m_vmax range to the pixel
 * length of the bounds. LoadAttr reads the count, which allocates the per-segment arrays, then
 * each segment's colour, fill, channel and attribute. ConnectTags binds one tag per segment, and
 * Draw reads their values.
 */
package com.quarato.TraceMode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

// какие теги будем использовать для гистограммы
public class HistLayers extends CVisItem {
    boolean m_isvert=true;
    float m_vmin=0.f,m_vmax=100.f;
    int count=0;
    int last_x=0; // last value coord - for invalidation
    // вид закраски очередного сегмента и номер тега, к которому он привязан
    Color[] cols=null;
    int[] fills=null;
    int[] chans=null;
    int[] attrs=null;
    CTag[] tags=null;

    // index of the segment being loaded
    int i_cur=0;

    public void LoadAttr(String attr_name,String attr_val){
        if ( attr_name.equals(Loader._vert_tag) ){
            m_isvert=Utils.StrToInt(attr_val)!=0;
        } else if ( attr_name.equals(Loader._vmin_tag) ){
            m_vmin=Utils.StrToFloat(attr_val);
        } else if ( attr_name.equals(Loader._vmax_tag) ){
            m_vmax=Utils.StrToFloat(attr_val);
            // Keeps the range positive against the m_vmin loaded so far, so the scale in Draw has
            // a nonzero divisor.
            if (m_vmax<=m_vmin) m_vmax=m_vmin+1.f;
        } else if ( attr_name.equals(Loader._count_tag) ){
            count=Utils.StrToInt(attr_val);
            // allocate
            if ( count!=0 ){
                cols=new Color[count];
                fills=new int[count];
                chans=new int[count];
                attrs=new int[count];
                tags=new CTag[count];
                i_cur=0;
            }

        } else if ( count>0 ){
            // Per-segment attributes fill slot i_cur; the attr-id tag closes the segment and
            // advances i_cur, so it must come last for each segment.
            if ( attr_name.startsWith(Loader._fg_col_tag) ){
                cols[i_cur]=Utils.StrToColor(attr_val);
            } else if ( attr_name.startsWith(Loader._fill_style_tag) ){
                fills[i_cur]=Utils.StrToInt(attr_val);
            } else if ( attr_name.startsWith(Loader._chan_id_tag) ){
                chans[i_cur]=Utils.StrToInt(attr_val);
            } else if ( attr_name.startsWith(Loader._attr_id_tag) ){
                attrs[i_cur]=Utils.StrToInt(attr_val);
                i_cur++;
            }

        } else super.LoadAttr(attr_name,attr_val);
    }

    public void ConnectTags(ItmTagSet tset, boolean on){
        super.ConnectTags(tset,on);
        if (!on){
            return;
        }
        for (int j=0;j<count;j++){
            tags[j]=tset.AdviseToTag(chans[j],attrs[j],this);
        }
    }

    public void Draw(Graphics dc) {
        if (!isVisible() || m_locked) return;
        Rectangle r = getBounds();
        if (!m_transp){
            dc.setColor(m_bkCol);
            dc.fillRect(r.x,r.y,r.width,r.height);
        }
        // Until ConnectTags has filled the tags, only the background is drawn.
        if ( tags==null || tags.length<count || tags[0]==null ) return;

        int va=0,vc;
        boolean b_cont=true;
        int vmax = (m_isvert?r.height:r.width);
        float val = 0.f;
        float prevs = m_vmin;
        float k=vmax/(m_vmax-m_vmin); // преобразование значения тега в экранное
        // Example: height 100 and range 0..100 give k=1; values 30, 50 and 40 fill 0..30, 30..80
        // and 80..100, where the third is clamped and ends the loop.
        for (int i=0;i<count&&b_cont;i++){
            val=tags[i].getFloat(true);
            vc=(int)((prevs-m_vmin)*k);
            va=(int)((val+prevs-m_vmin)*k);
            // A segment that adds less than a pixel is skipped, and its value is not added to
            // prevs.
            if (va>vc) { // еще есть что рисовать
                if (va>=vmax) {
                    va=vmax;
                    b_cont=false;
                }
                dc.setColor(cols[i]);
                if (m_isvert) dc.fillRect(r.x,r.y+r.height-va,r.width,va-vc);
                else dc.fillRect(r.x+vc,r.y,va-vc,r.height);
                prevs+=val;
            }
        }
        // When the bar shrank since the last draw, the strip between the old and new end is
        // invalidated so the background behind it repaints.
        if ( m_transp && last_x>va ){ // invalidate dif.area
            Rectangle r1=new Rectangle(getBounds());
            if (m_isvert) r1.setBounds(r1.x,r1.y+r1.height-last_x,r1.width,last_x-va);
            else r1.setBounds(r1.x+va,r1.y,last_x-va,r1.height);
            m_locked=true; // else we'll invalidate us again
            InvalBox(true,r1);
            r1=null;
            m_locked=false;
        }
        last_x=va;
        r=null;
    }

}
