// Stand-in for the entity manager of the outside XML parser package that the project imports
// (com.jclark.xml.parse), which no registry serves: opens a document name against a base URL.
package com.jclark.xml.parse;

import java.io.IOException;
import java.net.URL;
import org.xml.sax.InputSource;

public class EntityManagerImpl
{
    public InputSource open(String name, URL base, String location) throws IOException
    {
        URL url = base == null ? new URL(name) : new URL(base, name);
        InputSource src = new InputSource(url.openStream());
        src.setSystemId(url.toString());
        return src;
    }
}
