/*
 * Runs the whole game screen as one state machine keyed by the integer gameState, which paint, the
 * loop thread in run and keyPressed all switch on. The loop thread ticks the ball, player and AI
 * objects only in the two match states, then repaints synchronously and waits until about 80 ms
 * have passed since the frame began. Several screens advance themselves from inside paint by
 * counting frames, such as the logo, splash, loading and announcement screens. Every planned
 * change goes through switchState, which frees the old state's resources, loads the new state's
 * resources and only then publishes the new gameState. hideNotify saves the current state and
 * shows a pause screen, and the next key press restores it. Two settings are stored as booleans in
 * a record store.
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

/**
 * Acts as the canvas, key handler and Runnable for its own game loop, so the same fields are read
 * and written both by the loop thread and by the platform's paint and key event calls.
 */
public class PingPongCanvas extends Canvas implements Runnable {
   
   /**
    * Set by the loading screen when one of its steps throws; it holds "aa" followed by the
    * exception's text.
    */
   public static String errorText = "";
    
     /**
      * Set in the constructor; paint and keyPressed reach the match objects through it, and other
      * game classes can reach the canvas through it as well.
      */
     static PingPongCanvas instance;
     /**
      * Fixed at 176 by the constructor rather than read from the canvas, and mirrored into
      * GameCanvas.screenWidth so both classes lay out against the same size.
      */
     static int screenWidth; 
    static int screenHeight;
    boolean running = true;
    /**
     * Current screen. Values used here: 91 pause, 93 splash, 94 first logo screen, 95 cover, 97
     * match entered from the cover, 98 main menu, 101 match entered after loading, 102 loading,
     * 103 pause menu, 104 help, 105 about, 106 sound option, 107 stage announcement, 108 scrolling
     * text, 109 exit prompt, 110 logo animation, 111 network prompt, 112 more-games screen.
     */
    public static int gameState;
    /**
     * Screen that help (104) and the sound option (106) go back to on key code 7; it also picks
     * which track to restart or stop while those screens are shown.
     */
    public static int returnState;
    /**
     * Screen saved by hideNotify; any key except code 11 puts gameState back to it.
     */
    public static int pausedState;
    /**
     * Screen images; releaseState(98) nulls the menu ones, and the three loading images are loaded
     * lazily for state 102.
     */
    Image titleBackground,  helpBackground,  settingsBackground,  cursorImage,  optionBackground,  ppLogoImage,  loadingFrameA,  loadingFrameB;
    /**
     * Loading progress, counted once per paint of state 102 and reset to 0 on entering 101 so the
     * next loading screen starts from an empty bar.
     */
    private int frameCounter;
    /**
     * Index into menuItems of the highlighted entry, 0 to 5; the confirm key in the menu acts on
     * this, not on the screen row.
     */
    private int menuPage;
    /**
     * Highlighted screen row, 0 to 4; menuWindow maps each row to an item.
     */
    private int selectedItem;
    /**
     * Flipped on every menu paint so the two racket markers shift 2 px on alternate frames.
     */
    private boolean blinkToggle;
    /**
     * Menu up and down keys move the selection only while this is 0.
     */
    private int inputLocked;
    String[] vsImagePaths = {
        "/VS.png"
    };
    String[] vsDataPaths = {
        "/VS.crd"
    };
    Animation menuSprite;
    String[] menuChoiceImagePaths = {
        "/mainmenu/chose_1.png",  "/mainmenu/chose_2.png",  "/mainmenu/chose_3.png",  "/mainmenu/chose_4.png"
    };
    String[] menuChoiceDataPaths = {
        "/mainmenu/chose.crd"
    };
    /**
     * Opponent index: onStateEnter(101) passes it to aiController.loadPose and the announcement
     * screen picks its text from it. Several state changes set it back to 0; entering 97 sets it
     * to 2.
     */
    public static int aiLevel;
    /**
     * Lets the cover screen start bgMusic on its first paint only, instead of restarting it every
     * frame.
     */
    private boolean introSoundPending = true;
    public static String[] countryNames = {
        "法国",  "韩国",  "俄罗斯",  "瑞典",  "美国"
    };
    /**
     * The four match objects are either built step by step on the loading screen or all at once on
     * entering 97, and all four are nulled by releaseState(97).
     */
    TableTennisScreen player;
    Shot ballManager;
    AiPlayer aiController;
    Scenery effectsManager;
    /**
     * Absolute code of the last pressed key, or -1000 after a release; the loop feeds it to the
     * player every frame while TableTennisScreen.state is 103.
     */
    public static int lastKeyCode;
    Image fieldImage;
    /**
     * Row of the pause menu, kept in 0 to 2 with wrap-around.
     */
    private int dialogChoice;
    /**
     * Second step of "back to main menu": the first confirm raises the banner, a second confirm or
     * code 6 leaves the match.
     */
    private boolean confirmReturn;
    private boolean confirmExit;
    /**
     * Start time of the current loop iteration, used to pace frames to 80 ms.
     */
    long lastFrameTime;
    /**
     * Splash frame count; the splash ends once it reaches splashTarget, which grows by 15 when the
     * splash image is loaded.
     */
    int splashFrames;
    int splashTarget = 0;
    /**
     * Vertical offset of the scrolling text in state 108; it starts at screenHeight - 30 and drops
     * 2 px per frame.
     */
    int textScrollY;
    private String introText = "在本届世乒赛上，中国队继续蝉联世界冠军。此后，中国的体育健儿不断努力，又夺得了多项世界锦标赛的冠军，坚定的捍卫了中国在世界乒坛的霸主位置。愿中国乒乓球长盛不衰，也祝愿中国其他体育领域能涌现出更多的杰出人才。";
    private String[][] dialogueLines = {
        {
            "哟-哟-高卢雄鸡最喜爱浪漫的乒乓球",    "华而不实的东西终究会倒在我的脚下"
        },
        {
            "其实，乒乓球..是我们韩国人发明的", "你们的祖先一定还顺便创造了地球"
        },
        {
            "小子，一会你会知道什么才是真正的力量", "曾经有一个人对我说过同样的话，结果他疯了，你是第二个。"
        },
        {
            "让我用炸弹向你展示男人火一般的激情吧", "小心点，别一不小心毁了自家铺子"
        },
        {
            "小帅哥，姐姐让你看看，美女是怎样玩球球的，嗯哼...", "来吧..我希望你有这个能耐"
        }
    };
    private String[] tipTexts = {
        "小提示：本届世乒赛采用的是单局淘汰赛规则，分制为7分制胜。",  "小提示：用7和9键回球，可以吊对方左右边角",  "小提示：按住5、7、9键不放可以蓄力击球，球速会变得飞快",  "小提示：注意必杀有两段，二段必杀威力很大"
    };
    /**
     * Six entries but only five rows are drawn, so menuWindow scrolls the list by one entry when
     * needed.
     */
    private String[] menuItems = {
        "快速开始",  "世乒模式",  "游戏帮助",  "游戏关于",  "更多游戏",  "退出游戏"
    };
    /**
     * Item index shown in each of the five rows; it always holds five consecutive indices, either
     * 0..4 or 1..5.
     */
    private int[] menuWindow = {
        0,
        1,
        2,
        3,
        4
    };
    /**
     * Pager for the help text, re-sized and re-paginated each time help is opened.
     */
    TextPager helpPanel = null;
    public static boolean playing;
    /**
     * Rebuilt from moreGamesText on every paint of state 112.
     */
    String[] wrappedText;
    /**
     * Counts paints of the announcement screen; after 21 paints the loading screen follows.
     */
    int pageTimer = 0;
    static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * Bitmap font loaded from the "/PPQ" resource; it draws most of the on-screen text, while
     * smallFont draws the soft-key labels.
     */
    BitmapFont textRenderer;
    private Image soundBackground = null;
    /**
     * Counts paints of state 94; the logo animation starts once it passes 30.
     */
    private int splashTimer = 0;
    private Image logoImage = null;
    /**
     * bgMusic is the menu and cover track and introMusic the match track; each hide, resume and
     * state change stops one and starts the other.
     */
    public AudioPlayer bgMusic;
    public AudioPlayer introMusic;
    /**
     * Every music start in this class checks this flag first.
     */
    public static boolean soundOn;
    public static boolean optionFlag;
    private Image splashImage;
    /**
     * Row of the sound option screen: 0 toggles sound, 1 toggles optionFlag; reset to 0 when help
     * or the option screen is left.
     */
    private int subMenuIndex;
    Image coverImage;
    Image coverImageAlt;
    /**
     * Runs between 0 and 3 while the cover is shown, moving by one per paint and reversing at each
     * end.
     */
    int blinkCount;
    boolean blinkDirection;
    /**
     * Built in the constructor from the key-star image and data paths.
     */
    Animation keyStarSprite;
    String[] keyStarImagePaths = {
        "/key_star.png"
    };
    String[] keyStarDataPaths = {
        "/key_star.crd"
    };
    private String[] storyLines = {
        "  2126年，世界末日没有到来，但是中国乒乓球霸主地位却迎来了它的末日。", "  在2126世乒赛上，中国队不仅颗粒无收，而且还创纪录的无缘4强。\n  与此同时，俄罗斯、韩国、法国等国进步飞速，瓜分了所有奖牌，成了乒坛的新霸主。",
        "一年以后…",
        "一位16岁的东方少年横空出世，震惊乒坛。",
        "  他不仅囊括了青年锦标赛所有冠军，而且还在众多热身赛中将一些世界高手斩落马下。",
        "  神奇少年被中国球迷喻为“红色之星”并破格入选了国家集训队。\n  但凭他一己之力能否击败各路豪强，不负众望的为中国夺回失去已久的世界冠军呢？"
    };
    /**
     * Paginated into helpPanel when help is opened from the main menu or the pause menu.
     */
    private String helpText = "左方向键或者4键：向左移动/n右方向键或者6键：向右移动/n“确定”键或者5键：发球和中路击球/n上/2键：攻击左路/n下/8键：攻击右路/n0键：施放超必杀技能/n长按5、2、8键：大力回球/n左软键：“确定”功能/n右软键：“返回”或者“系统菜单”功能/n若在游戏中退出，则不保存当前进度!";
    private String aboutText = "示例软件工作室为疯狂乒乓球的软件著作权人。 示例软件工作室授权样例运营在中国大陆从事本游戏的商业运营。样例运营同时负责处理本游戏运营的相关客户服务及技术支持。/n运营商：样例运营集团/n简称：样例运营/n客服邮箱：support@mail.example/n客服电话：000-00000000";
    private TextPager aboutPanel;
    private String moreGamesText = "更多精彩游戏\n尽在游戏频道\nm.games.example";
    /**
     * Used by the game loop in state 97 and by the quick-start menu entry.
     */
    private Random random;
    /**
     * True when the match was reached by quick start, false when it was reached through the
     * tournament announcement.
     */
    public static boolean gameStarted;
    /**
     * The value that saveSettings writes first and loadSettings reads back first.
     */
    private static boolean savedSoundOn;
    /**
     * Second stored setting; while true, state 97 shows a skip label and key code 7 leaves the
     * match for the menu.
     */
    public static boolean skipAvailable;
    private Image unusedImage;
    Image exitImage = null;
    public static final byte[] keyMapA = {
        1,
        6,
        2,
        5,
        20,
        21,
        22
    };
    public static final byte[] keyMapB = {
        1,
        2,
        3,
        4,
        5,
        7,
        6
    };
    /**
     * Set by hideNotify to record whether it stopped a playing track.
     */
    private static boolean hideSoundPending = false;
    private static boolean unusedFlag = false;

