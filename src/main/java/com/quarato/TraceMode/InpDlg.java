/*
 * Modal dialog that asks for a line of text, or with autoDisabled only shows the given text as a
 * label, with OK and Cancel buttons. After it closes, ok tells whether OK was pressed, and str
 * holds the edited text, or the text passed in when there is no field.
 */
package com.quarato.TraceMode;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

public class InpDlg extends Dialog implements ActionListener{
    public int val_type=0;

    Button m_ok = new Button("OK");
    Button m_cancel = new Button("Cancel");
    TextField m_edit=null;
    Label m_label=null;

    public String str="";
    public boolean ok=false;

    public InpDlg(Frame _parent,int _val_type,String _str,boolean autoDisabled){
        super(_parent,true);

        str=_str;
        val_type=_val_type;

        setLayout(new FlowLayout());
        int h=70,w=200;
        // The label form uses a narrower, taller box than the text field form.
        if (!autoDisabled){
            m_edit = new TextField(str,8);
            add(m_edit);
        } else {
            m_label=new Label(_str);
            add(m_label);
            m_label.setAlignment(Label.CENTER);
            h=100;w=170;
        }
        add(m_ok);
        add(m_cancel);

        m_ok.addActionListener(this);
        m_cancel.addActionListener(this);

        Utils.centerDlg(this, w, h);
        setResizable(false);
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        doLayout();
    }
    /**
     * Closing the window ends the dialog the same way as Cancel, with ok left false.
     */
    protected void processWindowEvent(WindowEvent e) {
        if(e.getID() == WindowEvent.WINDOW_CLOSING ) {
            dispose();
        }
    }

    public void actionPerformed(ActionEvent e){
        if ( e.getActionCommand().equals("OK") ){
            if (this.m_edit!=null) this.str = this.m_edit.getText();
            dispose();
            ok = true;
        }
        if ( e.getActionCommand().equals("Cancel") ){
            dispose();
        }
    }
}
