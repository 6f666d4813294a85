/*
 * Plain bean for one row of the sound list, pairing an integer id with the sound string; unlike
 * CustomContent it does not extend DataSupport.
 */
package com.calvidor.zzq.zygdoctor.db;

/**
 * 提示音选择列表的一项
 */
public class SoundChooseBean {
    private int id;
    private String sound;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }
}
