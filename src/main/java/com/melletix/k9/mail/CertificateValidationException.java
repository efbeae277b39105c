package com.melletix.k9.mail;

public class CertificateValidationException extends MessagingException {

    public CertificateValidationException(String message) {
        super(message);
    }
}
