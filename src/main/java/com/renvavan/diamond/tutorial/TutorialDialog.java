/*
 * Draws a tutorial overlay on top of the game board and routes touches during the tutorial. The
 * constructor takes the parent Tutorial's tween manager and board size. loadComplete builds every
 * sprite and font from the asset manager and the camera bounds, and setCurrentState then
 * rearranges the board panel, content picture, gauge pictures and text for each Tutorial step. A
 * grid of per-cell squares darkens the board except the cells flagged through setAllDark,
 * setFocusAble and resetFocusColor. touchDown and touchDragged pass touches inside a focus
 * rectangle to a callback and report the rest as handled, while the hand and touch-sign animations
 * run as tweens on the shared manager.
 */
package com.renvavan.diamond.tutorial;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.renvavan.diamond.GameCamera;
import com.renvavan.diamond.GameComponent;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.SpriteAccessor;

/**
 * Both a game component and an InputProcessor. loadComplete must run before draw, setCurrentState
 * or any sprite setter, because the sprites, fonts and focus squares are all null until then.
 */
public class TutorialDialog extends GameComponent implements InputProcessor {
    boolean inUse = false;
    private static final float HAND_DELAY_TIME = 0.5f;
    private static final float WAITING_TIMEOUT = 30f;
    private static final float HAND_MOVE_TIME = 1f;
    /**
     * Each drawn size here is 0.6 of the matching *_TEX_* pixel size, for example BG_TEX_W 500 ×
     * 0.6 = 300 and BTN_TEX_W 451 × 0.6 = 270.6.
     */
    private static final float BG_WIDTH = 300;
    private static final float BG_HEIGH = 180;
    private static final float BTN_WIDTH = 270.6f;
    private static final float BTN_HEIGH = 47.4f;
    private static final float OK_WIDTH = 33.6f;
    private static final float OK_HEIGH = 19.8f;

    private static final float EAT_ULTI_WIDTH = 205.8f;
    private static final float EAT_ULTI_HEIGH = 78f;
    private static final float EAT_SQUARE_WIDTH = 205.8f;
    private static final float EAT_SQUARE_HEIGH = 73.8f;
    private static final float EAT_EXPLO_WIDTH = 187.2f;
    private static final float EAT_EXPLO_HEIGH = 73.799995f;
    private static final float EAT_THUNDER_WIDTH = 226.2f;
    private static final float EAT_THUNDER_HEIGH = 115.2f;

    /**
     * Public, unlike most sizes here; 43.8 × 70.8 is HAND_TEX_W 73 × HAND_TEX_H 118 scaled by 0.6.
     */
    public static final float HAND_WIDTH =43.800003f;
    public static final float HAND_HEIGH = 70.8f;
    private static final float HAND_TEX_H = 118;
    private static final float HAND_TEX_W = 73f;

    private static final float PHYSIC_WIDTH =67.8f;
    private static final float PHYSIC_HEIGH = 93.600006f;
    private static final float PHYSIC_TEX_H = 156f;
    private static final float PHYSIC_TEX_W = 113f;

    private static final float SPECIAL_WIDTH =73.8f;
    private static final float SPECIAL_HEIGH = 92.4f;
    private static final float SPECIAL_TEX_H = 154f;
    private static final float SPECIAL_TEX_W = 123f;

    private static final float MAGIC_WIDTH =67.8f;
    private static final float MAGIC_HEIGH = 93.600006f;
    private static final float MAGIC_TEX_H = 156f;
    private static final float MAGIC_TEX_W = 113f;

    public static final float ARROW_WIDTH = 74.4f;
    public static final float ARROW_HEIGH = 33.600002f;
    private static final float ARROW_TEX_H = 56f;
    private static final float ARROW_TEX_W = 124f;

    /**
     * Only BOARD_WIDTH and the ratio BOARD_HEIGH / BOARD_WIDTH (0.5) feed the layout: the panel is
     * resized to the view's board width, and content pictures scale by that width over 307.2.
     */
    private static final float BOARD_WIDTH = 307.19998f;
    private static final float BOARD_HEIGH = 153.59999f;
    private static final float BOARD_TEX_H = 256;
    private static final float BOARD_TEX_W = 512f;

    public static final float TOUCH_SIGN_WIDTH = 67.8f;
    public static final float TOUCH_SIGN_HEIGHT = 27.6f;
    private static final float TOUCH_SIGN_TEX_H = 46f;
    private static final float TOUCH_SIGN_TEX_W = 113f;

    private static final float EAT_HD_WIDTH = 223.2f;
    private static final float EAT_HD_HEIGH = 106.2f;
    private static final float EAT_HD_TEX_W = 372f;
    private static final float EAT_HD_TEX_H = 177f;

