package com.rs.jdbc.dv;

/**
 * Transaction isolation values. Valid values include:
 * <ul>
 * <li>{@link #NONE}</li>
 * <li>{@link #READ_COMMITTED}</li>
 * <li>{@link #READ_UNCOMMITTED}</li>
 * <li>{@link #REPEATABLE_READ}</li>
 * <li>{@link #SERIALIZABLE}</li>
 * </ul>
 *
 */
public enum DvTransactionIsolation {
    
    /** Transactions are not supported. */
    NONE                (0),
    
    /** Dirty reads are prevented. Non-repeatable reads and phantom reads can occur. */
    READ_COMMITTED      (2),
    
    /** Permits all types of reads, including dirty, non-repeatable and phantom reads. */
    READ_UNCOMMITTED    (1),
    
    /** Prevents dirty and non-repeatable reads. Phantom reads can occur. */
    REPEATABLE_READ     (4),
    
    /** Disables concurrency. Dirty reads, non-repeatable reads and phantom reads are prevented. */
    SERIALIZABLE        (8);
    
    
    /**
     * The values equal the java.sql.Connection TRANSACTION_* constants. Declaration order differs
     * from numeric order, so ordinal() and compareTo do not follow getValue.
     */
    private final int value;

    
    private DvTransactionIsolation(final int value) {
        this.value = value;
    }


    /**
     * @return the numeric value that corresponds to this transaction isolation setting.
     */
    public int getValue() {
        return value;
    }

}
