package com.quarato.TraceMode;

import java.awt.Color;

// some data provider
public interface ITableData {
/// returns:
// last row index
    int toLast();
// first
    int toFirst();
// invokes when change current row with "delta"
// returns change of row 
    int onMove(int delta);
// get text for a col&row, and also cell color (if not use default)
    String GetCellText(int col,int row,Color[] pcol);
// get total rows count
    int GetRowsCount();
// change the size of visible page
    void OnNewPageSize(int new_rows_count);
// show popup menu at the mouse position x,y
    void ShowPopup(int x,int y);
}
