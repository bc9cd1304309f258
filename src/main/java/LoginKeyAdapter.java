/*
 * Key listener that calls the host applet's login whenever P is pressed, in either case.
 */
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class LoginKeyAdapter extends KeyAdapter 
{
	final GraphApplet applet;

	LoginKeyAdapter(GraphApplet _applet)
	{
		super();
		applet = _applet;
	}

	public void keyPressed(KeyEvent e)
	{
		char k = e.getKeyChar();

		if (k != 'p' && k != 'P')
			return;

		applet.sset.Login();
	}
}
