/*
 * Null fails; otherwise the whole text must be one local part, an @, and a dotted domain.
 */
package com.melletix.k9;

import java.util.regex.Pattern;

public class EmailAddressValidator {

    private static final Pattern ADDRESS = Pattern.compile("^[^\\s@<>()\",;]+@[^\\s@<>()\",;]+\\.[^\\s@<>()\",;.]+$");

    public boolean isValidAddress(CharSequence text) {
        return null != text && ADDRESS.matcher(text).matches();
    }
}