    private static final float EAT3_WIDTH = 199.2f;
    private static final float EAT3_HEIGH = 97.799995f;
    private static final float EAT3_TEX_W = 332f;
    private static final float EAT3_TEX_H = 163f;

    private static final float EAT4_WIDTH = 175.8f;
    private static final float EAT4_HEIGH = 98.4f;
    private static final float EAT4_TEX_W = 293f;
    private static final float EAT4_TEX_H = 164f;

    private static final float EAT5_WIDTH = 123f;
    private static final float EAT5_HEIGH = 102.00001f;
    private static final float EAT5_TEX_W = 205f;
    private static final float EAT5_TEX_H = 170f;

    private static final float EAT_SQUARE_TEX_W = 343f;
    private static final float EAT_SQUARE_TEX_H = 123f;

    private static final float EAT_ULTI_TEX_W = 343f;
    private static final float EAT_ULTI_TEX_H = 130f;

    private static final float EAT_EXPLO_TEX_W = 312f;
    private static final float EAT_EXPLO_TEX_H = 123f;

    private static final float EAT_THUNDER_TEX_W = 377f;
    private static final float EAT_THUNDER_TEX_H = 192f;

    private static final float BG_TEX_W = 500f;
    private static final float BG_TEX_H = 300f;

    private static final float OK_TEX_W = 56f;
    private static final float OK_TEX_H = 33f;

    private static final float BTN_TEX_W = 451f;
    private static final float BTN_TEX_H = 79f;

    /**
     * btnY sits this far above the background box's bottom edge.
     */
    private static final float BTN_AND_BG_GAP = 10f;
    private static final float CTN_AND_BTN_GAP = 40f;
    private static final float WRAPPED_GAP = 10f;
    private static final float GAU_TEXT_GAP_Y = 20f;
    private static final float GAU_GAU_GAP_X = 50f;

    private static final float WRAPPED_W = 280f;

    private Sprite magGauSprite;
    private Sprite physGauSprite;
    private Sprite specGauSprite;

    /**
     * The parent, cast to Tutorial; it supplies the tween manager, the battle view start and the
     * view used for cell positions and board size.
     */
    private final Tutorial dad;
    private float bgX, bgY;
    private float btnX, btnY;
    /**
     * Hooks for touches inside the focus rectangle; the boolean from dialogTouched or
     * dialogDragged becomes the input result, where true marks the event as handled.
     */
    public interface TutorialDialogCallBack {
    	public boolean dialogTouched();
    	public boolean dialogDragged();
    	public void dialogProcess();
    }

    private BitmapFont fontContent;
    private float cameraLeft, cameraTop;
    private float cameraRight, cameraBottom;
    private float cameraViewWidth, cameraViewHeight;
    private float screenCenterX, screenCenterY;
    private TutorialDialogCallBack callback;
    
    /**
     * Throws ClassCastException unless parent is a Tutorial. Allocates the size × size focus
     * arrays, but the sprites in them stay null until loadComplete fills them, and focusRec starts
     * as an empty rectangle at the origin.
     */
    public TutorialDialog( LibgdxGame game, GameComponent parent, int size ) {
        super( game, game.getCamera(), null, parent.getAssetManager() );
        this.dad = (Tutorial)parent;
        this.tweenManager = dad.getTweenManager();
        focusTopY = dad.getBattleViewStartY();
        focusRec = new Rectangle();
        focusSprite = new Sprite[size][size];
        isFocusAvai = new boolean[size][size];
        this.boardSize = size;
    }
    
    /**
     * Disposes the two fonts built with new in loadComplete; textFont comes from the asset manager
     * and is left to it. Calling this before loadComplete fails on the null fonts.
     */
    @Override
    public void dispose() {
        super.dispose();
        fontContent.dispose();
        textFont2.dispose();
        
    }

    @Override
    public void draw(SpriteBatch spriteBatch) {

        spriteBatch.begin();
        
        if(isAvailable){
        	for( int x = 0; x < boardSize; ++x){
				for( int y = 0; y < boardSize; ++y){
					focusSprite[x][y].draw(spriteBatch);
				}
			}
        	boardSprite.draw(spriteBatch);
        	contentSprite.draw(spriteBatch);
        	physGauSprite.draw(spriteBatch);
        	magGauSprite.draw(spriteBatch);
        	specGauSprite.draw(spriteBatch);
        	textFont.draw(spriteBatch, text1, text1X , text1Y );           
        	textFont.draw(spriteBatch, text2, text2X , text2Y );
    		textFont2.draw(spriteBatch, text3, text3X , text3Y );
        	arrowSprite.draw(spriteBatch);
        	handSprite.draw(spriteBatch);
        	if(isTouchSignShow){
        		touchSignSprite.draw(spriteBatch);
        	}
        }
        
        spriteBatch.end();
    }

