/*
 * Holds one shield timed effect that is built once and kept in the effects list. This skill
 * listens to it; active() restarts it, and the skill is done when the effect reports that its time
 * has run out.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;

public class SkillPhysLow1 extends Skill
{

	private TimedEffect shield;

	public SkillPhysLow1( int player, AssetManager assetManager )
	{
		super( player );
		type = Skill.TYPE_PHYS_LOW_1;
		shield = new TimedEffect( player, TimedEffect.TYPE_SHIELD, assetManager );
		shield.setListener( this );
		effects.add( shield );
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
		// Reuses the same shield object on every activation.
		shield.reset();
		isDone = false;
	}

}
