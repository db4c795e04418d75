/*
 * Runs a stored procedure through a CallableStatement. The statement text is built as a JDBC call
 * escape with one placeholder per parameter, and each parameter is bound according to its runtime
 * class. DBParam entries with direction 1 are registered as out parameters. On close, their values
 * are read back into those same DBParam objects before the statement closes, so callers read
 * results from the array they passed in.
 */
package com.lordebex.my.db.base;

import com.lordebex.my.db.DBAException;
import com.lordebex.my.db.DBParam;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class ProcedureManager extends SQLManager {
	/**
	 * Element i binds to placeholder i+1 plus any interval, and DBParam elements also carry values
	 * back out.
	 */
	protected Object[] params;


	public ProcedureManager(Connection connection, String pName, Object[] params) {
		super(connection, pName);
		this.params = params;
	}
	
	public PreparedStatement getStatement() throws SQLException {
		// Built and bound once; later calls return the same statement without rebinding
		// parameters.
		if (statement == null) {
			if (sql == null || sql.trim().equalsIgnoreCase("")) {
				throw new DBAException("ProcedureName is null or empty!");
			}
			int paramCount = 0;
			if (params != null)
				paramCount = params.length;

			statement = connection.prepareCall(getProcedureFromat(sql,
					paramCount, false));
			this.SetParam((CallableStatement) statement, params, 0);
		}
		return statement;
	}
	
    protected void handleOutParams() throws SQLException {
		this.getOutParamValue((CallableStatement) statement, params, 0, 0);
	}
    
	public void close() throws SQLException {
		try {
			// Out values must be read before super.close closes the statement; the finally block
			// still closes it when reading fails.
			handleOutParams();
		} finally {
			super.close();
		}
	}

	protected void getOutParamValue(CallableStatement cs, Object[] params,
			int begin, int interval) throws SQLException {
		int paramCount = 0;
		if (params != null) {
			paramCount = params.length;
		}
		// Only exact DBParam instances are read back, because the class name is compared. With
		// interval 0, params[2] reads placeholder 3.
		for (int i = begin; i < paramCount; i++) {
			if (params[i].getClass().getName().equals(
					"com.lordebex.my.db.DBParam")) {
				DBParam dbp = (DBParam) params[i];
				if (dbp.getParamDirection() == 1) {
					dbp.setValue(cs.getObject(i + 1 + interval));
				}
			}
		}
	}

	protected void SetParam(CallableStatement cs, Object[] params, int interval)
			throws SQLException {
		int paramCount = 0;
		if (params != null) {
			paramCount = params.length;
		}
		for (int i = 0; i < paramCount; i++) {
			Object param = params[i];
			// With interval 1, params[0] binds to placeholder 2, which leaves placeholder 1 free
			// for a return value.
			int index = i + 1 + interval;
			// Plain nulls are refused. A null can be sent as a DBParam with no value, which binds
			// setNull with its SQL type.
			if (param == null) {
				throw new DBAException("null is invalid parameter value");
			} else {
				// Dispatch is on the exact class name, so subclasses of these types fall through
				// to setObject.
				String paramType = param.getClass().getName();
				if (paramType.equals("java.lang.Integer")) {
					cs.setInt(index, (Integer) param);
				} else if (paramType.equals("java.lang.Byte")) {
					cs.setByte(index, ((Byte) param).byteValue());
				} else if (paramType.equals("java.lang.Short")) {
					cs.setLong(index, ((Short) param).shortValue());
				} else if (paramType.equals("java.lang.Boolean")) {
					cs.setBoolean(index, ((Boolean) param).booleanValue());
				} else if (paramType.equals("java.lang.Long")) {
					cs.setLong(index, ((Long) param).longValue());
				} else if (paramType.equals("java.lang.String")) {
					cs.setString(index, param.toString());
				} else if (paramType.equals("[B")) {
					cs.setBytes(index, (byte[]) param);
				} else if (paramType.equals("java.lang.Float")) {
					cs.setFloat(index, ((Float) param).floatValue());
				} else if (paramType.equals("java.lang.Double")) {
					cs.setDouble(index, ((Double) param).doubleValue());
				} else if (paramType.equals("java.sql.Date")) {
					cs.setDate(index, (Date) param);
				} else if (paramType.equals("java.sql.Time")) {
					cs.setTime(index, (Time) param);
				} else if (paramType.equals("java.sql.Timestamp")) {
					cs.setTimestamp(index, (Timestamp) param);
				} else if (paramType.equals("com.lordebex.my.db.DBParam")) {
					DBParam op = (DBParam) param;
					// An out parameter that also has a value is both registered and bound, which
					// makes it in-out.
					if (op.getParamDirection() == 1) {
						cs.registerOutParameter(index, op.getSqlType());
						if (op.getValue() != null) {
							cs.setObject(index, op.getValue(), op.getSqlType());
						}
					} else {
						if (op.getValue() != null) {
							cs.setObject(index, op.getValue(), op.getSqlType());
						} else {
							cs.setNull(index, op.getSqlType());
						}
					}

				} else {
					cs.setObject(index, param);
				}
			}
		}
	}

	/**
	 * For example, name p with 2 parameters and no return value gives {call p(?,?) }, 0 parameters
	 * give {call p }, and returnValue true starts the text with {? = call.
	 */
	protected String getProcedureFromat(String procedureName, int ParamCount,
			boolean returnValue) {
		StringBuffer sb = new StringBuffer();
		if (returnValue)
			sb.append("{? = call ");
		else
			sb.append("{call ");
		sb.append(procedureName);
		for (int i = 0; i < ParamCount; i++) {
			if (i == 0) {
				sb.append("(");
			}
			sb.append("?");
			if (i == (ParamCount - 1))
				sb.append(")");
			else
				sb.append(",");
		}
		sb.append(" }");
		return sb.toString();
	}

}
