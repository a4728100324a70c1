/*
 * Draws and animates a two-fighter battle screen from a private copy of a BattleModel: background,
 * both fighters, skill animations, pooled hit effects, HP bars with text, names, levels, a gold
 * counter and rising damage numbers. Callers start a skill with createSkill; the skill reports
 * back through skillListener, which takes a HitCombo from a pool, and each finished HitCombo comes
 * back through effectListener or reflectEffectListener to be freed into its pool. updateModel
 * compares each new snapshot with the stored copy to show numbers and retarget the bars. Each
 * frame process advances everything and draw paints it, and after gameOver a countdown decides
 * when results appear.
 */
package com.renvavan.diamond.battle;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.renvavan.diamond.GameCamera;
import com.renvavan.diamond.TextDecalAccessor;
import com.renvavan.diamond.battle.animations.BaseCharacter;
import com.renvavan.diamond.battle.animations.BattleCharacter;
import com.renvavan.diamond.battle.animations.BattleCharacterView;
import com.renvavan.diamond.battle.animations.CharacterManager;
import com.renvavan.diamond.battle.animations.StateBeAttacked;
import com.renvavan.diamond.battle.skills.HitCombo;
import com.renvavan.diamond.battle.skills.HitElectricShock;
import com.renvavan.diamond.battle.skills.HitElectricShockPool;
import com.renvavan.diamond.battle.skills.HitFake;
import com.renvavan.diamond.battle.skills.HitFakePool;
import com.renvavan.diamond.battle.skills.HitFireBlast;
import com.renvavan.diamond.battle.skills.HitFireBlastPool;
import com.renvavan.diamond.battle.skills.HitFireStrike;
import com.renvavan.diamond.battle.skills.HitFireStrikePool;
import com.renvavan.diamond.battle.skills.HitIcyStrike;
import com.renvavan.diamond.battle.skills.HitIcyStrikePool;
import com.renvavan.diamond.battle.skills.HitIcyVoid;
import com.renvavan.diamond.battle.skills.HitIcyVoidPool;
import com.renvavan.diamond.battle.skills.HitNormalMagic;
import com.renvavan.diamond.battle.skills.HitNormalMagicPool;
import com.renvavan.diamond.battle.skills.HitSlash;
import com.renvavan.diamond.battle.skills.HitSlashPool;
import com.renvavan.diamond.battle.skills.HitThunderSlash;
import com.renvavan.diamond.battle.skills.HitThunderSlashPool;
import com.renvavan.diamond.battle.skills.HitThunderStrike;
import com.renvavan.diamond.battle.skills.HitThunderStrikePool;
import com.renvavan.diamond.battle.skills.Skill;
import com.renvavan.diamond.battle.skills.SkillFake;
import com.renvavan.diamond.battle.skills.SkillMag2;
import com.renvavan.diamond.battle.skills.SkillMag3;
import com.renvavan.diamond.battle.skills.SkillNormalMagic;
import com.renvavan.diamond.battle.skills.SkillPhysHigh1;
import com.renvavan.diamond.battle.skills.SkillPhysHigh2;
import com.renvavan.diamond.battle.skills.SkillPhysHigh3;
import com.renvavan.diamond.battle.skills.SkillPhysLow1;
import com.renvavan.diamond.battle.skills.SkillPhysLow2;
import com.renvavan.diamond.battle.skills.SkillPhysLow3;
import com.renvavan.diamond.battle.skills.SkillSelfStun;
import com.renvavan.diamond.battle.skills.SkillSpecBlade;
import com.renvavan.diamond.battle.skills.SkillSpecTornado;
import com.renvavan.diamond.components.Game;
import com.renvavan.diamond.setting.Score;
import com.renvavan.diamond.ui.HMBar;
import com.renvavan.diamond.ui.TextDecalPool;

/**
 * Fighter id 1 is always the left side and id 2 the right side; ids index skills as id - 1 and
 * pick the side lists through switches that ignore any other id. Everything here is driven from
 * outside through createSkill, updateModel, process and draw.
 */
public class BattleView {

    /**
     * The constructor insets the HP bar by 1.5 horizontally and 1.2 vertically inside its frame;
     * with a 162 x 10.8 frame and a 159 x 8.4 bar that leaves exactly 1.5 and 1.2 on every side,
     * so the bar stays centred only while these four sizes change together.
     */
    public static final float BAR_H = 8.4f;
    private static final float BAR_NAME_Y_GAP = 0f;
    public static final float BAR_W = 159f;
    public static final float BG_BAR_H = 10.8f;
    public static final float BG_BAR_W = 162f;
    /**
     * BG_WIDTH x BG_HEIGH is the 810 x 365 texture size times 0.6. The constructor uses only the
     * ratio of this size, about 0.451, to choose whether the background fits the battle width or
     * the battle height, and then replaces the size.
     */
    private static final float BG_HEIGH = 219.00002f;
    private static final float BG_TEX_H = 365.0f;
    private static final float BG_TEX_W = 810.0f;
    private static final float BG_WIDTH = 486.00003f;
    /**
     * Gold chest size, again the 57 x 32 texture size times 0.6.
     */
    public static final float GOLD_H = 19.2f;
    public static final float GOLD_TEX_H = 32.0f;
    public static final float GOLD_TEX_W = 57.0f;
    public static final float GOLD_W = 34.2f;
    /**
     * HP icon size; the frame, bar and HP text positions in the constructor are offsets from this
     * icon, so changing it moves all of them.
     */
    public static final float HP_ICON_H = 33.0f;
    public static final float HP_ICON_W = 27.6f;
    public static final float MP_ICON_H = 33.0f;
    public static final float MP_ICON_W = 32.4f;
    private static final float NAME_LVL_Y_GAP = 0f;
    /**
     * Duration of the tween that lifts each damage number 20 units before its COMPLETE callback
     * frees it, in whatever time units the shared TweenManager is advanced with.
     */
    private static final float SHOWDAMAGE_TIM = 0.5F;
    /**
     * Distance from the camera top down to the top edge of the gold chest sprite.
     */
    private static final float TOP_CHEST_Y_GAP = 30.0f;
    /**
     * Fighter views for id 1 and id 2, created in characterInitialize and left package-visible;
     * gameOverProcess asks each one's BattleCharacter whether it is all done.
     */
    BattleCharacterView leftCharacter;
    BattleCharacterView rightCharacter;
    /**
     * One pool per HitCombo subclass. createHitEffect and createHitReflectEffect obtain from them
     * by combo type and both combo listeners free with the same mapping, so a type must map to the
     * same pool in all four switches or the cast in the listeners would meet the wrong class. They
     * are assigned in poolsInitialize at the end of the constructor.
     */
    private HitElectricShockPool poolElectricShock;
    private HitFakePool poolFake;
    private HitFireBlastPool poolFireBlast;
    private HitFireStrikePool poolFireStrike;
    private HitSlashPool poolHitSlash;
    private HitThunderSlashPool poolHitThunderSlash;
    private HitIcyStrikePool poolIcyStrike;
    private HitIcyVoidPool poolIcyVoid;
    private HitNormalMagicPool poolNormalMagic;
    private HitThunderStrikePool poolThunderStrike;
    /**
     * Floating numbers come from textDecalPool; textDecals lists those whose tween is still
     * running, which is what drawDamage paints. Both are set up in textDecalInit.
     */
    private TextDecalPool textDecalPool;
    private Array<TextDecalPool.PooledTextDecal> textDecals;
    /**
     * Optional; createSkill checks it for null before each sound callback, and it stays null until
     * setSoundListener is called.
     */
    private BattleViewSoundListener soundListener;
    /**
     * effectListener handles combos spawned on a target and tracked per side;
     * reflectEffectListener handles those spawned back on the caster when a hit is reflected. Both
     * free the combo into its pool.
     */
    private final HitCombo.HitComboListener effectListener;
    private final HitCombo.HitComboListener reflectEffectListener;
    
