/*
 * Sends one magic projectile level from the caster to the enemy at a fixed speed, so the flight
 * time grows with the distance between them. active() places the single pooled effect on the side
 * chosen by player id, adds it to the effects list and tweens it to the enemy's x. The completion
 * callback reports one hit at the effect's center and marks the skill done once the list is empty.
 */
package com.renvavan.diamond.battle.skills;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;
import com.renvavan.diamond.EffectAccessor;
import com.renvavan.diamond.battle.animations.BattleCharacter;
import com.renvavan.diamond.battle.animations.CharacterManager;

public class SkillNormalMagic extends Skill
{

	private AtkEffect[] normalMagicEffect;
	private static final int NORMAL_MAGIC_SPRITE_NUMBER = 1;
	private static final float NORMAL_MAGIC_DURATION = 0.2f;
	/**
	 * Pixels per second: active() divides the horizontal gap by this to get the flight time.
	 */
	private static final float NORMAL_MAGIC_VELOCITY = 2000f;
	private TweenManager tweenManager;

	public SkillNormalMagic( int owner, AssetManager assetManager, TweenManager tweenManager )
	{
		super( owner );
		type = Skill.TYPE_NORMAL_MAGIC;
		this.tweenManager = tweenManager;
		normalMagicEffect = new AtkEffect[NORMAL_MAGIC_SPRITE_NUMBER];
		for ( int i = 0; i < normalMagicEffect.length; i++ )
		{
			normalMagicEffect[i] = new AtkEffect( owner, AtkEffect.TYPE_NORMAL_MAGIC, assetManager );
		}
	}

	/**
	 * Reports the hit at the effect's center: an effect at (550, 200) sized 40 by 20 gives (570,
	 * 210).
	 */
	private TweenCallback normalMagicCallBack = new TweenCallback()
	{
		@Override
		public void onEvent( int type, BaseTween<?> source )
		{
			hitFinishIndex++;
			Effect eff = ( Effect ) ( ( Tween ) source ).getUserData();
			listener.onSkillEvent( playerID, SkillNormalMagic.this.type, eff.x + eff.getWidth() / 2, eff.y + eff.getHeight()
					/ 2, SkillListener.EVENT_HIT_DONE, hitFinishIndex );
			effects.removeValue( eff, false );
			if ( effects.size == 0 )
			{
				// this is the last effect => the skill is done
				isDone = true;
			}
		}
	};

	@Override
	public void OnEffectEvent( int eventSrc, Effect eff, int EventType )
	{
	}

	@Override
	public void OnEffectEvent( Effect eff, int EventType )
	{
	}

	@Override
	public void active()
	{
		isDone = false;
		hitFinishIndex = 0;
		BattleCharacter currentPlayer = ( BattleCharacter ) CharacterManager.getInstance().getEntityFromId( playerID );
		BattleCharacter targetPlayer = ( BattleCharacter ) CharacterManager.getInstance().getEnemy( playerID );
		Vector2 startPosition = new Vector2();
		Vector2 endPosition = new Vector2();
		for ( int i = 0; i < normalMagicEffect.length; i++ )
		{
			// Start and end share this y, so the projectile flies level.
			float offSetY = 34 + currentPlayer.getOriginY();
			// Player 1 launches 45 right of the caster's origin; player 2 launches left of it by
			// the target's width plus 45. For any other id neither branch runs, and both vectors
			// stay at (0, 0).
			if ( playerID == 1 )
			{
				startPosition.set( currentPlayer.getOriginX() + 45, offSetY );
				// This end x puts the effect's center on the target's x.
				endPosition.set( targetPlayer.getX() - normalMagicEffect[i].getWidth() / 2, offSetY );
			}
			else
			{
				if ( playerID == 2 )
				{
					startPosition.set( currentPlayer.getOriginX() - targetPlayer.getWidth() - 45, offSetY );
					endPosition.set( targetPlayer.getX() - normalMagicEffect[i].getWidth() / 2, offSetY );
				}
			}

			normalMagicEffect[i].reset();
			normalMagicEffect[i].setPosition( startPosition.x, startPosition.y );
			effects.add( normalMagicEffect[i] );
			// Example: characters 800 apart give 800 / 2000 = 0.4 s.
			float duration = Math.abs( currentPlayer.getX() - targetPlayer.getX() ) / NORMAL_MAGIC_VELOCITY;
			Tween move = Tween.to( normalMagicEffect[i], EffectAccessor.MOVE_XY, duration ).target( endPosition.x, endPosition.y )
					.setUserData( normalMagicEffect[i] ).setCallback( normalMagicCallBack );

			// No delay, since a single effect has nothing to stagger against.
			Timeline.createSequence().push( move ).start( tweenManager );

		}
	}
}
