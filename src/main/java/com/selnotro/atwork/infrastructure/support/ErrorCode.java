package com.selnotro.atwork.infrastructure.support;

/**
 * Error codes the server answers with, and the broadcast that carries a toast text to the UI.
 */
public class ErrorCode {

    /**
     * The discussion asked for does not exist (any more) on the server.
     */
    public static final int DISCUSSION_NOT_FOUND = 203001;

    /**
     * Action of the in-process broadcast whose receiver shows a toast.
     */
    public static final String TOAST_ACTION = "ACTION_SHOW_TOAST";

    /**
     * Extra of TOAST_ACTION holding the text to show.
     */
    public static final String TOAST_CONTENT = "TOAST_CONTENT";
}