    /**
     * Shared COMPLETE callback for every damage-number tween; the decal to release travels as the
     * tween's user data.
     */
    private final TweenCallback textDecalCallBack;
    private final Skill.SkillListener skillListener;
    /**
     * Skill instances created lazily by createSkill, one per fighter and skill type, and reused on
     * every later cast; row 0 belongs to id 1, row 1 to id 2, and the column is the skill type
     * constant.
     */
    private final Skill[][] skills;
    /**
     * Passive lists hold PHYS_LOW_1, PHYS_HIGH_1 and SELF_STUN, the active lists every other type;
     * the split decides which list EVENT_SKILL_DONE removes from and whether finishing a skill can
     * set the fighter idle. All four are updated and drawn each frame.
     */
    private final Array<Skill> leftCharPassiveSkills;
    private final Array<Skill> leftCharActiveSkills;
    private final Array<Skill> rightCharPassiveSkills;
    private final Array<Skill> rightCharActiveSkills;
    /**
     * Live hit effects: per-target lists filled by createHitEffect, and one shared list for
     * reflected effects filled by createHitReflectEffect.
     */
    private final Array<HitCombo> leftCharHitCombo;
    private final Array<HitCombo> rightCharHitCombo;
    private final Array<HitCombo> reflectHitCombo;
    

    /**
     * gameOver stops process entirely once results are shown; gameGonnaBeOver marks the wait
     * between a gameOver call and that moment, and gameGonnaBeOverTimeOut counts the time waited
     * against the 5.0 cap.
     */
    private boolean gameOver = false;

    private boolean gameGonnaBeOver = false;
    private final float gameGonnaBeOverTimeOutMax = 5.0f;
    private float gameGonnaBeOverTimeOut = 0.0f;

    /**
     * UI
     */
    private BitmapFont comboFont = null;
    /**
     * The owning Game: source of assets, camera, tween manager and battle area sizes, and receiver
     * of input, dialog, game-over and new-game requests.
     */
    private final Game dad;
    private final TweenManager tweenManager;
    /**
     * Private copy of the battle state; updateModel compares each incoming snapshot with it before
     * copying the snapshot in.
     */
    private final BattleModel model;
    private final GameCamera camera;
    /**
     * Camera left edge at construction; horizontal positions below are offsets from it, so the
     * layout matches the camera position at that time.
     */
    private final float originX;
    private final Sprite bgSprite;
    private final BitmapFont fontText;
    private final BitmapFont fontTime;
    private final Sprite leftHPIcon;
    private final Sprite rightHPIcon;
    private final Sprite leftHP_BGBar;
    private final Sprite rightHP_BGBar;
    private final HMBar leftHPBar;
    private final HMBar rightHPBar;
    private final Sprite goldSprite;
    /**
     * hp1 and hp2 hold "current/max" for ids 1 and 2, for example "95/120"; they are libgdx
     * StringBuilders emptied by setting length to 0 and refilled in updateModel, so the text
     * changes without building new strings.
     */
    private final com.badlogic.gdx.utils.StringBuilder hp1;
    private final com.badlogic.gdx.utils.StringBuilder hp2;
    /**
     * Text anchors computed once in the constructor. hpRightX right-aligns hp2 using its width at
     * construction; later text of another width keeps that same left edge.
     */
    private final float hpLeftX;
    private final float hpLeftY;
    private final float hpRightX;
    private final float hpRightY;
    /**
     * Names and level labels are taken from the constructor's model and are not refreshed by
     * updateModel.
     */
    private final String leftCharName;
    private final String leftCharLvl;
    private final String rightCharName;
    private final String rightCharLvl;
    private final float leftNameX;
    private final float leftNameY;
    private final float leftLvlX;
    private final float leftLvlY;
    private final float rightNameX;
    private final float rightNameY;
    private final float rightLvlX;
    private final float rightLvlY;
    /**
     * Gold total text and its anchor; setChestEarned rewrites the text and recomputes the anchor.
     */
    private final com.badlogic.gdx.utils.StringBuilder goldNo;
    private float goldNoX;
    private float goldNoY;
    /**
     * Scratch builder reused by showDamage to format each number before handing it to a decal.
     */
    private final com.badlogic.gdx.utils.StringBuilder damage;
    /**
     * Standing points of the two fighters, set in characterInitialize and exposed through getters.
     */
    private float leftCharOriginX;
    private float leftCharOriginY;
    private float rightCharOriginX;
    private float rightCharOriginY;

