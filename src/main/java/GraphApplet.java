/*
 * Runs a toolbar-style applet around a CTmApp. init reads HTML parameters (alarm colours, image
 * base, exchange and animation periods, fonts), loads the screen from the source file and three
 * run-button images, then places the controls at fixed pixel positions. start binds sset to the
 * server, logs in and starts the polling thread, and stop unbinds and clears m_polling so that
 * loop ends. Each polling pass sleeps data_exch_period ms and then refreshes the tag cache, but
 * only while exchange is on and the app is not busy. Button events go to sset: login, toggling run
 * with image feedback, or showing the popup menu. init must run first, because sset and m_polling
 * are created there.
 */
import com.quarato.TraceMode.CTmApp;
import com.quarato.TraceMode.ITmAppHost;
import com.quarato.TraceMode.ImgBtn;
import com.quarato.TraceMode.Utils;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.net.URL;


public class GraphApplet extends Applet implements Runnable,ActionListener, ITmAppHost
{

	/**
	 * Volatile because stop() and start() write it from another thread while the polling thread
	 * keeps reading it in run().
	 */
	private volatile Thread m_polling;

	/**
	 * Created in init(), so it is null before that; stop, start and both setBounds overloads check
	 * for null.
	 */
	CTmApp sset = null;

	int m_loadVersion = 0;
		
	boolean m_windowed = false;

	int m_node_cx=0,m_node_cy=0;

	ImgBtn m_runbtn = new ImgBtn();

	Label m_scrname = new Label("None");
	Label m_srctitle = new Label("Screen:");

	Label m_status_label = new Label("Status:");
	Label m_status = new Label("Idle");

	URL data_src = null;

	/**
	 * The run button's images for the off state, the attempt in progress and the on state, loaded
	 * from data_src in init().
	 */
	Image im_off=null,im_try=null,im_on=null;

	/**
	 * Milliseconds between polling passes: 500 unless the exch_period parameter gives a non-zero
	 * value.
	 */
	int data_exch_period = 500;
	
	/**
	 * Created only when the user menu exists; otherwise it stays null, which is why each use
	 * checks it.
	 */
	Button mn_btn = null;
	Button login_btn = new Button("Login");
	PopupMenu pmenu = null;

	public void stop()
	{
		if (sset != null)
		{
			sset.BindToServer(false);
		}

		m_polling=null;
	}

	// painting
	public void paint(Graphics g) {
		// Frames a 24-pixel strip along the top, one pixel lower and one pixel narrower than the
		// applet's bounds.
		Rectangle client = getBounds();

		client.y++;
		client.width--;
		client.height=24;

		Utils.DrawFrame(g,client,true,null);

		client = m_scrname.getBounds();
		// Grows the label's bounds by 2 pixels on every side so the frame surrounds the text
		// instead of covering it.
		client.x-=2;
		client.y-=2;
		client.width+=4;
		client.height+=4;

		Utils.DrawFrame(g,client,true,null);

		// status field
		client = m_status.getBounds();
		client.x-=2;
		client.y-=2;
		client.width+=4;
		client.height+=4;

		Utils.DrawFrame(g,client,true,null);

		super.paint(g);
	}
	
	public void InitMenu()
	{
		// MakeUserMenu may return null; pmenu then stays null and init() adds no Commands button.
		pmenu = sset.MakeUserMenu(this);
		if (pmenu != null)
			add(pmenu);
	}
	

	public void UpdateScrName(String s)
		{ m_scrname.setText(s);	}

