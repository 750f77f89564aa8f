/*
 * Runs the computer opponent in a table tennis game. loadPose loads one of four pose animations,
 * and moveToward steps the sprite sideways toward the ball. Each frame, paint advances a state
 * machine held in the static state field. In the serve state it launches the ball on a hit box
 * frame. In the return state it rolls against the per-level aiParams row to hit out, miss or
 * return into one of four landing zones, then derives angle, power, speed and spin and passes them
 * to the shared ball manager's launch. The sprite, its position and its state are static, so every
 * instance shares them.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * animation, animX, animY and state are static because the static methods prepareSwing and
 * isHittingBall read or write them.
 */
public class AiPlayer {

	//动画相关	
	public static Animation animation;
	//帧组名，每个人的动画不一样
	private String[] aiPoseOneImages = { "/AI_1.png", "/AI_11.png" };
	private String[] aiPoseTwoImages = { "/AI_2.png", "/AI_11.png" };
	private String[] aiPoseThreeImages = { "/AI_3.png", "/AI_51.png" };
	private String[] aiPoseFourImages = { "/AI_4.png", "/AI_12.png" };

	/**
	 * Image for the swing effect; with fantanCrd it builds swingAnimation in the constructor.
	 */
	private String[] fantanImages = { "/AI_fantan.png" };

	/**
	 * Coordinate files for each pose, paired by index with the image arrays above; loadPose picks
	 * the pair for poseIndex 0 to 3.
	 */
	private String[] poseOneCrd = { "/AI_1.crd" };
	private String[] poseTwoCrd = { "/AI_2.crd" };
	private String[] poseThreeCrd = { "/AI_3.crd" };
	private String[] poseFourCrd = { "/AI_4.crd" };

	/**
	 * paint plays this effect at targetX, targetY while swinging is true, and rewinds it after its
	 * last frame.
	 */
	private Animation swingAnimation;
	private String[] fantanCrd = { "/AI_fantan.crd" };

	/**
	 * Drawing position of the sprite; paint subtracts the player's cameraX from animX but uses
	 * animY as is, and moveToward clamps animX between scaled bounds.
	 */
	public static int animX, animY;
	/**
	 * Codes handled here: 99 serving, 100 opening sequence, 101 return swing, 102 idle, 103
	 * waiting for a launch, and 105 and 106, which wait for the sequence end and then set the
	 * screen state. moveToward sets 101, prepareSwing sets 99 and loadPose sets 100.
	 */
	public static int state;

	/**
	 * Screen position of the current frame's anchor point, set in moveToward. computeLaunch reads
	 * anchorY.
	 */
	public int anchorX, anchorY;
	/**
	 * Ball contact point for the current shot. When serving it comes from the hit box; when
	 * returning it comes from the ball manager's last position. It is the launch origin and where
	 * the swing effect is drawn.
	 */
	private int targetX, targetY;
	/**
	 * Set on every launch here and cleared by paint after the swing effect's last frame.
	 */
	public static boolean swinging;
	/**
	 * Index into MathUtil.slotPositions: 0 to 3 are return landing areas chosen by roll, and slots
	 * 4 and 5 are the aims for out shots. The value persists between shots, and the out branch
	 * reads the old value.
	 */
	public static int zone;
	/**
	 * Passed to ballManager.launch: angle comes from Shot.computeAngle, and power comes from
	 * computeLaunch except on the serve, which uses a fixed -12.
	 */
	public int angle, power;
	/**
	 * The serve uses 15 and 7, and the playing-mode return uses 25 and 7. Other returns use 80 or
	 * 33, with spin taken from the aiParams row.
	 */
	public int shotSpeed, shotSpin;
	private Random random;

	public static int score;

	/**
	 * Last 0 to 99 roll for out, miss or return, which moveToward tests before starting a swing.
	 * The starting value -100 is below every column 2 threshold, so the first swing check passes.
	 */
	public static int lastRoll;

