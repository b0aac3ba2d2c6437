/*
 * Holds a tagged count that callers step with increment, clear with reset, or recompute from the
 * capacity and reserve a subclass defines.
 */
package com.tencent.ysdk.framework.counter;

public abstract class RetryCounter {

	private int count = 0;

	private String tag = "";

	public RetryCounter(String tag) {
		setTag(tag);
	}

	public abstract int getCapacity();

	public abstract void refresh();

	protected abstract int getReserved();

	public final int getCount() {
		return count;
	}

	public final void increment() {
		count++;
	}

	public final void reset() {
		count = 0;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void updateCount() {
		// For example, a capacity of 5 and a reserved value of 2 give a count of 3.
		count = getCapacity() - getReserved();
	}
}
