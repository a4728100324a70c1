/*
 * Chooses, builds and plays the sprite animation for one battle character, based on the
 * character's race, id, current state, current skill and win flag. setBattleCharacter loads the
 * race's texture atlas and makes the standing sprite current. changeAnimation is called when the
 * character's state changes; it picks a sprite, rewinds it and centres it on the character, while
 * update and draw run every frame. Sprites are built lazily by the tryCreate methods and cached in
 * fields, so each field is built at most once per view. The view and BattleCharacter share a
 * state-animation-done flag: changeAnimation clears it and update sets it once the current sprite
 * has stopped playing.
 */
package com.renvavan.diamond.battle.animations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.renvavan.diamond.setting.Setting;
import com.renvavan.diamond.ui.AnimatedSprite;

public class BattleCharacterView {
	
	/**
	 * W and H values are the sizes passed to setSize, with V_ used in the vampire branches and P_
	 * in the Persian branches. Each W/H is 0.6 of its TEX_ partner, for example 257.5 × 0.6 =
	 * 154.5 and 230 × 0.6 = 138.
	 */
	public static final float V_STAND_TEX_W   		= 257.5f;
	public static final float V_STAND_TEX_H   		= 230f;
	public static final float V_STAND_W  			= 154.5f;
	public static final float V_STAND_H  			= 138;
	public static final float P_STAND_TEX_W   		= 212.5f;
	public static final float P_STAND_TEX_H  		= 235f;
	public static final float P_STAND_W  			= 127.5f;
	public static final float P_STAND_H  			= 141f;
	
	public static final float V_MOVE_TEX_W   		= 262.5f;
	public static final float V_MOVE_TEX_H   		= 230f;
	public static final float V_MOVE_W  			= 157.5f;
	public static final float V_MOVE_H  			= 138;
	public static final float P_MOVE_TEX_W   		= 277.5f;
	public static final float P_MOVE_TEX_H  		= 230f;
	public static final float P_MOVE_W  			= 166.5f;
	public static final float P_MOVE_H  			= 138;
	
	public static final float V_ATK_HIGH_TEX_W   	= 257.5f;
	public static final float V_ATK_HIGH_TEX_H   	= 230;
	public static final float V_ATK_HIGH_W  		= 154.5f;
	public static final float V_ATK_HIGH_H  		= 138;
	public static final float P_ATK_HIGH_TEX_W   	= 257.5f;
	public static final float P_ATK_HIGH_TEX_H  	= 230f;
	public static final float P_ATK_HIGH_W  		= 154.5f;
	public static final float P_ATK_HIGH_H  		= 138;
	
	/**
	 * The Persian special sprite is taller than the others: 350 × 0.6 gives 210, stored as
	 * 210.00002 because of float rounding. P_LOSE_H below is 205 × 0.6 in the same way.
	 */
	public static final float V_SPECIAL_TEX_W  		= 237.5f;
	public static final float V_SPECIAL_TEX_H  		= 230;
	public static final float V_SPECIAL_W  			= 142.5f;
	public static final float V_SPECIAL_H  			= 138;
	public static final float P_SPECIAL_TEX_W  		= 257.5f;
	public static final float P_SPECIAL_TEX_H 		= 350;
	public static final float P_SPECIAL_W  			= 154.5f;
	public static final float P_SPECIAL_H  			= 210.00002f;
	
	public static final float V_BE_ATTKED_TEX_W  	= 137.5f;
	public static final float V_BE_ATTKED_TEX_H   	= 220f;
	public static final float V_BE_ATTKED_W  		= 82.5f;
	public static final float V_BE_ATTKED_H  		= 132f;
	public static final float P_BE_ATTKED_TEX_W  	= 180;
	public static final float P_BE_ATTKED_TEX_H   	= 262.5f;
	public static final float P_BE_ATTKED_W  		= 108;
	public static final float P_BE_ATTKED_H   		= 157.5f;
	
	/**
	 * This group has no TEX_ partner of its own, but the sizes match 0.6 of the CHARGE_MAG texture
	 * sizes: 237.5 × 0.6 = 142.5 for vampire and 275 × 0.6 = 165 for Persian.
	 */
	public static final float V_CHARGE_NOM_MAG_W  		= 142.5f;
	public static final float V_CHARGE_NOM_MAG_H  		= 138;
	public static final float P_CHARGE_NOM_MAG_W  		= 165;
	public static final float P_CHARGE_NOM_MAG_H  		= 138;
	
	public static final float V_CHARGE_MAG_TEX_W  	= 237.5f;
	public static final float V_CHARGE_MAG_TEX_H  	= 230;
	public static final float P_CHARGE_MAG_TEX_W  	= 275;
	public static final float P_CHARGE_MAG_TEX_H  	= 230;
	
	public static final float V_CHARGE_1SP1_TEX_W  	= 257.5f;
	public static final float V_CHARGE_1SP1_TEX_H  	= 230;
	public static final float V_CHARGE_1SP1_W  		= 154.5f;
	public static final float V_CHARGE_1SP1_H  		= 138;
	public static final float P_CHARGE_1SP1_TEX_W  	= 220;
	public static final float P_CHARGE_1SP1_TEX_H  	= 245;
	public static final float P_CHARGE_1SP1_W  		= 132;
	public static final float P_CHARGE_1SP1_H  		= 147;
	
