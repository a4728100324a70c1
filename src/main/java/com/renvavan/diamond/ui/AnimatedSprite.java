package com.renvavan.diamond.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

/**
 * A Sprite that cycles through frame regions; update() picks the next frame and setFrameIndex()
 * redraws it, reapplying the saved size, origin and flip each time.
 */
public class AnimatedSprite extends Sprite {
	// Enumerators for play type
	public enum AnimatedSprite_PlayType {
		NORMAL, // Play from First to Last
		REVERSED, // Play from Last to First
		RANDOM, // Randomly select an image to play
		SEQUENCE; // Play following SEQUENCE
	}

	// Enumerators for loop type
	public enum AnimatedSprite_LoopType {
		NORMAL, // Repeats the animation
		PINGPONG; // Play Forward, then Backward (great for smooth loops)
	}

	/**
	 * Unordered array with a TextureRegion[] backing, so items[0] and items[currentFrame] can be
	 * read directly; the constructors index items[0], so an empty split or atlas lookup fails
	 * there.
	 */
	protected final Array<TextureRegion> frameRegions = new Array<>(false, 16,
			TextureRegion.class);

	protected AnimatedSprite_PlayType playType = AnimatedSprite_PlayType.NORMAL;
	protected AnimatedSprite_LoopType loopType = AnimatedSprite_LoopType.NORMAL;

	private float savedWidth = 0.0f;
	private float savedHeight = 0.0f;
	private float savedOriginX = 0.0f;
	private float savedOriginY = 0.0f;

	private boolean savedFlipX = false;
	private boolean savedFlipY = false;

	/**
	 * Holds frame indices into frameRegions, not regions; stop() reads sequence[0] whenever the
	 * play type is SEQUENCE, so a sequence must be set before that.
	 */
	private int[] sequence = null; // Note that this is ONLY used in SEQUENCE play type
	private int sequenceIndex = 0; // also only used for SEQUENCE play type

	protected int currentFrame;
	protected float frameRate;
	protected float totalDeltaTime;
	protected boolean isPlaying;
	protected boolean isLooping;
	protected boolean isReversed;

	/**
	 * Copies the Sprite (region, size, position, origin), the frame list, the saved size, origin
	 * and flip, the sequence and the playback state.
	 */
	public AnimatedSprite(AnimatedSprite animatedSprite) {
		super(animatedSprite);
		frameRegions.clear();
		frameRegions.addAll(animatedSprite.frameRegions);
		savedWidth = animatedSprite.savedWidth;
		savedHeight = animatedSprite.savedHeight;
		savedOriginX = animatedSprite.savedOriginX;
		savedOriginY = animatedSprite.savedOriginY;
		savedFlipX = animatedSprite.savedFlipX;
		savedFlipY = animatedSprite.savedFlipY;
		sequence = animatedSprite.sequence;
		sequenceIndex = animatedSprite.sequenceIndex;

		currentFrame = animatedSprite.currentFrame;
		frameRate = animatedSprite.frameRate;
		totalDeltaTime = animatedSprite.totalDeltaTime;
		isPlaying = animatedSprite.isPlaying;
		isLooping = animatedSprite.isLooping;
		isReversed = animatedSprite.isReversed;
		playType = animatedSprite.playType;
		loopType = animatedSprite.loopType;
	}

	// This constructor takes a texture as its first parameter.
	public AnimatedSprite(Texture texture, int tileWidth, int tileHeight) {
		createAnimatedSpriteFromTexture(texture, tileWidth, tileHeight);
	}

	// This constructor takes a file handle of a texture as its first parameter.
	public AnimatedSprite(FileHandle fileHandle, int tileWidth, int tileHeight) {
		Texture texture = new Texture(fileHandle);
		createAnimatedSpriteFromTexture(texture, tileWidth, tileHeight);
	}

	// Splits a texture region into frames
	public AnimatedSprite(TextureRegion textureRegion, int tileWidth,
			int tileHeight) {
		createAnimatedSpriteFromTextureRegion(textureRegion, tileWidth,
				tileHeight);
	}

	public AnimatedSprite(TextureAtlas atlas, String regionName) {
		init();
		setTextureAtlas(atlas, regionName);
	}

	public AnimatedSprite(Array<TextureAtlas.AtlasRegion> atlasRegionList) {
		init();
		setAtlasRegions(atlasRegionList);
	}

	private void createAnimatedSpriteFromTexture(Texture texture,
			int tileWidth, int tileHeight) {
		init();

		TextureRegion[][] dividedRegions = TextureRegion.split(texture,
				tileWidth, tileHeight);
		for (TextureRegion[] frameRowArray : dividedRegions) {
			frameRegions.addAll(frameRowArray);
		}

		// createSprite() calls stop(), which reads sequence[0] only in SEQUENCE mode; the play
		// type is NORMAL here, so that read is skipped.
		createSprite(frameRegions.items[0]);
	}