	/**
	 * One row per difficulty, indexed by PingPongCanvas.aiLevel, so levels 0 to 4 are valid. Bands
	 * are cumulative: for level 0 the zone roll gives A for 0 to 14, B for 15 to 44 and C for 45
	 * to 99, and D never occurs because 15 + 30 + 55 is 100. Level 1 has column 2 at 0, so it
	 * never hits out.
	 */
	int[][] aiParams = { { 90, 7, 3, 15, 30, 55, 0, 0, 100, 30, 7, 5, 50, 9 },// AI难度系数，按aiLevel分级：[1]AI没接到球的概率，[2]AI击球出界的概率，[3]回球落点A区概率，[4]回球落点B区概率，[5]回球落点C区概率（其余落在D区）
					{ 95, 5, 0, 5, 40, 25, 30, 0, 10, 60, 8, 5, 50, 9 },// [10]自动判断时AI追球的移动速度，[11]普通回球的旋转量，[12]采取高速球的百分比，[13]采取高速球时加的旋转量
					{ 95, 0, 5, 23, 30, 40, 7, 0, 0, 90, 9, 13, 50, 17 },
					{ 100, 0, 0, 40, 5, 5, 40, 30, 60, 40, 16, 10, 50, 14 },
					{ 100, 0, 0, 40, 10, 10, 40, 50, 90, 60, 12, 10, 50, 14 } };

	/**
	 * Only the swing effect is built here; loadPose must set animation before paint or moveToward
	 * runs.
	 */
	public AiPlayer() {

		// One generator serves the zone roll, the speed choice and the out, miss or return roll.
		random = new Random();
		lastRoll = -100;
		swingAnimation = new Animation(fantanImages, fantanCrd[0], null);
	}

	/**
	 *  绘制AI并处理其动作状态
	 *  
	 * @param gc
	 */
	public void paint(Graphics gc) {

		// Advancing first means the frame-end checks below see the updated index.
		animation.update();
		// While the canvas game state is 103, the sprite is held on frame 0.
		if (PingPongCanvas.gameState == 103) {
			animation.frameIndex = 0;
		}
		// Only x is offset by the camera.
		animation.paint(gc, animX - PingPongCanvas.instance.player.cameraX,
				animY);
		if (swinging) {
			swingAnimation.update();
			swingAnimation.paint(gc, targetX
					- PingPongCanvas.instance.player.cameraX, targetY);
			// Rewinding and clearing swinging at the last frame makes each shot show the effect
			// once.
			if (swingAnimation.frameIndex >= swingAnimation.sequence.data.length - 1) {
				swingAnimation.resetFrame();
				swinging = false;
			}
		}
		//处理展示动作，初始动作之后紧接着跟着下一个动作
		if (state == 100 && 0 == animation.sequenceIndex
				&& animation.frameIndex >= animation.sequence.data.length - 1) {
			// When opening sequence 0 finishes, the sprite moves to sequence 1 with ticksPerFrame
			// lowered from loadPose's 2 to 1, and goes idle.
			animation.setSequence(1);
			animation.ticksPerFrame = 1;
			state = 102;
		}

		if (state == 99) {															 //state=99表示AI发球
			// The serve fires on a frame whose data carries a hit box. The contact point is the
			// sprite position plus that box's offset, stored both here and in the ball manager.
			if (animation.frameGroup.hasHitBox) {
				System.out.println("ok111111111111");
				PingPongCanvas.instance.ballManager.phase = 1;				//小球管理类的状态phase=1
				targetX = (PingPongCanvas.instance.ballManager.lastX = animX
						+ animation.frameGroup.hitBox.x);                   //小球管理类记录击球时小球的坐标targetX，targetY
				targetY = (PingPongCanvas.instance.ballManager.lastY = animY
						+ animation.frameGroup.hitBox.y);
				PingPongCanvas.instance.ballManager.running = false;								//小球此时不能继续飞行
				zone = 1;																//AI挥拍时设定回球目标落点
				shotSpeed = 15;															//小球飞行速度
				shotSpin = 7;

				// Both y values are negated, so computeAngle gets y growing upward rather than
				// down the screen; the serve always aims at slot 1.
				angle = Shot.computeAngle(targetX, -targetY,					//计算飞行角度，进行AI的回球
						MathUtil.slotPositions[1][0],
						-MathUtil.slotPositions[1][1]);
				swinging = true;																		//AI开始击球
				TableTennisScreen.roundOver = true;						//AI设定轮次结束，即该此回合是自己发的球，因此自己的回合是结束的
				// The serve skips computeLaunch and uses a fixed power of -12.
				PingPongCanvas.instance.ballManager.launch(-12, shotSpeed,		//发射小球
						angle, targetX, targetY, shotSpin);
				// Hands the turn to the human player by clearing their charge and aim, putting
				// them in state 102 and restarting their swing timer.
				PingPongCanvas.instance.player.charged = false;									//AI的回合已经结束，把相应的状态设为false
				PingPongCanvas.instance.player.aimVisible = false;
				PingPongCanvas.instance.player.state = 102;	//AI下次的状态是在接球，等待玩家的击球
				PingPongCanvas.instance.player.swingTimer = 0;
			}
			// When the serve sequence ends, the sprite goes to sequence 1 and idles, whether or
			// not a hit box frame was reached.
			if (animation.frameIndex >= animation.sequence.data.length - 1) {
				animation.setSequence(1);
				state = 102;
			}

		}

		if (state == 101) {													   //state=101表示AI挥拍回球
			// A return needs a hit box on this frame and overlap with the ball. Three paths
			// follow: playing mode, a ball flagged missed, and the normal roll.
			if (animation.frameGroup.hasHitBox && isHittingBall()) {
				if (PingPongCanvas.playing) {
					// In playing mode, only a ball in flight after the round is marked over is
					// returned.
					if (TableTennisScreen.roundOver
							&& PingPongCanvas.instance.ballManager.running) {
						targetX = PingPongCanvas.instance.ballManager.lastX;
						targetY = PingPongCanvas.instance.ballManager.lastY;
						PingPongCanvas.instance.ballManager.phase = 2;
						zone = 1;
						PingPongCanvas.instance.ballManager.running = false;
						//发球状态进入
						switch (PingPongCanvas.instance.player.shotType) {
						case 1:// 正手攻
							switch (zone) {
							case 0:// A区发曲球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0] + 20,
										-MathUtil.slotPositions[zone][1]);

								break;
							case 1:// B区发直球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0] + 20,
										-MathUtil.slotPositions[zone][1]);


								break;
							case 2:// C区发直球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							case 3:// D区
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);

								break;
							}

							break;
						case 2:// 反手攻
							switch (zone) {
							case 0:// A区发曲球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0] + 20,
										-MathUtil.slotPositions[zone][1]);

								break;
							case 1:// B区发直球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1] - 20);

								break;
							case 2:// C区发直球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);

								break;
							case 3:// D区
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);

								break;
							}

							break;
						case 3:// 正手拉
						case 4:// 反手拉
							switch (zone) {
							case 0:
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);

								break;
							case 1:
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);