	public static final float V_CHARGE_1SP2_TEX_W  	= 275;
	public static final float V_CHARGE_1SP2_TEX_H  	= 230;
	public static final float V_CHARGE_1SP2_W  		= 165;
	public static final float V_CHARGE_1SP2_H  		= 138;
	/**
	 * The Persian 1SP2 and 1SP3 sprites are drawn 345 wide, so centring them in changeAnimation
	 * puts their left edge 172.5 left of the character's x. The standing sprite's offset is only
	 * 63.75.
	 */
	public static final float P_CHARGE_1SP2_TEX_W  	= 575;
	public static final float P_CHARGE_1SP2_TEX_H  	= 257.5f;
	public static final float P_CHARGE_1SP2_W  		= 345;
	public static final float P_CHARGE_1SP2_H  		= 154.5f;
	
	public static final float V_CHARGE_1SP3_TEX_W  	= 237.5f;
	public static final float V_CHARGE_1SP3_TEX_H  	= 230;
	public static final float V_CHARGE_1SP3_W  		= 142.5f;
	public static final float V_CHARGE_1SP3_H  		= 138;
	public static final float P_CHARGE_1SP3_TEX_W  	= 575;
	public static final float P_CHARGE_1SP3_TEX_H  	= 257.5f;
	public static final float P_CHARGE_1SP3_W  		= 345;
	public static final float P_CHARGE_1SP3_H  		= 154.5f;
	
	public static final float V_CHARGE_2SP1_TEX_W  	= 318.75f;
	public static final float V_CHARGE_2SP1_TEX_H  	= 285;
	public static final float V_CHARGE_2SP1_W  		= 191.25f;
	public static final float V_CHARGE_2SP1_H  		= 171;
	public static final float P_CHARGE_2SP1_TEX_W  	= 320;
	public static final float P_CHARGE_2SP1_TEX_H  	= 285;
	public static final float P_CHARGE_2SP1_W  		= 192;
	public static final float P_CHARGE_2SP1_H  		= 171;
	
	public static final float V_CHARGE_2SP2_TEX_W  	= 250;
	public static final float V_CHARGE_2SP2_TEX_H  	= 250;
	public static final float V_CHARGE_2SP2_W  		= 150;
	public static final float V_CHARGE_2SP2_H  		= 150;
	public static final float P_CHARGE_2SP2_TEX_W  	= 227.5f;
	public static final float P_CHARGE_2SP2_TEX_H  	= 245;
	public static final float P_CHARGE_2SP2_W  		= 136.5f;
	public static final float P_CHARGE_2SP2_H  		= 147;
	
	public static final float V_CHARGE_2SP3_TEX_W  	= 250;
	public static final float V_CHARGE_2SP3_TEX_H  	= 263.75f;
	public static final float V_CHARGE_2SP3_W  		= 150;
	public static final float V_CHARGE_2SP3_H  		= 158.25f;
	public static final float P_CHARGE_2SP3_TEX_W  	= 250;
	public static final float P_CHARGE_2SP3_TEX_H  	= 265;
	public static final float P_CHARGE_2SP3_W  		= 150;
	public static final float P_CHARGE_2SP3_H  		= 159;
	
	/**
	 * Only a vampire variant is defined for this group.
	 */
	public static final float V_CHARGE_3SP1_TEX_W  	= 237.5f;
	public static final float V_CHARGE_3SP1_TEX_H  	= 230;
	public static final float V_CHARGE_3SP1_W  		= 142.5f;
	public static final float V_CHARGE_3SP1_H  		= 138;
	
	public static final float V_CHARGE_3SP2_TEX_W  	= 257.5f;
	public static final float V_CHARGE_3SP2_TEX_H  	= 488.75f;
	public static final float V_CHARGE_3SP2_W  		= 154.5f;
	public static final float V_CHARGE_3SP2_H  		= 293.25f;
	public static final float P_CHARGE_3SP2_TEX_W  	= 257.5f;
	public static final float P_CHARGE_3SP2_TEX_H  	= 490;
	public static final float P_CHARGE_3SP2_W  		= 154.5f;
	public static final float P_CHARGE_3SP2_H  		= 294f;
	
	public static final float V_CHARGE_3SP3_TEX_W  	= 257.5f;
	public static final float V_CHARGE_3SP3_TEX_H  	= 488.75f;
	public static final float V_CHARGE_3SP3_W  		= 154.5f;
	public static final float V_CHARGE_3SP3_H  		= 293.25f;
	public static final float P_CHARGE_3SP3_TEX_W  	= 257.5f;
	public static final float P_CHARGE_3SP3_TEX_H  	= 490;
	public static final float P_CHARGE_3SP3_W  		= 154.5f;
	public static final float P_CHARGE_3SP3_H  		= 294;
	
	/**
	 * Win and lose sizes exist only for the Persian race; the vampire branches of
	 * tryCreateWinSprite and tryCreateLoseSprite pass 154.5 by 138 directly.
	 */
	public static final float P_WIN_TEX_W  			= 207.5f;
	public static final float P_WIN_TEX_H  			= 247.5f;
	public static final float P_WIN_W  				= 124.5f;
	public static final float P_WIN_H  				= 148.5f;
	
	public static final float P_LOSE_TEX_W  		= 207.5f;
	public static final float P_LOSE_TEX_H  		= 205;
	public static final float P_LOSE_W  			= 124.5f;
	public static final float P_LOSE_H  			= 123.00001f;
	
	/**
	 * Values handed to AnimatedSprite.setAnimationRate. In this class MOVE_RATE is used for most
	 * sprites, while ATK_HIGH_RATE, BE_ATKED_RATE and ATK_RATE each drive exactly one sprite.
	 */
	public static final int MOVE_RATE   	= 8;
	public static final int ATK_RATE   		= 15;
	public static final int ATK_HIGH_RATE   = 15;
	public static final int NOM_MAGIC_RATE  = 8;
	public static final int BE_ATKED_RATE   = 15;
	public static final int REFLECT_RATE    = 15;
	
