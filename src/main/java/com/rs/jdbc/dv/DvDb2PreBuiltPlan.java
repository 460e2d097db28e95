package com.rs.jdbc.dv;

/**
 * This class directly maps DB2 Prepared SQL plan to Transaction isolation.
 */
public enum DvDb2PreBuiltPlan {

    /**
     * The plans follow the same DB2-to-JDBC mapping as DvDb2TransactionIsolation: the R plan is
     * SERIALIZABLE and the S plan is REPEATABLE_READ.
     */
    SDBC1010(DvTransactionIsolation.READ_COMMITTED),
    SDBR1010(DvTransactionIsolation.SERIALIZABLE),
    SDBS1010(DvTransactionIsolation.REPEATABLE_READ),
    SDBU1010(DvTransactionIsolation.READ_UNCOMMITTED),
    ;

    private final DvTransactionIsolation isolationLevel;

    DvDb2PreBuiltPlan(DvTransactionIsolation isolationLevel) {
        this.isolationLevel = isolationLevel;
    }

    /**
     * 
     * @return The {@code int} transaction isolation level value represented by this {@code DvDb2PreBuiltPlan}.
     */
    public int getIsolationLevel() {
        // This is the int constant of the matching DvTransactionIsolation, suitable for JDBC APIs
        // that take an int.
        return isolationLevel.getValue();
    }
    
    /**
     * 
     * @return The {@code DvTransactionIsolation} transaction isolation level represented by this {@code DvDb2PreBuiltPlan}.
     */
    public DvTransactionIsolation getDvTransactionIsolation() {
        return isolationLevel;
    }
    
}
