/*
 * Calls methods on classes looked up by name, so a class that is absent produces a log line
 * instead of a crash. invokeFunction calls a static method. invokePushInit gets a push manager
 * from its static getInstance and initializes it with the application context from DDSDKCore.
 * reflectWith and reflectReturn apply the same accessor-then-method pattern to any class, and
 * reflectReturn also returns the result. invokeFunction and invokePushInit catch every Exception,
 * while the other two catch only the four checked reflection exceptions.
 */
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
     * The receiver is null, so only static methods work, and getDeclaredMethod finds only methods
     * declared on that class, not inherited ones; every failure is logged with the same
     * ClassNotFoundException text.
     */
    public static void invokeFunction(String classpath, String funcName, Class[] paramTypes, Object... paramValues) {
        try {
            Class cls = Class.forName(classpath);
            Method method = cls.getDeclaredMethod(funcName, paramTypes);
            method.invoke(null, paramValues);
        } catch (Exception e) {
            Log.e(TAG, "classpath:" + classpath + "  funcName:" + funcName + " ClassNotFoundException");
        }
    }

    /**
     * debug is passed as the first argument of DDPushInit, together with the application context;
     * any failure, including a missing class, is printed and logged.
     */
    public static void invokePushInit(boolean debug) {
        try {
            Class pushManagerClass = Class.forName("com.wellaza.ddTencentpush.DDPushManager");
            Method getInstanceMethod = pushManagerClass.getDeclaredMethod("getInstance");
            //实例化DDPushManager.
            Object pushManager = getInstanceMethod.invoke(null);
            //调用DDPushInit方法.

            Method pushInitMethod = pushManagerClass.getDeclaredMethod("DDPushInit", boolean.class, Context.class);
            pushInitMethod.invoke(pushManager, debug, DDSDKCore.getInstance().getApplication().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "classpath:com.wellaza.ddTencentpush.DDPushManager ClassNotFoundException:" + e.getMessage());
        }
    }

    /**
     * classMethod is a static accessor without parameters. Its result becomes the receiver for
     * methodName, which is called with params (none when null); paramTypes selects which methodName
     * overload is looked up. Only the four reflection exceptions below are caught and logged,
     * labelled with type.
     */
    public static void reflectWith(String classpath, String classMethod, String methodName, String type, Object[] params, Class... paramTypes) {
        try {
            Class cls = Class.forName(classpath);
            Method getSingleton = cls.getDeclaredMethod(classMethod);
            // getDeclaredMethod does not search superclasses, so both classMethod and methodName
            // must be declared on classpath itself.
            Object singleton = getSingleton.invoke(null);
            Method method;
            if (paramTypes != null && paramTypes.length > 0) {
                method = cls.getDeclaredMethod(methodName, paramTypes);
            } else {
                method = cls.getDeclaredMethod(methodName);
            }
            // params must match paramTypes in count and order; a mismatch throws
            // IllegalArgumentException, which is not among the caught exceptions and reaches the
            // caller.
            method.invoke(singleton, params);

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
     * Same lookup as reflectWith but returns methodName's result, with primitives boxed. It
     * returns null after any of the four caught exceptions, and also when the method returns void
     * or null, so null alone does not show whether the call succeeded.
     */
    public static Object reflectReturn(String classpath, String classMethod, String methodName, String type, Object[] params, Class... paramTypes) {
        Object result = null;
        Object singleton = null;
        try {
            Class cls = Class.forName(classpath);
            Method getSingleton = cls.getDeclaredMethod(classMethod);
            singleton = getSingleton.invoke(null);
            Method method;
            if (paramTypes != null && paramTypes.length > 0) {
                method = cls.getDeclaredMethod(methodName, paramTypes);
            } else {
                method = cls.getDeclaredMethod(methodName);
            }
            result = method.invoke(singleton, params);

        } catch (NoSuchMethodException e) {
            Log.e("DDOneSDK", type + " NoSuchMethodException");
        } catch (ClassNotFoundException e) {
            Log.e("DDOneSDK", type + " ClassNotFoundException");
        } catch (IllegalAccessException e) {
            Log.e("DDOneSDK", type + " IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e("DDOneSDK", type + " InvocationTargetException");
        }
        return result;
    }

}