    /**
     * Sets up audio, font and pager, loads the stored settings and starts the loop thread last, so
     * run never sees these fields unset. The first screen is state 94. Any exception is printed
     * and the rest of the setup, including the thread start, is skipped.
     */
    public PingPongCanvas() {
        super();
        try {
            instance = this;
            this.setFullScreenMode(true);
            // The size is fixed rather than taken from getWidth and getHeight, so every layout
            // number below assumes 176 by 208.
            screenWidth = 176;
            screenHeight = 208;
            GameCanvas.screenWidth = screenWidth;
            GameCanvas.screenHeight = screenHeight;
            bgMusic = new AudioPlayer("/bg.mid", "audio/midi", true);
            bgMusic = new AudioPlayer("/bg.mid", "audio/midi", true);
            introMusic = new AudioPlayer("/Russia.mid", "audio/midi", true);
            // 208 - 30 = 178, just inside the bottom of the screen, so the text scrolls up from
            // there.
            textScrollY = screenHeight - 30;
            textRenderer = new BitmapFont();
            textRenderer.loadFont("/PPQ");
            // Two pixels of extra spacing stay in effect until the announcement screen sets it
            // back to 0, 0.
            textRenderer.setSpacing(2, 2);
            // Starts on the logo screen; the splash state 93 is reached only if something switches
            // to it.
            gameState = 94;
            playing = false;
            aiLevel = 2;
            helpPanel = new TextPager();
            random = new Random();
            keyStarSprite = new Animation(keyStarImagePaths, keyStarDataPaths[0], null);
            // Reads savedSoundOn and skipAvailable before the loop starts.
            loadSettings();
            // Started only after every field above is set, because run reads gameState and the
            // match objects right away.
            Thread t = new Thread(this);
            t.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the exit image on first use and centres it, 10 px below the middle of the screen. If
     * loading fails the image stays null, the drawImage call throws, and paint's catch ends that
     * frame.
     */
    private void drawExitBackground(Graphics g) {
        if (exitImage == null) {
            try {
                exitImage = Image.createImage("/logo/exit.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        g.drawImage(exitImage, (screenWidth >> 1) - (exitImage.getWidth() >> 1), (screenHeight >> 1) - (exitImage.getHeight() >> 1) + 10, 0);
    }

    /**
     * Draws the screen for the current gameState. Some branches also move the state machine
     * forward, so a repaint can change gameState. Any exception is caught and printed, and the
     * frame is then only partly drawn.
     */
    protected void paint(Graphics g) {
        try {
            switch (gameState) {
                case 91:
                    drawPausedScreen(g);
                    break;
                // The white background and image appear only after run has loaded splashImage;
                // until then this state draws nothing.
                case 93:
                    // Splash screen
                    if (splashImage != null) {
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(splashImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
                case 95:
                    // Title cover with a blink counter
                    if (blinkDirection) {
                        blinkCount++;
                        if (blinkCount > 2) {
                            blinkDirection = false;
                        }
                    } else {
                        blinkCount--;
                        if (blinkCount < 1) {
                            blinkDirection = true;
                        }
                    }
                    g.drawImage(coverImage, 0, 0, 0);
                    // Placed 30 px left of centre and 20 px above the bottom edge.
                    textRenderer.drawStringOutlined("按任意键开始", g, (screenWidth >> 1) - 30,
                            screenHeight - 20, 0x00D3FF, 0x202074);
                    // Only the first paint with sound on starts the track; the flag blocks later
                    // frames from restarting it.
                    if (soundOn && introSoundPending) {
                        bgMusic.play(false);
                        introSoundPending = false;
                    }
                    break;
                case 110:

                    drawLogoMovie(g);

                    break;
                case 94:
                    // Both logo images load on the first paint; soundBackground being null stands
                    // for both.
                    if (soundBackground == null) {
                        try {
                            soundBackground = Image.createImage("/logo/soundbg.png");
                            logoImage = Image.createImage("/logo/logo0.png");
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    g.setColor(0x000000);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    // The first image sits so its bottom edge is 4 px above the vertical centre,
                    // and the second image starts at the centre.
                    g.drawImage(soundBackground, (screenWidth >> 1) - (soundBackground.getWidth() >> 1),
                            (screenHeight >> 1) - soundBackground.getHeight() - 4,
                            0);

                    g.drawImage(logoImage, (screenWidth >> 1) - (logoImage.getWidth() >> 1),
                            (screenHeight >> 1),
                            0);

                    // One count per paint. With the loop pacing frames at 80 ms, the 31 frames
                    // before the switch take about two and a half seconds.
                    splashTimer++;
                    if (splashTimer > 30) {
                        switchState(94, 110, false);
                    }
                    break;
                case 97:
                    // The clip is reset because other branches, such as the scrolling text, narrow
                    // it.
                    g.setClip(0, 0, screenWidth, screenHeight);
                    // The field image scrolls left by the player's cameraX, and the rows below it
                    // are filled with the floor colour.
                    g.drawImage(fieldImage, -instance.player.cameraX, 0, 0);
                    g.setColor(0xCB6D4E);
                    g.fillRect(0, fieldImage.getHeight(), screenWidth, screenHeight - fieldImage.getHeight());

                    effectsManager.paint(g);
                    // The ball is hidden while showDialog is set. In practice it is also hidden
                    // during effectPlaying or specialReady, except in TableTennisScreen.state 99.
                    if (!instance.player.showDialog) {
                        if (TableTennisScreen.state == 99) {
                            ballManager.render(g);
                        } else if (instance.player.effectPlaying || instance.player.specialReady) {
                        } else {
                            ballManager.render(g);
                        }
                    }

                    player.paint(g);
                    // The skip label is shown only when the stored skipAvailable setting is on;
                    // keyPressed acts on code 7 under the same condition.
                    if (skipAvailable) {
                        g.setColor(0xE3E85C);
                        g.drawString("跳过", screenWidth - smallFont.stringWidth("跳过") - 4, screenHeight - smallFont.getHeight() - 2, 0);
                    }
                    break;
                // Draws the main menu each frame: frame, arrows, five rows, labels and the two
                // racket markers. The exit image is loaded here too, so the exit prompt is ready.
                case 98: {
                    // Main menu

                    try {
                        if (exitImage == null) {
                            exitImage = Image.createImage("/logo/exit.png");
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    // Flips once per menu paint, which makes the markers below alternate
                    // positions.
                    blinkToggle = !blinkToggle;
                    g.setColor(0x08285A);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0x00D7EF);
                    g.fillRect(0, 0, screenWidth, 1);
                    g.setColor(0x10418C);
                    g.fillRect(0, 2, screenWidth, 25);
                    g.setColor(0x000000);
                    g.fillRect(0, 25, screenWidth, 2);
                    g.setColor(0x10418C);
                    g.fillRect(0, screenHeight - 20 - 10 - 8 + 8, screenWidth, 50);
                    g.setColor(0x00D7EF);
                    g.fillRect(0, screenHeight - 30 - 10 + 8, screenWidth, 1);

                    // liftY lifts the whole list by 10 px. Slot i sits at y 39 + 32i - 10, so slot 2
                    // is at 93.
                    int liftY = 10;
                    // Outer box at (29, 14), 123 by 177 px, with two nested fills inset by 2–3 px
                    // to give it a border.
                    int bbx = 29,
                     bby = 24 - liftY,
                     bbw = 123,
                     bbh = 177;

                    g.setColor(0x082052);
                    g.fillRect(0, 212, screenWidth, 3);

                    g.setColor(0x082052);
                    g.fillRect(0, 197, screenWidth, 11);

                    g.setColor(0x000000);
                    g.fillRect(bbx, bby, bbw, bbh);
                    g.setColor(0x00D7EF);
                    g.fillRect(bbx + 2, bby + 3, bbw - 4, bbh - 4);
                    g.setColor(0x000000);
                    g.setColor(0x1051A5);
                    g.fillRect(bbx + 3, bby + 4, bbw - 6, bbh - 6);

                    int ox = (screenWidth >> 1),
                     oy = 5;

                    // Up arrow at the top centre (y 5) and down arrow at y 198, to show that the
                    // list scrolls.
                    drawTriangle(g, ox, oy, 5, true, 0x00CFFF);
                    oy = screenHeight - 10;
                    drawTriangle(g, ox, oy, 5, false, 0x00CFFF);

                    // rectX = 176 / 4 - 4 = 40, the left edge of every row.
                    int rectX = (screenWidth >> 2) - 4,
                     rectY = 39;

                    // Rows are 32 px apart: y = 39 + 32i - 10, that is 29, 61, 93, 125 and 157.
                    // The selected row gets a white double outline and a red fill, the others a
                    // cyan and white outline on a dark fill.
                    for (int i = 0; i < 5; i++) {
                        if (selectedItem == i) {
                            g.setColor(-1);
                            g.drawRect(rectX - 2, rectY + (i * 32) - 2 - liftY, 107, 24);
                            g.setColor(-1);
                            g.drawRect(rectX - 2 + 1, rectY + (i * 32) - 2 + 1 - liftY, 105, 22);
                            g.setColor(-1);
                            g.drawRect(rectX - 2 + 1, rectY + (i * 32) - 2 + 1 - liftY, 105, 22);
                            g.setColor(0xFD423D);
                            g.fillRect(rectX + 2 - 2, rectY + (i * 32) + 2 - 2 - liftY, 104, 21);
                        } else {
                            g.setColor(0x00C7E7);
                            g.drawRect(rectX, rectY + (i * 32) - liftY, 103, 24);
                            g.setColor(-1);
                            g.drawRect(rectX + 1, rectY + (i * 32) + 1 - liftY, 101, 22);
                            g.setColor(0x242240);
                            g.fillRect(rectX + 2, rectY + (i * 32) + 2 - liftY, 99, 20);
                        }
                    }

                    // Labels come from menuItems via menuWindow, so after a scroll row 0 can show
                    // item 1. An unselected entry whose text equals menuItems[4] is drawn in red
                    // instead of cyan.
                    for (int i = 0; i < 5; i++) {
                        if (selectedItem == i) {
                            textRenderer.drawStringCentered(g, menuItems[menuWindow[i]], 65, 45 + (i * 32) - liftY,
                                    0x8A1A12, 0xFFCF39);
                        } else if (menuItems[menuWindow[i]].equals("更多游戏")) {
                            textRenderer.drawStringOutlined(menuItems[menuWindow[i]], g, 65, 45 + (i * 32) - liftY,
                                    0xff0000, 0x000000);
                        } else {
                            textRenderer.drawStringOutlined(menuItems[menuWindow[i]], g, 65, 45 + (i * 32) - liftY,
                                    0x00D3FF, 0x202074);
                        }
                    }

                    // cursorImage is loaded on entering 98; until then no markers are drawn.
                    if (cursorImage != null) {
                        // Four px above the row's label line, following the selected row.
                        int markerY = 43 + (selectedItem * 32) - liftY;
                        if (blinkToggle) {
                            // On alternate frames both markers move 2 px toward the centre: the
                            // right one sits at width - w - 5 instead of - 3, the left one at x 11
                            // instead of 9.
                            g.drawImage(cursorImage, (screenWidth - cursorImage.getWidth()) - 3 - 2, markerY, 0);
                            // The left marker is the mirrored 18x18 top-left region of the racket image.
                            g.drawRegion(cursorImage, 0, 0, 18, 18, Sprite.TRANS_MIRROR, 11, markerY, 0);
                        } else {
                            g.drawImage(cursorImage, (screenWidth - cursorImage.getWidth()) - 3, markerY, 0);
                            g.drawRegion(cursorImage, 0, 0, 18, 18, Sprite.TRANS_MIRROR, 9, markerY, 0);
                        }
                    }
                    g.setColor(0xFFCF39);
                    g.drawString("确定", 4, screenHeight - smallFont.getHeight() - 5, 0);

                    break;
                }
                // Exit prompt. Code 6 answers yes and goes to state 112; code 7 answers no and
                // goes back to the menu.
                case 109:
                    drawExitBackground(g);
                    // Shift binds weaker than minus, so this is (screenWidth - width) >> 1. A 70
                    // px string gives (176 - 70) / 2 = 53, which centres it.
                    textRenderer.drawStringOutlined("是否退出游戏？", g, screenWidth - textRenderer.stringWidth("是否退出游戏？") >> 1, (screenHeight >> 1) - 20, 0xffffff, 0x000000);
                    textRenderer.drawString("是", g, 4, screenHeight - 14, 0xffffff, 0x000000);
                    textRenderer.drawString("否", g, screenWidth - textRenderer.stringWidth("否"), screenHeight - 14, 0xffffff, 0x000000);
                    break;
                case 104:
                    drawPanelBackground(g);
                    // Help page drawn at (20, 20); paging is done by keyPressed in state 104.
                    helpPanel.drawPage(g, 20, 20, -1, 1);
                    break;
                case 106:
                    drawPanelBackground(g);
                    drawSoundOption(g);
                    break;
                // Loading screen. Each paint raises frameCounter and fills a bar slot every 5
                // frames from 9 to 44. Creating the match objects is spread across these frames,
                // so no single frame does all the work. At 49 it switches to match state 101.
                case 102: {
                    // Loading screen; game objects are created step by step
                    if (ppLogoImage == null || loadingFrameA == null || loadingFrameB == null) {
                        loadingFrameA = Image.createImage("/portrait/load_1.png");
                        loadingFrameB = Image.createImage("/portrait/load_2.png");
                        ppLogoImage = Image.createImage("/portrait/pp_logo.png");
                    }
                    frameCounter++;
                    int backgroundColor = 0x08286B;
                    g.setColor(backgroundColor);
                    g.fillRect(0, 0, screenWidth, screenHeight);

                    g.drawImage(ppLogoImage,
                            (screenWidth >> 1) - (ppLogoImage.getWidth() >> 1),
                            (screenHeight >> 1) - (ppLogoImage.getHeight() >> 1), 0);

                    try {
                        int segmentCount = 8;
                        // sw = 176 / 9 + 2 = 21, so the eight empty slots sit at x = 5 + 21i and y
                        // = 148 + 30 + 2 = 180.
                        int sw = screenWidth / 9 + 2;
                        int baseY = -30;
                        int offsetX = -1;
                        int offsetY = -4;
                        int sx = 5;
                        int sy = screenHeight - 60;

                        for (int i = 0; i < segmentCount; i++) {
                            g.drawImage(loadingFrameB, sx + (sw * i), sy - baseY + 2, 0);
                        }
                        // A filled slot is drawn 1 px right of and 2 px below its empty one (x 6 +
                        // 21i, y 182). Objects are created only when null, so objects left from an
                        // earlier match are reused.
                        if (frameCounter >= 9) {
                            g.drawImage(loadingFrameA, sx - offsetX, sy - offsetY - baseY, 0);

                            if (aiController == null) {
                                this.aiController = new AiPlayer();
                            }
                        }
                        if (frameCounter >= 14) {
                            g.drawImage(loadingFrameA, sx + sw - offsetX, sy - offsetY - baseY, 0);

                            // The Shot must exist before frames 24, 26 and 28 send it events 0, 1
                            // and 2.
                            if (ballManager == null) {
                                ballManager = new Shot();
                            }
                        }
                        if (frameCounter >= 19) {
                            g.drawImage(loadingFrameA, sx + sw * 2 - offsetX, sy - offsetY - baseY, 0);
                        }
                        if (frameCounter >= 24) {
                            g.drawImage(loadingFrameA, sx + sw * 3 - offsetX, sy - offsetY - baseY, 0);
                        }
                        // Each equality test holds on one frame only, so each of the three events
                        // is sent once per loading run.
                        if (frameCounter == 24) {
                            g.drawImage(loadingFrameA, sx + sw * 3 - offsetX, sy - offsetY - baseY, 0);
                            ballManager.onEvent(0);
                        }
                        if (frameCounter == 26) {
                            g.drawImage(loadingFrameA, sx + sw * 3 - offsetX, sy - offsetY - baseY, 0);
                            ballManager.onEvent(1);
                        }
                        if (frameCounter == 28) {
                            g.drawImage(loadingFrameA, sx + sw * 3 - offsetX, sy - offsetY - baseY, 0);
                            ballManager.onEvent(2);
                        }
                        if (frameCounter >= 29) {
                            g.drawImage(loadingFrameA, sx + sw * 4 - offsetX, sy - offsetY - baseY, 0);
                            // TableTennisScreen and AiPlayer both have to exist by frame 49,
                            // because onStateEnter(101) dereferences player and aiController.
                            if (player == null) {
                                player = new TableTennisScreen();
                            }
                        }
                        if (frameCounter >= 34) {
                            g.drawImage(loadingFrameA, sx + sw * 5 - offsetX, sy - offsetY - baseY, 0);
                            if (effectsManager == null) {
                                effectsManager = new Scenery();
                            }
                        }
                        if (frameCounter >= 39) {
                            g.drawImage(loadingFrameA, sx + sw * 6 - offsetX, sy - offsetY - baseY, 0);
                        }
                        if (frameCounter >= 44) {
                            g.drawImage(loadingFrameA, sx + sw * 7 - offsetX, sy - offsetY - baseY, 0);
                        }
                        // 49 frames at 80 ms each is about 4 seconds of loading.
                        if (frameCounter >= 49) {
                            System.out.println("当前AI序号为==>" + aiLevel);
                            switchState(102, 101, false);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();

                        errorText = "aa" + ex.toString();
                    }
                    break;
                }

                // Pause menu over the frozen match. The field, scenery, ball and player are drawn
                // without being ticked, then a 132 by 140 box (x 22, y 34) with three rows 25 px
                // apart.
                case 103: {
                    // In-game pause menu
                    g.drawImage(fieldImage, -instance.player.cameraX, 0, 0);
                    g.setColor(0xCB6D4E);
                    g.fillRect(0, fieldImage.getHeight(), screenWidth, screenHeight - fieldImage.getHeight());
                    effectsManager.paint(g);
                    if (!instance.player.showDialog) {
                        ballManager.render(g);
                    }

                    player.paint(g);

                    g.setColor(0x000000);
                    g.fillRect(screenWidth >> 3, (screenHeight >> 1) - 70, screenWidth - (screenWidth >> 3) * 2, 140);
                    g.setColor(0x2A9BF5);
                    // cbx = 208 / 2 - 70 = 34, the top of the box; it holds a y value despite its
                    // name.
                    int cbx = (screenHeight >> 1) - 70;

                    g.fillRect((screenWidth >> 3) + 2, cbx + 2, screenWidth - (screenWidth >> 3) * 2 - 4, 136);

                    g.setColor(0x027CDD);

                    g.fillRect((screenWidth >> 3) + 3, cbx + 3, screenWidth - (screenWidth >> 3) * 2 - 6, 134);

                    g.setColor(0x261A35);

                    g.fillRect((screenWidth >> 3) + 5, cbx + 5, screenWidth - (screenWidth >> 3) * 2 - 10, 130);

                    g.setColor(0x242141);

                    g.fillRect((screenWidth >> 3) + 7, cbx + 7, screenWidth - (screenWidth >> 3) * 2 - 14, 126);

                    // Only the row matching dialogChoice gets the lighter band and yellow text.
                    if (dialogChoice == 0) {
                        g.setColor(0x4D4C76);
                        g.fillRect((screenWidth >> 3) + 7, cbx + 9, screenWidth - (screenWidth >> 3) * 2 - 14, 19);
                        textRenderer.drawStringCentered(g, "返 回 游 戏",
                                (screenWidth >> 3) + 7 + ((screenWidth - (screenWidth >> 3) * 2 - 14) - textRenderer.stringWidth("返 回 游戏")) / 2,
                                cbx + 13, 0xAD4420, 0xffff00);
                    } else {
                        textRenderer.drawStringCentered(g, "返 回 游 戏",
                                (screenWidth >> 3) + 7 + ((screenWidth - (screenWidth >> 3) * 2 - 14) - textRenderer.stringWidth("返 回 游戏")) / 2,
                                cbx + 13, 0x4C6ECE, 0xffffff);
                    }
                    if (dialogChoice == 1) {
                        g.setColor(0x4D4C76);
                        g.fillRect((screenWidth >> 3) + 7, cbx + 34, screenWidth - (screenWidth >> 3) * 2 - 14, 19);
                        textRenderer.drawStringCentered(g, "游 戏 帮 助",
                                (screenWidth >> 3) + 7 + ((screenWidth - (screenWidth >> 3) * 2 - 14) - textRenderer.stringWidth("游 戏 帮 助")) / 2 + 6,
                                cbx + 38, 0xAD4420, 0xffff00);
                    } else {
                        textRenderer.drawStringCentered(g, "游 戏 帮 助",
                                (screenWidth >> 3) + 7 + ((screenWidth - (screenWidth >> 3) * 2 - 14) - textRenderer.stringWidth("游 戏 帮 助")) / 2 + 6,
                                cbx + 38, 0x4C6ECE, 0xffffff);
                    }
                    if (dialogChoice == 2) {
                        g.setColor(0x4D4C76);
                        g.fillRect((screenWidth >> 3) + 7, cbx + 59, screenWidth - (screenWidth >> 3) * 2 - 14, 19);
                        textRenderer.drawStringCentered(g, "回 主 菜 单",
                                (screenWidth >> 3) + 7 + ((screenWidth - (screenWidth >> 3) * 2 - 14) - textRenderer.stringWidth("返 回 游戏")) / 2,
                                cbx + 63, 0xAD4420, 0xffff00);
                    } else {
                        textRenderer.drawStringCentered(g, "回 主 菜 单",
                                (screenWidth >> 3) + 7 + ((screenWidth - (screenWidth >> 3) * 2 - 14) - textRenderer.stringWidth("返 回 游戏")) / 2,
                                cbx + 63, 0x4C6ECE, 0xffffff);
                    }

                    // A 60 px banner across the middle, with cyan lines above and below, asks for
                    // the second confirmation before leaving to the menu.
                    if (confirmReturn) {
                        g.setColor(0x2A9BF5);
                        g.fillRect(0, (screenHeight >> 1) - 32, screenWidth, 2);
                        g.fillRect(0, (screenHeight >> 1) + 30, screenWidth, 2);
                        g.setColor(0x000000);
                        g.fillRect(0, (screenHeight >> 1) - 30, screenWidth, 60);
                        textRenderer.drawStringOutlined("是否回主菜单？", g, screenWidth - textRenderer.stringWidth("是否回主菜单？") >> 1, (screenHeight >> 1) - 20, 0xffffff,
                                0x000000);
                        textRenderer.drawStringOutlined("是", g, 5, (screenHeight >> 1) + 15, 0xffffff, 0x000000);
                        textRenderer.drawStringOutlined("否", g, screenWidth - textRenderer.stringWidth("否") - 5, (screenHeight >> 1) + 15, 0xffffff, 0x000000);
                    }

                    // Shown only while confirmExit is true; the exit prompt then covers the menu.
                    if (confirmExit) {
                        drawExitBackground(g);
                        textRenderer.drawStringOutlined("是否退出游戏？", g, screenWidth - textRenderer.stringWidth("是否退出游戏？") >> 1, (screenHeight >> 1) - 20, 0xffffff, 0x000000);
                        textRenderer.drawString("是", g, 4, screenHeight - 14, 0xffffff, 0x000000);
                        textRenderer.drawString("否", g, screenWidth - textRenderer.stringWidth("否"), screenHeight - 14, 0xffffff, 0x000000);
                    }
                    break;
                }
                case 105:

                    drawPanelBackground(g);
                    aboutPanel.drawPage(g, 10, 20, -1, 1);
                    break;
                // Announcement before a tournament match. The stage and opponent text depend on
                // aiLevel 0, 1 or 2; any other value shows only the frame. After 21 paints it
                // resets the font spacing and starts loading.
                case 107:
                    // Stage announcement before a tournament match
                    g.setColor(0x18304A);
                    g.fillRect(0, 0, screenWidth, screenHeight);

                    g.setColor(0xACACAA);
                    g.fillRect(0, 36, screenWidth, 1);
                    g.setColor(0xffffff);
                    g.fillRect(0, 37, screenWidth, 1);
                    g.setColor(0x00C7E7);
                    g.fillRect(0, 38, screenWidth, 1);
                    g.setColor(0x00B9D9);
                    g.fillRect(0, 39, screenWidth, 1);
                    g.setColor(0x000000);
                    g.fillRect(0, 40, screenWidth, 147);
                    g.setColor(0xffffff);
                    g.fillRect(0, 189, screenWidth, 1);
                    g.setColor(0xffffff);
                    g.fillRect(0, 190, screenWidth, 1);
                    g.setColor(0x00C7E7);
                    g.fillRect(0, 188, screenWidth, 1);
                    g.setColor(0x00859B);
                    g.fillRect(0, 187, screenWidth, 1);
                    g.setColor(0x10418C);
                    g.fillRect(0, 109, screenWidth, 32);
                    g.setColor(0x072E64);
                    g.fillRect(0, 106, screenWidth, 2);
                    g.setColor(0x072E64);
                    g.fillRect(0, 142, screenWidth, 2);

                    if (aiLevel == 0) {
                        textRenderer.drawString("淘汰赛", g, 35, 63, 0xffffff, 0);
                        textRenderer.drawString("第一站", g, 103, 63, 0xffffff, 0);
                        textRenderer.drawString("法国", g, 76, 118, 0xffffff, 0);
                    } else if (aiLevel == 1) {
                        textRenderer.drawString("淘汰赛", g, 35, 63, 0xffffff, 0);
                        textRenderer.drawString("第二站", g, 103, 63, 0xffffff, 0);
                        textRenderer.drawString("俄罗斯", g, 76, 118, 0xffffff, 0);
                    } else if (aiLevel == 2) {
                        textRenderer.drawString("淘汰赛", g, 35, 63, 0xffffff, 0);
                        textRenderer.drawString("第三站", g, 103, 63, 0xffffff, 0);
                        textRenderer.drawString("美国", g, 76, 118, 0xffffff, 0);
                    }

                    // pageTimer is also reset to 0 on entering 107 and by the menu, so each
                    // announcement lasts the full 21 frames.
                    pageTimer++;
                    if (pageTimer > 20) {
                        pageTimer = 0;
                        textRenderer.setSpacing(0, 0);
                        switchState(107, 102, false);
                    }
                    break;
                // Scrolling text. The clip keeps the bottom 40 px free for the "返回" label, and the
                // text moves up 2 px per frame.
                case 108: {
                    // Scrolling intro text
                    g.setColor(0x000000);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setClip(0, 0, screenWidth, screenHeight - 40);
                    // The text is re-wrapped to 176 - 40 = 136 px on every frame.
                    String[] linesA = MathUtil.splitByChar(introText, screenWidth - 40, '\n', instance.textRenderer);
                    for (int i = 0; i < linesA.length; i++) {
                        int tx = 30;
                        // Line i sits at textScrollY + 52 + 23 + 16i, plus half of what remains
                        // when (lines + 1) × 16 is taken from 108. Three lines at the start give
                        // 178 + 52 + 23 + 22 = 275, below the clip, and they rise into view.
                        int ty = textScrollY + (screenHeight >> 2) + 23 + (i * 16) + (108 - ((linesA.length + 1) * 16)) / 2;

                        instance.textRenderer.drawString(linesA[i], g, tx, ty, 0xffffff, 0x000000);
                    }
                    textScrollY -= 2;
                    // Starting from 178 and dropping 2 per frame, the value first falls below -180
                    // after 180 frames. The menu then follows and the offset is reset for the next
                    // time.
                    if (textScrollY < -180) {
                        switchState(108, 98, false);
                        textScrollY = screenHeight - 30;
                    }
                    System.out.println(textScrollY);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawString("返回", screenWidth - smallFont.stringWidth("返回") - 4, screenHeight - smallFont.getHeight() - 5, 0);
                    break;
                }
                // Match drawing for state 101. It follows state 97, but here the ball is hidden
                // only while effectPlaying is set, not also while specialReady is.
                case 101:
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawImage(fieldImage, -instance.player.cameraX, 0, 0);
                    g.setColor(0xCB6D4E);
                    g.fillRect(0, fieldImage.getHeight(), screenWidth, screenHeight - fieldImage.getHeight());
                    effectsManager.paint(g);
                    if (!instance.player.showDialog) {
                        if (TableTennisScreen.state == 99) {
                            ballManager.render(g);
                        } else if (instance.player.effectPlaying) {
                        } else {
                            ballManager.render(g);
                        }
                    }
                    player.paint(g);

                    break;
                // More-games screen. Each wrapped line is centred; the first one is three font
                // heights above the middle and each next line is one font height plus 5 px lower.
                case 112: {
                    drawExitBackground(g);
                    wrappedText = MathUtil.wrapByWidth(moreGamesText, screenWidth - 30);
                    for (int i = 0; i < wrappedText.length; i++) {
                        int tx = (screenWidth >> 1) - (smallFont.stringWidth(wrappedText[i]) >> 1);
                        int ty = (screenHeight >> 1) - (3 * smallFont.getHeight()) +
                                (i * (smallFont.getHeight() + 5));
                        g.setColor(0xffffff);
                        g.drawString(wrappedText[i], tx, ty, 0);
                    }
                    // Code 6 goes to mymidlet's URL call and then quits; code 7 only quits.
                    textRenderer.drawString("确定", g, 4, screenHeight - smallFont.getHeight() - 3, 0xffffff, 0x000000);
                    textRenderer.drawString("退出", g, screenWidth - textRenderer.stringWidth("退出"), screenHeight - smallFont.getHeight() - 3, 0xffffff, 0x000000);
                    break;
                }
                // Network prompt reached from menu item 4. Code 6 goes on to state 112, code 7
                // goes back to the menu.
                case 111:
                    drawExitBackground(g);
                    g.setColor(0xffffff);
                    g.drawString("连接网络", (screenWidth - smallFont.stringWidth("连接网络")) / 2,
                            (screenHeight >> 1) - 10, 0);
                    g.drawString("并退出游戏?", (screenWidth - smallFont.stringWidth("并退出游戏?")) / 2,
                            (screenHeight >> 1) + 15, 0);
                    textRenderer.drawString("是", g, 4, screenHeight - 14, 0xffffff, 0x000000);
                    textRenderer.drawString("否", g, screenWidth - textRenderer.stringWidth("否"), screenHeight - 14, 0xffffff,
                            0x000000);
                    break;
                default:
                    break;
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Game loop. Each pass records its start time, does state 93's splash timing or one match tick
     * for states 97 and 101, repaints synchronously, then yields until 80 ms have passed. That is
     * about 12 frames a second, and no wait at all when a frame runs longer.
     */
    public void run() {

        while (true) {
            lastFrameTime = System.currentTimeMillis();
            switch (gameState) {
                // The first pass loads the image and raises the target to 15, so the splash lasts
                // about 15 frames. If loading fails the target stays 0, and the first check (1 >=
                // 0) ends the splash at once.
                case 93:
                    splashFrames++;

                    try {
                        if (splashImage == null) {
                            splashTarget += 15;
                            splashImage = Image.createImage("/sp.png");
                        }
                    } catch (IOException ioex) {
                    }
                    if (splashFrames >= splashTarget) {
                        switchState(93, 94, false);
                    }
                    break;
                // Match from the cover screen. The ball moves only while
                // TableTennisScreen.roundOver is set and the player state is not 109. Each step is
                // wrapped so one failure doesn't stop the loop thread.
                case 97:
                    try {

                        if (TableTennisScreen.state != 109 && TableTennisScreen.roundOver) {
                            ballManager.tick();
                        }
                    } catch (Exception ex) {
                    }
                    // While TableTennisScreen.state is 103, the last pressed key is fed to the
                    // player every frame. keyReleased resets lastKeyCode to -1000, which ends the
                    // repeat. The skip key may have released the player already.
                    try {
                    if (TableTennisScreen.state == 103) {
                        player.onKeyPressed(lastKeyCode);
                    }
                    } catch (Exception ex) {
                    }
                    try {
                        player.tick();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        System.out.println("player.palyer_Run异常");
                    }
                    // The skip key releases the lesson's objects on the event thread, possibly
                    // between these lines: a failure here ends the frame, not the loop thread.
                    try {
                    // The AI follows the ball only while the ball is running, neither side is in
                    // one of the listed states, and the ball has no hit flag set.
                    if (ballManager.running && AiPlayer.state != 105 && AiPlayer.state != 106 && AiPlayer.state != 100 && AiPlayer.state != 101 &&
                            TableTennisScreen.state != 106 && TableTennisScreen.state != 106 &&
                            !ballManager.hit && !ballManager.hitFlag && !ballManager.hitting) {
                        if (!ballManager.hitFlag && !ballManager.hitting || random.nextInt() % 3 != 0) {
                            aiController.moveToward(ballManager.ballX, ballManager.ballY);
                            break;
                        }
                        // Leaves the game loop.
                        return;
                    }
                    } catch (Exception ex) {
                    }

                    break;

                // Match after loading. The ball ticks unless the player is in states 99 and 105 to
                // 110 (except 106's listed twin) or the AI is in 100, 105 or 106.
                case 101:
                    try {

                        // The player states checked are 99, 105, 106, 107, 108, 109 and 110; any
                        // other player state lets the ball move.
                        if (TableTennisScreen.state != 105 && TableTennisScreen.state != 99 && TableTennisScreen.state != 106 && TableTennisScreen.state != 107 && TableTennisScreen.state != 108 && TableTennisScreen.state != 110 && TableTennisScreen.state != 109 && AiPlayer.state != 106 && AiPlayer.state != 105 && AiPlayer.state != 100) {
                            ballManager.tick();
                        }
                    } catch (Exception ex) {
                    }
                    // Same key repeat as in state 97, but outside a try, so a failure here goes
                    // out of run.
                    if (TableTennisScreen.state == 103) {
                        player.onKeyPressed(lastKeyCode);
                    }
                    try {
                        player.tick();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        System.out.println("player.palyer_Run异常");
                    }
                    // Here the AI also chases the ball after a hit if ballManager.missed is set.
                    // States 99 and 107 block it too, which state 97 doesn't check.
                    if (ballManager.running && AiPlayer.state != 105 && AiPlayer.state != 106 && AiPlayer.state != 100 && AiPlayer.state != 101 && AiPlayer.state != 99 &&
                            TableTennisScreen.state != 106 && TableTennisScreen.state != 106 && TableTennisScreen.state != 107 &&
                            !ballManager.hit &&
                            (!ballManager.hitFlag && !ballManager.hitting || (ballManager.hitFlag || ballManager.hitting) && this.ballManager.missed)) {
                        try {
                            aiController.moveToward(ballManager.ballX, ballManager.ballY);
                        } catch (Exception ex) {
                        }

                    }
                    break;
                default:
                    break;
            }
            // serviceRepaints makes paint run before the wait below, so drawing time counts toward
            // the 80 ms frame.
            repaint();
            serviceRepaints();
            // Measured from lastFrameTime: if the work and paint took 30 ms, the thread yields for
            // the remaining 50 ms.
            while (System.currentTimeMillis() - lastFrameTime < 80) {
                Thread.yield();
            }
        }
    }

    /**
     * Draws a filled triangle one horizontal line per row, with its apex at (x, y) when up is true
     * and its flat top at y when false. With range 5 and up false, the half-widths run 4, 3, 2, 1,
     * 0 going down.
     */
    public void drawTriangle(Graphics g, int x, int y, int range, boolean up, int color) {
        g.setColor(color);
        int spread = 0;
        if (!up) {
            spread = range - 1;
        }
        for (int i = 0; i < range; i++) {
            g.drawLine(x - (spread - i), y + i, x + (spread - i), y + i);
        }
    }

    public int mapKey(int key) {
        return key;
    }

    /**
     * Runs on the event thread. Math.abs folds negative key codes into positive ones, so the codes
     * compared below don't depend on sign. The state then decides what the key does.
     */
    public void keyPressed(int key) {
        lastKeyCode = Math.abs(mapKey(key));
        switch (gameState) {
            // Pause screen: any key but code 11 resumes. The track restarted for each saved state
            // matches the one hideNotify stopped. gameState is set directly, so no state resources
            // are loaded or freed.
            case 91:
                // Resume from the paused screen and restart the music that was playing
                if (lastKeyCode != 11) {
                    if (soundOn) {
                        switch (pausedState) {
                            case 95:
                            case 98:
                            case 105:
                            case 109:
                                bgMusic.play(false);
                                break;
                            case 97:
                                introMusic.play(false);
                                break;
                            case 101:
                            case 103:
                            case 108:
                                introMusic.play(false);
                                break;
                            case 104:
                            case 106:
                                switch (returnState) {
                                    case 98:
                                        bgMusic.play(false);
                                        break;
                                    case 101:
                                    case 103:
                                        introMusic.play(false);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    gameState = pausedState;
                }
                break;
            // Cover: any key swaps the menu track for the match track and enters state 97.
            case 95:
                if (soundOn) {
                    bgMusic.stop();
                    introMusic.play(false);
                }
                switchState(95, 97, false);
                playing = true;
                break;
            case 97:
                // Skip: clears the player's rally and charge flags and moves the ball's last
                // position off-screen before leaving for the menu. switchState then frees the
                // match objects.
                if (skipAvailable && lastKeyCode == 7) {
                    playing = false;
                    ballManager.hitting = ballManager.hitFlag = false;
                    player.leftPressed = false;
                    player.rightPressed = false;
                    player.rallyStarted = false;
                    player.secondHitDone = false;
                    player.thirdHitDone = false;
                    player.charged = false;
                    player.specialActive = false;
                    instance.ballManager.lastY = -30;
                    instance.ballManager.lastX = -30;
                    player.textScroll = 0;
                    if (soundOn) {
                        introMusic.stop();
                        bgMusic.play(false);
                    }
                    switchState(97, 98, false);
                }
                // After a skip, player is already null, and this catch absorbs the failed call.
                try {
                    player.onKeyPressed(lastKeyCode);
                } catch (Exception ex) {
                }
                break;
            // Pause menu keys: codes 1 or 50 move up and 2 or 56 move down, wrapping within 0 to
            // 2. The selection is frozen while a confirm banner is up, and 5 or 53 confirm.
            case 103:
                switch (lastKeyCode) {
                    case 1:
                    case 50:
                        if (!confirmReturn && !confirmExit) {
                            dialogChoice--;
                        }
                        if (dialogChoice < 0) {
                            dialogChoice = 2;
                        }
                        break;
                    case 2:
                    case 56:
                        if (!confirmReturn && !confirmExit) {
                            dialogChoice++;
                        }
                        if (dialogChoice > 2) {
                            dialogChoice = 0;
                        }
                        break;
                    case 5:
                    case 53:
                        switch (dialogChoice) {
                            case 0:
                                // Resuming sets gameState directly rather than through
                                // switchState, so the match is not set up again and goes on where
                                // it stopped.
                                gameState = 101;
                                dialogChoice = 0;
                                break;
                            case 1:
                                // Help opened from a match comes back to state 101 on code 7.
                                returnState = 101;
                                gameState = 104;
                                helpPanel.setSize(screenWidth - 20, screenHeight - 40);
                                helpPanel.paginate(helpText);

                                helpPanel.setFont(smallFont);
                                break;
                            case 2:
                                // Two presses are needed: the first raises the banner, the second
                                // goes to the menu through switchState.
                                if (confirmReturn) {
                                    switchState(103, 98, false);
                                    dialogChoice = 0;
                                    confirmReturn = false;
                                } else {
                                    confirmReturn = true;
                                }

                                break;
                            default:
                                break;
                        }
                        break;
                    case 6:
                        if (confirmReturn) {
                            switchState(103, 98, false);
                            dialogChoice = 0;
                            confirmReturn = false;
                        }
                        break;
                    // Code 7 first closes an open banner; with none open it resumes the match.
                    case 7:
                        if (confirmReturn || confirmExit) {
                            confirmReturn = false;
                            confirmExit = false;
                        } else {
                            gameState = 101;
                            dialogChoice = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 101:
                player.onKeyPressed(lastKeyCode);
                break;
            // Any menu key moves the ball's last x off to -100 if match objects still exist from
            // an earlier game.
            case 98:
                if (this.ballManager != null) {
                    this.ballManager.lastX = -100;
                }
                switch (lastKeyCode) {
                    case 1:
                    case 50:
                        // Moving up past the first item wraps to the last. The window becomes
                        // items 1 to 5, the highlight goes to row 4 and menuPage to 5. Otherwise
                        // the row moves up, and at row 0 the window scrolls up one item if it can.
                        if (inputLocked == 0) {
                            menuPage--;
                            // Wrap from the first item to the last one
                            if (menuPage < 0) {
                                menuPage = 0;
                                menuWindow[0] = menuItems.length - 5;
                                menuWindow[1] = (menuItems.length - 5) + 1;
                                menuWindow[2] = (menuItems.length - 5) + 2;
                                menuWindow[3] = (menuItems.length - 5) + 3;
                                menuWindow[4] = (menuItems.length - 5) + 4;
                                selectedItem = 4;
                                menuPage = menuItems.length - 1;
                            } else {
                                selectedItem--;
                                if (selectedItem < 0) {
                                    selectedItem = 0;
                                    if (menuWindow[0] > 0) {
                                        menuWindow[0]--;
                                        menuWindow[1]--;
                                        menuWindow[2]--;
                                        menuWindow[3]--;
                                        menuWindow[4]--;
                                    }
                                }
                            }

                        }
                        break;

                    case 2:
                    case 56:
                        // Moving down at row 4 scrolls the window while its last item is below 5.
                        // For example, from item 4 on row 4 the window becomes 1 to 5 and item 5
                        // is highlighted on row 4.
                        if (inputLocked == 0) {
                            selectedItem++;
                            if (selectedItem > 4) {
                                selectedItem = 4;
                                if (menuWindow[4] < menuItems.length - 1) {
                                    menuWindow[0]++;
                                    menuWindow[1]++;
                                    menuWindow[2]++;
                                    menuWindow[3]++;
                                    menuWindow[4]++;
                                }
                            }
                            menuPage++;
                            // Wrap from the last item to the first one
                            if (menuPage > menuItems.length - 1) {
                                menuPage = menuItems.length - 1;
                                menuPage = 0;
                                menuWindow[0] = 0;
                                menuWindow[1] = 1;
                                menuWindow[2] = 2;
                                menuWindow[3] = 3;
                                menuWindow[4] = 4;
                                selectedItem = 0;
                                menuPage = 0;
                            }
                        }
                        break;
                    case 5:
                    case 6:
                    case 53:
                        // The action comes from menuPage (the item), not from selectedItem (the
                        // row), so it stays correct after scrolling.
                        switch (menuPage) {
                            case 0:
                                int tempAiResult = Math.abs(random.nextInt() % 3);
                                // Quick start always plays against level 0 and goes through the
                                // loading screen into match state 101.
                                aiLevel = 0;
                                System.out.println("初始化ai" + aiLevel);
                                bgMusic.stop();
                                gameStarted = true;
                                switchState(98, 102, false);
                                break;

                            case 1:

                                // Tournament mode shows the stage announcement first; that screen
                                // then starts loading.
                                bgMusic.stop();
                                gameStarted = false;
                                switchState(98, 107, false);
                                pageTimer = 0;
                                break;
                            case 2: //帮助
                                // Help from the menu comes back to the menu on code 7.
                                returnState = 98;
                                gameState = 104;
                                helpPanel.setSize(screenWidth - 20,
                                        screenHeight - 40);
                                helpPanel.paginate(helpText);
                                helpPanel.setFont(smallFont);
                                break;
                            case 3: //关于
                                // A new pager is built each time about is opened; gameState is set
                                // directly without switchState.
                                gameState = 105;
                                aboutPanel = new TextPager();
                                aboutPanel.paginate(aboutText);
                                aboutPanel.setSize(screenWidth - 20, screenHeight - 50);
                                break;
                            case 4:
                                // Item 4 opens the network prompt; item 5 opens the exit prompt.
                                gameState = 111;
                                break;
                            case 5:

                                gameState = 109;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Help paging: codes 3 or 52 go back a page, 4 or 54 go forward, and 7 returns to
            // returnState.
            case 104:
                switch (lastKeyCode) {
                    case 3:
                    case 52:
                        helpPanel.previousPage();
                        break;
                    case 4:
                    case 54:
                        helpPanel.nextPage();
                        break;
                    default:
                        break;
                }
                if (lastKeyCode == 7) {
                    gameState = returnState;
                    subMenuIndex = 0;
                }

                break;
            // Sound option: confirming row 0 flips soundOn and starts or stops the track that
            // belongs to returnState; row 1 flips optionFlag.
            case 106:
                switch (lastKeyCode) {
                    case 5:
                    case 6:
                    case 53:
                        switch (subMenuIndex) {
                            case 0:
                                soundOn = !soundOn;
                                if (soundOn) {
                                    switch (returnState) {
                                        case 98:
                                            bgMusic.play(false);
                                            break;
                                        case 101:
                                            introMusic.play(false);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    switch (returnState) {
                                        case 98:
                                            bgMusic.stop();
                                            introMusic.stop();
                                            break;
                                        case 101:
                                            bgMusic.stop();
                                            introMusic.stop();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 1:
                                optionFlag = !optionFlag;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 7:
                        gameState = returnState;
                        subMenuIndex = 0;
                        break;
                    default:
                        break;
                }

                break;
            // About: code 4 next page, 3 previous page, 7 back to the menu.
            case 105:
                if (lastKeyCode == 4) {
                    aboutPanel.nextPage();
                }
                if (lastKeyCode == 3) {
                    aboutPanel.previousPage();
                }
                if (lastKeyCode == 7) {
                    gameState = 98;
                }
                break;
            // Code 7 skips the scrolling text; the offset is set to screenHeight + 4 (212), not
            // the 178 that a full scroll leaves.
            case 108:
                if (lastKeyCode == 7) {
                    switchState(108, 98, false);
                    textScrollY = screenHeight + 4;
                }
                break;

            // Code 6 hands off to the midlet's URL call and quits; code 7 quits without it.
            case 112:
                if (lastKeyCode == 6) {
                    mymidlet.instance.gotoURL("");
                    mymidlet.quitApp();
                } else if (lastKeyCode == 7) {
                    mymidlet.quitApp();
                }
                break;
            case 109:
                if (lastKeyCode == 6) {
                    gameState = 112;
                }
                if (lastKeyCode == 7) {
                    gameState = 98;
                }
                break;
            case 111:
                System.out.println(lastKeyCode);
                if (lastKeyCode == 6) {
                    gameState = 112;
                } else if (lastKeyCode == 7) {
                    gameState = 98;
                }
                break;
            default:
                break;
        }
    }

    /**
     * In match states the raw code, without Math.abs, goes to the player. lastKeyCode is then set
     * to -1000 so the loop stops repeating the key.
     */
    public void keyReleased(int key) {
        lastKeyCode = key;
        switch (gameState) {
            case 97:
            case 101:
                player.onKeyReleased(lastKeyCode);
                break;
            default:
                break;
        }
        lastKeyCode = -1000;
    }

    /**
     * Shared background for help and about: a dark fill with a "返回" label at the bottom right.
     */
    private void drawPanelBackground(Graphics g) {
        g.setColor(0x08306B);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.drawString("返回", screenWidth - smallFont.stringWidth("返回") - 4, screenHeight - smallFont.getHeight() - 5, 0);
    }

    /**
     * Draws "声音：" with 开 or 关 from soundOn in a band at y 90 to 130. The clip is then widened to
     * 240 by 320, which covers the whole 176 by 208 screen.
     */
    private void drawSoundOption(Graphics g) {
        g.setColor(0x083884);
        g.fillRect(0, 90, screenWidth, 40);
        g.setColor(0);
        textRenderer.drawString("声音：", g, 50, 100, 0xffffff, 0x000000);
        if (soundOn) {
            g.setColor(0);
            textRenderer.drawString("开", g, 100, 100, 0xffffff, 0x000000);
        } else {
            textRenderer.drawString("关", g, 100, 100, 0xffffff, 0x000000);
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Opens the store (creating it if absent) only so it can be closed and deleted. The store is
     * then rebuilt with exactly one record, which as the first record of a new store gets id 1,
     * the id loadSettings reads. If it fails after the delete, no settings remain stored.
     */
    public static void saveSettings() {

        try {
            RecordStore rss = RecordStore.openRecordStore("PPQSMS", true);
            rss.closeRecordStore();
            RecordStore.deleteRecordStore("PPQSMS");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(baos);
            // The write order, savedSoundOn then skipAvailable, must match the read order in
            // loadSettings.
            data.writeBoolean(savedSoundOn);
            data.writeBoolean(skipAvailable);
            rss = RecordStore.openRecordStore("PPQSMS", true);

            byte[] b = baos.toByteArray();
            rss.addRecord(b, 0, b.length);
            rss.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the store, creating an empty one if needed. With no records both settings keep their
     * current values, false at start-up. Otherwise it reads record 1 in the same order
     * saveSettings wrote it, and any failure prints "LOAD ERROR".
     */
    public static void loadSettings() {

        try {
            RecordStore rss = RecordStore.openRecordStore("PPQSMS", true);

            if (rss.getNumRecords() > 0) {
                byte[] b = rss.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(b);
                DataInputStream data = new DataInputStream(bais);
                savedSoundOn = data.readBoolean();
                skipAvailable = data.readBoolean();
                data.close();
                data = null;
                bais = null;
                rss.closeRecordStore();
                rss = null;
                System.gc();
            } else {
                rss.closeRecordStore();
            }

        } catch (Exception ex) {
            System.out.println("LOAD ERROR");
        }
    }

    /**
     * Frees the old state's resources and loads the new state's before setting gameState. Until
     * the new state is ready, the loop and paint keep running the old branch.
     */
    public void switchState(int oldState, int newState, boolean paintTran) {
        releaseState(oldState, newState);
        onStateEnter(newState);
        gameState = newState;
    }

    /**
     * Drops the images, music or objects owned by the state being left, then runs the garbage
     * collector. States not listed free nothing.
     */
    public void releaseState(int state, int nextState) {
        switch (state) {
            // Resets splashTarget so a later splash starts again from 0 and has to load its image
            // again.
            case 93:
                splashImage = null;
                splashTarget = 0;
                break;
            case 107:
                menuSprite = null;
                // The announcement clears the Animation caches before loading begins.
                clearCaches();

                break;

            case 95:
                coverImage = null;
                coverImageAlt = null;
                break;
            case 108:
                // Leaving the scrolling text stops the match track and resets the opponent to 0.
                try {
                    introMusic.stop();
                } catch (Exception ex) {
                }
                unusedImage = null;
                aiLevel = 0;
                break;
            case 98:
                // The menu track is stopped only when sound is on; the menu images are dropped and
                // reloaded when the menu is entered again.
                if (soundOn) {
                    bgMusic.stop();
                }
                titleBackground = null;
                helpBackground = null;
                settingsBackground = null;
                cursorImage = null;
                optionBackground = null;
                exitImage = null;
                break;
            // Leaving match 97 drops every match object, so the next loading screen builds new
            // ones because they are null.
            case 97:
                introMusic.stop();
                fieldImage = null;
                aiController = null;
                player = null;
                ballManager = null;
                effectsManager = null;
                aiLevel = 0;
                clearCaches();
                break;
            default:
                break;
        }
        System.gc();
    }

    /**
     * Loads what the new state needs. It runs before gameState changes, so this work finishes
     * before the state's first paint.
     */
    void onStateEnter(int enterState) {
        switch (enterState) {
            case 95:
                if (coverImage == null) {
                    try {
                        coverImage = Image.createImage("/fengmian.png");
                    } catch (IOException ioex) {
                    }
                }
                break;
            // Entering the menu swaps to the menu track, loads the racket marker, sets both scores
            // to 0 and resets the opponent to 0.
            case 98:
                if (soundOn) {
                    introMusic.stop();
                    bgMusic.play(false);
                }
                try {
                    cursorImage = Image.createImage(
                            "/mainmenu/menu_qiupai.png");
                    TableTennisScreen.myScore = 0;
                    AiPlayer.score = 0;
                } catch (IOException ioex) {
                }
                aiLevel = 0;
                break;
            // Builds all match objects at once instead of over loading frames. It sends the ball
            // the same events 0, 1 and 2 that loading sends. aiLevel is set to 2 while the AI pose
            // is loaded from 0.
            case 97:
                aiController = new AiPlayer();
                player = new TableTennisScreen();

                ballManager = new Shot();
                ballManager.onEvent(0);
                ballManager.onEvent(1);
                ballManager.onEvent(2);
                effectsManager = new Scenery();

                aiLevel = 2;
                aiController.loadPose(0);

                AiPlayer.animation.setSequence(1);
                AiPlayer.state = 100;

                player.slideOffset = 0;
                player.cameraX = 0;
                // Sets the camera to 0 and the player state to 97 so the match begins from the
                // left.
                TableTennisScreen.state = 97;
                player.player.setSequence(0);
                try {
                    fieldImage = Image.createImage("/bg_1.png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                break;
            // Entering the match after loading plays the match track, reloads the field, clears
            // the charge values and loads the AI pose for the current aiLevel.
            case 101:
                if (soundOn) {
                    introMusic.play(false);
                }
                try {
                    fieldImage = Image.createImage("/bg_1.png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                player.chargeMeter = player.chargeBuildup = 0;
                playing = false;
                aiController.loadPose(aiLevel);
                TableTennisScreen.state = 100;
                // showDialog hides the ball in paint until the player object clears it.
                player.showDialog = true;
                player.player.setSequence(0);
                frameCounter = 0;
                break;
            // Loading drops the field image and stops both tracks, so the loading screen is
            // silent.
            case 102:
                try {
                    fieldImage = null;
                    if (ppLogoImage == null) {
                        try {
                            loadingFrameA = Image.createImage("/portrait/load_1.png");
                            loadingFrameB = Image.createImage("/portrait/load_2.png");
                            ppLogoImage = Image.createImage("/portrait/pp_logo.png");
                        } catch (IOException ioex) {
                        }
                    }
                    if (bgMusic != null) {
                        bgMusic.stop();
                    }
                    if (introMusic != null) {
                        introMusic.stop();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 107:
                pageTimer = 0;
                break;

            // The logo animation loads its frames on entry; drawLogoMovie releases them when it
            // ends.
            case 110:
                loadLogoImages();
                break;
            default:
                ;
        }
    }

    /**
     * Pause screen: black with a centred line of text whose bottom edge rests on the middle row.
     */
    private void drawPausedScreen(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);

        g.drawString("按任意键返回",
                screenWidth / 2,
                screenHeight / 2,
                Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Called when the canvas is hidden. It saves the current state unless already paused, so a
     * second hide can't overwrite pausedState with 91. It stops the track for that state, then
     * stops both tracks and shows the pause screen without freeing anything.
     */
    public void hideNotify() {
        if (gameState != 91) {
            pausedState = gameState;
            // The groups here mirror those in keyPressed's resume, so the track stopped here is
            // the one started again.
            switch (pausedState) {
                case 95:
                case 98:
                case 105:
                case 109:
                    if (bgMusic != null) {
                        if (soundOn) {
                            hideSoundPending = true;
                            bgMusic.stop();
                        } else {
                            hideSoundPending = false;
                        }
                    }
                    break;
                case 97:
                    if (introMusic != null) {
                        if (soundOn) {
                            hideSoundPending = true;
                            introMusic.stop();
                        } else {
                            hideSoundPending = false;
                        }
                    }
                    break;
                case 101:
                case 103:
                case 108:
                    if (introMusic != null) {
                        if (soundOn) {
                            hideSoundPending = true;
                            introMusic.stop();
                        } else {
                            hideSoundPending = false;
                        }
                    }
                    break;
                case 104:
                case 106:
                    switch (returnState) {
                        case 98:
                            if (bgMusic != null) {
                                if (soundOn) {
                                    hideSoundPending = true;
                                    bgMusic.stop();
                                } else {
                                    hideSoundPending = false;
                                }
                            }
                            break;
                        case 101:
                        case 103:
                            if (introMusic != null) {
                                if (soundOn) {
                                    hideSoundPending = true;
                                    introMusic.stop();
                                } else {
                                    hideSoundPending = false;
                                }
                            }
                            break;
                        default:
                            ;
                    }
                    break;
                default:
                    break;
            }
            // Both tracks are stopped whatever the state, since some states (such as 93, 94 and
            // 110) aren't listed above.
            bgMusic.stop();
            introMusic.stop();
            gameState = 91;
        }
    }

    /**
     * Clears slots 0 through length - 2 of Animation's four parallel path and cache arrays and
     * sets both counts to 0.
     */
    private void clearCaches() {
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
     * Computes dividend × 100 × scaleBit / divisor, then rounds half up on the last two digits and
     * drops them. For (2, 3, 10): 2000 / 3 = 666, 66 >= 50, so the result is 7. For (1, 3, 10):
     * 333, so the result is 3. The product is int, so large inputs overflow, and a divisor of 0
     * throws ArithmeticException.
     */
    public int scaleRound(int _dividend, int _divisor, int _scaleBit) {
        int rq = 0;
        int result = _dividend * (10 * 10) * _scaleBit / _divisor;
        if (result % 100 >= 50) {
            rq = result / 100 + 1;
        } else {
            rq = result / 100;
        }
        return rq;
    }
    // Logo animation state
    static Image logoBackground;
    /**
     * Logo animation frame, 0 to 55; it is increased once per paint of state 110.
     */
    static int logoFrame;
    /**
     * Nine images, logo0 to logo8, loaded by loadLogoImages.
     */
    static Image[] logoFrames;
    int tickCounter = 0;

    /**
     * Loads the exit image and the nine logo frames. The array exists before the loads, so a
     * failure part way leaves the remaining slots null; drawLogoMovie checks only slots 0 to 2.
     */
    public void loadLogoImages() {
        try {
            exitImage = Image.createImage("/logo/exit.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        logoFrames = new Image[9];
        try {
            logoFrame = 0;
            logoBackground = Image.createImage("/logo/bg.png");
            for (int i = 0; i < logoFrames.length; i++) {
                logoFrames[i] = Image.createImage("/logo/logo" + i + ".png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plays the logo timeline, one step per paint. Frames 0–4 show pieces 0–2 at y 103; frame 5
     * lowers them to 112; 6–24 cycle images 5–7 through three slots; 25–27 settle pieces 4, 3 and
     * 8 into place one slot at a time, each first drawn 5 px higher. After frame 55 the images are
     * released and the cover follows.
     */
    public void drawLogoMovie(Graphics g) {
        if (logoFrame > 55) {
            return;
        }
        int centeredX = 0;
        int centeredY = 0;
        int startX = 36;
        int startY = 103;
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (logoBackground != null) {
            // The background is centred and every piece is placed from its top-left corner, at x
            // 36, 88 and 140 relative to it.
            centeredX = (screenWidth - logoBackground.getWidth()) / 2;
            centeredY = (screenHeight - logoBackground.getHeight()) / 2;
            g.drawImage(logoBackground, centeredX, centeredY, 0);
        }
        // If any of the first three frames failed to load, only the background is drawn, but the
        // frame count still runs to 55.
        if ((logoFrames != null) && (logoFrames[0] != null) && (logoFrames[1] != null) && (logoFrames[2] != null)) {
            if (logoFrame < 5) {
                for (int i = 0; i < 3; i++) {
                    g.drawImage(logoFrames[i], centeredX + startX + i * 52, centeredY + startY, Graphics.HCENTER | Graphics.VCENTER);
                }
            } else if ((logoFrame >= 5) && (logoFrame < 6)) {
                for (int i = 0; i < 3; i++) {
                    g.drawImage(logoFrames[i], centeredX + startX + i * 52, centeredY + 112, Graphics.HCENTER | Graphics.VCENTER);
                }
            } else if ((logoFrame >= 6) && (logoFrame < 25)) {
                // Each slot shows image 5 + (frame + slot) % 3. At frame 7 the slots show 6, 7 and
                // 5, and each next frame shifts them by one.
                g.drawImage(logoFrames[(5 + logoFrame % 3)], centeredX + 35 + 0, centeredY + startY, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(logoFrames[(5 + (logoFrame + 1) % 3)], centeredX + 35 + 52, centeredY + startY, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(logoFrames[(5 + (logoFrame + 2) % 3)], centeredX + 35 + 104, centeredY + startY, Graphics.HCENTER | Graphics.VCENTER);
            } else if ((logoFrame >= 25) && (logoFrame < 26)) {
                g.drawImage(logoFrames[4], centeredX + startX + 0, centeredY + 98, Graphics.HCENTER | Graphics.VCENTER);

                g.drawImage(logoFrames[(5 + (logoFrame + 1) % 3)], centeredX + 35 + 52, centeredY + startY, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(logoFrames[(5 + (logoFrame + 2) % 3)], centeredX + 35 + 104, centeredY + startY, Graphics.HCENTER | Graphics.VCENTER);
            } else if ((logoFrame >= 26) && (logoFrame < 27)) {

                g.drawImage(logoFrames[4], centeredX + startX + 0, centeredY + startY, Graphics.HCENTER | Graphics.VCENTER);

                g.drawImage(logoFrames[3], centeredX + startX + 52, centeredY + 98, Graphics.HCENTER | Graphics.VCENTER);

                g.drawImage(logoFrames[(5 + (logoFrame + 2) % 3)], centeredX + 35 + 104, centeredY + startY, Graphics.HCENTER | Graphics.VCENTER);
            } else if ((logoFrame >= 27) && (logoFrame < 28)) {

                g.drawImage(logoFrames[4], centeredX + startX + 0, centeredY + startY, Graphics.HCENTER | Graphics.VCENTER);

                g.drawImage(logoFrames[3], centeredX + startX + 52, centeredY + startY, Graphics.HCENTER | Graphics.VCENTER);

                g.drawImage(logoFrames[8], centeredX + startX + 104, centeredY + 98, Graphics.HCENTER | Graphics.VCENTER);
            } else if ((logoFrame >= 28) && (logoFrame < 55)) {
                g.drawImage(logoFrames[4], centeredX + startX + 0, centeredY + startY, Graphics.HCENTER | Graphics.VCENTER);

                g.drawImage(logoFrames[3], centeredX + startX + 52, centeredY + startY, Graphics.HCENTER | Graphics.VCENTER);

                g.drawImage(logoFrames[8], centeredX + startX + 104, centeredY + startY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        logoFrame += 1;
        // The final layout is drawn one more time before the images are dropped and the cover
        // screen starts, and the counter is reset so the animation could run again.
        if (logoFrame == 55) {
            g.drawImage(logoFrames[4], centeredX + startX + 0, centeredY + startY, Graphics.HCENTER | Graphics.VCENTER);

            g.drawImage(logoFrames[3], centeredX + startX + 52, centeredY + startY, Graphics.HCENTER | Graphics.VCENTER);

            g.drawImage(logoFrames[8], centeredX + startX + 104, centeredY + startY, Graphics.HCENTER | Graphics.VCENTER);

            logoFrames = null;
            logoFrame = 0;
            logoBackground = null;
            switchState(110, 95, false);
        }
    }
}
