/*
 * Keeps a branch identifier's format id and its two byte arrays as private copies. The arrays are
 * cloned on construction and again on every getter call, so no caller can change the stored bytes.
 * Equality accepts any Xid with the same format id and the same byte contents.
 */
package com.rs.jdbc.dv;

import java.util.Arrays;

import javax.transaction.xa.Xid;

/**
 * A transaction branch identifier, as read back from the server by {@link DvXaResource#recover(int)}.
 */
public final class DvXid implements Xid {

    private final byte[] branchQualifier;
    private final int formatId;
    private final byte[] globalTransactionId;

    public DvXid(final int formatId, final byte[] globalTransactionId, final byte[] branchQualifier) {
        this.formatId = formatId;
        this.globalTransactionId = globalTransactionId.clone();
        this.branchQualifier = branchQualifier.clone();
    }

    @Override
    public boolean equals(final Object obj) {
        // Uses instanceof rather than a class check, so a DvXid can equal another Xid
        // implementation that holds the same values.
        if (!(obj instanceof Xid)) {
            return false;
        }
        final Xid other = (Xid) obj;
        return formatId == other.getFormatId() && Arrays.equals(globalTransactionId, other.getGlobalTransactionId())
                && Arrays.equals(branchQualifier, other.getBranchQualifier());
    }

    @Override
    public byte[] getBranchQualifier() {
        return branchQualifier.clone();
    }

    @Override
    public int getFormatId() {
        return formatId;
    }

    @Override
    public byte[] getGlobalTransactionId() {
        return globalTransactionId.clone();
    }

    @Override
    public int hashCode() {
        // Combines the three parts with the multiplier 31. For example, format id 1 with two empty
        // arrays gives 31*(31*1+1)+1 = 993, since Arrays.hashCode of an empty array is 1.
        return 31 * (31 * formatId + Arrays.hashCode(globalTransactionId)) + Arrays.hashCode(branchQualifier);
    }

    @Override
    public String toString() {
        return String.format("DvXid[formatId=%d, gtrid=%s, bqual=%s]", formatId, Arrays.toString(globalTransactionId), Arrays.toString(branchQualifier));
    }

}
