/*
 * Declares a single boolean query, isRegistEventBus, for implementers to answer.
 */
package com.prinonia.mintbike.base.inter;

public interface IEventBus {

    boolean isRegistEventBus();
}
