package com.quarato.TraceMode;

public interface ItmTagHandler {
    // function called by exchanger when used to advise or unadvice
    void ConnectTags(ItmTagSet tset,boolean connect);
// changes possible only if it's not visual elem
    void OnTagChanged(CTag ptag);
// runmode changed, if need
    void OnRun(boolean start);
// to rebuild scr
    void UpdateAllTags(ItmTagSet tset);
// if true - only flush changed values
    boolean OnlyModifiedTag();
// one CTag in set changed
    void RemoveTag( CTag old_tag );
    void AddTag( CTag new_tag );
    void ReplaceTag( CTag old_tag, CTag new_tag);
}