	/**
	 * Set by spriteInitialize from the race, and every sprite region this view builds is read from
	 * it.
	 */
	private TextureAtlas animationAtlas;
	
	/**
	 * The sprite that draw, update and the frame and size getters delegate to. It stays null until
	 * setBattleCharacter runs, so those calls must come after it.
	 */
	private AnimatedSprite currentSprite;
	/**
	 * Supplies race, id, state, skill, position and win flag, and receives the animation-done flag
	 * from changeAnimation and update.
	 */
	private BattleCharacter battleCharacter;
	private AssetManager asset;
	private AnimatedSprite standSprite;
	private AnimatedSprite chargeSprite;
	private AnimatedSprite charge1Sp1Sprite;
	private AnimatedSprite charge1Sp2Sprite;
	private AnimatedSprite charge1Sp3Sprite;
	private AnimatedSprite charge2Sp1Sprite;
	private AnimatedSprite charge2Sp2Sprite;
	private AnimatedSprite charge2Sp3Sprite;
	private AnimatedSprite charge3Sp2Sprite;
	private AnimatedSprite charge3Sp3Sprite;
	private AnimatedSprite chargeNormalMagicSprite;
	private AnimatedSprite atkHighSprite;
	/**
	 * backSprite and moveSprite use the same "run" region with opposite horizontal flips.
	 */
	private AnimatedSprite backSprite;
	private AnimatedSprite beAttackedSprite;
	private AnimatedSprite specialSprite;
	/**
	 * Shared by the win and lose sprites. Whichever of tryCreateWinSprite or tryCreateLoseSprite
	 * runs first fills it, and the other then finds it non-null and keeps that sprite.
	 */
	private AnimatedSprite battleOverSprite;
	private AnimatedSprite moveSprite;
	


	/**
	 * Stores only the asset manager; no sprite exists until setBattleCharacter is called.
	 */
	public BattleCharacterView(AssetManager asset)
	{
		this.asset = asset;
	}
	
	/**
	 * Requires battleCharacter to be set already. The atlas must already be loaded in the
	 * AssetManager, because AssetManager.get does not load it. Any race other than the two handled
	 * throws GdxRuntimeException before a sprite is built.
	 */
	private void spriteInitialize()
	{
		switch (battleCharacter.getRace())
		{
			case Setting.RACE_VAMPIRE:
			{
				animationAtlas = asset.get("gfx/vampire.pack", TextureAtlas.class);
				break;
			}
			case Setting.RACE_PERSIAN:
			{
				animationAtlas = asset.get("gfx/persian.pack", TextureAtlas.class);
				break;
			}
			default:
			{
				throw new GdxRuntimeException("Wrong race: " + battleCharacter.getRace());
			}
		}
		// Making the standing sprite current here means draw and update have a sprite from the
		// first frame, even before changeAnimation is called.
		tryCreateStandSprite();
		currentSprite = standSprite;
	}
	
	/**
	 * Builds the sprite on first use and then restarts it with play on every call, including calls
	 * that reuse the cached sprite. It is set not to loop, so update can see it stop and report
	 * the state done.
	 */
	private void tryCreateAtkHighSprite()
	{
		if(atkHighSprite == null)
		{
			atkHighSprite = new AnimatedSprite(animationAtlas, "vatly");
			// Id 1 keeps the art unflipped and every other id mirrors it horizontally. The other
			// per-state sprites follow this pattern, except the back sprite.
			if (battleCharacter.getId() == 1)
			{
				atkHighSprite.flip(false, false);
			}
			else
			{
				atkHighSprite.flip(true, false);
			}
			switch (battleCharacter.getRace())
			{
				case Setting.RACE_VAMPIRE:
				{
					atkHighSprite.setSize(V_ATK_HIGH_W, V_ATK_HIGH_H);
					break;
				}
				case Setting.RACE_PERSIAN:
				{
					atkHighSprite.setSize(P_ATK_HIGH_W, P_ATK_HIGH_H);
					break;
				}
				default:
				{
					break;
				}
			}
			atkHighSprite.setAnimationRate(ATK_HIGH_RATE);
			atkHighSprite.loop(false);
		}
		// Sits outside the null check so a cached, already finished sprite starts again when
		// reselected.
		atkHighSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
	}
	
	/**
	 * The flips are the reverse of tryCreateMoveSprite's: id 1 is mirrored and the others are not.
	 * play runs only when the sprite is first built, so a later reuse depends on changeAnimation
	 * resetting the frame index to 0.
	 */
	private void tryCreateBackSprite()
	{
		if(backSprite == null)
		{
			backSprite = new AnimatedSprite(animationAtlas, "run");
			if (battleCharacter.getId() == 1)
			{
				backSprite.flip(true, false);
			}
			else
			{
				backSprite.flip(false, false);
			}
			switch (battleCharacter.getRace())
			{
				case Setting.RACE_VAMPIRE:
				{
					backSprite.setSize(V_MOVE_W, V_MOVE_H);
					break;
				}
				case Setting.RACE_PERSIAN:
				{
					backSprite.setSize(P_MOVE_W, P_MOVE_H);
					break;
				}
				default:
				{
					break;
				}
			}
			backSprite.setAnimationRate(MOVE_RATE);
			backSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
		}
	}
	
