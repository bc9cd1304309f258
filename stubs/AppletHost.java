// Stand-in for a browser's Java applet plug-in, which no machine here has: it does the
// browser's part for GraphApplet and no more. A Frame holds a new GraphApplet; the AppletStub
// and AppletContext give the page's address (document and code base), the page's parameters
// (given on the command line as name=value) and images through the AWT Toolkit; init() then
// start() are called, and stop() then destroy() when the window closes.
//
//   java AppletHost [page-folder] name=value ...
// The page folder (default: the current folder) is the document and code base.

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppletHost implements AppletStub, AppletContext
{
    final Map<String, String> params = new HashMap<>();
    URL base;
    Applet applet;
    public Frame frame;

    /** Builds the frame with a new GraphApplet and calls its init(); start() is the caller's. */
    public static AppletHost open(String... args) throws MalformedURLException
    {
        AppletHost host = new AppletHost();
        String page = ".";
        for (String a : args)
        {
            int eq = a.indexOf('=');
            if (eq < 0)
                page = a;
            else
                host.params.put(a.substring(0, eq).toLowerCase(), a.substring(eq + 1));
        }
        host.base = new File(page).getAbsoluteFile().toURI().toURL();
        int w = intParam(host.getParameter("width"), 800);
        int h = intParam(host.getParameter("height"), 600);

        GraphApplet applet = new GraphApplet();
        host.applet = applet;
        applet.setStub(host);
        host.frame = new Frame("Applet");
        host.frame.add(applet);
        host.frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                applet.stop();
                applet.destroy();
                e.getWindow().dispose();
            }
        });
        host.frame.setSize(w, h);
        // The applet is laid out at its size, built by init(), and only then shown.
        host.frame.addNotify();
        host.frame.validate();
        applet.init();
        applet.validate();
        host.frame.setVisible(true);
        // As the plug-in did, the applet holds the keyboard focus in its window (a panel with
        // children takes none from a click).
        applet.requestFocus();
        return host;
    }

    public Applet getApplet() { return applet; }

    public static void main(String[] args) throws Exception
    {
        open(args).applet.start();
    }

    static int intParam(String v, int def)
    {
        return v == null ? def : Integer.parseInt(v.trim());
    }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return base; }
    public URL getCodeBase() { return base; }
    public String getParameter(String name) { return params.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    /**
     * This is ignored here, while a browser resizes the applet to the size it asks for.
     */
    public void appletResize(int width, int height) {}

    // AppletContext
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
    /**
     * Both showDocument calls do nothing, where a browser would open the page.
     */
    public void showDocument(URL url) {}
    public void showDocument(URL url, String target) {}
    /**
     * This goes to standard error instead of the browser's status line.
     */
    public void showStatus(String status) { System.err.println(status); }
    public void setStream(String key, InputStream stream) {}
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