    /**
     * Builds the listeners and lists first, then copies the model, lays out every sprite and text
     * from the camera and battle area, and ends with textDecalInit, characterInitialize and
     * poolsInitialize. The given model supplies names, levels and max HP; its reference is not
     * stored.
     */
    public BattleView(Game dad, BattleModel model) {
        // Runs when a damage tween completes: frees the decal back to textDecalPool and drops it
        // from textDecals by identity, so drawDamage stops painting it.
        this.textDecalCallBack = new TweenCallback() {

            @Override
            public void onEvent(int type, BaseTween<?> source) {
                TextDecalPool.PooledTextDecal decal = (TextDecalPool.PooledTextDecal) ((Tween) source).getUserData();
                decal.free();
                textDecals.removeValue(decal, true);
            }
        };
        // Receives events from every skill made in createSkill. The first argument is the acting
        // fighter's id, 1 or 2, and x and y give the spot the skill reports for the event.
        this.skillListener = new Skill.SkillListener() {

            @Override
            public void onSkillEvent(int attacker, int skillType, float x, float y, int eventType, int doneIndex) {
                BaseCharacter attackerCharacter = CharacterManager.getInstance().getEntityFromId(attacker);
                BaseCharacter defenderCharacter = CharacterManager.getInstance().getEnemy(attacker);
                float atkX = attackerCharacter.getX();
                // Centre of the acting fighter, used only as the spot for reflected effects; for
                // example x 100 and width 60 give 130.
                float atkOffsetX = (atkX + (attackerCharacter.getWidth() / 2.0f));
                float atkY = attackerCharacter.getY();
                float atkOffsetY = (atkY + (attackerCharacter.getHeight() / 2.0f));
                // Reflection is read from the target's side of the copied model: id 1 checks
                // character2, id 2 checks character1, and any other id leaves it false.
                boolean isReflected = false;
                switch (attacker) {
                    case 1:
                        isReflected = BattleView.this.model.character2.isReflect();
                        break;
                    case 2:
                        isReflected = BattleView.this.model.character1.isReflect();
                        break;
                }

                switch (eventType) {
                    // A skill finished: the target is no longer flagged as being hit, and the
                    // skill leaves the list it was drawn from.
                    case Skill.SkillListener.EVENT_SKILL_DONE:
                        defenderCharacter.setBeingAtked(false);
                        // PHYS_LOW_1, PHYS_HIGH_1 and SELF_STUN live in the passive lists and skip
                        // to the removal further down; every other type is removed from its side's
                        // active list here.
                        if (skillType != Skill.TYPE_PHYS_LOW_1 && skillType != Skill.TYPE_PHYS_HIGH_1 && skillType != Skill.TYPE_SELF_STUN) {
                            switch (attacker) {
                                case 1:
                                    // removeValue with identity false compares with equals and
                                    // removes only the first match.
                                    leftCharActiveSkills.removeValue(skills[attacker - 1][skillType], false);
                                    break;
                                case 2:
                                    rightCharActiveSkills.removeValue(skills[attacker - 1][skillType], false);
                                    break;
                            }
                            switch (attacker) {
                                case 1:
                                    // The fighter goes idle and is told the skill ended only once
                                    // its last active skill is gone, so overlapping casts keep it
                                    // busy until the final one completes.
                                    if (leftCharActiveSkills.size == 0) {
                                        attackerCharacter.setIdle(true);
                                        attackerCharacter.notifySkillDone();
                                    }
                                    break;
                                case 2:
                                    if (rightCharActiveSkills.size == 0) {
                                        attackerCharacter.setIdle(true);
                                        attackerCharacter.notifySkillDone();
                                        break;
                                    }
                                    break;
                            }
                            // For a reflected hit the effect plays on the caster, centred on it,
                            // instead of at the event's x and y, and the combo is kept in
                            // reflectHitCombo. Passive types never reach this point.
                            if (isReflected) {
                                switch (skillType) {
                                    case Skill.TYPE_PHYS_LOW_2:
                                        createHitReflectEffect(attacker, HitCombo.TYPE_HIT_PHYS_LOW_2, atkOffsetX, atkOffsetY);
                                        return;
                                    case Skill.TYPE_PHYS_LOW_3:
                                        createHitReflectEffect(attacker, HitCombo.TYPE_HIT_PHYS_LOW_3, atkOffsetX, atkOffsetY);
                                        return;
                                    case Skill.TYPE_PHYS_HIGH_2:
                                        createHitReflectEffect(attacker, HitCombo.TYPE_HIT_PHYS_HIGH_2, atkOffsetX, atkOffsetY);
                                        return;
                                    case Skill.TYPE_PHYS_HIGH_3:
                                        createHitReflectEffect(attacker, HitCombo.TYPE_HIT_PHYS_HIGH_3, atkOffsetX, atkOffsetY);
                                        return;
                                    case Skill.TYPE_MAG_2:
                                        createHitReflectEffect(attacker, HitCombo.TYPE_HIT_MAG_2, atkOffsetX, atkOffsetY);
                                        return;
                                    case Skill.TYPE_MAG_3:
                                        createHitReflectEffect(attacker, HitCombo.TYPE_HIT_MAG_3, atkOffsetX, atkOffsetY);
                                        return;
                                    case Skill.TYPE_FAKE:
                                        // A fake skill shows the effect of the command it
                                        // imitates: commandType 0 uses the low physical effect, 1
                                        // the high one, and any other value shows nothing.
                                        switch (attackerCharacter.getCurrentSkill().commandType) {
                                            case 0:
                                                createHitReflectEffect(attacker, HitCombo.TYPE_HIT_PHYS_LOW, atkOffsetX, atkOffsetY);
                                                return;
                                            case 1:
                                                createHitReflectEffect(attacker, HitCombo.TYPE_HIT_PHYS_HIGH, atkOffsetX, atkOffsetY);
                                                return;
                                            default:
                                                return;
                                        }
                                    case Skill.TYPE_NORMAL_MAGIC:
                                        createHitReflectEffect(attacker, HitCombo.TYPE_HIT_NORMAL_MAGIC, atkOffsetX, atkOffsetY);
                                        return;
                                    default:
                                        return;
                                }
                            }
                            return;
                        }
                        // Passive types only leave their side's passive list; the fighter's idle
                        // state is not touched.
                        switch (attacker) {
                            case 1:
                                leftCharPassiveSkills.removeValue(skills[attacker - 1][skillType], false);
                                break;
                            case 2:
                                rightCharPassiveSkills.removeValue(skills[attacker - 1][skillType], false);
                                break;
                        }
                        return;
                    case Skill.SkillListener.EVENT_HIT_DONE:
                        // The defender is pushed into StateBeAttacked only when doneIndex is 1 and its
                        // current state is not STATE_BATTLEOVER. It is then flagged as being attacked, and
                        // EVENT_SKILL_DONE clears that flag again.
                        if (doneIndex == 1 && ((BattleCharacter) defenderCharacter).getCurrentState() != BaseCharacter.STATE_BATTLEOVER) {
                            ((BattleCharacter) defenderCharacter).getStateMachine().changeState(StateBeAttacked.getInstance());
                            defenderCharacter.setBeingAtked(true);
                        }
                        // Each hit spawns an effect on the enemy of the acting fighter at the
                        // event's x and y. SPEC_BLADE reuses the PHYS_HIGH_2 effect and
                        // SPEC_TORNADO the NORMAL_MAGIC one; the passive types spawn none.
                        switch (skillType) {
                            case Skill.TYPE_PHYS_LOW_2:
                                createHitEffect(CharacterManager.getInstance().getEnemyID(attacker), HitCombo.TYPE_HIT_PHYS_LOW_2, x, y);
                                return;
                            case Skill.TYPE_PHYS_LOW_3:
                                createHitEffect(CharacterManager.getInstance().getEnemyID(attacker), HitCombo.TYPE_HIT_PHYS_LOW_3, x, y);
                                return;
                            case Skill.TYPE_PHYS_HIGH_2:
                                createHitEffect(CharacterManager.getInstance().getEnemyID(attacker), HitCombo.TYPE_HIT_PHYS_HIGH_2, x, y);
                                return;
                            case Skill.TYPE_PHYS_HIGH_3:
                                createHitEffect(CharacterManager.getInstance().getEnemyID(attacker), HitCombo.TYPE_HIT_PHYS_HIGH_3, x, y);
                                return;
                            case Skill.TYPE_MAG_2:
                                createHitEffect(CharacterManager.getInstance().getEnemyID(attacker), HitCombo.TYPE_HIT_MAG_2, x, y);
                                return;
                            case Skill.TYPE_MAG_3:
                                createHitEffect(CharacterManager.getInstance().getEnemyID(attacker), HitCombo.TYPE_HIT_MAG_3, x, y);
                                return;
                            case Skill.TYPE_FAKE:
                                switch (attackerCharacter.getCurrentSkill().commandType) {
                                    case 0:
                                        createHitEffect(CharacterManager.getInstance().getEnemyID(attacker), HitCombo.TYPE_HIT_PHYS_LOW, x, y);
                                        return;
                                    case 1:
                                        createHitEffect(CharacterManager.getInstance().getEnemyID(attacker), HitCombo.TYPE_HIT_PHYS_HIGH, x, y);
                                        return;
                                    default:
                                        return;
                                }
                            case Skill.TYPE_NORMAL_MAGIC:
                                createHitEffect(CharacterManager.getInstance().getEnemyID(attacker), HitCombo.TYPE_HIT_NORMAL_MAGIC, x, y);
                                return;
                            case Skill.TYPE_SPEC_BLADE:
                                createHitEffect(CharacterManager.getInstance().getEnemyID(attacker), HitCombo.TYPE_HIT_PHYS_HIGH_2, x, y);
                                return;
                            case Skill.TYPE_SPEC_TORNADO:
                                Gdx.app.log("BattleView:skillListener", "even_hit_done");
                                createHitEffect(CharacterManager.getInstance().getEnemyID(attacker), HitCombo.TYPE_HIT_NORMAL_MAGIC, x, y);
                                return;
                            default:
                        }
                    default:
                }
            }
        };
        // Called by a combo made in createHitEffect when it reports its event; the event value is
        // not inspected. The combo is removed from its target's list by equals, then freed into
        // the same pool createHitEffect took it from.
        this.effectListener = new HitCombo.HitComboListener() {

            @Override
            public void onHitComboEvent(int targetId, int type, HitCombo source, int event) {
                switch (targetId) {
                    case 1:
                        leftCharHitCombo.removeValue(source, false);
                        break;
                    case 2:
                        rightCharHitCombo.removeValue(source, false);
                        break;
                }
                switch (type) {
                    case HitCombo.TYPE_HIT_PHYS_LOW_2:
                        poolIcyStrike.free((HitIcyStrike) source);
                        return;
                    case HitCombo.TYPE_HIT_PHYS_LOW_3:
                        poolElectricShock.free((HitElectricShock) source);
                        return;
                    case HitCombo.TYPE_HIT_PHYS_HIGH_2:
                        poolFireStrike.free((HitFireStrike) source);
                        return;
                    case HitCombo.TYPE_HIT_PHYS_HIGH_3:
                        poolFireBlast.free((HitFireBlast) source);
                        return;
                    case HitCombo.TYPE_HIT_MAG_2:
                        poolThunderStrike.free((HitThunderStrike) source);
                        return;
                    case HitCombo.TYPE_HIT_MAG_3:
                        poolIcyVoid.free((HitIcyVoid) source);
                        return;
                    case HitCombo.TYPE_FAKE:
                        poolFake.free((HitFake) source);
                        return;
                    case HitCombo.TYPE_HIT_NORMAL_MAGIC:
                        poolNormalMagic.free((HitNormalMagic) source);
                        return;
                    case HitCombo.TYPE_HIT_PHYS_HIGH:
                        poolHitSlash.free((HitSlash) source);
                        return;
                    case HitCombo.TYPE_HIT_PHYS_LOW:
                        poolHitThunderSlash.free((HitThunderSlash) source);
                        return;
                    default:
                }
            }
        };
        // Frees like effectListener, but every reflected combo sits in the single reflectHitCombo
        // list and is removed by identity whatever its target id.
        this.reflectEffectListener = new HitCombo.HitComboListener() {

            @Override
            public void onHitComboEvent(int targetId, int type, HitCombo source, int event) {
                reflectHitCombo.removeValue(source, true);
                switch (type) {
                    case HitCombo.TYPE_HIT_PHYS_LOW_2:
                        poolIcyStrike.free((HitIcyStrike) source);
                        return;
                    case HitCombo.TYPE_HIT_PHYS_LOW_3:
                        poolElectricShock.free((HitElectricShock) source);
                        return;
                    case HitCombo.TYPE_HIT_PHYS_HIGH_2:
                        poolFireStrike.free((HitFireStrike) source);
                        return;
                    case HitCombo.TYPE_HIT_PHYS_HIGH_3:
                        poolFireBlast.free((HitFireBlast) source);
                        return;
                    case HitCombo.TYPE_HIT_MAG_2:
                        poolThunderStrike.free((HitThunderStrike) source);
                        return;
                    case HitCombo.TYPE_HIT_MAG_3:
                        poolIcyVoid.free((HitIcyVoid) source);
                        return;
                    case HitCombo.TYPE_FAKE:
                        poolFake.free((HitFake) source);
                        return;
                    case HitCombo.TYPE_HIT_NORMAL_MAGIC:
                        poolNormalMagic.free((HitNormalMagic) source);
                        return;
                    case HitCombo.TYPE_HIT_PHYS_HIGH:
                        poolHitSlash.free((HitSlash) source);
                        return;
                    case HitCombo.TYPE_HIT_PHYS_LOW:
                        poolHitThunderSlash.free((HitThunderSlash) source);
                        return;
                    default:
                }
            }
        };
        // The Arrays below are libgdx Arrays built unordered, so removeValue may move the last
        // element into the gap and draw order inside a list can change; the numbers are only
        // starting capacities and the arrays grow past them.
        this.skills = new Skill[2][Skill.TOTAL_SKILL_NUMBER];
        this.leftCharPassiveSkills = new Array<>(false, 9, Skill.class);
        this.leftCharActiveSkills = new Array<>(false, 9, Skill.class);
        this.rightCharPassiveSkills = new Array<>(false, 9, Skill.class);
        this.rightCharActiveSkills = new Array<>(false, 9, Skill.class);
        this.leftCharHitCombo = new Array<>(false, 10, HitCombo.class);
        this.rightCharHitCombo = new Array<>(false, 10, HitCombo.class);
        this.reflectHitCombo = new Array<>(false, 2, HitCombo.class);
        this.dad = dad;
        this.tweenManager = dad.getTweenManager();
        // A separate model instance is kept so updateModel still has the old state to compare with
        // after the caller changes its own.
        this.model = new BattleModel(true);
        this.model.copy(model);
        this.camera = dad.getCamera();
        this.originX = this.camera.getLeft();
        // The atlas and the fonts below must already be loaded in the Game's AssetManager; get
        // throws if they are not.
        TextureAtlas atlas = dad.getAsset().get("gfx/battleImages.pack", TextureAtlas.class);
        float battleW = dad.getBattleWidth();
        float battleH = dad.getBattleHeight();

        this.bgSprite = atlas.createSprite("bg_fighting");
        this.bgSprite.setSize(BG_WIDTH, BG_HEIGH);
        // The base size only supplies the aspect ratio here. If the battle area is flatter than
        // the background, the sprite spans the full battle width, ends up taller than the area and
        // is lowered 27.6 under the skill bar top; otherwise it fills the height and is centred
        // horizontally. Example: a 480 x 320 area has ratio 0.667 > 0.451, so the sprite becomes
        // about 710.1 x 320 and overhangs both sides equally.
        if (battleH / battleW < this.bgSprite.getHeight() / this.bgSprite.getWidth()) {
            this.bgSprite.setSize(battleW, (this.bgSprite.getHeight() * battleW) / this.bgSprite.getWidth());
            this.bgSprite.setPosition(((this.camera.viewportWidth - battleW) / 2.0f) + this.originX, (SkillBarView.SKILL_BAR_H + dad.getBattleViewStartY()) - 27.6f);
        } else {
            this.bgSprite.setSize((this.bgSprite.getWidth() * battleH) / this.bgSprite.getHeight(), battleH);
            this.bgSprite.setPosition(((this.camera.viewportWidth - this.bgSprite.getWidth()) / 2.0f) + this.originX, SkillBarView.SKILL_BAR_H + dad.getBattleViewStartY());
        }
        this.fontText = dad.getAsset().get("font/battle.fnt", BitmapFont.class);
        // Linear filtering smooths the glyphs whenever the font ends up drawn at a size other than
        // its texture's.
        this.fontText.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        this.fontTime = dad.getAsset().get("font/time.fnt", BitmapFont.class);
        this.fontTime.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        TextureAtlas.AtlasRegion hp_icon = atlas.findRegion("item_thanhmau");

        TextureAtlas.AtlasRegion npc_HP_BGBar = atlas.findRegion("khung");
        TextureAtlas.AtlasRegion npc_HP_Bar = atlas.findRegion("thanh_mau");

        this.leftHPIcon = new Sprite(hp_icon);
        this.rightHPIcon = new Sprite(hp_icon);

        this.leftHPIcon.setSize(HP_ICON_W, HP_ICON_H);
        this.rightHPIcon.setSize(HP_ICON_W, HP_ICON_H);
        // The icons sit at the two top corners of the camera, flush with the top, 10 in from the
        // left and 5 in from the right.
        this.leftHPIcon.setPosition(this.camera.getLeft() + 10.0f, this.camera.getTop() - HP_ICON_H);
        this.rightHPIcon.setPosition((this.camera.getRight() - HP_ICON_W) - 5.0f, this.camera.getTop() - HP_ICON_H);

        this.leftHP_BGBar = new Sprite(npc_HP_BGBar);
        this.rightHP_BGBar = new Sprite(npc_HP_BGBar);

        this.leftHP_BGBar.setSize(BG_BAR_W, BG_BAR_H);
        this.rightHP_BGBar.setSize(BG_BAR_W, BG_BAR_H);

        // Each frame is tucked against its icon: the left one starts 7 before the icon's right
        // edge, the right one ends 2 past the icon's left edge, and both sit 5 above the icon's
        // bottom.
        this.leftHP_BGBar.setPosition((this.leftHPIcon.getX() + this.leftHPIcon.getWidth()) - 7.0f, this.leftHPIcon.getY() + 5.0f);
        this.rightHP_BGBar.setPosition((this.rightHPIcon.getX() - this.rightHP_BGBar.getWidth()) + 2.0f, this.rightHPIcon.getY() + 5.0f);

        // Bars start from the max HP in the given model and get new values in updateModel; the two
        // bars differ only in the second setEffect flag and in the flag passed to update in
        // process.
        this.leftHPBar = new HMBar(npc_HP_Bar, BAR_W, BAR_H, model.character1.getMaxHp(), dad.getAsset());
        this.leftHPBar.setPosition(1.5f + this.leftHP_BGBar.getX(), 1.2f + this.leftHP_BGBar.getY());
        this.leftHPBar.setEffect(true, false);

        this.rightHPBar = new HMBar(npc_HP_Bar, BAR_W, BAR_H, model.character2.getMaxHp(), dad.getAsset());
        this.rightHPBar.setPosition(1.5f + this.rightHP_BGBar.getX(), 1.2f + this.rightHP_BGBar.getY());
        this.rightHPBar.setEffect(true, true);

        this.goldSprite = atlas.createSprite("homvang");
        this.goldSprite.setSize(GOLD_W, GOLD_H);
        // The chest is centred across the viewport width, its top TOP_CHEST_Y_GAP below the camera
        // top.
        this.goldSprite.setPosition(this.originX + ((this.camera.viewportWidth - this.goldSprite.getWidth()) / 2.0f), (this.camera.getTop() - TOP_CHEST_Y_GAP) - this.goldSprite.getHeight());
        this.hp1 = new com.badlogic.gdx.utils.StringBuilder();
        this.hp1.append(model.character1.hp);
        this.hp1.append('/');
        this.hp1.append(model.character1.getMaxHp());
        this.hp2 = new com.badlogic.gdx.utils.StringBuilder();
        this.hp2.append(model.character2.hp);
        this.hp2.append('/');
        this.hp2.append(model.character2.getMaxHp());
        this.hpLeftX = (this.leftHP_BGBar.getX() + 10.0f);
        // BitmapFont.draw takes y as the top of the text, so adding the cap height puts the glyphs
        // above the frame, with a gap of 5 on the left and 2 on the right.
        this.hpLeftY = (this.leftHP_BGBar.getY() + this.leftHP_BGBar.getHeight()) + 5.0f + this.fontText.getCapHeight();
        // The right edge of hp2 is the frame's right edge minus 10: with the frame at x 300, right
        // edge 462, and text 40 wide, x is 412.
        this.hpRightX = ((this.rightHP_BGBar.getX() + this.rightHP_BGBar.getWidth()) - 10.0f) - new GlyphLayout(this.fontText, this.hp2).width;
        this.hpRightY = (this.rightHP_BGBar.getY() + this.rightHP_BGBar.getHeight()) + 2.0f + this.fontText.getCapHeight();
        this.leftCharName = model.character1.name;
        this.leftCharLvl = "Level " + model.character1.lv;
        this.rightCharName = model.character2.name;
        this.rightCharLvl = "Level " + model.character2.lv;
        this.leftNameX = this.leftHP_BGBar.getX();
        // With both gaps at 0, the name's top touches the frame's bottom and the level line starts
        // one cap height lower, so both read under the bar.
        this.leftNameY = this.leftHP_BGBar.getY() - BAR_NAME_Y_GAP;
        this.leftLvlX = this.leftNameX;
        this.leftLvlY = (this.leftNameY - this.fontText.getCapHeight()) - NAME_LVL_Y_GAP;
        // The right-side name and level are right-aligned to the frame's right edge by subtracting
        // their measured widths.
        this.rightNameX = (this.rightHP_BGBar.getX() + this.rightHP_BGBar.getWidth()) - new GlyphLayout(this.fontText, this.rightCharName).width;
        this.rightNameY = this.rightHP_BGBar.getY() - BAR_NAME_Y_GAP;
        this.rightLvlX = (this.rightHP_BGBar.getX() + this.rightHP_BGBar.getWidth()) - new GlyphLayout(this.fontText, this.rightCharLvl).width;
        this.rightLvlY = (this.rightNameY - this.fontText.getCapHeight()) - NAME_LVL_Y_GAP;

        this.goldNo = new com.badlogic.gdx.utils.StringBuilder();
        // setChestEarned only positions the text when the total is above 9, so the next two lines
        // place it here for any starting total.
        setChestEarned(dad.getTotalGoldEarned());
        this.goldNoX = this.goldSprite.getX() + ((this.goldSprite.getWidth() - new GlyphLayout(this.fontTime, this.goldNo).width) / 2.0f);
        this.goldNoY = (this.goldSprite.getY() + this.goldSprite.getHeight() + this.fontTime.getCapHeight()) + 3.0f;
        // Must run before showDamage can be used, since it creates textDecals and textDecalPool.
        textDecalInit();
        this.damage = new com.badlogic.gdx.utils.StringBuilder();

        // Pools are made last; the listeners that use them are only reached once a skill has been
        // started.
        characterInitialize();
        poolsInitialize();
    }

