/*
 * Sends one physical projectile from the caster's side to the enemy at a fixed speed, ending at
 * the enemy's y rather than at its launch height. active() places the single pooled effect by
 * player id, adds it to the effects list and tweens it. The completion callback reports the hit at
 * the effect's center and sets isDone once the list is empty. Unlike the angled skills, this one
 * sets no rotation.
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

public class SkillPhysLow2 extends Skill
{

	private AtkEffect[] physLow2Effect;
	private static final int PHYS_LOW_2_SPRITE_NUMBER = 1;
	private static final float PHYS_LOW_2_DURATION = 0.2f;
	/**
	 * Pixels per second; turns the horizontal gap into a flight time.
	 */
	private static final float PHYS_LOW_2_VELOCITY = 2000f;

	private TweenManager tweenManager;

	public SkillPhysLow2( int playerId, AssetManager assetManager, TweenManager tweenManager )
	{
		super( playerId );
		type = Skill.TYPE_PHYS_LOW_2;
		this.tweenManager = tweenManager;
		physLow2Effect = new AtkEffect[PHYS_LOW_2_SPRITE_NUMBER];
		for ( int i = 0; i < physLow2Effect.length; i++ )
		{
			physLow2Effect[i] = new AtkEffect( playerId, AtkEffect.TYPE_PHYS_LOW_2, assetManager );
		}
	}

	/**
	 * With one effect, the hit counter reaches 1 and the list empties in the same call, so the hit
	 * report and completion coincide.
	 */
	private TweenCallback physLow2CallBack = new TweenCallback()
	{
		@Override
		public void onEvent( int type, BaseTween<?> source )
		{
			hitFinishIndex++;
			Effect eff = ( Effect ) ( ( Tween ) source ).getUserData();
			listener.onSkillEvent( playerID, SkillPhysLow2.this.type, eff.x + eff.getWidth() / 2, eff.y + eff.getHeight()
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

		for ( int i = 0; i < physLow2Effect.length; i++ )
		{
			// The launch height is 34 above the caster's origin y, but the end uses the target's
			// y, so the path slopes whenever the two differ.
			float offSetY = 34 + currentPlayer.getOriginY();
			// For ids other than 1 and 2 neither branch runs, and both vectors stay at (0, 0).
			if ( playerID == 1 )
			{
				startPosition.set( currentPlayer.getOriginX() + 45, offSetY );
				// This end x puts the effect's center on the target's x.
				endPosition.set( targetPlayer.getX() - physLow2Effect[i].getWidth() / 2, targetPlayer.getY() );
			}
			else
			{
				if ( playerID == 2 )
				{
					startPosition.set( currentPlayer.getOriginX() - targetPlayer.getWidth() - 45, offSetY );
					endPosition.set( targetPlayer.getX() - physLow2Effect[i].getWidth() / 2, targetPlayer.getY() );
				}
			}
		 
			physLow2Effect[i].reset();
			physLow2Effect[i].setPosition( startPosition.x, startPosition.y );
			effects.add( physLow2Effect[i] );
			// Example: a 600-pixel horizontal gap gives 600 / 2000 = 0.3 s.
			float duration = Math.abs( currentPlayer.getX() - targetPlayer.getX() ) / PHYS_LOW_2_VELOCITY;
			Tween move = Tween.to( physLow2Effect[i], EffectAccessor.MOVE_XY, duration ).target( endPosition.x, endPosition.y )
					.setUserData( physLow2Effect[i] ).setCallback( physLow2CallBack );
			// No delay is needed with a single effect.
			Timeline.createSequence().push( move ).start( tweenManager );
		}
	}

}
