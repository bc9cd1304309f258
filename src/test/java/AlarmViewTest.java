import static org.junit.Assert.assertEquals;

import com.quarato.TraceMode.AlarmView;
import com.quarato.TraceMode.VGrid;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Test;

/**
 * The alarm view (ALVW) of src/test/resources/alarms/alarms.xml through the console, against the
 * stand-in with the alarms beside it: rows newest first, read as "type channel message".
 */
public class AlarmViewTest
{
    static final String DIR = "src/test/resources/alarms", DATA = DIR + "/standin-data.txt";
    StandInServer server;
    AppletHost host;

    @After
    public void close()
    {
        ConsoleFixture.close(host, server);
    }

    /** the data file's alarms that pass, as rows, newest first. */
    static List<String> alarms(Predicate<String[]> pass) throws Exception
    {
        List<String> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(DATA)))
        {
            // The limit of 7 keeps the message, the last field, whole with its spaces. For "alarm
            // 1 - E Pump2 P2 Pump tripped", f[3] is E, f[4] is Pump2, f[5] is P2 (not shown) and
            // f[6] is "Pump tripped", which gives the row "E Pump2 Pump tripped".
            String[] f = line.split("\\s+", 7);
            // When f[2] is not "-", the type is written in angle brackets, for example "<E>".
            if (f[0].equals("alarm") && pass.test(f))
                rows.add((f[2].equals("-") ? f[3] : "<" + f[3] + ">") + " " + f[4] + " " + f[6]);
        }
        // The file lists alarms oldest first, so reversing the list matches the view's
        // newest-first order.
        Collections.reverse(rows);
        return rows;
    }

    AlarmView open(String data) throws Exception
    {
        server = ConsoleFixture.server(data);
        host = ConsoleFixture.console(server, DIR, "alarms.xml");
        ConsoleFixture.login("operator", "operator");
        GraphApplet applet = (GraphApplet) host.getApplet();
        // Waits both for the Alarms caption and for the screen set to stop walking, so that the
        // grid exists before it is looked up.
        ConsoleFixture.until(() -> "Alarms".equals(applet.m_scrname.getText()) && !applet.sset.walking, 10000);
        AlarmView view = (AlarmView) ConsoleFixture.field(grid(), "m_data");
        // The popup menu is created after the view, and toggle and item need it.
        ConsoleFixture.until(() -> ConsoleFixture.field(view, "popmenu") != null, 10000);
        return view;
    }

    VGrid grid()
    {
        return (VGrid) ConsoleFixture.all(host.getApplet(), VGrid.class).get(0);
    }

    static String row(AlarmView view, int y)
    {
        Color[] cols = new Color[2];
        // Column 3 holds the channel; a null there marks a line with no alarm. Columns 0 and 5
        // give the type and message, and the colours written into cols are ignored.
        String name = view.GetCellText(3, y, cols);
        return name == null ? null
             : view.GetCellText(0, y, cols) + " " + name + " " + view.GetCellText(5, y, cols);
    }

    /** the rows from the grid's top line down to the last one filled. */
    List<String> shown(AlarmView view)
    {
        List<String> rows = new ArrayList<>();
        for (int y = grid().GetTopLine(); row(view, y) != null; y++)
            rows.add(row(view, y));
        return rows;
    }

    void expect(List<String> rows, AlarmView view)
    {
        try { ConsoleFixture.until(() -> rows.equals(shown(view)), 10000); }
        catch (AssertionError e) { assertEquals(rows, shown(view)); }
    }

    /** moves the scroll bar as a click on it does, and waits for the grid to paint. */
    void scrollTo(int value) throws Exception
    {
        VGrid grid = grid();
        Scrollbar bar = (Scrollbar) ConsoleFixture.field(grid, "sbVert");
        EventQueue.invokeAndWait(() ->
        {
            bar.setValue(value);
            // The event carries bar.getValue() rather than value, so it reports the value the
            // scroll bar actually took. Sending it inside invokeAndWait runs the handler on the
            // event thread before this method returns.
            bar.dispatchEvent(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                                                  AdjustmentEvent.TRACK, bar.getValue()));
        });
        painted(grid);
    }

    static void painted(VGrid grid)
    {
        // Waits until the grid's drawing flag is clear, so the cells read next belong to the
        // finished paint.
        ConsoleFixture.until(() -> !(Boolean) ConsoleFixture.field(grid, "drawing"), 5000);
    }

    int scrollValue() throws Exception
    {
        return ((Scrollbar) ConsoleFixture.field(grid(), "sbVert")).getValue();
    }

    void key(int code) throws Exception
    {
        VGrid grid = grid();
        ConsoleFixture.key(grid, code, 0);
        painted(grid);
    }

    /** ticks or unticks a filter in the view's popup menu, as a click on it does. */
    void toggle(AlarmView view, String label) throws Exception
    {
        CheckboxMenuItem item = (CheckboxMenuItem) item(view, label);
        // The posted state is the opposite of the item's current state, so the same call ticks an
        // unticked filter and unticks a ticked one.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new ItemEvent(item,
            ItemEvent.ITEM_STATE_CHANGED, item, item.getState() ? ItemEvent.DESELECTED : ItemEvent.SELECTED));
        // settle returns only after the posted ItemEvent has been handled.
        ConsoleFixture.settle();
    }

    static MenuItem item(AlarmView view, String label) throws Exception
    {
        PopupMenu menu = (PopupMenu) ConsoleFixture.field(view, "popmenu");
        for (int i = 0; i < menu.getItemCount(); i++)
            if (menu.getItem(i).getLabel().startsWith(label))
                return menu.getItem(i);
        throw new AssertionError("no menu item " + label);
    }

    void run() throws Exception
    {
        GraphApplet applet = (GraphApplet) host.getApplet();
        ConsoleFixture.press(applet.m_runbtn);
        // Running is confirmed once an exchange is flagged and a grid is present again.
        ConsoleFixture.until(() -> applet.sset.m_exchange && !ConsoleFixture.all(applet, VGrid.class).isEmpty(), 10000);
    }

    void addAlarm(String line)
    {
        synchronized (server)
        {
            // The line is loaded while this thread holds the server object's lock.
            server.load(Arrays.asList(line));
        }
    }

    @Test
    public void theListShowsEveryAlarmNewestFirst() throws Exception
    {
        AlarmView view = open(DATA);
        List<String> seen = new ArrayList<>(Arrays.asList(row(view, 0)));
        // Scrolls one line at a time and collects each new top row. When a step leaves the same
        // top row as the last one, the end has been reached; 40 steps cap the loop.
        for (int i = 0; i < 40; i++)
        {
            scrollTo(scrollValue() + 1);
            String top = row(view, grid().GetTopLine());
            if (top.equals(seen.get(seen.size() - 1)))
                break;
            seen.add(top);
        }
        List<String> last = shown(view);
        // The last page's first row is already in seen as its top row, so only the rows below it
        // are added.
        seen.addAll(last.subList(1, last.size()));
        assertEquals(alarms(f -> true), seen);
    }

    @Test
    public void aFilterNarrowsTheList() throws Exception
    {
        AlarmView view = open(DATA);
        toggle(view, "Tanks");
        expect(alarms(f -> f[4].startsWith("Tank")), view);
    }

    @Test
    public void timeBoundsNarrowTheList() throws Exception
    {
        AlarmView view = open(DATA);
        // The bound is 15000 seconds before the server's start, in milliseconds; the filter on
        // f[1] >= -15000 below matches it.
        Date from = new Date((server.start.sec - 15000) * 1000L);
        ConsoleFixture.press(item(view, "From "));
        List<TextField> boxes = new ArrayList<>();
        for (Object box : ConsoleFixture.all(ConsoleFixture.dialog("Enter beginning time"), TextField.class))
            boxes.add((TextField) box);
        // The dialog's first two text fields take the date and the time, in the default locale's
        // formats.
        boxes.get(0).setText(DateFormat.getDateInstance().format(from));
        boxes.get(1).setText(DateFormat.getTimeInstance().format(from));
        ConsoleFixture.answer("Enter beginning time", "OK");
        toggle(view, "Use time bounds");
        expect(alarms(f -> Integer.parseInt(f[1]) >= -15000), view);
    }

    @Test
    public void aNewAlarmReloadsTheView() throws Exception
    {
        AlarmView view = open(DATA);
        run();
        addAlarm("alarm 1 - E Pump2 P2 Pump tripped");
        ConsoleFixture.until(() -> "E Pump2 Pump tripped".equals(row(view, 0)), 10000);
        assertEquals(alarms(f -> true).get(0), row(view, 1));
    }

    // ---- rules

    /** all_count is the number of records from the first to the last: one alarm, then three. */
    @Test
    public void theCountTakesInTheFirstAndLastAlarm() throws Exception
    {
        AlarmView view = open(DIR + "/one-alarm.txt");
        assertEquals(Arrays.asList("A Tank1.Level Level above high limit"), shown(view));
        run();
        addAlarm("alarm 1 - W Pump1 P1 Pump started");
        addAlarm("alarm 2 - E Valve2 V2 Valve stuck");
        expect(Arrays.asList("E Valve2 Valve stuck", "W Pump1 Pump started",
                             "A Tank1.Level Level above high limit"), view);
        // The grid's row count is checked as well as the view's all_count, so both must reach 3
        // once the two added alarms arrive.
        ConsoleFixture.until(() -> (Integer) ConsoleFixture.field(grid(), "iRowCount") == 3, 10000);
        assertEquals(3, ConsoleFixture.field(view, "all_count"));
    }

    /** End shows the oldest page and Home the newest; scrolling past either end stays there. */
    @Test
    public void scrollingStopsAtBothEnds() throws Exception
    {
        AlarmView view = open(DATA);
        List<String> all = alarms(f -> true);
        // page_size is how many rows End should leave in view.
        int page = (Integer) ConsoleFixture.field(view, "page_size");
        scrollTo(0);
        assertEquals(all.get(0), shown(view).get(0));

        VGrid grid = grid();
        // Clicks inside the grid before the keys, two row heights plus two pixels down; with a row
        // height of 16 that is y = 34.
        int y = 2 * (Integer) ConsoleFixture.field(grid, "iRowHeight") + 2;
        EventQueue.invokeAndWait(() -> grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_CLICKED,
            System.currentTimeMillis(), 0, 100, y, 1, false, MouseEvent.BUTTON1)));
        key(KeyEvent.VK_END);
        // End should show exactly the last page_size alarms, the oldest ones.
        List<String> oldest = all.subList(all.size() - page, all.size());
        assertEquals(oldest, shown(view));
        // Scrolling one step further at the bottom must leave the page unchanged.
        scrollTo(scrollValue() + 1);
        assertEquals(oldest, shown(view));

        key(KeyEvent.VK_HOME);
        assertEquals(all.get(0), shown(view).get(0));
    }

    /** Away from the top a new alarm waits; going back to the top brings it in. */
    @Test
    public void aNewAlarmWaitsWhileScrolledAway() throws Exception
    {
        AlarmView view = open(DATA);
        run();
        scrollTo(1);
        List<String> before = shown(view);
        addAlarm("alarm 1 - E Pump2 P2 Pump tripped");
        // The wait gives the exchange, which runs every 200 ms, several chances to bring the alarm
        // in, and the page must still not change.
        Thread.sleep(1500);
        assertEquals(before, shown(view));
        scrollTo(0);
        assertEquals("E Pump2 Pump tripped", row(view, 0));
    }

    /** Two moves of the scroll bar before the grid repaints: it shows the rows of the last. */
    @Test
    public void aMoveDuringTheRepaintIsShownAfterIt() throws Exception
    {
        AlarmView view = open(DATA);
        VGrid grid = grid();
        Scrollbar bar = (Scrollbar) ConsoleFixture.field(grid, "sbVert");
        EventQueue.invokeAndWait(() ->
        {
            // Both moves run in one event-thread task, so the second arrives before the first can
            // repaint.
            for (int v = 1; v <= 2; v++)
            {
                bar.setValue(v);
                bar.dispatchEvent(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                                                      AdjustmentEvent.TRACK, v));
            }
        });
        // Value 2 puts the alarm at index 2, the third newest, at the top.
        String third = alarms(f -> true).get(2);
        try { ConsoleFixture.until(() -> third.equals(row(view, grid.GetTopLine())), 5000); }
        catch (AssertionError e) { assertEquals(third, row(view, grid.GetTopLine())); }
        // The grid's top line must end up at the scroll bar's last value.
        assertEquals(bar.getValue(), grid.GetTopLine());
    }
}
