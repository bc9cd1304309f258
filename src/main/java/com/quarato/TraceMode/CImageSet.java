/*
 * Keeps an ordered list of CImageRef entries and fetches each image through the applet relative to
 * src_url. Entries come from loaded attributes: an id attribute opens an entry and an image
 * attribute names and fetches it. LoadImage adds entries by name at run time. Each fetched image
 * is registered with the MediaTracker under its list index and waited for before returning, so
 * GetImage hands back images that have finished loading.
 */
package com.quarato.TraceMode;

import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;
import java.util.Vector;

public class CImageSet extends Loader
{
	public MediaTracker tracker = new MediaTracker(this);
    int n_images = 0;
    
    URL src_url = null;
    
    public Applet m_applet = null;
	public Vector images = new Vector(5, 2);
	
    public CImageSet(Applet _app, URL _url) {
        super();
        
        m_applet = _app;
        src_url = _url;
    }
    
    public void LoadAttr(String at_name, String at_value) {
        CImageRef r = null;
        // An id attribute must come before the image attribute of the same entry, because the
        // image branch fills whichever entry was added last; with no entry yet, lastElement throws
        // NoSuchElementException.
        if (at_name.startsWith(Loader._id_tag)) {
            r = new CImageRef();
            r.m_id = Utils.StrToInt(at_value);
            
            images.addElement(r);
        } else
        if (at_name.startsWith(Loader._image_tag)) {
            r = (CImageRef)images.lastElement();
        	r.m_name = at_value;
        	
        	if (src_url != null) {
                r.m_image = m_applet.getImage(src_url, r.m_name);
                
        		// The tracker ID is the entry's list index, so the third entry uses ID 2;
        		// waitForID blocks until that image is done, and any exception, including an
        		// interrupt, is swallowed.
        		tracker.addImage(r.m_image, images.size() - 1);
        		try { tracker.waitForID(images.size() - 1); } catch (Exception e) {}
        	}
        } else 
        	super.LoadAttr(at_name, at_value);

        r = null;
    }
    
    /**
     * A name already in the list returns its existing index, compared case-insensitively, so
     * "Pump.GIF" finds "pump.gif". Otherwise the image is appended and its new index returned.
     */
    int LoadImage(String _name) { //-1 if error         
        if (m_applet == null || src_url == null) return -1;
        
        int i;
        
		for (i = 0; i < images.size(); i ++) {
            CImageRef r = (CImageRef)images.elementAt(i);
            if (_name.equalsIgnoreCase(r.m_name)) {
                r = null;
                return i;
            }
            r = null;
		}
        
        Image _im = null;
        if (src_url != null) { //URL
            _im = m_applet.getImage(src_url, _name);
            
            if (_im != null) {
                CImageRef new_r = new CImageRef(_im, _name);
                
                images.addElement(new_r);
                _im = null;
                
                tracker.addImage(new_r.m_image, images.size() - 1);
                try {tracker.waitForID(images.size() - 1);} catch (Exception e) {}
                finally {new_r = null;}
                
                return images.size() - 1;
            }
        }
        
        return -1;
    }
    
    Image GetImage(int _index) {
        // Any index outside 0 to size-1, including on an empty list, yields null.
        if (images.size() > 0 && _index >= 0 && _index < images.size()) {
            CImageRef r = (CImageRef)images.elementAt(_index);
            Image res = r.m_image;
            
            r = null;
            return res;
        }else
            return null;
    }
}
