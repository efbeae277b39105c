package com.melletix.k9.mail;

import java.util.ArrayList;

/**
 * The parts of messages a fetch should fill in.
 */
public class FetchProfile extends ArrayList<FetchProfile.Item> {

    public enum Item {
        FLAGS,
        ENVELOPE,
        STRUCTURE,
        BODY
    }
}
