/*
 * Describes a button that is drawn with a SpriteBatch, advanced by process and update, shows up
 * and down sprites with optional text, font, color and sound, and reports touches through an
 * onTouchListener callback.
 */
package com.renvavan.diamond.ui;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

public interface IButton {
	/**
	 * 触屏事件的监听接口
	 */
	public interface onTouchListener {
		/**
		 * 触屏后的抽象方法
		 */
		public void touch();
	}

	public void draw(SpriteBatch batch);

	public void process(float delta);

	/**
	 * 设定x,y,width,height
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void setBound(float x, float y, float width, float height);

	/**
	 * Rectangle form of the four-value setBound.
	 */
	public void setBound(Rectangle rec);

	public void setColor(Color color);

	public void setFont(BitmapFont font);

	/**
	 * 设置图片
	 * 
	 * @param up
	 * @param down
	 */
	public void setImage(Sprite up, Sprite down);

	/**
	 * 为该按钮设置按钮监听器
	 * 
	 * @param listener
	 */
	public void setOnTouchListener(onTouchListener listener);

	public void setSound(Sound sound);

	public void setText(String text);

	public void update();

}