    /**
     * Compares the incoming snapshot with the stored copy before that copy is overwritten. An HP
     * change of either sign is shown; MP only when it rose. For example, stored HP 120 and new HP
     * 95 for id 1 give -25, shown in red above the left fighter; new MP 40 over stored 30 gives
     * +10 in white.
     */
    private void calculateDamageDeal(BattleModel model) {
        int character1Hp = model.character1.hp - this.model.character1.hp;
        int character2Hp = model.character2.hp - this.model.character2.hp;
        int character1Mp = model.character1.mp - this.model.character1.mp;
        int character2Mp = model.character2.mp - this.model.character2.mp;
        if (character1Hp != 0) {
            showDamage(1, character1Hp, false);
        }
        if (character2Hp != 0) {
            showDamage(2, character2Hp, false);
        }
        if (character1Mp > 0) {
            showDamage(1, character1Mp, true);
        }
        if (character2Mp > 0) {
            showDamage(2, character2Mp, true);
        }
    }

    /**
     * Fighters stand at 1/6 and 5/6 of the viewport width from originX, so a 480 viewport puts
     * them at 80 and 400; both share one y, the battle start plus the skill bar height minus its
     * border.
     */
    private void characterInitialize() {
        this.leftCharacter = new BattleCharacterView(this.dad.getAsset());
        this.rightCharacter = new BattleCharacterView(this.dad.getAsset());
        this.leftCharOriginX = (this.camera.viewportWidth / 6.0f) + this.originX;
        this.leftCharOriginY = (this.dad.getBattleViewStartY() + SkillBarView.SKILL_BAR_H) - SkillBarView.SKILL_BAR_BORDER_Y;
        this.rightCharOriginX = (5.0f * (this.camera.viewportWidth / 6.0f)) + this.originX;
        this.rightCharOriginY = (this.dad.getBattleViewStartY() + SkillBarView.SKILL_BAR_H) - SkillBarView.SKILL_BAR_BORDER_Y;
    }

