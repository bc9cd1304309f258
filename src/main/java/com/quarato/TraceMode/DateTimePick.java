/*
 * Modal dialog that edits a date and a time in two text fields, laid out with OK and Cancel in a
 * 2x2 grid. makeDialog builds every instance on one hidden Frame it keeps for all of them. The
 * constructor fills the fields from the given millisecond value, and actionPerformed parses them
 * back into to_go and to_go_str. After the dialog closes, ok is true only if OK was pressed and
 * the text parsed; a parse failure beeps and leaves the dialog open.
 */
package com.quarato.TraceMode;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimePick extends Dialog implements ActionListener {

    Button m_ok = new Button("OK");
    Button m_cancel = new Button("Cancel");
    TextField edit_box = new TextField("",16);
    TextField time_box = new TextField("",16);
    private static Frame t_frame;

    public Date to_go;

    public boolean ok=false;
    /**
     * The pattern is the default date pattern, a space, then the default time pattern, which
     * matches how the constructor formats the two fields, so unedited text parses back.
     */
    DateFormat dtf = new SimpleDateFormat(((SimpleDateFormat) DateFormat.getDateInstance()).toPattern()
        + " " + ((SimpleDateFormat) DateFormat.getTimeInstance()).toPattern());
    public String to_go_str = null;

    public static DateTimePick makeDialog(String title,long date_value){
        if (t_frame==null) t_frame=new Frame();
        return new DateTimePick(t_frame,title,date_value);
    }

    private DateTimePick (Frame frame, String title, long date_value) {
        super(frame, title, true);

        // Zero selects the current time.
        if (date_value!=0) to_go = new Date(date_value);
        else to_go = new Date();

        DateFormat dt = DateFormat.getDateInstance();
        DateFormat tn = DateFormat.getTimeInstance();

        String edit_data = new String();
        edit_data = dt.format(to_go);

        setLayout(new GridLayout(2,2));
        add(this.edit_box);
        this.edit_box.setText(edit_data);
        edit_data = tn.format(to_go);
        add(this.time_box);
        this.time_box.setText(edit_data);
        add(this.m_ok);
        add(this.m_cancel);

        this.m_ok.addActionListener(this);
        this.m_cancel.addActionListener(this);

        Utils.centerDlg(this, 250, 100);
        this.setResizable(false);
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }
    /**
     * Closing the window disposes without setting ok, so it ends the same way as Cancel.
     */
    protected void processWindowEvent(WindowEvent e) {
        if(e.getID() == WindowEvent.WINDOW_CLOSING ) {
            dispose();
        }
    }

    public void actionPerformed(ActionEvent e){
        if ( e.getActionCommand().equals("OK") ){
            try {
                // The two fields are joined with one space and parsed by the date and time
                // patterns they are shown in, joined the same way.
                to_go_str = edit_box.getText()+" "+time_box.getText();
                to_go = dtf.parse(to_go_str);
            } catch (Exception x) {
                // On failure to_go becomes null, which the check below turns into a beep and an
                // early return with the dialog still shown.
                to_go = null;
                to_go_str = "";
            }

            if ( to_go == null ) {
                getToolkit().beep();
                return;
            }
            this.ok = true;
        }
        dispose();
    }

}
