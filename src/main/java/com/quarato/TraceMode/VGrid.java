/*
 * Draws a scrollable table from an ITableData source: a gray header row with column titles, an
 * optional row-header strip, and cells whose text and colors come from the source. Setup order
 * matters: setHead defines the columns, CreateWnd adds the scrollbars and listeners, and setBounds
 * sizes the client area, builds the offscreen image and measures the row height that paint and
 * most row math need. Scroll state is shared through iX in pixels and vPos in rows, with iY
 * holding vPos times the row height; adjustScroll and adjustmentValueChanged keep these in step
 * with the scrollbars, and paint derives iFirstRow from iY. Keys, clicks and header drags change
 * the selection, the scroll position or the column widths, then request a repaint.
 */
package com.quarato.TraceMode;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

public class VGrid extends Panel implements AdjustmentListener
{
	/**
	 * Returns the first data row drawn by the last paint(); select() may also move it ahead of the
	 * next paint.
	 */
	public int GetTopLine() { return iFirstRow; }
	/**
	 * The drawing flag holds scroll events back until paint() clears it; paint() then handles the
	 * last move that arrived before the repaint finished.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		Adjustable adjustable = e.getAdjustable();
		if(!drawing)
		{
			drawing = true;
			if(adjustable == sbHoriz) {
				iX = sbHoriz.getValue();
				repaint();
			}
			else {
				vPos = sbVert.getValue();
				// Scroll values are in rows; iY turns them into pixels, e.g. row height 16 and
				// value 10 give iY 160.
				iY = iRowHeight * sbVert.getValue();
				if(m_data != null) {
					// The data source gets the requested row; a return of 0 or more replaces it,
					// and the row count and scrollbar range are then re-read from the source.
					int iNewPos = m_data.onMove(vPos);
					if(iNewPos >= 0) {
						vPos = iNewPos;
						iY = iRowHeight * vPos;
						iRowCount = m_data.GetRowsCount();
						// The visible amount is the number of whole rows that fit; the maximum has
						// one extra unit, matching the header row counted in iGridHeight.
						sbVert.setValues(vPos, iHeight / iRowHeight, 0, iRowCount + 1);
					}
				}
				repaint();
			}
		}	
		else
			missed = adjustable;
	}
//---------------------------------------------------------------------------
	Dimension dMinimum;
	Font fFont;
	Font fSelFont;
	FontMetrics fMetrics;
	Graphics gImage;
	/**
	 * Offscreen buffer of client size, rebuilt by setBounds; paint draws everything into gImage
	 * and copies it to the screen in one call.
	 */
	Image iImage;
	/**
	 * iWidth and iHeight are the client area, excluding the scrollbars.
	 */
	int iWidth;
	int iHeight;
	int iRowHeadWidth = 0;	// specific row names column
	/**
	 * Font height plus 2; stays 0 until the first setBounds, and code that divides by it or clicks
	 * that use it wait for a non-zero value.
	 */
	int iRowHeight;
	int iFirstRow;
	/**
	 * Sum of all column widths, recomputed by adjustScroll.
	 */
	int iGridWidth;
	int iGridHeight;
	/**
	 * Horizontal scroll offset in pixels; iY is the vertical one, kept as a whole number of rows
	 * times iRowHeight.
	 */
	int	iX;
	int	iY;
	int	vPos = 0;
	String sColHead[];
	ITableData m_data = null;
	int iColWidth[];
	int iColCount;
	int iRowCount;
	Scrollbar sbHoriz;
	Scrollbar sbVert;
	int iSbWidth;
	int iSbHeight;
	/**
	 * Column resize state: bDrag is on while the pointer sits on a column border in the header,
	 * iColDrag is that column, and iXDrag is mouse x minus its width, so the new width is mouse x
	 * minus iXDrag.
	 */
	boolean bDrag;
	int iXDrag;
	int iColDrag;
	boolean bEditing;	// is the editor active
	/**
	 * Selected row, -1 for no selection.
	 */
	int iSelectRow;
	int iSelectColumn;
	int iEditX;
	int iEditY;
	int iEditWidth;
	/**
	 * Set when a scroll repaint is requested and cleared at the end of paint.
	 */
	boolean drawing = false;
	Adjustable missed = null;	// scrollbar moved while drawing
	KeyAdapter keya = new KeyAdapter() 
	{
		public void keyPressed(KeyEvent e) 
		{
			int iK = e.getKeyCode();
			int iR = iSelectRow;
			int iC = iSelectColumn;
			int iM = e.getModifiers();
			// Keys act only while a valid row is selected.
			if(iR >= 0 && iR < iRowCount)
				switch(iK) {
				case KeyEvent.VK_UP:
					// Row moves are skipped while a repaint is still pending.
					if(iR > 0 && !drawing)
						select(iR-1, iC);
					break;
				case KeyEvent.VK_DOWN:
				case KeyEvent.VK_ENTER:
			if(iR < iRowCount - 1 && !drawing) 
						select(iR + 1, iC);
					break;
				case KeyEvent.VK_ESCAPE:
					// select(-1, ...) also resets the column to 0.
					iSelectRow = -1;
					select(-1, iC);
			repaint();
					break;
				case KeyEvent.VK_TAB:
					// Shift+Tab moves left and Tab right, clamped to the column range, e.g. Tab on
					// the last column stays there.
					if((iM & KeyEvent.SHIFT_MASK) != 0)
						iC--;
					else
						iC++;
					if(iC < 0) iC = 0;
					if(iC >= iColCount) iC = iColCount - 1;
					select(iR, iC);
					break;
				case KeyEvent.VK_PAGE_UP:
				case KeyEvent.VK_PAGE_DOWN:
				case KeyEvent.VK_HOME:
				case KeyEvent.VK_END:
			if(!drawing)
			{
					int iold = sbVert.getValue();
					int ipos = iold;
					int imax = sbVert.getMaximum();
					switch(iK) {
					case KeyEvent.VK_PAGE_UP:
						// The block increment is the page length set in setBounds, so this moves
						// one screenful up, floored at 0.
						ipos -= sbVert.getBlockIncrement();
						if(ipos < 0) ipos = 0;
						break;
					case KeyEvent.VK_PAGE_DOWN:
						ipos += sbVert.getBlockIncrement();
						if(ipos > imax) ipos = imax;
						break;
					case KeyEvent.VK_END:
						if(m_data != null) {
							// The data source picks the new position for this key and returns it.
							ipos = m_data.toFirst();
							// Repositioning can change the row count, so the scroll range is
							// refreshed first.
							CheckRowCount(m_data.GetRowsCount());
							repaint();
						}
						else return;
						break;
					case KeyEvent.VK_HOME:
						if(m_data != null) {
							ipos = m_data.toLast();
							repaint();
						}
						else return;
					}
					if(ipos != iold) {
						sbVert.setValue(ipos);
						// AWT setValue fires no AdjustmentEvent, so the handler is called
						// directly.
						adjustmentValueChanged(
							new AdjustmentEvent(sbVert, 
								AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, 
								AdjustmentEvent.TRACK, 
								ipos));
					}
			}
	}
		}
	};
	MouseMotionAdapter mousemota = new MouseMotionAdapter()
	{
		public void mouseMoved(MouseEvent e)
		{
			int xMouse = 0;
			int iX = e.getX();
			// Resize is offered only in the header row.
			if(e.getY() <= iRowHeight)  {
				xMouse = iX;
				// Converts mouse x to a distance from the right edge of the last column, then adds
				// widths from the last column back until a border is within 6 pixels. Example:
				// widths 50 and 80, no scroll, no row header, x 52: 52-130 = -78, adding 80 gives
				// 2, so the border of column 0 is found.
				iX += VGrid.this.iX - iGridWidth - iRowHeadWidth;
				int i = iColCount - 1;
				while(i >= 0) {
					if(iX > -7 && iX < 7)
						break;
					iX += iColWidth[i];
					i--;
				}
				if(i >= 0) {
					if(!bDrag) {
						VGrid.this.setCursor(Cursor.getPredefinedCursor(
											 Cursor.E_RESIZE_CURSOR));
						bDrag = true;
						// Keeps the offset between pointer and column start so the border follows
						// the pointer while dragging.
						iXDrag = xMouse - iColWidth[i];
						iColDrag = i;
					}
					return;
				}
			}
			// Pointer away from any border ends resize mode.
			CancelDrag();
		}

		public void mouseDragged(MouseEvent ee)
		{
			if(bDrag) {
				int x = ee.getX();
				// Drags past the client width are ignored; widths never go below 0.
				if(x < iWidth) {
					x -= iXDrag;
					if(x < 0) x = 0;
					iColWidth[iColDrag] = x;
					// The grid width changed, so the horizontal scroll range is recomputed.
					adjustScroll();
					repaint();
				}
			}
		}
	};
	
