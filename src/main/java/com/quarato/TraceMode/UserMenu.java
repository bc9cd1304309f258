/*
 * Builds a user-defined popup menu and keyboard shortcuts from parsed element data, where each
 * item holds a list of actions. Loading a count attribute allocates the item slots and sets the
 * fill cursor. After that, each string-tagged child element fills the next slot, and that item
 * collects its own ActSender and Walker actions from its children. SetHostApp and ConnectTags pass
 * their arguments down through every item to every action. MakeUserMenu turns the items into a
 * PopupMenu, and Listen attaches the key adapter, which runs the first item whose hotkey matches
 * or else hands the key to the host application.
 */
package com.quarato.TraceMode;

import com.jclark.xml.parse.StartElementEvent;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

public class UserMenu extends Loader 
{
   
 /**
  * The component that currently has keya attached; Listen swaps it.
  */
 Component keysrc;
 
 /**
  * Bit flags that are ORed into an item's modifs; for example, 5 means Alt plus Control.
  */
 static final int HAS_ALTKEY = 1, HAS_SHIFTKEY = 2, HAS_CONTROLKEY = 4;

 /**
  * count is the number of allocated item slots, and i_cur is the next slot to fill; i_cur stays -1
  * until a nonzero count loads and is put back to -1 if allocation fails, which makes
  * LookOtherStart ignore items.
  */
 int count, i_cur;
 UsMenuItem[] mn_items;
 ItmApp m_app;
 

 
 static class UsMenuItem extends Loader
 {  
  /**
   * title is the menu label, hotkey_name is compared with KeyEvent.getKeyText, and modifs holds
   * HAS_* bits.
   */
  String title, hotkey_name; int modifs;
 
  protected Vector m_acts;
 

    public void LoadAttr(String attl, String vall) { 

        if(attl.equals(_text_tag))
	   title = new String(vall);
	else if(attl.equals(_key_tag))
           hotkey_name = new String(vall);
        else if(attl.equals(_mod_tag))
	   modifs = Utils.StrToInt(vall);
	else super.LoadAttr(attl, vall);
        
	}


 
                        
 public void ConnectTags(ItmTagSet tagset, boolean create) {
	for(int i = 0; i < m_acts.size(); i ++)
	    ((Actor)m_acts.elementAt(i)).ConnectTags(tagset, create);
	}

public void ExecActions() {   
	// Actions run in the order they were loaded, each called with a null argument.
	for(int i = 0; i < m_acts.size(); i ++)
	    ((Actor)m_acts.elementAt(i)).ExecAction(null);
	}	

UsMenuItem() { 
   title = null;
   hotkey_name = null;
   modifs = 0;
   m_acts = new Vector (1,1);
   }
   
 public MenuItem MakeMenuItem() {
  // The label is the title followed by the hotkey in parentheses, with modifier names in the order
  // Alt, Shift, Control; with modifs 5 and hotkey "O" it reads title, then the Alt name followed
  // by "+", then the Control name followed by "+", then "O".
  String mestr = title + " (";
  if((modifs & HAS_ALTKEY) != 0)
	mestr += KeyEvent.getKeyText(KeyEvent.VK_ALT) + "+";
  if((modifs & HAS_SHIFTKEY) != 0)
	mestr += KeyEvent.getKeyText(KeyEvent.VK_SHIFT) + "+";
  if((modifs & HAS_CONTROLKEY) != 0)
	mestr += KeyEvent.getKeyText(KeyEvent.VK_CONTROL) + "+";
  mestr += hotkey_name;
  mestr += ")";
  MenuItem mi = new MenuItem(mestr);
  return mi;  
  }
 
 public void SetHostApp(ItmApp app) {
	for (int i = 0; i < m_acts.size(); i++) 
	   ((Actor)m_acts.elementAt(i)).tm_app = app; 
	}
  
 
  /**
   * Both sender tags create an ActSender, and the walk tag creates a Walker; each new action is
   * stored and then returned, so its own child elements go to it. For other elements, if Loader
   * returns null the item remains the current loader.
   */
  public Loader LookOtherStart(StartElementEvent e, ItmApp anitm) { 
	String eval = e.getName();
	if(eval.equals(_sender_tag)) {
	     Loader act = new ActSender();
	     m_acts.addElement(act);
	     act.startElement(this, e, anitm);
	     return act;
	     }
        else if(eval.equals(_inpsender_tag)) {
	     Loader act = new ActSender();
	     m_acts.addElement(act);
	     act.startElement(this, e, anitm);
	     return act;
	     }
	else if(eval.equals(_walk_tag)) {
	     Walker act = new Walker();
	     m_acts.addElement(act);
	     act.startElement(this, e, anitm);
	     act.type = Actor.ACT_WALK;
	     return act;
	     }
	else {
	      Loader ll = super.LookOtherStart(e, anitm);
	      if(ll != null) return ll;
	      else return this;
	      }
	}   
 
