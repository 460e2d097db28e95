/*
 * Wraps values in ANSI colour codes, blue for keys and green for values, with a reset after each;
 * construction installs the console stream wrapper.
 */
package com.rs.dv.util;

import org.fusesource.jansi.Ansi;
import org.fusesource.jansi.AnsiConsole;

public class JansiDecorator implements StringDecorator {

    public JansiDecorator() {
        AnsiConsole.systemInstall();
    }

    @Override
    public Object decorateKey(Object value) {
        return Ansi.ansi().fg(Ansi.Color.BLUE).a(value).reset();
    }

    @Override
    public Object decorateValue(Object value) {
        return Ansi.ansi().fg(Ansi.Color.GREEN).a(value).reset();
    }
}
