/*
 * Runs the player's side of a table-tennis match. tick() advances per-frame logic, paint() draws
 * and also triggers several state changes, and the key handlers turn keys into moves, ready poses
 * and aim choices. The static state field selects the phase: 97 intro pan, 98 tutorial, 99 player
 * serve, 100 waiting for the AI, 102 rally, 103 charge, 105 and 106 score box, 107, 108 and 110
 * end screens, 109 special banner. A return arms a ready pose on key press; on hit-box contact in
 * ball phase 3 it swaps to the swing and launches through chooseShotType. Either score reaching 11
 * ends the match, and calcScore fills in the result totals.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//TableTennisScreen — 乒乓球比赛主场景，控制整局比赛流程(开球->对打->得分->结算)
public class TableTennisScreen {
   /**
    * Its sequenceIndex gates most input. In state 99 the serve keys act only at 13, and in state
    * 102 the rally keys act only at 0. Sequences 2, 5, 8, 11, 24 and 27 are the ready poses that
    * playShotAnimation turns into swings. The same object is also published as mainPlayer and
    * GameWorld.mainPlayer.
    */
   Animation player;                        //玩家精灵动画
   /**
    * Drawn at ballX - cameraX only while effectPlaying is true. paint picks sequence 0 when
    * aimDirection is 2 and sequence 1 for any other value, and clears effectPlaying once the last
    * frame of the current sequence is reached.
    */
   public Animation smashEffect;            //回球特效动画
   public int posX;                         //玩家X坐标
   public int posY;                         //玩家Y坐标
   /**
    * Set by a direction or hit key press only while the ball is not running. While it stays true,
    * tick counts swingTimer toward a charge. Releases in states 102 and 103 clear it, and so do
    * finished swings and the dialog.
    */
   boolean hitPending;                      //是否正在按住击球键
   /**
    * When true, a hit-box contact in tick first calls playShotAnimation and then launchBall. When
    * false, launchBall runs alone and the player keeps its current pose. launchBall clears it
    * after every launch.
    */
   boolean serveReady;                      //蓄力回球就绪标志
   /**
    * Counts the frames a hit key has been held. In state 102 it moves play to 103 after 4 frames
    * with the ball past y 115. In tutorial stage 9 it confirms a charge after 7 frames. Both paths
    * reset it to 0.
    */
   int swingTimer;                          //按住击球键的计时器
   private Random random;                   //随机数生成器
   /**
    * Static, so PingPongCanvas and the other classes read the same value. tick, paint and the key
    * handlers branch on values from 97 to 110. For a value with no branch of its own, tick does
    * nothing.
    */
   public static int state;                 //当前游戏状态
   /**
    * Holds the state that was active when a special fired. drawPortrait writes it back into state
    * when the banner slide finishes, so play resumes in the same phase.
    */
   private int savedState;                  //暂存状态(必杀动画结束后恢复用)
   private String[] playerImagePaths;       //玩家图片路径数组
   private String[] playerCrdPaths;         //玩家精灵表描述文件路径
   private String[] fantanImagePaths;       //回球特效图片路径
   private String[] fantanCrdPaths;         //回球特效精灵表路径
   /**
    * Set by launchBall and by the serve launch in paint. paint draws smashEffect while it is true
    * and clears it at the effect's last frame.
    */
   public boolean effectPlaying;            //回球特效是否正在播放
   /**
    * Drawn beside the player only while aimVisible is set. paint uses its sequence 0 once
    * chargeLevel is 20 or more, and sequence 1 below that.
    */
   public Animation rageEffect;             //蓄力特效
   private String[] rageImagePaths;         //蓄力特效图片路径
   private String[] rage2ImagePaths;        //第二套蓄力图片路径(未使用)
   private String[] rageCrdPaths;           //蓄力精灵表路径
   private String[] scoreImagePaths;        //比分数字图片路径
   private String[] scoreCrdPaths;          //比分精灵表路径
   /**
    * Drawn at the fixed point (150, 17) and advanced only while chargeMeter is 40 or more.
    */
   private Animation fullEffect;            //怒气槽满时的闪烁特效
   private String[] fullImagePaths;         //满槽特效图片
   private String[] fullCrdPaths;           //满槽特效精灵表
   /**
    * Alternates the full-meter palette. A value of 0 draws one palette and steps to 1; the values
    * 1 and 2 draw the other palette, and stepping past 2 wraps to 0. The cycle is therefore one
    * frame of the first palette and two frames of the second.
    */
   private int flashFrame;                  //怒气槽闪烁帧计数
   /**
    * tick adds 1 each frame in states 105 and 106. paint acts once it reaches 30 and sets it back
    * to 0, so the score box stays up for about 30 ticks.
    */
   private int pauseCounter;                //得分后停留的帧计数
   private Image roundImage;                //结算用图片
   private Image[] roundImages;             //结算用图片数组
   /**
    * Cleared together with idleCounter, frameTick and moveCounter whenever a win, loss or fail
    * screen is left.
    */
   private int tickCounter;                 //通用帧计时器
   private int idleCounter;                 //待机计数器
   /**
    * In state 97 the camera pan starts only after this passes 20. tick adds 1 per frame there and
    * in state 107.
    */
   int moveCounter;                         //移动计时器
   /**
    * In state 97 both tick and paint add 1 to it. When each runs once per frame, paint's 120
    * threshold is reached after about 60 frames.
    */
   int frameTick;                           //帧计时器(用于120帧切换流程)
   private Image[] scoreDigitImages;        //比分数字图片数组(10个)
   /**
    * Set by calcScore to 300 per point of winning margin, or 0 when the player did not finish
    * ahead.
    */
   private int scoreDiff;                   //得分差值(我方-AI方)
   /**
    * smashCount times 1500, set by calcScore.
    */
   private int killScore;                   //必杀得分加成
   /**
    * 5000 when the AI finished the match on 0 points, otherwise 0.
    */
   private int perfectScore;                //完美得分加成(AI零分)
   /**
    * Sum of the three bonuses above. Both the win and the loss screens draw it.
    */
   private int totalScore;                  //总得分
   private Image frontImage;                //结算用图片
   private Image backImage;                 //结算用图片
   private Image[] failDigitImages;         //失败界面数字图片(10个)
   private Image failImageTop;              //失败界面图片
   private Image failImageBottom;           //失败界面图片
   /**
    * Starts at -210 and is drawn multiplied by screenWidth / 120. drawPortrait advances it every
    * frame and sets it back to -210 when the banner ends, ready for the next special.
    */
   private int portraitOffset;              //肖像滑入/滑出动画偏移
   private int scrollOffset;                //背景滚动偏移
   /**
    * Static, so tick, paint and the key handlers share one flag. It turns on when a charge is
    * confirmed (entering state 103, or 7 held frames in stage 9). It turns off on key release in
    * 103, on return to state 102, in state 99 and while the score box is drawn.
    */
   public static boolean aimVisible;        //蓄力特效是否可见
   /**
    * Subtracted from posX and ballX when the player and the return effect are drawn. The serve
    * state clamps it to 0..70 around posX - 77, tutorial stage 3 clamps it to 0..96 around posX -
    * 90, and the intro pan raises it step by step to 48.
    */
   public int cameraX;                      //摄像机X位置(控制画面移动)
   /**
    * Computed once in the constructor from 59 against a 320 height through scaleRound.
    */
   public int baseY;                        //Y基准坐标(含坐标转换)
   /**
    * Changed only in state 97. Once moveCounter passes 20 it rises by 1 per tick until it reaches
    * 48, and cameraX copies it each time.
    */
   public int slideOffset;                  //开场镜头滑动偏移
   /**
    * Row of courtPositions the player walks toward. The left and right keys keep it within 0..2,
    * and tick moves posX toward that row's x every frame.
    */
   public int positionIndex;                //位置索引(0=左,1=中,2=右)
   /**
    * Row of MathUtil.trackPositions used as the landing point. Serves use 5, and chooseShotType
    * picks values from 0 to 10.
    */
   public int shotType;                     //回球类型(决定最终轨迹)
   /**
    * Result of Shot.computeAngle from the launch point to the target, with both y values negated
    * before the call.
    */
   public int shotAngle;                    //回球角度
   /**
    * Set by computeHitPower. It falls back to 70 when the division there throws.
    */
   public int hitPower;                     //击球力度
   /**
    * Second argument to ballManager.launch. Serve, tutorial and return code set it per case to 10,
    * 40, 60, 80 or 100.
    */
   public int hitStrength;                  //挥拍力度值
   /**
    * launchBall passes hitHeight - 10 for returns, while serves pass it unchanged. Tutorial state
    * 98 forces it to 7 on every tick, paint and key press.
    */
   public int hitHeight;                    //击球高度
   /**
    * While true, paint clears charged, hitPending and swingTimer every frame before drawing the
    * panel, so a key held through the dialog cannot carry a charge into play. Stage 9 key presses
    * are also ignored while it is set.
    */
   public boolean showDialog;               //是否显示对话面板
   /**
    * Counts frames of the pre-match panel. At 40 the panel closes, the AI animation restarts at
    * sequence 0, and the counter goes back to 0.
    */
   private int hostTalkTimer;               //主持人对话计时器
   /**
    * Set to -280 when the tutorial opens, then raised by 40 per drawDialog call while negative. In
    * stage 12 it is lowered by 30 per call, and reaching -290 or less ends the tutorial.
    */
   int textScroll;                          //文本滚动偏移
   /**
    * Index into commentaryTexts. Stages 3, 5, 7, 9 and 11 are hands-on lessons with the panel
    * hidden; the others only show text for 350 frames. tick steps a lesson back by one stage on
    * timeout or skipRound, so the instruction text shows again and drawDialog then re-enters the
    * lesson.
    */
   public static int stage;                 //教学阶段
   /**
    * Set on a successful left move in stage 3. Once rightPressed is also set, further moves are
    * ignored and tick counts 10 frames before the panel reopens.
    */
   boolean leftPressed;                     //左键是否按下(组合键判定用)
   boolean rightPressed;                    //右键是否按下(组合键判定用)
   /**
    * Stops the stage 5 serve launch from firing again on later frames that still show a hit box.
    * It also decides whether stage 5 uses its timeout or its skipRound step-back.
    */
   boolean rallyStarted;                    //教学中是否已发球
   /**
    * Set when the player returns the ball in stage 5. The lesson passes only after this, once the
    * AI is hitting and the ball's lastY is 120 or less.
    */
   boolean secondHitDone;                   //第二下击球是否完成
   /**
    * The stage 7 counterpart of secondHitDone. It is set on a return and checked with the same
    * AI-hit and lastY 120 test.
    */
   boolean thirdHitDone;                    //第三下击球是否完成
   /**
    * Confirms a held charge in stage 9. While set, paint adds 5 to chargeLevel every frame and
    * tick waits for the AI's hit to pass the lesson. The dialog, state 99 and drawScoreHud clear
    * it.
    */
   boolean charged;                         //蓄力是否完成
   /**
    * Set by key 0 in stage 11. Together with specialReady it moves the tutorial past the special
    * lesson, and stepping back from the lesson clears it.
    */
   boolean specialActive;                   //必杀已释放标志
   /**
    * Read only in stage 11, where the stage advances once both this and specialActive are true.
    */
   public boolean specialReady;             //特殊状态就绪
   /**
    * SIZE_LARGE is a size class, so the actual pixel height depends on the device.
    */
   static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);  //大号字体(16像素)
   /**
    * The win and fail screens place their labels using this font's getHeight and stringWidth.
    */
   static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);   //小号字体(8像素，用于按键提示)
   /**
    * Last direction chosen by a key press or release. chooseShotType has branches for 1 and 2, and
    * any other value, 3 included, takes its default branch. smashEffect uses sequence 0 only for
    * 2.
    */
   static int aimDirection;                 //击球方向(1=左路,2=右路,3=中路)
   /**
    * Launch point of the latest serve or return. Serves take it from the hit box; returns take the
    * ball's last position lifted 10 pixels.
    */
   public int ballX;                        //球发射起点X坐标
   public int ballY;                        //球发射起点Y坐标
   /**
    * Landing point copied from the shotType row of MathUtil.trackPositions just before the angle
    * is computed.
    */
   public int targetX;                      //球目标X坐标
   public int targetY;                      //球目标Y坐标
   //怒气相关字段
   public int chargeBuildup;                 //怒气蓄积量
   /**
    * Drawn as the pixel width of the five meter rows. chooseShotType caps it at 40 after each
    * increase, and key 0 needs it at 40 or more to fire a special. drawDialog fills it to 40 at
    * the start of stages 9 and 11.
    */
   public int chargeMeter;                   //怒气槽当前值(0-40，满了显示满槽特效)
   /**
    * paint moves it up toward chargeMeter while it is lower, and lagCounter returns to 0 once it
    * has caught up. Special triggers and the stage 11 rollback set it to 0.
    */
   public int chargeMeterLag;                //怒气槽滞后追赶值(每2帧追一格)
   /**
    * Threshold compared with chargeBuildup. At 0, the test chargeBuildup >= maxCharge already
    * holds at the start, so increments go straight to chargeMeter from the first return.
    */
   public static int maxCharge = 0;          //蓄积量达到此值后才累加怒气槽
   /**
    * Reset when a match starts in state 100, and raised by 1 for each special fired in states 102
    * and 103. The tutorial's stage 11 special leaves it unchanged.
    */
   private int smashCount;                   //本局玩家必杀次数(用于计算必杀得分)
   private int lagCounter;                   //怒气槽追赶计数器
   /**
    * chooseShotType reads it in three bands: below 20, 20 to 39, and 40 or more. It builds up by 5
    * per frame in stage 9 or by 5 per key press in state 103, is forced to 30 or 50 by the special
    * slot tables, and is cleared by launchBall and when a swing or serve finishes.
    */
   public int chargeLevel;                    //蓄力值(>=20为中等蓄力，>=40为满蓄力)
   public boolean canServe;                   //发球许可标志
   /**
    * Static so the HUD and the score box read it directly. Reaching 11 ends the match at the end
    * of the score pause, and leaving a result, fail or loss screen sets it back to 0.
    */
   public static int myScore;               //玩家当前分数
   /**
    * Frames the loss screen has been shown. drawLoseScreen acts when it reaches 70, about 70
    * paints after the loss.
    */
   private int resetTimer;                  //失败结算停留计时器
   private Image[] counterImages;           //计数图片数组
   /**
    * Frames within the current countdown step. drawFailScreen steps failCount every 10 of them.
    */
   private int failFrame;                   //失败界面帧计数
   /**
    * drawFailScreen shows 10 - failCount, so the number runs from 10 down to 1. The screen leaves
    * once this passes 9, about 100 frames after it opened.
    */
   private int failCount;                   //失败界面已倒计时秒数
   /**
    * Frames the current tutorial text has been shown. At 350 the next stage starts; the star key
    * sets it to 349 to skip ahead.
    */
   private int textTimer;                   //文本显示计时器
   /**
    * Frames spent in a lesson; at 60 most lessons step back to their instruction. Each stage has
    * its own condition: stage 3 counts only while no move has been made, stage 5 steps back only
    * before the serve, stage 9 only before a charge, and stage 11 only while no special is
    * pending.
    */
   private int serveTimer;                  //教学阶段等待计时(超过60帧退回上一阶段)
   /**
    * In stage 3, counts frames after both directions have been used; at 10 the panel reopens.
    * Passing a lesson resets it.
    */
   private int timeoutCounter;              //超时计数器
   /**
    * Added into the y of every dialog line in both dialog drawing paths.
    */
   private int textOffset;                  //文本垂直偏移
   /**
    * Loaded in the constructor. Drawn in the bottom-right corner during states 99, 102 and 103
    * while no dialog is open, and reloaded in state 99 if it is still null.
    */
   Image arrowImage;                        //操作提示箭头图片
   /**
    * Indexed directly by stage in drawDialog, so stage must stay within the array. The tutorial
    * ends while stage is 12.
    */
   private String[] commentaryTexts = {"\u5973\u58eb\u4eec\uff0c\u5148\u751f\u4eec\uff0c\u6211\u662f\u4eba\u89c1\u4eba\u7231\u7684\u4f53\u80b2\u4e3b\u6301\u4eba--\u6ce2\u6ce2\u3002",
         "\u8fd9\u662f\u4e16\u4e52\u8d5b\u524d\u7684\u6700\u540e\u4e00\u573a\u70ed\u8eab\u8d5b\uff0c\u6211\u4eec\u5148\u6765\u719f\u6089\u4e00\u4e0b\u64cd\u4f5c\u89c4\u5219\u3002",
         "\u9996\u5148\uff0c\u6309 4/6 \u8fdb\u884c\u5de6\u53f3\u79fb\u52a8\u3002",
         "\u597d\uff0c\u505a\u7684\u4e0d\u9519\uff01",
         "\u63a5\u4e0b\u6765\uff0c\u6309 \u201c5\u201d \u952e\u8fdb\u884c\u53d1\u7403\u548c\u56de\u7403\u3002",
         "\u6069\uff0c\u5c0f\u4f19\u513f\u76f8\u5f53\u4e0d\u9519\u561b\uff01",
         "\u4e0b\u9762\uff0c\u5c1d\u8bd5\u6309\u201c2\u201d\u952e\u653b\u51fb\u5de6\u8def\uff0c\u6309\u201c8\u201d\u952e\u653b\u51fb\u53f3\u8def\u3002",
         "\u54c7\uff01\uff01\u5e72\u7684\u6f02\u4eae\u554a\uff01",
         "\u63a5\u4e0b\u6765\u6709\u4e9b\u96be\u5ea6\uff0c\u5c1d\u8bd5\u6309\u4f4f\u201c2\u952e\u201d\u6216\u201c5\u952e\u201d\u6216\u201c8\u952e\u201d\u4e0d\u653e\u624b\uff0c\u8fdb\u884c\u84c4\u529b\u56de\u7403\u3002",
         "\u9177\uff01\uff01\u4f60\u7b80\u76f4\u5c31\u662f\u5929\u624d\u9009\u624b\uff01",
         "\u63a5\u4e0b\u6765\u6ce8\u610f\u4e86\uff0c\u53f3\u4e0a\u65b9\u7684\u6012\u6c14\u69fd\u6ee1\u4e86\u4e4b\u540e\uff0c\u6309 0 \u952e\u53ef\u91ca\u653e\u5fc5\u6740\u6280\u3002",
         "\u76f8\u5f53\u5b8c\u7f8e\uff01\u4f60\u5df2\u638c\u63e1\u4e86\u6240\u6709\u7684\u6280\u5de7\uff0c\u795d\u4f60\u6bd4\u8d5b\u597d\u8fd0\uff01",
         "\u76f8\u5f53\u5b8c\u7f8e\uff01\u4f60\u5df2\u638c\u63e1\u4e86\u6240\u6709\u7684\u6280\u5de7\uff0c\u795d\u4f60\u6bd4\u8d5b\u597d\u8fd0\uff01"};  //13段主持人教学旁白(stage 0-12)
   /**
    * Raised when a lesson starts and on the stage 5 serve and the stage 3 combination, and lowered
    * when a lesson is passed.
    */
   public static boolean roundOver;         //回合结束标志
   /**
    * Indexed by PingPongCanvas.aiLevel in drawDialog, so aiLevel must stay below 5 whenever the
    * pre-match panel is shown.
    */
   private String[] hostLines = {"  \u5973\u58eb\u4eec\u3001\u5148\u751f\u4eec\uff0c\u5927\u5bb6\u665a\u4e0a\u597d\u3002\u4e16\u4e52\u8d5b\u5927\u6218\u5373\u5c06\u5f00\u59cb\uff0c\u4e2d\u56fd\u7684\u795e\u5947\u5c11\u5e74\u80fd\u5426\u987a\u5229\u664b\u7ea7\uff0c\u6211\u4eec\u62ed\u76ee\u4ee5\u5f85\uff01",
         "  \u8fd9\u662f\u4e00\u573a\u529b\u91cf\u4e0e\u6280\u5de7\u4e4b\u95f4\u7684\u89d2\u9010\uff0c\u7a76\u7adf\u9e7f\u6b7b\u8c01\u624b\u5462\uff1f\uff01",
         "  \u4e00\u4e2a\u521b\u9020\u4e86\u4e16\u95f4\u4e07\u7269\u7684\u56fd\u5ea6\uff0c\u7a76\u7adf\u4f1a\u7ed9\u6211\u4eec\u5e26\u6765\u600e\u6837\u7684\u60ca\u559c\u5462\uff1f\u5927\u5bb6\u4e00\u8d77\u671f\u5f85\u5427\uff01",
         "  \u8d5b\u524d\u89c2\u4f17\u53cd\u5e94\u6709\u9009\u624b\u7528\u70b8\u5f39\uff01\u563f\u563f\uff0c\u4e0d\u8fc7\u53ea\u8981\u6bd4\u8d5b\u7cbe\u5f69\uff0c\u8c01\u8fd8\u5728\u610f\u90a3\u4e9b\u4e8b\u60c5\u5462\uff1f\u6bd4\u8d5b\u6b63\u5f0f\u5f00\u59cb\uff01",
         "  \u54c7\u5594...\u679c\u7136\u662f\u6ce2\u6d9b\u6c79\u6d8c\u7684\u590f\u5a01\u5937\u554a\uff01\u6700\u540e\u7684\u51a0\u519b\u5373\u5c06\u5728\u4eca\u5929\u8bde\u751f\uff01\u4ed6\u662f\u8c01\u5462\uff0c\u5230\u5e95\u662f\u7f8e\u5229\u575a\u7f8e\u5973\uff0c\u8fd8\u662f\u4e1c\u65b9\u5c11\u5e74\uff1f"};  //主持人开场白(按对手等级选择)
   /**
    * Rebuilt on every dialog draw by MathUtil.splitByChar, with a width of screenWidth - 20 and
    * '\n' as the split character.
    */
   String[] wrappedLines;                   //当前主持人旁白分行后的文本
   /**
    * When tick finds it set in stage 5 after the serve, or in stage 7, 9 or 11, the lesson steps
    * back one stage, the AI prepares a new swing and the flag is cleared.
    */
   public static boolean skipRound;         //跳过当前阶段标志
   public static String[] countryNames = {"\u6cd5\u56fd", "\u97e9\u56fd", "\u4fc4\u7f57\u65af", "\u745e\u5178", "\u7f8e\u56fd"};  //国家名称数组
   /**
    * Static handle on the same Animation object as player, assigned in the constructor.
    */
   public static Animation mainPlayer;      //玩家动画的静态引用
   /**
    * digitStrip width divided by 11, refreshed at the top of every drawScoreHud call.
    */
   int digitWidth;                          //单个数字图片宽度
   Image loseImage;                         //失败结算图片
   Image winImage;                          //胜利结算图片
   /**
    * Loaded on the first drawPortrait call and set back to null when the banner ends, so each
    * special loads it again.
    */
   Image portraitImage = null;              //必杀肖像图片
   /**
    * drawHud treats null here as not loaded yet and loads every HUD image in one try block,
    * digitStrip and the flags included.
    */
   private Image hudBackground = null;      //HUD背景条图片
   /**
    * Four flags. Index 3 is always drawn on the left, and countryIndex picks the one on the right.
    */
   private Image[] flagImages = null;       //国旗图片数组
   private Image curtainImage = null;       //遮挡图片
   /**
    * Eleven equal cells side by side. drawDigit shows cell n + 1 for digit n, and cell 0 is drawn
    * as the separator in the score box.
    */
   private Image digitStrip = null;         //数字字体条图片(11格)
   /**
    * Copied from PingPongCanvas.aiLevel on every HUD draw, and forced to 0 while gameState is 97
    * or 98.
    */
   static int countryIndex;                 //当前国家索引(用于HUD显示)

   /**
    * Builds the four animations (player, return effect, charge, full meter) and publishes the
    * player animation through two statics. It then places the player on the middle slot and parks
    * the screen in state 100 until the AI is ready. PingPongCanvas.instance must already exist,
    * both for baseY and because the static courtPositions table reads it when the class loads.
    */
   public TableTennisScreen() {
      //玩家动画
      playerImagePaths = new String[]{"/player.png", "/effect.png"};
      playerCrdPaths = new String[]{"/player.crd"};
      //回球特效: fantan.png
      fantanImagePaths = new String[]{"/fantan.png"};
      fantanCrdPaths = new String[]{"/fantan.crd"};
      //蓄力特效
      rageImagePaths = new String[]{"/juqi/juqi.png"};
      rage2ImagePaths = new String[]{"/juqi/juqi2.png"};
      rageCrdPaths = new String[]{"/juqi/juqi.crd", "/juqi/juqi2.crd"};
      //比分数字动画
      scoreImagePaths = new String[]{"/shuzi/bifen.png"};
      scoreCrdPaths = new String[]{"/shuzi/bifen.crd"};
      //怒气槽满特效
      fullImagePaths = new String[]{"/juqi/full.png"};
      fullCrdPaths = new String[]{"/juqi/full.crd"};
      // Each Animation takes the image path list, one .crd path and null. The player list holds
      // two images, the others one each.
      player = new Animation(playerImagePaths, playerCrdPaths[0], null);
      mainPlayer = player;
      GameWorld.mainPlayer = player;
      smashEffect = new Animation(fantanImagePaths, fantanCrdPaths[0], null);
      rageEffect = new Animation(rageImagePaths, rageCrdPaths[0], null);
      fullEffect = new Animation(fullImagePaths, fullCrdPaths[0], null);

      // The camera starts 40 pixels in. State 97 overwrites it from slideOffset, and the serve and
      // tutorial states recompute it from posX each tick.
      cameraX = 40;
      baseY = PingPongCanvas.instance.scaleRound(59, 320, PingPongCanvas.screenHeight);
      portraitOffset = -210;  //肖像画初始在屏幕左侧外
      scrollOffset = 0;

      myScore = 0;             //玩家分数初始化
      pauseCounter = 0;
      roundImages = new Image[4];
      //比分数字10个
      scoreDigitImages = new Image[10];
      counterImages = new Image[11];
      failDigitImages = new Image[10];
      // The whole block swallows every exception, so a missing arrow image leaves arrowImage null.
      // State 99's paint branch then retries the load.
      try {
         for(int i = 0; i < 11; ++i) {
         }
         //箭头图标
         arrowImage = Image.createImage("/mainmenu/jiantou.png");
      } catch (Exception ignored) {
      }
      textScroll = 0;
      // courtPositions is a static field filled when the class loads, so it is ready here even
      // though it is declared below the constructor.
      posX = courtPositions[1][0];
      posY = courtPositions[1][1];
      positionIndex = 1;  //默认在中路
      canServe = true;
      serveReady = false;
      random = new Random();
      // State 100 makes tick wait for AiPlayer.state to reach 102; only then does the player
      // switch to sequence 13 and go to serve state 99.
      player.setSequence(0);
      state = 100;
   }

   /**
    * Three standing slots (left, middle, right), indexed by positionIndex. The x values 52, 160
    * and 256 are given against a width of 240 and y 330 against a height of 320, then passed
    * through scaleRound with the real screen size. Being static, they are computed once at class
    * load.
    */
   public static int[][] courtPositions = {{PingPongCanvas.instance.scaleRound(52, 240, PingPongCanvas.screenWidth), PingPongCanvas.instance.scaleRound(330, 320, PingPongCanvas.screenHeight)},
         {PingPongCanvas.instance.scaleRound(160, 240, PingPongCanvas.screenWidth), PingPongCanvas.instance.scaleRound(330, 320, PingPongCanvas.screenHeight)}, {PingPongCanvas.instance.scaleRound(256, 240, PingPongCanvas.screenWidth), PingPongCanvas.instance.scaleRound(330, 320, PingPongCanvas.screenHeight)}};

   /**
    * Draws the player layer for one frame and runs follow-up logic tied to the current state:
    * finished swings return to idle, serve and tutorial launches fire on the first hit-box frame,
    * the intro hands over to the tutorial, and the score box chooses between match end and the
    * next serve. Because these transitions live here, a frame where paint is skipped also delays
    * them.
    */
   public void paint(Graphics graphics) {
      // The effect is drawn before its sequence is chosen from aimDirection: 2 selects sequence 0,
      // and every other value selects sequence 1.
      if (this.effectPlaying) {
         this.smashEffect.update();  //推进回球特效动画帧
         this.smashEffect.paint(graphics, this.ballX - this.cameraX, this.ballY);  //根据击球方向选择特效序列
         switch (aimDirection) {
            case 1:
               this.smashEffect.setSequence(1);
               break;
            case 2:
               this.smashEffect.setSequence(0);
               break;
            default:
               this.smashEffect.setSequence(1);
         }

         // The effect ends once frameIndex reaches the last index of the current sequence's frame
         // data.
         if (this.smashEffect.frameIndex >= this.smashEffect.sequence.data.length - 1) {
            this.effectPlaying = false;  //特效播放完毕
         }
      }

      this.player.update();  //推进玩家动画帧
      // Key 7 sets PingPongCanvas.gameState to 103. While it holds that value, the player's frame
      // is pinned to 0 after every update.
      if (PingPongCanvas.gameState == 103) {
         this.player.frameIndex = 0;  //固定在第0帧
      }

      this.player.paint(graphics, this.posX - this.cameraX, this.posY);  //绘制玩家
      // Clearing the charge fields here, before the panel is drawn, means no hold that began under
      // the dialog survives into the lesson.
      if (this.showDialog) {
         this.charged = false;
         this.hitPending = false;
         this.swingTimer = 0;
         this.drawDialog(graphics);
      }

      // The HUD and meter are drawn outside the tutorial and in tutorial stages below 10. From
      // stage 10 on in the tutorial they are hidden.
      if (!PingPongCanvas.playing || stage < 10) {
         this.drawHud(graphics);
         // Each of the five meter rows starts one pixel further right than the row above, at x 103
         // to 107 and y 12 to 16, which gives the bar a slant.
         int offsetX = 3;
         int offsetY = 14;
         // At 40 or more the rows get fixed widths of 42 to 46 instead of chargeMeter, and
         // flashFrame switches between two palettes.
         if (this.chargeMeter >= 40) {
            if (this.flashFrame >= 1) {
               graphics.setColor(15072829);  //满槽闪烁第一帧
               graphics.fillRect(100 + offsetX, 26 - offsetY, 42, 1);
               graphics.setColor(15072829);
               graphics.fillRect(101 + offsetX, 27 - offsetY, 43, 1);
               graphics.setColor(15200000);
               graphics.fillRect(102 + offsetX, 28 - offsetY, 44, 1);
               graphics.setColor(15200000);
               graphics.fillRect(103 + offsetX, 29 - offsetY, 45, 1);
               graphics.setColor(15703296);
               graphics.fillRect(104 + offsetX, 30 - offsetY, 46, 1);
               ++this.flashFrame;
               if (this.flashFrame > 2) {
                  this.flashFrame = 0;
               }
            } else {
               graphics.setColor(16711406);  //满槽闪烁第二帧
               graphics.fillRect(100 + offsetX, 26 - offsetY, 42, 1);
               graphics.setColor(16711406);
               graphics.fillRect(101 + offsetX, 27 - offsetY, 43, 1);
               graphics.setColor(16318013);
               graphics.fillRect(102 + offsetX, 28 - offsetY, 44, 1);
               graphics.setColor(16318013);
               graphics.fillRect(103 + offsetX, 29 - offsetY, 45, 1);
               graphics.setColor(16628281);
               graphics.fillRect(104 + offsetX, 30 - offsetY, 46, 1);
               ++this.flashFrame;
            }

            this.fullEffect.paint(graphics, 150, 17);
            this.fullEffect.update();
         } else {
            // Below 40 every row is chargeMeter pixels wide. For example, a meter of 20 draws five
            // 20-pixel rows starting at x 103 to 107. Each row is filled twice at the same
            // rectangle, and the second colour is the one left visible.
            int meterX = offsetX + 100;  //103
            graphics.setColor(16419931);  //底层
            graphics.fillRect(meterX, 26 - offsetY, this.chargeMeter, 1);
            graphics.setColor(16419931);
            graphics.fillRect(meterX + 1, 27 - offsetY, this.chargeMeter, 1);
            graphics.setColor(16409891);
            graphics.fillRect(meterX + 2, 28 - offsetY, this.chargeMeter, 1);
            graphics.setColor(16409891);
            graphics.fillRect(meterX + 3, 29 - offsetY, this.chargeMeter, 1);
            graphics.setColor(10892033);
            graphics.fillRect(meterX + 4, 30 - offsetY, this.chargeMeter, 1);
            graphics.setColor(16316880);  //上层
            graphics.fillRect(meterX, 26 - offsetY, this.chargeMeter, 1);
            graphics.setColor(16316880);
            graphics.fillRect(meterX + 1, 27 - offsetY, this.chargeMeter, 1);
            graphics.setColor(15200000);
            graphics.fillRect(meterX + 2, 28 - offsetY, this.chargeMeter, 1);
            graphics.setColor(15200000);
            graphics.fillRect(meterX + 3, 29 - offsetY, this.chargeMeter, 1);
            graphics.setColor(15703296);
            graphics.fillRect(meterX + 4, 30 - offsetY, this.chargeMeter, 1);
            // The lag value trails the meter upward only. When the meter drops, for example after
            // a special, this branch does not lower it.
            if (this.chargeMeterLag < this.chargeMeter) {
               ++this.lagCounter;
               if (this.lagCounter >= 2) {  //每2帧追一格
                  ++this.chargeMeterLag;
               }
            } else {
               this.lagCounter = 0;
            }
         }
      }
      // After the intro pan, the camera work ends and the tutorial opens.
      if (state == 97) {
         ++this.frameTick;
         if (this.frameTick >= 120) {
            this.moveCounter = 0;
            this.frameTick = 0;
            // drawDialog adds 40 per frame while this is below 0, so -280 gets back to 0 after
            // seven frames.
            this.textScroll = -280;
            // The AI animation restarts at sequence 1 and AiPlayer.state becomes 102, so the AI
            // side is already in its rally state when the tutorial starts.
            AiPlayer ai = PingPongCanvas.instance.aiController;
            AiPlayer.animation.setSequence(1);
            ai = PingPongCanvas.instance.aiController;
            AiPlayer.animation.resetFrame();
            ai = PingPongCanvas.instance.aiController;
            ai = PingPongCanvas.instance.aiController;
            AiPlayer.state = 102;
            // showDialog shows the host panel. Setting playing marks the tutorial, and drawDialog
            // uses it to choose commentaryTexts over hostLines.
            this.showDialog = true;
            PingPongCanvas canvas = PingPongCanvas.instance;
            PingPongCanvas.playing = true;
            // The intro music plays only when sound is on. drawDialog stops it and starts bgMusic
            // when the tutorial ends.
            if (PingPongCanvas.soundOn) {
               PingPongCanvas.instance.introMusic.play(false);
            }
            // Tutorial launches use this low height. State 98 also forces it to 7 on every frame.
            this.hitHeight = 7;
            state = 98;
         }
      }

      // The banner and the end screens are drawn after the court layer above, so they cover it.
      if (state == 109) {
         this.drawPortrait(graphics);
      }

      if (state == 107) {
         this.drawWinScreen(graphics);
      }

      if (state == 108) {
         this.drawLoseScreen(graphics);
      }

      // The fail screen recentres the player on the middle slot every frame. The try keeps a
      // drawing failure there from ending the rest of paint.
      if (state == 110) {
         this.positionIndex = 1;
         this.posX = courtPositions[this.positionIndex][0];

         try {
            this.drawFailScreen(graphics);
         } catch (Exception ignored) {
         }
      }

      // The aim effect is shifted sideways by aimOffset. Ready sequences 8 and 9 shift it 40
      // pixels left, or 80 when AiPlayer.zone is 2; sequences 2 and 3 shift it 40 right when zone
      // is 1. For example, posX 160, anchor x 10, sequence 8 and zone 2 give a draw x of 160 + 10
      // - 80 = 90.
      if (aimVisible) {
         int aimOffset = 0;
         int slotX = MathUtil.slotPositions[AiPlayer.zone][0];
         if (this.player.sequenceIndex == 8 || this.player.sequenceIndex == 9) {
            aimOffset = 40;
            if (AiPlayer.zone == 2) {
               aimOffset = 80;
            }

            System.out.println("左");
         }

         // Only zone 1 moves the effect for this pair; other zones keep aimOffset at 0.
         if (this.player.sequenceIndex == 2 || this.player.sequenceIndex == 3) {
            if (AiPlayer.zone == 1) {
               aimOffset = -40;
            }

            System.out.println("右");
         }

         // Sequence 0 is used once chargeLevel reaches 20, the middle band in chooseShotType;
         // sequence 1 is used below that.
         if (this.chargeLevel >= 20) {
            this.rageEffect.update();
            this.rageEffect.setSequence(0);
            this.rageEffect.paint(graphics, this.posX + this.player.frameGroup.anchorBox.x - aimOffset, this.posY + this.player.frameGroup.anchorBox.y);
         } else {
            this.rageEffect.update();
            this.rageEffect.setSequence(1);
            this.rageEffect.paint(graphics, this.posX + this.player.frameGroup.anchorBox.x - aimOffset, this.posY + this.player.frameGroup.anchorBox.y);
         }
      }

      // Tutorial follow-up per lesson: stage 5 launches the serve and recovers finished swings,
      // stages 7 and 11 recover every swing kind, and stage 9 builds charge and resets after its
      // swing.
      if (state == 98) {
         this.hitHeight = 7;
         switch (stage) {
            case 5:
               // The first frame of the serve swing that exposes a hit box launches the ball from
               // that box toward track row 5, with power 10 and strength 10. rallyStarted keeps
               // later hit-box frames from launching again.
               if (!this.rallyStarted && this.player.frameGroup.hasHitBox) {
                  roundOver = true;
                  PingPongCanvas.instance.ballManager.phase = 1;
                  PingPongCanvas.instance.ballManager.running = true;
                  this.ballX = PingPongCanvas.instance.ballManager.lastX = this.posX + this.player.frameGroup.hitBox.x;
                  this.ballY = PingPongCanvas.instance.ballManager.lastY = this.posY + this.player.frameGroup.hitBox.y;
                  this.shotType = 5;
                  this.targetX = MathUtil.trackPositions[this.shotType][0];
                  this.targetY = MathUtil.trackPositions[this.shotType][1];
                  this.hitStrength = 10;
                  this.hitHeight = 7;
                  // Both y values are negated, turning screen y (down is positive) into
                  // up-positive values for computeAngle.
                  this.shotAngle = Shot.computeAngle(this.targetX, -this.targetY, this.ballX, -this.ballY);
                  this.rallyStarted = true;
                  PingPongCanvas.instance.ballManager.launch(10, this.hitStrength, this.shotAngle, this.ballX, this.ballY, this.hitHeight);
               }

               // The basic swing sequences 3, 6, 9 and 12 return the player to idle sequence 0
               // when their last frame is reached.
               if ((this.player.sequenceIndex == 3 || this.player.sequenceIndex == 6 || this.player.sequenceIndex == 9 || this.player.sequenceIndex == 12) && this.player.frameIndex >= this.player.sequence.data.length - 1) {
                  this.player.setSequence(0);
                  this.player.resetFrame();
               }

               // Sequence 14 is the serve swing. When it ends, any charge or held key left from it
               // is cleared.
               if (this.player.sequenceIndex == 14 && this.player.frameIndex >= this.player.sequence.data.length - 1) {
                  this.player.setSequence(0);
                  this.player.resetFrame();
                  this.chargeLevel = 0;
                  this.hitPending = false;
                  this.swingTimer = 0;
               }
               break;
            case 7:
            case 11:
               // These lessons also recover from the special swings 25, 26, 28 and 29 and the
               // serve swing 14, so any finished swing goes back to idle.
               if ((this.player.sequenceIndex == 14 || this.player.sequenceIndex == 3 || this.player.sequenceIndex == 6 || this.player.sequenceIndex == 9 || this.player.sequenceIndex == 12 || this.player.sequenceIndex == 25 || this.player.sequenceIndex == 26 || this.player.sequenceIndex == 28 || this.player.sequenceIndex == 29) && this.player.frameIndex >= this.player.sequence.data.length - 1) {
                  this.player.setSequence(0);
                  this.player.resetFrame();
               }
               break;
            case 9:
               // Once charging is confirmed, 5 is added per frame. After 4 frames chargeLevel
               // reaches 20 (middle band), and after 8 frames it reaches 40 (full).
               if (this.charged) {
                  this.chargeLevel += 5;
               }

               // When a charged swing ends, the aim is hidden and the charge dropped, so the next
               // hold in stage 9 starts from 0.
               if ((this.player.sequenceIndex == 3 || this.player.sequenceIndex == 6 || this.player.sequenceIndex == 9 || this.player.sequenceIndex == 12) && this.player.frameIndex >= this.player.sequence.data.length - 1) {
                  aimVisible = false;
                  this.chargeLevel = 0;
                  this.hitPending = false;
                  this.swingTimer = 0;
                  this.player.setSequence(0);
                  this.player.resetFrame();
               }
         }
      }

      // Player serve. On the first swing frame with a hit box, the ball is placed at the hit box,
      // switched to phase 2 and launched toward the serve target. The smash effect plays from that
      // point.
      if (state == 99) {
         if (this.player.frameGroup.hasHitBox) {
            PingPongCanvas.instance.ballManager.phase = 2;
            PingPongCanvas.instance.ballManager.running = true;
            this.ballX = PingPongCanvas.instance.ballManager.lastX = this.posX + this.player.frameGroup.hitBox.x;
            this.ballY = PingPongCanvas.instance.ballManager.lastY = this.posY + this.player.frameGroup.hitBox.y;
            // shotType is fixed to 5 just before the switch, so only the case 5 branches run: slot
            // 0 gives strength 40 and height 18, slots 1 and 2 give 60 and 18.
            this.shotType = 5;
            this.targetX = MathUtil.trackPositions[this.shotType][0];
            this.targetY = MathUtil.trackPositions[this.shotType][1];
            switch (this.positionIndex) {
               case 0:
                  switch (this.shotType) {
                     case 2:
                        this.hitStrength = 40;
                        this.hitHeight = 15;
                        break;
                     case 5:
                        this.hitStrength = 40;
                        this.hitHeight = 18;
                        break;
                     default:
                        this.hitStrength = 60;
                        this.hitHeight = 18;
                  }
                  break;
               case 1:
                  switch (this.shotType) {
                     case 2:
                        this.hitStrength = 60;
                        this.hitHeight = 18;
                        break;
                     case 5:
                        this.hitStrength = 60;
                        this.hitHeight = 18;
                        break;
                     default:
                        this.hitStrength = 40;
                        this.hitHeight = 18;
                  }
                  break;
               case 2:
                  switch (this.shotType) {
                     case 2:
                        this.hitStrength = 80;
                        this.hitHeight = 18;
                        break;
                     case 5:
                        this.hitStrength = 60;
                        this.hitHeight = 18;
                        break;
                     default:
                        this.hitStrength = 40;
                        this.hitHeight = 15;
                  }
            }

            // Unlike the tutorial serve, power here comes from computeHitPower rather than a fixed
            // value.
            this.shotAngle = Shot.computeAngle(this.targetX, -this.targetY, this.ballX, -this.ballY);
            this.computeHitPower(this.shotAngle);
            PingPongCanvas.instance.ballManager.launch(this.hitPower, this.hitStrength, this.shotAngle, this.ballX, this.ballY, this.hitHeight);
            this.effectPlaying = true;
         }

         // When the serve swing ends, play moves to the open rally state 102.
         if (this.player.sequenceIndex == 14 && this.player.frameIndex >= this.player.sequence.data.length - 1) {
            this.player.setSequence(0);
            this.player.resetFrame();
            this.chargeLevel = 0;
            this.hitPending = false;
            this.swingTimer = 0;
            state = 102;
         }
         // The arrow hint is drawn at the bottom-right corner only while no dialog is open. If the
         // constructor's load failed, it is loaded here instead of being drawn this frame.
         if (!this.showDialog) {
            if (this.arrowImage != null) {
               Image arrow = this.arrowImage;
               PingPongCanvas canvas = PingPongCanvas.instance;
               int arrowX = PingPongCanvas.screenWidth - this.arrowImage.getWidth();
               canvas = PingPongCanvas.instance;
               graphics.drawImage(arrow, arrowX, PingPongCanvas.screenHeight - this.arrowImage.getHeight(), 0);
            } else {
               try {
                  //加载箭头提示
                  this.arrowImage = Image.createImage("/mainmenu/jiantou.png");
               } catch (IOException ex) {
                  ex.printStackTrace();
               }
            }
         }

      }

      // In the rally state, the arrow is drawn from the already loaded image.
      if (state == 102) {
         if (!this.showDialog) {
            Image arrow = this.arrowImage;
            PingPongCanvas canvas = PingPongCanvas.instance;
            int arrowX = PingPongCanvas.screenWidth - this.arrowImage.getWidth();
            canvas = PingPongCanvas.instance;
            graphics.drawImage(arrow, arrowX, PingPongCanvas.screenHeight - this.arrowImage.getHeight(), 0);
         }

         // Any finished swing, including the serve swing 14 and the special swings, goes back to
         // idle sequence 0 so the rally keys accept input again.
         if ((this.player.sequenceIndex == 14 || this.player.sequenceIndex == 3 || this.player.sequenceIndex == 6 || this.player.sequenceIndex == 9 || this.player.sequenceIndex == 12 || this.player.sequenceIndex == 25 || this.player.sequenceIndex == 26 || this.player.sequenceIndex == 28 || this.player.sequenceIndex == 29) && this.player.frameIndex >= this.player.sequence.data.length - 1) {
            this.player.setSequence(0);
            this.player.resetFrame();
         }
      }

      if (state == 103) {
         if (!this.showDialog) {
            Image arrow = this.arrowImage;
            PingPongCanvas canvas = PingPongCanvas.instance;
            int arrowX = PingPongCanvas.screenWidth - this.arrowImage.getWidth();
            canvas = PingPongCanvas.instance;
            graphics.drawImage(arrow, arrowX, PingPongCanvas.screenHeight - this.arrowImage.getHeight(), 0);
         }

         // The end of a swing taken from the charge state drops the charge and returns play to
         // state 102.
         if ((this.player.sequenceIndex == 3 || this.player.sequenceIndex == 6 || this.player.sequenceIndex == 9 || this.player.sequenceIndex == 12 || this.player.sequenceIndex == 25 || this.player.sequenceIndex == 26 || this.player.sequenceIndex == 28 || this.player.sequenceIndex == 29) && this.player.frameIndex >= this.player.sequence.data.length - 1) {
            aimVisible = false;
            this.chargeLevel = 0;
            this.hitPending = false;
            this.swingTimer = 0;
            this.player.setSequence(0);
            this.player.resetFrame();
            state = 102;
         }
      }

      // Score box between points. The try catches failures such as digitStrip still being null
      // before drawHud has loaded it; the exception is printed and this frame's step is skipped.
      if (state == 106 || state == 105) {
         try {
            this.drawScoreHud(graphics);
            if (this.pauseCounter >= 30) {
               this.pauseCounter = 0;  //停留计时器复位
               System.out.println(this.pauseCounter);
               PingPongCanvas.instance.ballManager.hit = false;
               // The player's score is checked first. On a win, sequence 17 plays, calcScore fills
               // the totals for the result screen, and state 107 is entered.
               int winScore = 11;
               if (myScore >= winScore) {  //玩家分数达到11
                  this.player.setSequence(17);
                  this.player.resetFrame();
                  PingPongCanvas.instance.ballManager.lastY = 300;
                  this.chargeLevel = 0;
                  // calcScore must run before the state change, because drawWinScreen and
                  // drawLoseScreen only draw the stored totals.
                  this.calcScore();
                  this.resetTimer = 0;
                  // generation is reset so the next match's serve rotation starts with the player.
                  PingPongCanvas.instance.ballManager.generation = 0;
                  state = 107;
                  return;
               }

               // When the AI reaches 11, its animation switches to sequence 11 and play moves to
               // the loss screen, state 108.
               if (AiPlayer.score >= winScore) {  //AI分数达到11
                  AiPlayer.animation.setSequence(11);
                  AiPlayer.state = 102;
                  PingPongCanvas.instance.ballManager.lastY = 300;
                  this.chargeLevel = 0;
                  this.calcScore();
                  this.resetTimer = 0;
                  PingPongCanvas.instance.ballManager.generation = 0;
                  state = 108;
                  return;
               }

               // Serve rotation by generation modulo 4: remainders 0 and 1 give the player the
               // serve (state 99), and 2 and 3 give it to the AI (state 102). For example,
               // generation 5 is remainder 1, so the player serves, and generation 6 is remainder
               // 2, so the AI serves. Values above 27 match no case and leave state unchanged.
               switch (PingPongCanvas.instance.ballManager.generation) {
                  case 0:
                  case 1:
                  case 4:
                  case 5:
                  case 8:
                  case 9:
                  case 12:
                  case 13:
                  case 16:
                  case 17:
                  case 20:
                  case 21:
                  case 24:
                  case 25: {
                     // lastRoll is set to -100 before every serve, whichever side serves.
                     AiPlayer.lastRoll = -100;
                     AiPlayer.animation.setSequence(1);
                     AiPlayer.state = 102;
                     this.player.setSequence(13);
                     this.player.resetFrame();
                     this.chargeLevel = 0;
                     // The ball's last position is moved to (-10, -20), away from the player's hit
                     // box, so no contact is found before the serve.
                     PingPongCanvas.instance.ballManager.lastX = -10;
                     PingPongCanvas.instance.ballManager.lastY = -20;
                     this.showDialog = false;
                     this.positionIndex = 1;
                     this.posX = courtPositions[this.positionIndex][0];
                     Shot ball = PingPongCanvas.instance.ballManager;
                     PingPongCanvas.instance.ballManager.hitFlag = false;
                     ball.hitting = false;
                     // If the effects sprite is still on sequence 2, it is put back to sequence 0
                     // at its first frame.
                     if (PingPongCanvas.instance.effectsManager.sprite.sequenceIndex == 2) {
                        PingPongCanvas.instance.effectsManager.sprite.setSequence(0);
                        PingPongCanvas.instance.effectsManager.sprite.resetFrame();
                     }

                     state = 99;  //我方发球
                     break;
                  }
                  case 2:
                  case 3:
                  case 6:
                  case 7:
                  case 10:
                  case 11:
                  case 14:
                  case 15:
                  case 18:
                  case 19:
                  case 22:
                  case 23:
                  case 26:
                  case 27: {
                     AiPlayer.lastRoll = -100;
                     // prepareSwing starts the AI's serve. The player waits in idle sequence 0 in
                     // state 102 to return it.
                     AiPlayer.prepareSwing();  //AI方发球
                     this.player.setSequence(0);
                     this.player.resetFrame();
                     this.chargeLevel = 0;
                     state = 102;
                     PingPongCanvas.instance.ballManager.lastX = -10;
                     PingPongCanvas.instance.ballManager.lastY = -20;
                     this.showDialog = false;
                     this.positionIndex = 1;
                     this.posX = courtPositions[this.positionIndex][0];
                     Shot ball = PingPongCanvas.instance.ballManager;
                     PingPongCanvas.instance.ballManager.hitFlag = false;
                     ball.hitting = false;
                     if (PingPongCanvas.instance.effectsManager.sprite.sequenceIndex == 2) {
                        PingPongCanvas.instance.effectsManager.sprite.setSequence(0);
                        PingPongCanvas.instance.effectsManager.sprite.resetFrame();
                     }
                     break;
                  }
               }

               // Both animations get loopsLeft -1 after either serve choice.
               this.player.loopsLeft = -1;
               AiPlayer.animation.loopsLeft = -1;
            }

            return;
         } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("这里");
            return;
         }
      }
   }

   //每帧逻辑更新
   public void tick() {
      switch (state) {
         case 97:
            // The pan waits until moveCounter passes 20, then moves the camera 1 pixel per tick
            // from slideOffset 0 to 48, about 48 ticks.
            if (this.moveCounter > 20 && this.slideOffset < 48) {
               ++this.slideOffset;
               this.cameraX = this.slideOffset;
            }

            System.out.println("移动中" + this.cameraX);
            ++this.moveCounter;
            ++this.frameTick;
            break;
         case 98:
            this.hitHeight = 7;
            switch (stage) {
               // Movement lesson. Idle frames count toward a 60-frame step back to stage 2. Using
               // both directions and then waiting 10 frames reopens the panel.
               case 3:
                  if (!this.leftPressed && !this.rightPressed) {
                     ++this.serveTimer;
                  }

                  if (this.serveTimer >= 60) {
                     --stage;
                     this.showDialog = true;
                     this.serveTimer = 0;
                  }

                  if (this.leftPressed && this.rightPressed) {
                     ++this.timeoutCounter;
                     if (this.timeoutCounter >= 10) {
                        this.timeoutCounter = 0;
                        this.serveTimer = 0;
                        roundOver = true;
                        this.showDialog = true;
                     }
                  }

                  // The player walks 20 pixels per tick toward the chosen slot, showing sequence
                  // 15 on the way and snapping to the slot's x and sequence 13 when it arrives or
                  // passes. For example, from x 160 to 52 takes 6 ticks: 140, 120, 100, 80, 60, 40
                  // snapped to 52.
                  if (this.posX > courtPositions[this.positionIndex][0]) {
                     this.player.setSequence(15);
                     this.player.resetFrame();
                     this.posX -= 20;  //向左移动
                     if (this.posX <= courtPositions[this.positionIndex][0]) {
                        this.posX = courtPositions[this.positionIndex][0];
                        this.player.setSequence(13);
                        this.player.resetFrame();
                     }
                  }

                  if (this.posX < courtPositions[this.positionIndex][0]) {
                     this.player.setSequence(15);
                     this.posX += 20;  //向右移动
                     if (this.posX >= courtPositions[this.positionIndex][0]) {
                        this.posX = courtPositions[this.positionIndex][0];
                        this.player.setSequence(13);
                     }
                  }

                  // The camera keeps the player 90 pixels from its left edge, within 0 to 96. For
                  // example, posX 52 gives -38, clamped to 0, and posX 256 gives 166, clamped to
                  // 96.
                  this.cameraX = this.posX - 90;  //摄像机跟随玩家
                  System.out.println(this.cameraX);
                  if (this.cameraX < 0) {
                     this.cameraX = 0;  //摄像机左边界
                  }

                  if (this.cameraX >= 96) {
                     this.cameraX = 96;  //摄像机右边界
                  }

                  this.posY = courtPositions[this.positionIndex][1];
                  break;
               // Serve lesson. Waiting 60 frames before serving steps back one stage; after the
               // serve, skipRound steps back and the AI prepares a new swing.
               case 5:
                  ++this.serveTimer;
                  if (this.serveTimer >= 60 && !this.rallyStarted) {
                     --stage;
                     this.showDialog = true;
                     this.serveTimer = 0;
                  }

                  if (this.rallyStarted && skipRound) {
                     --stage;
                     this.showDialog = true;
                     this.serveTimer = 0;
                     AiPlayer.prepareSwing();
                     skipRound = false;
                  }

                  // Returns are only tested in ball phase 3. With serveReady set, the ready pose
                  // is swung first; otherwise the ball is launched with the current pose.
                  if (PingPongCanvas.instance.ballManager.phase == 3) {
                     if (this.serveReady) {
                        if (this.ballHitsPlayer()) {
                           this.playShotAnimation();  //播放挥拍动画
                           this.secondHitDone = true;
                           this.launchBall();  //击回球
                        }
                     } else if (this.ballHitsPlayer()) {
                        this.secondHitDone = true;
                        this.launchBall();
                     }
                  }

                  // The lesson passes once the player has served and returned, the AI is hitting,
                  // and the ball's lastY is at most 120.
                  if (this.rallyStarted && this.secondHitDone && AiPlayer.isHittingBall() && PingPongCanvas.instance.ballManager.lastY <= 120) {
                     this.timeoutCounter = 0;
                     this.serveTimer = 0;
                     roundOver = false;
                     this.showDialog = true;
                  }
                  break;
               // Aim lesson. It uses the same 60-frame timeout and skipRound step-back as stage 5,
               // and passes after one return that the AI answers.
               case 7:
                  ++this.serveTimer;
                  if (this.serveTimer >= 60) {
                     --stage;
                     this.showDialog = true;
                     this.serveTimer = 0;
                  }

                  if (skipRound) {
                     --stage;
                     this.showDialog = true;
                     this.serveTimer = 0;
                     AiPlayer.prepareSwing();
                     skipRound = false;
                  }

                  if (this.thirdHitDone && AiPlayer.isHittingBall() && PingPongCanvas.instance.ballManager.lastY <= 120) {
                     this.timeoutCounter = 0;
                     this.serveTimer = 0;
                     roundOver = false;
                     this.showDialog = true;
                  }

                  // Returns in stage 7 use the same phase 3 contact test as stage 5, with
                  // thirdHitDone marking the return.
                  if (PingPongCanvas.instance.ballManager.phase == 3) {
                     if (this.serveReady) {
                        if (this.ballHitsPlayer()) {
                           this.playShotAnimation();
                           this.thirdHitDone = true;
                           this.launchBall();
                        }
                     } else if (this.ballHitsPlayer()) {
                        this.thirdHitDone = true;
                        this.launchBall();
                     }
                  }
                  break;
               case 9:
                  // Holding the key for 7 frames confirms the charge and shows the aim. paint then
                  // adds 5 to chargeLevel every frame.
                  if (this.hitPending) {
                     ++this.swingTimer;
                     if (this.swingTimer >= 7) {
                        this.serveReady = true;
                        this.charged = true;
                        this.swingTimer = 0;
                        aimVisible = true;
                     }
                  }

                  // The stage 9 timeout only applies while no charge has been confirmed, so a held
                  // charge cannot time the lesson out.
                  ++this.serveTimer;
                  if (this.serveTimer >= 60 && !this.charged) {
                     --stage;
                     this.showDialog = true;
                     this.serveTimer = 0;
                  }

                  if (skipRound) {
                     --stage;
                     this.showDialog = true;
                     this.serveTimer = 0;
                     AiPlayer.prepareSwing();
                     skipRound = false;
                  }

                  // Once charged, the lesson passes when the AI hits with the ball's lastY at most
                  // 120. serveReady is dropped so no later contact swings again.
                  if (this.charged) {
                     if (AiPlayer.isHittingBall() && PingPongCanvas.instance.ballManager.lastY <= 120) {
                        this.serveReady = false;
                        this.timeoutCounter = 0;
                        this.serveTimer = 0;
                        roundOver = false;
                        this.showDialog = true;
                     }

                     // Stage 9 only launches a charged return from an armed ready pose; a bare
                     // contact without serveReady does nothing here.
                     if (this.serveReady && this.ballHitsPlayer()) {
                        this.playShotAnimation();
                        this.launchBall();
                     }
                  }
                  break;
               case 11:
                  ++this.serveTimer;
                  // Stepping back from the special lesson empties the meter. drawDialog refills it
                  // to 40 when stage 11 comes round again.
                  if (this.serveTimer >= 60 && !PingPongCanvas.instance.ballManager.hitFlag) {
                     --stage;
                     this.specialActive = false;
                     PingPongCanvas.instance.ballManager.hitFlag = false;
                     this.chargeMeterLag = 0;
                     this.chargeMeter = 0;
                     this.chargeBuildup = 0;
                     this.player.setSequence(0);
                     this.showDialog = true;
                     this.serveTimer = 0;
                  }

                  if (skipRound) {
                     --stage;
                     this.specialActive = false;
                     PingPongCanvas.instance.ballManager.hitFlag = false;
                     this.chargeMeterLag = 0;
                     this.chargeMeter = 0;
                     this.chargeBuildup = 0;
                     this.player.setSequence(0);
                     this.showDialog = true;
                     this.serveTimer = 0;
                     AiPlayer.prepareSwing();
                     skipRound = false;
                  }

                  // The special lesson passes when the special has fired and specialReady is set,
                  // and then the stage moves on by one.
                  if (this.specialActive && this.specialReady) {
                     this.timeoutCounter = 0;
                     this.serveTimer = 0;
                     roundOver = false;
                     ++stage;
                     this.showDialog = true;
                  }

                  // With a special shot pending and the ball still, the player goes to the slot
                  // that answers the AI's zone, with fixed strength and height. chargeLevel 50 puts
                  // the return in the 40-and-over band.
                  if (PingPongCanvas.instance.ballManager.hitFlag && !PingPongCanvas.instance.ballManager.running) {
                     switch (AiPlayer.zone) {
                        case 0:
                           this.positionIndex = 0;
                           aimDirection = 2;
                           this.chargeLevel = 50;
                           this.hitStrength = 60;
                           this.hitHeight = 28;
                           PingPongCanvas.instance.ballManager.finished = false;
                           break;
                        case 1:
                           this.positionIndex = 1;
                           aimDirection = 2;
                           this.chargeLevel = 50;
                           this.hitStrength = 80;
                           this.hitHeight = 24;
                           break;
                        case 2:
                           this.positionIndex = 1;
                           aimDirection = 1;
                           this.chargeLevel = 50;
                           this.hitStrength = 80;
                           this.hitHeight = 24;
                           PingPongCanvas.instance.ballManager.finished = false;
                           break;
                        case 3:
                           this.positionIndex = 2;
                           aimDirection = 1;
                           this.chargeLevel = 50;
                           this.hitStrength = 80;
                           this.hitHeight = 28;
                           PingPongCanvas.instance.ballManager.finished = false;
                     }
                  }

                  // Walks toward the slot, 20 pixels per tick normally and 80 while a special is
                  // pending (hitting or hitFlag). On arrival with a special pending and the ball
                  // still, it picks ready pose 27 for zones 0 and 1 and 24 for zones 2 and 3, and
                  // arms serveReady.
                  if (this.posX > courtPositions[this.positionIndex][0]) {
                     this.player.setSequence(20);
                     this.player.resetFrame();
                     if (!PingPongCanvas.instance.ballManager.hitting && !PingPongCanvas.instance.ballManager.hitFlag) {
                        this.posX -= 20;
                     } else {
                        this.posX -= 80;
                     }

                     if (this.posX <= courtPositions[this.positionIndex][0]) {
                        this.posX = courtPositions[this.positionIndex][0];
                        // On arrival, the special pose is only taken from idle or walking
                        // sequences 0, 20 or 21, so a swing already under way is not cut off.
                        if (PingPongCanvas.instance.ballManager.hitFlag && !PingPongCanvas.instance.ballManager.running) {
                           if (this.player.sequenceIndex == 0 || this.player.sequenceIndex == 20 || this.player.sequenceIndex == 21) {
                              this.serveReady = true;
                              switch (AiPlayer.zone) {
                                 case 0:
                                    this.player.setSequence(27);
                                    break;
                                 case 1:
                                    this.player.setSequence(27);
                                    break;
                                 case 2:
                                    this.player.setSequence(24);
                                    break;
                                 case 3:
                                    this.player.setSequence(24);
                              }
                           }
                        } else {
                           this.player.setSequence(0);
                        }

                        this.player.resetFrame();
                     }
                  } else if (this.posX < courtPositions[this.positionIndex][0]) {
                     this.player.setSequence(21);
                     if (!PingPongCanvas.instance.ballManager.hitting && !PingPongCanvas.instance.ballManager.hitFlag) {
                        this.posX += 20;
                     } else {
                        this.posX += 80;
                     }

                     if (this.posX >= courtPositions[this.positionIndex][0]) {
                        this.posX = courtPositions[this.positionIndex][0];
                        if (PingPongCanvas.instance.ballManager.hitFlag && !PingPongCanvas.instance.ballManager.running) {
                           if (this.player.sequenceIndex == 0 || this.player.sequenceIndex == 20 || this.player.sequenceIndex == 21) {
                              this.serveReady = true;
                              switch (AiPlayer.zone) {
                                 case 0:
                                    this.player.setSequence(27);
                                    break;
                                 case 1:
                                    this.player.setSequence(27);
                                    break;
                                 case 2:
                                    this.player.setSequence(24);
                                    break;
                                 case 3:
                                    this.player.setSequence(24);
                              }
                           }
                        } else {
                           this.player.setSequence(0);
                        }

                        this.player.resetFrame();
                     }
                  } else if ((PingPongCanvas.instance.ballManager.hitting || PingPongCanvas.instance.ballManager.hitFlag) && this.player.sequenceIndex == 0 && !PingPongCanvas.instance.ballManager.running) {
                     this.serveReady = true;
                     switch (AiPlayer.zone) {
                        case 0:
                           this.player.setSequence(27);
                           break;
                        case 1:
                           this.player.setSequence(27);
                           break;
                        case 2:
                           this.player.setSequence(24);
                           break;
                        case 3:
                           this.player.setSequence(24);
                     }
                  }

                  // posY always follows the current slot's y, even while posX is still moving.
                  this.posY = courtPositions[this.positionIndex][1];
                  // The phase 3 contact test runs here too, so a special pose armed above swings
                  // into 26 or 29 through playShotAnimation.
                  if (PingPongCanvas.instance.ballManager.phase == 3) {
                     if (this.serveReady) {
                        if (this.ballHitsPlayer()) {
                           this.playShotAnimation();
                           this.launchBall();
                        }
                     } else if (this.ballHitsPlayer()) {
                        this.launchBall();
                     }
                  }
               // Stage 11 falls through into these empty cases and leaves the switch here.
               case 4:
               case 6:
               case 8:
               case 10:
               default:
                  break;
            }
            break;
         // Serve state. Charge and aim are cleared, the AI animation is placed at its serve spot,
         // and the player walks to the chosen slot while the camera follows.
         case 99:
            PingPongCanvas.instance.player.charged = false;
            TableTennisScreen screen = PingPongCanvas.instance.player;
            aimVisible = false;
            // The AI spot is 168 against a 240 width and 145 against a 320 height, scaled to the
            // screen, then lifted 10 pixels.
            AiPlayer.animX = PingPongCanvas.instance.scaleRound(168, 240, PingPongCanvas.screenWidth);
            AiPlayer.animY = PingPongCanvas.instance.scaleRound(145, 320, PingPongCanvas.screenHeight) - 10;
            if (this.posX > courtPositions[this.positionIndex][0]) {
               this.player.setSequence(15);
               this.player.resetFrame();
               this.posX -= 20;
               if (this.posX <= courtPositions[this.positionIndex][0]) {
                  this.posX = courtPositions[this.positionIndex][0];
                  this.player.setSequence(13);
                  this.player.resetFrame();
               }
            }

            if (this.posX < courtPositions[this.positionIndex][0]) {
               this.player.setSequence(15);
               this.posX += 20;
               if (this.posX >= courtPositions[this.positionIndex][0]) {
                  this.posX = courtPositions[this.positionIndex][0];
                  this.player.setSequence(13);
               }
            }

            // The camera keeps the player 77 pixels from its left edge, within 0 to 70. For
            // example, posX 160 gives 83, clamped to 70.
            this.cameraX = this.posX - 77;
            if (this.cameraX < 0) {
               this.cameraX = 0;
            }

            if (this.cameraX >= 70) {
               this.cameraX = 70;
            }

            this.posY = courtPositions[this.positionIndex][1];
            break;
         // The AI reaching its state 102 is the signal to begin. Until then the player stays idle.
         // The match's specials and serve rotation start from zero here; this object and the ball
         // outlive a match.
         case 100:
            if (AiPlayer.state == 102) {
               this.smashCount = 0;
               PingPongCanvas.instance.ballManager.generation = 0;
               // Sequence 13 is the pose in which state 99 accepts moves and the serve key.
               this.player.setSequence(13);
               this.player.resetFrame();
               PingPongCanvas.instance.ballManager.lastY = 300;
               PingPongCanvas.instance.ballManager.lastX = -10;
               PingPongCanvas.instance.ballManager.lastY = -20;
               // hitFlag and hitting are cleared so no special from the previous match carries
               // into the first serve.
               Shot ball = PingPongCanvas.instance.ballManager;
               PingPongCanvas.instance.ballManager.hitFlag = false;
               ball.hitting = false;
               state = 99;
            }
            break;
         case 102:
            // The aim is hidden on every rally frame; only the move to state 103 shows it again.
            aimVisible = false;
            // With a charged or special return pending and the ball still, the same slot table as
            // stage 11 applies, but chargeLevel is 30, so chooseShotType uses its middle band.
            if ((PingPongCanvas.instance.ballManager.hitting || PingPongCanvas.instance.ballManager.hitFlag) && !PingPongCanvas.instance.ballManager.running) {
               switch (AiPlayer.zone) {
                  case 0:
                     this.positionIndex = 0;
                     aimDirection = 2;
                     this.chargeLevel = 30;
                     this.hitStrength = 60;
                     this.hitHeight = 28;
                     PingPongCanvas.instance.ballManager.finished = false;
                     break;
                  case 1:
                     this.positionIndex = 1;
                     aimDirection = 2;
                     this.chargeLevel = 30;
                     this.hitStrength = 80;
                     this.hitHeight = 24;
                     break;
                  case 2:
                     this.positionIndex = 1;
                     aimDirection = 1;
                     this.chargeLevel = 30;
                     this.hitStrength = 80;
                     this.hitHeight = 24;
                     PingPongCanvas.instance.ballManager.finished = false;
                     break;
                  case 3:
                     this.positionIndex = 2;
                     aimDirection = 1;
                     this.chargeLevel = 30;
                     this.hitStrength = 80;
                     this.hitHeight = 28;
                     PingPongCanvas.instance.ballManager.finished = false;
               }
            }

            System.out.println(this.swingTimer);
            //按住击球键且球Y坐标超过115时计时，满4帧进入蓄力状态
            if (PingPongCanvas.instance.ballManager.lastY > 115 && this.hitPending) {
               ++this.swingTimer;
               if (this.swingTimer >= 4) {
                  this.swingTimer = 0;
                  state = 103;
                  aimVisible = true;
               }
            }

            // With a special pending the player moves 80 pixels per tick instead of 20. For
            // example, walking from x 52 to 256 takes 3 ticks at 80 (132, 212, 292 snapped to 256)
            // but 11 ticks at 20.
            if (this.posX > courtPositions[this.positionIndex][0]) {
               this.player.setSequence(20);
               this.player.resetFrame();
               if (!PingPongCanvas.instance.ballManager.hitting && !PingPongCanvas.instance.ballManager.hitFlag) {
                  this.posX -= 20;
               } else {
                  this.posX -= 80;  //移动加速
               }

               if (this.posX <= courtPositions[this.positionIndex][0]) {
                  this.posX = courtPositions[this.positionIndex][0];
                  // Reads as (no special pending) or (ball running): in either case the player
                  // returns to idle; otherwise, coming from an idle or walking sequence, it takes
                  // the special pose for the AI's zone.
                  if (!PingPongCanvas.instance.ballManager.hitting && !PingPongCanvas.instance.ballManager.hitFlag || PingPongCanvas.instance.ballManager.running) {
                     this.player.setSequence(0);  //回到待机姿势
                  } else if (this.player.sequenceIndex == 0 || this.player.sequenceIndex == 20 || this.player.sequenceIndex == 21) {
                     this.serveReady = true;
                     switch (AiPlayer.zone) {  //根据对手位置切换动画
                        case 0:
                           this.player.setSequence(27);
                           break;
                        case 1:
                           this.player.setSequence(27);
                           break;
                        case 2:
                           this.player.setSequence(24);
                           break;
                        case 3:
                           this.player.setSequence(24);
                     }
                  }

                  this.player.resetFrame();
               }
            } else if (this.posX < courtPositions[this.positionIndex][0]) {
               this.player.setSequence(21);
               if (!PingPongCanvas.instance.ballManager.hitting && !PingPongCanvas.instance.ballManager.hitFlag) {
                  this.posX += 20;
               } else {
                  this.posX += 80;
               }

               if (this.posX >= courtPositions[this.positionIndex][0]) {
                  this.posX = courtPositions[this.positionIndex][0];
                  if (!PingPongCanvas.instance.ballManager.hitting && !PingPongCanvas.instance.ballManager.hitFlag || PingPongCanvas.instance.ballManager.running) {
                     this.player.setSequence(0);
                  } else if (this.player.sequenceIndex == 0 || this.player.sequenceIndex == 20 || this.player.sequenceIndex == 21) {
                     this.serveReady = true;
                     switch (AiPlayer.zone) {
                        case 0:
                           this.player.setSequence(27);
                           break;
                        case 1:
                           this.player.setSequence(27);
                           break;
                        case 2:
                           this.player.setSequence(24);
                           break;
                        case 3:
                           this.player.setSequence(24);
                     }
                  }

                  this.player.resetFrame();
               }
            } else if ((PingPongCanvas.instance.ballManager.hitting || PingPongCanvas.instance.ballManager.hitFlag) && this.player.sequenceIndex == 0 && !PingPongCanvas.instance.ballManager.running) {
               this.serveReady = true;
               switch (AiPlayer.zone) {
                  case 0:
                     this.player.setSequence(27);
                     break;
                  case 1:
                     this.player.setSequence(27);
                     break;
                  case 2:
                     this.player.setSequence(24);
                     break;
                  case 3:
                     this.player.setSequence(24);
               }
            }

            this.posY = courtPositions[this.positionIndex][1];
            // A return without serveReady skips playShotAnimation, so the ball leaves while the
            // player keeps its current pose.
            if (PingPongCanvas.instance.ballManager.phase == 3) {
               if (this.serveReady) {
                  if (this.ballHitsPlayer()) {  //碰撞检测
                     this.playShotAnimation();
                     this.launchBall();
                  }
               } else if (this.ballHitsPlayer()) {
                  this.launchBall();
               }
            }
            break;
         case 103:
            // lastKeyCode -1000 uses the normal return check. Any other value swings automatically
            // once the ball is past y 115, still, and overlapping the hit box.
            if (PingPongCanvas.lastKeyCode == -1000) {
               if (this.serveReady) {
                  if (this.ballHitsPlayer()) {
                     this.playShotAnimation();
                     this.launchBall();
                  }
               } else if (this.ballHitsPlayer()) {
                  this.launchBall();
               }
            } else if (PingPongCanvas.instance.ballManager.lastY > 115 && !PingPongCanvas.instance.ballManager.running && this.ballHitsPlayer()) {
               this.playShotAnimation();
               this.launchBall();
            }
         // State 103 falls through into these cases and leaves the switch.
         case 101:
         case 104:
         default:
            break;
         // Score box: only the pause counter advances here. paint makes the serve or match-end
         // decision at 30.
         case 105:
         case 106:
            ++this.pauseCounter;
            break;
         // Win screen: both counters keep running while the result is shown.
         case 107:
            ++this.moveCounter;
            ++this.frameTick;
      }

   }

   //根据回球角度计算击球力度
   public void computeHitPower(int angle) {
      try {
         this.hitPower = (this.ballY - this.targetY) * 500 / MathUtil.sin(angle);
      } catch (Exception ex) {
         System.out.println("出BUG了，重置pw");
         this.hitPower = 70;
      }

      System.out.println("hit_pw==>" + this.hitPower);
   }

   //处理各游戏状态下的按键输入(方向键/确认键/特殊键)
   public void onKeyPressed(int keyCode) {
      // abs lets negative device key codes share the cases of their positive values.
      int key = Math.abs(keyCode);
      // The star key sets textTimer to 349, so drawDialog's next increment reaches 350 and moves on
      // to the next text.
      if (key == 42) {
         this.textTimer = 349;
      }
      switch (state) {
         case 98:
            this.hitHeight = 7;
            switch (stage) {
               // Movement lesson: each successful move marks its direction, and once both are
               // marked every later press returns at once.
               case 3:
                  if (this.leftPressed && this.rightPressed) {
                     return;
                  }

                  switch (key) {
                     case 3:
                     case 52:
                        if (this.positionIndex > 0) {
                           this.leftPressed = true;
                           --this.positionIndex;
                        }
                        break;
                     case 4:
                     case 54:
                        if (this.positionIndex < 2) {
                           this.rightPressed = true;
                           ++this.positionIndex;
                        }
                  }
                  break;
               // Serve lesson: in pose 13, the hit key starts serve swing 14. From idle with the
               // ball still, it arms ready pose 8 with aimDirection 3 for the return.
               case 5:
                  switch (key) {
                     case 5:
                     case 53:
                        if (this.player.sequenceIndex == 13) {
                           this.player.setSequence(14);
                           this.player.resetFrame();
                        }

                        if (!PingPongCanvas.instance.ballManager.running && this.player.sequenceIndex == 0) {
                           aimDirection = 3;
                           this.serveReady = true;
                           this.player.setSequence(8);
                           this.player.resetFrame();
                        }
                  }
                  break;
               // Aim lesson: from idle, keys 1/50 and 2/56 set aimDirection 1 or 2 and place the
               // player exactly on the slot. With the ball still they mark the hold, arm
               // serveReady and take ready pose 8.
               case 7:
                  switch (key) {
                     case 1:
                     case 50:
                        if (this.player.sequenceIndex == 0) {
                           aimDirection = 1;
                           this.posX = courtPositions[this.positionIndex][0];
                           this.posY = courtPositions[this.positionIndex][1];
                           if (!PingPongCanvas.instance.ballManager.running) {
                              this.hitPending = true;
                           }

                           if (!PingPongCanvas.instance.ballManager.running) {
                              this.serveReady = true;
                              this.player.setSequence(8);
                              this.player.resetFrame();
                           }
                        }
                        break;
                     case 2:
                     case 56:
                        if (this.player.sequenceIndex == 0) {
                           aimDirection = 2;
                           this.posX = courtPositions[this.positionIndex][0];
                           this.posY = courtPositions[this.positionIndex][1];
                           if (!PingPongCanvas.instance.ballManager.running) {
                              this.hitPending = true;
                           }

                           if (!PingPongCanvas.instance.ballManager.running) {
                              this.serveReady = true;
                              this.player.setSequence(8);
                              this.player.resetFrame();
                           }
                        }
                  }
                  break;
               // Charge lesson, ignored while the dialog is open. The hold only starts with the
               // ball still and lastY below 137 for this key (below 245 for key 2/56), and
               // serveReady is armed only once charged with the ball past y 115.
               case 9:
                  if (!this.showDialog) {
                     switch (key) {
                        case 1:
                        case 50:
                           if (this.player.sequenceIndex == 0) {
                              aimDirection = 1;
                              this.posX = courtPositions[this.positionIndex][0];
                              this.posY = courtPositions[this.positionIndex][1];
                              if (!PingPongCanvas.instance.ballManager.running && PingPongCanvas.instance.ballManager.lastY < 137) {
                                 this.hitPending = true;
                              }

                              if (PingPongCanvas.instance.ballManager.lastY > 115 && !PingPongCanvas.instance.ballManager.running && this.charged) {
                                 this.serveReady = true;
                              }

                              // If the ball is already running, the swing plays at once as
                              // sequence 9. Otherwise the ready pose comes from the slot and the
                              // AI zone, as in the table below.
                              if (PingPongCanvas.instance.ballManager.running) {
                                 this.player.setSequence(9);
                                 this.player.resetFrame();
                              } else {
                                 // Ready pose table: slot 0 gives 8 for zone 0, 2 for zone 1 and 5
                                 // otherwise; slot 1 gives 11, 8, 2 for zones 0 to 2 and 5
                                 // otherwise; slot 2 gives 8 for zone 2, 2 for zone 3 and 11
                                 // otherwise. For example, slot 1 facing zone 2 takes pose 2,
                                 // which playShotAnimation swings as 3.
                                 switch (this.positionIndex) {
                                    case 0:
                                       switch (AiPlayer.zone) {
                                          case 0:
                                             this.player.setSequence(8);
                                             this.player.resetFrame();
                                             return;
                                          case 1:
                                             this.player.setSequence(2);
                                             this.player.resetFrame();
                                             return;
                                          default:
                                             this.player.setSequence(5);
                                             this.player.resetFrame();
                                             return;
                                       }
                                    case 1:
                                       switch (AiPlayer.zone) {
                                          case 0:
                                             this.player.setSequence(11);
                                             this.player.resetFrame();
                                             return;
                                          case 1:
                                             this.player.setSequence(8);
                                             this.player.resetFrame();
                                             return;
                                          case 2:
                                             this.player.setSequence(2);
                                             this.player.resetFrame();
                                             return;
                                          default:
                                             this.player.setSequence(5);
                                             this.player.resetFrame();
                                             return;
                                       }
                                    case 2:
                                       switch (AiPlayer.zone) {
                                          case 2:
                                             this.player.setSequence(8);
                                             this.player.resetFrame();
                                             return;
                                          case 3:
                                             this.player.setSequence(2);
                                             this.player.resetFrame();
                                             return;
                                          default:
                                             this.player.setSequence(11);
                                             this.player.resetFrame();
                                       }
                                 }
                              }
                           }
                           break;
                        // Same flow as key 1/50 with aimDirection 2, but the hold may start while
                        // the ball's lastY is below 245 rather than 137.
                        case 2:
                        case 56:
                           if (this.player.sequenceIndex == 0) {
                              aimDirection = 2;
                              this.posX = courtPositions[this.positionIndex][0];
                              this.posY = courtPositions[this.positionIndex][1];
                              if (!PingPongCanvas.instance.ballManager.running && PingPongCanvas.instance.ballManager.lastY < 245) {
                                 this.hitPending = true;
                              }

                              if (PingPongCanvas.instance.ballManager.lastY > 115 && !PingPongCanvas.instance.ballManager.running && this.charged) {
                                 this.serveReady = true;
                              }

                              if (PingPongCanvas.instance.ballManager.running) {
                                 this.player.setSequence(9);
                                 this.player.resetFrame();
                              } else {
                                 switch (this.positionIndex) {
                                    case 0:
                                       switch (AiPlayer.zone) {
                                          case 0:
                                             this.player.setSequence(8);
                                             this.player.resetFrame();
                                             return;
                                          case 1:
                                             this.player.setSequence(2);
                                             this.player.resetFrame();
                                             return;
                                          default:
                                             this.player.setSequence(5);
                                             this.player.resetFrame();
                                             return;
                                       }
                                    case 1:
                                       switch (AiPlayer.zone) {
                                          case 0:
                                             this.player.setSequence(11);
                                             this.player.resetFrame();
                                             return;
                                          case 1:
                                             this.player.setSequence(8);
                                             this.player.resetFrame();
                                             return;
                                          case 2:
                                             this.player.setSequence(2);
                                             this.player.resetFrame();
                                             return;
                                          default:
                                             this.player.setSequence(5);
                                             this.player.resetFrame();
                                             return;
                                       }
                                    case 2:
                                       switch (AiPlayer.zone) {
                                          case 2:
                                             this.player.setSequence(8);
                                             this.player.resetFrame();
                                             return;
                                          case 3:
                                             this.player.setSequence(2);
                                             this.player.resetFrame();
                                             return;
                                          default:
                                             this.player.setSequence(11);
                                             this.player.resetFrame();
                                       }
                                 }
                              }
                           }
                           break;
                        // The centre key uses aimDirection 3 and arms serveReady once charged,
                        // whatever the ball's height.
                        case 5:
                        case 53:
                           if (this.player.sequenceIndex == 0) {
                              aimDirection = 3;
                              this.posX = courtPositions[this.positionIndex][0];
                              this.posY = courtPositions[this.positionIndex][1];
                              if (!PingPongCanvas.instance.ballManager.running) {
                                 this.hitPending = true;
                              }

                              if (!PingPongCanvas.instance.ballManager.running && this.charged) {
                                 this.serveReady = true;
                              }

                              if (PingPongCanvas.instance.ballManager.running) {
                                 this.player.setSequence(9);
                                 this.player.resetFrame();
                              } else {
                                 switch (this.positionIndex) {
                                    case 0:
                                       switch (AiPlayer.zone) {
                                          case 0:
                                             this.player.setSequence(8);
                                             this.player.resetFrame();
                                             return;
                                          case 1:
                                             this.player.setSequence(2);
                                             this.player.resetFrame();
                                             return;
                                          default:
                                             this.player.setSequence(5);
                                             this.player.resetFrame();
                                             return;
                                       }
                                    case 1:
                                       switch (AiPlayer.zone) {
                                          case 0:
                                             this.player.setSequence(11);
                                             this.player.resetFrame();
                                             return;
                                          case 1:
                                             this.player.setSequence(8);
                                             this.player.resetFrame();
                                             return;
                                          case 2:
                                             this.player.setSequence(2);
                                             this.player.resetFrame();
                                             return;
                                          default:
                                             this.player.setSequence(5);
                                             this.player.resetFrame();
                                             return;
                                       }
                                    case 2:
                                       switch (AiPlayer.zone) {
                                          case 2:
                                             this.player.setSequence(8);
                                             this.player.resetFrame();
                                             return;
                                          case 3:
                                             this.player.setSequence(2);
                                             this.player.resetFrame();
                                             return;
                                          default:
                                             this.player.setSequence(11);
                                             this.player.resetFrame();
                                       }
                                 }
                              }
                           }
                     }
                  }
                  break;
               // Special lesson: key 0 with a full meter and the ball still marks the special,
               // saves the state, starts the banner (state 109), sets hitFlag and empties the
               // meter. smashCount is not raised here, so tutorial specials never reach the match
               // score.
               case 11:
                  switch (key) {
                     case 48:
                        if (!PingPongCanvas.instance.ballManager.running && this.chargeMeter >= 40) {
                           this.specialActive = true;
                           this.savedState = state;
                           state = 109;
                           PingPongCanvas.instance.ballManager.hitFlag = true;
                           this.chargeMeterLag = 0;
                           this.chargeMeter = 0;
                           this.chargeBuildup = 0;
                        }
                  }
                  break;
            }
            break;
         // Serve keys only act in pose 13. Left and right change the slot that tick walks toward,
         // and 5/53 starts serve swing 14, which paint turns into the launch.
         case 99:
            switch (key) {
               case 3:
               case 52:
                  if (this.player.sequenceIndex == 13 && this.positionIndex > 0) {
                     --this.positionIndex;  //位置左移
                  }
                  break;
               case 4:
               case 54:
                  if (this.player.sequenceIndex == 13 && this.positionIndex < 2) {
                     ++this.positionIndex;  //位置右移
                  }
                  break;
               case 5:
               case 53:
                  if (this.player.sequenceIndex == 13) {
                     this.player.setSequence(14);  //发球:触发动画序列 14
                     this.player.resetFrame();
                  }
                  break;
               case 7:
                  PingPongCanvas.gameState = 103;
            }
            break;
         // Rally keys are ignored during sequences 16 and 18, and move and hit keys act only from
         // idle sequence 0.
         case 102:
            if (this.player.sequenceIndex != 16 && this.player.sequenceIndex != 18) {
               switch (key) {
                  case 1:
                  case 50:
                     if (this.player.sequenceIndex == 0) {
                        aimDirection = 1;
                        this.posX = courtPositions[this.positionIndex][0];
                        this.posY = courtPositions[this.positionIndex][1];
                        if (!PingPongCanvas.instance.ballManager.running) {
                           this.hitPending = true;
                        }

                        // serveReady is set only when the ball is past y 115 and still; otherwise
                        // it is cleared, so a contact launches the ball without a swing animation.
                        if (PingPongCanvas.instance.ballManager.lastY > 115 && !PingPongCanvas.instance.ballManager.running) {
                           this.serveReady = true;
                        } else {
                           this.serveReady = false;
                        }

                        if (PingPongCanvas.instance.ballManager.running) {
                           this.player.setSequence(9);
                           this.player.resetFrame();
                        } else {
                           // Same pose table as stage 9, except that these cases break instead of
                           // returning; for slot 2, zones other than 2 and 3 leave the inner
                           // switch and fall to pose 11 below.
                           switch (this.positionIndex) {
                              case 0:
                                 switch (AiPlayer.zone) {
                                    case 0:
                                       this.player.setSequence(8);
                                       this.player.resetFrame();
                                       break;
                                    case 1:
                                       this.player.setSequence(2);
                                       this.player.resetFrame();
                                       break;
                                    default:
                                       this.player.setSequence(5);
                                       this.player.resetFrame();
                                 }
                                 break;
                              case 1:
                                 switch (AiPlayer.zone) {
                                    case 0:
                                       this.player.setSequence(11);
                                       this.player.resetFrame();
                                       break;
                                    case 1:
                                       this.player.setSequence(8);
                                       this.player.resetFrame();
                                       break;
                                    case 2:
                                       this.player.setSequence(2);
                                       this.player.resetFrame();
                                       break;
                                    default:
                                       this.player.setSequence(5);
                                       this.player.resetFrame();
                                 }
                                 break;
                              case 2:
                                 switch (AiPlayer.zone) {
                                    case 0:
                                    case 1:
                                    default:
                                       break;
                                    case 2:
                                       this.player.setSequence(8);
                                       this.player.resetFrame();
                                       return;
                                    case 3:
                                       this.player.setSequence(2);
                                       this.player.resetFrame();
                                       return;
                                 }

                                 this.player.setSequence(11);
                                 this.player.resetFrame();
                           }
                        }
                     }
                     break;
                  case 2:
                  case 56:
                     if (this.player.sequenceIndex == 0) {
                        aimDirection = 2;
                        this.posX = courtPositions[this.positionIndex][0];
                        this.posY = courtPositions[this.positionIndex][1];
                        if (!PingPongCanvas.instance.ballManager.running) {
                           this.hitPending = true;
                        }

                        if (PingPongCanvas.instance.ballManager.lastY > 115 && !PingPongCanvas.instance.ballManager.running) {
                           this.serveReady = true;
                        } else {
                           this.serveReady = false;
                        }

                        if (PingPongCanvas.instance.ballManager.running) {
                           this.player.setSequence(9);
                           this.player.resetFrame();
                        } else {
                           switch (this.positionIndex) {
                              case 0:
                                 switch (AiPlayer.zone) {
                                    case 0:
                                       this.player.setSequence(8);
                                       this.player.resetFrame();
                                       break;
                                    case 1:
                                       this.player.setSequence(2);
                                       this.player.resetFrame();
                                       break;
                                    default:
                                       this.player.setSequence(5);
                                       this.player.resetFrame();
                                 }
                                 break;
                              case 1:
                                 switch (AiPlayer.zone) {
                                    case 0:
                                       this.player.setSequence(11);
                                       this.player.resetFrame();
                                       break;
                                    case 1:
                                       this.player.setSequence(8);
                                       this.player.resetFrame();
                                       break;
                                    case 2:
                                       this.player.setSequence(2);
                                       this.player.resetFrame();
                                       break;
                                    default:
                                       this.player.setSequence(5);
                                       this.player.resetFrame();
                                 }
                                 break;
                              case 2:
                                 switch (AiPlayer.zone) {
                                    case 0:
                                    case 1:
                                    default:
                                       break;
                                    case 2:
                                       this.player.setSequence(8);
                                       this.player.resetFrame();
                                       return;
                                    case 3:
                                       this.player.setSequence(2);
                                       this.player.resetFrame();
                                       return;
                                 }

                                 this.player.setSequence(11);
                                 this.player.resetFrame();
                           }
                        }
                     }
                     break;
                  // Slot changes only happen from idle, so a swing in progress keeps its slot.
                  case 3:
                  case 52:
                     if (this.positionIndex > 0 && this.player.sequenceIndex == 0) {
                        --this.positionIndex;
                     }
                     break;
                  case 4:
                  case 54:
                     if (this.positionIndex < 2 && this.player.sequenceIndex == 0) {
                        ++this.positionIndex;
                     }
                     break;
                  case 5:
                  case 53:
                     if (this.player.sequenceIndex == 0) {
                        aimDirection = 3;
                        this.posX = courtPositions[this.positionIndex][0];
                        this.posY = courtPositions[this.positionIndex][1];
                        if (!PingPongCanvas.instance.ballManager.running) {
                           this.hitPending = true;
                        }

                        if (PingPongCanvas.instance.ballManager.lastY > 115 && !PingPongCanvas.instance.ballManager.running) {
                           this.serveReady = true;
                        } else {
                           this.serveReady = false;
                        }

                        if (PingPongCanvas.instance.ballManager.running) {
                           this.player.setSequence(9);
                           this.player.resetFrame();
                        } else {
                           switch (this.positionIndex) {
                              case 0:
                                 switch (AiPlayer.zone) {
                                    case 0:
                                       this.player.setSequence(8);
                                       this.player.resetFrame();
                                       break;
                                    case 1:
                                       this.player.setSequence(2);
                                       this.player.resetFrame();
                                       break;
                                    default:
                                       this.player.setSequence(5);
                                       this.player.resetFrame();
                                 }
                                 break;
                              case 1:
                                 switch (AiPlayer.zone) {
                                    case 0:
                                       this.player.setSequence(11);
                                       this.player.resetFrame();
                                       break;
                                    case 1:
                                       this.player.setSequence(8);
                                       this.player.resetFrame();
                                       break;
                                    case 2:
                                       this.player.setSequence(2);
                                       this.player.resetFrame();
                                       break;
                                    default:
                                       this.player.setSequence(5);
                                       this.player.resetFrame();
                                 }
                                 break;
                              case 2:
                                 switch (AiPlayer.zone) {
                                    case 0:
                                    case 1:
                                    default:
                                       break;
                                    case 2:
                                       this.player.setSequence(8);
                                       this.player.resetFrame();
                                       return;
                                    case 3:
                                       this.player.setSequence(2);
                                       this.player.resetFrame();
                                       return;
                                 }

                                 this.player.setSequence(11);
                                 this.player.resetFrame();
                           }
                        }
                     }
                     break;
                  // Special in a match: only with the ball still, a full meter and no banner
                  // already running. It counts toward smashCount, starts the banner, sets hitFlag
                  // and empties the meter.
                  case 48:
                     if (state != 109 && !PingPongCanvas.instance.ballManager.running && this.chargeMeter >= 40) {
                        this.savedState = state;
                        ++this.smashCount;  //必杀次数+1
                        state = 109;
                        PingPongCanvas.instance.ballManager.hitFlag = true;
                        this.chargeMeterLag = 0;
                        this.chargeMeter = 0;
                        this.chargeBuildup = 0;
                        // Math.abs of nextInt() % 100 gives 0 to 99, so a value of 30 in column 9
                        // of the AI parameters sets missed on about 30 of every 100 specials.
                        if (Math.abs(this.random.nextInt() % 100) < PingPongCanvas.instance.aiController.aiParams[PingPongCanvas.aiLevel][9]) {
                           PingPongCanvas.instance.ballManager.missed = true;  //按AI难度参数的概率触发
                        }
                     }
                     break;
               }
            }

            // Key 7 is checked after the switch and acts even during sequences 16 and 18.
            if (key == 7) {
               PingPongCanvas.gameState = 103;
            }
            break;
         case 103:
            switch (key) {
               case 1:
               case 50:
                  // While holding, each press adds 5 to chargeLevel and replaces the direction, so
                  // the last key pressed decides the aim.
                  this.chargeLevel += 5;
                  aimDirection = 1;
                  break;
               case 2:
               case 56:
                  this.chargeLevel += 5;
                  aimDirection = 2;
                  break;
               case 5:
               case 53:
                  this.chargeLevel += 5;
                  aimDirection = 3;
               case 6:
               default:
                  break;
               case 7:
                  PingPongCanvas.gameState = 103;
                  break;
               // A special may also be fired mid-charge. The saved state is 103, so play resumes
               // in charge after the banner.
               case 48:
                  if (!PingPongCanvas.instance.ballManager.running && this.chargeMeter >= 40) {  //必杀技：0键
                     this.savedState = state;
                     ++this.smashCount;
                     state = 109;
                     if (this.chargeMeter >= 40) {
                        PingPongCanvas.instance.ballManager.hitFlag = true;
                        this.chargeMeterLag = 0;
                        this.chargeMeter = 0;
                        this.chargeBuildup = 0;
                     } else {
                        PingPongCanvas.instance.ballManager.hitting = true;
                        this.chargeBuildup = this.chargeMeter;
                        this.chargeMeterLag = this.chargeMeter;
                        this.chargeMeter = 0;
                     }
                  }
            }
            break;
         // Win screen: key 6 continues to the next opponent only when PingPongCanvas.gameStarted
         // is false, which matches the screen showing its continue label only in that case. Key 7
         // leaves through switchState(101, 98, false).
         case 107:
            switch (key) {
               case 6:
                  if (!PingPongCanvas.gameStarted) {
                     this.idleCounter = 0;
                     this.tickCounter = 0;
                     this.frameTick = 0;
                     this.moveCounter = 0;
                     this.player.loopsLeft = -1;
                     this.roundImage = null;
                     this.roundImages[0] = null;
                     this.roundImages[1] = null;
                     this.roundImages[2] = null;
                     this.roundImages[3] = null;
                     this.frontImage = null;
                     this.backImage = null;
                     // aiLevel goes up by one per win; at 3 or more the next screen is chosen with
                     // 108 instead of 107. Both scores reset after either call.
                     ++PingPongCanvas.aiLevel;  //下一级AI
                     if (PingPongCanvas.aiLevel >= 3) {  //三个对手全部击败
                        PingPongCanvas.instance.switchState(101, 108, false);
                     } else {
                        PingPongCanvas.instance.switchState(101, 107, false);
                     }

                     AiPlayer.score = 0;
                     myScore = 0;
                  }
                  break;
               case 7:
                  this.idleCounter = 0;
                  this.tickCounter = 0;
                  this.frameTick = 0;
                  this.moveCounter = 0;
                  this.player.loopsLeft = -1;
                  this.roundImage = null;
                  this.roundImages[0] = null;
                  this.roundImages[1] = null;
                  this.roundImages[2] = null;
                  this.roundImages[3] = null;
                  this.frontImage = null;
                  this.backImage = null;
                  PingPongCanvas.instance.switchState(101, 98, false);
                  AiPlayer.score = 0;  //重置双方分数
                  myScore = 0;
                  break;
               default:
                  break;
            }
            break;
         // Fail screen: the same two keys, with key 6 again only when gameStarted is false.
         // Leaving also clears the countdown and the fail images.
         case 110:
            switch (key) {
               case 6:
                  if (!PingPongCanvas.gameStarted) {
                     this.idleCounter = 0;
                     this.tickCounter = 0;
                     this.frameTick = 0;
                     this.moveCounter = 0;
                     if (this.player != null) {
                        this.player.loopsLeft = -1;
                     }
                     this.failCount = 0;
                     this.failFrame = 0;
                     this.failImageTop = null;
                     this.failImageBottom = null;
                     for (int i = 0; i < 10; ++i) {
                        this.failDigitImages[i] = null;
                     }

                     // Key 6 on the fail screen also sets PingPongCanvas.instance.running to false
                     // before switching with 102.
                     PingPongCanvas.instance.running = false;
                     PingPongCanvas.instance.switchState(101, 102, false);
                     AiPlayer.score = 0;
                     myScore = 0;
                  }
                  break;
               case 7:
                  this.idleCounter = 0;
                  this.tickCounter = 0;
                  this.frameTick = 0;
                  this.moveCounter = 0;
                  this.player.loopsLeft = -1;
                  this.failCount = 0;
                  this.failFrame = 0;
                  this.failImageTop = null;
                  this.failImageBottom = null;
                  for (int i = 0; i < 10; ++i) {
                     this.failDigitImages[i] = null;
                  }

                  PingPongCanvas.instance.switchState(101, 98, false);
                  AiPlayer.score = 0;
                  myScore = 0;
                  break;
               default:
                  break;
            }
            break;
         default:
            break;
      }
   }

   //处理各游戏状态下的按键松开
   public void onKeyReleased(int keyCode) {
      int key = Math.abs(keyCode);
      if (state == 98) {
         switch (stage) {
            case 7:
               this.swingTimer = 0;
               this.hitPending = false;
               // Aim lesson: releasing a direction key with the ball in reach arms the return
               // instead of swinging early.
               if (PingPongCanvas.instance.ballManager.lastY > 115 && !PingPongCanvas.instance.ballManager.running) {
                  switch (key) {
                     case 1:
                     case 50:
                        this.serveReady = true;
                        aimDirection = 1;
                        return;
                     case 2:
                     case 56:
                        this.serveReady = true;
                        aimDirection = 2;
                        return;
                     default:
                        return;
                  }
               }

               switch (key) {
                  case 1:
                  case 50:
                     aimDirection = 1;
                     this.playShotAnimation();
                     break;
                  case 2:
                  case 56:
                     aimDirection = 2;
                     this.playShotAnimation();
               }
               break;
            // Charge lesson: a release after a confirmed charge takes ready pose 8 if the ball is
            // still; a release before the charge drops the hold and returns to idle. Either way it
            // then falls into default.
            case 9:
               if (this.charged) {
                  if (!PingPongCanvas.instance.ballManager.running) {
                     this.player.setSequence(8);
                     this.player.resetFrame();
                  }
               } else {
                  this.serveReady = false;
                  this.hitPending = false;
                  this.swingTimer = 0;
                  this.player.setSequence(0);
                  this.player.resetFrame();
               }
            default:
               break;
         }
      }

      // Rally: every release ends the hold, so the next press starts a new 4-frame count toward
      // state 103.
      if (state == 102) {
         this.swingTimer = 0;
         this.hitPending = false;
         if (PingPongCanvas.instance.ballManager.lastY > 115 && !PingPongCanvas.instance.ballManager.running) {
            switch (key) {
               case 1:
               case 50:
                  this.serveReady = true;
                  aimDirection = 1;
                  break;
               case 2:
               case 56:
                  this.serveReady = true;
                  aimDirection = 2;
                  break;
               case 5:
               case 53:
                  this.serveReady = true;
                  aimDirection = 3;
            }
         } else {
            // With the ball running or not yet past y 115, the release swings immediately in the
            // chosen direction. Keys 3 and 4 only move and never swing.
            switch (key) {
               case 1:
               case 50:
                  aimDirection = 1;
                  this.playShotAnimation();
                  break;
               case 2:
               case 56:
                  aimDirection = 2;
                  this.playShotAnimation();
                  break;
               case 3:
               case 4:
               default:
                  break;
               case 5:
               case 53:
                  aimDirection = 3;
                  this.playShotAnimation();
            }
         }
      }

      // Charge state: the release hides the aim. With the ball in reach, it only arms serveReady,
      // and tick's contact test then swings and launches with the accumulated chargeLevel.
      if (state == 103) {
         this.swingTimer = 0;
         this.hitPending = false;
         aimVisible = false;
         if (PingPongCanvas.instance.ballManager.lastY > 115 && !PingPongCanvas.instance.ballManager.running) {
            this.serveReady = true;
         } else {
            switch (key) {
               case 1:
               case 50:
                  aimDirection = 1;
                  this.playShotAnimation();
                  break;
               case 2:
               case 56:
                  aimDirection = 2;
                  this.playShotAnimation();
                  break;
               case 3:
               case 4:
               default:
                  break;
               case 5:
               case 53:
                  aimDirection = 3;
                  this.playShotAnimation();
            }
         }
      }

   }

   /**
    * Returns the ball from its current position: the launch point is lifted 10 pixels, the ball
    * goes to phase 2, and chooseShotType fills type, strength, height, angle and power. After the
    * launch, serveReady and chargeLevel are cleared so the next return starts uncharged. For
    * example, a hitHeight of 24 is launched as 14.
    */
   public void launchBall() {
      this.ballX = PingPongCanvas.instance.ballManager.lastX;
      this.ballY = PingPongCanvas.instance.ballManager.lastY - 10;
      PingPongCanvas.instance.ballManager.phase = 2;
      this.chooseShotType();
      System.out.println("主角回球角度(左)：" + this.shotAngle);
      PingPongCanvas.instance.ballManager.running = true;
      this.effectPlaying = true;
      PingPongCanvas.instance.ballManager.launch(this.hitPower, this.hitStrength, this.shotAngle, this.ballX, this.ballY, this.hitHeight - 10);
      this.serveReady = false;
      this.chargeLevel = 0;
   }

   /**
    * Fills the three bonuses and their total from the final scores and smashCount. For example,
    * 11-4 with two specials gives 7 * 300 = 2100, plus 3000, plus 0, for 5100; 11-0 with none
    * gives 3300 + 0 + 5000 = 8300. A loss gives a margin bonus of 0.
    */
   private void calcScore() {
      if (myScore > AiPlayer.score) {
         // 算法：(玩家得分 - AI得分) * 300
         this.scoreDiff = (myScore - AiPlayer.score) * 300;
      } else {
         this.scoreDiff = 0;
      }

      //必杀加分：每次必杀 * 1500分
      this.killScore = this.smashCount * 1500;
      //AI得0分，给 5000 分奖励
      if (AiPlayer.score == 0) {
         this.perfectScore = 5000;
      } else {
         this.perfectScore = 0;
      }

      this.totalScore = this.scoreDiff + this.killScore + this.perfectScore;
      System.out.println("分差：" + this.scoreDiff + "   必杀：" + this.killScore + "  完美：" + this.perfectScore);
   }

   /**
    * Draws the score box shown between points: a black band 49 pixels tall starting 5 pixels above
    * mid-screen, the AI's digits right of centre, the player's at x 56, and two separator cells at
    * the centre. digitStrip must already be loaded by drawHud, or the caller's catch takes the
    * exception.
    */
   public void drawScoreHud(Graphics graphics) {
      this.charged = false;
      aimVisible = false;
      this.digitWidth = this.digitStrip.getWidth() / 11;
      graphics.setColor(0);
      PingPongCanvas canvas = PingPongCanvas.instance;
      int boxTop = (PingPongCanvas.screenHeight >> 1) - 5;
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, boxTop, PingPongCanvas.screenWidth, 49);
      graphics.setColor(-1);
      canvas = PingPongCanvas.instance;
      int frameTop = (PingPongCanvas.screenHeight >> 1) - 1 - 5;
      canvas = PingPongCanvas.instance;
      graphics.drawRect(-1, frameTop, PingPongCanvas.screenWidth + 2, 49);
      graphics.setColor(-1);
      // Digits are shown as cell n + 1. A score of 10 or more is split into tens and ones, so AI
      // 10 draws cell 1 for the ones and cell 2 for the tens, one digit width to the left.
      if (AiPlayer.score < 10) {
         canvas = PingPongCanvas.instance;
         this.drawDigit(graphics, (PingPongCanvas.screenWidth >> 1) + 10 + 3 - 2, 105, AiPlayer.score + 1);
      } else {
         int ones = AiPlayer.score % 10;
         int tens = AiPlayer.score / 10;
         System.out.println(ones + "||" + tens);
         canvas = PingPongCanvas.instance;
         this.drawDigit(graphics, (PingPongCanvas.screenWidth >> 1) + 10 + this.digitWidth + 3 - 2, 105, ones + 1);
         canvas = PingPongCanvas.instance;
         this.drawDigit(graphics, (PingPongCanvas.screenWidth >> 1) + 10 - 2, 105, tens + 1);
      }

      if (myScore < 10) {
         this.drawDigit(graphics, 56, 105, myScore + 1);
      } else {
         int ones = myScore % 10;
         int tens = myScore / 10;
         this.drawDigit(graphics, 56, 105, ones + 1);
         // Player tens sit one digit width plus 5 pixels left of x 58. For example, a digit width
         // of 10 puts them at 43, with the ones at 56.
         this.drawDigit(graphics, 58 - this.digitWidth - 3 - 2, 105, tens + 1);
      }

      canvas = PingPongCanvas.instance;
      // Cell 0 is drawn twice at the centre, at y 99 and 115, between the two scores.
      this.drawDigit(graphics, (PingPongCanvas.screenWidth >> 1) - 6 - 2, 99, 0);
      canvas = PingPongCanvas.instance;
      this.drawDigit(graphics, (PingPongCanvas.screenWidth >> 1) - 6 - 2, 115, 0);
   }

   //从数字字体条中裁剪出第index格绘制
   private void drawDigit(Graphics graphics, int x, int y, int index) {
      int height = this.digitStrip.getHeight();
      graphics.setClip(x, y, this.digitWidth, height);
      graphics.drawImage(this.digitStrip, x - this.digitWidth * index, y, 0);
      PingPongCanvas canvas = PingPongCanvas.instance;
      int width = PingPongCanvas.screenWidth;
      canvas = PingPongCanvas.instance;
      graphics.setClip(0, 0, width, PingPongCanvas.screenHeight);
   }

   // 绘制胜利界面（显示"胜利"图片+分数统计，双按键可继续或返回）
   public void drawWinScreen(Graphics graphics) {
      Shot ball = PingPongCanvas.instance.ballManager;
      PingPongCanvas canvas = PingPongCanvas.instance;
      canvas.ballManager.lastY = -40;
      ball.lastX = -40;
      graphics.setColor(536675);
      canvas = PingPongCanvas.instance;
      int width = PingPongCanvas.screenWidth;
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 20, width, PingPongCanvas.screenHeight - 80 + 30);
      graphics.setColor(55279);
      canvas = PingPongCanvas.instance;
      int lineY = PingPongCanvas.screenHeight - 59 + 30;
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, lineY, PingPongCanvas.screenWidth, 1);
      graphics.setColor(541060);
      canvas = PingPongCanvas.instance;
      lineY = PingPongCanvas.screenHeight - 59 + 30 - 11;
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, lineY, PingPongCanvas.screenWidth, 11);
      graphics.setColor(0);
      canvas = PingPongCanvas.instance;
      lineY = PingPongCanvas.screenHeight - 59 - 11 + 30 - 1;
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, lineY, PingPongCanvas.screenWidth, 1);
      graphics.setColor(55279);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 19, PingPongCanvas.screenWidth, 1);
      graphics.setColor(541060);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 20, PingPongCanvas.screenWidth, 35);
      graphics.setColor(0);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 56, PingPongCanvas.screenWidth, 1);
      // The image is loaded on the first frame and drawn from the second frame on; a failed load
      // prints the error and leaves the picture out.
      if (this.winImage == null) {
         try {
            this.winImage = Image.createImage("/shengli.png");
         } catch (IOException ex) {
            ex.printStackTrace();
         }
      } else {
         Image image = this.winImage;
         canvas = PingPongCanvas.instance;
         int imageX = (PingPongCanvas.screenWidth >> 1) - (this.winImage.getWidth() >> 1);
         graphics.drawImage(image, imageX, 25, 0);
      }

      PingPongCanvas.instance.textRenderer.drawString("积分：", graphics, 86, 69, 44758, 0);
      graphics.fillRect(117, 80, 100, 1);
      PingPongCanvas.instance.textRenderer.drawString(this.scoreDiff + "", graphics, 131, 68, -1, 0);
      PingPongCanvas.instance.textRenderer.drawString("必杀：", graphics, 73, 95, 44758, 0);
      graphics.fillRect(103, 107, 75, 1);
      PingPongCanvas.instance.textRenderer.drawString(this.killScore + "", graphics, 126, 95, -1, 0);
      PingPongCanvas.instance.textRenderer.drawString("完美：", graphics, 44, 125, 44758, 0);
      graphics.fillRect(74, 137, 150, 1);
      PingPongCanvas.instance.textRenderer.drawString(this.perfectScore + "", graphics, 124, 125, -1, 0);
      PingPongCanvas.instance.textRenderer.drawString("总分：", graphics, 39, 153, 13007161, 0);
      PingPongCanvas.instance.textRenderer.drawString(this.totalScore + "", graphics, 87, 154, -1, 0);
      if (!PingPongCanvas.gameStarted) {
         canvas = PingPongCanvas.instance;
         int backX = PingPongCanvas.screenWidth - smallFont.stringWidth("返回") - 4;
         canvas = PingPongCanvas.instance;
         graphics.drawString("返回", backX, PingPongCanvas.screenHeight - smallFont.getHeight() - 5, 0);
         canvas = PingPongCanvas.instance;
         graphics.drawString("继续", 4, PingPongCanvas.screenHeight - smallFont.getHeight(), 0);
      } else {
         canvas = PingPongCanvas.instance;
         int backX = PingPongCanvas.screenWidth - smallFont.stringWidth("返回") - 4;
         canvas = PingPongCanvas.instance;
         graphics.drawString("返回", backX, PingPongCanvas.screenHeight - smallFont.getHeight() - 5, 0);
      }

   }

   // 绘制失败结算界面（失败图片+分数统计，停留70帧后进入挑战失败画面或返回）
   public void drawLoseScreen(Graphics graphics) {
      ++this.resetTimer;
      if (this.resetTimer >= 70) {
         this.resetTimer = 0;
         this.failCount = 0;
         if (PingPongCanvas.gameStarted) {
            this.idleCounter = 0;
            this.tickCounter = 0;
            this.frameTick = 0;
            this.moveCounter = 0;
            this.player.loopsLeft = -1;
            this.failCount = 0;
            this.failFrame = 0;
            PingPongCanvas.instance.switchState(101, 98, false);
            AiPlayer.score = 0;
            myScore = 0;
         } else {
            state = 110;
         }
      }

      graphics.setColor(536675);
      PingPongCanvas canvas = PingPongCanvas.instance;
      int width = PingPongCanvas.screenWidth;
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 20, width, PingPongCanvas.screenHeight - 80 + 30);
      graphics.setColor(55279);
      canvas = PingPongCanvas.instance;
      int lineY = PingPongCanvas.screenHeight - 59 + 30;
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, lineY, PingPongCanvas.screenWidth, 1);
      graphics.setColor(541060);
      canvas = PingPongCanvas.instance;
      lineY = PingPongCanvas.screenHeight - 59 + 30 - 11;
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, lineY, PingPongCanvas.screenWidth, 11);
      graphics.setColor(0);
      canvas = PingPongCanvas.instance;
      lineY = PingPongCanvas.screenHeight - 59 - 11 + 30 - 1;
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, lineY, PingPongCanvas.screenWidth, 1);
      graphics.setColor(55279);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 19, PingPongCanvas.screenWidth, 1);
      graphics.setColor(541060);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 20, PingPongCanvas.screenWidth, 35);
      graphics.setColor(0);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 56, PingPongCanvas.screenWidth, 1);
      // As on the win screen, the picture appears from the frame after it loads.
      if (this.loseImage == null) {
         try {
            this.loseImage = Image.createImage("/shibai.png");
         } catch (IOException ex) {
            ex.printStackTrace();
         }
      } else {
         Image image = this.loseImage;
         canvas = PingPongCanvas.instance;
         int imageX = (PingPongCanvas.screenWidth >> 1) - (this.loseImage.getWidth() >> 1);
         graphics.drawImage(image, imageX, 25, 0);
      }

      PingPongCanvas.instance.textRenderer.drawString("积分：", graphics, 86, 69, 44758, 0);
      graphics.fillRect(117, 80, 100, 1);
      PingPongCanvas.instance.textRenderer.drawString(this.scoreDiff + "", graphics, 131, 68, -1, 0);
      PingPongCanvas.instance.textRenderer.drawString("必杀：", graphics, 73, 95, 44758, 0);
      graphics.fillRect(103, 107, 75, 1);
      PingPongCanvas.instance.textRenderer.drawString(this.killScore + "", graphics, 126, 95, -1, 0);
      PingPongCanvas.instance.textRenderer.drawString("完美：", graphics, 44, 125, 44758, 0);
      graphics.fillRect(74, 137, 150, 1);
      PingPongCanvas.instance.textRenderer.drawString(this.perfectScore + "", graphics, 124, 125, -1, 0);
      PingPongCanvas.instance.textRenderer.drawString("总分：", graphics, 39, 153, 13007161, 0);
      PingPongCanvas.instance.textRenderer.drawString(this.totalScore + "", graphics, 87, 154, -1, 0);
   }

   // 绘制挑战失败界面（10秒倒计时，结束后自动返回）
   public void drawFailScreen(Graphics graphics) {
      graphics.setColor(1585226);
      PingPongCanvas canvas = PingPongCanvas.instance;
      int width = PingPongCanvas.screenWidth;
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 0, width, PingPongCanvas.screenHeight);
      graphics.setColor(11316394);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 36, PingPongCanvas.screenWidth, 1);
      graphics.setColor(-1);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 37, PingPongCanvas.screenWidth, 1);
      graphics.setColor(51175);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 38, PingPongCanvas.screenWidth, 1);
      graphics.setColor(47577);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 39, PingPongCanvas.screenWidth, 1);
      graphics.setColor(0);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 40, PingPongCanvas.screenWidth, 147);
      graphics.setColor(-1);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 189, PingPongCanvas.screenWidth, 1);
      graphics.setColor(-1);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 190, PingPongCanvas.screenWidth, 1);
      graphics.setColor(51175);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 188, PingPongCanvas.screenWidth, 1);
      graphics.setColor(34203);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 187, PingPongCanvas.screenWidth, 1);
      graphics.setColor(1065356);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 110, PingPongCanvas.screenWidth, 32);
      graphics.setColor(470628);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 107, PingPongCanvas.screenWidth, 2);
      graphics.setColor(470628);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 145, PingPongCanvas.screenWidth, 2);
      PingPongCanvas.instance.textRenderer.drawString("挑战失败！！", graphics, 60, 67, -1, 0);
      PingPongCanvas.instance.textRenderer.drawString(10 - this.failCount + "", graphics, 84, 117, 13730435, 0);
      // The retry label is drawn only when gameStarted is false, matching the guard on key 6 in
      // state 110.
      if (!PingPongCanvas.gameStarted) {
         graphics.setColor(15716112);
         canvas = PingPongCanvas.instance;
         graphics.drawString("再战", 0, PingPongCanvas.screenHeight - smallFont.getHeight() - 5, 0);
      }

      graphics.setColor(15716112);
      canvas = PingPongCanvas.instance;
      int backX = PingPongCanvas.screenWidth - smallFont.stringWidth("返回") - 4;
      canvas = PingPongCanvas.instance;
      graphics.drawString("返回", backX, PingPongCanvas.screenHeight - smallFont.getHeight() - 5, 0);
      ++this.failFrame;
      if (this.failFrame >= 10) {
         ++this.failCount;
         this.failFrame = 0;
         if (this.failCount > 9) {
            AiPlayer.score = 0;
            myScore = 0;
            this.failCount = 0;
            this.failFrame = 0;
            this.idleCounter = 0;
            this.tickCounter = 0;
            this.frameTick = 0;
            this.moveCounter = 0;
            this.player.loopsLeft = -1;
            this.failImageTop = null;
            this.failImageBottom = null;

            for(int i = 0; i < 10; ++i) {
               this.failDigitImages[i] = null;
            }

            PingPongCanvas.instance.switchState(101, 98, false);
         }
      }

   }

   // 绘制必杀技肖像横幅（从左侧滑入，结束后恢复之前的状态）
   public void drawPortrait(Graphics graphics) {
      if (portraitImage == null) {
         try {
            portraitImage = Image.createImage("/touxiang.png");
         } catch (IOException ex) {
            ex.printStackTrace();
         }
      }

      graphics.setColor(0);
      PingPongCanvas canvas = PingPongCanvas.instance;
      int width = PingPongCanvas.screenWidth;
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, 0, width, PingPongCanvas.screenHeight);
      canvas = PingPongCanvas.instance;
      int centerX = (PingPongCanvas.screenWidth >> 1) - (portraitImage.getWidth() >> 1);
      canvas = PingPongCanvas.instance;
      int bannerY = (PingPongCanvas.screenHeight >> 1) - (portraitImage.getHeight() >> 1);
      graphics.setColor(0);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, bannerY, PingPongCanvas.screenWidth, portraitImage.getHeight());
      canvas = PingPongCanvas.instance;
      // The offset is multiplied by screenWidth / 120 in integer division, for example 2 on a
      // 240-wide screen.
      int scale = PingPongCanvas.screenWidth / 120;
      graphics.setColor(3553596);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, bannerY, PingPongCanvas.screenWidth, portraitImage.getHeight());
      graphics.drawImage(portraitImage, portraitOffset * scale, bannerY, 0);
      graphics.setColor(-1);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, bannerY, PingPongCanvas.screenWidth, 1);
      graphics.setColor(-1);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, bannerY - 1, PingPongCanvas.screenWidth, 1);
      graphics.setColor(-1);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, bannerY + portraitImage.getHeight(), PingPongCanvas.screenWidth, 1);
      graphics.setColor(-1);
      canvas = PingPongCanvas.instance;
      graphics.fillRect(0, bannerY + portraitImage.getHeight() - 1, PingPongCanvas.screenWidth, 1);
      if (portraitOffset < 30) {
         portraitOffset += 30;
      } else if (portraitOffset < 60) {
         portraitOffset += 5;
      }

      if (portraitOffset >= 60 && portraitOffset >= 80) {
         portraitOffset += 30;
      } else {
         portraitOffset += 5;
      }

      // Restoring savedState ends the banner, and the image is released so the next special loads
      // it again.
      if (portraitOffset >= 150) {
         state = this.savedState;
         portraitImage = null;
         portraitOffset = -210;
      }

      // scrollOffset drops 15 per call and wraps to 0 at -240.
      this.scrollOffset -= 15;
      if (this.scrollOffset <= -240) {
         this.scrollOffset = 0;
      }

   }

   /**
    * Draws the top HUD: the background strip, the fixed flag on the left, the opponent flag on the
    * right, and both scores around a colon centred between the flags. The first call loads every
    * HUD image, digitStrip included, which drawScoreHud depends on.
    */
   private void drawHud(Graphics graphics) {
      // countryIndex follows aiLevel during matches. gameState 97 and 98 both force it to 0.
      countryIndex = PingPongCanvas.aiLevel;
      PingPongCanvas canvas = PingPongCanvas.instance;
      if (PingPongCanvas.gameState != 98) {
         canvas = PingPongCanvas.instance;
         if (PingPongCanvas.gameState == 97) {
            countryIndex = 0;
         }
      } else {
         countryIndex = 0;
      }

      if (this.hudBackground == null) {
         try {
            //HUD顶部信息条
            this.hudBackground = Image.createImage("/tiao.png");
            this.flagImages = new Image[4];
            //数字字体条
            this.digitStrip = Image.createImage("/shuzi.png");

            for(int i = 0; i < this.flagImages.length; ++i) {
               //国旗
               this.flagImages[i] = Image.createImage("/guoqi" + i + ".png");
            }

            //遮挡图片
            this.curtainImage = Image.createImage("/zhedang.png");
         } catch (IOException ex) {
            ex.printStackTrace();
         }
      }

      byte leftX = 4;
      byte flagX = 71;
      byte topOffset = 12;
      // The centre is the midpoint between the left flag's right edge and the right flag's x. For
      // example, a flag 25 pixels wide gives (4 + 25 + 71) >> 1 = 50.
      int centerX = (leftX + this.flagImages[3].getWidth() + flagX) >> 1;
      graphics.drawImage(this.hudBackground, 0, 0, 0);
      graphics.drawImage(this.flagImages[3], leftX - 2, 18 - topOffset, 0);
      graphics.drawImage(this.flagImages[countryIndex], flagX, 18 - topOffset, 0);
      // The player's score is right-aligned to 2 pixels left of the centre; the AI's score starts
      // 3 pixels right of it, and the colon is drawn centred at the centre 2 pixels higher.
      int scoreWidth = PingPongCanvas.instance.textRenderer.stringWidth(myScore + "") + 2;
      PingPongCanvas.instance.textRenderer.stringWidth(AiPlayer.score + "");
      PingPongCanvas.instance.textRenderer.stringWidth("：");
      int fillColor = 16774656;
      int edgeColor = 16736769;
      byte style = 1;
      PingPongCanvas.instance.textRenderer.drawStringColored(myScore + "", graphics, centerX - scoreWidth, 19 - topOffset, -1, 0, fillColor, edgeColor, style);
      PingPongCanvas.instance.textRenderer.drawStringColored(AiPlayer.score + "", graphics, centerX + 3, 19 - topOffset, -1, 0, fillColor, edgeColor, style);
      PingPongCanvas.instance.textRenderer.drawStringColored("：", graphics, centerX, 17 - topOffset, -1, 1, fillColor, edgeColor, style);
      // The curtain image is drawn last, at (96, 9), over the strip.
      graphics.drawImage(this.curtainImage, 96, 9, 0);
   }

   //绘制主持人对话面板(教学旁白或赛前开场白)
   private void drawDialog(Graphics graphics) {
      if (state == 98) {
         this.player.frameIndex = 0;
         AiPlayer.animation.frameIndex = 3;
         graphics.setColor(0);
         graphics.fillRect(-1, 56, 56, 31);
         graphics.setColor(-1);
         graphics.drawRect(0, 58, 52, 28);
         graphics.setColor(938399);
         graphics.fillRect(1, 59, 51, 27);
         graphics.setColor(0);
         PingPongCanvas canvas = PingPongCanvas.instance;
         graphics.fillRect(0, 87, PingPongCanvas.screenWidth, 85);
         graphics.setColor(51175);
         canvas = PingPongCanvas.instance;
         graphics.fillRect(0, 167, PingPongCanvas.screenWidth, 1);
         graphics.setColor(938399);
         canvas = PingPongCanvas.instance;
         graphics.fillRect(0, 167, PingPongCanvas.screenWidth, 10);
         graphics.setColor(-1);
         canvas = PingPongCanvas.instance;
         graphics.fillRect(0, 178, PingPongCanvas.screenWidth, 1);
         graphics.setColor(0);
         canvas = PingPongCanvas.instance;
         graphics.fillRect(0, 177, PingPongCanvas.screenWidth, 1);
         graphics.setColor(51175);
         canvas = PingPongCanvas.instance;
         graphics.fillRect(55, 86, PingPongCanvas.screenWidth, 1);
         graphics.setColor(0);
         canvas = PingPongCanvas.instance;
         graphics.fillRect(55, 73, PingPongCanvas.screenWidth, 1);
         graphics.setColor(-1);
         canvas = PingPongCanvas.instance;
         graphics.fillRect(55, 74, PingPongCanvas.screenWidth, 1);
         graphics.setColor(938399);
         canvas = PingPongCanvas.instance;
         graphics.fillRect(55, 75, PingPongCanvas.screenWidth, 11);
         graphics.setColor(51175);
         canvas = PingPongCanvas.instance;
         graphics.fillRect(55, 86, PingPongCanvas.screenWidth, 1);
         PingPongCanvas.instance.keyStarSprite.update();
         Animation sprite = PingPongCanvas.instance.keyStarSprite;
         canvas = PingPongCanvas.instance;
         int spriteX = PingPongCanvas.screenWidth - 20;
         canvas = PingPongCanvas.instance;
         sprite.paint(graphics, spriteX, (PingPongCanvas.screenHeight >> 2) + 100);
      } else {
         graphics.setColor(0);  //黑色背景
         graphics.fillRect(-1, 56, 56, 31);
         graphics.setColor(-1);  //白色边框
         graphics.drawRect(0, 58, 52, 28);
         graphics.setColor(938399);
         graphics.fillRect(1, 59, 51, 27);
         graphics.setColor(0);
         PingPongCanvas canvas = PingPongCanvas.instance;
         graphics.fillRect(0, 87, PingPongCanvas.screenWidth, 85);
         graphics.setColor(51175);
         canvas = PingPongCanvas.instance;
         graphics.fillRect(0, 167, PingPongCanvas.screenWidth, 1);
         graphics.setColor(938399);
         canvas = PingPongCanvas.instance;
         graphics.fillRect(0, 167, PingPongCanvas.screenWidth, 10);
         graphics.setColor(-1);
         canvas = PingPongCanvas.instance;
         graphics.fillRect(0, 178, PingPongCanvas.screenWidth, 1);
         graphics.setColor(0);
         canvas = PingPongCanvas.instance;
         graphics.fillRect(0, 177, PingPongCanvas.screenWidth, 1);
         graphics.setColor(51175);
         canvas = PingPongCanvas.instance;
         graphics.fillRect(55, 86, PingPongCanvas.screenWidth, 1);
         graphics.setColor(0);
         canvas = PingPongCanvas.instance;
         graphics.fillRect(55, 73, PingPongCanvas.screenWidth, 1);
         graphics.setColor(-1);
         canvas = PingPongCanvas.instance;
         graphics.fillRect(55, 74, PingPongCanvas.screenWidth, 1);
         graphics.setColor(938399);
         canvas = PingPongCanvas.instance;
         graphics.fillRect(55, 75, PingPongCanvas.screenWidth, 11);
         graphics.setColor(51175);
         canvas = PingPongCanvas.instance;
         graphics.fillRect(55, 86, PingPongCanvas.screenWidth, 1);
      }

      graphics.setFont(smallFont);
      graphics.setColor(16777215);
      // PingPongCanvas.playing selects the tutorial texts over the pre-match lines.
      if (PingPongCanvas.playing) {
         this.drawWrappedText(graphics, commentaryTexts[stage]);
         // Stage 12 holds its text for 350 frames, then scrolls it up 30 per call. From 0 it
         // reaches -300 on the tenth call, which ends the tutorial: flags reset, settings saved,
         // music swapped and the screen switched through switchState(97, 98, false).
         if (stage == 12) {
            ++this.textTimer;  //文本显示计时
            if (textTimer >= 350) {
               this.textScroll -= 30;
               if (this.textScroll <= -290) {
                  PingPongCanvas.skipAvailable = true;
                  PingPongCanvas.saveSettings();  //保存设置
                  PingPongCanvas.playing = false;  //结束新手教程，进入正式对战
                  PingPongCanvas.instance.ballManager.hitting = false;
                  PingPongCanvas.instance.ballManager.hitFlag = false;
                  this.leftPressed = false;
                  this.rightPressed = false;
                  this.rallyStarted = false;
                  this.secondHitDone = false;
                  this.thirdHitDone = false;
                  this.charged = false;
                  this.specialActive = false;
                  Shot ball = PingPongCanvas.instance.ballManager;
                  PingPongCanvas.instance.ballManager.lastY = -30;
                  ball.lastX = -30;
                  this.textScroll = 0;
                  if (PingPongCanvas.soundOn) {
                     PingPongCanvas.instance.introMusic.stop();  //切换背景音乐
                     PingPongCanvas.instance.bgMusic.play(false);
                  }

                  PingPongCanvas.instance.switchState(97, 98, false);
                  this.textTimer = 0;
               }
            }
         } else {
            // Earlier stages first slide the text back toward 0. From -280 it takes 7 calls of
            // +40.
            if (this.textScroll < 0) {
               this.textScroll += 40;
            }

            ++this.textTimer;
            if (this.textTimer >= 350) {
               ++stage;  //进入下一段教学
               // Entering a lesson stage hides the panel and starts the lesson. Stages 9 and 11
               // fill chargeBuildup and chargeMeter to 40 so the charge and special lessons can
               // run at once.
               if (stage == 3 || stage == 5 || stage == 7 || stage == 9 || stage == 11) {
                  roundOver = true;
                  this.timeoutCounter = 0;
                  this.showDialog = false;
                  if (stage == 11 || stage == 9) {
                     this.chargeBuildup = 40;
                     this.chargeMeter = 40;
                  }
               }

               this.textTimer = 0;
            }
         }
      } else {
         // The opening line is picked by aiLevel and re-wrapped every frame. The panel closes and
         // the AI animation restarts after 40 frames.
         ++this.hostTalkTimer;  //主持人开场白
         String line = hostLines[PingPongCanvas.aiLevel];
         PingPongCanvas canvas = PingPongCanvas.instance;
         this.wrappedLines = MathUtil.splitByChar(line, PingPongCanvas.screenWidth - 20, '\n', PingPongCanvas.instance.textRenderer);
         PingPongCanvas.instance.textRenderer.drawStringCentered(graphics, "主持人", 5, 64, 0, 16762938);

         for (int i = 0; i < this.wrappedLines.length; ++i) {
            int textX = 10;
            int lineGap = 3;
            int offset = this.textOffset;
            canvas = PingPongCanvas.instance;
            int lineY = offset + (PingPongCanvas.screenHeight >> 2) + 30 + lineGap + i * 16 + (108 - (this.wrappedLines.length + 1) * 16) / 2;
            PingPongCanvas.instance.textRenderer.drawString(this.wrappedLines[i], graphics, textX, this.textOffset + lineY, 16777215, 0);
         }

         AiPlayer ai = PingPongCanvas.instance.aiController;
         AiPlayer.animation.frameIndex = 2;
         if (this.hostTalkTimer >= 40) {
            this.showDialog = false;
            ai = PingPongCanvas.instance.aiController;
            AiPlayer.animation.setSequence(0);
            ai = PingPongCanvas.instance.aiController;
            AiPlayer.animation.resetFrame();
            this.hostTalkTimer = 0;
         }
      }

   }

   /**
    * Wraps the text to screenWidth - 20, draws the host label and then each line. Line i is drawn
    * at screenHeight / 4 + 27 + 16 * i, plus half of what 108 pixels leave after (lines + 1) * 16.
    * For example, 2 lines on a 320-high screen start at 80 + 27 + 30 = 137.
    */
   private void drawWrappedText(Graphics graphics, String text) {
      PingPongCanvas canvas = PingPongCanvas.instance;
      this.wrappedLines = MathUtil.splitByChar(text, PingPongCanvas.screenWidth - 20, '\n', PingPongCanvas.instance.textRenderer);
      PingPongCanvas.instance.textRenderer.drawStringCentered(graphics, "主持人", 5, 64, 0, 16762938);

      for(int i = 0; i < this.wrappedLines.length; ++i) {
         int textX = 10;
         int offset = this.textOffset;
         canvas = PingPongCanvas.instance;
         int lineY = offset + (PingPongCanvas.screenHeight >> 2) + 27 + i * 16;
         int centering = (108 - (this.wrappedLines.length + 1) * 16) / 2;
         PingPongCanvas.instance.textRenderer.drawString(this.wrappedLines[i], graphics, textX, this.textOffset + lineY + centering, 16777215, 0);
      }

   }

   //把准备动作切换为对应的挥拍动作
   public void playShotAnimation() {
      switch (this.player.sequenceIndex) {
         case 2:
            this.player.setSequence(3);
            this.player.resetFrame();
            break;
         case 5:
            this.player.setSequence(6);
            this.player.resetFrame();
            break;
         case 8:
            this.player.setSequence(9);
            this.player.resetFrame();
            break;
         case 11:
            this.player.setSequence(12);
            this.player.resetFrame();
            break;
         case 24:
            this.player.setSequence(26);
            this.player.resetFrame();
            break;
         case 27:
            this.player.setSequence(29);
            this.player.resetFrame();
      }

   }

   /**
    * Tests the current frame's hit box, offset by the player position, against a 6 by 6 square
    * centred on the ball's last position. Any exception is treated as no contact.
    */
   public boolean ballHitsPlayer() {
      try {
         return MathUtil.intersects(this.posX + this.player.frameGroup.hitBox.x, this.posY + this.player.frameGroup.hitBox.y, this.player.frameGroup.hitBox.width, this.player.frameGroup.hitBox.height, PingPongCanvas.instance.ballManager.lastX - 3, PingPongCanvas.instance.ballManager.lastY - 3, 6, 6);
      } catch (Exception ex) {
         return false;
      }
   }

   // 根据AI站位、击球方向和蓄力值共同决定回球类型(shotType)、力度和高度，并累加怒气
   public void chooseShotType() {
      // Picks shotType, hitStrength and hitHeight from the AI's zone (0 to 3), aimDirection (1, 2,
      // or anything else for the default branch) and the chargeLevel band. It then adds charge and
      // sets target, angle and power. shotType goes up to 10, so MathUtil.trackPositions needs at
      // least 11 rows. A zone outside 0 to 3 keeps the previous shot values.
      switch (AiPlayer.zone) {
         // Zone 0: aiming left gives shotType 0 at 20 and above and 1 below; aiming right gives 9,
         // 8 or 6 by band; any other direction gives 2. In this zone every branch adds charge,
         // specials included.
         case 0:
            switch (aimDirection) {
               case 1:
                  // The 40-and-over branches set finished. hit is set only for zone 0 aimed left
                  // and zone 3 aimed right, at 20 and over.
                  if (this.chargeLevel >= 40) {  //满蓄力
                     this.shotType = 0;
                     this.hitStrength = 40;
                     this.hitHeight = 32;
                     // Each branch uses the same split: while chargeBuildup is below maxCharge the
                     // increment goes there, otherwise into chargeMeter, which is then clamped to
                     // 40. For example, a meter of 38 plus 4 gives 42, clamped to 40.
                     if (this.chargeBuildup >= maxCharge) {
                        this.chargeMeter += 2;
                        if (this.chargeMeter > 40) {
                           this.chargeMeter = 40;
                        }
                     } else {
                        this.chargeBuildup += 2;
                     }

                     PingPongCanvas.instance.ballManager.hit = true;
                     PingPongCanvas.instance.ballManager.finished = true;
                  } else if (this.chargeLevel >= 20 && this.chargeLevel < 40) {  //中等蓄力
                     this.shotType = 0;
                     PingPongCanvas.instance.ballManager.hit = true;
                     this.hitStrength = 40;
                     this.hitHeight = 28;
                     if (this.chargeBuildup >= maxCharge) {
                        this.chargeMeter += 4;
                        if (this.chargeMeter > 40) {
                           this.chargeMeter = 40;
                        }
                     } else {
                        this.chargeBuildup += 4;
                     }

                     PingPongCanvas.instance.ballManager.hit = true;
                     PingPongCanvas.instance.ballManager.finished = false;
                  } else {
                     this.shotType = 1;
                     this.hitStrength = 40;
                     this.hitHeight = 24;
                     if (this.chargeBuildup >= maxCharge) {
                        this.chargeMeter += 2;
                        if (this.chargeMeter > 40) {
                           this.chargeMeter = 40;
                        }
                     } else {
                        this.chargeBuildup += 2;
                     }

                     PingPongCanvas.instance.ballManager.hit = false;
                     PingPongCanvas.instance.ballManager.finished = false;
                  }
                  break;
               case 2:
                  if (this.chargeLevel >= 40) {
                     this.shotType = 9;
                     this.hitStrength = 100;
                     this.hitHeight = 34;
                     if (this.chargeBuildup >= maxCharge) {
                        this.chargeMeter += 4;
                        if (this.chargeMeter > 40) {
                           this.chargeMeter = 40;
                        }
                     } else {
                        this.chargeBuildup += 4;
                     }

                     PingPongCanvas.instance.ballManager.hit = false;
                     PingPongCanvas.instance.ballManager.finished = true;
                  } else if (this.chargeLevel >= 20 && this.chargeLevel < 40) {
                     this.shotType = 8;
                     this.hitStrength = 100;
                     this.hitHeight = 32;
                     if (this.chargeBuildup >= maxCharge) {
                        this.chargeMeter += 2;
                        if (this.chargeMeter > 40) {
                           this.chargeMeter = 40;
                        }
                     } else {
                        this.chargeBuildup += 2;
                     }

                     PingPongCanvas.instance.ballManager.hit = false;
                     PingPongCanvas.instance.ballManager.finished = false;
                  } else {
                     this.shotType = 6;
                     this.hitStrength = 100;
                     this.hitHeight = 30;
                     if (this.chargeBuildup >= maxCharge) {
                        this.chargeMeter += 4;
                        if (this.chargeMeter > 40) {
                           this.chargeMeter = 40;
                        }
                     } else {
                        this.chargeBuildup += 2;
                     }

                     PingPongCanvas.instance.ballManager.hit = false;
                     PingPongCanvas.instance.ballManager.finished = false;
                  }
                  break;
               default:
                  this.shotType = 2;
                  this.hitStrength = 40;
                  this.hitHeight = 24;
                  if (this.chargeBuildup >= maxCharge) {
                     this.chargeMeter += 4;
                     if (this.chargeMeter > 40) {
                        this.chargeMeter = 40;
                     }
                  } else {
                     this.chargeBuildup += 4;
                  }

                  PingPongCanvas.instance.ballManager.hit = false;
                  PingPongCanvas.instance.ballManager.finished = false;
            }
            break;
         // Zone 1: outside the tutorial, left aim gives shotType 1 and right aim 9 at 40 and
         // above, and 1 and 8 at 20 to 39. In the tutorial, the charged bands fall back to the
         // plain shots 2 and 6 and add no charge.
         case 1:
            switch (aimDirection) {
               case 1:
                  if (this.chargeLevel >= 40) {
                     // At 40 and above, a return with a special pending still gets the charged
                     // shot but skips the meter increase, so the special does not refill the meter
                     // it just emptied.
                     if (PingPongCanvas.playing && !PingPongCanvas.instance.ballManager.hitting && !PingPongCanvas.instance.ballManager.hitFlag) {
                        this.shotType = 2;
                        this.hitStrength = 40;
                        this.hitHeight = 24;
                     } else {
                        this.shotType = 1;
                        this.hitStrength = 40;
                        this.hitHeight = 32;
                        if (!PingPongCanvas.instance.ballManager.hitting && !PingPongCanvas.instance.ballManager.hitFlag) {
                           if (this.chargeBuildup >= maxCharge) {
                              this.chargeMeter += 6;
                              if (this.chargeMeter > 40) {
                                 this.chargeMeter = 40;
                              }
                           } else {
                              this.chargeBuildup += 6;
                           }
                        }
                     }

                     PingPongCanvas.instance.ballManager.hit = false;
                     PingPongCanvas.instance.ballManager.finished = true;
                  } else if (this.chargeLevel >= 20 && this.chargeLevel < 40) {
                     if (PingPongCanvas.playing) {
                        this.shotType = 2;
                        this.hitStrength = 40;
                        this.hitHeight = 24;
                     } else {
                        this.shotType = 1;
                        this.hitStrength = 40;
                        this.hitHeight = 28;
                        if (this.chargeBuildup >= maxCharge) {
                           this.chargeMeter += 4;
                           if (this.chargeMeter > 40) {
                              this.chargeMeter = 40;
                           }
                        } else {
                           this.chargeBuildup += 4;
                        }
                     }

                     PingPongCanvas.instance.ballManager.hit = false;
                     PingPongCanvas.instance.ballManager.finished = false;
                  } else {
                     this.shotType = 2;
                     this.hitStrength = 40;
                     this.hitHeight = 24;
                     if (this.chargeBuildup >= maxCharge) {
                        this.chargeMeter += 4;
                        if (this.chargeMeter > 40) {
                           this.chargeMeter = 40;
                        }
                     } else {
                        this.chargeBuildup += 4;
                     }

                     PingPongCanvas.instance.ballManager.hit = false;
                     PingPongCanvas.instance.ballManager.finished = false;
                  }
                  break;
               case 2:
                  if (this.chargeLevel >= 40) {
                     if (PingPongCanvas.playing && !PingPongCanvas.instance.ballManager.hitting && !PingPongCanvas.instance.ballManager.hitFlag) {
                        this.shotType = 6;
                        this.hitStrength = 80;
                        this.hitHeight = 24;
                     } else {
                        this.shotType = 9;
                        this.hitStrength = 80;
                        this.hitHeight = 32;
                        if (!PingPongCanvas.instance.ballManager.hitting && !PingPongCanvas.instance.ballManager.hitFlag) {
                           if (this.chargeBuildup >= maxCharge) {
                              this.chargeMeter += 6;
                              if (this.chargeMeter > 40) {
                                 this.chargeMeter = 40;
                              }
                           } else {
                              this.chargeBuildup += 6;
                           }
                        }
                     }

                     PingPongCanvas.instance.ballManager.hit = false;
                     PingPongCanvas.instance.ballManager.finished = true;
                  } else if (this.chargeLevel >= 20 && this.chargeLevel < 40) {
                     if (PingPongCanvas.playing) {
                        this.shotType = 6;
                        this.hitStrength = 80;
                        this.hitHeight = 24;
                     } else {
                        this.shotType = 8;
                        this.hitStrength = 80;
                        this.hitHeight = 28;
                        if (this.chargeBuildup >= maxCharge) {
                           this.chargeMeter += 4;
                           if (this.chargeMeter > 40) {
                              this.chargeMeter = 40;
                           }
                        } else {
                           this.chargeBuildup += 4;
                        }
                     }

                     PingPongCanvas.instance.ballManager.hit = false;
                     PingPongCanvas.instance.ballManager.finished = false;
                  } else {
                     this.shotType = 6;
                     this.hitStrength = 80;
                     this.hitHeight = 24;
                     if (this.chargeBuildup >= maxCharge) {
                        this.chargeMeter += 2;
                        if (this.chargeMeter > 40) {
                           this.chargeMeter = 40;
                        }
                     } else {
                        this.chargeBuildup += 2;
                     }

                     PingPongCanvas.instance.ballManager.hit = false;
                     PingPongCanvas.instance.ballManager.finished = false;
                  }
                  break;
               // Centre aim against zone 1 lands on row 3 from the left slot and row 4 from the
               // other two.
               default:
                  if (this.positionIndex == 0) {
                     this.shotType = 3;
                  } else {
                     this.shotType = 4;
                  }

                  this.hitStrength = 40;
                  this.hitHeight = 18;
                  if (this.chargeBuildup >= maxCharge) {
                     this.chargeMeter += 4;
                     if (this.chargeMeter > 40) {
                        this.chargeMeter = 40;
                     }
                  } else {
                     this.chargeBuildup += 4;
                  }

                  PingPongCanvas.instance.ballManager.hit = false;
                  PingPongCanvas.instance.ballManager.finished = false;
            }
            break;
         // Zone 2: left aim gives 2, 4 or 3 and right aim 9, 9 or 8 for the bands 40+, 20 to 39
         // and below; any other direction gives 5. Strength is 40 throughout.
         case 2:
            switch (aimDirection) {
               case 1:
                  if (this.chargeLevel >= 40) {
                     this.shotType = 2;
                     this.hitStrength = 40;
                     this.hitHeight = 20;
                     // As in zone 1, the full-charge band adds no meter while a special is
                     // pending.
                     if (!PingPongCanvas.instance.ballManager.hitting && !PingPongCanvas.instance.ballManager.hitFlag) {
                        if (this.chargeBuildup >= maxCharge) {
                           this.chargeMeter += 6;
                           if (this.chargeMeter > 40) {
                              this.chargeMeter = 40;
                           }
                        } else {
                           this.chargeBuildup += 6;
                        }
                     }

                     PingPongCanvas.instance.ballManager.hit = false;
                     PingPongCanvas.instance.ballManager.finished = true;
                  } else if (this.chargeLevel >= 20 && this.chargeLevel < 40) {
                     this.shotType = 4;
                     this.hitStrength = 40;
                     this.hitHeight = 28;
                     if (this.chargeBuildup >= maxCharge) {
                        this.chargeMeter += 2;
                        if (this.chargeMeter > 40) {
                           this.chargeMeter = 40;
                        }
                     } else {
                        this.chargeBuildup += 2;
                     }

                     PingPongCanvas.instance.ballManager.hit = false;
                     PingPongCanvas.instance.ballManager.finished = false;
                  } else {
                     this.shotType = 3;
                     this.hitStrength = 40;
                     this.hitHeight = 24;
                     if (this.chargeBuildup >= maxCharge) {
                        this.chargeMeter += 4;
                        if (this.chargeMeter > 40) {
                           this.chargeMeter = 40;
                        }
                     } else {
                        this.chargeBuildup += 4;
                     }

                     PingPongCanvas.instance.ballManager.hit = false;
                     PingPongCanvas.instance.ballManager.finished = false;
                  }
                  break;
               case 2:
                  if (this.chargeLevel >= 40) {
                     this.shotType = 9;
                     this.hitStrength = 40;
                     this.hitHeight = 32;
                     if (!PingPongCanvas.instance.ballManager.hitting && !PingPongCanvas.instance.ballManager.hitFlag) {
                        if (this.chargeBuildup >= maxCharge) {
                           this.chargeMeter += 6;
                           if (this.chargeMeter > 40) {
                              this.chargeMeter = 40;
                           }
                        } else {
                           this.chargeBuildup += 6;
                        }
                     }

                     PingPongCanvas.instance.ballManager.hit = false;
                     PingPongCanvas.instance.ballManager.finished = true;
                  } else if (this.chargeLevel >= 20 && this.chargeLevel < 40) {
                     this.shotType = 9;
                     this.hitStrength = 40;
                     this.hitHeight = 28;
                     if (this.chargeBuildup >= maxCharge) {
                        this.chargeMeter += 4;
                        if (this.chargeMeter > 40) {
                           this.chargeMeter = 40;
                        }
                     } else {
                        this.chargeBuildup += 4;
                     }

                     PingPongCanvas.instance.ballManager.hit = false;
                     PingPongCanvas.instance.ballManager.finished = false;
                  } else {
                     this.shotType = 8;
                     this.hitStrength = 40;
                     this.hitHeight = 24;
                     if (this.chargeBuildup >= maxCharge) {
                        this.chargeMeter += 2;
                        if (this.chargeMeter > 40) {
                           this.chargeMeter = 40;
                        }
                     } else {
                        this.chargeBuildup += 2;
                     }

                     PingPongCanvas.instance.ballManager.hit = false;
                     PingPongCanvas.instance.ballManager.finished = false;
                  }
                  break;
               default:
                  this.shotType = 5;
                  this.hitStrength = 40;
                  this.hitHeight = 24;
                  if (this.chargeBuildup >= maxCharge) {
                     this.chargeMeter += 4;
                     if (this.chargeMeter > 40) {
                        this.chargeMeter = 40;
                     }
                  } else {
                     this.chargeBuildup += 4;
                  }

                  PingPongCanvas.instance.ballManager.hit = false;
                  PingPongCanvas.instance.ballManager.finished = false;
            }
            break;
         // Zone 3: left aim gives 1, 2 or 4 and right aim 10, 10 or 9 by band, all at strength
         // 100; any other direction gives 6 at strength 40. Right aim at 20 and above also sets
         // the ball's hit flag.
         case 3:
            switch (aimDirection) {
               case 1:
                  if (this.chargeLevel >= 40) {
                     this.shotType = 1;
                     this.hitStrength = 100;
                     this.hitHeight = 34;
                     if (!PingPongCanvas.instance.ballManager.hitting && !PingPongCanvas.instance.ballManager.hitFlag) {
                        if (this.chargeBuildup >= maxCharge) {
                           this.chargeMeter += 6;
                           if (this.chargeMeter > 40) {
                              this.chargeMeter = 40;
                           }
                        } else {
                           this.chargeBuildup += 6;
                        }
                     }

                     PingPongCanvas.instance.ballManager.hit = false;
                     PingPongCanvas.instance.ballManager.finished = true;
                  } else if (this.chargeLevel >= 20 && this.chargeLevel < 40) {
                     this.shotType = 2;
                     this.hitStrength = 100;
                     this.hitHeight = 32;
                     if (this.chargeBuildup >= maxCharge) {
                        this.chargeMeter += 4;
                        if (this.chargeMeter > 40) {
                           this.chargeMeter = 40;
                        }
                     } else {
                        this.chargeBuildup += 4;
                     }

                     PingPongCanvas.instance.ballManager.hit = false;
                     PingPongCanvas.instance.ballManager.finished = false;
                  } else {
                     this.shotType = 4;
                     this.hitStrength = 100;
                     this.hitHeight = 30;
                     if (this.chargeBuildup >= maxCharge) {
                        this.chargeMeter += 2;
                        if (this.chargeMeter > 40) {
                           this.chargeMeter = 40;
                        }
                     } else {
                        this.chargeBuildup += 2;
                     }

                     PingPongCanvas.instance.ballManager.hit = false;
                     PingPongCanvas.instance.ballManager.finished = false;
                  }
                  break;
               case 2:
                  if (this.chargeLevel >= 40) {
                     this.shotType = 10;
                     this.hitStrength = 100;
                     this.hitHeight = 32;
                     if (!PingPongCanvas.instance.ballManager.hitting && !PingPongCanvas.instance.ballManager.hitFlag) {
                        if (this.chargeBuildup >= maxCharge) {
                           this.chargeMeter += 6;
                           if (this.chargeMeter > 40) {
                              this.chargeMeter = 40;
                           }
                        } else {
                           this.chargeBuildup += 6;
                        }
                     }

                     PingPongCanvas.instance.ballManager.hit = true;
                     PingPongCanvas.instance.ballManager.finished = true;
                  } else if (this.chargeLevel >= 20 && this.chargeLevel < 40) {
                     this.shotType = 10;
                     this.hitStrength = 100;
                     this.hitHeight = 28;
                     if (this.chargeBuildup >= maxCharge) {
                        this.chargeMeter += 2;
                        if (this.chargeMeter > 40) {
                           this.chargeMeter = 40;
                        }
                     } else {
                        this.chargeBuildup += 2;
                     }

                     PingPongCanvas.instance.ballManager.hit = true;
                     PingPongCanvas.instance.ballManager.finished = false;
                  } else {
                     this.shotType = 9;
                     this.hitStrength = 100;
                     this.hitHeight = 28;
                     if (this.chargeBuildup >= maxCharge) {
                        this.chargeMeter += 2;
                        if (this.chargeMeter > 40) {
                           this.chargeMeter = 40;
                        }
                     } else {
                        this.chargeBuildup += 2;
                     }

                     PingPongCanvas.instance.ballManager.hit = false;
                     PingPongCanvas.instance.ballManager.finished = false;
                  }
                  break;
               default:
                  this.shotType = 6;
                  this.hitStrength = 40;
                  this.hitHeight = 28;
                  if (this.chargeBuildup >= maxCharge) {
                     this.chargeMeter += 4;
                     if (this.chargeMeter > 40) {
                        this.chargeMeter = 40;
                     }
                  } else {
                     this.chargeBuildup += 4;
                  }

                  PingPongCanvas.instance.ballManager.hit = false;
                  PingPongCanvas.instance.ballManager.finished = false;
            }
      }

      //查落点坐标表，算出具体方向和角度
      this.targetX = MathUtil.trackPositions[this.shotType][0];
      this.targetY = MathUtil.trackPositions[this.shotType][1];
      Shot ball = PingPongCanvas.instance.ballManager;
      this.shotAngle = Shot.computeAngle(this.targetX, -this.targetY, this.ballX, -this.ballY);
      this.computeHitPower(this.shotAngle);
   }
}
