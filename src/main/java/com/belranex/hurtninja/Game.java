/*
 * Runs a side-scrolling game with libgdx and Box2D: the player body is pushed right at a speed set
 * by the score, each tap sets its upward velocity, and it must pass through the gap in a recycled
 * pair of static gate bodies while its gun fires pooled bullets and it collects coins. Game state
 * lives in this object's fields and in the static mScreen value, which selects what render updates
 * and draws each frame (0 menu, 1 play, 3 pause, 4 game over). Physics positions are in world
 * units; they are multiplied by mWorldScale and shifted by mScrollOffset to draw on a fixed 480 by
 * 800 pixel camera. Box2D contact callbacks only set flags and codes, and UpdateDeltas acts on
 * them after the step. create must build the world, bodies and asset manager before the first
 * render, and that render blocks until the sprite atlas has loaded.
 */
package com.belranex.hurtninja;

import aurelienribon.bodyeditor.BodyEditorLoader;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver;
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver.Resolution;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.StringBuilder;

import java.util.ArrayList;

/**
 * libgdx calls the ApplicationListener methods and, on the same thread, the InputProcessor methods
 * registered in create, so the input handlers and render share these fields without locking.
 */
public class Game implements ApplicationListener, InputProcessor
{
	static boolean bAdShowing = false;
	public static int iHiScore = 0;

	/**
	 * Screen state read and set by render, the input handlers and UpdateDeltas: 0 main menu, 1
	 * playing, 3 paused with the weapons menu, 4 game over. It stays -1 until create sets it to 0.
	 */
	static int mScreen = -1;
	static int iScore = 0;
	/**
	 * Read at the start of every render; when it is set, that render calls ExitApp, which clears
	 * it again.
	 */
	static boolean bFireExit = false;
	static int mGun = 0;
	/**
	 * Which of the six guns may be used; the index matches mGunName, mGunCost and gunSprite. Only
	 * the first starts unlocked. touchDown sets an entry when coins are spent, and Play and Resume
	 * do nothing while mGun points at a locked entry.
	 */
	static boolean[] mGunUnlocked = {true, false, false, false, false, false};
	/**
	 * Coin balance: raised by 2 per collected coin and by 20 per full coin set, lowered when a gun
	 * is bought. resetPlayer never clears it, so it carries from one game to the next.
	 */
	static int iCoins = 0;
	
	Sprite PanelFadeSprite;
	
	float	coinDx;
	float	aspectRatio;
	TextureAtlas atlas;
	float	coinDy;
	Sprite	bgSprite;
	Sprite	blockSprite;
	Sprite	bulletExplodeSprite;
	Sprite	buttonArrow;
	Sprite	buttonHint;
	Sprite	buttonLeaderboard;
	Sprite	buttonPlayGame;
	Sprite	buttonQuitGame;
	Sprite	buttonResumeGame;
	protected OrthographicCamera camera;
	protected OrthographicCamera camera2;
	float	delta;
	private float	fScreenHeightRatio;
	float	fScreenWidthRatio;

	
	Sprite	floorSprite;
	Sprite	gateSprite;
	
	GL10 gl;
	Sprite	gunFlashSprite;
	float	mChangeGunTimer;
	float	mDelta;
	float 	mFireMissileTimer;
	float	mCoinDistance;
	float	mLowestDistance;
	float	mScoreTimer;
	Body	mWallBody;
	AssetManager manager;
	float physicsTimeLeft;

	Fixture		playerSensorFixture;

	Sprite rateSprite;
	protected Box2DDebugRenderer renderer;

	Body		rockBody;

	Sprite		rockSprite;
	Sprite		shareSprite;
	Sound sndBonus;
	Sound	sndBoxHit;
	Sound	sndButtonDown;
	long	sndBuzzID;
	Sound	sndCoin;
	Sound sndCoinBonus;
	Sound	sndFall;
	Sound	sndFlap;
	Sound	sndGrunt;
	Sound	sndGun1;

	Sound	sndGunLocked;
	Sound	sndHiScore;
	Sound	sndHitGate;
	long	sndID;

	Music	sndMusic;
	Sound	sndNewGun;
	Sound	sndScore;

	Sound	sndSelectGun;
	SpriteBatch spriteBatch;		
	boolean		stepped;
	Sprite		titleSprite;
	protected World world;
	Body	worldBody;
	/**
	 * Virtual screen size in pixels. camera2 uses it directly and touches are unprojected into it,
	 * so the fixed button and text positions line up on any display size.
	 */
	float mScreenWidth = 480;
	float mScreenHeight = 800;
	final int MAXBULLETS = 8;
	/**
	 * Holds only the player body, which createWorld adds, so every mBodyArray.get(0) in this class
	 * is the player.
	 */
	ArrayList<Body> mBodyArray = new ArrayList<Body>();
	ArrayList<Body> mBlockArray = new ArrayList<Body>();
	ArrayList<Body> mRockArray = new ArrayList<Body>();
	ArrayList<Body> mGateArray = new ArrayList<Body>();
	/**
	 * Pool of MAXBULLETS bullet bodies. Its indexes line up with mBulletDelete and mBulletExplode,
	 * and each shot reuses one of these bodies instead of creating a new one.
	 */
	ArrayList<Body> mBulletArray = new ArrayList<Body>();
	/**
	 * Set inside the contact listener, where 3 is the default for any body that is neither rock
	 * nor gate. UpdateDeltas clears it after the step, because bodies cannot be deactivated while
	 * the world is stepping.
	 */
	int[]			mBulletDelete = new int[MAXBULLETS]; // 1 - Rock 2 - Gate 3 - Floor
	/**
	 * Seconds left to draw each bullet's explosion at its last position; set to 0.1 when the
	 * bullet is removed and counted down in UpdateDeltas.
	 */
	float[]			mBulletExplode = new float[MAXBULLETS];
	BitmapFont[] font = new BitmapFont[2];
	/**
	 * Pixels per physics unit: a body at y = 48 is drawn at y = 480, and the 80 pixel rock outline
	 * is attached at 8 units.
	 */
	float	mWorldScale = 10;
	float cameraY = 16;
	float cameraX = 0;
	float cameraZ = 1;
	boolean mDebugRender = false;
	boolean mBackground = true;
	BodyDef levelBodyDef = new BodyDef();
	boolean bSpritesLoaded = false;
	boolean result = false; //for asset manager updates/loading
	int iPlayerFrame = 0;
	float mPlayerSize = 3.5f;
	/**
	 * One gate row: [0] gap centre y in pixels, [2] gate x in scroll pixels (body x times
	 * mWorldScale), [3] 1 once the gate has scored or may not score, [5] set to 1 when the gate is
	 * placed. The gate's two bodies are mGateArray entries i*2 and i*2+1.
	 */
	float[][] gateArray = new float[1][6];
	int		  gateArrayOffset = 0;
	float	iPlayerRotate = 0;

	
	float	dt=0;
	

	// frame-rate independent movement.
	final float mFrameRate15 = 1.f/15.f;
	final float mFrameRate30 = 1.f/30.f;
	float mHitSpeed = 0;
	Vector2 now = new Vector2();
	double distance = 0;
	boolean bExitApp = false;
	boolean bDied = false;
	float mDelta30 = 1f/30f;
	
	private final int MAX_FPS = 30;
	private final int MIN_FPS = 15;
	public final float TIME_STEP = 1f / MAX_FPS;
	private final float MAX_STEPS = 1f + MAX_FPS / MIN_FPS;
	private final float MAX_TIME_PER_FRAME = TIME_STEP * MAX_STEPS;
	private final int VELOCITY_ITERS = 4;
	private final int POSITION_ITERS = 6;


	boolean mAimTool = true;
	
	final String strFloorBody = "floor";
	final String strGateBody = "gate";
	final String strBlockBody = "block";
	final String strPlayerBody = "player";
	final String strBulletBody = "bullet";
	final String strRockBody = "rock";
	/**
	 * Two scratch buffers that each contact callback refills with the user data of both bodies, so
	 * checkCollision can compare names without building new strings.
	 */
	private StringBuilder[] strContacts = { new StringBuilder(50), new StringBuilder(50)};
	int iCount = 0;
	/**
	 * True while play waits for the first tap. resetPlayer(true) and pause set it and a tap on the
	 * play screen clears it. While it is true, UpdateDeltas does not fire, score, place gates or
	 * drive the player, and Sprites shows the hint.
	 */
	boolean mGetReadyCounter = false;
	int iHint = 0;
	Vector3 testPoint = new Vector3();
	int iGunSelect = 0;
	float mPlayOffset = 0;
	float mLeaderboardOffset = 0;
	float mResumeOffset = 0;
	float mQuitOffset = 0;
	float mRateOffset = 0;
	float mShareOffset = 0;
	boolean bSound = true;
	
	// Font Alignment:
	final int ALIGN_LEFT = 0;
	final int ALIGN_RIGHT = 1;
	final int ALIGN_CENTER = 2;
	
	float mScreenFlash = 0; 
	float mScrollTimer = 0;
	private StringBuilder sbTimer = new StringBuilder(20);
	float xGround = 0;
	int		mGateBonus = 10;
	int iBonus = 0;
	/**
	 * Shield seconds left. UpdateDeltas counts it down and sets iBonus back to 0 once it reaches
	 * 0.
	 */
	float mBonusTimer = 0;
	float mMaxSpeed = 0;
	
	String	strSignIn = "SIGN IN";
	String[]	strHints = {	"Get 3 coin bonuses in a row and clear the gate to activate the shield.", 
								"Collect all the coins between the gates to receive a coin bonus.",
								"Shoot the top rock first to avoid being crushed.",
								"Press the back button during the game to change weapons.",
								"You can push the rocks but avoid the red zones."
	};

	Color		BackgroundColor = new Color();

	String strWeaponLocked = "WEAPON LOCKED";
	String strTapAgain = "TAP WEAPON TO UNLOCK IT";
	String strCollectCoins = "YOU NEED MORE COINS"; 
	
	
	String strChooseWeapon = "WEAPON ACTIVE";
	float mWeaponsOffsetY = 150;
	
	float mMenuOffsetY = 300;
	
