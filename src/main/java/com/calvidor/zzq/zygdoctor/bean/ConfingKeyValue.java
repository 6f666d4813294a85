/*
 * Plain bean that ObtainServerConfig fills through fastjson, one per element of ReturnData, before
 * it copies Key and Value into a JSON object.
 */
package com.calvidor.zzq.zygdoctor.bean;

/**
 * 服务器配置项
 */
public class ConfingKeyValue {
    private String Key;
    private String Value;

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }
}
