/*
 * A counting event built on the object's monitor. Waiters count themselves in m_nWaiters, and
 * signals add to m_nSignals, capped by the number of waiters. Each returning waiter takes one
 * signal.
 */
package com.syrinia;

/**
 * A waitable event. A signal given while nobody waits is kept for the next await, so a signal
 * that comes just before the wait still ends it.
 */
public class CThreadEvent {

	/** Signals given and not yet taken; never more than the waiters, or one kept for later. */
	protected int m_nSignals = 0;

	/** Threads waiting now. */
	protected int m_nWaiters = 0;

	/** Waits until signalled. */
	public void await() throws InterruptedException {
		await(0);
	}

	/** Waits until signalled or until p_lMillis have passed (0: no limit); true when signalled. */
	public synchronized boolean await(long p_lMillis) throws InterruptedException {
		// The deadline is fixed once, so spurious wakeups do not extend the wait.
		long lEnd = System.currentTimeMillis() + p_lMillis;
		m_nWaiters++;
		try{
			while(m_nSignals == 0){
				long lLeft = lEnd - System.currentTimeMillis();
				if(p_lMillis == 0)
					wait();
				else if(lLeft > 0)
					wait(lLeft);
				else
					return false;
			}
			m_nSignals--;
			return true;
		}finally{
			m_nWaiters--;
		}
	}

	/** Wakes one waiter, or the next one to wait. */
	public synchronized void signal(){
		// With no waiters at most one signal is kept. With 2 waiters, three signal calls leave 2
		// signals, not 3.
		m_nSignals = Math.min(m_nSignals + 1, Math.max(m_nWaiters, 1));
		notifyAll();
	}

	/** Wakes every waiter, or the next one to wait. */
	public synchronized void signalAll(){
		// Sets the count to the number of waiters now, or to one kept signal when none are
		// waiting.
		m_nSignals = Math.max(m_nWaiters, 1);
		notifyAll();
	}
}