	MouseAdapter mousea = new MouseAdapter()
	{
		public void mouseClicked(MouseEvent e)
		{
			int xm = e.getX();
			int ym = e.getY();
			// Right click hands the position to the data source's popup and does nothing else.
			if((e.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) {
				m_data.ShowPopup(xm, ym);
				return;
			}
			// Clicks before the row height is known, or over the scrollbars, are ignored.
			if(iRowHeight != 0 && xm <= iWidth && ym <= iHeight)  {
				// Subtracts column widths from the grid x until it falls inside one; a click right
				// of the last column leaves col at 0.
				xm += iX - iRowHeadWidth;
				int col = 0;
				for(int i = 0; i < iColCount; i++) {
					int w = iColWidth[i];
					if(xm >= 0 && xm <= w) {
						col = i;
						break;
					}
					xm -= w;
				}
				if(ym > iRowHeight) {
					// Subtracts the header row and adds the top row, e.g. row height 16, y 40,
					// first row 5: 40/16 - 1 + 5 = row 6.
					int l = ym / iRowHeight - 1 + iFirstRow;
					if(l >= 0 && l < iRowCount)
						select(l, col);
				}
			}
			return;
		}

		public void mouseExited(MouseEvent ee)
		{
			CancelDrag();
		}
	};

	/**
	 * Restores the default cursor and ends resize mode; does nothing when no drag is active.
	 */
	void CancelDrag()
	{
		if(bDrag) {
			VGrid.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			bDrag = false;
		}
	}

	public VGrid(ITableData table)
	{
		// Row height stays 0 until setBounds measures the font.
		iRowHeight = 0;
		m_data = table;
		fFont = Utils.getDefFont(false);
		fSelFont = Utils.getDefFont(true);
		iSelectRow = -1;
		sbHoriz = new Scrollbar(Scrollbar.HORIZONTAL);
		sbVert = new Scrollbar(Scrollbar.VERTICAL);
	}

	/**
	 * Rescales the scrollbars only when the count actually changed.
	 */
	public void CheckRowCount(int rows_cnt)
	{
		if(iRowCount != rows_cnt)
		{
			iRowCount = rows_cnt;
			adjustScroll();
		}
	}

	public void paint(Graphics g) 
	{
		if(g == null) return;
		// Nothing is drawn until setBounds has given a positive client size, which also creates
		// gImage.
		if(iWidth <= 0) return;
		if(iHeight <= 0) return;
		if(Utils.use_fonts)
			gImage.setFont(fFont);
		g.setColor(Color.lightGray);
		// Fills the corner square between the two scrollbars directly on screen.
		g.fillRect(iWidth, iHeight, iSbWidth, iSbHeight);
		gImage.setColor(Color.white);
		gImage.fillRect(0, 0, iWidth, iHeight);
		gImage.setColor(Color.darkGray);
		gImage.drawLine(0, iRowHeight, iWidth, iRowHeight);
		// icur is the left edge of the current column, shifted by the scroll offset and the
		// row-header width.
		int icur = -iX + iRowHeadWidth;
		int i;
		for(i = 0; i < iColCount; i++)  {
			int iwidth = iColWidth[i];
			gImage.setColor(Color.lightGray);
			gImage.fillRect(icur + 1, 0, iwidth - 2, iRowHeight);
			gImage.setColor(Color.black);
			gImage.drawString(sColHead[i], icur + 2, iRowHeight - 5);
			gImage.setColor(Color.darkGray);
			gImage.drawLine(icur + iwidth - 1, 0, icur + iwidth - 1, iRowHeight - 1);
			gImage.setColor(Color.white);
			gImage.drawLine(icur + iwidth, 0, icur + iwidth, iRowHeight - 1);
			icur += iwidth;
		}
		gImage.setColor(Color.lightGray);
		// Grays the header cell above the row-header strip and the header space right of the last
		// column.
		gImage.fillRect(0, 0, iRowHeadWidth + 1, iRowHeight);
		gImage.fillRect(icur + 1, 0, iWidth - icur, iRowHeight);
		gImage.drawLine(0, 0, 0, iRowHeight - 1);
		// Counts how many row heights iY spans to find the first row: row height 16 and iY 48 give
		// 3 steps, so j is 3; iY 0 gives 0.
		i = iRowHeight + 1 - iY;
		int j = 0;
		while(i < iRowHeight + 1) {
			j++;
			i += iRowHeight;
		}
		iFirstRow = j;
		i = iRowHeight + 1;
		String cell_val = null;
		Color tClrs[] = new Color[2];
		// Draws rows from just below the header until the client height or the row count runs out.
		while(i < iHeight && j < iRowCount) {
			icur = -iX + iRowHeadWidth;
			// The selected row uses the selection font; it is switched back after the row.
			if(iSelectRow == j && Utils.use_fonts)
				gImage.setFont(fSelFont);
			for(int k = 0; k < iColCount; k++)  {
				int iwidth = iColWidth[k];
				Color clr_backgr = Color.white;
				Color clr_text = Color.black;
				if(m_data != null)  {
					// GetCellText fills tClrs with background then text color; without a data
					// source cells stay white with black text.
					cell_val = m_data.GetCellText(k, j, tClrs);
					clr_backgr = tClrs[0];
					clr_text = tClrs[1];
				}
				gImage.setColor(clr_backgr);
				// Leaves one pixel at the right and bottom for the grid lines.
				gImage.fillRect(icur, i, iwidth - 1, iRowHeight - 1);
				gImage.setColor(clr_text);
				if(cell_val != null)
					gImage.drawString(cell_val, icur + 2, i + iRowHeight - 5);
				gImage.setColor(Color.lightGray);
				gImage.drawLine(icur + iwidth - 1, i, icur + iwidth - 1, i + iRowHeight - 1);
				gImage.drawLine(icur, i + iRowHeight - 1, icur + iwidth - 1, i + iRowHeight - 1);
				icur += iwidth;
			}
	
			gImage.setColor(Color.white);
			// Clears the area right of the last column for this row.
			gImage.fillRect(icur, i, iWidth - icur, iRowHeight - 1);
			if(iRowHeadWidth != 0) {
				// fill the row header
				gImage.setColor(Color.lightGray);
				gImage.fillRect(0, i, iRowHeadWidth, iRowHeight - 1);
				gImage.setColor(Color.black);
				// draw the hilites
				gImage.setColor(Color.darkGray);
				gImage.drawLine(0, i + iRowHeight - 1, iRowHeadWidth - 1, i + iRowHeight - 1);
				gImage.drawLine(iRowHeadWidth - 1, i, iRowHeadWidth - 1, i + iRowHeight - 1);
				gImage.setColor(Color.white);
				gImage.drawLine(0, i, iRowHeadWidth - 2, i);
			} // if(iRowHeadWidth != 0)
			if(iSelectRow == j && Utils.use_fonts)
				gImage.setFont(fFont);
			j++;
			i += iRowHeight;
		}
		// Clearing the flag here lets scroll events be handled again, a missed one first.
		g.drawImage(iImage, 0, 0, this);
		cell_val = null;
		drawing = false;
		if(missed != null) {
			Adjustable a = missed;
			missed = null;
			adjustmentValueChanged(new AdjustmentEvent(a,
				AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, a.getValue()));
		}
	}

	/**
	 * Recomputes grid size and both scrollbar ranges from column widths, row count and client
	 * size, then reads the values back since setValues clamps them. Example: 100 rows, height 160,
	 * row height 16 give visible 10 and maximum 101.
	 */
	void adjustScroll()
	{
		// Without a row height the row math below would divide by zero.
		if(iRowHeight == 0) return; 
		int i = 0;
		for(int j = 0; j < iColCount; j++)
			i += iColWidth[j];
		iGridWidth = i;
		iGridHeight = iRowHeight * (iRowCount + 1);
		sbHoriz.setValues(iX, iWidth, 0, iGridWidth + iRowHeadWidth); 
		int j = iY / iRowHeight;
		i = iHeight / iRowHeight;
		sbVert.setValues(j, i, 0, iRowCount + 1);
		iX = sbHoriz.getValue();
		iY = iRowHeight * sbVert.getValue();
	}

	/**
	 * An out-of-range row or column clears the selection to row -1, column 0.
	 */
	void select(int r, int c)
	{
		iSelectRow = r;
		iSelectColumn = c;
		if(iSelectRow < 0 || iSelectRow >= iRowCount ||
				iSelectColumn < 0 || iSelectColumn >= iColCount) {
			iSelectRow = -1;
			iSelectColumn = 0;
		}
		bEditing = false;
		int iTopRow = iFirstRow;
		if(iSelectRow >= 0) { // normal data line
			//get selection within the int'val
			while(iSelectRow < iFirstRow && iFirstRow > 0) {
					iFirstRow--;
					iY -= iRowHeight;
			}
			// The last visible data row is iFirstRow + rows that fit - 2, since one row is the
			// header: height 160 and row height 16 with top 0 show rows 0 to 8, so selecting 9
			// moves the top to 1.
			while(iSelectRow > -2 + iFirstRow + iHeight / iRowHeight &&
									iFirstRow < iRowCount - 1) {
					iFirstRow++;
					iY += iRowHeight;
			}
			// get selection to be visible in X scroll
			if(iEditX > iWidth) iX += iEditX - iWidth;
			if(iEditX + iEditWidth > iWidth) iX += iEditX + iEditWidth - iWidth;
			if(iEditX < iRowHeadWidth) iX += iEditX - iRowHeadWidth;
	
			// get selection to vertical scroll		
			int iTopRowChange = iFirstRow - iTopRow;
			// The scrollbar moves by the same number of rows, clamped to its range, and the
			// handler is run directly so the data source and repaint follow.
			if(iTopRowChange != 0) {
				int iNewPos = sbVert.getValue() + iTopRowChange;
				int imax = sbVert.getMaximum(); 
				if(iNewPos > imax) iNewPos = imax;
				else if(iNewPos < 0) iNewPos = 0;
				sbVert.setValue(iNewPos);
				adjustmentValueChanged(
					new AdjustmentEvent(sbVert,
					AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
					AdjustmentEvent.TRACK,
					iNewPos));
			}
		}
		repaint();
	}
	public void focusLost(FocusEvent e){}
	/**
	 * Lets the panel take focus so the key listener receives keys.
	 */
	public boolean isFocusTraversable() { return true; }
	public void focusGained(FocusEvent e)
	{
	}


	/**
	 * Skips the default background clear; paint covers the whole client area from the offscreen
	 * image.
	 */
	public void update(Graphics g) 
	{
		 paint(g);
	}

	public void setMinimumSize(Dimension d) {   
		dMinimum = d;
	}

	/**
	 * Same as the minimum size, which is null until setMinimumSize is called.
	 */
	public Dimension getPreferredSize() {   
		return getMinimumSize();
	}    

	public Dimension getMinimumSize() {   
		return dMinimum;
	}    

	public void setBounds(int x, int y, int width, int height) 
	{
		iSbHeight = sbHoriz.getPreferredSize().height;
		iSbWidth = sbVert.getPreferredSize().width;
		super.setBounds(x, y, width, height);
		// The client area is the panel minus the scrollbar thicknesses.
		iHeight = height - iSbHeight;
		iWidth = width - iSbWidth;
		sbHoriz.setBounds(0, iHeight, iWidth, iSbHeight);
		int ihh = iHeight;
		// The vertical bar is kept at least 40 pixels tall unless the panel itself is shorter.
		if(ihh < 40) ihh = Math.min(height, 40);
		sbVert.setBounds(iWidth, 0, iSbWidth, ihh);
		// One horizontal page equals the client width.
		sbHoriz.setBlockIncrement(iWidth);
		adjustScroll();
		iImage = null;
		// The panel must be displayable here, as createImage returns null otherwise.
		iImage = createImage(iWidth, iHeight);
		if(gImage != null) gImage.dispose();
		gImage = iImage.getGraphics();
		if(fMetrics == null) { 
			if(Utils.use_fonts)
				gImage.setFont(fFont);
			fMetrics = gImage.getFontMetrics();
			if(iRowHeight == 0) // not initialized yet
			{
				// E.g. font height 14 gives rows of 16; the page length counts every row that
				// fits, header included.
				iRowHeight = fMetrics.getHeight() + 2;
				int pg_len = iHeight / iRowHeight;
				if(m_data != null) {
					m_data.OnNewPageSize(pg_len);
					iRowCount = m_data.GetRowsCount();
				}
				sbVert.setBlockIncrement(pg_len);
				// Repeated because the earlier adjustScroll returned at once while the row height
				// was 0.
				adjustScroll();
			}
		}
		repaint();
	}

	/**
	 * Needs a non-null data source; the scrollbars go into a null layout and are placed by
	 * setBounds.
	 */
	public void CreateWnd(Container dialog)
	{ 
		iRowCount = m_data.GetRowsCount();  
		setLayout(null);
		add(sbHoriz);
		add(sbVert);
		sbVert.addAdjustmentListener(this);
		sbHoriz.addAdjustmentListener(this);
		addKeyListener(keya);
		addMouseListener(mousea);
		addMouseMotionListener(mousemota);
	}

	/**
	 * widths must be at least as long as heads. The row count restarts at 0.
	 */
	public void setHead(String heads[], int widths[])
	{
		// Heads and widths are copied, so resizing a column changes only the grid's own array.
		iColCount = heads.length;
		sColHead = new String[iColCount];
		iColWidth = new int[iColCount];
		for(int i = 0; i < iColCount; i++) {
			sColHead[i] = heads[i];
			iColWidth[i] = widths[i];
		}
		iRowCount = 0;
	}
} // class VGrid
