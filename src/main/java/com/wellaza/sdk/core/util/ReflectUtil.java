package com.wellaza.sdk.core.util;

import android.content.Context;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ```
 * 功能描述：用于反射调用某些包的某个静态方法
 * ```
 */
public class ReflectUtil {
    private static String TAG = ReflectUtil.class.getSimpleName();

    /**
     * Calls a static method, so the target is null. The method must be declared in that class
     * itself, because getDeclaredMethod does not search superclasses. Every failure is logged with
     * the same message.
     */
    public static void invokeFunction(String classpath, String funcName, Class[] pramsClass, Object... pramsValue) {
        try {
            Class classPath = Class.forName(classpath);
            Method method = classPath.getDeclaredMethod(funcName, pramsClass);
            method.invoke(null, pramsValue);
        } catch (Exception e) {
            Log.e(TAG, "classpath:" + classpath + "  funcName:" + funcName + " ClassNotFoundException");
        }
    }

    /**
     * The push module is optional. If its class or methods are absent, the error is logged and
     * startup continues.
     */
    public static void invokePushInit(boolean debug) {
        try {
            Class c = Class.forName("com.wellaza.ddTencentpush.DDPushManager");
            Method m1 = c.getDeclaredMethod("getInstance");
            //实例化DDPushManager.
            Object o1 = m1.invoke(null);
            //调用DDPushInit方法.

            Method m2 = c.getDeclaredMethod("DDPushInit", boolean.class, Context.class);
            m2.invoke(o1, debug, DDSDKCore.getInstance().getApplication().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "classpath:com.wellaza.ddTencentpush.DDPushManager ClassNotFoundException:" + e.getMessage());
        }
    }

    /**
     * classMethod is a static accessor without parameters. Its result becomes the receiver for
     * methodName, which is called with params (none when null); classs selects which methodName
     * overload is looked up. Only the four reflection exceptions below are caught and logged,
     * labelled with type.
     */
    public static void reflectWith(String classpath, String classMethod, String methodName, String type, Object[] params, Class... classs) {
        try {
            Class cls = Class.forName(classpath);
            Method getSingleton = cls.getDeclaredMethod(classMethod);
            Object singleton = getSingleton.invoke(null);
            Method setListener;
            if (classs != null && classs.length > 0) {
                setListener = cls.getDeclaredMethod(methodName, classs);
            } else {
                setListener = cls.getDeclaredMethod(methodName);
            }
            setListener.invoke(singleton, params);

        } catch (NoSuchMethodException e) {
            Log.e("DDOneSDK", type + " NoSuchMethodException");
        } catch (ClassNotFoundException e) {
            Log.e("DDOneSDK", type + " ClassNotFoundException");
        } catch (IllegalAccessException e) {
            Log.e("DDOneSDK", type + " IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e("DDOneSDK", type + " InvocationTargetException");
        }
    }

    /**
     * Works like reflectWith but returns the method's result. It returns null on a caught failure,
     * for a void method, or when the method itself returns null.
     */
    public static Object reflectReturn(String classpath, String classMethod, String methodName, String type, Object[] params, Class... classs) {
        Object fun = null;
        Object singleton = null;
        try {
            Class cls = Class.forName(classpath);
            Method getSingleton = cls.getDeclaredMethod(classMethod);
            singleton = getSingleton.invoke(null);
            Method setListener;
            if (classs != null && classs.length > 0) {
                setListener = cls.getDeclaredMethod(methodName, classs);
            } else {
                setListener = cls.getDeclaredMethod(methodName);
            }
            fun = setListener.invoke(singleton, params);

        } catch (NoSuchMethodException e) {
            Log.e("DDOneSDK", type + " NoSuchMethodException");
        } catch (ClassNotFoundException e) {
            Log.e("DDOneSDK", type + " ClassNotFoundException");
        } catch (IllegalAccessException e) {
            Log.e("DDOneSDK", type + " IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e("DDOneSDK", type + " InvocationTargetException");
        }
        return fun;
    }

}
