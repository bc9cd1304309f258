/*
 * Actor whose action sets the alarm state of the given node to true.
 */
package com.quarato.TraceMode;

public class Ackner extends Actor
{
	public Ackner() 
		{ super();}

	public void ExecAction(CVisItem node)
		{ node.SetAlarmState(true);}
}
