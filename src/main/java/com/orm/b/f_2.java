/*
 * Maps a Java field type to an SQLite column type name by testing it against a fixed sequence of
 * type checks.
 */
package com.orm.b;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import com.orm.SugarRecord;

public class f_2 {

    /**
     * Booleans, ints, longs and SugarRecord subclasses become INTEGER, and the date and calendar
     * types become INTEGER NULL. byte[] (binary name [B) becomes BLOB, float and double become
     * FLOAT, and String, char and BigDecimal become TEXT. A type that matches none of the branches
     * returns the initial value unchanged.
     */
    public static String a(Class<?> fieldType) {
        String sqlType = "";
        if (fieldType.equals(Boolean.class) || fieldType.equals(boolean.class)) {
            sqlType = "INTEGER";
        } else if (fieldType.equals(Integer.class) || fieldType.equals(int.class)) {
            sqlType = "INTEGER";
        } else if (fieldType.equals(Long.class) || fieldType.equals(long.class)) {
            sqlType = "INTEGER";
        } else if (!fieldType.isPrimitive() && SugarRecord.class.isAssignableFrom(fieldType)) {
            sqlType = "INTEGER";
        } else if (fieldType.equals(Date.class) || fieldType.equals(java.sql.Date.class) || fieldType.equals(Calendar.class)) {
            sqlType = "INTEGER NULL";
        } else if (fieldType.getName().equals("[B")) { // For array of bytes
            sqlType = "BLOB";
        } else if (fieldType.equals(Double.class) || fieldType.equals(double.class) ) {
            sqlType = "FLOAT";
        } else if (fieldType.equals(Float.class) || fieldType.equals(float.class)) {
            sqlType = "FLOAT";
        } else if (fieldType.equals(String.class) || fieldType.equals(char.class) || fieldType.equals(BigDecimal.class)) {
            sqlType = "TEXT";
        }
        return sqlType;

    }
}
