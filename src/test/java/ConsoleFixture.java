import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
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
        Thread t = new Thread(host.getApplet()::start);
        t.setDaemon(true);
        t.start();
        return host;
    }

    public static void close(AppletHost host)
    {
        if (host == null)
            return;
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing())
                w.dispose();
        host.getApplet().stop();
        host.frame.dispose();
    }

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
        String cmd = source instanceof Button ? ((Button) source).getActionCommand()
                   : source instanceof MenuItem ? ((MenuItem) source).getActionCommand() : null;
        Toolkit.getDefaultToolkit().getSystemEventQueue()
               .postEvent(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, cmd));
    }

    /** Presses the labelled button of a showing dialog and waits until it closes. */
    public static void answer(String title, String label)
    {
        Dialog d = dialog(title);
        for (Component b : all(d, Button.class))
            if (label.equals(((Button) b).getLabel()))
                press(b);
        until(() -> !d.isShowing(), 10000);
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

    /** Waits until the event queue has run everything posted so far. */
    public static void settle() throws Exception
    {
        EventQueue.invokeAndWait(() -> { });
    }
}
