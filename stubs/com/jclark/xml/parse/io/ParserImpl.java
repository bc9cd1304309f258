// Stand-in for the parser of the outside XML parser package that the project imports
// (com.jclark.xml.parse.io), which no registry serves: hands the parsing on to the JDK's SAX
// parser and delivers each element's start and end to the application in document order.
package com.jclark.xml.parse.io;

import com.jclark.xml.parse.EndElementEvent;
import com.jclark.xml.parse.EntityManagerImpl;
import com.jclark.xml.parse.StartElementEvent;
import java.io.IOException;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserImpl
{
    private ApplicationImpl app;

    public void setApplication(ApplicationImpl app) { this.app = app; }

    /**
     * This stub ignores the entity manager; the real parser uses it to open external entities.
     */
    public void setEntityManager(EntityManagerImpl em) {}

    public void parseDocument(InputSource src) throws IOException
    {
        DefaultHandler handler = new DefaultHandler()
        {
            public void startElement(String uri, String local, String qname, Attributes attrs)
                throws SAXException
            {
                try { app.startElement(new StartElementEvent(qname, attrs)); }
                catch (IOException e) { throw new SAXException(e); }
            }

            public void endElement(String uri, String local, String qname) throws SAXException
            {
                try { app.endElement(new EndElementEvent(qname)); }
                catch (IOException e) { throw new SAXException(e); }
            }
        };
        try { SAXParserFactory.newInstance().newSAXParser().parse(src, handler); }
        catch (SAXException | javax.xml.parsers.ParserConfigurationException e)
        {
            throw new IOException(e);
        }
        finally
        {
            if (src.getByteStream() != null) src.getByteStream().close();
        }
    }
}