	public void actionPerformed(ActionEvent ae)
	{
		// The Commands button opens the popup just below itself; any other command goes to
		// sset.CommandConsumed first when a menu exists, and only commands it leaves unconsumed
		// reach the login and run handling.
		if (ae.getActionCommand() == "Commands")
		{
			Rectangle r = mn_btn.getBounds();
			pmenu.show(mn_btn,0,r.height);
		}
		else if (pmenu == null || !sset.CommandConsumed(ae.getActionCommand()))
		{
			if (ae.getSource() == login_btn)
			{
				sset.Login();
			}
			else if (ae.getSource() == m_runbtn)
			{
				// on is the state before the click; while Run attempts a start, the button shows
				// the try image.
				boolean on = sset.IsRun();
			
				if (!on)
					m_runbtn.SetImage(im_try,this);

				if (sset.Run(!on))
				{
					if (!on)
					{
						m_runbtn.SetImage(im_on,this);
						// The command menu is enabled only once running has started.
						if (mn_btn!=null)
							mn_btn.setEnabled(true);
					}
					else
					{
						m_runbtn.SetImage(im_off,this);
						m_runbtn.repaint();
					}
				}
				else if (!sset.IsRun())
				{
					// A failed start leaves the button showing off and disables the command menu;
					// a cancelled stop (still running) changes nothing.
					m_runbtn.SetImage(im_off,this);
					m_runbtn.repaint();
					if (mn_btn!=null)
						mn_btn.setEnabled(false);
				}
			}
		}
	}

	public void start() 
	{
		if (sset != null)
		{
			sset.BindToServer(true);
			sset.Login();
		}
				
		// m_polling is created at the end of init(), so start() must follow init(); after stop()
		// cleared it, a new thread takes up polling again.
		if (m_polling == null)
			m_polling = new Thread(this);
		m_polling.start();
	}

	public String getAppletInfo() {
		return "Trace Mode WEB visual console";
	}

	public void setBounds(Rectangle r) 
	{
		super.setBounds(r);

		if (sset != null)
			sset.onSetBounds(r.width,r.height);
	}

	int gc_counter=0;

	public void run() {
		// The loop runs only while m_polling still refers to this thread; stop() nulls it to end
		// polling, and a thread left over from before a stop() ends when start() makes a new one.
		while (m_polling == Thread.currentThread()) 
		{
			try  { Thread.sleep(data_exch_period); }
			catch (InterruptedException e)	{ }

			// Nothing is fetched while exchange is off or sset is busy, and those passes also
			// leave gc_counter unchanged.
			if (sset.m_exchange && !sset.IsBusy())
			{
				sset.CheckTagsCache(true);

				// Starting at 0, the counter reaches 6 on the sixth refreshing pass, so gc runs
				// then and the count restarts.
				if (++gc_counter > 5)
				{
					System.gc();
					gc_counter = 0;
				}
			}
		}
	}

	/**
	 * Lets the P key start a login.
	 */
	KeyAdapter keya = new LoginKeyAdapter(this);

