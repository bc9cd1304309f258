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
// get text for a row&col, and also cell color (if not use default)
    String GetCellText(int row,int col,Color[] pcol);
// get total rows count
    int GetRowsCount();
// change the size of visible page
    void OnNewPageSize(int new_rows_count);
// show popup menu for cell
    void ShowPopup(int row,int col);
}
