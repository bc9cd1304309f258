import com.quarato.TraceMode.RTM.RtmAttrDesc;
import com.quarato.TraceMode.RTM.RtmDataValue;
import com.quarato.TraceMode.RTM.RtmObject;
import java.awt.AWTException;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: the stand-in server, the console through the applet host, and its dialogs. */
public class ConsoleFixture
{
    /** Starts the stand-in on a free port with a data file (a path from the project root). */
    public static StandInServer server(String dataFile) throws Exception
    {
        // Port 0 lets the system choose a free port.
        return StandInServer.start(0, dataFile);
    }

    /** Opens the console on a project against the stand-in and starts it on another thread. */
    public static AppletHost console(StandInServer s, String folder, String srcfile,
                                     String... extra) throws Exception
    {
        List<String> args = new ArrayList<>(Arrays.asList(folder, "srcfile=" + srcfile,
            "rtmobject=http://127.0.0.1:" + s.getPort() + "/rtm", "exch_period=200"));
        args.addAll(Arrays.asList(extra));
        AppletHost host = AppletHost.open(args.toArray(new String[0]));
        // start waits on the Login dialog, so it runs on its own thread. Being a daemon, that
        // thread does not keep the JVM alive.
        Thread t = new Thread(host.getApplet()::start);
        t.setDaemon(true);
        t.start();
        return host;
    }

