// Stand-in for the start-element event of the outside XML parser package that the project
// imports (com.jclark.xml.parse), which no registry serves: only the members the code calls.
package com.jclark.xml.parse;

import org.xml.sax.Attributes;

public class StartElementEvent
{
    private final String name;
    private final Attributes attrs;

    public StartElementEvent(String name, Attributes attrs)
    {
        this.name = name;
        this.attrs = attrs;
    }

    public String getName() { return name; }

    public int getAttributeCount() { return attrs.getLength(); }

    public String getAttributeName(int i) { return attrs.getQName(i); }

    public String getAttributeValue(int i) { return attrs.getValue(i); }
}
