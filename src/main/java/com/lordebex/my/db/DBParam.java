/*
 * Only the value can change after construction; a parameter of any direction but 1 keeps its value
 * through close, as the direction-0 one in StatementTest shows.
 */
package com.lordebex.my.db;

/**
 * A procedure parameter with its java.sql.Types code. Direction 1 marks an out parameter, whose
 * value ProcedureManager sets when it closes.
 */
public class DBParam {
	private Object value;
	private int sqlType;
	private int paramDirection;

	public DBParam(Object value, int sqlType, int paramDirection) {
		this.value = value;
		this.sqlType = sqlType;
		this.paramDirection = paramDirection;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public int getSqlType() {
		return sqlType;
	}

	public int getParamDirection() {
		return paramDirection;
	}
}
