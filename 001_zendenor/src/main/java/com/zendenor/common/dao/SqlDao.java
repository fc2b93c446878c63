package com.zendenor.common.dao;

import com.zendenor.common.page.Page;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;

/**
 * @Title: SqlDao
 */
public interface SqlDao {
	/**
	 * 
	* @Title: findListBySQL 
	* @Description: 不带分页的List查询语句
	* @param @param sql
	* @param @param objects
	* @param @return
	* @param @throws SQLException
	* @param @throws Exception      
	* @return List
	 */
	public List findListBySQL(String sql,Object... objects) throws SQLException,Exception;
	
	/**
	 * 
	* @Title: findListBySQL 
	* @Description: 不带分页的自定义class查询
	* @param @param sql
	* @param @param c
	* @param @param objects
	* @param @return
	* @param @throws SQLException
	* @param @throws Exception      
	* @return List
	 */
	public List findListBySQL(String sql, Class c,Object... objects) throws CannotGetJdbcConnectionException,SQLException,Exception;
	
	/**
	 * @Description: 分页查询,返回分页<Map>
	 * @param @param sql 待执行 sql语句
	 * @param @param pageNo 当前页码
	 * @param @param objects 待执行 sql参数
	 * @param @return     
	 * @return Page     
	 * @throws CannotGetJdbcConnectionException
	 * @throws SQLException
	 * @throws Exception
	 */
	public Page findBySQL(String sql, Integer pageNo,Object... objects) throws CannotGetJdbcConnectionException,SQLException,Exception;
	/**
	 * 
	* @Title: findBySQL
	* @Description: 自定义 class分页查询
	* @param @param sql
	* @param @param c
	* @param @param pageNo
	* @param @param objects
	* @param @return      
	* @return Page
	 */
	public <T> Page<T> findBySQL(String sql, Class c,Integer pageNo,Object... objects) throws CannotGetJdbcConnectionException,SQLException,Exception;
	
	/**
	 * 
	* @Title: findBySQL 
	* @Description: 指定页码和每页条数的分页查询
	* @param @param pageNo
	* @param @param pageSize
	* @param @param sql
	* @param @param objects
	* @param @return
	* @param @throws CannotGetJdbcConnectionException
	* @param @throws SQLException
	* @param @throws Exception      
	* @return Page
	 */
	public Page findBySQL(Integer pageNo,Integer pageSize,String sql, Object... objects) throws CannotGetJdbcConnectionException,SQLException,Exception;
	/**
	 * 自定义 class分页查询
	 * 
	 * @param @param sql 待执行 sql语句
	 * @param @param pageNo 当前页码
	 * @param @param pageSize 每页条数
	 * @param @param c 反射类
	 * @param @param objects 待执行 sql参数
	 * @param @return     
	 * @return Page     
	 * @throws CannotGetJdbcConnectionException
	 * @throws SQLException
	 * @throws Exception
	 */
	public <T> Page<T> findBySQL(String sql, Integer pageNo,Integer pageSize,Class c,Object... objects)throws CannotGetJdbcConnectionException,SQLException,Exception;
	
	/**
	 * 
	 * @Description: 执行 sql 语句
	 * @param @param sql
	 * @param @param objects
	 * @param @return     
	 * @return Integer     
	 * @throws SQLException
	 */
	public Integer executeSQL(String sql, Object... objects) throws SQLException,Exception;
	
	/**
	 * 执行返回游标的存储过程
	 * 
	 * @param @param sql
	 * @param @param cursorIndex 游标参数的 index
	 * @param @param objects
	 * @param @return     
	 * @return List     
	 * @throws SQLException
	 */
	public List excuteProcedureForCursor(String sql, int cursorIndex, Object... objects) throws SQLException,Exception;
	
	/**
	 * 执行存储过程
	 * 
	 * @param sql
	 * @param outParamIndex 返回参数的 index
	 * @param objects
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public List excuteProcedure(String sql,int[] outParamIndex,Object... objects) throws SQLException,Exception;
	/**
	 * 执行无返回值存储过程
	 * 
	 * @Description: 执行无返回值存储过程
	 * @param @param sql
	 * @param @param objects
	 * @param @throws SQLException      
	 * @return void
	 */
	public void excuteNoReturnProcedure(String sql,Object... objects) throws SQLException,Exception;
	/**
	 * @Description: 根据自定义 javabean 查询
	 * @param @param sql 待执行 sql语句
	 * @param @param c javabean 反射类
	 * @param @param objects 参数
	 * @param @return     
	 * @return T     
	 * @throws SQLException
	 * @throws Exception
	 */
	public <T> T findUnique(String sql,Class c,Object... objects) throws SQLException,Exception;
	/**
	 * @Description: 根据 sql 查询,返回 Map
	 * @param @param sql 待执行 sql语句
	 * @param @param objects 参数
	 * @param @return     
	 * @return Map     
	 * @throws SQLException
	 * @throws Exception
	 */
	public Map findUnique(String sql,Object... objects) throws SQLException,Exception;
	
	/**
	 * Returns the number of rows sql would return, bound with the same positional parameters.
	 * JdbcSQLDAO counts by wrapping sql whole as a derived table.
	 */
	public long getTotalCount(String sql,Object... objects)throws CannotGetJdbcConnectionException,SQLException,Exception;

	/**
	 * Builds the database-specific paged form of sql. JdbcSQLDAO does not implement it and stays
	 * abstract, so each concrete subclass supplies the dialect.
	 */
	public String getPageSQL(String sql, int pageNo, int pageSize);
	
	/**
	 * Runs sql once per batch row. pss supplies the row count and sets the parameters for each
	 * row. The result holds one update count per row, in batch order.
	 */
	public int[] batchUpdate(String sql, final BatchPreparedStatementSetter pss);
}