    /**
     * Board panel geometry as currently laid out; ACTIVE_SKILL moves the panel, so callers see its
     * new Y after that state.
     */
    public float getBoardHeight(){
    	return boardSprite.getHeight();
    }
    
    public float getBoardWidth(){
    	return boardSprite.getWidth();
    }
    
    public float getBoardX(){
    	return boardSprite.getX();
    }
    
    public float getBoardY(){
    	return boardSprite.getY();
    }
    
    public boolean isAvailable() {
		return isAvailable;
	}
    
	@Override
    public boolean keyDown( int keycode ) {
        return false;
    }

    @Override
    public boolean keyTyped( char character ) {
        return false;
    }

    @Override
    public boolean keyUp( int keycode ) {
        return false;
    }

    @Override
    public void loadComplete() {
        cameraLeft = camera.getLeft();
        cameraTop = camera.getTop();
        cameraRight = camera.getRight();
        cameraBottom = camera.getBottom();
        cameraViewWidth = camera.viewportWidth;
        cameraViewHeight = camera.viewportHeight;
        // Centre of the visible area in game units, e.g. left 0 and width 480 gives 240.
        screenCenterX = cameraLeft + cameraViewWidth / 2;
        screenCenterY = cameraBottom + cameraViewHeight / 2;
        
        
        TextureAtlas textureAtlas = assetManager.get( "gfx/buttons.pack", TextureAtlas.class );
        Texture popupTex = assetManager.get( "gfx/popup.png", Texture.class );
        // Centres the background box: with viewport width 480 and BG_WIDTH 300, bgX = left + 90.
        bgX = cameraLeft + ( cameraViewWidth - BG_WIDTH ) / 2;
        bgY = cameraBottom + ( cameraViewHeight - BG_HEIGH ) / 2;

        btnX = cameraLeft + ( cameraViewWidth - BTN_WIDTH ) / 2;
        btnY = bgY + BTN_AND_BG_GAP;


        fontContent = new BitmapFont();
        // Linear filtering smooths the default font's texture when it is scaled.
        fontContent.getRegion().getTexture().setFilter( Texture.TextureFilter.Linear, Texture.TextureFilter.Linear );
        fontContent.setColor( Color.ORANGE );

        Texture squareText = assetManager.get("gfx/square.jpg", Texture.class);
        // One dark square per cell, placed at the view's ground sprite position for that cell; 0.8
        // alpha lets the board show faintly until resetFocusColor clears chosen cells.
        for( int x = 0; x < boardSize; ++x){
			for( int y = 0; y < boardSize; ++ y){
				focusSprite[x][y] = new Sprite(squareText);
				focusSprite[x][y].setSize(68.4f, 68.4f);
				focusSprite[x][y].setPosition(dad.view.getGroundSpriteX(x, y), dad.view.getGroundSpriteY(x, y));
				focusSprite[x][y].setColor(0.1f, 0.1f, 0.1f, 0.8f);
			}
		}
        tutorialAtlas = assetManager.get("gfx/tutorial.pack", TextureAtlas.class);

        boardSprite = tutorialAtlas.createSprite("tutorialBoard");
        // Width follows the view's board width and height keeps the 0.5 ratio, so a 480-wide board
        // gives a 240-high panel, centred horizontally on the camera's bottom edge.
        boardSprite.setSize(dad.view.getBoardWidth(), BOARD_HEIGH * dad.view.getBoardWidth() / BOARD_WIDTH);
        boardSprite.setPosition(cameraLeft + (cameraViewWidth - boardSprite.getWidth())/2, cameraBottom);
        
        handSprite = tutorialAtlas.createSprite("tay");
        handSprite.setSize(HAND_WIDTH, HAND_HEIGH);
        
        arrowSprite = tutorialAtlas.createSprite("muiten");
        arrowSprite.setSize(ARROW_WIDTH, ARROW_HEIGH);
        
        // Only a starting region; updateState replaces the region and sets size and position for
        // each EAT_ state.
        contentSprite = tutorialAtlas.createSprite("an3");

        touchSignSprite = tutorialAtlas.createSprite("tap1");
        touchSignSprite.setSize(TOUCH_SIGN_WIDTH, TOUCH_SIGN_HEIGHT);
        
        physGauSprite = tutorialAtlas.createSprite("tuchuong_vatly1");
        physGauSprite.setSize(PHYSIC_WIDTH, PHYSIC_HEIGH);
        
        magGauSprite = tutorialAtlas.createSprite("tuchuong_mathuat2");
        magGauSprite.setSize(MAGIC_WIDTH, MAGIC_HEIGH);

        specGauSprite = tutorialAtlas.createSprite("tuchuong_tuyetchieu");
        specGauSprite.setSize(SPECIAL_WIDTH, SPECIAL_HEIGH);
       
        // Gauges stay parked at (-500, -500) until an ACTIVE_GAUGE_ state moves them onto the
        // panel.
        physGauSprite.setPosition(-500, -500);
        magGauSprite.setPosition(-500, -500);
        specGauSprite.setPosition(-500, -500);
        
        // AssetManager.get throws for an asset that is not loaded, so this font must be queued and
        // loaded before loadComplete.
        textFont = assetManager.get("font/hminh15.fnt", BitmapFont.class); 

        textFont2 = new BitmapFont();
        
        // Empty strings let draw run before any text state is set; their positions stay 0 until
        // then.
        text1 = "";
        text2 = "";
        text3 = "";
        text4 = "";

        
    }
    
