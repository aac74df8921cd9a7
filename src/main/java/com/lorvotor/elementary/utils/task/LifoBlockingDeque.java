/*
 * Makes LinkedBlockingDeque last-in-first-out: offer, add and put insert at the head, so take or
 * poll return the newest element first. When the deque is full, add returns false instead of
 * throwing.
 */
package com.lorvotor.elementary.utils.task;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class LifoBlockingDeque<E> extends LinkedBlockingDeque<E> {
	private static final long serialVersionUID = -4854985351588039351L;

	@Override
	public boolean offer(E e) {
		return super.offerFirst(e);
	}

	@Override
	public boolean offer(E e, long timeout, TimeUnit unit)
			throws InterruptedException {
		return super.offerFirst(e, timeout, unit);
	}

	@Override
	public boolean add(E e) {
		return super.offerFirst(e);
	}

	@Override
	public void put(E e) throws InterruptedException {
		super.putFirst(e);
	}

}
