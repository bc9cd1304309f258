/*
 * Declares what an application object provides to the rest of the program: screens to go to,
 * create and delete, the current screen site and view, the tag, text and image sets, an archive
 * cursor and last timestamp, date and time formats and strings, the animation period, run and load
 * state, server binding and exchange, login and action rights, key and command handling, and XML
 * loading from a link and context URL.
 */
package com.quarato.TraceMode;

import com.quarato.TraceMode.RTM.RtmArchiveCursor;
import com.quarato.TraceMode.RTM.RtmObject;
import com.quarato.TraceMode.RTM.RtmTimeStamp;

import java.awt.Component;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.SimpleDateFormat;

public interface ItmApp {
	String GetCurTime();
	void BindToServer(boolean bind);
	PopupMenu MakeUserMenu( ActionListener handler );
	Point GetPrefSize();
	void PrepareExchange(boolean b);
	boolean CheckKeys(KeyEvent k);
	boolean IsScreenExist(int scr_id);
	void InitTagsBinds();
	CPicSite GetCurPicSite();
	String GetCurDate();
	void GotoScreen(int next_id);
	TmView GetTmView();
	CTextSet GetTextSet();
	ItmTagSet GetTagSet();
	RtmArchiveCursor CreateArchCursor();
	RtmTimeStamp GetLastTmStamp();
	boolean IsBusy();
	boolean CheckActRights(byte nA);
	SimpleDateFormat GetDateFrmt();
	void StopExchange(boolean b);
	RtmObject GetRtmObject();
	int GetAnimPeriod();
	boolean Run(boolean fr);
	void DeleteScreen(CPicSite curSite);
	boolean IsRun();
	void BuildTagBufs();
	void SetAnimPeriod(int newAnimTime);
	void Login();
	void OnWorkThread();
	boolean CommandConsumed(String scmd);
	CImageSet GetImageSet();
	boolean IsLoaded();
	void LoadFromXML(String link,String rtm_addr,URL context);
	CPicSite CreateScreen(int id,CPicSite odscr,Rectangle r); // on base of odscr
	void OnFocusMoved(Component comp);
	SimpleDateFormat GetTimeFrmt();
}
