/*
 * Prints a parameterized INSERT for the zp_original_friend table, taking column names from the
 * result-set metadata of an empty query. getConnection reads URL, user and password from jdbc.*
 * system properties with fallbacks and returns null if the connection fails; parseFieldName turns
 * an underscored name into camel case.
 */
package com.zendenor.test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class DBMetaDataToInsertSqlForOracle {


	public static Connection getConnection(){
    	 Connection con = null;
    		 try
	    	    {
	    	    	Class.forName("oracle.jdbc.driver.OracleDriver");
	    	    	 
	    	    } 
	    	    catch (ClassNotFoundException e)
	    	    {
	    	      e.printStackTrace();
	    	    }
	    	    
	    	    try {
					con = DriverManager.getConnection(System.getProperty("jdbc.url", "jdbc:oracle:thin:@(DESCRIPTION =(ADDRESS_LIST =(ADDRESS = (PROTOCOL = TCP)(HOST = 192.168.2.221)(PORT = 1521)))(SOURCE_ROUTE = yes)(CONNECT_DATA =(SERVICE_NAME = zpcrm)))"), System.getProperty("jdbc.username", "turbocrm4"), System.getProperty("jdbc.password", "<password>"));
				} catch (SQLException e) {
					e.printStackTrace();
				} 
				return con;
    }

	
	public static void main(String[] args) {
		
		
		Connection conn = getConnection();
		try {
			
			// rownum<1 matches no rows, but the metadata still lists every column.
			ResultSet rs = conn.prepareCall("select * from ZP_ORIGINAL_FRIEND where rownum<1").executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			
			String sql = "insert into zp_original_friend(";
			String p = "";
			for(int j=1;j<=rsmd.getColumnCount();j++){
				sql+= rsmd.getColumnName(j).toLowerCase()+",";
				p+="?,";
			}
			// Removes the last comma from each list before closing, so three columns give three
			// placeholders: values(?,?,?).
			sql = sql.substring(0, sql.length()-1);
			p=p.substring(0, p.length()-1);
			sql+=") values("+p+")";
			System.out.println(sql);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
	}
	
	public static String parseFieldName(String columnName){
		String field = columnName.toLowerCase();
		char[] chars = field.toCharArray();
		StringBuffer sb = new StringBuffer();
		boolean isSplit=false;
		// Underscores are dropped and the next letter is upper-cased, e.g. USER_NAME becomes
		// userName.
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
