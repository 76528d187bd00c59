// Part of the stand-in for the game engine libgame (stubs/native/game.c): the engine stand-in
// hands each call that reaches it to record(), so the host example and the tests can read them.
package com.obterex.engine;

import java.util.ArrayList;
import java.util.List;

public class EngineCalls {
    private static final List<String> CALLS = new ArrayList<>();

    public static synchronized void record(String call) {
        CALLS.add(call);
    }

    public static synchronized List<String> all() {
        return new ArrayList<>(CALLS);
    }

    public static synchronized void clear() {
        CALLS.clear();
    }
}
