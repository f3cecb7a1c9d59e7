/*
 * Receives a finished task's result together with its message.
 */
package com.lanmerio.jxga.asynctask;

public interface HandlerCallback<T> {
	public void Callback(T pT,String pMsg);
}
