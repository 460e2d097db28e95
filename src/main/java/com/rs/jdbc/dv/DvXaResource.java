/*
 * Implements XAResource for one driver connection by sending each XA verb to the server as a
 * request buffer. start, end, prepare, commit, rollback and forget all go through execute, which
 * packs the operation, Xid and flags into a parameter buffer, traces it and sends it with the
 * connection's network timeout; the reply is not inspected, so success only means no IOException
 * or SQLException occurred. recover instead reads the reply as a result set and rebuilds Xids from
 * its rows. Timeout and isSameRM queries are answered locally without contacting the server.
 */
package com.rs.jdbc.dv;

import com.rs.jdbc.dv.cmbu.CmbuBufferFactory;
import com.rs.jdbc.dv.cmbu.CmbuBufferFactory.XaOperation;
import com.rs.jdbc.dv.cmbu.CmbuCharacterConversion;
import com.rs.jdbc.dv.cmbu.CmbuHlBuffer;
import com.rs.jdbc.dv.cmbu.CmbuHlParamsBuffer;
import com.rs.jdbc.dv.cmbu.CmbuHlResultSetBuffer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * XA resource implementation that provides support for distributed transactions.
 */
public class DvXaResource extends DvChildObject<DvConnection<?>> implements XAResource {

    private final DvConnection<?> conn;


    public DvXaResource(final DvConnection<?> parent) {
        super(parent);
        this.conn = parent;
    }

    @Override
    public void commit(final Xid xid, final boolean onePhase) throws XAException {
        final String method = traceEntry("commit(xid=%s, onePhase=%s)", xid, onePhase);
        // onePhase maps to TMONEPHASE; otherwise TMNOFLAGS is sent.
        execute("XACommit", XaOperation.COMMIT, xid, onePhase ? XAResource.TMONEPHASE : XAResource.TMNOFLAGS);
        traceExit(method);
    }

    @Override
    public void end(final Xid xid, final int flags) throws XAException {
        final String method = traceEntry("end(xid=%s, flags=0x%08x)", xid, flags);
        execute("XAEnd", XaOperation.END, xid, flags);
        traceExit(method);
    }

    /**
     * Forget a heuristically completed transaction branch
     */
    @Override
    public void forget(final Xid xid) throws XAException {
        final String method = traceEntry("forget(xid=%s)", xid);
        execute("XAForget", XaOperation.FORGET, xid, 0);
        traceExit(method);
    }

    @Override
    public int getTransactionTimeout() throws XAException {
        final String method = traceEntry("getTransactionTimeout()");
        // Always reports 0, with no server round trip.
        return traceExit(method, 0);
    }

    @Override
    public boolean isSameRM(final XAResource xares) throws XAException {
        final String method = traceEntry("isSameRM(xares=%s)", xares);
        // Always false, even when xares is this resource, so no two resources are reported as
        // sharing a resource manager.
        return traceExit(method, false);
    }

    @Override
    public int prepare(final Xid xid) throws XAException {
        final String method = traceEntry("prepare(xid=%s)", xid);
        execute("XAPrepare", XaOperation.PREPARE, xid, 0);
        // Returns XA_OK whenever the request succeeds; XA_RDONLY is never reported.
        return traceExit(method, XA_OK);
    }

    @Override
    public Xid[] recover(final int flag) throws XAException {
        final String method = traceEntry("recover(flag=0x%x)", flag);
        try {
            final CmbuHlBuffer buffer = CmbuBufferFactory.getFactory().createXaRecoverBuffer(CmbuCharacterConversion.valueOf(getPayloadCharset(), getParent().getDvDataSource()), 0);
            final ByteBuffer replyByteBuffer = conn.execute(buffer.getByteBuffer(), conn.getNetworkTimeout());
            final CmbuHlResultSetBuffer resultSetBuffer = CmbuHlResultSetBuffer.wrap(replyByteBuffer, CmbuCharacterConversion.valueOf(conn.getPayloadCharset(), conn.getDvDataSource()), conn.getServerCompressionType(), conn.doesServerHaveCcsid1208BugFix());
            // A forward-only, read-only statement is created only to own the result set built from
            // the reply buffer.
            final DvStatement dvStatement = new DvStatement(conn, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, 1, getPayloadCharset(), false);
            try (DvAbstractResultSet rs = new DvCmbuResultSet(dvStatement, resultSetBuffer, "xarecover", 0, 0, true);) {
                dvStatement.setResultSet(rs);
                final List<Xid> xids = new ArrayList<>();
                while (rs.next()) {
                    final byte[] bytes = rs.getBytes("DATA");
                    final int gtridLength = rs.getInt("GTRID_LENGTH");
                    final int bqualLength = rs.getInt("BQUAL_LENGTH");
                    // DATA holds the global transaction id followed by the branch qualifier: with
                    // GTRID_LENGTH 4 and BQUAL_LENGTH 2, bytes 0 to 3 form the gtrid and bytes 4
                    // to 5 the bqual.
                    final Xid xid = new DvXid(rs.getInt("FORMATID"), Arrays.copyOfRange(bytes, 0, gtridLength), Arrays.copyOfRange(bytes, gtridLength, gtridLength + bqualLength));
                    xids.add(xid);
                }
                // No rows give an empty array, not null.
                return traceExit(method, xids.toArray(new Xid[0]));
            }
        } catch (IOException | SQLException e) {
            throw throwing(new XAException(e.getMessage()));
        }
    }

    @Override
    public void rollback(final Xid xid) throws XAException {
        final String method = traceEntry("rollback(xid=%s)", xid);
        execute("XARollback", XaOperation.ROLLBACK, xid, 0);
        traceExit(method);
    }

    @Override
    public boolean setTransactionTimeout(final int seconds) throws XAException {
        final String method = traceEntry("setTransactionTimeout(seconds=%,d)", seconds);
        // Always false: the timeout is neither applied nor stored.
        return traceExit(method, false);
    }

    @Override
    public void start(final Xid xid, final int flags) throws XAException {
        final String method = traceEntry("start(xid=%s, flags=0x%08x)", xid, flags);
        execute("XAStart", XaOperation.START, xid, flags);
        traceExit(method);
    }

    private void execute(final String name, final XaOperation xaop, final Xid xid, final int flags) throws XAException {
        try {
            // The buffer is encoded with the connection's payload charset.
            final CmbuHlParamsBuffer params = CmbuBufferFactory.getFactory().createXaParamsBuffer(xaop, xid, flags, (short)0, CmbuCharacterConversion.valueOf(conn.getPayloadCharset(), conn.getDvDataSource()), 0);
            trace(DvMarkers.BUFFER_PARAM, params.getByteBuffer(), name);
            traceDescription(DvMarkers.BUFFER_DESCRIPTION, params, "%s " + name + ": ", getSimpleString());
            conn.execute(params.getByteBuffer(), conn.getNetworkTimeout());
        } catch (IOException | SQLException e) {
            // Any I/O or SQL failure becomes an XAException carrying the operation name, Xid and
            // flags.
            throw throwingXAException(e, "name=%s, xaop=%s, xid=%s, flags=0x%08x", name, xaop, xid, flags);
        }
    }

}
