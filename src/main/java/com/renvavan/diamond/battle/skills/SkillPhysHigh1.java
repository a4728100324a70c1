/*
 * Holds one reflect timed effect that is built once, reports to this skill and stays in the
 * effects list; active() restarts it, and the skill is done when the effect reports that its time
 * has run out.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;

public class SkillPhysHigh1 extends Skill
{

	private TimedEffect reflect;

	public SkillPhysHigh1( int playerId, AssetManager assetManager )
	{
		super( playerId );
		type = Skill.TYPE_PHYS_HIGH_1;
		reflect = new TimedEffect( playerId, TimedEffect.TYPE_REFLECT, assetManager );
		reflect.setListener( this );
		effects.add( reflect );
	}

	@Override
	public void OnEffectEvent( int eventSrc, Effect eff, int EventType )
	{
	}

	@Override
	public void OnEffectEvent( Effect eff, int EventType )
	{
		// the timed effect has run out
		if ( EventType == Effect.EffectListener.EVENT_TIMED_EFFECT_DONE )
		{
			isDone = true;
		}
	}

	@Override
	public void active()
	{
		// Rearms the same effect built in the constructor.
		reflect.reset();
		isDone = false;

	}

}