	private void createAnimatedSpriteFromTextureRegion(
			TextureRegion textureRegion, int tileWidth, int tileHeight) {
		init();

		TextureRegion[][] dividedRegions = textureRegion.split(tileWidth,
				tileHeight);
		for (TextureRegion[] frameRowArray : dividedRegions) {
			frameRegions.addAll(frameRowArray);
		}

		createSprite(frameRegions.items[0]);
	}

	/**
	 * Shows the first frame at its natural size with the origin centred, e.g. a 64x32 region gets
	 * origin (32, 16). Going through the overridden setSize and setOrigin saves these values for
	 * later frame changes.
	 */
	private void createSprite(TextureRegion firstFrameRegion) {
		setRegion(firstFrameRegion);
		setColor(1.0f, 1.0f, 1.0f, 1.0f);

		float regionWidth = firstFrameRegion.getRegionWidth();
		float regionHeight = firstFrameRegion.getRegionHeight();

		setSize(regionWidth, regionHeight);
		setOrigin(regionWidth / 2.0f, regionHeight / 2.0f);

		if (savedFlipX || savedFlipY) {
			flip(savedFlipX, savedFlipY);
		}

		stop();
	}

	/**
	 * frameRate is seconds per frame, so the default of 1.0 shows one frame per second until
	 * setAnimationRate() is called.
	 */
	private void init() {
		frameRate = 1.0f;
		isPlaying = false;
		isLooping = true;
		isReversed = false;
		currentFrame = 0;
	}

	// Flip Horizontal or vertical. Saves values so they can be reapplied when the frame changes
	@Override
	public void flip(boolean x, boolean y) {
		savedFlipX = x;
		savedFlipY = y;

		super.flip(x, y);
	}

	public int getCurrentFrame() {
		return currentFrame;
	}

	// Returns the first frame number as determined by the PlayType
	public int getFirstFrameNumber() {
		if (playType == AnimatedSprite_PlayType.REVERSED) {
			return frameRegions.size - 1;
		} else {
			return 0;
		}
	}

	// Returns the last frame number as determined by the playType.
	public int getLastFrameNumber() {
		if (playType == AnimatedSprite_PlayType.REVERSED) {
			return 0;
		} else {
			return frameRegions.size - 1;
		}
	}

	// Returns true if the animation is playing
	public final boolean isPlaying() {
		return isPlaying;
	}

	public void loop(boolean enableLooping) {
		loop(enableLooping, AnimatedSprite_LoopType.NORMAL);
	}

	// Allows the developer to turn looping of animations off.
	// Loop type can be normal or ping pong
	public void loop(boolean enableLooping, AnimatedSprite_LoopType loopType) {
		this.loopType = loopType;
		this.isLooping = enableLooping;
	}

	// Returns true if looping is enabled
	public final boolean looping() {
		return isLooping;
	}

	// called to set isPlaying to false
	public void pause() {
		// Also clears the elapsed time, so a later play() waits a full frame interval before
		// advancing.
		isPlaying = false;
		totalDeltaTime = 0.0f;
	}

	// Start playing, by calling play with type NORMAL
	public void play() {
		play(AnimatedSprite_PlayType.NORMAL);
	}

	public void play(AnimatedSprite_PlayType playThisWay) {
		playType = playThisWay;
		isReversed = playType == AnimatedSprite_PlayType.REVERSED;
		isPlaying = true;
		totalDeltaTime = 0.0f;
	}

	// Plays the given frame sequence with the SEQUENCE play type.
	public void play(int[] sequence) {
		this.sequence = sequence;
		playType = AnimatedSprite_PlayType.SEQUENCE;
		isReversed = playType == AnimatedSprite_PlayType.REVERSED;
		isPlaying = true;
		totalDeltaTime = 0.0f;
	}

	// Starts the animation from the beginning
	public void restart() {
		stop();
		play();
	}

	// Starts the animation from the beginning with a NEW play type
	public void restart(AnimatedSprite_PlayType resetThisWay) {
		stop();
		play(resetThisWay);
	}

	public void setAnimationRate(int framesPerSecond) {
		// Converts frames per second to seconds per frame, e.g. 12 gives about 0.083. An argument
		// of 0 gives Infinity, so the animation never advances.
		frameRate = 1.0f / framesPerSecond;
	}

	public void setAtlasRegions(Array<TextureAtlas.AtlasRegion> atlasRegionList) {
		frameRegions.clear();
		frameRegions.addAll(atlasRegionList);

		createSprite(frameRegions.items[0]);
	}

	// Sets the frame to the given index. In SEQUENCE play type the index
	// refers to the sequence, otherwise to the frames.
	public void setFrameIndex(int frameNumber) {
		if (playType == AnimatedSprite_PlayType.SEQUENCE) {
			assert frameNumber >= 0 && frameNumber < sequence.length : ("Frame is out of bound. " + frameNumber + "/" + sequence.length);
			sequenceIndex = frameNumber;
			currentFrame = sequence[frameNumber];
		} else {
			assert frameNumber >= 0 && frameNumber < frameRegions.size : ("Frame is out of bound. " + frameNumber + "/" + frameRegions.size);
			currentFrame = frameNumber;
		}

		// Set the frame to the provided frame.
		setRegion(frameRegions.items[currentFrame]);

		// Reset the size, flip and origin to the saved values
		super.setSize(savedWidth, savedHeight);
		// The flip from setRegion() is replaced by the saved flags. The super calls keep the saved
		// values from being overwritten.
		super.flip(savedFlipX, savedFlipY);
		super.setOrigin(savedOriginX, savedOriginY);
	}

