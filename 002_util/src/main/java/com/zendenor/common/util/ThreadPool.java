/*
 * Keeps one lazily created ThreadPoolExecutor in a static field for fire-and-forget tasks. The
 * pool keeps 5 core threads, grows to 300, lets extra threads idle for 300 seconds and queues up
 * to 300 tasks. When both the threads and the queue are full, CallerRunsPolicy runs the task on
 * the submitting thread. restartNow and test stop the current pool.
 */
package com.zendenor.common.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
	
	private static ThreadPoolExecutor threadPool=null;
	
	public static ThreadPoolExecutor getInstance()
	{
		if(threadPool==null)
		{
			threadPool = new ThreadPoolExecutor(5,300,300,
	                   TimeUnit.SECONDS,
	                   new ArrayBlockingQueue(300), 
	                   new ThreadPoolExecutor.CallerRunsPolicy());
		}
			
		return threadPool;
	}
	 
	
	public static void putTask(Runnable runnable)
	{
		getInstance().execute(runnable);
	}
	
	public static void restartNow()
	{
		// shutdownNow interrupts running tasks and drops queued ones before a fresh pool replaces
		// the field.
		getInstance().shutdownNow();
		threadPool = new ThreadPoolExecutor(5,300,300,
                   TimeUnit.SECONDS,
                   new ArrayBlockingQueue(300), 
                   new ThreadPoolExecutor.CallerRunsPolicy());
	}
	
	public static void test()
	{
		getInstance().getActiveCount();
		getInstance().getTaskCount();		
		getInstance().getCompletedTaskCount();
		getInstance().shutdownNow();
		// Clearing the field makes the next getInstance build a new pool.
		threadPool = null;
	}
	
    public static void main(String[] args) {
    	for(int i=0;i<1000;i++)
    	{
    	}
    }
}
