/*
 * Hashes a password and prints the result. The password comes from the first argument, or from a
 * console prompt that does not echo when no argument is given. Empty input, and input that
 * CryptoUtils already sees as hashed, get a message instead of being hashed.
 */
package com.rs.dv.util;

public class PasswordHasher {

    public static void main(final String[] args) {
        final char[] clear;
        if (args.length == 0) {
            System.console().printf("Please provide a password: ");
            clear = System.console().readPassword();
        } else {
            clear = args[0].toCharArray();
        }
        if (clear.length == 0) {
            System.console().printf("No password provided.%n");
        } else if (CryptoUtils.isEncrypted(clear)) {
            System.console().printf("%s is already hashed.%n", String.valueOf(clear));
        } else {
            System.console().printf("hashed:%s%n", String.valueOf(CryptoUtils.encryptPasswordToChars(clear)));
        }
    }
}