	/**
	 * Chosen by changeAnimation whenever the state is STATE_BE_ATTACKED, whatever the skill's
	 * commandType. It is non-looping and restarted on every call, like the attack sprite.
	 */
	private void tryCreateBeAttackedSprite()
	{
		if(beAttackedSprite == null)
		{
			beAttackedSprite = new AnimatedSprite(animationAtlas, "trungdon");
			if (battleCharacter.getId() == 1)
			{
				beAttackedSprite.flip(false, false);
			}
			else
			{
				beAttackedSprite.flip(true, false);
			}
			switch (battleCharacter.getRace())
			{
				case Setting.RACE_VAMPIRE:
				{
					beAttackedSprite.setSize(V_BE_ATTKED_W, V_BE_ATTKED_H);
					break;
				}
				case Setting.RACE_PERSIAN:
				{
					beAttackedSprite.setSize(P_BE_ATTKED_W, P_BE_ATTKED_H);
					break;
				}
				default:
				{
					break;
				}
			}
			beAttackedSprite.setAnimationRate(BE_ATKED_RATE);
			beAttackedSprite.loop(false);
		}
		beAttackedSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
	}
	
	/**
	 * Used for commandType 10 while charging. It is non-looping and restarted on each call, so its
	 * end marks the charge state as done through update.
	 */
	private void tryCreateCharge1Sp1Sprite()
	{
		if(charge1Sp1Sprite == null)
		{
			charge1Sp1Sprite = new AnimatedSprite(animationAtlas, "Khienthan");
			if (battleCharacter.getId() == 1)
			{
				charge1Sp1Sprite.flip(false, false);
			}
			else
			{
				charge1Sp1Sprite.flip(true, false);
			}
			switch (battleCharacter.getRace())
			{
				case Setting.RACE_VAMPIRE:
				{
					charge1Sp1Sprite.setSize(V_CHARGE_1SP1_W, V_CHARGE_1SP1_H);
					break;
				}
				case Setting.RACE_PERSIAN:
				{
					charge1Sp1Sprite.setSize(P_CHARGE_1SP1_W, P_CHARGE_1SP1_H);
					break;
				}
				default:
				{
					break;
				}
			}
			charge1Sp1Sprite.setAnimationRate(MOVE_RATE);
			charge1Sp1Sprite.loop(false);
		}
		charge1Sp1Sprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
	}
	
	/**
	 * Used for commandType 20 while charging. The Persian size is 345 by 154.5.
	 */
	private void tryCreateCharge1Sp2Sprite()
	{
		if(charge1Sp2Sprite == null)
		{
			charge1Sp2Sprite = new AnimatedSprite(animationAtlas, "tieubangkich");
			if (battleCharacter.getId() == 1)
			{
				charge1Sp2Sprite.flip(false, false);
			}
			else
			{
				charge1Sp2Sprite.flip(true, false);
			}
			switch (battleCharacter.getRace())
			{
				case Setting.RACE_VAMPIRE:
				{
					charge1Sp2Sprite.setSize(V_CHARGE_1SP2_W, V_CHARGE_1SP2_H);
					break;
				}
				case Setting.RACE_PERSIAN:
				{
					charge1Sp2Sprite.setSize(P_CHARGE_1SP2_W, P_CHARGE_1SP2_H);
					break;
				}
				default:
				{
					break;
				}
			}
			charge1Sp2Sprite.setAnimationRate(MOVE_RATE);
			charge1Sp2Sprite.loop(false);
		}
		charge1Sp2Sprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
	}
	
	/**
	 * Used for commandType 30 while charging, with the same sizes as the 1SP2 sprite.
	 */
	private void tryCreateCharge1Sp3Sprite()
	{
		if(charge1Sp3Sprite == null)
		{
			charge1Sp3Sprite = new AnimatedSprite(animationAtlas, "daibangkich");
			if (battleCharacter.getId() == 1)
			{
				charge1Sp3Sprite.flip(false, false);
			}
			else
			{
				charge1Sp3Sprite.flip(true, false);
			}
			switch (battleCharacter.getRace())
			{
				case Setting.RACE_VAMPIRE:
				{
					charge1Sp3Sprite.setSize(V_CHARGE_1SP3_W, V_CHARGE_1SP3_H);
					break;
				}
				case Setting.RACE_PERSIAN:
				{
					charge1Sp3Sprite.setSize(P_CHARGE_1SP3_W, P_CHARGE_1SP3_H);
					break;
				}
				default:
				{
					break;
				}
			}
			charge1Sp3Sprite.setAnimationRate(MOVE_RATE);
			charge1Sp3Sprite.loop(false);
		}
		charge1Sp3Sprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
	}
	
	/**
	 * Used for commandType 11 while charging. It is the only sprite that plays at ATK_RATE (15)
	 * instead of MOVE_RATE.
	 */
	private void tryCreateCharge2Sp1Sprite()
	{
		if(charge2Sp1Sprite == null)
		{
			charge2Sp1Sprite = new AnimatedSprite(animationAtlas, "Phanhoi");
			if (battleCharacter.getId() == 1)
			{
				charge2Sp1Sprite.flip(false, false);
			}
			else
			{
				charge2Sp1Sprite.flip(true, false);
			}
			switch (battleCharacter.getRace())
			{
				case Setting.RACE_VAMPIRE:
				{
					charge2Sp1Sprite.setSize(V_CHARGE_2SP1_W, V_CHARGE_2SP1_H);
					break;
				}
				case Setting.RACE_PERSIAN:
				{
					charge2Sp1Sprite.setSize(P_CHARGE_2SP1_W, P_CHARGE_2SP1_H);
					break;
				}
				default:
				{
					break;
				}
			}
			charge2Sp1Sprite.setAnimationRate(ATK_RATE);
			charge2Sp1Sprite.loop(false);
		}
		charge2Sp1Sprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
	}
	