	Sprite[] playerSprite = new Sprite[5];
	Sprite[] gunSprite = new Sprite[6];
	Sprite[]	coinSprite = new Sprite[8];
	boolean bHitGate = false;
	float mWingsTimer = 0;
	float mGunFlashTimer = 0;
	float	mScrollSpeed = 20;
	/**
	 * render moves it through 0 to 1 each second; text drawn only while it exceeds 0.5 blinks once
	 * per second.
	 */
	float	mTextFlash = 0;
	boolean bExplode = false;
	boolean bShotDelay = false;
	int[] iPlayerFrameArray = {0, 1, 2, 1, 3, 4};
	float	mScrollOffset = 0;
	int		mGateOffset = 0;
	String[] mGunName = {"Face", "Pistol", "Shotgun", "Uzi", "Double Shotgun", "Super Uzi" };
	/**
	 * Coin price for each gun, in mGunName order; index 0 costs nothing and starts unlocked.
	 */
	int[] mGunCost = {0, 100, 250, 500, 2500, 5000};
	/**
	 * Twenty coins in two halves of ten. x is in the same scroll pixels as gateArray plus the
	 * player's 100 pixel screen offset, and y is in screen pixels. z is 0 while a coin can be
	 * collected and 1 while a collected coin rises. A coin with negative x is hidden.
	 */
	Vector3[] coinArray = new Vector3[20];
	float	  mCoinSpinTimer = .05f;
	int		  iCoinFrame = 0;
	int		  iCoinCount = 0;
	int		  iCoinBonus = 0;
	boolean   bCoinBonus = false;
	/**
	 * Gap centre for the next placed gate. The coins laid after a gate drift toward it, and it is
	 * redrawn between 300 and 700 pixels each time a gate is placed.
	 */
	float	  mNextGateY = 350 + (MathUtils.random() * 350);
	private boolean bRockFallSound = false;
	float	mSoundDelta = 1f / 15f;
	boolean bGrunt = false;
	boolean bHitFloorSound = false;
	
	
	/**
	 * Rock size in pixels: rock fixtures load at 80 / 10 = 8 units, and rockSprite is scaled so
	 * its width is 80 pixels.
	 */
	float mRockSize = 80f;
	ActionResolver actionResolver;
	/**
	 * actionResolver may be null; every use in this class checks it first, so the game runs
	 * without those platform calls.
	 */
	public Game(ActionResolver actionResolver)
	{
		this.actionResolver = actionResolver;
	}
	
	/**
	 * Builds everything in a fixed order. Sounds load before the music starts. The world and its
	 * bodies exist before loadManager, whose resetLevel touches the player body. resetPlayer comes
	 * last because it moves the player, gates, rocks and wall. The coin vectors are allocated here
	 * because the array starts out full of nulls.
	 */
	@Override
	public void create() 
	{
		// The back key is caught so that keyDown can use it to pause or to ask before exiting,
		// instead of the platform closing the app.
		Gdx.input.setCatchBackKey(true);
		gl = Gdx.gl10;
		
		// Ratio of virtual to real pixels, e.g. 480 / 720 = 0.667 on a display 720 pixels wide.
		fScreenWidthRatio = mScreenWidth / Gdx.graphics.getWidth();
		fScreenHeightRatio = mScreenHeight / Gdx.graphics.getHeight();
		// The world camera shows 48 by 80 units, the same area as camera2's 480 by 800 pixels
		// divided by mWorldScale.
		camera = new OrthographicCamera(mScreenWidth / mWorldScale, mScreenHeight / mWorldScale);
		camera.position.set(-(mScreenWidth / 2 / mWorldScale), 0, 0);
		camera2 = new OrthographicCamera(mScreenWidth, mScreenHeight);
		
		renderer = new Box2DDebugRenderer();
		LoadSounds();
		if (bSound)
			sndMusic.play();
		sndMusic.setVolume(.5f);
	
		// Gravity pulls down at 9.8 units per second squared. Bodies scale it: the player uses 0.8
		// and the rocks 2.
		world = new World(new Vector2(0, -9.8f), true);
	
		createWorld(world);

		loadBodies();

		createCollisionListener();
	
		loadManager();
		spriteBatch = new SpriteBatch();
	
		Gdx.input.setInputProcessor(this);
		
		if (actionResolver != null)
		{
			actionResolver.loadPreferences();
			iScore = 0;
		}
		
		if (actionResolver != null && GameActivity.mDialog.isShowing())
		{
			actionResolver.dismissDialog();
		}

		mScreen = 0;
		for (int i = 0; i < coinArray.length; i++)
		{
			coinArray[i] = new Vector3();
		}
		resetPlayer(false);
	}

	/**
	 * Clears the score and the sprite flag and queues the atlas, so the next render blocks until
	 * the atlas loads and then rebuilds every sprite and font. It also activates the player body,
	 * which must already exist in mBodyArray.
	 */
	public void resetLevel()
	{
		iScore = 0;
		bSpritesLoaded = false;
		bDied = false;
		manager.load("data/pack", TextureAtlas.class);
		
		mBodyArray.get(0).setActive(true);
	}

	@Override
	public void dispose() 
	{
		// The music is released here, not in ExitApp, because pause() still pauses it after an exit.
		sndMusic.dispose();
	}

	/**
	 * Back or Delete moves between screens. On the menu or game over it asks the resolver to
	 * confirm the exit, or exits at once when there is no resolver. During play it pauses and
	 * shows the banner. On pause it returns to play only if the selected gun is unlocked;
	 * otherwise the key is consumed and nothing changes. Other keys and screens report the event
	 * as unhandled.
	 */
	@Override
	public boolean keyDown(int keycode) {
		
		boolean handled = true;
			
		if(keycode == Keys.BACK || keycode == Keys.DEL)
		{
			if(mScreen == 0 || mScreen == 4)
			{
				if (actionResolver != null)
				{
					actionResolver.showExitAlertBox();
				}
				else
				{
					ExitApp();
				}
			}
			else if(mScreen == 1)
			{
				if (actionResolver != null)
					actionResolver.toggleBannerAd(true);
				mScreen = 3;
			}
			else if(mScreen == 3)
			{
				if (actionResolver != null)
					actionResolver.toggleBannerAd(false);
				if (mGunUnlocked[mGun])
					mScreen = 1;
			}
			else
				handled = false;
		} else {
			handled = false;
		}
		
		return handled;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	/**
	 * Touches are ignored until the sprites exist, because the hit tests read sprite bounds.
	 * Pressing a button only sets its offset to 2, which shifts it on screen and marks it as
	 * pressed; touchUp then performs the action. On the play screen the press is the flap itself.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		boolean handled = true;
		if(!bSpritesLoaded)
			return handled;
		// Unprojecting through camera2 maps the touch into the 480 by 800 virtual space, with y
		// flipped so it grows upward like sprite positions.
		camera2.unproject(testPoint.set(x, y, 0));
		
		if(mScreen != 1 && testPoint.x > shareSprite.getX() && testPoint.x < shareSprite.getX() + shareSprite.getWidth() &&
			testPoint.y > shareSprite.getY() && testPoint.y < shareSprite.getY() + shareSprite.getHeight())
		{
			mShareOffset = 2;
			shareSprite.setColor(.5f,.5f,.5f,1);
			if (bSound)
				sndButtonDown.play();
		}
		
		if(mScreen != 1 && testPoint.x > rateSprite.getX() && testPoint.x < rateSprite.getX() + rateSprite.getWidth() &&
			testPoint.y > rateSprite.getY() && testPoint.y < rateSprite.getY() + rateSprite.getHeight())
		{
			mRateOffset = 2;
			rateSprite.setColor(.5f,.5f,.5f,1);
			if (bSound)
				sndButtonDown.play();
		}
		
		// The weapons strip spans y 180 to 260 on every screen except play. A touch left of x 200
		// steps back, one right of x 280 steps forward, and one between them keeps the current
		// gun; the index is clamped to 0 to 5.
		if(testPoint.y >= mWeaponsOffsetY + 30 && testPoint.y <= mWeaponsOffsetY + 110 && mScreen != 1)
		{
			iGunSelect = mGun;
			if (testPoint.x < mScreenWidth / 2 - 40)
				iGunSelect--;
			
			if (testPoint.x > (mScreenWidth / 2) + 40)
				iGunSelect++;
			
			if (iGunSelect < 0)
				iGunSelect = 0;
			if (iGunSelect > mGunName.length - 1)
				iGunSelect = mGunName.length - 1;
			// new gun
			if (mGun == iGunSelect && iCoins >= mGunCost[iGunSelect] && !mGunUnlocked[iGunSelect])
			{
				sndNewGun.play(.25f);
				sndSelectGun.play();
				mGunUnlocked[iGunSelect] = true;
				iCoins -= mGunCost[iGunSelect];
			}
			
			// Select gun
			if (mGun != iGunSelect)
			{
				if (mGunUnlocked[iGunSelect])
				{
					sndSelectGun.play();
				}
				else
				{
					sndGunLocked.play();
				}
				mGun = iGunSelect;
			}
		}
		
		if(mScreen ==  0 || mScreen ==  4)
		{
			if(testPoint.x > buttonPlayGame.getX() && testPoint.x < buttonPlayGame.getX() + buttonPlayGame.getWidth() &&
				testPoint.y > buttonPlayGame.getY() && testPoint.y < buttonPlayGame.getY() + buttonPlayGame.getHeight())
			{
				mPlayOffset = 2;
				if (bSound)
					sndButtonDown.play();
			}
			if(testPoint.x > buttonLeaderboard.getX() && testPoint.x < buttonLeaderboard.getX() + buttonLeaderboard.getWidth() &&
				testPoint.y > buttonLeaderboard.getY() && testPoint.y < buttonLeaderboard.getY() + buttonLeaderboard.getHeight())
			{
				mLeaderboardOffset = 2;
				if (bSound)
					sndButtonDown.play();
			}
		}
		
		else if(mScreen == 1) // Game
		{
			// The first tap after a reset or pause both clears the get-ready state and flaps,
			// because the test below runs after this line.
			if (mGetReadyCounter)
				mGetReadyCounter = false;
			// No flap once the player reaches y 80 units, the top of the screen, or after death.
			// The flap sets the vertical speed to 12 instead of adding to it, so quick taps do not
			// stack, and it reactivates the body that resetPlayer deactivated.
			if( mBodyArray.get(0).getPosition().y <  mScreenHeight / mWorldScale && !bDied && !mGetReadyCounter)
			{
				if (bSound)
					sndFlap.play(.75f);
				
				mBodyArray.get(0).setActive(true); 
				
				mBodyArray.get(0).setLinearVelocity(0, 12);				
			} 
			
		}
		else if(mScreen ==  3)
		{
			if(testPoint.x > buttonResumeGame.getX() && testPoint.x < buttonResumeGame.getX() + buttonResumeGame.getWidth() &&
					testPoint.y > buttonResumeGame.getY() && testPoint.y < buttonResumeGame.getY() + buttonResumeGame.getHeight())
			{
				mResumeOffset = 2;
				if (bSound)
					sndButtonDown.play();
			}
			if(testPoint.x > buttonQuitGame.getX() && testPoint.x < buttonQuitGame.getX() + buttonQuitGame.getWidth() &&
				testPoint.y > buttonQuitGame.getY() && testPoint.y < buttonQuitGame.getY() + buttonQuitGame.getHeight())
			{
				mQuitOffset = 2;
				if (bSound)
					sndButtonDown.play();
			}
		}
		else
			handled = false;
		
		return handled;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		return false;
	}

	/**
	 * Acts on whichever button was marked as pressed, checked in a fixed order, and ignores where
	 * the finger lifted, so sliding off a button still triggers it. Each branch clears its mark
	 * first.
	 */
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		
		boolean handled = true;
		
		if(mPlayOffset == 2)
		{
			mPlayOffset = 0;
			if (mGunUnlocked[mGun])
			{
				// resetPlayer(true) zeroes the score and sets the get-ready state before play
				// starts.
				resetPlayer(true);
				mScreen = 1;
				if (actionResolver != null)
				{
					actionResolver.toggleBannerAd(false);
				}
			}
		}
		else if(mLeaderboardOffset == 2)
		{
			mLeaderboardOffset = 0;
			if (actionResolver != null)
				actionResolver.showHiScoreTable();
			
		}
		else if(mResumeOffset == 2)
		{
			mResumeOffset = 0; // resume game
			if (mGunUnlocked[mGun])
			mScreen = 1; 
			if (actionResolver != null)
				actionResolver.toggleBannerAd(false);
		}
		else if(mQuitOffset == 2)
		{
			mQuitOffset = 0; // quit game
			// resetPlayer(false) keeps iScore, so the menu can show it as the last score.
			resetPlayer(false);
			mScreen = 0;
		}
		else if(mRateOffset == 2)
		{
			mRateOffset = 0; // rate app
			Gdx.net.openURI("https://market.android.com/details?id=com.belranex.hurtninja");
			rateSprite.setColor(Color.WHITE);
		}
		else if(mShareOffset == 2)
		{
			mShareOffset = 0; // share app
			if (actionResolver != null)
				actionResolver.ShareApp();
			
			shareSprite.setColor(Color.WHITE);
		}
		else
			handled = false;
		
		return handled;
	}

	
	/**
	 * Moves pooled bullets in front of the player and launches them; it never creates bodies.
	 * Shotguns (guns 2 and 4) fire four pellets, half the pool, 2 to 5 units ahead and 0 to 5
	 * units below, with vertical speed between -10 and 10, whether or not those bodies are already
	 * in flight. Single-shot guns (1, 3, 5) take the first inactive bullet and fire it straight
	 * ahead at speed 30; when all eight are in flight, nothing fires. Gun 0 fires nothing.
	 */
	public void FireMissile() // Fire a projectile
	{
		for (int i = 0; i < mBulletArray.size(); i++)
		{
			// Shotgun
			if (mGun == 2 || mGun == 4)
			{
				if (bSound && i == 0)
					sndGun1.play();
				int iCartridge = 0;
				// The double shotgun alternates halves: it uses bullets 4 to 7 while bShotDelay is
				// false and 0 to 3 otherwise, so the second volley leaves the first volley's
				// pellets in flight.
				if (mGun == 4 && !bShotDelay)
				{
					iCartridge = mBulletArray.size() / 2;					
				}
				mBulletArray.get(i + iCartridge).setTransform(mBodyArray.get(0).getPosition().x + 2 + (MathUtils.random() * 3), mBodyArray.get(0).getPosition().y - (MathUtils.random() * 5), 0);
				mBulletArray.get(i + iCartridge).setActive(true);
				mBulletArray.get(i + iCartridge).setLinearVelocity(50.0f, -10 + (MathUtils.random() * 20));
				mBulletArray.get(i + iCartridge).setAngularVelocity(0);
				mGunFlashTimer = .09f;
				// Stops after index 3 (size / 2 - 1), which gives four pellets.
				if (i == mBulletArray.size() / 2 - 1)
					break;
			}
			// Single-shot guns
			if ((mGun == 1 || mGun == 3 || mGun == 5) && !mBulletArray.get(i).isActive())
			{
				mBulletArray.get(i).setTransform(mBodyArray.get(0).getPosition().x + 3, mBodyArray.get(0).getPosition().y - 2.5f, 0);
				mBulletArray.get(i).setActive(true);
				mBulletArray.get(i).setLinearVelocity(30.0f, 0);
				mBulletArray.get(i).setAngularVelocity(0);
				mBulletExplode[i] = 0;
				mGunFlashTimer = .04f;
				if (bSound)
					sndGun1.play();
				break;
			}
		}
	}

	
	/**
	 * Each wheel step moves mGun by one against the wheel direction, clamped to 0 to 5, without
	 * checking whether the gun is locked. It returns false, so the event is not marked as handled.
	 */
	@Override
	public boolean scrolled(int amount) {
		mGun -= amount;
		if(mGun < 0)
			mGun = 0;
		if(mGun > mGunName.length - 1)
			mGun = mGunName.length - 1;
		return false;
	}

