/*
 * Builds request payloads for the platform: a map or a bean is turned into a JSONObject, its text
 * is encoded with the platform default charset, and getRequestBytesForJava puts a 4-byte
 * little-endian length in front. getJavaBytes does the opposite step on received data, dropping
 * the first 4 bytes. JSON and reflection errors are printed and the affected entry is left out
 * rather than thrown.
 */
package com.android.calvidor.common.utils;

import android.annotation.SuppressLint;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台请求工具类<br>
 * 用于获得平台请求所需要的数据
 * 
 */
@SuppressLint("DefaultLocale")
public class RequestTools {
    
    /**
     * A null map throws NullPointerException; an entry whose put fails is skipped and the rest are
     * still sent.
     */
    public static <T> byte[] getRequestData(Map<String, T> map){
        JSONObject jsObj=new JSONObject();
        Set<String> keySet = map.keySet();
        Iterator<String> it = keySet.iterator();
        while(it.hasNext()){
            String key=it.next();
            T t = map.get(key);
            try {
                jsObj.put(key, t);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The length prefix counts encoded bytes, not characters, so multi-byte characters make it
        // larger than the string length.
        byte[] bytes = jsObj.toString().getBytes();
        byte[] requestBytes = RequestTools.getRequestBytesForJava(bytes);
        return requestBytes;
    }
    /**
     * 根据需要发送的Bean对象得到发送请求所需要的数据
     * 
     * @param bean
     *            ：要发送的bean对象
     * @param type
     *            ：0:java格式,1：c格式
     * @return byte[]
     */
    public static <T> byte[] getRequestData(T bean, int type) {
       
        // Keys come from getter names: type 0 keeps the text after "get" unchanged, any other type
        // lowercases its first letter.
        JSONObject jsonObject = getJSONObjectFromBean(bean, type);
        byte[] bytes = jsonObject.toString().getBytes();
        byte[] requestBytes = RequestTools.getRequestBytesForJava(bytes);
        return requestBytes;
    }
    
    
    /**
     * 从bean得到JsonObject对象
     * @param bean
     * @param type 是java风格类型还是c风格类型 -->0:java风格,1:c风格
     * @return
     */
    public static <T> JSONObject getJSONObjectFromBean(T bean,int type) {
        JSONObject json = new JSONObject();
        Class<? extends Object> cls = bean.getClass();
        // 得到本类声明的所有方法,不包括被继承的方法
        Method[] methods = cls.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            String methname = methods[i].getName();
            if (methname.startsWith("get")) {
                Object invokeObj;
                try {
                    // Every method whose name starts with "get" is invoked with no arguments; one
                    // that needs parameters or cannot be accessed throws, is caught below, and is
                    // left out.
                    invokeObj = methods[i].invoke(bean);
                    String key;
                    if(type==0){
                        // Example: getUserName gives key "UserName" here and "userName" in the
                        // other branch.
                        key=methname.substring(3);//java风格key直接做处理
                    }else{
                        key=replaceFirstLeterToLowerCase(methname.substring(3));//c风格key要把首字母改成小写
                    }
                    json.put(key, invokeObj);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }
    
    /**
     * 替换字符串首字母为大写字母
     */
    public static String replaceFirstLeterToUppercase(String str){
            // replaceFirst treats the first character as a regular-expression pattern; for a
            // letter its first match is position 0, so "userName" becomes "UserName". An empty
            // string throws StringIndexOutOfBoundsException.
            return str.replaceFirst(str.substring(0, 1), str.substring(0, 1).toUpperCase());
    }
    
    /**
     * 替换字符串首字母为小写字母
     */
    public static String replaceFirstLeterToLowerCase(String str){
            // Works like replaceFirstLeterToUppercase in the other direction: "UserName" becomes
            // "userName".
            return str.replaceFirst(str.substring(0, 1), str.substring(0, 1).toLowerCase());
    }
    
    /**
     * 得到Java bytes
     * 
     * @param recvData
     *            接收到的数据(和recvData不是同一引用地址)
     * @return Java bytes
     */
    public static byte[] getJavaBytes(byte[] recvData) {
        byte[] databuffer = null;
        // Null or shorter-than-4 input returns null; otherwise a new array holding everything
        // after the prefix is returned, e.g. {5,0,0,0,a,b,c,d,e} gives {a,b,c,d,e}, and the prefix
        // is not checked against the remaining length.
        if (recvData != null && recvData.length >= 4) {
            byte[] lengthbuff = new byte[4];
            // offset that skip 4byte length bytes
            databuffer = new byte[recvData.length - 4];
            // copy the 4 length bytes
            System.arraycopy(recvData, 0, lengthbuff, 0, 4);
            // copy all left bytes to databuffer
            System.arraycopy(recvData, 4, databuffer, 0, databuffer.length);
        }
        return databuffer;
    }
    
    
    
    /**
     * 得到给Java发送请求的byte[]数据<br>
     * java byte数组的前四个byte表示数据长度
     * @param tempbuffer :已经拼装好的json格式请求数据 bytes
     * @return
     */
    public static byte[] getRequestBytesForJava(byte[] tempbuffer){
        int length=tempbuffer.length;
        // Example: a 10-byte payload gives a 14-byte array starting {10,0,0,0} followed by the
        // payload; a null payload throws NullPointerException.
        byte[] data = new byte[length+4];
        // 把int转换成bytes
        intToLittleEndianBytes(data, 0, length);
        System.arraycopy(tempbuffer, 0, data, 4, length);
        return data;
    }
    
    /**
     * 将一个整数转换为little endian的字节数组
     * 
     * @param buffer
     *            字节数组
     * @param start
     *            起始位置
     * @param data
     *            将要转换的整数
     */
    public static void intToLittleEndianBytes(byte[] buffer, int start, int data) {
        // Checked only when assertions are enabled; start must leave room for 4 bytes. The bytes
        // written match NumberConvert.convert(data, NumberConvert.LITTLE).
        assert (start >= 0 && start < buffer.length - 3);
        buffer[start] = (byte) (data & 0xFF);
        buffer[start + 1] = (byte) ((data >> 8) & 0xFF);
        buffer[start + 2] = (byte) ((data >> 16) & 0xFF);
        buffer[start + 3] = (byte) ((data >> 24) & 0xFF);
    }

}
