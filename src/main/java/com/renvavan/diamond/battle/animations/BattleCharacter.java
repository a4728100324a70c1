/*
 * Drives one of two battle characters. The adapter pushes skills, model updates and game start or
 * end to it through the callback interface, and each incoming skill is copied into the character's
 * reused command and mapped to a state-machine transition. Each frame, update runs the state
 * machine, whose state classes call back into the movement, skill creation, sound and input
 * helpers here. Movement and enemy lookup assume ids 1 and 2, with id 1 advancing toward higher x
 * and id 2 toward lower x.
 */
package com.renvavan.diamond.battle.animations;

import com.badlogic.gdx.Gdx;
import com.renvavan.diamond.battle.BattleCommand;
import com.renvavan.diamond.battle.BattleModel;
import com.renvavan.diamond.battle.BattleView;
import com.renvavan.diamond.battle.IAdapter;
import com.renvavan.diamond.setting.Score;

//Handle the character state, input, auto movement, and finally tell the view what need to be rendered
public class BattleCharacter extends BaseCharacter implements IAdapter.IAdapterCallBack {
	
	private BattleCharacterView battleCharView;
	private BattleView			battleView;
	
	private final StateMachine<BattleCharacter> stateMachine;
	
	//Cried when being hit, be attacked, win, lose....
	private CharacterSoundListener soundListener;
	
	/**
	 * When false, deactiveInput and reactiveInput do nothing, so only characters marked lockable
	 * touch the view's input.
	 */
	private boolean canLock;
	
	public BattleCharacter(final int id, final int race, final IAdapter adapter) {
		super(id, race, adapter);
		stateMachine = new StateMachine<BattleCharacter>(this);
		stateMachine.setCurrentState(StateStand.getInstance());
		stateMachine.setGlobalState(StateGlobal.getInstance());
		// Registers this object with the adapter under this id, so the adapter can call it back.
		adapter.setAdapterCallBack(id, this);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		return stateMachine.handleMessage(msg);
	}
	
	public void attack() {
	}
	
	public void changeAnimation() {
		battleCharView.changeAnimation();
	}
	
	public void charge() {
	}
	
	public void createSkill(int skillId) {
		battleView.createSkill(id, skillId);
	}
	
	public void deactiveInput() {
		if (canLock) battleView.deactiveInput();
	}
	
	@Override
	public void gameOver(Score score) {
		battleView.gameOver(score, id);
	}
	
	@Override
	public void gameStart(BattleModel initModel) {
		battleView.newGame(initModel);
	}
	
	public BattleCharacterView getBattleCharView() {
		return battleCharView;
	}
	
	public int getCurrentFrame() {
		return battleCharView.getCurrentFrame();
	}

	public StateMachine<BattleCharacter> getStateMachine() {
		return stateMachine;
	}
	
	@Override
	public void gotNextSkill(BattleCommand skill) {
		// Copies into the existing command rather than keeping skill, so states reading
		// getCurrentSkill see the new type.
		getCurrentSkill().copy(skill);
		setIdle(false);
		switch (getCurrentSkill().commandType) {

			case 0:
				stateMachine.changeState(StateMove.getInstance());
				break;
				
			case 1:
				stateMachine.changeState(StateCharge.getInstance());
				break;
				
			case 2: 
				stateMachine.changeState(StateCharge.getInstance());
				break;
				
			case 6:
			case 7:
				// Win is decided by whether the skill's playerId is this character's id; for
				// example, a type 6 skill with playerId 2 makes character 2 win and character 1
				// lose.
				if (skill.playerId == id) {
					setWin(true);					
				} else {
					setWin(false);
				}
				stateMachine.changeState(StateBattleOver.getInstance());
				break;
				
			case 9:
				setWin(false);
				stateMachine.changeState(StateBattleOver.getInstance());
				battleView.createDisconnectDialog();
				break;
				
			case 10:
				stateMachine.changeState(StateCharge.getInstance());
				break;
				
			case 11:
				stateMachine.changeState(StateCharge.getInstance());
				break;
				
			case 12:
				// Flags the enemy first, so its requestSkill stops fetching skills while this
				// caster moves back; since idle was just cleared, StateBack then sends the caster
				// to wait instead of stand.
				CharacterManager.getInstance().getEnemy(getId()).setGonnaBeStuned(true);
				stateMachine.changeState(StateBack.getInstance());
				break;
				
			case 20:
				stateMachine.changeState(StateCharge.getInstance());
				break;
				
			case 21:
				stateMachine.changeState(StateCharge.getInstance());
				break;
				
			case 22:
				stateMachine.changeState(StateCharge.getInstance());
				break;
			
			case 30:
				stateMachine.changeState(StateCharge.getInstance());
				break;
					
			case 31:
				stateMachine.changeState(StateCharge.getInstance());
				break;
				
			case 32:
				stateMachine.changeState(StateCharge.getInstance());
				break;
				
			default:
				//No animation, keep going
				notifySkillDone();
				// Restoring idle and requesting at once means a skill with no animation does not
				// stall the sequence of skills.
				setIdle(true);
				requestSkill();
				break;
		}
	}
	
