// Stand-in for the end-element event of the outside XML parser package that the project
// imports (com.jclark.xml.parse), which no registry serves: only the member the code calls.
package com.jclark.xml.parse;

public class EndElementEvent
{
    private final String name;

    public EndElementEvent(String name) { this.name = name; }

    public String getName() { return name; }
}
