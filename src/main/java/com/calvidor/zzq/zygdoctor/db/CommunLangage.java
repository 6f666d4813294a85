/*
 * Holds one stored message text and its numeric id as a LitePal record that can also be passed
 * around whole through Java serialization.
 */
package com.calvidor.zzq.zygdoctor.db;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class CommunLangage extends DataSupport implements Serializable{
	private int id;
	private String LangageMsg;	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLangageMsg() {
		return LangageMsg;
	}
	public void setLangageMsg(String langageMsg) {
		LangageMsg = langageMsg;
	}
	/**
	 * Fixed at 1 so serialized copies stay readable after compatible edits.
	 */
	private static final long serialVersionUID = 1L;
	@Override
	public String toString() {
		return "CommunLangage [id=" + id + ", LangageMsg=" + LangageMsg + "]";
	}
	
	
	

}
