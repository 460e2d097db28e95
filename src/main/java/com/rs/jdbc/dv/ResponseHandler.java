/*
 * Callback that receives response content as a ByteBuffer and may fail with SQLException.
 */
package com.rs.jdbc.dv;

import java.nio.ByteBuffer;
import java.sql.SQLException;

interface ResponseHandler {
  public void received(ByteBuffer content) throws SQLException;
}
