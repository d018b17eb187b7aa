/*
 * Runs a basketball trick-shot game as one custom View. A background thread (run) advances ball
 * physics through update() and requests redraws; onDraw paints the court, ball, net and the screen
 * that gameMode selects; onTouchEvent aims and fires shots and drives menu navigation. gameMode is
 * the central state: values below MAIN_MENU are play modes, the rest are screens. setUpSurfaces
 * builds all geometry (backboard segments, rim point, score point, icon rectangles) from the view
 * size, which onWindowFocusChanged supplies on first focus before it starts the thread. The game
 * thread and the UI thread read and write the same fields directly.
 */
package com.dravalix.hoops;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * run() is the game loop. It runs on myThread, which the constructor creates and
 * onWindowFocusChanged starts once the view has a size. onDraw and onTouchEvent run on the UI
 * thread and use the same fields as the loop.
 */
public class HoopsView extends View implements Runnable {
	
	/**
	 * While true, the game loop sleeps a second per pass and does no updates. Focus loss sets it;
	 * regaining focus or entering a play mode clears it.
	 */
	private boolean isPause = false;
	/**
	 * onDetachedFromWindow writes this on the UI thread and the game loop reads it, so it is
	 * volatile. Once it is true, run() returns after its current pass.
	 */
	private volatile boolean isStop = false;
	
	/**
	 * The D-pad handler and the arrow icons set these during play. The game loop clears both on
	 * every pass, so each flag lasts at most one tick.
	 */
	private boolean isDown = false;
	private boolean isUp = false;
	
	/**
	 * Ball rotation in degrees, applied with canvas.rotate around the ball centre. It only grows,
	 * by rotation_step per tick in flight or by 4 while idle in time mode, and is never wrapped
	 * because rotate accepts any value.
	 */
	private int degree = 0;
	private Bitmap mBackgroundImage;
	private Drawable dBall;
	private Drawable dArrow;
	private Drawable dShadow;
	private Drawable dEyes;
	private Drawable dCloud;
	private Drawable dBckBoard;
	private Drawable dRim;
	public Drawable dMenuBack;
	private	Drawable dIconBack;
	private Drawable dChallenge;
	private Drawable dHelp;
	private Drawable dTricks;
	private Drawable dTrophy;
	private Drawable dClock;
	private Drawable dStar;
	private Drawable dSplash;
	private Drawable dFbIcon;
	private Drawable dArrowUp;
	private Drawable dArrowDown;
	private Drawable replayImage;
	private Drawable dLeftIcon;	
	private Drawable dRightIcon;
	private Drawable[] dPopups; 
	
	/**
	 * Sine and cosine of every whole degree 0..360, filled in the constructor. Every lookup casts
	 * angle to int, so angle must lie in [0, 361) whenever update() or the aiming code reads the
	 * tables.
	 */
	double[] sinTable = new double[361];
	double[] cosTable = new double[361];
	private FontRenderer fontRenderer;
	/**
	 * Glyph bitmap. On first focus it is rescaled to FONT_SCALED_WIDTH x FONT_SCALED_HEIGHT, and
	 * fontRenderer is then built from this view and the scaled size.
	 */
	Bitmap fontImage;
	private int fps = 0;
	private int FONT_HEIGHT_PERC = 13;
	private int  screenW, screenH;
	/**
	 * Stays true until onWindowFocusChanged has sized the layout and scaled the bitmaps. Until
	 * then onDraw paints only a red LOADING label, because geometry and fontRenderer do not exist
	 * yet.
	 */
	private boolean bckIsNotSet = true;
	private int startX;
	private int startY = 0;
	/**
	 * Launch speed of the current flight segment. Every bounce or basket starts a new segment by
	 * resetting startX/startY and t_factor, and usually SPEED and angle as well.
	 */
	private double SPEED = 30;
	private double H_SPEED = 0;
	/**
	 * update() recomputes both each tick. V_SPEED is the magnitude of the vertical velocity
	 * SPEED*sin(angle) - GRAVITY*t_factor. H_SPEED is the constant horizontal part
	 * SPEED*cos(angle).
	 */
	private double V_SPEED = 0;
	private double GRAVITY = 8;
	/**
	 * Speed lost per bounce. The bounce code rebuilds SPEED from the current velocity magnitude
	 * minus DAMP.
	 */
	private int DAMP = 5;
	/**
	 * Time since the current flight segment began. It grows by 0.22 per tick while isThrow is set
	 * and it is below 1000. Position is a closed-form function of it, so resetting it to 0
	 * restarts the parabola from startX/startY.
	 */
	private double t_factor = 0;
	private int x, y;
	/**
	 * Flight direction in degrees, counter-clockwise from +x, with up on screen as positive
	 * because update() subtracts the sine term from y. For example, 80 is steep upward and
	 * slightly right; 180..360 heads downward.
	 */
	private double angle = 80;
	/**
	 * Direction from the ball to the score point, computed on contact. A value of 30..150 means
	 * the ball came from above (a basket); 225..315 means it came from below.
	 */
	private double score_angle = 80;
	/**
	 * v_angle is the flight direction folded into (-90, 90) using the unsigned vertical speed.
	 * h_angle is 90 minus the signed flight angle. The wall, floor and backboard responses build
	 * the outgoing angle from these two.
	 */
	private double v_angle = 0;
	private double h_angle = 0;
	/**
	 * True from release until the ball is reset. Only while it is set does update() move the ball
	 * and test collisions, and does the game loop spin it by rotation_step.
	 */
	private boolean isThrow = false;
	/**
	 * Drag length in pixels, computed by the aiming code and halved into powerDistance.
	 */
	private double distance = 0;
	/**
	 * dirEndX/dirEndY is the aim point. A press resets it to the start; the aiming block moves it
	 * with the finger. The release angle and DISTANCE_SCORE both come from it.
	 */
	private int dirEndX;
	/**
	 * Debounce flags. isCollBlock serves the surfaces loop, isCollBlock2 the rim point,
	 * isCollBlock3 the score point. Each is set when its contact responds and cleared once the
	 * ball is out of range, so one touch produces one response.
	 */
	private boolean isCollBlock = false;
	private boolean isCollBlock2 = false;
	private boolean isCollBlock3 = false;
	
	private int dirEndY = 0;
	private float touch_x, touch_y;
	
	/**
	 * setUpSurfaces sets this from the rim width; the 0 here stays until the first layout.
	 */
	private int BALL_RADIUS = 0;
	private int RIM_RADIUS = 8;
	
	/**
	 * rimX/rimY is the left end of the rim, treated as a point obstacle of radius RIM_RADIUS. The
	 * rim's right end is the holder segment starting at surfaces[4][X1].
	 */
	private int rimX, rimY;
	/**
	 * A point halfway between the rim ends and slightly below them. A ball touching it scores or
	 * counts as an under-hit, depending on the direction it came from.
	 */
	private int scoreDetectX, scoreDetectY;
	
	/**
	 * Half the drag distance while aiming. It sizes the arrow, and on release it becomes SPEED
	 * after density scaling and the powerLimit cap.
	 */
	private double powerDistance = 0;
	
	/**
	 * rotation_step is the spin per tick: H_SPEED/4 plus rotation_add. rotation_add grows with rim
	 * hits (by 1 while under 5) and top-surface hits (by 2 while under 5), and each release resets
	 * it to 0.
	 */
	private int rotation_step = 2;
	private int rotation_add = 0;
	
	/**
	 * net_spring is a phase in degrees that advances by net_spring_step each tick. net_amplitude
	 * decays by 0.02 per tick toward 0. update() turns both into the net_lev1/net_lev2 heights and
	 * net_flex.
	 */
	private double net_spring = 0, net_spring_step = 0;
	private double net_amplitude = 0;
	private int net_lev1 = 0, net_lev2 = 0, net_flex = 0;		 //net heights lev1 and lev2, and the horizontal flex of the net
	
	/**
	 * Shadow inset, computed as (ground line - y)/20. A ball 200 px above the floor shrinks the
	 * shadow by 10 px per side.
	 */
	private int shadow_size = 0;
	
	/**
	 * Rectangles for the back/menu icon and the eyes icon. setUpSurfaces lays them out; onDraw and
	 * the hit tests in onTouchEvent both use them.
	 */
	private int menuIconX, menuIconY, menuIconWidth, menuIconHeight;
	private int eyesX, eyesY, eyesWidth, eyesHeight;
	/**
	 * replayBallX/Y, replayAngle and replaySpeed hold the last release, so the replay icon can
	 * relaunch exactly that shot.
	 */
	private int replayX, replayY, replayIconWidth, replayBallX, replayBallY;
	private double replayAngle, replaySpeed;
	
	/**
	 * msg1 and msg2 are the two lines shown in MSG_MODE; showMsg sets them.
	 */
	String msg1;

	/**
	 * While true, a black overlay hides the court. The next release counts the EYES_CLOSED trick,
	 * which doubles TEMP_SCORE if the shot scores.
	 */
	boolean isEyesClosed = false;
	
	/**
	 * Top y of the menu block in the last frame. onDraw computes it and onTouchEvent tests menu
	 * rows against it, so a tap is judged by the most recently drawn layout of the current screen.
	 */
	private int trans;
	private boolean isTimeUp = false;
	
	/**
	 * Side length of the two arrow icons at the top right: 8% of the width.
	 */
	private int UNLOCK_SIZE = 0;
	
	/**
	 * Current screen or play mode. Touch handling, focus changes, the game loop and showMsg write
	 * it; nearly every method reads it.
	 */
	int gameMode = 0;
	/**
	 * Play modes are 0..2. Many checks use gameMode < MAIN_MENU to mean "in a game", so menu modes
	 * must stay at MAIN_MENU or above.
	 */
	private final int PRACTICE_MODE = 0;
	final int TIME_MODE = 1;
	final int CHALLENGE_MODE  = 2;
	final int MAIN_MENU = 3;
	final int HELP_MENU = 4;
	final int ABOUT_MENU = 5;
	final int TIMEUP_MENU = 6;
	final int GAME_MODE_MENU = 7;
	final int BESTSCORE_MENU = 8;
	final int CHALLENGE_MENU = 9;
	final int SHOW_MENU = 10;
	final int CONTROLS_MENU = 11;
	final int TRICKS_MENU = 12;
	final int SPLASH = 13;
	final int UNLOCKED_MENU = 14;
	final int ONLINE_MENU = 15;
	final int LOADING_MODE = 16;
	final int ONLINE_SCORE_MENU = 17;
	final int MSG_MODE = 18;
	
	String msg2 = "";
	
	/**
	 * 1-based challenge number, shared by all instances. setLevel uses it as challengeArray[nr-1];
	 * setChallengeImage uses it to pick the picture.
	 */
	private static int challengeNr = 1;
	/**
	 * Mode that CONTINUE on the main menu returns to. -1 hides the CONTINUE row; time-up and
	 * challenge time-out both reset it to -1.
	 */
	private int continueMode = -1;
	
	/**
	 * Selects which of two leaderboards is shown. It toggles between 0 and 1 on the score screen
	 * and is passed to the scores controller.
	 */
	public int onlineMode = 0;
	/**
	 * The screen onDraw keeps painting behind the LOADING box, for example the time-up screen
	 * during SUBMIT SCORE; -1 means none. Drawing the score list resets it.
	 */
	public int backMode = 0;
	/**
	 * The screen that the back icon returns to from LOADING_MODE or MSG_MODE.
	 */
	public int prevMode = 0;
	
	/**
	 * Highest challenge reached. Cycling on the challenge menu wraps at this value, and the game
	 * loop raises it after each completed challenge.
	 */
	public static int savedChallengeNr = 0;
	
	/**
	 * SCORE is the running total in time and challenge modes. HISCORE is the best time-mode total
	 * and STYLE_HISCORE the best single shot; both are shown on the best-score screen and can be
	 * submitted.
	 */
	public static int SCORE = 0;
	public static int HISCORE = 0;
	public static int STYLE_HISCORE = 0;
	
	public static long VT = 0;
	
	static String test = "";
	
	/**
	 * Collision segments, one row each. Columns X1, Y1, X2, Y2 hold the end points and column
	 * BOUNCE_DIR the response. Rows 0..3 are the backboard's four sides; rows 4, 5 and 7 are the
	 * rim holder. setUpSurfaces builds it; it is null before that.
	 */
	private int surfaces[][] = null;
	
	private final int X1 = 0;
	private final int Y1 = 1;
	private final int X2 = 2;
	private final int Y2 = 3;

	static MediaPlayer music;
	
	static boolean isSound = false;
	
	static boolean unlocked = false;

	
	/**
	 * BOUNCE_DIR is column index 4 of a surfaces row. BOUNCE_LEFT..BOUNCE_DOWN are the values
	 * stored in that column, which update() switches on.
	 */
	private final int BOUNCE_DIR = 4;
	private final int BOUNCE_LEFT = 5;
	private final int BOUNCE_RIGHT = 6;
	private final int BOUNCE_UP = 7;
	private final int BOUNCE_DOWN = 8;

	/**
	 * Column 2 of popupArray holds the popup's alpha.
	 */
	private final int OPACITY = 2;

	
	/**
	 * Number of rows in surfaces and length of surfaceContact; the collision loop visits every
	 * row.
	 */
	private int surfacesCount = 10;
	/** The rows the ball touched on the last tick; a row bounces only as contact begins. */
	private boolean surfaceContact[] = new boolean[surfacesCount];
	private double dist = 0;
	
	/**
	 * TEMP_SCORE is the trick points of the shot in flight, zeroed on each release. DISTANCE_SCORE
	 * is the basket value: 150 when the aim point is in the left half of the shot zone (farther
	 * from the hoop) or after a left-wall bounce, otherwise 100.
	 */
	private int TEMP_SCORE = 0;
	private int DISTANCE_SCORE = 0;
	/**
	 * Backboard top-left anchor, width and height, derived from the court size in setUpSurfaces.
	 * All the backboard and rim geometry hangs off these four values.
	 */
	private int BKB_ANCH_X, BKB_ANCH_Y, BKB_WIDTH, BKB_HEIGHT;
	
	private int ARROW_HEIGHT;
	
	/**
	 * One shared Random, recreated by each constructor. It drives cloud placement and random ball
	 * spawns.
	 */
	private static Random random;
	
	/**
	 * Seconds left in time and challenge modes. The game loop decrements it once per second.
	 */
	private int TIMER = 60;
	/**
	 * Gap under the floor line. The ball centre rests at screenH - BOTTOM_MARGIN - BALL_RADIUS.
	 */
	private int BOTTOM_MARGIN;
	/**
	 * Rightmost x a shot may start from. It is 70% of the width for practice, time mode and
	 * challenges 9, 10, 11 and 15, and 40% for the other challenges.
	 */
	private int MAX_SHOT_DISTANCE;
	private int POPUP_SCALE_HEIGHT = 0; 
	private int POPUP_CHAR_WIDTH;
	private int scoreX;
	private int LINE_SPACE = 0;
	private int WALL_MARGIN = 0;
	private int HOLDER_WIDTH;
	private int RIM_WIDTH;
	/**
	 * Set when the recorded trick list matches tricksWantedOrder. The game loop clears it 1500 ms
	 * later and moves on to the next challenge.
	 */
	private boolean isSuccess = false;
	
	/**
	 * Set once a basket has added TEMP_SCORE to SCORE; cleared on release or replay. While it is
	 * set, updateTricksArray and setPopup do nothing and SCORE is not raised again, so a shot adds
	 * to SCORE at most once.
	 */
	private boolean stopAddingScore = false;
	
	/**
	 * Three clouds stored as [x, y, width, height]. setUpSurfaces seeds them and updateClouds
	 * drifts them.
	 */
	private double[][] cloudsArray = null;
	
	/**
	 * Time of the challenge success, used for the 1500 ms pause before advancing.
	 */
	private long successTime = 0;
	/**
	 * Splash start time. SPLASH_TIME ms after it, the game loop starts fading splashOpacity.
	 */
	private long splashTimer = 0;
	private int splashOpacity = 255;
	private int SPLASH_TIME = 2000;
	
	/**
	 * Trick ids the current challenge wants, loaded by setLevel. tricksCurrentOrder collects the
	 * ids of the shot in flight, except RIM_HIT, for comparison.
	 */
	List<Integer> tricksWantedOrder = new ArrayList<Integer>();
	List<Integer> tricksCurrentOrder = new ArrayList<Integer>();
	
	/**
	 * Target size for the font bitmap: 5% of the width times 42 for width, and 10% of the height
	 * for height.
	 */
	private int FONT_SCALED_WIDTH;
	private int FONT_SCALED_HEIGHT;
	/**
	 * Number of trick and popup kinds. dPopups, popupArray and hitArray all have this length, so
	 * the ids below must stay within 0..10.
	 */
	private int POPUPS_CNT = 11;
	
	
	/**
	 * Trick ids. Each one indexes dPopups, popupArray and hitArray, and the entries of
	 * challengeArray use them.
	 */
	private final int EYES_CLOSED = 0;
	private final int FLOOR_HIT = 1;
	private final int BACKBOARD_HIT = 2;
	private final int LEFT_WALL_HIT = 3;
	private final int UNDER_HIT = 4;
	private final int MOONSHOT_HIT = 5;
	private final int RIM_HIT = 6;
	private final int SWOOSH_HIT = 7;
	private final int SCORE_HIT = 8;
	private final int SWOOSH_HIT2X = 9;
	private final int SCORE_HIT2X = 10;
	

