/*
 * Prints Java field declarations for the columns of zp_original_friend, mapping each Oracle column
 * type to a Java type and each column name to camel case via parseFieldName. The connection comes
 * from ConnectionDB.
 */
package com.zendenor.test;

import com.zendenor.common.dao.ConnectionDB;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class TestDBMetaData {
	 
	 
	
	public static void main(String[] args) {
		
		
		Connection conn = ConnectionDB.getConnection();
		try {
			conn.getMetaData();
			
			// rownum<=1 fetches at most one row; only the metadata is read.
			ResultSet rs = conn.prepareCall("select * from zp_original_friend where rownum<=1").executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			
			for(int j=1;j<=rsmd.getColumnCount();j++){
				if(rsmd.getColumnTypeName(j).equals("VARCHAR2")){
					System.out.print("private String");
				}else if(rsmd.getColumnTypeName(j).equals("NUMBER")){
					// A positive scale means decimals, e.g. NUMBER(10,2) has scale 2 and becomes
					// Float; NUMBER(10) becomes Long.
					if(rsmd.getScale(j)>0){
						System.out.print("private Float");
					}else{
						System.out.print("private Long");
					}
				}else if(rsmd.getColumnTypeName(j).equals("CHAR")){
					System.out.print("private Integer");
				}else if(rsmd.getColumnTypeName(j).equals("DATE")){
					System.out.print("private Date");
				}
				// Types not matched above print no type, leaving just the field name and
				// semicolon.
				String field = parseFieldName(rsmd.getColumnName(j));
				
				System.out.println(" "+field+";");
				
			}
			
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
	}
	
	public static String parseFieldName(String columnName){
		String field = columnName.toLowerCase();
		char[] chars = field.toCharArray();
		StringBuffer sb = new StringBuffer();
		boolean isSplit=false;
		for(int i=0;i<chars.length;i++){
			char c = chars[i];
			if(c!='_'){
				if(isSplit){
					sb.append(Character.toUpperCase(c));//首字母转大写
				}else{
					sb.append(c);
				}
				isSplit = false;
			}else{
				isSplit=true;
			}
		}
		return sb.toString();
	}
}
