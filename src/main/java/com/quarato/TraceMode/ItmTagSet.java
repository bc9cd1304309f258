/*
 * Hands a handler the CTag for a channel and attribute, as HistLayers.ConnectTags does per
 * segment, releases it, reads and writes tag values and names channels and attributes.
 */
package com.quarato.TraceMode;

public interface ItmTagSet {
    CTag AdviseToTag( int chan,int attr,ItmTagHandler who);
    void UnadviseFromTag( CTag old_tag,ItmTagHandler who );
    void SetTagValue( CTag ptag,boolean sync_bit,float new_val,int flags);
    boolean GetTagValue(CTag ptag);
    String GetChanName(int id);
    String GetAttrName(int id);
    String GetChanUSig(int id);
    String GetChanCode(int id);
    String GetChanUnit(int id);
//  enable or disable change checks
    void CheckTags(boolean is_ena);
//  send Modified
    void Flush();
}
