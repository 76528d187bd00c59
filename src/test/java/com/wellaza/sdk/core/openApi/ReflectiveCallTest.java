/*
 * Tests the SDK's reflective calls into classes named at run time. Module is the target: every
 * call on it appends to the shared static calls list, so each assertion reads the entry its own
 * call added. The tests check four things: a channel with no support map refuses the service
 * windows; plain calls pick an overload by argument count; the supported-method forms need the
 * method mapped to that very class; and the Unity forms and ReflectUtil reach the same class.
 */
package com.wellaza.sdk.core.openApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wellaza.sdk.core.SdkTestBase;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import com.wellaza.sdk.core.util.ReflectUtil;
import com.wellaza.sdk.qihoocommon.DDProxy;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** ddOpenCallMethod / ddOpenRunSupportedMethod and their returning forms, with the support map. */
public class ReflectiveCallTest extends SdkTestBase {

    /** A module class the SDK reaches by name: public, with a public no-argument constructor. */
    public static class Module {
        /**
         * Static and shared by every instance, because getInstance builds a new Module on each
         * call; the test clears it before use.
         */
        static final List<String> calls = new ArrayList<String>();

        public void open() {
            calls.add("open");
        }

        public void open(String what) {
            calls.add("open " + what);
        }

        public String greet(String name) {
            return "hi " + name;
        }

        /** The static accessor that ReflectUtil goes through, as the optional push modules have it. */
        public static Module getInstance() {
            return new Module();
        }
    }

    private static final String MODULE = Module.class.getName();

    @Test
    public void serviceWindowsAreRefusedByThisChannelsEmptySupportMap() throws Exception {
        initSdk();
        assertFalse(sdk().ddOpenIsMethodSupported("showPrivacyWindow", "com.obterex.sdk.ObterexSdk"));
        // Captures stderr for the six calls below and restores it in finally; each refused call
        // adds one message.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            service().showPrivacyWindow();
            service().showUserServiceWindow();
            service().showUserCenter();
            service().showGuestLimitedWindow();
            service().showRealNameAutWindow(true);
            service().setGuid("guid-1");
            idle();
        } finally {
            System.setErr(err);
        }
        // split with limit -1 keeps trailing empty parts, so the number of pieces minus one equals
        // the number of times the message appears, even when it ends the output.
        assertEquals(6, printed.toString().split("method not support in DDSDK", -1).length - 1);
    }

    @Test
    public void supportMapDecidesWhatRunsAndCallsFindMethodsByArgumentCount() throws Exception {
        initSdk();
        DDSdk channel = new DDProxy();
        Module.calls.clear();

        // No extra argument selects open() and one selects open(String). A missing class adds
        // nothing and throws nothing, so the list holds exactly two entries.
        channel.ddOpenCallMethod("open", MODULE);
        channel.ddOpenCallMethod("open", MODULE, "shop");
        channel.ddOpenCallMethod("open", "com.example.Missing", "shop");
        assertEquals("[open, open shop]", Module.calls.toString());
        assertEquals("hi bo", channel.ddOpenCallMethodHasReturn("greet", MODULE, "bo"));
        // greet has no zero-argument form, so the returning call gives null.
        assertNull(channel.ddOpenCallMethodHasReturn("greet", MODULE));

        // Before mSupportMethods is set, the supported form throws NoSuchMethodException instead
        // of running.
        try {
            channel.ddOpenRunSupportedMethod("open", MODULE, "x");
            fail("ran without a support map");
        } catch (NoSuchMethodException expected) {
        }
        channel.mSupportMethods = new HashMap<String, String>();
        channel.mSupportMethods.put("open", "com.example.Other");
        channel.mSupportMethods.put("greet", MODULE);
        // open is mapped to another class, so the call on Module is refused even though Module has
        // open.
        try {
            channel.ddOpenRunSupportedMethodHasReturn("open", MODULE);
            fail("ran a method mapped to another class");
        } catch (NoSuchMethodException expected) {
        }
        channel.mSupportMethods.put("open", MODULE);
        channel.ddOpenRunSupportedMethod("open", MODULE, "farm");
        assertEquals("open farm", Module.calls.get(2));
        assertEquals("hi al", channel.ddOpenRunSupportedMethodHasReturn("greet", MODULE, "al"));

        // Unity's forms go to the game's channel, which supports nothing here.
        assertNull(DDSdkUnityWrapper.ddOpenMethodReturnStr("greet", MODULE, "al"));
        // The same name and class count as supported on this channel only because of the map set
        // above.
        assertFalse(DDSdkUnityWrapper.ddOpenIsMethodSupported("greet", MODULE));
        assertTrue(channel.ddOpenIsMethodSupported("greet", MODULE));

        // ReflectUtil: the accessor's object runs the overload that the classes select, with params.
        ReflectUtil.reflectWith(MODULE, "getInstance", "open", "Module", new Object[]{"barn"}, String.class);
        assertEquals("open barn", Module.calls.get(3));
        assertEquals("hi ed", ReflectUtil.reflectReturn(MODULE, "getInstance", "greet", "Module", new Object[]{"ed"}, String.class));
        ReflectUtil.reflectReturn(MODULE, "getInstance", "open", "Module", null);
        assertEquals("open", Module.calls.get(4));
    }
}
