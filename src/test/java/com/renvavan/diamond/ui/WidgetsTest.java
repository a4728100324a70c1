package com.renvavan.diamond.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.renvavan.diamond.GameCamera;
import com.renvavan.diamond.Headless;
import com.renvavan.diamond.ui.AnimatedSprite.AnimatedSprite_PlayType;

/** The widgets of ui/ fed and drawn as the battle, result and menu screens use them. */
public class WidgetsTest {
	/**
	 * Loaded once for all tests.
	 */
	static AssetManager assets;
	static TextureAtlas gems, lightning;

	/** Keeps the vertices of every sprite and glyph run drawn, instead of drawing them. */
	static class Recorder extends SpriteBatch {
		final Array<float[]> drawn = new Array<>();

		@Override
		public void draw(Texture texture, float[] vertices, int offset, int count) {
			// Copied, because callers such as Sprite pass vertex arrays they go on changing.
			drawn.add(Arrays.copyOfRange(vertices, offset, offset + count));
		}
	}

	@BeforeClass
	public static void load() {
		// Gdx must be set up before any texture loads.
		Headless.start();
		assets = new AssetManager();
		assets.load("gfx/gems.pack", TextureAtlas.class);
		assets.load("gfx/lightning.atlas", TextureAtlas.class);
		assets.load("particle/particles.pack", TextureAtlas.class);
		assets.finishLoading();
		gems = assets.get("gfx/gems.pack", TextureAtlas.class);
		lightning = assets.get("gfx/lightning.atlas", TextureAtlas.class);
	}

	static int[] play(AnimatedSprite sprite, int frames) {
		int[] shown = new int[frames];
		for (int i = 0; i < frames; i++) {
			// 0.11 s is a little over one frame at rate 10, so each update in these short runs
			// moves exactly one frame.
			sprite.update(0.11f);
			shown[i] = sprite.getCurrentFrame();
		}
		return shown;
	}

	@Test
	public void animatedSpritesPlaySequencesLoopReversedAndCopy() {
		// eff_no has the four frames 0 to 3.
		AnimatedSprite sequence = new AnimatedSprite(gems, "eff_no");
		sequence.setAnimationRate(10);
		sequence.play(new int[] { 2, 3 });
		// The sequence starts at 2, so the first update shows 3 and the next one wraps back to 2.
		assertEquals("[3, 2, 3]", Arrays.toString(play(sequence, 3)));
		assertEquals(gems.findRegions("eff_no").get(3).getRegionX(), sequence.getRegionX());

		AnimatedSprite reversed = new AnimatedSprite(gems, "eff_no");
		reversed.setAnimationRate(10);
		reversed.play(AnimatedSprite_PlayType.REVERSED);
		assertEquals("[3, 2, 1, 0, 3]", Arrays.toString(play(reversed, 5)));

		// A copy goes on from where its source is, at its size.
		AnimatedSprite copy = new AnimatedSprite(reversed);
		assertEquals("[2]", Arrays.toString(play(copy, 1)));
		assertEquals(39, copy.getWidth(), 0);
		assertEquals("[2]", Arrays.toString(play(new AnimatedSprite(sequence), 1)));
	}

	@Test
	public void hpBarRefillsSlowlyAndMovesWithItsSprite() {
		// 159 is the bar's width: drawn from x 30, its right edge is at 189.
		HMBar bar = new HMBar(gems.findRegion("bg_gem"), 159, 8.4f, 100, assets);
		bar.setPosition(10, 20);
		bar.setEffect(true, false);
		// A hit, then a heal back to full, each shown at a quarter of the maximum per second.
		for (int hp : new int[] { 50, 100 }) {
			bar.setNextValue(hp);
			// The cap of 600 frames, 10 s, makes a bar that never settles fail instead of hang. At
			// a quarter of 100 per second, 50 hp takes 2 s, 120 frames.
			for (int frame = 0; frame < 600 && bar.isNeedToUpdate(); frame++)
				bar.update(1 / 60f, false);
			assertFalse(bar.isNeedToUpdate());
		}
		bar.setX(30);
		bar.setY(40);
		Recorder batch = new Recorder();
		bar.draw(batch);
		// The bar sprite's corners: x, y of the first and x of the third.
		float[] bottomLeft = batch.drawn.first();
		// A vertex is 5 floats, so index 10 is the third vertex's x.
		assertEquals("[30.0, 40.0, 189.0]", Arrays.toString(new float[] { bottomLeft[0], bottomLeft[1], bottomLeft[10] }));
		bar.dispose();
	}

	@Test
	public void lightningKeepsItsOwnColourAndThunderDropsABoltPerLength() {
		Color red = new Color(Color.RED);
		LightningBolt bolt = new LightningBolt(lightning, 0, 0, 100, 0, red);
		bolt.setColor(Color.GREEN);
		bolt.restart(0, 0, 100, 0, Color.YELLOW);
		// Neither the constructor nor restart may write into the colour it is given.
		assertEquals(Color.RED, red);

		// A 200 long path crossed in the default half second, with bolts 50 long: four bolts.
		ThunderBolt thunder = new ThunderBolt(lightning, 0, 0, 200, 0);
		while (!thunder.isReached())
			thunder.process(1 / 60f);
		Recorder batch = new Recorder();
		thunder.draw(batch);
		// Each bolt is drawn in its own colour, faded by its age.
		FloatArray colours = new FloatArray();
		for (float[] sprite : batch.drawn)
			if (!colours.contains(sprite[SpriteBatch.C1]))
				colours.add(sprite[SpriteBatch.C1]);
		assertEquals(4, colours.size);
	}

	@Test
	public void textDecalsShowTheirColourAndFreeTheirOwnFont() {
		// As on the result page: a decal on the page's font in the font's colour.
		BitmapFont font = new BitmapFont(Gdx.files.internal("font/Combo.fnt"));
		font.setColor(Color.YELLOW);
		TextDecal decal = new TextDecal(font, font.getColor());
		decal.setString("12");
		Recorder batch = new Recorder();
		decal.draw(batch);
		// Packed colours are compared exactly.
		assertEquals(Color.YELLOW.toFloatBits(), batch.drawn.first()[SpriteBatch.C1], 0);
		font.dispose();

		TextDecal own = new TextDecal();
		Texture texture = own.getFont().getRegion().getTexture();
		own.dispose();
		// Texture.dispose sets the GL handle to 0, so this shows that the decal freed its own
		// font's texture.
		assertEquals(0, texture.getTextureObjectHandle());
	}

	@Test
	public void textureButtonClonesWithoutContentSprites() {
		// The game's 480x768 view.
		TextureButton button = new TextureButton(new GameCamera(480, 768));
		button.setImage(gems.createSprite("select"), gems.createSprite("select"));
		button.setBound(10, 20, 100, 40);
		TextureButton clone = button.clone();
		assertEquals(10, clone.getX(), 0);
		assertEquals(20, clone.getY(), 0);
	}
}
