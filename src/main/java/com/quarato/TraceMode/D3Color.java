/*
 * Holds two RGB endpoint colors and blends between them. GetBrighter returns an opaque ARGB value
 * at a position between endpoint 0 and endpoint 1, and SetFgColor sets endpoint 0 to a base color
 * and derives a brighter endpoint 1 from it.
 */
package com.quarato.TraceMode;

import java.awt.Color;

public class D3Color
{
        // 0 - black, 1 - white
        int m_red0   = 0;
        int m_green0 = 0;
        int m_blue0  = 0;
        int m_red1   = 255;
        int m_green1 = 255;
        int m_blue1  = 255;

        /**
         * true sets endpoint 0 and false sets endpoint 1; the alpha bits are dropped.
         */
        public void SetSubColor(boolean which, int argb)
        {
        if(which) {
                m_red0   = (argb & 0x00ff0000) >> 16;
                m_green0 = (argb & 0x0000ff00) >> 8;
                m_blue0  = (argb & 0x000000ff);
                }
        else {
                m_red1   = (argb & 0x00ff0000) >> 16;
                m_green1 = (argb & 0x0000ff00) >> 8;
                m_blue1  = (argb & 0x000000ff);
                }
        }

        /**
         * Linear blend, capped at 255 only from above: with red endpoints 100 and 255 at pos 0.5,
         * red is 100 + (int)77.5 = 177.
         */
        public int GetBrighter(float pos)
        {
        int r,g,b;
        r = m_red0 + (int)(pos * (m_red1 - m_red0));
        if(r > 255) r = 255;
        g = m_green0 + (int)(pos * (m_green1 - m_green0));
        if(g > 255) g = 255;
        b = m_blue0 + (int)(pos * (m_blue1 - m_blue0));
        if(b > 255) b = 255;
        return(0xff000000 | r << 16 | g << 8 | b);
        }

        /**
         * Endpoint 1 is white for grays; when two equal channels are nonzero, it sets those two to
         * 255 and keeps the third; otherwise it raises the strongest channel to 255, with the
         * earlier channel winning ties, so (200,50,20) gives (255,50,20).
         */
        public void SetFgColor(Color base)
        {
        int main_sub = 0;
        SetSubColor(true, base.getRGB());
        int imax = m_red0;
        if(imax < m_green0) {
                imax = m_green0;
                main_sub = 1;
                }
        if(imax < m_blue0) {
                imax = m_blue0;
                main_sub = 2;
                }
        if(m_red0 == m_green0 && m_green0 == m_blue0)
                SetSubColor(false, 0xffffffff);
        else if(m_red0 == m_green0 && m_green0 != 0)
                SetSubColor(false, 0xff000000 | 255 << 16 | 255 << 8 | m_blue0);
        else if(m_green0 == m_blue0 && m_green0 != 0)
                SetSubColor(false, 0xff000000 | m_red0 << 16 | 255 << 8 | 255);
        else {
                imax = m_red0;
                if(main_sub == 0)
                        imax = 255;
                int ig = m_green0;
                if(main_sub == 1)
                        ig = 255;
                int ib = m_blue0;
                if(main_sub == 2)
                        ib = 255;
                SetSubColor(false, 0xff000000 | imax << 16 | ig << 8 | ib);
                }
        }
}