    /**
     * Takes a combo from the pool for type and places it at oX, oY, except FAKE, PHYS_HIGH and
     * PHYS_LOW, which are not positioned here, then activates it on the target. An unknown type
     * throws. The listener is set before active so the combo's later event reaches effectListener,
     * which frees it.
     */
    private void createHitEffect(int targetId, int type, float oX, float oY) {
        HitCombo combo;

        switch (type) {
            case HitCombo.TYPE_HIT_PHYS_LOW_2:
                combo = this.poolIcyStrike.obtain();
                combo.setPosition(oX, oY);
                break;
            case HitCombo.TYPE_HIT_PHYS_LOW_3:
                combo = this.poolElectricShock.obtain();
                combo.setPosition(oX, oY);
                break;
            case HitCombo.TYPE_FAKE:
                combo = this.poolFake.obtain();
                break;
            case HitCombo.TYPE_HIT_PHYS_HIGH_2:
                combo = this.poolFireStrike.obtain();
                combo.setPosition(oX, oY);
                break;
            case HitCombo.TYPE_HIT_PHYS_HIGH_3:
                combo = this.poolFireBlast.obtain();
                combo.setPosition(oX, oY);
                break;
            case HitCombo.TYPE_HIT_MAG_2:
                combo = this.poolThunderStrike.obtain();
                combo.setPosition(oX, oY);
                break;
            case HitCombo.TYPE_HIT_MAG_3:
                combo = this.poolIcyVoid.obtain();
                combo.setPosition(oX, oY);
                break;
            case HitCombo.TYPE_HIT_NORMAL_MAGIC:
                combo = this.poolNormalMagic.obtain();
                combo.setPosition(oX, oY);
                break;
            case HitCombo.TYPE_HIT_PHYS_HIGH:
                combo = this.poolHitSlash.obtain();
                break;
            case HitCombo.TYPE_HIT_PHYS_LOW:
                combo = this.poolHitThunderSlash.obtain();
                break;
            default:
                throw new RuntimeException("Undefine frameEffect type.");
        }
        combo.setListener(this.effectListener);
        combo.active(targetId);
        // Only ids 1 and 2 are tracked; a combo for any other id is active but sits in no list, so
        // process and draw skip it.
        switch (targetId) {
            case 1:
                this.leftCharHitCombo.add(combo);
                return;
            case 2:
                this.rightCharHitCombo.add(combo);
                return;
            default:
                return;
        }
    }

