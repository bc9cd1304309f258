/*
 * Panel with no layout manager that hands drawing and sizing to its ViItBlock host; paint draws
 * the host background only while m_isvisible is set, and update is skipped when the host reports
 * HasWP.
 */
package com.quarato.TraceMode;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;

public class TmView extends Panel
{

	ViItBlock host = null;
	boolean m_isvisible = false;

	public TmView(ViItBlock vp)
	{
		host = vp;
		setLayout(null);
	}

	public void paint(Graphics g)
	{
		if (host != null && m_isvisible) host.DrawBk(g);
		host.paint(g);
	}

	public void update(Graphics g)
	{
		// ignore this event, if host works under control of wavplayer
		// that will redraw me by itself
		if (host !=null && host.HasWP()) return;
		super.update(g);
	}

	public void redrawUpper(CVisItem u)
	{
		Graphics g;

		// getGraphics gives null while the panel is not displayable, and then the host is not
		// called; the context made here is disposed after use.
		g = getGraphics();
		if (host != null && g != null)
		{
		    host.redrawUpper(g, u);
		    g.dispose();
		}
	}

	public Dimension getPreferredSize()
	{
		// Preferred size is always the host's minimum size.
		return getMinimumSize();
	}

	public Dimension getMinimumSize()
	{
		return host.getMinimumSize();
	}

}