								break;
							case 2:
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);

								break;
							case 3:
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);

								break;
							}

							break;
						case 5: //假拉

							switch (zone) {
							case 0:// A区发曲球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);

								break;
							case 1:// B区发直球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);

								break;
							case 2:// C区发直球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);

								break;
							case 3:// D区
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);

								break;
							}
							break;
						case 6:// 正手搓
						case 7:// 反手搓
							switch (zone) {
							case 0:// A区
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);

								break;
							case 1:// B区
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0] + 10,
										-MathUtil.slotPositions[zone][1] - 10);

								break;
							case 2:// C区
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);

								break;
							case 3:// D区
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);

								break;
							}
							break;
						case 8://发下蹲左旋
							switch (zone) {
							case 0:// A区
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);

								break;
							case 1:// B区发中线下蹲球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);

								break;
							case 2:// C区发直球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);

								break;
							case 3:// D区
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);

								break;
							}
							break;
						case 9: // #发下蹲右旋
							switch (zone) {
							case 0:// A区
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);

								break;
							case 1:// B区发直球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);

								break;
							case 2:// C区发直球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);

								break;
							case 3:// D区
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0] - 10,
										-MathUtil.slotPositions[zone][1]);

								break;
							}
							break;
						}
						// Power is derived from the chosen angle before the launch; speed and spin
						// are fixed in this mode.
						computeLaunch(angle);
						PingPongCanvas.instance.ballManager.finished = false;

						shotSpeed = 25;
						shotSpin = 7;

						swinging = true;
						PingPongCanvas.instance.ballManager.launch(power,
								shotSpeed, angle, targetX, targetY, shotSpin);

					}
				}

				else if (PingPongCanvas.playing == false) {
					// A ball flagged missed is always returned, with no out or miss roll, and the
					// flag is cleared after the launch.
					if (PingPongCanvas.instance.ballManager.missed == true) {
						targetX = PingPongCanvas.instance.ballManager.lastX;
						targetY = PingPongCanvas.instance.ballManager.lastY;
						PingPongCanvas.instance.ballManager.phase = 2;
						// Math.abs of nextInt() % 100 gives 0 to 99. For level 2 (columns 3 to 5
						// are 23, 30, 40) the zone is A for 0 to 22, B for 23 to 52, C for 53 to
						// 92 and D for 93 to 99.
						int zoneRoll = Math.abs(random.nextInt() % 100);

						if (zoneRoll < aiParams[PingPongCanvas.aiLevel][3]) {
							zone = 0;

						} else if (zoneRoll >= aiParams[PingPongCanvas.aiLevel][3]
								&& zoneRoll < aiParams[PingPongCanvas.aiLevel][3]
								+ aiParams[PingPongCanvas.aiLevel][4]) {
							zone = 1;

						} else if (zoneRoll >= aiParams[PingPongCanvas.aiLevel][3]
								+ aiParams[PingPongCanvas.aiLevel][4]
								&& zoneRoll < aiParams[PingPongCanvas.aiLevel][3]
								+ aiParams[PingPongCanvas.aiLevel][4]
								+ aiParams[PingPongCanvas.aiLevel][5]) {
							zone = 2;

						} else {
							zone = 3;
						}

						PingPongCanvas.instance.ballManager.running = false;
						// Types 1 and 2 add 20 to the slot x for zone 0, and type 1 also does so
						// for zone 1. Types 6 and 7 add 10 for zone 1, and type 9 subtracts 10 for
						// zone 3. Every other pair aims at the slot itself.
						switch (PingPongCanvas.instance.player.shotType) {
						case 1:// 正手攻
							switch (zone) {
							case 0:// A区发曲球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0] + 20,
										-MathUtil.slotPositions[zone][1]);
								break;
							case 1:// B区发直球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0] + 20,
										-MathUtil.slotPositions[zone][1]);
								break;
							case 2:// C区发直球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							case 3:// D区
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							}
							break;
						case 2:// 反手攻
							switch (zone) {
							case 0:// A区发曲球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0] + 20,
										-MathUtil.slotPositions[zone][1]);
								break;
							case 1:// B区发直球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							case 2:// C区发直球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							case 3:// D区
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							}
							break;
						case 3:// 正手拉
						case 4:// 反手拉
							switch (zone) {
							case 0:
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							case 1:
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							case 2:
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							case 3:
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							}
							break;
						case 5: //假拉
							switch (zone) {
							case 0:// A区发曲球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							case 1:// B区发直球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							case 2:// C区发直球
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							case 3:// D区
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							}
							break;
						case 6:// 正手搓
						case 7:// 反手搓
							switch (zone) {
							case 0:// A区
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							case 1:// B区发
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0] + 10,
										-MathUtil.slotPositions[zone][1]);
								break;
							case 2:// C区发
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							case 3:
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							}
							break;
						case 8:
							switch (zone) {
							case 0:// A区
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							case 1:// B区
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							case 2:// C区
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							case 3:
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							}
							break;
						case 9:
							switch (zone) {
							case 0:// A区
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							case 1:// B区
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							case 2:// C区
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0],
										-MathUtil.slotPositions[zone][1]);
								break;
							case 3:
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[zone][0] - 10,
										-MathUtil.slotPositions[zone][1]);
								break;
							}
							break;
						}
						System.out.println("回球角度-->"+angle+"   玩家落点："+PingPongCanvas.instance.player.shotType);
						
						// Only this missed-ball path sets the screen state here; the normal return
						// below does not.
						TableTennisScreen.state = 102;

						computeLaunch(angle);

						PingPongCanvas.instance.ballManager.finished = false;

						// Zones 0 and 3 get speed 80 and two extra spin, while zones 1 and 2 get
						// speed 33. A roll under column 12 takes column 13's spin and sets
						// useGaosu; otherwise column 11's spin is used. At level 3, a zone 0 shot
						// rolling 20 gets 14 + 2 = 16 spin, and one rolling 70 gets 10 + 2 = 12.
						if (zone == 0 || zone == 3) {
							int speedRoll = Math
									.abs(random.nextInt() % 100);
							if (speedRoll < aiParams[PingPongCanvas.aiLevel][12]) {
								shotSpeed = 80;
								shotSpin = aiParams[PingPongCanvas.aiLevel][13] + 2;
								PingPongCanvas.instance.ballManager.useGaosu = true;
							} else {
								shotSpeed = 80;
								shotSpin = aiParams[PingPongCanvas.aiLevel][11] + 2;
								PingPongCanvas.instance.ballManager.useGaosu = false;
							}
						} else {
							int speedRoll = Math
									.abs(random.nextInt() % 100);
							if (speedRoll < aiParams[PingPongCanvas.aiLevel][12]) {
								shotSpeed = 33;
								shotSpin = aiParams[PingPongCanvas.aiLevel][13];
								PingPongCanvas.instance.ballManager.useGaosu = true;
							} else {
								shotSpeed = 33;
								shotSpin = aiParams[PingPongCanvas.aiLevel][11];
								PingPongCanvas.instance.ballManager.useGaosu = false;
							}
						}

						swinging = true;
						// With hit false, paint sends the sprite back to idle when the sequence
						// ends; only the out branch sets hit true.
						PingPongCanvas.instance.ballManager.hit = false;
						PingPongCanvas.instance.ballManager.launch(power,
								shotSpeed, angle, targetX, targetY, shotSpin);

						// Clearing missed sends the next contact through the out, miss or return
						// roll again.
						PingPongCanvas.instance.ballManager.missed = false;
						PingPongCanvas.instance.ballManager.hitting = PingPongCanvas.instance.ballManager.hitFlag = false;

					}

					else {
						// moveToward tests lastRoll against the same bands before starting a
						// swing.
						lastRoll = Math.abs(random.nextInt() % 100);
						System.out.println("tempB==>" + lastRoll);
						// Bands come from column 2 then column 1. For level 0 (3 and 7), 0 to 2
						// hits out, 3 to 9 misses and 10 to 99 returns.
						if (lastRoll < aiParams[PingPongCanvas.aiLevel][2]) {
							//AI击球出界判定
							System.out.println("AI击球出界");
							targetX = PingPongCanvas.instance.ballManager.lastX;
							targetY = PingPongCanvas.instance.ballManager.lastY;
							PingPongCanvas.instance.ballManager.phase = 2;
							PingPongCanvas.instance.ballManager.running = false;
							//发球状态进入
							switch (zone) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
								// 打向两边出界
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[4][0],
										-MathUtil.slotPositions[4][1]);
								break;
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
								// 打向两边出界
								angle = Shot.computeAngle(targetX,
										-targetY,
										MathUtil.slotPositions[5][0],
										-MathUtil.slotPositions[5][1]);
								break;
							}
							// Out shots use speed 33 with the row's normal spin. They set hit
							// true, so paint replays sequence 8 instead of going idle.
							computeLaunch(angle);
							PingPongCanvas.instance.ballManager.finished = false;
							shotSpeed = 33;
							shotSpin = aiParams[PingPongCanvas.aiLevel][11];
							swinging = true;
							PingPongCanvas.instance.ballManager.hit = true;
							PingPongCanvas.instance.ballManager.launch(power,
									shotSpeed, angle, targetX, targetY, shotSpin);

						} else if (lastRoll >= aiParams[PingPongCanvas.aiLevel][2]
								&& lastRoll < aiParams[PingPongCanvas.aiLevel][2]
								+ aiParams[PingPongCanvas.aiLevel][1]) {
							//AI处在接球状态但还未打到球
							PingPongCanvas.instance.ballManager.speed = 18;
							System.out.println("AI没接到球");

						} else {
							//AI接球后回球没出界
							targetX = PingPongCanvas.instance.ballManager.lastX;
							// Same zone roll and shot setup as the missed-ball path, but the
							// screen state and the missed, hitting and hitFlag fields are left as
							// they are.
							targetY = PingPongCanvas.instance.ballManager.lastY;
							PingPongCanvas.instance.ballManager.phase = 2;
							int zoneRoll = Math.abs(random.nextInt() % 100);

							if (zoneRoll < aiParams[PingPongCanvas.aiLevel][3]) {
								zone = 0;

							} else if (zoneRoll >= aiParams[PingPongCanvas.aiLevel][3]
									&& zoneRoll < aiParams[PingPongCanvas.aiLevel][3]
									+ aiParams[PingPongCanvas.aiLevel][4]) {
								zone = 1;

							} else if (zoneRoll >= aiParams[PingPongCanvas.aiLevel][3]
									+ aiParams[PingPongCanvas.aiLevel][4]
									&& zoneRoll < aiParams[PingPongCanvas.aiLevel][3]
									+ aiParams[PingPongCanvas.aiLevel][4]
									+ aiParams[PingPongCanvas.aiLevel][5]) {
								zone = 2;

							} else {
								zone = 3;
							}

							PingPongCanvas.instance.ballManager.running = false;
							switch (PingPongCanvas.instance.player.shotType) {
							case 1:// 正手攻
								switch (zone) {
								case 0:// A区发曲球
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0] + 20,
											-MathUtil.slotPositions[zone][1]);
									break;
								case 1:// B区发直球
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0] + 20,
											-MathUtil.slotPositions[zone][1]);
									break;
								case 2:// C区发直球
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								case 3:// D区
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								}
								break;
							case 2:// 反手攻
								switch (zone) {
								case 0:// A区发曲球
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0] + 20,
											-MathUtil.slotPositions[zone][1]);
									break;
								case 1:// B区发直球
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								case 2:// C区发直球
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								case 3:// D区
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								}
								break;
							case 3:// 正手拉
							case 4:// 反手拉
								switch (zone) {
								case 0:
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								case 1:
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								case 2:
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								case 3:
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								}
								break;
							case 5: //假拉
								switch (zone) {
								case 0:// A区发曲球
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								case 1:// B区发直球
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								case 2:// C区发直球
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								case 3:// D区
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								}
								break;
							case 6:// 正手搓
							case 7:// 反手搓
								switch (zone) {
								case 0:// A区
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								case 1:// B区发
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0] + 10,
											-MathUtil.slotPositions[zone][1]);
									break;
								case 2:// C区发
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								case 3:
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								}
								break;
							case 8:
								switch (zone) {
								case 0:// A区
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								case 1:// B区
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								case 2:// C区
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								case 3:
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								}
								break;
							case 9:
								switch (zone) {
								case 0:// A区
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								case 1:// B区
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								case 2:// C区
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0],
											-MathUtil.slotPositions[zone][1]);
									break;
								case 3:
									angle = Shot.computeAngle(targetX,
											-targetY,
											MathUtil.slotPositions[zone][0] - 10,
											-MathUtil.slotPositions[zone][1]);
									break;
								}
								break;
							}

							System.out.println("回球角度-->"+angle+"   玩家落点："+PingPongCanvas.instance.player.shotType);

							computeLaunch(angle);

							PingPongCanvas.instance.ballManager.finished = false;

							// Same speed and spin choice as in the missed-ball path.
							if (zone == 0 || zone == 3) {
								int speedRoll = Math
										.abs(random.nextInt() % 100);
								if (speedRoll < aiParams[PingPongCanvas.aiLevel][12]) {
									shotSpeed = 80;
									shotSpin = aiParams[PingPongCanvas.aiLevel][13] + 2;
									PingPongCanvas.instance.ballManager.useGaosu = true;
								} else {
									shotSpeed = 80;
									shotSpin = aiParams[PingPongCanvas.aiLevel][11] + 2;
									PingPongCanvas.instance.ballManager.useGaosu = false;
								}
							} else {
								int speedRoll = Math
										.abs(random.nextInt() % 100);
								if (speedRoll < aiParams[PingPongCanvas.aiLevel][12]) {
									shotSpeed = 33;

									shotSpin = aiParams[PingPongCanvas.aiLevel][13];
									PingPongCanvas.instance.ballManager.useGaosu = true;
								} else {
									shotSpeed = 33;
									shotSpin = aiParams[PingPongCanvas.aiLevel][11];
									PingPongCanvas.instance.ballManager.useGaosu = false;
								}
							}

							swinging = true;
							PingPongCanvas.instance.ballManager.hit = false;
							PingPongCanvas.instance.ballManager.launch(power,
									shotSpeed, angle, targetX, targetY, shotSpin);

						}
					}

				}

			}

			// At sequence end, if hit is true, sequence 8 restarts from frame 0 and state stays
			// 101; otherwise the sprite takes sequence 1 and goes idle.
			if (animation.frameIndex >= animation.sequence.data.length - 1) {
				if (PingPongCanvas.instance.ballManager.hit) {
					animation.setSequence(8);
					animation.frameIndex = 0;
					animation.tickCounter = 0;

				} else if (PingPongCanvas.instance.ballManager.hit == false) {

					//AI把回球发出后自动回到发球初始角度

					animation.setSequence(1);
					state = 102;

				}

			}

		}

		// When sequence 9 ends it rolls into 8. As soon as the ball manager reports running, the
		// sprite drops to sequence 0 and idles.
		if (state == 103) {
			//处理AI发球动画顺序结构，初始动画
			if (9 == animation.sequenceIndex
					&& animation.frameIndex >= animation.sequence.data.length - 1) {
				animation.setSequence(8);
			}
			if (PingPongCanvas.instance.ballManager.running) {//发射小球后切换回默认动画
				animation.setSequence(0);
				state = 102;
			}

		}

		// 106 is checked before 105 and each sets state to 102, so at most one fires per frame.
		// 106 sets the screen state to 105, and 105 sets it to 106.
		if (state == 106 && animation.frameIndex >= animation.sequence.data.length - 1) {
			state = 102;
			TableTennisScreen.state = 105;

		}

		if (state == 105
				&& animation.frameIndex >= animation.sequence.data.length - 1) {
			state = 102;
			TableTennisScreen.state = 106;
		}

	}

	/**
	 * For poseIndex 0 to 3, this builds the shared animation, places it at scaleRound(168, 240,
	 * width) and scaleRound(145, 320, height) - 10, and starts state 100. Any other index leaves
	 * animation, position and state unchanged.
	 */
	public void loadPose(int poseIndex) {

		switch (poseIndex) {

		case 0:
			animation = new Animation(aiPoseOneImages, poseOneCrd[0], null);
			animation.ticksPerFrame = 2;
			animation.setSequence(0);
			animation.resetFrame();
			animX = PingPongCanvas.instance.scaleRound(168,
					240, PingPongCanvas.screenWidth);
			animY = PingPongCanvas.instance.scaleRound(145,
					320, PingPongCanvas.screenHeight) - 10;
			state = 100;
			break;
		case 1:
			animation = new Animation(aiPoseTwoImages, poseTwoCrd[0], null);
			animation.ticksPerFrame = 2;
			animation.setSequence(0);
			animation.resetFrame();
			animX = PingPongCanvas.instance.scaleRound(168,
					240, PingPongCanvas.screenWidth);
			animY = PingPongCanvas.instance.scaleRound(145,
					320, PingPongCanvas.screenHeight) - 10;
			state = 100;
			break;
		case 2:
			animation = new Animation(aiPoseThreeImages, poseThreeCrd[0], null);
			animation.ticksPerFrame = 2;
			animation.setSequence(0);
			animation.resetFrame();
			animX = PingPongCanvas.instance.scaleRound(168,
					240, PingPongCanvas.screenWidth);
			animY = PingPongCanvas.instance.scaleRound(145,
					320, PingPongCanvas.screenHeight) - 10;
			state = 100;
			break;
		case 3:
			animation = new Animation(aiPoseFourImages, poseFourCrd[0], null);
			animation.ticksPerFrame = 2;
			animation.setSequence(0);
			animation.resetFrame();
			animX = PingPongCanvas.instance.scaleRound(168,
					240, PingPongCanvas.screenWidth);
			animY = PingPongCanvas.instance.scaleRound(145,
					320, PingPongCanvas.screenHeight) - 10;
			state = 100;
			break;
		}
	}

	/**
	 * Steps animX toward position, a screen x, and may start a swing. If reading the anchor box
	 * throws, anchorX falls back to animX and anchorY keeps its old value.
	 */
	public void moveToward(int position, int unused) {
		try {
			anchorX = animation.frameGroup.anchorBox.x + animX;
			anchorY = animation.frameGroup.anchorBox.y + animY;
		} catch (Exception e) {
			anchorX = animX;
		}
		// Chasing only happens while the ball's last y is at most scaleRound(186, 320, height).
		// Steps to the right use sequence 4.
		if (anchorX < position
				&& PingPongCanvas.instance.ballManager.lastY <= PingPongCanvas.instance
				.scaleRound(186, 320, PingPongCanvas.screenHeight)) {
			animation.setSequence(4);
			// 向右移动
			if (PingPongCanvas.playing == false
					&& PingPongCanvas.instance.ballManager.missed == false) {
				// The level's chase speed from column 10 applies only when not playing and the
				// ball is not flagged missed; otherwise each step is 25. At level 0 it is 7 per
				// call.
				animX += aiParams[PingPongCanvas.aiLevel][10];
			} else {
				animX += 25;
			}
			// A step that passes the target snaps the anchor onto position. For example, with
			// position 150, anchorBox.x 20 and animX 120, the step to 145 gives 165 >= 150, so
			// animX becomes 130.
			if ((animation.frameGroup.anchorBox.x + animX) >= position
					&& animX <= PingPongCanvas.instance.scaleRound(215, 240,
							PingPongCanvas.screenWidth))
			{
				animX = position - animation.frameGroup.anchorBox.x;
			}

			// Right limit: animX is clamped to scaleRound(215, 240, width).
			if (animX >= PingPongCanvas.instance.scaleRound(215, 240,
					PingPongCanvas.screenWidth)) {
				animation.setSequence(4);
				animX = PingPongCanvas.instance.scaleRound(215, 240,
						PingPongCanvas.screenWidth);
			}
		}

		// anchorX is from before the right step, so one call moves in at most one direction.
		// Snapping on the left needs animX at least scaled 100, while the clamp below is at scaled
		// 105.
		if (anchorX > position
				&& PingPongCanvas.instance.ballManager.lastY <= PingPongCanvas.instance
				.scaleRound(186, 320, PingPongCanvas.screenHeight)) {
			animation.setSequence(2);
			// 向左移动
			if (PingPongCanvas.playing == false
					&& PingPongCanvas.instance.ballManager.missed == false) {
				animX -= aiParams[PingPongCanvas.aiLevel][10];
			} else {
				animX -= 25;
			}
			if ((animation.frameGroup.anchorBox.x + animX) <= position
					&& animX >= PingPongCanvas.instance
					.scaleRound(100, 240, PingPongCanvas.screenWidth))
			{
				animX = position - animation.frameGroup.anchorBox.x;
			}
			if (animX <= PingPongCanvas.instance.scaleRound(105, 240,
					PingPongCanvas.screenWidth)) {
				animation.setSequence(2);
				animX = PingPongCanvas.instance.scaleRound(105, 240,
						PingPongCanvas.screenWidth);
			}
		}

		// A swing starts only when idle, overlapping the ball and with the ball's y at most 165,
		// an unscaled bound unlike the chase limit.
		if (state == 102 && isHittingBall()
				&& PingPongCanvas.instance.ballManager.lastY <= 165) {

			// 判定为没接到球时不挥拍
			if (lastRoll < aiParams[PingPongCanvas.aiLevel][2]
					|| lastRoll >= aiParams[PingPongCanvas.aiLevel][2]
					+ aiParams[PingPongCanvas.aiLevel][1]) {

				// Swaps the walking sequence for its swing, 2 to 3 and 4 to 5. A lastRoll in the
				// miss band, such as 5 at level 0, skips all of this and state stays 102.
				switch (animation.sequenceIndex) {

				case 2:													//击球动画
					animation.setSequence(3);
					animation.resetFrame();

					break;

				case 4:
					animation.setSequence(5);
					animation.resetFrame();
					break;
				}
				state = 101;
			}

		}

	}

	/**
	 * Starts a serve: the sprite moves to scaleRound(186, 240, width), plays sequence 6 and enters
	 * state 99, where paint launches on a hit box frame. loadPose must have run first.
	 */
	public static void prepareSwing() {  							//AI挥拍时设定自身的坐标

		animX = PingPongCanvas.instance.scaleRound(186,
				240, PingPongCanvas.screenWidth);

		state = 99;

		animation.setSequence(6);

	}

	/**
	 * Tests the frame's hit box, offset by animX and animY, against a 14 by 14 square centred on
	 * the ball's last position. Any exception gives false.
	 */
	public static boolean isHittingBall() {

		try {
			if (MathUtil.intersects(animX
					+ animation.frameGroup.hitBox.x, animY
					+ animation.frameGroup.hitBox.y,
					animation.frameGroup.hitBox.width,
					animation.frameGroup.hitBox.height,
					PingPongCanvas.instance.ballManager.lastX - 7,
					PingPongCanvas.instance.ballManager.lastY - 7, 14, 14))
				return true;
			else
				return false;
		} catch (Exception e) {

			return false;
		}

	}

	/**
	 * power = -(150 - anchorY) * 500 / sin(ang) in int arithmetic, so moveToward must have set
	 * anchorY first. For example, anchorY 100 and a sine value of 1000 give -(50 * 500) /
	 * 1000 = -25. A anchorY above 150 flips the sign. The division truncates toward zero. A
	 * sine of 0 throws ArithmeticException, and power then falls back to -69.
	 */
	public void computeLaunch(int ang) {

		System.out.println("ang===>" + ang + " hit_y==>" + anchorY);
		
		try { 
			power = -(150 - anchorY) * 500 / MathUtil.sin(ang);
		} catch (Exception e) {
			System.out.println("出BUG了重置AI_PW");
			power = -69;
		}
	}

}
