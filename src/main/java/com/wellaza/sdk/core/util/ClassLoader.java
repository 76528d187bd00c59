package com.wellaza.sdk.core.util;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

/**
 * Finds and creates the channel class named by the manifest's channel_class_path. This app ships
 * no separate channel dex: the channel classes are in the app's own dex, so loadDex only takes
 * the app's class loader.
 */
public class ClassLoader {

    private static final String TAG = "ddOneSDK--" + ClassLoader.class.getSimpleName();
    private static final ClassLoader INSTANCE = new ClassLoader();

    private volatile java.lang.ClassLoader mLoader = ClassLoader.class.getClassLoader();

    private ClassLoader() {
    }

    public static ClassLoader getInstance() {
        return INSTANCE;
    }

    public void loadDex(Context context) {
        if (context != null && context.getClassLoader() != null) {
            mLoader = context.getClassLoader();
        }
    }

    /**
     * A new instance of the named class, made through its no-argument constructor, or null when
     * the class is missing or cannot be created.
     */
    public Object loadClass(String className) {
        try {
            return newInstance(Class.forName(className, true, mLoader));
        } catch (ClassNotFoundException e) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "class not found: " + className);
            return null;
        }
    }

    /**
     * A new instance of cls, or null when it is abstract (DDSdk itself is) or cannot be created.
     */
    public <T> T loadClass(Class<T> cls) {
        return cls.cast(newInstance(cls));
    }

    private Object newInstance(Class<?> cls) {
        if (cls.isInterface() || Modifier.isAbstract(cls.getModifiers())) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "cannot create abstract " + cls.getName()
                    + ", set the meta-data channel_class_path to the channel class");
            return null;
        }
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            LogUtil.terminal(LogUtil.LogType.e, null, TAG, "cannot create " + cls.getName() + ": " + e);
            return null;
        }
    }
}