	/**
	 * Points added to TEMP_SCORE for the matching tricks. A basket adds DISTANCE_SCORE instead,
	 * doubled for a swish.
	 */
	private final int EYES_CLOSED_VAL = 100;
	private final int FLOOR_HIT_VAL = 20;
	private final int BACKBOARD_HIT_VAL = 20;
	private final int LEFT_WALL_HIT_VAL = 30;
	private final int SWOOSH_HIT_VAL = 50;
	private final int MOONSHOT_HIT_VAL = 50;
	private final int RIM_HIT_VAL = 0; 		
	private final int SCORE_HIT_VAL = 50;
	private final int UNDER_HIT_VAL = 30;
	
	private long adLastRefreshTime = 0;
	private int AD_REFRESH_TIME = 60000;
	
	/**
	 * Challenge scripts. Row nr-1 is the exact sequence of trick ids the shot must produce, in
	 * order. {2,8} is backboard then basket; {1,1,7} is two high floor bounces then a swish; {0,7}
	 * is eyes closed then a swish. Every row ends in 7 or 8.
	 */
	private int challengeArray[][] = {{2,8},{7},{1,3,8},{1,7},{1,2,8},{1,5,7},
										{1,1,7}, 
										{0,7}, 
										{5,7},
										{1,3,2,8},
										{1,4,2,8},
										{3,5,7},
										{3,1,2,8},
										{0,5,7},
										{1,4,5,1,3,1,8},
									}; 
	
	/**
	 * Amount subtracted from both court dimensions in setUpSurfaces. It starts at 0 and is only
	 * ever assigned 0, so courtW equals W and courtH equals H.
	 */
	private int SCALE = 0;
	
	/**
	 * Apex height of the flight after a floor bounce, (SPEED*sin)^2/(2*GRAVITY). A large enough
	 * value counts as the FLOOR_HIT trick.
	 */
	double hmax = 0;
	
	/**
	 * Cap on launch SPEED. Release raises it by 35% at density 1.5 and by 60% at density 2.
	 */
	private int powerLimit = 80;
	private int scoreY;
	
	private String versionInfo;
	private String nameInfo;
	
	/**
	 * Screen density. Field initializers run after View's constructor returns, so getResources()
	 * already works here.
	 */
	final float scale = getResources().getDisplayMetrics().density;
	
	/**
	 * The owning activity. Besides starting intents, it supplies adView, the scores controller,
	 * the ranking list and the score submission used by the menus.
	 */
	HoopsActivity context;
	Dialog dialog, challenge_dialog;
	/**
	 * The game thread. It is created in the constructor but started only once the view has focus
	 * and a size.
	 */
	private Thread myThread;
	
	/**
	 * Used in time mode only. It turns false on release and true again when the ball is respawned
	 * at a random spot, either by the next low landing or by a tap.
	 */
	private boolean allowShot = false;
	/**
	 * True while a replay flight runs. The next low landing or tap then moves the ball to a random
	 * spot instead of starting a shot.
	 */
	private boolean isReplay = false;
	
	/**
	 * Highest challenge number reachable by success. Pressing TRY on this number or higher shows
	 * challenge_dialog instead of starting.
	 */
	private int CHALLENGE_LIMIT = 9;
	
	/**
	 * y of the FIND ME row. It is set while the score list is drawn and read by that row's hit
	 * test.
	 */
	private int findY = 0;
	
	
	/**
	 * Loads every bitmap, drawable, sound and the music, builds the trig tables and both dialogs,
	 * and creates the game thread. The view size is unknown here, so no layout is computed and the
	 * thread is not started.
	 */
	public HoopsView(final HoopsActivity context) {
        super(context);
       
        this.context = context;
        setFocusable(true);
        Log.i("START VIEW:","");
        // The court background is decoded dithered in RGB_565, with no alpha channel.
        // onWindowFocusChanged later scales it to the view size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        
        mBackgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.court, options);
	    
    	// The bound is inclusive: index 360 is filled, so an angle of exactly 360 still has an
    	// entry.
    	for(int i=0;i<=360;i++)
	    {
	    	sinTable[i] = Math.sin(Math.toRadians(i));
	    	cosTable[i] = Math.cos(Math.toRadians(i));
	    }
       
    	// Three clouds of four values each; setUpSurfaces sets their real positions.
    	cloudsArray = new double[3][4];
    	random = new Random();
    	dPopups = new Drawable[POPUPS_CNT];
    	
        dBall  = context.getResources().getDrawable(R.drawable.ball);
        dArrow  = context.getResources().getDrawable(R.drawable.arrow);
        dShadow  = context.getResources().getDrawable(R.drawable.shadow);
        dEyes  = context.getResources().getDrawable(R.drawable.eyes);
        dCloud  = context.getResources().getDrawable(R.drawable.cloud);
        dBckBoard  = context.getResources().getDrawable(R.drawable.bckboard);
        dRim = context.getResources().getDrawable(R.drawable.rim);
        dMenuBack = context.getResources().getDrawable(R.drawable.menu_bck);
        dIconBack = context.getResources().getDrawable(R.drawable.icon_back);
        dChallenge = context.getResources().getDrawable(R.drawable.c1);
        dHelp = context.getResources().getDrawable(R.drawable.help);
        dTricks = context.getResources().getDrawable(R.drawable.tricks);
        dTrophy = context.getResources().getDrawable(R.drawable.trophy);
        dClock = context.getResources().getDrawable(R.drawable.clock);
        dStar = context.getResources().getDrawable(R.drawable.star);
        dSplash = context.getResources().getDrawable(R.drawable.splash);
        dFbIcon = context.getResources().getDrawable(R.drawable.fb);
        dArrowUp = context.getResources().getDrawable(R.drawable.arrow_up);
        dArrowDown = context.getResources().getDrawable(R.drawable.arrow_down);
        fontImage = BitmapFactory.decodeResource(getResources(), R.drawable.my_font);
        replayImage = context.getResources().getDrawable(R.drawable.replay);
        dLeftIcon = context.getResources().getDrawable(R.drawable.left);
        dRightIcon = context.getResources().getDrawable(R.drawable.right);

        
        // Popup images are stored by trick id, so onDraw can draw popup i as dPopups[i] with the
        // rectangle from popupArray[i].
        dPopups[EYES_CLOSED] = context.getResources().getDrawable(R.drawable.bonus1);
        dPopups[FLOOR_HIT] = context.getResources().getDrawable(R.drawable.bonus2);
        dPopups[BACKBOARD_HIT] = context.getResources().getDrawable(R.drawable.bonus3);
        dPopups[LEFT_WALL_HIT] = context.getResources().getDrawable(R.drawable.bonus4);
        dPopups[UNDER_HIT] = context.getResources().getDrawable(R.drawable.bonus5);
        dPopups[MOONSHOT_HIT] = context.getResources().getDrawable(R.drawable.bonus6);
        dPopups[RIM_HIT] = context.getResources().getDrawable(R.drawable.bonus6);
        dPopups[SWOOSH_HIT] = context.getResources().getDrawable(R.drawable.bonus8);
        dPopups[SCORE_HIT] = context.getResources().getDrawable(R.drawable.bonus7);
        dPopups[SWOOSH_HIT2X] = context.getResources().getDrawable(R.drawable.bonus8x);
        dPopups[SCORE_HIT2X] = context.getResources().getDrawable(R.drawable.bonus7x);
        
        // SoundManager is set up in this order: instance, then context, then loading. The
        // playSound calls in update() and run() depend on it.
        SoundManager.getInstance();
	    SoundManager.initSounds(context);
	    SoundManager.loadSounds();
	    
	    // Background music player. Sound toggles and focus changes start or pause it according to
	    // isSound.
	    music = MediaPlayer.create(context, R.raw.clever);  
	    

	    // Reads the app's version name for the About screen. If the package cannot be found,
	    // versionInfo falls back to n/a and the stack trace is printed.
	    try
	    {
	        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        versionInfo = pInfo.versionName;
	        nameInfo = pInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
	        nameInfo = nameInfo.toUpperCase();
	    } catch (PackageManager.NameNotFoundException e) 
	    {
	    	versionInfo = "n/a";
	    	e.printStackTrace();
	    }
	    
	    // Built once here and shown later. Get Pro starts a view intent and finishes the activity;
	    // Back only dismisses the dialog.
	    dialog = new AlertDialog.Builder(context).setTitle("Not available").setCancelable(false)
            .setMessage("Sorry this option is not available in lite version, full version features:\n\n- no ads\n- more and difficult challenges\n- court resizing\n- game support and updates")
            .setPositiveButton("Get Pro", new DialogInterface.OnClickListener() {
		          @Override
		          public void onClick(DialogInterface dialog, int which) {
		          Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.hoops"));
		          context.startActivity(marketIntent);
		          context.finish();
		          
		          }
            }).setNegativeButton("Back", new DialogInterface.OnClickListener() {
		          @Override
		          public void onClick(DialogInterface dialog, int which) {
		          dialog.dismiss();
		          }
            }).create();

	    // Shown by the challenge menu when TRY is pressed on challenge CHALLENGE_LIMIT or higher.
	    // It has the same two buttons as dialog.
	    challenge_dialog = new AlertDialog.Builder(context).setTitle("Lite version").setCancelable(false)
	            .setMessage("Hey thanks for playing! to get more challenges please buy the full version which features:\n\n- no ads\n- more and difficult challenges\n- court resizing\n- game support and updates")
	            .setPositiveButton("Get Pro", new DialogInterface.OnClickListener() {
			          @Override
			          public void onClick(DialogInterface dialog, int which) {
			          Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.hoops"));
			          context.startActivity(marketIntent);
			          context.finish();
			          }
	            }).setNegativeButton("Back", new DialogInterface.OnClickListener() {
			          @Override
			          public void onClick(DialogInterface dialog, int which) {
			          dialog.dismiss();
			          }
	            }).create();

