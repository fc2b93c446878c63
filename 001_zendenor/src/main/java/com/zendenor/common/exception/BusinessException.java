/*
 * An unchecked exception whose getMessage returns the text given to its constructor. The error
 * code keeps its default, since nothing shown assigns it.
 */
package com.zendenor.common.exception;

public class BusinessException extends RuntimeException {

	private static final long serialVersionUID = -808635276714382332L;

	private String errorCode = "UNKNOW_ERROR"; 

	public String getErrorCode() {
		return errorCode;
	}

	protected String[] errorArgs = null; 


	private String errorMessage = null;
	
	public BusinessException(String errorMessage)   { 
		this.errorMessage = errorMessage;
	} 
	
	@Override
	public String getMessage() {
	    return errorMessage;
	} 
	
	
}
