/*
 * Per-entity state contract: enter, a per-frame step, exit, and message handling.
 */
package com.renvavan.diamond.battle.animations;

public interface State<T> {
	public void enter(T entity);
	public void excute(T entity, float deltaTime);
	public void exit(T entity);
	public boolean onMessage(T entity, Message telegram);
}
