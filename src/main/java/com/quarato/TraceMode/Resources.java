/*
 * Fixed UI strings for the console, plus seven alarm-table column headings that an element's
 * attributes can replace. Those headings are static but not final. LoadAttr, called for each
 * attribute of the element this loader handles, overwrites them for every user of the class.
 */
package com.quarato.TraceMode;

public class Resources extends Loader
	{
	public static final String _windows = "Screens";
	public static final String _exit = "Exit";
	public static final String _run = "Run";
	public static final String _login = "Login";		
	
	public static final String _curscreen = "Screen:";
	public static final String _status = "Status:";
	public static final String _usname_label = "Username:";
	public static final String _passw_label = "Password:";

//strings
	public static final String _err_bad_passw = "Invalid username or password!";
	public static final String _err_normal = "Normal";
	public static final String _err_ready = "Idle";
	public static final String _err_loading = "Loading error";
	public static final String _err_images_loading = "Error on images loading";
	public static final String _err_readdata = "Error on data reading";
	public static final String _on_request = "Request data..";
	public static final String _on_receive = "Data received";
	public static final String _no_tags = "No tags to update";
	public static final String _check_user = "Check user...";
	public static final String _err_check_user = "Error on user checking";
	public static final String _check_user_ok = "User checking OK";

//alarms:
	public static String _date			= "Date";
	public static String _time			= "Time";
	public static String _type			= "Type";
	public static String _chname		= "Channel name";
	public static String _coding		= "Coding";
	public static String _message_text = "Message text";
	public static String _ack_time		= "Ackn. time";

	public static final String _confirm = "Please, confirm the action!";
	public static final String _initialization = "Initialization, please wait..";
	public static final String _app_caption = "Trace Mode WEB visual console";
	public static final String _user_menu_btn = "Commands";
		
	public void LoadAttr(String attrname, String attrvalue) 
		{
		// Names are matched exactly and case-sensitively. Any other name is ignored, and the
		// superclass is not consulted. If a name repeats, the last value read wins.
		if (attrname.equals("date"))
			_date = attrvalue;
		else if (attrname.equals("time"))
			_time = attrvalue;
		else if (attrname.equals("type"))
			_type = attrvalue;
		else if (attrname.equals("ch_name"))
			_chname = attrvalue;
		else if (attrname.equals("ch_code"))
			_coding = attrvalue;
		else if (attrname.equals("msg_text"))
			_message_text = attrvalue;
		else if (attrname.equals("ack_time"))
			_ack_time = attrvalue;
		}
	}