	/**
	 * Saves preferences. During play it switches to the pause screen and sets the get-ready state,
	 * so play needs a tap after Resume. The player body is put to sleep, and the flap's
	 * setLinearVelocity wakes it again.
	 */
	@Override
	public void pause() 
	{
		if (actionResolver != null)
			actionResolver.savePreferences();
		
		if(mScreen == 1) // Game
		{
			mScreen = 3;
			mGetReadyCounter = true;
			mBodyArray.get(0).setAwake(false);
		}
		
		if (bSound)
			sndMusic.pause();
	}

	/**
	 * Reloads preferences and restarts the music if sound is on. A paused game stays paused until
	 * the player chooses Resume.
	 */
	@Override
	public void resume() {
		
		if (actionResolver != null)
			actionResolver.loadPreferences();
		
		if (bSound)
			sndMusic.play();
	}

	@Override
	public void resize(int width, int height)
	{
		aspectRatio = (float) width / (float) height;
		fScreenWidthRatio = mScreenWidth / width;
		fScreenHeightRatio = mScreenHeight / height;
		if (fScreenWidthRatio <= fScreenHeightRatio)
			camera = new OrthographicCamera(mScreenWidth / mWorldScale, mScreenHeight / mWorldScale);
		else
			camera = new OrthographicCamera(mScreenWidth / mWorldScale, mScreenHeight/ mWorldScale);
	}

