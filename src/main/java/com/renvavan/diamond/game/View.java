/*
 * Renders and animates a square gem board and turns the logic's commands into tweens, particle
 * effects, lightning, combo text and sound calls. The logic reports each event through a listener
 * that queues a pooled copy of the command, and process() drains that queue every frame, sends
 * each command to an animation method, then advances the shared TweenManager and the pooled
 * effects. Board tweens whose end matters are kept in the tweens list and removed by their
 * callbacks; when that list empties, the view calls logic.check() once and starts timing toward a
 * hint. Skill cards fly from board cells to skill slots whose positions, particle targets and
 * skill lock belong to the owning Game. Gems are only updated and drawn after a new-game command
 * has set ready, and draw() clips the board with a scissor rectangle while cards, particles, eat
 * effects and combo text are drawn outside it.
 */
package com.renvavan.diamond.game;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.renvavan.diamond.GameCamera;
import com.renvavan.diamond.GemAccessor;
import com.renvavan.diamond.ParticleAccessor;
import com.renvavan.diamond.SpriteAccessor;
import com.renvavan.diamond.TextDecalAccessor;
import com.renvavan.diamond.adapter.SkillBarLogic;
import com.renvavan.diamond.components.Game;
import com.renvavan.diamond.ui.AnimatedSprite;
import com.renvavan.diamond.ui.ElectricLine;
import com.renvavan.diamond.ui.FixPosition;
import com.renvavan.diamond.ui.Gem;
import com.renvavan.diamond.ui.LightningBolt;
import com.renvavan.diamond.ui.TextDecalPool;

/**
 * Besides drawing, this class is the skill bar's event sink: addNewSkill queues a card flight, and
 * the active and sort events are passed straight to the owning Game.
 */
public final class View implements Disposable, SkillBarLogic.SkillBarEvent {

    /**
     * World sizes are the texture sizes scaled by 0.6: 114 × 0.6 = 68.4 for a tile and 108 × 0.6 =
     * 64.8 for a gem. A tile is 3.6 units wider than a gem, so a gem centred in its tile sits 1.8
     * units in from the tile corner; that is where the recurring 1.7999992f offset comes from.
     */
    public final static float BG_BALL_WIDTH      = 68.4f;
    public final static float BG_BALL_HEIGHT     = 68.4f;
    public final static float BG_BALL_TEX_W      = 114.0f;
    public final static float BG_BALL_TEX_H      = 114.0f;
    private final static float BALL_WIDTH         = 64.8f;
    private final static float BALL_HEIGHT        = 64.8f;
    private final static float BALL_TEX_W         = 108.0f;
    private final static float BALL_TEX_H         = 108.0f;

    /**
     * 130 × 0.6 = 78. The effect is 13.2 units wider than a gem, so it is shifted back by half of
     * that, 6.6, to centre it on the gem.
     */
    private final static float EAT_EFF_WIDTH      = 78.0f;
    private final static float EAT_EFF_HEIGHT     = 78.0f;
    private final static float EAT_EFF_TEX_W      = 130.0f;
    private final static float EAT_EFF_TEX_H      = 130.0f;

    /**
     * Border tiles follow the same 0.6 scale: 64 × 0.6 ≈ 38.4.
     */
    private final static float BORDER_WIDTH       = 38.399998f;
    private final static float BORDER_HEIGHT      = 38.399998f;
    private final static float BORDER_TEX_W       = 64.0f;
    private final static float BORDER_TEX_H       = 64.0f;

    public final static float SKILL_BTN_W        = 91.8f;
    public final static float SKILL_BTN_H        = 97.2f;

    private final static float THUNDER_GEM_WIDTH  = 72.0f;
    private final static float THUNDER_GEM_HEIGHT = 72.0f;
    private final static float THUNDER_GEM_TEX_W  = 120.0f;
    private final static float THUNDER_GEM_TEX_H  = 120.0f;

    /**
     * Zero, so the board sprite, the scissor clip area and the dark overlay all cover exactly
     * boardSize tiles in each direction.
     */
    private final static float GEM_BOARD_BORDER       = 0.0f;

    /**
     * Indices into skillTR, which init sizes to 15. Only these ten slots are filled, and
     * createSkill picks among them by gem type and the param2Y tier.
     */
    private final static byte HP_25 = 0;
    private final static byte LOW_PHYS_1ST = 6;
    private final static byte LOW_PHYS_2ND = 7;
    private final static byte LOW_PHYS_3RD = 8;
    private final static byte HIGH_PHYS_1ST = 9;
    private final static byte HIGH_PHYS_2ND = 10;
    private final static byte HIGH_PHYS_3RD = 11;
    private final static byte MAGIC_1ST = 12;
    private final static byte MAGIC_2ND = 13;
    private final static byte MAGIC_3RD = 14;

    /**
     * Lightning colours chosen by normalised gem type in activeGemSPII and eatGemSPIII; yellow is
     * the fallback for any type not listed there.
     */
    private static final Color BOLT_BLUE_COLOR = new Color(0f, 238/255f, 1f, 1f);
    private static final Color BOLT_YELLOW_COLOR = new Color(245/255f, 1f, 31/255f, 1f);
    private static final Color BOLT_RED_COLOR = new Color(1f, 0, 34/255f, 1f);
    private static final Color BOLT_GREEN_COLOR = new Color(0, 1f, 60/255f, 1f);
    private static final Color BOLT_PURPLE_COLOR = new Color(1f, 0, 251/255f, 1f);
    private static final Color BOLT_GREY_COLOR = new Color(199/255f, 199/255f, 199/255f, 1f);

    /**
     * Durations in seconds for the tweens and effects below. Several are tied together: SKILL_TIM
     * is split 1/4 for the card's scale-up and 3/4 for its flight, and SPUL_TIME / 10 is the
     * per-cell delay of the ultimate wave.
     */
    public final static float MOVE_TIM             =      0.25f;
    public final static float REFRESH_TIM          =      1.0f;
    public final static float TWINKLE_TIM          =      0.75f;
    public final static float NEWGAME_TIM          =      1.5f;
    public final static float USER_MOVE_TIM        =      0.25f;
    public final static float WRONGMOVE_TIM        =      0.2f;
    public final static float SP1_SCALE_TIM        =      0.25f;
    public final static float SP2_SCALE_TIM        =      0.05f;
    public final static float SP3_SCALE_TIM        =      0.05f;
    public final static float SP3_MOVE_TIM         =      0.2f;
    public final static float SKILL_TIM            =      1.0f;
    public final static float SHOWCOMBO_TIM        =      1.0f;
    public final static float HINT_TIM             =      0.5f;
    public final static float HINT_REPEAT_TIM      =      3.0f;
    public final static float HINT_COUNT_TIM       =     15.0f; // 15 secs
    public final static float EATSHORT_TIME        =      0.25f;
    public final static float EATLONG_M_TIM        =      0.2f;
    public final static float EATLONG_S_TIM        =      0.05f;
    /**
     * Passed to AnimatedSprite.setAnimationRate for every eat effect, both when the pool creates
     * it and again when it is reused.
     */
    public final static int EAT_ANIMATION_RATE     =        15;
    public final static float EAT_GOLD_TIM         =      0.5f;
    public final static float EAT_SQ_M_TIM         =      0.2f;
    public final static float EAT_SQ_S_TIM         =      0.05f;
    public final static float SPUL_TIME            =      0.5f;
    public final static int THUNDER_GEM_RATE       =        15;
    public final static float ELECTRIC_TIME        =      1.0f;

    /**
     * Settings applied to each pooled LightningBolt in createBolt.
     */
    public final static float BOLT_LIFE_TIM  = 1f;
    public final static float BOLT_THICKNESS = 1f;
    public final static float BOLT_LENGTH    = 5f;

    private GameCamera camera;
    private Logic logic;
    private Model model;
    /**
     * Copied from model.size; every grid in this class is boardSize × boardSize, and the first
     * index always picks the vertical position, the second the horizontal one.
     */
    private int boardSize;
    /**
     * Owning game screen: it supplies the camera, asset manager, tween manager, HUD target
     * coordinates, skill slot positions, the skill lock and the input-lock flag.
     */
    private Game dad;

    private boolean isAnimating;
    private boolean checkRequested;
    private boolean isRefresh;

    /**
     * Pending pooled commands, drained and freed by commandProcess at the start of every process()
     * call.
     */
    public Array<Command> commands;
    // commands held back until the electric background animation finishes
    public Array<Command> tempCommands;

    private TweenManager tweenManager;
    /**
     * Tweens the view is waiting on. Callbacks remove their own tween; while the list is
     * non-empty, logic.check() is not called and the hint timer stays at zero.
     */
    private Array<Tween> tweens;
    /**
     * Card flights heading to a real slot (below 5). When the last one lands, callbackUpdateSkill
     * releases the skill lock.
     */
    private Array<Tween> tweensForActiveSkill;
    /**
     * Cards in flight. They are drawn after the scissor is popped, so they can leave the board
     * area.
     */
    private Array<Sprite> cardArraySprite;

    /**
     * One card sprite per cell, reused for every skill created from that cell; createSkill only
     * changes its region, size and position.
     */
    private Sprite[][] cardSprite;
    /**
     * Background tiles; groundSprites[v][h] sits at startX + h × 68.4, startY − v × 68.4, so v = 0
     * is the top row.
     */
    private Sprite[][] groundSprites;
    /**
     * Resting corner of the gem in each cell: the tile corner plus 1.8 in both axes, which centres
     * a 64.8 gem in a 68.4 tile.
     */
    private FixPosition[][] fixPosition;
    /**
     * Gem sprites in the same [vertical][horizontal] layout as the model board. Cells stay null
     * until newGame fills them.
     */
    private Gem[][] gems;
    private ILogic.LogicEvent logicEvent;

    /**
     * startX is the left edge of the board; startY is the bottom edge of the top row, not of the
     * board.
     */
    private float startX, startY;

    // show select ball
    private Sprite selectSprite;

    /**
     * Board backdrop sized to the tile area; draw() flushes after it so the scissor that follows
     * does not clip it.
     */
    private Sprite gemBoardSprite;
    /**
     * Filler tiles for the space left and right of the board; they are built only when the
     * viewport is wider than the board.
     */
    private Sprite[] gemBoardBorderSprite;
    private boolean isBorderExposed;

    /**
     * clipBounds is the board area in world units; scissors receives the screen rectangle that
     * ScissorStack.calculateScissors derives from it on every draw.
     */
    private Rectangle clipBounds;
    private Rectangle scissors;

    /**
     * Pools built in particleInit, each from a single-purpose copy of emitters taken out of one
     * loaded effect file.
     */
    private ParticleEffectPool twinkerWPool;
    private ParticleEffectPool twinkerGPool;
    private ParticleEffectPool twinkerBPool;
    private ParticleEffectPool thunderPool;
    private ParticleEffectPool eatPool;
    private ParticleEffectPool boomPool;
    /**
     * Template effect that owns the loaded emitters; dispose() releases it.
     */
    private ParticleEffect tempParticle;
    private Array<ParticleEffectPool.PooledEffect> effects;
    /**
     * All emitters from the template, in file order. The pools and the gem decorations pick
     * emitters by index.
     */
    private Array<ParticleEmitter> emitters;
    private Pool<AnimatedSprite> eatEffectPool;
    private Array<AnimatedSprite> eatEffects;
    private Pool<AnimatedSprite> thunderGemEffPool;
    /**
     * Set by newGame. Until then process() only drains commands, and draw() skips the select
     * marker and the gems.
     */
    private boolean ready = false;