	public void makeBattleEndSound(boolean isWin) {
		if (soundListener != null) {
			Gdx.app.log("BattleCharacter:makeBattleEndSound", "Battle end cry sound, id: " + getId() + ", win: " + isWin);
			soundListener.battleEndCrySound(isWin);
		}
	}
	
	public void makeSoundGetHit() {
		if (soundListener != null) {
			soundListener.getHit();
		}
	}
	
	public void makeSoundMagic1() {
		if (soundListener != null) {
			soundListener.atkMag1();
		}
	}
	
	public void makeSoundPhysHigh1() {
		if (soundListener != null) {
			soundListener.atkPhysHigh1();
		}
	}
	
	public void makeSoundPhysLow1() {
		if (soundListener != null) {
			soundListener.atkPhysLow1();
		}
	}
	
	//true if reach origin, false if not reach
	public boolean moveBack() {
		final float characterOriginX = getOriginX();
		switch (getId()) {
			case 1:
				// Id 1 returns toward lower x, and once a step would reach or pass the origin it
				// snaps there; for example, x 130 with origin 120 gives 130-20=110 ≤ 120, so x
				// becomes 120 and true is returned.
				final float x1 = getX() - MOVE_BACK_VELOCITY;
				if (x1 <= characterOriginX) {
					setX(characterOriginX);
					return true;
				} else setX((x1));
				break;
				
			case 2:
				// Id 2 mirrors this, returning toward higher x.
				final float x2 = getX() + MOVE_BACK_VELOCITY;
				if (x2 >= characterOriginX) {
					setX(characterOriginX);
					return true;
				} else setX(x2);				
				break;
				
			default:
				// Any other id leaves x unchanged and reports not arrived.
				Gdx.app.log("BattleCharacter:moveBack()", "wrong id!");
				break;
		}
		return false;
	}
	
	public void moveTo(float x, float y) {
		
	}
	
	//true if reach to the position of enemy, false if not reach
	public boolean moveToEnemy() {
		// The enemy must be registered in CharacterManager, since its x is read directly.
		final float enemyX = CharacterManager.getInstance().getEnemy(getId()).getX();
		switch (getId()) {
			case 1:
				final float x1 = getX() + MOVE_TO_VELOCITY;
				// Stops half a character width short of the enemy's x; for example, enemy at 500
				// and x 430 gives 445+61.8=506.8 ≥ 500, so x snaps to 438.2 and true is returned.
				if (x1 + CHARACTER_WIDTH / 2f >= enemyX) {
					setX(enemyX - CHARACTER_WIDTH / 2f);
					return true;
				} else setX((x1));
				break;
				
			case 2:
				final float x2 = getX() - MOVE_TO_VELOCITY;
				if (x2 <= enemyX + CHARACTER_WIDTH / 2f) {
					setX(enemyX + CHARACTER_WIDTH / 2f);
					return true;
				} else setX(x2);				
				break;
				
			default:
				Gdx.app.log("BattleCharacter:moveToEnemy()", "wrong id!");
				break;
		}
		return false;
	}
	
	public void reactiveInput() {
		if (canLock) battleView.reactiveInput();
	}
	
	public void removeDrawPassiveSkill(int skillId) {
		battleView.removeDrawPassiveSkill(id, skillId);
	}
	
	public void setBattleCharView(BattleCharacterView battleCharView) {
		this.battleCharView = battleCharView;
	}
	
	public void setBattleView(BattleView battleView) {
		this.battleView = battleView;
	}
	
	public void setCanLock(boolean canLock) {
		this.canLock = canLock;
	}
	
	public void setSoundListener(CharacterSoundListener soundListener) {
		this.soundListener = soundListener;
	}
	
	@Override
	public void update(float delta) {
		stateMachine.update(delta);
	}

	@Override
	public void updatedModel(BattleModel newModel) {
		battleView.updateModel(newModel);
	}

	public interface CharacterSoundListener {
		public void atkPhysLow1();
		public void atkPhysHigh1();
		public void atkMag1();
		public void getHit();
		public void battleEndCrySound(boolean isWin);
	}
}
