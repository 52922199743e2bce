// Stand-in for the IBM toolkit's thread context store: per thread, a stack of the transactions that instrumented
// code has entered, innermost last. The host (or a test acting as instrumented server code) enters and leaves
// them with startTransaction/setException/stopTransaction; the collector's listeners read the innermost one.
// A transaction is an edge request when no other one encloses it, else a nested one.
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import java.util.Stack;

import com.ibm.tivoli.itcam.toolkit.ai.aspectmanager.AspectManager;

public class ThreadContextStore implements IThreadContextStore {
	private static final ThreadContextStore INSTANCE = new ThreadContextStore();

	private final ThreadLocal transactions = new ThreadLocal() {
		protected Object initialValue() {
			return new Stack();
		}
	};

	private static class Transaction implements IPerThreadContext {
		final short tranId;
		final String family;
		final Object[] contextInfo;
		final boolean edge;
		final long startMillis = System.currentTimeMillis();
		Throwable exception;

		Transaction(short tranId, String family, Object[] contextInfo, boolean edge) {
			this.tranId = tranId;
			this.family = family;
			this.contextInfo = contextInfo;
			this.edge = edge;
		}
	}

	private ThreadContextStore() {
	}

	public static ThreadContextStore getInstance() {
		return INSTANCE;
	}

	public IPerThreadContext startTransaction(short tranId, String family, Object[] contextInfo) {
		Stack stack = (Stack) transactions.get();
		return (IPerThreadContext) stack.push(new Transaction(tranId, family, contextInfo, stack.isEmpty()));
	}

	public void setException(Throwable t) {
		current().exception = t;
	}

	public void stopTransaction() {
		((Stack) transactions.get()).pop();
	}

	private Transaction current() {
		Stack stack = (Stack) transactions.get();
		return stack.isEmpty() ? null : (Transaction) stack.peek();
	}

	public Object getContextInfo(int slot) {
		Transaction t = current();
		return t == null || slot >= t.contextInfo.length ? null : t.contextInfo[slot];
	}

	public short getLowestTransactionId() {
		Transaction t = current();
		return t == null ? -1 : t.tranId;
	}

	public long getCurrentTransactionDuration() {
		Transaction t = current();
		return t == null ? 0 : System.currentTimeMillis() - t.startMillis;
	}

	public boolean isThisMyTransaction(int listenerId) {
		Transaction t = current();
		return t != null && AspectManager.getInstance().isEnabledForFamily(t.family, listenerId, t.edge ? (byte) 1 : (byte) 2);
	}

	public Throwable getException() {
		Transaction t = current();
		return t == null ? null : t.exception;
	}
}