	/**
	 * While the death flash runs the frame clears to white, and Sprites skips the sky so the white
	 * shows; otherwise it clears to a fixed colour.
	 */
	public void ClearScreen()
	{
		if (mScreenFlash > 0)
			gl.glClearColor(1, 1, 1, 1);
		else
			gl.glClearColor(0.23828125f, 0.7265625f, 0.9140625f, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}

	/**
	 * The world camera's centre x is (mScrollOffset + 140) / 10 units. The player's x is
	 * mScrollOffset / 10, so it lands 140 pixels left of centre, at screen x 100, where Sprites
	 * draws it. Example: mScrollOffset 120 gives a centre of 26 units. camera2 stays fixed on the
	 * 480 by 800 virtual screen.
	 */
	public void UpdateCamera()
	{
		camera.position.set((-100 + mScrollOffset + (mScreenWidth / 2)) / mWorldScale, (mScreenHeight / 2) / mWorldScale, 0); // Vector3 containing the center of the viewport
		camera.update();
		camera.apply(gl);
		
		// Center camera
		camera2.position.set(mScreenWidth / 2, mScreenHeight / 2, 0); // Vector3 containing the center of the viewport
		camera2.update();
		camera2.apply(gl);
		
	}

	/**
	 * Draws the scene into the batch that render has already begun. Each body is converted with
	 * screen x = body x * 10 - mScrollOffset + 100 and y = body y * 10. Then it draws the HUD, the
	 * menu overlays and the title for the current screen. Example: a rock at x 30 units with
	 * mScrollOffset 200 is centred at 300 - 200 + 100 = 200 pixels. Shared sprites get their
	 * colour, size and position set before each draw.
	 */
	public void Sprites()
	{
		int i;
		// Blending stays off through the bullets and is turned on before the rocks, coins,
		// explosions, player, text and overlays.
		spriteBatch.disableBlending();
		// Sky
		if (mScreenFlash <= 0)
		{
			bgSprite.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			bgSprite.setColor(BackgroundColor);
			bgSprite.setScale(4);
			// The sky moves down by half the player's height in units; at y 48 units it sits at
			// 376.
			bgSprite.setPosition(180, 400 - (mBodyArray.get(0).getPosition().y / 2));
			bgSprite.draw(spriteBatch);
		}
		
		
		// Bar Blocks
		for (i = 0; i < mGateArray.size(); i++)
		{
			// Bodies whose distance ahead of the scroll point reaches the screen width are
			// skipped.
			if (!mGateArray.get(i).isActive() || (mGateArray.get(i).getPosition().x * mWorldScale) - mScrollOffset >= mScreenWidth)
				continue;
			gateSprite.setRotation(mGateArray.get(i).getAngle() * MathUtils.radiansToDegrees);
			gateSprite.setPosition((mGateArray.get(i).getPosition().x * mWorldScale) - mScrollOffset + 100 - gateSprite.getWidth() / 2,
			mGateArray.get(i).getPosition().y * mWorldScale - gateSprite.getHeight() / 2);
			gateSprite.draw(spriteBatch);
		}

		for (i = 0; i < mBlockArray.size(); i++)
		{
			if (!mBlockArray.get(i).isActive() || (mBlockArray.get(i).getPosition().x * mWorldScale) - mScrollOffset >= mScreenWidth)
				continue;
			blockSprite.setOrigin(blockSprite.getWidth() / 2, blockSprite.getHeight() / 2);
			blockSprite.setRotation(mBlockArray.get(i).getAngle() * MathUtils.radiansToDegrees);
			blockSprite.setPosition((mBlockArray.get(i).getPosition().x * mWorldScale) - mScrollOffset + 100 - blockSprite.getWidth() / 2,
			mBlockArray.get(i).getPosition().y * mWorldScale - blockSprite.getHeight() / 2);
			blockSprite.draw(spriteBatch);
		}

		
		for (i = 0; i < gateArray.length; i++)
		{
			if(gateArray[i][2] > -gateSprite.getWidth())
			{
					gateSprite.setPosition(gateArray[i][2] - gateSprite.getWidth() / 2, gateArray[i][0] + 64);
					gateSprite.draw(spriteBatch);
					gateSprite.setPosition(gateArray[i][2] - gateSprite.getWidth() / 2, gateArray[i][0] - 64 - gateSprite.getHeight());
					gateSprite.draw(spriteBatch);
		
			}
		}
		//Floor
		floorSprite.setPosition(xGround, 0);
		floorSprite.draw(spriteBatch);
		
		// Draw bullets
		for (i = 0; i < mBulletArray.size(); i++)
		{
			if (!mBulletArray.get(i).isAwake())
				continue;
			PanelFadeSprite.setRotation(mBulletArray.get(i).getAngle() * MathUtils.radiansToDegrees);
			PanelFadeSprite.setSize(5, 3);
			PanelFadeSprite.setColor(.25f, .25f, .25f, 1);			
			PanelFadeSprite.setPosition(( mBulletArray.get(i).getPosition().x * mWorldScale) - mScrollOffset + 100 - PanelFadeSprite.getWidth() / 2,
			mBulletArray.get(i).getPosition().y * mWorldScale - PanelFadeSprite.getHeight() / 2);
			PanelFadeSprite.draw(spriteBatch);
		}	
		
		spriteBatch.enableBlending();

		// Draw Rocks
		for (i = 0; i < mRockArray.size(); i++)
		{
			if (!mRockArray.get(i).isActive() || (mRockArray.get(i).getPosition().x * mWorldScale) - mScrollOffset >= mScreenWidth)
				continue;

			rockSprite.setPosition(100 + (mRockArray.get(i).getPosition().x * mWorldScale) - mScrollOffset - rockSprite.getWidth() / 2, 
			mRockArray.get(i).getPosition().y * mWorldScale  - rockSprite.getHeight() / 2);
			rockSprite.setOrigin(rockSprite.getWidth() / 2, rockSprite.getHeight() / 2);
			rockSprite.setRotation(mRockArray.get(i).getAngle() * MathUtils.radiansToDegrees);
			rockSprite.draw(spriteBatch);

		}
		
		// draw Coins
		for (i = 0; i < coinArray.length; i++)
		{
			if (coinArray[i].x < 0)
				continue;
			// Only the scroll is subtracted, because coin x already includes the player's 100
			// pixel screen offset (the pickup test compares it with mScrollOffset + 100).
			coinSprite[iCoinFrame].setPosition(coinArray[i].x - mScrollOffset - coinSprite[iCoinFrame].getWidth() / 2,
			coinArray[i].y - coinSprite[iCoinFrame].getHeight() / 2);
			coinSprite[iCoinFrame].draw(spriteBatch);
		}
		
		// Draw Bullet explosions
		for (i = 0; i < mBulletExplode.length; i++)
		{
			if (mBulletExplode[i] > 0)
			{
				bulletExplodeSprite.setPosition((mBulletArray.get(i).getPosition().x * mWorldScale) - mScrollOffset + 100 - PanelFadeSprite.getWidth() / 2,
				mBulletArray.get(i).getPosition().y * mWorldScale - PanelFadeSprite.getHeight() / 2);
				bulletExplodeSprite.draw(spriteBatch);	
			}
		}	

		// Player
		playerSprite[iPlayerFrameArray[iPlayerFrame]].setColor(Color.WHITE);
		gunSprite[mGun].setColor(Color.WHITE);

		// The shield tints the player green. In its last 3 seconds the tint shows only while
		// mBonusTimer mod 0.5 exceeds 0.25, which makes it blink twice per second.
		if (iBonus == 1 && (mBonusTimer > 3 || (mBonusTimer < 3 && mBonusTimer % .5f > .25f)))
		{
			playerSprite[iPlayerFrameArray[iPlayerFrame]].setColor(.45f,1f,.45f, .5f);
			gunSprite[mGun].setColor(.45f,1f,.45f, .5f);
		}
		if (bDied)
		playerSprite[iPlayerFrameArray[iPlayerFrame]].setColor(1, 1, 1, .75f);
		
		
		playerSprite[iPlayerFrameArray[iPlayerFrame]].setOrigin(playerSprite[iPlayerFrameArray[iPlayerFrame]].getWidth() / 2, playerSprite[iPlayerFrameArray[iPlayerFrame]].getHeight() / 2);
		playerSprite[iPlayerFrameArray[iPlayerFrame]].setPosition(100 - (playerSprite[iPlayerFrameArray[iPlayerFrame]].getWidth() / 2),
		mBodyArray.get(0).getPosition().y * mWorldScale - (playerSprite[iPlayerFrameArray[iPlayerFrame]].getHeight()) / 2);
		playerSprite[iPlayerFrameArray[iPlayerFrame]].draw(spriteBatch);
		// Gun
		if (!bDied)
	{
			if (mGunFlashTimer > 0)
			{
				gunFlashSprite.setPosition(122, mBodyArray.get(0).getPosition().y * mWorldScale - 17);
				gunFlashSprite.draw(spriteBatch);
			}
			if (mGun > 0)
			{
				// The held gun is drawn at two thirds scale and then set back to full scale,
				// because the same sprite is drawn again at full size in the play HUD and the
				// weapons menu.
				gunSprite[mGun].setScale(.66f);
				gunSprite[mGun].setPosition(4 + (130 - gunSprite[mGun].getWidth()), 
				mBodyArray.get(0).getPosition().y * mWorldScale - gunSprite[mGun].getHeight() + 2);
				gunSprite[mGun].draw(spriteBatch);		
				gunSprite[mGun].setScale(1.f);
			}
		}
		gunSprite[mGun].setColor(Color.WHITE);
		// Score

		sbTimer.setLength(0);
		if(mScreen != 0 && mScreen != 4)
			sbTimer.append("Score: ");
		else
			sbTimer.append("Last Score: ");
		
		sbTimer.append(iScore);
		FontKerning(sbTimer, mScreenWidth - 10, mScreenHeight - 10, ALIGN_RIGHT, 0, Color.WHITE, 1.f);	
		
		sbTimer.setLength(0);
		sbTimer.append("Coins: ");
		sbTimer.append(iCoins);
		FontKerning(sbTimer, 10, mScreenHeight - 10, ALIGN_LEFT, 0, Color.YELLOW, 1.f);
		
		sbTimer.setLength(0);
		
		if(mScreen == 0 || mScreen == 4)
		{
			sbTimer.append("Best Score: ");
			sbTimer.append(iHiScore);
			FontKerning(sbTimer, mScreenWidth - 10, mScreenHeight - 35, ALIGN_RIGHT, 0, Color.WHITE, 1.f);
		}
		
		if (mChangeGunTimer > 0 && mTextFlash > .5f)
		{
			sbTimer.setLength(0);
			sbTimer.append("New Gun: ");
			sbTimer.append(mGunName[mGun]);
			FontKerning(sbTimer, mScreenWidth / 2, 400, ALIGN_CENTER, 0, Color.WHITE, 1.f);
		}
		
		if(mScreen == 1)  // Game
		{
			// "High Score" blinks once the current score passes the stored best.
			if(iScore > Game.iHiScore)
			{
				if (mTextFlash > .5f)
				{
					sbTimer.setLength(0);
					sbTimer.append("High Score");
					FontKerning(sbTimer, mScreenWidth - 10, mScreenHeight - 35, ALIGN_RIGHT, 0, Color.RED, .75f);	
				}
			}
			
			
			if (mGetReadyCounter && mScreen != 3)
			{
				buttonHint.setColor(0, 0, 0, .5f);
				buttonHint.setPosition(mScreenWidth / 2 - buttonHint.getWidth() / 2, 200);
				buttonHint.draw(spriteBatch);
				
				sbTimer.setLength(0);
				sbTimer.append("HINT");
				FontKerning(sbTimer, mScreenWidth / 2, 335, ALIGN_CENTER, 1, Color.WHITE, .75f);
			
				sbTimer.setLength(0);
				sbTimer.append(strHints[iHint]);
				FontKerning(sbTimer, 55, 300, ALIGN_LEFT, 0, Color.WHITE, .75f, mScreenWidth - 105);
			
			}

			if (mGetReadyCounter && mTextFlash > .5f && mScreen != 3)
			{
				sbTimer.setLength(0);
				sbTimer.append("Tap Screen to Start");
				FontKerning(sbTimer, mScreenWidth / 2, (200 - 10), ALIGN_CENTER, 0, Color.WHITE, .75f);
			}

			if (mBonusTimer > 0 && mTextFlash > .5f)
			{
				sbTimer.setLength(0);
				sbTimer.append("SHIELD ACTIVE");
				FontKerning(sbTimer, mScreenWidth / 2, (200 - 56), ALIGN_CENTER, 0, Color.GREEN, .75f);
			}
			
			gunSprite[mGun].setRotation(0);
			gunSprite[mGun].setPosition(280 - 72, 40);
			gunSprite[mGun].draw(spriteBatch);
			sbTimer.setLength(0);
			sbTimer.append(mGunName[mGun]);
			FontKerning(sbTimer, mScreenWidth / 2, 40, ALIGN_CENTER, 0, Color.WHITE, 1.f);
		}
		if (mHitSpeed > 200)
			mMaxSpeed = mHitSpeed;
		
		sbTimer.setLength(0);
		sbTimer.append(mMaxSpeed);
		
		if (mScreen != 1)
		{
			PanelFadeSprite.setColor(0, 0, 0, .25f);
			PanelFadeSprite.setRotation(0);
			PanelFadeSprite.setScale(1);
			PanelFadeSprite.setSize(mScreenWidth, 650);
			PanelFadeSprite.setPosition(0, 150);
			PanelFadeSprite.draw(spriteBatch);
		}
		
		// Menu Sprites
		if(mScreen == 0 || mScreen == 4)
		{
			buttonPlayGame.setColor(0, 0, 0, .5f);
			buttonPlayGame.setPosition(120 - buttonPlayGame.getWidth() / 2, mMenuOffsetY);
			buttonPlayGame.draw(spriteBatch);
			if (mGunUnlocked[mGun])
				buttonPlayGame.setColor(1, 1, 1, .75f);
			else
				buttonPlayGame.setColor(.5f, .5f, .5f, .75f);
			buttonPlayGame.setPosition( 118 + mPlayOffset - buttonPlayGame.getWidth() / 2, (mMenuOffsetY + 2) - mPlayOffset);
			buttonPlayGame.draw(spriteBatch);
		


			buttonLeaderboard.setColor(0, 0, 0, .5f);
			buttonLeaderboard.setPosition(360 - buttonLeaderboard.getWidth() / 2, mMenuOffsetY);
			buttonLeaderboard.draw(spriteBatch);
			buttonLeaderboard.setColor(1, 1, 1, .75f);
			buttonLeaderboard.setPosition(358 + mLeaderboardOffset - buttonLeaderboard.getWidth() / 2, (mMenuOffsetY + 2) - mLeaderboardOffset);
			buttonLeaderboard.draw(spriteBatch);
		}
	
		if(mScreen == 3)
		{
			buttonResumeGame.setColor(0, 0, 0, .5f);
			buttonResumeGame.setPosition(120 - buttonResumeGame.getWidth() / 2, mMenuOffsetY );
			buttonResumeGame.draw(spriteBatch);
			if (mGunUnlocked[mGun])
				buttonResumeGame.setColor(1, 1, 1, .75f);
			else
				buttonResumeGame.setColor(.5f, .5f, .5f, .75f);
			buttonResumeGame.setPosition(118 + mResumeOffset - buttonResumeGame.getWidth() / 2, (mMenuOffsetY + 2) - mResumeOffset);
			buttonResumeGame.draw(spriteBatch);
	
			buttonQuitGame.setColor(0, 0, 0, .5f);
			buttonQuitGame.setPosition(360 - buttonQuitGame.getWidth() / 2, mMenuOffsetY);
			buttonQuitGame.draw(spriteBatch);
			buttonQuitGame.setColor(1, 1, 1, .75f);
			buttonQuitGame.setPosition(358 + mQuitOffset - buttonQuitGame.getWidth() / 2, (mMenuOffsetY + 2) - mQuitOffset);
			buttonQuitGame.draw(spriteBatch);
			
		}
		
		// Title
		if (mScreen != 1 || mGetReadyCounter)
		{
			titleSprite.draw(spriteBatch);
			if (!mGetReadyCounter)
			{
				rateSprite.draw(spriteBatch);
				shareSprite.draw(spriteBatch);
			}
		}
	}

	/**
	 * When mDebugRender is set, the batch is ended around the Box2D outline render, which uses the
	 * world camera's matrix, and begun again so that later drawing continues.
	 */
	public void Debug() // Physics objects and other troubleshooting aids
	{
		
		if(mDebugRender)
		{
			spriteBatch.end();
			renderer.render(world, camera.combined);
			spriteBatch.begin();
		}
	}

	/**
	 * Draws the gun selector centred at x 240 above mWeaponsOffsetY. Each arrow is drawn as a dark
	 * copy offset by 2 pixels under a tinted copy, and the right arrow is mirrored with an x scale
	 * of -1. Then it draws the current gun, faded if locked, its name, the locked or active text
	 * and, when locked, its price. The layout matches the touch zones that touchDown tests.
	 */
	public void WeaponsMenu()
	{
		
		buttonHint.setColor(.25f, .25f, 1f, .75f);
		buttonHint.setPosition(mScreenWidth / 2 - buttonHint.getWidth() / 2, mWeaponsOffsetY);
		buttonHint.draw(spriteBatch);
			
		buttonArrow.setColor(0, 0, 0, .5f);
		// The scale is reset here because the previous call left the arrow mirrored.
		buttonArrow.setScale(1, 1);
		buttonArrow.setPosition(120 + 2, mWeaponsOffsetY + 40);
		buttonArrow.draw(spriteBatch);
	
		buttonArrow.setColor(.5f, .5f, 1, 1f);
		buttonArrow.setPosition(320 - 200, mWeaponsOffsetY + 40 + 2);
		buttonArrow.draw(spriteBatch);
		
		buttonArrow.setColor(0, 0, 0, .5f);
		buttonArrow.setScale(-1, 1);
		buttonArrow.setPosition(320 + 2, mWeaponsOffsetY + 40);
		buttonArrow.draw(spriteBatch);
		
		buttonArrow.setColor(.5f, .5f, 1, 1f);
		buttonArrow.setPosition(320, mWeaponsOffsetY + 40 + 2);
		buttonArrow.draw(spriteBatch);
			
		PanelFadeSprite.setRotation(0);
		PanelFadeSprite.setSize(76, 76);
		
		if(!mGunUnlocked[mGun])
		{
			gunSprite[mGun].setColor(1, 1, 1, .25f);

			sbTimer.setLength(0);
			sbTimer.append(strWeaponLocked);
			FontKerning(sbTimer, mScreenWidth / 2, 30 + mWeaponsOffsetY, ALIGN_CENTER, 0, Color.WHITE, 1.f);
			// With enough coins it tells the player to tap again, which matches touchDown's rule
			// that buying takes a tap on the gun already shown.
			if(iCoins >= mGunCost[mGun])
			{
				sbTimer.setLength(0);
				sbTimer.append(strTapAgain);
				FontKerning(sbTimer, mScreenWidth / 2, 200 - 56, ALIGN_CENTER, 0, Color.WHITE, 1.f);
				
			}
			else
			{
				sbTimer.setLength(0);
				sbTimer.append(strCollectCoins);
				FontKerning(sbTimer, mScreenWidth / 2, 200 - 56, ALIGN_CENTER, 0, Color.WHITE, 1.f);
			}
		}
		else
		{
			sbTimer.setLength(0);
			sbTimer.append(strChooseWeapon);
			FontKerning(sbTimer, mScreenWidth / 2, 30 + mWeaponsOffsetY, ALIGN_CENTER, 0, Color.WHITE, 1.f);
		}
		for (int i = 0; i < mGunName.length; i++)
		{
			if (mGun == i)
			{
				PanelFadeSprite.setColor(0, 0, 0, .25f);

				PanelFadeSprite.setPosition(mScreenWidth / 2 - 40, mWeaponsOffsetY + 30);
				if (!mGunUnlocked[i])
					gunSprite[i].setColor(1, 1, 1, .25f);
				else
					gunSprite[i].setColor(1, 1, 1, 1.f);
				gunSprite[i].setPosition(240 - gunSprite[i].getWidth()/ 2, mWeaponsOffsetY + 77 - gunSprite[i].getHeight() / 2);
				gunSprite[i].draw(spriteBatch);
				
				sbTimer.setLength(0);
				sbTimer.append(mGunName[mGun]);
				FontKerning(sbTimer, mScreenWidth / 2, 200 - 64 + mWeaponsOffsetY, ALIGN_CENTER, 0, Color.WHITE, 1.f);
				
				if (!mGunUnlocked[i])
				{
					sbTimer.setLength(0);
					sbTimer.append(mGunCost[i]);
					FontKerning(sbTimer, mScreenWidth / 2, 55 + mWeaponsOffsetY, ALIGN_CENTER, 0, Color.CYAN, 1.f);
				}
			}
		}
	}
	
	/**
	 * Waits out the death flash before drawing the title and a blinking "Game Over"; it returns
	 * false while the flash runs. On screen 4, UpdateDeltas also lowers mScreenFlash, so the 0.2
	 * second flash ends after about 0.1 seconds.
	 */
	public boolean PanelGameOver()
	{
		boolean handled = true;
		
		if (mScreenFlash > 0)
		{
			mScreenFlash -= mDelta;
			handled = false;
		}
		else
		{
			titleSprite.draw(spriteBatch);
			if (mTextFlash > .5f)
			{
				sbTimer.setLength(0);
				sbTimer.append("Game Over");
				FontKerning(sbTimer, mScreenWidth / 2, 500, ALIGN_CENTER, 1, Color.WHITE, 1.f);
			}
		}
		
		return handled;
	}

	public void PanelPause()
	{
		
		if (mTextFlash > .5f)
		{
			sbTimer.setLength(0);
			sbTimer.append("Paused");
			FontKerning(sbTimer, mScreenWidth / 2, 500, ALIGN_CENTER, 1, Color.WHITE, 1.f);		
		}
		
	}
	
	// Font Text Wraping and Positioning
	public void FontKerning(StringBuilder text, float x, float y, int align, int fontsize, Color fontcolor, float fontalpha)
	{
		// This overload wraps at mScreenWidth - 10, which is 470 pixels.
		FontKerning(text, x, y, align, fontsize, fontcolor, fontalpha, mScreenWidth - 10);
	}
	
	public void FontKerning(StringBuilder text, float x, float y, int align, int fontsize, Color fontcolor, float fontalpha, float wrapWidth)
	{
		font[fontsize].setColor(fontcolor.r, fontcolor.g, fontcolor.b, fontalpha);
		if(align == ALIGN_CENTER)
			x -= font[fontsize].getBounds(text).width / 2;
		if(align == ALIGN_RIGHT)
			x -= font[fontsize].getBounds(text).width;
		
		font[fontsize].drawWrapped(spriteBatch, text, x, y, wrapWidth);
	}
	
	/**
	 * Routes texture loads through a resolver that picks among the three listed screen
	 * resolutions, then queues the atlas through resetLevel. render replaces the empty atlas
	 * created here once loading ends.
	 */
	public void loadManager()
	{
		atlas = new TextureAtlas();

	    Resolution[] resolutions = {new Resolution(320, 480, ".320480"),
		        new Resolution(480, 800, ".480800"),
		        new Resolution(480, 854, ".480854")};

	    ResolutionFileResolver resolver = new ResolutionFileResolver(new InternalFileHandleResolver(), resolutions);
		manager = new AssetManager();
		manager.setLoader(Texture.class, new TextureLoader(resolver));
		resetLevel();
	}

	// Get Textures and Sprites from Texture Atlas
	public void loadSprites()
	{
		// Needs the loaded atlas from render. Each createSprite call returns its own sprite, so
		// setting one sprite's colour or size leaves the others unchanged. Guns 4 and 5 reuse the
		// regions of guns 2 and 3.
		bgSprite = atlas.createSprite("bg");
		bgSprite.setPosition(0, 150);
	
		titleSprite = atlas.createSprite("title2");
		titleSprite.setPosition(mScreenWidth / 2 - titleSprite.getWidth() / 2, 575);
		
		rateSprite = atlas.createSprite("rate");
		rateSprite.setPosition(mScreenWidth * .66f - rateSprite.getWidth() / 2, 500);
		shareSprite = atlas.createSprite("share");
		shareSprite.setPosition(mScreenWidth * .33f - shareSprite.getWidth() / 2, 500);
		
		floorSprite = atlas.createSprite("ground");
		gunSprite[0] = atlas.createSprite("bird1");
		gunSprite[1] = atlas.createSprite("gun1");
		gunSprite[2] = atlas.createSprite("gun2");
		gunSprite[3] = atlas.createSprite("gun3");
		gunSprite[4] = atlas.createSprite("gun2");
		gunSprite[5] = atlas.createSprite("gun3");
		bulletExplodeSprite = atlas.createSprite("bullet-explode");
		PanelFadeSprite = atlas.createSprite("panel-fade");
		PanelFadeSprite.setSize(2, 2);
		PanelFadeSprite.setColor(1, 1, 1, .5f);
		// Player frames come from regions numbered 1 to 5, and coin frames from regions numbered 0
		// to 7.
		for (int i = 0; i < playerSprite.length; i++)
		{
			playerSprite[i] = atlas.createSprite("bird" + (i + 1));
		}
		
		
		for (int i = 0; i < coinSprite.length; i++)
		{
			coinSprite[i] = atlas.createSprite("coin" + (i));
		}

		gateSprite = atlas.createSprite("chain");
			blockSprite = atlas.createSprite("block1");
		blockSprite.setSize(40.2f, 40.2f);
		buttonPlayGame = atlas.createSprite("btn-play-game");
		buttonResumeGame = atlas.createSprite("btn-resume-game");
		buttonQuitGame = atlas.createSprite("btn-quit-game");
		buttonLeaderboard = atlas.createSprite("btn-leaderboard");
		buttonHint = atlas.createSprite("btn-hint");
		buttonArrow = atlas.createSprite("btn-arrow");
		gunFlashSprite = atlas.createSprite("gun-flash");
		rockSprite = atlas.createSprite("rock2");
		rockSprite.setScale(mRockSize / rockSprite.getWidth());
	
		// The fonts come from atlas regions, so they can only be built here. bSpritesLoaded is set
		// last, so render and touchDown see every sprite ready.
		LoadFont();
        bSpritesLoaded = true;
		
	}
	
	/**
	 * Loads the looping music and each sound effect from internal files; ExitApp disposes the
	 * effects.
	 */
	public void LoadSounds()
	{

		sndMusic = Gdx.audio.newMusic(Gdx.files.internal("data/snd-music.ogg"));
		sndMusic.setLooping(true);
		sndScore = Gdx.audio.newSound(Gdx.files.internal("data/snd-gate.ogg"));
		sndHiScore = Gdx.audio.newSound(Gdx.files.internal("data/snd-score.ogg"));
		sndHitGate = Gdx.audio.newSound(Gdx.files.internal("data/snd-hit-gate.ogg"));
		sndFall = Gdx.audio.newSound(Gdx.files.internal("data/snd-fall.ogg"));
		sndFlap = Gdx.audio.newSound(Gdx.files.internal("data/snd-flap.ogg"));
		sndBoxHit = Gdx.audio.newSound(Gdx.files.internal("data/snd-box-hit.ogg"));
		sndGun1 = Gdx.audio.newSound(Gdx.files.internal("data/snd-gun1.ogg"));
		sndNewGun = Gdx.audio.newSound(Gdx.files.internal("data/snd-new-gun.ogg"));
		sndSelectGun = Gdx.audio.newSound(Gdx.files.internal("data/snd-select-gun.ogg"));
		sndGunLocked = Gdx.audio.newSound(Gdx.files.internal("data/snd-gun-locked.ogg"));
		sndButtonDown = Gdx.audio.newSound(Gdx.files.internal("data/snd-btn-down.ogg"));
		sndGrunt = Gdx.audio.newSound(Gdx.files.internal("data/snd-grunt.ogg"));
		sndCoin = Gdx.audio.newSound(Gdx.files.internal("data/snd-coin.ogg"));
		sndCoinBonus = Gdx.audio.newSound(Gdx.files.internal("data/snd-coin-bonus.ogg"));
		sndBonus = Gdx.audio.newSound(Gdx.files.internal("data/snd-bonus.ogg"));
		
	}
	
	public void LoadFont()
	{
		font[0] = new BitmapFont(Gdx.files.internal("data/16.fnt"), atlas.findRegion("16"), false); // small
		font[1] = new BitmapFont(Gdx.files.internal("data/24.fnt"), atlas.findRegion("24"), false); // big
		font[0].getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		font[1].getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	}
	
	public void UpdatePhysics()
	{	
	}
	
	/**
	 * Box2D calls these methods during world.step, when bodies cannot be changed, so beginContact
	 * only records outcomes. It sets bHitGate when a living, unshielded player touches a gate or
	 * the floor, and stores a removal code in mBulletDelete for a bullet touching anything;
	 * UpdateDeltas acts on both after the step. postSolve plays the rock and floor grunts at most
	 * once each until they are re-armed, and flags hard rock landings.
	 */
	private void createCollisionListener()
	{
		world.setContactListener(new ContactListener() {
			@Override
			public void beginContact(Contact contact) {
				strContacts[0].setLength(0);
				strContacts[1].setLength(0);
				strContacts[0].append(contact.getFixtureA().getBody().getUserData());
				strContacts[1].append(contact.getFixtureB().getBody().getUserData());
				
				if(checkCollision(strGateBody) && checkCollision(strPlayerBody) && !bDied && iBonus != 1)
				{
					bHitGate = true;
				}
				
				if(checkCollision(strFloorBody) && checkCollision(strPlayerBody) && !bDied && iBonus != 1)
				{
					bHitGate = true;
				}
				// Only the first matching bullet gets a code. The code starts at 3, becomes 1 for
				// a rock and 2 for a gate, and the gate wins when both names match.
				for (int i = 0; i < mBulletArray.size(); i++)
				{
					if (contact.getFixtureA().getBody() == mBulletArray.get(i)  || contact.getFixtureB().getBody() == mBulletArray.get(i))
					{
						mBulletDelete[i] = 3;
						if (checkCollision(strRockBody))
							mBulletDelete[i] = 1;
						if (checkCollision(strGateBody))
							mBulletDelete[i] = 2;
						break;
					}
				}
			}
			
			@Override
			public void endContact(Contact contact) {
			}
			
			@Override
			public void preSolve(Contact contact, Manifold oldManifold) {
			}
			
			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {
				// post solve code
				strContacts[0].setLength(0);
				strContacts[1].setLength(0);
				strContacts[0].append(contact.getFixtureA().getBody().getUserData());
				strContacts[1].append(contact.getFixtureB().getBody().getUserData());
				if(checkCollision(strRockBody) && checkCollision(strPlayerBody) && !bGrunt)
				{
					bGrunt = true;
					sndGrunt.play();
				}
				
				if(checkCollision(strFloorBody) && checkCollision(strPlayerBody) && !bHitFloorSound)
				{
					bHitFloorSound = true;
					sndGrunt.play(1, .9f + MathUtils.random() * .2f, 1);	
				}
			
				// A rock hitting the floor with a normal impulse above 200 only sets a flag.
				// UpdateDeltas plays the sound and clears the flag, so several hits in one step
				// make one sound.
				if (checkCollision(strRockBody) &&	checkCollision(strFloorBody) && impulse.getNormalImpulses()[0] > 200)
				{
					bRockFallSound = true;
				}
			}
		});
	}
	
	public boolean checkCollision(String strBodyText)
	{
		// Matches by prefix, so "gate" also matches bodies tagged "gate0" and "gate1", and
		// "bullet" matches "bullet0" to "bullet7". It returns true if either contact name starts
		// with strBodyText. Both strContacts entries must be refilled from the current contact
		// before any call.
		if(strContacts[0].length == 0)
			return false;
	
		iCount = 0;
		for(int i = 0; i < strBodyText.length(); i++)
		{
			if(strContacts[0].charAt(i) == strBodyText.charAt(i))
				iCount++; 
			else
				break;
		}
	
		if(iCount == strBodyText.length())
			return true;
	
		iCount = 0;
		for(int i = 0; i < strBodyText.length(); i++)
		{
			if(strContacts[1].charAt(i) == strBodyText.charAt(i))
				iCount++;
			else
				break;
	
		}
		
		return iCount == strBodyText.length();
	}
	
	/**
	 * Puts the player back at (12, 48) units and leaves it inactive, so gravity does not pull it
	 * before the first flap. It deactivates every gate, block and rock body and picks a new hint
	 * and a random pale sky tint with each channel between 0.5 and 1. fullreset also zeroes the
	 * score and sets the get-ready state. The coin bonus streak and the grunt flags start over.
	 */
	public void resetPlayer(boolean fullreset)
	{
		if(fullreset)
		{
			iScore = 0;
			mGetReadyCounter = true;
	
		}
		iHint = (int)(MathUtils.random() * strHints.length);
		
		bCoinBonus = false;
		iCoinBonus = 0;
		bGrunt = false;
		bHitFloorSound = false;
		mBodyArray.get(0).setTransform(12, 48, 0);
		mBodyArray.get(0).setAngularVelocity(0);
		mBodyArray.get(0).setLinearVelocity(0, 0);
		mBodyArray.get(0).setActive(false);
		BackgroundColor.r = MathUtils.random(.5f) + .5f;
		BackgroundColor.g = MathUtils.random(.5f) + .5f;
		BackgroundColor.b = MathUtils.random(.5f) + .5f;
		// mScrollOffset follows the player's x, here 12 * 10 = 120 pixels.
		mScrollOffset = (mBodyArray.get(0).getPosition().x * mWorldScale);
		
		for (int i = 0; i < mGateArray.size(); i++)
			mGateArray.get(i).setActive(false);

		for (int i = 0; i < mBlockArray.size(); i++)
			mBlockArray.get(i).setActive(false);

		for (int i = 0; i < mRockArray.size(); i++)
			mRockArray.get(i).setActive(false);
		
		// The gate is parked far behind, at x -950 with a gap y between -850 and -500, and [3] = 1
		// so it cannot score. Since -950 is below 120 - 132, the first frame of play moves it to
		// mScrollOffset + 512.
		for (int i = 0; i < gateArray.length; i++)
		{
			gateArray[i][0] = -850 + (MathUtils.random() * 350); // gate slider Y
			gateArray[i][1] = 0;
			gateArray[i][2] = -950 + (i * 400);
			gateArray[i][3] = 1;
		}
		// The wall body goes to gate x / 10 + 48 units, here -95 + 48 = -47, and its edge lies 24
		// units to the right of that.
		mWallBody.setTransform(((gateArray[0][2] / mWorldScale) + 48), 0, 0);
		gateArrayOffset = 0;
		mChangeGunTimer = 0;
		iPlayerFrame = 0;
		bDied = false;
	}
	
	/**
	 * Creates four dynamic rocks from the body editor's "rock" outline, scaled to mRockSize /
	 * mWorldScale = 8 units, with doubled gravity, angular damping 0.3 and linear damping 0.5. One
	 * BodyDef and one FixtureDef serve all four, since Box2D copies them when it creates each
	 * body. resetPlayer deactivates the rocks until a gate places a pair.
	 */
	private void loadBodies () {
		// OPTIONAL: these can be automatically set during the attaching of the fixture later
		
		BodyEditorLoader loader = new BodyEditorLoader(Gdx.files.internal("bodies/bodies.json"));
		BodyDef bd = new BodyDef();
		bd.type = BodyType.DynamicBody;
		FixtureDef fd = new FixtureDef();
		//density = weight of objects
		fd.density = 0.12f;
		fd.friction = 1f;
		fd.restitution = 0.0f;

		bd.gravityScale = 2;
		
		for (int i = 0; i < 4; i++)
		{
			rockBody = world.createBody(bd);
			rockBody.setUserData(strRockBody);
			rockBody.setAngularDamping(.3f);
			rockBody.setLinearDamping(.5f);
			mRockArray.add(rockBody);
			loader.attachFixture(rockBody, "rock", fd, mRockSize / mWorldScale);
			rockBody.setTransform(20 + i * 10, 30, MathUtils.random() * 360);
		}
	}
	
	/**
	 * Caps mDelta at 1/60 second, so a slow frame moves timers and physics as if only 1/60 second
	 * had passed. It moves mTextFlash through 0 to 1, handles exit, makes sure the atlas and
	 * sprites are loaded, then updates and draws the current screen inside one batch begin and
	 * end.
	 */
	@Override
	public void render()
	{
		mDelta = Math.min(1.f/60.f, Gdx.app.getGraphics().getDeltaTime());
		mTextFlash += mDelta;
		mTextFlash = mTextFlash % 1.f;

		UpdateCamera();
		ClearScreen();

		if(bFireExit)
			ExitApp();

		// ExitApp has already disposed the world, batch and atlas, so nothing below may run.
		if(bExitApp)
			return;
		
		// First load Main Sprite sheet
		if(!bSpritesLoaded)
        {
			// Loads synchronously by calling update until the atlas is ready. This blocks the
			// frame, but every sprite exists before any draw.
			while (!manager.isLoaded("data/pack"))
					result = manager.update();

			atlas = manager.get("data/pack", TextureAtlas.class);
			loadSprites();
        }
		// Sprites are drawn with camera2's pixel projection; the world camera is used by the debug
		// renderer.
		spriteBatch.getProjectionMatrix().set(camera2.combined);
		camera2.apply(gl);
		camera.apply(gl);
		spriteBatch.begin();

		// Draw scene; each check sees any screen change made by the one before
		if(mScreen == 0)
		{
			UpdateDeltas();
			UpdatePhysics();
			Sprites();
			WeaponsMenu();
			Debug();
		}
		// When UpdateDeltas moves play to game over, the screen 4 block below runs in the same
		// frame and steps the world a second time.
		if(mScreen == 1)
        {
				UpdateDeltas();
				UpdatePhysics();
				Sprites();
				Debug();
        }
        if(mScreen == 2)
			{
				UpdatePhysics();
				Sprites();
			}
		// The pause screen skips UpdateDeltas, so physics and timers stand still.
		if(mScreen == 3)
			{
				Sprites();
				PanelPause();
				WeaponsMenu();
			}
		if(mScreen == 4)
		{
			UpdatePhysics();
			UpdateDeltas();
			Sprites();
			PanelGameOver();
			WeaponsMenu();
			Debug();
		}
		spriteBatch.end();
	} // end Render Method

	boolean fixedStep(float delta)
	{
		physicsTimeLeft += delta;
		if(physicsTimeLeft > MAX_TIME_PER_FRAME) physicsTimeLeft = MAX_TIME_PER_FRAME;
		boolean stepped = false;
		while(physicsTimeLeft >= TIME_STEP)
		{
			world.step(TIME_STEP, VELOCITY_ITERS, POSITION_ITERS);
			physicsTimeLeft -= TIME_STEP;
			stepped = true;
		}
		return stepped;
	}
	
	/**
	 * Builds the static floor and wall, the player, the bullet pool and two gate bodies. The floor
	 * edge lies at y 15 units (150 pixels) and runs from x 0 to a million units. The defs and
	 * shapes are reused because Box2D copies them into each body and fixture, so later changes to
	 * bd1, fd1 or a shape leave earlier bodies as they were. For the same reason the shapes can be
	 * disposed once the fixtures exist.
	 */
	public void createWorld(World world)
	{
		// Create 'world' (infinite floor)
		BodyDef bd = new BodyDef();
		Body ground = world.createBody(bd);
		ground.setUserData(strFloorBody);
		EdgeShape staticShape = new EdgeShape();
		staticShape.set(new Vector2(0, 150 / mWorldScale), new Vector2(1000 * 1000, 150 / mWorldScale));
		FixtureDef fd = new FixtureDef();
		fd.shape = staticShape;
		fd.friction = 1;
		ground.createFixture(fd);
		
		// Create wall1
		mWallBody = world.createBody(bd);
		mWallBody.setUserData("Wall");
		// The wall's vertical edge sits 24 units right of the body origin and spans the full 80
		// unit height. Its user data "Wall" matches none of the names passed to checkCollision, so
		// touching it does not kill the player.
		staticShape.set(new Vector2(24, 0), new Vector2(24, mScreenHeight / mWorldScale));
		mWallBody.createFixture(fd);

		//Player Circle Shape
		FixtureDef fd1 = new FixtureDef();
		CircleShape shape = new CircleShape();
		// The player's radius is mPlayerSize / 2 = 1.75 units, or 17.5 pixels.
		shape.setRadius(mPlayerSize / 2);
		fd1.shape = shape;
		fd1.friction = 10.0f;
		fd1.restitution = 0.2f;
		fd1.density = 0.1f;
		BodyDef bd1 = new BodyDef();
		bd1.type = BodyDef.BodyType.DynamicBody;
		bd1.angularDamping = 5.0f;
		bd1.linearDamping = 0.0f;
		Body playerBody = world.createBody(bd1);
		playerBody.setBullet(false);
		playerBody.setUserData(strPlayerBody);
		mBodyArray.add(playerBody);
		//And attach a fixture to the player body with the applicable density, friction and restitution:
		playerSensorFixture = playerBody.createFixture(fd1);
	

		mBodyArray.get(0).setGravityScale(.8f);
		
		// Bullet
		bd1.gravityScale = .15f;
		fd1.density = 5f;
		shape.setRadius(4f / mWorldScale);
		for (int i = 0; i < MAXBULLETS; i++)
		{
			playerBody = world.createBody(bd1);
			playerBody.setUserData(strBulletBody + i);
			mBulletArray.add(playerBody);
			playerBody.createFixture(fd1);
			playerBody.setActive(false);
		}

		shape.dispose();
		
		PolygonShape p = new PolygonShape();
		fd1.shape = p;
		BodyDef bdBlock = new BodyDef();
		bdBlock.type = BodyDef.BodyType.DynamicBody;
		Body workBody = world.createBody(bdBlock);

		bdBlock.gravityScale = 2; // normal = 1.0f? default
		bdBlock.angularDamping = 0f;
		bd1.angularDamping = 0f;

		p.setAsBox(20 / mWorldScale, 20 / mWorldScale);
		fd1.friction = 0.05f;
		fd1.density = 0.2f;
		fd1.restitution = 0.2f;
		// Add blocks
		for (int c = 0; c < 0; c++)
		{
			workBody = world.createBody(bdBlock);
			workBody.setUserData(strBlockBody + c);
			mBlockArray.add(workBody);
			workBody.createFixture(fd1);
			workBody.setActive(false);
		}

		// Add Slider Blocks
		bdBlock.type = BodyType.StaticBody;
		// Gate boxes are 6.4 by 51.2 units (64 by 512 pixels), static, named gate0 and gate1, and
		// inactive until a gate is placed.
		p.setAsBox(32 / mWorldScale, 256 / mWorldScale);
		fd1.restitution = 0.2f;
		fd1.friction = 0.5f;
		for (int c = 0; c < 2; c++)
		{
			workBody = world.createBody(bdBlock);
			workBody.setUserData(strGateBody + c);
			mGateArray.add(workBody);
			workBody.createFixture(fd1);
			workBody.setActive(false);
		}
		p.dispose();
	}

	/**
	 * Advances one frame on the screens that call it. It steps physics, counts down timers and
	 * removes a flagged bullet. Then it either finishes a death (best score and screen 4) or,
	 * during play, animates, fires, moves the gate, collects coins, applies a hit and scores
	 * passed gates. The player's horizontal speed is set last.
	 */
	public void UpdateDeltas()
	{
		// The world runs at four times real time, 4/60 second per step at the 1/60 cap, with 4
		// velocity and 4 position iterations. The contact callbacks fire inside this call.
		world.step(mDelta * 4, 4, 4);

		mSoundDelta += mDelta;
		if (!(mSoundDelta < 1f/60f))
		{
			mSoundDelta = 0;
		}
		mHitSpeed = 0;
		if (bSound && bRockFallSound)
		{
			sndHitGate.play(.25f, .75f, 1);
			bRockFallSound = false;
		}
		
		// Scroll Speed determined by Score
		mScrollSpeed = 50;
		if (iScore < 40)
			mScrollSpeed = 45;
		if (iScore < 30)
			mScrollSpeed = 40;
		if (iScore < 20)
			mScrollSpeed = 35;
		if (iScore < 10)
			mScrollSpeed = 30;
		
		if (mScreenFlash > 0)
			mScreenFlash -= mDelta;
		if (mGunFlashTimer > 0)
			mGunFlashTimer -= mDelta;
		
		// The coin frame advances every 0.05 seconds, so the eight frames make one spin every 0.4
		// seconds.
		if (mCoinSpinTimer > 0)
		{
			mCoinSpinTimer -= mDelta;
			if (mCoinSpinTimer <= 0)
			{
				iCoinFrame++;
				if (iCoinFrame >= coinSprite.length)
					iCoinFrame = 0;
				mCoinSpinTimer = .05f;
			}
		}
		
		for (int i = 0; i < mBulletExplode.length; i++)
		{
			if (mBulletExplode[i] > 0)
				mBulletExplode[i] -= mDelta;
		}
		// Shield Timer
		if (mBonusTimer > 0)
			mBonusTimer -= mDelta;
		else
			iBonus = 0;
		// The scroll point follows the player every frame; body drawing, gate moves and coin
		// pickup are all measured against it.
		mScrollOffset = mBodyArray.get(0).getPosition().x * mWorldScale;
		
		if (iPlayerRotate > 0)
			iPlayerRotate = 0;
		if (iPlayerRotate < 0)
			iPlayerRotate = 0;
		// Check for deleting bullets
		for (int i = 0; i < mBulletArray.size(); i++)
		{
			// Only one flagged bullet is removed per frame because of the break; the others keep
			// their codes for later frames. Code 1 plays the hit sound at lower pitch, code 2 at
			// normal pitch, and code 3 plays nothing.
			if (mBulletDelete[i] > 0)
			{
				// Delete mBulletArray
				mBulletArray.get(i).setActive(false);
				mBulletArray.get(i).setAwake(false);
				if (bSound && mBulletDelete[i] == 1)
					sndHitGate.play(.33f, .75f, 1);
				if (bSound && mBulletDelete[i] == 2)
					sndHitGate.play(.33f);
				mBulletDelete[i] = 0;
				mBulletExplode[i] = 0.1f;
				break;
			}
		}
		xGround = -(mScrollOffset % 64);

		if (bDied)
		{
			if (mBodyArray.get(0).isAwake())
			{
				if (mBodyArray.get(0).getPosition().y < mPlayerSize + 1 && !bExplode) // Hits the ground
				{
					bExplode = true;
					iPlayerFrame = 5;
				}
			}
			// Runs on the frame after the hit. A new best score is stored and submitted, then the
			// game-over screen takes over. Example: with a best of 12 and a score of 15, the best
			// becomes 15.
			if (bDied && mScreen != 4)
			{
				if (iScore > Game.iHiScore)
				{
					Game.iHiScore = iScore;
					if( actionResolver != null )
						actionResolver.submitHiScore();
				}
				mScreen = 4;
			}

		}
		else
		{
			if (mChangeGunTimer > 0)
				mChangeGunTimer -= mDelta;
			if(mWingsTimer > 0)
				mWingsTimer -= mDelta;
			if (mWingsTimer <= 0)
			{
				mWingsTimer = .1f;
				// The flap animation cycles frames 0 to 3. Frame 4 is set while mScoreTimer runs,
				// and 5 on death. iPlayerFrameArray maps these six frames onto five sprites.
				iPlayerFrame = (iPlayerFrame + 1) % 4;
			}

			// Everything below runs only during active play, after the first tap.
			if(mScreen == 1 && !mGetReadyCounter)
			{
	
				if (mFireMissileTimer >= 0)
					mFireMissileTimer -= mDelta;
				// When the countdown drops below zero the gun fires and the delay is reloaded:
				// pistol 0.75 s, shotgun 1 s, uzi 0.2 s, super uzi 0.1 s. The double shotgun
				// alternates a gap of 0.1 to 0.25 s with 0.6 s. Gun 0 sets no delay, so its timer
				// stays negative.
				if (mFireMissileTimer < 0)
				{
					FireMissile();
					if (mGun == 1) // pistol
						mFireMissileTimer = .75f;
					if (mGun == 2) // Shotgun
						mFireMissileTimer = 1.f;
					if (mGun == 3) // Uzi
						mFireMissileTimer = .20f;
					if (mGun == 4) // Double Shotgun
					{
						if (bShotDelay)
							mFireMissileTimer = .6f;
						else
							mFireMissileTimer = .1f + MathUtils.random() * .15f;
						bShotDelay = !bShotDelay;
					}
					if (mGun == 5) // Super Uzi
						mFireMissileTimer = .1f;
				}
				
				if(mScoreTimer > 0)					
				{
					mScoreTimer -= mDelta;
					iPlayerFrame = 4;
				}
				
				for (int i = 0; i < mBlockArray.size(); i++)
				{
					if(mBlockArray.get(i).getPosition().x * mWorldScale < mScrollOffset - 132)
						mBlockArray.get(i).setActive(false);
				}
				
				for(int i = 0; i < gateArray.length; i++)
				{
					// Once the gate is 132 pixels behind the scroll point it moves to
					// mScrollOffset + 512, so gates come about 644 pixels apart. Setting [3] = 0
					// lets it score again, and the grunt sounds are re-armed for the new gate.
					if(gateArray[i][2] < mScrollOffset - 132)
					{
						bGrunt = false;
						bHitFloorSound = false;
				
						gateArray[i][0] = mNextGateY; // gate slider Y
						gateArray[i][2] = mScrollOffset + 512;
						gateArray[i][3] = 0;
						gateArray[i][5] = 1;
						mWallBody.setTransform(((gateArray[i][2] / mWorldScale) + 37), 0, 0);
						
						// The lower body's centre is 256 + 80.2 pixels below the gap centre and
						// the upper one the same distance above, which leaves a gap of 160.4
						// pixels. Example: a gap y of 500 puts the lower box's top at 419.8 and
						// the upper box's bottom at 580.2.
						mGateArray.get(i * 2).setTransform((gateArray[i][2] / mWorldScale), ((gateArray[i][0] - 256 - 80.2f) / mWorldScale), 0);
						mGateArray.get(i * 2).setActive(true);
						mGateArray.get(i * 2).setAwake(true);
						mGateArray.get(i * 2 + 1).setTransform((gateArray[i][2] / mWorldScale ), ((gateArray[i][0] + 256 + 80.2f) / mWorldScale), 0);
						mGateArray.get(i * 2 + 1).setActive(true);
						mGateArray.get(i * 2 + 1).setAwake(true);
						// Rocks come in two pairs chosen by score parity, so a new pair never
						// takes the bodies placed at the previous gate. One rock is placed 50
						// pixels below the gap centre and the other 30 above, both at rest.
						mRockArray.get((iScore % 2) * 2).setTransform(gateArray[i][2] / mWorldScale, (gateArray[i][0] - 50) / mWorldScale, MathUtils.PI);
						mRockArray.get((iScore % 2) * 2 + 1).setTransform((gateArray[i][2] + 2) / mWorldScale, (gateArray[i][0] + 30) / mWorldScale, 0);
						mRockArray.get((iScore % 2) * 2).setActive(true);
						mRockArray.get((iScore % 2) * 2).setAwake(true);
						mRockArray.get((iScore % 2) * 2).setLinearVelocity(0,  0);
						mRockArray.get((iScore % 2) * 2).setAngularVelocity(0);
						mRockArray.get((iScore % 2) * 2 + 1).setActive(true);
						mRockArray.get((iScore % 2) * 2 + 1).setAwake(true);
						mRockArray.get((iScore % 2) * 2 + 1).setLinearVelocity(0,  0);
						mRockArray.get((iScore % 2) * 2 + 1).setAngularVelocity(0);

						mNextGateY = 300 + MathUtils.random() * 400;
						
						float fAngle = 0;
						float xCoin2 = gateArray[i][2] + 200;
						float yCoin2 = gateArray[i][0];
						// The ten coins of the half chosen by score parity start 200 pixels past
						// the gate and are 50 pixels apart (1000 / 20). Each coin moves a
						// twentieth of the height difference toward mNextGateY, on top of a 100
						// pixel sine wave that advances 6.28 / 20 radians per coin, about half a
						// wave over the set. Example: a gap of 500 with a next gap of 300 gives a
						// step of 10.
						float yCoinStep = (gateArray[i][0] - mNextGateY) / coinArray.length;
						int iCoinSet = 0;
						if (iScore % 2 == 0)
							iCoinSet = coinArray.length / 2;
						for (int c = 0; c < coinArray.length / 2; c++)
						{
							coinArray[iCoinSet + c].x = xCoin2;
							coinArray[iCoinSet + c].y = yCoin2 + (MathUtils.sin(fAngle) * 100);
							xCoin2 += (1000 / coinArray.length);
							yCoin2 -= yCoinStep;
							fAngle += 6.28f / coinArray.length;
						}
					}
				}

				for (int i = 0; i < coinArray.length; i++)
				{
					if (coinArray[i].z <= 0)
					{
						// Distance is measured in pixels from the player's point, x =
						// mScrollOffset + 100 and y = body y * 10, and under 36 collects. Taking
						// all ten coins of a set before the next gate scores (iCoinCount reaching
						// 10) adds 20 coins and earns the bonus for that gate.
						coinDx = coinArray[i].x - (mScrollOffset + 100);
						coinDy = coinArray[i].y - mBodyArray.get(0).getPosition().y * mWorldScale;
						mCoinDistance = (float) Math.sqrt(coinDx * coinDx + coinDy * coinDy);
						if (mCoinDistance < 36)
						{
							coinArray[i].z = 1;
							iCoins += 2;
							iCoinCount++;
							sndCoin.play();
							if (iCoinCount == coinArray.length / 2)
							{
								iCoins += 20;
								bCoinBonus = true;
								sndCoinBonus.play();
							}
						}
					}
					else
					{
						// A collected coin rises 2000 pixels per second until y 770, then it is
						// hidden and can be collected again.
						coinArray[i].y += (mDelta * 200 * 10);
						if (coinArray[i].y >= 77 * 10)
						{
							coinArray[i].z = 0;
							coinArray[i].x = -1000;
						}
					}
				}

				mLowestDistance = 999;
				// A hit recorded by the contact listener becomes a death here, outside the step:
				// the sky turns red, a 0.2 second white flash starts, and the banner and
				// interstitial are requested.
				if(bHitGate)
				{
					BackgroundColor.r = 1;
					BackgroundColor.g = 0;
					BackgroundColor.b = 0;
					bHitGate = false;

					bDied = true;
					bExplode = false;
					mScreenFlash = .2f;
					iPlayerFrame = 5;

					// if player still above ground, show them a crash..
					if (mBodyArray.get(0).getPosition().y > mPlayerSize)
					{
						mBodyArray.get(0).setAwake(false);
						mBodyArray.get(0).setActive(true);
					}

					if(bSound)
						sndFall.play();
					if (actionResolver != null)
					{
						actionResolver.toggleBannerAd(true);
						actionResolver.showOrLoadInterstital();
					}
					
				} 
			

				for (int i = 0; i < gateArray.length; i++)
				{
					// A gate scores when its x passes the scroll point, which is when its bodies
					// cross the player's screen x of 100. Setting [3] to 1 stops it scoring twice.
					if(gateArray[i][2] < mScrollOffset && gateArray[i][3] == 0)
					{
						iScore++;
			
						// The special sound plays on the point that beats the best score, e.g. the
						// 8th gate when the best is 7.
						if (iScore == Game.iHiScore + 1)
						{
							if (bSound)
								sndHiScore.play(.5f);
						}
						else
						{
							if (bSound)
								sndScore.play(.5f);
						}
						gateArray[i][3] = 1;
			
						iCoinCount = 0;
			
						// Three gates in a row, each with a full coin set, give 60 seconds of
						// shield, during which gate and floor contacts do not kill. A gate scored
						// without a full set restarts the count.
						if (bCoinBonus)
						{
							iCoinBonus++;
							bCoinBonus = false;
						}
						else
							iCoinBonus = 0;
						if (iCoinBonus == 3)
						{
							mBonusTimer = 60;
							iBonus = 1;
							iCoinBonus = 0;
							if (bSound)
								sndBonus.play(.5f);
						}
						if (iScore % mGateBonus == 0)
						{
						}
			
					}
				}
			
					
				// Horizontal speed is set every frame to 10 * mDelta * mScrollSpeed, and vertical
				// speed is kept from physics. At the 1/60 cap and speed 30 that is 5 units per
				// second, about 3.3 pixels per 4/60 second step.
				mBodyArray.get(0).setLinearVelocity((10 * (mDelta * mScrollSpeed)), (mBodyArray.get(0).getLinearVelocity().y));
			}
		}
	}


	@Override
	public boolean mouseMoved(int x, int y) {
		camera.unproject(testPoint.set(x, y, 0));
		return false;
	}

	/**
	 * Saves preferences and frees the renderer, world, atlas, fonts, batch, asset manager and
	 * sound effects, nulling many of the references. bExitApp then makes render return early, so
	 * nothing uses these objects before the application closes.
	 */
	public void ExitApp()
	{
		if (actionResolver != null)
			actionResolver.savePreferences();
		bFireExit = false;
		bExitApp = true;
	
		renderer.dispose();
		renderer = null;
		world.dispose();
		world = null;
		atlas.dispose();
		atlas = null;
		font[0].dispose();
		font[1].dispose();
		font = null;
		spriteBatch.dispose();
		spriteBatch = null;
		manager.clear();
		manager.dispose();
		manager = null;
		sndScore.dispose();
		sndFall.dispose();
		sndFlap.dispose();
		sndHiScore.dispose();
		sndHitGate.dispose();
		sndBoxHit.dispose();
		sndGun1.dispose();
		sndNewGun.dispose();
		sndSelectGun.dispose();
		sndGunLocked.dispose();
		sndButtonDown.dispose();
		sndGrunt.dispose();
		sndCoin.dispose();
		sndCoinBonus.dispose();
		sndBonus.dispose();
		sndScore = null;
		sndFall = null;
		sndFlap = null;
	 	
		//Kill app
		Gdx.app.exit();

	}
	

}
