/*
 * Fires three magic projectiles from above the caster down toward the enemy, each moved by its own
 * tween whose completion callback reports a hit and removes it from the shared effects list. The
 * three effects are built once in the constructor and reset and reused on every active() call. The
 * tweens advance only as the tween manager passed in is updated, and the skill counts as done once
 * the last projectile's tween completes and the list is empty.
 */
package com.renvavan.diamond.battle.skills;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renvavan.diamond.EffectAccessor;
import com.renvavan.diamond.battle.animations.BattleCharacter;
import com.renvavan.diamond.battle.animations.CharacterManager;

public class SkillMag2 extends Skill
{

	/**
	 * Pooled projectiles, created once here and reused on every activation.
	 */
	private AtkEffect[] magik2Effect;
	private static final int MAGIK_2_SPRITE_NUMBER = 3;
	private static final float MAGIK_2_DURATION = 0.3f;
	private TweenManager tweenManager;

	public SkillMag2( int owner, AssetManager assetManager, TweenManager tweenManager )
	{
		super( owner );
		type = Skill.TYPE_MAG_2;
		this.tweenManager = tweenManager;
		magik2Effect = new AtkEffect[MAGIK_2_SPRITE_NUMBER];
		for ( int i = 0; i < magik2Effect.length; i++ )
		{
			magik2Effect[i] = new AtkEffect( owner, AtkEffect.TYPE_MAGIK_2, assetManager );
		}
	}

	/**
	 * Runs when each tween completes; hits are numbered 1, 2, 3 in arrival order, and the reported
	 * point is the effect's horizontal center at its bottom y.
	 */
	private TweenCallback magik2CallBack = new TweenCallback()
	{
		@Override
		public void onEvent( int type, BaseTween<?> source )
		{
			hitFinishIndex++;
			Effect eff = ( Effect ) ( ( Tween ) source ).getUserData();
			listener.onSkillEvent( playerID, SkillMag2.this.type, eff.x + eff.getWidth() / 2, eff.y, SkillListener.EVENT_HIT_DONE, hitFinishIndex );
			effects.removeValue( eff, false );
			if ( effects.size == 0 )
			{
				// this is the last effect => the skill is done
				isDone = true;
			}
		}
	};

	/**
	 * Left empty because completion is tracked through the tween callback, not through effect
	 * events.
	 */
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
		// The counter is reset before any tween starts so the callback numbers hits from 1 again.
		hitFinishIndex = 0;
		isDone = false;
		BattleCharacter currentPlayer = ( BattleCharacter ) CharacterManager.getInstance().getEntityFromId( playerID );
		BattleCharacter targetPlayer = ( BattleCharacter ) CharacterManager.getInstance().getEnemy( playerID );
		Vector2 startPosition = new Vector2();
		Vector2 endPosition = new Vector2();
		// Example for i = 0, 1, 2: x offsets -100, -50, 0; durations 0.3, 0.4, 0.5 s; start delays
		// 0, 0.05, 0.1 s; so impacts land at 0.3, 0.45 and 0.6 s.
		for ( int i = 0; i < magik2Effect.length; i++ )
		{
			startPosition.set( currentPlayer.getOriginX() - 100 + i * ( 50 ), 300 + currentPlayer.getOriginY() );
			endPosition.set( targetPlayer.getX() - 100 + i * ( 50 ), targetPlayer.getOriginY() );
			magik2Effect[i].reset();
			magik2Effect[i].setPosition( startPosition.x, startPosition.y );
			float deltaX = endPosition.x - startPosition.x;
			float deltaY = endPosition.y - startPosition.y;
			// Points the sprite along its flight path by converting the travel vector's atan2
			// angle from radians to degrees.
			magik2Effect[i].setRotation( MathUtils.radiansToDegrees * ( MathUtils.atan2( deltaY, deltaX ) ) );
			effects.add( magik2Effect[i] );
			Tween move = Tween.to( magik2Effect[i], EffectAccessor.MOVE_XY, MAGIK_2_DURATION + i * 0.1f ).target( endPosition.x, endPosition.y )
					.setUserData( magik2Effect[i] ).setCallback( magik2CallBack );
			Timeline.createSequence().delay( i * 0.05f ).push( move ).start( tweenManager );
		}
	}

}
