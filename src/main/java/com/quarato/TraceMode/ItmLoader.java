/*
 * Contract for a node in XML loading: it takes attributes, returns the Loader for a nested start
 * element, handles its end element and exposes its parent.
 */
package com.quarato.TraceMode;

import com.jclark.xml.parse.EndElementEvent;
import com.jclark.xml.parse.StartElementEvent;

public interface ItmLoader {
    // loading methods
    void LoadAttr(String name, String value );
    Loader startElement( Loader parent, StartElementEvent e,ItmApp app);
    void endElement( EndElementEvent e );
    Loader LookOtherStart(StartElementEvent e,ItmApp app);
    Loader GetParent();
}
