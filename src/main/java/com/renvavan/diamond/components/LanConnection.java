/*
 * Runs the LAN matchmaking screen. It finds hosts on the local network, lets the player host or
 * join one, negotiates the match through a confirmation dialog, and hands the open connection to a
 * battle. loadContent queues assets and the dialog; loadComplete then builds the sprites, widgets
 * and local Character, installs the input multiplexer and starts the first search. Discovery runs
 * on a background thread whose filtered result is posted back to the render thread, where the host
 * list and join rows are rebuilt, and process repeats the search every few seconds while not
 * hosting. Network callbacks also post their UI work to the render thread. Once the opponent's
 * Character arrives, process builds the BattleModel, leaves this screen and starts the game.
 */
package com.renvavan.diamond.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.renvavan.diamond.GameCamera;
import com.renvavan.diamond.GameComponent;
import com.renvavan.diamond.GameLoading;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.adapter.DiamondLanManager;
import com.renvavan.diamond.battle.BattleModel;
import com.renvavan.diamond.setting.Setting;
import com.renvavan.diamond.ui.Button;
import com.renvavan.diamond.ui.IButton;
import com.renvavan.diamond.ui.TextDecal;
import com.esotericsoftware.kryonet.ClientWithInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.util.LinkedList;

/**
 * The creating and joining flags, together with whether searchThread is set, decide whether
 * doCreate, doJoin and doSearch start new network work, defer it or return early.
 */
public class LanConnection extends GameComponent {

	private Stage stage;
	private Skin skin;

	private Label status;

	private TextField ipField;
	private Button searchBtn;
	private Button createBtn;

