/*
 * Abstract Spring JDBC DAO that runs plain SQL queries, updates and stored procedures, and leaves
 * paged queries to subclasses. The query methods cast getJdbcTemplate() to MyJdbcTemplate. When
 * its isNEED_ENCODE() flag is set, String parameters (and, in some methods, the SQL text) are
 * converted from APP_ENCODE to DB_ENCODE on the way in, and String results are converted back from
 * DB_ENCODE to APP_ENCODE. Plain queries go through the JdbcTemplate. The three procedure methods
 * take a connection from getConnection(), bind parameters by position, and close the statement and
 * release the connection in finally blocks.
 */
package com.zendenor.common.dao.jdbc.support;

import com.zendenor.common.dao.SqlDao;
import com.zendenor.common.dao.jdbc.jdbctemplate.MyJdbcTemplate;
import com.zendenor.common.page.Page;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.core.simple.ParameterizedBeanPropertyRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;
import org.springframework.stereotype.Repository;
import org.springframework.util.Assert;

/**
 * @Title: JdbcSQLDAO
 */
@Repository
public abstract class JdbcSQLDAO extends SimpleJdbcDaoSupport implements SqlDao{
	/**
	 * Several methods log each statement as sql:[text] followed by the parameter array, e.g.
	 * {1,abc}.
	 */
	private static final Logger LOGGER = Logger
			.getLogger(JdbcSQLDAO.class);
	
