// Stand-in for the remote database server: gives a MapReduce client its own share of a query's
// rows, from the client number and count the driver sends in the HL body.
package com.rs.dv.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the remote database server: the MapReduce share of a query. A request with client
 * number n of a count c (HL bytes 842 and 843) gets row i (from 0) when i mod c is n - 1, so the
 * clients 1 to c together read every row exactly once. Client number 0 is no MapReduce client: it
 * gets all rows.
 */
final class MapReduceShare {

    private static final int CLIENT_NUMBER_OFFSET = 842;

    private static final int CLIENT_COUNT_OFFSET = 843;

    private MapReduceShare() {
    }

    /**
     * @param request the query request
     * @param resultSet the whole result
     * @return the result set itself, or one whose {@code next()} skips the rows of other clients
     * @throws SQLException if the client number is above the count
     */
    static ResultSet of(final Request request, final ResultSet resultSet) throws SQLException {
        final int number = request.bytes()[CLIENT_NUMBER_OFFSET] & 0xFF;
        final int count = request.bytes()[CLIENT_COUNT_OFFSET] & 0xFF;
        if (number == 0) {
            return resultSet;
        }
        if (number > count) {
            throw new SQLException("MapReduce client number " + number + " is not between 1 and the client count " + count + ".", "42815", 171);
        }
        final int[] row = { 0 };
        return (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[] { ResultSet.class }, (proxy, method, args) -> {
            try {
                if (!"next".equals(method.getName())) {
                    return method.invoke(resultSet, args);
                }
                while (resultSet.next()) {
                    if (row[0]++ % count == number - 1) {
                        return true;
                    }
                }
                return false;
            } catch (final InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }
}
