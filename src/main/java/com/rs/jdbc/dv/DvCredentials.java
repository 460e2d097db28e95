package com.rs.jdbc.dv;

import com.rs.dv.util.Strings;

import java.security.Principal;
import java.sql.SQLException;

/**
 * Principal whose name is the user name.
 */
public final class DvCredentials extends DvNamed implements Principal {

    private final char[] password;

    private final DvCredentials notCased;

    /**
     * Null user or password is rejected. When upperCasePassword is set, both user and password are
     * upper-cased in a locale-neutral way. The unchanged pair is kept as notCased.
     */
    static DvCredentials createDvCredentials(final String user, final String password, final boolean upperCasePassword) throws SQLException {
        Checker.checkNotNull("user", user);
        Checker.checkNotNull("password", password);
        final DvCredentials notCased = new DvCredentials(user, password.toCharArray(), null);
        final String serverUser = upperCasePassword ? Strings.toNeutralUpperCase(user) : user;
        final String serverPassword = upperCasePassword ? Strings.toNeutralUpperCase(password) : password;
        return new DvCredentials(serverUser, serverPassword.toCharArray(), notCased);
    }

    /**
     * Creates an instance.
     *
     * @param name
     *            name of credentials, usually the user name.
     * @param password
     *            the password, may be null.
     * @param notCased
     *            Credentials with the same name and password, but not altered with a case change.
     */
    private DvCredentials(final String name, final char[] password, final DvCredentials notCased) {
        super(name);
        this.password = password;
        this.notCased = notCased;
    }

    /**
     * Null for the unchanged credentials themselves.
     */
    public DvCredentials getNotUpperCased() {
        return notCased;
    }

    /**
     * Returns the stored array itself, so changes made by a caller change these credentials.
     */
    public char[] getPassword() {
        return password;
    }

    public String getUser() {
        return getName();
    }

    /**
     * Keeps both names but drops both passwords.
     */
    public DvCredentials safeCopy() {
        return new DvCredentials(getName(), null, notCased == null ? null : new DvCredentials(notCased.getName(), null, null));
    }

    @Override
    public String toString() {
        // Prints only the name, never the password.
        return super.toString() + "[name=" + getName() + "]";
    }

}