    /**
     * Same pool mapping as createHitEffect, but the combo reports to reflectEffectListener and is
     * kept in reflectHitCombo whatever targetId is.
     */
    private void createHitReflectEffect(int targetId, int type, float oX, float oY) {
        HitCombo combo;
        switch (type) {
            case HitCombo.TYPE_HIT_PHYS_LOW_2:
                combo = this.poolIcyStrike.obtain();
                combo.setPosition(oX, oY);
                break;
            case HitCombo.TYPE_HIT_PHYS_LOW_3:
                combo = this.poolElectricShock.obtain();
                combo.setPosition(oX, oY);
                break;
            case HitCombo.TYPE_FAKE:
                combo = this.poolFake.obtain();
                break;
            case HitCombo.TYPE_HIT_PHYS_HIGH_2:
                combo = this.poolFireStrike.obtain();
                combo.setPosition(oX, oY);
                break;
            case HitCombo.TYPE_HIT_PHYS_HIGH_3:
                combo = this.poolFireBlast.obtain();
                combo.setPosition(oX, oY);
                break;
            case HitCombo.TYPE_HIT_MAG_2:
                combo = this.poolThunderStrike.obtain();
                combo.setPosition(oX, oY);
                break;
            case HitCombo.TYPE_HIT_MAG_3:
                combo = this.poolIcyVoid.obtain();
                combo.setPosition(oX, oY);
                break;
            case HitCombo.TYPE_HIT_NORMAL_MAGIC:
                combo = this.poolNormalMagic.obtain();
                combo.setPosition(oX, oY);
                break;
            case HitCombo.TYPE_HIT_PHYS_HIGH:
                combo = this.poolHitSlash.obtain();
                break;
            case HitCombo.TYPE_HIT_PHYS_LOW:
                combo = this.poolHitThunderSlash.obtain();
                break;
            default:
                throw new RuntimeException("Undefine frameEffect type.");
        }
        combo.setListener(this.reflectEffectListener);
        combo.active(targetId);
        this.reflectHitCombo.add(combo);
    }

    /**
     * Paints every floating number still tweening; their order is not stable because textDecals is
     * unordered.
     */
    private void drawDamage(SpriteBatch spriteBatch) {
        for (int i = this.textDecals.size - 1; i >= 0; i--) {
            this.textDecals.get(i).draw(spriteBatch);
        }
    }

    /**
     * Acts only between a gameOver call and the end of the wait. The wait ends when the summed
     * time passes 5.0, or earlier once neither HP bar still needs updating and both fighters
     * report all done; at 1/60 per frame the cap is about 300 frames. Setting gameOver first makes
     * this run once, since process returns early afterwards.
     */
    private void gameOverProcess(float deltaTime) {
        if (this.gameGonnaBeOver && !this.gameOver) {
            this.gameGonnaBeOverTimeOut += deltaTime;
            if (this.gameGonnaBeOverTimeOut > this.gameGonnaBeOverTimeOutMax
                    || (!this.leftHPBar.isNeedToUpdate() && !this.rightHPBar.isNeedToUpdate() && this.leftCharacter.getBattleCharacter().isAllDone() && this.rightCharacter.getBattleCharacter().isAllDone())) {
                this.gameOver = true;
                this.dad.notifyGameOver();
                this.dad.showResultPage();
            }
        }
    }

    /**
     * Shows one rising number above a fighter: a positive MP value is white, positive HP green,
     * and anything zero or below red. The number starts at the fighter's top-left, its y is
     * tweened up 20 over SHOWDAMAGE_TIM, and then textDecalCallBack frees it.
     */
    private void showDamage(int targetId, int characterNumberDmg, boolean isMP) {
        this.damage.length = 0;
        this.damage.append(characterNumberDmg);
        TextDecalPool.PooledTextDecal decal = this.textDecalPool.obtain();
        decal.setString(this.damage);
        if (characterNumberDmg > 0) {
            if (isMP) {
                decal.setColor(Color.WHITE);
            } else {
                decal.setColor(Color.GREEN);
            }
        } else {
            decal.setColor(Color.RED);
        }
        BaseCharacter character = CharacterManager.getInstance().getEntityFromId(targetId);
        float x = character.getX();
        float y = character.getY();
        float top = character.getHeight() + y;
        decal.setPosition(x, top);
        this.textDecals.add(decal);
        Tween.to(decal, TextDecalAccessor.MOVE_Y, SHOWDAMAGE_TIM).target(top + 20.0f).setCallback(this.textDecalCallBack).setUserData(decal).setCallbackTriggers(TweenCallback.COMPLETE).start(this.tweenManager);
    }

    /**
     * The list starts with room for 20 decals and grows if more are alive at once; the pool draws
     * with the combo font and its current colour.
     */
    private void textDecalInit() {
        this.textDecals = new Array<>(false, 20, TextDecalPool.PooledTextDecal.class);
        this.comboFont = this.dad.getAsset().get("font/Combo.fnt", BitmapFont.class);
        this.comboFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.textDecalPool = new TextDecalPool(this.comboFont, this.comboFont.getColor(), 20, 64);
    }

    public void createDisconnectDialog() {
    	this.dad.createDisconnectDialog();
    }

