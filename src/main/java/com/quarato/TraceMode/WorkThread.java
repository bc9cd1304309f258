/*
 * Background loop that sleeps for the host's animation period in milliseconds, ignoring
 * interrupts, then calls the host's OnWorkThread.
 */
package com.quarato.TraceMode;

public class WorkThread extends Thread
{
	public int m_period = 233;
	public ItmApp scr_host = null;
	public WorkThread(ItmApp _sh)
	{
		scr_host = _sh;
		m_period = scr_host.GetAnimPeriod();
	}

	public void run()
	{
		while(isAlive()) {
			try {
				Thread.sleep(m_period);
			}
			catch(InterruptedException e) {
			}
			if(scr_host != null)
				scr_host.OnWorkThread();
		}
	}
}
