package com.wellaza.sdk.core.collection.exception;

/**
 * Thrown when a core BI event is sent before the game server was entered. Unchecked, because it
 * leaves BiTraceManager methods that declare nothing.
 */
public class GameServerNotInException extends RuntimeException {

    public GameServerNotInException() {
        super("BI core event sent before gameServerIn");
    }
}
