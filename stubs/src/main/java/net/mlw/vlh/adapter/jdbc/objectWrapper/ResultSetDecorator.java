// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.adapter.jdbc.objectWrapper;

import java.sql.*;

import net.mlw.vlh.adapter.util.ObjectValidator;

/**
 * A ResultSet that shows only the rows an {@link ObjectValidator} accepts: next, previous, first
 * and last skip the rows it refuses (it is given the underlying ResultSet positioned on the row),
 * and absolute and getRow count accepted rows only. Every other method, relative included, acts on
 * the underlying rows.
 */
@SuppressWarnings("deprecation")
public class ResultSetDecorator implements ResultSet {

  private final ResultSet result;

  private final ObjectValidator validator;

  public ResultSetDecorator(ResultSet result, ObjectValidator validator) {
    this.result = result;
    this.validator = validator;
  }

  public boolean next() throws SQLException {
    while (result.next()) {
      if (validator.isAcceptable(result)) {
        return true;
      }
    }
    return false;
  }

  public boolean previous() throws SQLException {
    while (result.previous()) {
      if (validator.isAcceptable(result)) {
        return true;
      }
    }
    return false;
  }

  public boolean first() throws SQLException {
    result.beforeFirst();
    return next();
  }

  public boolean last() throws SQLException {
    result.afterLast();
    return previous();
  }

  /** Moves to the row-th accepted row, counted from 1 (0: before the first). */
  public boolean absolute(int row) throws SQLException {
    result.beforeFirst();
    for (int i = 0; i < row; i++) {
      if (!next()) {
        return false;
      }
    }
    return row > 0;
  }

  /** @return the number of the current row among the accepted rows, 0 when on none */
  public int getRow() throws SQLException {
    int current = result.getRow();
    int row = 0;
    if (current > 0) {
      result.beforeFirst();
      while (result.getRow() < current && result.next()) {
        if (validator.isAcceptable(result)) {
          row++;
        }
      }
      result.absolute(current);
    }
    return row;
  }

  // Plain delegation below.

