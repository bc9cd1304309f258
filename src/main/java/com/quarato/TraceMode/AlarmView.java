/*
 * Shows alarm records from the runtime object's alarm cursor in a seven-column VGrid table, with
 * the last filled buffer row at the top. LoadAttr builds the filter list from saved settings.
 * CreateWnd then builds the filter buffer, opens the cursor, finds the first and last event
 * numbers and loads the last page, while OnNewPageSize sizes the row buffer at two pages.
 * Scrolling goes through onMove, which moves the cursor by event number and reloads the buffer,
 * and GetCellText maps grid rows back onto buffer rows through i_vis1. A popup menu toggles
 * filters and edits the first filter's time bounds; each change re-applies the cursor filter and
 * jumps to the last page.
 */
package com.quarato.TraceMode;

import com.quarato.TraceMode.HIOP.ObjectNotFoundException;
import com.quarato.TraceMode.RTM.RtmAlarmCursor;
import com.quarato.TraceMode.RTM.RtmAttrList;
import com.quarato.TraceMode.RTM.RtmDataValue;
import com.quarato.TraceMode.RTM.RtmNamedAttr;
import com.quarato.TraceMode.RTM.RtmObject;
import com.quarato.TraceMode.RTM.RtmTimeStamp;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Container;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.util.Date;

