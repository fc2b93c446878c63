/*
 * Renders FreeMarker templates from WEB-INF/template into strings. The template folder is fixed
 * from Constants.appRootPath when the class is first loaded, so that path must already be set, as
 * the startup listener does.
 */
package com.zendenor.common.util;

import com.zendenor.common.Constants;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

/**
 * Freemarker静态化 FreeMarkTemplateUtil
 */
public class FreeMarkTemplateUtil {
	private static Configuration config=new Configuration();  
	private static String templatePath=Constants.appRootPath+"/WEB-INF/template";
	static{
		try {
			config.setDirectoryForTemplateLoading(new File(templatePath));
		} catch (IOException e) {
			e.printStackTrace();
		}  
	}
	public static String merge(String templateFileName,Map<String,Object> params){
		String result=null;
		StringWriter out = new StringWriter();
		try{
			// Templates are read as UTF-8. On an I/O or template error, the stack trace is printed
			// and null is returned.
			Template template = config.getTemplate(templateFileName,"UTF-8");
			template.process(params, out);
			result=out.getBuffer().toString();
		}catch(IOException e){
			e.printStackTrace();
		}catch(TemplateException e){
			e.printStackTrace();
		}finally{
			try {
				if(out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
}
