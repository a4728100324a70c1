/*
 * Drops six magic effects onto random points over the enemy, each falling vertically under its own
 * tween. The six effects are built once and reused: active() scatters them, adds each to the
 * effects list and starts a staggered tween. The shared completion callback reports one hit per
 * landing and marks the skill done when the list is empty. Only the target's position is read, so
 * the caster's position plays no part.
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

public class SkillMag3 extends Skill
{

	private AtkEffect[] magik3Effect;
	private static final int MAGIK_3_SPRITE_NUMBER = 6;
	private static final float MAGIK_3_DURATION = 0.3f;
	private TweenManager tweenManager;

	public SkillMag3( int playerId, AssetManager assetManager, TweenManager tweenManager )
	{
		super( playerId );
		type = Skill.TYPE_MAG_3;
		this.tweenManager = tweenManager;

		magik3Effect = new AtkEffect[MAGIK_3_SPRITE_NUMBER];
		for ( int i = 0; i < magik3Effect.length; i++ )
		{
			magik3Effect[i] = new AtkEffect( playerId, AtkEffect.TYPE_MAGIK_3, assetManager );
		}
	}

	/**
	 * All flights last 0.3 s and delays rise by 0.05 s, so hits are numbered 1 to 6 in array
	 * order; the point reported is the effect's horizontal center at its bottom y.
	 */
	private TweenCallback magik3CallBack = new TweenCallback()
	{
		@Override
		public void onEvent( int type, BaseTween<?> source )
		{
			hitFinishIndex++;
			Effect eff = ( Effect ) ( ( Tween ) source ).getUserData();
			listener.onSkillEvent( playerID, SkillMag3.this.type, eff.x + eff.getWidth() / 2, eff.y, SkillListener.EVENT_HIT_DONE, hitFinishIndex );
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
		BattleCharacter targetPlayer = ( BattleCharacter ) CharacterManager.getInstance().getEnemy( playerID );
		Vector2 startPosition = new Vector2();
		Vector2 endPosition = new Vector2();
		for ( int i = 0; i < magik3Effect.length; i++ )
		{
			// Example: target x 600, width 100 and effect width 20 give 600 - 50 - 10 plus a
			// random value in [0, 100), so x falls in [540, 640).
			float offSetX = targetPlayer.getX() - targetPlayer.getWidth() / 2 - magik3Effect[i].getWidth() / 2
					+ MathUtils.random( targetPlayer.getWidth() );
			// The int overload MathUtils.random(50) returns 0 to 50 inclusive, so starts lie 300
			// to 350 above the target's y.
			startPosition.set( offSetX, 300 + targetPlayer.getY() + MathUtils.random( 50 ) );
			// The end y lies between the target's y and three quarters of its height above it.
			endPosition.set( offSetX, targetPlayer.getY() + MathUtils.random( 3 * targetPlayer.getHeight() / 4 ) );
			magik3Effect[i].reset();
			magik3Effect[i].setPosition( startPosition.x, startPosition.y );
			float deltaX = endPosition.x - startPosition.x;
			float deltaY = endPosition.y - startPosition.y;
			// Start and end share x, so deltaX is 0 and atan2 gives -90 degrees whenever the start
			// is above the end, pointing the sprite straight down.
			magik3Effect[i].setRotation( MathUtils.radiansToDegrees * ( MathUtils.atan2( deltaY, deltaX ) ) );

			effects.add( magik3Effect[i] );
			Tween move = Tween.to( magik3Effect[i], EffectAccessor.MOVE_XY, MAGIK_3_DURATION ).target( endPosition.x, endPosition.y )
					.setUserData( magik3Effect[i] ).setCallback( magik3CallBack );
			// Delays run from 0 to 0.25 s in 0.05 s steps; with the fixed 0.3 s flight, the last
			// effect lands at 0.55 s.
			Timeline.createSequence().delay( i * 0.05f ).push( move ).start( tweenManager );
		}
	}

}
