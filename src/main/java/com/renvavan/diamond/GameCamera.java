package com.renvavan.diamond;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

/**
 * Camera orthographic method.
 * 
 */
public final class GameCamera extends OrthographicCamera {
	/**
	 * camWidth and camHeight are the fixed preferred world size; viewportWidth and viewportHeight
	 * grow on one axis to match the screen ratio.
	 */
	public float camWidth;
	public float camHeight;
	private float cameraZ;
	public float camRatio;
	private float metPerPixel;
	private final Rectangle tempRec = new Rectangle();
	/**
	 * These statics are shared; the returned vectors and matrices are overwritten by the next
	 * call, so callers must copy them if they keep them.
	 */
	private static Vector3 tempV3 = new Vector3();
	private static Matrix4 backupProjectionMatrix = null;
	private static Matrix4 defaultProjectionMatrix = null;

	/**
	 * back up projection matrix before start draw.
	 * 
	 * @param matrix
	 */
	public static final Matrix4 backupProjection(Matrix4 matrix) {
		if (backupProjectionMatrix == null)
			backupProjectionMatrix = new Matrix4();
		backupProjectionMatrix.set(matrix);
		return backupProjectionMatrix;
	}

	public static Vector3 fromGameToWindowCoordinate(Camera camera, float x,
			float y) {
		tempV3.set(x, y, 0.0f);
		camera.project(tempV3);
		return tempV3;
	}

	public static Vector3 fromWindowToGameCoordinate(Camera camera, float x,
			float y) {
		tempV3.set(x, y, 0.0f);
		camera.unproject(tempV3);
		return tempV3;
	}

	/**
	 * Get back up projection matrix.
	 * 
	 * @return
	 */
	public static Matrix4 getBackupProjectionMatrix() {
		if (backupProjectionMatrix == null)
			backupProjectionMatrix = new Matrix4(getDefaultProjectionMatrix());
		return backupProjectionMatrix;
	}
	
	public static final Matrix4 getDefaultProjectionMatrix() {
		if (defaultProjectionMatrix == null) {
			defaultProjectionMatrix = new Matrix4();
			// The default projection maps one unit to one screen pixel, with the origin at the
			// bottom left.
			defaultProjectionMatrix.setToOrtho2D(0, 0, Gdx.graphics.getWidth(),
					Gdx.graphics.getHeight());
		}
		return defaultProjectionMatrix;
	}

	/**
	 * Create Game camera.
	 * 
	 * Set camera at middle
	 * 
	 * @param camWidth
	 *            camera width
	 * @param camHeight
	 *            camera height
	 * 
	 */
	public GameCamera(float camWidth, float camHeight) {
		this(camWidth, camHeight, 0.0f);
	}

	/**
	 * Create Game camera.
	 * 
	 * 
	 * @param camWidth
	 * @param camHeight
	 * @param cameraZ
	 */
	public GameCamera(float camWidth, float camHeight, float cameraZ) {
		setPreferSize(camWidth, camHeight, cameraZ);
	}

	public float getBottom() {
		return position.y - viewportHeight / 2.0f;
	}

	public Vector3 getGamePositionFromWindowPosition(float x, float y) {
		tempV3.set(x, y, 0.0f);
		unproject(tempV3);
		return tempV3;
	}

	public float getLeft() {
		return position.x - viewportWidth / 2.0f;
	}

	/**
	 * Get met per pixel. it's not width or height ration, it 's for special
	 * purpose.
	 * 
	 * @return
	 */
	public final float getMetPerPixel() {
		return metPerPixel;
	}

	public float getRight() {
		return position.x + viewportWidth / 2.0f;
	}

	/**
	 * Get visible area of device.
	 * 
	 * @return
	 */
	public Rectangle getScreenArea() {
		final Vector3 position = this.position;
		tempRec.set(position.x - viewportWidth / 2.0f, position.y - viewportHeight / 2.0f, viewportWidth, viewportHeight);
		return tempRec;
	}

	public float getTop() {
		return position.y + viewportHeight / 2.0f;
	}