public class AlarmView extends CVisItem implements ITableData, ItemListener, ActionListener
{
	RtmAlarmCursor  al_curs=null;
	/**
	 * Bits of flags: FILT_USE turns filtering on, FILT_OR switches the mode that turnOnFilter
	 * passes to setFilter, and EV_REALTIME is what isRt tests.
	 */
	static int FILT_USE=1,	FILT_OR=4,	EV_REALTIME=8;
	int flags=FILT_USE;
	public RtmTimeStamp t0=null,t1=null;
	PopupMenu popmenu=null;
int n_flt=0,i_flt=0;
/**
 * flt[0] is the time-bound filter made when the flags tag loads; the other entries come from the
 * saved filter settings, and i_flt is the entry currently being filled.
 */
AlarmFilter[] flt=null;

public void ShowPopup(int x,int y)
{
	if(popmenu!=null)
		popmenu.show(grid,x,y);
}
boolean CreateNaviBuffer()
{
	// ClearBuffer only nulls the elements, so the field is replaced right after; navi_abuf holds a
	// single row with only EvNum and EvCookie, used by CheckAlarmsBounds to read one record at a
	// time.
	ClearBuffer(navi_abuf);
	try	
	{
		navi_abuf=new RtmAttrList[1];
		navi_abuf[0]=this.CreateAlarmRow(true);
	} catch(Exception e) { navi_abuf=null; return false;	}
	return true;
}
boolean CreateMainBuffer(int len)
{
	// The buffer is allocated only once, so a later call with a different len keeps the first
	// length.
	if(abuf != null)
		return true;
	ClearBuffer(abuf);
	try	
	{
		abuf=new RtmAttrList[len];
		for(int i=0;i<len;i++)
			abuf[i]=this.CreateAlarmRow(false);
	} catch(Exception e) { abuf=null; return false;	}
	return true;
}
public void LoadAttr(String key,String val)
{
	// The exact flags tag has to be tested before the startsWith tests below, which also match it.
	// It resets the filter list to one default filter spanning from 365 days before now up to now,
	// with every pattern "*".
	if(key.equals(Loader._flags_tag))
	{
		this.flags=Utils.StrToInt(val);
		flt=new AlarmFilter[1];
		flt[0]=new AlarmFilter();
		flt[0].name=new String("Use time bounds");
		long time=(new Date()).getTime();
		flt[0].t1=new RtmTimeStamp(time);
		flt[0].t0=new RtmTimeStamp(time-(1000L*60*60*24*365));
		flt[0].high_sev=1000;
		flt[0].name_pattern="*";
		flt[0].code_pattern="*";
		flt[0].msg_pattern="*";
		flt[0].evf_flags |=AlarmFilter.EVF_USETIME0|AlarmFilter.EVF_USETIME1;
		n_flt=1;
		return;
	}
	if(key.equals(Loader._count_tag))	
	{
		// The saved count excludes the default filter, so one is added; for example, a count of 3
		// gives four slots. flt[0] is read here, so the flags tag must already have been loaded.
		n_flt=Utils.StrToInt(val);
		n_flt++;
		if(n_flt==0) return;
		AlarmFilter tf=flt[0];
		flt=null;
		flt=new AlarmFilter[n_flt];
		for(int i=0;i<flt.length;i++)
			flt[i]=new AlarmFilter();
		flt[0]=tf;
		i_flt=1;
		return;
	}
	if(key.startsWith(Loader._flags_tag))
	{
		flt[i_flt].flags=Utils.StrToInt(val);
		return;	
	}	
	if(key.startsWith(Loader._flt_flags_tag))
	{
		flt[i_flt].evf_flags=Utils.StrToInt(val);
		return;
	}	
	if(key.startsWith(Loader._flt_name_tag))
	{
		flt[i_flt].name=val;
		return;
	}	
	if(key.startsWith(Loader._lowsev_tag))
	{
		flt[i_flt].low_sev=Utils.StrToInt(val);
		return;
	}	
	if(key.startsWith(Loader._flt_t0_tag))
	{
		flt[i_flt].t0=null;
		return;
	}	
	if(key.startsWith(Loader._flt_t1_tag))
	{
		flt[i_flt].t1=null;
		return;
	}	
	if(key.startsWith(Loader._flt_name_pat_tag))
	{
		flt[i_flt].name_pattern=val;
		return;
	}	
	if(key.startsWith(Loader._flt_code_pat_tag))
	{
		flt[i_flt].code_pattern=val;
		return;
	}	
	if(key.startsWith(Loader._flt_msg_pat_tag))
	{
		flt[i_flt].msg_pattern=val;
		return;
	}	
	if(key.startsWith(Loader._highsev_tag))
	{
		// The high severity tag is taken as the last setting of a filter, so it moves i_flt on to
		// the next slot.
		flt[i_flt].high_sev=Utils.StrToInt(val);
		i_flt++;
		return;
	}
	super.LoadAttr(key,val);
}
VGrid grid=null;
	String sHead[]=new String[] 
	{"",Resources._date,Resources._time,Resources._chname,Resources._coding,Resources._message_text,Resources._ack_time};
	/**
	 * Pixel widths of the seven columns, in the same order as sHead.
	 */
	int widths[]=new int[] {15,60,60,90,90,100,80};
int page_size=0;
RtmAttrList[] abuf=null;
RtmAttrList[] navi_abuf=null;
RtmAttrList[] filter_abuf=null;
int all_count=0,buf_size=0;
/**
 * cook0 and cook1 are the EvNum of the first and last record on the cursor; cook0_buf and
 * cook1_buf are the EvNum of the first and last rows now in abuf; i_vis1 is the buffer index shown
 * on grid row 0.
 */
int curs_cook=0, cook0=0,cook1=0,cook0_buf=0, cook1_buf=0,
	cook0_vis=0,cook1_vis=0,i_vis0=0,i_vis1=0,buff_filled;



