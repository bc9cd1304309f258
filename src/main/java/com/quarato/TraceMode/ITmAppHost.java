package com.quarato.TraceMode;

// origin object for setting up the menu
public interface ITmAppHost {
// ask it to prepare menu bar
    void InitMenu();
// inform about cur screen name changed
    void UpdateScrName(String name);
// inform that current auth-info is invalid
    void OnAuthFailure();
// show message on status bar
    void SetStatusText(String txt);
}
