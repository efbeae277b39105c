package com.selnotro.atwork.infrastructure.model.app;

/**
 * An app the client provides itself (the mail client); a tap is handled inside the app.
 */
public class LocalApp extends App {

    public LocalApp() {
    }
}
