/*
 * Loads a set of screens from an XML document and runs them against an RTM server, exchanging tag
 * values on a timer. LoadFromXML hands this object to the parser, whose startElement/endElement
 * callbacks route each top-level element to a loader (screen, image set, string table, text set,
 * user menu, walker), then calls OnLoadComplete and starts the background work thread.
 * BuildTagBufs gathers every tag into a DataLink plus parallel attrs/vals arrays; CheckTagsCache
 * fills those arrays in one server read and pushes changes to the tags. The flags m_exchange,
 * walking and the static in_check are shared gates: screen switches and buffer rebuilds turn them
 * on or off so that reads and work-thread ticks never touch half-built screens or arrays.
 */
package com.quarato.TraceMode;

import com.quarato.TraceMode.HIOP.AuthException;
import com.quarato.TraceMode.HIOP.ServerException;
import com.quarato.TraceMode.RTM.RtmArchiveCursor;
import com.quarato.TraceMode.RTM.RtmAttr;
import com.quarato.TraceMode.RTM.RtmAttrDesc;
import com.quarato.TraceMode.RTM.RtmDataValue;
import com.quarato.TraceMode.RTM.RtmObject;
import com.quarato.TraceMode.RTM.RtmTimeStamp;
import com.jclark.xml.parse.EndElementEvent;
import com.jclark.xml.parse.EntityManagerImpl;
import com.jclark.xml.parse.StartElementEvent;
import com.jclark.xml.parse.io.ApplicationImpl;
import com.jclark.xml.parse.io.ParserImpl;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class CTmApp extends ApplicationImpl implements ItmApp
{
 int version;
 /**
  * Set once parsing and the server URL succeed; cleared again if the wait for images is
  * interrupted.
  */
 boolean m_loaded = false;
 public boolean m_exchange = false;
 String name;
 /**
  * Filled from the root node's size attributes; GetPrefSize hands out a copy.
  */
 public Point   base_size = new Point(0,0);
 
 public RtmObject rtm = new RtmObject();
 RtmTimeStamp tstamp = new RtmTimeStamp();
 /**
  * attrs and vals are parallel to dlink.m_tags: entry i belongs to the i-th tag, so the single
  * readValues call fills every tag's value object.
  */
 RtmAttrDesc  attrs[];
 RtmDataValue vals[];                      // Buffers of tag data         
 short        status[];

 /**
  * Tag count at the last BuildTagBufs; UpdateTagBinds compares it with the current tag list to
  * decide between refilling and rebuilding.
  */
 int all_tags = 0;
 public DataLink dlink = null;

 Applet m_applet;
 ITmAppHost m_host;

 URL rtm_url = null;
 URL src_url = null;

 UserMenu umenu = new UserMenu();

 SimpleDateFormat date_frm = new SimpleDateFormat ("dd.MM.yyyy");
 SimpleDateFormat time_frm = new SimpleDateFormat ("HH:mm:ss");
 Date cur_date = new Date();


 int wthread_period   = 233;

 /**
  * Created with this object so it can call back into OnWorkThread; its period follows
  * SetAnimPeriod.
  */
 WorkThread m_bkthread   = new WorkThread(this);

 private Vector screens  = new Vector(5,2);

 public CImageSet images = null;
 public CTextSet  texts  = null;

 /**
  * Index into screens of the shown screen, -1 for none; start_scr, by contrast, holds a screen id
  * that is looked up in GotoScreen.
  */
 int i_scr      = -1;
 int start_scr  = 0;

 /**
  * Bit masks set by Login: a screen is reachable only when its access_mask shares a bit with
  * m_scr_rights, and CheckActRights tests m_act_rights the same way.
  */
 byte m_act_rights = 0;
 byte m_scr_rights = 0;
 boolean user_ok = false;

 int m_last_alarm_t = 0;

 String src_name = ""; // loading file name    

 /**
  * Parser state: cur_level is element depth (root node is level 1) and cur_loader receives nested
  * elements until endElement climbs back to its parent.
  */
 int cur_level = 0;
 String cur_element = "";
 int    cur_attr    = 0;
 Loader root_loader  = new Loader();
 Loader cur_loader   = null;

 ViItBlock vib = null;

 Vector   globs         = null;
 /**
  * When false, the next successful read marks every tag changed instead of asking each tag.
  */
 boolean  check_changes = true;
 /**
  * Deferred request, served at the end of the next CheckTagsCache call.
  */
 boolean  init_tags_binds = false;

 /**
  * walking and in_check make IsBusy true, which stops CheckTagsCache and OnWorkThread; in_check is
  * static, so it is shared by every instance.
  */
 public boolean walking = false;
 public static boolean in_check = false;

 /**
  * cur_date is only refreshed at the start of CheckTagsCache, so this returns the time of the last
  * check.
  */
 public String GetCurTime()
 {
  return time_frm.format(cur_date);
 }

 public void BindToServer(boolean on)
 {
  if(rtm!=null)
  {
   if(on)
   {
    rtm.bind(rtm_url);
    System.err.println("Bind");
   }
   else
   {
    rtm.unbind();
    System.err.println("Unbind");
   }
  }
 }

 public PopupMenu MakeUserMenu(ActionListener lnr)
 {
  return umenu.MakeUserMenu(lnr);
 }

 public Point GetPrefSize()
 {
  Point res = new Point();
  res.x = base_size.x;
  res.y = base_size.y;
  return res;
 }

 /**
  * BuildTagBufs clears m_exchange through FlushBufs, so the flag is set afterwards; the immediate
  * read is skipped if walking was still true, because walking is cleared only after it.
  */
 public void PrepareExchange(boolean on)
 {
  BuildTagBufs();
  m_exchange = on;
  if(m_exchange) CheckTagsCache(false);
  walking = false;
 }

 /**
  * The first screen whose hotkey name equals the key's text wins and the key counts as handled
  * even if GotoScreen then refuses the screen for lack of rights.
  */
 public boolean CheckKeys(KeyEvent ke)
 {
  for(int i=0; i<screens.size(); i++)
  {
   ViItBlock blk = (ViItBlock) screens.elementAt(i);
   if(blk.hotkey_name!=null)
   {
    if(blk.hotkey_name.equals(ke.getKeyText(ke.getKeyCode())))
    {
     GotoScreen(blk.id);
     blk = null;
     return true;
    }
   }
   blk = null;
  }
  return false;
 }

 /**
  * Only the first screen with the id is checked: true when it currently has a view.
  */
 public boolean IsScreenExist(int id)
 {
  int sz = screens.size();
  for(int i=0; i<sz; i++)
  {
   ViItBlock blk = (ViItBlock) screens.elementAt(i);
   if(blk.id==id)
   {
    if(blk.GetTmView()!=null)
    {
     blk = null;
     return true;
    }
    else
    {
     blk = null;
     return false;
    }
   }
   blk = null;
  }
  return false;
 }

 public void InitTagsBinds()
 {
  init_tags_binds = true;
 }

 public CPicSite GetCurPicSite()
 {
  if(i_scr<0) return null;
  ViItBlock blk = (ViItBlock) screens.elementAt(i_scr);
  CPicSite site = blk.psite;
  blk = null;
  return site;
 }

 public String GetCurDate()
 {
  return date_frm.format (cur_date);
 }

 /**
  * Switches by screen id. A screen whose access_mask shares no bit with m_scr_rights, or that is
  * already shown with a site, leaves everything unchanged; otherwise every screen window is torn
  * down and only the target is rebuilt.
  */
 public synchronized void GotoScreen(int scr_id)
 {
  walking = true;
  ViItBlock cur = null;
  int icn       = 0;
  boolean change_exch = false;
  /* searching to be */
  for(int i=0; i<screens.size(); i++)
  {
   cur = (ViItBlock) screens.elementAt(i);
   if(cur.id==scr_id)
   {
    if((cur.access_mask&m_scr_rights)==0)
    {
     walking = false;
     cur = null;
     return;    
    }
    if(i_scr==i && cur.psite!=null)
    {
     walking = false;
     cur = null;
     return;
    }
    change_exch = true;
    icn = i;
    break;
   }
   cur = null;
  }
  if(!change_exch)
  {
   walking = false;
   return;
  }
  /* deleting from */
  if(screens.size()==0) return;
  // disable exhchange
  boolean m_exch = m_exchange;
  // Exchange is kept off while windows and tag buffers are rebuilt, then restored to its prior
  // value.
  m_exchange = false;
  cur = null;
  for(int i=0; i<screens.size(); i++)
  {
   cur = (ViItBlock) screens.elementAt(i);
   if(cur.psite!=null)
   {
    m_applet.remove(cur.psite);
   }
   cur.DeleteWnd();
  }
  /* creating new */
  i_scr = icn;
  cur = (ViItBlock) screens.elementAt(i_scr);

  cur.CreateWnd(m_applet,null);
  m_host.UpdateScrName(cur.caption);

  BuildTagBufs();
  // resume exchange
  m_exchange = m_exch;

  // The screen sits under the status bar: with applet bounds 0,0,800,600 and a bar height of 20 it
  // gets 0,20,800,580.
  Rectangle rect = m_applet.getBounds();
  rect.y    += Utils.status_bar_height;
  rect.height-=Utils.status_bar_height;
  cur.setBounds(rect);
  rect = null;

  umenu.Listen(cur.GetTmView(),true);
  walking = false;
  // The next read will flag all tags changed, and in_check is released so the read below is not
  // blocked.
  check_changes = false; 
  in_check = false;
 
  if(m_exchange)
  {
   cur.onScreenActivated();
   CheckTagsCache(false);
  }
  cur  = null;
 }
 
 /**
  * Known top-level tags open a new loader; any other element goes to the current loader, whose
  * return value becomes the loader for what follows.
  */
 public void startElement (StartElementEvent se) throws IOException
 { 
  cur_level++;
  int n_attrs = se.getAttributeCount();
  cur_element = se.getName();
  if(cur_element.equals(Loader._node_tag))
  {
   for(int i=0; i<n_attrs; i++)
   {
    ProcessNodeAttrs(se.getAttributeName(i),se.getAttributeValue(i));
   }    
   return;
  }
  else if(cur_element.equals(Loader._pic_tag))
  {
   vib = new ViItBlock(this);
   cur_loader = vib;
   // A screen index is needed during loading; LoadFromXML resets it to -1 afterwards.
   i_scr = 0;
   screens.addElement(vib);
   vib.startElement(root_loader,se,this);
  }
  else if(cur_element.equals(Loader._imgset_tag))
  {
   cur_loader  = images;
   images.startElement(root_loader,se,this);
  }
  else if(cur_element.equals(Loader._str_table_tag))
  {
   cur_loader  = Utils.resources_;
   cur_loader.startElement(root_loader,se,this);
  }
  else if(cur_element.equals(Loader._txtset_tag))
  {
   cur_loader  = texts;
   texts.startElement(root_loader,se,this);
  }
  else if(cur_element.equals(Loader._usmenu_tag))
  {
   cur_loader  = umenu;
   umenu.startElement(root_loader,se,this);
  }
  else if(cur_element.equals(Loader._free_walker_tag))
  {
   Loader walk;
   // The walker list is created lazily, so globs stays null when the document has none.
   if(globs==null) globs = new Vector (1,1);
   walk = new Walker();
   cur_loader = walk;
   globs.addElement(walk);
   walk = null;
   cur_loader.startElement(root_loader,se,this);
  }
  else if(cur_loader!=null)
  {
   cur_loader = cur_loader.startElement(cur_loader.GetParent(),se,this);
  }
 }

 public TmView GetTmView()
 {
  if(i_scr<0) return null;
  ViItBlock blk = (ViItBlock) screens.elementAt(i_scr);
  TmView tv = blk.GetTmView();
  blk = null;
  return tv;
 }

 public CTextSet GetTextSet()
 {
  return texts;
 }

 public ItmTagSet GetTagSet()
 {
  return dlink;
 }

 /**
  * Returns null both when there is no RTM object and when opening the cursor throws.
  */
 public RtmArchiveCursor CreateArchCursor()
 {
  RtmArchiveCursor rtm_arch = null;
  if (rtm!=null)
  {
   try 
   {
    rtm_arch = rtm.openArchiveCursor();
   }
   catch (Exception ex2) 
   {
    return null;
   }
  }
  return rtm_arch;
 }

 public void ToStartScreen()
 {
  GotoScreen(start_scr);
 }

 public RtmTimeStamp GetLastTmStamp()
 {
  return tstamp;
 }

 /**
  * Height is reduced by the status bar, as in GotoScreen.
  */
 public void onSetBounds(int w,int h)
 {
  ViItBlock blk;
  if(screens==null||i_scr<0) return;
  blk = (ViItBlock) screens.elementAt(i_scr);
  if(blk!=null) blk.setSize(w,h-Utils.status_bar_height);
  blk = null;
 }

 public boolean IsBusy()
 {
  return (CTmApp.in_check || walking);
 }

 /**
  * True when any bit is shared: mask 0x04 against rights 0x06 gives true, against 0x03 gives
  * false.
  */
 public boolean CheckActRights(byte mask)
 {
  if((mask&m_act_rights)==0) return false;
  return true;
 }

 public SimpleDateFormat GetDateFrmt()
 {
  return date_frm;
 }

 public void StopExchange(boolean wlk)
 {
  m_exchange = false;
  walking  = wlk;
 }

 public RtmObject GetRtmObject()
 {
  return rtm;
 }

 public int GetAnimPeriod()
 {
  return wthread_period;
 }

 /**
  * Each tag gets PushValue before the read and CheckInput after it; dlink.CheckTags runs only if
  * at least one tag reports a change, and receives the express flag unchanged.
  */
 public synchronized void CheckTagsCache(boolean express)
 {  
  if (IsBusy()) return; 
  CTag       tag;
  CTmApp.in_check = true;
  cur_date.setTime (System.currentTimeMillis());
  // Even on this early exit the busy flag is released and a pending bind update is served.
  if(i_scr<0 || all_tags <=0 || rtm==null || !m_exchange)
  {
   tag = null;
   CTmApp.in_check = false;
   if(init_tags_binds) UpdateTagBinds();
   return;
  }
  
  for(int i=0;i<dlink.m_tags.size();i++)
  {
   tag = (CTag) dlink.m_tags.elementAt(i);
   tag.PushValue();
   tag = null;
  }
  tag = null;
  
  boolean upd = false;
  SetStatusText("Request data..");
  try
  {
   // Locking rtm keeps this read from overlapping other code that locks the same object.
   synchronized(rtm)
   {
    upd = rtm.readValues(attrs, vals, tstamp);
   }
  }
  catch(AuthException ae)
  {
   // A failed authorization stops exchange for good, while other read errors leave it on so the
   // next tick retries.
   if(m_host!=null) m_host.OnAuthFailure();
   m_exchange        = false;
   CTmApp.in_check   = false;
   return;
  }
  catch(Exception e)
  {
   SetStatusText("Error on data reading");
   CTmApp.in_check = false;
   return;
  }
  // A false result from readValues leaves tags and check_changes untouched.
  if(upd)
  {
   boolean inchanges = false;
   if(check_changes)
   {
    for(int i=0;i<dlink.m_tags.size();i++)
    {
     tag = (CTag) dlink.m_tags.elementAt(i);
     upd = tag.CheckInput();
     if(upd) inchanges = upd;
     tag = null;
    }
   }
   else
   {
    // First read after check_changes was cleared: every tag counts as changed.
    for(int i=0;i<dlink.m_tags.size();i++) ((CTag) dlink.m_tags.elementAt(i)).is_changed = true;
    inchanges = true;
   }

   tag = null;
   SetStatusText("Data received");
   if(inchanges) dlink.CheckTags(express);
   tag = null;
   check_changes = true;
  }
  CTmApp.in_check = false;
  if(init_tags_binds) UpdateTagBinds();
 }

 /**
  * Returns false when there is no RTM object, when login fails, or when the stop is canceled.
  * Starting requires a logged-in user; stopping asks for confirmation first.
  */
 public synchronized boolean Run(boolean on)
 {
  ViItBlock cur;
  if(rtm!=null)
  {
   if(on)
   {
    if(!user_ok)
    {
     Login();
     if(!user_ok)
     {
      m_exchange = false;
      return false;
     }
    }
    check_changes = false;
   }
   else
   {
    // The dialog is modal, so show blocks until it is disposed; the throwaway owner frame is
    // disposed right after.
    MessageDlg dlg = new MessageDlg(this,new Frame());
    dlg.show();
    dlg.getOwner().dispose();
    if(dlg.ok)
    {
     dlg = null;
     cur = null;
    }
    else
    {
     dlg = null;
     cur = null;
     return false; // Canceled
    }
   }
   ToStartScreen();
   for(int i=0; i<screens.size(); i++)
   {
    cur = (ViItBlock) screens.elementAt(i);
    cur.OnRun(on);
    cur = null;
   }
   if(globs!=null)
   {
    for(int i=0; i<globs.size(); i++)
    {
     Actor app = (Actor) globs.elementAt(i);
     app.OnRun(on);
     app = null;
    }
   }
   m_exchange = on;
   // Set last: going back to the start screen reads its values once and reports "Data received".
   if(!on) SetStatusText("Idle");
   cur = null;
   return true;
  }
  cur = null;
  return false;
 }

 /**
  * With a site, finds the screen owning it, detaches it from the current screen's site and resets
  * it to a main screen; without one, removes the current screen's own site from the applet. Both
  * paths expect i_scr to point at a screen.
  */
 public void DeleteScreen(CPicSite psite)
 {
  ViItBlock cur;
  int sz = screens.size();
  if(psite!=null)
  {
   ViItBlock main_scr = (ViItBlock) screens.elementAt(i_scr);
   for(int i=0; i<sz; i++)
   {
    cur = (ViItBlock) screens.elementAt(i);
    if(cur.GetPicSite()==psite && main_scr!=null)
    {
     walking = true;
     main_scr.psite.remove(psite);
     psite.setVisible(false);
     cur.type = ViItBlock.SCR_MAIN;
     cur.DeleteWnd();
     cur.GetTmView();
     cur     = null;
     main_scr = null;
     walking = false;
     psite   = null;
     return;
    }
    cur = null;
   }
  }
  else
  {
   cur   = (ViItBlock) screens.elementAt(i_scr);
   if(cur!=null)
   {
    CPicSite ps = cur.GetPicSite();
    if(ps!=null)
    {
     m_applet.remove(ps);
     cur.type = ViItBlock.SCR_MAIN;
     cur.DeleteWnd();
     ps  = null;
    }
    cur = null;
   }
  }
  cur = null;
 }

 public boolean IsRun()
 {
  return m_exchange;
 }

 /**
  * Tag order is screens in list order, then walkers, then the user menu, and attrs/vals follow it.
  * FlushBufs leaves m_exchange off, so callers restore it themselves; with zero tags the old
  * arrays stay allocated but emptied.
  */
 public synchronized void BuildTagBufs()
 {
  ViItBlock cur = null;
  FlushBufs();
  if(dlink==null) dlink = new DataLink(rtm,this);
  else            dlink.Flush();
  for(int i=0; i<screens.size(); i++)
  {
   cur = (ViItBlock) screens.elementAt(i);
   cur.MakeDataLinks(rtm,dlink);
   cur = null;
  }
  if(globs!=null)
  {
   for(int i=0; i<globs.size(); i++)
   {
    Walker walk = (Walker) globs.elementAt(i);
    walk.ConnectTags(dlink,false);
    walk.tm_app = this;
    walk = null;
   }
  }
  umenu.ConnectTags(dlink,false);
  cur      = null;
  all_tags = dlink.m_tags.size();
  if(all_tags> 0)
  {
   attrs        = new RtmAttrDesc  [all_tags];
   vals         = new RtmDataValue [all_tags];
   status       = new short        [all_tags];
   CTag tag = null;
   for(int i=0; i<dlink.m_tags.size(); i++)
   {
    tag           = (CTag) dlink.m_tags.elementAt(i);
    attrs[i]      = tag.rtm_attr;
    vals [i]      = tag.rtm_val;
    tag = null;
   }
  }
 }
 public void SetStatusText(String txt)
 {
  if(m_host!=null) m_host.SetStatusText(txt);
 }

 /**
  * Also passed straight to the running work thread.
  */
 public void SetAnimPeriod(int per)
 {
  wthread_period = per;
  if (m_bkthread!=null) m_bkthread.m_period = per;
 }

 /**
  * Checks new credentials by reading one session attribute: its low byte becomes the screen rights
  * and the next byte the action rights, so 0x0312 gives screens 0x12 and actions 0x03. user_ok
  * keeps its earlier value on cancel or when no value comes back.
  */
 public void Login()
 {
  RtmDataValue val[] = new RtmDataValue[1];
  RtmAttrDesc attr[] = new RtmAttrDesc[1];
  RtmTimeStamp tst   = new RtmTimeStamp();
  attr [0] = new RtmAttrDesc(0,RtmAttr.ATTR_SESSION_SCREEN_RIGHTS);
  LoginDlg dlgLogin = LoginDlg.makeDialog("Login");
  dlgLogin.show();
  if(dlgLogin.ok)
  {
   SetStatusText("Check user...");
   rtm.setCredentials(dlgLogin.str_name ,dlgLogin.str_passw);
   try
   {
    rtm.readValues(attr, val, tst);
   }
   catch(ServerException se)
   {
    SetStatusText("Error on user checking");
    m_act_rights = 0;
    m_scr_rights = 0;
    user_ok      = false;
    return;
   }
   if(val[0]!=null)
   {
    int ival  = val[0].getInteger()&0xFFFF;
    m_scr_rights = (byte) (ival&0xFF);
    m_act_rights = (byte) ((ival&0xFF00)>>8);
    SetStatusText("User checking OK");
    val[0] = null;    
    user_ok = true;
   }
  }
  else SetStatusText("Idle");
  if(user_ok) ToStartScreen();
  val           = null;
  attr          = null;
  tst           = null;
  dlgLogin      = null;
 }

 /**
  * Called from the work thread; it only forwards to the shown screen while exchange is on and
  * nothing is busy.
  */
 public void OnWorkThread()
 {
  if(i_scr < 0 || !m_exchange) return;
  if(CTmApp.in_check||walking) return;
  ViItBlock blk = (ViItBlock) screens.elementAt(i_scr);
  blk.OnWorkThread();
  blk = null;
 }

 /**
  * Elements handled outside any loader only lower the depth; otherwise the loader finishes and
  * control returns to its parent.
  */
 public void endElement(EndElementEvent ee) throws IOException
 {
  String name = ee.getName();
  if(cur_loader==null||cur_loader==root_loader)
  {
   cur_level--;
   return;
  }
  cur_loader.endElement(ee);
  cur_loader = cur_loader.GetParent();
  cur_level--;
 }

 /**
  * Menu commands are claimed only while exchange runs.
  */
 public boolean CommandConsumed(String cmd)
 {
  if(m_exchange) return umenu.FindItem(cmd);
  return false;
 }

 /**
  * The applet must also implement ITmAppHost, or the cast throws ClassCastException.
  */
 public CTmApp(Applet app,URL address)
 {
  src_url  = address;
  /* creating image set object */
  images = new CImageSet(app,src_url);
  texts  = new CTextSet ();
  m_applet = app;
  m_host   = (ITmAppHost) app;
  date_frm.setTimeZone(TimeZone.getDefault());
  time_frm.setTimeZone(TimeZone.getDefault());
 }

 public CImageSet GetImageSet() 
 {
  return images;
 }

 public boolean IsLoaded()
 {
  return m_loaded;
 }

 /**
  * Returns true only for a recognized attribute of the root node at depth 1.
  */
 public boolean ProcessNodeAttrs(String name,String value)
 {
  if(cur_element.equals(Loader._node_tag)&&cur_level==1)
  {
   if(name.equals(Loader._name_tag))
   {
    this.name = value;
   }
   else if(name.equals(Loader._size_x_tag))
   {
    base_size.x = Utils.StrToInt(value);                         
   }
   else if(name.equals(Loader._size_y_tag))
   {
    base_size.y = Utils.StrToInt(value);
   }
   else if(name.equals(Loader._i_start_scr_tag))
   {
    start_scr = Utils.StrToInt(value);
   }
   else return false;
  }
  else return false;
  return true;
 }

 /**
  * Either load failure returns early, so the work thread is not started and m_loaded stays false.
  * An interrupted image wait marks the load as failed, yet screens are still completed and the
  * thread started.
  */
 public synchronized void LoadFromXML (String req,
                                       String req_add,
                                       URL    set_url)
 {
  src_name  = req;
  ParserImpl parser    = new ParserImpl ();
  EntityManagerImpl em = new EntityManagerImpl();
  
  parser.setApplication(this);
  parser.setEntityManager(em);
  
  //parse simvol model
  try
  {parser.parseDocument(em.open(req, set_url, "")); }
  catch(Exception e)
  {
   SetStatusText("Loading error");
   return;
  }
  
  try                          {rtm_url = new URL(set_url,req_add);}
  catch (Exception ue)         
  {
   SetStatusText("Loading error");
   return;
  }
  m_loaded = true;
  try {images.tracker.waitForAll();}
  catch (InterruptedException ie) 
  { 
   SetStatusText("Error on images loading");
   m_loaded = false;
  }
  i_scr    = -1;
  OnLoadComplete();
  m_bkthread.start();
 }

 /**
  * Turns exchange off and clears the entries of the previous all_tags count, leaving the arrays
  * themselves allocated.
  */
 public synchronized void FlushBufs()
 {
  if(m_exchange) m_exchange = false; 
  if(attrs ==null||vals ==null) return;
  for(int i=0; i<all_tags; i++)
  {
   attrs[i] = null;
   vals[i]  = null;
  }
 }

 public synchronized void UpdateTagBinds()
 {
  CTag tag;
  // With no tags there is nothing to bind, so the request is simply dropped.
  if(all_tags<=0)
  {
   init_tags_binds = false;
   return;
  }
  boolean m_exch = m_exchange;
  m_exchange = false;
  
  // If the tag count has not changed, the existing arrays are refilled in place; otherwise they
  // are rebuilt at the new size. Exchange stays off during the swap and then is as it was.
  if(all_tags==dlink.m_tags.size())
  {
   tag = null;
   for(int i=0; i<dlink.m_tags.size(); i++)
   {
    tag    = (CTag) dlink.m_tags.elementAt(i);
    attrs[i]      = tag.rtm_attr;
    vals [i]      = tag.rtm_val;
    tag = null;
   } 
  }
  else BuildTagBufs();
  m_exchange = m_exch;
  init_tags_binds = false;
 }

 /**
  * Opens screen ID as a docked window when pos is given and returns its site, or null if no screen
  * has that id. pos is changed for the caller: x and y are put back after the first setBounds, and
  * width or height shrink to the screen size plus scroll insets when it fits, e.g. width 300 with
  * 2+2 insets in a 400-wide pos gives 304.
  */
 public CPicSite CreateScreen(int ID,CPicSite aux,Rectangle pos)
 {
  ViItBlock cur = null;
  for(int i=0; i<screens.size(); i++)
  {
   cur = (ViItBlock) screens.elementAt(i);
   if(cur.id==ID)
   {
    if(pos!=null)
    {
     int x = pos.x, y = pos.y;
     cur.type = ViItBlock.SCR_DOCKED;
     cur.setBounds(pos);
     pos.x = x;
     pos.y = y;
    }
    cur.CreateWnd(null,aux);
    if(pos!=null)
    {
     Insets ins = cur.psite.scroll.getInsets();
     if(cur.width<=pos.width) pos.width = cur.width+ins.left+ins.right;
     if(cur.height<=pos.height) pos.height = cur.height+ins.top+ins.bottom;
     cur.setBounds(pos);
    }
    CPicSite st = cur.GetPicSite();
    cur = null; 
    return st;
   }
   cur = null;
  }
  cur = null;
  return null;
 }

 public void OnFocusMoved(Component cmp)
 {
  umenu.Listen(cmp,true);
 }

 /**
  * Runs after parsing so each screen can finish its own setup before the menu learns its host.
  */
 public synchronized void OnLoadComplete()
 {
  ViItBlock cur;
  for(int i=0; i<screens.size(); i++)
  {
   cur = (ViItBlock) screens.elementAt(i);
   cur.OnLoadComplete(cur);
   cur = null;
  }
  umenu.SetHostApp(this);
 }

 /**
  * The first screen's background stands for the whole set; black when there are no screens.
  */
 public Color GetBkColor()
 {
  if(screens.size()>0)
  {
   ViItBlock ic = (ViItBlock) screens.elementAt(0);
   Color c = ic.m_bkCol;
   ic = null;
   return c;
  }
  return Color.black;
 }

 public SimpleDateFormat GetTimeFrmt()
 {
  return time_frm;
 }
 
 /**
  * Modal confirmation for stopping: ok becomes true only through the OK button, while Cancel or
  * closing the window leave it false.
  */
 static class MessageDlg extends Dialog implements ActionListener
 {
  public boolean ok = false;
  Button m_ok     = new Button ("   OK   ");
  Button m_cancel = new Button ("Cancel");
  Label msg       = new Label  ("Are you shure to stop?");
  
  MessageDlg (CTmApp app, Frame parent)
  { 
   super (parent,"Warning", true);
   setLayout(new BorderLayout ());
   add(msg,"North");
   add(m_ok,"West");   
   add(m_cancel,"East");
   m_ok.addActionListener (this);
   m_cancel.addActionListener (this);
   Utils.centerDlg (this,250,100);
   setResizable (false);
   pack ();
   enableEvents(AWTEvent.WINDOW_EVENT_MASK);
  }

  protected void processWindowEvent(WindowEvent evt) 
  {
   if (evt.getID () == WindowEvent.WINDOW_CLOSING) dispose();
  }  

  public void actionPerformed (ActionEvent evt) 
  {
   // A button's action command defaults to its label, so this matches the OK button only.
   if (evt.getActionCommand ().equals (m_ok.getLabel ())) ok = true;
   dispose ();
  }
 }
}
