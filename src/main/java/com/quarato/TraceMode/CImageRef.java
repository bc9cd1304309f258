/*
 * Pairs an image with its name, plus a loaded flag and an id. The two-argument constructor sets
 * only the image and name, so the flag stays false and the id zero.
 */
package com.quarato.TraceMode;

import java.awt.Image;

//===================================================================================
//===================================================================================
//
public class CImageRef  {
	//
	public Image 	m_image		= null;
	public boolean	m_loaded	= false;
	public int		m_id		= 0;
	public String	m_name		= "";
	//
	// ctor
	//
	public CImageRef() { }
	public CImageRef(Image img, String name) {
		m_image = img;
		m_name = name;
		}
	}