	// Saves the sequence
	public void setFrameSequence(int[] sequence) {
		// The sequence index is reset only in SEQUENCE mode; otherwise it is left for a later
		// play(int[]).
		this.sequence = sequence;

		if (playType == AnimatedSprite_PlayType.SEQUENCE) {
			sequenceIndex = 0;
		}
	}

	// Set the origin, and store the values.
	@Override
	public void setOrigin(float originX, float originY) {
		savedOriginX = originX;
		savedOriginY = originY;

		super.setOrigin(savedOriginX, savedOriginY);
	}

	@Override
	public void setSize(float width, float height) {
		savedWidth = width;
		savedHeight = height;
		super.setSize(savedWidth, savedHeight);
	}

	public void setTextureAtlas(TextureAtlas atlas, String regionName) {
		frameRegions.clear();

		Array<TextureAtlas.AtlasRegion> regions = atlas.findRegions(regionName);
		frameRegions.addAll(regions);

		createSprite(frameRegions.items[0]);
	}

	// Stop resets the currentFrame index, sets the playhead back to zero and
	// resets the total delta time
	public void stop() {
		// Put the playhead at the beginning of the animation
		pause();
		// In SEQUENCE mode currentFrame is the first sequence entry; otherwise it is the first
		// frame of the current direction.
		sequenceIndex = 0;

		// Set the current frame index to the first frame
		if (playType == AnimatedSprite_PlayType.SEQUENCE) {
			currentFrame = sequence[0];
		} else {
			currentFrame = getFirstFrameNumber();
		}
	}

	// called every frame to update the animation!!
	public void update(float deltaTime) {
		if (isPlaying) {
			// time to change frame?
			totalDeltaTime += deltaTime;
			// Strictly greater, and only one frame is advanced per call; the remainder is carried
			// over, so a long delta catches up over later calls rather than skipping frames.
			if (totalDeltaTime > frameRate) {
				totalDeltaTime = totalDeltaTime - frameRate;

				if (playType == AnimatedSprite_PlayType.SEQUENCE) {// check if its a sequence
													// type first!!!
					sequenceIndex += isReversed ? -1 : 1;

					if ((sequenceIndex < sequence.length)
							&& (sequenceIndex >= 0)) {
						currentFrame = sequence[sequenceIndex];
					} else { // reach at the end of sequence array
						if (!isLooping) { // no looping! So just stop!
							// Holds on the last entry shown instead of the out-of-range position.
							sequenceIndex -= isReversed ? -1 : 1;
							pause();
						} else { // Looping is enabled
							switch (loopType) {
							case PINGPONG:
								isReversed = !isReversed;
								if (isReversed) { // reaches the end, goes to
													// reversed path
									sequenceIndex -= 2;
									if (sequenceIndex < 0) {
										sequenceIndex = 0;
									}
									currentFrame = sequence[sequenceIndex];
								} else { // reaches the beginning, goes to normal path
									sequenceIndex = 0;
									currentFrame = sequence[sequenceIndex];
								}
								break;
							default:
								// reverse is set, playType starts from the last one!!
								// otherwise, it loops the beginning
								sequenceIndex = isReversed ? sequence.length - 1
										: 0;
								currentFrame = sequence[sequenceIndex];
								break;
							}
						}
					}

				} else if (playType == AnimatedSprite_PlayType.RANDOM) {
					// Get a new currentFrame
					currentFrame = MathUtils.random(frameRegions.size - 1);
				} else {// normal playType
					int backupFrame = currentFrame;
					currentFrame += isReversed ? -1 : 1;
					if ((currentFrame >= frameRegions.size)
							|| (currentFrame < 0)) {
						// No looping? Then just stop
						if (!isLooping) {
							// Without looping, the animation holds on the last frame shown instead
							// of the out-of-range index.
							currentFrame = backupFrame;
							pause();
						} else { // Looping is enabled
							switch (loopType) {
							case PINGPONG:
								isReversed = !isReversed;
								if (isReversed) { // reaches the end, goes to
													// reversed path
									currentFrame = frameRegions.size - 2;
									if (currentFrame < 0) {
										currentFrame = 0; // animation only have
															// one frame
									}
								} else { // reaches the beginning, goes to normal path
									currentFrame = 0;
								}
								break;
							default:
								// goes back to the beginning to re-start path
								currentFrame = isReversed ? frameRegions.size - 1
										: 0;
								break;
							}
						}
					}

				}

				// Set the frame to the new currentFrame; in SEQUENCE mode it is found by its position
				setFrameIndex(playType == AnimatedSprite_PlayType.SEQUENCE ? sequenceIndex
						: currentFrame);

				// Reset the color to ensure no tinting persists
				setColor(1.0f, 1.0f, 1.0f, 1.0f);
			}
		}
	}

}