    @Override
    public void loadContent( AssetManager assetManager ) {
        
    }

    @Override
    public boolean mouseMoved( int screenX, int screenY ) {
        return false;
    }

    @Override
    public void process( float delta ) {

    }

    @Override
    public void resetInput() {
        // finishLoading blocks until every queued asset is loaded.
        assetManager.finishLoading();
    }

    @Override
    public void resize( int width, int height ) {

    }

    
    @Override
    public boolean scrolled( float amountX, float amountY ) {
        return false;
    }

    @Override
    public boolean touchCancelled( int screenX, int screenY, int pointer, int button ) {
        // A cancelled touch is handled like a release, which returns false.
        return touchUp( screenX, screenY, pointer, button );
    }
    /**
     * Stores the state first, so currentState holds the value even when updateState throws for an
     * unknown one.
     */
    public void setCurrentState(int state){
    	this.currentState = state;
		updateState(currentState);
    }
    /**
     * Rebuilds the layout for one Tutorial step. Fields a case does not assign keep their values
     * from the previous step, so the screen depends on the order states are entered; REFRESH1 to
     * REFRESH5 change nothing.
     */
    private void updateState(int state){
    	switch( state ) {
    	
    	case Tutorial.REFRESH1:
    	case Tutorial.REFRESH2:
    	case Tutorial.REFRESH3:
    	case Tutorial.REFRESH4:
    	case Tutorial.REFRESH5:
    		break;
    	case Tutorial.EAT_3: {
    		contentSprite.setRegion(tutorialAtlas.findRegion("an3"));
    		// Content scales with the panel: width 480 gives factor 480 / 307.2 = 1.5625, so 199.2
    		// becomes 311.25 wide and 152.8125 high, and centring puts it at boardX + 84.375,
    		// boardY + 43.59 on a 240-high panel.
    		float contentWidth = EAT3_WIDTH * boardSprite.getWidth() / BOARD_WIDTH;
    		contentSprite.setSize( contentWidth, EAT3_HEIGH * contentWidth / EAT3_WIDTH );
    		contentSprite.setPosition(boardSprite.getX() + (boardSprite.getWidth() - contentSprite.getWidth())/2,
    				boardSprite.getY() + (boardSprite.getHeight() - contentSprite.getHeight())/2);
    		break;
    	}
    	case Tutorial.EAT_4: {
    		contentSprite.setRegion(tutorialAtlas.findRegion("an4"));
    		float contentWidth = EAT4_WIDTH * boardSprite.getWidth() / BOARD_WIDTH;
    		contentSprite.setSize( contentWidth, EAT4_HEIGH * contentWidth / EAT4_WIDTH );
    		contentSprite.setPosition(boardSprite.getX() + (boardSprite.getWidth() - contentSprite.getWidth())/2,
    				boardSprite.getY() + (boardSprite.getHeight() - contentSprite.getHeight())/2);

    		break;
    	}
    	// Each remaining EAT_ case repeats the EAT_3 pattern with its own region and size
    	// constants.
    	case Tutorial.EAT_EXPLODE: {
    		contentSprite.setRegion(tutorialAtlas.findRegion("an_gem_no"));
    		float contentWidth = EAT_EXPLO_WIDTH * boardSprite.getWidth() / BOARD_WIDTH;
    		contentSprite.setSize( contentWidth, EAT_EXPLO_HEIGH * contentWidth / EAT_EXPLO_WIDTH );
    		contentSprite.setPosition(boardSprite.getX() + (boardSprite.getWidth() - contentSprite.getWidth())/2,
    				boardSprite.getY() + (boardSprite.getHeight() - contentSprite.getHeight())/2);

    		break;
    	}
    	case Tutorial.EAT_5: {
    		contentSprite.setRegion(tutorialAtlas.findRegion("an5"));
    		float contentWidth = EAT5_WIDTH * boardSprite.getWidth() / BOARD_WIDTH;
    		contentSprite.setSize( contentWidth, EAT5_HEIGH * contentWidth / EAT5_WIDTH );
    		contentSprite.setPosition(boardSprite.getX() + (boardSprite.getWidth() - contentSprite.getWidth())/2,
    				boardSprite.getY() + (boardSprite.getHeight() - contentSprite.getHeight())/2);

    		
    		break;
    	}
    	case Tutorial.EAT_ULTI: {
    		contentSprite.setRegion(tutorialAtlas.findRegion("an_gemdacbiet"));
    		float contentWidth = EAT_ULTI_WIDTH * boardSprite.getWidth() / BOARD_WIDTH;
    		contentSprite.setSize( contentWidth, EAT_ULTI_HEIGH * contentWidth / EAT_ULTI_WIDTH );
    		contentSprite.setPosition(boardSprite.getX() + (boardSprite.getWidth() - contentSprite.getWidth())/2,
    				boardSprite.getY() + (boardSprite.getHeight() - contentSprite.getHeight())/2);
    		break;
    	}
    	case Tutorial.EAT_SQUARE: {
    		contentSprite.setRegion(tutorialAtlas.findRegion("an_gocvuong"));
    		float contentWidth = EAT_SQUARE_WIDTH * boardSprite.getWidth() / BOARD_WIDTH;
    		contentSprite.setSize( contentWidth, EAT_SQUARE_HEIGH * contentWidth / EAT_SQUARE_WIDTH );
    		contentSprite.setPosition(boardSprite.getX() + (boardSprite.getWidth() - contentSprite.getWidth())/2,
    				boardSprite.getY() + (boardSprite.getHeight() - contentSprite.getHeight())/2);
    		break;
    	}
    	case Tutorial.EAT_CROSS: {
    		contentSprite.setRegion(tutorialAtlas.findRegion("an_gem_set"));
    		// EAT_CROSS takes its size from the EAT_THUNDER_ constants.
    		float contentWidth = EAT_THUNDER_WIDTH * boardSprite.getWidth() / BOARD_WIDTH;
    		contentSprite.setSize( contentWidth, EAT_THUNDER_HEIGH * contentWidth / EAT_THUNDER_WIDTH );
    		contentSprite.setPosition(boardSprite.getX() + (boardSprite.getWidth() - contentSprite.getWidth())/2,
    				boardSprite.getY() + (boardSprite.getHeight() - contentSprite.getHeight())/2);
    		break;
    	}
    	case Tutorial.EAT_HD: {
    		contentSprite.setRegion(tutorialAtlas.findRegion("an_gemdauhoi"));
    		float contentWidth = EAT_HD_WIDTH * boardSprite.getWidth() / BOARD_WIDTH;
    		contentSprite.setSize( contentWidth, EAT_HD_HEIGH * contentWidth / EAT_HD_WIDTH );
    		contentSprite.setPosition(boardSprite.getX() + (boardSprite.getWidth() - contentSprite.getWidth())/2,
    				boardSprite.getY() + (boardSprite.getHeight() - contentSprite.getHeight())/2);
    		break;
    	}
    	case Tutorial.ACTIVE_SKILL:
    		// From here on every state parks the content picture at (-500, -500).
    		contentSprite.setPosition(-500, -500);
    		
    		// Recentres the panel vertically inside the view's board height instead of resting it
    		// on the camera bottom; later states read this new Y for their text and gauge
    		// positions.
    		boardSprite.setPosition(cameraLeft + (cameraViewWidth - boardSprite.getWidth())/2,
    				cameraBottom + (dad.view.getBoardHeight() - boardSprite.getHeight())/2);

    		text1 = "Tab to active skill";
    		// GlyphLayout measures the string so it can be centred: x = boardX + (panel width −
    		// text width) / 2.
    		text1X = boardSprite.getX() + (boardSprite.getWidth() - new GlyphLayout(textFont, text1).width)/ 2;
    		// BitmapFont draws downward from y, so adding half the cap height to the panel's
    		// middle centres capital letters vertically.
    		text1Y = boardSprite.getY() + (boardSprite.getHeight() + textFont.getCapHeight()) / 2;

    		// The colour stays set on textFont for every later draw, including later states.
    		textFont.setColor(Color.BLACK);
    		break;
    		
    	case Tutorial.ACTIVE_GAUGE_1:
    		contentSprite.setPosition(-500, -500);
    		

    		// Physical gauge ends 25 units left of the panel's centre and magic gauge starts 25
    		// units right of it, both with their bottom at the panel's mid-height.
    		physGauSprite.setPosition(boardSprite.getX() + boardSprite.getWidth()/2 - 25 - physGauSprite.getWidth(),
    				boardSprite.getY() + boardSprite.getHeight()/2
    				);
    		
    		magGauSprite.setPosition(boardSprite.getX() + boardSprite.getWidth()/2 + 25,
    				boardSprite.getY() + boardSprite.getHeight()/2
    				);
    		specGauSprite.setPosition(-500, -500);
    		text1 = "";
    		text2 = "Those skills have 3 levels of power";
    		text2X = boardSprite.getX() + (boardSprite.getWidth() - new GlyphLayout(textFont, text2).width)/ 2;
    		// The text's top sits 20 units below the magic gauge's bottom.
    		text2Y = magGauSprite.getY() - 20;
    		text3 = "<Tab to continue>";
    		// Measured with textFont2, the font that draws text3; y = boardY + cap height + 10
    		// puts the glyph bottoms about 10 above the panel's bottom.
    		text3X = boardSprite.getX() + (boardSprite.getWidth() - new GlyphLayout(textFont2, text3).width)/ 2;
    		text3Y = 10 + (boardSprite.getY() +  textFont2.getCapHeight());
    		
    		// textFont2 is drawn in black from this state on.
    		textFont2.setColor(Color.BLACK);
    		break;
    	case Tutorial.ACTIVE_GAUGE_2:
    		contentSprite.setPosition(-500, -500);

    		physGauSprite.setPosition(boardSprite.getX() + boardSprite.getWidth()/2 - 25 - physGauSprite.getWidth(),
    				boardSprite.getY() + boardSprite.getHeight()/2
    				);
    		
    		// Only the region changes; the sprite keeps the size set in loadComplete, so the
    		// placement math is unchanged. text1 and text3 carry over from the previous state.
    		magGauSprite.setRegion(tutorialAtlas.findRegion("tuchuong_mathuat1"));
    		magGauSprite.setPosition(boardSprite.getX() + boardSprite.getWidth()/2 + 25,
    				boardSprite.getY() + boardSprite.getHeight()/2
    				);
    		text2 = "Level 1 does 30% power";
    		text2X = boardSprite.getX() + (boardSprite.getWidth() - new GlyphLayout(textFont, text2).width)/ 2;
    		text2Y = magGauSprite.getY() - 20;
    		
    		break;
    	case Tutorial.ACTIVE_GAUGE_3:
    		contentSprite.setPosition(-500, -500);
    		
    		// Across ACTIVE_GAUGE_2 to 4 the physical and magic gauges step through their regions,
    		// one level per state.
    		physGauSprite.setRegion(tutorialAtlas.findRegion("tuchuong_vatly2"));
    		
    		physGauSprite.setPosition(boardSprite.getX() + boardSprite.getWidth()/2 - 25 - physGauSprite.getWidth(),
    				boardSprite.getY() + boardSprite.getHeight()/2
    				);

    		magGauSprite.setRegion(tutorialAtlas.findRegion("tuchuong_mathuat2"));
    		magGauSprite.setPosition(boardSprite.getX() + boardSprite.getWidth()/2 + 25,
    				boardSprite.getY() + boardSprite.getHeight()/2
    				);
    		text2 = "Level 2 does 60% power";
    		text2X = boardSprite.getX() + (boardSprite.getWidth() - new GlyphLayout(textFont, text2).width)/ 2;
    		text2Y = magGauSprite.getY() - 20;
    		
    		break;
    	case Tutorial.ACTIVE_GAUGE_4:
    		contentSprite.setPosition(-500, -500);
    		
    		physGauSprite.setRegion(tutorialAtlas.findRegion("tuchuong_vatly3"));
    		
    		physGauSprite.setPosition(boardSprite.getX() + boardSprite.getWidth()/2 - 25 - physGauSprite.getWidth(),
    				boardSprite.getY() + boardSprite.getHeight()/2
    				);
    		
    		magGauSprite.setRegion(tutorialAtlas.findRegion("tuchuong_mathuat3"));
    		magGauSprite.setPosition(boardSprite.getX() + boardSprite.getWidth()/2 + 25,
    				boardSprite.getY() + boardSprite.getHeight()/2
    				);
    		text2 = "Level 3 does 100% power, auto active";
    		text2X = boardSprite.getX() + (boardSprite.getWidth() - new GlyphLayout(textFont, text2).width)/ 2;
    		text2Y = magGauSprite.getY() - 20;
    		
    		break;
    	case Tutorial.ACTIVE_GAUGE_5:
    		contentSprite.setPosition(-500, -500);
    		
    		physGauSprite.setPosition(-500, -500);
    		magGauSprite.setPosition(-500, -500);
    		
    		// Special gauge is centred: x = panel centre − half its width, with its bottom at
    		// mid-height.
    		specGauSprite.setPosition(boardSprite.getX() + boardSprite.getWidth()/2 - specGauSprite.getWidth()/2,
    				boardSprite.getY() + boardSprite.getHeight()/2
    				);
    		text2 = "Special gauge only actives at 100% power";
    		text2X = boardSprite.getX() + (boardSprite.getWidth() - new GlyphLayout(textFont, text2).width)/ 2;
    		text2Y = specGauSprite.getY() - 20;
    		break;
    	case Tutorial.ACTIVE_GAUGE_6:
    		contentSprite.setPosition(-500, -500);
    		// ACTIVE_GAUGE_6 parks the special gauge; ACTIVE_GAUGE_7 below leaves it where it is.
    		specGauSprite.setPosition(-500, -500);
    		text1 = "Try now, tab to active skill";
    		text1X = boardSprite.getX() + (boardSprite.getWidth() - new GlyphLayout(textFont, text1).width)/ 2;
    		text1Y = boardSprite.getY() + (boardSprite.getHeight() + textFont.getCapHeight()) / 2;
    		text2 = "";
    		text3 = "";
    		break;
    	case Tutorial.ACTIVE_GAUGE_7:
    		contentSprite.setPosition(-500, -500);
    		
    		text1 = "Try now, tab to active skill";
    		text1X = boardSprite.getX() + (boardSprite.getWidth() - new GlyphLayout(textFont, text1).width)/ 2;
    		text1Y = boardSprite.getY() + (boardSprite.getHeight() + textFont.getCapHeight()) / 2;
    		text2 = "";
    		text3 = "";
    		break;
    	case Tutorial.ACTIVE_GAUGE_8:
    		contentSprite.setPosition(-500, -500);
    		
    		// text2 is not cleared here, so it keeps whatever the previous state left.
    		text1 = "Special gauge auto actives when full";
    		text1X = boardSprite.getX() + (boardSprite.getWidth() - new GlyphLayout(textFont, text1).width)/ 2;
    		text1Y = boardSprite.getY() + (boardSprite.getHeight() + textFont.getCapHeight()) / 2;
    		text3 = "";
    		break;

    	case Tutorial.END:
    		contentSprite.setPosition(-500, -500);
    		
    		text1 = "You have finished tutorial";
    		text1X = boardSprite.getX() + (boardSprite.getWidth() - new GlyphLayout(textFont, text1).width)/ 2;
    		text1Y = boardSprite.getY() + (boardSprite.getHeight() + textFont.getCapHeight()) / 2;
    		text2 = "";
    		// text3 is drawn at the last text3X and text3Y computed, which only ACTIVE_GAUGE_1
    		// sets.
    		text3 = "<Tab to continue>";
    		break;
    	default:
    		// Any value outside the listed Tutorial constants is rejected with an exception.
    		throw new GdxRuntimeException( "Tutorial.class: currentState: " + state + " is not a state!" );
    	}
    }
    /**
     * Don't forget to dark all before focus
     */
    public void setFocusAble(int row, int col){
		// Only flags the cell; its square changes colour at the next resetFocusColor.
		isFocusAvai[row][col] = true;
	}
    /**
     * Flagged cells become fully transparent so the board shows through; all others return to the
     * 0.8-alpha dark grey. For example setAllDark, setFocusAble(2, 3), then this call leaves only
     * cell (2, 3) uncovered.
     */
    public void resetFocusColor(){
		for(int i=0; i<boardSize;++i){
			for(int j=0;j<boardSize;++j){
				if(isFocusAvai[i][j]){
					focusSprite[i][j].setColor(1f, 1f, 1f, 0f);
				}else{
					focusSprite[i][j].setColor(0.1f, 0.1f, 0.1f, 0.8f);
				}
			}
		}
		
	}
    /**
     * Clears every focus flag without touching colours; follow with setFocusAble and
     * resetFocusColor.
     */
    public void setAllDark(){
		for(int i=0;i<boardSize;++i){
			for(int j=0;j<boardSize;++j){
				isFocusAvai[i][j] =false;
			}
		}
	}
    /**
     * Game-coordinate rectangle with its bottom-left at (left, bot); touchDown and touchDragged
     * give the callback only touches inside it.
     */
    public void setFocusRegion(float left, float bot, float width, float height){
		focusRec.set(left, bot, width, height);
	}
    @Override
    public boolean touchDown( int x, int y, int pointer, int button ) {
    	// Converts the window position to game coordinates so it can be compared with focusRec.
    	Vector3 unProjection = GameCamera.fromWindowToGameCoordinate(camera, x, y);
		if(focusRec.contains(unProjection.x, unProjection.y)){
    		// Inside the focus area the callback decides; without one, false reports the touch as
    		// not handled.
    		if(callback!= null){
    			return callback.dialogTouched();
    		}else{
    			return false;
    		}
    		
    	}else{
    		// Outside the focus area the touch is reported as handled, so an input multiplexer
    		// stops passing it to later processors.
    		return true;
    	}
    }
    @Override
    public boolean touchDragged( int x, int y, int pointer ) {
    	Vector3 unProjection = GameCamera.fromWindowToGameCoordinate(camera, x, y);
		if(focusRec.contains(unProjection.x, unProjection.y)){
    		// Same rule as touchDown, with dialogDragged deciding inside the area.
    		if(callback!= null){
    			return callback.dialogDragged();
    		}else{
    			return false;
    		}
    	}else{
    		return true;
    	}
    }
    public void setHandPosition(float x, float y){
    	handSprite.setPosition(x, y);
    }
    public void setArrowPosition(float x, float y){
    	arrowSprite.setPosition(x, y);
    }

