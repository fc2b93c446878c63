package com.zendenor.common.base;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.map.ListOrderedMap;
import org.apache.log4j.Logger;

/**
 * @ClassName: BaseController
 * @Description: 定义常用的工具方法
 */
public class BaseController {
	private static final Logger logger = Logger
	.getLogger(BaseController.class);
	/**
	 * 
	 * @Description: 统一返回的 map 结构,前台解析成如下结构：<br/>
	 * flag = true;<br/> data = [Object];<br/>
	 * @param @param flag 是否成功
	 * @param @param data 数据集合
	 * @return Map     
	 */
	protected Map<String,Object> parseReturnMap(boolean flag,Object data) {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("flag", flag);
		map.put("data", data);
		return map;
	}
	/**
	 * 
	 * @Description: 存储查询条件(最多保留 10 条,超出时移除最早的一条)
	 * @param @param key 保存的 key
	 * @param @param condition 条件
	 * @param @param request web请求
	 * @return void     
	 */
	protected void putCondition(String key,Object condition,HttpServletRequest request) {
		// The map lives in the session under "conditionMap". ListOrderedMap keeps insertion order,
		// so index 0 is always the oldest entry.
		@SuppressWarnings("unchecked")
		ListOrderedMap conditionMap = (ListOrderedMap)request.getSession().getAttribute("conditionMap");
		if(conditionMap == null){
			conditionMap = new ListOrderedMap();
		}
		// Caps the map at 10 entries: adding an 11th key evicts index 0 first.
		if(conditionMap.size() >= 10){
			conditionMap.remove(0);
		}
		conditionMap.put(key, condition);
		// This write-back is what stores a newly created map; without it the first condition would
		// never reach the session.
		request.getSession().setAttribute("conditionMap", conditionMap);
	}
	/**
	 * 
	 * @Description: 获取查询条件
	 * @param @param key
	 * @param @param request
	 * @param @return     
	 * @return Object     
	 */
	protected Object getCondition(String key,HttpServletRequest request) {
		@SuppressWarnings("unchecked")
		ListOrderedMap conditionMap = (ListOrderedMap)request.getSession().getAttribute("conditionMap");
		if(conditionMap == null){
			return null;
		}
		return conditionMap.get(key);
	}
	/**
	 * 配置文件
	 */
	private Properties p=null;
	public Properties getProperties(){
		// Loaded lazily from config.properties on the classpath, once per controller instance;
		// later calls reuse p. If an IOException occurs, this call returns null.
		if(p==null){
			p=new Properties();
			InputStream is = getClass().getClassLoader().getResourceAsStream("config.properties");
			try {
				p.load(is);
			} catch (IOException e) {
				logger.error("", e);
				return null;
			}
		}
		return p;
	}
	
}
