package com.quarato.TraceMode;

// visible screen that can be only in one page
public interface ItmScreen {
    TmView GetTmView();
    ItmApp GetTmApp();
    /**
     * The index is the element's own id.
     */
    CVisStatIt FindElemByIndex(int id);
// DoSet &DoReset
    void ToggleVisOfIt(int it_id,boolean show,ActHider toSet);
}
