/*
 * Contract for a lightning effect that is stepped by process, drawn, tinted, and reports
 * completion.
 */
package com.renvavan.diamond.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public interface ILightning {
	public void draw(SpriteBatch batch);

	public boolean isComplete();

	public void process(float delta);

	public void setColor(Color color);
}
