/*
 * Immutable carrier of the four texts a two-button dialog shows: title, message, and the positive
 * and negative button labels, each set once in the constructor and only read afterwards.
 */
package com.calvidor.zzq.zygdoctor.bean;

/**
 * 两个按钮的对话框的文字
 */
public class ButtonTwoDialog {
    private String title;
    private String message;
    private String pos_string;
    private String neg_string;

    public ButtonTwoDialog(String title, String message, String pos_string, String neg_string) {
        this.title = title;
        this.message = message;
        this.pos_string = pos_string;
        this.neg_string = neg_string;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPos_string() {
        return pos_string;
    }

    public String getNeg_string() {
        return neg_string;
    }
}