    /**
     * Adds to the current rotation, so repeated calls accumulate: calling with 90 twice turns the
     * arrow 180 degrees from where it started.
     */
    public void rotateArrow(float degrees){
    	arrowSprite.rotate(degrees);
    }

    public void setHandDragTween(float startX, float startY, float endX, float endY){
    	// Killing the hand's earlier tweens stops an old animation from overwriting the new start
    	// position. The new tween runs 1 second to the end point and yoyos forever (-1) with no
    	// delay, so the hand sweeps start to end and back.
    	handSprite.setPosition(startX, startY);
    	tweenManager.killTarget(handSprite);
    	Tween tween = Tween.to(handSprite, SpriteAccessor.MOVE_XY, HAND_MOVE_TIME)
    			.target(endX, endY)
    			.repeatYoyo(-1, 0.0f);
    	tween.start(tweenManager);
    }
    public void removeHandTween(){
    	// Stops all hand tweens; the hand stays wherever the last update left it.
    	tweenManager.killTarget(handSprite);
    }
    public void setTouchSignSize(float x, float y){
    	touchSignSprite.setSize(x, y);
    }
    public void setHandTouchTween(float startX, float startY, float endX, float endY){
    	// Each cycle is a 1-second move to the end point whose completion callback shows the touch
    	// sign, a 0.5-second pause, then an instant set step that hides it; the sequence repeats
    	// forever with no delay between cycles.
    	handSprite.setPosition(startX, startY);
    	tweenManager.killTarget(handSprite);
    	Tween moveToTween = Tween.to(handSprite, SpriteAccessor.MOVE_XY, HAND_MOVE_TIME)
    			.target(endX, endY)
    			.setCallback(new TweenCallback() {
					
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						isTouchSignShow = true;
					}
				});
    	Tween resetHandTween = Tween.set(handSprite, SpriteAccessor.MOVE_XY)
    			.target(endX, endY)
    			.setCallback(new TweenCallback() {
					
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						isTouchSignShow = false;
					}
				});
    	Timeline timeline = Timeline.createSequence().push(moveToTween).pushPause(HAND_DELAY_TIME).push(resetHandTween).repeat(-1, 0.0f);
    	timeline.start(tweenManager);
    }
    public void setAvailable(boolean isAvailable){
    	// Gates all drawing; false, the default, draws nothing, while touch handling still runs.
    	this.isAvailable = isAvailable;
    }
    public void setTouchSignPosition(float x, float y){
    	touchSignSprite.setPosition(x, y);
    }
    public void setTouchSignShow(boolean isTouchSignShow){
    	// While the hand touch tween runs, its callbacks overwrite this flag each cycle.
    	this.isTouchSignShow = isTouchSignShow;
    }

    @Override
    public boolean touchUp( int screenX, int screenY, int pointer, int button ) {

        // Releases are never consumed.
        return false;
    }
    public void setCallback(TutorialDialogCallBack callback){
    	// Null is allowed; touches inside the focus area then return false.
    	this.callback = callback;
    }
    private Rectangle focusRec;
    /**
     * One square and one focus flag per board cell, boardSize × boardSize.
     */
    private Sprite[][] focusSprite;
    private boolean[][] isFocusAvai;
    private Sprite boardSprite;
    private TextureAtlas tutorialAtlas;
    private float focusTopY;
    private TweenManager tweenManager;
    private int boardSize;
    private Sprite contentSprite;
    private Sprite handSprite;
    private BitmapFont textFont;
    private Sprite arrowSprite;
    private Sprite touchSignSprite;
    private boolean isAvailable;
	private int currentState;
	private boolean isTouchSignShow;
	private BitmapFont textFont2;

	/**
	 * text1 and text2 are drawn with textFont, text3 with textFont2; each X/Y is the draw origin,
	 * with Y at the top of the glyphs.
	 */
	private String text1;
	private float text1X;
	private float text1Y;
	private String text2;
	private float text2X;
	private float text2Y;
	private String text3;
	private float text3X;
	private float text3Y;
	private String text4;
}
