/*
 * Runs a full-screen MIDP canvas as a scene state machine keyed by the integer sceneId, covering
 * the splash, title, story, menus, loading screen, match and clear screens. The constructor starts
 * a thread whose run loop advances match and particle logic for a few scenes and then forces a
 * synchronous repaint about every 80 ms. Many scenes also advance their own timers inside paint.
 * keyPressed either moves between scenes or forwards keys to GameScene. changeScene releases the
 * old scene's images and objects, loads the new ones, and only then switches sceneId. hideNotify
 * parks the game in scene 91 and stops music, and the next key restores the saved scene.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public class TennisCanvas extends Canvas implements Runnable {
	
	/**
	 * Set in the constructor so static code and other classes can reach the single canvas, for
	 * example to read its textRenderer.
	 */
	static TennisCanvas instance;
	/**
	 * Read once in the constructor after full-screen mode is enabled, so they describe the
	 * full-screen area. Many layouts below still hard-code 240x320.
	 */
	static int screenWidth;
	static int screenHeight;
	/**
	 * Current scene, 91 to 111. The same value selects the branch in paint, run and keyPressed, so
	 * adding a scene means adding a case in each of them and usually in initScene and
	 * releaseScene.
	 */
	public static int sceneId;
	/**
	 * Scene that help (104) and settings (106) go back to on key 7. It also decides which music
	 * track the settings toggle, hideNotify and the resume in scene 91 act on.
	 */
	public static int returnSceneId;
	/**
	 * Scene saved by hideNotify. A key in scene 91 assigns it back to sceneId directly, without
	 * changeScene, so the resources of that scene stay loaded while it is paused.
	 */
	public static int pausedSceneId;
	// 门户的跳转地址
	String portalUrl = "http://wap.games.example/go";
	Image menuBackground;
	Image menuText;
	Image confirmButton;
	Image racketIcon;
	Image menuHighlight;
	Image tileImage;
	Image portraitLeft;
	Image portraitRight;
	/**
	 * Horizontal position of the sliding portrait in story phases 3 and 4. initScene(92) starts it
	 * at -screenWidth, and phase 3 sets it to screenWidth so the second portrait enters from the
	 * right.
	 */
	int slideX;
	Image loadBackground;
	Image loadLogo;
	Image loadBar;
	Image loadBarDim;
	/**
	 * Paint count for the loading scene 102. It drives the progress bar and when the game objects
	 * are created, and initScene(101) resets it to 0 for the next load.
	 */
	private int frameCounter;
	/**
	 * Main-menu row from 0 to 6. keyPressed wraps it at both ends, and paint uses it for the
	 * highlight y (16 + row * 39) and for the action taken when the blink ends.
	 */
	private int menuCursor;
	/**
	 * Flipped on every menu paint, so the racket icons jitter 2 px back and forth.
	 */
	private boolean blinkToggle;
	private boolean blinkOn;
	/**
	 * Counts down once per menu paint after a confirm key, starting at 8. Navigation and new
	 * confirms are ignored while it is above 0, and the chosen action runs on the paint where it
	 * reaches 0.
	 */
	private int blinkTimer;
	Animation courtAnimation;
	String vsFrameNames[] = { "/VS.png" };
	String vsDataNames[] = { "/VS.crd" };
	Animation vsAnimation;
	String chooseFrameNames[] = { "/mainmenu/chose_1.png", "/mainmenu/chose_2.png", "/mainmenu/chose_3.png", "/mainmenu/chose_4.png" };
	String chooseDataNames[] = { "/mainmenu/chose.crd" };
	Image vsTitle;
	/**
	 * Paint count for the VS dialogue scene 100. It is reset in scene 99 just before the switch to
	 * 100.
	 */
	private int introTimer;
	/**
	 * Opponent index. It selects the dialogue pair, loading tip, animation sequence and stage
	 * background, so it must stay within 0 to 4 to index tipStrings and aiDialogue.
	 */
	public static int aiIndex;
	GameScene gameScene;
	ShotController ballManager;
	AiOpponent aiController;
	EffectLayer effectLayer;
	/**
	 * Absolute value of the last pressed key code. keyReleased sets it to -1000, which stops run
	 * from re-sending a held key to GameScene every frame while GameScene.state is 103.
	 */
	public static int lastKey;
	
	Image stageBackground;
	/**
	 * Pause-menu row from 0 to 3, wrapped by keyPressed.
	 */
	private int menuSelection;

	/**
	 * Set by the first confirm on pause row 3. A second confirm leaves for the menu, and key 7
	 * clears it.
	 */
	private boolean confirmingExit;
	long frameStartTime;
	int splashCount=0;
	
	/**
	 * One pair per opponent index. Element 0 is shown in the top box of scene 100 and element 1 in
	 * the bottom box.
	 */
	private String aiDialogue[][] = {
			{ "哟-哟-高卢雄鸡最喜爱浪漫的乒乓球", "华而不实的东西终究会倒在我的脚下" },
			{ "其实，乒乓球..是我们韩国人发明的", "你们的祖先一定还顺便创造了地球" },
			{ "小子，一会你会知道什么是力量与速度的结合", "呵呵，听说右手接球是你的弱点，那你输定了" },
			{ "小帅哥，姐姐让你看看，美女是怎样玩球球的，嗯哼...", "来吧..我希望你有这个能耐" },
			{ "让我用炸弹向你展示男人火一般的激情吧", "小心点，别一不小心毁了自家铺子" }, };
	/**
	 * Indexed by aiIndex on the loading screen. It has five entries, matching the five dialogue
	 * pairs.
	 */
	private String tipStrings[] = { "小提示：用2和8键回球，可以吊左、右两边。", "小提示：按住2、8键蓄力击球，可让球速变得飞快。", "小提示：面对快球选手，要注意保持移动。", "小提示：注意必杀有两段，二段必杀威力更大，不容易被拆破。", "小提示：用5键攻击，可以更快的积攒怒气值。", };
	public static boolean introDone;
	/**
	 * Scratch buffer for the current wrapped text. It is recomputed on each paint and nulled when
	 * a story phase changes.
	 */
	String[] wrappedLines;
	/**
	 * Resting top y for centered story text, computed on each paint from the line count.
	 * keyPressed compares scrollY with it to decide between snapping the text into place and
	 * advancing the phase.
	 */
	private int wrapBaseY;
	int cursorPhase = 0;
	static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	/**
	 * Bitmap font used for almost all text. The constructor loads it from "/PPQ" and sets spacing
	 * to 2, 2; scenes 99 to 100 switch spacing to 0, 0 for the dialogue and restore it afterwards.
	 */
	BitmapFont textRenderer;
	/**
	 * The third constructor argument differs between players, but play(false) is used everywhere
	 * in the shown code, so its effect is not visible here.
	 */
	public static AudioPlayer bgmMain = new AudioPlayer("/bg.mid", "audio/midi", true);
	public static AudioPlayer bgmSecond = new AudioPlayer("/bg2.mid", "audio/midi", false);
	public static AudioPlayer bgmBeach = new AudioPlayer("/beach.mid", "audio/midi", true);
	public static AudioPlayer bgmRussia = new AudioPlayer("/Russia.mid", "audio/midi", true);
	public static AudioPlayer bgmPlay = new AudioPlayer("/play_cx.mid", "audio/midi", true);
	private Image soundIcon;
	/**
	 * Whether music should play. hideNotify forces it to false while the app is hidden and keeps
	 * the real choice in musicWasOn.
	 */
	public static boolean musicOn;
	public static boolean hintOn;
	/**
	 * Settings row. It positions the highlight bar and selects which option a confirm toggles: 0
	 * for music, 1 for hintOn.
	 */
	private int subMenuOption;
	Image titleBackground;
	Image titleFigure;
	/**
	 * Bob offset of the title figure. It also picks which quarter of the figure strip is shown.
	 */
	int figureBob;
	boolean figureBobUp;
	Image cgBase;
	Image cgFrame1;
	Image cgFrame2;
	Image cgFrame3;
	Image cgFrame4;
	Image cgFrame5;
	Image cgSky;
	Animation titleAnimation;
	String[] keyStarFrames = { "/key_star.png" };
	String[] keyStarData = { "/key_star.crd" };
	/**
	 * Frame count for the intro CG scene 96. initScene starts it at -15 so the first 15 frames are
	 * fade-in frames, and its values decide when the flashes, the scroll and the fade-out happen.
	 */
	int cgTimer;
	/**
	 * Shared scroll position. Scene 96 uses it for the CG image y (60 down to -349), and scene 92
	 * counts it down from 300 in each story phase.
	 */
	int scrollY;
	Image skipIcon;
	private String[] endingText = { 
			"  2126年，世界末日没有到来，但是中国乒乓球霸主地位却迎来了它的末日。", 
			"  在2126世乒赛上，中国队不仅颗粒无收，而且还创纪录的无缘4强。\n  与此同时，俄罗斯、韩国、法国等国进步飞速，瓜分了所有奖牌，成了乒坛的新霸主。", 
			"一年以后…", 
			"一位16岁的东方少年横空出世，震惊乒坛。", 
			"  他不仅囊括了青年锦标赛所有冠军，而且还在众多热身赛中将一些世界高手斩落马下。", 
			"  神奇少年被中国球迷喻为“红色之星”并破格入选了国家集训队。\n  但凭他一己之力能否击败各路豪强，不负众望的为中国夺回失去已久的世界冠军呢？", };
	/**
	 * Story step in scene 92, from 0 to 5. Each phase has its own end threshold on scrollY and
	 * resets scrollY to 300 when it advances.
	 */
	private int endingPhase;
	private String controlsHelp = "左方向键或者4键：向左移动\n右方向键或者6键：向右移动\n“确定”键或者5键：发球和中路击球\n上方向键和2键：攻击左路\n下方向键和8键：攻击右路\n0键：施放超必杀技能\n长按“确定”、上、下键：大力回球\n左软键：“确定”功能\n右软键：“返回”或“系统菜单\n”功能\n若在游戏中退出，则不保存当前进度";
	private String endingMessage = "  中国队终于夺回了失去已久的世界冠军。此后，中国凭借神奇少年的努力，又夺得了多个世界锦标赛的冠军，重新站到了世界乒坛的霸主位置上。愿中国乒乓球长盛不衰，也祝愿中国其他体育领域能涌现出更多的“红色之星”。";
	/**
	 * y of the clear message in scene 108. It starts at screenHeight + 10, drops 2 per paint and
	 * stops at 90; reaching exactly 90 enables the back button and key 7.
	 */
	private int endingScrollY;
	private String aboutText = "示例软件有限公司为疯狂乒乓球的软件著作权人。示例软件有限公司授权样本运营在中国大陆从事本游戏的商业运营。样本运营同时负责处理本游戏运营的相关客户服务及技术支持。\n\n运营商：样本运营科技发展有限公司\n简称：样本运营\n客服邮箱：\nservice@operator.example\n客服电话：\n000-00000000";
	private Random random;
	/**
	 * Last random flash index in the CG scene, kept so that two flashes in a row never show the
	 * same image.
	 */
	private int lastCgPick;
	public static boolean bgmPlaying;
	/**
	 * Persisted flag, false until loaded or saved. When it is true, scenes 92 and 96 show the skip
	 * icon and accept key 7 to skip. releaseScene(92) sets it and saves it, so it becomes true
	 * once the story has run to its end.
	 */
	private static boolean soundEnabled;
	private Image clearImage;
	private Image backImage;
	/**
	 * Particle pools for the clear scene 108: 120 sparks and 20 drops, allocated in initScene(108)
	 * and dropped in releaseScene(108).
	 */
	private Particle[] fxSparks;
	private Particle[] fxDrops;
	/**
	 * Next pool slot to try for a spark or drop spawn. Before tick 80 the indices wrap at 40 and
	 * 10, and after that they run up to the pool sizes and stop.
	 */
	private int sparkIndex;
	private int dropIndex;
	private int dropTick;
	/**
	 * Logic ticks since scene 108 started, advanced in run. Particles are drawn until 210, and
	 * after that the text takes over.
	 */
	private int stateTicks;
	

	/**
	 * Music choice recorded by hideNotify and restored into musicOn when the app resumes.
	 */
	private static boolean musicWasOn=false;
	private Image logoGame;
	private Image logoShip;
	private Image exitImage;
	private Image splashBackground;
	/**
	 * Splash frames loaded from resourcePrefix + "/logo0.png" through "/logo8.png".
	 * releaseScene(93) nulls the array itself.
	 */
	private Image[] splashLogos=new Image[9];
	static  String resourcePrefix="/logo";
	/**
	 * Paint count for the splash scene. At 61 it resets and the title scene starts.
	 */
	private int splashTimer;
	public TennisCanvas() {
		instance = this;
		// Enabling full-screen mode before reading getWidth and getHeight makes the stored size
		// the full-screen size.
		this.setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		// The size is also copied into GameCanvas statics for code that reads it there.
		GameCanvas.screenWidth = screenWidth;
		GameCanvas.screenHeight = screenHeight;
		textRenderer = new BitmapFont();
		try {
			// A failed font load is ignored, and spacing is still set on the object.
			textRenderer.loadFont("/PPQ");
		} catch (IOException e) {
		}

		textRenderer.setSpacing(2, 2);
		// The app starts on the music prompt (94). No initScene call is made for it, so its paint
		// branch loads its logos itself the first time it runs.
		sceneId = 94;
		introDone = false;
		aiIndex = 2;
		random = new Random();
		titleAnimation = new Animation(keyStarFrames, keyStarData[0], null);
		try {
			soundIcon = Image.createImage("/sound.png");
		} catch (IOException e) {
		}
		// Loads soundEnabled before the loop starts, so the first skip-icon checks already see the
		// stored value.
		loadSoundSetting();
		// The loop is started last, after all fields used by paint and run are set.
		new Thread(this).start();
	}
	
	/**
	 * Draws the current scene. Several branches also advance timers, scroll positions or phases
	 * and call changeScene, so each paint is one animation step. Normally run calls repaint and
	 * serviceRepaints once per loop to drive it.
	 */
	protected void paint(Graphics g) {
		switch (sceneId) {
		case 91:
			drawPressAnyKey(g);
			break;
		// Story scene. Every phase moves scrollY up 2 per paint and advances at its own threshold.
		// From the reset value of 300 the phases last 110, 145, 50, 70, 95 and 200 paints.
		case 92:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);

			switch (endingPhase) {
			case 0:
				scrollY = scrollY - 2;
				wrappedLines = MathUtil.splitByChar(endingText[0], screenWidth - 40, '\n', textRenderer);
				// Subtraction binds before the shift, so this is (screenHeight - (lines - 1) * 24)
				// / 2. For example, 320 height and 3 lines gives (320 - 48) >> 1 = 136.
				wrapBaseY = screenHeight - (wrappedLines.length - 1) * 12 * 2 >> 1;
				for (int i = 0; i < wrappedLines.length; i++) {
					int renderPosY = scrollY;
					if(renderPosY < wrapBaseY)
						renderPosY = wrapBaseY;
					textRenderer.drawString(wrappedLines[i], g, 20, renderPosY + i * 12 * 2, 16777215, 0);
				}
				g.drawImage(tileImage, 0, 278, 0);
				g.drawImage(tileImage, 0, 278, 0);
				g.drawImage(tileImage, 0, 283, 0);
				g.drawImage(tileImage, 0, 283, 0);
				g.drawImage(tileImage, 0, 286, 0);
				g.drawImage(tileImage, 0, 286, 0);
				g.drawImage(tileImage, 0, 289, 0);
				g.drawImage(tileImage, 0, 289, 0);
				// Phase 0 ends at scrollY 80; from 300 at 2 per paint that takes 110 paints.
				if (scrollY <= 80) {
					wrappedLines = null;
					endingPhase = 1;
					scrollY = 300;
				}				
				break;
			case 1:
				scrollY = scrollY - 2;
				wrappedLines = MathUtil.splitByChar(endingText[1], screenWidth - 40, '\n', textRenderer);
				wrapBaseY = screenHeight - (wrappedLines.length - 1) * 12 * 2 >> 1;
				for (int i = 0; i < wrappedLines.length; i++) {
					int renderPosY = scrollY;
					if(renderPosY < wrapBaseY)
						renderPosY = wrapBaseY;
					textRenderer.drawString(wrappedLines[i], g, 20, renderPosY + i * 12 * 2, 16777215, 0);
				}
				g.drawImage(tileImage, 0, 278, 0);
				g.drawImage(tileImage, 0, 0, 0);
				g.drawImage(tileImage, 0, 278, 0);
				g.drawImage(tileImage, 0, 0, 0);
				if (scrollY <= 10) {
					wrappedLines = null;
					endingPhase = 2;
					scrollY = 300;
				}
				break;
			case 2:
				scrollY = scrollY - 2;
				String text2 = endingText[2];
				// Centers the one-line text: (screenWidth - width) >> 1, because subtraction binds
				// before the shift.
				textRenderer.drawString(text2, g, screenWidth - textRenderer.stringWidth(text2) >> 1, 150, 16777215, 0);
				if (scrollY <= 200) {
					wrappedLines = null;
					endingPhase = 3;
					scrollY = 300;
					// Phase 2 is where the story music changes from bgmSecond to bgmPlay, so
					// resume logic in scene 91 only restarts bgmPlay for phases 3 and up.
					if (musicOn) {
						bgmSecond.stop();
						bgmPlay.play(false);
					}
				}
				break;
			case 3:
				// Phases 3 and 4 slide a portrait in at y 20 by 5 px per paint, and it stops at x
				// 2 (phase 3) or x 8 (phase 4).
				g.setClip(0, 0, 240, 320);
				g.drawImage(portraitLeft, slideX, 20, 0);
				scrollY = scrollY - 2;
				slideX += 5;
				if (slideX >= 2) {
					slideX = 2;
				}
				// The clip limits this text to the band from y 200 to 300, so lines placed below
				// 300 are hidden.
				g.setClip(0, 200, 240, 100);
				wrappedLines = MathUtil.splitByChar(endingText[3], screenWidth - 40, '\n', textRenderer);
				for (int i = 0; i < wrappedLines.length; i++) {
					textRenderer.drawString(wrappedLines[i], g, 20, 240 + i * 12 * 2, 16777215, 0);
				}
				if (scrollY <= 160) {
					wrappedLines = null;
					endingPhase = 4;
					scrollY = 300;
					// Phase 4 slides the second portrait in from the right edge, so it starts at
					// screenWidth.
					slideX = screenWidth;
				}
				// The clip is restored to the full screen so later drawing such as the skip icon
				// is not cut off.
				g.setClip(0, 0, screenWidth, screenHeight);
				break;
			case 4:
				g.setClip(0, 0, 240, 320);
				g.drawImage(portraitRight, slideX, 20, 0);
				scrollY = scrollY - 2;
				slideX -= 5;
				if (slideX <= 8) {
					slideX = 8;
				}
				g.setClip(0, 200, 240, 100);
				wrappedLines = MathUtil.splitByChar(endingText[4], screenWidth - 40, '\n', textRenderer);
				for (int i = 0; i < wrappedLines.length; i++) {
					textRenderer.drawString(wrappedLines[i], g, 20, 230 + i * 12 * 2, 16777215, 0);
				}
				if (scrollY <= 110) {
					wrappedLines = null;
					endingPhase = 5;
					scrollY = 300;
				}
				g.setClip(0, 0, screenWidth, screenHeight);
				break;
			case 5:
				scrollY = scrollY - 2;
				g.setClip(0, 0, 240, 320);
				wrappedLines = MathUtil.splitByChar(endingText[5], screenWidth - 40, '\n', textRenderer);
				wrapBaseY = screenHeight - (wrappedLines.length - 1) * 12 * 2 >> 1;
				for (int i = 0; i < wrappedLines.length; i++) {
					int renderPosY = scrollY;
					if(renderPosY < wrapBaseY)
						renderPosY = wrapBaseY;
					textRenderer.drawString(wrappedLines[i], g, 20, renderPosY + i * 12 * 2, 16777215, 0);
				}
				// Called after the text is drawn, so the overlay layers that build up below
				// scrollY -60 cover the text as it leaves.
				drawScrollingTiles(g);
				g.drawImage(tileImage, 0, 278, 0);
				g.drawImage(tileImage, 0, 0, 0);
				g.drawImage(tileImage, 0, 278, 0);
				g.drawImage(tileImage, 0, 0, 0);
				// scrollY reaches -100 after 200 paints from 300. Scene 92 is then released, which
				// saves soundEnabled, and scene 97 starts.
				if (scrollY <= -100) {
					changeScene(92, 97, false);
				}
				break;
			default:
				
				break;
			}
			// The icon is shown only when key 7 would actually skip, which is the same
			// soundEnabled test used in keyPressed.
			if(soundEnabled){
				if(skipIcon!=null){
					g.drawImage(skipIcon, 238, 318,Graphics.RIGHT|Graphics.BOTTOM);			
				}
			}	
			
			break;
		case 93:
			this.drawSplash(g);
			break;
		case 94:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			// Logos are loaded on the first paint because the app starts in this scene without an
			// initScene call. releaseScene(93) later drops them.
			if(logoGame==null){
				try {
					logoGame=Image.createImage("/logo/gameLogo.png");
					logoShip=Image.createImage("/logo/logo0.png");
				} catch (Exception e) {
				}
			}
			
			g.drawImage(logoGame, screenWidth>>1, 0,Graphics.TOP|Graphics.HCENTER);
			g.drawImage(logoShip, screenWidth>>1, 104,Graphics.TOP|Graphics.HCENTER);
			
			// Key 6 answers the left option and key 7 the right one, matching where the two
			// choices are drawn at the bottom corners.
			String ask="是否开启音乐？";
			textRenderer.drawString(ask,g,(screenWidth-textRenderer.stringWidth(ask))/2, screenHeight>>1,0xffffff, 0);
			textRenderer.drawString("是", g, 13, screenHeight-27, 0xffffff, 0);
			textRenderer.drawString("否", g,screenWidth-textRenderer.stringWidth("否")-13, screenHeight-27, 0xffffff, 0);
			break;
		case 95:
			// Moves figureBob between 0 and 3, reversing when it passes 2 on the way up or drops
			// below 1 on the way down. The very first paint takes it from 0 to -1 before it turns.
			if (figureBobUp) {
				figureBob++;
				if (figureBob > 2) {
					figureBobUp = false;
				}
			} else {
				figureBob--;
				if (figureBob < 1) {
					figureBobUp = true;
				}
			}
			g.drawImage(titleBackground, 0, 0, 0);
			// The clip shows a window one quarter of the figure's height, 8 px plus the bob above
			// the bottom. The image is shifted up by figureBob quarters, so figureBob picks one
			// quarter of the strip and also lifts it.
			g.setClip(screenWidth - titleFigure.getWidth() >> 1, screenHeight - titleFigure.getHeight() / 4 - 8 - figureBob, titleFigure.getWidth(),
					titleFigure.getHeight() / 4);
			g.drawImage(titleFigure, screenWidth - titleFigure.getWidth() >> 1, screenHeight - titleFigure.getHeight() / 4 - 8 - figureBob - figureBob * titleFigure.getHeight() / 4, 0);
			break;
		case 96:
			// The CG timeline runs on cgTimer: fade-in while it is negative, flashes up to 80,
			// scrolling from 70, fade-out from 262, and the story scene at 276.
			cgTimer++;
			// From 70 on the image rises 3 px per paint from y 60 and is clamped at -349, about
			// 137 paints later.
			if (cgTimer >= 70 && scrollY > -349) {
				scrollY -= 3;
				if (scrollY < -349) {
					scrollY = -349;
				}
			}
			g.drawImage(cgBase, 0, scrollY, 0);
			// The two small overlays blink on their own periods, every 6th and every 4th paint.
			if (cgTimer > 0 && cgTimer % 6 == 0) {
				g.drawImage(cgFrame1, 95, scrollY + 75, 0);
			}
			if (cgTimer > 0 && cgTimer % 4 == 0) {
				g.drawImage(cgFrame2, 35, scrollY + 47, 0);
			}
			// While cgTimer is negative, the tile image is drawn |cgTimer| times over five rows,
			// so at -15 there are 15 layers, and one fewer on each paint until none remain.
			if (cgTimer < 0) {
				for (int id = 0; id < Math.abs(cgTimer); id++) {
					for (int tx = 0; tx < 5; tx++) {
						g.drawImage(tileImage, 0, 60 + tx * 42, 0);
					}
				}
			}
			// At this paint and at the other fixed paints below (32, 34, 36, 40, 45, 47, then
			// every 6th from 54 to 78), one of three images is flashed with the sky over it.
			// Math.abs(nextInt() % 3) is 0 to 2. A repeat of the last pick is remapped 0 to 1, 1
			// to 0 and 2 to 1, so the same image never shows twice in a row.
			if (cgTimer == 22) {
				g.drawImage(cgFrame1, 95, scrollY + 75, 0);
				g.drawImage(cgFrame2, 35, scrollY + 47, 0);
				int randBlock = Math.abs(random.nextInt() % 3);
				if (randBlock == lastCgPick) {
					switch (lastCgPick) {
					case 0:
						randBlock = 1;
						break;
					case 1:
						randBlock = 0;
						break;
					case 2:
						randBlock = 1;
						break;
					}
				}
				switch (randBlock) {
				case 0:
					g.drawImage(cgFrame3, 38, scrollY, 0);
					break;
				case 1:
					g.drawImage(cgFrame4, 159, scrollY, 0);
					break;
				case 2:
					g.drawImage(cgFrame5, 126, scrollY + 93, 0);
					break;
				}
				g.drawImage(cgSky, 0, 60, 0);
				lastCgPick = randBlock;
			}
			if (cgTimer == 32) {
				g.drawImage(cgFrame1, 95, scrollY + 75, 0);
				g.drawImage(cgFrame2, 35, scrollY + 47, 0);
				int randBlock = Math.abs(random.nextInt() % 3);
				if (randBlock == lastCgPick) {
					switch (lastCgPick) {
					case 0:
						randBlock = 1;
						break;
					case 1:
						randBlock = 0;
						break;
					case 2:
						randBlock = 1;
						break;
					}
				}
				switch (randBlock) {
				case 0:
					g.drawImage(cgFrame3, 38, scrollY, 0);
					break;
				case 1:
					g.drawImage(cgFrame4, 159, scrollY, 0);
					break;
				case 2:
					g.drawImage(cgFrame5, 126, scrollY + 93, 0);
					break;
				}
				g.drawImage(cgSky, 0, 60, 0);
				lastCgPick = randBlock;
			}
			if (cgTimer == 34) {
				g.drawImage(cgFrame1, 95, scrollY + 75, 0);
				g.drawImage(cgFrame2, 35, scrollY + 47, 0);
				int randBlock = Math.abs(random.nextInt() % 3);
				if (randBlock == lastCgPick) {
					switch (lastCgPick) {
					case 0:
						randBlock = 1;
						break;
					case 1:
						randBlock = 0;
						break;
					case 2:
						randBlock = 1;
						break;
					}
				}
				switch (randBlock) {
				case 0:
					g.drawImage(cgFrame3, 38, scrollY, 0);
					break;
				case 1:
					g.drawImage(cgFrame4, 159, scrollY, 0);
					break;
				case 2:
					g.drawImage(cgFrame5, 126, scrollY + 93, 0);
					break;
				}
				g.drawImage(cgSky, 0, 60, 0);
				lastCgPick = randBlock;
			}
			if (cgTimer == 36) {
				g.drawImage(cgFrame1, 95, scrollY + 75, 0);
				g.drawImage(cgFrame2, 35, scrollY + 47, 0);
				int randBlock = Math.abs(random.nextInt() % 3);
				if (randBlock == lastCgPick) {
					switch (lastCgPick) {
					case 0:
						randBlock = 1;
						break;
					case 1:
						randBlock = 0;
						break;
					case 2:
						randBlock = 1;
						break;
					}
				}
				switch (randBlock) {
				case 0:
					g.drawImage(cgFrame3, 38, scrollY, 0);
					break;
				case 1:
					g.drawImage(cgFrame4, 159, scrollY, 0);
					break;
				case 2:
					g.drawImage(cgFrame5, 126, scrollY + 93, 0);
					break;
				}
				g.drawImage(cgSky, 0, 60, 0);
				lastCgPick = randBlock;
			}
			if (cgTimer == 40) {
				g.drawImage(cgFrame1, 95, scrollY + 75, 0);
				g.drawImage(cgFrame2, 35, scrollY + 47, 0);
				int randBlock = Math.abs(random.nextInt() % 3);
				if (randBlock == lastCgPick) {
					switch (lastCgPick) {
					case 0:
						randBlock = 1;
						break;
					case 1:
						randBlock = 0;
						break;
					case 2:
						randBlock = 1;
						break;
					}
				}
				switch (randBlock) {
				case 0:
					g.drawImage(cgFrame3, 38, scrollY, 0);
					break;
				case 1:
					g.drawImage(cgFrame4, 159, scrollY, 0);
					break;
				case 2:
					g.drawImage(cgFrame5, 126, scrollY + 93, 0);
					break;
				}
				g.drawImage(cgSky, 0, 60, 0);
				lastCgPick = randBlock;
			}
			if (cgTimer == 45) {
				g.drawImage(cgFrame1, 95, scrollY + 75, 0);
				g.drawImage(cgFrame2, 35, scrollY + 47, 0);
				int randBlock = Math.abs(random.nextInt() % 3);
				if (randBlock == lastCgPick) {
					switch (lastCgPick) {
					case 0:
						randBlock = 1;
						break;
					case 1:
						randBlock = 0;
						break;
					case 2:
						randBlock = 1;
						break;
					}
				}
				switch (randBlock) {
				case 0:
					g.drawImage(cgFrame3, 38, scrollY, 0);
					break;
				case 1:
					g.drawImage(cgFrame4, 159, scrollY, 0);
					break;
				case 2:
					g.drawImage(cgFrame5, 126, scrollY + 93, 0);
					break;
				}
				g.drawImage(cgSky, 0, 60, 0);
				lastCgPick = randBlock;
			}
			if (cgTimer == 47) {
				g.drawImage(cgFrame1, 95, scrollY + 75, 0);
				g.drawImage(cgFrame2, 35, scrollY + 47, 0);
				int randBlock = Math.abs(random.nextInt() % 3);
				if (randBlock == lastCgPick) {
					switch (lastCgPick) {
					case 0:
						randBlock = 1;
						break;
					case 1:
						randBlock = 0;
						break;
					case 2:
						randBlock = 1;
						break;
					}
				}
				switch (randBlock) {
				case 0:
					g.drawImage(cgFrame3, 38, scrollY, 0);
					break;
				case 1:
					g.drawImage(cgFrame4, 159, scrollY, 0);
					break;
				case 2:
					g.drawImage(cgFrame5, 126, scrollY + 93, 0);
					break;
				}
				g.drawImage(cgSky, 0, 60, 0);
				lastCgPick = randBlock;
			}
			if (cgTimer > 50 && cgTimer % 6 == 0 && cgTimer <= 80) {
				g.drawImage(cgFrame1, 95, scrollY + 75, 0);
				g.drawImage(cgFrame2, 35, scrollY + 47, 0);
				int randBlock = Math.abs(random.nextInt() % 3);
				if (randBlock == lastCgPick) {
					switch (lastCgPick) {
					case 0:
						randBlock = 1;
						break;
					case 1:
						randBlock = 0;
						break;
					case 2:
						randBlock = 1;
						break;
					}
				}
				switch (randBlock) {
				case 0:
					g.drawImage(cgFrame3, 38, scrollY, 0);
					break;
				case 1:
					g.drawImage(cgFrame4, 159, scrollY, 0);
					break;
				case 2:
					g.drawImage(cgFrame5, 126, scrollY + 93, 0);
					break;
				}
				if (cgTimer < 80) {
					g.drawImage(cgSky, 0, 60, 0);
				}
				lastCgPick = randBlock;
			}
			// From 262 to 275 one more five-row layer of the tile image is added each paint, 14 at
			// most, fading the scene before it leaves at 276.
			if (cgTimer >= 262) {
				for (int tx = 0; tx < 5; tx++) {
					g.drawImage(tileImage, 0, 60 + tx * 42, 0);
				}
			}
			if (cgTimer >= 263) {
				for (int tx = 0; tx < 5; tx++) {
					g.drawImage(tileImage, 0, 60 + tx * 42, 0);
				}
			}
			if (cgTimer >= 264) {
				for (int tx = 0; tx < 5; tx++) {
					g.drawImage(tileImage, 0, 60 + tx * 42, 0);
				}
			}
			if (cgTimer >= 265) {
				for (int tx = 0; tx < 5; tx++) {
					g.drawImage(tileImage, 0, 60 + tx * 42, 0);
				}
			}
			if (cgTimer >= 266) {
				for (int tx = 0; tx < 5; tx++) {
					g.drawImage(tileImage, 0, 60 + tx * 42, 0);
				}
			}
			if (cgTimer >= 267) {
				for (int tx = 0; tx < 5; tx++) {
					g.drawImage(tileImage, 0, 60 + tx * 42, 0);
				}
			}
			if (cgTimer >= 268) {
				for (int tx = 0; tx < 5; tx++) {
					g.drawImage(tileImage, 0, 60 + tx * 42, 0);
				}
			}
			if (cgTimer >= 269) {
				for (int tx = 0; tx < 5; tx++) {
					g.drawImage(tileImage, 0, 60 + tx * 42, 0);
				}
			}
			if (cgTimer >= 270) {
				for (int tx = 0; tx < 5; tx++) {
					g.drawImage(tileImage, 0, 60 + tx * 42, 0);
				}
			}
			if (cgTimer >= 271) {
				for (int tx = 0; tx < 5; tx++) {
					g.drawImage(tileImage, 0, 60 + tx * 42, 0);
				}
			}
			if (cgTimer >= 272) {
				for (int tx = 0; tx < 5; tx++) {
					g.drawImage(tileImage, 0, 60 + tx * 42, 0);
				}
			}
			if (cgTimer >= 273) {
				for (int tx = 0; tx < 5; tx++) {
					g.drawImage(tileImage, 0, 60 + tx * 42, 0);
				}
			}
			if (cgTimer >= 274) {
				for (int tx = 0; tx < 5; tx++) {
					g.drawImage(tileImage, 0, 60 + tx * 42, 0);
				}
			}
			if (cgTimer >= 275) {
				for (int tx = 0; tx < 5; tx++) {
					g.drawImage(tileImage, 0, 60 + tx * 42, 0);
				}
			}
			// Scene 96 is released (images dropped, scrollY reset to 300) and scene 92 begins its
			// first phase.
			if (cgTimer >= 276) {
				changeScene(96, 92, false);
			}
			// Black bars over the top and bottom 60 px are drawn after everything else, framing
			// the scene at 240x200 and hiding anything drawn outside that band.
			g.setColor(0);
			g.fillRect(0, 0, 240, 60);
			g.fillRect(0, 260, 240, 60);
			if(soundEnabled){
				if(skipIcon!=null){
					g.drawImage(skipIcon, 238, 318,Graphics.RIGHT|Graphics.BOTTOM);			
				}
			}	
			break;
		case 97:
			// Scene 97 draws the stage scrolled by GameScene.cameraX, then effects, the ball when
			// the state calls for it, and the scene itself on top.
			g.drawImage(stageBackground, -GameScene.cameraX, 0, 0);
			effectLayer.draw(g);
			if (GameScene.state == 99) {
				ballManager.draw(g);
			} else if (!GameScene.run && !GameScene.specialDone) {
				ballManager.draw(g);
			}
			this.gameScene.paint(g);
			if(skipIcon!=null){
				g.drawImage(skipIcon, 238, 318,Graphics.RIGHT|Graphics.BOTTOM);			
			}	
			break;
		case 98:
			// Paint drives the menu's confirm delay: each paint counts blinkTimer down, and on the
			// paint where it hits 0 the selected row's action runs.
			blinkToggle = !blinkToggle;
			if (blinkTimer > 0) {
				blinkTimer--;
				blinkOn = !blinkOn;
				if (blinkTimer <= 0) {
					switch (menuCursor) {
					case 0:
						// Math.abs(nextInt() % 2) gives 0 or 1, so this row picks one of the first
						// two opponents at random before the VS animation (99).
						aiIndex = Math.abs(random.nextInt() % 2);
						bgmMain.stop();
						bgmPlaying = true;
						try {
							// Any exception here is swallowed by the empty catch, and the scene
							// change still happens.
							vsAnimation.loopsLeft = 0;
							vsAnimation.setSequence(aiIndex);
						} catch (Exception e) {
						}
						changeScene(98, 99, false);
						break;
					case 1:
						bgmMain.stop();
						bgmPlaying = false;
						changeScene(98, 107, false);
						cursorPhase = 0;
						break;
					case 2:
						// Rows 2 to 4 set returnSceneId to 98 so that key 7 in the opened screen
						// comes back to the menu. sceneId is assigned directly, so the menu images
						// stay loaded.
						returnSceneId = 98;
						sceneId = 104;
						break;
					case 3:
						returnSceneId = 98;
						sceneId = 106;
						break;
					case 4:
						returnSceneId = 98;
						sceneId = 110;
						break;
					case 5:
						sceneId = 105;
						break;
					case 6:
						sceneId = 109;
						break;
					default:
						break;
					}
				}
			}
			if (menuBackground != null) {
				g.drawImage(menuBackground, 0, 0, 0);
			}
			// The highlight bar is drawn once, and a second time on alternate blink paints, so it
			// looks stronger while the confirm blinks.
			g.drawImage(menuHighlight, 0, 16 + menuCursor * 39, 0);
			if (blinkOn && blinkTimer > 0) {
				g.drawImage(menuHighlight, 0, 16 + menuCursor * 39, 0);
			}
			try {
				if (blinkToggle) {
					g.drawImage(racketIcon, 206,25 + menuCursor * 39, 0);
					// The right icon is drawn as is and a 24x24 mirrored copy is drawn on the
					// left, both moved 2 px with blinkToggle.
					g.drawRegion(racketIcon, 0, 0, 24, 24, Sprite.TRANS_MIRROR,11, 25 + menuCursor * 39, 0);
				} else {
					g.drawImage(racketIcon, 208,25 + menuCursor * 39, 0);
					g.drawRegion(racketIcon, 0, 0, 24, 24, Sprite.TRANS_MIRROR,9, 25 + menuCursor * 39, 0);
				}
				// The clip confines the menu text image to the 154x32 box of the current row.
				g.setClip(44, 21 + menuCursor * 39, 154, 32);
				g.drawImage(menuText, 44, 21 + menuCursor * 7, 0);
			} catch (Exception e) {
			}
			if (confirmButton != null) {
				g.drawImage(confirmButton, 2, 291, 0);
			}
			
			break;
		// Scene 99 plays the animation sequence chosen by aiIndex at (112, 152). On its last
		// frame, text spacing is set to 0, 0 for the dialogue and scene 100 starts.
		case 99:
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			courtAnimation.update();
			courtAnimation.paint(g, 112, 152);
			if (courtAnimation.frameIndex >= courtAnimation.sequence.data.length - 1) {
				introTimer = 0;
				textRenderer.setSpacing(0, 0);
				changeScene(99, 100, false);
			}
			break;
		case 100:
			// 显示VS对话动画
			introTimer++;
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			courtAnimation.update();
			courtAnimation.paint(g, 112, 152);
			if (introTimer >= 6 && introTimer <= 37) {
				g.setClip(20, 3, 221, 52);
				g.drawImage(vsTitle, 20, 3, 0);
				String txtA = aiDialogue[aiIndex][0];
				wrappedLines = MathUtil.splitByChar(txtA, screenWidth - 40, '\n', instance.textRenderer);
				for (int i = 0; i < wrappedLines.length; i++) {
					int xt = 27;
					int yt;
					// Two-line text starts at y 6; a single line is moved down 10 px to sit
					// centered in the box. The bottom box does the same with 283 and 293.
					if (wrappedLines.length > 1) {
						yt = 6 + i * 16;
					} else {
						yt = 16 + i * 16;
					}
					textRenderer.drawString(wrappedLines[i], g, xt, yt, 0, 0);
				}
				g.setClip(0, 0, 240, 320);
			}
			if (introTimer >= 19 && introTimer <= 37) {
				g.setClip(20, 273, 221, 52);
				g.drawImage(vsTitle, 20, 219, 0);
				String txtB = aiDialogue[aiIndex][1];
				wrappedLines = MathUtil.splitByChar(txtB, screenWidth - 40, '\n', instance.textRenderer);
				for (int i = 0; i < wrappedLines.length; i++) {
					int xt = 27;
					int yt;
					if (wrappedLines.length > 1) {
						yt = 283 + i * 16;
					} else {
						yt = 293 + i * 16;
					}
					textRenderer.drawString(wrappedLines[i], g, xt, yt, 0, 0);
				}
				g.setClip(0, 0, 240, 320);
			}
			if (introTimer >= 37) {
				// Spacing is restored to 2, 2 before the loading screen, undoing the change made
				// when scene 99 ended.
				this.textRenderer.setSpacing(2, 2);
				changeScene(100, 102, false);
			}
			break;
		case 101:
			g.drawImage(stageBackground, -GameScene.cameraX, 0, 0);
			effectLayer.draw(g);
			if (GameScene.state == 99) {
				ballManager.draw(g);
			} else if (!GameScene.run) {
				ballManager.draw(g);
			}
			this.gameScene.paint(g);
			if (AiOpponent.state == 100 && !GameScene.showDialog) {
				this.gameScene.player.frameIndex = 0;
				g.setClip(0, 150, screenWidth, screenHeight - 150);
				g.drawImage(GameScene.maskImage, 0, 0, 0);
				g.drawImage(GameScene.maskImage, 120, 0, 0);
				g.drawImage(GameScene.maskImage, 0, 160, 0);
				g.drawImage(GameScene.maskImage, 120, 160, 0);
				g.drawImage(GameScene.maskImage, 0, 0, 0);
				g.drawImage(GameScene.maskImage, 120, 0, 0);
				g.drawImage(GameScene.maskImage, 0, 160, 0);
				g.drawImage(GameScene.maskImage, 120, 160, 0);
				g.setClip(0, 0,240,320);
			}
			break;
		case 102:
			
				// The loading screen advances one step per paint. The left half of the background
				// is drawn and then mirrored onto the right half.
				frameCounter++;
				g.drawImage(loadBackground, 0, 0, 0);			
				g.drawRegion(loadBackground,
						0,0,120,320,Sprite.TRANS_MIRROR,
						120,0,
						0);
				//绘制loading的logo
				g.drawImage(loadLogo, 120, 120, Graphics.HCENTER|Graphics.VCENTER);
				//绘制提示文字
				wrappedLines=MathUtil.splitByChar(tipStrings[aiIndex], screenWidth-20, '\n', this.textRenderer);
				for(int i=0; i < wrappedLines.length; i++)
				{
				  // Shifts each line: (screenWidth - width + 20) >> 1.
				  int lineX = screenWidth - this.textRenderer.stringWidth(wrappedLines[i]) + 20 >> 1; 
					textRenderer.drawStringCentered(g, wrappedLines[i], 
							lineX, 200 + i * 16, 10370589,
							16771584);
				}

				//进度条前面所有的进度条均为暗色
				for(int i=0; i<4; i++){
					g.drawImage(loadBarDim, 10+59*i, 255, 0);
					g.drawImage(loadBarDim, 35+59*i, 280, 0);
				}
				if(frameCounter>=9){
					g.drawImage(loadBar, 12, 257, 0);
				}
				if(frameCounter>=14){
					g.drawImage(loadBar, 37, 282, 0);
					// Game objects are created at separate paints (14, 19, 29 and 34) so the cost
					// is spread over the loading animation. initScene(101) uses aiController and
					// gameScene, so scene 101 must be entered only after this scene has created
					// them.
					if(aiController==null)
						aiController = new AiOpponent();
				}
				if(frameCounter>=19){
					g.drawImage(loadBar, 71, 257, 0);
					if(ballManager==null)
						ballManager = new ShotController();
				}
				if(frameCounter>=24){
					g.drawImage(loadBar, 96, 282, 0);
				}
				if(frameCounter>=29){
					g.drawImage(loadBar, 130, 257, 0);
					if(gameScene==null)
						gameScene = new GameScene();
				}
				if(frameCounter>=34){
					g.drawImage(loadBar, 155, 282, 0);
					if(effectLayer==null)
						effectLayer = new EffectLayer();
				}
				if(frameCounter>=39){
					g.drawImage(loadBar, 189, 257, 0);
				}
				if(frameCounter>=44){
					g.drawImage(loadBar, 214, 282, 0);
				}
				// At paint 49 all objects exist and the match scene 101 starts.
				if(frameCounter>=49){
					System.out.println("当前AI序号为==>"+aiIndex);
					changeScene(102, 101, false);
				}
			break;
		// The pause screen redraws the frozen match; run does no logic for scene 103. The four
		// mask draws cover the 240x320 screen in 120x160 quarters before the menu box is drawn.
		case 103:
			// 游戏中的暂停菜单
			g.drawImage(stageBackground, -GameScene.cameraX, 0, 0);
			effectLayer.draw(g);
			ballManager.draw(g);
			this.gameScene.paint(g);
			g.drawImage(GameScene.maskImage, 0, 0, 0);
			g.drawImage(GameScene.maskImage, 120, 0, 0);
			g.drawImage(GameScene.maskImage, 0, 160, 0);
			g.drawImage(GameScene.maskImage, 120, 160, 0);
			g.setColor(0);
			// Nested rectangles form a bevelled box: x = screenWidth / 8 and width = screenWidth -
			// 2 * (screenWidth / 8), for example 30 and 180 on a 240-wide screen, 112 high from 70
			// px above the middle. Each inner rectangle is inset further.
			g.fillRect(screenWidth >> 3, (screenHeight >> 1) - 70, screenWidth - (screenWidth >> 3) * 2, 112);
			g.setColor(2792437);
			g.fillRect((screenWidth >> 3) + 2, (screenHeight >> 1) - 70 + 2, screenWidth - (screenWidth >> 3) * 2 - 4, 108);
			g.setColor(163037);
			g.fillRect((screenWidth >> 3) + 3, (screenHeight >> 1) - 70 + 3, screenWidth - (screenWidth >> 3) * 2 - 6, 106);
			g.setColor(2497077);
			g.fillRect((screenWidth >> 3) + 5, (screenHeight >> 1) - 70 + 5, screenWidth - (screenWidth >> 3) * 2 - 10, 102);
			g.setColor(2367809);
			g.fillRect((screenWidth >> 3) + 7, (screenHeight >> 1) - 70 + 7, screenWidth - (screenWidth >> 3) * 2 - 14, 98);
			// Rows are 25 px apart. The selected row gets a bar and a different pair of text
			// colors, and every row is centered with the width of the same reference label.
			if (menuSelection == 0) {
				g.setColor(5065846);
				g.fillRect((screenWidth >> 3) + 7, (screenHeight >> 1) - 70 + 9, screenWidth - (screenWidth >> 3) * 2 - 14, 19);
				textRenderer.drawStringCentered(g, "返 回 游 戏",
						(screenWidth >> 3) + 7 + (screenWidth - (screenWidth >> 3) * 2 - 14 - textRenderer.stringWidth("返 回 游戏")) / 2,
						(screenHeight >> 1) - 70 + 13, 11355168, 16776960);
			} else {
				textRenderer.drawStringCentered(g, "返 回 游 戏",
						(screenWidth >> 3) + 7 + (screenWidth - (screenWidth >> 3) * 2 - 14 - textRenderer.stringWidth("返 回 游戏")) / 2,
						(screenHeight >> 1) - 70 + 13, 5009102, 16777215);
			}
			if (menuSelection == 1) {
				g.setColor(5065846);
				g.fillRect((screenWidth >> 3) + 7, (screenHeight >> 1) - 70 + 34, screenWidth - (screenWidth >> 3) * 2 - 14, 19);
				textRenderer.drawStringCentered(g, "游 戏 设 置",
						(screenWidth >> 3) + 7 + (screenWidth - (screenWidth >> 3) * 2 - 14 - textRenderer.stringWidth("返 回 游戏")) / 2,
						(screenHeight >> 1) - 70 + 38, 11355168, 16776960);
			} else {
				textRenderer.drawStringCentered(g, "游 戏 设 置",
						(screenWidth >> 3) + 7 + (screenWidth - (screenWidth >> 3) * 2 - 14 - textRenderer.stringWidth("返 回 游戏")) / 2,
						(screenHeight >> 1) - 70 + 38, 5009102, 16777215);
			}
			if (menuSelection == 2) {
				g.setColor(5065846);
				g.fillRect((screenWidth >> 3) + 7, (screenHeight >> 1) - 70 + 59, screenWidth - (screenWidth >> 3) * 2 - 14, 19);
				textRenderer.drawStringCentered(g, "游 戏 帮 助",
						(screenWidth >> 3) + 7 + (screenWidth - (screenWidth >> 3) * 2 - 14 - textRenderer.stringWidth("返 回 游戏")) / 2,
						(screenHeight >> 1) - 70 + 63, 11355168, 16776960);
			} else {
				textRenderer.drawStringCentered(g, "游 戏 帮 助",
						(screenWidth >> 3) + 7 + (screenWidth - (screenWidth >> 3) * 2 - 14 - textRenderer.stringWidth("返 回 游戏")) / 2,
						(screenHeight >> 1) - 70 + 63, 5009102, 16777215);
			}
			if (menuSelection == 3) {
				g.setColor(5065846);
				g.fillRect((screenWidth >> 3) + 7, (screenHeight >> 1) - 70 + 84, screenWidth - (screenWidth >> 3) * 2 - 14, 19);
				textRenderer.drawStringCentered(g, "回 主 菜 单",
						(screenWidth >> 3) + 7 + (screenWidth - (screenWidth >> 3) * 2 - 14 - textRenderer.stringWidth("返 回 游戏")) / 2,
						(screenHeight >> 1) - 70 + 88, 11355168, 16776960);
			} else {
				textRenderer.drawStringCentered(g, "回 主 菜 单",
						(screenWidth >> 3) + 7 + (screenWidth - (screenWidth >> 3) * 2 - 14 - textRenderer.stringWidth("返 回 游戏")) / 2,
						(screenHeight >> 1) - 70 + 88, 5009102, 16777215);
			}
			// The confirmation strip is drawn over the menu while confirmingExit is set. Key 5, 6
			// or 53 confirms and key 7 cancels.
			if (confirmingExit) {
				g.setColor(2792437);
				g.fillRect(0, (screenHeight >> 1) - 32, screenWidth, 2);
				g.fillRect(0, (screenHeight >> 1) + 30, screenWidth, 2);
				g.setColor(0);
				g.fillRect(0, (screenHeight >> 1) - 30, screenWidth, 60);
				textRenderer.drawStringOutlined("是否回主菜单？", g,
						screenWidth - textRenderer.stringWidth("是否回主菜单？") >> 1, (screenHeight >> 1) - 20,
						16777215, 0);
				textRenderer.drawStringOutlined("是", g, 5, (screenHeight >> 1) + 15, 16777215, 0);
				textRenderer.drawStringOutlined("否", g, screenWidth - textRenderer.stringWidth("否") - 5, (screenHeight >> 1) + 15, 16777215, 0);
			}
			break;
		case 104:
			drawBorder(g);
			// Help text is wrapped to screenWidth - 40 and drawn at 16 px per line from y 40.
			wrappedLines=MathUtil.splitByChar(controlsHelp, screenWidth - 40, '\n',textRenderer);
			for (int i = 0; i < wrappedLines.length; i++) {
				instance.textRenderer.drawString(wrappedLines[i],g, 20, 40 + i*16, 37631, 0);
			}
			break;
		case 105:
			drawBorder(g);
			// The about text uses a different wrapper with a fixed width of 170.
			wrappedLines = MathUtil.wrapByWidth(aboutText, 170);
			for (int i = 0; i < wrappedLines.length; i++) {
				int x = 20;
				int y = 11 + i * 16;
				g.setColor(37631);
				instance.textRenderer.drawString(wrappedLines[i], g, x, y, 37631, 0);
			}
			
			break;
		case 106:
			drawBorder(g);
			drawModeSelect(g);
			
			break;
		// Scene 107 plays the selection animation sequence aiIndex once. On its last frame
		// loopsLeft is set to -1 and the VS animation scene 99 starts.
		case 107:
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			vsAnimation.update();
			vsAnimation.paint(g, 116, 149);
			if (vsAnimation.frameIndex >= vsAnimation.sequence.data.length - 1) {
				vsAnimation.loopsLeft = -1;
				changeScene(107, 99, false);
			}

			break;
		// The clear scene draws particles for the first 210 ticks, which run advances. After that
		// it darkens the screen and scrolls the message up.
		case 108:
			System.out.println("fast_zhipian2="+stateTicks);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(clearImage, screenWidth>>1, screenHeight>>1,3);
			if(stateTicks<210){
				for (int i = 0; i < fxSparks.length; i++) {
					fxSparks[i].draw(g);
				}
				for (int i = 0; i < fxDrops.length; i++) {
					fxDrops[i].draw(g);
				}				
			} else {
				for(int i=0;i<7;i++){
					i++;
					g.drawImage(GameScene.maskImage, 0, 0, 0);
					g.drawImage(GameScene.maskImage, 120, 0, 0);
					g.drawImage(GameScene.maskImage, 0, 160, 0);
					g.drawImage(GameScene.maskImage, 120, 160, 0);	
				}
				
				endingScrollY -= 2;
				// The message rises 2 px per paint and is clamped at 90, for example from 330 on a
				// 320 screen that takes 120 paints. The back image and key 7 both require exactly
				// 90.
				if (endingScrollY < 90) {
					endingScrollY = 90;
				}
				wrappedLines = MathUtil.splitByChar(endingMessage, screenWidth - 40,'\n', textRenderer);
				for (int i = 0; i < wrappedLines.length; i++) {
					int x = 20;
					int y = endingScrollY + i * 16;
					instance.textRenderer.drawString(wrappedLines[i], g, x, y, 16777215, 0);
				}
			}
			if(endingScrollY == 90){
				g.drawImage(backImage, screenWidth-backImage.getWidth()-3, screenHeight-backImage.getHeight()-3, 0);				
			}
			break;
		case 109:
			// The exit background is loaded on first use. keyPressed nulls it when these screens
			// go back to the menu, so it is loaded again the next time.
			if(exitImage==null){
				try {
					exitImage = Image.createImage(resourcePrefix+"/exit.png");
				} catch (IOException e) {
				}
			}
			g.drawImage(exitImage, 0, 0, 0);
			textRenderer.drawStringOutlined("确认退出",g,screenWidth-textRenderer.stringWidth("确认退出") >> 1, (screenHeight>>1)-2, 0xffffff, 0);
			textRenderer.drawStringOutlined("是", g, 5, screenHeight-15, 0xffffff, 0);
			textRenderer.drawStringOutlined("否", g, screenWidth-textRenderer.stringWidth("否")-5, screenHeight-15, 0xffffff, 0);
			
			break;
		case 110:
			if(exitImage==null){
				try {
					exitImage = Image.createImage(resourcePrefix+"/exit.png");
				} catch (IOException e) {
				}
			}
			g.drawImage(exitImage, 0, 0, 0);
			textRenderer.drawStringOutlined("连接网络", g,screenWidth-textRenderer.stringWidth("连接网络") >> 1, (screenHeight>>1)-22,0xFFFFFF,0);
			textRenderer.drawStringOutlined("并退出游戏？",g, screenWidth-textRenderer.stringWidth("并退出游戏？") >> 1, (screenHeight>>1)-8,0xFFFFFF,0);
			textRenderer.drawStringOutlined("是", g, 5, screenHeight-15, 0xffffff, 0);
			textRenderer.drawStringOutlined("否", g, screenWidth-textRenderer.stringWidth("否")-5, screenHeight-15, 0xffffff, 0);
			break;
		case 111://链接WAP门户
			if(exitImage==null){
				try {
					exitImage = Image.createImage(resourcePrefix+"/exit.png");
				} catch (IOException e) {
				}
			}
			g.drawImage(exitImage, 0, 0, 0);
			textRenderer.drawStringOutlined("更多精彩游戏", g,screenWidth-textRenderer.stringWidth("更多精彩游戏") >> 1, (screenHeight>>1)-22, 0xFFFFFF, 0);
			textRenderer.drawStringOutlined("尽在游戏频道",g,screenWidth-textRenderer.stringWidth("尽在游戏频道") >> 1, (screenHeight>>1)-8, 0xFFFFFF, 0);
			textRenderer.drawStringOutlined("wap.games.example", g,screenWidth-textRenderer.stringWidth("wap.games.example") >> 1, (screenHeight>>1)+6, 0xFFFFFF, 0);
			textRenderer.drawStringOutlined("确认", g,5, screenHeight-15, 0xffffff, 0);
			textRenderer.drawStringOutlined("退出", g,screenWidth-textRenderer.stringWidth("退出")-5, screenHeight-15, 0xffffff, 0);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Game loop: it runs per-scene logic, paints synchronously, then yields until at least 80 ms
	 * have passed since the frame began, so frames run no faster than about 12.5 per second. A
	 * frame that takes longer gets no wait at all.
	 */
	public void run() {
		while (true) {
			frameStartTime = System.currentTimeMillis();
			switch (sceneId) {
			case 97:
				try {
					// Each step of scene 97 is in its own try block, so a failure in one step, for
					// example a null object, does not skip the others or end the thread.
					if (GameScene.state != 109 && GameScene.stepPassed) {
						ballManager.step();
					}
				} catch (Exception e) {
				}
				// The skip key may have released the lesson's objects on the event thread.
				try {
				if (GameScene.state == 103) {
					// lastKey stays set until keyReleased replaces it with -1000, so in state 103
					// a held key is passed to GameScene once per frame.
					this.gameScene.keyPressed(lastKey);
				}
				} catch (Exception e) {
				}
				try {
					this.gameScene.update();
					// The AI is moved toward the ball's start point only while the ball travels
					// forward, neither the AI nor the scene is in one of the excluded states, and
					// the ball has not scored, landed or been hit.
					if (ballManager.forward) {
						if (AiOpponent.state != 105 
							&& AiOpponent.state != 106 
							&& AiOpponent.state != 100 
							&& AiOpponent.state != 101 
							&& GameScene.state != 106 
							&& GameScene.state != 106 
							&& !instance.ballManager.scored && !instance.ballManager.hasLanded && !instance.ballManager.hasHit) {
							this.aiController.updatePlayer(
									ballManager.startX,ballManager.startY);
						}
					}
				} catch (Exception e) {
				}
				break;
			case 101:
				try {
					// In the match, the ball does not advance during any of these scene or AI
					// states.
					if (GameScene.state != 105 && 
						GameScene.state != 99 && 
						GameScene.state != 106 && 
						GameScene.state != 107 && 
						GameScene.state != 108 && 
						GameScene.state != 110 && 
						GameScene.state != 109 && 
						AiOpponent.state != 106 && 
						AiOpponent.state != 105 && 
						AiOpponent.state != 100 &&
						AiOpponent.state != 107) {
						ballManager.step();
					}
				} catch (Exception e) {
				}

				if (GameScene.state == 103) {
					this.gameScene.keyPressed(lastKey);
				}

				try {
					this.gameScene.update();
					// Here the AI also keeps tracking after the ball has landed or been hit, as
					// long as ballManager.aimed is set.
					if (ballManager.forward) {
						if (	AiOpponent.state != 105 
								&& AiOpponent.state != 106 
								&& AiOpponent.state != 100 
								&& AiOpponent.state != 101 
								&& AiOpponent.state != 99 
								&& AiOpponent.state != 107 
								&& GameScene.state != 106 
								&& GameScene.state != 106 
								&& GameScene.state != 107 
								&& !instance.ballManager.scored 
								&& 
								(!instance.ballManager.hasLanded && !instance.ballManager.hasHit || 
								(instance.ballManager.hasLanded || instance.ballManager.hasHit) && instance.ballManager.aimed)) {
							try {
								this.aiController.updatePlayer(ballManager.startX, ballManager.startY);
							} catch (Exception e) {
							}
						}
					}
				} catch (Exception e) {
				}
				break;
			case 108:
				try {
					dropTick++;
					stateTicks++;
					// Sparks are attempted once per tick while sparkIndex is below 120. Before
					// tick 80 the index wraps at 40, so only the first 40 slots are reused; after
					// that it climbs to 120 and spawning stops.
					if(stateTicks%1 == 0 && sparkIndex < 120){
						// Type is 0 to 2 and x is 0 to 239; each spark starts 20 px above the
						// screen. A slot that is still active is passed over, but the index still
						// advances.
						int type=Math.abs(random.nextInt()%3);
						int start=Math.abs(random.nextInt()%240);
						if(!fxSparks[sparkIndex].active){
							fxSparks[sparkIndex].spawn(type, start, -20, 5);
						}
						sparkIndex++;
						if(sparkIndex>=40&& stateTicks<80){
							sparkIndex=0;
						}
					}
					// Drops are attempted every 8th tick with types 3 to 5, wrap at 10 before tick
					// 80 and stop at 20.
					if(dropTick%8==0 && dropIndex<20){
						int type=Math.abs(random.nextInt()%3);
						int start=Math.abs(random.nextInt()%240);
						if(!fxDrops[dropIndex].active){
							fxDrops[dropIndex].spawn(type+3, start, -20, 15);
						}
						dropIndex++;
						if(dropIndex>=10 && stateTicks<80){
							dropIndex=0;
						}
					}
					// Only active particles are updated; paint draws every particle in both pools.
					for (int i = 0; i < fxSparks.length; i++) {
						if (fxSparks[i].active) {
							fxSparks[i].update();
						}
					}
					for (int i = 0; i < fxDrops.length; i++) {
						if (fxDrops[i].active) {
							fxDrops[i].update();
						}
					}
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
			this.repaint();
			// serviceRepaints blocks until paint has run, so the timers advanced in paint step
			// once per loop and the 80 ms wait covers both logic and drawing.
			this.serviceRepaints();
			while ((System.currentTimeMillis() - frameStartTime) < 80L) {
				Thread.yield();
			}
		}
	}

	public void keyPressed(int keyCode) {
		// The absolute value folds negative key codes into positive ones. Across the scenes 6 and
		// 7 act as the left and right soft keys, 5 and 53 (the '5' key) confirm, and 1, 50 ('2'),
		// 2 and 56 ('8') move up and down.
		lastKey = Math.abs(keyCode);
		switch (sceneId) {
		case 91:
			// Any key other than 11 resumes. musicOn gets back the value saved by hideNotify, the
			// track that belongs to the saved scene is restarted, and the scene is restored
			// without reloading anything.
			if (lastKey != 11) {
				musicOn = musicWasOn;
				if (musicOn) {
					switch (pausedSceneId) {
					case 92:
						// The story only plays bgmPlay from phase 3 on, so earlier phases resume
						// without music.
						if (endingPhase >= 3) {
							bgmPlay.play(false);
						}
						break;
					case 95:
					case 98:
					case 105:
					case 109:
					case 110:
					case 111:
						bgmMain.play(false);
						break;
					case 96:
						bgmSecond.play(false);
						break;
					case 97:
						bgmBeach.play(false);
						break;
					case 101:
					case 103:
					case 108:
						bgmRussia.play(false);
						break;
					case 104:
					case 106:
						switch (returnSceneId) {
						case 98:
							bgmMain.play(false);
							break;
						case 101:
						case 103:
							bgmRussia.play(false);
							break;
						}
						break;
					}
				}
				sceneId = pausedSceneId;
			}
			break;
		case 92:
			// The skip is allowed only when soundEnabled is set, the same condition that shows the
			// skip icon. It releases scene 96's state and starts scene 97.
			if(soundEnabled&&lastKey == 7){
				bgmSecond.stop();
				changeScene(96, 97, false);
			}
			switch (endingPhase) {
			case 0:
				// The first confirm jumps the text to its resting y. A confirm once it is there
				// advances the phase, the same as when the scroll reaches its threshold.
				if (lastKey == 53 || lastKey == 5) {
					if (scrollY > wrapBaseY) {
						scrollY = wrapBaseY;
					} else {
						wrappedLines = null;
						endingPhase = 1;
						scrollY = 300;
					}
				}
				break;
			case 1:
				if (lastKey == 53 || lastKey == 5) {
					if (scrollY > wrapBaseY) {
						scrollY = wrapBaseY;
					} else {
						wrappedLines = null;
						endingPhase = 2;
						scrollY = 300;
					}
				}
				break;
			case 2:
				if (lastKey == 53 || lastKey == 5) {
					wrappedLines = null;
					endingPhase = 3;
					scrollY = 300;
					if (musicOn) {
						bgmSecond.stop();
						bgmPlay.play(false);
					}
				}
				break;
			case 3:
				if (lastKey == 53 || lastKey == 5) {
					wrappedLines = null;
					endingPhase = 4;
					scrollY = 300;
					// A skipped slide puts the portrait straight at the x where paint would have
					// clamped it.
					slideX = 2;
				}
				break;
			case 4:
				if (lastKey == 53 || lastKey == 5) {
					wrappedLines = null;
					endingPhase = 5;
					scrollY = 300;
					slideX = 8;
				}
				break;
			case 5:
				if (lastKey == 53 || lastKey == 5) {
					if (scrollY > wrapBaseY) {
						scrollY = wrapBaseY;
					} else {
						if (musicOn) {
							bgmSecond.stop();
						}
						changeScene(92, 97, false);
					}
				}				
				break;
			default:
				break;
			}
			break;
		case 94:
			// Key 6 turns music on and key 7 turns it off; both go on to the splash scene 93.
			if(lastKey == 6){
				musicOn=true;
				changeScene(94, 93, false);
			}
			if(lastKey == 7){
				musicOn=false;
				changeScene(94, 93, false);
			}
			break;
		case 95:
			// Any key on the title screen goes to the CG. If music is on, bgmMain is stopped and
			// bgmSecond started.
			if (musicOn) {
				bgmMain.stop();
				bgmSecond.play(false);
			}
			changeScene(95, 96, false);
			break;
		case 96:
			if (soundEnabled&&lastKey == 7) {
				bgmSecond.stop();
				changeScene(96, 97, false);
			}
			break;
		case 97:
			// Key 7 leaves scene 97 for the menu. Before that, the GameScene flags are cleared and
			// the ball is moved off screen, because the objects are dropped only in releaseScene.
			if (lastKey == 7) {
				introDone = false;
				instance.ballManager.hasHit = false;
				instance.ballManager.hasLanded = false;
				this.gameScene.movedLeft = false;
				this.gameScene.movedRight = false;
				this.gameScene.served = false;
				this.gameScene.returnedServe = false;
				this.gameScene.attacked = false;
				this.gameScene.charged = false;
				this.gameScene.specialUsed = false;
				instance.ballManager.ballY = -30;
				instance.ballManager.ballX = -30;
				this.gameScene.dialogX = 0;
				if(musicOn){
					bgmBeach.stop();
					bgmMain.play(false);
				}
				changeScene(97, 98, false);
			}
			// After key 7 the changeScene above has set gameScene to null, so this forward then
			// fails, and the catch keeps the failure from leaving keyPressed.
			try {
				this.gameScene.keyPressed(lastKey);
			} catch (Exception e) {
			}
			break;
		case 98:
			switch (lastKey) {
			case 1:
			case 50:
				// Moves are ignored while a confirm is blinking, so the action that runs when
				// blinkTimer reaches 0 matches the highlighted row.
				if (blinkTimer == 0) {
					menuCursor--;
					if (menuCursor < 0) {
						menuCursor = 6;
					}
				}
				break;
			case 2:
			case 56:
				if (blinkTimer == 0) {
					menuCursor++;
					if (menuCursor > 6) {
						menuCursor = 0;
					}
				}
				break;
			case 5:
			case 6:
			case 53:
				if (blinkTimer == 0) {
					blinkTimer = 8;
				}
				break;
			default:
				break;
			}
			break;
		case 101:
			if (GameScene.showDialog) {
				// While the dialog is shown, only key 42 (the '*' key) dismisses it; it also
				// resets the AI sprite and the dialog tick count.
				if (lastKey == 42) {
					GameScene.showDialog = false;
					AiOpponent.currentSprite.setSequence(0);
					AiOpponent.currentSprite.resetFrame();
					this.gameScene.dialogTicks = 0;
				}
				break;
			}
			// Input is not passed to the game while AiOpponent.state is 107 or while the explosion
			// sprite is in state 1.
			if (AiOpponent.state != 107 && this.ballManager.explosionSprite.sequenceIndex != 1) {
				this.gameScene.keyPressed(lastKey);
			}
			break;
		case 103:
			switch (lastKey) {
			case 1:
			case 50:
				if (!confirmingExit) {
					menuSelection--;
				}
				// The wrap check runs even when the move was blocked by confirmingExit, and it
				// always keeps the row between 0 and 3.
				if (menuSelection < 0) {
					menuSelection = 3;
				}
				break;
			case 2:
			case 56:
				if (!confirmingExit) {
					menuSelection++;
				}
				if (menuSelection > 3) {
					menuSelection = 0;
				}
				break;
			case 5:
			case 6:
			case 53:
				switch (menuSelection) {
				case 0:
					// Rows 0 to 2 change sceneId directly, so the match objects and images stay
					// loaded for the return to scene 101.
					sceneId = 101;
					menuSelection = 0;
					break;
				case 1:
					returnSceneId = 101;
					sceneId = 106;
					break;
				case 2:
					returnSceneId = 101;
					sceneId = 104;
					break;
				case 3:
					if (confirmingExit) {
						// Before leaving, the ball, its shadow and all four two-value trail
						// entries are moved to -400 so nothing from the match is drawn if they are
						// shown again.
						instance.ballManager.ballY = -400;
						instance.ballManager.ballX = -400;
						instance.gameScene.charX = GameScene.positions[1][0];
						//清楚尾迹
						for (int tr = 0; tr < 4; tr++) {
							for (int tc = 0; tc < 2; tc++) {
								ballManager.trail[tr][tc] = -400;
								ballManager.prevTrail[tr][tc] = -400;
							}
						}
						ballManager.shadowY = -400;
						ballManager.shadowX = -400;
						changeScene(103, 98, false);
						menuSelection = 0;
						confirmingExit = false;
						break;
					} else {
						confirmingExit = true;
						break;
					}
				}
				break;
			case 7:
				// Key 7 first cancels a pending exit confirmation. Without one, it resumes the
				// match.
				if (confirmingExit) {
					confirmingExit = false;
				} else {
					sceneId = 101;
					menuSelection = 0;
				}
				break;
			}
			
			break;
		case 104:
			if(lastKey == 7){
				sceneId = returnSceneId;
				subMenuOption = 0;
			}
			break;
		case 105:
			if(lastKey == 7){
				sceneId = 98;
			}
			break;
			
		case 106:
			switch (lastKey) {
			case 5:
			case 6:
			case 53:
				//调整选项
				switch (subMenuOption) {
				case 0:
					// Toggling music starts or stops the track of the scene the settings screen
					// returns to: bgmMain for the menu, bgmRussia for the match.
					musicOn = !musicOn;
					if (musicOn) {
						switch (returnSceneId) {
						case 98:
							bgmMain.play(false);
							break;
						case 101:
							bgmRussia.play(false);
							break;
						}
					} else {
						switch (returnSceneId) {
						case 98:
							bgmMain.stop();
							break;
						case 101:
							bgmRussia.stop();
							break;
						}
					}
					break;
				case 1:
					hintOn = !hintOn;
					break;
				}
				break;
			case 7:
				sceneId = returnSceneId;
				subMenuOption = 0;
				break;
			}
			break;
			
		case 108:
			// Leaving is blocked until the message has settled at y 90, when the back image
			// appears.
			if(lastKey == 7&&endingScrollY==90){
					changeScene(108, 98, false);
			} 
			break;
		case 109:
				// Key 7 goes back to the menu and drops the exit image. Key 6 moves on to the
				// portal screen 111.
				if(lastKey == 7){
					sceneId = 98;
					exitImage=null;
				}
				if(lastKey == 6){
					returnSceneId=110;
					sceneId=111;
				}
			break;
			case 110:
				if(lastKey == 7){
					sceneId = 98;
					exitImage=null;
				}
				if(lastKey == 6){
					returnSceneId=110;
					sceneId=111;
				}
				break;
			case 111:
				// Key 6 asks the midlet to open portalUrl and then exits. Key 7 exits directly.
				if (lastKey == 6) {
					MainMidlet.instance.openLink(portalUrl);
					MainMidlet.exit();
				}
				if (lastKey == 7) {
					MainMidlet.exit();
				}
			break;
		}
	}

	public void keyReleased(int keyCode) {
		// GameScene receives the raw code, not the absolute value that keyPressed stores.
		lastKey = keyCode;

		switch (sceneId) {
		case 97:	
		case 101:		
			this.gameScene.keyReleased(lastKey);
			break;
		}
		// The -1000 sentinel stops run from repeating the key in state 103 after the release.
		lastKey = -1000;
	}

	/**
	 * Fills the screen with nested rectangles inset by 3, 4, 6 and 9 px to form a bevelled frame,
	 * and adds the back label except on the music prompt scene.
	 */
	private void drawBorder(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(2792437);
		g.fillRect(3, 3, screenWidth - 6, screenHeight - 6);
		g.setColor(163037);
		g.fillRect(4, 4, screenWidth - 8, screenHeight - 8);
		g.setColor(2497077);
		g.fillRect(6, 6, screenWidth - 12, screenHeight - 12);
		g.setColor(2367809);
		g.fillRect(9, 9, screenWidth - 18, screenHeight - 18);
		if(sceneId!=94){
			g.drawImage(GameScene.backLabel, 197, 297, 0);
		}
	}

	/**
	 * soundIcon is read as a strip through clip windows. The 60 px label comes from image x 0 to
	 * 60, the cell beside it from x 180 to 210, and the state cell from x 120 to 150 when music is
	 * on or x 150 to 180 when it is off.
	 */
	private void drawModeSelect(Graphics g) {
		g.setClip(11, 0, 218, 320);
		g.drawImage(menuHighlight, 0, screenHeight / 2 - 61 + subMenuOption * 45, 0);
		g.setClip(screenWidth/2 - 60, screenHeight/2-55, 60, 30);
		g.drawImage(soundIcon, screenWidth/2-60, screenHeight/2-55, 0);
		g.setClip(screenWidth/2, screenHeight/2-55, 30, 30);
		g.drawImage(soundIcon, screenWidth/2-180, screenHeight/2-55, 0);
		if(musicOn){
			g.setClip(screenWidth/2+30, screenHeight/2-55, 30, 30);
			g.drawImage(soundIcon, screenWidth/2-90, screenHeight/2-55, 0);
		}else{
			g.setClip(screenWidth/2+30, screenHeight/2-55, 30, 30);
			g.drawImage(soundIcon, screenWidth/2-120, screenHeight/2-55, 0);
		}
		g.setClip(0,0,240,320);
	}
	

	/**
	 * Deletes and rebuilds the store so it holds one record, which is record id 1, the id
	 * loadSoundSetting reads. Opening with create set first means the store exists, so
	 * deleteRecordStore has something to delete. Any failure is printed and the stored value stays
	 * as before or is lost.
	 */
	public static void saveSoundSetting() {

		RecordStore record = null;
		byte[] data = null;
		try {
			//删除
			RecordStore.openRecordStore("PPQSMS-MainMidlet", true).closeRecordStore();
			RecordStore.deleteRecordStore("PPQSMS-MainMidlet");
			//保存
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(o);
			// The record is a single boolean written through DataOutputStream, matching the
			// readBoolean in loadSoundSetting.
			dos.writeBoolean(soundEnabled);
			record = RecordStore.openRecordStore("PPQSMS-MainMidlet", true);
			data = o.toByteArray();
			record.addRecord(data, 0, data.length);
			record.closeRecordStore();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			record = null;
			data = null;
		}

	}

	/**
	 * Reads record 1 into soundEnabled when the store has any records, creating an empty store
	 * otherwise. On any failure soundEnabled keeps its current value, false at startup.
	 */
	public static void loadSoundSetting() {

		RecordStore record = null;
		ByteArrayInputStream i = null;
		DataInputStream dis = null;
		byte[] data = null;
		try {

			record = RecordStore.openRecordStore("PPQSMS-MainMidlet", true);
			if (record.getNumRecords() > 0) {
				data = record.getRecord(1);
				i = new ByteArrayInputStream(data);
				dis = new DataInputStream(i);
				soundEnabled=dis.readBoolean();				
				dis.close();
				dis = null;
				i = null;
				data = null;
				record.closeRecordStore();
				record = null;
				System.gc();
			} else {
				record.closeRecordStore();
			}
		} catch (Exception e) {
			System.out.println("LOAD ERROR");
		}
	}

	/**
	 * Releases the old scene's resources, then initializes the new one, and sets sceneId last, so
	 * paint and run only switch to the new branch once its images and objects exist. loadSoon is
	 * not read.
	 */
	public void changeScene(int oldId, int newId, boolean loadSoon) {
		releaseScene(oldId, newId);
		initScene(newId);
		sceneId = newId;
	}

	/**
	 * Frees what oldId owns and resets its counters so entering it again starts fresh. newId is
	 * not read. The System.gc call at the end runs for every scene change.
	 */
	public void releaseScene(int oldId, int newId) {
		switch (oldId) {
		case 92:
			portraitLeft = null;
			portraitRight = null;
			// Only a story that reaches its end through this release sets and saves soundEnabled,
			// which turns on skipping of the story and CG from then on.
			soundEnabled=true;
			saveSoundSetting();
			
			wrappedLines =null;
			endingPhase=0;
			scrollY=300;
			cgTimer=0;
			// introDone is set when the story or CG is left, and initScene(101) clears it again.
			introDone=true;
			break;	
		case 93:
			logoGame=null;
			logoShip=null;
			splashBackground=null;
			for(int i=0;i<splashLogos.length;i++){
				splashLogos[i]=null;
			}
			// The splash array itself is dropped, not only its images.
			splashLogos=null;
			splashCount=0;
			break;
		case 94:
			splashTimer=0;
			break;
		case 95:
			titleBackground = null;
			titleFigure = null;
			break;
		case 96:
			wrappedLines = null;
			endingPhase = 0;
			scrollY = 300;
			cgTimer=0;
			try {
				bgmSecond.stop();
			} catch (Exception e) {
			}
			introDone = true;
			cgSky = null;
			cgBase = null;
			cgBase = null;
			cgFrame1 = null;
			cgFrame2 = null;
			cgFrame3 = null;
			cgFrame4 = null;
			cgFrame5 = null;
			break;
		case 97:
			bgmSecond.stop();
			// The second and beach players become null here and stay null for the rest of the run.
			bgmSecond=null;
			bgmBeach.stop();
			bgmBeach=null;
			stageBackground = null;
			aiController=null;
			gameScene=null;
			ballManager=null;
			effectLayer=null;
			// Leaving scene 97 drops all match objects and resets aiIndex, so a later match must
			// create them again through the loading scene.
			aiIndex=0;
			clearFrameCache();
			break;
		case 98:
			if (musicOn) {
				bgmMain.stop();
			}
			menuBackground = null;
			menuText = null;
			confirmButton = null;
			racketIcon = null;
			tileImage = null;
			// The rage display counter is reset on leaving the menu and the match.
			GameScene.rageShown = 0;//清零
			break;
		case 99:
			clearFrameCache();
			break;
		// Scene 100 is where the shared court animation is released; scenes 99 and 107 only clear
		// the frame cache.
		case 100:
			courtAnimation.release();
			courtAnimation = null;
			vsTitle = null;
			break;
		case 101:
			GameScene.rageShown = 0;//清零
			stageBackground = null;//释放背景图片
			aiController=null;
			gameScene=null;
			ballManager=null;
			effectLayer=null;
			clearFrameCache();
			break;
		case 102:
			loadBackground = null;
			loadBar = null;
			loadBarDim = null;
			loadLogo = null;
			break;
		case 107:
			vsAnimation = null;
			clearFrameCache();
			break;
		case 108:
			try {
				bgmRussia.stop();
			} catch (Exception e) {
			}
			clearImage=null;
			backImage=null;
			aiIndex=0;
			// Each pool slot is nulled and then the arrays themselves, so initScene(108) must
			// allocate both again.
			for(int i=0;i<fxSparks.length;i++){
				fxSparks[i]=null;
			}
			for(int i=0;i<fxDrops.length;i++){
				fxDrops[i]=null;
			}
			this.fxSparks=null;
			this.fxDrops=null;
			stateTicks=0;
			dropTick=0;
			sparkIndex=0;
			dropIndex=0;
			break;
		default:
			break;
		}
		System.gc();
	}

	void initScene(int id) {
		switch (id) {
		case 92:
			// The first portrait starts one full screen width to the left and slides in during
			// phase 3.
			slideX=0-screenWidth;
			try {
				portraitLeft = Image.createImage("/portrait/texie1.png");
				portraitRight = Image.createImage("/portrait/texie2.png");
			} catch (IOException e) {
			}
			break;
		case 93:
			loadSplashImages();
			break;
		case 95:
			if (titleBackground == null) {
				try {
					titleBackground = Image.createImage("/fengmian.png");
					titleFigure = Image.createImage("/renyi.png");
				} catch (IOException e) {

				}
			}
			break;
		case 96:
			// The CG starts at y 60 and cgTimer at -15, which gives a 15-paint fade-in.
			scrollY = 60;
			cgTimer = -15;
			try {
				cgSky = Image.createImage("/tiankong.png");
				cgBase = Image.createImage("/CG.png");
				cgFrame1 = Image.createImage("/CG1.png");
				cgFrame2 = Image.createImage("/CG2.png");
				cgFrame3 = Image.createImage("/CG3.png");
				cgFrame4 = Image.createImage("/CG4.png");
				cgFrame5 = Image.createImage("/CG5.png");
				skipIcon=Image.createImage("/game_tiaoguo.png");
				tileImage=Image.createImage("/mainmenu/menu_touming2.png");
			} catch (IOException e) {
			}
			break;
		// Scene 97 creates all match objects here rather than through the loading screen. It uses
		// stage 0 with aiIndex 2, AI state 100 and GameScene.state 97, and resets the camera.
		case 97:
			try {
				stageBackground = Image.createImage("/bg_3.png");
			} catch (IOException e) {
			}
			aiController = new AiOpponent();
			gameScene=new GameScene();
			ballManager = new ShotController();
			effectLayer=new EffectLayer();
			aiIndex=2;
			
			aiController.loadStage(0);
			
			AiOpponent.currentSprite.setSequence(1);
			AiOpponent.state = 100;
			
			GameScene.introCameraX=0;
			GameScene.cameraX=0;
			GameScene.state=97;
			
			this.gameScene.player.setSequence(0);
			
			if(musicOn){
				bgmSecond.stop();
				bgmPlay.stop();
			}
			break;
		case 98:
			try {
				menuBackground = Image.createImage("/mainmenu/menu_bg.png");
				menuText = Image.createImage("/mainmenu/menu_wenzi.png");
				menuHighlight = Image.createImage("/mainmenu/menu_touming.png");
				confirmButton = Image.createImage("/game_queding.png");
				racketIcon = Image.createImage("/mainmenu/menu_qiupai.png");
				// Scores are reset inside the try, so they are reset only when every image loaded.
				GameScene.playerScore=0;
				AiOpponent.score=0;
			} catch (IOException e) {
			}
			aiIndex = 0;
			if (musicOn) {
				bgmRussia.stop();
				bgmMain.play(false);
			}
			break;
		case 99:
			// The court animation is created once and reused, and this sequence is rewound so it
			// plays again from frame 0.
			if (courtAnimation == null) {
				courtAnimation = new Animation(vsFrameNames, vsDataNames[0], null);
			}
			courtAnimation.setSequence(aiIndex);
			courtAnimation.loopsLeft = 0;
			courtAnimation.resetFrame();
			break;
		case 100:
			if (vsTitle == null) {
				try {
					vsTitle = Image.createImage("/VS_2.png");
				} catch (IOException e) {
				}
			}
			break;
		case 101:
			// stageBackground is nulled by initScene(102), so a match entered from the loading
			// screen always loads the background for the current aiIndex. Indices 2 and 3 share
			// one image, and 0 and 4 share another.
			if (stageBackground == null) {
				try {
					switch(aiIndex){
						case 0:
							stageBackground = Image.createImage("/bg_1.png");
							break;
						case 1:
							stageBackground = Image.createImage("/bg_2.png");
							break;
						case 2:
						case 3:
							stageBackground = Image.createImage("/bg_3.png");
							break;
						case 4:
							stageBackground = Image.createImage("/bg_1.png");
							break;
					}			
				} catch (IOException e) {
				}
			}
			GameScene.rage = 0;
			GameScene.rageExtra = 0;
			introDone = false;
			// Loads the AI level for aiIndex. aiController must already exist, which the loading
			// scene 102 makes sure of.
			aiController.loadStage(aiIndex);//启动对应的级别
			GameScene.state = 100;
			GameScene.showDialog = true;
			this.gameScene.player.setSequence(0);
			frameCounter = 0;
			if (musicOn) {
				bgmRussia.play(false);
			}
			break;
		case 102:
			stageBackground=null;
			if(loadBackground==null){
				try {
					loadBackground=Image.createImage("/portrait/load_bg.png");
					loadBar=Image.createImage("/portrait/load_1.png");
					loadBarDim=Image.createImage("/portrait/load_2.png");
					loadLogo=Image.createImage("/portrait/pp_logo.png");
				} catch (IOException e) {
				}
			}
			break;
		case 107:
			// The court animation is created here when missing, so scene 99, which runs after this
			// one, finds it ready.
			if (courtAnimation == null) {
				courtAnimation = new Animation(vsFrameNames, vsDataNames[0], null);
				courtAnimation.setSequence(0);
				courtAnimation.loopsLeft = 0;
				courtAnimation.resetFrame();
			}
			courtAnimation.setSequence(aiIndex);
			// A new selection animation is built on every entry and plays its sequence once, since
			// loopsLeft is 0.
			vsAnimation = new Animation(chooseFrameNames, chooseDataNames[0], null);
			vsAnimation.loopsLeft = 0;
			vsAnimation.setSequence(aiIndex);
			if (musicOn) {
				bgmMain.stop();
				bgmRussia.stop();
			}
			cursorPhase = 0;
			break;
		case 108:
			if(clearImage==null){
				try {
					clearImage=Image.createImage("/tongguan.png");
					backImage=Image.createImage("/game_fanhui.png");
				} catch (IOException e) {
				}
			}
			
			// Fresh pools are allocated on every entry; run and paint rely on every slot being
			// non-null.
			fxSparks=new Particle[120];
			fxDrops=new Particle[20];
			for(int i=0;i<this.fxSparks.length;i++){
				fxSparks[i]=new Particle();
			}
			for(int i=0;i<this.fxDrops.length;i++){
				fxDrops[i]=new Particle();
			}
			this.endingScrollY=screenHeight+10;
			break;
		default:
			break;
		}
	}

	private void drawPressAnyKey(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xffffff);
		g.drawString("按任意键返回", screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
	}

	/**
	 * Saves the current scene, records whether music was playing, stops the scene's track and
	 * clears musicOn, then parks in scene 91. The sceneId != 91 test keeps a second hide from
	 * overwriting pausedSceneId with 91.
	 */
	public void hideNotify() {
		if (sceneId != 91) {
			pausedSceneId = sceneId;
			switch (pausedSceneId) {
			case 92:
				if (bgmPlay != null) {
					if (musicOn) {
						musicWasOn = true;
						bgmPlay.stop();
					}else{
						musicWasOn = false;		
					}
					musicOn=false;
				}
				break;	
			case 93:
			// These scenes only record the music state; musicOn is left as it is.
			case 99:
			case 100:
			case 102:
			case 107:
				if(musicOn) {
					musicWasOn = true;					
				}else{
					musicWasOn = false;		
				}
				break;
			case 95:
			case 98:
			case 105:
			case 109:
			case 110:
			case 111:
				if (bgmMain != null) {
					if (musicOn) {
						musicWasOn = true;
						bgmMain.stop();
					}else{
						musicWasOn = false;		
					}
					musicOn=false;
				}
				break;
			case 96:
				if (bgmSecond != null) {
					if (musicOn) {
						musicWasOn = true;
						bgmSecond.stop();
					}else{
						musicWasOn = false;		
					}
					musicOn=false;
				}
				break;
			case 97:
				if (bgmBeach != null) {
					if (musicOn) {
						musicWasOn = true;
						bgmBeach.stop();
					}else{
						musicWasOn = false;		
					}
					musicOn=false;
				}
				break;
			case 101:
			case 103:
			case 108:
				if (bgmRussia != null) {
					if (musicOn) {
						musicWasOn = true;
						bgmRussia.stop();
					}else{
						musicWasOn = false;		
					}
					musicOn=false;
				}
				break;
			case 104:
			case 106:
				// For help and settings, the track to stop depends on the scene they return to.
				switch (returnSceneId) {
				case 98:
					if (bgmMain != null) {
						if (musicOn) {
							musicWasOn = true;
							bgmMain.stop();
						}else{
							musicWasOn = false;		
						}
						musicOn=false;
					}
					break;
				case 101:
				case 103:
					if (bgmRussia != null) {
						if (musicOn) {
							musicWasOn = true;
							bgmRussia.stop();
						}else{
							musicWasOn = false;		
						}
						musicOn=false;
					}
					break;
				}
				
				break;
			}
			sceneId = 91;
		}
	}

	/**
	 * Empties Animation's shared path and data tables, up to but not including their final slot,
	 * and resets both counts, so the next Animation fills the cache from index 0.
	 */
	private void clearFrameCache() {
		//清除缓存
		for (int i = 0; i < Animation.imageCache.length - 1; i++) {
			Animation.imagePaths[i] = null;
			Animation.imageCache[i] = null;
			Animation.dataPaths[i] = null;
			Animation.dataCache[i] = null;
		}
		Animation.imageCount = 0;
		Animation.dataCount = 0;
	}

	/**
	 * Adds one five-row layer of the tile image for every 2 px that scrollY falls below -60. That
	 * is 1 layer at -60 and 20 at -98, fading out the last story phase before it ends at -100.
	 */
	private void drawScrollingTiles(Graphics g) {
		if (scrollY <= -60) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(tileImage, 0, 60 + i * 42, 0);
			}
		}
		if (scrollY <= -62) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(tileImage, 0, 60 + i * 42, 0);
			}
		}
		if (scrollY <= -64) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(tileImage, 0, 60 + i * 42, 0);
			}
		}
		if (scrollY <= -66) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(tileImage, 0, 60 + i * 42, 0);
			}
		}
		if (scrollY <= -68) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(tileImage, 0, 60 + i * 42, 0);
			}
		}
		if (scrollY <= -70) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(tileImage, 0, 60 + i * 42, 0);
			}
		}
		if (scrollY <= -72) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(tileImage, 0, 60 + i * 42, 0);
			}
		}
		if (scrollY <= -74) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(tileImage, 0, 60 + i * 42, 0);
			}
		}
		if (scrollY <= -76) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(tileImage, 0, 60 + i * 42, 0);
			}
		}
		if (scrollY <= -78) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(tileImage, 0, 60 + i * 42, 0);
			}
		}
		if (scrollY <= -80) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(tileImage, 0, 60 + i * 42, 0);
			}
		}
		if (scrollY <= -82) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(tileImage, 0, 60 + i * 42, 0);
			}
		}
		if (scrollY <= -84) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(tileImage, 0, 60 + i * 42, 0);
			}
		}
		if (scrollY <= -86) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(tileImage, 0, 60 + i * 42, 0);
			}
		}
		if (scrollY <= -88) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(tileImage, 0, 60 + i * 42, 0);
			}
		}
		if (scrollY <= -90) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(tileImage, 0, 60 + i * 42, 0);
			}
		}
		if (scrollY <= -92) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(tileImage, 0, 60 + i * 42, 0);
			}
		}
		if (scrollY <= -94) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(tileImage, 0, 60 + i * 42, 0);
			}
		}
		if (scrollY <= -96) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(tileImage, 0, 60 + i * 42, 0);
			}
		}
		if (scrollY <= -98) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(tileImage, 0, 60 + i * 42, 0);
			}
		}
	}
	
	/**
	 * Loads the splash background and logo0 to logo8. An exception stops the loop, so later frames
	 * stay null; drawSplash draws logos only when the first three exist.
	 */
	public void loadSplashImages(){
		try {
			splashTimer=0;
			splashBackground=Image.createImage(resourcePrefix+"/bg.png");
			for(int i=0;i<splashLogos.length;i++){
				splashLogos[i]=Image.createImage(resourcePrefix+"/logo"+i+".png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Splash timeline, one step per paint. Paints 0 to 9 show three logos at y 103 and paint 10
	 * dips them to 112. Paints 11 to 29 cycle frames 5 to 7 with each logo one phase apart. Paints
	 * 30 to 32 replace them one by one with frames 8, 3 and 4, each lifted to y 98 for one paint.
	 * Paints 33 to 60 hold them still.
	 */
	public void drawSplash(Graphics g){
		if(splashTimer>60){
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int spX=0;
		int spY=0;
		int arrowX=36;
		int arrowY=103;
		
		
		if(splashBackground != null){
			// Centers the background. The logos are placed relative to its corner at x offsets 36,
			// 88 and 140.
			spX=(screenWidth-splashBackground.getWidth())/2;
			spY=(screenHeight-splashBackground.getHeight())/2;
			g.drawImage(splashBackground, spX, spY, 0);
		}
		if(splashLogos != null && splashLogos[0] != null  && splashLogos[1] != null && splashLogos[2] != null){
			if(splashTimer<10){//进场
				for(int i=0;i<3;i++){
					g.drawImage(splashLogos[i], spX+arrowX+i*52, spY+arrowY, Graphics.HCENTER|Graphics.VCENTER);
				}
			}else if(splashTimer>=10&&splashTimer<11){
				for(int i=0;i<3;i++){
					g.drawImage(splashLogos[i], spX+arrowX+i*52, spY+112, Graphics.HCENTER|Graphics.VCENTER);
				}
			}else if(splashTimer>=11&&splashTimer<30){//循环动画
				// (splashTimer + k) % 3 picks frames 5, 6 or 7 with a phase shift of k per logo.
				// For example, at paint 12 the logos use frames 5, 6 and 7.
				g.drawImage(splashLogos[5+(splashTimer%3)], spX+arrowX-1+0, spY+arrowY, Graphics.HCENTER|Graphics.VCENTER);
				g.drawImage(splashLogos[5+((splashTimer+1)%3)], spX+arrowX-1+52, spY+arrowY, Graphics.HCENTER|Graphics.VCENTER);
				g.drawImage(splashLogos[5+((splashTimer+2)%3)], spX+arrowX-1+104, spY+arrowY, Graphics.HCENTER|Graphics.VCENTER);
			}else if(splashTimer>=30&&splashTimer<31){
				g.drawImage(splashLogos[8], spX+arrowX+0, spY+98, Graphics.HCENTER|Graphics.VCENTER);
				g.drawImage(splashLogos[5+((splashTimer+1)%3)], spX+arrowX-1+52, spY+arrowY, Graphics.HCENTER|Graphics.VCENTER);
				g.drawImage(splashLogos[5+((splashTimer+2)%3)], spX+arrowX-1+104, spY+arrowY, Graphics.HCENTER|Graphics.VCENTER);
			}else if(splashTimer>=31&&splashTimer<32){
				g.drawImage(splashLogos[8], spX+arrowX+0, spY+arrowY, Graphics.HCENTER|Graphics.VCENTER);
				g.drawImage(splashLogos[3], spX+arrowX+52, spY+98, Graphics.HCENTER|Graphics.VCENTER);
				g.drawImage(splashLogos[5+((splashTimer+2)%3)], spX+arrowX-1+104, spY+arrowY, Graphics.HCENTER|Graphics.VCENTER);
			}else if(splashTimer>=32&&splashTimer<33){
				g.drawImage(splashLogos[8], spX+arrowX+0, spY+arrowY, Graphics.HCENTER|Graphics.VCENTER);
				g.drawImage(splashLogos[3], spX+arrowX+52, spY+arrowY, Graphics.HCENTER|Graphics.VCENTER);
				g.drawImage(splashLogos[4], spX+arrowX+104, spY+98, Graphics.HCENTER|Graphics.VCENTER);
			}else if(splashTimer>=33&&splashTimer<60){
				g.drawImage(splashLogos[8], spX+arrowX+0, spY+arrowY, Graphics.HCENTER|Graphics.VCENTER);
				g.drawImage(splashLogos[3], spX+arrowX+52, spY+arrowY, Graphics.HCENTER|Graphics.VCENTER);
				g.drawImage(splashLogos[4], spX+arrowX+104, spY+arrowY, Graphics.HCENTER|Graphics.VCENTER);
			}
		}
		splashTimer++;
		// After 61 painted frames the timer resets, main music starts if enabled, and the title
		// scene 95 begins.
		if(splashTimer>60){
			splashTimer = 0;
			if(musicOn){
				bgmMain.play(false);
			}
			changeScene(93, 95, false);
		}
		
	}
}
