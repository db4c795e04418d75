/*
 * Subclasses supply the three hooks; the loop checks the interrupt flag between calls, and an
 * InterruptedException from dorun also ends it before beforeExit.
 */
package common.thread;

/**
 * Calls dorun again and again until the thread is interrupted, with beforeRun first and
 * beforeExit last.
 */
public abstract class AlwaysLifeThread extends Thread {

	protected abstract void beforeRun();

	protected abstract void dorun() throws InterruptedException;

	protected abstract void beforeExit();

	public void run() {
		beforeRun();
		try {
			while (!isInterrupted()) {
				dorun();
			}
		} catch (InterruptedException e) {
		}
		beforeExit();
	}
}
