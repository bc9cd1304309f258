/*
 * Loads a project file through AppletHost the same way the applet loads it at start-up, then
 * inspects the resulting CTmApp. The test checks the base size, the two screens with their static
 * and dynamic item counts, and one item's bounds and class. It also checks the image list and the
 * text table. The frame is disposed in a finally block, so a failed assertion still closes the
 * window.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarato.TraceMode.CImageRef;
import com.quarato.TraceMode.CTmApp;
import com.quarato.TraceMode.TxtLines;
import com.quarato.TraceMode.ViItBlock;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

/** A project file parsed through CTmApp and the parser stand-in, as GraphApplet.init loads it. */
public class ProjectLoadTest
{
    @Test
    public void projectFileGivesItsScreensItemsAndTexts() throws Exception
    {
        AppletHost host = AppletHost.open("src/test/resources/load", "srcfile=project.xml",
                                          "rtmobject=http://127.0.0.1:1/rtm");
        try
        {
            // The applet exposes its loaded CTmApp as the sset field; every later check reads
            // state from this one object.
            CTmApp app = ((GraphApplet) host.getApplet()).sset;
            assertTrue(app.IsLoaded());
            assertEquals(400, app.base_size.x);

            // The screens vector is not reachable through a public member, so ConsoleFixture.field
            // reads it reflectively; main and second are taken by position, in project-file order.
            Vector screens = (Vector) ConsoleFixture.field(app, "screens");
            assertEquals(2, screens.size());
            ViItBlock main = (ViItBlock) screens.get(0), second = (ViItBlock) screens.get(1);
            assertEquals(1, main.id);
            assertEquals(2, second.id);
            assertEquals(2, ((Vector) ConsoleFixture.field(main, "stats")).size());
            assertEquals(1, ((Vector) ConsoleFixture.field(main, "dyns")).size());
            assertEquals(1, ((Vector) ConsoleFixture.field(second, "stats")).size());
            // FindElemByIndex looks an item up by its index (7 here), not by its position in
            // stats, and its bounds must match the rectangle the file gives.
            assertEquals(new Rectangle(10, 20, 30, 40), main.FindElemByIndex(7).getBounds());
            assertEquals("Ellipse", second.FindElemByIndex(9).getClass().getSimpleName());

            assertEquals(1, app.images.images.size());
            assertEquals("pic.png", ((CImageRef) app.images.images.get(0)).m_name);
            assertEquals(2, app.texts.texts.size());
            // GetLines takes a zero-based position in the text table; each TxtLines keeps its name
            // and its ordered list of lines.
            TxtLines first = app.texts.GetLines(0), next = app.texts.GetLines(1);
            assertEquals("first", first.name);
            assertEquals(Arrays.asList("alpha", "beta"), first.lines);
            assertEquals(Arrays.asList("gamma"), next.lines);
        }
        finally
        {
            // Disposing in finally keeps a failing assertion from leaving the host frame open for
            // the following tests.
            host.frame.dispose();
        }
    }
}
