/*
 * Drops three physical projectiles diagonally from high above the caster onto the enemy, each
 * rotated to face its path and released 0.1 s after the previous one. The effects are built once,
 * and all but the first are resized. active() places each effect at a random start, aims it, adds
 * it to the effects list and starts its tween. The completion callback reports each hit at the
 * effect's center and sets isDone when the list is empty.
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

public class SkillPhysHigh3 extends Skill
{

	private AtkEffect[] physHigh3Effect;
	private static final int PHYS_HIGH_3_SPRITE_NUMBER = 3;
	private static final float PHYS_HIGH_3_DURATION = 0.5f;
	private TweenManager tweenManager;

	public SkillPhysHigh3( int playerId, AssetManager assetManager, TweenManager tweenManager )
	{
		super( playerId );
		type = Skill.TYPE_PHYS_HIGH_3;
		this.tweenManager = tweenManager;
		physHigh3Effect = new AtkEffect[PHYS_HIGH_3_SPRITE_NUMBER];
		for ( int i = 0; i < physHigh3Effect.length; i++ )
		{
			physHigh3Effect[i] = new AtkEffect( playerId, AtkEffect.TYPE_PHYS_HIGH_3, assetManager );
			// The first effect keeps the size its constructor gave it; only the other two are
			// resized.
			if ( i > 0 )
			{
				physHigh3Effect[i].setSize( 57.0f, 57.000004f );
			}
		}
	}

	private TweenCallback physHigh3CallBack = new TweenCallback()
	{
		@Override
		public void onEvent( int type, BaseTween<?> source )
		{
			hitFinishIndex++;
			Effect eff = ( Effect ) ( ( Tween ) source ).getUserData();
			listener.onSkillEvent( playerID, SkillPhysHigh3.this.type, eff.x + eff.getWidth() / 2, eff.y + eff.getHeight()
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
		for ( int i = 0; i < physHigh3Effect.length; i++ )
		{
			// Starts sit 300 above the caster's origin y, and every end is at the target's origin
			// y.
			float offSetY = 300 + currentPlayer.getOriginY();
			if ( playerID == 1 )
			{
				// For player 1 and caster width w, the start x is random in [originX - w,
				// originX); the end sits three quarters of an effect width left of the target's x.
				startPosition.set( currentPlayer.getOriginX() - currentPlayer.getWidth()
						+ MathUtils.random( currentPlayer.getWidth() ), offSetY );
				endPosition.set( targetPlayer.getX() - 3 * physHigh3Effect[i].getWidth() / 4, targetPlayer.getOriginY() );
			}
			else
			{
				if ( playerID == 2 )
				{
					// For player 2 the start x is in (originX + effW, originX + w + effW]; the end
					// sits a quarter of an effect width left of the target's x, so a 57-wide
					// effect ends 14.25 left rather than 42.75.
					startPosition.set( currentPlayer.getOriginX() + currentPlayer.getWidth()
							- MathUtils.random( currentPlayer.getWidth() ) + physHigh3Effect[i].getWidth(), offSetY );
					endPosition.set( targetPlayer.getX() - physHigh3Effect[i].getWidth() / 4, targetPlayer.getOriginY() );
				}
			}
			 
			physHigh3Effect[i].reset();
			physHigh3Effect[i].setPosition( startPosition.x, startPosition.y );
			float deltaX = endPosition.x - startPosition.x;
			float deltaY = endPosition.y - startPosition.y;
			// The rotation is the travel vector's angle in degrees, so each sprite points along
			// its diagonal.
			physHigh3Effect[i].setRotation( MathUtils.radiansToDegrees * ( MathUtils.atan2( deltaY, deltaX ) ) );
			effects.add( physHigh3Effect[i] );
			// The delay sits on the tween itself: 0, 0.1 and 0.2 s, each flight 0.5 s, so the last
			// effect lands at 0.7 s.
			Tween move = Tween.to( physHigh3Effect[i], EffectAccessor.MOVE_XY, PHYS_HIGH_3_DURATION ).target( endPosition.x, endPosition.y )
					.delay( 0.1f * i ).setUserData( physHigh3Effect[i] ).setCallback( physHigh3CallBack );
			Timeline.createSequence().push( move ).start( tweenManager );
		}
	}
}
