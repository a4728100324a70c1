package com.renvavan.diamond.game;

/**
 * Interface nhận và xử lý input, truyền xuống cho {@link Logic} để xử lý logic
 *
 */
public interface IInput {

	/**
	 * Called when a move is sent; input stays blocked until resumeInput().
	 */
	public void lockInput();

	public void process(float delta);

	public void resumeInput();

	public void unselect();
}