    /**
     * Starts skill type command for fighter charAction, which must be 1 or 2 because it indexes
     * skills as charAction - 1. Each instance is created on first use with skillListener attached
     * and reused afterwards. PHYS_LOW_1, PHYS_HIGH_1 and SELF_STUN are removed and re-added to the
     * passive list, so a recast appears there once, and return early; other types play their sound
     * when a listener is set and go on to the shared tail below.
     */
    public void createSkill(int charAction, int command) {
        switch (command) {
            case Skill.TYPE_PHYS_LOW_1:
                if (this.skills[charAction - 1][command] == null) {
                    this.skills[charAction - 1][command] = new SkillPhysLow1(charAction, this.dad.getAsset());
                    this.skills[charAction - 1][command].setListener(this.skillListener);
                }
                switch (charAction) {
                    case 1:
                        this.leftCharPassiveSkills.removeValue(this.skills[charAction - 1][command], false);
                        this.leftCharPassiveSkills.add(this.skills[charAction - 1][command]);
                        break;
                    case 2:
                        this.rightCharPassiveSkills.removeValue(this.skills[charAction - 1][command], false);
                        this.rightCharPassiveSkills.add(this.skills[charAction - 1][command]);
                        break;
                    default:
                        break;
                }
                this.skills[charAction - 1][command].active();
                return;
            case Skill.TYPE_PHYS_LOW_2:
                if (this.soundListener != null) {
                    this.soundListener.atkPhysLow2();
                }
                if (this.skills[charAction - 1][command] == null) {
                    this.skills[charAction - 1][command] = new SkillPhysLow2(charAction, this.dad.getAsset(), this.tweenManager);
                    this.skills[charAction - 1][command].setListener(this.skillListener);
                }
                break;
            case Skill.TYPE_PHYS_LOW_3:
                if (this.soundListener != null) {
                    this.soundListener.atkPhysLow3();
                }
                if (this.skills[charAction - 1][command] == null) {
                    this.skills[charAction - 1][command] = new SkillPhysLow3(charAction, this.dad.getAsset(), this.tweenManager);
                    this.skills[charAction - 1][command].setListener(this.skillListener);
                }
                break;
            case Skill.TYPE_PHYS_HIGH_1:
                if (this.skills[charAction - 1][command] == null) {
                    this.skills[charAction - 1][command] = new SkillPhysHigh1(charAction, this.dad.getAsset());
                    this.skills[charAction - 1][command].setListener(this.skillListener);
                }
                switch (charAction) {
                    case 1:
                        this.leftCharPassiveSkills.removeValue(this.skills[charAction - 1][command], false);
                        this.leftCharPassiveSkills.add(this.skills[charAction - 1][command]);
                        break;
                    case 2:
                        this.rightCharPassiveSkills.removeValue(this.skills[charAction - 1][command], false);
                        this.rightCharPassiveSkills.add(this.skills[charAction - 1][command]);
                        break;
                }
                this.skills[charAction - 1][command].active();
                return;
            case Skill.TYPE_PHYS_HIGH_2:
                if (this.soundListener != null) {
                    this.soundListener.atkPhysHigh2();
                }
                if (this.skills[charAction - 1][command] == null) {
                    this.skills[charAction - 1][command] = new SkillPhysHigh2(charAction, this.dad.getAsset(), this.tweenManager);
                    this.skills[charAction - 1][command].setListener(this.skillListener);
                }
                break;
            case Skill.TYPE_PHYS_HIGH_3:
                if (this.soundListener != null) {
                    this.soundListener.atkPhysHigh3();
                }
                if (this.skills[charAction - 1][command] == null) {
                    this.skills[charAction - 1][command] = new SkillPhysHigh3(charAction, this.dad.getAsset(), this.tweenManager);
                    this.skills[charAction - 1][command].setListener(this.skillListener);
                }
                break;
            case Skill.TYPE_MAG_2:
                if (this.soundListener != null) {
                    this.soundListener.atkMag2();
                }
                if (this.skills[charAction - 1][command] == null) {
                    this.skills[charAction - 1][command] = new SkillMag2(charAction, this.dad.getAsset(), this.tweenManager);
                    this.skills[charAction - 1][command].setListener(this.skillListener);
                }
                break;
            case Skill.TYPE_MAG_3:
                if (this.soundListener != null) {
                    this.soundListener.atkMag3();
                }
                if (this.skills[charAction - 1][command] == null) {
                    this.skills[charAction - 1][command] = new SkillMag3(charAction, this.dad.getAsset(), this.tweenManager);
                    this.skills[charAction - 1][command].setListener(this.skillListener);
                }
                break;
            case Skill.TYPE_SELF_STUN:
                if (this.skills[charAction - 1][command] == null) {
                    this.skills[charAction - 1][command] = new SkillSelfStun(charAction, this.dad.getAsset());
                    this.skills[charAction - 1][command].setListener(this.skillListener);
                }
                switch (charAction) {
                    case 1:
                        this.leftCharPassiveSkills.removeValue(this.skills[charAction - 1][command], false);
                        this.leftCharPassiveSkills.add(this.skills[charAction - 1][command]);
                        break;
                    case 2:
                        this.rightCharPassiveSkills.removeValue(this.skills[charAction - 1][command], false);
                        this.rightCharPassiveSkills.add(this.skills[charAction - 1][command]);
                        break;
                    default:
                        break;
                }
                this.skills[charAction - 1][command].active();
                return;
            case Skill.TYPE_FAKE:
                if (this.soundListener != null) {
                    this.soundListener.atkPhys();
                }
                if (this.skills[charAction - 1][command] == null) {
                    this.skills[charAction - 1][command] = new SkillFake(charAction);
                    this.skills[charAction - 1][command].setListener(this.skillListener);
                }
                break;
            case Skill.TYPE_NORMAL_MAGIC:
                if (this.soundListener != null) {
                    this.soundListener.atkMag();
                }
                if (this.skills[charAction - 1][command] == null) {
                    this.skills[charAction - 1][command] = new SkillNormalMagic(charAction, this.dad.getAsset(), this.tweenManager);
                    this.skills[charAction - 1][command].setListener(this.skillListener);
                }
                break;
            case Skill.TYPE_SPEC_BLADE:
                if (this.soundListener != null) {
                    this.soundListener.atkSpecBlade();
                }
                if (this.skills[charAction - 1][command] == null) {
                    this.skills[charAction - 1][command] = new SkillSpecBlade(charAction, this.dad.getAsset(), this.tweenManager);
                    this.skills[charAction - 1][command].setListener(this.skillListener);
                }
                break;
            case Skill.TYPE_SPEC_TORNADO:
                if (this.soundListener != null) {
                    this.soundListener.atkSpecTornado();
                }
                if (this.skills[charAction - 1][command] == null) {
                    this.skills[charAction - 1][command] = new SkillSpecTornado(charAction, this.dad.getAsset(), this.tweenManager);
                    this.skills[charAction - 1][command].setListener(this.skillListener);
                }
                break;
            default:
                break;
        }
        // Shared tail for active types: the cached skill is activated again and appended to its
        // side's active list, the list EVENT_SKILL_DONE shrinks before deciding whether the
        // fighter can go idle.
        this.skills[charAction - 1][command].active();
        switch (charAction) {
            case 1:
                this.leftCharActiveSkills.add(this.skills[charAction - 1][command]);
                return;
            case 2:
                this.rightCharActiveSkills.add(this.skills[charAction - 1][command]);
                return;
            default:
                return;
        }
    }

    public void deactiveInput() {
        this.dad.deactiveInput();
    }

    /**
     * Only the HP bars are released here; sprites, atlases and fonts come from the Game's
     * AssetManager.
     */
    public void dispose() {
        this.leftHPBar.dispose();
        this.rightHPBar.dispose();
    }

    /**
     * Must be called between begin and end of the SpriteBatch. The order is painter's order:
     * background, fighters, damage numbers, right then left skills, hit effects, and the HUD last,
     * so it stays on top of every battle effect.
     */
    public void draw(SpriteBatch spriteBatch) {
        this.bgSprite.draw(spriteBatch);
        this.leftCharacter.draw(spriteBatch);
        this.rightCharacter.draw(spriteBatch);

        drawDamage(spriteBatch);

        for (Skill skill : this.rightCharPassiveSkills) {
            skill.draw(spriteBatch);
        }
        for (Skill skill : this.rightCharActiveSkills) {
            skill.draw(spriteBatch);
        }
        for (Skill skill : this.leftCharPassiveSkills) {
            skill.draw(spriteBatch);
        }
        for (Skill skill : this.leftCharActiveSkills) {
            skill.draw(spriteBatch);
        }
        for (HitCombo combo : this.leftCharHitCombo) {
            combo.draw(spriteBatch);
        }
        for (HitCombo combo : this.rightCharHitCombo) {
            combo.draw(spriteBatch);
        }
        for (HitCombo combo : this.reflectHitCombo) {
            combo.draw(spriteBatch);
        }

        this.leftHPIcon.draw(spriteBatch);
        this.rightHPIcon.draw(spriteBatch);

        this.leftHP_BGBar.draw(spriteBatch);
        this.rightHP_BGBar.draw(spriteBatch);

        this.leftHPBar.draw(spriteBatch);
        this.rightHPBar.draw(spriteBatch);

        this.goldSprite.draw(spriteBatch);

        this.fontText.draw(spriteBatch, this.hp1, this.hpLeftX, this.hpLeftY);
        this.fontText.draw(spriteBatch, this.hp2, this.hpRightX, this.hpRightY);

        this.fontText.draw(spriteBatch, this.leftCharName, this.leftNameX, this.leftNameY);
        this.fontText.draw(spriteBatch, this.leftCharLvl, this.leftLvlX, this.leftLvlY);
        this.fontText.draw(spriteBatch, this.rightCharName, this.rightNameX, this.rightNameY);
        this.fontText.draw(spriteBatch, this.rightCharLvl, this.rightLvlX, this.rightLvlY);

        this.fontTime.draw(spriteBatch, this.goldNo, this.goldNoX, this.goldNoY);
    }

