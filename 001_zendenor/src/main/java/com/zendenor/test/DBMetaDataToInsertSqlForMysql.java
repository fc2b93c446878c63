/*
 * Prints a parameterized INSERT statement for one table, built from the column metadata of a
 * single-row query, in lower-case column order. getConnection opens the JDBC connection from
 * system properties with fallbacks, and parseFieldName turns an underscored column name into camel
 * case.
 */
package com.zendenor.test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class DBMetaDataToInsertSqlForMysql {


    public static Connection getConnection() {
        Connection con = null;
        try {
            Class.forName("oracle.jdbc.driver.OracleDriver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // Each of URL, user and password is read from a jdbc.* system property, falling back
            // to the built-in value; on SQLException the trace is printed and null is returned.
            con = DriverManager.getConnection(System.getProperty("jdbc.url", "jdbc:mysql://192.168.2.159:3306/zp-monitor?tinyInt1isBit=false"), System.getProperty("jdbc.username", "admin"), System.getProperty("jdbc.password", "<password>"));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return con;
    }


    public static void main(String[] args) {

        String table_name = "hardware_monitor";

        Connection conn = getConnection();
        try {

            // Only the column metadata is used, so limit 1 keeps the result to at most one row.
            ResultSet rs = conn.prepareCall("select * from " + table_name + " limit 1").executeQuery();
            ResultSetMetaData rsmd = rs.getMetaData();

            String sql = "insert into " + table_name + "(";
            String p = "";
            for (int j = 1; j <= rsmd.getColumnCount(); j++) {
                sql += rsmd.getColumnName(j).toLowerCase() + ",";
                p += "?,";
            }
            // Drops the trailing comma from both lists, e.g. columns id,name give "insert into
            // hardware_monitor(id,name) values(?,?)".
            sql = sql.substring(0, sql.length() - 1);
            p = p.substring(0, p.length() - 1);
            sql += ") values(" + p + ")";
            System.out.println(sql);

        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    public static String parseFieldName(String columnName) {
        String field = columnName.toLowerCase();
        char[] chars = field.toCharArray();
        StringBuffer sb = new StringBuffer();
        boolean isSplit = false;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c != '_') {
                if (isSplit) {
                    sb.append(Character.toUpperCase(c));// 首字母转大写
                } else {
                    sb.append(c);
                }
                isSplit = false;
            } else {
                isSplit = true;
            }
        }
        return sb.toString();
    }
}