 /** 
  @return true, if key mapped to given menu item
 */
  public boolean CheckKeyAction(KeyEvent kev)  {
    boolean prs = false; 
    // Matching is by key name text and not by key code, so hotkey_name must be exactly the text
    // getKeyText produces.
    String hotk_name = KeyEvent.getKeyText(kev.getKeyCode());
    if(hotkey_name != null && hotkey_name.equals(hotk_name)) {
	 prs = true;
	 // Each required modifier must be held, but modifiers that are not required are not checked;
	 // modifs 4 still matches when Shift is also down.
	 if(modifs != 0) {	 
	   if (((modifs & HAS_ALTKEY) != 0 && kev.isAltDown()
		|| (modifs & HAS_ALTKEY) == 0) && 
	      ((modifs & HAS_SHIFTKEY) != 0 && kev.isShiftDown() 
		|| (modifs & HAS_SHIFTKEY) == 0) &&
	      ((modifs & HAS_CONTROLKEY) != 0 && kev.isControlDown()
		|| (modifs & HAS_CONTROLKEY) == 0))   
		prs = true;		   
	   else prs = false; 
	   } 
	} 
    // On a match the actions run here, so callers only use the return value to stop searching.
    if(prs) ExecActions();
    return prs;
    }       
    
 } // UMItem completed
 
 public void LoadAttr(String attl, String vall) { 

         // Only the count attribute is handled, and other attributes are not passed to Loader; a
         // count of 0 or one that does not parse leaves i_cur at -1.
         if(attl.equals(_count_tag)) {
		 count = Utils.StrToInt(vall); 
		 if(count != 0) {
		   try {
		       mn_items = new UsMenuItem [count];
		       for(int i = 0; i < count; i ++) 
		           mn_items[i] = new UsMenuItem();
		       }
		    catch (Exception ex) {
			// A failed allocation, for example a negative count throwing
			// NegativeArraySizeException, leaves the menu with no items.
			count = 0; i_cur = -1; mn_items = null;
			return;
			}			     
		   i_cur = 0; 
		   }
		}
	} 
 
public void ConnectTags(ItmTagSet tagset, boolean create) {
        for (int i = 0; i < count; i++)
	     mn_items[i].ConnectTags(tagset, create);
	}


/**
  Builds a PopupMenu from the items, with the given listener on each item
*/
 public PopupMenu MakeUserMenu(ActionListener mb_listener) {
   // Returns null when there are no items, so callers must check before showing the menu.
   PopupMenu mnu = null;
   if(count > 0) {
    mnu = new PopupMenu();
    for(int i = 0; i < count; i ++) {
       MenuItem mi = mn_items[i].MakeMenuItem();
       if(mi != null) {
          mi.addActionListener(mb_listener);	    
          mnu.add(mi);
          mi = null;
	  }
       }
     }
    return mnu;
    }
 
 /**
  * Runs the first item whose title is a prefix of text; because MakeMenuItem labels begin with the
  * title, a full label such as "Open (…)" selects the item titled "Open".
  */
 public boolean FindItem(String text) {
   for (int i = 0; i < count; i++)
    if (text.startsWith(mn_items[i].title)) {   
      mn_items[i].ExecActions();
      return true;}
    
  return false; 
  }
	
 public UserMenu()  {
  count = 0; i_cur = -1; mn_items = null;
  keysrc = null;
  m_app = null;
  }
  
  
  
  
 /**
  * true moves keya from the previous source to mn; false only detaches it and keeps keysrc as it
  * was.
  */
 void Listen(Component mn, boolean toadd) {
          if(  toadd ) {
              if (keysrc != null) keysrc.removeKeyListener(keya); 
	      keysrc = mn;
	      keysrc.addKeyListener(keya);
	      }
          else  {
              if(keysrc != null) 
                  keysrc.removeKeyListener(keya); 
	      }	
      }  
      
 
 public void SetHostApp(ItmApp anitm) {     
     // Stored for keya's fallback, so it must be set before key events arrive.
     this.m_app = anitm;
     for (int i = 0; i < count; i++)
       mn_items[i].SetHostApp(anitm);
     } 
     
 
  public Loader LookOtherStart(StartElementEvent e, ItmApp anitm) { 
   if(i_cur == -1) return this; //not in menus
   String eval = e.getName();
   if(eval.startsWith(Loader._str_tag) && i_cur < count) {
       // Each element whose name starts with the string tag fills the next slot; such elements
       // past count are not taken as items.
       mn_items[i_cur].startElement(this, e, anitm);
       i_cur++;
       return mn_items[i_cur - 1];       
       }
   else {
	Loader ll = super.LookOtherStart(e, anitm);
	if(ll != null) return ll;
	else return this;
	}
    }   
    
    
/**
 Runs the actions of the first item whose hotkey matches the pressed key,
 otherwise passes the key on to the host application.
 */

 KeyAdapter keya = new KeyAdapter() {  public void keyPressed(KeyEvent kev) {
      for (int i = 0; i < count; i++)
       if (mn_items[i].CheckKeyAction(kev))   
	return;
        // Reached only when no item matched.
        m_app.CheckKeys(kev); 
        }  
	};
    
}