	private List list;
	/**
	 * Used both for discovery and for joining a host; each new search or join replaces it.
	 */
	private DiamondLanManager clientLanManager;
	/**
	 * Assigned only by doCreate, while this player is hosting.
	 */
	private DiamondLanManager serverLanManager;
	/**
	 * Chooses which manager setConnectionCallBack wires, and which BattleModel slot the local
	 * player takes: character2 when true, character1 when false.
	 */
	private boolean isClient = false;
	/**
	 * Advertised as the server info once a match starts, so other players' searches filter this
	 * host out.
	 */
	private final String infoFound = "@f@";
	private final Array<LanItem> items = new Array<LanItem>();
	/**
	 * Set on the render thread by a gotInfo callback; process treats any non-null value as the
	 * signal to start the battle.
	 */
	private com.renvavan.diamond.battle.Character enemy = null;
	private com.renvavan.diamond.battle.Character myChar;
	/**
	 * Set while hosting; it also pauses the periodic search in process.
	 */
	private boolean creating = false;
	private boolean joining = false;
	/**
	 * True after the address field is clicked and false after a list pick; doJoin() then connects
	 * to the typed text or to the selected hostInfo entry.
	 */
	private boolean useTextfield = false;
	private Sprite background;
	private BitmapFont font;
	private Sprite buttonJoinUp;
	private Sprite buttonJoinDown;
	private Sprite textFieldBackground;
	private Sprite seperator1;
	private Sprite seperator2;
	/**
	 * Latest filtered discovery result, holding HostInfo objects; its indices match the List items
	 * set from the same array.
	 */
	private Object[] hostInfo;
	/**
	 * createList rebuilds it with one processor per join button; it is the last processor in
	 * inputMultiplexer.
	 */
	private final InputMultiplexer buttonInputs = new InputMultiplexer();
	private LanDialog lanDialog;
	/**
	 * Seconds between automatic searches; for example, with 60 fps frames searchCount passes 6
	 * after about 361 frames, and doSearch runs again.
	 */
	private final float searchDuration = 6f;
	private float searchCount = 0;
	/**
	 * Requests raised while a search thread runs; the runnable posted at the end of that search
	 * acts on them, either disposing the managers or calling doCreate.
	 */
	private boolean stopSearch = false;
	private boolean prepareCreating = false;
	/**
	 * Non-null from the start of a search until its posted runnable clears it; while it is set,
	 * doJoin does nothing and doCreate and doQuit defer their work.
	 */
	private Thread searchThread;
	private final InputMultiplexer  inputMultiplexer = new InputMultiplexer(); 
	/**
	 * This player's advertised text, name plus level, e.g. "Hero, lv 3"; discovery also uses it to
	 * drop entries matching this player.
	 */
	private final String thisInfo;
	
	
	/**
	 * First processor in inputMultiplexer. Escape or Back leave the screen, A opens a fresh
	 * LanDialog in its no-connection state, and other keys return false so they fall through.
	 * touchDown only logs the converted game coordinate and returns false, so touches still reach
	 * the stage and buttons.
	 */
	class LanInput extends InputAdapter {
		@Override
		public boolean keyDown(int keyCode) {
			boolean processed = true;
			switch(keyCode){
				case Keys.ESCAPE:
				case Keys.BACK: {
					doQuit();
				}
				break;
				case Keys.A:{
					LanDialog dialog = new LanDialog(game, LanConnection.this);
					dialog.setCurrentState(LanDialog.STATE_NO_CONNECTION);
					dialog.execute();
				}
				break;
				default: {
					processed = false;
				}
			}
			return processed;
		}
		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			Vector3 touchPoint = GameCamera.fromWindowToGameCoordinate(camera, screenX, screenY);
			System.out.println("x y "+touchPoint.x+" "+touchPoint.y);
			return false;
		}
	}
	
	public LanConnection(LibgdxGame game) {
		super(game);
		thisInfo = Setting.getName() + ", lv " + Setting.getLv();
	}

	
	/**
	 * Builds a Scene2D window with a status label, address field, scrollable host list and Create,
	 * Search, Join and Quit buttons in a four-column table. The stage uses the game camera, so its
	 * units match the sprite coordinates.
	 */
	private void buildUi() {
		stage = new Stage(new ExtendViewport(camera.viewportWidth, camera.viewportHeight));
		stage.getViewport().setCamera(camera);

		skin = assetManager.get("skin/uiskin.json", Skin.class);

		Window window = new Window("Setting", skin);
		status = new Label("Status", skin);
		
		ipField = new TextField("", skin);
		ipField.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				useTextfield = true;
				super.clicked(event, x, y);
			}
		});
		ipField.setMessageText("Type host ip here to join");
		
		ipField = new TextField("", skin);
		// The filter is set on the font's texture itself, so it applies to all text drawn from
		// that texture.
		ipField.getStyle().fontColor.set(Color.BLACK);
		ipField.getStyle().font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		ipField.setStyle(ipField.getStyle());
		ipField.setColor(Color.BLACK);
		list = new List(skin);
		list.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				useTextfield = false;
				// getSelected is null when nothing is selected, and the field is then emptied;
				// otherwise it shows the selected item's string form.
				String s = list.getSelected() == null ? null : String.valueOf(list.getSelected());
				ipField.setText(s==null?"":s);
				super.clicked(event, x, y);
			}
		});
		
		ScrollPane listPane = new ScrollPane(list, skin);
		listPane.setFlickScroll(false);
		
		final TextButton createButton = new TextButton("Create", skin);
		// A capture listener runs in the capture phase, before listeners on the button's own
		// children.
		createButton.addCaptureListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				doCreate();
				super.clicked(event, x, y);
			}
		});
		final TextButton searchButton = new TextButton("Search", skin);
		searchButton.addCaptureListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				doSearch();
				super.clicked(event, x, y);
			}
		});

		final TextButton joinButton = new TextButton("Join", skin);
		joinButton.addCaptureListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				doJoin();
				super.clicked(event, x, y);
		}
			});
		
		final TextButton quitButton = new TextButton("Quit", skin);
		quitButton.addCaptureListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				doQuit();
				super.clicked(event, x, y);
			}
		});
		
		// Status, field and list each span all four columns of the button row below.
		window.add(status).minWidth(400).colspan(4).expandX();
		window.row();
		window.add(ipField).minWidth(400).colspan(4).expandX();
		window.row();
		window.add(listPane).minWidth(400).minHeight(400).maxHeight(400).colspan(4).expandX();
		window.row();
		window.add(createButton);
		window.add(searchButton);
		window.add(joinButton);
		window.add(quitButton);

		window.pack();
		// Centers the window horizontally on the camera and puts its top edge 100 units below the
		// camera's top.
		window.setPosition(camera.position.x - (window.getWidth()/2)	, camera.getTop() - window.getHeight() - 100);
	}

	/**
	 * Rebuilds one drawable row per discovered host: a description decal plus a join button, each
	 * row 50 units below the last, so the first row sits at y 690 (740 minus 50). Because the
	 * break comes after the add, at most 11 rows are made. Clearing buttonInputs first removes the
	 * old rows' buttons from input.
	 */
	private void createList() {
		if(hostInfo == null)return;
		
		final float firstY = 740;
		float y  = firstY;
		final float padding = 50;
		
		items.clear();
		this.buttonInputs.clear();
		
		int i = 0;
		for (Object object: hostInfo) {
			i++;
			y -= padding;
			
			final ClientWithInfo.HostInfo info = (ClientWithInfo.HostInfo) object;
			
			final LanItem item = new LanItem();
			
			final Button btn = new Button(camera);
			btn.setImage(new Sprite(buttonJoinUp), new Sprite(buttonJoinDown));
			// Worked numbers for the first row: the button's bottom is at 696 and its height is
			// 93*0.4 = 37.2.
			btn.setBound(310, y+6, 80, 93*0.4f);
			btn.update();
			btn.setOnTouchListener(new IButton.onTouchListener() {
				
				@Override
				public void touch() {
					// Each row captures its own HostInfo, so a touch joins that host whatever the
					// list selection is.
					doJoin(info);
				}
			});
			item.joinBtn = btn;
			item.description = new TextDecal(info.info, font);
			item.description.setPosition(90, (y+item.description.getDefaultHeight()+15));
			// Compared by identity with the last hostInfo element, so the final host gets no
			// separator line.
			if(object == hostInfo[hostInfo.length-1]){
				item.seperator = null;
			}else{
				item.seperator = new Sprite(seperator2);
				item.seperator.setBounds((camera.camWidth - 300)/2, y, 300, 2);
			}
			
			items.add(item);
			buttonInputs.addProcessor(btn);
			
			if(i > 10)
				break;
		}
		
	}

	/**
	 * Reuses one LanDialog and adds it to the game only when it is not already in use, so repeated
	 * calls just switch its state. A null targetName keeps the name set earlier.
	 * lanDialog.resetInput runs on every call, including state changes of a dialog that is already
	 * shown.
	 */
	private void showDialog(int state, String targetName){
		if(lanDialog == null) lanDialog = new LanDialog(game, LanConnection.this);
		if(targetName != null) lanDialog.setTargetName(targetName);
		lanDialog.setCurrentState(state);
		
		if(!lanDialog.inUse){
			lanDialog.inUse = true;
			game.addComponent(lanDialog);
		}
		
		lanDialog.resetInput();
	}
	
	/**
	 * Called from the dialog. When hosting, the joining client receives this as serverAcept, which
	 * sends its Character and starts the info exchange that process finishes.
	 */
	public void dialogAgree()
	{
		if(serverLanManager != null) serverLanManager.sendAcept();
		if(clientLanManager != null) clientLanManager.sendAcept();
		
		System.out.println("acept");
	}
	
	/**
	 * Called from the dialog; the other side's client sees it through its serverBusy callback.
	 */
	public void dialogBusy()
	{
		if(serverLanManager != null) serverLanManager.sendBusy();
		if(clientLanManager != null) clientLanManager.sendBusy();
		
	}
	
	/**
	 * Closes the dialog, tears down any session, then restarts discovery. inUse is cleared before
	 * doSearch because doSearch does nothing while the dialog is in use; resetInput then returns
	 * input to this screen.
	 */
	public void dialogTimeOut()
	{
		if(lanDialog.inUse)	game.removeComponent(lanDialog);
		lanDialog.inUse = false;
		items.clear();
		if(clientLanManager != null){
			clientLanManager.dispose();
			clientLanManager = null;
		}
		if(serverLanManager != null){
			serverLanManager.dispose();
			serverLanManager = null;
		}
		joining = false;
		creating = false;
		doSearch();
		resetInput();
	}
	
	/**
	 * Same teardown as dialogTimeOut, but it leaves the dialog registered. Since doSearch returns
	 * early while lanDialog.inUse is true, the search here only runs if the dialog was already
	 * removed.
	 */
	public void dialogCancel()
	{
		
		items.clear();
		if(clientLanManager != null){
			clientLanManager.dispose();
			clientLanManager = null;
		}
		if(serverLanManager != null){
			serverLanManager.dispose();
			serverLanManager = null;
		}
		joining = false;
		creating = false;
		doSearch();
	}
	
	public void dialogQuit()
	{
		doQuit();
	}
	
	public void dialogRefuse()
	{
		if(serverLanManager != null) serverLanManager.sendRefuse();
		if(clientLanManager != null) clientLanManager.sendRefuse();
	}

	@Override
	public void dispose() {
		if(stage != null) stage.dispose();
		
		// Every manager is disposed but the one passed to the battle under "la", which outlives
		// this screen. With no battle started, the active one is disposed too.
		Object handedOn = game.getAttribute(DiamondLanManager.ATT_LAN_MANAGER);
		if(clientLanManager != handedOn && clientLanManager != null){
			clientLanManager.dispose();
			clientLanManager = null;
		}
		if (serverLanManager != handedOn && serverLanManager != null) {
			serverLanManager.dispose();
			serverLanManager = null;
		}
		
		super.dispose();
	}

	/**
	 * Shows the waiting dialog first. While a search thread runs, hosting is only flagged in
	 * prepareCreating, and the posted search result calls doCreate again. Otherwise, unless
	 * already hosting, it disposes both managers, starts a server manager advertising thisInfo and
	 * wires the host callbacks.
	 */
	void doCreate() {
		
		showDialog(LanDialog.STATE_WAITING, null);
		
		if(searchThread != null){
			prepareCreating = true;
		}else{
		
		if(!creating)
		{
			joining = false;
			creating = true;
			
			if(serverLanManager != null) serverLanManager.dispose();
			if(clientLanManager != null) clientLanManager.dispose();
			
			isClient = false;
			serverLanManager = new DiamondLanManager(game, false);
			serverLanManager.setServerInfo(thisInfo);
			setConnectionCallBack();
			status.setText("Host started");
		}
	}}

	/**
	 * Joins either the typed address or the host selected in the list, depending on useTextfield.
	 * Ignored while joining or while a search thread runs. On failure joining is cleared so
	 * another attempt can start; the new client manager is kept either way.
	 */
	void doJoin() {
		
		if(!joining && searchThread == null)
		{
			joining = true;
			creating = false;
			
			if(clientLanManager != null) clientLanManager.dispose();
			if(serverLanManager != null) serverLanManager.dispose();
			
			isClient = true;
			clientLanManager = new DiamondLanManager(game, true);
			
			if(useTextfield){
				String s = ipField.getText();
				Gdx.app.log("LanConnection:join", "Try connecting to "+ ipField.getText());
				try {
					clientLanManager.clientConnect(s);
					// Callbacks are wired only after a successful connect, and they immediately
					// send the invitation.
					setConnectionCallBack();
					status.setText("Joining to " + s);
				} catch (IOException e) {
					status.setText("Joining to " + s + ": fail");
					Gdx.app.log("Client connection", "fail", e);
					joining = false;
				}
			}else{
				
				try {
					// getSelectedIndex is -1 with no selection and hostInfo may still be null, so
					// the broad catch turns both cases into the fail status.
					ClientWithInfo.HostInfo info = (ClientWithInfo.HostInfo) hostInfo[list.getSelectedIndex()];
					clientLanManager.clientConnect(info.address);
					setConnectionCallBack();
					status.setText("Joining to " + info.info);
				} catch (Exception e) {
					status.setText("Joining to selected address: fail");
					joining = false;
				}
			}
		}
		
	}
	
	/**
	 * Join path for the row buttons built in createList; it has the same guards and teardown as
	 * doJoin() but connects straight to the given host.
	 */
	void doJoin(ClientWithInfo.HostInfo info){
		if(!joining && searchThread == null)
		{
			joining = true;
			creating = false;
			
			if(clientLanManager != null) clientLanManager.dispose();
			if(serverLanManager != null) serverLanManager.dispose();
			
			isClient = true;
			clientLanManager = new DiamondLanManager(game, true);
			
			try {
				clientLanManager.clientConnect(info.address);
				setConnectionCallBack();
				status.setText("Joining to " + info.info);
			} catch (Exception e) {
				status.setText("Joining to selected address: fail");
				joining = false;
			}
		}
	}

	/**
	 * With a search running, disposal is left to the posted search result through stopSearch;
	 * otherwise both managers are disposed here. Then the dialog is removed and disposed, this
	 * screen quits, and the menu starts behind a fade.
	 */
	void doQuit() {
		if(searchThread != null){
			stopSearch = true;
		}else{

			if (serverLanManager != null) {
				serverLanManager.dispose();
				serverLanManager = null;
			}
			if (clientLanManager != null) {
				clientLanManager.dispose();
				clientLanManager = null;
			}
			
		}
		
		if(lanDialog.inUse)	{
			game.removeComponent(lanDialog);
			lanDialog.inUse = false;
		}
		lanDialog.dispose();
		quit();
		// Clearing the processor keeps input events away from this screen's handlers once it has
		// quit.
		Gdx.input.setInputProcessor(null);
		new Menu(game).execute();
    	Fade fade = new Fade(game, true);
    	game.addComponent(fade);
	}

	/**
	 * Does nothing while the dialog is shown. Otherwise it drops the rows and any host session,
	 * resets creating and joining, and starts discovery on a daemon thread; if one is already
	 * running, only the status changes.
	 */
	void doSearch() {
		if(!lanDialog.inUse){
			items.clear();
			if (serverLanManager != null) {
				serverLanManager.dispose();
				serverLanManager = null;
			}
			if (clientLanManager != null && searchThread == null) {
				clientLanManager.dispose();
				clientLanManager = null;
			}
			// Any existing host or client session is disposed and replaced with a fresh client
			// manager, so searching always ends hosting; a search still running keeps its manager.
			if(searchThread == null) clientLanManager = new DiamondLanManager(game, true);
			
			joining = false;
			creating = false;
			
			if(searchThread == null)
			{
				status.setText("Search started");
				// The thread keeps the manager assigned just above, which doSearch does not
				// replace while searchThread is non-null.
				final DiamondLanManager searchManager = clientLanManager;
				searchThread = new Thread(){
					@Override
					public void run() {
						
						// discoverHost blocks this background thread, not the render loop.
						final java.util.List<ClientWithInfo.HostInfo> foundHosts = searchManager.discoverHost();
						if(foundHosts != null){
							java.util.List<ClientWithInfo.HostInfo> uniqueHosts = new LinkedList<ClientWithInfo.HostInfo>();
							for(ClientWithInfo.HostInfo host:foundHosts){
								// hosts already in a match advertise infoFound and are skipped
								if(!host.info.equals(infoFound)){
									if(uniqueHosts.size() == 0){
										uniqueHosts.add(host);
									}else{
										// Example: hosts advertising "A, lv 2", "A, lv 2" and "B,
										// lv 5" keep the first and third entries.
										boolean duplicate = false;
										for(ClientWithInfo.HostInfo kept: uniqueHosts){
											// A host is dropped if its info text matches one
											// already kept or matches this player's own name and
											// level. The own-name test only runs once uniqueHosts is
											// non-empty, so the first entry is never compared
											// against thisInfo.
											if((host != kept && host.info.equals(kept.info)) || host.info.equals(thisInfo)){
												duplicate = true;
												break;
											}
										}
										if(!duplicate){
											uniqueHosts.add(host);
										}
									}
								}
							}
							
							// Copied to an array before posting, so the render thread gets its own
							// snapshot of the result.
							final Object[] hosts = uniqueHosts.toArray();
							// Everything below runs on the render thread, where the UI and the
							// other handlers of this screen also run.
							Gdx.app.postRunnable(new Runnable() {
								
								@Override
								public void run() {
									// The thread may still be leaving run() here; join waits for
									// it, and clearing searchThread unblocks doJoin, doCreate and
									// later searches.
									if(searchThread != null){
										try {
											searchThread.interrupt();
											searchThread.join();
											searchThread = null;
										} catch (Exception e) {
											Gdx.app.error("SearchThread", "Stop fail", e);
											searchThread = null;
										}
									}
									
									// A pending create takes priority over stopSearch and over
									// showing the host list.
									if(prepareCreating){
										prepareCreating = false;
										doCreate();
									}else{
									
										if(stopSearch){
											// doQuit has already left the screen, so only the
											// managers are released here.
											if (serverLanManager != null) {
												serverLanManager.dispose();
												serverLanManager = null;
											}
											if (clientLanManager != null) {
												clientLanManager.dispose();
												clientLanManager = null;
											}
										}else{
											// foundHosts is always non-null here, since this runnable is
											// only posted inside the foundHosts != null branch. When
											// discovery returns null, nothing is posted and
											// searchThread stays set, which keeps blocking later
											// searches and joins.
											if(foundHosts != null){
												// hostInfo and the List get the same array, which
												// keeps doJoin's index lookup aligned.
												LanConnection.this.hostInfo = hosts;
												list.setItems(hosts);
												createList();
											}
										}
									}
								}
							});	
						}
								
					}};
					// A daemon thread does not keep the JVM alive if the application exits during
					// discovery.
					searchThread.setDaemon(true);
					searchThread.start();
			}else{
				status.setText("The search is running.");
			}
			
			
		}
	}

	/**
	 * Draws the background, then each host row, then the create button, in one batch; later draws
	 * appear on top.
	 */
	@Override
	public void draw(SpriteBatch spriteBatch) {
		spriteBatch.begin();
		background.draw(spriteBatch);
		for (LanItem item: items) {
			item.draw(spriteBatch);
		}
		createBtn.draw(spriteBatch);
		spriteBatch.end();
	}

	/**
	 * Runs once the assets queued in loadContent are ready. Sprite sizes halve the atlas pixel
	 * sizes; for example, the background is 439.5 by 768 units at x = (camWidth - 439.5)/2.
	 */
	@Override
	public void loadComplete() {
		
		font = assetManager.get("font/perrygot15.fnt", BitmapFont.class);
		font.setColor(167f/255f, 99f/255f, 16f/255f, 1f);
		
		final TextureAtlas atlas = assetManager.get("gfx/chordScreen.pack", TextureAtlas.class);
		background = atlas.createSprite("bg");
		background.setBounds((camera.camWidth - 879f/2f)/2, 0, 879f/2f, 1536f/2f);
		
		textFieldBackground = atlas.createSprite("search_box");
		textFieldBackground.setBounds((camera.camWidth - 300)/2, 705, 300, 72/2f);
		
		seperator1 = atlas.createSprite("tachdoi");
		seperator1.setBounds((camera.camWidth - 300)/2, 695, 300, 3.666f);
		seperator2 = atlas.createSprite("line");
		seperator2.setBounds((camera.camWidth - 300)/2, 695, 300, 3.666f);
		
		buttonJoinUp =  atlas.createSprite("bt_join");
		buttonJoinDown =  atlas.createSprite("bt_join_in");
		final Sprite baseUp = atlas.createSprite("bt");
		final Sprite baseDown = atlas.createSprite("bt_in");
		
		createBtn = new Button(camera);
		createBtn.setImage(baseUp, baseDown);
		createBtn.setBound((camera.camWidth-300)/2, 95, 300, 84/2);
		createBtn.setText("Create");
		createBtn.setFont(font);
		createBtn.setOnTouchListener(new IButton.onTouchListener() {
			@Override
			public void touch() {
				doCreate();
			}
		});
		createBtn.textAlignY = 4;
		createBtn.setColor(218f/255f, 261f/255f, 82f/255f, 1);
		createBtn.update();
		
		buildUi();
		
		// The local Character is built from Setting once here and sent to the opponent during the
		// info exchange.
		com.renvavan.diamond.battle.Character character = new com.renvavan.diamond.battle.Character(Setting.getCharHp(), Setting.getCharMp());
		character.atk1 = Setting.getCharAtk1();
		character.atk2 = Setting.getCharAtk2();
		character.atk3 = Setting.getCharAtk3();
		character.def = Setting.getCharDef();
		character.hp = Setting.getCharHp();
		character.mp = Setting.getCharMp();
		character.lv = Setting.getLv();
		character.name = Setting.getName();
		character.race = Setting.getRace();
		
		myChar = character;
		
		// Order matters: LanInput sees keys first, then the stage, the create button and the join
		// rows, and the multiplexer stops at the first processor that returns true.
		inputMultiplexer.addProcessor(new LanInput());
		inputMultiplexer.addProcessor(this.stage);
		inputMultiplexer.addProcessor(createBtn);
		inputMultiplexer.addProcessor(buttonInputs);
		
		Gdx.input.setInputProcessor(this.inputMultiplexer);
		
		doSearch();
	}

	/**
	 * Only queues loading; the assets are read in loadComplete. The dialog is created here because
	 * doSearch and doQuit read lanDialog.inUse.
	 */
	@Override
	public void loadContent(AssetManager assetManager) {
		camera.toCenter();
		camera.update();
		
		game.updateSpriteBatchProjection();
		assetManager.load("skin/uiskin.json", Skin.class);
		assetManager.load("gfx/chordScreen.pack", TextureAtlas.class);
		assetManager.load("font/perrygot15.fnt", BitmapFont.class);
		
		lanDialog = new LanDialog(game, LanConnection.this);
		lanDialog.loadContent(assetManager);
	}

	/**
	 * Advances the UI and buttons, repeats discovery every searchDuration seconds unless hosting,
	 * and starts the battle once enemy is set.
	 */
	@Override
	public void process(float deltaTime) {
		stage.act(deltaTime);
		
		for (LanItem item: items) {
			item.update(deltaTime);
		}
		
		createBtn.process(deltaTime);
		
		if(!creating){
			
			searchCount += deltaTime;
			if(searchCount > searchDuration){
				searchCount = 0;
				doSearch();
			}
			
		}
		
		// The host is character1 and the client character2 on both machines, so each side puts the
		// received enemy and a new local Character in the slots for its role; a joining player,
		// for example, puts enemy in character1.
		if(enemy != null){
			
			com.renvavan.diamond.battle.Character character1,character2;
			if(isClient){
				character1 = enemy;
				character2 = new com.renvavan.diamond.battle.Character(Setting.getCharHp(), Setting.getCharMp());
				
			}else{
				character2 = enemy;
				character1 = new com.renvavan.diamond.battle.Character(Setting.getCharHp(), Setting.getCharMp());
			}
			
			BattleModel battleModel = new BattleModel(character1, character2);
			// The local slot takes all its stats from Setting; hp and mp were already passed to
			// the constructor.
			if(isClient){
				battleModel.character2.atk1 = Setting.getCharAtk1();
				battleModel.character2.atk2 = Setting.getCharAtk2();
				battleModel.character2.atk3 = Setting.getCharAtk3();
				battleModel.character2.def = Setting.getCharDef();
				battleModel.character2.hp = Setting.getCharHp();
				battleModel.character2.mp = Setting.getCharMp();
				battleModel.character2.lv = Setting.getLv();
				battleModel.character2.name = Setting.getName();
				battleModel.character2.race = Setting.getRace();
			}else{
				battleModel.character1.atk1 = Setting.getCharAtk1();
				battleModel.character1.atk2 = Setting.getCharAtk2();
				battleModel.character1.atk3 = Setting.getCharAtk3();
				battleModel.character1.def = Setting.getCharDef();
				battleModel.character1.hp = Setting.getCharHp();
				battleModel.character1.mp = Setting.getCharMp();
				battleModel.character1.lv = Setting.getLv();
				battleModel.character1.name = Setting.getName();
				battleModel.character1.race = Setting.getRace();
			}
			
			// The dialog and this screen are removed before the Game component starts.
			if(lanDialog.inUse)	{
				game.removeComponent(lanDialog);
				lanDialog.inUse = false;
			}
			lanDialog.dispose();
			quit();

			Setting.isOnlineGame = true;
			Setting.isServer = !isClient;
			Setting.gameType = Setting.GAME_TYPE_LAN;
			Setting.enemyRace = enemy.race;
			
			new Game(game, 7).execute().setLoadingComponent(new GameLoading(game));
			
			Fade fade = new Fade(game, true);
	    	game.addComponent(fade);
	    	// The manager for this role stays open for the battle through this attribute; dispose
	    	// compares against it so that manager is not closed.
	    	game.setAttribute(DiamondLanManager.ATT_LAN_MANAGER, isClient?clientLanManager: serverLanManager);
	    	game.setAttribute(DiamondLanManager.ATT_LAN_MODEL, battleModel);

			// Changing the advertised info to infoFound makes other players' searches skip this
			// host.
			if(serverLanManager != null){
				serverLanManager.setServerInfo(infoFound);
			}
		}
	}

	/**
	 * Reinstalls this screen's multiplexer, e.g. after the dialog has taken input.
	 */
	@Override
	public void resetInput() {
		Gdx.input.setInputProcessor(this.inputMultiplexer);
		super.resetInput();
	}
	
	/**
	 * Recenters the camera and refreshes the batch projection for the new window size.
	 */
	@Override
	public void resize(int width, int height) {
		camera.toCenter();
		camera.update();
		
		game.updateSpriteBatchProjection();
	}

	/**
	 * Wires callbacks for the current role; most of them post their work through
	 * Gdx.app.postRunnable so dialogs and enemy change on the render thread. As a client it then
	 * sends thisInfo as an invitation, which the host's dialog shows in STATE_IS_INVITED, and
	 * shows its own waiting dialog.
	 */
	void setConnectionCallBack()
	{
		if(isClient){
			clientLanManager.setLanConnectionCallBack(new DiamondLanManager.LanConnectionCallBack() {
				
				@Override
				public void serverRefuse() {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							showDialog(LanDialog.STATE_TARGET_REFUSE, null);
						}
					});
				}
				
				@Override
				public void serverCreationFail() {
					
				}
				
				@Override
				public void serverBusy() {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							showDialog(LanDialog.STATE_TARGET_BUSY, null);
						}
					});
				}
				
				@Override
				public void serverAcept() {
					// Sent directly without posting; only the manager is used here.
					clientLanManager.sendInfoToServer(myChar);
					System.out.println("acepted, send info");
				}
				
				@Override
				public void invitationReceive(String hostInfo) {
					
				}
				
				@Override
				public void gotInfo(com.renvavan.diamond.battle.Character character) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							// Client side: the host's Character has arrived, so process starts the
							// battle on the next frame.
							enemy = character;
						}
					});
				}
				
				@Override
				public void clientCancel() {
					
				}
			});
			
			clientLanManager.sendInvitation(thisInfo);
			showDialog(LanDialog.STATE_WAITING, null);
			
		}else{
			serverLanManager.setLanConnectionCallBack(new DiamondLanManager.LanConnectionCallBack() {
				
				@Override
				public void serverRefuse() {
					
				}
				
				@Override
				public void serverCreationFail() {
					showDialog(LanDialog.STATE_NO_CONNECTION, null);
				}
				
				@Override
				public void serverBusy() {
					
				}
				
				@Override
				public void serverAcept() {

					
				}
				
				@Override
				public void invitationReceive(String hostInfo) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							showDialog(LanDialog.STATE_IS_INVITED, hostInfo);
						}
					});
				}
				
				@Override
				public void gotInfo(com.renvavan.diamond.battle.Character character) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							// The host replies with its own Character only after receiving the
							// client's, so both sides end up with enemy set.
							enemy = character;
							serverLanManager.sendInfoToClient(myChar);
						}
					});
				}
				
				@Override
				public void clientCancel() {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							showDialog(LanDialog.STATE_TARGET_CANCEL, null);
						}
					});
				}
			});
		}
	}
	
	/**
	 * One drawable host row built by createList; its separator is null for the final host.
	 */
	static private class LanItem{
		public TextDecal description;
		public Button joinBtn;
		public Sprite seperator;
		
		public void draw(SpriteBatch spriteBatch){
			
			description.draw(spriteBatch);
			joinBtn.draw(spriteBatch);
			if(seperator != null) seperator.draw(spriteBatch);
		}
		
		public void update(float dt){
			joinBtn.process(dt);
		}
	}
}
