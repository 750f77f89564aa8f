import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameScene
{
    /**
     * The player's animation. Its sequenceIndex works as the player's pose state: in state 99
     * sequence 13 is the pose from which lane moves and the serve key are accepted and 14 is the
     * serve, whose last frame hands play to state 102; sequence 0 is the idle pose from which
     * swings start; 2, 5, 8, 11, 24 and 27 are poses set on key press or arrival that playSwing
     * advances, and the state blocks in paint return finished swings to 0.
     */
    Animation player;
    /**
     * Shot effect animation drawn at (hitX - cameraX, hitY) while run is true; paint chooses
     * sequence 0 for swingType 2 and sequence 1 otherwise, and clears run on its last frame.
     */
    public Animation ball;
    /**
     * Player x in court coordinates, drawn at charX - cameraX. The movement code steps it toward
     * positions[lane][0] by 20 px a tick in the serve states and by 20 or 80 in the rally, and
     * clamps it onto the target on arrival.
     */
    public int charX;
    /**
     * Player y: the serve states set it 15 px above positions[lane][1], the rally and
     * practice-return code set it to positions[lane][1] exactly.
     */
    public int charY;
    /**
     * Set on pressing a swing key while the ball is not travelling forward; while it stays set,
     * update counts pixelDelta and switches to charging after enough ticks. Key release and a
     * visible dialog clear it.
     */
    boolean charge;
    /**
     * Records that the swing animation still has to be played at contact. When set, the contact
     * branches call playSwing before launchBall; when clear, launchBall runs alone because the
     * swing already started on key release. It is set, among other places, when the key went down
     * or up after the incoming ball passed y 209, and launchBall clears it.
     */
    boolean begin;
    /**
     * Ticks the charge has been held: 4 ticks in state 102 move play to state 103, 7 ticks in
     * guided step 9 set charged. It is zeroed on release, under the dialog and when a swing ends.
     */
    int pixelDelta;
    /**
     * Random source for particle types and x positions, and for the aim roll when a special fires.
     */
    private Random rng;
    /**
     * Current scene state. The constructor starts it at 100; paint, update and keyPressed all move
     * it, and drawPortrait restores it from savedState.
     */
    public static int state;
    /**
     * State to resume when the special cut-in (state 109) ends; keyPressed saves it and
     * drawPortrait copies it back.
     */
    private int savedState;
    /**
     * Resource paths for the Animation objects: each Animation is built from an image-path array
     * and one data path, paired in the constructor, with juqi and juqi1 taking index 0 and 1 of
     * juqiDataNames.
     */
    private String actorImageNames[] = {
        "/player.png", "/effect.png", "/effect3.png", "/effect4.png", "/effect7.png", "/effect6.png", "/effect5.png"
    };
    private String actorDataNames[] = {
        "/player.crd"
    };
    private String ballImageNames[] = {
        "/fantan.png"
    };
    private String ballDataNames[] = {
        "/fantan.crd"
    };
    /**
     * While true, paint advances and draws the ball shot effect; launchBall and the match serve
     * set it, and paint clears it when that animation reaches its last frame.
     */
    public static boolean run;
    /**
     * Charge effect drawn at the player's anchor while chargeEffect is set; paint uses juqi for
     * chargeLevel 40 and above and juqi1 below that.
     */
    public Animation juqi;
    /**
     * Lower charge effect: paint selects sequence 0 for chargeLevel 20 to 39 and sequence 1 under
     * 20.
     */
    public Animation juqi1;
    private String juqiImageNames[] = {
        "/juqi/juqi.png"
    };
    private String juqi1ImageNames[] = {
        "/juqi/juqi2.png"
    };
    private String juqiDataNames[] = {
        "/juqi/juqi.crd", "/juqi/juqi2.crd"
    };
    /**
     * Scoreboard animation for states 105 and 106. Paint moves it from sequence 1 to sequence 0,
     * holds 0 while the digits show and scoreBoardTimer counts to 15, then plays sequence 2, whose
     * last frame starts the next point or a result screen.
     */
    public static Animation scoreBoard;
    private String scoreBoardImageNames[] = {
        "/shuzi/bifen.png"
    };
    private String scoreBoardDataNames[] = {
        "/shuzi/bifen.crd"
    };
    /**
     * Glow drawn beside a rage bar once it is full; only the first bar's branch calls update, so
     * both bars show the same frame.
     */
    private Animation flashJuQi;
    private String flashJuQiImageNames[] = {
        "/juqi/full.png"
    };
    private String flashJuQiDataNames[] = {
        "/juqi/full.crd"
    };
    /**
     * Chooses the colors of full rage bars and is advanced only in the first bar's full branch: 0
     * draws the second color set and becomes 1, 1 and 2 draw the first set, and passing 2 wraps to
     * 0, so a full bar shows one frame of one set and two of the other in each cycle of three.
     */
    private int flashCount;
    /**
     * Eleven score images from /shuzi/0.png to /shuzi/10.png; drawScoreHud draws index 10 between
     * the two scores and combines index 0 and 1 for the values 10 and 11.
     */
    private Image scoreNumbers[];
    /**
     * Ticks the scoreboard has spent on its hold sequence; update counts it in states 105 and 106,
     * and paint starts the outro at 15 and zeroes it.
     */
    private int scoreBoardTimer;
    /**
     * Overlay image drawn as four tiles at x 0 or 120 and y 0 or 160 behind the guided dialog and
     * the result screens.
     */
    public static Image maskImage;
    /**
     * Loaded on first use by drawWinScreen or drawLoseScreen together with bisha, winImage and
     * failImage; a null score_result is the signal to load all of them, and leaving the win screen
     * sets them back to null.
     */
    private Image score_result;
    /**
     * Four grade images for the result screens; drawWinScreen picks one by the score difference,
     * drawLoseScreen always uses index 3.
     */
    private Image bisha[];
    private Image confirmImage;
    /**
     * Back label drawn at (197,297) on the win screen and the continue screen.
     */
    public static Image backLabel;
    private Image continueLabel;
    private Image retryImage;
    /**
     * Pool of 80 particles for the intro and the win screen. A slot is spawned only when inactive,
     * update moves only active slots, and draw is called on every slot, so particles already
     * falling finish after spawning stops.
     */
    private Particle lightTail[];
    /**
     * Pool of 20 particles spawned with types 3 to 5; the intro cycles through up to 10 slots, the
     * win screen up to 15.
     */
    private Particle lightHead[];
    /**
     * Next lightTail slot to try. The intro wraps it at 40 and the win screen at 60 until
     * effectTicks reaches 80; after that it stays at the cap and no more tail particles spawn.
     * Result-screen exits reset it to 0.
     */
    private int tailIndex;
    /**
     * Next lightHead slot; wraps at 10 in the intro and 15 on the win screen under the same
     * effectTicks rule.
     */
    private int headIndex;
    /**
     * Ticks since the particle effect began; the intro camera pan starts after 20, and a head
     * particle is tried whenever it is a multiple of 8.
     */
    private int spawnTicks;
    /**
     * Ticks of the current particle effect: at 80 the slot indices stop wrapping, and at 100 the
     * intro hands over to state 98 or the win screen reveals its results.
     */
    private int effectTicks;
    /**
     * Digit images 0 to 9 used by drawResultNumber.
     */
    private Image resultDigits[];
    /**
     * Result bonuses filled by calcScore: 300 per point of lead, 1500 per special used, 5000 when
     * the opponent scored nothing, and their sum in totalScore.
     */
    private int scoreDiffBonus;
    private int specialBonus;
    private int perfectBonus;
    private int totalScore;
    private Image winImage;
    private Image failImage;
    /**
     * Digits for the continue countdown; loaded when the lose screen moves to state 110 and set
     * back to null whenever that state is left.
     */
    private Image countdownDigits[];
    private Image continueBg;
    private Image continueFigure;
    /**
     * Cut-in images drawn by drawPortrait during state 109.
     */
    private Image specialPortrait;
    private Image specialStripe;
    /**
     * x of the cut-in portrait: starts at -210 and is put back there when the cut-in ends.
     */
    private int portraitX;
    /**
     * Scroll offset of the cut-in stripe, moving from 0 toward -240 and wrapping back to 0.
     */
    private int stripeX;
    /**
     * When set, paint draws the charge effect around the player. It is set when a charge completes
     * and cleared when the swing ends, on key release in state 103, at the start of each state-102
     * tick and on the scoreboard.
     */
    public static boolean chargeEffect;
    /**
     * Horizontal scroll subtracted from x when the player and the ball effect are drawn. During
     * the serve it follows the player as charX - 120 clamped to 0 to 96; the constructor starts it
     * at 48, and the intro copies introCameraX into it while panning up to 48.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Intro pan position: after 20 intro ticks it rises by one per tick until 48, and each value
     * is copied into cameraX.
     */
    public static int introCameraX;
    /**
     * Court x and y for the three lanes, ordered by x from left to right; lane changes move charX
     * toward these x values, which are 108 and 96 px apart.
     */
    public static int positions[][] = {
        {
            52, 330
        }, {
            160, 330
        }, {
            256, 330
        }
    };
    /**
     * Current lane, 0 to 2, indexing positions. Keys keep it in range; the rally code also sets it
     * from AiOpponent.shotIndex (0 gives 0, 1 and 2 give 1, 3 gives 2) while ballManager.hasLanded
     * or hasHit is set and forward is not.
     */
    public int lane;
    /**
     * Index into MathUtil.trackPositions for the target of the player's shot; chooseHitPoint sets
     * it and both serves fix it at 5.
     */
    public static int hitPoint;
    /**
     * Shot angle from ShotController.angleBetween between the start point and the target; it goes
     * both to calcPower and to ballManager.launch.
     */
    public static int hitAngle;
    /**
     * Launch power from calcPower, passed as the first launch argument for returns and the match
     * serve.
     */
    public int hitPower;
    /**
     * Arc and speed of the next launch, set by chooseHitPoint, the serve code, or the rally code
     * from the incoming shot.
     */
    public int arcHeight;
    public int ballSpeed;
    /**
     * While set, paint draws the host dialog over the scene and clears charged, charge and
     * pixelDelta on every frame, so a charge cannot build behind the dialog.
     */
    public static boolean showDialog;
    int dialogTicks;
    private Image hostPortrait;
    /**
     * Horizontal offset of the dialog box and host portrait. The intro end sets it to -280 and
     * drawDialog slides it in 40 px per tick, reaching 0 after seven ticks; after the last guided
     * line it slides out 30 px per tick.
     */
    int dialogX;
    /**
     * Index into commentaryTexts. Steps 3, 5, 7, 9 and 11 are practice steps, where the dialog
     * hides and update checks the player's actions; the other steps only show text, and 12 closes
     * the sequence.
     */
    public static int tutorialStep;
    /**
     * Practice-step progress flags, set as the player performs each action and cleared together
     * when the guided sequence ends.
     */
    boolean movedLeft;
    boolean movedRight;
    boolean served;
    boolean returnedServe;
    boolean attacked;
    boolean charged;
    boolean specialUsed;
    /**
     * Read by step 11, which passes once both specialUsed and this flag are true.
     */
    public static boolean specialDone;
    static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Swing direction: 1 for the keys with code 1 or 50, 2 for code 2 or 56, 3 for code 5 or 53.
     * chooseHitPoint uses it to pick the target row, and paint uses it for the ball effect
     * sequence.
     */
    static int swingType;
    /**
     * Start point of the player's shot, taken from the ball position on a return or from the hit
     * box on a serve.
     */
    public int hitX;
    public int hitY;
    /**
     * Target point read from MathUtil.trackPositions[hitPoint].
     */
    public int destX;
    public int destY;
    /**
     * Fill of the first rage bar in pixels; a special needs 40. Shots add to it until it reaches
     * 40, then to rageExtra instead. It is not capped itself: 38 plus 4 gives 42, which the bar
     * and the special check treat as full.
     */
    public static int rage;
    /**
     * Fill of the second rage bar, grown only while the first is full and capped at 40 on each
     * gain.
     */
    public static int rageExtra;
    /**
     * Bright fill drawn over the bars, chasing the target fill one step per frame once rageTick
     * reaches 2. The second bar draws rageShown - 40, so a value of 52 fills 12 px of it.
     */
    public static int rageShown;
    private int specialCount;
    /**
     * Delay counter for rageShown: it counts up while the shown fill is behind its target and is
     * zeroed when it has caught up.
     */
    public int rageTick;
    /**
     * Charge tier for the next shot in chooseHitPoint: 40 and above is full, 20 to 39 medium,
     * below 20 none. Presses in state 103 add 5 each, guided step 9 adds 5 per frame while
     * charged, the rally code presets 30 and step 11 presets 50 from the incoming shot, and
     * launchBall zeroes it after use.
     */
    public int chargeLevel;
    public boolean active;
    /**
     * Player's points this match; reaching 7 wins. drawHud uses it as an index into the 11
     * flagDigits images, so it has to stay between 0 and 10.
     */
    public static int playerScore;
    /**
     * Eleven HUD images: digits 0 to 9 plus index 10, drawn between the two scores.
     */
    private Image flagDigits[];
    private Image chinaFlag;
    /**
     * Five flag images for the HUD, indexed by TennisCanvas.aiIndex during a match.
     */
    private Image start[];
    /**
     * Frames since a result screen began; it times when each result number appears and when
     * keyPressed starts accepting keys.
     */
    private int resultTicks;
    /**
     * countdownTicks counts 10 frames per step of the continue countdown and countdown counts
     * steps; the digit shown is 9 - countdown.
     */
    private int countdownTicks;
    private int countdown;
    Image hudBar;
    Image img;
    /**
     * Hint arrow drawn at (230,310) in the serve, rally and scoreboard states whenever no dialog
     * shows.
     */
    Image arrowImage;
    /**
     * Guided-sequence lines indexed by tutorialStep; 13 entries, so steps 0 to 12 are valid.
     */
    private String commentaryTexts[] = {
        "女士们，先生们，我是人见人爱的体育主持人--波波。", "这是世乒赛前的最后一场热身赛，我们先来熟悉一下操作规则。", "首先，按 4/6 进行左右移动。", "好，做的不错！", "下面，按 “确定”键进行发球和回球。", "恩，小伙儿相当不错嘛！", "然后，尝试按“上方向”键攻击左路，或按“下方向”键攻击右路。", "哇！！干的漂亮啊！", "接下来有些难度，尝试按住“确定”或“2键”或“8键”不放手，进行蓄力回球。", "酷！！你简直就是天才选手！", "接下来注意了，右上方的怒气槽满了之后，按 0 键可释放必杀技。", "相当完美！你已掌握了所有的技巧，祝你比赛好运！", "相当完美！你已掌握了所有的技巧，祝你比赛好运！"
    };
    /**
     * Ticks the current guided line has shown; a line advances at 350. Key code 42 (MIDP KEY_STAR)
     * sets it to 349, so the line advances on the next dialog frame.
     */
    private int dialogTimer;
    /**
     * Ticks spent in a practice step; at 60 without the needed action the step goes back one,
     * which shows the instruction again before returning.
     */
    private int idleTicks;
    /**
     * Ticks after step 3's moves in both directions; at 10 the step counts as passed.
     */
    private int successTicks;
    public static boolean stepPassed;
    /**
     * Pre-match host lines, one per opponent index 0 to 4.
     */
    private String hostLines[] = {
        "  女士们、先生们，大家晚上好。世乒赛大战即将开始，中国的神奇少年能否顺利晋级，我们拭目以待！", "  一个创造了世间万物的国度，究竟会给我们带来怎样的惊喜呢？大家一起期待吧！", "  哇，在我印象中俄罗斯人都是身高体壮，今天怎么来了个矮子选手？？", "  本届大赛唯一的女性选手，来自夏威夷的雷迪嘎嘎小姐，将要用她的歌喉与柔情来迎战东方少年！", "  这是冠军争夺战！！不过赛前观众反应有选手用炸弹！嘿嘿，不过只要比赛精彩，谁还在意那些事情呢？！"
    };
    /**
     * Last wrapped text lines, rebuilt on every dialog frame.
     */
    String lines[];
    /**
     * When set during a practice step, the step goes back one, the dialog shows,
     * AiOpponent.startAiServe starts a new serve, and the flag is cleared.
     */
    public static boolean skipStep;
    /**
     * Frame counter for the red border, wrapped at 200.
     */
    private int flashTick;

    /**
     * Builds all animations, both particle pools and the images needed from the start, then places
     * the player in the centre lane and starts in state 100. Load failures are swallowed, leaving
     * the affected image fields null.
     */
    public GameScene()
    {
        player = new Animation(actorImageNames, actorDataNames[0], null);
        ball = new Animation(ballImageNames, ballDataNames[0], null);
        juqi = new Animation(juqiImageNames, juqiDataNames[0], null);
        juqi1 = new Animation(juqi1ImageNames, juqiDataNames[1], null);
        scoreBoard = new Animation(scoreBoardImageNames, scoreBoardDataNames[0], null);
        flashJuQi = new Animation(flashJuQiImageNames, flashJuQiDataNames[0], null);
        // Initial camera; the serve code later recomputes cameraX from charX.
        cameraX = 48;
        cameraY = 59;
        portraitX = -210;
        stripeX = 0;
        playerScore = 0;
        scoreBoardTimer = 0;
        // Every slot is filled with a Particle up front, because update and draw call into slots
        // by index without null checks.
        lightTail = new Particle[80];
        lightHead = new Particle[20];
        start = new Image[5];
        for(int j = 0; j < lightTail.length; j++)
            lightTail[j] = new Particle();

        for(int j = 0; j < lightHead.length; j++)
            lightHead[j] = new Particle();

        // Array sizes match the loads below: 11 score digits, 4 grades, 10 result digits, 11 HUD
        // digits and 10 countdown digits. Grades and countdown digits are filled later, on demand.
        scoreNumbers = new Image[11];
        bisha = new Image[4];
        resultDigits = new Image[10];
        flagDigits = new Image[11];
        countdownDigits = new Image[10];
        // One try covers every load, so an exception stops all loads after it and leaves those
        // fields null; paint's state 99 block reloads arrowImage if it is null.
        try
        {
            hudBar = Image.createImage("/juqi/bisha.png");
            img = Image.createImage("/juqi/bisha2.png");
            for(int l = 0; l < 11; l++)
                scoreNumbers[l] = Image.createImage("/shuzi/" + l + ".png");

            maskImage = Image.createImage("/tongji/mengban.png");
            chinaFlag = Image.createImage("/guoqi/zhongguo.png");
            specialPortrait = Image.createImage("/portrait/bisha_1.png");
            specialStripe = Image.createImage("/portrait/bisha_2.png");
            start[0] = Image.createImage("/guoqi/faguo.png");
            start[1] = Image.createImage("/guoqi/hanguo.png");
            start[2] = Image.createImage("/guoqi/eluosi.png");
            start[3] = Image.createImage("/guoqi/meiguo.png");
            start[4] = Image.createImage("/guoqi/ruidian.png");
            hostPortrait = Image.createImage("/portrait/zhuchi.png");
            arrowImage = Image.createImage("/mainmenu/jiantou.png");
            confirmImage = Image.createImage("/game_queding.png");
            backLabel = Image.createImage("/game_fanhui.png");
            continueLabel = Image.createImage("/game_jixu.png");
            retryImage = Image.createImage("/game_zaizhan.png");
            for(int i = 0; i < 10; i++)
                resultDigits[i] = Image.createImage("/tongji/" + i + ".png");

            for(int i = 0; i < 11; i++)
                flagDigits[i] = Image.createImage("/guoqi/" + i + ".png");

        }
        catch(Exception exception) { }
        dialogX = 0;
        // Centre lane, index 1, at x 160 and y 330.
        charX = positions[1][0];
        charY = positions[1][1];
        lane = 1;
        active = true;
        begin = false;
        rng = new Random();
        // Idle sequence until state 100 switches to the serve pose 13.
        player.setSequence(0);
        // The scene starts in state 100 and waits for the opponent's entry (aiController.state 102)
        // before the first serve.
        state = 100;
    }

    /**
     * Draws one frame and also drives part of the game: it advances animations, launches serves on
     * hit-box frames, returns finished swings to idle, steps through the scoreboard and result
     * states and ends the intro. The blocks run in a fixed order (ball effect, player, dialog, HUD
     * and rage bars, state overlays, charge effect, per-state logic, red border), and later blocks
     * draw on top of earlier ones.
     */
    public void paint(Graphics graphics)
    {
        if(run)
        {
            // The effect is drawn before its sequence is set, so a change of swingType shows from
            // the next frame.
            ball.update();
            ball.paint(graphics, hitX - cameraX, hitY);
            switch(swingType)
            {
            case 1:
                ball.setSequence(1);
                break;

            case 2:
                ball.setSequence(0);
                break;

            default:
                ball.setSequence(1);
                break;
            }
            // Ends the effect on its last frame until launchBall or the serve sets run again.
            if(ball.frameIndex >= ball.sequence.data.length - 1)
                run = false;
        }
        player.update();
        // While TennisCanvas.sceneId is 103, which key code 7 sets in the serve, rally and
        // charging states, the player is held on frame 0.
        if(TennisCanvas.sceneId == 103)
            player.frameIndex = 0;
        player.paint(graphics, charX - cameraX, charY);
        // A visible dialog cancels any charge in progress on every frame it shows.
        if(showDialog)
        {
            charged = false;
            charge = false;
            pixelDelta = 0;
            drawDialog(graphics);
        }
        // HUD and rage bars show in matches (introDone false) and from guided step 10 on, the step
        // whose line introduces the rage bar.
        if(!TennisCanvas.introDone || tutorialStep >= 10)
        {
            drawHud(graphics);
            // rage bars
            if(rage >= 40)
            {
                // update is called only here, so the second bar's glow reuses the frame this one
                // advanced.
                flashJuQi.update();
                flashJuQi.paint(graphics, 173, 27);
                if(flashCount >= 1)
                {
                    // Each bar is five 1 px rows, each shifted one pixel right and one down from
                    // the last, which draws a slanted band 40 px wide.
                    graphics.setColor(15072829);
                    graphics.fillRect(129, 25, 40, 1);
                    graphics.setColor(15072829);
                    graphics.fillRect(130, 26, 40, 1);
                    graphics.setColor(15200000);
                    graphics.fillRect(131, 27, 40, 1);
                    graphics.setColor(15200000);
                    graphics.fillRect(132, 28, 40, 1);
                    graphics.setColor(15703296);
                    graphics.fillRect(133, 29, 40, 1);
                    flashCount++;
                    if(flashCount > 2)
                        flashCount = 0;
                } else
                {
                    graphics.setColor(16711406);
                    graphics.fillRect(129, 25, 40, 1);
                    graphics.setColor(16711406);
                    graphics.fillRect(130, 26, 40, 1);
                    graphics.setColor(16318013);
                    graphics.fillRect(131, 27, 40, 1);
                    graphics.setColor(16318013);
                    graphics.fillRect(132, 28, 40, 1);
                    graphics.setColor(16628281);
                    graphics.fillRect(133, 29, 40, 1);
                    flashCount++;
                }
            } else
            {
                // Not full: the target fill (rage) is drawn in one color set and the shown fill
                // (rageShown) over it in another, so newly gained rage shows as a band that the
                // shown fill then catches up.
                graphics.setColor(16419931);
                graphics.fillRect(129, 25, rage, 1);
                graphics.setColor(16419931);
                graphics.fillRect(130, 26, rage, 1);
                graphics.setColor(16409891);
                graphics.fillRect(131, 27, rage, 1);
                graphics.setColor(16409891);
                graphics.fillRect(132, 28, rage, 1);
                graphics.setColor(10892033);
                graphics.fillRect(133, 29, rage, 1);
                graphics.setColor(16316880);
                graphics.fillRect(129, 25, rageShown, 1);
                graphics.setColor(16316880);
                graphics.fillRect(130, 26, rageShown, 1);
                graphics.setColor(15200000);
                graphics.fillRect(131, 27, rageShown, 1);
                graphics.setColor(15200000);
                graphics.fillRect(132, 28, rageShown, 1);
                graphics.setColor(15703296);
                graphics.fillRect(133, 29, rageShown, 1);
                // rageShown rises after two frames of delay and then one per frame while it is
                // behind; catching up zeroes rageTick.
                if(rageShown < rage)
                {
                    rageTick++;
                    if(rageTick >= 2)
                        rageShown++;
                } else
                {
                    rageTick = 0;
                }
            }
            // The second bar uses the same drawing offset 24 px right and 6 px down; flashCount is
            // only read here, never advanced.
            if(rageExtra >= 40)
            {
                flashJuQi.paint(graphics, 198, 33);
                if(flashCount >= 1)
                {
                    graphics.setColor(15072829);
                    graphics.fillRect(153, 31, 40, 1);
                    graphics.setColor(15072829);
                    graphics.fillRect(154, 32, 40, 1);
                    graphics.setColor(15200000);
                    graphics.fillRect(155, 33, 40, 1);
                    graphics.setColor(15200000);
                    graphics.fillRect(156, 34, 40, 1);
                    graphics.setColor(15703296);
                    graphics.fillRect(157, 35, 40, 1);
                } else
                {
                    graphics.setColor(16711406);
                    graphics.fillRect(153, 31, 40, 1);
                    graphics.setColor(16711406);
                    graphics.fillRect(154, 32, 40, 1);
                    graphics.setColor(16318013);
                    graphics.fillRect(155, 33, 40, 1);
                    graphics.setColor(16318013);
                    graphics.fillRect(156, 34, 40, 1);
                    graphics.setColor(16628281);
                    graphics.fillRect(157, 35, 40, 1);
                }
            } else
            {
                graphics.setColor(16419931);
                graphics.fillRect(153, 31, rageExtra, 1);
                graphics.setColor(16419931);
                graphics.fillRect(154, 32, rageExtra, 1);
                graphics.setColor(16409891);
                graphics.fillRect(155, 33, rageExtra, 1);
                graphics.setColor(16409891);
                graphics.fillRect(156, 34, rageExtra, 1);
                graphics.setColor(10892033);
                graphics.fillRect(157, 35, rageExtra, 1);
                graphics.setColor(16316880);
                // This bar's shown fill is rageShown - 40; while that is zero or negative, MIDP's
                // fillRect draws nothing.
                graphics.fillRect(153, 31, rageShown - 40, 1);
                graphics.setColor(16316880);
                graphics.fillRect(154, 32, rageShown - 40, 1);
                graphics.setColor(15200000);
                graphics.fillRect(155, 33, rageShown - 40, 1);
                graphics.setColor(15200000);
                graphics.fillRect(156, 34, rageShown - 40, 1);
                graphics.setColor(15703296);
                graphics.fillRect(157, 35, rageShown - 40, 1);
                // Both bars read and advance the same rageShown and rageTick.
                if(rageShown - 40 < rageExtra)
                {
                    rageTick++;
                    if(rageTick >= 2)
                        rageShown++;
                } else
                {
                    rageTick = 0;
                }
            }
        }
        // Intro particles. After 100 effect ticks, counted in update, the intro ends: the dialog
        // starts off-screen at -280, the opponent sprite switches to sequence 1 with
        // AiOpponent.state 102, introDone becomes true, music starts if enabled, and state moves
        // to 98, whose block further down already runs in this frame.
        if(state == 97)
        {
            for(int i = 0; i < lightTail.length; i++)
                lightTail[i].draw(graphics);

            for(int i = 0; i < lightHead.length; i++)
                lightHead[i].draw(graphics);

            if(effectTicks >= 100)
            {
                spawnTicks = 0;
                effectTicks = 0;
                dialogX = -280;
                AiOpponent.currentSprite.setSequence(1);
                AiOpponent.currentSprite.resetFrame();
                AiOpponent.state = 102;
                showDialog = true;
                TennisCanvas.introDone = true;
                if(TennisCanvas.musicOn)
                    TennisCanvas.bgmBeach.play(false);
                state = 98;
            }
        }
        // Cut-in and result screens draw over the court for states 109, 107 and 108.
        if(state == 109)
            drawPortrait(graphics);
        if(state == 107)
            drawWinScreen(graphics);
        if(state == 108)
            drawLoseScreen(graphics);
        // Continue screen. The player is put back in the centre lane each frame, and exceptions
        // from drawFailScreen, which may change scene, are ignored.
        if(state == 110)
        {
            lane = 1;
            charX = positions[lane][0];
            try
            {
                drawFailScreen(graphics);
            }
            catch(Exception ignored) { }
        }
        // The charge effect is placed at the player's current anchor box, so it follows the
        // animation frame.
        if(chargeEffect)
            if(chargeLevel >= 40)
            {
                juqi.update();
                juqi.paint(graphics, (charX + player.frameGroup.anchorBox.x) - cameraX, charY + player.frameGroup.anchorBox.y);
            } else
            if(chargeLevel >= 20 && chargeLevel < 40)
            {
                juqi1.update();
                juqi1.setSequence(0);
                juqi1.paint(graphics, (charX + player.frameGroup.anchorBox.x) - cameraX, charY + player.frameGroup.anchorBox.y);
            } else
            {
                juqi1.update();
                juqi1.setSequence(1);
                juqi1.paint(graphics, (charX + player.frameGroup.anchorBox.x) - cameraX, charY + player.frameGroup.anchorBox.y);
            }
        // Guided-step animation handling; step 5 also launches the practice serve.
        if(state == 98)
            switch(tutorialStep)
            {
            case 5:
                // The serve fires once, guarded by served: the ball starts at the hit box, aims at
                // trackPositions[5] and launches with fixed power 12, arc 15 and speed 12 instead
                // of a calcPower value.
                if(!served && player.frameGroup.hasHitBox)
                {
                    stepPassed = true;
                    TennisCanvas.instance.ballManager.phase = 1;
                    TennisCanvas.instance.ballManager.forward = true;
                    hitX = TennisCanvas.instance.ballManager.ballX = charX + player.frameGroup.hitBox.x;
                    hitY = TennisCanvas.instance.ballManager.ballY = charY + player.frameGroup.hitBox.y;
                    System.out.println("hit_x==>" + hitX + "  hit_y==>" + hitY);
                    hitPoint = 5;
                    destX = MathUtil.trackPositions[hitPoint][0];
                    destY = MathUtil.trackPositions[hitPoint][1];
                    System.out.println("dest_x==>" + destX + "  dest_y==>" + destY);
                    arcHeight = 15;
                    ballSpeed = 12;
                    // Both y values are negated so angleBetween works in y-up coordinates, while
                    // screen y grows downward.
                    hitAngle = ShotController.angleBetween(destX, -destY, hitX, -hitY);
                    served = true;
                    TennisCanvas.instance.ballManager.launch(12, arcHeight, hitAngle, hitX, hitY, ballSpeed);
                }
                // Swing sequences 3, 6, 9 and 12, which playSwing enters, return to idle 0 on
                // their last frame.
                if((player.sequenceIndex == 3 || player.sequenceIndex == 6 || player.sequenceIndex == 9 || player.sequenceIndex == 12) && player.frameIndex >= player.sequence.data.length - 1)
                {
                    player.setSequence(0);
                    player.resetFrame();
                }
                // The serve sequence 14 ends: back to idle with the charge cleared.
                if(player.sequenceIndex == 14 && player.frameIndex >= player.sequence.data.length - 1)
                {
                    player.setSequence(0);
                    player.resetFrame();
                    chargeLevel = 0;
                    charge = false;
                    pixelDelta = 0;
                }
                break;

            case 7:
            case 11:
                // Also returns 26 and 29, the playSwing targets of 24 and 27, and 25 and 28 to
                // idle when they finish.
                if((player.sequenceIndex == 14 || player.sequenceIndex == 3 || player.sequenceIndex == 6 || player.sequenceIndex == 9 || player.sequenceIndex == 12 || player.sequenceIndex == 25 || player.sequenceIndex == 26 || player.sequenceIndex == 28 || player.sequenceIndex == 29) && player.frameIndex >= player.sequence.data.length - 1)
                {
                    player.setSequence(0);
                    player.resetFrame();
                }
                break;

            case 9:
                // While charged, the charge grows 5 per frame, so within eight frames it passes 40
                // and a practice return takes chooseHitPoint's full-charge branch.
                if(charged)
                    chargeLevel += 5;
                // When the swing ends, the charge and effect are cleared for the next try.
                if((player.sequenceIndex == 3 || player.sequenceIndex == 6 || player.sequenceIndex == 9 || player.sequenceIndex == 12) && player.frameIndex >= player.sequence.data.length - 1)
                {
                    chargeEffect = false;
                    chargeLevel = 0;
                    charge = false;
                    pixelDelta = 0;
                    player.setSequence(0);
                    player.resetFrame();
                }
                break;

            default:
                break;
            }
        // Match serve: once the serve animation shows a hit box, the ball launches from that box
        // toward trackPositions[5] with arc and speed by lane (for that target lane 0 gives 40 and
        // 18, lanes 1 and 2 give 60 and 18), power from calcPower, and the ball effect starts.
        if(state == 99)
        {
            if(player.frameGroup.hasHitBox)
            {
                TennisCanvas.instance.ballManager.phase = 2;
                TennisCanvas.instance.ballManager.forward = true;
                hitX = TennisCanvas.instance.ballManager.ballX = charX + player.frameGroup.hitBox.x;
                hitY = TennisCanvas.instance.ballManager.ballY = charY + player.frameGroup.hitBox.y;
                hitPoint = 5;
                destX = MathUtil.trackPositions[hitPoint][0];
                destY = MathUtil.trackPositions[hitPoint][1];
                switch(lane)
                {
                case 0:
                    switch(hitPoint)
                    {
                    case 2:
                        arcHeight = 40;
                        ballSpeed = 15;
                        break;

                    case 5:
                        arcHeight = 40;
                        ballSpeed = 18;
                        break;

                    default:
                        arcHeight = 60;
                        ballSpeed = 18;
                        break;
                    }
                    break;

                case 1:
                    switch(hitPoint)
                    {
                    case 2:
                        arcHeight = 60;
                        ballSpeed = 18;
                        break;

                    case 5:
                        arcHeight = 60;
                        ballSpeed = 18;
                        break;

                    default:
                        arcHeight = 40;
                        ballSpeed = 18;
                        break;
                    }
                    break;

                case 2:
                    switch(hitPoint)
                    {
                    case 2:
                        arcHeight = 80;
                        ballSpeed = 18;
                        break;

                    case 5:
                        arcHeight = 60;
                        ballSpeed = 18;
                        break;

                    default:
                        arcHeight = 40;
                        ballSpeed = 15;
                        break;
                    }
                    break;

                default:
                    break;
                }
                hitAngle = ShotController.angleBetween(destX, -destY, hitX, -hitY);
                calcPower(hitAngle);
                // These ball-manager and opponent flags are cleared before the launch call.
                TennisCanvas.instance.ballManager.useGaosuFrames = false;
                TennisCanvas.instance.ballManager.hitting = false;
                TennisCanvas.instance.aiController.counterShot = false;
                TennisCanvas.instance.ballManager.launch(hitPower, arcHeight, hitAngle, hitX, hitY, ballSpeed);
                run = true;
            }
            // The end of the serve swing hands play to the rally state 102 with the charge
            // cleared.
            if(player.sequenceIndex == 14 && player.frameIndex >= player.sequence.data.length - 1)
            {
                player.setSequence(0);
                player.resetFrame();
                chargeLevel = 0;
                charge = false;
                pixelDelta = 0;
                state = 102;
            }
            // arrowImage is reloaded here if null, covering a failed load in the constructor;
            // states 102, 103 and 105 draw it without that check.
            if(!showDialog)
                if(arrowImage != null)
                    graphics.drawImage(arrowImage, 230, 310, Graphics.HCENTER | Graphics.VCENTER);
                else
                    try
                    {
                        arrowImage = Image.createImage("/mainmenu/jiantou.png");
                    }
                    catch(IOException ioexception)
                    {
                        ioexception.printStackTrace();
                    }
        }
        // Rally: finished swing sequences return to idle 0.
        if(state == 102)
        {
            if(!showDialog)
                graphics.drawImage(arrowImage, 230, 310, Graphics.HCENTER | Graphics.VCENTER);
            if((player.sequenceIndex == 14 || player.sequenceIndex == 3 || player.sequenceIndex == 6 || player.sequenceIndex == 9 || player.sequenceIndex == 12 || player.sequenceIndex == 25 || player.sequenceIndex == 26 || player.sequenceIndex == 28 || player.sequenceIndex == 29) && player.frameIndex >= player.sequence.data.length - 1)
            {
                player.setSequence(0);
                player.resetFrame();
            }
        }
        // Charging state: once a swing ends, the charge and effect are cleared and play returns to
        // 102.
        if(state == 103)
        {
            if(!showDialog)
                graphics.drawImage(arrowImage, 230, 310, Graphics.HCENTER | Graphics.VCENTER);
            if((player.sequenceIndex == 3 || player.sequenceIndex == 6 || player.sequenceIndex == 9 || player.sequenceIndex == 12 || player.sequenceIndex == 25 || player.sequenceIndex == 26 || player.sequenceIndex == 28 || player.sequenceIndex == 29) && player.frameIndex >= player.sequence.data.length - 1)
            {
                chargeEffect = false;
                chargeLevel = 0;
                charge = false;
                pixelDelta = 0;
                player.setSequence(0);
                player.resetFrame();
                state = 102;
            }
        }
        // Scoreboard after a point; chargeEffect is cleared so the effect does not stay on screen.
        if(state == 106 || state == 105)
        {
            scoreBoard.update();
            scoreBoard.paint(graphics, 110, 193);
            chargeEffect = false;
            // Sequence 1 plays once, then the hold sequence 0 shows the scores.
            if(scoreBoard.sequenceIndex == 1 && scoreBoard.frameIndex >= scoreBoard.sequence.data.length - 1)
            {
                scoreBoard.setSequence(0);
                scoreBoard.resetFrame();
            }
            if(scoreBoard.sequenceIndex == 0)
            {
                drawScoreHud(graphics);
                // scoreBoardTimer is counted in update; 15 ticks of hold start the outro sequence
                // 2.
                if(scoreBoardTimer >= 15)
                {
                    scoreBoard.setSequence(2);
                    scoreBoard.resetFrame();
                    scoreBoardTimer = 0;
                }
            }
            // After the outro the point is settled. playerScore is checked before the opponent's
            // score; whichever reaches 7 sets end poses, fills the bonuses through calcScore and
            // goes to the win screen 107 or the lose screen 108. Otherwise the next point is set
            // up from ballManager.shots.
            if(scoreBoard.sequenceIndex == 2 && scoreBoard.frameIndex >= scoreBoard.sequence.data.length - 1)
            {
                TennisCanvas.instance.ballManager.scored = false;
                if(playerScore >= 7)
                {
                    AiOpponent.currentSprite.setSequence(10);
                    AiOpponent.state = 102;
                    player.setSequence(17);
                    player.resetFrame();
                    TennisCanvas.instance.ballManager.ballY = 300;
                    chargeLevel = 0;
                    calcScore();
                    resultTicks = 0;
                    TennisCanvas.instance.ballManager.shots = 0;
                    state = 107;
                } else
                if(AiOpponent.score >= 7)
                {
                    AiOpponent.currentSprite.setSequence(11);
                    AiOpponent.state = 102;
                    player.setSequence(18);
                    player.resetFrame();
                    TennisCanvas.instance.ballManager.ballY = 300;
                    chargeLevel = 0;
                    calcScore();
                    resultTicks = 0;
                    TennisCanvas.instance.ballManager.shots = 0;
                    state = 108;
                } else
                {
                    // the serve alternates every two points
                    switch(TennisCanvas.instance.ballManager.shots)
                    {
                    // Points counted by ballManager.shots: 0 and 1 give the player the serve, 2
                    // and 3 the opponent, and so on in pairs up to 15; from 16 on the default case
                    // gives the player the serve. For example shots 6 leads to an opponent serve
                    // in state 102.
                    case 0:
                    case 1:
                    case 4:
                    case 5:
                    case 8:
                    case 9:
                    case 12:
                    case 13:
                        // Player serve: the opponent is reset, the player takes serve pose 13 in
                        // the centre lane, the ball is parked off-screen with its flags cleared,
                        // and state 99 waits for the serve key.
                        AiOpponent.rollResult = -100;
                        AiOpponent.currentSprite.setSequence(1);
                        AiOpponent.state = 102;
                        player.setSequence(13);
                        player.resetFrame();
                        chargeLevel = 0;
                        TennisCanvas.instance.ballManager.ballX = -10;
                        TennisCanvas.instance.ballManager.ballY = -20;
                        showDialog = false;
                        lane = 1;
                        charX = positions[lane][0];
                        TennisCanvas.instance.ballManager.hasHit = false;
                        TennisCanvas.instance.ballManager.hasLanded = false;
                        // An effect layer left on sequence 2 is reset to 0 for the new point.
                        if(TennisCanvas.instance.effectLayer.sprite.sequenceIndex == 2)
                        {
                            TennisCanvas.instance.effectLayer.sprite.setSequence(0);
                            TennisCanvas.instance.effectLayer.sprite.resetFrame();
                        }
                        state = 99;
                        break;

                    case 2:
                    case 3:
                    case 6:
                    case 7:
                    case 10:
                    case 11:
                    case 14:
                    case 15:
                        // Opponent serve: AiOpponent.startAiServe begins it, and the player waits
                        // idle in the centre lane in state 102.
                        System.out.println("AI发球========================================");
                        AiOpponent.rollResult = -100;
                        AiOpponent.startAiServe();
                        player.setSequence(0);
                        player.resetFrame();
                        chargeLevel = 0;
                        state = 102;
                        TennisCanvas.instance.ballManager.ballX = -10;
                        TennisCanvas.instance.ballManager.ballY = -20;
                        showDialog = false;
                        lane = 1;
                        charX = positions[lane][0];
                        TennisCanvas.instance.ballManager.hasHit = false;
                        TennisCanvas.instance.ballManager.hasLanded = false;
                        if(TennisCanvas.instance.effectLayer.sprite.sequenceIndex == 2)
                        {
                            TennisCanvas.instance.effectLayer.sprite.setSequence(0);
                            TennisCanvas.instance.effectLayer.sprite.resetFrame();
                        }
                        break;

                    default:
                        AiOpponent.rollResult = -100;
                        AiOpponent.currentSprite.setSequence(1);
                        AiOpponent.state = 102;
                        player.setSequence(13);
                        player.resetFrame();
                        chargeLevel = 0;
                        TennisCanvas.instance.ballManager.ballX = -10;
                        TennisCanvas.instance.ballManager.ballY = -20;
                        showDialog = false;
                        lane = 1;
                        charX = positions[lane][0];
                        TennisCanvas.instance.ballManager.hasHit = false;
                        TennisCanvas.instance.ballManager.hasLanded = false;
                        if(TennisCanvas.instance.effectLayer.sprite.sequenceIndex == 2)
                        {
                            TennisCanvas.instance.effectLayer.sprite.setSequence(0);
                            TennisCanvas.instance.effectLayer.sprite.resetFrame();
                        }
                        state = 99;
                        break;
                    }
                    player.loopsLeft = -1;
                    AiOpponent.currentSprite.loopsLeft = -1;
                }
            }
            if(!showDialog)
                graphics.drawImage(arrowImage, 230, 310, Graphics.HCENTER | Graphics.VCENTER);
        }
        try
        {
            // While ballManager.hitting is set a red double border flashes: flashTick cycles 0 to
            // 199 and the border draws when flashTick % 4 is 2 or 3, two frames on and two off.
            if(TennisCanvas.instance.ballManager.hitting)
            {
                graphics.setColor(16711680);
                flashTick++;
                if(flashTick >= 200)
                    flashTick = 0;
                if(flashTick % 4 > 1)
                {
                    graphics.drawRect(0, 0, TennisCanvas.screenWidth, TennisCanvas.screenHeight);
                    graphics.drawRect(1, 1, TennisCanvas.screenWidth - 2, TennisCanvas.screenHeight - 2);
                }
            }
        }
        catch(Exception ignored) { }
    }

    /**
     * Per-tick logic for the current state: particle spawning, guided-step checks, player movement
     * toward the lane, charge timing and contact tests. Contact branches call checkHit and then
     * launchBall, so a return leaves on the tick the ball first overlaps the hit box.
     */
    public void update()
    {
        switch(state)
        {
        // Intro: camera pan and particle spawning.
        case 97:
            if(spawnTicks > 20 && introCameraX < 48)
            {
                introCameraX++;
                cameraX = introCameraX;
            }
            spawnTicks++;
            effectTicks++;
            // effectTicks % 1 is always 0, so a tail particle is tried every tick while tailIndex < 40.
            if(effectTicks % 1 == 0 && tailIndex < 40)
            {
                // % 3 of a possibly negative int followed by Math.abs gives 0 to 2; the same
                // pattern gives x from 0 to 239.
                int type = Math.abs(rng.nextInt() % 3);
                int x = Math.abs(rng.nextInt() % 240);
                // An occupied slot is skipped, but the index still moves on.
                if(!lightTail[tailIndex].active)
                    lightTail[tailIndex].spawn(type, x, -20, 5);
                tailIndex++;
                // Slots wrap around only until effectTicks 80. After that tailIndex stays at 40 and no more
                // particles spawn before the intro ends at 100.
                if(tailIndex >= 40 && effectTicks < 80)
                    tailIndex = 0;
            }
            // A head particle is tried every 8th tick, with types 3 to 5.
            if(spawnTicks % 8 == 0 && headIndex < 10)
            {
                int type = Math.abs(rng.nextInt() % 3);
                int x = Math.abs(rng.nextInt() % 240);
                if(!lightHead[headIndex].active)
                    lightHead[headIndex].spawn(type + 3, x, -20, 15);
                headIndex++;
                if(headIndex >= 10 && effectTicks < 80)
                    headIndex = 0;
            }
            // Only active particles move; inactive slots wait for reuse.
            for(int l = 0; l < lightTail.length; l++)
                if(lightTail[l].active)
                    lightTail[l].update();

            for(int i = 0; i < lightHead.length; i++)
                if(lightHead[i].active)
                    lightHead[i].update();

            break;

        case 98:
            switch(tutorialStep)
            {
            // Step 3, moving left and right. 60 ticks with no move in either direction send the
            // step back one to replay the instruction; once both directions are done, 10 more
            // ticks pass the step and show its dialog.
            case 3:
                if(!movedLeft && !movedRight)
                    idleTicks++;
                if(idleTicks >= 60)
                {
                    tutorialStep--;
                    showDialog = true;
                    idleTicks = 0;
                }
                if(movedLeft && movedRight)
                {
                    successTicks++;
                    if(successTicks >= 10)
                    {
                        successTicks = 0;
                        idleTicks = 0;
                        stepPassed = true;
                        showDialog = true;
                    }
                }
                // Moves toward the lane 20 px a tick, snapping on arrival. From lane 0 to lane 1
                // (52 to 160): 72, 92, 112, 132, 152, then 172 is clamped to 160, six ticks in
                // all.
                if(charX > positions[lane][0])
                {
                    player.setSequence(15);
                    player.resetFrame();
                    charX -= 20;
                    if(charX <= positions[lane][0])
                    {
                        charX = positions[lane][0];
                        player.setSequence(13);
                        player.resetFrame();
                    }
                }
                if(charX < positions[lane][0])
                {
                    player.setSequence(15);
                    charX += 20;
                    if(charX >= positions[lane][0])
                    {
                        charX = positions[lane][0];
                        player.setSequence(13);
                    }
                }
                // The camera follows the player, clamped to 0 to 96: charX 52 gives 0, 160 gives
                // 40 and 256 gives 96.
                cameraX = charX - 120;
                if(cameraX < 0)
                    cameraX = 0;
                if(cameraX >= 96)
                    cameraX = 96;
                charY = positions[lane][1] - 15;
                break;

            // Step 5, serve and return. 60 ticks without serving send the step back one. The step
            // passes once the player has served and returned and AiOpponent.isHitByBall() is true
            // with ballY at 155 or less.
            case 5:
                idleTicks++;
                if(idleTicks >= 60 && !served)
                {
                    tutorialStep--;
                    showDialog = true;
                    idleTicks = 0;
                }
                if(served && skipStep)
                {
                    tutorialStep--;
                    showDialog = true;
                    idleTicks = 0;
                    AiOpponent.startAiServe();
                    skipStep = false;
                }
                // Contact is tested only while ballManager.phase is 3; begin decides whether the
                // swing animation starts at contact.
                if(TennisCanvas.instance.ballManager.phase == 3)
                {
                    if(begin)
                    {
                        if(checkHit())
                        {
                            playSwing();
                            returnedServe = true;
                            launchBall();
                        }
                    } else
                    if(checkHit())
                    {
                        returnedServe = true;
                        launchBall();
                    }
                }
                if(served && returnedServe && AiOpponent.isHitByBall() && TennisCanvas.instance.ballManager.ballY <= 155)
                {
                    successTicks = 0;
                    idleTicks = 0;
                    stepPassed = false;
                    showDialog = true;
                }
                break;

            // Step 7, directional attack. idleTicks grows every tick, so the player has 60 ticks
            // from the last reset to land an attack.
            case 7:
                idleTicks++;
                if(idleTicks >= 60)
                {
                    tutorialStep--;
                    showDialog = true;
                    idleTicks = 0;
                }
                if(skipStep)
                {
                    tutorialStep--;
                    showDialog = true;
                    idleTicks = 0;
                    AiOpponent.startAiServe();
                    skipStep = false;
                }
                if(attacked && AiOpponent.isHitByBall() && TennisCanvas.instance.ballManager.ballY <= 155)
                {
                    successTicks = 0;
                    idleTicks = 0;
                    stepPassed = false;
                    showDialog = true;
                }
                if(TennisCanvas.instance.ballManager.phase == 3)
                {
                    if(begin)
                    {
                        if(checkHit())
                        {
                            playSwing();
                            attacked = true;
                            launchBall();
                        }
                    } else
                    if(checkHit())
                    {
                        attacked = true;
                        launchBall();
                    }
                }
                break;

            // Step 9, charged return: holding a swing key for 7 ticks sets charged, begin and the
            // charge effect.
            case 9:
                if(charge)
                {
                    pixelDelta++;
                    if(pixelDelta >= 7)
                    {
                        begin = true;
                        charged = true;
                        pixelDelta = 0;
                        chargeEffect = true;
                    }
                }
                idleTicks++;
                if(idleTicks >= 60 && !charged)
                {
                    tutorialStep--;
                    showDialog = true;
                    idleTicks = 0;
                }
                if(skipStep)
                {
                    tutorialStep--;
                    showDialog = true;
                    idleTicks = 0;
                    AiOpponent.startAiServe();
                    skipStep = false;
                }
                // Once charged, success is the opponent being hit with ballY at 155 or less; a
                // contact with begin set plays the swing and launches.
                if(charged)
                {
                    if(AiOpponent.isHitByBall() && TennisCanvas.instance.ballManager.ballY <= 155)
                    {
                        begin = false;
                        successTicks = 0;
                        idleTicks = 0;
                        stepPassed = false;
                        showDialog = true;
                    }
                    if(begin && checkHit())
                    {
                        playSwing();
                        launchBall();
                    }
                }
                break;

            // Step 11, special. A failure resets all rage and the special flag before stepping
            // back, and drawDialog refills both bars when step 11 is entered again. Success moves
            // straight to step 12, the closing line.
            case 11:
                idleTicks++;
                if(idleTicks >= 60 && !TennisCanvas.instance.ballManager.hasHit)
                {
                    tutorialStep--;
                    specialUsed = false;
                    TennisCanvas.instance.ballManager.hasHit = false;
                    rageShown = 0;
                    rageExtra = 0;
                    rage = 0;
                    player.setSequence(0);
                    showDialog = true;
                    idleTicks = 0;
                }
                if(skipStep)
                {
                    tutorialStep--;
                    specialUsed = false;
                    TennisCanvas.instance.ballManager.hasHit = false;
                    rageShown = 0;
                    rageExtra = 0;
                    rage = 0;
                    player.setSequence(0);
                    showDialog = true;
                    idleTicks = 0;
                    AiOpponent.startAiServe();
                    skipStep = false;
                }
                if(specialUsed && specialDone)
                {
                    successTicks = 0;
                    idleTicks = 0;
                    stepPassed = false;
                    tutorialStep++;
                    showDialog = true;
                }
                // Incoming shot: lane and swing come from AiOpponent.shotIndex with chargeLevel
                // 50, so the return takes chooseHitPoint's full-charge branch.
                if(TennisCanvas.instance.ballManager.hasHit && !TennisCanvas.instance.ballManager.forward)
                    switch(AiOpponent.shotIndex)
                    {
                    case 0:
                        lane = 0;
                        swingType = 2;
                        chargeLevel = 50;
                        arcHeight = 60;
                        ballSpeed = 28;
                        TennisCanvas.instance.ballManager.useAlternateFrames = false;
                        break;

                    case 1:
                        lane = 1;
                        swingType = 2;
                        chargeLevel = 50;
                        arcHeight = 80;
                        ballSpeed = 24;
                        break;

                    case 2:
                        lane = 1;
                        swingType = 1;
                        chargeLevel = 50;
                        arcHeight = 80;
                        ballSpeed = 24;
                        TennisCanvas.instance.ballManager.useAlternateFrames = false;
                        break;

                    case 3:
                        lane = 2;
                        swingType = 1;
                        chargeLevel = 50;
                        arcHeight = 80;
                        ballSpeed = 28;
                        TennisCanvas.instance.ballManager.useAlternateFrames = false;
                        break;

                    default:
                        break;
                    }
                // Runs toward the lane 20 px a tick while neither ballManager.hasLanded nor hasHit
                // is set and 80 px otherwise, so lane 0 to 1 at the fast rate takes two ticks
                // (132, then 212 clamped to 160).
                if(charX > positions[lane][0])
                {
                    player.setSequence(20);
                    player.resetFrame();
                    if(!TennisCanvas.instance.ballManager.hasLanded && !TennisCanvas.instance.ballManager.hasHit)
                        charX -= 20;
                    else
                        charX -= 80;
                    if(charX <= positions[lane][0])
                    {
                        charX = positions[lane][0];
                        // On arrival with an incoming ball and the player idle or running, a pose
                        // is chosen: 27 for shotIndex 0 or 1, 24 for 2 or 3, with begin set so
                        // contact plays the swing.
                        if(TennisCanvas.instance.ballManager.hasHit && !TennisCanvas.instance.ballManager.forward)
                        {
                            if(player.sequenceIndex == 0 || player.sequenceIndex == 20 || player.sequenceIndex == 21)
                            {
                                begin = true;
                                switch(AiOpponent.shotIndex)
                                {
                                case 0:
                                    player.setSequence(27);
                                    break;

                                case 1:
                                    player.setSequence(27);
                                    break;

                                case 2:
                                    player.setSequence(24);
                                    break;

                                case 3:
                                    player.setSequence(24);
                                    break;

                                default:
                                    break;
                                }
                            }
                        } else
                        {
                            player.setSequence(0);
                        }
                        player.resetFrame();
                    }
                } else
                if(charX < positions[lane][0])
                {
                    player.setSequence(21);
                    if(!TennisCanvas.instance.ballManager.hasLanded && !TennisCanvas.instance.ballManager.hasHit)
                        charX += 20;
                    else
                        charX += 80;
                    if(charX >= positions[lane][0])
                    {
                        charX = positions[lane][0];
                        if(TennisCanvas.instance.ballManager.hasHit && !TennisCanvas.instance.ballManager.forward)
                        {
                            if(player.sequenceIndex == 0 || player.sequenceIndex == 20 || player.sequenceIndex == 21)
                            {
                                begin = true;
                                switch(AiOpponent.shotIndex)
                                {
                                case 0:
                                    player.setSequence(27);
                                    break;

                                case 1:
                                    player.setSequence(27);
                                    break;

                                case 2:
                                    player.setSequence(24);
                                    break;

                                case 3:
                                    player.setSequence(24);
                                    break;

                                default:
                                    break;
                                }
                            }
                        } else
                        {
                            player.setSequence(0);
                        }
                        player.resetFrame();
                    }
                } else
                if((TennisCanvas.instance.ballManager.hasLanded || TennisCanvas.instance.ballManager.hasHit) && player.sequenceIndex == 0 && !TennisCanvas.instance.ballManager.forward)
                {
                    // Already in the lane: the same pose is chosen once the ball has landed or
                    // been hit, provided the player is idle.
                    begin = true;
                    switch(AiOpponent.shotIndex)
                    {
                    case 0:
                        player.setSequence(27);
                        break;

                    case 1:
                        player.setSequence(27);
                        break;

                    case 2:
                        player.setSequence(24);
                        break;

                    case 3:
                        player.setSequence(24);
                        break;

                    default:
                        break;
                    }
                }
                // The rally y is the lane y, without the serve offset.
                charY = positions[lane][1];
                if(TennisCanvas.instance.ballManager.phase == 3)
                    if(begin)
                    {
                        if(checkHit())
                        {
                            playSwing();
                            launchBall();
                        }
                    } else
                    if(checkHit())
                        launchBall();
                break;

            default:
                break;
            }
            break;

        // Player serve preparation: the opponent sprite is pinned at (168,145) and the player
        // moves between lanes as in step 3.
        case 99:
            AiOpponent.spriteX = 168;
            AiOpponent.spriteY = 145;
            if(charX > positions[lane][0])
            {
                player.setSequence(15);
                player.resetFrame();
                charX -= 20;
                if(charX <= positions[lane][0])
                {
                    charX = positions[lane][0];
                    player.setSequence(13);
                    player.resetFrame();
                }
            }
            if(charX < positions[lane][0])
            {
                player.setSequence(15);
                charX += 20;
                if(charX >= positions[lane][0])
                {
                    charX = positions[lane][0];
                    player.setSequence(13);
                }
            }
            cameraX = charX - 120;
            if(cameraX < 0)
                cameraX = 0;
            if(cameraX >= 96)
                cameraX = 96;
            charY = positions[lane][1] - 15;
            break;

        // Waits until AiOpponent.state reaches 102, then sets the serve pose, parks the ball
        // off-screen at (-10,-20) with its flags cleared and enters the serve state 99.
        case 100:
            if(AiOpponent.state == 102)
            {
                // The match's specials and serve rotation start from zero here; this object and the
                // ball outlive a match left from the pause menu.
                specialCount = 0;
                TennisCanvas.instance.ballManager.shots = 0;
                player.setSequence(13);
                player.resetFrame();
                TennisCanvas.instance.ballManager.ballY = 300;
                TennisCanvas.instance.ballManager.ballX = -10;
                TennisCanvas.instance.ballManager.ballY = -20;
                TennisCanvas.instance.ballManager.hasHit = false;
                TennisCanvas.instance.ballManager.hasLanded = false;
                state = 99;
            }
            break;

        // Rally tick. chargeEffect is cleared first and set again only if a charge completes in
        // this tick.
        case 102:
            chargeEffect = false;
            // Incoming shot: lane, swing, arc and speed follow shotIndex with chargeLevel 30, so a
            // return made without charging uses the medium tier, and two presses in state 103 lift
            // it to the full 40.
            if((TennisCanvas.instance.ballManager.hasLanded || TennisCanvas.instance.ballManager.hasHit) && !TennisCanvas.instance.ballManager.forward)
                switch(AiOpponent.shotIndex)
                {
                case 0:
                    lane = 0;
                    swingType = 2;
                    chargeLevel = 30;
                    arcHeight = 60;
                    ballSpeed = 28;
                    TennisCanvas.instance.ballManager.useAlternateFrames = false;
                    break;

                case 1:
                    lane = 1;
                    swingType = 2;
                    chargeLevel = 30;
                    arcHeight = 80;
                    ballSpeed = 24;
                    break;

                case 2:
                    lane = 1;
                    swingType = 1;
                    chargeLevel = 30;
                    arcHeight = 80;
                    ballSpeed = 24;
                    TennisCanvas.instance.ballManager.useAlternateFrames = false;
                    break;

                case 3:
                    lane = 2;
                    swingType = 1;
                    chargeLevel = 30;
                    arcHeight = 80;
                    ballSpeed = 28;
                    TennisCanvas.instance.ballManager.useAlternateFrames = false;
                    break;

                default:
                    break;
                }
            // Holding a swing key for 4 ticks enters the charging state 103 with the effect on.
            if(charge)
            {
                pixelDelta++;
                if(pixelDelta >= 4)
                {
                    pixelDelta = 0;
                    state = 103;
                    chargeEffect = true;
                }
            }
            if(charX > positions[lane][0])
            {
                player.setSequence(20);
                player.resetFrame();
                if(!TennisCanvas.instance.ballManager.hasLanded && !TennisCanvas.instance.ballManager.hasHit)
                    charX -= 20;
                else
                    charX -= 80;
                if(charX <= positions[lane][0])
                {
                    charX = positions[lane][0];
                    // If neither flag is set, or the ball is going forward, arrival ends in idle
                    // 0; otherwise the pose is chosen from shotIndex as in step 11.
                    if(!TennisCanvas.instance.ballManager.hasLanded && !TennisCanvas.instance.ballManager.hasHit || TennisCanvas.instance.ballManager.forward)
                        player.setSequence(0);
                    else
                    if(player.sequenceIndex == 0 || player.sequenceIndex == 20 || player.sequenceIndex == 21)
                    {
                        begin = true;
                        switch(AiOpponent.shotIndex)
                        {
                        case 0:
                            player.setSequence(27);
                            break;

                        case 1:
                            player.setSequence(27);
                            break;

                        case 2:
                            player.setSequence(24);
                            break;

                        case 3:
                            player.setSequence(24);
                            break;

                        default:
                            break;
                        }
                    }
                    player.resetFrame();
                }
            } else
            if(charX < positions[lane][0])
            {
                player.setSequence(21);
                if(!TennisCanvas.instance.ballManager.hasLanded && !TennisCanvas.instance.ballManager.hasHit)
                    charX += 20;
                else
                    charX += 80;
                if(charX >= positions[lane][0])
                {
                    charX = positions[lane][0];
                    if(!TennisCanvas.instance.ballManager.hasLanded && !TennisCanvas.instance.ballManager.hasHit || TennisCanvas.instance.ballManager.forward)
                        player.setSequence(0);
                    else
                    if(player.sequenceIndex == 0 || player.sequenceIndex == 20 || player.sequenceIndex == 21)
                    {
                        begin = true;
                        switch(AiOpponent.shotIndex)
                        {
                        case 0:
                            player.setSequence(27);
                            break;

                        case 1:
                            player.setSequence(27);
                            break;

                        case 2:
                            player.setSequence(24);
                            break;

                        case 3:
                            player.setSequence(24);
                            break;

                        default:
                            break;
                        }
                    }
                    player.resetFrame();
                }
            } else
            if((TennisCanvas.instance.ballManager.hasLanded || TennisCanvas.instance.ballManager.hasHit) && player.sequenceIndex == 0 && !TennisCanvas.instance.ballManager.forward)
            {
                begin = true;
                switch(AiOpponent.shotIndex)
                {
                case 0:
                    player.setSequence(27);
                    break;

                case 1:
                    player.setSequence(27);
                    break;

                case 2:
                    player.setSequence(24);
                    break;

                case 3:
                    player.setSequence(24);
                    break;

                default:
                    break;
                }
            }
            charY = positions[lane][1];
            // Contact test, with playSwing first when begin is set.
            if(TennisCanvas.instance.ballManager.phase == 3)
                if(begin)
                {
                    if(checkHit())
                    {
                        playSwing();
                        launchBall();
                    }
                } else
                if(checkHit())
                    launchBall();
            break;

        // Charging state. When TennisCanvas.lastKey is -1000, contact is tested every tick;
        // otherwise contact counts only once the incoming ball is past y 209, and then playSwing
        // runs before the launch.
        case 103:
            if(TennisCanvas.lastKey == -1000)
            {
                if(begin)
                {
                    if(checkHit())
                    {
                        playSwing();
                        launchBall();
                    }
                } else
                if(checkHit())
                    launchBall();
                break;
            }
            if(TennisCanvas.instance.ballManager.ballY > 209 && !TennisCanvas.instance.ballManager.forward && checkHit())
            {
                playSwing();
                launchBall();
            }
            break;

        // Counts scoreboard hold ticks for paint.
        case 105:
        case 106:
            if(scoreBoard.sequenceIndex == 0)
                scoreBoardTimer++;
            break;

        // Win-screen particles, as in the intro but wrapping at 60 tail and 15 head slots.
        case 107:
            spawnTicks++;
            effectTicks++;
            // The win screen spawns more particles than the intro: 60 tail slots and 15 head
            // slots. It still stops refilling at effectTicks 80.
            if(effectTicks % 1 == 0 && tailIndex < 60)
            {
                int type = Math.abs(rng.nextInt() % 3);
                int x = Math.abs(rng.nextInt() % 240);
                if(!lightTail[tailIndex].active)
                    lightTail[tailIndex].spawn(type, x, -20, 5);
                tailIndex++;
                if(tailIndex >= 60 && effectTicks < 80)
                    tailIndex = 0;
            }
            if(spawnTicks % 8 == 0 && headIndex < 15)
            {
                int type = Math.abs(rng.nextInt() % 3);
                int x = Math.abs(rng.nextInt() % 240);
                if(!lightHead[headIndex].active)
                    lightHead[headIndex].spawn(type + 3, x, -20, 15);
                headIndex++;
                if(headIndex >= 15 && effectTicks < 80)
                    headIndex = 0;
            }
            for(int i = 0; i < lightTail.length; i++)
                if(lightTail[i].active)
                    lightTail[i].update();

            for(int i = 0; i < lightHead.length; i++)
                if(lightHead[i].active)
                    lightHead[i].update();

            break;

        default:
            break;
        }
    }

    /**
     * Power from the drop to the target and the shot angle: (hitY - destY) * 500 /
     * MathUtil.sin(angle). Any exception, such as the ArithmeticException from integer division
     * when sin returns 0, falls back to 70. With hitY 250, destY 150 and a sin value of 1000 the
     * result is 50.
     */
    public void calcPower(int angle)
    {
        try
        {
            hitPower = ((hitY - destY) * 500) / MathUtil.sin(angle);
        }
        catch(Exception exception)
        {
            System.out.println("出BUG了，重置pw");
            hitPower = 70;
        }
        // hitting adds 8 after the division, to the fallback value as well.
        if(TennisCanvas.instance.ballManager.hitting)
            hitPower += 8;
        System.out.println("hit_pw==>" + hitPower);
    }

    /**
     * Turns a key press into an action for the current state. Math.abs folds negative codes onto
     * positive ones, and each action takes a small code or a digit code (48 to 57 are MIDP's
     * KEY_NUM0 to KEY_NUM9): 52 or 3 lowers the lane, 54 or 4 raises it, 50 or 1 and 56 or 2 swing
     * with swingType 1 and 2, 53 or 5 serves or swings with swingType 3, 48 fires the special, and
     * 7 sets sceneId 103.
     */
    public void keyPressed(int keyCode)
    {
        int key = Math.abs(keyCode);
        if(key == 42)
            dialogTimer = 349;
        switch(state)
        {
        case 98:
            switch(tutorialStep)
            {
            case 3:
                // After both moves, further keys are ignored so the success count can run.
                if(movedLeft && movedRight)
                    break;
                switch(key)
                {
                case 3:
                case 52:
                    if(lane > 0)
                    {
                        movedLeft = true;
                        lane--;
                    }
                    break;

                case 4:
                case 54:
                    if(lane < 2)
                    {
                        movedRight = true;
                        lane++;
                    }
                    break;

                default:
                    break;
                }
                break;

            case 5:
                switch(key)
                {
                case 5:
                case 53:
                    // Step 5: from the serve pose 13 the key serves (14); with the ball coming
                    // back and the player idle it starts pose 8 with begin set.
                    if(player.sequenceIndex == 13)
                    {
                        player.setSequence(14);
                        player.resetFrame();
                    }
                    if(!TennisCanvas.instance.ballManager.forward && player.sequenceIndex == 0)
                    {
                        swingType = 3;
                        begin = true;
                        player.setSequence(8);
                        player.resetFrame();
                    }
                    break;

                default:
                    break;
                }
                break;

            // Step 7: the keys act only from idle; they snap the player to the lane, store the
            // direction and, with the ball coming back, set charge and begin and start pose 8.
            case 7:
                switch(key)
                {
                case 1:
                case 50:
                    if(player.sequenceIndex == 0)
                    {
                        swingType = 1;
                        charX = positions[lane][0];
                        charY = positions[lane][1];
                        if(!TennisCanvas.instance.ballManager.forward)
                            charge = true;
                        if(!TennisCanvas.instance.ballManager.forward)
                        {
                            begin = true;
                            player.setSequence(8);
                            player.resetFrame();
                        }
                    }
                    break;

                case 2:
                case 56:
                    if(player.sequenceIndex == 0)
                    {
                        swingType = 2;
                        charX = positions[lane][0];
                        charY = positions[lane][1];
                        if(!TennisCanvas.instance.ballManager.forward)
                            charge = true;
                        if(!TennisCanvas.instance.ballManager.forward)
                        {
                            begin = true;
                            player.setSequence(8);
                            player.resetFrame();
                        }
                    }
                    break;

                default:
                    break;
                }
                break;

            // Step 9: ignored while the dialog shows. Charge starts only while ballY is under 245,
            // and begin needs the ball past y 209 and a completed charge.
            case 9:
                if(!showDialog)
                    switch(key)
                    {
                    case 1:
                    case 50:
                        if(player.sequenceIndex == 0)
                        {
                            swingType = 1;
                            charX = positions[lane][0];
                            charY = positions[lane][1];
                            if(!TennisCanvas.instance.ballManager.forward && TennisCanvas.instance.ballManager.ballY < 245)
                                charge = true;
                            if(TennisCanvas.instance.ballManager.ballY > 209 && !TennisCanvas.instance.ballManager.forward && charged)
                                begin = true;
                            // With the ball going forward, pose 9 plays at once and the lane table
                            // below is skipped.
                            if(TennisCanvas.instance.ballManager.forward)
                            {
                                player.setSequence(9);
                                player.resetFrame();
                                break;
                            }
                            // Pose by lane and incoming shotIndex; for example lane 1 with
                            // shotIndex 2 gives pose 2, which playSwing turns into swing 3.
                            switch(lane)
                            {
                            case 0:
                                switch(AiOpponent.shotIndex)
                                {
                                case 0:
                                    player.setSequence(8);
                                    player.resetFrame();
                                    break;

                                case 1:
                                    player.setSequence(2);
                                    player.resetFrame();
                                    break;

                                default:
                                    player.setSequence(5);
                                    player.resetFrame();
                                    break;
                                }
                                break;

                            case 1:
                                switch(AiOpponent.shotIndex)
                                {
                                case 0:
                                    player.setSequence(11);
                                    player.resetFrame();
                                    break;

                                case 1:
                                    player.setSequence(8);
                                    player.resetFrame();
                                    break;

                                case 2:
                                    player.setSequence(2);
                                    player.resetFrame();
                                    break;

                                default:
                                    player.setSequence(5);
                                    player.resetFrame();
                                    break;
                                }
                                break;

                            case 2:
                                switch(AiOpponent.shotIndex)
                                {
                                case 2:
                                    player.setSequence(8);
                                    player.resetFrame();
                                    break;

                                case 3:
                                    player.setSequence(2);
                                    player.resetFrame();
                                    break;

                                default:
                                    player.setSequence(11);
                                    player.resetFrame();
                                    break;
                                }
                                break;

                            default:
                                break;
                            }
                        }
                        break;

                    case 2:
                    case 56:
                        if(player.sequenceIndex == 0)
                        {
                            swingType = 2;
                            charX = positions[lane][0];
                            charY = positions[lane][1];
                            if(!TennisCanvas.instance.ballManager.forward && TennisCanvas.instance.ballManager.ballY < 245)
                                charge = true;
                            if(TennisCanvas.instance.ballManager.ballY > 209 && !TennisCanvas.instance.ballManager.forward && charged)
                                begin = true;
                            if(TennisCanvas.instance.ballManager.forward)
                            {
                                player.setSequence(9);
                                player.resetFrame();
                                break;
                            }
                            switch(lane)
                            {
                            case 0:
                                switch(AiOpponent.shotIndex)
                                {
                                case 0:
                                    player.setSequence(8);
                                    player.resetFrame();
                                    break;

                                case 1:
                                    player.setSequence(2);
                                    player.resetFrame();
                                    break;

                                default:
                                    player.setSequence(5);
                                    player.resetFrame();
                                    break;
                                }
                                break;

                            case 1:
                                switch(AiOpponent.shotIndex)
                                {
                                case 0:
                                    player.setSequence(11);
                                    player.resetFrame();
                                    break;

                                case 1:
                                    player.setSequence(8);
                                    player.resetFrame();
                                    break;

                                case 2:
                                    player.setSequence(2);
                                    player.resetFrame();
                                    break;

                                default:
                                    player.setSequence(5);
                                    player.resetFrame();
                                    break;
                                }
                                break;

                            case 2:
                                switch(AiOpponent.shotIndex)
                                {
                                case 2:
                                    player.setSequence(8);
                                    player.resetFrame();
                                    break;

                                case 3:
                                    player.setSequence(2);
                                    player.resetFrame();
                                    break;

                                default:
                                    player.setSequence(11);
                                    player.resetFrame();
                                    break;
                                }
                                break;

                            default:
                                break;
                            }
                        }
                        break;

                    case 5:
                    case 53:
                        if(player.sequenceIndex == 0)
                        {
                            swingType = 3;
                            charX = positions[lane][0];
                            charY = positions[lane][1];
                            if(!TennisCanvas.instance.ballManager.forward)
                                charge = true;
                            if(!TennisCanvas.instance.ballManager.forward && charged)
                                begin = true;
                            if(TennisCanvas.instance.ballManager.forward)
                            {
                                player.setSequence(9);
                                player.resetFrame();
                                break;
                            }
                            switch(lane)
                            {
                            case 0:
                                switch(AiOpponent.shotIndex)
                                {
                                case 0:
                                    player.setSequence(8);
                                    player.resetFrame();
                                    break;

                                case 1:
                                    player.setSequence(2);
                                    player.resetFrame();
                                    break;

                                default:
                                    player.setSequence(5);
                                    player.resetFrame();
                                    break;
                                }
                                break;

                            case 1:
                                switch(AiOpponent.shotIndex)
                                {
                                case 0:
                                    player.setSequence(11);
                                    player.resetFrame();
                                    break;

                                case 1:
                                    player.setSequence(8);
                                    player.resetFrame();
                                    break;

                                case 2:
                                    player.setSequence(2);
                                    player.resetFrame();
                                    break;

                                default:
                                    player.setSequence(5);
                                    player.resetFrame();
                                    break;
                                }
                                break;

                            case 2:
                                switch(AiOpponent.shotIndex)
                                {
                                case 2:
                                    player.setSequence(8);
                                    player.resetFrame();
                                    break;

                                case 3:
                                    player.setSequence(2);
                                    player.resetFrame();
                                    break;

                                default:
                                    player.setSequence(11);
                                    player.resetFrame();
                                    break;
                                }
                                break;

                            default:
                                break;
                            }
                        }
                        break;

                    default:
                        break;
                    }
                break;

            // Step 11: key 0 fires the special when the first bar is full and the ball is not
            // going forward; it enters the cut-in 109, empties both bars and sets
            // ballManager.hasHit.
            case 11:
                switch(key)
                {
                case 48:
                    if(!TennisCanvas.instance.ballManager.forward && rage >= 40)
                    {
                        specialUsed = true;
                        savedState = state;
                        state = 109;
                        TennisCanvas.instance.ballManager.hasHit = true;
                        rageShown = 0;
                        rageExtra = 0;
                        rage = 0;
                    }
                    break;

                default:
                    break;
                }
                break;

            default:
                break;
            }
            break;

        // Serve preparation: lane moves and the serve work only from the serve pose 13.
        case 99:
            switch(key)
            {
            case 3:
            case 52:
                if(player.sequenceIndex == 13 && lane > 0)
                    lane--;
                break;

            case 4:
            case 54:
                if(player.sequenceIndex == 13 && lane < 2)
                    lane++;
                break;

            case 5:
            case 53:
                if(player.sequenceIndex == 13)
                {
                    player.setSequence(14);
                    player.resetFrame();
                }
                break;

            case 7:
                TennisCanvas.sceneId = 103;
                break;

            default:
                break;
            }
            break;

        // Rally keys, ignored during sequences 16 and 18 (18 is the pose set when the opponent
        // wins the match).
        case 102:
            if(player.sequenceIndex != 16 && player.sequenceIndex != 18)
                switch(key)
                {
                case 1:
                case 50:
                    if(player.sequenceIndex == 0)
                    {
                        swingType = 1;
                        charX = positions[lane][0];
                        charY = positions[lane][1];
                        if(!TennisCanvas.instance.ballManager.forward)
                            charge = true;
                        // begin is decided at the press: true if the incoming ball is already past
                        // y 209, otherwise false so that the key release starts the swing.
                        if(TennisCanvas.instance.ballManager.ballY > 209 && !TennisCanvas.instance.ballManager.forward)
                            begin = true;
                        else
                            begin = false;
                        // Ball going forward: pose 9 at once, without the lane table.
                        if(TennisCanvas.instance.ballManager.forward)
                        {
                            player.setSequence(9);
                            player.resetFrame();
                            break;
                        }
                        switch(lane)
                        {
                        case 0:
                            switch(AiOpponent.shotIndex)
                            {
                            case 0:
                                player.setSequence(8);
                                player.resetFrame();
                                break;

                            case 1:
                                player.setSequence(2);
                                player.resetFrame();
                                break;

                            default:
                                player.setSequence(5);
                                player.resetFrame();
                                break;
                            }
                            break;

                        case 1:
                            switch(AiOpponent.shotIndex)
                            {
                            case 0:
                                player.setSequence(11);
                                player.resetFrame();
                                break;

                            case 1:
                                player.setSequence(8);
                                player.resetFrame();
                                break;

                            case 2:
                                player.setSequence(2);
                                player.resetFrame();
                                break;

                            default:
                                player.setSequence(5);
                                player.resetFrame();
                                break;
                            }
                            break;

                        case 2:
                            switch(AiOpponent.shotIndex)
                            {
                            case 2:
                                player.setSequence(8);
                                player.resetFrame();
                                break;

                            case 3:
                                player.setSequence(2);
                                player.resetFrame();
                                break;

                            default:
                                player.setSequence(11);
                                player.resetFrame();
                                break;
                            }
                            break;

                        default:
                            break;
                        }
                    }
                    break;

                case 2:
                case 56:
                    if(player.sequenceIndex == 0)
                    {
                        swingType = 2;
                        charX = positions[lane][0];
                        charY = positions[lane][1];
                        if(!TennisCanvas.instance.ballManager.forward)
                            charge = true;
                        if(TennisCanvas.instance.ballManager.ballY > 209 && !TennisCanvas.instance.ballManager.forward)
                            begin = true;
                        else
                            begin = false;
                        if(TennisCanvas.instance.ballManager.forward)
                        {
                            player.setSequence(9);
                            player.resetFrame();
                            break;
                        }
                        switch(lane)
                        {
                        case 0:
                            switch(AiOpponent.shotIndex)
                            {
                            case 0:
                                player.setSequence(8);
                                player.resetFrame();
                                break;

                            case 1:
                                player.setSequence(2);
                                player.resetFrame();
                                break;

                            default:
                                player.setSequence(5);
                                player.resetFrame();
                                break;
                            }
                            break;

                        case 1:
                            switch(AiOpponent.shotIndex)
                            {
                            case 0:
                                player.setSequence(11);
                                player.resetFrame();
                                break;

                            case 1:
                                player.setSequence(8);
                                player.resetFrame();
                                break;

                            case 2:
                                player.setSequence(2);
                                player.resetFrame();
                                break;

                            default:
                                player.setSequence(5);
                                player.resetFrame();
                                break;
                            }
                            break;

                        case 2:
                            switch(AiOpponent.shotIndex)
                            {
                            case 2:
                                player.setSequence(8);
                                player.resetFrame();
                                break;

                            case 3:
                                player.setSequence(2);
                                player.resetFrame();
                                break;

                            default:
                                player.setSequence(11);
                                player.resetFrame();
                                break;
                            }
                            break;

                        default:
                            break;
                        }
                    }
                    break;

                // Lane changes only from idle 0.
                case 3:
                case 52:
                    if(lane > 0 && player.sequenceIndex == 0)
                        lane--;
                    break;

                case 4:
                case 54:
                    if(lane < 2 && player.sequenceIndex == 0)
                        lane++;
                    break;

                case 5:
                case 53:
                    if(player.sequenceIndex == 0)
                    {
                        swingType = 3;
                        charX = positions[lane][0];
                        charY = positions[lane][1];
                        if(!TennisCanvas.instance.ballManager.forward)
                            charge = true;
                        if(TennisCanvas.instance.ballManager.ballY > 209 && !TennisCanvas.instance.ballManager.forward)
                            begin = true;
                        else
                            begin = false;
                        if(TennisCanvas.instance.ballManager.forward)
                        {
                            player.setSequence(9);
                            player.resetFrame();
                            break;
                        }
                        switch(lane)
                        {
                        case 0:
                            switch(AiOpponent.shotIndex)
                            {
                            case 0:
                                player.setSequence(8);
                                player.resetFrame();
                                break;

                            case 1:
                                player.setSequence(2);
                                player.resetFrame();
                                break;

                            default:
                                player.setSequence(5);
                                player.resetFrame();
                                break;
                            }
                            break;

                        case 1:
                            switch(AiOpponent.shotIndex)
                            {
                            case 0:
                                player.setSequence(11);
                                player.resetFrame();
                                break;

                            case 1:
                                player.setSequence(8);
                                player.resetFrame();
                                break;

                            case 2:
                                player.setSequence(2);
                                player.resetFrame();
                                break;

                            default:
                                player.setSequence(5);
                                player.resetFrame();
                                break;
                            }
                            break;

                        case 2:
                            switch(AiOpponent.shotIndex)
                            {
                            case 2:
                                player.setSequence(8);
                                player.resetFrame();
                                break;

                            case 3:
                                player.setSequence(2);
                                player.resetFrame();
                                break;

                            default:
                                player.setSequence(11);
                                player.resetFrame();
                                break;
                            }
                            break;

                        default:
                            break;
                        }
                    }
                    break;

                case 48:
                    // A special needs a full first bar, rage >= 40, and the ball must not be on
                    // its way back yet. state is saved so drawPortrait can return to it after
                    // the cut-in.
                    if(state != 109 && !TennisCanvas.instance.ballManager.forward && rage >= 40)
                    {
                        savedState = state;
                        specialCount++;
                        state = 109;
                        // Both bars full: all rage is spent, ballManager.hasHit is set and the aim
                        // roll uses levelParams[aiIndex][9]. First bar only: hasLanded is set and
                        // the second bar's fill moves into the first, so rage 40 with rageExtra 12
                        // becomes rage 12 and rageShown 12, and the roll uses index 8.
                        if(rageExtra >= 40)
                        {
                            TennisCanvas.instance.ballManager.hasHit = true;
                            rageShown = 0;
                            rageExtra = 0;
                            rage = 0;
                            // Math.abs(nextInt() % 100) gives 0 to 99, so a parameter of 30 sets
                            // ballManager.aimed for 30 of the 100 possible values.
                            if(Math.abs(rng.nextInt() % 100) < TennisCanvas.instance.aiController.levelParams[TennisCanvas.aiIndex][9])
                                TennisCanvas.instance.ballManager.aimed = true;
                            break;
                        }
                        TennisCanvas.instance.ballManager.hasLanded = true;
                        rage = rageExtra;
                        rageShown = rageExtra;
                        rageExtra = 0;
                        if(Math.abs(rng.nextInt() % 100) < TennisCanvas.instance.aiController.levelParams[TennisCanvas.aiIndex][8])
                            TennisCanvas.instance.ballManager.aimed = true;
                    }
                    break;

                default:
                    break;
                }
            // Key code 7 sets sceneId 103 whatever the pose.
            if(key == 7)
                TennisCanvas.sceneId = 103;
            break;

        // Each press while charging adds 5 to chargeLevel and switches the direction; from the
        // rally preset 30, two presses reach the full tier 40.
        case 103:
            switch(key)
            {
            case 1:
            case 50:
                chargeLevel += 5;
                swingType = 1;
                break;

            case 2:
            case 56:
                chargeLevel += 5;
                swingType = 2;
                break;

            case 5:
            case 53:
                chargeLevel += 5;
                swingType = 3;
                break;

            case 7:
                TennisCanvas.sceneId = 103;
                break;

            default:
                break;
            }
            break;

        // Win-screen keys, accepted from 148 frames on, when the grade appears. Both keys free the
        // lazily loaded result images and reset the particle counters and both scores.
        case 107:
            if(resultTicks >= 148)
                switch(key)
                {
                case 6:
                    // Key 6 works only while TennisCanvas.bgmPlaying is false, the same test that
                    // draws the continue label. It moves to the next opponent, and once aiIndex
                    // reaches 5 it calls changeScene(101, 108, false) instead of changeScene(101,
                    // 107, false).
                    if(!TennisCanvas.bgmPlaying)
                    {
                        headIndex = 0;
                        tailIndex = 0;
                        effectTicks = 0;
                        spawnTicks = 0;
                        player.loopsLeft = -1;
                        score_result = null;
                        bisha[0] = null;
                        bisha[1] = null;
                        bisha[2] = null;
                        bisha[3] = null;
                        winImage = null;
                        failImage = null;
                        TennisCanvas.aiIndex++;
                        if(TennisCanvas.aiIndex >= 5)
                            TennisCanvas.instance.changeScene(101, 108, false);
                        else
                            TennisCanvas.instance.changeScene(101, 107, false);
                        AiOpponent.score = 0;
                        playerScore = 0;
                    }
                    break;

                // Key 7 leaves through changeScene(101, 98, false).
                case 7:
                    headIndex = 0;
                    tailIndex = 0;
                    effectTicks = 0;
                    spawnTicks = 0;
                    player.loopsLeft = -1;
                    score_result = null;
                    bisha[0] = null;
                    bisha[1] = null;
                    bisha[2] = null;
                    bisha[3] = null;
                    winImage = null;
                    failImage = null;
                    TennisCanvas.instance.changeScene(101, 98, false);
                    AiOpponent.score = 0;
                    playerScore = 0;
                    break;

                default:
                    break;
                }
            break;

        // Continue-screen keys: 6 retries through changeScene(101, 99, false) while bgmPlaying is
        // false and stops TennisCanvas.bgmRussia first; 7 leaves through changeScene(101, 98,
        // false). Both free the continue images.
        case 110:
            switch(key)
            {
            case 6:
                if(!TennisCanvas.bgmPlaying)
                {
                    headIndex = 0;
                    tailIndex = 0;
                    effectTicks = 0;
                    spawnTicks = 0;
                    player.loopsLeft = -1;
                    countdown = 0;
                    countdownTicks = 0;
                    continueBg = null;
                    continueFigure = null;
                    for(int i = 0; i < 10; i++)
                        countdownDigits[i] = null;

                    TennisCanvas.bgmRussia.stop();
                    TennisCanvas.instance.changeScene(101, 99, false);
                    AiOpponent.score = 0;
                    playerScore = 0;
                }
                break;

            case 7:
                headIndex = 0;
                tailIndex = 0;
                effectTicks = 0;
                spawnTicks = 0;
                player.loopsLeft = -1;
                countdown = 0;
                countdownTicks = 0;
                continueBg = null;
                continueFigure = null;
                for(int i = 0; i < 10; i++)
                    countdownDigits[i] = null;

                TennisCanvas.instance.changeScene(101, 98, false);
                AiOpponent.score = 0;
                playerScore = 0;
                break;

            default:
                break;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Release decides when a swing starts. If the incoming ball is already past y 209, begin is
     * set and the swing plays at contact; otherwise playSwing runs at once, so the swing is under
     * way before the ball arrives.
     */
    public void keyReleased(int keyCode)
    {
        int key = Math.abs(keyCode);
        if(state == 98)
            switch(tutorialStep)
            {
            // Step 7 follows the rally rules for the two directional keys; the release also ends
            // any charge.
            case 7:
                pixelDelta = 0;
                charge = false;
                if(TennisCanvas.instance.ballManager.ballY > 209 && !TennisCanvas.instance.ballManager.forward)
                {
                    switch(key)
                    {
                    case 1:
                    case 50:
                        begin = true;
                        swingType = 1;
                        break;

                    case 2:
                    case 56:
                        begin = true;
                        swingType = 2;
                        break;

                    default:
                        break;
                    }
                    // This break leaves the tutorialStep switch, so the playSwing branch below is
                    // skipped.
                    break;
                }
                switch(key)
                {
                case 1:
                case 50:
                    swingType = 1;
                    playSwing();
                    break;

                case 2:
                case 56:
                    swingType = 2;
                    playSwing();
                    break;

                default:
                    break;
                }
                break;

            // Step 9: a release after a full charge starts pose 8 unless the ball is going
            // forward; a release before that cancels the attempt back to idle.
            case 9:
                if(charged)
                {
                    if(TennisCanvas.instance.ballManager.forward)
                        break;
                    player.setSequence(8);
                    player.resetFrame();
                    break;
                }
                begin = false;
                charge = false;
                pixelDelta = 0;
                player.setSequence(0);
                player.resetFrame();
                break;

            default:
                break;
            }
        if(state == 102)
        {
            pixelDelta = 0;
            charge = false;
            if(TennisCanvas.instance.ballManager.ballY > 209 && !TennisCanvas.instance.ballManager.forward)
            {
                switch(key)
                {
                case 1:
                case 50:
                    begin = true;
                    swingType = 1;
                    break;

                case 2:
                case 56:
                    begin = true;
                    swingType = 2;
                    break;

                case 5:
                case 53:
                    begin = true;
                    swingType = 3;
                    break;

                default:
                    break;
                }
            } else
            {
                switch(key)
                {
                case 1:
                case 50:
                    swingType = 1;
                    playSwing();
                    break;

                case 2:
                case 56:
                    swingType = 2;
                    playSwing();
                    break;

                case 5:
                case 53:
                    swingType = 3;
                    playSwing();
                    break;

                default:
                    break;
                }
            }
        }
        // Charging-state release ends the charge and its effect, then either defers the swing to
        // contact or swings now, by the same y 209 rule.
        if(state == 103)
        {
            pixelDelta = 0;
            charge = false;
            chargeEffect = false;
            if(TennisCanvas.instance.ballManager.ballY > 209 && !TennisCanvas.instance.ballManager.forward)
                begin = true;
            else
                switch(key)
                {
                case 1:
                case 50:
                    swingType = 1;
                    playSwing();
                    break;

                case 2:
                case 56:
                    swingType = 2;
                    playSwing();
                    break;

                case 5:
                case 53:
                    swingType = 3;
                    playSwing();
                    break;

                default:
                    break;
                }
        }
    }

    /**
     * Fires the player's return from the ball's current position. hitX and hitY are set before
     * chooseHitPoint, which uses them for the angle and the power, and chargeLevel is zeroed only
     * afterwards because chooseHitPoint reads it to pick the tier.
     */
    public void launchBall()
    {
        hitX = TennisCanvas.instance.ballManager.ballX;
        // The start point is 20 px above the ball.
        hitY = TennisCanvas.instance.ballManager.ballY - 20;
        // phase 2 and forward mark the ball as the player's shot; forward is what the key handlers
        // test to choose pose 9 instead of the lane table.
        TennisCanvas.instance.ballManager.phase = 2;
        chooseHitPoint();
        System.out.println("主角回球角度(左)：" + hitAngle);
        TennisCanvas.instance.ballManager.forward = true;
        run = true;
        TennisCanvas.instance.ballManager.launch(hitPower, arcHeight, hitAngle, hitX, hitY, ballSpeed);
        TennisCanvas.instance.ballManager.useGaosuFrames = false;
        begin = false;
        chargeLevel = 0;
    }

    /**
     * Fills the four result values shown by drawWinScreen and drawLoseScreen; it must run before
     * either screen draws them.
     */
    private void calcScore()
    {
        // With 7 to 3 and two specials: 4 × 300 = 1200, 2 × 1500 = 3000, no perfect bonus, total
        // 4200. At 7 to 0 with no special: 2100 + 5000 = 7100. A score that is not ahead gives 0
        // for the lead.
        if(playerScore > AiOpponent.score)
            scoreDiffBonus = (playerScore - AiOpponent.score) * 300;
        else
            scoreDiffBonus = 0;
        specialBonus = specialCount * 1500;
        if(AiOpponent.score == 0)
            perfectBonus = 5000;
        else
            perfectBonus = 0;
        totalScore = scoreDiffBonus + specialBonus + perfectBonus;
        System.out.println("分差：" + scoreDiffBonus + "   必杀：" + specialBonus + "  完美：" + perfectBonus);
    }

    /**
     * Scoreboard digits: index 10 between the scores at (110,168), the opponent at x 142 and the
     * player at x 65, both at y 150. Scores 0 to 9 use one image; 10 and 11 draw a 1 and then a 0
     * or 1 placed the width of image 1 plus 2 px to the right; any other value draws 9.
     */
    public void drawScoreHud(Graphics graphics)
    {
        graphics.drawImage(scoreNumbers[10], 110, 168, 0);
        switch(AiOpponent.score)
        {
        case 0:
            graphics.drawImage(scoreNumbers[0], 142, 150, 0);
            break;

        case 1:
            graphics.drawImage(scoreNumbers[1], 142, 150, 0);
            break;

        case 2:
            graphics.drawImage(scoreNumbers[2], 142, 150, 0);
            break;

        case 3:
            graphics.drawImage(scoreNumbers[3], 142, 150, 0);
            break;

        case 4:
            graphics.drawImage(scoreNumbers[4], 142, 150, 0);
            break;

        case 5:
            graphics.drawImage(scoreNumbers[5], 142, 150, 0);
            break;

        case 6:
            graphics.drawImage(scoreNumbers[6], 142, 150, 0);
            break;

        case 7:
            graphics.drawImage(scoreNumbers[7], 142, 150, 0);
            break;

        case 8:
            graphics.drawImage(scoreNumbers[8], 142, 150, 0);
            break;

        case 9:
            graphics.drawImage(scoreNumbers[9], 142, 150, 0);
            break;

        case 10:
            graphics.drawImage(scoreNumbers[1], 142, 150, 0);
            graphics.drawImage(scoreNumbers[0], 142 + scoreNumbers[1].getWidth() + 2, 150, 0);
            break;

        case 11:
            graphics.drawImage(scoreNumbers[1], 142, 150, 0);
            graphics.drawImage(scoreNumbers[1], 142 + scoreNumbers[1].getWidth() + 2, 150, 0);
            break;

        default:
            graphics.drawImage(scoreNumbers[9], 142, 150, 0);
            break;
        }
        switch(playerScore)
        {
        case 0:
            graphics.drawImage(scoreNumbers[0], 65, 150, 0);
            break;

        case 1:
            graphics.drawImage(scoreNumbers[1], 65, 150, 0);
            break;

        case 2:
            graphics.drawImage(scoreNumbers[2], 65, 150, 0);
            break;

        case 3:
            graphics.drawImage(scoreNumbers[3], 65, 150, 0);
            break;

        case 4:
            graphics.drawImage(scoreNumbers[4], 65, 150, 0);
            break;

        case 5:
            graphics.drawImage(scoreNumbers[5], 65, 150, 0);
            break;

        case 6:
            graphics.drawImage(scoreNumbers[6], 65, 150, 0);
            break;

        case 7:
            graphics.drawImage(scoreNumbers[7], 65, 150, 0);
            break;

        case 8:
            graphics.drawImage(scoreNumbers[8], 65, 150, 0);
            break;

        case 9:
            graphics.drawImage(scoreNumbers[9], 65, 150, 0);
            break;

        case 10:
            graphics.drawImage(scoreNumbers[1], 65, 150, 0);
            graphics.drawImage(scoreNumbers[0], 65 + scoreNumbers[1].getWidth() + 2, 150, 0);
            break;

        case 11:
            graphics.drawImage(scoreNumbers[1], 65, 150, 0);
            graphics.drawImage(scoreNumbers[1], 65 + scoreNumbers[1].getWidth() + 2, 150, 0);
            break;

        default:
            graphics.drawImage(scoreNumbers[9], 65, 150, 0);
            break;
        }
    }

    /**
     * Win screen. The ball is parked at (-40,-40) every frame and the result images load on first
     * use. Particles draw throughout; from 100 effect ticks the overlay and results show, the four
     * numbers appearing at resultTicks 116, 124, 132 and 140 and the grade at 148, the same count
     * from which keyPressed accepts keys.
     */
    public void drawWinScreen(Graphics graphics)
    {
        TennisCanvas.instance.ballManager.ballY = -40;
        TennisCanvas.instance.ballManager.ballX = -40;
        if(score_result == null)
            try
            {
                score_result = Image.createImage("/tongji/score.png");
                bisha[0] = Image.createImage("/tongji/A.png");
                bisha[1] = Image.createImage("/tongji/B.png");
                bisha[2] = Image.createImage("/tongji/C.png");
                bisha[3] = Image.createImage("/tongji/D.png");
                winImage = Image.createImage("/tongji/win.png");
                failImage = Image.createImage("/tongji/fail.png");
            }
            catch(IOException ioexception) { }
        resultTicks++;
        if(effectTicks >= 100)
        {
            graphics.drawImage(maskImage, 0, 0, 0);
            graphics.drawImage(maskImage, 120, 0, 0);
            graphics.drawImage(maskImage, 0, 160, 0);
            graphics.drawImage(maskImage, 120, 160, 0);
        }
        for(int i = 0; i < lightTail.length; i++)
            lightTail[i].draw(graphics);

        for(int i = 0; i < lightHead.length; i++)
            lightHead[i].draw(graphics);

        if(effectTicks >= 100)
        {
            graphics.drawImage(winImage, 120, 47, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(score_result, 120, 170, Graphics.HCENTER | Graphics.VCENTER);
            if(resultTicks >= 116)
                drawResultNumber(graphics, 202, 86, scoreDiffBonus);
            if(resultTicks >= 124)
                drawResultNumber(graphics, 190, 126, specialBonus);
            if(resultTicks >= 132)
                drawResultNumber(graphics, 180, 165, perfectBonus);
            if(resultTicks >= 140)
                drawResultNumber(graphics, 170, 209, totalScore);
            // Grade from the lead: 0 or 1 gives index 3, 2 gives index 2, 3 or 4 gives index 1, 5
            // to 7 give index 0; any other lead draws no grade.
            if(resultTicks >= 148)
                switch(playerScore - AiOpponent.score)
                {
                case 0:
                case 1:
                    graphics.drawImage(bisha[3], 150, 270, Graphics.HCENTER | Graphics.VCENTER);
                    break;

                case 2:
                    graphics.drawImage(bisha[2], 150, 270, Graphics.HCENTER | Graphics.VCENTER);
                    break;

                case 3:
                case 4:
                    graphics.drawImage(bisha[1], 150, 270, Graphics.HCENTER | Graphics.VCENTER);
                    break;

                case 5:
                case 6:
                case 7:
                    graphics.drawImage(bisha[0], 150, 270, Graphics.HCENTER | Graphics.VCENTER);
                    break;

                default:
                    break;
                }
            // The continue label uses the same bgmPlaying test as key 6.
            if(!TennisCanvas.bgmPlaying)
                graphics.drawImage(continueLabel, 0, 297, 0);
            graphics.drawImage(backLabel, 197, 297, 0);
        }
    }

    /**
     * Lose screen: unlike the win screen the overlay shows at once, the numbers at 20, 28, 36 and
     * 44 frames and grade index 3 at 52. At 70 frames the counters reset; with bgmPlaying set the
     * scene changes through changeScene(101, 98, false), otherwise the continue images load and
     * state 110 starts the countdown.
     */
    public void drawLoseScreen(Graphics graphics)
    {
        resultTicks++;
        if(score_result == null)
            try
            {
                score_result = Image.createImage("/tongji/score.png");
                bisha[0] = Image.createImage("/tongji/A.png");
                bisha[1] = Image.createImage("/tongji/B.png");
                bisha[2] = Image.createImage("/tongji/C.png");
                bisha[3] = Image.createImage("/tongji/D.png");
                winImage = Image.createImage("/tongji/win.png");
                failImage = Image.createImage("/tongji/fail.png");
            }
            catch(IOException ioexception) { }
        graphics.drawImage(maskImage, 0, 0, 0);
        graphics.drawImage(maskImage, 120, 0, 0);
        graphics.drawImage(maskImage, 0, 160, 0);
        graphics.drawImage(maskImage, 120, 160, 0);
        graphics.drawImage(failImage, 120, 47, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(score_result, 120, 170, Graphics.HCENTER | Graphics.VCENTER);
        if(resultTicks >= 20)
            drawResultNumber(graphics, 202, 86, scoreDiffBonus);
        if(resultTicks >= 28)
            drawResultNumber(graphics, 190, 126, specialBonus);
        if(resultTicks >= 36)
            drawResultNumber(graphics, 180, 165, perfectBonus);
        if(resultTicks >= 44)
            drawResultNumber(graphics, 170, 209, totalScore);
        if(resultTicks >= 52)
            graphics.drawImage(bisha[3], 150, 270, Graphics.HCENTER | Graphics.VCENTER);
        if(resultTicks >= 70)
        {
            resultTicks = 0;
            countdown = 0;
            if(TennisCanvas.bgmPlaying)
            {
                headIndex = 0;
                tailIndex = 0;
                effectTicks = 0;
                spawnTicks = 0;
                player.loopsLeft = -1;
                countdown = 0;
                countdownTicks = 0;
                TennisCanvas.instance.changeScene(101, 98, false);
                AiOpponent.score = 0;
                playerScore = 0;
            } else
            {
                if(continueBg == null)
                    try
                    {
                        continueBg = Image.createImage("/xuguan/bg.png");
                        continueFigure = Image.createImage("/xuguan/ren.png");
                        for(int i = 0; i < 10; i++)
                            countdownDigits[i] = Image.createImage("/xuguan/" + i + ".png");

                    }
                    catch(Exception exception) { }
                state = 110;
            }
        }
    }

    /**
     * Continue countdown. Every 10 frames countdown goes up by one; when it passes 9, after 100
     * frames, both scores and the counters reset, the images are freed and the scene changes
     * through changeScene(101, 98, false).
     */
    public void drawFailScreen(Graphics graphics)
    {
        countdownTicks++;
        if(countdownTicks >= 10)
        {
            countdown++;
            countdownTicks = 0;
            if(countdown > 9)
            {
                AiOpponent.score = 0;
                playerScore = 0;
                countdown = 0;
                countdownTicks = 0;
                headIndex = 0;
                tailIndex = 0;
                effectTicks = 0;
                spawnTicks = 0;
                player.loopsLeft = -1;
                continueBg = null;
                continueFigure = null;
                for(int i = 0; i < 10; i++)
                    countdownDigits[i] = null;

                TennisCanvas.instance.changeScene(101, 98, false);
            }
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(continueBg, 0, 0, 0);
        // The left half of the background is drawn again, mirrored, at x 120, which fills the
        // right half.
        graphics.drawRegion(continueBg, 0, 0, 120, 320, Sprite.TRANS_MIRROR, 120, 0, 0);
        graphics.drawImage(continueFigure, 81, 107, 0);
        // The digit is 9 - countdown % 10, so countdown 0 shows 9 and countdown 3 shows 6,
        // counting down to 0.
        graphics.drawImage(countdownDigits[9 - countdown % 10], 102, 30, 0);
        if(!TennisCanvas.bgmPlaying)
            graphics.drawImage(retryImage, 0, 297, 0);
        graphics.drawImage(backLabel, 197, 297, 0);
    }

    /**
     * Full-screen cut-in played when a special fires. When it ends, play resumes in the state
     * saved in savedState.
     */
    public void drawPortrait(Graphics graphics)
    {
        // Two stripe copies 240 px apart keep the scrolling band covering the width; stripeX drops
        // 15 per frame and wraps at -240.
        graphics.drawImage(specialStripe, stripeX, 77, 0);
        graphics.drawImage(specialStripe, stripeX + 240, 77, 0);
        graphics.drawImage(specialPortrait, portraitX, 73, 0);
        // Black bands 78 px high above and below frame the cut-in.
        graphics.setColor(0);
        graphics.fillRect(0, 0, TennisCanvas.screenWidth, 78);
        graphics.fillRect(0, 243, TennisCanvas.screenWidth, 78);
        // The portrait moves 30 px a frame until it reaches 30, then 5: -210, -180 and so on to 0
        // and 30, then 35 up to 60, fourteen frames in all.
        if(portraitX < 30)
            portraitX += 30;
        else
            portraitX += 5;
        // At 60 the saved state is restored and the portrait returns to -210 for the next special.
        if(portraitX >= 60)
        {
            state = savedState;
            portraitX = -210;
        }
        stripeX -= 15;
        if(stripeX <= -240)
            stripeX = 0;
    }

    /**
     * HUD: bar image, player flag, both scores as flagDigits images with index 10 between them,
     * and the opponent flag, start[aiIndex] during a match and start[0] while introDone is set.
     */
    private void drawHud(Graphics graphics)
    {
        graphics.drawImage(hudBar, 0, 0, 0);
        graphics.drawImage(chinaFlag, 0, 16, 0);
        graphics.drawImage(flagDigits[playerScore], 38, 19, 0);
        graphics.drawImage(flagDigits[10], 53, 17, 0);
        graphics.drawImage(flagDigits[AiOpponent.score], 68, 19, 0);
        if(TennisCanvas.introDone)
            graphics.drawImage(start[0], 90, 16, 0);
        else
            graphics.drawImage(start[TennisCanvas.aiIndex], 90, 16, 0);
    }

    /**
     * Host dialog box. In state 98 it sits at y 110 over the full overlay and holds the player on
     * frame 0 and the opponent on frame 3; otherwise it sits at y 200 without the overlay and
     * holds the opponent on frame 2. While introDone is set it shows commentaryTexts by
     * tutorialStep, otherwise the pre-match line for the current opponent.
     */
    private void drawDialog(Graphics graphics)
    {
        if(state == 98)
        {
            player.frameIndex = 0;
            AiOpponent.currentSprite.frameIndex = 3;
            graphics.drawImage(maskImage, 0, 0, 0);
            graphics.drawImage(maskImage, 120, 0, 0);
            graphics.drawImage(maskImage, 0, 160, 0);
            graphics.drawImage(maskImage, 120, 160, 0);
            graphics.drawImage(hostPortrait, dialogX, 110, 0);
            graphics.setColor(0);
            graphics.fillRect(dialogX + 80, 118, 160, 108);
            graphics.setColor(16777215);
            graphics.fillRect(dialogX + 80, 120, 160, 2);
            graphics.fillRect(dialogX + 80, 220, 160, 2);
            graphics.setColor(2174015);
            graphics.fillRect(dialogX + 80, 222, 160, 6);
            TennisCanvas.instance.titleAnimation.update();
            TennisCanvas.instance.titleAnimation.paint(graphics, dialogX + 220, 205);
        } else
        {
            graphics.drawImage(hostPortrait, dialogX, 200, 0);
            graphics.setColor(0);
            graphics.fillRect(dialogX + 80, 208, 160, 108);
            graphics.setColor(16777215);
            graphics.fillRect(dialogX + 80, 210, 160, 2);
            graphics.fillRect(dialogX + 80, 310, 160, 2);
            graphics.setColor(2174015);
            graphics.fillRect(dialogX + 80, 312, 160, 6);
            TennisCanvas.instance.titleAnimation.update();
            TennisCanvas.instance.titleAnimation.paint(graphics, dialogX + 220, 298);
        }
        graphics.setFont(smallFont);
        graphics.setColor(16777215);
        if(TennisCanvas.introDone)
        {
            drawWrappedText(graphics, commentaryTexts[tutorialStep]);
            // Step 12 is the closing line: after 350 ticks the box slides out 30 px a tick, and at
            // -290, ten ticks from 0, the sound setting is saved, the guided flags and ball are
            // reset, music switches if enabled and changeScene(97, 98, false) starts the match.
            if(tutorialStep == 12)
            {
                dialogTimer++;
                if(dialogTimer >= 350)
                {
                    dialogX -= 30;
                    if(dialogX <= -290)
                    {
                        // tutorial finished, start the real match
                        TennisCanvas.saveSoundSetting();
                        TennisCanvas.introDone = false;
                        TennisCanvas.instance.ballManager.hasLanded = false;
                        TennisCanvas.instance.ballManager.hasHit = false;
                        movedLeft = false;
                        movedRight = false;
                        served = false;
                        returnedServe = false;
                        attacked = false;
                        charged = false;
                        specialUsed = false;
                        TennisCanvas.instance.ballManager.ballY = -30;
                        TennisCanvas.instance.ballManager.ballX = -30;
                        dialogX = 0;
                        if(TennisCanvas.musicOn)
                        {
                            TennisCanvas.bgmBeach.stop();
                            TennisCanvas.bgmMain.play(false);
                        }
                        TennisCanvas.instance.changeScene(97, 98, false);
                        dialogTimer = 0;
                    }
                }
            } else
            {
                // Other lines slide in 40 px a tick and advance after 350 ticks.
                if(dialogX < 0)
                    dialogX += 40;
                dialogTimer++;
                if(dialogTimer >= 350)
                {
                    tutorialStep++;
                    // Practice steps hide the dialog and set stepPassed; steps 9 and 11 also fill
                    // both rage bars to 40.
                    if(tutorialStep == 3 || tutorialStep == 5 || tutorialStep == 7 || tutorialStep == 9 || tutorialStep == 11)
                    {
                        stepPassed = true;
                        successTicks = 0;
                        showDialog = false;
                        if(tutorialStep == 11 || tutorialStep == 9)
                        {
                            rage = 40;
                            rageExtra = 40;
                        }
                    }
                    dialogTimer = 0;
                }
            }
        } else
        {
            dialogTicks++;
            AiOpponent.currentSprite.frameIndex = 2;
            String text = hostLines[TennisCanvas.aiIndex];
            // The line is wrapped to screenWidth - 95 and centred in the 108 px box with y = 211 +
            // 16i + (108 - 16(n + 1)) / 2, so three lines start at y 233.
            lines = MathUtil.splitByChar(text, TennisCanvas.screenWidth - 95, '\n', TennisCanvas.instance.textRenderer);
            for(int i = 0; i < lines.length; i++)
            {
                int x = 82;
                int y = 211 + i * 16 + (108 - (lines.length + 1) * 16) / 2;
                TennisCanvas.instance.textRenderer.drawString(lines[i], graphics, x, y, 16777215, 0);
            }

        }
    }

    /**
     * Same centring for the guided text, wrapped to screenWidth - 100 and shifted by dialogX so it
     * slides with the box; two lines start at y 158.
     */
    private void drawWrappedText(Graphics graphics, String s)
    {
        lines = MathUtil.splitByChar(s, TennisCanvas.screenWidth - 100, '\n', TennisCanvas.instance.textRenderer);
        for(int i = 0; i < lines.length; i++)
        {
            int x = 90 + dialogX;
            int y = 128 + i * 16 + (108 - (lines.length + 1) * 16) / 2;
            TennisCanvas.instance.textRenderer.drawString(lines[i], graphics, x, y, 16777215, 0);
        }
    }

    /**
     * Draws a result value with the resultDigits digit images; x and y give the position of the ones
     * digit and value is the value.
     */
    private void drawResultNumber(Graphics graphics, int x, int y, int value)
    {
        // Draws the number right-aligned at x, one digit every 10 px leftward, and only as many
        // digits as the value has. For 1234 it draws 4 at x, 3 at x-10, 2 at x-20 and 1 at x-30.
        // resultDigits holds ten digit images, so only values from 0 to 99999 map to a valid digit each.
        graphics.drawImage(resultDigits[value % 10000 % 1000 % 100 % 10], x, y, 0);
        // Inner zeros still draw, because each test looks only at the size of the whole value:
        // 1005 draws 5, 0, 0 and 1.
        if(value > 9)
            graphics.drawImage(resultDigits[value % 10000 % 1000 % 100 / 10], x - 10, y, 0);
        if(value > 99)
            graphics.drawImage(resultDigits[value % 10000 % 1000 / 100], x - 20, y, 0);
        if(value > 999)
            graphics.drawImage(resultDigits[value % 10000 / 1000], x - 30, y, 0);
        if(value > 9999)
            graphics.drawImage(resultDigits[value / 10000], x - 40, y, 0);
    }

    /**
     * Turns a pose set on key press or arrival into its swing: 2 to 3, 5 to 6, 8 to 9, 11 to 12,
     * 24 to 26 and 27 to 29. Any other pose is left as it is, so a call from idle or mid-swing
     * changes nothing.
     */
    public void playSwing()
    {
        switch(player.sequenceIndex)
        {
        case 2:
            player.setSequence(3);
            player.resetFrame();
            break;

        case 5:
            player.setSequence(6);
            player.resetFrame();
            break;

        case 8:
            player.setSequence(9);
            player.resetFrame();
            break;

        case 11:
            player.setSequence(12);
            player.resetFrame();
            break;

        case 24:
            player.setSequence(26);
            player.resetFrame();
            break;

        case 27:
            player.setSequence(29);
            player.resetFrame();
            break;

        default:
            break;
        }
    }

    /**
     * Contact test between the player's hit box, offset by charX and charY, and a 6 by 6 box
     * centred on the ball. Any exception counts as no contact.
     */
    public boolean checkHit()
    {
        try
        {
            return MathUtil.intersects(charX + player.frameGroup.hitBox.x, charY + player.frameGroup.hitBox.y, player.frameGroup.hitBox.width, player.frameGroup.hitBox.height, TennisCanvas.instance.ballManager.ballX - 3, TennisCanvas.instance.ballManager.ballY - 3, 6, 6);
        }
        catch(Exception exception)
        {
            return false;
        }
    }

    // picks the target point, arc and speed from the incoming lane, swing type and charge, and fills the rage bars
    public void chooseHitPoint()
    {
        // Outer switch on the incoming shot, AiOpponent.shotIndex 0 to 3; inner switch on
        // swingType 1 or 2, with 3 in the default branch; then the charge tier. Each branch sets
        // hitPoint, arcHeight, ballSpeed, ballManager.scored and useAlternateFrames (true only on
        // the full tier) and adds to rage, or to rageExtra capped at 40 once rage is 40 or more. A
        // shotIndex outside 0 to 3 keeps the previous hitPoint, arc and speed.
        switch(AiOpponent.shotIndex)
        {
        case 0:
            switch(swingType)
            {
            case 1:
                if(chargeLevel >= 40)
                {
                    hitPoint = 0;
                    arcHeight = 40;
                    ballSpeed = 32;
                    if(rage >= 40)
                    {
                        rageExtra += 2;
                        if(rageExtra > 40)
                            rageExtra = 40;
                    } else
                    {
                        rage += 4;
                    }
                    // Full up-swing against shotIndex 0: target 0, arc 40, speed 32, with
                    // ballManager.scored set.
                    TennisCanvas.instance.ballManager.scored = true;
                    TennisCanvas.instance.ballManager.useAlternateFrames = true;
                    break;
                }
                if(chargeLevel >= 20 && chargeLevel < 40)
                {
                    hitPoint = 0;
                    TennisCanvas.instance.ballManager.scored = true;
                    arcHeight = 40;
                    ballSpeed = 28;
                    if(rage >= 40)
                    {
                        rageExtra += 4;
                        if(rageExtra > 40)
                            rageExtra = 40;
                    } else
                    {
                        rage += 3;
                    }
                    TennisCanvas.instance.ballManager.scored = true;
                    TennisCanvas.instance.ballManager.useAlternateFrames = false;
                    break;
                }
                hitPoint = 1;
                arcHeight = 40;
                ballSpeed = 24;
                if(rage >= 40)
                {
                    rageExtra += 2;
                    if(rageExtra > 40)
                        rageExtra = 40;
                } else
                {
                    rage++;
                }
                TennisCanvas.instance.ballManager.scored = false;
                TennisCanvas.instance.ballManager.useAlternateFrames = false;
                break;

            case 2:
                if(chargeLevel >= 40)
                {
                    // Opponent index 4 gets target 8 here, the others 9.
                    if(TennisCanvas.aiIndex == 4)
                        hitPoint = 8;
                    else
                        hitPoint = 9;
                    arcHeight = 100;
                    ballSpeed = 34;
                    if(rage >= 40)
                    {
                        rageExtra += 4;
                        if(rageExtra > 40)
                            rageExtra = 40;
                    } else
                    {
                        rage += 4;
                    }
                    TennisCanvas.instance.ballManager.scored = false;
                    TennisCanvas.instance.ballManager.useAlternateFrames = true;
                    break;
                }
                if(chargeLevel >= 20 && chargeLevel < 40)
                {
                    hitPoint = 8;
                    arcHeight = 100;
                    ballSpeed = 32;
                    if(rage >= 40)
                    {
                        rageExtra += 2;
                        if(rageExtra > 40)
                            rageExtra = 40;
                    } else
                    {
                        rage += 3;
                    }
                    TennisCanvas.instance.ballManager.scored = false;
                    TennisCanvas.instance.ballManager.useAlternateFrames = false;
                    break;
                }
                hitPoint = 6;
                arcHeight = 100;
                ballSpeed = 30;
                if(rage >= 40)
                {
                    rageExtra += 4;
                    if(rageExtra > 40)
                        rageExtra = 40;
                } else
                {
                    rage++;
                }
                TennisCanvas.instance.ballManager.scored = false;
                TennisCanvas.instance.ballManager.useAlternateFrames = false;
                break;

            default:
                hitPoint = 2;
                arcHeight = 40;
                ballSpeed = 24;
                if(rage >= 40)
                {
                    rageExtra += 4;
                    if(rageExtra > 40)
                        rageExtra = 40;
                } else
                {
                    rage += 4;
                }
                TennisCanvas.instance.ballManager.scored = false;
                TennisCanvas.instance.ballManager.useAlternateFrames = false;
                break;
            }
            break;

        case 1:
            switch(swingType)
            {
            case 1:
                if(chargeLevel >= 40)
                {
                    // During the guided sequence, with neither hasLanded nor hasHit set, the full
                    // tier falls back to target 2 at speed 24 and adds no rage.
                    if(TennisCanvas.introDone && !TennisCanvas.instance.ballManager.hasLanded && !TennisCanvas.instance.ballManager.hasHit)
                    {
                        hitPoint = 2;
                        arcHeight = 40;
                        ballSpeed = 24;
                    } else
                    {
                        if(TennisCanvas.aiIndex == 4)
                            hitPoint = 2;
                        else
                            hitPoint = 1;
                        arcHeight = 40;
                        ballSpeed = 32;
                        // Rage is added only while neither hasLanded nor hasHit is set; keyPressed
                        // sets one of them when a special fires.
                        if(!TennisCanvas.instance.ballManager.hasLanded && !TennisCanvas.instance.ballManager.hasHit)
                            if(rage >= 40)
                            {
                                rageExtra += 6;
                                if(rageExtra > 40)
                                    rageExtra = 40;
                            } else
                            {
                                rage += 4;
                            }
                    }
                    TennisCanvas.instance.ballManager.scored = false;
                    TennisCanvas.instance.ballManager.useAlternateFrames = true;
                    break;
                }
                if(chargeLevel >= 20 && chargeLevel < 40)
                {
                    // Medium tier during the guided sequence: target 2, speed 24, no rage.
                    if(TennisCanvas.introDone)
                    {
                        hitPoint = 2;
                        arcHeight = 40;
                        ballSpeed = 24;
                    } else
                    {
                        if(TennisCanvas.aiIndex == 4)
                            hitPoint = 2;
                        else
                            hitPoint = 1;
                        arcHeight = 40;
                        ballSpeed = 28;
                        if(rage >= 40)
                        {
                            rageExtra += 4;
                            if(rageExtra > 40)
                                rageExtra = 40;
                        } else
                        {
                            rage += 3;
                        }
                    }
                    TennisCanvas.instance.ballManager.scored = false;
                    TennisCanvas.instance.ballManager.useAlternateFrames = false;
                    break;
                }
                hitPoint = 2;
                arcHeight = 40;
                ballSpeed = 24;
                if(rage >= 40)
                {
                    rageExtra += 4;
                    if(rageExtra > 40)
                        rageExtra = 40;
                } else
                {
                    rage++;
                }
                TennisCanvas.instance.ballManager.scored = false;
                TennisCanvas.instance.ballManager.useAlternateFrames = false;
                break;

            case 2:
                if(chargeLevel >= 40)
                {
                    if(TennisCanvas.introDone && !TennisCanvas.instance.ballManager.hasLanded && !TennisCanvas.instance.ballManager.hasHit)
                    {
                        hitPoint = 6;
                        arcHeight = 80;
                        ballSpeed = 24;
                    } else
                    {
                        if(TennisCanvas.aiIndex == 4)
                            hitPoint = 8;
                        else
                            hitPoint = 9;
                        arcHeight = 80;
                        ballSpeed = 32;
                        if(!TennisCanvas.instance.ballManager.hasLanded && !TennisCanvas.instance.ballManager.hasHit)
                            if(rage >= 40)
                            {
                                rageExtra += 6;
                                if(rageExtra > 40)
                                    rageExtra = 40;
                            } else
                            {
                                rage += 4;
                            }
                    }
                    TennisCanvas.instance.ballManager.scored = false;
                    TennisCanvas.instance.ballManager.useAlternateFrames = true;
                    break;
                }
                if(chargeLevel >= 20 && chargeLevel < 40)
                {
                    if(TennisCanvas.introDone)
                    {
                        hitPoint = 6;
                        arcHeight = 80;
                        ballSpeed = 24;
                    } else
                    {
                        hitPoint = 8;
                        arcHeight = 80;
                        ballSpeed = 28;
                        if(rage >= 40)
                        {
                            rageExtra += 4;
                            if(rageExtra > 40)
                                rageExtra = 40;
                        } else
                        {
                            rage += 3;
                        }
                    }
                    TennisCanvas.instance.ballManager.scored = false;
                    TennisCanvas.instance.ballManager.useAlternateFrames = false;
                    break;
                }
                hitPoint = 6;
                arcHeight = 80;
                ballSpeed = 24;
                if(rage >= 40)
                {
                    rageExtra += 2;
                    if(rageExtra > 40)
                        rageExtra = 40;
                } else
                {
                    rage++;
                }
                TennisCanvas.instance.ballManager.scored = false;
                TennisCanvas.instance.ballManager.useAlternateFrames = false;
                break;

            default:
                // Centre swing against shotIndex 1: target 3 from the left lane, 4 from the other
                // lanes.
                if(lane == 0)
                    hitPoint = 3;
                else
                    hitPoint = 4;
                arcHeight = 40;
                ballSpeed = 18;
                if(rage >= 40)
                {
                    rageExtra += 4;
                    if(rageExtra > 40)
                        rageExtra = 40;
                } else
                {
                    rage += 4;
                }
                TennisCanvas.instance.ballManager.scored = false;
                TennisCanvas.instance.ballManager.useAlternateFrames = false;
                break;
            }
            break;

        case 2:
            switch(swingType)
            {
            case 1:
                if(chargeLevel >= 40)
                {
                    hitPoint = 2;
                    arcHeight = 40;
                    ballSpeed = 32;
                    if(!TennisCanvas.instance.ballManager.hasLanded && !TennisCanvas.instance.ballManager.hasHit)
                        if(rage >= 40)
                        {
                            rageExtra += 6;
                            if(rageExtra > 40)
                                rageExtra = 40;
                        } else
                        {
                            rage += 4;
                        }
                    TennisCanvas.instance.ballManager.scored = false;
                    TennisCanvas.instance.ballManager.useAlternateFrames = true;
                    break;
                }
                if(chargeLevel >= 20 && chargeLevel < 40)
                {
                    hitPoint = 4;
                    arcHeight = 40;
                    ballSpeed = 28;
                    if(rage >= 40)
                    {
                        rageExtra += 2;
                        if(rageExtra > 40)
                            rageExtra = 40;
                    } else
                    {
                        rage += 3;
                    }
                    TennisCanvas.instance.ballManager.scored = false;
                    TennisCanvas.instance.ballManager.useAlternateFrames = false;
                    break;
                }
                hitPoint = 3;
                arcHeight = 40;
                ballSpeed = 24;
                if(rage >= 40)
                {
                    rageExtra += 4;
                    if(rageExtra > 40)
                        rageExtra = 40;
                } else
                {
                    rage++;
                }
                TennisCanvas.instance.ballManager.scored = false;
                TennisCanvas.instance.ballManager.useAlternateFrames = false;
                break;

            case 2:
                if(chargeLevel >= 40)
                {
                    if(TennisCanvas.aiIndex == 4)
                        hitPoint = 8;
                    else
                        hitPoint = 9;
                    arcHeight = 40;
                    ballSpeed = 32;
                    if(!TennisCanvas.instance.ballManager.hasLanded && !TennisCanvas.instance.ballManager.hasHit)
                        if(rage >= 40)
                        {
                            rageExtra += 6;
                            if(rageExtra > 40)
                                rageExtra = 40;
                        } else
                        {
                            rage += 4;
                        }
                    TennisCanvas.instance.ballManager.scored = false;
                    TennisCanvas.instance.ballManager.useAlternateFrames = true;
                    break;
                }
                if(chargeLevel >= 20 && chargeLevel < 40)
                {
                    if(TennisCanvas.aiIndex == 4)
                        hitPoint = 8;
                    else
                        hitPoint = 9;
                    arcHeight = 40;
                    ballSpeed = 28;
                    if(rage >= 40)
                    {
                        rageExtra += 4;
                        if(rageExtra > 40)
                            rageExtra = 40;
                    } else
                    {
                        rage += 3;
                    }
                    TennisCanvas.instance.ballManager.scored = false;
                    TennisCanvas.instance.ballManager.useAlternateFrames = false;
                    break;
                }
                hitPoint = 8;
                arcHeight = 40;
                ballSpeed = 24;
                if(rage >= 40)
                {
                    rageExtra += 2;
                    if(rageExtra > 40)
                        rageExtra = 40;
                } else
                {
                    rage++;
                }
                TennisCanvas.instance.ballManager.scored = false;
                TennisCanvas.instance.ballManager.useAlternateFrames = false;
                break;

            default:
                hitPoint = 5;
                arcHeight = 40;
                ballSpeed = 24;
                if(rage >= 40)
                {
                    rageExtra += 4;
                    if(rageExtra > 40)
                        rageExtra = 40;
                } else
                {
                    rage += 4;
                }
                TennisCanvas.instance.ballManager.scored = false;
                TennisCanvas.instance.ballManager.useAlternateFrames = false;
                break;
            }
            break;

        case 3:
            switch(swingType)
            {
            case 1:
                if(chargeLevel >= 40)
                {
                    // Opponents 3 and 4 get target 2 here, the others 1.
                    if(TennisCanvas.aiIndex != 4 && TennisCanvas.aiIndex != 3)
                        hitPoint = 1;
                    else
                        hitPoint = 2;
                    arcHeight = 100;
                    ballSpeed = 34;
                    if(!TennisCanvas.instance.ballManager.hasLanded && !TennisCanvas.instance.ballManager.hasHit)
                        if(rage >= 40)
                        {
                            rageExtra += 6;
                            if(rageExtra > 40)
                                rageExtra = 40;
                        } else
                        {
                            rage += 4;
                        }
                    TennisCanvas.instance.ballManager.scored = false;
                    TennisCanvas.instance.ballManager.useAlternateFrames = true;
                    break;
                }
                if(chargeLevel >= 20 && chargeLevel < 40)
                {
                    if(TennisCanvas.aiIndex != 4 && TennisCanvas.aiIndex != 3)
                        hitPoint = 2;
                    else
                        hitPoint = 4;
                    arcHeight = 100;
                    ballSpeed = 32;
                    if(rage >= 40)
                    {
                        rageExtra += 4;
                        if(rageExtra > 40)
                            rageExtra = 40;
                    } else
                    {
                        rage += 3;
                    }
                    TennisCanvas.instance.ballManager.scored = false;
                    TennisCanvas.instance.ballManager.useAlternateFrames = false;
                    break;
                }
                hitPoint = 4;
                arcHeight = 100;
                ballSpeed = 30;
                if(rage >= 40)
                {
                    rageExtra += 2;
                    if(rageExtra > 40)
                        rageExtra = 40;
                } else
                {
                    rage++;
                }
                TennisCanvas.instance.ballManager.scored = false;
                TennisCanvas.instance.ballManager.useAlternateFrames = false;
                break;

            case 2:
                if(chargeLevel >= 40)
                {
                    // Full and medium down-swings against shotIndex 3 aim at target 10 and set
                    // ballManager.scored; the low tier aims at 9 without it.
                    hitPoint = 10;
                    arcHeight = 100;
                    ballSpeed = 32;
                    if(!TennisCanvas.instance.ballManager.hasLanded && !TennisCanvas.instance.ballManager.hasHit)
                        if(rage >= 40)
                        {
                            rageExtra += 6;
                            if(rageExtra > 40)
                                rageExtra = 40;
                        } else
                        {
                            rage += 4;
                        }
                    TennisCanvas.instance.ballManager.scored = true;
                    TennisCanvas.instance.ballManager.useAlternateFrames = true;
                    break;
                }
                if(chargeLevel >= 20 && chargeLevel < 40)
                {
                    hitPoint = 10;
                    arcHeight = 100;
                    ballSpeed = 28;
                    if(rage >= 40)
                    {
                        rageExtra += 2;
                        if(rageExtra > 40)
                            rageExtra = 40;
                    } else
                    {
                        rage += 3;
                    }
                    TennisCanvas.instance.ballManager.scored = true;
                    TennisCanvas.instance.ballManager.useAlternateFrames = false;
                    break;
                }
                hitPoint = 9;
                arcHeight = 100;
                ballSpeed = 28;
                if(rage >= 40)
                {
                    rageExtra += 2;
                    if(rageExtra > 40)
                        rageExtra = 40;
                } else
                {
                    rage++;
                }
                TennisCanvas.instance.ballManager.scored = false;
                TennisCanvas.instance.ballManager.useAlternateFrames = false;
                break;

            default:
                hitPoint = 6;
                arcHeight = 40;
                ballSpeed = 28;
                if(rage >= 40)
                {
                    rageExtra += 4;
                    if(rageExtra > 40)
                        rageExtra = 40;
                } else
                {
                    rage += 4;
                }
                TennisCanvas.instance.ballManager.scored = false;
                TennisCanvas.instance.ballManager.useAlternateFrames = false;
                break;
            }
            break;

        default:
            break;
        }
        // hitPoint indexes MathUtil.trackPositions, so every branch above must leave it within that table.
        destX = MathUtil.trackPositions[hitPoint][0];
        destY = MathUtil.trackPositions[hitPoint][1];
        System.out.println("hit_point=" + hitPoint);
        hitAngle = ShotController.angleBetween(destX, -destY, hitX, -hitY);
        // calcPower reads hitY and destY, so it runs after both are set; launchBall then passes
        // the resulting hitPower to the launch.
        calcPower(hitAngle);
    }
}