	    // The thread is only created here; onWindowFocusChanged starts it the first time the
	    // window gains focus.
	    myThread = new Thread(this);
	    gameMode = Log.i("FINISEHD CREATING VIEW:","");
    }
	
	
	/**
	 * Derives the whole court layout from a view size of W x H: backboard, rim holder, rim point,
	 * score point, net heights, popup widths, icon rectangles, font target size, cloud seeds and
	 * the ball's rest spot. Example for 800 x 480: backboard at x 760, y 38, size 24 x 168; rim
	 * width 77; ball radius 21; rimX 667; rimY 157; score point (705, 187). Some values read
	 * screenW/screenH instead of W/H, so those fields must already hold the size.
	 */
	public void setUpSurfaces(int W, int H, boolean start)
    {
    	MAX_SHOT_DISTANCE = W * 70 / 100;
    	
    	int courtW = W - SCALE;
    	int courtH = H - SCALE;
		
        surfaces = new int[surfacesCount][5];
         
        BKB_HEIGHT = courtH * 35 / 100 ;
        BKB_WIDTH = courtW * 3 / 100 ;
        BKB_ANCH_X = courtW * 95 / 100 + SCALE;
        // With SCALE 0, (SCALE + courtH) equals H, so the board top sits 8% down the height: 38 px
        // at 480.
        BKB_ANCH_Y = (SCALE + courtH) * 8 / 100 + SCALE/2;
        MAX_SHOT_DISTANCE = courtW * 70 / 100;
        
        RIM_WIDTH = BKB_HEIGHT * 46 / 100;
        // The ball radius is 27.5% of the rim width, so the ball's diameter is 55% of the rim: a
        // 77 px rim gives a 21 px radius.
        BALL_RADIUS = RIM_WIDTH * 55 / 200;
        
        HOLDER_WIDTH = BALL_RADIUS * 80 / 100;
        ARROW_HEIGHT = courtH * 10 / 100;
        BOTTOM_MARGIN = courtH * 5 / 100;
        
       
		//---------------[0]---------------
        surfaces[0][X1] = BKB_ANCH_X;            
        // Rows 0 and 1 are the backboard's left and right faces; rows 2 and 3 are its top and
        // bottom edges. BOUNCE_DIR tells update() which way the ball leaves each one.
        surfaces[0][Y1] = BKB_ANCH_Y;   
        surfaces[0][X2] = BKB_ANCH_X;
        surfaces[0][Y2] = BKB_ANCH_Y + BKB_HEIGHT;
        surfaces[0][BOUNCE_DIR] = BOUNCE_LEFT;
        //---------------[1]---------------
        surfaces[1][X1] = BKB_ANCH_X + BKB_WIDTH;            
        surfaces[1][Y1] = BKB_ANCH_Y;   
        surfaces[1][X2] = BKB_ANCH_X + BKB_WIDTH;
        surfaces[1][Y2] = BKB_ANCH_Y + BKB_HEIGHT;
        surfaces[1][BOUNCE_DIR] = BOUNCE_RIGHT;
        //---------------[2]---------------
        surfaces[2][X1] = BKB_ANCH_X;            
        surfaces[2][Y1] = BKB_ANCH_Y;   
        surfaces[2][X2] = BKB_ANCH_X + BKB_WIDTH;
        surfaces[2][Y2] = BKB_ANCH_Y;
        surfaces[2][BOUNCE_DIR] = BOUNCE_UP;
        //---------------[3]---------------
        surfaces[3][X1] = BKB_ANCH_X;            
        surfaces[3][Y1] = BKB_ANCH_Y + BKB_HEIGHT;   
        surfaces[3][X2] = BKB_ANCH_X + BKB_WIDTH;
        surfaces[3][Y2] = BKB_ANCH_Y + BKB_HEIGHT;
        surfaces[3][BOUNCE_DIR] = BOUNCE_DOWN;
        
      
        
       //---------------[4]---------------
        surfaces[4][X1] = BKB_ANCH_X - HOLDER_WIDTH;            
        // Row 4 is the underside of the rim holder, 5% of the court height above the board's
        // bottom edge, and it bounces the ball downward. At 800 x 480 it runs from x 744 to 760 at
        // y 182.
        surfaces[4][Y1] = BKB_ANCH_Y + BKB_HEIGHT - courtH*5/100;   
        surfaces[4][X2] = BKB_ANCH_X;
        surfaces[4][Y2] = BKB_ANCH_Y + BKB_HEIGHT - courtH*5/100;
        surfaces[4][BOUNCE_DIR] = BOUNCE_DOWN;
        //---------------[5]---------------
        surfaces[5][X1] = BKB_ANCH_X - HOLDER_WIDTH + 1;            
        // Row 5 is the holder's top face, 15% of the board height above row 4 (y 157 at 480 px
        // high), and it bounces upward. Row 7 below joins the two at the holder's left end.
        surfaces[5][Y1] = BKB_ANCH_Y + BKB_HEIGHT - courtH*5/100 - BKB_HEIGHT * 15/100;   
        surfaces[5][X2] = BKB_ANCH_X;
        surfaces[5][Y2] = BKB_ANCH_Y + BKB_HEIGHT - courtH*5/100 - BKB_HEIGHT * 15/100;
        surfaces[5][BOUNCE_DIR] = BOUNCE_UP;
 
        //---------------[7]---------------
        surfaces[7][X1] = BKB_ANCH_X - HOLDER_WIDTH;            
        surfaces[7][Y1] = BKB_ANCH_Y + BKB_HEIGHT - courtH*5/100;   
        surfaces[7][X2] = BKB_ANCH_X - HOLDER_WIDTH;
        surfaces[7][Y2] = BKB_ANCH_Y + BKB_HEIGHT - courtH*5/100 - BKB_HEIGHT * 15/100;
        surfaces[7][BOUNCE_DIR] = BOUNCE_LEFT;
        
        
      // --------ring positions--------
        rimX = BKB_ANCH_X - HOLDER_WIDTH - RIM_WIDTH;
        // The rim extends RIM_WIDTH to the left of the holder, level with the holder's top face.
        rimY = BKB_ANCH_Y + BKB_HEIGHT - courtH*5/100 - BKB_HEIGHT * 15/100;
        
        // Radius of the rim-end point used for both rim and score contact: 1.1% of the court
        // width, 8 px at 800.
        RIM_RADIUS = (int) (1.1 * courtW / 100.0);
        
		// Halfway across the rim and below it by a ball radius plus 2% of the height. The ball
		// centre reaches this point only after dropping between the rim ends.
		scoreDetectX =  rimX + (surfaces[4][X1] - rimX) / 2;
		scoreDetectY = rimY + BALL_RADIUS + courtH*2/100;
        
        
        // Resting heights of the net's two knot rows; update() makes them sway around these
        // values.
        net_lev2 = rimY + BKB_HEIGHT * 30 / 100;
        net_lev1 = rimY + BKB_HEIGHT * 15 / 100;
        
        // The popup tables are created here, so setPopup, update() and the popup draw loop all
        // need setUpSurfaces to have run first.
        hitArray = new int[POPUPS_CNT];
        popupArray = new int[POPUPS_CNT][4];
        // Per-character popup width, about 2.7% of screenW; multiplying by a label's length gives
        // the popup width. At 800 px this is 21, so the 12-character floor label gets 252 px.
        POPUP_CHAR_WIDTH = screenW*3/100 * 90/100;
        
        popupArray[EYES_CLOSED][3] = POPUP_CHAR_WIDTH * "EYES_CLOSED+100".length();
        popupArray[FLOOR_HIT][3] = POPUP_CHAR_WIDTH * "FLOOR_HIT+20".length();
        popupArray[BACKBOARD_HIT][3] = POPUP_CHAR_WIDTH * "BACKBOARD_HIT+20".length();
        popupArray[LEFT_WALL_HIT][3] = POPUP_CHAR_WIDTH * "LEFT_WALL_HIT+20".length();
        popupArray[UNDER_HIT][3] = POPUP_CHAR_WIDTH * "UNDER_HIT+20".length();
        popupArray[MOONSHOT_HIT][3] = POPUP_CHAR_WIDTH * "MOONSHOT_HIT+20".length();
        popupArray[RIM_HIT][3] = POPUP_CHAR_WIDTH * "SWOOSH_HIT+20".length();
        popupArray[SWOOSH_HIT][3] = POPUP_CHAR_WIDTH * "SWOOSH_HIT+20".length();
        popupArray[SCORE_HIT][3] = POPUP_CHAR_WIDTH * "SCORE_HIT+20".length();
        popupArray[SWOOSH_HIT2X][3] = POPUP_CHAR_WIDTH * "SWOOSH_HIT+200".length();
        popupArray[SCORE_HIT2X][3] = POPUP_CHAR_WIDTH * "SCORE_HIT+200".length();
        
        POPUP_SCALE_HEIGHT = courtW*5/100;
        
   		// Icon size is 8% of the width, and the back icon sits 3% in from the bottom-right corner.
   		UNLOCK_SIZE = (SCALE + courtW)*8/100;
   		menuIconWidth = (SCALE + courtW)*8/100;
   		replayIconWidth = (SCALE + courtW)*8/100;
   		menuIconHeight = menuIconWidth;
   		
   		menuIconX = screenW - menuIconWidth - (SCALE + courtW)*3/100;
   		menuIconY = screenH - menuIconHeight - (SCALE + courtW)*3/100;
   		
   		eyesWidth = (SCALE + courtW)*12/100;
   		eyesHeight = eyesWidth;
   		eyesX = SCALE*2/100;
   		eyesY = screenH - eyesHeight - courtH * 2/100;
   		
   		FONT_SCALED_WIDTH = (SCALE + courtW) * 5/100 * 42;
   		FONT_SCALED_HEIGHT = (SCALE + courtH) * 10/100;
   		
   		LINE_SPACE = (SCALE + courtH) * 2/100;
       
        // Seeds each cloud at a random spot and size. The x range narrows with c: cloud 0 draws
        // from 0..99% of the width, cloud 2 from 0..79%.
        for(int c=0;c<cloudsArray.length;c++)
        {
        	cloudsArray[c][0] = (random.nextInt(100-(c*10)) * courtW + c*10)/100;
        	cloudsArray[c][1] = (random.nextInt(10) * courtH + 10)/100;
        	cloudsArray[c][2] = (random.nextInt(10) + 20) * courtW/100;
        	cloudsArray[c][3] = (random.nextInt(5) + 5) * courtH/100;
        }
        
        scoreX = courtW * 2/100;
        scoreY = courtW * 1/100;
        // The ball rests on the floor at 40% of the width.
        x = courtW * 40/100 + BALL_RADIUS;
		y = screenH - BOTTOM_MARGIN - BALL_RADIUS;
	    WALL_MARGIN = screenW * 3/100;
	    
	    adLastRefreshTime = System.currentTimeMillis();
	    
	    replayX = screenW*2/100;
	    replayY = scoreY + FONT_SCALED_HEIGHT + LINE_SPACE;
	    
	    // Only the first layout passes start = true. Later calls from the main menu keep the
	    // current mode and skip the splash.
	    if(start)
    	{
    		this.setGameMode(SPLASH);
    		splashOpacity = 255;
    		splashTimer = System.currentTimeMillis();
    	}
        
    }
	
	public void setGameMode(int mode)
	{
		gameMode = mode;
	}
	
	/**
	 * Loads the full-screen picture for challenge nr, for values 1..15. Any other value leaves the
	 * current picture unchanged.
	 */
	public void setChallengeImage(int nr)
	{
		switch(nr)
		{
		case 1: dChallenge = context.getResources().getDrawable(R.drawable.c1); break;
		case 2: dChallenge = context.getResources().getDrawable(R.drawable.c2); break;
		case 3: dChallenge = context.getResources().getDrawable(R.drawable.c9); break;
		case 4: dChallenge = context.getResources().getDrawable(R.drawable.c4); break;
		case 5: dChallenge = context.getResources().getDrawable(R.drawable.c5); break;
		case 6: dChallenge = context.getResources().getDrawable(R.drawable.c6); break;
		case 7: dChallenge = context.getResources().getDrawable(R.drawable.c7); break;
		case 8: dChallenge = context.getResources().getDrawable(R.drawable.c8); break;
		case 9: dChallenge = context.getResources().getDrawable(R.drawable.c3); break;
		case 10: dChallenge = context.getResources().getDrawable(R.drawable.c10); break;
		case 11: dChallenge = context.getResources().getDrawable(R.drawable.c11); break;
		case 12: dChallenge = context.getResources().getDrawable(R.drawable.c12); break;
		case 13: dChallenge = context.getResources().getDrawable(R.drawable.c13); break;
		case 14: dChallenge = context.getResources().getDrawable(R.drawable.c14); break;
		case 15: dChallenge = context.getResources().getDrawable(R.drawable.c15); break;
		}
	}
	
	/**
	 * Loads challenge nr (1-based). It sets the shot zone and copies row nr-1 of challengeArray
	 * into tricksWantedOrder. Example: nr 2 gives a 40% zone and the wanted list [7], a clean
	 * swish. An nr outside 1..challengeArray.length throws ArrayIndexOutOfBoundsException.
	 */
	public void setLevel(int nr)
	{
		if(nr==9 || nr==10 || nr==11 || nr==15)
			MAX_SHOT_DISTANCE = screenW * 70 / 100;
		else
			MAX_SHOT_DISTANCE = screenW * 40 / 100;
		
		// The list is cleared first, so repeated calls, one per shot press through clearHitArray,
		// never stack up wanted tricks.
		tricksWantedOrder.clear();
		
		for(int i=0;i<challengeArray[nr-1].length;i++)
		{
			tricksWantedOrder.add(challengeArray[nr-1][i]);
		}
	}
	
	/**
	 * Draws game objects
	 */
	@Override
    public void onDraw(Canvas canvas)
    {
    	// Paints back to front: background, clouds, backboard, aim arrow, shadow, spinning ball,
    	// net, rim, then the HUD and the screen for gameMode. Any exception is logged and ends the
    	// frame early. It runs on the UI thread while the game thread changes the same fields.
    	try
    	{
    		canvas.drawColor(Color.BLACK);
	        Paint paint = new Paint();
	        paint.setStyle(Paint.Style.FILL);
    		
	        // Before the first layout neither the geometry nor fontRenderer exists, so only a text
	        // label is drawn.
	        if(!bckIsNotSet)
	        {
	        	canvas.drawBitmap(mBackgroundImage, 0, 0, null);
		        // Clouds are clipped to the right of 13% of the width. Region.Op.REPLACE discards
		        // the previous clip, and the next clipRect call widens it again for the rest of
		        // the scene.
		        canvas.clipRect(0 + (screenW*13/100), 0, screenW, screenW, Region.Op.REPLACE);
		        
		        for(int i=0;i<cloudsArray.length;i++)
		        {
		        	dCloud.setBounds((int)(cloudsArray[i][0]), (int)(cloudsArray[i][1]), 
		        			(int)(cloudsArray[i][0])+(int)(cloudsArray[i][2]), (int)(cloudsArray[i][1])+(int)(cloudsArray[i][3]));
		        	dCloud.draw(canvas);
		        }
	    	    
		        canvas.clipRect(0, 0, screenW, screenW, Region.Op.REPLACE);
	        
		        // The board image is drawn two board widths to the left of the anchor. The
		        // collision rows 0..3 cover only the anchor and one width to its right.
		        dBckBoard.setBounds(BKB_ANCH_X  - BKB_WIDTH * 2, BKB_ANCH_Y, BKB_ANCH_X + BKB_WIDTH, BKB_ANCH_Y + BKB_HEIGHT);
		        dBckBoard.draw(canvas);
		        
		        // The arrow shows only while aiming: after a drag has set powerDistance and before
		        // release sets isThrow.
		        if(!isThrow && powerDistance >0)
		        {
		        	canvas.save();        
		        	
		        	// The arrow is laid out to the left of the start point, 2*powerDistance long
		        	// and ARROW_HEIGHT tall, then rotated about the start point by -angle, because
		        	// canvas rotation is clockwise and angle is counter-clockwise.
		        	dArrow.setBounds(startX-(int)(powerDistance*2), startY-ARROW_HEIGHT/2, 
				        		startX, startY+ARROW_HEIGHT-ARROW_HEIGHT/2);
				        	
		        	canvas.rotate((float)(-angle), startX, startY);
		        	
		        	dArrow.setAlpha(220);
		        	dArrow.draw(canvas);
		        			        	
		        	canvas.restore();
		        }
		        
		        
		        paint.setAntiAlias(true);
	    			
				// The shadow stays on the floor below the ball's x and narrows by shadow_size as
				// the ball rises.
				dShadow.setBounds(x - BALL_RADIUS + shadow_size, screenH - BOTTOM_MARGIN - BALL_RADIUS/2 + shadow_size/4, 
						x + BALL_RADIUS - shadow_size, screenH - BOTTOM_MARGIN - BALL_RADIUS + BALL_RADIUS - shadow_size/4);
								
				dShadow.setAlpha(200);
				dShadow.draw(canvas);
				
				// save and restore confine the rotation by degree to the ball drawing.
				canvas.save();
		        canvas.rotate(degree, x, y);
				dBall.setBounds(x - BALL_RADIUS, y - BALL_RADIUS, x + BALL_RADIUS, y + BALL_RADIUS);
				dBall.draw(canvas);
				canvas.restore();
				
				// The net is drawn after the ball and the rim after the net, so both cover a ball
				// passing through the hoop.
				drawNet(canvas,paint);	
				
				dRim.setBounds(rimX, rimY-2, BKB_ANCH_X - HOLDER_WIDTH , rimY + RIM_RADIUS);
				dRim.draw(canvas);
    			
    			// The eyes and back icons appear during play and on the controls and tricks help
    			// pages.
    			if(gameMode<MAIN_MENU || gameMode==CONTROLS_MENU || gameMode==TRICKS_MENU)
    			{
    				dEyes.setBounds(eyesX, eyesY, eyesX + eyesWidth, eyesY + eyesHeight);
    				dEyes.setAlpha(180);
    				dEyes.draw(canvas);
    				
    				
    				dIconBack.setBounds(menuIconX, menuIconY, menuIconX + menuIconWidth, menuIconY + menuIconHeight);
    				dIconBack.setAlpha(170);
    				dIconBack.draw(canvas);
    			}
    			
    			if(gameMode==SPLASH)
       			{
       				dSplash.setBounds(screenW*10/100, screenH*20/100, screenW-screenW*10/100, screenH-screenH*20/100);
       				dSplash.setAlpha(splashOpacity);
       				dSplash.draw(canvas);
       			}
    			
	    	    // Popups fade as update() lowers their alpha by 4 per tick, and only those with
	    	    // alpha above 0 are drawn.
	    	    if(gameMode<MAIN_MENU)
	    	    {
		    	    for(int i=0;i<popupArray.length;i++)
		    	    {
		    	    	if(popupArray[i][OPACITY] > 0)
		    	    	{
		    	    		dPopups[i].setBounds(popupArray[i][0], popupArray[i][1], 
		    	    				popupArray[i][0] + popupArray[i][3], popupArray[i][1] + POPUP_SCALE_HEIGHT);
		    	    		dPopups[i].setAlpha(popupArray[i][OPACITY]);
		    	    		dPopups[i].draw(canvas);
		    	    	}
		    	    }
	    	    }
	    	    
	    	    // A full-screen black rectangle hides the court while the eyes trick is armed.
	    	    // Anything drawn later in this frame, such as the score HUD, still shows.
	    	    if(isEyesClosed)
	    	    {
	    	    	paint.setColor(Color.BLACK);
	    	        canvas.drawRect(0,0,screenW, screenH, paint);
	    	        
		    	    fontRenderer.drawString(canvas, "EYES CLOSED", screenW/2-fontRenderer.getStringWidth("EYES CLOSED")/2, 
		    	    screenH * 15/100);
		    	    fontRenderer.drawString(canvas, "SHOOT AS USUAL", screenW/2-fontRenderer.getStringWidth("SHOOT AS USUAL")/2, 
			    	    screenH * 15/100+fontRenderer.height);
			    	    	    	    	

			    	dIconBack.setBounds(menuIconX, menuIconY, menuIconX + menuIconWidth, menuIconY + menuIconHeight);
		    		dIconBack.setAlpha(170);
		    		dIconBack.draw(canvas);
	    	    }
	    	    
	    	    // Practice HUD: a star with the current shot's points, plus the replay icon, which
	    	    // stays faint until a replay is running.
	    	    if(gameMode==PRACTICE_MODE)
	    	    {
	    	    	
	    	    	dStar.setBounds(screenW*1/100, scoreY, screenW*1/100 + fontRenderer.height, 
	    	    			scoreY + fontRenderer.height);
	    	    	dStar.draw(canvas);
	    	    	fontRenderer.drawString(canvas, ""+TEMP_SCORE, scoreX+fontRenderer.height, scoreY);
	    	    	
	    	    	// Only this branch sets the replay icon bounds; while a replay runs, the
	    	    	// bounds from an earlier frame are reused.
	    	    	if(!isReplay)
	    	    	{
	    	    		replayImage.setBounds(replayX, replayY, replayX + replayIconWidth, replayY + replayIconWidth);
	    	    		replayImage.setAlpha(100);
	    	    	}
	    	    	else
	    	    	{
	    	    		fontRenderer.drawString(canvas, "REPLAY", replayX + replayIconWidth + screenW*1/100, replayY);
	    	    		replayImage.setAlpha(255);	 
	    	    	}
	    	    	
	    	    	replayImage.draw(canvas);
	    	    }
    		    // Time-mode HUD, in three rows: total score, seconds left and the current shot's
    		    // points. CONTROLS_MENU shows it too.
    		    if(gameMode==TIME_MODE || gameMode==CONTROLS_MENU)
    		    {
    		    	dTrophy.setBounds(screenW*1/100, scoreY, screenW*1/100 + fontRenderer.height, 
	    	    			scoreY + fontRenderer.height);
    		    	dTrophy.draw(canvas);
			    	fontRenderer.drawString(canvas, ""+SCORE, screenW*1/100 + fontRenderer.height, scoreY);
			    	
			    	dClock.setBounds(screenW*1/100, scoreY + fontRenderer.height, screenW*1/100 + fontRenderer.height, 
	    	    			scoreY + fontRenderer.height*2);
			    	dClock.draw(canvas);
			    	fontRenderer.drawString(canvas, ""+TIMER, screenW*1/100 + fontRenderer.height, scoreY + fontRenderer.height);
			    	
			    	dStar.setBounds(screenW*1/100, scoreY + fontRenderer.height*2, screenW*1/100 + fontRenderer.height, 
	    	    			scoreY + fontRenderer.height*3);
			    	dStar.draw(canvas);
			    	fontRenderer.drawString(canvas, ""+TEMP_SCORE, screenW*1/100+ fontRenderer.height, scoreY + fontRenderer.height*2);
    		    }
    		    // Challenges show only the clock row, one line below the top score position.
    		    if(gameMode==CHALLENGE_MODE)
    		    {
    		    	dClock.setBounds(screenW*1/100, scoreY + fontRenderer.height, screenW*1/100 + fontRenderer.height, 
	    	    			scoreY + fontRenderer.height*2);
			    	dClock.draw(canvas);
			    	fontRenderer.drawString(canvas, ""+TIMER, screenW*1/100 + fontRenderer.height, scoreY + fontRenderer.height);
    		    }
    		    
    		    // The main menu centres its rows with trans = (screenH - rows*(font height +
    		    // LINE_SPACE))/2: eight rows when CONTINUE is offered, seven otherwise. Example:
    		    // 40 px rows plus 10 px spacing on a 480 px screen give trans 40 for eight rows.
    		    // onTouchEvent hit-tests these same positions.
    		    if(gameMode==MAIN_MENU)
    		    {
    		    	if(continueMode >= 0)
    		    	{
    		    		trans = (screenH - (fontRenderer.height+LINE_SPACE)*8)/2;
    		    		
    		    		fontRenderer.drawString(canvas, "CONTINUE", screenW/2-fontRenderer.getStringWidth("CONTINUE")/2, trans);
    		    		fontRenderer.drawString(canvas, "GAME MODES", 
    		    				screenW/2-fontRenderer.getStringWidth("GAME MODES")/2, trans + (fontRenderer.height+LINE_SPACE)*1);
    		    		fontRenderer.drawString(canvas, "LOCAL HIGHSCORES", 
    		    				screenW/2-fontRenderer.getStringWidth("LOCAL HIGHSCORES")/2, trans + (fontRenderer.height+LINE_SPACE)*2);
    		    		fontRenderer.drawString(canvas, "ONLINE LEADERBOARDS", 
    		    				screenW/2-fontRenderer.getStringWidth("ONLINE LEADERBOARDS")/2, trans + (fontRenderer.height+LINE_SPACE)*3);
    		    		if(isSound)
    		    			fontRenderer.drawString(canvas, "SOUND: ON", 
    		    					screenW/2-fontRenderer.getStringWidth("SOUND: ON")/2, trans + (fontRenderer.height+LINE_SPACE)*4);
    		    		else
    		    			fontRenderer.drawString(canvas, "SOUND: OFF", 
    		    					screenW/2-fontRenderer.getStringWidth("SOUND: OFF")/2, trans + (fontRenderer.height+LINE_SPACE)*4);
    		    		fontRenderer.drawString(canvas, "HELP", 
    		    				screenW/2-fontRenderer.getStringWidth("HELP")/2, trans + (fontRenderer.height+LINE_SPACE)*5);
    		    		fontRenderer.drawString(canvas, "GET FULL VERSION", 
    		    				screenW/2-fontRenderer.getStringWidth("GET FULL VERSION")/2, trans + (fontRenderer.height+LINE_SPACE)*6);
    		    		fontRenderer.drawString(canvas, "ABOUT", 
    		    				screenW/2-fontRenderer.getStringWidth("ABOUT")/2, trans + (fontRenderer.height+LINE_SPACE)*7);
    		    	}
    		    	else
    		    	{
    		    		trans = (screenH - (fontRenderer.height+LINE_SPACE)*7)/2;
    		    		
    		    		fontRenderer.drawString(canvas, "GAME MODES", screenW/2-fontRenderer.getStringWidth("GAME MODES")/2, trans);
    		    		fontRenderer.drawString(canvas, "LOCAL HIGHSCORES", 
    		    				screenW/2-fontRenderer.getStringWidth("LOCAL HIGHSCORES")/2, trans + (fontRenderer.height+LINE_SPACE)*1);
    		    		fontRenderer.drawString(canvas, "ONLINE HIGHSCORES", 
    		    				screenW/2-fontRenderer.getStringWidth("ONLINE HIGHSCORES")/2, trans + (fontRenderer.height+LINE_SPACE)*2);
    		    		if(isSound)
    		    			fontRenderer.drawString(canvas, "SOUND:ON", 
    		    					screenW/2-fontRenderer.getStringWidth("SOUND:ON")/2, trans + (fontRenderer.height+LINE_SPACE)*3);
    		    		else
    		    			fontRenderer.drawString(canvas, "SOUND:OFF", 
    		    					screenW/2-fontRenderer.getStringWidth("SOUND:OFF")/2, trans + (fontRenderer.height+LINE_SPACE)*3);
    		    		fontRenderer.drawString(canvas, "HELP", 
    		    				screenW/2-fontRenderer.getStringWidth("HELP")/2, trans + (fontRenderer.height+LINE_SPACE)*4);
    		    		fontRenderer.drawString(canvas, "GET FULL VERSION", 
    		    				screenW/2-fontRenderer.getStringWidth("GET FULL VERSION")/2, trans + (fontRenderer.height+LINE_SPACE)*5);
    		    		fontRenderer.drawString(canvas, "ABOUT", 
    		    				screenW/2-fontRenderer.getStringWidth("ABOUT")/2, trans + (fontRenderer.height+LINE_SPACE)*6);
    		    	}
    		    	
    		    	// Bottom-left icon. The main-menu hit test repeats its rectangle.
    		    	dFbIcon.setBounds(screenW*5/100, screenH - menuIconHeight - screenH*5/100, 
    		    			screenW*5/100 + menuIconWidth, screenH - screenH*5/100);
    		    	dFbIcon.draw(canvas);
    		    }
    		    else if(gameMode==GAME_MODE_MENU)
    		    {
    		    	// Three centred rows over a panel; the touch handler tests the same rows.
    		    	trans = (screenH - (fontRenderer.height+LINE_SPACE)*3)/2;
    		    	
    		    	dMenuBack.setBounds(screenW*8/100, screenH*8/100, screenW - screenW*8/100, screenH - screenH*8/100);
    		    	dMenuBack.setAlpha(250);
		        	dMenuBack.draw(canvas);
    		    	
    		    	fontRenderer.drawString(canvas, "PRACTICE", screenW/2-fontRenderer.getStringWidth("PRACTICE")/2, trans);
    		    	fontRenderer.drawString(canvas, "CHALLENGE MODE", 
    	    			screenW/2-fontRenderer.getStringWidth("CHALLENGE MODE")/2, trans  + (fontRenderer.height+LINE_SPACE)*1);
    		    	fontRenderer.drawString(canvas, "TIME MODE", 
    	    			screenW/2-fontRenderer.getStringWidth("TIME_MODE")/2, trans + (fontRenderer.height+LINE_SPACE)*2);
    		    }
    		    else if(gameMode==CHALLENGE_MENU)
    		    {
    		    	// The challenge picture fills the screen under a translucent panel. The title
    		    	// row shows the current number followed by the total count.
    		    	trans = (screenH - (fontRenderer.height+LINE_SPACE)*3)/2;
    		    	
    		    	dChallenge.setBounds(0, 0, screenW, screenH);
    		    	dChallenge.draw(canvas);
    		    	
    		    	dMenuBack.setBounds(screenW*8/100, screenH*8/100, screenW - screenW*8/100, screenH - screenH*8/100);
    		    	dMenuBack.setAlpha(180);
	        		dMenuBack.draw(canvas);
 
    		    	fontRenderer.drawString(canvas, "CHALLENGE "+ challengeNr + "-" + challengeArray.length, 
    		    			screenW/2-fontRenderer.getStringWidth("CHALLENGE "+ challengeNr + "-" + challengeArray.length)/2, trans);
    		    	fontRenderer.drawString(canvas, "SHOW CHALLENGE", 
    	    			screenW/2-fontRenderer.getStringWidth("SHOW CHALLENGE")/2, trans + (fontRenderer.height+LINE_SPACE)*1);
    		    	fontRenderer.drawString(canvas, "TRY", 
    	    			screenW/2-fontRenderer.getStringWidth("TRY")/2, trans + (fontRenderer.height+LINE_SPACE)*2);
    		    }
    		    else if(gameMode==ABOUT_MENU)
    		    {
    		    	dMenuBack.setBounds(screenW*6/100, screenH*6/100, screenW - screenW*6/100, screenH - screenH*6/100);
    		    	dMenuBack.setAlpha(250);
    		    	dMenuBack.draw(canvas);
    		    	
    		    	trans = (screenH - (fontRenderer.height+LINE_SPACE)*4)/2;
    		    	fontRenderer.drawString(canvas, "BASKETBALL TRICK SHOTS", 
    		    			screenW/2-fontRenderer.getStringWidth("BASKETBALL TRICK SHOTS")/2, trans);
    		    	fontRenderer.drawString(canvas, "LITE V."+versionInfo, 
        		    			screenW/2-fontRenderer.getStringWidth("LITE V."+versionInfo)/2, trans + (fontRenderer.height+LINE_SPACE)*1);
    		    	fontRenderer.drawString(canvas, "ACME GAMES", 
        		    			screenW/2-fontRenderer.getStringWidth("ACME GAMES")/2, trans + (fontRenderer.height+LINE_SPACE)*2);
    		    	fontRenderer.drawString(canvas, "ACMEGAMES.EXAMPLE", 
        		    			screenW/2-fontRenderer.getStringWidth("ACMEGAMES.EXAMPLE")/2, trans + (fontRenderer.height+LINE_SPACE)*3);
    		    }
    		    else if(gameMode==BESTSCORE_MENU)
    		    {
    		    	// Best-score screen: rows 0 and 1 show the records, row 2 is left blank, and
    		    	// rows 3 and 4 are the two submit buttons that onTouchEvent tests.
    		    	dMenuBack.setBounds(screenW*8/100, screenH*8/100, screenW - screenW*8/100, screenH - screenH*8/100);
    		    	dMenuBack.setAlpha(250);
    		    	dMenuBack.draw(canvas);
    		    	trans = (screenH - (fontRenderer.height+LINE_SPACE)*5)/2;
    		    	
    		    	fontRenderer.drawString(canvas, "BEST SCORE: " + HISCORE, 
    		    			screenW/2-fontRenderer.getStringWidth("BEST SCORE: " + HISCORE)/2, trans);
    		    	fontRenderer.drawString(canvas, "BEST TRICK: " + STYLE_HISCORE, 
         		    		screenW/2-fontRenderer.getStringWidth("BEST TRICK: " + STYLE_HISCORE)/2, trans + (fontRenderer.height+LINE_SPACE)*1);
    		    	
    		    	fontRenderer.drawString(canvas, "SUBMIT BEST SCORE", 
     		    			screenW/2-fontRenderer.getStringWidth("SUBMIT BEST SCORE")/2, trans + (fontRenderer.height+LINE_SPACE)*3);
    		    	fontRenderer.drawString(canvas, "SUBMIT BEST TRICK", 
    		    			screenW/2-fontRenderer.getStringWidth("SUBMIT BEST TRICK")/2, trans + (fontRenderer.height+LINE_SPACE)*4);
    		    }
    		    else if(gameMode==ONLINE_MENU)
    		    {
		    		dMenuBack.setBounds(screenW*8/100, screenH*8/100, screenW - screenW*8/100, screenH - screenH*8/100);
    		    	dMenuBack.setAlpha(250);
    		    	dMenuBack.draw(canvas);
    		    	trans = (screenH - (fontRenderer.height+LINE_SPACE)*2)/2;
    		    	
    		    	fontRenderer.drawString(canvas, "EDIT PROFILE", 
    		    			screenW/2-fontRenderer.getStringWidth("EDIT PROFILE")/2, trans);
    		    	fontRenderer.drawString(canvas, "SHOW LEADERBOARDS", 
         		    		screenW/2-fontRenderer.getStringWidth("SHOW LEADERBOARDS")/2, trans + (fontRenderer.height+LINE_SPACE)*1);
    		    }
    		    else if(gameMode!=TIMEUP_MENU && backMode!=TIMEUP_MENU)
    		    {
    		    	if(gameMode==SHOW_MENU)
    		    	{
    		    		dChallenge.setBounds(0, 0, screenW, screenH);
    		    		dChallenge.draw(canvas);
    		    	}
    		    	else if(gameMode==HELP_MENU)
    		    	{
    		    		dMenuBack.setBounds(screenW*8/100, screenH*8/100, screenW - screenW*8/100, screenH - screenH*8/100);
    		    		dMenuBack.setAlpha(250);
    		    		dMenuBack.draw(canvas);
    		    		trans = (screenH - (fontRenderer.height+LINE_SPACE)*2)/2;
    		    		
    		    		fontRenderer.drawString(canvas, "CONTROLS", screenW/2-fontRenderer.getStringWidth("CONTROLS")/2, trans);
    		    		fontRenderer.drawString(canvas, "TRICKS", 
    		    				screenW/2-fontRenderer.getStringWidth("TRICKS")/2, trans + (fontRenderer.height+LINE_SPACE)*1);
    		    	}
    		    	else if(gameMode==UNLOCKED_MENU)
    		    	{
    		    		trans = (screenH - (fontRenderer.height+LINE_SPACE)*3)/2;
    		    		dMenuBack.setBounds(screenW*8/100, screenH*8/100, screenW - screenW*8/100, screenH - screenH*8/100);
    		    		dMenuBack.setAlpha(255);
    		    		dMenuBack.draw(canvas);
    		    		fontRenderer.drawString(canvas, "CONGRATULATIONS!", screenW/2-fontRenderer.getStringWidth("CONGRATULATIONS!")/2, trans);
    		    		fontRenderer.drawString(canvas, "COURT RESIZING", 
    		    				screenW/2-fontRenderer.getStringWidth("COURT RESIZING")/2, trans  + (fontRenderer.height+LINE_SPACE)*1);
    		    		fontRenderer.drawString(canvas, "UNLOCKED", 
    		    				screenW/2-fontRenderer.getStringWidth("UNLOCKED")/2, trans + (fontRenderer.height+LINE_SPACE)*2);
    		    	}
    		    	else if(gameMode==TRICKS_MENU)
    		    	{
    		    		dTricks.setBounds(0, 0, screenW, screenH);
    		    		dTricks.draw(canvas);
    		    	}
    		    	else if(gameMode==CONTROLS_MENU)
    		    	{
    		    		dHelp.setBounds(0, 0, screenW, screenH);
    		    		dHelp.draw(canvas);
    		    	}
    		    	else if(gameMode==MSG_MODE)
    		    	{
    		    		trans = (screenH - (fontRenderer.height+LINE_SPACE)*2)/2;
    		    		dMenuBack.setBounds(screenW*8/100, screenH*8/100, screenW - screenW*8/100, screenH - screenH*8/100);
    		    		dMenuBack.setAlpha(255);
    		    		dMenuBack.draw(canvas);
    		    		fontRenderer.drawString(canvas, msg1, screenW/2-fontRenderer.getStringWidth(msg1)/2, trans);
    		    		fontRenderer.drawString(canvas, msg2, 
    		    				screenW/2-fontRenderer.getStringWidth(msg2)/2, trans + (fontRenderer.height+LINE_SPACE)*1);
    		    	}
    		    	else if(gameMode==ONLINE_SCORE_MENU || backMode == ONLINE_SCORE_MENU)
    		    	{
        		    	// The leaderboard. It is also painted while loading after a header tap,
        		    	// because backMode is ONLINE_SCORE_MENU during that load.
        		    	trans = screenH*2/100;
        		    	
        		    	// Once the list itself is on screen, backMode is cleared so later LOADING
        		    	// screens do not keep painting it.
        		    	if(gameMode==ONLINE_SCORE_MENU && backMode>=0)
        		    		backMode = -1;
        		    	
        		    	// Entries use platform text at 6% of the height; fix centres ten such rows
        		    	// vertically.
        		    	paint.setTextSize(screenH*6/100);
        		    	int fix = (int)(screenH - paint.getTextSize()*10)/2;
        		    	
			   			String scoreTxt;
			   			int scoreVal;
						int line = 0;
						int iconSize = screenW*6/100;
						// FIND ME sits twelve row pitches below trans, under the list.
						findY = trans + (int)(paint.getTextSize()+2)*12;
						
						dMenuBack.setBounds(screenW*2/100, screenH*2/100, screenW - screenW*2/100, screenH - screenH*2/100);
				    	dMenuBack.setAlpha(255);
				    	dMenuBack.draw(canvas);
					    	
		        		paint.setColor(Color.BLACK);

			    		// The header names which of the two boards is loaded. The arrows on either
			    		// side match the hit test, which splits taps at screenW/2.
			    		if(onlineMode == 0)
			    		{
			    			fontRenderer.drawString(canvas, "BEST TRICK SHOT", 
		    		    			screenW/2-fontRenderer.getStringWidth("BEST TRICK SHOT")/2, trans);
			    			dLeftIcon.setBounds(screenW/2-fontRenderer.getStringWidth("BEST TRICK SHOT")/2 - iconSize,trans, 
				    				screenW/2-fontRenderer.getStringWidth("BEST TRICK SHOT")/2, trans + iconSize);
			    			dRightIcon.setBounds(screenW/2+fontRenderer.getStringWidth("BEST TRICK SHOT")/2 + 2, trans, 
				    				screenW/2+fontRenderer.getStringWidth("BEST TRICK SHOT")/2+ iconSize, trans + iconSize);	
				    		dLeftIcon.draw(canvas);
				    		dRightIcon.draw(canvas);
			    		}
			    		else if(onlineMode == 1)
			    		{
			    			fontRenderer.drawString(canvas, "TIME MODE", screenW/2-fontRenderer.getStringWidth("TIME MODE")/2, trans);
			    			dLeftIcon.setBounds(screenW/2-fontRenderer.getStringWidth("TIME MODE")/2 - iconSize,trans, 
				    				screenW/2-fontRenderer.getStringWidth("TIME MODE")/2, trans + iconSize);
			    			dRightIcon.setBounds(screenW/2+fontRenderer.getStringWidth("TIME MODE")/2 + 2, trans, 
				    				screenW/2+fontRenderer.getStringWidth("TIME MODE")/2+ iconSize, trans + iconSize);	
			    			dLeftIcon.draw(canvas);
				    		dRightIcon.draw(canvas);
			    		}
			    		
			    		// Rows are skipped while loading, so the old list does not show under the
			    		// CONNECTING box.
			    		if(gameMode!=LOADING_MODE)
			    		{
			    			// Each entry is drawn twice: first offset by one pixel in black or red
			    			// as a shadow, then in green for the signed-in user's row (marked ->)
			    			// or white for others. line advances one text height plus 2 px per
			    			// entry.
			    			for(Score score: context.rankingList)
							{
								scoreTxt = score.getRank() + ". " + score.getUser().getLogin();
				    			scoreVal = score.getResult().intValue();
				    			
				    			if(score.getUser().getLogin().equals(Session.getCurrentSession().getUser().getLogin()))
				    			{
				    				paint.setColor(Color.BLACK);
				    				scoreTxt = score.getRank() + ". ->" + score.getUser().getLogin();
				    			}								    				
					    		else
					    			paint.setColor(Color.RED);
					    		
					    		canvas.drawText(scoreTxt, screenW*15/100+1, line*(paint.getTextSize()+2) + 1 + fix, paint);
					    		canvas.drawText(""+scoreVal, screenW*75/100+1, line*(paint.getTextSize()+2) + 1 + fix, paint);
					    		
					    		if(score.getUser().getLogin().equals(Session.getCurrentSession().getUser().getLogin()))
					    			paint.setColor(Color.GREEN);
					    		else
					    			paint.setColor(Color.WHITE);
					    		
					    		canvas.drawText(scoreTxt, screenW*15/100, line*(paint.getTextSize()+2) + fix, paint);
					    		canvas.drawText(""+scoreVal, screenW*75/100, line*(paint.getTextSize()+2) + fix, paint);
	
					    		line++;
							}
			    			fontRenderer.drawString(canvas, "FIND ME", screenW/2-fontRenderer.getStringWidth("FIND ME")/2, findY);
			    		}
    		    	}
   		    	}
    		    else
    		    {
    		    	// Time-up screen. Six row pitches are centred; RESTART, SUBMIT SCORE and MAIN
    		    	// MENU sit in rows 4 to 6, where the touch handler looks for them.
    		    	trans = (screenH - (fontRenderer.height+LINE_SPACE)*6)/2;
    		    	
		    		fontRenderer.drawString(canvas, "TIME IS UP!", screenW/2-fontRenderer.getStringWidth("TIME IS UP!")/2, trans);
		    		fontRenderer.drawString(canvas, "SCORE: " + SCORE, 
		    			screenW/2-fontRenderer.getStringWidth("SCORE: " + SCORE)/2, trans + (fontRenderer.height+LINE_SPACE)*1);
		    		fontRenderer.drawString(canvas, "BEST: " + HISCORE, 
    		    		screenW/2-fontRenderer.getStringWidth("BEST: " + HISCORE)/2, trans + (fontRenderer.height+LINE_SPACE)*2);
    		    	
    		    	fontRenderer.drawString(canvas, "RESTART", screenW/2-fontRenderer.getStringWidth("RESTART")/2, 
        		    		trans + (fontRenderer.height+LINE_SPACE)*4);
    		    	fontRenderer.drawString(canvas, "SUBMIT SCORE", screenW/2-fontRenderer.getStringWidth("SUBMIT SCORE")/2, 
        		    		trans + (fontRenderer.height+LINE_SPACE)*5);
    		    	fontRenderer.drawString(canvas, "MAIN MENU", screenW/2-fontRenderer.getStringWidth("MAIN MENU")/2, 
        		    		trans + (fontRenderer.height+LINE_SPACE)*6);
    		    }
    		    
    		    // Drawn last, on top of whatever screen backMode left painted underneath.
    		    if(gameMode==LOADING_MODE)
    		    {
    		    	trans = (screenH - (fontRenderer.height+LINE_SPACE)*1)/2;
    		    	
    		    	dMenuBack.setBounds(screenW*15/100, screenH*15/100, screenW - screenW*15/100, screenH - screenH*15/100);
    		    	dMenuBack.setAlpha(255);
    		    	dMenuBack.draw(canvas);
		
    		    	fontRenderer.drawString(canvas, "CONNECTING...", 
    		    			screenW/2-fontRenderer.getStringWidth("CONNECTING...")/2, trans);
    		    }
    		    
    		    // Screens above MAIN_MENU get an opaque back icon, except time-up and splash,
    		    // which have their own way out.
    		    if(gameMode>MAIN_MENU && gameMode!=TIMEUP_MENU && gameMode!=SPLASH)
    		    {
    		    	dIconBack.setBounds(menuIconX, menuIconY, menuIconX + menuIconWidth, menuIconY + menuIconHeight);
    				dIconBack.setAlpha(255);
    				dIconBack.draw(canvas);
    		    }
    		    
    		    // The up and down arrows appear during play only when unlocked is set; touching
    		    // them sets isUp or isDown for one tick.
    		    if(unlocked && gameMode<MAIN_MENU && gameMode!=TIMEUP_MENU && gameMode!=SPLASH) 
	    	    {
    		    	dArrowDown.setBounds(screenW-UNLOCK_SIZE, scoreY, screenW, scoreY + UNLOCK_SIZE);
    		    	dArrowDown.draw(canvas);
    		    	
    		    	dArrowUp.setBounds(screenW-UNLOCK_SIZE*2, scoreY, screenW - UNLOCK_SIZE*1, scoreY + UNLOCK_SIZE);
    		    	dArrowUp.draw(canvas);
	    	    }
    		    
    		    // Shown during the 1500 ms between a challenge success and the game loop moving to
    		    // the next challenge.
    		    if(isSuccess)
    		    {
    			    fontRenderer.drawString(canvas, "CHALLENGE", screenW/2-fontRenderer.getStringWidth("CHALLENGE")/2, screenH * 15/100);
    			    fontRenderer.drawString(canvas, "COMPLETED", screenW/2-fontRenderer.getStringWidth("COMPLETED")/2, 
    			    	screenH * 15/100+fontRenderer.height);
    		    }
	    	}
	        else
	        {
	        	paint.setColor(Color.RED);
		        canvas.drawText("LOADING", 10, 10, paint);
	        }
    	}
    	catch(Exception ex)
    	{
    		Log.e("onDraw error", "msg: " + ex);
    	}
    	
    }
    
    
    /**
     * Switches to MSG_MODE with two centred lines. The back icon then returns to prevMode, so that
     * field decides where the message leads.
     */
    public void showMsg(String s1, String s2)
    {
    	msg1 = s1;
    	msg2 = s2;
    	gameMode = MSG_MODE;
    }

    /**
     * Draws the net as a fixed pattern of white lines hanging between rimX and the holder's left
     * end (surfaces[4][X1]), through knot rows at net_lev1 and net_lev2. net_flex, kept between
     * -RIM_WIDTH/2 and 0 by update(), shifts the lower knots. surfaces must already be built.
     */
    public void drawNet(Canvas canvas, Paint paint)
    {
        paint.setColor(Color.WHITE);
        
        if(surfaces[4]!=null)
        {
	    	// All offsets use integer arithmetic: (holderX - rimX)/2*30/100 is 30% of half the rim
	    	// width. A 77 px rim gives 77/2 = 38, then 38*30/100 = 11 px.
	    	canvas.drawLine(rimX + 2, rimY, rimX + (surfaces[4][X1] - rimX)/2*30/100, net_lev1, paint);
	    	canvas.drawLine(surfaces[4][X1] - 2 - net_flex, rimY, surfaces[4][X1] - net_flex - (surfaces[4][X1] - rimX)/2*30/100, net_lev1, paint);
	    	
	    	canvas.drawLine(rimX + (surfaces[4][X1] - rimX)/2*30/100, net_lev1, rimX + (surfaces[4][X1] - rimX)/2*40/100 - net_flex, net_lev2, paint);
	    	canvas.drawLine(surfaces[4][X1] - net_flex - (surfaces[4][X1] - rimX)/2*30/100, net_lev1, surfaces[4][X1] - (surfaces[4][X1] - rimX)/2*40/100 + net_flex, net_lev2, paint);
	    	
	    	canvas.drawLine(rimX + (surfaces[4][X1] - rimX)/2, net_lev1, rimX + (surfaces[4][X1] - rimX)/2*40/100 - net_flex, net_lev2, paint);
	    	canvas.drawLine(rimX + (surfaces[4][X1] - rimX)/2, net_lev1, surfaces[4][X1] - (surfaces[4][X1] - rimX)/2*40/100 + net_flex, net_lev2, paint);
	    	
	    	canvas.drawLine(rimX + (surfaces[4][X1] - rimX)/2, net_lev2, rimX + (surfaces[4][X1] - rimX)/2*30/100, net_lev1, paint);
	    	canvas.drawLine(rimX + (surfaces[4][X1] - rimX)/2, net_lev2, surfaces[4][X1] - net_flex - (surfaces[4][X1] - rimX)/2*30/100, net_lev1, paint);
	    	
	    	canvas.drawLine(rimX + (surfaces[4][X1] - rimX)/2, net_lev1, rimX, rimY, paint);
	    	canvas.drawLine(rimX + (surfaces[4][X1] - rimX)/2, net_lev1, surfaces[4][X1], rimY, paint);
	    	
	    	canvas.drawLine(rimX + (surfaces[4][X1] - rimX)/2, rimY, rimX + (surfaces[4][X1] - rimX)/2*30/100, net_lev1, paint);
	    	canvas.drawLine(rimX + (surfaces[4][X1] - rimX)/2, rimY, surfaces[4][X1] + net_flex - (surfaces[4][X1] - rimX)/2*30/100, net_lev1, paint);
	    	
	    	canvas.drawLine(rimX + (surfaces[4][X1] - rimX)/2*40/100 - net_flex, net_lev2, surfaces[4][X1] - (surfaces[4][X1] - rimX)/2*40/100 + net_flex, net_lev2, paint);
        }
    }
    
    /**
     * Main game logic which controls game objects positions and collisions
     */
    public void update()
    {
    	
    	// Advances the flight along the closed-form path from (startX, startY). Example: SPEED 30
    	// at angle 80 moves the ball about 1 px right and 6 px up on the first tick (t = 0.22). It
    	// peaks near t = 3.7, about 17 ticks in, where SPEED*sin equals GRAVITY*t.
    	if( (isThrow)&&(t_factor < 1000))
        {
        	t_factor += 0.22;
        	x = (int)(startX + SPEED * cosTable[(int)angle] * t_factor);
        	y = (int)(startY - SPEED * sinTable[(int)angle] * t_factor + (GRAVITY)*t_factor*t_factor/2);
        }
        
    	// Popup alpha starts at 252, a multiple of 4, so 63 ticks bring it exactly to 0.
    	for(int i=0;i<popupArray.length;i++)
    	{
    		if(popupArray[i][OPACITY] >= 4)
    		{
    			popupArray[i][OPACITY] -= 4;
    		}
    	}
    	
		 // A ball whose top leaves the screen counts the moonshot once per shot, because hitArray
		 // is zeroed on each new press.
		 if(y + BALL_RADIUS < 0 && hitArray[MOONSHOT_HIT] < 1)
		 {
			 updateTricksArray(MOONSHOT_HIT);
			 setPopup(MOONSHOT_HIT,x - popupArray[MOONSHOT_HIT][3]/2, screenH * 3/100);
			 TEMP_SCORE += MOONSHOT_HIT_VAL;
		 } 
    	
        // The knot rows sway around their rest heights, and the lower row swings twice as far.
        // net_flex keeps only the negative half of the wave and is clamped to half the rim width,
        // so the net only narrows.
        net_lev2 = (int)(rimY + BKB_HEIGHT * 30/100 + net_amplitude * 2 * Math.sin(Math.toRadians(net_spring)));
        net_lev1 =  (int)(rimY + BKB_HEIGHT * 15/100 + net_amplitude * Math.sin(Math.toRadians(net_spring - 0.5)));
	
        net_flex = (int)(net_amplitude  * Math.sin(Math.toRadians(net_spring - 0.5)));
        if(net_flex>0)
        	net_flex = 0;
        else if(net_flex < -RIM_WIDTH/2)
        	net_flex = -RIM_WIDTH/2;

        // Velocity of the current segment at t_factor. Every bounce below reads these values.
        V_SPEED = Math.abs(sinTable[(int)angle] * SPEED - GRAVITY * t_factor);
       	H_SPEED = cosTable[(int)angle] * SPEED; 
        
       	// Because V_SPEED is unsigned, v_angle's sign follows only the horizontal direction:
       	// positive when moving right, negative when moving left.
       	v_angle = Math.toDegrees(Math.atan(V_SPEED/(SPEED*cosTable[(int)angle])));
       	h_angle = (90 - Math.toDegrees(Math.atan((sinTable[(int)angle] * SPEED - GRAVITY * t_factor) / (SPEED*cosTable[(int)angle]))));
        
       	shadow_size = (screenH - BOTTOM_MARGIN - BALL_RADIUS - y)/20;
       	
        if(isThrow)
        {
        	// Once the ball has nearly stopped, the extra spin from hits is dropped.
        	if((Math.abs(V_SPEED)<1) && (Math.abs(H_SPEED)<1))
        		rotation_add = 0;
        	
        	// Spin follows the horizontal speed, a quarter of it per tick, and rotation_add pushes
        	// it further in the same direction.
        	if(H_SPEED > 0)
        		rotation_step = (int) ((H_SPEED / 4) + rotation_add);
        	else
        		rotation_step = (int) (H_SPEED / 4 - rotation_add);
        	
	      // --------score detect--------
	       dist = Math.sqrt((x - scoreDetectX) *  (x - scoreDetectX) + (y - scoreDetectY) * (y - scoreDetectY));				//from hoop score point
	        // Contact with the score point means the centres are within BALL_RADIUS + RIM_RADIUS.
	        if(dist <= BALL_RADIUS + RIM_RADIUS)
	        {
	        	if(!isCollBlock3)
	        	{
	        		// Direction from the ball to the score point, as 0..360 counter-clockwise with
	        		// up positive. A ball straight above gives atan2(+, 0) = 90, so -90 + 180 =
	        		// 90; a ball straight below gives 270.
	        		score_angle = -Math.atan2(scoreDetectY-y, scoreDetectX-x) * 180 / Math.PI + 180;
	        		
	        		if(score_angle < 0)
		        		score_angle += 360;
		        	
					// Arriving from above counts as a basket.
					if((score_angle >= 30) && (score_angle <= 150))
					{
						// With no backboard or rim contact this shot it is a swish worth twice
						// DISTANCE_SCORE; otherwise it scores DISTANCE_SCORE once. The plain popup
						// is used when DISTANCE_SCORE is 100 and the 2X popup when it is 150.
						if(hitArray[BACKBOARD_HIT]==0 && hitArray[RIM_HIT]==0)
						{
							SoundManager.playSound(2, 1.0f);
							updateTricksArray(SWOOSH_HIT);
							TEMP_SCORE += DISTANCE_SCORE*2;
							if(DISTANCE_SCORE == 100)
								setPopup(SWOOSH_HIT,x - popupArray[SWOOSH_HIT][3], y + screenH * 5/100);
							else
								setPopup(SWOOSH_HIT2X, x - popupArray[SWOOSH_HIT][3], y + screenH * 5/100);
						}
						else
						{
							SoundManager.playSound(5, 1.0f);
							updateTricksArray(SCORE_HIT);
							TEMP_SCORE += DISTANCE_SCORE;
							if(DISTANCE_SCORE == 100)
								setPopup(SCORE_HIT,x - popupArray[SCORE_HIT][3], y + screenH * 5/100);
							else
								setPopup(SCORE_HIT2X, x - popupArray[SCORE_HIT][3], y + screenH * 5/100);
						}
						
						// Eyes closed doubles everything earned on this shot. For example,
						// backboard 20 plus basket 150 makes 170, which becomes 340 and also
						// passes the 200 threshold for the bonus sound.
						if(hitArray[EYES_CLOSED] > 0)
							TEMP_SCORE *= 2;
						
						if(TEMP_SCORE > STYLE_HISCORE)
			    			STYLE_HISCORE = TEMP_SCORE;
						
						// SCORE takes TEMP_SCORE only once per shot. stopAddingScore then blocks
						// further tricks and popups until the next release.
						if(!stopAddingScore)
				 		{
				 			SCORE += TEMP_SCORE;
				    		if(TEMP_SCORE >= 200)
				    			SoundManager.playSound(8, 1.0f);
				  	
				    		stopAddingScore = true;
				    	}
						
						// HISCORE follows SCORE only in time mode, so challenge totals never
						// become the best score.
						if(gameMode==TIME_MODE && SCORE > HISCORE)
			    			HISCORE = SCORE;
						
						
						// The net is kicked: the amplitude grows by SPEED/8 as long as that step
						// is under 5% of the height.
						net_spring_step=6;
						
						if(SPEED/8 < screenH*5/100)
							net_amplitude += SPEED / 8;
	
						// After scoring, the ball keeps a quarter of its speed and is sent
						// downward. 360 - angle mirrors the folded direction below the horizontal,
						// and a new segment starts from here.
						SPEED = Math.sqrt(V_SPEED*V_SPEED + H_SPEED*H_SPEED)/4;		//decrease SPEED after scoring 
												
						if(v_angle < 0)
			        		angle = 180 + v_angle;
			        	else
			        		angle = v_angle;
						
						rotation_step = (int) (H_SPEED);
						
						angle = 360 - angle;
						t_factor = 0;
						startX = x;									
						startY = y;
					}
					else if((score_angle >= 225) && (score_angle <= 315))
					{
						// From below: counts the under-hit trick, nudges a resting net and shows
						// the popup under the ball.
						updateTricksArray(UNDER_HIT);
						if(!stopAddingScore)
							TEMP_SCORE += UNDER_HIT_VAL;
						
						if(net_amplitude == 0)
						{
							net_spring_step=4;
							net_amplitude = SPEED / 10;
						}
						setPopup(UNDER_HIT,x - popupArray[UNDER_HIT][3]/2, y + screenH * 5/100);
					}
					
					// Set even when neither direction range matched, so a side touch does not
					// retrigger while the ball is still in contact.
					isCollBlock3 = true;
	        	}
	        }
	        else
	        {
	        	if(isCollBlock3)
	        	{
	        		isCollBlock3 = false;
	        	}
	        }
	        
	        // Rim end point: the ball bounces straight away from it.
	        dist = Math.sqrt((x - rimX) *  (x - rimX) + (y - rimY) * (y - rimY));				//rim collision detection
	        if(dist <= BALL_RADIUS + RIM_RADIUS)
	        {
	        	if(!isCollBlock2)
	        	{
	        		// Direction from the rim point to the ball. A ball exactly above gives 90,
	        		// which is bumped to 93 so the ball leaves slightly to the left instead of
	        		// bouncing vertically on the rim forever.
	        		angle = -Math.atan2(rimY-y, rimX-x) * 180 / Math.PI + 180;
		        	if(angle < 0)
		        		angle += 360;
		        	else if(angle == 90)
		        		angle = 93;
		        	
					// A slow ball (SPEED no more than DAMP) keeps its full speed instead of losing
					// DAMP.
					if(SPEED > DAMP)
						SPEED = Math.sqrt(V_SPEED*V_SPEED + H_SPEED*H_SPEED) - DAMP;
					else
						SPEED = Math.sqrt(V_SPEED*V_SPEED + H_SPEED*H_SPEED);
					
					// The net moves only if it is at rest, so repeated rim hits do not pile up
					// amplitude.
					if(net_amplitude == 0)
					{
						net_spring_step=4;
						net_amplitude = SPEED / 10;
					}
					
					t_factor = 0;
					startX = x;									
					startY = y;
					
					if(rotation_add<5)
						rotation_add++;
					
					isCollBlock2 = true;
					// Rim contact makes a later basket count as a plain score rather than a swish.
					hitArray[RIM_HIT]++;
					SoundManager.playSound(4, 1.0f);
	        	}
	        }
	        else
	        {
	        	if(isCollBlock2)
	        		isCollBlock2 = false;
	        }
	        	
	        
	        // Segments: a row responds only on the tick its contact begins. It also skips when a
	        // row just before it bounced on the same tick: the bounce helpers set isCollBlock, and
	        // any untouched row clears it.
	        for(int i=0;i<surfacesCount;i++)	//check surfaces held in surfaces[][]
	        {
	        	if(surfaces!=null && distance(surfaces[i][X1], surfaces[i][Y1], surfaces[i][X2], surfaces[i][Y2], x, y) <= BALL_RADIUS)
	        	{
	        		if(!isCollBlock && !surfaceContact[i])
	        		{
	        			switch(surfaces[i][BOUNCE_DIR])
	        			{
	        				case BOUNCE_LEFT: bounceLeft();	break;
	        				case BOUNCE_RIGHT: bounceRight();	break;
	        				case BOUNCE_UP: bounceUp();	
	        								if(rotation_add<5)
	        												rotation_add += 2;
	        								break;
	        				case BOUNCE_DOWN: bounceDown();	break;
	        			}
	        			
	        			// Rows 0..3 are the backboard and earn the trick, a popup and points.
	        			// Holder rows count as rim contact and only cost the swish.
	        			if(i<4)		//hit backboard
	        			{
	        				updateTricksArray(BACKBOARD_HIT);
	        				setPopup(BACKBOARD_HIT,x - popupArray[BACKBOARD_HIT][3], y - 3 * BALL_RADIUS);
	        				if(!stopAddingScore)
					    		TEMP_SCORE += BACKBOARD_HIT_VAL;
					    	if(!isSuccess)
	        					SoundManager.playSound(3, 1.0f);
	        			}
	        			else
	        			{
	        				hitArray[RIM_HIT]++;
	        				SoundManager.playSound(4, 1.0f);
	        			}
	        		}
	        		surfaceContact[i] = true;
	        	}
	        	else
	        	{
	        		surfaceContact[i] = false;
	        		if(isCollBlock)
	        			isCollBlock = false;
	        	}
	        }
	        
	        // Floor: the ball is clamped onto the floor line and relaunched upward from its folded
	        // direction, losing DAMP.
	        if(y > screenH - BOTTOM_MARGIN - BALL_RADIUS)
	        {
	        	y = screenH - BOTTOM_MARGIN - BALL_RADIUS;
	        	
	        	if(v_angle < 0)
	        		angle = 180 + v_angle;
	        	else
	        		angle = v_angle;
	        	
				SPEED = Math.sqrt(V_SPEED*V_SPEED + H_SPEED*H_SPEED) - DAMP;		//decrease SPEED after bounce
				// Apex height of the new bounce; FLOOR_HIT needs half of it above 70% of rimY.
				// With rimY 157 the bar is 109. SPEED 50 at 80 degrees gives hmax 152 and half 76,
				// so no trick; SPEED 60 gives 218 and half 109.1, which just counts.
				hmax = ((SPEED * sinTable[(int)angle]) * (SPEED * sinTable[(int)angle])) / (2*GRAVITY);
				t_factor = 0;
				startX = x;
				startY = y;
				
				if(hmax/2 > rimY*70/100)
				{
					updateTricksArray(FLOOR_HIT);
					setPopup(FLOOR_HIT,x - popupArray[FLOOR_HIT][3]/2, y - BALL_RADIUS - screenH * 10/100);
					if(!stopAddingScore)
			    		TEMP_SCORE += FLOOR_HIT_VAL;
				}
				else
				{
					// A low bounce ends the shot in time mode, and the ball respawns anywhere in
					// the shot zone: x in [2r, MAX_SHOT_DISTANCE), y from 20% of the height over a
					// range of 40% of the width. With r = 21 on 800 x 480 that is x 42..559 and y
					// 96..415.
					if(gameMode == TIME_MODE && !allowShot)
					{
						x = 2 * BALL_RADIUS + random.nextInt(MAX_SHOT_DISTANCE - 2 * BALL_RADIUS);
						y = screenH * 20/100 + random.nextInt(screenW * 40/100);
						allowShot = true;
						isThrow = false;
						powerDistance = 0;
					}
					
					// A finished replay also respawns the ball and clears the replay flag.
					if(isReplay)
					{
						isReplay = false;
						x = 2 * BALL_RADIUS + random.nextInt(MAX_SHOT_DISTANCE - 2 * BALL_RADIUS);
						y = screenH * 20/100 + random.nextInt(screenW * 40/100);
						isThrow = false;
						powerDistance = 0;
					}
				}
        		
				// The bounce sound plays only for bounces higher than half a radius, and not while
				// the challenge success message is showing.
				if(hmax > BALL_RADIUS/2)
				{
					if(!isSuccess)
						SoundManager.playSound(1, 1.0f);
				}

	        }
	        else if(x < WALL_MARGIN + BALL_RADIUS)
	        {
	        	// Left wall: the ball is clamped just inside the margin, reflected, and the wall
	        	// trick is counted. A basket after it is worth 150 regardless of where the shot
	        	// was aimed.
	        	x = WALL_MARGIN + BALL_RADIUS + 1;
				angle = 270 + h_angle;		//keeps the exit angle out of the wall
				if(angle > 360)
					angle = angle - 360;
				
				SPEED = Math.sqrt(V_SPEED*V_SPEED + H_SPEED*H_SPEED) - DAMP;
				t_factor = 0;
				startX = x;									
				startY = y;
				
				updateTricksArray(LEFT_WALL_HIT);		
				setPopup(LEFT_WALL_HIT,x, y);
								
				if(!stopAddingScore)
		    		TEMP_SCORE += LEFT_WALL_HIT_VAL;
				DISTANCE_SCORE = 150; 

				SoundManager.playSound(7, 1.0f);
				
	        }
	        
	        // The right wall reflects the ball and plays the sound but counts no trick.
	        if(x > screenW - WALL_MARGIN - BALL_RADIUS)		//right wall
	        {
	        	x = screenW - WALL_MARGIN - BALL_RADIUS;
	        	
	        	angle = 90 + h_angle;
	        	SPEED = Math.sqrt(V_SPEED*V_SPEED + H_SPEED*H_SPEED) - DAMP;
				t_factor = 0;
				startX = x;									
				startY = y;
				
				SoundManager.playSound(7, 1.0f);
	        }
        }
    }
    

    /**
     * Drifts each cloud 0.1 px left per tick. Once its right edge passes x 0, the cloud respawns
     * up to 20% of the width beyond the right edge, with a fresh size and height.
     */
    public void updateClouds()
    {
    	for(int i=0;i<cloudsArray.length;i++)
    	{
    		
    		cloudsArray[i][0] -= 0.1;
    		
    		if(cloudsArray[i][0] < -cloudsArray[i][2])
    		{
    			cloudsArray[i][2] = (random.nextInt(10) + 15)*screenW/100;
    			cloudsArray[i][3] = (random.nextInt(5) + 5)*screenH/100;
    			cloudsArray[i][1] = (random.nextInt(10) + 0)*screenH/100;
    			cloudsArray[i][0] = screenW + (random.nextInt(20) + 0)*screenW/100;
    		}
    	}
    }
    
    /**
     * Records a trick for the current shot: counts it in hitArray and, in challenge mode, appends
     * it (except RIM_HIT) to tricksCurrentOrder and retests the sequence. Nothing is recorded once
     * the shot has scored.
     */
    public void updateTricksArray(int index)	//for challenge mode
    {
    	if(!stopAddingScore)
    	{
    		hitArray[index]++;
    		if(gameMode==CHALLENGE_MODE) 
    		{
    			if(index!=RIM_HIT)
    				tricksCurrentOrder.add(index);
    			checkMissionSuccess(tricksCurrentOrder);
    		}
    	}
    }
	
	
	/**
	 * Success needs the two lists to be equal element by element (List.equals), so extra or
	 * out-of-order tricks fail. Challenge 1 wants [2, 8]: backboard then basket gives [2, 8] and
	 * succeeds, while floor, backboard, basket gives [1, 2, 8] and does not. isSuccess stops it
	 * from firing twice.
	 */
	public void checkMissionSuccess(List currentList)
	{
		if(!isSuccess && tricksWantedOrder.equals(currentList))
		{
			isSuccess = true;
			SoundManager.playSound(8, 1.0f);
			successTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Called on every shot press. It zeroes the per-shot trick counters and, in challenge mode,
	 * empties the recorded order and reloads the level, which also resets MAX_SHOT_DISTANCE.
	 */
	public void clearHitArray()
	{
		for(int i=0;i<hitArray.length;i++)
		{
			hitArray[i] = 0;
		}
		
		if(gameMode==CHALLENGE_MODE)
		{
			tricksCurrentOrder.clear();
			setLevel(challengeNr);
		}
	}
	
	
	/**
	 * Hit flags, contains info that something happened during shot
	 */
	private int hitArray[];
	
	/**
	 * Struct containing popup messeges, like SWOW HIT, X RATIO etc.
	 * 0: x 1: y 2 (OPACITY): alpha 3: width
	 */
	private int[][] popupArray;
	
	/**
	 * Shows popup id at (x, y) with alpha 252; it is ignored once the shot has scored. The width
	 * comes from popupArray[id][3], fixed in setUpSurfaces.
	 */
	public void setPopup(int id, int x, int y)
	{
		if(!stopAddingScore)
		{
			popupArray[id][0] = x;
			popupArray[id][1] = y;
			popupArray[id][OPACITY] = 252;
		}
	}
    
    /**
     * Left face of the backboard. The ball steps one pixel out and leaves at 90 + h_angle, a
     * horizontal mirror: a ball moving at -30 degrees (right and down) has h_angle 120 and leaves
     * at 210 (left and down). It loses DAMP and starts a new segment.
     */
    public void bounceLeft()
    {
    	x--;
		angle = 90 + h_angle;
		
		SPEED = Math.sqrt(V_SPEED*V_SPEED + H_SPEED*H_SPEED) - DAMP;
		t_factor = 0;
		startX = x;									
		startY = y;
		isCollBlock = true;
    }
    
    /**
     * Right face: 270 + h_angle mirrors a leftward ball. One moving at 210 degrees has h_angle 60
     * and leaves at 330 (right and down); values above 360 are wrapped back into the table range.
     */
    public void bounceRight()
    {
    	angle = 270 + h_angle;		//keeps the exit angle out of the wall
		x++;
		if(angle > 360)
			angle = angle - 360;
		
		SPEED = Math.sqrt(V_SPEED*V_SPEED + H_SPEED*H_SPEED) - DAMP;
		t_factor = 0;
		startX = x;									
		startY = y;
		isCollBlock = true;
    }
    
    /**
     * Top surface: the ball steps up one pixel and relaunches along the folded direction v_angle,
     * which always points upward. Exactly 90 is bent to 100 so the ball drifts left. DAMP applies
     * only above twice DAMP.
     */
    public void bounceUp()
    {
    	y--;
    	if(v_angle < 0)
    		angle = 180 + v_angle;
    	else
    		angle = v_angle;
    	
    	if(angle == 90)
    		angle = 100;
    	
    	if(SPEED>DAMP*2)
    		SPEED = Math.sqrt(V_SPEED*V_SPEED + H_SPEED*H_SPEED) - DAMP;
    	else
    		SPEED = Math.sqrt(V_SPEED*V_SPEED + H_SPEED*H_SPEED);
		t_factor = 0;
		startX = x;									
		startY = y;
		isCollBlock = true;
    }
    
    /**
     * Underside: the ball steps down two pixels and relaunches downward, at 360 - v_angle when
     * moving right (270..360) or 180 - v_angle when moving left (180..270).
     */
    public void bounceDown()
    {
    	y++;
    	y++;
    	if(v_angle < 0)
    		angle = 180 - v_angle;
    	else
    		angle = 360 - v_angle;
    	
    	SPEED = Math.sqrt(V_SPEED*V_SPEED + H_SPEED*H_SPEED) - DAMP;
		t_factor = 0;
		startX = x;									
		startY = y;
		isCollBlock = true;
    }
    
    /**
     * Scratch values for distance(). Within this class only update() calls distance(), on the game
     * thread.
     */
    private double px, py, lengthSquared, u, dx, dy;
    
    /**
     * Distance from point (x3, y3) to the segment (x1, y1)-(x2, y2)
     */
    public double distance(int x1, int y1, int x2, int y2, int x3, int y3)
    {
    	 // Projects the point onto the segment, clamps the projection u to [0, 1] so the end
    	 // points count, and returns the distance to that closest point. Example: segment
    	 // (760,38)-(760,206) and point (740,100) give u = 10416/28224 ≈ 0.37, closest point
    	 // (760,100), distance 20. A zero-length segment makes u 0/0 = NaN, so the result is NaN
    	 // and compares false with any radius.
    	 px = x2-x1;
    	 py = y2-y1;
    	 
    	 lengthSquared = px*px + py*py;
    	 u =  ((x3 - x1) * px + (y3 - y1) * py) / lengthSquared;

    	 if (u > 1) 
    	 {
    	     u = 1;
    	 }
    	 else if (u < 0) 
    	 {
    	     u = 0;
    	 }

    	 dx = x1 + u * px - x3;
    	 dy = y1 + u * py - y3;

    	 return Math.sqrt(dx*dx + dy*dy);
    }
    
   
    /**
     * D-pad up and down set isUp/isDown for the next tick, and the event is still passed on to
     * View.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
      
      if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
    	  isUp = true;
      }
      
      if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
    	  isDown = true;
      }
      return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Handles every touch. ACTION_DOWN is dispatched by gameMode: in play it checks the icons and
     * otherwise starts aiming; in menus it hit-tests rows against last frame's trans. Returning
     * false from ACTION_DOWN makes Android withhold the rest of that gesture, so icon taps never
     * reach the release that fires a shot. MOVE and aiming presses fall through to the aiming
     * block after the switch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        touch_x = event.getX();
        touch_y = event.getY();
    	
        switch(event.getAction())
        {
		case (MotionEvent.ACTION_DOWN):
			
			// Play modes: icons are checked before aiming, and the first match wins.
			if(gameMode<MAIN_MENU)
			{
				// In challenge mode the back icon leads to the challenge menu, so the main-menu
				// check below is never reached for it.
				if(gameMode == CHALLENGE_MODE)
				{
					if(touch_x >= menuIconX && touch_x <= menuIconX + menuIconWidth
							&& touch_y >= menuIconY && touch_y <= menuIconY + menuIconHeight)
					{
						gameMode = CHALLENGE_MENU;
						return true;
					}
				}
				
				if(touch_x >= menuIconX && touch_x <= menuIconX + menuIconWidth
						&& touch_y >= menuIconY && touch_y <= menuIconY + menuIconHeight)
				{
					gameMode = MAIN_MENU;
					// Ads are hidden on menus and shown again when a play mode starts or resumes.
					context.adView.setVisibility(View.INVISIBLE);
					isEyesClosed = false;
					return true;
				}
				
				// Arms the eyes trick. Returning false drops the rest of this gesture, so the tap
				// itself fires nothing.
				if(touch_x >= eyesX && touch_x <= eyesX + eyesWidth
							&& touch_y >= eyesY && touch_y <= eyesY + eyesHeight)
				{
					isEyesClosed = true;
					return false;
				}
					
				// Replay relaunches the last shot immediately from its saved start, speed and
				// angle, with a calm net and TEMP_SCORE reset to 0.
				if(touch_x >= replayX && touch_x <= replayX + replayIconWidth
						&& touch_y >= replayY && touch_y <= replayY + replayIconWidth)
				{
					
					isReplay = true;
					isThrow = true;
					stopAddingScore = false;
					startX = replayBallX;
					startY = replayBallY;
					SPEED = replaySpeed;
					
					angle = replayAngle;
					net_spring = 0; net_amplitude = 0;
					powerDistance = 0;
					t_factor = 0;
					TEMP_SCORE = 0;
					
					
					return false;
				}
					
				// Arrow icons at the top right: the rightmost sets isDown and the one to its left
				// sets isUp.
				if(touch_x >= screenW-UNLOCK_SIZE && touch_x <= screenW
						&& touch_y >= scoreY  && touch_y <= scoreY + UNLOCK_SIZE)		//check smaller icons
				{
					isDown = true;
					return false;
				}	
				if(touch_x >= screenW-UNLOCK_SIZE*2 && touch_x <= screenW - UNLOCK_SIZE*1
					&& touch_y >= scoreY && touch_y <= scoreY + UNLOCK_SIZE)
				{
					isUp = true;
					return false;
				} 
				
				// In time mode, a tap after a shot only respawns the ball.
				if(gameMode==TIME_MODE && !allowShot)
				{
					x = 2 * BALL_RADIUS + random.nextInt(MAX_SHOT_DISTANCE - 2 * BALL_RADIUS);
					y = screenH * 20/100 + random.nextInt(screenW * 40/100);
					allowShot = true;
					isThrow = false;
					powerDistance = 0;
					return false;
				}
				
				// Normal press: clears the shot's tricks and puts the start and aim point
				// together, at the finger, or at the ball in time mode, where the ball is placed
				// by the game.
				if(!isReplay)
				{
					clearHitArray();
					
					if(gameMode != TIME_MODE)
					{
						x = (int) touch_x;
						y = (int) touch_y;
						dirEndX = (int) touch_x;
						dirEndY = (int) touch_y;
						startX = (int) touch_x;
						startY = (int) touch_y;
					}
					else
					{
						dirEndX = x;
						dirEndY = y;
						startX = x;
						startY = y;
					}
					
					// A start beyond the shot zone is pulled back to MAX_SHOT_DISTANCE.
					if(touch_x + BALL_RADIUS > MAX_SHOT_DISTANCE)
					{
						touch_x = MAX_SHOT_DISTANCE;
						x = MAX_SHOT_DISTANCE;
					}
					
					// Start and aim point coincide here, so atan2(0, 0) = 0 gives angle 0 and
					// distance 0. The aiming block after the switch then computes both from the
					// finger.
					angle = (-Math.atan2(startY - dirEndY, startX - dirEndX) * 180 / Math.PI + 360) % 360;
					
					distance = Math.sqrt(((dirEndX - startX) * (dirEndX - startX) + (dirEndY - startY) * (dirEndY - startY))) / 2;
					isThrow = false;
					powerDistance = 0;
				}
				else
				{
					// A press during a replay cancels it and respawns the ball.
					isReplay = false;
					x = 2 * BALL_RADIUS + random.nextInt(MAX_SHOT_DISTANCE - 2 * BALL_RADIUS);
					y = screenH * 20/100 + random.nextInt(screenW * 40/100);
					isThrow = false;
					powerDistance = 0;
					return false;
				}
			}
			else if(gameMode==MAIN_MENU)
			{
				// With CONTINUE shown, every other row moves down one place. Each row spans from
				// trans + k*font height to trans + (k+1)*(font height + LINE_SPACE), matching
				// onDraw's layout.
				if(continueMode >= 0)
				{
					if(touch_x >= screenW/2-fontRenderer.getStringWidth("CONTINUE")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("CONTINUE")/2
							&& touch_y >= trans  && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*1)
					{
						// Resumes the saved mode; ads reappear only for play modes.
						gameMode = continueMode;
						if(gameMode<MAIN_MENU)
							context.adView.setVisibility(View.VISIBLE);
						return false;
					}
				
					if(touch_x >= screenW/2-fontRenderer.getStringWidth("GAME MODES")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("GAME MODES")/2
							&& touch_y >= trans + fontRenderer.height*1 && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*2)
					{
						// Game modes also recomputes the layout with SCALE 0, without restarting
						// the splash.
						gameMode = GAME_MODE_MENU;
						SCALE = 0;
	    			 	setUpSurfaces(screenW, screenH, false);
						return false;
					}
					
					if(touch_x >= screenW/2-fontRenderer.getStringWidth("LOCAL HIGHSCORES")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("LOCAL HIGHSCORES")/2
							&& touch_y >= trans + fontRenderer.height*2  && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*3)
					{
						gameMode = BESTSCORE_MENU;
						return false;
					}
					if(touch_x >= screenW/2-fontRenderer.getStringWidth("ONLINE HIGHSCORES")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("ONLINE HIGHSCORES")/2
							&& touch_y >= trans + fontRenderer.height*3  && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*4)
					{
						gameMode = ONLINE_MENU;
						return false;
					}
					// The sound row flips isSound and immediately pauses the music or starts it
					// looping.
					if(touch_x >= screenW/2-fontRenderer.getStringWidth("SOUND: ON")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("SOUND: ON")/2
							&& touch_y >= trans + fontRenderer.height*4  && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*5)
					{
						isSound = !isSound;
						
						if(!isSound)
						{
							music.pause();
						}
						else
						{
							music.setLooping(true);
							music.start();
						}
						return false;
					}
					
					if(touch_x >= screenW/2-fontRenderer.getStringWidth("HELP")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("HELP")/2
							&& touch_y >= trans + fontRenderer.height*5  && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*6)
					{
						// Help also moves the ball back to its rest spot.
						gameMode = HELP_MENU;
						x = screenW * 40/100 + BALL_RADIUS;
						y = screenH - BOTTOM_MARGIN - BALL_RADIUS;
						return false;
					}
					
					if(touch_x >= screenW/2-fontRenderer.getStringWidth("GET FULL VERSION")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("GET FULL VERSION")/2
							&& touch_y >= trans + fontRenderer.height*6  && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*7)
					{
						// Opens a view intent and finishes the activity.
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.hoops"));
						context.startActivity(marketIntent);
						context.finish();
						return false;
					}
					
					if(touch_x >= screenW/2-fontRenderer.getStringWidth("ABOUT")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("ABOUT")/2
							&& touch_y >= trans + fontRenderer.height*7  && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*8)
					{
						gameMode = ABOUT_MENU;
						return false;
					}
				}
				else
				{
					if(touch_x >= screenW/2-fontRenderer.getStringWidth("GAME MODES")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("GAME MODES")/2
						&& touch_y >= trans && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*1)
					{
						gameMode = GAME_MODE_MENU;
						return false;
					}	
					
					if(touch_x >= screenW/2-fontRenderer.getStringWidth("LOCAL HIGHSCORES")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("LOCAL HIGHSCORES")/2
							&& touch_y >= trans + fontRenderer.height*1  && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*2)
					{
						gameMode = BESTSCORE_MENU;
						return false;
					}
					if(touch_x >= screenW/2-fontRenderer.getStringWidth("ONLINE HIGHSCORES")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("ONLINE HIGHSCORES")/2
							&& touch_y >= trans + fontRenderer.height*2  && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*3)
					{
						gameMode = ONLINE_MENU;
						return false;
					}
					if(touch_x >= screenW/2-fontRenderer.getStringWidth("SOUND: ON")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("SOUND: ON")/2
							&& touch_y >= trans + fontRenderer.height*3  && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*4)
					{
						isSound = !isSound;
						
						if(!isSound)
						{
							music.pause();
						}
						else
						{
							music.setLooping(true);
							music.start();
						}
						return false;
					}
					
					if(touch_x >= screenW/2-fontRenderer.getStringWidth("HELP")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("HELP")/2
							&& touch_y >= trans + fontRenderer.height*4  && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*5)
					{
						gameMode = HELP_MENU;
						return false;
					}
					
					if(touch_x >= screenW/2-fontRenderer.getStringWidth("GET FULL VERSION")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("GET FULL VERSION")/2
							&& touch_y >= trans + fontRenderer.height*5  && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*6)
					{
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.hoops"));
						context.startActivity(marketIntent);
						context.finish();
						return false;
					}
					
					if(touch_x >= screenW/2-fontRenderer.getStringWidth("ABOUT")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("ABOUT")/2
							&& touch_y >= trans + fontRenderer.height*6  && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*7)
					{
						gameMode = ABOUT_MENU;
						return false;
					}
			 	}
				
				// Bottom-left icon, same rectangle as in onDraw; it opens a web page through a
				// view intent without finishing the activity.
				if(touch_x >= screenW*5/100 && touch_x <= screenW*5/100 + menuIconWidth
						&& touch_y >= screenH - menuIconHeight - screenH*5/100  && touch_y <= screenH - screenH*5/100)
				{
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://fanpage.example/basketball-trick-shots"));
					context.startActivity(myIntent);
					return false;
				}
			}
			else if(gameMode==GAME_MODE_MENU)
			{
				// Practice: full 70% shot zone, ball at its rest spot, score reset. continueMode
				// remembers the mode for CONTINUE.
				if((touch_x >= screenW/2-fontRenderer.getStringWidth("PRACTICE MODE")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("PRACTICE MODE")/2)
		 			 && (touch_y >= trans && touch_y <= trans + (fontRenderer.height+LINE_SPACE)))
				{
					gameMode = PRACTICE_MODE;
					TEMP_SCORE = 0;
					continueMode = PRACTICE_MODE;
					MAX_SHOT_DISTANCE = screenW * 70/100;
					isPause = false;
	    			x = screenW * 40/100 + BALL_RADIUS;
	    			y = screenH - BOTTOM_MARGIN - BALL_RADIUS;
	    			isThrow = false;
					powerDistance = 0;
	    			SCALE = 0;
	    			context.adView.setVisibility(View.VISIBLE);
					return false;
				}
				// Challenge menu opens at savedChallengeNr, the highest challenge reached.
				if((touch_x >= screenW/2-fontRenderer.getStringWidth("CHALLENGE MODE")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("CHALLENGE MODE")/2)
	    			 && (touch_y >= trans + fontRenderer.height && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*2))
				{
					gameMode = CHALLENGE_MENU;
					challengeNr = savedChallengeNr;
					setChallengeImage(challengeNr);
					SCALE = 0;
					return false;
				}
				// Time mode: 60 s, scores reset, ball spawned at random. MAX_SHOT_DISTANCE is set
				// before the spawn because the nextInt bound uses it.
				if((touch_x >= screenW/2-fontRenderer.getStringWidth("TIME MODE")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("TIME MODE")/2)
						&& (touch_y >= trans + fontRenderer.height*2 && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*3))
				{
					 gameMode = TIME_MODE;
					 continueMode = TIME_MODE;
					 SCALE = 0;
					 TIMER = 60;
					 SCORE = 0;
					 MAX_SHOT_DISTANCE = screenW * 70/100;
					 TEMP_SCORE = 0;
					 
					 isPause = false;
					 x = 2 * BALL_RADIUS + random.nextInt(MAX_SHOT_DISTANCE - 2 * BALL_RADIUS);
					 y = screenH * 20/100 + random.nextInt(screenW * 40/100);
					 isThrow = false;
					 powerDistance = 0;
					 allowShot = true;
					 context.adView.setVisibility(View.VISIBLE);
					 return false;
				}					

				if(touch_x >= menuIconX && touch_x <= menuIconX + menuIconWidth
						&& touch_y >= menuIconY && touch_y <= menuIconY + menuIconHeight)
				{
					gameMode = MAIN_MENU;
					context.adView.setVisibility(View.INVISIBLE);
				}
				return true;
			}
			else if(gameMode==CHALLENGE_MENU)
			{
				// The title row cycles challengeNr through 1..savedChallengeNr, wrapping back to
				// 1, and swaps the picture.
				if(touch_x >= screenW/2-fontRenderer.getStringWidth("CHALLENGE "+ challengeNr + "/"+challengeArray.length)/2 && 
						touch_x <= screenW/2+fontRenderer.getStringWidth("CHALLENGE "+ challengeNr + "/"+challengeArray.length)/2
	 			 	 	 && touch_y >= trans && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*1)
				{
					if(challengeNr < savedChallengeNr)
						challengeNr++;
					else
						challengeNr = 1;
					
					setChallengeImage(challengeNr);
					return true;
				}
				// Shows the current challenge's picture full screen; the back icon returns to the
				// challenge menu.
				if(touch_x >= screenW/2-fontRenderer.getStringWidth("SHOW CHALLENGE")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("SHOW CHALLENGE")/2
	    			 	 && touch_y >= trans + (fontRenderer.height+LINE_SPACE)*1 && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*2)
				{
					gameMode = SHOW_MENU;
					continueMode = SHOW_MENU;
					setChallengeImage(challengeNr);
					return false;
				}
				if(touch_x >= screenW/2-fontRenderer.getStringWidth("TRY")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("TRY")/2
	    			 	 && touch_y >= trans + (fontRenderer.height+LINE_SPACE)*2 && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*3)
				{
					// Challenge CHALLENGE_LIMIT and above show challenge_dialog instead of
					// starting.
					if(challengeNr>CHALLENGE_LIMIT-1)
					{
						challenge_dialog.show();
						return false;
					}
					
					// Starts the chosen challenge: 60 s clock, calm net, ball at rest, and
					// setLevel loads the wanted trick list and shot zone.
					gameMode = CHALLENGE_MODE;
					continueMode = CHALLENGE_MODE;
					net_spring = 0; net_amplitude = 0;
					isPause = false;
					SCORE = 0;
					TIMER = 60;
					TEMP_SCORE = 0;
					x = screenW * 40/100 + BALL_RADIUS;
					y = screenH - BOTTOM_MARGIN - BALL_RADIUS;
					isThrow = false;
					powerDistance = 0;
					setLevel(challengeNr);
					context.adView.setVisibility(View.VISIBLE);
					return false;
				}	
				
				if(touch_x >= menuIconX && touch_x <= menuIconX + menuIconWidth
						&& touch_y >= menuIconY && touch_y <= menuIconY + menuIconHeight)
				{
					gameMode = GAME_MODE_MENU;
				}
				return true;
			}
			else if(gameMode==HELP_MENU)
			{
				// Help rows lead to the controls and tricks pages; both pages show the help image
				// full screen and return here through the back icon.
				if((touch_x >= screenW/2-fontRenderer.getStringWidth("CONTROLS")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("CONTROLS")/2)
			 			 && (touch_y >= trans && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*1))
				{
					gameMode = CONTROLS_MENU;
					return false;
				}
				if((touch_x >= screenW/2-fontRenderer.getStringWidth("TRICKS")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("TRICKS")/2)
			 			 && (touch_y >= trans + fontRenderer.height*1 && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*2))
				{
					gameMode = TRICKS_MENU;
					return false;
				}
				if(touch_x >= menuIconX && touch_x <= menuIconX + menuIconWidth
						&& touch_y >= menuIconY && touch_y <= menuIconY + menuIconHeight)
				{
					gameMode = MAIN_MENU;
					context.adView.setVisibility(View.INVISIBLE);
					return false;
				}
			}
			else if(gameMode==ONLINE_SCORE_MENU)
			{
				// Header row: the right half steps onlineMode forward, the left half back,
				// wrapping between 0 and 1. LOADING_MODE then paints the list underneath while the
				// controller loads from rank 1.
				if(touch_y >= trans && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*1)
				{
					if(touch_x >= screenW/2)
					{
						if(onlineMode < 1)
							onlineMode++;
						else
							onlineMode = 0;
					}
					else
					{
						if(onlineMode > 0)
							onlineMode--;
						else
							onlineMode = 1;
					}
					
					backMode = ONLINE_SCORE_MENU;
					gameMode = LOADING_MODE;
					prevMode = ONLINE_SCORE_MENU;
					
					context.myScoresController.setMode(onlineMode);
					context.myScoresController.loadRangeAtRank(1);
					return false;
				}
				
				// FIND ME loads the page of the board around the signed-in user.
				if(touch_x >= screenW/2-fontRenderer.getStringWidth("FIND ME")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("FIND_ME")/2
	    			 	 && touch_y >= findY && touch_y <= findY + (fontRenderer.height+LINE_SPACE)*1)
				{
					gameMode = LOADING_MODE;
					backMode = ONLINE_SCORE_MENU;
					prevMode = ONLINE_SCORE_MENU;
					context.myScoresController.setMode(onlineMode);
					Log.i("LOAD RANGE FOR USER","usr: "+Session.getCurrentSession().getUser());
					context.myScoresController.loadRangeForUser(Session.getCurrentSession().getUser());
					return false;
				}
				
				if(touch_x >= menuIconX && touch_x <= menuIconX + menuIconWidth
						&& touch_y >= menuIconY && touch_y <= menuIconY + menuIconHeight)
				{
					gameMode = MAIN_MENU;
					context.adView.setVisibility(View.INVISIBLE);
					return false;
				}
			}
			else if(gameMode==ONLINE_MENU)
			{
				// The profile row asks the activity to load the user and shows LOADING; back
				// returns to the online menu.
				if(touch_x >= screenW/2-fontRenderer.getStringWidth("UPDATE PROFILE")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("UPDATE PROFILE")/2
						&& touch_y >= trans  && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*1)
				{
					Log.i("UPDATE USER: ","test");
					context.loadUser();
					gameMode = LOADING_MODE;
					prevMode = ONLINE_MENU;
					return false;
				}
				// Leaderboards open on board 1 via context.getRanking(1).
				if(touch_x >= screenW/2-fontRenderer.getStringWidth("SHOW LEADERBOARDS")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("SHOW LEADERBOARDS")/2
						&& touch_y >= trans + fontRenderer.height*1  && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*2)
				{
					gameMode = LOADING_MODE;
					prevMode = ONLINE_MENU;
					onlineMode = 1;
					context.getRanking(1);
					return false;
				}
				if(touch_x >= menuIconX && touch_x <= menuIconX + menuIconWidth
						&& touch_y >= menuIconY && touch_y <= menuIconY + menuIconHeight)
				{
					gameMode = MAIN_MENU;
					context.adView.setVisibility(View.INVISIBLE);
					return false;
				}
			}
			else if(gameMode==TIMEUP_MENU)
			{
				// Restart keeps MAX_SHOT_DISTANCE from the current run and respawns the ball at
				// random.
				if(touch_x >= screenW/2-fontRenderer.getStringWidth("RESTART")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("RESTART")/2
						&& touch_y >= trans + (fontRenderer.height+LINE_SPACE)*4 && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*5)
				{
					
					gameMode = TIME_MODE;
					TIMER = 60;
					SCORE = 0; TEMP_SCORE = 0;
					allowShot = true;
					
					 x = 2 * BALL_RADIUS + random.nextInt(MAX_SHOT_DISTANCE - 2 * BALL_RADIUS);
					 y = screenH * 20/100 + random.nextInt(screenW * 40/100);
					 				
					 isThrow = false;
					 powerDistance = 0;
					 
					 isPause = false;
					return false;
				}
				// Submit sends HISCORE as board 1. backMode keeps the time-up screen painted under
				// the loading box.
				if(touch_x >= screenW/2-fontRenderer.getStringWidth("SUBMIT SCORE")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("SUBMIT SCORE")/2
						&& touch_y >= trans + (fontRenderer.height+LINE_SPACE)*5 && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*6)
				{
					gameMode = LOADING_MODE;
					prevMode = TIMEUP_MENU;
					backMode = TIMEUP_MENU;
					context.submitScore(1, HISCORE);
					return false;
				}
				if(touch_x >= screenW/2-fontRenderer.getStringWidth("MAIN MENU")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("MAIN MENU")/2
						&& touch_y >= trans + fontRenderer.height*6 && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*7)
				{
					gameMode = MAIN_MENU;
					context.adView.setVisibility(View.INVISIBLE);
					isPause = false;
					return false;
				}	
				return true;
			}
			else if(gameMode!=BESTSCORE_MENU && gameMode!=ONLINE_MENU && gameMode!=ABOUT_MENU && gameMode!=HELP_MENU && gameMode!=UNLOCKED_MENU)
			{
				// Remaining screens: SHOW_MENU goes back to the challenge menu, CONTROLS and
				// TRICKS go back to help, and LOADING and MSG go back to prevMode through the back
				// icon.
				if(gameMode==SHOW_MENU)
				{
					if(touch_x >= menuIconX && touch_x <= menuIconX + menuIconWidth
							&& touch_y >= menuIconY && touch_y <= menuIconY + menuIconHeight)
					{
						gameMode = CHALLENGE_MENU;
					}
					return true;
				}
				
				if(gameMode!=CONTROLS_MENU && gameMode!=TRICKS_MENU)
				{
					if(gameMode==ONLINE_SCORE_MENU)
					{
						if(touch_x >= menuIconX && touch_x <= menuIconX + menuIconWidth
								&& touch_y >= menuIconY && touch_y <= menuIconY + menuIconHeight)
						{
							gameMode = ONLINE_MENU;
						}
						return true;
					}
					
					// Any other mode, such as the splash, breaks out with nothing done; the aiming
					// block after the switch then does nothing either, because gameMode is not a
					// play mode.
					if(gameMode!=LOADING_MODE && gameMode!=MSG_MODE)
						break;
					
					if(touch_x >= menuIconX && touch_x <= menuIconX + menuIconWidth
							&& touch_y >= menuIconY && touch_y <= menuIconY + menuIconHeight)
					{
						// Leaving a loading or message screen clears backMode, so no stale screen
						// is painted behind the next one.
						gameMode = prevMode;
						backMode = -1;
					}
					return true;
				}
				
				if(touch_x >= menuIconX && touch_x <= menuIconX + menuIconWidth
						&& touch_y >= menuIconY && touch_y <= menuIconY + menuIconHeight)
				{
					gameMode = HELP_MENU;
				}
				return true;
			}
			else
			{
				// Best-score screen: row 3 submits HISCORE as board 1 and row 4 submits
				// STYLE_HISCORE as board 0, each through LOADING_MODE with back leading here.
				if(touch_x >= screenW/2-fontRenderer.getStringWidth("SUBMIT BEST SCORE")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("SUBMIT BEST SCORE")/2
						&& touch_y >= trans + (fontRenderer.height+LINE_SPACE)*3 && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*4)
				{
					gameMode = LOADING_MODE;
					prevMode = BESTSCORE_MENU;
					backMode = BESTSCORE_MENU;
					context.submitScore(1, HISCORE);
					return false;
				}
				if(touch_x >= screenW/2-fontRenderer.getStringWidth("SUBMIT BEST SCORE")/2 && touch_x <= screenW/2+fontRenderer.getStringWidth("SUBMIT BEST SCORE")/2
						&& touch_y >= trans + (fontRenderer.height+LINE_SPACE)*4 && touch_y <= trans + (fontRenderer.height+LINE_SPACE)*5)
				{
					gameMode = LOADING_MODE;
					prevMode = BESTSCORE_MENU;
					backMode = BESTSCORE_MENU;
					context.submitScore(0, STYLE_HISCORE);
					return false;
				}
				if(touch_x >= menuIconX && touch_x <= menuIconX + menuIconWidth
						&& touch_y >= menuIconY && touch_y <= menuIconY + menuIconHeight)
				{
					gameMode = MAIN_MENU;
					context.adView.setVisibility(View.INVISIBLE);
				}
				return true;
			}
			
			break;
 
		// Release fires the shot in play modes: it arms the flight from the ball position with the
		// aimed angle and power, and stores the shot for replay.
		case(MotionEvent.ACTION_UP):
			if(gameMode<MAIN_MENU)
			{
				// A new release reopens scoring that the previous basket had closed.
				stopAddingScore = false;
				
				// An armed eyes trick is counted for this shot before it starts, and the overlay
				// is lifted.
				if(isEyesClosed)
				{
					updateTricksArray(EYES_CLOSED);
					setPopup(EYES_CLOSED,x - popupArray[EYES_CLOSED][3]/2, y - screenH * 5/100);
					isEyesClosed = false;
					hitArray[EYES_CLOSED]++;
				}
				
				
				isThrow = true;
				
				// DISTANCE_SCORE is fixed at release by where the aim point lies. With a 560 px
				// zone, dirEndX 280 still gives 150 and dirEndX 281 gives 100.
				if(dirEndX <= MAX_SHOT_DISTANCE / 2)
					DISTANCE_SCORE = 150;
				else
					DISTANCE_SCORE = 100;
					
				
				// Measured from the start point toward dirEnd; the drag block at the end measures
				// from dirEnd toward the start. The result is wrapped into 0..360 as it is stored,
				// since update() may index the tables with it on the game thread at any moment.
				angle = (-Math.atan2(dirEndY-startY, dirEndX-startX) * 180 / Math.PI + 360) % 360;
				// Speed comes from power, scaled by screen density and capped. Density 1.5 divides
				// by 1.35 with cap 108, density 2 divides by 1.6 with cap 128, and other densities
				// use powerDistance capped at 80. Example: power 120 gives SPEED 80 at density 1
				// and 88.9 at density 1.5.
				if(scale==0.75)
				{
					SPEED = powerDistance;
					if(SPEED > powerLimit) 
						SPEED = powerLimit;
				}
				else if(scale==1)
				{
					SPEED = powerDistance*1;
					if(SPEED > powerLimit)
						SPEED = powerLimit;
				}
				else if(scale==1.5)
				{
					SPEED = powerDistance / 1.35;
					if(SPEED > powerLimit * 135/100)
						SPEED = powerLimit * 135/100;
				}
				else if(scale==2)
				{
					SPEED = powerDistance / 1.6;
					if(SPEED > powerLimit * 160/100)
						SPEED = powerLimit * 160/100;
				}
				else
				{
					SPEED = powerDistance;
					if(SPEED > powerLimit)
						SPEED = powerLimit;
				}
					
				// Trick points start fresh for every shot.
				TEMP_SCORE = 0;
				
				// In time mode the ball cannot be shot again until it has been respawned.
				if(gameMode==TIME_MODE)
					allowShot = false;
				
				// The flight starts from the ball itself, not the finger. These values are also
				// saved so the replay icon can repeat the shot.
				startX = x;
				startY = y;
				
				replayAngle = angle;
				replaySpeed = SPEED;
				replayBallX = startX;
				replayBallY = startY;
					
				t_factor = 0;
	
				// Spin bonus from earlier hits is dropped for the new shot.
				rotation_add = 0;

			}
			// The release is always consumed.
			return true;
            
		// MOVE leaves the switch and reaches the aiming block.
		case (MotionEvent.ACTION_MOVE):
			break;
			
		// Other actions, such as cancel, are consumed without changes.
		default:
			return true;
        }
        
        // aiming: also runs right after a shot press to reset the arrow
		if(gameMode<MAIN_MENU && !(touch_x >= eyesX && touch_x <= eyesX + eyesWidth
					&& touch_y >= eyesY && touch_y <= eyesY + eyesHeight))
		{
			// Skipped for touches over the eyes icon. This angle points from the aim point back to
			// the start. Example: start (300,400) and aim (200,450) give atan2(-50, 100) = -26.6,
			// so angle 26.6 and distance 111.8.
			angle = (-Math.atan2(startY-dirEndY, startX-dirEndX) * 180 / Math.PI + 360) % 360;
			
			distance = Math.sqrt(((dirEndX - startX) * (dirEndX - startX) + (dirEndY - startY) * (dirEndY - startY)));
			
			
			// The aim point follows the finger, pushed a quarter of the current drag length
			// further along the angle. Power is half the drag: 111.8 gives 55.9.
			dirEndX = (int)(touch_x + (distance/4) * cosTable[(int)angle]);
			dirEndY = (int)(touch_y - (distance/4) * sinTable[(int)angle]);
			
			powerDistance = distance/2;
			
			// startX is held inside the shot zone.
			if(startX + BALL_RADIUS > MAX_SHOT_DISTANCE)
				startX = MAX_SHOT_DISTANCE;
		}
		return true;
    }
    
	/** The view leaves its window when the activity is destroyed; the game loop ends with it. */
	@Override
	protected void onDetachedFromWindow()
	{
		// The loop may still finish its current pass, including one more postInvalidate.
		isStop = true;
		super.onDetachedFromWindow();
	}
	
	/**
	 * Losing focus pauses the loop, returns to the main menu, hides ads and pauses the music.
	 * Gaining focus resumes the loop. The first time, while the thread is not alive, it reads the
	 * view size, lays out the court with the splash, scales the background and font bitmaps,
	 * builds fontRenderer, marks the background set and starts the thread, in that order, since
	 * each step uses the previous step's values. Exceptions here are discarded.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		try
		{
			if(!hasWindowFocus)
			{
				isPause = true;
				isEyesClosed = false;
				gameMode = MAIN_MENU;
				context.adView.setVisibility(View.INVISIBLE);
				if(music!=null && isSound)
					music.pause();
			}
			else
			{
					isPause = false;
					if (myThread != null)
					{
						if (!myThread.isAlive())
						{
							// screenW and screenH must be set before setUpSurfaces, which reads
							// them for icons, popups and the ball spot.
							screenW = getWidth();
							screenH = getHeight();
			
							setUpSurfaces(screenW, screenH, true);
							
							// The original background is replaced by a copy scaled to the view,
							// drawn at (0, 0) every frame.
							mBackgroundImage = Bitmap.createScaledBitmap(mBackgroundImage, screenW, screenH, true);
							
							// FONT_SCALED_WIDTH and FONT_SCALED_HEIGHT come from setUpSurfaces
							// just above.
							fontImage = Bitmap.createScaledBitmap(fontImage, FONT_SCALED_WIDTH, FONT_SCALED_HEIGHT, true);
							fontRenderer = new FontRenderer(this, fontImage.getWidth(),fontImage.getHeight());
						
						    // From here on onDraw paints the full scene.
						    bckIsNotSet = false;
						    myThread.start();
					    }
					}
					
					// Music resumes only if sound is on and it is not already playing.
					if(music!=null && isSound)
					{
						if(!music.isPlaying())
						{
							music.setLooping(true);
							music.start();
						}
					}
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Decodes a resource at reduced size. It first reads only the bounds, then picks the largest
	 * power-of-two sample size that keeps both sides at least reqSize. Example: 1024 x 768 with
	 * reqSize 200 gives sample size 2 (512 x 384), since one more halving would make the height
	 * 192. Returns null if decoding throws.
	 */
	public static Bitmap decodeImage(Resources res, int resId, int reqSize) 
	{
	    Bitmap b = null;
	    
	    try
	    {
		    //Decode image size
		    BitmapFactory.Options o = new BitmapFactory.Options();
		    // A bounds-only pass fills outWidth and outHeight without allocating pixels.
		    o.inJustDecodeBounds = true;
	
		    BitmapFactory.decodeResource(res,resId,o);
	
		    //The new size we want to scale to
		    final int REQUIRED_SIZE = reqSize;
	
		    //Find the correct scale value. It should be the power of 2.
		    int width_tmp = o.outWidth, height_tmp = o.outHeight;
		    int scale = 1;
		    while (true) 
		    {
		        if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) 
		        {
		            break;
		        }
		        width_tmp /= 2;
		        height_tmp /= 2;
		        scale *= 2;
		    }
	
		    //Decode with inSampleSize
		    BitmapFactory.Options o2 = new BitmapFactory.Options();
		    o2.inSampleSize = scale;
		    b = BitmapFactory.decodeResource(res, resId, o2);
	    }
	    catch(Exception ex){}
	    
	    return b;
	    
	}

	/**
	 * Game loop on myThread until isStop. While not paused, each pass spins the ball, advances and
	 * damps the net spring, clears key flags, fades the splash, ticks the clock, advances after a
	 * completed challenge, drifts clouds, runs update() in play modes and requests a redraw.
	 * Paused passes only sleep 1 s. Exceptions are logged and the loop continues.
	 */
	@Override
	public void run()
	{
	    long startTime = System.currentTimeMillis();
	    long t;
	    long startFpsTime = 0;
	    long fpsCounter = 0;
	    long lastTimerTime = System.currentTimeMillis();
	    
	    int delayTime=0;
	    
	    // Both limits are 12, so the computed delay (12 minus the pass's work time) is always
	    // raised to 12: every pass sleeps 12 ms on top of its work.
	    int MAX_FRAME_MS = 12;
	    int MIN_FRAME_MS = 12;
	    
	    while (!isStop) 
	    {
	    	try
	    	{	
			    if (!isPause) 
		        {
		            long strt = System.currentTimeMillis();
		            
		            if(gameMode<MAIN_MENU)
		            {
		            	// Spin only while flying; in time mode the resting ball turns 4 degrees
		            	// per tick instead.
		            	if (isThrow) 
			            {
			                degree += rotation_step;
			            }
		            	else if(gameMode==TIME_MODE)
		            	{
		            		degree += 4;
		            	}
		            	
		            	net_spring += net_spring_step;
		            	
		            	// The net settles linearly: an amplitude of 2 takes 100 ticks to reach 0.
		            	if(net_amplitude > 0.02)
		    	        	net_amplitude -= 0.02;
		    	        else
		    	        	net_amplitude = 0.0;
		            	
		            }
		            
			    	isUp  = false;
			    	isDown = false;
		    	
			    	// After SPLASH_TIME the splash fades by 4 alpha per tick. From 255 it takes 63
			    	// ticks to reach 3, and the next tick switches to the main menu.
			    	if(gameMode==SPLASH && System.currentTimeMillis() - splashTimer > SPLASH_TIME)
		    		{
		    			if(splashOpacity > 4)
		    				splashOpacity -= 4;
		    			else
		    				gameMode = MAIN_MENU;
		    		}
			    	
			    	// Once per second the clock drops by one. A tick at 0 ends the round, so a 60
			    	// s round shows 60 down to 0 before switching: time mode to the time-up
			    	// screen, a challenge back to its menu, with CONTINUE withdrawn.
			    	if((gameMode==TIME_MODE || gameMode==CHALLENGE_MODE) && System.currentTimeMillis()-lastTimerTime > 1000)
		    		{
		    			if(TIMER > 0)
		    				TIMER--;
		    			else if(gameMode==TIME_MODE)
		    			{
		    				gameMode = TIMEUP_MENU;
		    				continueMode = -1;
		    				SoundManager.playSound(6, 1.0f);
		    			}
		    			else
		    			{
		    				gameMode = CHALLENGE_MENU;
		    				continueMode = -1;
		    				SoundManager.playSound(6, 1.0f);
		    			}
		    			
		     			lastTimerTime = System.currentTimeMillis();
		    		}
			    	
			    	// 1.5 s after success, a challenge below CHALLENGE_LIMIT advances: the next
			    	// number is recorded in savedChallengeNr and its menu opens. At the limit only
			    	// the message is cleared.
			    	if(isSuccess && System.currentTimeMillis() - successTime > 1500)
			    	{
			    		isSuccess = false;
			    		if(challengeNr<CHALLENGE_LIMIT)
			    		{
			    			challengeNr++;
			    			if(savedChallengeNr < challengeNr)
			    				savedChallengeNr = challengeNr;
			    			
			    			setChallengeImage(challengeNr);
			    			gameMode = CHALLENGE_MENU;
			    		}
			    	}
		    	            
			    	// Clouds drift in every mode, menus included.
			    	updateClouds();
			    	
			    	// Physics and collisions run only in play modes; menus leave the ball where it
			    	// is.
			    	if(gameMode<MAIN_MENU)
		            	update();
		            
			    	
			        // The loop runs off the UI thread, so it requests the redraw with
			        // postInvalidate rather than invalidate.
			        postInvalidate();
		            
		            // fps counts passes per second of run time; startFpsTime advances in whole
		            // seconds so the counts do not drift.
		            t = System.currentTimeMillis() - startTime;
		            
		            fpsCounter++;
		            if (startFpsTime + 1000 <= t) 
		            {
		                fps = (int) (fpsCounter);
		                fpsCounter = 0;
		                startFpsTime += 1000;
		            }

		            delayTime = (int)(MAX_FRAME_MS - (System.currentTimeMillis() - strt));
			        if (delayTime < MIN_FRAME_MS) 
		                delayTime = MIN_FRAME_MS;
			        
		            Thread.sleep(delayTime);
		            
		        } 
			    else 
		        {
		            // While paused, the loop checks once a second for the pause to end or isStop
		            // to be set.
		            Thread.sleep(1000);
		        }
	    	}
		    catch(Exception ex)
		    {
		    	Log.e("Main thread error","msg: "+ex);
		    }
	    }
	}
}
