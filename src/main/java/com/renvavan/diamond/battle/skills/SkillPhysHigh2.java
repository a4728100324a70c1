/*
 * Launches three physical projectiles on level flights from the caster to random points across the
 * enemy, staggered in time and all at one fixed speed. Each effect is built once and reused:
 * active() picks random start and end points, adds the effect to the effects list and runs a
 * three-step timeline. Only the last step carries the completion callback, which reports each hit
 * at the effect's center and sets isDone once the list is empty.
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

public class SkillPhysHigh2 extends Skill
{

	private AtkEffect[] physHigh2Effect;
	private static final int PHYS_HIGH_2_SPRITE_NUMBER = 3;
	private static final float PHYS_HIGH_2_DURATION = 0.3f;
	/**
	 * Pixels per second; the duration is the horizontal gap divided by this, so all three effects
	 * share it.
	 */
	private static final float PHYS_HIGH_2_VELOCITY = 2000;
	private TweenManager tweenManager;

	public SkillPhysHigh2( int player, AssetManager assetManager, TweenManager tweenManager )
	{
		super( player );
		type = Skill.TYPE_PHYS_HIGH_2;
		this.tweenManager = tweenManager;
		physHigh2Effect = new AtkEffect[PHYS_HIGH_2_SPRITE_NUMBER];
		for ( int i = 0; i < physHigh2Effect.length; i++ )
		{
			physHigh2Effect[i] = new AtkEffect( player, AtkEffect.TYPE_PHYS_HIGH_2, assetManager );
		}
	}

	private TweenCallback physHigh2CallBack = new TweenCallback()
	{
		@Override
		public void onEvent( int type, BaseTween<?> source )
		{
			hitFinishIndex++;
			Effect eff = ( Effect ) ( ( Tween ) source ).getUserData();
			listener.onSkillEvent( playerID, SkillPhysHigh2.this.type, eff.x + eff.getWidth() / 2, eff.y + eff.getHeight()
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
		hitFinishIndex = 0;
		isDone = false;
		BattleCharacter currentPlayer = ( BattleCharacter ) CharacterManager.getInstance().getEntityFromId( playerID );
		BattleCharacter targetPlayer = ( BattleCharacter ) CharacterManager.getInstance().getEnemy( playerID );
		Vector2 startPosition = new Vector2();
		Vector2 endPosition = new Vector2();
		for ( int i = 0; i < physHigh2Effect.length; i++ )
		{
			// One random height per effect, from the caster's origin y up to half its height,
			// shared by start and end so that each flight is level.
			float offSetY = currentPlayer.getOriginY() + MathUtils.random( currentPlayer.getHeight() / 2 );
			if ( playerID == 1 )
			{
				// MathUtils.random(50) with an int returns 0 to 50 inclusive, so player 1 starts
				// up to 50 right of its origin and player 2 up to 50 left.
				startPosition.set( currentPlayer.getOriginX() + MathUtils.random( 50 ), offSetY );
				// The end x lies in [targetX - targetW/2, targetX + targetW/2 - effW): a target at
				// x 600, 100 wide, with a 20-wide effect gives 550 up to 630.
				endPosition.set( targetPlayer.getX() - targetPlayer.getWidth() / 2
						+ MathUtils.random( targetPlayer.getWidth() - physHigh2Effect[i].getWidth() ), offSetY );
			}
			else
			{
				// For ids other than 1 and 2, both vectors stay at (0, 0).
				if ( playerID == 2 )
				{
					startPosition.set( currentPlayer.getOriginX() - MathUtils.random( 50 ), offSetY );
					endPosition.set( targetPlayer.getX() - targetPlayer.getWidth() / 2
							+ MathUtils.random( targetPlayer.getWidth() - physHigh2Effect[i].getWidth() ), offSetY );
				}
			}
			 
			physHigh2Effect[i].reset();
			physHigh2Effect[i].setPosition( startPosition.x, startPosition.y );
			effects.add( physHigh2Effect[i] );
			float duration = Math.abs( currentPlayer.getX() - targetPlayer.getX() ) / PHYS_HIGH_2_VELOCITY;
			// park the effect off screen until its delay has passed
			Tween tempMove = Tween.set( physHigh2Effect[i], EffectAccessor.MOVE_XY ).target( -500 , -500 ).delay( i * 0.05f );
			Tween moveInto = Tween.set( physHigh2Effect[i], EffectAccessor.MOVE_XY ).target( startPosition.x, startPosition.y );
			Tween move = Tween.to( physHigh2Effect[i], EffectAccessor.MOVE_XY, duration ).target( endPosition.x, endPosition.y )
					.setUserData( physHigh2Effect[i] ).setCallback( physHigh2CallBack );
			// Steps run in order: after a delay of i * 0.05 s (0, 0.05, 0.1) comes the instant set
			// to (-500, -500), then an instant jump to the start, then the flight; only the flight
			// reports a hit.
			Timeline.createSequence().push( tempMove ).push( moveInto ).push( move ).start( tweenManager );
		}

	}
}
