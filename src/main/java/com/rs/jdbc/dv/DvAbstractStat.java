/*
 * Keeps a statistic's fixed name, which subclasses such as the compression totals print.
 */
package com.rs.jdbc.dv;

/**
 * A named statistic.
 */
abstract class DvAbstractStat {

    private final String name;

    DvAbstractStat(final String name) {
        this.name = name;
    }

    String getName() {
        return this.name;
    }

}