    /**
     * Starts the end-of-battle wait run by gameOverProcess and passes the score and id to the Game
     * at once; the result page appears only when that wait ends.
     */
    public void gameOver(Score score, int characterId) {
        this.gameGonnaBeOver = true;
        this.gameGonnaBeOverTimeOut = 0.0f;
        this.dad.gameOver(score, characterId);
    }

    /**
     * Bottom-left corner of the gold chest sprite.
     */
    public float getChestX() {
        return this.goldSprite.getX();
    }

    public float getChestY() {
        return this.goldSprite.getY();
    }

    public float getEnemyTargetX() {
        return 0;
    }

    public float getEnemyTargetY() {
        return 0;
    }

    /**
     * Centre of the local player's HP icon: the left one when the Game is the server, otherwise
     * the right one. With the left icon at originX + 10 and width 27.6, x is originX + 23.8.
     */
    public float getHPTargetX() {
        return this.dad.isServer ? this.leftHPIcon.getX() + (this.leftHPIcon.getWidth() / 2.0f) : this.rightHPIcon.getX() + (this.rightHPIcon.getWidth() / 2.0f);
    }

    public float getHPTargetY() {
        return this.dad.isServer ? this.leftHPIcon.getY() + (this.leftHPIcon.getHeight() / 2.0f) : this.rightHPIcon.getY() + (this.rightHPIcon.getHeight() / 2.0f);
    }

    public float getLeftCharOriginX() {
        return this.leftCharOriginX;
    }

    public float getLeftCharOriginY() {
        return this.leftCharOriginY;
    }

    public BattleCharacterView getLeftCharacter() {
        return this.leftCharacter;
    }

    /**
     * Standing point of the local player's fighter, left on the server and right otherwise;
     * getPlayerTargetY aims 100 above it.
     */
    public float getPlayerTargetX() {
        return this.dad.isServer ? this.leftCharOriginX : this.rightCharOriginX;
    }

    public float getPlayerTargetY() {
        return this.dad.isServer ? this.leftCharOriginY + 100.0f : this.rightCharOriginY + 100.0f;
    }

    public float getRightCharOriginX() {
        return this.rightCharOriginX;
    }

    public float getRightCharOriginY() {
        return this.rightCharOriginY;
    }

    public BattleCharacterView getRightCharacter() {
        return this.rightCharacter;
    }

    /**
     * Returns the internal copy itself, so changes made through it alter the base that the next
     * updateModel compares against.
     */
    public BattleModel getViewModel() {
        return this.model;
    }

    public void newGame(BattleModel model) {
        this.dad.newGame(model);
    }

    /**
     * Creates one pool for each of the ten effect types; the fake pool is the one made without the
     * AssetManager.
     */
    public void poolsInitialize() {
        AssetManager asset = this.dad.getAsset();
        this.poolThunderStrike = new HitThunderStrikePool(asset);
        this.poolIcyStrike = new HitIcyStrikePool(asset);
        this.poolIcyVoid = new HitIcyVoidPool(asset);
        this.poolElectricShock = new HitElectricShockPool(asset);
        this.poolFireStrike = new HitFireStrikePool(asset);
        this.poolFireBlast = new HitFireBlastPool(asset);
        this.poolFake = new HitFakePool();
        this.poolHitSlash = new HitSlashPool(asset);
        this.poolHitThunderSlash = new HitThunderSlashPool(asset);
        this.poolNormalMagic = new HitNormalMagicPool(asset);
    }

    /**
     * Advances one frame unless results are already shown: model, fighters, HP bars, skills, hit
     * effects, the gold text, then the game-over check. The gold text is refreshed every frame
     * from the Game's running total.
     */
    public void process(float deltaTime) {
        if (this.gameOver) {
            return;
        }
        this.model.process(deltaTime);
        this.leftCharacter.update(deltaTime);
        this.rightCharacter.update(deltaTime);
        this.leftHPBar.update(deltaTime, false);
        this.rightHPBar.update(deltaTime, true);

        for (Skill skill : this.rightCharPassiveSkills) {
            skill.update(deltaTime);
        }
        for (Skill skill : this.rightCharActiveSkills) {
            skill.update(deltaTime);
        }
        for (Skill skill : this.leftCharPassiveSkills) {
            skill.update(deltaTime);
        }
        for (Skill skill : this.leftCharActiveSkills) {
            skill.update(deltaTime);
        }
        for (HitCombo combo : this.leftCharHitCombo) {
            combo.update(deltaTime);
        }
        for (HitCombo combo : this.rightCharHitCombo) {
            combo.update(deltaTime);
        }
        for (HitCombo combo : this.reflectHitCombo) {
            combo.update(deltaTime);
        }
        setChestEarned(this.dad.getTotalGoldEarned());
        gameOverProcess(deltaTime);
    }

    public void reactiveInput() {
        this.dad.reactiveInput();
    }

    /**
     * Stops drawing and updating a passive skill early; only PHYS_HIGH_1 is handled and other
     * types are ignored. The instance stays cached in skills for its next cast.
     */
    public void removeDrawPassiveSkill(int target, int skillID) {
        switch (skillID) {
            case Skill.TYPE_PHYS_HIGH_1:
                switch (target) {
                    case 1:
                        this.leftCharPassiveSkills.removeValue(this.skills[target - 1][skillID], false);
                        return;
                    case 2:
                        this.rightCharPassiveSkills.removeValue(this.skills[target - 1][skillID], false);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Rewrites the gold text. It is recentred over the chest only when the total has two or more
     * digits; for 0 to 9 it keeps the position set earlier, which the constructor supplies.
     * Example: 125 is measured and x becomes the chest's x plus half of the chest width minus the
     * text width.
     */
    public void setChestEarned(int totalGold) {
        this.goldNo.length = 0;
        this.goldNo.append(totalGold);
        if (totalGold > 9) {
            this.goldNoX = this.goldSprite.getX() + ((this.goldSprite.getWidth() - new GlyphLayout(this.fontTime, this.goldNo).width) / 2.0f);
            this.goldNoY = (this.goldSprite.getY() + this.goldSprite.getHeight() + this.fontTime.getCapHeight()) + 3.0f;
        }
    }

    public void setSoundListener(BattleViewSoundListener soundListener) {
        this.soundListener = soundListener;
    }

    /**
     * Order matters: calculateDamageDeal needs the old copy, so it runs before copy; after that
     * the HP texts are rebuilt from the new copy and each bar is handed its new value.
     */
    public void updateModel(BattleModel model) {
        calculateDamageDeal(model);
        this.model.copy(model);
        this.hp2.length = 0;
        this.hp2.append(this.model.character2.hp);
        this.hp2.append('/');
        this.hp2.append(this.model.character2.getMaxHp());
        this.hp1.length = 0;
        this.hp1.append(this.model.character1.hp);
        this.hp1.append('/');
        this.hp1.append(this.model.character1.getMaxHp());

        this.leftHPBar.setNextValue(this.model.character1.hp);
        this.rightHPBar.setNextValue(this.model.character2.hp);
    }

    /**
     * Sound hooks called from createSkill as a cast starts: atkPhys for FAKE, atkMag for
     * NORMAL_MAGIC, and the others for their matching types. PHYS_LOW_1, PHYS_HIGH_1 and SELF_STUN
     * trigger none.
     */
    public interface BattleViewSoundListener {

        void atkMag();

        void atkMag2();

        void atkMag3();

        void atkPhys();

        void atkPhysHigh2();

        void atkPhysHigh3();

        void atkPhysLow2();

        void atkPhysLow3();

        void atkSpecBlade();

        void atkSpecTornado();
    }
}
