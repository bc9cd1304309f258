/*
 * Declares a screen set that loads from XML relative to a context URL, paints, switches screens by
 * id, sends manually set tag values and hands out image, text and tag sets and formats.
 */
package com.quarato.TraceMode;

import java.awt.Graphics;
import java.awt.Point;
import java.net.URL;
import java.text.SimpleDateFormat;

public interface ItmScreenSet {
    SimpleDateFormat GetTimeFrmt();
    String GetCurDate();
    String GetCurTime();
    Point GetPrefSize();
    void GotoScreen(int newID);
// manually set tag value
    boolean ManSendTagVal( CTag ptag );
    void LoadFromXML( String sfile_name,URL context ); // for context-based loading
    void paint(Graphics dc);
    CImageSet GetImageSet();
    CTextSet GetTextSet();
    ItmTagSet GetTagSet();
    boolean OnWorkThread();

}
