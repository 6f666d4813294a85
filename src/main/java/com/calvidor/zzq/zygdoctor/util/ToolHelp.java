/*
 * Lazily creates one shared ToolHelp with double-checked locking; the volatile field makes other
 * threads see only a fully constructed instance.
 */
package com.calvidor.zzq.zygdoctor.util;

public class ToolHelp {
    private static volatile ToolHelp instance = null;

    private ToolHelp() {

    }

    public static ToolHelp getInstance() {
        if (instance == null) {
            synchronized (ToolHelp.class) {
                if (instance == null) {
                    instance = new ToolHelp();
                }
            }
        }
        return instance;
    }
}
