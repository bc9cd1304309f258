/*
 * Modal username and password dialog. OK copies both text fields into the public str_name and
 * str_passw and sets ok. Cancel and the window close box only dispose the dialog, leaving ok
 * false.
 */
package com.quarato.TraceMode;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

public class LoginDlg extends Dialog implements ActionListener
	{
	Button m_ok = new Button("OK");
	Button m_cancel = new Button("Cancel");
	TextField m_uname = new TextField("", 16);
	TextField m_passw = new TextField("", 16);
	/**
	 * Hidden owner frame that makeDialog creates once and shares with every dialog it makes.
	 */
	private static Frame t_frame;
	
	public String str_name = "";
	public String str_passw = "";
	public boolean ok = false;
	
	public static LoginDlg makeDialog(String name)
		{
		if (t_frame == null)
			t_frame = new Frame();
		return new LoginDlg(t_frame, name);
		}

	private LoginDlg(Frame parent, String name)
		{
		super(parent, name, true);
		setLayout(new GridLayout(3, 2));
		add(new Label("Username:"));
		add(m_uname);
		// str_name and str_passw are still empty here, so both fields start blank.
		m_uname.setText(str_name);
		add(new Label("Password:"));
		add(m_passw);
		m_passw.setEchoChar('*');
		m_passw.setText(str_passw);
		add(m_ok);
		add(m_cancel);
		m_ok.addActionListener(this);
		m_cancel.addActionListener(this);
		Utils.centerDlg(this, 200, 100);
		setResizable(false);
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		}
		
	protected void processWindowEvent(WindowEvent ev)
		{
		int id = ev.getID();
        if (id == WindowEvent.WINDOW_CLOSING)
			dispose();
		}
	
	/**
	 * Each button reports its label as the action command, so only OK stores the input; every
	 * press disposes the dialog.
	 */
	public void actionPerformed(ActionEvent ev)
		{
		String cmd = ev.getActionCommand();
		if (cmd.equals("OK"))
			{
			str_name = m_uname.getText();
			str_passw = m_passw.getText();
			ok = true;
			}
		dispose();
		}

	}