	/**
	 * Used for commandType 21 while charging; it is non-looping and restarted on each call.
	 */
	private void tryCreateCharge2Sp2Sprite()
	{
		if(charge2Sp2Sprite == null)
		{
			charge2Sp2Sprite = new AnimatedSprite(animationAtlas, "hoaxa");
			if (battleCharacter.getId() == 1)
			{
				charge2Sp2Sprite.flip(false, false);
			}
			else
			{
				charge2Sp2Sprite.flip(true, false);
			}
			switch (battleCharacter.getRace())
			{
				case Setting.RACE_VAMPIRE:
				{
					charge2Sp2Sprite.setSize(V_CHARGE_2SP2_W, V_CHARGE_2SP2_H);
					break;
				}
				case Setting.RACE_PERSIAN:
				{
					charge2Sp2Sprite.setSize(P_CHARGE_2SP2_W, P_CHARGE_2SP2_H);
					break;
				}
				default:
				{
					break;
				}
			}
			charge2Sp2Sprite.setAnimationRate(MOVE_RATE);
			charge2Sp2Sprite.loop(false);
		}
		charge2Sp2Sprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
	}
	
	/**
	 * Used for commandType 31 while charging; it is non-looping and restarted on each call.
	 */
	private void tryCreateCharge2Sp3Sprite()
	{
		if(charge2Sp3Sprite == null)
		{
			charge2Sp3Sprite = new AnimatedSprite(animationAtlas, "hoanhietxa");
			if (battleCharacter.getId() == 1)
			{
				charge2Sp3Sprite.flip(false, false);
			}
			else
			{
				charge2Sp3Sprite.flip(true, false);
			}
			switch (battleCharacter.getRace())
			{
				case Setting.RACE_VAMPIRE:
				{
					charge2Sp3Sprite.setSize(V_CHARGE_2SP3_W, V_CHARGE_2SP3_H);
					break;
				}
				case Setting.RACE_PERSIAN:
				{
					charge2Sp3Sprite.setSize(P_CHARGE_2SP3_W, P_CHARGE_2SP3_H);
					break;
				}
				default:
				{
					break;
				}
			}
			charge2Sp3Sprite.setAnimationRate(MOVE_RATE);
			charge2Sp3Sprite.loop(false);
		}
		charge2Sp3Sprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
	}
	
	/**
	 * Used for commandType 22 while charging. The drawn height of 293.25 (vampire) or 294
	 * (Persian) is roughly twice the standing height.
	 */
	private void tryCreateCharge3Sp2Sprite()
	{
		if(charge3Sp2Sprite == null)
		{
			charge3Sp2Sprite = new AnimatedSprite(animationAtlas, "loiphat");
			if (battleCharacter.getId() == 1)
			{
				charge3Sp2Sprite.flip(false, false);
			}
			else
			{
				charge3Sp2Sprite.flip(true, false);
			}
			switch (battleCharacter.getRace())
			{
				case Setting.RACE_VAMPIRE:
				{
					charge3Sp2Sprite.setSize(V_CHARGE_3SP2_W, V_CHARGE_3SP2_H);
					break;
				}
				case Setting.RACE_PERSIAN:
				{
					charge3Sp2Sprite.setSize(P_CHARGE_3SP2_W, P_CHARGE_3SP2_H);
					break;
				}
				default:
				{
					break;
				}
			}
			charge3Sp2Sprite.setAnimationRate(MOVE_RATE);
			charge3Sp2Sprite.loop(false);
		}
		charge3Sp2Sprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
	}
	
	/**
	 * Used for commandType 32 while charging, with the same sizes as the 3SP2 sprite.
	 */
	private void tryCreateCharge3Sp3Sprite()
	{
		if(charge3Sp3Sprite == null)
		{
			charge3Sp3Sprite = new AnimatedSprite(animationAtlas, "loithan");
			if (battleCharacter.getId() == 1)
			{
				charge3Sp3Sprite.flip(false, false);
			}
			else
			{
				charge3Sp3Sprite.flip(true, false);
			}
			switch (battleCharacter.getRace())
			{
				case Setting.RACE_VAMPIRE:
				{
					charge3Sp3Sprite.setSize(V_CHARGE_3SP3_W, V_CHARGE_3SP3_H);
					break;
				}
				case Setting.RACE_PERSIAN:
				{
					charge3Sp3Sprite.setSize(P_CHARGE_3SP3_W, P_CHARGE_3SP3_H);
					break;
				}
				default:
				{
					break;
				}
			}
			charge3Sp3Sprite.setAnimationRate(MOVE_RATE);
			charge3Sp3Sprite.loop(false);
		}
		charge3Sp3Sprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
	}
	
	/**
	 * Used for commandTypes 2 and 12 while charging; its rate is MOVE_RATE (8).
	 */
	private void tryCreateChargeNormalMagicSprite()
	{
		if(chargeNormalMagicSprite == null)
		{
			chargeNormalMagicSprite = new AnimatedSprite(animationAtlas, "mathuat");
			if (battleCharacter.getId() == 1)
			{
				chargeNormalMagicSprite.flip(false, false);
			}
			else
			{
				chargeNormalMagicSprite.flip(true, false);
			}
			switch (battleCharacter.getRace())
			{
				case Setting.RACE_VAMPIRE:
				{
					chargeNormalMagicSprite.setSize(V_CHARGE_NOM_MAG_W, V_CHARGE_NOM_MAG_H);
					break;
				}
				case Setting.RACE_PERSIAN:
				{
					chargeNormalMagicSprite.setSize(P_CHARGE_NOM_MAG_W, P_CHARGE_NOM_MAG_H);
					break;
				}
				default:
				{
					break;
				}
			}
			chargeNormalMagicSprite.setAnimationRate(MOVE_RATE);
			chargeNormalMagicSprite.loop(false);
		}
		chargeNormalMagicSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
	}
	
