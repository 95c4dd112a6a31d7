/*
 * Keeps one Unity object and handler name per SDK type and forwards tagged messages to it through
 * UnityPlayer.UnitySendMessage. registerUnity must fill a type's slot before send is used for that
 * type.
 */
package com.q1.survival;

import com.unity3d.player.UnityPlayer;

public class UnityMessageSender {


    /*存储多个标记的数组*/
    private static UnityInfo[] unityInfos=new UnityInfo[UnityMessage.SDK_TYPE_MAX];

    /**
     * @param type 类型标记
     * @param method Unity方法名
     * @param data 要传输的信息
     */
    public static boolean send(int type,String method,String data){
        // Out-of-range types return false and nothing is sent.
        if(type<UnityMessage.SDK_TYPE_MIN||type>=UnityMessage.SDK_TYPE_MAX)
            return false;
        UnityInfo info=unityInfos[type];
        // The message is the method and the data joined by '#', for example
        // "Q1SDK_LoginInfo#abc|42".
        UnityPlayer.UnitySendMessage(info.unityObjName,info.unityHandlerName,method+"#"+data);
        return true;
    }

    /**
     * 注册一个Unity回调方法，
     * @param type 类型标记
     * @param unityObjName Unity对象名
     * @param unityHandleMethodName 方法名
     */
    public static boolean registerUnity(int type,String unityObjName,String unityHandleMethodName){
        if(type<UnityMessage.SDK_TYPE_MIN||type>=UnityMessage.SDK_TYPE_MAX)
            return false;
        UnityInfo unityInfo=new UnityInfo(unityObjName, unityHandleMethodName);
        // Registering the same type again replaces the earlier target.
        unityInfos[type]=unityInfo;
        return true;
    }

    private static class UnityInfo{
        /*Unity脚本对象名*/
        public String unityObjName;
        /*Unity脚本方法名*/
        public String unityHandlerName;
        public UnityInfo(String unityObjName,String unityHandlerName){
            this.unityObjName=unityObjName;
            this.unityHandlerName=unityHandlerName;
        }
    }
}
