package com.melletix.k9.mail;

public class AuthenticationFailedException extends MessagingException {

    public AuthenticationFailedException(String message) {
        super(message);
    }
}
