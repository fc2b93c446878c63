/*
 * Drives the static ThreadPool. A task runs, restartNow interrupts a running task, and tasks still
 * run after the restart and after ThreadPool.test().
 */
package com.zendenor.common.util;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadPoolTest {

	@Test
	public void runsTasksBeforeAndAfterRestart() throws Exception {
		final CountDownLatch first = new CountDownLatch(1);
		ThreadPool.putTask(new Runnable() {
			public void run() {
				first.countDown();
			}
		});
		assertTrue(first.await(5, TimeUnit.SECONDS));

		final CountDownLatch interrupted = new CountDownLatch(1);
		ThreadPool.putTask(new Runnable() {
			public void run() {
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					interrupted.countDown();
				}
			}
		});
		// Gives the task time to start sleeping, so restartNow finds it asleep; a task that never
		// started would never count down.
		Thread.sleep(200);
		ThreadPool.restartNow();
		assertTrue(interrupted.await(5, TimeUnit.SECONDS));
		final CountDownLatch second = new CountDownLatch(1);
		ThreadPool.putTask(new Runnable() {
			public void run() {
				second.countDown();
			}
		});
		assertTrue(second.await(5, TimeUnit.SECONDS));

		ThreadPool.test();
		final CountDownLatch afterTest = new CountDownLatch(1);
		ThreadPool.putTask(new Runnable() {
			public void run() {
				afterTest.countDown();
			}
		});
		assertTrue(afterTest.await(5, TimeUnit.SECONDS));
	}
}
