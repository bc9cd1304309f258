/*
 * Keeps Trend.focused in step with keyboard focus so the trend's key handler acts only while
 * focused; both callbacks switch on the event id, so either one sets the flag right for a gain or
 * a loss.
 */
package com.quarato.TraceMode;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TrendFocusAdapter extends FocusAdapter
  {
    final Trend trend;

    TrendFocusAdapter(Trend trend)
    {
      super();
      this.trend = trend;
    }

	   // The focus methods
	   public void focusLost (FocusEvent ev)
	   {
	       switch (ev.getID())
	       {
	       case FocusEvent.FOCUS_GAINED:
	 	       this.trend.focused = true;
		       break;

	       case FocusEvent.FOCUS_LOST:
		       this.trend.focused = false;
		       break;

	       default:
	       }
	   }

    public void focusGained (FocusEvent ev)
	  {
	   switch (ev.getID())
	   {
	   case FocusEvent.FOCUS_GAINED:
	 	   this.trend.focused = true;
		   break;

	   case FocusEvent.FOCUS_LOST:
		   this.trend.focused = false;
		   break;

	   default:
	   }
	  }
  }