	/**
	 * Uses the same region and sizes as the attack sprite, but at MOVE_RATE, without loop(false),
	 * and with play called only once at creation. Reselecting it is handled only by the frame
	 * reset in changeAnimation.
	 */
	private void tryCreateChargeSprite()
	{
		if(chargeSprite == null)
		{
			chargeSprite = new AnimatedSprite(animationAtlas, "vatly");
			if (battleCharacter.getId() == 1)
			{
				chargeSprite.flip(false, false);
			}
			else
			{
				chargeSprite.flip(true, false);
			}
			switch (battleCharacter.getRace())
			{
				case Setting.RACE_VAMPIRE:
				{
					chargeSprite.setSize(V_ATK_HIGH_W, V_ATK_HIGH_H);
					break;
				}
				case Setting.RACE_PERSIAN:
				{
					chargeSprite.setSize(P_ATK_HIGH_W, P_ATK_HIGH_H);
					break;
				}
				default:
				{
					break;
				}
			}
			chargeSprite.setAnimationRate(MOVE_RATE);
			chargeSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
		}
	}
	
	/**
	 * Stores into battleOverSprite, so it does nothing if the win sprite was already built. It
	 * plays only once, at creation.
	 */
	private void tryCreateLoseSprite()
	{
		if(battleOverSprite == null)
		{
			battleOverSprite = new AnimatedSprite(animationAtlas, "lose");
			if (battleCharacter.getId() == 1)
			{
				battleOverSprite.flip(false, false);
			}
			else
			{
				battleOverSprite.flip(true, false);
			}
			switch (battleCharacter.getRace())
			{
				case Setting.RACE_VAMPIRE:
				{
					battleOverSprite.setSize(154.5f, 138);
					Gdx.app.log("BattleCharacterView:tryCreateWinSprite", "Vam Lose Sprite");
					break;
				}
				case Setting.RACE_PERSIAN:
				{
					battleOverSprite.setSize(P_LOSE_W, P_LOSE_H);
					Gdx.app.log("BattleCharacterView:tryCreateWinSprite", "Per Lose Sprite");
					break;
				}
				default:
				{
					break;
				}
			}
			battleOverSprite.setAnimationRate(MOVE_RATE);
			battleOverSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
		}
	}
	
	/**
	 * Used for STATE_MOVE under commandTypes 0, 20 and 30. It plays only once at creation, and
	 * later reuse relies on the frame reset in changeAnimation.
	 */
	private void tryCreateMoveSprite()
	{
		if(moveSprite == null)
		{
			moveSprite = new AnimatedSprite(animationAtlas, "run");
			if (battleCharacter.getId() == 1)
			{
				moveSprite.flip(false, false);
			}
			else
			{
				moveSprite.flip(true, false);
			}
			switch (battleCharacter.getRace())
			{
				case Setting.RACE_VAMPIRE:
				{
					moveSprite.setSize(V_MOVE_W, V_MOVE_H);
					break;
				}
				case Setting.RACE_PERSIAN:
				{
					moveSprite.setSize(P_MOVE_W, P_MOVE_H);
					break;
				}
				default:
				{
					break;
				}
			}
			moveSprite.setAnimationRate(MOVE_RATE);
			moveSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
		}
	}
	
	/**
	 * Used for commandType 1 while charging; it is non-looping and restarted on each call.
	 */
	private void tryCreateSpecialSprite()
	{
		if(specialSprite == null)
		{
			specialSprite = new AnimatedSprite(animationAtlas, "tuyetchieu");
			if (battleCharacter.getId() == 1)
			{
				specialSprite.flip(false, false);
			}
			else
			{
				specialSprite.flip(true, false);
			}
			switch (battleCharacter.getRace())
			{
				case Setting.RACE_VAMPIRE:
				{
					specialSprite.setSize(V_SPECIAL_W, V_SPECIAL_H);
					break;
				}
				case Setting.RACE_PERSIAN:
				{
					specialSprite.setSize(P_SPECIAL_W, P_SPECIAL_H);
					break;
				}
				default:
				{
					break;
				}
			}
			specialSprite.setAnimationRate(MOVE_RATE);
			specialSprite.loop(false);
		}
		specialSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
	}
	
	/**
	 * Also called from spriteInitialize, so it is normally already built before changeAnimation
	 * first selects it.
	 */
	private void tryCreateStandSprite()
	{
		if(standSprite == null)
		{
			standSprite = new AnimatedSprite(animationAtlas, "dung");
			if (battleCharacter.getId() == 1)
			{
				standSprite.flip(false, false);
			}
			else
			{
				standSprite.flip(true, false);
			}
			switch (battleCharacter.getRace())
			{
				case Setting.RACE_VAMPIRE:
				{
					standSprite.setSize(V_STAND_W, V_STAND_H);
					break;
				}
				case Setting.RACE_PERSIAN:
				{
					standSprite.setSize(P_STAND_W, P_STAND_H);
					break;
				}
				default:
				{
					break;
				}
			}
			standSprite.setAnimationRate(MOVE_RATE);
			standSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
		}
	}