    /**
     * Shared completion callback for moves, hints and most eats. It always removes its tween from
     * the tracking list; if the tween carries a UserObject, it also sends a twinkle particle from
     * the gem's centre to the HUD element matching the gem type.
     */
    private final TweenCallback callbackTwinker = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {
            // HUD positions are read from the game on the first call only and then cached, which
            // assumes the HUD layout does not move afterwards.
            if (!targetCreated) {
                hpTargetX = dad.getHPTargetX();
                hpTargetY = dad.getHPTargetY();
                charTargetX = dad.getPlayerTargetX();
                charTargetY = dad.getPlayerTargetY();
                physGauX = dad.getPGauCenterX();
                physGauY = dad.getPGauCenterY();
                magGauX = dad.getMGauCenterX();
                magGauY = dad.getMGauCenterY();
                specGauX = dad.getSGauCenterX();
                specGauY = dad.getSGauCenterY();
                chestTargetX = dad.getChestTargetX();
                chestTargetY = dad.getChestTargetY();
                targetCreated = true;
            }

            tweens.removeValue((Tween) source, false);

            // Tweens started without user data, such as moves, hints and wrong moves, get only the
            // removal above.
            UserObject object = (UserObject) ((Tween)source).getUserData();
            if (object != null) {
                ParticleEffectPool.PooledEffect effect;
                Tween tween, tween1, tween2;
                // Type 1 flies to the physical gauge, 4 to the magic gauge, 5 to the special gauge
                // and 2 to the HP target using the green pool; any other type, including gold (3),
                // flies to the player target.
                switch (object.gemType) {
                    case 1: // physic
                        effect = twinkerWPool.obtain();
                        effect.setPosition(object.x, object.y);
                        effects.add(effect);
                        // add Tweens
                        tween = Tween.to(effect, ParticleAccessor.MOVE_XY, TWINKLE_TIM).target(physGauX, physGauY);
                        break;

                    case 4: // magic
                        effect = twinkerWPool.obtain();
                        effect.setPosition(object.x, object.y);
                        effects.add(effect);
                        // add Tweens
                        tween = Tween.to(effect, ParticleAccessor.MOVE_XY, TWINKLE_TIM).target(magGauX, magGauY);
                        break;

                    case 5: // ulti
                        effect = twinkerWPool.obtain();
                        effect.setPosition(object.x, object.y);
                        effects.add(effect);
                        // add Tweens
                        tween = Tween.to(effect, ParticleAccessor.MOVE_XY, TWINKLE_TIM).target(specGauX, specGauY);
                        break;

                    case 2: // heart
                        effect = twinkerGPool.obtain();
                        effect.setPosition(object.x, object.y);
                        effects.add(effect);
                        // add Tweens
                        tween = Tween.to(effect, ParticleAccessor.MOVE_XY, TWINKLE_TIM).target(hpTargetX, hpTargetY);
                        break;

                    default:
                        effect = twinkerWPool.obtain();
                        effect.setPosition(object.x, object.y);
                        effects.add(effect);
                        // add Tweens
                        tween = Tween.to(effect, ParticleAccessor.MOVE_XY, TWINKLE_TIM).target(charTargetX, charTargetY);
                        break;
                }
                // Parks the particle far off-screen at once so its trailing emission is not seen
                // while it waits to be freed.
                tween1 = Tween.set(effect, ParticleAccessor.MOVE_XY).target(-500, -500);
                // free the effect after a delay
                tween2 = Tween.set(effect, ParticleAccessor.MOVE_XY).target(-500, -500).delay(0.5f).setCallback(particleCallBack).setUserData(effect).setCallbackTriggers(TweenCallback.COMPLETE);

                // Sequence: 0.75 s flight, instant park, then 0.5 s later particleCallBack frees
                // the effect and removes it from effects.
                Timeline timeline = Timeline.createSequence().push(tween).push(tween1).push(tween2);
                timeline.start(tweenManager);
            }
        }
    };

    /**
     * Completion callback whose only job is to stop tracking the tween, so the board counts as
     * idle once the rest finish.
     */
    private final TweenCallback callbackNormal = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {
            tweens.removeValue((Tween) source, false);
        }
    };

    /**
     * Fires when the darkening from an SP2 or SP3 activation fades out, and moves the held SP2 eat
     * commands into the main queue so they are handled on the next process() call.
     */
    private final TweenCallback callbackTempCommand = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {

            tweens.removeValue((Tween) source, false);
            // Taking index 0 each time moves the commands in the order they arrived; a non-empty
            // check is enough because i counts down the original size.
            int i = tempCommands.size;
            if (i != 0) {
                for (; i > 0; i--) {
                    Command command = tempCommands.get(0);
                    commands.add(command);
                    // move the command over to the commands array
                    tempCommands.removeIndex(0);
                }
            } else {
                return;
            }
        }
    };

    /**
     * Bolts for SP3 eats and lines for SP2 activations are pooled; updateThunder returns each to
     * its pool once it reports complete.
     */
    private Pool<LightningBolt> lightningPool;
    private Array<LightningBolt> lightnings;
    private TextureAtlas lightningAtlas;
    private Pool<ElectricLine> electricPool;
    private Array<ElectricLine> electrics;

    private TextureAtlas gemsAtlas;
    private float charTargetX, charTargetY;
    private float hpTargetX, hpTargetY;
    private float physGauX, physGauY;
    private float magGauX, magGauY;
    private float specGauX, specGauY;

    private float hintCount;
    /**
     * Combo labels that are showing; textDecalCallBack frees each one when its rise tween ends.
     */
    private Array<TextDecalPool.PooledTextDecal> textDecals;
    private TextDecalPool textDecalPool;
    private BitmapFont comboFont;

    /**
     * Frame regions indexed directly by gem type value (1–5, 11–15, 21–25, 30, 31–35); the other
     * slots stay null.
     */
    private Array<TextureAtlas.AtlasRegion>[] gemRegions;
    private TextureRegion[] skillTR;
    private ViewSoundListener viewSoundListener;

    private float chestTargetX, chestTargetY;
    /**
     * False until a particle callback first caches the HUD target coordinates from the game.
     */
    private boolean targetCreated;

    /**
     * showHint is raised by hintProcess once the idle time passes; readyToHint mirrors whether
     * tweens is empty; firstHint selects the longer first wait.
     */
    private boolean showHint;
    private boolean readyToHint;
    private boolean firstHint = true;

    /**
     * Full-board dark overlay tweened during SP2 and SP3 activations and drawn while input is
     * locked or lightning is active.
     */
    private Sprite lightningBG;

    /**
     * Construction order matters: init() sets startX, startY and gemsAtlas, which the effect pools
     * and thunderEffectInit read later. The gem grid is only allocated here; newGame fills it.
     */
    public View(Game dad, Logic logic, Model model) {

        this.dad = dad;
        this.camera = dad.getCamera();
        this.logic = logic;
        this.model = model;
        this.boardSize = model.size;
        tweenManager = dad.getTweenManager();
        commands = new Array<Command>(false, 16, Command.class);
        tempCommands = new Array<Command>(false, 16, Command.class);
        // Capacities size the tracking and card lists for one entry per cell, which covers a full
        // new-game drop of boardSize² tweens without growing.
        tweens = new Array<Tween>(false, boardSize * boardSize, Tween.class);
        tweensForActiveSkill = new Array<Tween>(false, 5, Tween.class);
        cardArraySprite = new Array<Sprite>(false, boardSize * boardSize, Sprite.class);

        // Listener the logic calls for every event. It queues a pooled copy, which commandProcess
        // frees after the command is handled.
        logicEvent = new ILogic.LogicEvent()
        {
            @Override
            public boolean notifyListener(Command command)
            {
                Command cmd = Command.obtain();
                cmd.copy(command);
                // A skill card is never queued from here. Skill cards reach the queue only through
                // addNewSkill, which also sets the skill lock.
                if(cmd.commandId == Command.COMMAND_CREATE_SKILL_RIGHT) {
                    // skill commands are not handled here
                } else if (cmd.commandId == Command.COMMAND_EAT_GEMS_SP2){
                    // SP2 eats wait in tempCommands until the activation's darkening finishes, so
                    // the gems vanish only after the electric lines have run.
                    tempCommands.add(cmd);
                } else {
                    commands.add(cmd);
                }
                return false;
            }
        };
        // Registered before init() runs, so any event reported after this point is queued and
        // handled on the next process() call.
        logic.setLogicEventListener(logicEvent);

        init();

        particleInit();

        eatEffectInit();

        textDecalInit();

        thunderGemEffectInit();

        // The gem grid is allocated after the effect pools exist, because newGame draws
        // decorations from those pools when it fills the cells.
        gems = new Gem[boardSize][boardSize];

        thunderEffectInit();
    }

    /*
     * Darkens the board and fires electric lines along the row and the column of the gem.
     */
    private void activeGemSPII(int commandX, int commandY, int gemType) {

        // Horizontal line endpoints: one gem width left of the row's first cell to one gem width
        // past the right edge of its last gem, both at the row's vertical centre.
        Vector2 firstGemPos = new Vector2(fixPosition[commandY][0].x - BALL_WIDTH, fixPosition[commandY][0].y + BALL_HEIGHT / 2f);
        Vector2 secondGemPos = new Vector2(fixPosition[commandY][boardSize - 1].x + 2 * BALL_WIDTH, fixPosition[commandY][boardSize - 1].y + BALL_HEIGHT / 2f);
        // Vertical line endpoints: top edge of the top row's gem down to the bottom edge of the
        // bottom row's gem, both at the column's horizontal centre.
        Vector2 thirdGemPos = new Vector2(fixPosition[0][commandX].x + BALL_WIDTH / 2f, fixPosition[0][commandX].y + BALL_HEIGHT);
        Vector2 fourthGemPos = new Vector2(fixPosition[boardSize - 1][commandX].x + BALL_WIDTH / 2f, fixPosition[boardSize - 1][commandX].y);

        // fade the lightning background in, hold it, then fade it out
        lightningBG.setColor(0.5f, 0.5f, 0.5f, 0.0f);
        // Timing: 0.25 s to tint to 0.2 grey at 0.75 alpha, a 0.5 s hold, then 0.25 s back to 0.5
        // grey at zero alpha, for 1.0 s in all, matching the lines' 1 s total time.
        Tween tmpTween = Tween.to(lightningBG, SpriteAccessor.TINT, 0.25f).target(.2f, .2f, .2f);
        Tween tmpTween1 = Tween.to(lightningBG, SpriteAccessor.TRANSPERANCY, 0.25f).target(.75f);
        Tween tmpTween2 = Tween.to(lightningBG, SpriteAccessor.TINT, 0.25f).target(.5f, .5f, .5f);
        Tween tmpTween3 = Tween.to(lightningBG, SpriteAccessor.TRANSPERANCY, 0.25f).target(.0f).setCallback(callbackTempCommand).setCallbackTriggers(TweenCallback.COMPLETE);

        // Only the last fade is tracked, so logic.check() and hints wait for the whole darkening,
        // and its callback then releases the held SP2 eats.
        tweens.add(tmpTween3);
        Timeline timeline = Timeline.createSequence().beginParallel().
                push(tmpTween).
                push(tmpTween1).
                end().
                pushPause(0.5f).beginParallel().
                push(tmpTween2).
                push(tmpTween3).
                end();

        timeline.start(tweenManager);

        // The colour follows Logic.normaliseBallType: 1 blue, 5 grey, 4 purple, 2 red, and yellow
        // for anything else.
        Color color = BOLT_YELLOW_COLOR;
        switch (Logic.normaliseBallType(gemType)) {
            case 1:
                color = BOLT_BLUE_COLOR;
                break;

            case 5:
                color = BOLT_GREY_COLOR;
                break;

            case 4:
                color = BOLT_PURPLE_COLOR;
                break;

            case 2:
                color = BOLT_RED_COLOR;
                break;
        }
        createElectricLine(firstGemPos, secondGemPos, color);
        createElectricLine(thirdGemPos, fourthGemPos, color);

        if(viewSoundListener != null) {
            viewSoundListener.sp2Active();
        }
    }

    /*
     * Darkens the board for the SPIII activation.
     */
    private void activeSPIII() {

        // fade the lightning background in, hold it, then fade it out
        lightningBG.setColor(0.5f, 0.5f, 0.5f, 0.0f);
        // Same 1.0 s darken, hold and fade as activeGemSPII, without the electric lines; its final
        // callback also releases any held SP2 eats.
        Tween tmpTween = Tween.to(lightningBG, SpriteAccessor.TINT, 0.25f).target(.2f, .2f, .2f);
        Tween tmpTween1 = Tween.to(lightningBG, SpriteAccessor.TRANSPERANCY, 0.25f).target(.75f);
        Tween tmpTween2 = Tween.to(lightningBG, SpriteAccessor.TINT, 0.25f).target(.5f, .5f, .5f);
        Tween tmpTween3 = Tween.to(lightningBG, SpriteAccessor.TRANSPERANCY, 0.25f).target(.0f).setCallback(callbackTempCommand).setCallbackTriggers(TweenCallback.COMPLETE);

        // Tracking the fade-out keeps the board busy for the full second, which lines up with the
        // 1 s delay that eatGemSPIII puts before each SP3 gem disappears.
        tweens.add(tmpTween3);
        Timeline timeline = Timeline.createSequence().beginParallel().
                push(tmpTween).
                push(tmpTween1).
                end().
                pushPause(0.5f).beginParallel().
                push(tmpTween2).
                push(tmpTween3).
                end();

        timeline.start(tweenManager);

        if(viewSoundListener != null) {
            viewSoundListener.sp3Active();
        }
    }

    /**
     * Runs every command queued since the last frame, returning each pooled command as soon as it
     * is handled, then empties the queue.
     */
    private void commandProcess() {

        int i = commands.size;
        if (i > 0) {
            for (Command command : commands) {
                handleCommand(command);
                Command.free(command);
            }
            commands.clear();
        } else {
            return;
        }
    }

    /**
     * Create a new lightning bolt
     *
     * @param from - start position
     * @param to - end position
     * @param color - bolt colour
     */
    private void createBolt(Vector2 from, Vector2 to, Color color) {
        // The pooled bolt is fully reconfigured before restart, so no settings carry over from an
        // earlier use; it stays in lightnings until updateThunder finds it complete.
        LightningBolt bolt = lightningPool.obtain();
        bolt.setLifeTime(BOLT_LIFE_TIM);
        bolt.setThickness(BOLT_THICKNESS);
        bolt.singleBoltLength = BOLT_LENGTH;
        bolt.setColor(color);
        bolt.restart(from.x, from.y, to.x, to.y);
        lightnings.add(bolt);
    }

    /**
     * Pooled animated line that emits up to 3 short bolts at a rate of 15 for 1 s; updateThunder
     * frees it once it is complete.
     */
    private void createElectricLine(Vector2 firstGemPos, Vector2 secondGemPos, Color color) {

        ElectricLine line = electricPool.obtain();
        line.singleLifeTime = 0.15f;
        line.singleThickness = 1.5f;
        line.singleBoltLength = 4f;
        line.maxNumberOfBolt = 3;
        line.setEmissionRate(15f);
        line.setColor(color);
        line.setTotalTime(1f);
        line.restart(firstGemPos.x, firstGemPos.y, secondGemPos.x, secondGemPos.y);
        electrics.add(line);
    }
   
    /**
     * Reskins an existing gem from model.board[col][row] (first index vertical), so a reused cell
     * takes on its new type's regions and decorations.
     */
    private void createGem(int row, int col) {

        // Old emitters and animated effects are cleared first so a gem that changes type does not
        // keep its previous decoration.
        gems[col][row].clearEffectEmitters();
        gems[col][row].clearAnimatedEffect(null, thunderGemEffPool);

        // 1–5 plain regions; 11–15 add back emitter 1; 21–25 add a looping thunder animation from
        // the pool; 30 adds back emitter 15 and front emitter 16; 31–35 HD regions followed by
        // reset(). Any other value keeps the previous regions.
        switch (model.board[col][row]) {
            case 2:
                gems[col][row].setAtlasRegions(gemRegions[2]);
                break;

            case 5:
                gems[col][row].setAtlasRegions(gemRegions[5]);
                break;

            case 4:
                gems[col][row].setAtlasRegions(gemRegions[4]);
                break;

            case 1:
                gems[col][row].setAtlasRegions(gemRegions[1]);
                break;

            case 3:
                gems[col][row].setAtlasRegions(gemRegions[3]);
                break;

            case 12:
                gems[col][row].setAtlasRegions(gemRegions[12]);
                gems[col][row].addBackEffectEmitter(emitters.get(1));
                break;

            case 15:
                gems[col][row].setAtlasRegions(gemRegions[15]);
                gems[col][row].addBackEffectEmitter(emitters.get(1));
                break;

            case 14:
                gems[col][row].setAtlasRegions(gemRegions[14]);
                gems[col][row].addBackEffectEmitter(emitters.get(1));
                break;

            case 11:
                gems[col][row].setAtlasRegions(gemRegions[11]);
                gems[col][row].addBackEffectEmitter(emitters.get(1));
                break;

            case 13:
                gems[col][row].setAtlasRegions(gemRegions[13]);
                gems[col][row].addBackEffectEmitter(emitters.get(1));
                break;

            // electric gems
            case 22:
                gems[col][row].setAtlasRegions(gemRegions[22]);
                gems[col][row].addFrontAnimatedEffect(thunderGemEffPool.obtain());
                break;

            case 25:
                gems[col][row].setAtlasRegions(gemRegions[25]);
                gems[col][row].addFrontAnimatedEffect(thunderGemEffPool.obtain());
                break;

            case 24:
                gems[col][row].setAtlasRegions(gemRegions[24]);
                gems[col][row].addFrontAnimatedEffect(thunderGemEffPool.obtain());
                break;

            case 21:
                gems[col][row].setAtlasRegions(gemRegions[21]);
                gems[col][row].addFrontAnimatedEffect(thunderGemEffPool.obtain());
                break;

            case 23:
                gems[col][row].setAtlasRegions(gemRegions[23]);
                gems[col][row].addFrontAnimatedEffect(thunderGemEffPool.obtain());
                break;

            case 30:
                gems[col][row].setAtlasRegions(gemRegions[30]);
                gems[col][row].addBackEffectEmitter(emitters.get(15));
                gems[col][row].addFrontEffectEmitter(emitters.get(16));
                break;

            case 32:
                gems[col][row].setAtlasRegions(gemRegions[32]);
                gems[col][row].reset();
                break;

            case 35:
                gems[col][row].setAtlasRegions(gemRegions[35]);
                gems[col][row].reset();
                break;

            case 34:
                gems[col][row].setAtlasRegions(gemRegions[34]);
                gems[col][row].reset();
                break;

            case 31:
                gems[col][row].setAtlasRegions(gemRegions[31]);
                gems[col][row].reset();
                break;

            case 33:
                gems[col][row].setAtlasRegions(gemRegions[33]);
                gems[col][row].reset();
                break;
            default:
                break;
        }
        // Eats and refreshes leave gems scaled to 0 or 1.5, so size and scale are restored before
        // the gem is shown again.
        gems[col][row].setSize(BALL_WIDTH, BALL_HEIGHT);
        gems[col][row].setScale(1.0f, 1.0f);
    }

    /**
     * Turns the cell into its new special gem and snaps it back to its resting spot, since the eat
     * that made it may have moved or parked the sprite.
     */
    private void createSPGem(int commandX, int commandY) {

        createGem(commandX, commandY);
        // A zero-length set tween rather than a direct setPosition, so the snap runs inside the
        // tween update and the tracked tween holds logic.check() until it fires.
        Tween tween  = Tween.set(gems[commandY][commandX], GemAccessor.MOVE_XY).target(fixPosition[commandY][commandX].x, fixPosition[commandY][commandX].y).
                setCallback(callbackNormal).setCallbackTriggers(TweenCallback.COMPLETE).start(tweenManager);
        tweens.add(tween);
    }

    /**
     * Picks the card art from gemType and the param2Y tier (5 first, 6 second, anything else
     * third), then flies the cell's card to the skill slot stored in param2X.
     */
    private void createSkill(Command command) {

        // Type 2 changes the region only for tier 5, and type 3 never does; in those cases the
        // card keeps whatever region the cell's sprite already had.
        switch (command.gemType) {
            case 1:
                if (command.param2Y == 5)
                {
                    cardSprite[command.param1Y][command.param1X].setRegion(skillTR[LOW_PHYS_1ST]);
                } else if (command.param2Y == 6) {
                    cardSprite[command.param1Y][command.param1X].setRegion(skillTR[LOW_PHYS_2ND]);
                } else
                {
                    cardSprite[command.param1Y][command.param1X].setRegion(skillTR[LOW_PHYS_3RD]);
                }
                break;

            case 2:
                if (command.param2Y == 5) {
                    cardSprite[command.param1Y][command.param1X].setRegion(skillTR[HP_25]);
                }
                break;

            case 3:
                break;

            case 4:
                if (command.param2Y == 5) {
                    cardSprite[command.param1Y][command.param1X].setRegion(skillTR[MAGIC_1ST]);
                } else if (command.param2Y == 6) {
                    cardSprite[command.param1Y][command.param1X].setRegion(skillTR[MAGIC_2ND]);
                } else {
                    cardSprite[command.param1Y][command.param1X].setRegion(skillTR[MAGIC_3RD]);
                }

                break;

            case 5:
                if (command.param2Y == 5) {
                    cardSprite[command.param1Y][command.param1X].setRegion(skillTR[HIGH_PHYS_1ST]);
                } else if (command.param2Y == 6) {
                    cardSprite[command.param1Y][command.param1X].setRegion(skillTR[HIGH_PHYS_2ND]);
                } else {
                    cardSprite[command.param1Y][command.param1X].setRegion(skillTR[HIGH_PHYS_3RD]);
                }
                break;

            default:
                break;
        }

        // gold gems create no skill card
        if ((command.gemType != 3)) {
            // param2X carries the slot that addNewSkill stamped in. Slots above 4 all fly to slot
            // 5's position: with slot 7 the card goes to slot 5 and landing calls setReadyToSort
            // instead of addNewSkill.
            Vector2 userData = new Vector2();
            float x, y;
            userData.x = command.param2X;
            if (userData.x > 4) {
                x = dad.getSkillSlotX(5);
                y = dad.getSkillSlotY(5);
            } else {
                x = dad.getSkillSlotX((int) userData.x);
                y = dad.getSkillSlotY((int) userData.x);
            }

            // The card starts at the cell's gem corner at 51.6 units and doubles in scale before
            // it leaves.
            cardSprite[command.param1Y][command.param1X].setSize(51.600002f, 51.600002f);
            cardSprite[command.param1Y][command.param1X].setPosition(fixPosition[command.param1Y][command.param1X].x, fixPosition[command.param1Y][command.param1X].y);

            cardArraySprite.add(cardSprite[command.param1Y][command.param1X]);

            // Timeline: scale to 2 in 0.25 s, then move to the slot while scaling back to 1 over
            // 0.75 s. tween2's callback handles the slot logic, and the timeline's callback
            // removes the card from the drawn list.
            Tween tween1 = Tween.to(cardSprite[command.param1Y][command.param1X], SpriteAccessor.SCALE, SKILL_TIM / 4).target(2, 2);
            Tween tween2 = Tween.to(cardSprite[command.param1Y][command.param1X], SpriteAccessor.MOVE_XY, SKILL_TIM * 3 / 4).setUserData(userData).setCallback(callbackUpdateSkill).setCallbackTriggers(TweenCallback.COMPLETE).target(x, y);
            Tween tween3 = Tween.to(cardSprite[command.param1Y][command.param1X], SpriteAccessor.SCALE, SKILL_TIM * 3 / 4).target(1, 1);

            // Only flights to real slots count toward the skill lock; a card headed for slot 5
            // still runs the callback, which releases the lock if no tracked flight is left.
            if (userData.x < 5) {
                tweensForActiveSkill.add(tween2);
            }

            Timeline timeline = Timeline.createSequence().push(tween1).beginParallel().push(tween2).push(tween3).end();
            timeline.setUserData(cardSprite[command.param1Y][command.param1X]).setCallback(callbackSkill).setCallbackTriggers(TweenCallback.COMPLETE).start(tweenManager);
        }
    }

    /**
     * Tiles are drawn inside the board scissor, before the gems, so gems sit on top of them.
     */
    private void drawBoard(SpriteBatch sb) {

        for (int m = 0; m < boardSize; m++) {
            for (int n = 0; n < boardSize; n++) {
                groundSprites[m][n].draw(sb);
            }
        }
    }

    private void drawBorder(SpriteBatch sb) {

        for (Sprite borderSprite : gemBoardBorderSprite) {
            borderSprite.draw(sb);
        }
    }

    /**
     * Drawn from last to first, so cards added earlier end up on top of later ones.
     */
    private void drawCard(SpriteBatch sb) {

        for (int i = cardArraySprite.size - 1; i >= 0; i--) {
            cardArraySprite.get(i).draw(sb);
        }
    }

    private void drawEatEffect(SpriteBatch sb) {

        for (AnimatedSprite effect : eatEffects) {
            effect.draw(sb);
        }
    }

    private void drawParticle(SpriteBatch sb) {

        for (int i = effects.size - 1; i >= 0; i--) {
            effects.get(i).draw(sb);
        }
    }

    private void drawStringDecals(SpriteBatch sb) {

        for (int i = textDecals.size - 1; i >= 0; i--) {
            textDecals.get(i).draw(sb);
        }
    }

    /**
     * The blend function is restored to the usual alpha blending afterwards so the sprites drawn
     * after the lightning are not added together.
     */
    private void drawThunder(SpriteBatch sb) {

        // Turn on additive blending
        sb.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE);

        for (LightningBolt bolt : lightnings) {
            bolt.draw(sb);
        }

        for(ElectricLine line : electrics) {
            line.draw(sb);
        }

        // Reset blending
        sb.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Pooled one-shot "eff_no" animations, created lazily from gemsAtlas, which init() has already
     * loaded; showEatEffect rewinds each one on reuse.
     */
    private void eatEffectInit() {

        eatEffects = new Array<AnimatedSprite>(false, 49, AnimatedSprite.class);
        eatEffectPool = new Pool<AnimatedSprite>() {

            @Override
            protected AnimatedSprite newObject() {

                AnimatedSprite sprite = new AnimatedSprite(gemsAtlas, "eff_no");
                sprite.setSize(EAT_EFF_WIDTH, EAT_EFF_HEIGHT);
                sprite.loop(false);
                sprite.setAnimationRate(EAT_ANIMATION_RATE);
                sprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);

                return sprite;
            }
        };
    }

    /**
     * One cell of an L- or T-shaped match: its gem slides onto the gem at param2, then shrinks
     * away. Only the cell where param1 equals param2 sends a particle to the HUD.
     */
    private void eatGemRightAngle(Command command) {

        UserObject object = null;
        // The anchor gem does not move, so its current centre is where the particle starts.
        if (command.param1X == command.param2X && command.param1Y == command.param2Y) {
            object = new UserObject(gems[command.param1Y][command.param1X].getX() + BALL_WIDTH / 2f, gems[command.param1Y][command.param1X].getY() + BALL_HEIGHT / 2f, command.gemType);
        }
        showEatEffect(command.param1X, command.param1Y);

        // Slide 0.2 s onto the target gem, then shrink to zero in 0.05 s; callbackSquareEat then
        // emits the particle. Both tweens are tracked.
        Tween tween1 = Tween.to(gems[command.param1Y][command.param1X], GemAccessor.MOVE_XY, EATLONG_M_TIM).target(gems[command.param2Y][command.param2X].getX(), gems[command.param2Y][command.param2X].getY()).
                setCallback(callbackNormal).setCallbackTriggers(TweenCallback.COMPLETE);
        Tween tween2 = Tween.to(gems[command.param1Y][command.param1X], GemAccessor.SCALE, EAT_SQ_S_TIM).target(0, 0).setUserData(object).setCallback(callbackSquareEat).setCallbackTriggers(TweenCallback.COMPLETE);

        tweens.add(tween1);
        tweens.add(tween2);

        Timeline timeline = Timeline.createSequence().push(tween1).push(tween2);
        timeline.start(tweenManager);

        if(viewSoundListener != null) {
            viewSoundListener.eat();
        }
    }

    /**
     * Consumes a cell for an SP1 effect. The anchor cell (command and new coordinates equal) gets
     * a boom burst and a HUD particle; every other cell gets the plain eat animation.
     */
    private void eatGemSPI(int commandX, int commandY, int newX, int newY, int gemType) {

        if(viewSoundListener != null) {
            viewSoundListener.sp1Active();
        }

        UserObject object = null;
        if (commandX == newX && commandY == newY) {
            object = new UserObject(gems[commandY][commandX].getX() + BALL_WIDTH / 2f, gems[commandY][commandX].getY() + BALL_HEIGHT / 2f, gemType);
            showBoomEffect(commandX, commandY);
        } else {
            showEatEffect(commandX, commandY);
        }

        // Grows to 1.5 over 0.25 s with easeInBack, whose slight pull-back precedes the growth,
        // and then parks the gem at (−500, −500) until a later command reskins it.
        Tween tween1 = Tween.to(gems[commandY][commandX], GemAccessor.SCALE, SP1_SCALE_TIM).target(1.5f, 1.5f).ease(TweenEquations.easeInBack).
                setCallback(callbackTwinker).setUserData(object).setCallbackTriggers(TweenCallback.COMPLETE);
        Tween tween2 = Tween.set(gems[commandY][commandX], GemAccessor.MOVE_XY).target(-500, -500).
                setCallback(callbackNormal).setCallbackTriggers(TweenCallback.COMPLETE);

        tweens.add(tween1);
        tweens.add(tween2);

        Timeline timeline = Timeline.createSequence().push(tween1).push(tween2);
        timeline.start(tweenManager);

        if(viewSoundListener != null) {
            viewSoundListener.eat();
        }
    }

    /**
     * Gem in an SP2 row or column. It runs only after the activation's darkening, because the
     * listener holds these commands in tempCommands.
     */
    private void eatGemSPII(int commandX, int commandY, int newX, int newY) {

        Vector2 userData = new Vector2(commandX, commandY);

        // A 0.05 s swell, then the gem is parked off-board; callbackEat, on the tracked park step,
        // plays the eat animation at the cell's coordinates.
        Tween tween1 = Tween.to(gems[commandY][commandX], GemAccessor.SCALE, SP2_SCALE_TIM).target(1.5f, 1.5f).ease(TweenEquations.easeInBack);
        Tween tween2 = Tween.set(gems[commandY][commandX], GemAccessor.MOVE_XY).target(-100, -100).setUserData(userData).setCallback(callbackEat).setCallbackTriggers(TweenCallback.COMPLETE);
        tweens.add(tween2);

        Timeline timeline = Timeline.createSequence().push(tween1).push(tween2);
        timeline.start(tweenManager);

        if(viewSoundListener != null) {
            viewSoundListener.eat();
        }

    }

    /**
     * Gem hit by an SP3: a bolt runs from the activating cell (newX, newY) to this gem straight
     * away, and the gem vanishes after the 1 s darkening.
     */
    private void eatGemSPIII(int commandX, int commandY, int newX, int newY, int gemType) {

        Color _boltColor = BOLT_YELLOW_COLOR;
        switch (Logic.normaliseBallType(gemType)) {
            case 1:
                _boltColor = BOLT_BLUE_COLOR;
                break;

            case 5:
                _boltColor = BOLT_GREY_COLOR;
                break;

            case 4:
                _boltColor = BOLT_PURPLE_COLOR;
                break;

            case 2:
                _boltColor = BOLT_RED_COLOR;
                break;
        }
        // Both bolt ends are gem centres: resting corner plus half a gem (32.4) in each axis.
        Vector2 _gemPos = new Vector2(fixPosition[newY][newX].x + BALL_WIDTH / 2f, fixPosition[newY][newX].y + BALL_HEIGHT / 2f);
        Vector2 _zeroPos = new Vector2(fixPosition[commandY][commandX].x + BALL_WIDTH / 2f, fixPosition[commandY][commandX].y + BALL_HEIGHT / 2f);

        createBolt(_gemPos, _zeroPos, _boltColor);

        Vector2 userData = new Vector2(commandX, commandY);

        Tween tween1 = Tween.to(gems[commandY][commandX], GemAccessor.SCALE, SP3_SCALE_TIM).target(1.5f, 1.5f).ease(TweenEquations.easeInBack).setUserData(userData).setCallback(callbackEat).setCallbackTriggers(TweenCallback.COMPLETE);
        Tween tween2 = Tween.set(gems[commandY][commandX], GemAccessor.MOVE_XY).target(-500, -500);
        tweens.add(tween1);

        // The ELECTRIC_TIME delay lines the swell up with the end of activeSPIII's 1 s darkening;
        // callbackEat fires after the 0.05 s swell, and then the gem is parked.
        Timeline timeline = Timeline.createSequence().delay(ELECTRIC_TIME).push(tween1).push(tween2);
        timeline.start(tweenManager);

        if(viewSoundListener != null) {
            viewSoundListener.eat();
        }
    }

    /**
     * Ultimate wave: each gem waits in proportion to its grid distance from the source, plays the
     * eat animation, then shrinks to nothing.
     */
    private void eatGemSPUL(int commandX, int commandY, int newX, int newY) {

        float delayPerCell = SPUL_TIME / 10f;
        // The delay is 0.05 s per cell of Manhattan distance: from (2, 3) to source (5, 3) the
        // distance is 3, giving 0.15 s; a gem 4 across and 2 down waits 0.3 s.
        float delay_time = delayPerCell * (Math.abs(commandX - newX) + Math.abs(commandY - newY));

        Vector2 userData = new Vector2(commandX, commandY);

        gems[commandY][commandX].clearEffectEmitters();
        // The zero-length set step exists to carry the delay and fire callbackEat at that moment;
        // the 0.5 s shrink follows.
        Tween tween1 = Tween.set(gems[commandY][commandX], GemAccessor.SCALE).target(1f, 1f).delay(delay_time).setUserData(userData).setCallback(callbackEat).setCallbackTriggers(TweenCallback.COMPLETE);
        Tween tween2 = Tween.to(gems[commandY][commandX], GemAccessor.SCALE, SPUL_TIME).target(0f, 0f).ease(TweenEquations.easeInBack).setCallback(callbackNormal).setCallbackTriggers(TweenCallback.COMPLETE);

        tweens.add(tween1);
        tweens.add(tween2);

        Timeline timeline = Timeline.createSequence().push(tween1).push(tween2);
        timeline.start(tweenManager);

        if(viewSoundListener != null) {
            viewSoundListener.eat();
        }
    }

    /**
     * Match of a special gem type (10 and up): each gem slides onto the anchor gem over 0.2 s,
     * shrinks away in 0.05 s and is then parked at (−100, −100); the anchor emits the HUD
     * particle.
     */
    private void eatLongLine(int commandX, int commandY, int newX, int newY, int gemType) {

        UserObject object = null;
        if (commandX == newX && commandY == newY) {
            object = new UserObject(gems[commandY][commandX].getX() + BALL_WIDTH / 2f, gems[commandY][commandX].getY() + BALL_HEIGHT / 2f, gemType);
        }
        showEatEffect(commandX, commandY);

        // The slide target is read from the anchor gem's current position, so the anchor has to
        // still be at its resting spot when this command is handled.
        Tween tween1 = Tween.to(gems[commandY][commandX], GemAccessor.MOVE_XY, EATLONG_M_TIM).target(gems[newY][newX].getX(), gems[newY][newX].getY()).setCallback(callbackNormal).setCallbackTriggers(TweenCallback.COMPLETE);
        Tween tween2 = Tween.to(gems[commandY][commandX], GemAccessor.SCALE, EATLONG_S_TIM).target(0, 0).setUserData(object).setCallback(callbackTwinker).setCallbackTriggers(TweenCallback.COMPLETE);
        Tween tween3 = Tween.set(gems[commandY][commandX], GemAccessor.MOVE_XY).target(-100, -100).setCallbackTriggers(TweenCallback.COMPLETE);

        tweens.add(tween1);
        tweens.add(tween2);

        Timeline timeline = Timeline.createSequence().push(tween1).push(tween2).push(tween3);
        timeline.start(tweenManager);

        if(viewSoundListener != null) {
            viewSoundListener.eat();
        }
    }

    /**
     * Match of plain gems (below 10): each gem swells to 1.5 in place over 0.25 s, is hidden by
     * setting its scale to 0 and is then parked; only the anchor sends a HUD particle.
     */
    private void eatShortLine(int commandX, int commandY, int newX, int newY, int gemType) {

        UserObject object = null;
        if (commandX == newX && commandY == newY) {
            object = new UserObject(gems[commandY][commandX].getX() + BALL_WIDTH / 2f, gems[commandY][commandX].getY() + BALL_HEIGHT / 2f, gemType);
        }
        showEatEffect(commandX, commandY);

        Tween tween1 = Tween.to(gems[commandY][commandX], GemAccessor.SCALE, EATSHORT_TIME).target(1.5f, 1.5f).ease(TweenEquations.easeInBack).
                setCallback(callbackTwinker).setUserData(object).setCallbackTriggers(TweenCallback.COMPLETE);
        Tween tween2 = Tween.set(gems[commandY][commandX], GemAccessor.SCALE).target(0f, 0f).
                setCallback(callbackNormal).setCallbackTriggers(TweenCallback.COMPLETE);
        Tween tween3 = Tween.set(gems[commandY][commandX], GemAccessor.MOVE_XY).target(-100, -100).setCallbackTriggers(TweenCallback.COMPLETE);

        tweens.add(tween1);
        tweens.add(tween2);

        Timeline timeline = Timeline.createSequence().push(tween1).push(tween2).push(tween3);
        timeline.start(tweenManager);
        if(viewSoundListener != null) {
            viewSoundListener.eat();
        }

    }

    /**
     * Both move commands clear the selection and restart the first-hint wait. The vertical and
     * horizontal eats choose the eat style by gemType: below 10 is short, otherwise long.
     */
    private void handleCommand(Command command) {

        switch (command.commandId) {
            case Command.COMMAND_INPUT_MOVE:
            case Command.COMMAND_MOVE:
                movePrepare(command);
                // (−500, −500) is the off-screen parking spot used to hide the selection marker.
                selectSprite.setPosition(-500, -500);
                resetShowHint();
                firstHint = true;
                break;

            case Command.COMMAND_WRONG_MOVE:
                wrongMove(command.param1X, command.param1Y, command.param2X, command.param2Y);
                selectSprite.setPosition(-500, -500);
                break;

            case Command.COMMAND_SELECT:
                selectBall(command.param1X, command.param1Y);
                break;

            case Command.COMMAND_HINT:
                hint(command.param1X, command.param1Y, command.param2X, command.param2Y);
                break;

            case Command.COMMAND_NEW_GAME:
                newGame();
                break;

            // isRefresh is only set here; the reshuffle itself is the two-step collapse and drop
            // done by refreshAnimation and callbackRefresh.
            case Command.COMMAND_REFRESH:
                refreshAnimation();
                isRefresh = true;
                break;

            // All three special-gem creations share one path; the model already holds the new
            // type, and createGem picks the matching regions and decorations.
            case Command.COMMAND_CREATE_SP1_GEM:
                createSPGem(command.param1X, command.param1Y);
                break;

            case Command.COMMAND_CREATE_SP2_GEM:
                createSPGem(command.param1X, command.param1Y);
                break;

            case Command.COMMAND_CREATE_SP3_GEM:
                createSPGem(command.param1X, command.param1Y);
                break;

            // Example: gemType 3 takes the short swell, and gemType 12 the slide-to-anchor long
            // eat.
            case Command.COMMAND_EAT_GEMS_VERTICAL:
                if (command.gemType < 10) {
                    eatShortLine(command.param1X, command.param1Y, command.param2X, command.param2Y, command.gemType);
                } else {
                    eatLongLine(command.param1X, command.param1Y, command.param2X, command.param2Y, command.gemType);
                }
                break;

            case Command.COMMAND_EAT_GEMS_HORIZONTAL:
                if (command.gemType < 10) {
                    eatShortLine(command.param1X, command.param1Y, command.param2X, command.param2Y, command.gemType);
                } else {
                    eatLongLine(command.param1X, command.param1Y, command.param2X, command.param2Y, command.gemType);
                }
                break;

            case Command.COMMAND_EAT_GEMS_RIGHT_ANGLE:
                eatGemRightAngle(command);
                break;

            case Command.COMMAND_ACTIVE_SP1:
                eatGemSPI(command.param1X, command.param1Y, command.param2X, command.param2Y, command.gemType);
                break;

            case Command.COMMAND_ACTIVE_SP2:
                activeGemSPII(command.param1X, command.param1Y, command.gemType);
                break;

            case Command.COMMAND_ACTIVE_SP3:
                activeSPIII();
                break;

            case Command.COMMAND_EAT_GEMS_SP_UL:
                eatGemSPUL(command.param1X, command.param1Y, command.param2X, command.param2Y);
                break;

            case Command.COMMAND_EAT_GEMS_SP1:
                eatGemSPI(command.param1X, command.param1Y, command.param2X, command.param2Y, command.gemType);
                break;

            case Command.COMMAND_EAT_GEMS_SP2:
                eatGemSPII(command.param1X, command.param1Y, command.param2X, command.param2Y);
                break;

            case Command.COMMAND_NOTIFY_COMBO:
                // param2X is the combo count shown as "X n"; a count of 1 produces no label, while
                // 2 shows "X 2".
                if (command.param2X != 1) {
                    showCombo(command);
                }
                break;

            case Command.COMMAND_CREATE_SKILL_RIGHT:
                createSkill(command);
                break;

            case Command.COMMAND_EAT_GEMS_SP3:
                eatGemSPIII(command.param1X, command.param1Y, command.param2X, command.param2Y, command.gemType);
                break;

            default:
                break;
        }
    }

    /**
     * Both gems pulse to 1.8 scale and back over 0.5 s each way. These tweens are not tracked, so
     * they neither delay logic.check() nor hold the hint timer at zero.
     */
    private void hint(int x, int y, int newX, int newY) {

        Tween tween1 = Tween.to(gems[y][x], GemAccessor.SCALE, HINT_TIM).target(1.8f, 1.8f).ease(TweenEquations.easeInBack).
                repeatYoyo(1, 0f).setCallback(callbackTwinker).setCallbackTriggers(TweenCallback.COMPLETE).start(tweenManager);
        Tween tween2 = Tween.to(gems[newY][newX], GemAccessor.SCALE, HINT_TIM).target(1.8f, 1.8f).ease(TweenEquations.easeInBack).
                repeatYoyo(1, 0f).setCallback(callbackTwinker).setCallbackTriggers(TweenCallback.COMPLETE).start(tweenManager);
        // Resetting here means the next hint needs another HINT_REPEAT_TIM of idle time.
        resetShowHint();
    }

    /**
     * Idle timer for hints. The first hint needs 15 s with no tracked tween, each later one 3 s;
     * any tracked tween resets the count.
     */
    private void hintProcess(float delta) {

        // readyToHint reflects the current frame only, so it drops back to false as soon as a new
        // tracked tween starts.
        if (tweens.size == 0) {
            readyToHint = true;
        } else {
            readyToHint = false;
            hintCount = 0f;
        }

        // Counting stops once showHint is raised and resumes only after resetShowHint, which
        // hint() and every move call.
        if (!showHint) {
            hintCount += delta;
            if (firstHint) {
                if (hintCount > HINT_COUNT_TIM) {
                    showHint = true;
                    firstHint = false;
                }
            } else if (hintCount > HINT_REPEAT_TIM) {
                showHint = true;
            }
        }
    }

    /**
     * Lays out the board from the camera and loads every sprite and region the view needs; it must
     * run before the effect pools and gems are built.
     */
    private void init() {

        groundSprites = new Sprite[boardSize][boardSize];
        cardSprite = new Sprite[boardSize][boardSize];
        fixPosition = new FixPosition[boardSize][boardSize];

        // The board is centred horizontally and rests on the camera bottom. For a 7-cell board the
        // width is 478.8, and startY = bottom + 68.4 × 6 = bottom + 410.4.
        startX = (camera.camWidth - BG_BALL_WIDTH * boardSize) / 2f;
        startY = camera.getBottom() + BG_BALL_HEIGHT * boardSize - BG_BALL_HEIGHT;

        // background tile of every cell
        Sprite sprite = dad.getAsset().get("gfx/gems.pack", TextureAtlas.class).createSprite("bg_gem");

        for (int col = 0; col < boardSize; col++) {
            for (int row = 0; row < boardSize; row++) {
                groundSprites[col][row] = new Sprite(sprite);
                groundSprites[col][row].setSize(BG_BALL_WIDTH, BG_BALL_HEIGHT);
                groundSprites[col][row].setPosition(startX + row * BG_BALL_WIDTH, startY - col * BG_BALL_HEIGHT);
                // The 1.8 offset is (68.4 − 64.8) / 2, so each gem sits centred inside its tile.
                fixPosition[col][row] = new FixPosition(1.7999992f + startX + row * BG_BALL_WIDTH, 1.7999992f + startY - col * BG_BALL_HEIGHT);
            }
        }

        gemBoardSprite = new Sprite(dad.getAsset().get("gfx/gemboard_512x512.jpg", Texture.class));
        gemBoardSprite.setSize(BG_BALL_WIDTH * boardSize + GEM_BOARD_BORDER, BG_BALL_HEIGHT * boardSize + GEM_BOARD_BORDER);
        gemBoardSprite.setPosition(startX - GEM_BOARD_BORDER, camera.getBottom());

        scissors = new Rectangle();
        clipBounds = new Rectangle(startX - GEM_BOARD_BORDER, camera.getBottom(), BG_BALL_WIDTH * boardSize + GEM_BOARD_BORDER, BG_BALL_HEIGHT * boardSize + GEM_BOARD_BORDER);

        // Side filler is built only when the viewport is wider than the board; isBorderExposed
        // makes draw() render it.
        if (camera.viewportWidth > gemBoardSprite.getWidth()) {
            // Columns per side = floor((half viewport − half board) / 38.4) + 1. A viewport 600
            // wide and a board 478.8 wide give floor(60.6 / 38.4) + 1 = 2 columns and floor(478.8
            // / 38.4) + 1 = 13 rows, so 2 × 13 × 2 = 52 tiles.
            int sizeCol = (int) (((camera.viewportWidth / 2f) - gemBoardSprite.getWidth() / 2f) / BORDER_WIDTH) + 1;
            int sizeRow = (int) (gemBoardSprite.getHeight() / BORDER_HEIGHT) + 1;
            isBorderExposed = true;
            gemBoardBorderSprite = new Sprite[sizeCol * sizeRow * 2];
            Texture tex = dad.getAsset().get("gfx/bg_64x64.png", Texture.class);
            for (int i = 0; i < gemBoardBorderSprite.length; i++) {
                gemBoardBorderSprite[i] = new Sprite(tex);
                gemBoardBorderSprite[i].setSize(BORDER_WIDTH, BORDER_HEIGHT);
                // The first half fills the left side, column i / sizeRow going outward and row i %
                // sizeRow going down from the top; the second half mirrors it outward from the
                // board's right edge.
                if (i < (sizeCol * sizeRow)) {
                    gemBoardBorderSprite[i].setPosition(gemBoardSprite.getX() - (i / sizeRow + 1) * BORDER_WIDTH, gemBoardSprite.getY() + gemBoardSprite.getHeight() - (i % sizeRow + 1) * BORDER_HEIGHT);
                } else {
                    gemBoardBorderSprite[i].setPosition(gemBoardSprite.getX() + gemBoardSprite.getWidth() + (i - sizeCol * sizeRow) / sizeRow * BORDER_WIDTH, gemBoardSprite.getY() + gemBoardSprite.getHeight() - (i % sizeRow + 1) * BORDER_HEIGHT);
                }
            }
        }

        selectSprite = dad.getAsset().get("gfx/gems.pack", TextureAtlas.class).createSprite("select");
        selectSprite.setSize(BG_BALL_WIDTH, BG_BALL_HEIGHT);

        // Gem regions
        gemsAtlas = dad.getAsset().get("gfx/gems.pack", TextureAtlas.class);

        // The region array is indexed by gem type, so createGem and newGame can look regions up
        // directly. Plain, emitter-decorated and thunder-decorated types share the same frames;
        // only 30 and 31–35 use their own.
        gemRegions = new Array[36];
        // 1...5 plain gems, 11...15 decorated, 21...25 electric, 30 special, 31...35 HD

        gemRegions[2] = gemsAtlas.findRegions("heart");
        gemRegions[5] = gemsAtlas.findRegions("ulti");
        gemRegions[4] = gemsAtlas.findRegions("magic");
        gemRegions[1] = gemsAtlas.findRegions("physic");
        gemRegions[3] = gemsAtlas.findRegions("gold");

        gemRegions[12] = gemsAtlas.findRegions("heart");
        gemRegions[15] = gemsAtlas.findRegions("ulti");
        gemRegions[14] = gemsAtlas.findRegions("magic");
        gemRegions[11] = gemsAtlas.findRegions("physic");
        gemRegions[13] = gemsAtlas.findRegions("gold");

        gemRegions[22] = gemsAtlas.findRegions("heart");
        gemRegions[25] = gemsAtlas.findRegions("ulti");
        gemRegions[24] = gemsAtlas.findRegions("magic");
        gemRegions[21] = gemsAtlas.findRegions("physic");
        gemRegions[23] = gemsAtlas.findRegions("gold");

        gemRegions[30] = gemsAtlas.findRegions("special");
        gemRegions[32] = gemsAtlas.findRegions("heart_HD");
        gemRegions[35] = gemsAtlas.findRegions("ulti_HD");
        gemRegions[34] = gemsAtlas.findRegions("magic_HD");
        gemRegions[31] = gemsAtlas.findRegions("physic_HD");
        gemRegions[33] = gemsAtlas.findRegions("gold_HD");

        // Only the indices named by the skill constants are filled; createSkill reads only those.
        skillTR = new TextureRegion[15];
        skillTR[HP_25] = gemsAtlas.findRegion("skill_health");
        skillTR[LOW_PHYS_1ST] = gemsAtlas.findRegion("skill_physicL1");
        skillTR[LOW_PHYS_2ND] = gemsAtlas.findRegion("skill_physicL2");
        skillTR[LOW_PHYS_3RD] = gemsAtlas.findRegion("skill_physicL3");
        skillTR[HIGH_PHYS_1ST] = gemsAtlas.findRegion("skill_physicH1");
        skillTR[HIGH_PHYS_2ND] = gemsAtlas.findRegion("skill_physicH2");
        skillTR[HIGH_PHYS_3RD] = gemsAtlas.findRegion("skill_physicH3");
        skillTR[MAGIC_1ST] = gemsAtlas.findRegion("skill_magic1");
        skillTR[MAGIC_2ND] = gemsAtlas.findRegion("skill_magic2");
        skillTR[MAGIC_3RD] = gemsAtlas.findRegion("skill_magic3");

        // Each cell gets its own card sprite up front so createSkill never allocates; the health
        // region is just a starting value that createSkill replaces.
        for (int col = 0; col < boardSize; col++) {
            for (int row = 0; row < boardSize; row++) {
                cardSprite[col][row] = new Sprite(skillTR[HP_25]);
            }
        }
    }

    /**
     * Called by the skill bar: stamps the slot into param2X, locks skills until the card has
     * landed and queues the card for the next process() call.
     */
    @Override
    public void addNewSkill(Command command, int slot) {

        Command copyCommand = Command.obtain();
        copyCommand.copy(command);
        copyCommand.param2X = slot;
        dad.setSkillLock(true);
        commands.add(copyCommand);
    }

    /**
     * Move or drop of one gem: the gem at the destination cell (param2) is reskinned from the
     * model, placed at the source cell (param1) and slid to its resting spot in 0.25 s.
     */
    private void movePrepare(Command command) {

        int y = command.param2Y;
        int x = command.param2X;

        createGem(x, y);

        // Same formula as fixPosition, but for the source cell; a negative param1Y gives a start
        // above the top row, e.g. −1 puts it one tile higher.
        gems[y][x].setPosition(((camera.camWidth - BG_BALL_WIDTH * boardSize) / 2f) + 1.7999992f + command.param1X * BG_BALL_WIDTH, startY + 1.7999992f - command.param1Y * BG_BALL_HEIGHT);
        if (command.commandId == Command.COMMAND_MOVE) {
            // A falling move staggers the slide by column: 0.02 s per column, so column 7 starts 0.14 s
            // late.
            tweens.add(Tween.to(gems[y][x], GemAccessor.MOVE_XY, MOVE_TIM).target(fixPosition[y][x].x, fixPosition[y][x].y).delay(x * 0.02f).
                    setCallback(callbackTwinker).setCallbackTriggers(TweenCallback.COMPLETE).start(tweenManager));
        } else {
            tweens.add(Tween.to(gems[y][x], GemAccessor.MOVE_XY, MOVE_TIM).target(fixPosition[y][x].x, fixPosition[y][x].y).
                    setCallback(callbackTwinker).setCallbackTriggers(TweenCallback.COMPLETE).start(tweenManager));
        }

    }

    /**
     * Builds a fresh Gem for every cell from the model and drops all of them in from above the
     * screen with a 1.5 s bounce, then enables per-frame processing and drawing.
     */
    private void newGame() {

        // This only empties the tracking list; tweens already started keep running in the tween
        // manager.
        tweens.clear();

        for (int col = 0; col < boardSize; col++) {
            for (int row = 0; row < boardSize; row++) {
                switch (model.board[col][row]) {
                    case 2:
                        gems[col][row] = new Gem(gemRegions[2]);
                        break;

                    case 5:
                        gems[col][row] = new Gem(gemRegions[5]);
                        break;

                    case 4:
                        gems[col][row] = new Gem(gemRegions[4]);
                        break;

                    case 1:
                        gems[col][row] = new Gem(gemRegions[1]);
                        break;

                    case 3:
                        gems[col][row] = new Gem(gemRegions[3]);
                        break;

                    case 12:
                        gems[col][row] = new Gem(gemRegions[12]);
                        gems[col][row].addBackEffectEmitter(emitters.get(1));
                        break;

                    case 15:
                        gems[col][row] = new Gem(gemRegions[15]);
                        gems[col][row].addBackEffectEmitter(emitters.get(1));
                        break;

                    case 14:
                        gems[col][row] = new Gem(gemRegions[14]);
                        gems[col][row].addBackEffectEmitter(emitters.get(1));
                        break;

                    case 11:
                        gems[col][row] = new Gem(gemRegions[11]);
                        gems[col][row].addBackEffectEmitter(emitters.get(1));
                        break;

                    case 13:
                        gems[col][row] = new Gem(gemRegions[13]);
                        gems[col][row].addBackEffectEmitter(emitters.get(1));
                        break;

                    // electric gems
                    case 22:
                        gems[col][row] = new Gem(gemRegions[22]);
                        gems[col][row].addFrontAnimatedEffect(thunderGemEffPool.obtain());
                        break;

                    case 25:
                        gems[col][row] = new Gem(gemRegions[25]);
                        gems[col][row].addFrontAnimatedEffect(thunderGemEffPool.obtain());
                        break;

                    case 24:
                        gems[col][row] = new Gem(gemRegions[24]);
                        gems[col][row].addFrontAnimatedEffect(thunderGemEffPool.obtain());
                        break;

                    case 21:
                        gems[col][row] = new Gem(gemRegions[21]);
                        gems[col][row].addFrontAnimatedEffect(thunderGemEffPool.obtain());
                        break;

                    case 23:
                        gems[col][row] = new Gem(gemRegions[23]);
                        gems[col][row].addFrontAnimatedEffect(thunderGemEffPool.obtain());
                        break;

                    case 30:
                        gems[col][row] = new Gem(gemRegions[30]);
                        gems[col][row].addBackEffectEmitter(emitters.get(15));
                        gems[col][row].addFrontEffectEmitter(emitters.get(16));
                        break;

                    case 32:
                        gems[col][row] = new Gem(gemRegions[32]);
                        break;

                    case 35:
                        gems[col][row] = new Gem(gemRegions[35]);
                        break;

                    case 34:
                        gems[col][row] = new Gem(gemRegions[34]);
                        break;

                    case 31:
                        gems[col][row] = new Gem(gemRegions[31]);
                        break;

                    case 33:
                        gems[col][row] = new Gem(gemRegions[33]);
                        break;

                    default:
                        break;
                }
                // Unlike createGem, new gems record their type here.
                gems[col][row].setGemType(model.board[col][row]);
                gems[col][row].setScale(1.0f, 1.0f);
                gems[col][row].setSize(BALL_WIDTH, BALL_HEIGHT);
                // Start height = (camHeight + board height) / 2 + board height, minus one tile per
                // row, so the rows keep their spacing while they fall.
                gems[col][row].setPosition(1.7999992f + startX + row * BG_BALL_WIDTH, 1.7999992f + ((camera.camHeight + boardSize * BG_BALL_HEIGHT) / 2f + BG_BALL_HEIGHT * boardSize) - col * BG_BALL_HEIGHT);
            }
        }

        selectSprite.setPosition(-500, -500);

        for (int col = 0; col < boardSize; col++) {
            for (int row = 0; row < boardSize; row++) {
                tweens.add(Tween.to(gems[col][row], GemAccessor.MOVE_XY, NEWGAME_TIM).target(fixPosition[col][row].x, fixPosition[col][row].y).ease(TweenEquations.easeOutBounce).
                        setCallback(callbackTwinker).setCallbackTriggers(TweenCallback.COMPLETE).start(tweenManager));
            }
        }
        // Set last so process() and draw() never see a grid that is only partly filled.
        ready = true;
    }

    /**
     * Splits the one loaded effect into small single-purpose pools: emitter 0 for white twinkles,
     * 4 for green, 5 for blue, 2 for thunder, and 13 with 14 together for the boom burst.
     */
    private void particleInit() {
        ParticleEffect twinkerWEffect;
        ParticleEffect twinkerGEffect;
        ParticleEffect twinkerBEffect;
        ParticleEffect thunderEffect;
        ParticleEffect boomEffect;

        twinkerWEffect = new ParticleEffect();
        twinkerGEffect = new ParticleEffect();
        twinkerBEffect = new ParticleEffect();
        thunderEffect = new ParticleEffect();
        boomEffect = new ParticleEffect();

        tempParticle = new ParticleEffect();
        // Particle images come from the already loaded particles atlas rather than from separate
        // image files.
        tempParticle.load(Gdx.files.internal("particle/DiamondEffect"), dad.getAsset().get("particle/particles.pack", TextureAtlas.class));

        effects = new Array<ParticleEffectPool.PooledEffect>(false, 16, ParticleEffectPool.PooledEffect.class);
        // Emitters 1, 15 and 16 are not pooled; createGem and newGame attach them directly to
        // decorated gems.
        emitters = new Array<ParticleEmitter>(tempParticle.getEmitters());

        ParticleEmitter tempEmitter = emitters.get(0);
        twinkerWEffect.getEmitters().clear();
        twinkerWEffect.getEmitters().add(tempEmitter);
        // ParticleEffectPool takes the template plus an initial capacity and a maximum number of
        // free effects kept, here 4 and 30.
        twinkerWPool = new ParticleEffectPool(twinkerWEffect, 4, 30);

        tempEmitter = emitters.get(4);
        twinkerGEffect.getEmitters().clear();
        twinkerGEffect.getEmitters().add(tempEmitter);
        twinkerGPool = new ParticleEffectPool(twinkerGEffect, 2, 30);

        tempEmitter = emitters.get(5);
        twinkerBEffect.getEmitters().clear();
        twinkerBEffect.getEmitters().add(tempEmitter);
        twinkerBPool = new ParticleEffectPool(twinkerBEffect, 2, 30);

        tempEmitter = emitters.get(2);
        thunderEffect.getEmitters().clear();
        thunderEffect.getEmitters().add(tempEmitter);
        thunderPool = new ParticleEffectPool(thunderEffect, 5, 30);

        ParticleEmitter boomEmitter1 = emitters.get(13);
        ParticleEmitter boomEmitter2 = emitters.get(14);
        boomEffect.getEmitters().clear();
        boomEffect.getEmitters().add(boomEmitter1);
        boomEffect.getEmitters().add(boomEmitter2);
        boomPool = new ParticleEffectPool(boomEffect, 3, 10);

    }

    /**
     * Reshuffle animation: every gem bounces to the board centre over 1 s, then shrinks to zero
     * over 1 s; callbackRefresh then rebuilds that cell from the model and drops it back in.
     */
    private void refreshAnimation() {

        Tween tween1;
        Tween tween2;
        // Corner that centres a gem on the board: half the board width and height minus half a
        // gem.
        float endx = startX + BG_BALL_WIDTH * boardSize / 2f - BALL_WIDTH / 2f;
        float endy = camera.getBottom() + BG_BALL_HEIGHT * boardSize / 2f - BALL_HEIGHT / 2f;

        for (int col = 0; col < boardSize; col++) {
            for (int row = 0; row < boardSize; row++) {
                Vector2 pos = new Vector2(col, row);
                gems[col][row].clearEffectEmitters();
                // Only the shrink step is tracked and carries the cell as (first index, second
                // index) for callbackRefresh.
                tween1 = Tween.to(gems[col][row], GemAccessor.MOVE_XY, REFRESH_TIM).target(endx, endy).ease(TweenEquations.easeInBounce);
                tween2 = Tween.to(gems[col][row], GemAccessor.SCALE, REFRESH_TIM).target(0f, 0f).setUserData(pos).setCallback(callbackRefresh).setCallbackTriggers(TweenCallback.COMPLETE);
                tweens.add(tween2);

                Timeline timeline = Timeline.createSequence().push(tween1).push(tween2);
                timeline.start(tweenManager);
            }
        }
    }

    /**
     * Moves the selection marker onto the tile at (x, y); coordinates outside the board are
     * ignored, with no sound.
     */
    private void selectBall(int x, int y) {

        if ((x <= boardSize - 1) && (x >= 0) && (y <= boardSize - 1) && (y >= 0)) {
            selectSprite.setPosition(groundSprites[y][x].getX(), groundSprites[y][x].getY());
            if(viewSoundListener != null) {
                viewSoundListener.select();
            }
        }
    }

    /**
     * The boom burst is centred on the cell's resting spot, not on the gem's current position.
     */
    private void showBoomEffect(int x, int y) {

        ParticleEffectPool.PooledEffect effect = boomPool.obtain();
        effect.setPosition(fixPosition[y][x].x + BALL_WIDTH / 2f, fixPosition[y][x].y + BALL_HEIGHT / 2f);
        effects.add(effect);
    }

    /**
     * Floating combo label such as "X 3", coloured by gem type (black for unknown types), centred
     * above the gem, which rises 20 units over 1 s and is then freed.
     */
    private void showCombo(Command command) {

        String comboText = "X " + String.valueOf(command.param2X);
        TextDecalPool.PooledTextDecal textDecal = textDecalPool.obtain();
        textDecal.setString(comboText);
        switch (command.gemType) {
            case 1:
                textDecal.setColor(Color.CYAN);
                break;

            case 5:
                textDecal.setColor(Color.WHITE);
                break;

            case 3:
                textDecal.setColor(Color.YELLOW);
                break;

            case 4:
                textDecal.setColor(Color.PINK);
                break;

            case 2:
                textDecal.setColor(Color.RED);
                break;

            default:
                textDecal.setColor(Color.BLACK);
                break;
        }

        float x, y;
        // The label is centred horizontally by subtracting half its width from the gem's centre.
        x = gems[command.param1Y][command.param1X].getX() + BALL_WIDTH / 2f - textDecal.getWidth() / 2f;
        y = gems[command.param1Y][command.param1X].getY() + BALL_HEIGHT / 2f;
        textDecal.setPosition(x, y);
        textDecals.add(textDecal);

        Tween tween = Tween.to(textDecal, TextDecalAccessor.MOVE_Y, SHOWCOMBO_TIM).target(y + 20f).setCallback(textDecalCallBack).setUserData(textDecal).setCallbackTriggers(TweenCallback.COMPLETE);
        tween.start(tweenManager);
    }

    /**
     * Every reuse rewinds the pooled animation to frame 0 and plays it once; updateEatEffect
     * returns it to the pool when it stops.
     */
    private void showEatEffect(int x, int y) {

        AnimatedSprite effect = eatEffectPool.obtain();
        effect.setFrameIndex(0);
        effect.loop(false);
        effect.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
        // The 78-unit effect is shifted back by 6.6 = (78 − 64.8) / 2 so it is centred on the gem.
        effect.setPosition(fixPosition[y][x].x - 6.5999985f, fixPosition[y][x].y - 6.5999985f);
        eatEffects.add(effect);
    }

    /**
     * Sets up the pool of combo labels drawn with the combo font.
     */
    private void textDecalInit() {

        textDecals = new Array<TextDecalPool.PooledTextDecal>(false, 20, TextDecalPool.PooledTextDecal.class);
        comboFont = dad.getAsset().get("font/Combo.fnt", BitmapFont.class);
        // Linear filtering keeps the font smooth when labels are drawn at a size other than the
        // glyph texture's.
        comboFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Color c = comboFont.getColor();
        textDecalPool = new TextDecalPool(comboFont, c, 20, 64);
    }

    /**
     * Builds the dark board overlay and the bolt and line pools, which share the lightning atlas.
     * It reads startX, so init() must run first.
     */
    private void thunderEffectInit() {

        lightningBG = new Sprite(dad.getAsset().get("gfx/square.jpg", Texture.class));
        // The overlay covers exactly the clipped board area.
        lightningBG.setSize(BG_BALL_WIDTH * boardSize + GEM_BOARD_BORDER, BG_BALL_HEIGHT * boardSize + GEM_BOARD_BORDER);
        lightningBG.setPosition(startX - GEM_BOARD_BORDER, camera.getBottom());
        lightningBG.setColor(0.2f, 0.2f, 0.2f, 0.75f);

        lightningAtlas = dad.getAsset().get("gfx/lightning.atlas", TextureAtlas.class);
        lightnings = new Array<LightningBolt>(false, 8, LightningBolt.class);
        lightningPool = new Pool<LightningBolt>() {
            @Override
            protected LightningBolt newObject() {
                return new LightningBolt(lightningAtlas, 0f, 0f, 0f, 0f);
            }
        };

        electrics = new Array<ElectricLine>(false, 8, ElectricLine.class);
        electricPool = new Pool<ElectricLine>() {
            @Override
            protected ElectricLine newObject() {
                return new ElectricLine(lightningAtlas, 0f, 0f, 0f, 0f);
            }
        };
    }

    /**
     * Pool of looping "thunder" animations attached to thunder-decorated gems (types 21–25).
     */
    private void thunderGemEffectInit() {

        thunderGemEffPool = new Pool<AnimatedSprite>() {

            private void rewind(AnimatedSprite sprite) {
                sprite.setFrameIndex(0);
                sprite.setAnimationRate(THUNDER_GEM_RATE);
                sprite.loop(true);
                sprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
            }

            @Override
            protected AnimatedSprite newObject() {
                return new AnimatedSprite(gemsAtlas, "thunder");
            }

            // Overriding obtain rewinds a sprite on every hand-out, so a reused animation restarts
            // at frame 0 with looping and rate restored.
            @Override
            public AnimatedSprite obtain() {
                AnimatedSprite sprite = super.obtain();
                rewind(sprite);
                return sprite;
            }
        };
    }

    /**
     * Asks the logic to check the board once each time the tracked tweens drain, then advances all
     * tweens by delta.
     */
    private void tweenProcess(float delta) {

        // checkRequested makes the call happen once per idle period instead of every idle frame;
        // it is re-armed below as soon as a tracked tween exists.
        if (!checkRequested && tweens.size == 0) {
            checkRequested = true;
            logic.check();
        }

        if (tweens.size != 0) {
            checkRequested = false;
        }

        // The manager is updated after the idle test, so callbacks firing in this update empty the
        // list and are only seen on the next frame.
        tweenManager.update(delta);
    }

    /**
     * Advances the eat animations and returns each finished one to its pool.
     */
    private void updateEatEffect(float delta) {

        // Walking backwards keeps removeIndex from skipping the element that shifts into the freed
        // slot.
        for (int i = eatEffects.size - 1; i >= 0; i--) {
            AnimatedSprite sprite = eatEffects.get(i);
            sprite.update(delta);
            if (!sprite.isPlaying()) {
                eatEffectPool.free(sprite);
                eatEffects.removeIndex(i);
            }
        }
    }

    /**
     * Frees particle effects that have completed on their own; twinkle effects are usually freed
     * earlier by particleCallBack.
     */
    private void updateParticle(float delta) {

        for (int i = effects.size - 1; i >= 0; i--) {
            ParticleEffectPool.PooledEffect effect = effects.get(i);
            effect.update(delta);
            if (effect.isComplete()) {
                effect.free();
                effects.removeIndex(i);
            }
        }
    }

    /**
     * Advances bolts and lines and returns completed ones to their pools, iterating backwards for
     * the same reason as updateEatEffect.
     */
    private void updateThunder(float delta) {

        for (int i = lightnings.size - 1; i >= 0; i--) {
            LightningBolt bolt = lightnings.get(i);
            bolt.process(delta);
            if (bolt.isComplete()) {
                lightningPool.free(bolt);
                lightnings.removeIndex(i);
            }
        }

        for(int i = electrics.size -1; i >= 0; i--) {
            ElectricLine line = electrics.get(i);
            line.process(delta);
            if(line.isComplete()) {
                electricPool.free(line);
                electrics.removeIndex(i);
            }
        }
    }

    /**
     * Rejected swap: the two gems move toward each other's resting spots over 0.2 s and yoyo back;
     * both tweens are tracked.
     */
    private void wrongMove(int xFrom, int yFrom, int xTo, int yTo) {

        tweens.add(Tween.to(gems[yFrom][xFrom], GemAccessor.MOVE_XY, WRONGMOVE_TIM).target(fixPosition[yTo][xTo].x, fixPosition[yTo][xTo].y).repeatYoyo(1, 0f).
                setCallback(callbackTwinker).setCallbackTriggers(TweenCallback.COMPLETE).start(tweenManager));
        tweens.add(Tween.to(gems[yTo][xTo], GemAccessor.MOVE_XY, WRONGMOVE_TIM).target(fixPosition[yFrom][xFrom].x, fixPosition[yFrom][xFrom].y).repeatYoyo(1, 0f).
                setCallback(callbackTwinker).setCallbackTriggers(TweenCallback.COMPLETE).start(tweenManager));

        if(viewSoundListener != null) {
            viewSoundListener.wrongMove();
        }
    }

    /**
     * Frees a twinkle effect once its park-and-wait sequence ends. The identity comparison matches
     * the exact pooled instance.
     */
    private final TweenCallback particleCallBack = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {
            ParticleEffectPool.PooledEffect effect = (ParticleEffectPool.PooledEffect) ((Tween) source).getUserData();
            effect.free();
            effects.removeValue(effect, true);
        }
    };

    /**
     * Returns a combo label to its pool when its rise finishes and stops drawing it.
     */
    private final TweenCallback textDecalCallBack = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {
            TextDecalPool.PooledTextDecal textDecal = (TextDecalPool.PooledTextDecal) ((Tween) source).getUserData();
            textDecal.free();
            textDecals.removeValue(textDecal, true);
        }
    };

    /**
     * Stops tracking its tween and removes the card sprite carried as user data from the drawn
     * list.
     */
    private final TweenCallback callbackEatChest = new TweenCallback() {

        @Override
        public void onEvent(int type, BaseTween<?> source) {

            tweens.removeValue((Tween) source, false);
            final Sprite sprite = (Sprite) ((Tween) source).getUserData();
            cardArraySprite.removeValue(sprite, true);

        }
    };

    /**
     * Ends a card flight: the user data here is on the Timeline, not a Tween. Scale is reset to 1
     * before the sprite is removed, ready for the next skill from that cell.
     */
    private final TweenCallback callbackSkill = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {

            final Sprite sprite = (Sprite)((Timeline)source).getUserData();
            sprite.setScale(1);
            cardArraySprite.removeValue(sprite, true);
        }
    };

    /**
     * Runs when a card reaches its slot. Below slot 5 the game adds the skill for that slot;
     * otherwise the game is told it may sort.
     */
    private final TweenCallback callbackUpdateSkill = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {
            // The lock is released only when no flight to a real slot is still pending, so several
            // cards in flight keep it held until the last one lands.
            tweensForActiveSkill.removeValue((Tween)source, false);
            if(tweensForActiveSkill.size == 0) {
                dad.setSkillLock(false);
            }
            Vector2 userData = (Vector2) ((Tween) source).getUserData();
            // The slot comes back as a float in the Vector2 and is truncated to an int before
            // comparing, e.g. 4.0 → 4 is below 5.
            if((int)userData.x < 5) {
                dad.addNewSkill((int)userData.x);
            }
            else {
                dad.setReadyToSort(true);
            }
        }
    };

    /**
     * Plays the eat animation at the cell stored as (x, y) in the tween's Vector2.
     */
    private final TweenCallback callbackEat = new TweenCallback() {

        @Override
        public void onEvent(int type, BaseTween<?> source) {
            tweens.removeValue((Tween) source, false);
            Vector2 userData = (Vector2) ((Tween) source).getUserData();
            showEatEffect((int) userData.x, (int) userData.y);
        }
    };

    /**
     * Same behaviour as callbackTwinker, used at the end of a right-angle eat's shrink: caches the
     * HUD targets, stops tracking the tween and, for the anchor cell, sends a particle to the HUD
     * element for its gem type.
     */
    private final TweenCallback callbackSquareEat = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {

            if (!targetCreated) {
                hpTargetX = dad.getHPTargetX();
                hpTargetY = dad.getHPTargetY();
                charTargetX = dad.getPlayerTargetX();
                charTargetY = dad.getPlayerTargetY();
                physGauX = dad.getPGauCenterX();
                physGauY = dad.getPGauCenterY();
                magGauX = dad.getMGauCenterX();
                magGauY = dad.getMGauCenterY();
                specGauX = dad.getSGauCenterX();
                specGauY = dad.getSGauCenterY();
                chestTargetX = dad.getChestTargetX();
                chestTargetY = dad.getChestTargetY();
                targetCreated = true;
            }

            tweens.removeValue((Tween) source, false);
            UserObject object = (UserObject) ((Tween) source).getUserData();

            if (object != null) {
                ParticleEffectPool.PooledEffect effect;
                Tween tween, tween1, tween2;
                switch (object.gemType) {
                    case 1: // physic
                        effect = twinkerWPool.obtain();
                        effect.setPosition(object.x, object.y);
                        effects.add(effect);
                        // add Tweens
                        tween = Tween.to(effect, ParticleAccessor.MOVE_XY, TWINKLE_TIM).target(physGauX, physGauY);
                        break;

                    case 4: // magic
                        effect = twinkerWPool.obtain();
                        effect.setPosition(object.x, object.y);
                        effects.add(effect);
                        // add Tweens
                        tween = Tween.to(effect, ParticleAccessor.MOVE_XY, TWINKLE_TIM).target(magGauX, magGauY);
                        break;

                    case 5: // ulti
                        effect = twinkerWPool.obtain();
                        effect.setPosition(object.x, object.y);
                        effects.add(effect);
                        // add Tweens
                        tween = Tween.to(effect, ParticleAccessor.MOVE_XY, TWINKLE_TIM).target(specGauX, specGauY);
                        break;

                    case 2: // heart
                        effect = twinkerGPool.obtain();
                        effect.setPosition(object.x, object.y);
                        effects.add(effect);
                        // add Tweens
                        tween = Tween.to(effect, ParticleAccessor.MOVE_XY, TWINKLE_TIM).target(hpTargetX, hpTargetY);
                        break;

                    default:
                        effect = twinkerWPool.obtain();
                        effect.setPosition(object.x, object.y);
                        effects.add(effect);
                        // add Tweens
                        tween = Tween.to(effect, ParticleAccessor.MOVE_XY, TWINKLE_TIM).target(charTargetX, charTargetY);
                        break;
                }
                tween1 = Tween.set(effect, ParticleAccessor.MOVE_XY).target(-500, -500);
                // free the effect after a delay
                tween2 = Tween.set(effect, ParticleAccessor.MOVE_XY).target(-500, -500).delay(0.5f).setCallback(particleCallBack).setUserData(effect).setCallbackTriggers(TweenCallback.COMPLETE);

                Timeline timeline = Timeline.createSequence().push(tween).push(tween1).push(tween2);
                timeline.start(tweenManager);
            }
        }
    };
    /**
     * Second half of the reshuffle for one cell: rebuilds the gem from the model and drops it from
     * above the screen with the same 1.5 s bounce as a new game.
     */
    private final TweenCallback callbackRefresh = new TweenCallback() {

        @Override
        public void onEvent(int type, BaseTween<?> source) {
            Vector2 userData = (Vector2) ((Tween) source).getUserData();
            int col = (int) userData.x;
            int row = (int) userData.y;
            // The stored Vector2 holds (first index, second index), so the arguments are passed
            // swapped to match createGem's (row, col) order.
            createGem(row, col);
            gems[col][row].setGemType(model.board[col][row]);
            gems[col][row].setScale(1f, 1f);
            gems[col][row].setSize(BALL_WIDTH, BALL_HEIGHT);
            // Start height follows the newGame formula so refreshed gems fall in the same way new
            // ones do.
            gems[col][row].setPosition(startX + 1.7999992f + row * BG_BALL_WIDTH, (camera.camHeight + boardSize * BG_BALL_HEIGHT) / 2f + BG_BALL_HEIGHT * boardSize + 1.7999992f - col
                    * BG_BALL_HEIGHT);
            tweens.add(Tween.to(gems[col][row], GemAccessor.MOVE_XY, NEWGAME_TIM).target(fixPosition[col][row].x, fixPosition[col][row].y).ease(TweenEquations.easeOutBounce).
                    setCallback(callbackTwinker).setCallbackTriggers(TweenCallback.COMPLETE).start(tweenManager));
            // The new drop is added before this shrink tween is removed, so the tracked list never
            // empties between the two steps and logic.check() is not triggered too early.
            tweens.removeValue((Tween) source, false);
        }
    };

    /**
     * Releases the template particle effect and the gems; cells that newGame never filled are
     * skipped.
     */
    @Override
    public void dispose() {

        tempParticle.dispose();
        tempParticle = null;
        emitters.clear();
        if (gems != null) {
            for (int i = 0; i < boardSize; i++) {
                for (int j = 0; j < boardSize; j++) {
                    if (gems[i][j] != null) {
                        gems[i][j].dispose();
                    }
                }
            }
        } else {
            return;
        }
    }

    /**
     * Draw order: side filler, board backdrop, then inside the scissor the tiles, selection and
     * gems, the dark overlay and lightning; after the scissor come the flying cards, particles,
     * eat effects and combo labels.
     */
    public void draw(SpriteBatch sb) {

        if (isBorderExposed) {
            drawBorder(sb);
        }

        gemBoardSprite.draw(sb);
        // The backdrop is flushed before the scissor is pushed so it is drawn unclipped; anything
        // still batched would be clipped with the later sprites.
        sb.flush();

        ScissorStack.calculateScissors(camera, sb.getTransformMatrix(), clipBounds, scissors);
        ScissorStack.pushScissors(scissors);
        drawBoard(sb);

        // Gems and the selection marker only appear after newGame has filled the grid.
        if (!isAnimating && ready) {
            selectSprite.draw(sb);
            for (int col = 0; col < boardSize; col++) {
                for (int row = 0; row < boardSize; row++) {
                    gems[col][row].draw(sb);
                }
            }
        }

        // While input is locked, the overlay is forced to its full dark colour, replacing whatever
        // value an activation tween has set.
        if (dad.isInputLocked) {
            lightningBG.setColor(0.2f, 0.2f, 0.2f, 0.75f);
            lightningBG.draw(sb);
        }

        // While bolts or lines exist, the overlay is drawn with whatever colour its activation
        // tween currently holds.
        if (electrics.size != 0 || lightnings.size != 0) {
            lightningBG.draw(sb);
        }

        drawThunder(sb);

        // Flushing before popping makes sure the gems and lightning are actually drawn while the
        // scissor is still applied.
        sb.flush();
        ScissorStack.popScissors();
        // Cards and effects come after the pop so they can move over the HUD outside the board.
        drawCard(sb);
        drawParticle(sb);
        drawEatEffect(sb);

        drawStringDecals(sb);
    }

    /**
     * Board size in world units: boardSize × 68.4, e.g. 478.8 for 7 cells.
     */
    public float getBoardHeight() {
        return BG_BALL_HEIGHT * boardSize;
    }

    /**
     * startY is the bottom of the top row, so adding one tile height gives the board's top edge.
     */
    public float getBoardTopY() {
        return startY + BG_BALL_HEIGHT;
    }

    public float getBoardWidth() {
        return BG_BALL_WIDTH * boardSize;
    }

    public float getBoardX() {
        return startX;
    }

    /**
     * Bottom edge of the board: startY − 68.4 × (boardSize − 1), which works out to
     * camera.getBottom().
     */
    public float getBoardY() {
        return startY - BG_BALL_HEIGHT * (boardSize - 1);
    }

    /**
     * The first index is the vertical one, despite the parameter name.
     */
    public float getGroundSpriteX(int col, int row) {
        return groundSprites[col][row].getX();
    }

    public float getGroundSpriteY(int col, int row) {
        return groundSprites[col][row].getY();
    }

    /**
     * True only while no tracked tween is running; the value comes from the latest hintProcess
     * call.
     */
    public boolean getHintAble() {
        return readyToHint;
    }

    public boolean getShowHint() {
        return showHint;
    }

    /**
     * Commands are drained every frame, even before ready, so the new-game command can set ready;
     * the per-frame updates below then start on the same frame.
     */
    public void process(float dt) {

        commandProcess();

        if (ready) {
            hintProcess(dt);
            tweenProcess(dt);

            updateParticle(dt);
            updateEatEffect(dt);
            updateThunder(dt);

            for (int i = 0; i < boardSize; i++) {
                for (int j = 0; j < boardSize; j++) {
                    gems[i][j].update(dt);
                }
            }
        }
    }

    /**
     * Restarts the idle count and clears both hint flags; hint() and every move call this.
     */
    public void resetShowHint() {
        hintCount = 0f;
        showHint = false;
        readyToHint = false;
    }

    public void setViewListener(ViewSoundListener listener) {
        this.viewSoundListener = listener;
    }

    /**
     * Skill-bar events go straight to the game; the command argument is not used here.
     */
    @Override
    public void skillActive(Command command, int slot) {
        dad.skillActive(slot);
    }

    @Override
    public void skillSort(Command command, int fromSlot, int toSlot) {
        dad.skillSort(fromSlot, toSlot);
    }

    /**
     * Tween user data for a HUD particle: the gem's centre in world units and its gem type, which
     * picks the particle's target.
     */
    private class UserObject {
        float x = 0, y = 0;
        int gemType;

        public UserObject(float x, float y, int gemType) {
            this.x = x;
            this.y = y;
            this.gemType = gemType;
        }
    }

    /**
     * Sound hooks the view calls on selection, eats, special activations and rejected moves; every
     * call is skipped when no listener is set.
     */
    public interface ViewSoundListener {
        void select();
        void eat();
        void lose();
        void move();
        void sp1Active();
        void sp2Active();
        void sp3Active();
        void wrongMove();
    }

}
