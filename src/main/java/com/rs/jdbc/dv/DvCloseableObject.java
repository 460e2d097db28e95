package com.rs.jdbc.dv;

import com.rs.dv.Sql92States;
import com.rs.dv.util.SQLWarningFactory;

import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * An object that can be closed such as a connection or {@link Statement}.
 */
public abstract class DvCloseableObject<P extends DvChildObject<?>>
		extends DvChildObject<P> implements DvFastWarningCopy
{

	/**
	 * \brief The worker field closed.
	 * <p> This field is volatile for thread visibility.</p>
	 */
	private volatile boolean closed;

	/**
	 * Creates a new closeable object with the given parent.
	 * 
	 * @param parent
	 *            the given parent.
	 * @param id
	 *            optional identifiers
	 */
	public DvCloseableObject(final P parent, final Object... id)
	{
		super(parent, id);
	}

	/**
	 * \brief The warnings collected on this object.
	 */
	private final Collection<DvFastWarningCopy.Warning> sqlWarningList = new ConcurrentLinkedQueue<>();

	/**
	 * Creates a new closeable object with the given parent.
	 * 
	 * @param dvObject
	 *            the parent object to set.
	 */
	public DvCloseableObject(P dvObject)
	{
		super(dvObject);
	}

	/**
	 * \brief Add a warning to the warning list.
	 * 
	 * @param message
	 * @param sqlState
	 * @param sqlCode
	 */
	protected void addSQLWarning(final String message, final String sqlState, final int sqlCode)
	{

		// The concurrent queue keeps insertion order, and that order becomes the order of the
		// warning chain.
		sqlWarningList.add(new DvFastWarningCopy.Warning(message, sqlState, sqlCode));
	}

	/**
	 * \brief Check is this {@link DvCloseableObject} is still open to access.
	 *        Otherwise throw an exception.
	 * 
	 * @exception SQLException
	 *                if closed.
	 */
	protected void checkOpen() throws SQLException
	{
		// The message includes this object's string form.
		if (closed)
			throw throwing(DvClosedResourceException.format("%s is closed: %s", getClass().getSimpleName(), this));
	}

	/**
	 * <p>
	 * 	This method has the same functionality as {@link #checkOpen()},
	 * but throws a different exception type ({@link SQLClientInfoException}),
	 * because the method {@code Connection#setClientInfo} has a different
	 * exception declaration than the other methods.
	 * </p>
	 * 
	 * @throws SQLClientInfoException
	 * if closed.
	 * 
	 */
	protected void checkOpenClientInfo() throws SQLClientInfoException
	{
		// No message is given; only the exception type distinguishes it.
		if (closed)
			throw throwing(new SQLClientInfoException());
	}
	
	/**
	 * \brief Clears all warnings reported on this object.
	 * <p>
	 * After a call to this method, the method <code>getWarnings</code> returns
	 * <code>null</code> until a new warning is reported for this object.
	 * </p>
	 */
	public void clearWarnings() throws SQLException
	{
		String method=traceEntry("clearWarnings()");
		// If this throws, traceExit is skipped.
		checkOpen();
		clearWarnings0();
		traceExit(method);
	}

	/**
	 * \brief Implementation of {@link #clearWarnings()} without log
	 * output and without the open check.
	 */
	protected void clearWarnings0() throws SQLException
	{
		sqlWarningList.clear();
	}

	/**
	 * \brief Overridden closing strategy.
	 * <p>
	 * Call {@link #closeImpl()} only if this object is not already closed.
	 * </p>
	 * 
	 * @exception SQLException
	 */
	public void close() throws SQLException
	{
		
		String method=traceEntry("close()");
		// A second close does nothing.
		if (!isClosed())
		{
			debug(DvMarkers.CLOSE, "Closing object %s", getSimpleString());
			// Marked closed before closeImpl, so a close re-entered from closeImpl returns at once
			// and the object stays closed even if closeImpl throws.
			markClosed();
			closeImpl();
		}
		traceExit(method);
	}

	/**
	 * \brief Do the impl working to close this object and all references.
	 * 
	 * @exception SQLException
	 */
	protected abstract void closeImpl() throws SQLException;

	@Override protected void describeFields(final StringBuilder output) throws SQLException
	{

		super.describeFields(output);
		describeInstanceVariable(output, "closed", closed);
	}

	/**
	 * @see com.rs.jdbc.dv.DvFastWarningCopy#getWarningsList()
	 */
	@Override public Collection<DvFastWarningCopy.Warning> getWarningsList()
	{

		return sqlWarningList;
	}

	/**
	 * \brief Copies the warnings of the given statement into this object's
	 *        warning list.
	 * 
	 * @param stmt
	 * @exception SQLException
	 */
	protected void copyWarnings(final Statement stmt) throws SQLException
	{

		// The assert fires only with assertions enabled; otherwise the mismatch is logged and
		// nothing is copied.
		assert stmt instanceof DvFastWarningCopy;
		if (!(stmt instanceof DvFastWarningCopy))
		{
			error("stmt instanceof DvFastWarningCopy failed");
			return;
		}
		// Appends; warnings already on this object are kept.
		getWarningsList().addAll(((DvFastWarningCopy)stmt).getWarningsList());
	}

	/**
	 * \brief Returns the first warning reported on this object.
	 * <p>
	 * Subsequent warnings are chained to it. This method may not be called on
	 * a closed object; doing so will cause an <code>SQLException</code> to be
	 * thrown.
	 * </p>
	 * 
	 * @return first <code>SQLWarning</code> or <code>null</code>
	 * 
	 * @exception SQLException
	 */
	public SQLWarning getWarnings() throws SQLException
	{
		String method=traceEntry("getWarnings()");
		checkOpen();
		SQLWarning result=getWarnings0();
		traceExit(method, result);
		return result;
	}

	/**
	 * \brief convenient method to create correct SQLWarning object with fix
	 *        format content.
	 * 
	 * @param message
	 * @param sqlState
	 * @param sqlCode
	 *
	 * @return a SQLWarning object
	 */
	private SQLWarning createSQLWarning(String message, String sqlState, int sqlCode)
	{
		String sqlStateMsg=Sql92States.getDefault().getMessage(sqlState);
		// Gives "msg: [state] state text", with a fixed fallback when the state has no message.
		String actualMessage=String.format("%s: [%s] %s", message, sqlState,
				sqlStateMsg==null?"(no SQL state message defined)":sqlStateMsg);
		return SQLWarningFactory.create(actualMessage, sqlState, sqlCode);
	}

	/**
	 * \brief Implementation of {@link #getWarnings()} without checkOpen()
	 * 
	 * @see #getWarnings()
	 * 
	 * @return null or a SQLWarning
	 */
	private SQLWarning getWarnings0()
	{
		SQLWarning ret=null;

		for (DvFastWarningCopy.Warning wr : sqlWarningList)
		{

			// SQLWarning objects are built fresh on each call, so callers never share a chain.
			SQLWarning warn=createSQLWarning(wr.message, wr.sqlState, wr.sqlCode);

			if (ret==null)
			{
				ret=warn;

			}
			else
			{

				// setNextWarning appends to the end of the chain, so chain order matches queue
				// order.
				ret.setNextWarning(warn);

			}
		}
		return ret;
	}

	/**
	 * \brief Retrieves whether this object has been closed.
	 * 
	 * @return <code>true</code> if the object is closed;
	 *         <code>false</code> if it is still open
	 */
	public boolean isClosed()
	{
		return closed;
	}

	/**
	 * \brief Mark this object closed.
	 */
	protected void markClosed()
	{
		// The field is volatile, so other threads see the change.
		closed=true;
	}

	/**
	 * \brief Mark this object not closed. This goes against the JDBC semantics
	 * of isClosed, so should only be used with internal DV code.
	 */
	protected void markOpen()
	{
		closed=false;
	}

}