	/**
	 * Stores into battleOverSprite, so it does nothing if the lose sprite was already built for
	 * this view.
	 */
	private void tryCreateWinSprite()
	{
		if(battleOverSprite == null)
		{
			battleOverSprite = new AnimatedSprite(animationAtlas, "Win");
			if (battleCharacter.getId() == 1)
			{
				battleOverSprite.flip(false, false);
			}
			else
			{
				battleOverSprite.flip(true, false);
			}
			switch (battleCharacter.getRace())
			{
				case Setting.RACE_VAMPIRE:
				{
					battleOverSprite.setSize(154.5f, 138);
					Gdx.app.log("BattleCharacterView:tryCreateWinSprite", "Vam Win Sprite");
					break;
				}
				case Setting.RACE_PERSIAN:
				{
					battleOverSprite.setSize(P_WIN_W, P_WIN_H);
					Gdx.app.log("BattleCharacterView:tryCreateWinSprite", "Per Win Sprite");
					break;
				}
				default:
				{
					break;
				}
			}
			battleOverSprite.setAnimationRate(MOVE_RATE);
			battleOverSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
		}
	}
	
	/**
	 * Maps the character's state, and otherwise its skill's commandType, to a sprite. Battle over
	 * takes priority. A state not handled for the current commandType leaves the previous sprite
	 * current. For example, commandType 20 with STATE_MOVE selects moveSprite, while commandType 3
	 * with STATE_CHARGE keeps whatever was current, and that sprite is still rewound and
	 * repositioned.
	 */
	public void changeAnimation()
	{
		// Cleared first so the previous sprite's finished status is not read as the end of the new
		// state; update sets it again once the chosen sprite stops playing.
		battleCharacter.setStateAnimationDone(false);
		if(battleCharacter.getCurrentState() == BattleCharacter.STATE_BATTLEOVER)
		{
			if(battleCharacter.isWin() == true)
			{
				tryCreateWinSprite();
			}
			else
			{
				tryCreateLoseSprite();
			}
			// Win or lose is decided by isWin at this moment, but the shared field keeps whichever
			// sprite was built first.
			currentSprite = battleOverSprite;
			currentSprite.setFrameIndex(0);
			// The character's x is treated as the sprite's horizontal centre. For example, with x
			// = 400 and a 127.5-wide sprite, the sprite is placed at 336.25.
			currentSprite.setPosition((battleCharacter.getX() - currentSprite.getWidth() / 2), battleCharacter.getY());
		}
		else
		{
			// This is not exclusive of the switch below, but none of the switch's inner cases
			// match STATE_BE_ATTACKED, so beAttackedSprite stays current.
			if(battleCharacter.getCurrentState() == BattleCharacter.STATE_BE_ATTACKED)
			{
				tryCreateBeAttackedSprite();
				currentSprite = beAttackedSprite;
			}
			// getCurrentSkill must return a non-null skill here, even for the standing state.
			switch (battleCharacter.getCurrentSkill().commandType) 
			{
				// CommandType 0 is the only type whose attack state selects a sprite, and it uses
				// the "vatly" region for both charge and attack.
				case 0: 
				{
					switch (battleCharacter.getCurrentState())
					{
						case BattleCharacter.STATE_STAND:
						{
							tryCreateStandSprite();
							currentSprite = standSprite;
							break;
						}
						case BattleCharacter.STATE_CHARGE:
						{
							tryCreateChargeSprite();
							currentSprite = chargeSprite;
							break;
						}
						case BattleCharacter.STATE_MOVE:
						{
							tryCreateMoveSprite();
							currentSprite = moveSprite;
							break;
						}
						case BattleCharacter.STATE_ATK: 
						{
							tryCreateAtkHighSprite();
							currentSprite = atkHighSprite;
							break;
						}
						case BattleCharacter.STATE_BACK:
						{
							tryCreateBackSprite();
							currentSprite = backSprite;
							break;
						}
					}
					break;
				}
				// Only standing and charging are handled; charging shows the special sprite.
				case 1: 
				{
					switch (battleCharacter.getCurrentState()) 
					{
						case BattleCharacter.STATE_STAND:
						{
							tryCreateStandSprite();
							currentSprite = standSprite;
							break;
						}
						case BattleCharacter.STATE_CHARGE:
						{
							tryCreateSpecialSprite();
							currentSprite = specialSprite;
							break;
						}
					}
					break;
				}
				case 2: 
				// Stun casts with the magic animation too; a looping sprite would never end its charge.
				case 12:
				{
					switch (battleCharacter.getCurrentState()) 
					{
						case BattleCharacter.STATE_STAND:
						{
							tryCreateStandSprite();
							currentSprite = standSprite;
							break;
						}
						case BattleCharacter.STATE_CHARGE:
						{
							tryCreateChargeNormalMagicSprite();
							currentSprite = chargeNormalMagicSprite;
							break;
						}
					}
					break;
				}
				// For these commandTypes only standing selects a sprite; any other state keeps the
				// previous sprite.
				case 3:
				case 4:
				case 5:
				case 13:
				case 14:
				case 15:
				case 23:
				case 24:
				case 25:
				case 33:
				case 34:
				case 35:  
				{
					switch (battleCharacter.getCurrentState()) 
					{
						case BattleCharacter.STATE_STAND:
						{
							tryCreateStandSprite();
							currentSprite = standSprite;
							break;
						}
					}
					break;
				}
				case 10:
				{
					switch (battleCharacter.getCurrentState()) 
					{
						case BattleCharacter.STATE_STAND:
						{
							tryCreateStandSprite();
							currentSprite = standSprite;
							break;
						}
						case BattleCharacter.STATE_CHARGE:
						{
							tryCreateCharge1Sp1Sprite();
							currentSprite = charge1Sp1Sprite;
							break;
						}
					}
					break;
				}
				case 11:
				{
					switch (battleCharacter.getCurrentState()) 
					{
						case BattleCharacter.STATE_STAND:
						{
							tryCreateStandSprite();
							currentSprite = standSprite;
							break;
						}
						case BattleCharacter.STATE_CHARGE:
						{
							tryCreateCharge2Sp1Sprite();
							currentSprite = charge2Sp1Sprite;
							break;
						}
					}
					break;
				}
				// CommandTypes 20 and 30 also handle moving and going back; 21, 22, 31 and 32
				// handle only standing and charging.
				case 20:
				{
					switch (battleCharacter.getCurrentState()) 
					{
						case BattleCharacter.STATE_STAND:
						{
							tryCreateStandSprite();
							currentSprite = standSprite;
							break;
						}
						case BattleCharacter.STATE_CHARGE:
						{
							tryCreateCharge1Sp2Sprite();
							currentSprite = charge1Sp2Sprite;
							break;
						}
						case BattleCharacter.STATE_MOVE:
						{
							tryCreateMoveSprite();
							currentSprite = moveSprite;
							break;
						}
						case BattleCharacter.STATE_BACK:
						{
							tryCreateBackSprite();
							currentSprite = backSprite;
							break;
						}
					}
					break;
				}
				case 21:
				{
					switch (battleCharacter.getCurrentState()) 
					{
						case BattleCharacter.STATE_STAND:
						{
							tryCreateStandSprite();
							currentSprite = standSprite;
							break;
						}
						case BattleCharacter.STATE_CHARGE:
						{
							tryCreateCharge2Sp2Sprite();
							currentSprite = charge2Sp2Sprite;
							break;
						}
					}
					break;
				}
				case 22:
				{
					switch (battleCharacter.getCurrentState()) 
					{
						case BattleCharacter.STATE_STAND:
						{
							tryCreateStandSprite();
							currentSprite = standSprite;
							break;
						}
						case BattleCharacter.STATE_CHARGE:
						{
							tryCreateCharge3Sp2Sprite();
							currentSprite = charge3Sp2Sprite;
							break;
						}
					}
					break;
				}
				case 30:
				{
					switch (battleCharacter.getCurrentState()) 
					{
						case BattleCharacter.STATE_STAND:
						{
							tryCreateStandSprite();
							currentSprite = standSprite;
							break;
						}
						case BattleCharacter.STATE_CHARGE:
						{
							tryCreateCharge1Sp3Sprite();
							currentSprite = charge1Sp3Sprite;
							break;
						}
						case BattleCharacter.STATE_MOVE:
						{
							tryCreateMoveSprite();
							currentSprite = moveSprite;
							break;
						}
						case BattleCharacter.STATE_BACK:
						{
							tryCreateBackSprite();
							currentSprite = backSprite;
							break;
						}
					}
					break;
				}
				case 31:
				{
					switch (battleCharacter.getCurrentState()) 
					{
						case BattleCharacter.STATE_STAND:
						{
							tryCreateStandSprite();
							currentSprite = standSprite;
							break;
						}
						case BattleCharacter.STATE_CHARGE:
						{
							tryCreateCharge2Sp3Sprite();
							currentSprite = charge2Sp3Sprite;
							break;
						}
					}
					break;
				}
				case 32:
				{
					switch (battleCharacter.getCurrentState()) 
					{
						case BattleCharacter.STATE_STAND:
						{
							tryCreateStandSprite();
							currentSprite = standSprite;
							break;
						}
						case BattleCharacter.STATE_CHARGE:
						{
							tryCreateCharge3Sp3Sprite();
							currentSprite = charge3Sp3Sprite;
							break;
						}
					}
					break;
				}
			}
			// Rewinds even a reused sprite, because several tryCreate methods call play only when
			// the sprite is first created.
			currentSprite.setFrameIndex(0);
			// Uses the newly chosen sprite's width, so the left edge moves whenever the sprite
			// changes size even if the character does not move.
			currentSprite.setPosition((battleCharacter.getX() - currentSprite.getWidth() / 2), battleCharacter.getY());
		}
	}
	