    /** Closes the console with its dialogs, then stops the stand-in. */
    public static void close(AppletHost host, StandInServer server)
    {
        if (host != null)
        {
            // Dialogs a test left showing are disposed before the applet stops.
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing())
                    w.dispose();
            host.getApplet().stop();
            host.frame.dispose();
        }
        if (server != null)
            server.stop();
    }

    /** A client of the stand-in logged in as this user, as another station would be. */
    public static RtmObject client(StandInServer s, String user, String pass) throws Exception
    {
        RtmObject rtm = new RtmObject();
        rtm.bind(new URL("http://127.0.0.1:" + s.getPort() + "/rtm"));
        rtm.setCredentials(user, pass);
        return rtm;
    }

    /** Writes a float to a channel (attribute 0). */
    public static void write(RtmObject rtm, int chan, float value) throws Exception
    {
        RtmDataValue v = new RtmDataValue();
        v.setFloat(value);
        rtm.writeValues(new RtmAttrDesc[] { new RtmAttrDesc(chan, 0) }, new RtmDataValue[] { v }, null);
    }

    /** Reads a field, declared in the object's class or one it extends. */
    public static Object field(Object o, String name)
    {
        // The lookup walks up the class chain, and the first class declaring the name wins.
        // Missing fields are skipped until the chain ends.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            }
            catch (ReflectiveOperationException e)
            {
            }
        throw new AssertionError("no field " + name);
    }

    /**
     * The condition is polled every 50 ms. Interrupts are ignored, and only the deadline ends the
     * wait with an AssertionError.
     */
    public static void until(BooleanSupplier cond, long ms)
    {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try { Thread.sleep(50); } catch (InterruptedException e) { }
        }
    }

    static Dialog find(String title)
    {
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
                return (Dialog) w;
        return null;
    }

    /** Waits for a showing dialog with this title. */
    public static Dialog dialog(String title)
    {
        until(() -> find(title) != null, 10000);
        return find(title);
    }

    static void collect(Container c, Class<?> type, List<Component> out)
    {
        // The search is depth-first in component order, nested containers included. Callers rely
        // on this order, for example login takes the user box as the first TextField.
        for (Component k : c.getComponents())
        {
            if (type.isInstance(k))
                out.add(k);
            if (k instanceof Container)
                collect((Container) k, type, out);
        }
    }

    public static List<Component> all(Container c, Class<?> type)
    {
        List<Component> out = new ArrayList<>();
        collect(c, type, out);
        return out;
    }

    /** Fires the source's action as a click would, on the event thread; returns at once. */
    public static void press(Object source)
    {
        // Components other than Button and MenuItem get a null action command.
        String cmd = source instanceof Button ? ((Button) source).getActionCommand()
                   : source instanceof MenuItem ? ((MenuItem) source).getActionCommand() : null;
        // The event is posted, not dispatched, so the call returns before it is handled.
        Toolkit.getDefaultToolkit().getSystemEventQueue()
               .postEvent(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, cmd));
    }

    /** Presses the labelled button of a showing dialog and waits until it closes. */
    public static void answer(String title, String label)
    {
        Dialog d = dialog(title);
        // Every button with this label is pressed. Then the wait runs until the dialog closes.
        for (Component b : all(d, Button.class))
            if (label.equals(((Button) b).getLabel()))
                press(b);
        until(() -> !d.isShowing(), 10000);
    }

    /** Paints a view as its window would, to an image, on the event thread. */
    public static BufferedImage paint(Component view)
    {
        BufferedImage img = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
        try
        {
            EventQueue.invokeAndWait(() -> {
                Graphics g = img.getGraphics();
                // The clip is the whole image, as a window paint would give.
                g.setClip(0, 0, img.getWidth(), img.getHeight());
                view.paint(g);
                g.dispose();
            });
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        return img;
    }

    /** Pixels of this colour in the view's column x, from y = from up to (not with) y = to. */
    public static int pixels(Component view, int x, int from, int to, int rgb)
    {
        return count(paint(view), x, from, to, rgb);
    }

    /** As pixels, but as the screen shows the view now: what it last drew, not a new paint. */
    public static int shown(Component view, int x, int from, int to, int rgb)
    {
        Point p = view.getLocationOnScreen();
        try
        {
            // The capture starts at the view's corner and spans x + 1 by to pixels, just enough to
            // hold column x, rows 0 to to - 1. The view has to be showing on screen.
            return count(new Robot().createScreenCapture(new Rectangle(p.x, p.y, x + 1, to)), x,
                from, to, rgb);
        }
        catch (AWTException e)
        {
            throw new RuntimeException(e);
        }
    }

    static int count(BufferedImage img, int x, int from, int to, int rgb)
    {
        int n = 0;
        for (int y = from; y < to; y++)
            if ((img.getRGB(x, y) & 0xFFFFFF) == rgb)
                n++;
        return n;
    }

    /** Releases the mouse over the labelled buttons of the current screen, on the event thread. */
    public static void click(GraphApplet applet, String label)
    {
        for (Component b : all(applet.sset.GetTmView(), Button.class))
            if (label.equals(((Button) b).getLabel()))
                EventQueue.invokeLater(() -> b.dispatchEvent(new MouseEvent(b,
                    MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false,
                    MouseEvent.BUTTON1)));
    }

    /** Presses a key on a component, on the event thread, and waits until it is handled. */
    public static void key(Component c, int code, int modifiers) throws Exception
    {
        // invokeAndWait returns only after the key has been handled on the event thread.
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED,
            System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED)));
    }

    /** Fills the Login dialog and presses OK. */
    public static void login(String user, String pass)
    {
        Dialog d = dialog("Login");
        List<Component> f = all(d, TextField.class);
        ((TextField) f.get(0)).setText(user);
        ((TextField) f.get(1)).setText(pass);
        answer("Login", "OK");
    }

    /** Logs in and waits for the screen with this caption. */
    public static void login(GraphApplet applet, String user, String pass, String caption)
    {
        login(user, pass);
        screen(applet, caption);
    }

    /** Waits until the console shows the screen with this caption. */
    public static void screen(GraphApplet applet, String caption)
    {
        until(() -> caption.equals(applet.m_scrname.getText()), 10000);
    }

    /** Presses Run and waits for the first exchange. */
    public static void run(GraphApplet applet)
    {
        press(applet.m_runbtn);
        until(() -> "Data received".equals(applet.m_status.getText()), 10000);
    }

    /** Waits until the event queue has run everything posted so far. */
    public static void settle() throws Exception
    {
        // The queue runs in order, so everything posted before this empty task has run when it
        // returns. Events those handlers post themselves may still be pending.
        EventQueue.invokeAndWait(() -> { });
    }
}