	/**
	 * Get visible area in world. can be call for get view size.
	 * 
	 * @return
	 */
	public Rectangle getVisibleArea() {
		final Vector3 position = this.position;
		tempRec.set(position.x - camWidth / 2.0f, position.y - camHeight / 2.0f, camWidth, camHeight);
		return tempRec;
	}

	public final void resize(float w, float h) {
		resize(w, h, true);
	}

	/**
	 * Call this method on resize method.
	 * 
	 * Normally we call in onResize method.
	 * 
	 * @param w
	 *            , width of device.
	 * @param h
	 *            , heght of device.
	 */
	public final void resize(float w, float h, boolean position) {
		// Example: with a camera of 800x480 (ratio about 1.67) and a 1024x768 screen (ratio about
		// 1.33), the width stays at 800 and the height becomes 800*768/1024 = 600.
		final float wr = w / h;
		if (wr < camRatio) {
			viewportWidth = camWidth;
			viewportHeight = viewportWidth * h / w;
			if (position)
				this.position.set(viewportWidth / 2, camHeight / 2, cameraZ);
			// metPerPixel is always taken along the axis that keeps its preferred size, giving
			// world units per screen pixel.
			metPerPixel = camWidth / w;
		} else if (wr > camRatio) {
			viewportWidth = camHeight * w / h;
			viewportHeight = camHeight;
			if (position)
				this.position.set(camWidth / 2, viewportHeight / 2, cameraZ);
			metPerPixel = camHeight / h;
		} else {
			viewportWidth = camWidth;
			viewportHeight = camHeight;
			if (position)
				this.position.set(viewportWidth / 2, viewportHeight / 2, cameraZ);
			metPerPixel = camHeight / h;
		}
		direction.set(0, 0, -1);
		update();
		// The shared default projection is updated only if it was already created.
		if (defaultProjectionMatrix != null)
			defaultProjectionMatrix.setToOrtho2D(0, 0, Gdx.graphics.getWidth(),
					Gdx.graphics.getHeight());
	}

	/**
	 * Set prefer camera size. not real screen size, use for camera size. this
	 * is fixed value.
	 * 
	 * @param camWidth
	 * @param camHeight
	 * @param cameraZ
	 */
	public void setPreferSize(float camWidth, float camHeight, float cameraZ) {
		// A zero size would make camRatio infinite or NaN.
		if (camWidth == 0 || camHeight == 0) {
			throw new RuntimeException("View port size must not zero.");
		}
		this.camWidth = camWidth;
		this.camHeight = camHeight;
		camRatio = camWidth / camHeight;
		this.cameraZ = cameraZ;
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	/**
	 * Set the camera at center of viewport.
	 */
	public final void toCenter() {
		// Matches the centering used in resize, based on the current viewport ratio.
		float wr = viewportWidth / viewportHeight;
		if (wr < camRatio) {
			position.set(viewportWidth / 2, camHeight / 2, cameraZ);
		} else if (wr > camRatio) {
			position.set(camWidth / 2, viewportHeight / 2, cameraZ);
		} else {
			position.set(viewportWidth / 2, viewportHeight / 2, cameraZ);
		}
		update();
	}

	/**
	 * Zoom camera to new camera zoom parameter.
	 * 
	 * @param zoomValue
	 */
	public final void zoom(float zoomValue) {
		// Zoom is always kept between 0.8 and 3.0.
		if (zoomValue > 3.0f) {
			zoomValue = 3.0f;
		} else if (zoomValue < 0.8f) {
			zoomValue = 0.8f;
		}
		zoom = zoomValue;
	}

	/**
	 * Zoom in the camera by given value.
	 * 
	 * @param amount
	 *            value of taken from camera.zoom
	 */
	public final void zoomIn(float amount) {
		// A larger zoom value shows more of the world, so zooming in subtracts.
		zoom -= amount;
		if (zoom > 3.0f) {
			zoom = 3.0f;
		} else if (zoom < 0.8f) {
			zoom = 0.8f;
		}
	}

	/**
	 * Zoom out the camera by given value.
	 * 
	 * @param amount
	 *            the value of the camera.zoom
	 */
	public final void zoomOut(float amount) {
		zoom += amount;
		if (zoom > 3.0f) {
			zoom = 3.0f;
		} else if (zoom < 0.8f) {
			zoom = 0.8f;
		}
	}
}
