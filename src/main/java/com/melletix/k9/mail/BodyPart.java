package com.melletix.k9.mail;

public abstract class BodyPart implements Part {
}