	/**
	 * Draws whatever changeAnimation or spriteInitialize last made current; the caller owns begin
	 * and end on the batch.
	 */
	public void draw(SpriteBatch batch)
	{
		currentSprite.draw(batch);
	}
	
	public BattleCharacter getBattleCharacter() 
	{
		return battleCharacter;
	}


	/**
	 * Frame index of the current sprite only; it resets to 0 on each changeAnimation.
	 */
	public int getCurrentFrame()
	{
		return currentSprite.getCurrentFrame();
	}
	
	/**
	 * Reports the current sprite's drawn size, so it changes with the state, for example 141 when
	 * standing and 210.00002 for the Persian special.
	 */
	public float getHeight()
	{
		return currentSprite.getHeight();
	}
	
	public float getWidth()
	{
		return currentSprite.getWidth();
	}
	
	/**
	 * Triggers atlas loading and builds the standing sprite, so it is the call that makes the view
	 * usable. Sprites already cached from an earlier character are kept.
	 */
	public void setBattleCharacter(BattleCharacter battleCharacter) 
	{
		this.battleCharacter = battleCharacter;
		spriteInitialize();
	}

	/**
	 * Runs once per frame after changeAnimation has chosen a sprite.
	 */
	public void update(float delta)
	{
		// Checked before this frame's update, so the done flag reflects the previous frame. For
		// sprites that are never set not to loop, it may never become true.
		if(!currentSprite.isPlaying())
		{
			battleCharacter.setStateAnimationDone(true);
		}
		// Repositions every frame so the sprite follows the character's x and y while it moves,
		// keeping x at the horizontal centre.
		currentSprite.setPosition((battleCharacter.getX() - currentSprite.getWidth() / 2), battleCharacter.getY());
		currentSprite.update(delta);
	}
}