	// EvCookie of the first alarm record
int split_line=0;
synchronized int LoadAlarms()
{
	if(al_curs==null)
		return buff_filled;
	try	{
		// Reads from the cursor's current position into abuf. If the cursor object is gone, it
		// reopens the cursor and retries once; any other failure leaves buff_filled at 0.
		buff_filled=al_curs.read(abuf);
	}	
	catch(ObjectNotFoundException e) 
	{ 
		if(InitCursor())
		{
			try { buff_filled=al_curs.read(abuf); }
			catch(Exception t) {buff_filled=0;}
		}
	}
	catch(Exception e) 
	{ buff_filled=0; }
	finally
	{
		// The finally block records the buffer's first and last event numbers, which onMove later
		// uses to move the cursor back to this buffer; after a failed read they keep their old
		// values.
		if(buff_filled>0)
		{
			cook0_buf=abuf[0].get("EvNum").value.getInteger();
			cook1_buf=abuf[buff_filled-1].get("EvNum").value.getInteger();
		}
	}
	return buff_filled;
}
boolean isRt() 
{
	if((flags&EV_REALTIME)==0)
		return false;
	return true;
}
boolean InitCursor()
{
	RtmObject stat;
	al_curs=null;
	// Replaces any open cursor with a new one from the runtime object; on failure al_curs stays
	// null, and every method that reads from the cursor then does nothing.
	stat=m_sset.GetRtmObject();
	try	
	{
		al_curs=stat.openAlarmCursor();
	} catch(Exception e)  
	{ 
		al_curs=null;
		return false;
	} finally { stat=null; }
return true;
}



public AlarmView()
{
	m_chan_id=0;
	m_attr_id=0x00060002;
}
public void setVisible(boolean vi)
{
	super.setVisible(vi);
	if(grid!=null)
		grid.setVisible(vi);
}
int atLeast1Filter()
{
	// Returns 0 when FILT_OR is set and 1 otherwise; the "All filters" menu item shows as checked
	// when this is 1.
	if((flags&FILT_OR)!=0)
		return 0;
	return 1;
}

public  synchronized int getCurrCookie()
{
// Always -1 here; shiftBuf compares it with cook0 and cook1 when a move gets nowhere.
return -1;
}
boolean useFilter()
{
	if((flags&FILT_USE)==0)
		return false;
	return true;
}
boolean CreateFilterBuffer() 
{
	int i,j,n_real;
	// Returns early when the buffer already exists, so callers null filter_abuf first to rebuild
	// it. Only filters marked used are counted and converted to attribute lists.
	if(n_flt==0) 
		return true;
	if(filter_abuf!=null)
	return true;
	ClearBuffer(filter_abuf);
	try	
	{
		for(i=0,n_real=0;i<n_flt;i++)
			if(flt[i].used()) n_real++;
		filter_abuf=new RtmAttrList[n_real];
		for(i=0,j=0;i<n_flt;i++)
			if(flt[i].used())
				filter_abuf[j++]=flt[i].makeAttrList();
	} catch(Exception e) { filter_abuf=null; return false;	}
	return true;
}
void turnOnFilter()
{
	// Does nothing while filtering is off or no filter buffer exists, so a toggle with filtering
	// off changes only the flags.
	if(!useFilter())
		return; 
	if(filter_abuf==null) return;
	try { al_curs.setFilter(atLeast1Filter(),filter_abuf); }
	catch(Exception e) { }
}
void turnOffFilter()
{
	RtmAttrList[] empt=null;
	empt=new RtmAttrList[0];
	if(empt==null) return;
	// An empty filter list is passed, so the cursor sees every record; CheckAlarmsBounds relies on
	// this to find the true first and last events.
	try { al_curs.setFilter(1,empt); }
	catch(Exception e) { }
}
public void OnNewPageSize(int sz)	{
	page_size=sz;
	// Two pages are kept so that one scroll step can be shown from the buffer; for example, a page
	// of 25 rows gives a 50-row buffer.
	buf_size=sz*2;
	CreateMainBuffer(buf_size);
	if(all_count==0) {
		CheckAlarmsBounds();
		toLast();
	}
}

void ClearBuffer(RtmAttrList[] buf)
{
	if(buf!=null)
	{
		int i;
		for(i=0;i<buf.length;i++)
			buf[i]=null;
		// This nulls only the local parameter, so callers set their own field to null afterwards.
		buf=null;
	}
}

public void DeleteWnd()
{
	super.DeleteWnd();
	if(m_host!=null)
	{
		Container vie=null;
		vie=m_host.GetTmView();
		if(vie!=null)
			vie.remove(grid);
		vie=null;
	}
	
	ClearBuffer(abuf);
	abuf=null;
	ClearBuffer(navi_abuf);
	navi_abuf=null;
	ClearBuffer(filter_abuf);
	filter_abuf=null;
	if(al_curs!=null)
	{
		try	{ al_curs.close(); }
		catch(Exception e) { ; }
		finally 
		{
			al_curs=null;
		}
	}
	grid=null;
}
public void itemStateChanged(ItemEvent e)
{
	String cmd;
	CheckboxMenuItem chk;
	chk=(CheckboxMenuItem)e.getSource();
	cmd=chk.getActionCommand();
	// Each branch changes the flags or one filter and re-applies the cursor filter, and then all
	// of them recompute the bounds and show the last page.
	if(cmd=="flt_use")
	{
		if(useFilter())
		{
			flags &= ~FILT_USE;
			turnOffFilter();
		}
		else
		{
			flags|=FILT_USE;
			turnOnFilter();
		}
		chk.setState(useFilter());
	} 
	else 
		if(cmd=="flt_all")
		{
			if((flags&FILT_OR)!=0)
			{
				flags &= ~FILT_OR;
				turnOnFilter();
			}
			else
			{
				flags|=FILT_OR;
				turnOnFilter();
			}
			chk.setState((flags&FILT_OR)==0);
		}
		else 
		{
			// Other commands have the form "flt_<index>", as built in CreateWnd; the number after
			// the last underscore picks the filter, and the filter buffer is rebuilt because its
			// contents depend on which filters are used.
			int i=0;
			i=cmd.lastIndexOf('_');
			i=Integer.valueOf(cmd.substring(i+1)).intValue();
			flt[i].toggleUsed();
			chk.setState(flt[i].used());
			ClearBuffer(filter_abuf);
			filter_abuf=null;
			CreateFilterBuffer();
			turnOnFilter();
		}
	CheckAlarmsBounds();
	toLast();
	grid.CheckRowCount(this.GetRowsCount());		
	grid.repaint();
}
public void actionPerformed(ActionEvent e)
{
	DateTimePick dp;
	String st_title=null,
			st_cmd=e.getActionCommand();
	long st_curr=0L;
	boolean bLeft=false;
	if(st_cmd.equals("edit_t0"))
	{
		bLeft=true;
		st_title="Enter beginning time";
		st_curr=flt[0].t0.sec;
	}
	else
		if(st_cmd.equals("edit_t1"))
		{
			bLeft=false;
			st_title="Enter end time";
			st_curr=flt[0].t1.sec;
		}
		else
		return;
	// DateTimePick takes milliseconds, so the stored seconds are multiplied by 1000.
	dp=DateTimePick.makeDialog(st_title,st_curr*1000L);
	dp.show();
	if(!dp.ok) return;
	st_curr=dp.to_go.getTime();
	if(bLeft)
		flt[0].t0.setTime(st_curr);
	else
		flt[0].t1.setTime(st_curr);
	int n_items=0;
	MenuItem it0,it1;
	// The time items are the last two popup items ("From", then "To"), as CreateWnd adds them. The
	// last one is removed first so that index n_items-2 still points to the "From" item, and both
	// are re-added in the same order with new labels.
	n_items=popmenu.getItemCount();
	it0=popmenu.getItem(n_items-1);
	it1=popmenu.getItem(n_items-2);
	popmenu.remove(n_items-1);
	popmenu.remove(n_items-2);
	DateFormat dtf=DateFormat.getDateTimeInstance();
	String tstamp=new String();
	tstamp=dtf.format(new Date(flt[0].t0.sec*1000L));
	it1.setLabel("From "+tstamp);
	popmenu.add(it1);

	tstamp=dtf.format(new Date(flt[0].t1.sec*1000L));
	it0.setLabel("To "+tstamp);
	popmenu.add(it0);

	// The cursor is refreshed only when filtering is on and the time-bound filter is in use,
	// because only then do its times reach the cursor.
	if(useFilter())
	if(flt[0].used())
	{
		ClearBuffer(filter_abuf);
		filter_abuf=null;
		CreateFilterBuffer();
		turnOnFilter();
		CheckAlarmsBounds();
		toLast();
		grid.CheckRowCount(this.GetRowsCount());		
		grid.repaint();
	}
}


public void OnTagChanged(CTag ct)
{
// New alarms are pulled in only while the grid's top line is 0, so a user who has scrolled away
// keeps the view.
if(ct!=null)
if(ct.rtm_val!=null)
if(ct.rtm_val.t_value!=null)
if(grid!=null)
if(abuf!=null)
if(al_curs!=null)
if(grid.GetTopLine()==0)
{
	CheckAlarmsBounds();	
	toLast();
	grid.repaint();
}
}

synchronized void CheckAlarmsBounds()
{
	/*
		thic cookies1,2 are not filled
		only cook0 and cook1 (or their variants)
	*/
	RtmAttrList cur_row=null;
	int rows=0;
	if(al_curs==null)
		return;
	cook0=0; cook1=0;
	try
	{
		// Bounds are read without the filter so they cover every record; moveToCookie(0) goes to
		// the first record and moveToCookie(-1) to the last, and the finally block restores the
		// filter.
		turnOffFilter();
		al_curs.moveToCookie(0);
		if((rows=al_curs.read(navi_abuf))>0)
		{
			cook0=navi_abuf[0].get("EvNum").value.getInteger();
			split_line=navi_abuf[0].get("EvCookie").value.getInteger();
			al_curs.moveToCookie(-1);
			if((rows=al_curs.read(navi_abuf))>0)
			{
				cook1=navi_abuf[0].get("EvNum").value.getInteger();
				// Count of records from the first to the last, e.g. 100 and 350 give 251; it is
				// not a count of filtered rows.
				all_count=cook1-cook0+1;
			}
		}
	}
	catch(ObjectNotFoundException e) { if(InitCursor()) CheckAlarmsBounds(); }
	catch(Exception e) 
	{ 
		System.err.println("CheckAlarmsBounds exception "+e.getMessage());
		e.printStackTrace();
		all_count=0; cook0=0; cook1=0; 
	}
	finally
	{
		cur_row=null;
		turnOnFilter();
	}
	if(rows>0)
		grid.CheckRowCount(all_count);
}

public synchronized int toLast()
{
	
	if(al_curs==null || all_count<=0)
		return 0;
	try
	{
		// Moves to the last record and then back one page, so the load reads that page plus the
		// last record. For example, page_size=20 with 21 rows read gives i_vis1=20 and i_vis0=0.
		al_curs.moveToCookie(-1);
		this.shiftBuf(-this.page_size);
		if(LoadAlarms()>0)
		{
			i_vis1=buff_filled-1;
			i_vis0=i_vis1-page_size;
		}
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	return 0;
}
public synchronized int toFirst() // returns num of rows on page 
{
	if(al_curs==null || all_count<=0)
		return 0;
	try
	{
		al_curs.moveToCookie(0);	
		if(LoadAlarms()>0)
		{
			i_vis1=buff_filled-1;
			i_vis0=0;
		}
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	return Math.min(page_size,buff_filled);
}

public void CreateWnd(Container ma,CPicSite par)
{
	
	grid=new VGrid(this);
	grid.setHead(sHead,widths);
	Rectangle r=getBounds();
	Container con=null;
	if(par!=null)
		con=par.tv;
	CreateFilterBuffer();
	InitCursor();
	CreateNaviBuffer();
	CheckAlarmsBounds();
	grid.CreateWnd(con);
	con.add(grid);
	grid.setBounds(r);
	r=null;
	con=null;
	toLast();
	ev_src=grid;
	super.CreateWnd(ma,par);
	MenuItem it;
	CheckboxMenuItem itemch;
	this.setVisible(IsVisible());
	if(flt==null)
		return; 
	popmenu=null;
	popmenu=new PopupMenu();
	itemch=new CheckboxMenuItem("Use filters",useFilter());
	itemch.addItemListener(this);
	itemch.setActionCommand("flt_use");
	popmenu.add(itemch);
	itemch=new CheckboxMenuItem("All filters",atLeast1Filter()==1);
	itemch.setActionCommand("flt_all");
	itemch.addItemListener(this);
	popmenu.add(itemch);
	popmenu.addSeparator();
	int i=0;
	for(i=0;i<flt.length;i++)
	{
		if(flt[i].name==null)
			flt[i].name="Filter "+i;
		itemch=new CheckboxMenuItem(flt[i].name,flt[i].used());
		itemch.setActionCommand("flt_"+Integer.toString(i));
		itemch.addItemListener(this);
		popmenu.add(itemch);
	}
	popmenu.addSeparator();
	String tstamp=new String();
	DateFormat dtf=DateFormat.getDateTimeInstance();
	tstamp=dtf.format(new Date(flt[0].t0.sec*1000L));
	it=new MenuItem("From "+tstamp);
	it.setActionCommand("edit_t0");
	it.addActionListener(this);
	popmenu.add(it);
	tstamp=dtf.format(new Date(flt[0].t1.sec*1000L));
	it=new MenuItem("To "+tstamp);
	it.setActionCommand("edit_t1");
	it.addActionListener(this);
	popmenu.add(it);
	grid.add(popmenu);
	itemch=null;
}
int shiftBuf(int rows) // returns rows actually moved
{
	int rows_moved=0,
	rows_goal=rows,
	rows_mv=0;
	boolean bstop=false;
	if(al_curs==null)
		return 0;
	try
	{
		do
		{
			// moveByRecord may move fewer records than asked for. The loop stops after the first
			// call that moves any records, because the remaining goal is then smaller than the
			// request; after a zero move it compares getCurrCookie with the bound in the direction
			// of travel. An exception returns 0 even if some records were moved.
			rows_mv=al_curs.moveByRecord(rows_goal);
			rows_moved +=rows_mv;
			rows_goal -=rows_mv;
			bstop=Math.abs(rows_goal)<Math.abs(rows);
			if(!bstop)
				if(rows_mv==0)
				{
					int y = getCurrCookie();
					if(rows>0)
						bstop=y>=cook1;
					else
						bstop=y<=cook0;
				}
		}
		while(!bstop);
	}
	catch(Exception e)
	{
	return 0;
	}
return rows_moved;
}
// returns number of full rows to paint at this page 
// -1:none
public synchronized int onMove(int fo) 
{
	int rows_filled_by_shift=0,rows_moved=0,
		rows_filled=0,
		rows_loaded=0;
	boolean bbottom_overflow=false,
		btop_overflow =false;
	// rows_filled is how many buffer rows remain from offset fo. For example, with buff_filled=40
	// and page_size=20, fo=25 gives 15 and reloads around the buffer's first event, fo=0 gives 40
	// and reloads around its last event, and fo=10 gives 30 and needs no reload, returning -1.
	rows_filled = buff_filled-fo;
	if(rows_filled<page_size)
	{
		CheckAlarmsBounds();
		try
		{
	//  we set cursor to cook0_buf position if it is not null
	//	then something was in buffer else this offset 0 will be meant
			al_curs.moveToCookie(cook0_buf);
			// The shift back is one short of a page so that the record at cook0_buf stays in the
			// reloaded buffer.
			rows_filled_by_shift=-page_size+1;//for shiftBuf
			if( (rows_moved=this.shiftBuf(rows_filled_by_shift))==0)// if(cursor was refused to move) 
				return Math.min(page_size,buff_filled);
			if((rows_loaded=LoadAlarms())>0)
			{
				i_vis1=this.buff_filled-1;
				i_vis0=i_vis1-this.page_size;
			}
			btop_overflow=rows_loaded<abuf.length;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		// On a short read (fewer rows than abuf holds) the whole loaded page is shown; otherwise
		// the result counts rows from the new page, e.g. page_size=20, rows_filled=15 gives 6, plus
		// the rows the shift fell short by at the first record.
		return btop_overflow? Math.min(page_size,buff_filled):page_size-rows_filled+1+rows_moved-rows_filled_by_shift;
	}
	if(rows_filled>=buff_filled)
	{
		CheckAlarmsBounds();
		try
		{
	//  we set cursor to cook1_buf position if it is not null
	//	then something was in buffer else this offset 0 will be meant
			al_curs.moveToCookie(cook1_buf);
			if( this.shiftBuf(-page_size)==0)// if(cursor was refused to move) 
				return -1;
			if((rows_loaded=LoadAlarms())<=0)
				return -1;
			i_vis1=this.buff_filled-1;
			i_vis0=i_vis1-this.page_size;
			// When fewer than page_size+1 rows were loaded, the start is clamped; for example, 15
			// rows give i_vis1=14, i_vis0=-6, which becomes 0.
			if(i_vis0<0)
			{
				i_vis0=0;
			}
			bbottom_overflow=(rows_loaded)<abuf.length;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		return bbottom_overflow? 0:(rows_filled-this.page_size); 
	}
	return -1;
}


public int GetRowsCount()
{
	if(abuf==null)
		return 0;
	// Before any load, the grid is told the buffer's full length.
	if(buff_filled!=0)
		return buff_filled;
	return abuf.length;
}
/**
 * Builds an empty row template for al_curs.read. Navigation rows hold only EvNum and EvCookie,
 * while display rows also carry the time, channel and message fields that GetCellText reads. The
 * method returns null if building fails.
 */
RtmAttrList CreateAlarmRow(boolean new_as_navi)	
{
	RtmAttrList new_attr=null;
	try
	{
		new_attr=new RtmAttrList();
		RtmNamedAttr nat;
		if(!new_as_navi)
		{
			nat=new RtmNamedAttr();
			nat.name=new String("Time");
			nat.value.type=RtmDataValue.TYPE_TIME;
			nat.value.t_value=new RtmTimeStamp();
			new_attr.put(nat);
			nat=new RtmNamedAttr();
			nat.name=new String("AckTime");
			nat.value.type=RtmDataValue.TYPE_TIME;
			nat.value.t_value=new RtmTimeStamp();
			new_attr.put(nat);
			nat=new RtmNamedAttr();
			nat.name=new String("ChanName");
			nat.value.type=RtmDataValue.TYPE_STRING;
			new_attr.put(nat);
			nat=new RtmNamedAttr();
			nat.name=new String("ChanCode");
			nat.value.type=RtmDataValue.TYPE_STRING;
			new_attr.put(nat);
			nat=new RtmNamedAttr();
			nat.name=new String("MsgText");
			nat.value.type=RtmDataValue.TYPE_STRING;
			new_attr.put(nat);
			nat=new RtmNamedAttr();
			nat.name=new String("EvType");
			nat.value.type=RtmDataValue.TYPE_STRING;
			new_attr.put(nat);
		}
		nat=new RtmNamedAttr();
		nat.name=new String("EvNum");
		nat.value.type=RtmDataValue.TYPE_INT;
		new_attr.put(nat);
		nat=new RtmNamedAttr();
		nat.name=new String("EvCookie");
		nat.value.type=RtmDataValue.TYPE_INT;
		new_attr.put(nat);
		nat=null;
	}
	catch(Exception e) { new_attr=null; }
	finally { ; }
	return new_attr;
}


	// maps an event type character to a row colour index in Utils.cols
	int GetColorIndex(char sev)
	{
		switch(sev)
		{
			case '*':
			case '-':
			case '_':
				return 3;
			case 'W':
			case 'R':
			case 'A':
			case 'M':
			case 'E': 
			case 'I':
				return 0;
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				return 2;
			case 'S':
			case 'Y':
			case '?':
			case '!':
				return 1;
			default:
				return 4;
		}			
	}
public synchronized String GetCellText(int x,int y,Color[] cols)
{
	String val=null;
	String txt=null;
	int index=0;
	char ev_ch=0;
	RtmAttrList cur_row=null;
	RtmNamedAttr cur_attr=null;
	if(page_size==0 || abuf==null)
		return val;
	// Grid rows run backwards through the buffer: with i_vis1=20, row y=3 shows abuf[17].
	index=i_vis1-y;
	if(index<0 || index>=buff_filled)
		return val;
	cols[0]=Color.white;
	cols[1]=Color.black;
	if(index<0||index>=buff_filled)
		return val;
	cur_row=abuf[index];
	if(cur_row!=null)
	{
		cur_attr=cur_row.get("EvType");
		if(cur_attr!=null)
		{
			ev_ch=(char)cur_attr.value.getInteger();
			index=this.GetColorIndex(ev_ch);
			cols[0]=Utils.cols[index][0];
			cols[1]=Utils.cols[index][1];
		}
		switch(x)
		{
		// Column 0 shows the event type character, wrapped in angle brackets once AckTime has a
		// nonzero second, which marks an acknowledged alarm.
		case 0:
			if(cur_attr!=null) 
			{
				txt=String.valueOf(ev_ch);
				cur_attr=cur_row.get("AckTime");
				if(cur_attr!=null) 
				if(cur_attr.value.t_value!=null)
				if(cur_attr.value.t_value.sec!=0)
				{	
					txt=new String("<"+txt+">");
					cur_attr=null;
					cur_row=null;
					return txt;
				}
			}
			break;
		case 1:
			cur_attr=cur_row.get("Time");
			if(cur_attr!=null) 
			if(cur_attr.value.t_value!=null)
			txt=Utils.TimeToString(cur_attr.value.t_value.sec,cur_attr.value.t_value.usec,1);
			break;
		case 2:
			cur_attr=cur_row.get("Time");
			if(cur_attr!=null) 
			if(cur_attr.value.t_value!=null)
			txt=Utils.TimeToString(cur_attr.value.t_value.sec,cur_attr.value.t_value.usec,0);
			break;
		case 3:
			cur_attr=cur_row.get("ChanName");
			break;
		case 4:
			cur_attr=cur_row.get("ChanCode");
			break;
		case 5:
			cur_attr=cur_row.get("MsgText");
			break;
		// An unacknowledged alarm (AckTime second of 0 or no AckTime) leaves the acknowledge
		// column blank by returning null.
		case 6:
			cur_attr=cur_row.get("AckTime");
			if(cur_attr!=null) 
			if(cur_attr.value.t_value!=null)
			if(cur_attr.value.t_value.sec!=0)
			{
				txt=Utils.TimeToString(cur_attr.value.t_value.sec,cur_attr.value.t_value.usec,2);
				break;
			}
			cur_attr=null;
			cur_row=null;
			return null;
		default:
			
			break;
		}
		// Columns without formatted text show the attribute's string, or "X" when the row lacks
		// that attribute.
		if(cur_attr!=null) 
			val=cur_attr.value.getString();
		else
			val="X";
	}
	cur_row=null;
	cur_attr=null;
	if(txt!=null)
		return txt;
	return val;
}
}
