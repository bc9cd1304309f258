// Stand-in for the application adapter of the outside XML parser package that the project
// imports (com.jclark.xml.parse.io), which no registry serves: the element callbacks that
// ParserImpl delivers, doing nothing unless overridden.
package com.jclark.xml.parse.io;

import com.jclark.xml.parse.EndElementEvent;
import com.jclark.xml.parse.StartElementEvent;
import java.io.IOException;

public class ApplicationImpl
{
    public void startElement(StartElementEvent event) throws IOException {}

    public void endElement(EndElementEvent event) throws IOException {}
}
