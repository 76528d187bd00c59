// Host example (not part of the app): plays the engine's and Unity's part. It starts the app under
// Robolectric from its manifest with the SDK's server stand-in, then runs the calls in the file named
// by -Dcalls=..., one per line, and prints each return value; the engine, Unity and server stand-ins
// print what reaches them. Line forms:
//   service <method> [json array of arguments]      a call on FFSWellaZaSDK.getInstance().getService()
//   <class name> <method> [json array of arguments] a static call
//   press positive|negative|neutral                 presses a button of the dialog on screen
//   wait <ms>                                       lets the app run for that long
package com.obterex.host;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obterex.familyfarm.FFSWellaZaSDK;
import com.obterex.familyfarm360.AppTestBase;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;

public class AppHost extends AppTestBase {

    @Test
    public void run() throws Exception {
        String file = System.getProperty("calls");
        if (file == null) {
            throw new IllegalArgumentException("name the calls file with -Dcalls=...");
        }
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split("\\s+", 3);
            if (parts[0].equals("wait")) {
                pause(Long.parseLong(parts[1]));
            } else if (parts[0].equals("press")) {
                press(parts[1]);
            } else {
                JSONArray args = new JSONArray(parts.length > 2 ? parts[2] : "[]");
                Object target = parts[0].equals("service") ? FFSWellaZaSDK.getInstance().getService() : null;
                Class<?> cls = target != null ? target.getClass() : Class.forName(parts[0]);
                System.out.println("= " + call(cls, target, parts[1], args));
            }
            pause(300);
        }
    }

    private static void pause(long ms) throws Exception {
        final long end = System.currentTimeMillis() + ms;
        waitFor("the wait", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= end;
            }
        });
    }

    private static void press(String which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int button = which.equals("positive") ? DialogInterface.BUTTON_POSITIVE
                : which.equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
        dialog.getButton(button).performClick();
        idle();
    }

    private static Object call(Class<?> cls, Object target, String name, JSONArray args) throws Exception {
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length()) {
                Class<?>[] types = m.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(types[i], args, i);
                }
                m.setAccessible(true);
                Object result = m.invoke(target, values);
                if (result instanceof char[]) {
                    return new String((char[]) result);
                }
                return result instanceof int[] ? Arrays.toString((int[]) result) : result;
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + " with " + args.length() + " arguments");
    }

    private static Object convert(Class<?> type, JSONArray args, int i) throws Exception {
        if (type == int.class) return args.getInt(i);
        if (type == long.class) return args.getLong(i);
        if (type == float.class) return (float) args.getDouble(i);
        if (type == double.class) return args.getDouble(i);
        if (type == boolean.class) return args.getBoolean(i);
        if (type == int[].class) {
            JSONArray a = args.getJSONArray(i);
            int[] ints = new int[a.length()];
            for (int k = 0; k < ints.length; k++) {
                ints[k] = a.getInt(k);
            }
            return ints;
        }
        return args.isNull(i) ? null : args.get(i).toString();
    }
}