	public void init() 
	{
		Utils.SetLocale(this.getLocale());
		Utils.InitDefAlarmColors();

		// load alarm filter colors from HTML:
		for (int i=0; i<5; i++)
		for (int s=0; s<2; s++)
		{
			// Reads parameters AC00 through AC41, where the first digit i runs 0 to 4 and the
			// second s is 0 or 1; a missing or empty value keeps the default colour.
			String ac = getParameter("AC"+Integer.toString(i)+Integer.toString(s));

			if (ac != null && ac.length() > 0)
			{
				Color c = Color.decode(ac);
				Utils.SetAlarmColor(i,s,c);
			}
		}

		// With no layout manager, the setBounds calls below alone decide where each control sits.
		setLayout(null);

		URL src = getDocumentBase();

		String im_src = getParameter("images");

		// The images parameter is resolved against the code base; if the URL cannot be built, the
		// code base itself is used.
		if (im_src != null)
			try	{ data_src = new URL(getCodeBase(),im_src); }
			catch (Exception e)	{ data_src = getCodeBase();}
		else
			data_src = getCodeBase();

		sset = new CTmApp(this,data_src);

		String exch_period = getParameter("exch_period");

		if (exch_period != null)
		{
			data_exch_period = Utils.StrToInt(exch_period);
			if (data_exch_period==0) data_exch_period = 500;
		}

		String anim_per = getParameter("anim_period");

		if (anim_per != null)
		{
			int anim_per_int = Utils.StrToInt(anim_per);
			
			// A zero result falls back to 233; with no anim_period parameter, SetAnimPeriod is not
			// called at all.
			if (anim_per_int == 0) anim_per_int = 233;
			
			sset.SetAnimPeriod(anim_per_int);
		}

		String ufonts = getParameter("use_fonts");

		if (ufonts != null)
			Utils.use_fonts = Utils.StrToInt(ufonts) != 0;

		String def_font = getParameter("def_font_name");
		if (def_font != null)
		{
			Utils.def_font_name = def_font;
		}

		String def_fsize = getParameter("def_font_size");
		if (def_fsize != null)
		{
			Utils.def_font_size = Utils.StrToInt(def_fsize);
		}

		// The source file and object come from parameters and are resolved relative to the page's
		// document base.
		sset.LoadFromXML(getParameter("srcfile"),
							   getParameter("rtmobject"),src);


		m_runbtn.setBounds(1,2,32,22);

		boolean loaded = true;

		MediaTracker loader = new MediaTracker(this);

		im_off = getImage(data_src,"off.jpg");
		loader.addImage(im_off,0);
		im_on = getImage(data_src,"on.jpg");
		loader.addImage(im_on,1);
		im_try = getImage(data_src,"try.jpg");
		loader.addImage(im_try,2);

		try {
			// Blocks init until the three images have finished loading; only an interruption
			// leaves the button without its off image.
			loader.waitForAll();
		} catch (InterruptedException e) {
			loaded = false;
		}

		if (loaded)
			m_runbtn.SetImage(im_off,this);

		add(m_runbtn);

		m_runbtn.addActionListener(this);

		m_srctitle.setBounds(35,2,55,20);
		m_srctitle.setAlignment(Label.RIGHT);
		add(m_srctitle);

		Color grey1 = new Color(210,210,210);

		m_scrname.setBounds(95,5,140,16);
		add(m_scrname);

		m_scrname.setBackground(grey1);

		// status field
		int sw = 200;
		m_status_label.setBounds(240,2,50,20);
		m_status_label.setAlignment(Label.RIGHT);
		add(m_status_label);

		// The status field is normally 200 wide but is narrowed to end 5 pixels before the right
		// edge; a 450-wide applet gives sw 145, a status field at x 300 to 445, and Login at 450.
		if (getBounds().width < sw+305)
			sw = getBounds().width - 305;

		m_status.setBounds(300,5,sw,16);
		add(m_status);

		m_status.setBackground(grey1);


		add(login_btn);
		login_btn.setBounds(300+sw+5, 2, 40,22);
		login_btn.addActionListener(this);

		InitMenu();
		
		if (pmenu != null)
		{
			mn_btn = new Button("Commands");

			// Sits just right of the 40-wide Login button.
			mn_btn.setBounds(340+sw+5, 2, 60,22);
			add(mn_btn);
			mn_btn.addActionListener(this);
			// Stays disabled until a successful start.
			mn_btn.setEnabled(false);
		}

		addKeyListener(keya);

		// Created here but not started; start() starts it.
		m_polling = new Thread(this);
	}

    public void setBounds(int x, int y, int width, int height) {
	super.setBounds(x, y, width, height);

	if (sset != null)
	{
		Dimension d = getSize();

		sset.onSetBounds(d.width,d.height);
	}
    }

public void OnAuthFailure() {
	SetStatusText("Invalid username or password!");

	// Stops running and puts the run button back to its off image.
	sset.Run(false);

	m_runbtn.SetImage(im_off,this);
	m_runbtn.repaint();
	}
	

public void SetStatusText(String s) {
	m_status.setText(s);

	}

}