	/**
	 * Calls a procedure that has only input parameters: each element of objects is bound in order
	 * to placeholder i+1, and nothing is read back. The SQL text is sent as given, but String
	 * parameters still pass through wrapperPrams.
	 */
	@Override
	public void excuteNoReturnProcedure(String sql, Object... objects)
			throws SQLException, Exception {
		LOGGER.info(new StringBuilder("sql:[").append(sql).append("]").append(ArrayUtils.toString(objects)).toString());
		CallableStatement stmt = null;
		java.sql.Connection conn = null;
		try {
			conn = this.getConnection();
			stmt = conn.prepareCall(sql);
			// Reassigned because wrapperPrams may return a new, converted array; the caller's
			// array is left untouched.
			objects = wrapperPrams(objects);
			for(int i=0;i<objects.length;i++){
				// java.util.Date values are wrapped as java.sql.Date with the same millisecond
				// value, so the driver binds them as an SQL DATE.
				if(objects[i] instanceof java.util.Date){
					stmt.setObject(i+1, new java.sql.Date(((java.util.Date)objects[i]).getTime()));
				}else {
					stmt.setObject(i+1, objects[i]);
				}
			}
			stmt.execute();
			return;
		} finally{
			// A failing close is only printed, so the connection below is still released through
			// releaseConnection, the counterpart of getConnection.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				stmt = null;
			}
			if (conn != null) {
				this.releaseConnection(conn);
			}
		}
	}
	
	/**
	 * Calls a procedure with output parameters. outParamIndex holds 0-based positions into
	 * objects; at those positions objects must hold an Integer java.sql.Types code, and all other
	 * elements are bound as inputs. Example: objects {"a", Types.VARCHAR} with outParamIndex {1}
	 * binds "a" to placeholder 1, registers placeholder 2 as VARCHAR and returns a one-element
	 * list.
	 */
	@Override
	public List excuteProcedure(String sql,int[] outParamIndex, Object... objects)
			throws SQLException, Exception {
		LOGGER.info(new StringBuilder("sql:[").append(sql).append("]").append(ArrayUtils.toString(objects)).toString());
		List list = new ArrayList();
		CallableStatement stmt = null;
		java.sql.Connection conn = null;
		// Lookup of out positions, keyed by 0-based position. A duplicate position is registered
		// once, but it is read once per occurrence below.
		Map map = new HashMap();
		for(int i = 0;i<outParamIndex.length;i++){
			map.put(outParamIndex[i], i);
		}
		try {
			conn = this.getConnection();
			stmt = conn.prepareCall(sql,ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);
			// Conversion runs before registration; the Integer type codes are not Strings, so they
			// pass through unchanged.
			objects = wrapperPrams(objects);
			for(int i=0;i<objects.length;i++){//objects 里面对应的返回类型
				if(map.get(i)!=null){
					stmt.registerOutParameter(i + 1, (Integer) objects[i]);
				}else {
					if(objects[i] instanceof java.util.Date){
						stmt.setObject(i+1, new java.sql.Date(((java.util.Date)objects[i]).getTime()));
					}else {
						stmt.setObject(i+1, objects[i]);
					}
				}
			}
			LOGGER.info("now will execute procedure!!!!!");
			stmt.execute();
			LOGGER.info("now execute procedure is done.");
			// The list follows the order of outParamIndex, not placeholder order: {3,1} yields the
			// values of placeholders 4 and then 2.
			for(int i = 0;i<outParamIndex.length;i++){
				//按返回参数的下标取出输出参数的值
				Object obj = stmt.getObject(outParamIndex[i] + 1);
				if(((MyJdbcTemplate)this.getJdbcTemplate()).isNEED_ENCODE()){//是否需要转换编码?
					if(obj instanceof String){
						String val = (String)obj;
						try {
							val = new String(val.getBytes(
									((MyJdbcTemplate)this.getJdbcTemplate()).getDB_ENCODE()),
									((MyJdbcTemplate)this.getJdbcTemplate()).getAPP_ENCODE());
						} catch (UnsupportedEncodingException e) {
							throw new Exception(e.getMessage());
						}
						list.add(val);
					}else {
						list.add(obj);
					}
				}else {
					list.add(obj);
				}
			}
			LOGGER.info("parse return list is done.");
			return list;
		} finally{
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				stmt = null;
			}
			if (conn != null) {
				this.releaseConnection(conn);
			}
		}
	}

	/**
	 * Calls a procedure that returns one cursor as an out parameter and copies it into a list with
	 * one Object[] per row. objects[cursorIndex] must hold the Integer SQL type code for the
	 * cursor; every other element is bound as an input. Unlike excuteProcedure, the SQL text
	 * itself is converted first when encoding is on.
	 */
	@Override
	public List excuteProcedureForCursor(String sql, int cursorIndex,
			Object... objects) throws SQLException, Exception {
		if(((MyJdbcTemplate)this.getJdbcTemplate()).isNEED_ENCODE()){
			sql = new String(sql.getBytes(
					((MyJdbcTemplate)this.getJdbcTemplate()).getAPP_ENCODE()), 
					((MyJdbcTemplate)this.getJdbcTemplate()).getDB_ENCODE());
		}
		List list = new ArrayList();
		ResultSet rs = null;
		CallableStatement stmt = null;
		Connection conn = null;
		try {
			conn = this.getConnection();
			stmt = conn.prepareCall(sql,ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);
			objects = wrapperPrams(objects);
			for(int i=0;i<objects.length;i++){//objects 里面对应的返回类型
				if(i == cursorIndex){
					//返回游标参数对应的位置(index),objects 中该位置为游标的 SQL 类型
					stmt.registerOutParameter(i + 1, (Integer) objects[i]);
				}else {
					if(objects[i] instanceof java.util.Date){
						stmt.setObject(i+1, new java.sql.Date(((java.util.Date)objects[i]).getTime()));
					}else {
						stmt.setObject(i+1, objects[i]);
					}
				}
			}
			stmt.execute();
			// The cursor is the out value at cursorIndex+1 and is cast to ResultSet; a null cursor
			// yields an empty list.
			rs = (ResultSet) stmt.getObject(cursorIndex + 1);
			if (rs != null && (!rs.isBeforeFirst() || !rs.isAfterLast())) {
				int columnCount = rs.getMetaData().getColumnCount();
				Object[] objs;
				while (rs.next()) {
					objs = new Object[columnCount];
					for (int i = 0; i < columnCount; i++) {
						// With encoding on, nullSafeGet converts Strings back to the app charset;
						// nulls and other types pass through unchanged.
						if(((MyJdbcTemplate)this.getJdbcTemplate()).isNEED_ENCODE()){
							objs[i] = nullSafeGet(rs, i+1);
						}else {
							objs[i] = rs.getObject(i + 1);
						}
					}
					list.add(objs);
				}
			}
			return list;
		} finally{
			// Resources are closed in reverse order: result set, statement, then the connection.
			// Close failures are only printed, so the later steps still run.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				rs = null;
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				stmt = null;
			}
			if (conn != null) {
				this.releaseConnection(conn);
			}
		}
	}

	/**
	 * Runs a data-changing statement and returns the affected-row count. The SQL is converted
	 * before logging, so the log shows the converted text.
	 */
	@Override
	public Integer executeSQL(String sql, Object... objects)
			throws SQLException, Exception {
		if(((MyJdbcTemplate)this.getJdbcTemplate()).isNEED_ENCODE()){
			sql = new String(sql.getBytes(
					((MyJdbcTemplate)this.getJdbcTemplate()).getAPP_ENCODE()), 
					((MyJdbcTemplate)this.getJdbcTemplate()).getDB_ENCODE());
		}
		LOGGER.info(new StringBuilder("sql:[").append(sql).append("]").append(ArrayUtils.toString(objects)).toString());
		return this.getJdbcTemplate().update(sql, wrapperPrams(objects));
	}

	/**
	 * Maps exactly one row to a new instance of c by matching column names to bean properties;
	 * queryForObject throws when the query returns zero rows or several. With encoding on, each
	 * String in a field declared directly on the bean's class is converted back through
	 * reflection, while inherited fields are not visited. An unsupported charset here is not
	 * caught and leaves the method.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T findUnique(String sql, Class c, Object... objects)
			throws SQLException, Exception {
		if(((MyJdbcTemplate)this.getJdbcTemplate()).isNEED_ENCODE()){
			sql = new String(sql.getBytes(
					((MyJdbcTemplate)this.getJdbcTemplate()).getAPP_ENCODE()), 
					((MyJdbcTemplate)this.getJdbcTemplate()).getDB_ENCODE());
		}
		Object obj =  this.getJdbcTemplate().queryForObject(sql, 
				ParameterizedBeanPropertyRowMapper.newInstance(c),wrapperPrams(objects));
		if(((MyJdbcTemplate)this.getJdbcTemplate()).isNEED_ENCODE()){
			Field[] fields = obj.getClass().getDeclaredFields();
			for(int j = 0;j<fields.length;j++){
				Field field = fields[j];
				Object result = null;
				try {
					field.setAccessible(true);
					result = field.get(obj);
					if(result instanceof String){
						String val = (String)result;
						val = new String(val.getBytes(
								((MyJdbcTemplate)this.getJdbcTemplate()).getDB_ENCODE()), 
								((MyJdbcTemplate)this.getJdbcTemplate()).getAPP_ENCODE());
						field.set(obj,val);
					}
				} catch (IllegalAccessException e) {
					logger.info("error wont' happen");
				}
			}
			return (T)obj;
		}else {
			return (T)obj;
		}
	}
	
	
	/**
	 * Returns the single row as a map from column name to value; queryForMap also throws unless
	 * exactly one row comes back.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Map findUnique(String sql, Object... objects) throws SQLException,
			Exception {
		if(((MyJdbcTemplate)this.getJdbcTemplate()).isNEED_ENCODE()){
			sql = new String(sql.getBytes(
					((MyJdbcTemplate)this.getJdbcTemplate()).getAPP_ENCODE()), 
					((MyJdbcTemplate)this.getJdbcTemplate()).getDB_ENCODE());
		}
		Map row = this.getJdbcTemplate().queryForMap(sql,wrapperPrams(objects));
		if(((MyJdbcTemplate)this.getJdbcTemplate()).isNEED_ENCODE()){
			Iterator<String> it = row.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				Object val = row.get(key);
				if(val instanceof String){
					try {
						val = new String(((String)val).getBytes(
								((MyJdbcTemplate)this.getJdbcTemplate()).getDB_ENCODE()), 
								((MyJdbcTemplate)this.getJdbcTemplate()).getAPP_ENCODE());
						// Replacing the value of an existing key is not a structural change, so
						// the keySet iterator stays valid.
						row.put(key, val);
					} catch (UnsupportedEncodingException e) {
						throw new Exception(e.getMessage());
					}
				}
			}
			return row;
		}else {
			return row;
		}
	}
	
	/**
	 * Paged queries are implemented by subclasses, which can build them from getTotalCount and
	 * getTotalPageCount.
	 */
	@Override
	public abstract Page  findBySQL(String sql, Integer pageNo,
			Object... objects) throws CannotGetJdbcConnectionException,
			SQLException, Exception;

	@Override
	public abstract Page findBySQL(Integer pageNo,
			Integer pageSize, String sql, Object... objects) throws CannotGetJdbcConnectionException,
			SQLException, Exception;

	/**
	 * Returns each row as a map from column name to value. The SQL is logged before conversion, so
	 * the log shows the application text. With encoding on, every String value in every row is
	 * converted back in place; a null or empty result is returned as it is.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List findListBySQL(String sql, Object... objects)
			throws CannotGetJdbcConnectionException, SQLException, Exception {
		LOGGER.info(new StringBuilder("sql:[").append(sql).append("]").append(ArrayUtils.toString(objects)).toString());
		if(((MyJdbcTemplate)this.getJdbcTemplate()).isNEED_ENCODE()){
			sql = new String(sql.getBytes(
					((MyJdbcTemplate)this.getJdbcTemplate()).getAPP_ENCODE()), 
					((MyJdbcTemplate)this.getJdbcTemplate()).getDB_ENCODE());
		}
		List<Map<String,Object>> list = this.getJdbcTemplate().queryForList(sql, wrapperPrams(objects));
		if(list != null && !list.isEmpty()){
			if(((MyJdbcTemplate)this.getJdbcTemplate()).isNEED_ENCODE()){
				sql = new String(sql.getBytes(
						((MyJdbcTemplate)this.getJdbcTemplate()).getAPP_ENCODE()), 
						((MyJdbcTemplate)this.getJdbcTemplate()).getDB_ENCODE());
				for (Map<String, Object> row : list) {
					Iterator<String> it = row.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						Object val = row.get(key);
						if(val instanceof String){
							try {
								val = new String(((String)val).getBytes(
										((MyJdbcTemplate)this.getJdbcTemplate()).getDB_ENCODE()), 
										((MyJdbcTemplate)this.getJdbcTemplate()).getAPP_ENCODE());
								row.put(key, val);
							} catch (UnsupportedEncodingException e) {
								throw new Exception(e.getMessage());
							}
						}
					}
				}
			}
			return list;
		}
		return list;
	}

	/**
	 * Maps each row to a new instance of c. With encoding on, each declared String-typed field
	 * with a non-blank value is read and written back through BeanUtils by field name. The bean
	 * therefore needs a getter and a setter named after the field; blank or null values are left
	 * alone.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List findListBySQL(String sql,Class c, Object... objects)
			throws CannotGetJdbcConnectionException, SQLException, Exception {
		LOGGER.info(new StringBuilder("sql:[").append(sql).append("]").append(ArrayUtils.toString(objects)).toString());
		if(((MyJdbcTemplate)this.getJdbcTemplate()).isNEED_ENCODE()){
			sql = new String(sql.getBytes(
					((MyJdbcTemplate)this.getJdbcTemplate()).getAPP_ENCODE()), 
					((MyJdbcTemplate)this.getJdbcTemplate()).getDB_ENCODE());
		}
		List list = this.getJdbcTemplate().query(sql, 
				ParameterizedBeanPropertyRowMapper.newInstance(c),wrapperPrams(objects));
		if(list != null  && !list.isEmpty()){
			if(((MyJdbcTemplate)this.getJdbcTemplate()).isNEED_ENCODE()){
				for (int i = 0; i < list.size(); i++) {
					Object o =  list.get(i);
					Field[] fields = o.getClass().getDeclaredFields();
					Object result = null;
					for(int j = 0;j<fields.length;j++){
						Field field = fields[j];
						try {
							if(field.getType().equals(String.class)){
								result = BeanUtils.getProperty(o,field.getName());
								if(StringUtils.isNotBlank((String)result)){
									String  val = (String) result;
									val = new String(val.getBytes(
											((MyJdbcTemplate)this.getJdbcTemplate()).getDB_ENCODE()), 
											((MyJdbcTemplate)this.getJdbcTemplate()).getAPP_ENCODE());
									BeanUtils.setProperty(o, fields[j].getName(), val);
								}
							}
						} catch (IllegalAccessException e) {
							logger.info("error wont' happen");
						}
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Prepares sql on the caller's connection and binds objects to placeholders 1..n: with
	 * nullSafeSet when encoding is on, with plain setObject otherwise. The caller owns the
	 * returned statement and must close it, and the SQL text is not converted here.
	 */
	protected PreparedStatement paserSQL(Connection connection,String sql,Object... objects) throws SQLException, Exception{
		PreparedStatement p = connection.prepareStatement(sql);
		if(((MyJdbcTemplate)this.getJdbcTemplate()).isNEED_ENCODE()){
			for(int i=0;i<(objects).length;i++){
				nullSafeSet(p, objects[i], i+1);
			}
			return p;
		}else {
			for(int i=0;i<(objects).length;i++){
				p.setObject(i+1, objects[i]);
			}
			return p;
		}
	}
	
	/**
	 * 得到检索的值
	 * 
	 * @param @param rs ResultSet 对象
	 * @param @param index 索引
	 * @param @return
	 * @param @throws SQLException
	 * @param @throws Exception     
	 * @return Object
	 */
	protected Object nullSafeGet(ResultSet rs,int index) throws SQLException,Exception{
		// Reads the 1-based column index. SQL NULL gives null; a String is re-read from DB_ENCODE
		// bytes as APP_ENCODE; any other type is returned unchanged.
		Object obj = rs.getObject(index);
    	if(obj == null){
    		return null;
    	}
    	if(obj instanceof String){
			String val = (String)obj;
			try {
				val = new String(val.getBytes(((MyJdbcTemplate)this.getJdbcTemplate()).getDB_ENCODE()), ((MyJdbcTemplate)this.getJdbcTemplate()).getAPP_ENCODE());
				return val;
			} catch (UnsupportedEncodingException e) {
				throw new Exception(e.getMessage());
			}
		}
    	return obj;
	}
	
	/**
	 * 将字符串参数转换为数据库编码
	 * 
	 * @param @param objs
	 * @param @return     
	 * @return Object[]
	 */
	protected Object[] wrapperPrams(Object[] objs){
		if(objs==null ||objs.length==0){
			return objs;
		}
		if(((MyJdbcTemplate)this.getJdbcTemplate()).isNEED_ENCODE()){
			// A new array is filled, so the caller's array is not changed; non-String values are
			// copied by reference.
			Object[] _objs = new Object[objs.length];
			for (int i = 0; i < objs.length; i++) {
				Object value = objs[i];
				if(value instanceof String){
					String val = (String)value;
					try {
						// The String is encoded to bytes with the app charset and read back as the
						// DB charset; the result methods apply the reverse conversion.
						val = new String(val.getBytes(((MyJdbcTemplate)this.getJdbcTemplate()).getAPP_ENCODE()), ((MyJdbcTemplate)this.getJdbcTemplate()).getDB_ENCODE());
					} catch(UnsupportedEncodingException e) {
						// On an unknown charset the error is only printed, and the original String
						// is used.
						e.printStackTrace();
					}
					_objs[i] = val;
				}else {
					_objs[i] = value;
				}	
			}
			return _objs;
		}else {
			return objs;
		}
	}
	
	/**
	 * 将value替换为指定的编码格式插入到数据库
	 * 
	 * @param @param st
	 * @param @param value
	 * @param @param index
	 * @param @throws SQLException     
	 * @return void
	 */
	protected void nullSafeSet(PreparedStatement st, Object value, int index) throws SQLException,Exception {   
        // A null is bound with setObject and no type; a String is converted to the DB charset and
        // bound explicitly as VARCHAR; any other value goes through setObject.
        if (value == null) {   // 如果为空的字段
        	st.setObject(index, value);   
        }else{   
        	if(value instanceof String){
    			String val = (String)value;
    			try {
    				val = new String(val.getBytes(((MyJdbcTemplate)this.getJdbcTemplate()).getAPP_ENCODE()), ((MyJdbcTemplate)this.getJdbcTemplate()).getDB_ENCODE());
    			} catch(UnsupportedEncodingException e) {
    				throw new Exception(e.getMessage());
    			}
    			st.setObject(index, val, Types.VARCHAR);
    		}else {
    			st.setObject(index, value);
    		}
        } 
    }

	@Override
	public long getTotalCount(String sql, Object... objects)
			throws CannotGetJdbcConnectionException, SQLException, Exception {
		
		// Counts the rows of any query by wrapping it as a derived table: "select id from a"
		// becomes " select count(*) from (select id from a) t". Only the parameters are converted,
		// not the SQL.
		String countString = getCountString(sql);
		LOGGER.info(new StringBuilder("sql:[").append(countString).append("]").append(ArrayUtils.toString(objects)).toString());
		return this.getJdbcTemplate().queryForLong(
				countString, wrapperPrams(objects));
	}
	
	/**
	 * Ceiling division: 25 rows at 10 per page give 2 plus 1 for the remainder, so 3; 20 rows give
	 * 2; 0 rows give 0. A pageSize of 0 throws ArithmeticException.
	 */
	protected long getTotalPageCount(long totalCount,int pageSize){
		if(totalCount%pageSize ==0){
			return totalCount/pageSize;
		}else {
			return totalCount/pageSize+1;
		}
	}
	
	/**
	 * 根据queryString查询的sql生成一个计算“结果集通过sql语句总共记录数”的sql
	 * 
	 * @param @param queryString
	 * @param @return     
	 * @return String
	 */
	private String getCountString(String queryString) {
		return new StringBuilder(" select count(*) from (")
				.append(queryString).append(") t").toString();
	}
	
	/**
     * 去除sql中的order by语句
     * @param sql
     * @return
     */
    public static String removeOrders(String sql){
        Assert.hasText(sql);
        // Matches "order", optional whitespace, "by", then everything to the end of the string,
        // case-insensitive. The first match therefore removes all the rest and the loop runs once:
        // "select * from t ORDER BY id" becomes "select * from t ".
        Pattern p = Pattern.compile("order\\s*by[\\w|\\W|\\s|\\S]*",Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while(m.find()){
           m.appendReplacement(sb,"");
        }
        m.appendTail(sb);
        return sb.toString();
    }
    
    /**
     * 去除sql中第一个from之前的部分
     * 
     * @param @param sql
     * @param @return     
     * @return String
     */
    public static String removeSelect(String sql){
        Assert.hasText(sql);
        // Finds the first "from" in any case on a lower-cased copy but cuts the original, so
        // "SELECT a FROM t" gives "FROM t"; an earlier word containing "from" would match first.
        int beginPos = sql.toLowerCase().indexOf("from");
        Assert.isTrue(beginPos != -1, " hql : " + sql
              + " must has a keyword 'from'");
        return sql.substring(beginPos);
     }
    
    /**
     * 判断sql中是否含有group by
     * 
     * @param @param countQueryString
     * @param @return     
     * @return boolean
     */
    public boolean hasGroupBy(String countQueryString){
        // True when "group", optional whitespace and "by" appear anywhere, case-insensitive; the
        // trailing part of the pattern does not affect the result.
        Pattern p = Pattern.compile("group\\s*by[\\w|\\W|\\s|\\S]*",Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(countQueryString);
        if(m.find())
              return true;
        return false;
    }
    
}
