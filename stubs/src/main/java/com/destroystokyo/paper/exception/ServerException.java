// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package com.destroystokyo.paper.exception;

/**
 * An exception the server caught, for example in a listener.
 */
public class ServerException extends Exception {
    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
