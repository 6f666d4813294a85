/*
 * Plain mutable bean that holds a terminal's integer id and name, read and written only through
 * its getters and setters.
 */
package com.calvidor.zzq.zygdoctor.bean;

/**
 * 终端信息
 */
public class Terminal {
    private int TerminalID;
    private String TerminalName;

    public int getTerminalID() {
        return TerminalID;
    }

    public void setTerminalID(int terminalID) {
        TerminalID = terminalID;
    }

    public String getTerminalName() {
        return TerminalName;
    }

    public void setTerminalName(String terminalName) {
        TerminalName = terminalName;
    }
}