  public void afterLast() throws SQLException {
    result.afterLast();
  }
  public void beforeFirst() throws SQLException {
    result.beforeFirst();
  }
  public void cancelRowUpdates() throws SQLException {
    result.cancelRowUpdates();
  }
  public void clearWarnings() throws SQLException {
    result.clearWarnings();
  }
  public void close() throws SQLException {
    result.close();
  }
  public void deleteRow() throws SQLException {
    result.deleteRow();
  }
  public int findColumn(String a0) throws SQLException {
    return result.findColumn(a0);
  }
  public Array getArray(String a0) throws SQLException {
    return result.getArray(a0);
  }
  public Array getArray(int a0) throws SQLException {
    return result.getArray(a0);
  }
  public java.io.InputStream getAsciiStream(String a0) throws SQLException {
    return result.getAsciiStream(a0);
  }
  public java.io.InputStream getAsciiStream(int a0) throws SQLException {
    return result.getAsciiStream(a0);
  }
  public java.math.BigDecimal getBigDecimal(String a0, int a1) throws SQLException {
    return result.getBigDecimal(a0, a1);
  }
  public java.math.BigDecimal getBigDecimal(String a0) throws SQLException {
    return result.getBigDecimal(a0);
  }
  public java.math.BigDecimal getBigDecimal(int a0, int a1) throws SQLException {
    return result.getBigDecimal(a0, a1);
  }
  public java.math.BigDecimal getBigDecimal(int a0) throws SQLException {
    return result.getBigDecimal(a0);
  }
  public java.io.InputStream getBinaryStream(String a0) throws SQLException {
    return result.getBinaryStream(a0);
  }
  public java.io.InputStream getBinaryStream(int a0) throws SQLException {
    return result.getBinaryStream(a0);
  }
  public Blob getBlob(String a0) throws SQLException {
    return result.getBlob(a0);
  }
  public Blob getBlob(int a0) throws SQLException {
    return result.getBlob(a0);
  }
  public boolean getBoolean(String a0) throws SQLException {
    return result.getBoolean(a0);
  }
  public boolean getBoolean(int a0) throws SQLException {
    return result.getBoolean(a0);
  }
  public byte getByte(String a0) throws SQLException {
    return result.getByte(a0);
  }
  public byte getByte(int a0) throws SQLException {
    return result.getByte(a0);
  }
  public byte[] getBytes(String a0) throws SQLException {
    return result.getBytes(a0);
  }
  public byte[] getBytes(int a0) throws SQLException {
    return result.getBytes(a0);
  }
  public java.io.Reader getCharacterStream(String a0) throws SQLException {
    return result.getCharacterStream(a0);
  }
  public java.io.Reader getCharacterStream(int a0) throws SQLException {
    return result.getCharacterStream(a0);
  }
  public Clob getClob(String a0) throws SQLException {
    return result.getClob(a0);
  }
  public Clob getClob(int a0) throws SQLException {
    return result.getClob(a0);
  }
  public int getConcurrency() throws SQLException {
    return result.getConcurrency();
  }
  public String getCursorName() throws SQLException {
    return result.getCursorName();
  }
  public Date getDate(String a0, java.util.Calendar a1) throws SQLException {
    return result.getDate(a0, a1);
  }
  public Date getDate(String a0) throws SQLException {
    return result.getDate(a0);
  }
  public Date getDate(int a0, java.util.Calendar a1) throws SQLException {
    return result.getDate(a0, a1);
  }
  public Date getDate(int a0) throws SQLException {
    return result.getDate(a0);
  }
  public double getDouble(String a0) throws SQLException {
    return result.getDouble(a0);
  }
  public double getDouble(int a0) throws SQLException {
    return result.getDouble(a0);
  }
  public int getFetchDirection() throws SQLException {
    return result.getFetchDirection();
  }
  public int getFetchSize() throws SQLException {
    return result.getFetchSize();
  }
  public float getFloat(String a0) throws SQLException {
    return result.getFloat(a0);
  }
  public float getFloat(int a0) throws SQLException {
    return result.getFloat(a0);
  }
  public int getHoldability() throws SQLException {
    return result.getHoldability();
  }
  public int getInt(String a0) throws SQLException {
    return result.getInt(a0);
  }
  public int getInt(int a0) throws SQLException {
    return result.getInt(a0);
  }
  public long getLong(String a0) throws SQLException {
    return result.getLong(a0);
  }
  public long getLong(int a0) throws SQLException {
    return result.getLong(a0);
  }
  public ResultSetMetaData getMetaData() throws SQLException {
    return result.getMetaData();
  }
  public java.io.Reader getNCharacterStream(String a0) throws SQLException {
    return result.getNCharacterStream(a0);
  }
  public java.io.Reader getNCharacterStream(int a0) throws SQLException {
    return result.getNCharacterStream(a0);
  }
  public NClob getNClob(String a0) throws SQLException {
    return result.getNClob(a0);
  }
  public NClob getNClob(int a0) throws SQLException {
    return result.getNClob(a0);
  }
  public String getNString(String a0) throws SQLException {
    return result.getNString(a0);
  }
  public String getNString(int a0) throws SQLException {
    return result.getNString(a0);
  }
  public <T> T getObject(String a0, Class<T> a1) throws SQLException {
    return result.getObject(a0, a1);
  }
  public Object getObject(String a0, java.util.Map<String, Class<?>> a1) throws SQLException {
    return result.getObject(a0, a1);
  }
  public Object getObject(String a0) throws SQLException {
    return result.getObject(a0);
  }
  public <T> T getObject(int a0, Class<T> a1) throws SQLException {
    return result.getObject(a0, a1);
  }
  public Object getObject(int a0, java.util.Map<String, Class<?>> a1) throws SQLException {
    return result.getObject(a0, a1);
  }
  public Object getObject(int a0) throws SQLException {
    return result.getObject(a0);
  }
  public Ref getRef(String a0) throws SQLException {
    return result.getRef(a0);
  }
  public Ref getRef(int a0) throws SQLException {
    return result.getRef(a0);
  }
  public RowId getRowId(String a0) throws SQLException {
    return result.getRowId(a0);
  }
  public RowId getRowId(int a0) throws SQLException {
    return result.getRowId(a0);
  }
  public SQLXML getSQLXML(String a0) throws SQLException {
    return result.getSQLXML(a0);
  }
  public SQLXML getSQLXML(int a0) throws SQLException {
    return result.getSQLXML(a0);
  }
  public short getShort(String a0) throws SQLException {
    return result.getShort(a0);
  }
  public short getShort(int a0) throws SQLException {
    return result.getShort(a0);
  }
  public Statement getStatement() throws SQLException {
    return result.getStatement();
  }
  public String getString(String a0) throws SQLException {
    return result.getString(a0);
  }
  public String getString(int a0) throws SQLException {
    return result.getString(a0);
  }
  public Time getTime(String a0, java.util.Calendar a1) throws SQLException {
    return result.getTime(a0, a1);
  }
  public Time getTime(String a0) throws SQLException {
    return result.getTime(a0);
  }
  public Time getTime(int a0, java.util.Calendar a1) throws SQLException {
    return result.getTime(a0, a1);
  }
  public Time getTime(int a0) throws SQLException {
    return result.getTime(a0);
  }
  public Timestamp getTimestamp(String a0, java.util.Calendar a1) throws SQLException {
    return result.getTimestamp(a0, a1);
  }
  public Timestamp getTimestamp(String a0) throws SQLException {
    return result.getTimestamp(a0);
  }
  public Timestamp getTimestamp(int a0, java.util.Calendar a1) throws SQLException {
    return result.getTimestamp(a0, a1);
  }
  public Timestamp getTimestamp(int a0) throws SQLException {
    return result.getTimestamp(a0);
  }
  public int getType() throws SQLException {
    return result.getType();
  }
  public java.net.URL getURL(String a0) throws SQLException {
    return result.getURL(a0);
  }
  public java.net.URL getURL(int a0) throws SQLException {
    return result.getURL(a0);
  }
  public java.io.InputStream getUnicodeStream(String a0) throws SQLException {
    return result.getUnicodeStream(a0);
  }
  public java.io.InputStream getUnicodeStream(int a0) throws SQLException {
    return result.getUnicodeStream(a0);
  }
  public SQLWarning getWarnings() throws SQLException {
    return result.getWarnings();
  }
  public void insertRow() throws SQLException {
    result.insertRow();
  }
  public boolean isAfterLast() throws SQLException {
    return result.isAfterLast();
  }
  public boolean isBeforeFirst() throws SQLException {
    return result.isBeforeFirst();
  }
  public boolean isClosed() throws SQLException {
    return result.isClosed();
  }
  public boolean isFirst() throws SQLException {
    return result.isFirst();
  }
  public boolean isLast() throws SQLException {
    return result.isLast();
  }
  public boolean isWrapperFor(Class a0) throws SQLException {
    return result.isWrapperFor(a0);
  }
  public void moveToCurrentRow() throws SQLException {
    result.moveToCurrentRow();
  }
  public void moveToInsertRow() throws SQLException {
    result.moveToInsertRow();
  }
  public void refreshRow() throws SQLException {
    result.refreshRow();
  }
  public boolean relative(int a0) throws SQLException {
    return result.relative(a0);
  }
  public boolean rowDeleted() throws SQLException {
    return result.rowDeleted();
  }
  public boolean rowInserted() throws SQLException {
    return result.rowInserted();
  }
  public boolean rowUpdated() throws SQLException {
    return result.rowUpdated();
  }
  public void setFetchDirection(int a0) throws SQLException {
    result.setFetchDirection(a0);
  }
  public void setFetchSize(int a0) throws SQLException {
    result.setFetchSize(a0);
  }
  public <T> T unwrap(Class<T> a0) throws SQLException {
    return result.unwrap(a0);
  }
  public void updateArray(String a0, Array a1) throws SQLException {
    result.updateArray(a0, a1);
  }
  public void updateArray(int a0, Array a1) throws SQLException {
    result.updateArray(a0, a1);
  }
  public void updateAsciiStream(String a0, java.io.InputStream a1, int a2) throws SQLException {
    result.updateAsciiStream(a0, a1, a2);
  }
  public void updateAsciiStream(String a0, java.io.InputStream a1, long a2) throws SQLException {
    result.updateAsciiStream(a0, a1, a2);
  }
  public void updateAsciiStream(String a0, java.io.InputStream a1) throws SQLException {
    result.updateAsciiStream(a0, a1);
  }
  public void updateAsciiStream(int a0, java.io.InputStream a1, int a2) throws SQLException {
    result.updateAsciiStream(a0, a1, a2);
  }
  public void updateAsciiStream(int a0, java.io.InputStream a1, long a2) throws SQLException {
    result.updateAsciiStream(a0, a1, a2);
  }
  public void updateAsciiStream(int a0, java.io.InputStream a1) throws SQLException {
    result.updateAsciiStream(a0, a1);
  }
  public void updateBigDecimal(String a0, java.math.BigDecimal a1) throws SQLException {
    result.updateBigDecimal(a0, a1);
  }
  public void updateBigDecimal(int a0, java.math.BigDecimal a1) throws SQLException {
    result.updateBigDecimal(a0, a1);
  }
  public void updateBinaryStream(String a0, java.io.InputStream a1, int a2) throws SQLException {
    result.updateBinaryStream(a0, a1, a2);
  }
  public void updateBinaryStream(String a0, java.io.InputStream a1, long a2) throws SQLException {
    result.updateBinaryStream(a0, a1, a2);
  }
  public void updateBinaryStream(String a0, java.io.InputStream a1) throws SQLException {
    result.updateBinaryStream(a0, a1);
  }
  public void updateBinaryStream(int a0, java.io.InputStream a1, int a2) throws SQLException {
    result.updateBinaryStream(a0, a1, a2);
  }
  public void updateBinaryStream(int a0, java.io.InputStream a1, long a2) throws SQLException {
    result.updateBinaryStream(a0, a1, a2);
  }
  public void updateBinaryStream(int a0, java.io.InputStream a1) throws SQLException {
    result.updateBinaryStream(a0, a1);
  }
  public void updateBlob(String a0, java.io.InputStream a1, long a2) throws SQLException {
    result.updateBlob(a0, a1, a2);
  }
  public void updateBlob(String a0, java.io.InputStream a1) throws SQLException {
    result.updateBlob(a0, a1);
  }
  public void updateBlob(String a0, Blob a1) throws SQLException {
    result.updateBlob(a0, a1);
  }
  public void updateBlob(int a0, java.io.InputStream a1, long a2) throws SQLException {
    result.updateBlob(a0, a1, a2);
  }
  public void updateBlob(int a0, java.io.InputStream a1) throws SQLException {
    result.updateBlob(a0, a1);
  }
  public void updateBlob(int a0, Blob a1) throws SQLException {
    result.updateBlob(a0, a1);
  }
  public void updateBoolean(String a0, boolean a1) throws SQLException {
    result.updateBoolean(a0, a1);
  }
  public void updateBoolean(int a0, boolean a1) throws SQLException {
    result.updateBoolean(a0, a1);
  }
  public void updateByte(String a0, byte a1) throws SQLException {
    result.updateByte(a0, a1);
  }
  public void updateByte(int a0, byte a1) throws SQLException {
    result.updateByte(a0, a1);
  }
  public void updateBytes(String a0, byte[] a1) throws SQLException {
    result.updateBytes(a0, a1);
  }
  public void updateBytes(int a0, byte[] a1) throws SQLException {
    result.updateBytes(a0, a1);
  }
  public void updateCharacterStream(String a0, java.io.Reader a1, int a2) throws SQLException {
    result.updateCharacterStream(a0, a1, a2);
  }
  public void updateCharacterStream(String a0, java.io.Reader a1, long a2) throws SQLException {
    result.updateCharacterStream(a0, a1, a2);
  }
  public void updateCharacterStream(String a0, java.io.Reader a1) throws SQLException {
    result.updateCharacterStream(a0, a1);
  }
  public void updateCharacterStream(int a0, java.io.Reader a1, int a2) throws SQLException {
    result.updateCharacterStream(a0, a1, a2);
  }
  public void updateCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException {
    result.updateCharacterStream(a0, a1, a2);
  }
  public void updateCharacterStream(int a0, java.io.Reader a1) throws SQLException {
    result.updateCharacterStream(a0, a1);
  }
  public void updateClob(String a0, java.io.Reader a1, long a2) throws SQLException {
    result.updateClob(a0, a1, a2);
  }
  public void updateClob(String a0, java.io.Reader a1) throws SQLException {
    result.updateClob(a0, a1);
  }
  public void updateClob(String a0, Clob a1) throws SQLException {
    result.updateClob(a0, a1);
  }
  public void updateClob(int a0, java.io.Reader a1, long a2) throws SQLException {
    result.updateClob(a0, a1, a2);
  }
  public void updateClob(int a0, java.io.Reader a1) throws SQLException {
    result.updateClob(a0, a1);
  }
  public void updateClob(int a0, Clob a1) throws SQLException {
    result.updateClob(a0, a1);
  }
  public void updateDate(String a0, Date a1) throws SQLException {
    result.updateDate(a0, a1);
  }
  public void updateDate(int a0, Date a1) throws SQLException {
    result.updateDate(a0, a1);
  }
  public void updateDouble(String a0, double a1) throws SQLException {
    result.updateDouble(a0, a1);
  }
  public void updateDouble(int a0, double a1) throws SQLException {
    result.updateDouble(a0, a1);
  }
  public void updateFloat(String a0, float a1) throws SQLException {
    result.updateFloat(a0, a1);
  }
  public void updateFloat(int a0, float a1) throws SQLException {
    result.updateFloat(a0, a1);
  }
  public void updateInt(String a0, int a1) throws SQLException {
    result.updateInt(a0, a1);
  }
  public void updateInt(int a0, int a1) throws SQLException {
    result.updateInt(a0, a1);
  }
  public void updateLong(String a0, long a1) throws SQLException {
    result.updateLong(a0, a1);
  }
  public void updateLong(int a0, long a1) throws SQLException {
    result.updateLong(a0, a1);
  }
  public void updateNCharacterStream(String a0, java.io.Reader a1, long a2) throws SQLException {
    result.updateNCharacterStream(a0, a1, a2);
  }
  public void updateNCharacterStream(String a0, java.io.Reader a1) throws SQLException {
    result.updateNCharacterStream(a0, a1);
  }
  public void updateNCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException {
    result.updateNCharacterStream(a0, a1, a2);
  }
  public void updateNCharacterStream(int a0, java.io.Reader a1) throws SQLException {
    result.updateNCharacterStream(a0, a1);
  }
  public void updateNClob(String a0, java.io.Reader a1, long a2) throws SQLException {
    result.updateNClob(a0, a1, a2);
  }
  public void updateNClob(String a0, java.io.Reader a1) throws SQLException {
    result.updateNClob(a0, a1);
  }
  public void updateNClob(String a0, NClob a1) throws SQLException {
    result.updateNClob(a0, a1);
  }
  public void updateNClob(int a0, java.io.Reader a1, long a2) throws SQLException {
    result.updateNClob(a0, a1, a2);
  }
  public void updateNClob(int a0, java.io.Reader a1) throws SQLException {
    result.updateNClob(a0, a1);
  }
  public void updateNClob(int a0, NClob a1) throws SQLException {
    result.updateNClob(a0, a1);
  }
  public void updateNString(String a0, String a1) throws SQLException {
    result.updateNString(a0, a1);
  }
  public void updateNString(int a0, String a1) throws SQLException {
    result.updateNString(a0, a1);
  }
  public void updateNull(String a0) throws SQLException {
    result.updateNull(a0);
  }
  public void updateNull(int a0) throws SQLException {
    result.updateNull(a0);
  }
  public void updateObject(String a0, Object a1, int a2) throws SQLException {
    result.updateObject(a0, a1, a2);
  }
  public void updateObject(String a0, Object a1) throws SQLException {
    result.updateObject(a0, a1);
  }
  public void updateObject(int a0, Object a1, int a2) throws SQLException {
    result.updateObject(a0, a1, a2);
  }
  public void updateObject(int a0, Object a1) throws SQLException {
    result.updateObject(a0, a1);
  }
  public void updateRef(String a0, Ref a1) throws SQLException {
    result.updateRef(a0, a1);
  }
  public void updateRef(int a0, Ref a1) throws SQLException {
    result.updateRef(a0, a1);
  }
  public void updateRow() throws SQLException {
    result.updateRow();
  }
  public void updateRowId(String a0, RowId a1) throws SQLException {
    result.updateRowId(a0, a1);
  }
  public void updateRowId(int a0, RowId a1) throws SQLException {
    result.updateRowId(a0, a1);
  }
  public void updateSQLXML(String a0, SQLXML a1) throws SQLException {
    result.updateSQLXML(a0, a1);
  }
  public void updateSQLXML(int a0, SQLXML a1) throws SQLException {
    result.updateSQLXML(a0, a1);
  }
  public void updateShort(String a0, short a1) throws SQLException {
    result.updateShort(a0, a1);
  }
  public void updateShort(int a0, short a1) throws SQLException {
    result.updateShort(a0, a1);
  }
  public void updateString(String a0, String a1) throws SQLException {
    result.updateString(a0, a1);
  }
  public void updateString(int a0, String a1) throws SQLException {
    result.updateString(a0, a1);
  }
  public void updateTime(String a0, Time a1) throws SQLException {
    result.updateTime(a0, a1);
  }
  public void updateTime(int a0, Time a1) throws SQLException {
    result.updateTime(a0, a1);
  }
  public void updateTimestamp(String a0, Timestamp a1) throws SQLException {
    result.updateTimestamp(a0, a1);
  }
  public void updateTimestamp(int a0, Timestamp a1) throws SQLException {
    result.updateTimestamp(a0, a1);
  }
  public boolean wasNull() throws SQLException {
    return result.wasNull();
  }
}
