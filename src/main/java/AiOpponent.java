/*
 * Runs the computer opponent in a tennis-style rally. loadStage builds the opponent sprite, and
 * updatePlayer runs each tick to slide the sprite toward the ball and start a swing. paint draws
 * the sprite and steps a state machine kept in the static field state. When a swing frame overlaps
 * the ball, paint picks a target slot from the opponent's levelParams row, gets an angle from
 * computeAngle and a power from computeHitPower, and passes them to ballManager.launch. loadStage
 * must run before paint, updatePlayer or startAiServe, because all three read currentSprite and
 * the constructor leaves it unset.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The sprite, its position, the state code and the target slot are static, so every instance of
 * this class would share them.
 */
public class AiOpponent {
  /**
   * Sequence numbers used in this class: 0 is played first after loading, 1 is the ready loop, 4
   * and 2 are the moves right and left, 5 and 3 are the swings that follow those moves, 6 is the
   * serve and 11 is the counter setup.
   */
  public static Animation currentSprite;
  private Animation fantanSprite;
  public static int spriteX;
  public static int spriteY;
  /**
   * Each value has its own block in paint, and updatePlayer acts only on 102. The methods here
   * assign 99, 100, 101, 102 and 107, while 103, 105 and 106 are only read here.
   */
  public static int state;
  /**
   * Counts ticks in state 106 so that GameScene.rageShown falls by one on every second call; it
   * goes back to 0 after each step, or when no fall is needed.
   */
  public int idleCounter;
  /**
   * True while the one-shot effect at the contact point (hitX, hitY) plays. Each launch in paint
   * sets it, and it is cleared when fantanSprite reaches its last frame.
   */
  public static boolean fantanActive;

  // Image and coordinate files for each opponent
  private String[] startFrames = {"/AI_1.png", "/AI_11.png"};
  /**
   * Each image list goes to Animation with the matching .crd file. loadStage uses pass frames for
   * index 1 and hit frames for index 2, not the other way round.
   */
  private String[] hitFrames = {"/AI_2.png", "/AI_11.png"};
  private String[] passFrames = {"/AI_3.png", "/AI_11.png", "/chudi.png"};
  private String[] shootFrames = {"/AI_5.png", "/AI_51.png"};
  private String[] kickFrames = {"/AI_4.png", "/AI_12.png", "/chudi.png", "/AI_13.png"};
  private String[] fantanFrames = {"/AI fantan.png"};
  /**
   * Each coordinate array holds one path, and only element 0 is ever passed to Animation.
   */
  private String[] startCrd = {"/AI_1.crd"};
  private String[] hitCrd = {"/AI_2.crd"};
  private String[] passCrd = {"/AI_3.crd"};
  private String[] shootCrd = {"/AI_5.crd"};
  private String[] kickCrd = {"/AI_4.crd"};
  private String[] fantanCrd = {"/AI fantan.crd"};

  /**
   * Court-space position of the body box, refreshed at the start of updatePlayer. anchorX decides
   * the direction of movement and anchorY feeds computeHitPower.
   */
  public int anchorX;
  public int anchorY;
  /**
   * Contact point of the last launch, copied from the ball during a return or from the hit box
   * during the serve; the effect sprite is drawn here.
   */
  private int hitX;
  private int hitY;
  /**
   * Row of MathUtil.slotPositions for the current return. The rolls in this class assign 0 to 3,
   * and the value stays set between exchanges, so the out branch reads the previous value.
   */
  public static int shotIndex;
  /**
   * Written only by the normal return. Only opponent 4 reads it, to avoid sending two normal
   * returns in a row to slot 3.
   */
  private int lastShot;
  /**
   * Holds the previous shot's value whenever computeAngle matches no case.
   */
  public int angle;
  /**
   * Output of computeHitPower, passed as the first argument of every launch except the serve.
   */
  public int hitPower;
  /**
   * The branches in paint set 15, 25, 33, 70, 80 or 90 here, depending on the kind of shot.
   */
  public int shotSpeed;
  /**
   * Taken from column 11 or column 13 of levelParams, with +2, or with +5 or +2 plus a random 0 to
   * 2, on some paths. The serve uses 10 and the fixed return uses 15.
   */
  public int shotFrames;
  /**
   * One generator serves all rolls. Each roll is Math.abs(nextInt() % 100); the remainder lies in
   * -99..99, so the roll lies in 0..99.
   */
  private Random random;
  public static int score;
  /**
   * updatePlayer sets this when the counter roll succeeds. The next return in state 101 then takes
   * the counter branch, which clears it.
   */
  public boolean counterShot;
  /**
   * Flips on each counter return, so shotFrames alternates between column 11 + 5 and column 11 +
   * 2.
   */
  private boolean toggle;

  // AI difficulty table, one row per opponent:
  // [1] miss chance, [2] out chance, [3..5] target chances, [7] counter shot chance,
  // [10] move speed, [11] shot frames, [12] fast shot chance, [13] fast shot frames
  int[][] levelParams = {
    {95, 4, 1, 15, 30, 55, 0, 0, 0, 0, 9, 10, 0, 0},
    {97, 3, 0, 15, 40, 10, 35, 0, 0, 0, 14, 14, 0, 0},
    {98, 0, 2, 30, 10, 15, 45, 0, 15, 0, 8, 14, 40, 17},
    {98, 2, 0, 20, 30, 30, 20, 0, 65, 0, 15, 15, 0, 0},
    {100, 0, 0, 0, 50, 30, 20, 10, 80, 20, 14, 14, 25, 18}
  };

  /**
   * Last out-or-miss roll, in 0..99. The constructor sets -100 before any roll has happened.
   */
  public static int rollResult;

  /**
   * Creates the generator and the contact effect sprite once; the opponent sprite itself waits for
   * loadStage.
   */
  public AiOpponent() {
    random = new Random();
    rollResult = -100;
    fantanSprite = new Animation(fantanFrames, fantanCrd[0], null);
  }

  /**
   * Every state block below reads frameIndex after this tick's update. An animation counts as
   * finished once frameIndex reaches the last index of sequence.data.
   */
  public void paint(Graphics graphics) {
    // Overlay tiled over the screen for opponent 3
    if (state == 100 && TennisCanvas.aiIndex == 3) {
      // Runs only during the intro of opponent 3. The body also increments i, so the loop runs
      // five times (i = 0, 2, 4, 6, 8) and draws the same four tiles on each pass.
      for (int i = 0; i < 9; i++) {
        i++;
        graphics.drawImage(GameScene.maskImage, 0, 0, 0);
        graphics.drawImage(GameScene.maskImage, 120, 0, 0);
        graphics.drawImage(GameScene.maskImage, 0, 160, 0);
        graphics.drawImage(GameScene.maskImage, 120, 160, 0);
      }
    }

    // The update comes before drawing, so the frame that is drawn and the end-of-animation checks
    // below refer to the same tick.
    currentSprite.update();

    // In scene 103 the frame is set to 0 after the update, which holds the sprite on its first
    // frame.
    if (TennisCanvas.sceneId == 103) {
      currentSprite.frameIndex = 0;
    }

    // Only x is offset by GameScene.cameraX; y is drawn as stored.
    currentSprite.paint(graphics, spriteX - GameScene.cameraX, spriteY);

    if (fantanActive) {
      fantanSprite.update();
      fantanSprite.paint(graphics, hitX - GameScene.cameraX, hitY);
      // Once the effect shows its last frame it is rewound and switched off, so it plays once per
      // launch.
      if (fantanSprite.frameIndex >= fantanSprite.sequence.data.length - 1) {
        fantanSprite.resetFrame();
        fantanActive = false;
      }
    }

    // State 100: intro animation finished, switch to the ready action
    if (state == 100 && currentSprite.sequenceIndex == 0 && currentSprite.frameIndex >= currentSprite.sequence.data.length - 1) {
      // ticksPerFrame drops from the 2 set in loadStage to 1, so the ready loop advances on every
      // tick.
      currentSprite.setSequence(1);
      currentSprite.ticksPerFrame = 1;
      state = 102;
    }

    // State 99: serve animation
    if (state == 99) {
      // The serve ball is launched from the hit box origin on a frame that carries a hit box.
      // Power -20, speed 15, 10 frames and target slot 1 are fixed for every opponent.
      if (currentSprite.frameGroup.hasHitBox) {
        TennisCanvas.instance.ballManager.phase = 1;
        hitX = TennisCanvas.instance.ballManager.ballX = spriteX + currentSprite.frameGroup.hitBox.x;
        hitY = TennisCanvas.instance.ballManager.ballY = spriteY + currentSprite.frameGroup.hitBox.y;
        TennisCanvas.instance.ballManager.forward = false;
        shotIndex = 1;
        shotSpeed = 15;
        shotFrames = 10;
        // Screen y grows downward in the Graphics coordinate system, so both y values are negated
        // before angleBetween, here and in every other call.
        angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[1][0], -MathUtil.slotPositions[1][1]);
        System.out.println("AI回球角度：" + angle);
        fantanActive = true;
        // stepPassed is one of the conditions the introDone branch of state 101 checks before it
        // returns a ball.
        GameScene.stepPassed = true;
        TennisCanvas.instance.ballManager.useGaosuFrames = false;
        TennisCanvas.instance.ballManager.hitting = false;
        counterShot = false;
        TennisCanvas.instance.ballManager.launch(-20, shotSpeed, angle, hitX, hitY, shotFrames);
      }
      // When the serve animation ends, the sprite returns to the ready loop whether or not a
      // hit-box frame launched the ball.
      if (currentSprite.frameIndex >= currentSprite.sequence.data.length - 1) {
        currentSprite.setSequence(1);
        state = 102;
      }
    }

    // State 107: counter attack setup
    if (state == 107 && currentSprite.frameIndex >= currentSprite.sequence.data.length - 1) {
      // The counter setup (sequence 11, started in updatePlayer) only plays out here. The counter
      // return itself happens in state 101 through the counterShot flag.
      currentSprite.setSequence(1);
      state = 102;
    }

    // State 101: the ball reached the AI, which returns it
    if (state == 101) {
      // A launch needs both a frame with a hit box and an overlap with the ball. Without them this
      // state only waits for the end-of-animation check below.
      if (currentSprite.frameGroup.hasHitBox && isHitByBall()) {
        // The branches are exclusive and checked in order: introDone gives the fixed return, then
        // an aimed ball, then an armed counter, then the random out, miss or normal return.
        if (TennisCanvas.introDone) {
          // Fixed return towards target 1
          if (GameScene.stepPassed && TennisCanvas.instance.ballManager.forward) {
            // Nothing is launched unless stepPassed and forward are both true. The contact point
            // is the ball's current position.
            hitX = TennisCanvas.instance.ballManager.ballX;
            hitY = TennisCanvas.instance.ballManager.ballY;
            TennisCanvas.instance.ballManager.phase = 2;
            shotIndex = 1;
            TennisCanvas.instance.ballManager.forward = false;

            // shotIndex was just set to 1, so each hitPoint case ends in its case 1 target. For
            // example, with hitPoint 2 the target is slot 1 moved 20 px down the screen, because
            // -y - 20 in the negated frame is y + 20 on screen.
            switch (GameScene.hitPoint) {
              case 1:
                switch (shotIndex) {
                  case 0: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0] + 20, -MathUtil.slotPositions[shotIndex][1]); break;
                  case 1: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0] + 20, -MathUtil.slotPositions[shotIndex][1]); break;
                  case 2: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                  case 3: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                } break;
              case 2:
                switch (shotIndex) {
                  case 0: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0] + 20, -MathUtil.slotPositions[shotIndex][1]); break;
                  case 1: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1] - 20); break;
                  case 2: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                  case 3: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                } break;
              case 3: case 4:
                switch (shotIndex) {
                  case 0: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                  case 1: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                  case 2: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                  case 3: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                } break;
              case 5:
                switch (shotIndex) {
                  case 0: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                  case 1: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                  case 2: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                  case 3: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                } break;
              case 6: case 7:
                switch (shotIndex) {
                  case 0: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                  case 1: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0] + 10, -MathUtil.slotPositions[shotIndex][1] - 10); break;
                  case 2: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                  case 3: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                } break;
              case 8:
                switch (shotIndex) {
                  case 0: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                  case 1: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                  case 2: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                  case 3: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                } break;
              case 9:
                switch (shotIndex) {
                  case 0: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                  case 1: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                  case 2: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
                  case 3: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0] - 10, -MathUtil.slotPositions[shotIndex][1]); break;
                } break;
            }
            // The fixed return uses speed 25 and 15 frames for every opponent, ignoring the
            // levelParams row.
            computeHitPower(angle);
            TennisCanvas.instance.ballManager.useAlternateFrames = false;
            shotSpeed = 25;
            shotFrames = 15;
            fantanActive = true;
            TennisCanvas.instance.ballManager.launch(hitPower, shotSpeed, angle, hitX, hitY, shotFrames);
          }
        } else {
          // Return of an aimed player shot
          if (TennisCanvas.instance.ballManager.aimed) {
            hitX = TennisCanvas.instance.ballManager.ballX;
            hitY = TennisCanvas.instance.ballManager.ballY;
            TennisCanvas.instance.ballManager.phase = 2;

            // Columns 3, 4 and 5 of the row for TennisCanvas.aiIndex, which must be 0 to 4, are
            // stacked bands over 0..99 for slots 0, 1 and 2, and the rest goes to slot 3. For
            // opponent 1 (15, 40, 10): 0–14 gives slot 0, 15–54 slot 1, 55–64 slot 2 and 65–99
            // slot 3. Opponent 0's bands add up to 100, so it never reaches slot 3 here.
            int roll = Math.abs(random.nextInt() % 100);
            if (roll < levelParams[TennisCanvas.aiIndex][3]) {
              shotIndex = 0;
            } else if (roll >= levelParams[TennisCanvas.aiIndex][3] && roll < levelParams[TennisCanvas.aiIndex][3] + levelParams[TennisCanvas.aiIndex][4]) {
              shotIndex = 1;
            } else if (roll >= levelParams[TennisCanvas.aiIndex][3] + levelParams[TennisCanvas.aiIndex][4] && roll < levelParams[TennisCanvas.aiIndex][3] + levelParams[TennisCanvas.aiIndex][4] + levelParams[TennisCanvas.aiIndex][5]) {
              shotIndex = 2;
            } else {
              shotIndex = 3;
            }

            TennisCanvas.instance.ballManager.forward = false;
            // computeAngle reads hitX, hitY, shotIndex and GameScene.hitPoint, so these are set
            // first. computeHitPower then needs the fresh angle.
            computeAngle();
            computeHitPower(angle);
            TennisCanvas.instance.ballManager.useAlternateFrames = false;

            // Slots 0 and 3 get speed 90 and two extra frames. With the chance in column 12, and
            // only while ballManager.hitting is off, column 13 replaces column 11 and
            // useGaosuFrames is set. For opponent 2, a roll of 0–39 gives 17 + 2 = 19 frames;
            // otherwise the shot gets 14 + 2 = 16.
            if (shotIndex == 0 || shotIndex == 3) {
              if (Math.abs(random.nextInt() % 100) < levelParams[TennisCanvas.aiIndex][12] && !TennisCanvas.instance.ballManager.hitting) {
                shotSpeed = 90;
                shotFrames = levelParams[TennisCanvas.aiIndex][13] + 2;
                TennisCanvas.instance.ballManager.useGaosuFrames = true;
                TennisCanvas.instance.ballManager.hitting = false;
                counterShot = false;
              } else {
                shotSpeed = 90;
                shotFrames = levelParams[TennisCanvas.aiIndex][11] + 2;
                TennisCanvas.instance.ballManager.useGaosuFrames = false;
              }
            } else {
              // Slots 1 and 2 use speed 33 and the frame column without the +2, under the same
              // fast-shot chance.
              if (Math.abs(random.nextInt() % 100) < levelParams[TennisCanvas.aiIndex][12] && !TennisCanvas.instance.ballManager.hitting) {
                shotSpeed = 33;
                shotFrames = levelParams[TennisCanvas.aiIndex][13];
                TennisCanvas.instance.ballManager.useGaosuFrames = true;
                TennisCanvas.instance.ballManager.hitting = false;
                counterShot = false;
              } else {
                shotSpeed = 33;
                shotFrames = levelParams[TennisCanvas.aiIndex][11];
                TennisCanvas.instance.ballManager.useGaosuFrames = false;
              }
            }

            fantanActive = true;
            // scored false makes the end-of-animation check below return to the ready loop. aimed,
            // hasLanded and hasHit are cleared after the launch call.
            TennisCanvas.instance.ballManager.scored = false;
            TennisCanvas.instance.ballManager.launch(hitPower, shotSpeed, angle, hitX, hitY, shotFrames);
            TennisCanvas.instance.ballManager.aimed = false;
            TennisCanvas.instance.ballManager.hasLanded = false;
            TennisCanvas.instance.ballManager.hasHit = false;
          } else if (counterShot) {
            hitX = TennisCanvas.instance.ballManager.ballX;
            hitY = TennisCanvas.instance.ballManager.ballY;
            TennisCanvas.instance.ballManager.phase = 2;

            int roll = Math.abs(random.nextInt() % 100);
            if (roll < levelParams[TennisCanvas.aiIndex][3]) {
              // Same bands as the aimed return, except that while ballManager.hitting is on, slot
              // 0 becomes slot 1 and slot 3 becomes slot 2, so the counter avoids slots 0 and 3.
              if (TennisCanvas.instance.ballManager.hitting) {
                shotIndex = 1;
              } else {
                shotIndex = 0;
              }
            } else if (roll >= levelParams[TennisCanvas.aiIndex][3] && roll < levelParams[TennisCanvas.aiIndex][3] + levelParams[TennisCanvas.aiIndex][4]) {
              shotIndex = 1;
            } else if (roll >= levelParams[TennisCanvas.aiIndex][3] + levelParams[TennisCanvas.aiIndex][4] && roll < levelParams[TennisCanvas.aiIndex][3] + levelParams[TennisCanvas.aiIndex][4] + levelParams[TennisCanvas.aiIndex][5]) {
              shotIndex = 2;
            } else if (TennisCanvas.instance.ballManager.hitting) {
              shotIndex = 2;
            } else {
              shotIndex = 3;
            }

            TennisCanvas.instance.ballManager.forward = false;
            TennisCanvas.instance.ballManager.forward = false;
            computeAngle();
            computeHitPower(angle);
            TennisCanvas.instance.ballManager.useAlternateFrames = false;

            // A counter return always turns hitting on and useGaosuFrames off. Speed is 80 for
            // slots 0 and 3 and 33 otherwise. For opponent 4 (column 11 = 14), one counter gets
            // 19–21 frames and the next gets 16–18, alternating through toggle.
            if (shotIndex == 0 || shotIndex == 3) {
              shotSpeed = 80;
              toggle = !toggle;
              int frameOffset = Math.abs(random.nextInt() % 3);
              if (toggle) {
                shotFrames = levelParams[TennisCanvas.aiIndex][11] + 5 + frameOffset;
              } else {
                shotFrames = levelParams[TennisCanvas.aiIndex][11] + 2 + frameOffset;
              }
              // animTick and zhadanIndex are reset only when this counter switches hitting on, not
              // when hitting is already on.
              if (!TennisCanvas.instance.ballManager.hitting) {
                TennisCanvas.instance.ballManager.animTick = 0;
                TennisCanvas.instance.ballManager.zhadanIndex = 9;
              }
              TennisCanvas.instance.ballManager.useGaosuFrames = false;
              TennisCanvas.instance.ballManager.hitting = true;
              counterShot = false;
            } else {
              shotSpeed = 33;
              toggle = !toggle;
              int frameOffset = Math.abs(random.nextInt() % 3);
              if (toggle) {
                shotFrames = levelParams[TennisCanvas.aiIndex][11] + 5 + frameOffset;
              } else {
                shotFrames = levelParams[TennisCanvas.aiIndex][11] + 2 + frameOffset;
              }
              if (!TennisCanvas.instance.ballManager.hitting) {
                TennisCanvas.instance.ballManager.animTick = 0;
                TennisCanvas.instance.ballManager.zhadanIndex = 9;
              }
              TennisCanvas.instance.ballManager.useGaosuFrames = false;
              TennisCanvas.instance.ballManager.hitting = true;
              counterShot = false;
            }

            fantanActive = true;
            counterShot = false;
            TennisCanvas.instance.ballManager.scored = false;
            TennisCanvas.instance.ballManager.launch(hitPower, shotSpeed, angle, hitX, hitY, shotFrames);
            TennisCanvas.instance.ballManager.aimed = false;
            TennisCanvas.instance.ballManager.hasLanded = false;
            TennisCanvas.instance.ballManager.hasHit = false;
          } else {
            // Out and miss are checked before a normal return. For row 0 (out 1, miss 4), a roll
            // of 0 sends the ball out, 1–4 is a miss and 5–99 gives a normal return. Opponent 4
            // has both columns at 0, so in this branch it never hits out or misses.
            rollResult = Math.abs(random.nextInt() % 100);
            System.out.println("tempB==>" + rollResult);

            if (rollResult < levelParams[TennisCanvas.aiIndex][2]) {
              System.out.println("AI击球出界");
              hitX = TennisCanvas.instance.ballManager.ballX;
              hitY = TennisCanvas.instance.ballManager.ballY;
              TennisCanvas.instance.ballManager.phase = 2;
              TennisCanvas.instance.ballManager.forward = false;
              // The target comes from the previous shotIndex, not a new roll. Values 0 to 4 aim at
              // slot 4 and 5 to 9 aim at slot 5; the rolls in this class only assign 0 to 3, and
              // those land on slot 4.
              switch (shotIndex) {
                case 0: case 1: case 2: case 3: case 4:
                  angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[4][0], -MathUtil.slotPositions[4][1]);
                  break;
                case 5: case 6: case 7: case 8: case 9:
                  angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[5][0], -MathUtil.slotPositions[5][1]);
                  break;
              }
              computeHitPower(angle);
              TennisCanvas.instance.ballManager.useAlternateFrames = false;
              shotSpeed = 33;
              shotFrames = levelParams[TennisCanvas.aiIndex][11];
              fantanActive = true;
              // scored true makes the end-of-animation check switch the sprite to sequence 8
              // instead of returning to state 102.
              TennisCanvas.instance.ballManager.scored = true;
              TennisCanvas.instance.ballManager.launch(hitPower, shotSpeed, angle, hitX, hitY, shotFrames);
            } else if (rollResult >= levelParams[TennisCanvas.aiIndex][2] && rollResult < levelParams[TennisCanvas.aiIndex][2] + levelParams[TennisCanvas.aiIndex][1]) {
              // On a miss no return is launched. Only the court ball's speed is changed, and the
              // rest of the rally is left to ballManager.
              TennisCanvas.instance.ballManager.speed = 18;
              System.out.println("AI没接到球");
            } else {
              // Normal AI shot
              hitX = TennisCanvas.instance.ballManager.ballX;
              hitY = TennisCanvas.instance.ballManager.ballY;
              TennisCanvas.instance.ballManager.phase = 2;

              int roll = Math.abs(random.nextInt() % 100);
              // Same stacked bands as the aimed return. For opponent 4 (0, 50, 30) no roll is
              // below 0, so slot 0 only comes from the swap in the last band, when the previous
              // normal return also went to slot 3.
              if (roll < levelParams[TennisCanvas.aiIndex][3]) {
                shotIndex = 0;
                if (TennisCanvas.aiIndex == 4 && lastShot == 0) {
                  shotIndex = 3;
                }
              } else if (roll >= levelParams[TennisCanvas.aiIndex][3] && roll < levelParams[TennisCanvas.aiIndex][3] + levelParams[TennisCanvas.aiIndex][4]) {
                shotIndex = 1;
              } else if (roll >= levelParams[TennisCanvas.aiIndex][3] + levelParams[TennisCanvas.aiIndex][4] && roll < levelParams[TennisCanvas.aiIndex][3] + levelParams[TennisCanvas.aiIndex][4] + levelParams[TennisCanvas.aiIndex][5]) {
                shotIndex = 2;
              } else {
                shotIndex = 3;
                if (TennisCanvas.aiIndex == 4 && lastShot == 3) {
                  shotIndex = 0;
                }
              }

              // lastShot is written only here, so aimed and counter returns do not count toward
              // opponent 4's alternation.
              lastShot = shotIndex;
              TennisCanvas.instance.ballManager.forward = false;
              System.out.println("计算抛物线与X轴的夹角");
              computeAngle();
              computeHitPower(angle);
              TennisCanvas.instance.ballManager.useAlternateFrames = false;

              // Same speed and frame rules as the aimed return, except that a fast slot 1 or slot
              // 2 shot uses speed 70 instead of 33.
              if (shotIndex == 0 || shotIndex == 3) {
                if (Math.abs(random.nextInt() % 100) < levelParams[TennisCanvas.aiIndex][12] && !TennisCanvas.instance.ballManager.hitting) {
                  shotSpeed = 90;
                  shotFrames = levelParams[TennisCanvas.aiIndex][13] + 2;
                  TennisCanvas.instance.ballManager.useGaosuFrames = true;
                  TennisCanvas.instance.ballManager.hitting = false;
                  counterShot = false;
                } else {
                  shotSpeed = 90;
                  shotFrames = levelParams[TennisCanvas.aiIndex][11] + 2;
                  TennisCanvas.instance.ballManager.useGaosuFrames = false;
                }
              } else {
                if (Math.abs(random.nextInt() % 100) < levelParams[TennisCanvas.aiIndex][12] && !TennisCanvas.instance.ballManager.hitting) {
                  shotSpeed = 70;
                  shotFrames = levelParams[TennisCanvas.aiIndex][13];
                  TennisCanvas.instance.ballManager.useGaosuFrames = true;
                  TennisCanvas.instance.ballManager.hitting = false;
                  counterShot = false;
                } else {
                  shotSpeed = 33;
                  shotFrames = levelParams[TennisCanvas.aiIndex][11];
                  TennisCanvas.instance.ballManager.useGaosuFrames = false;
                }
              }

              fantanActive = true;
              TennisCanvas.instance.ballManager.scored = false;
              TennisCanvas.instance.ballManager.launch(hitPower, shotSpeed, angle, hitX, hitY, shotFrames);
            }
          }
        }
      }

      // With ballManager.scored set, the sprite loops sequence 8 and stays in state 101. Otherwise
      // it returns to sequence 1 in state 102.
      if (currentSprite.frameIndex >= currentSprite.sequence.data.length - 1) {
        if (TennisCanvas.instance.ballManager.scored) {
          currentSprite.setSequence(8);
          currentSprite.frameIndex = 0;
          currentSprite.tickCounter = 0;
        } else {
          currentSprite.setSequence(1);
          state = 102;
        }
      }
    }

    // State 103: wait until the ball moves forward again
    if (state == 103) {
      // Once sequence 9 finishes it gives way to the sequence 8 loop. As soon as the ball moves
      // forward, the sprite restarts sequence 0 in the ready state.
      if (currentSprite.sequenceIndex == 9 && currentSprite.frameIndex >= currentSprite.sequence.data.length - 1) {
        currentSprite.setSequence(8);
      }
      if (TennisCanvas.instance.ballManager.forward) {
        currentSprite.setSequence(0);
        state = 102;
      }
    }

    // State 106: lock player input and let the meter fall back
    if (state == 106) {
      // Every tick in this state clears the charge flags, both the instance and the static
      // chargeEffect, and sets the scene inactive.
      TennisCanvas.instance.gameScene.charge = false;
      TennisCanvas.instance.gameScene.chargeEffect = false;
      TennisCanvas.instance.gameScene.active = false;
      GameScene.chargeEffect = false;

      // rageShown falls by one every second tick. Example: rageShown 60, rage 50, rageExtra 30
      // gives 60 > 50 and 20 < 30, so it falls until it reaches 50, where neither test holds. The
      // second test lowers rageShown whenever rageShown - 40 exceeds rageExtra, even below rage.
      if (GameScene.rageShown > GameScene.rage && GameScene.rageShown - 40 < GameScene.rageExtra) {
        idleCounter++;
        if (idleCounter >= 2) {
          GameScene.rageShown--;
          idleCounter = 0;
        }
      } else if (GameScene.rageShown - 40 > GameScene.rageExtra) {
        idleCounter++;
        if (idleCounter >= 2) {
          GameScene.rageShown--;
          idleCounter = 0;
        }
      } else {
        idleCounter = 0;
      }

      // At the end of this animation the scene state becomes 105 and the score board restarts
      // sequence 1. State 105 below does the same with the scene state set to 106.
      if (currentSprite.frameIndex >= currentSprite.sequence.data.length - 1) {
        state = 102;
        GameScene.state = 105;
        GameScene.scoreBoard.setSequence(1);
        GameScene.scoreBoard.resetFrame();
      }
    }

    // State 105: hand control back to the scene
    if (state == 105 && currentSprite.frameIndex >= currentSprite.sequence.data.length - 1) {
      state = 102;
      GameScene.state = 106;
      GameScene.scoreBoard.setSequence(1);
      GameScene.scoreBoard.resetFrame();
    }
  }

  // Load the sprite of the given opponent and place it at the start position
  public void loadStage(int stageType) {
    // Each index from 0 to 4 builds a new Animation from its image and coordinate pair, with 2
    // ticks per frame, at (168, 145) in state 100. Any other value leaves currentSprite and state
    // unchanged.
    switch (stageType) {
      case 0:
        currentSprite = new Animation(startFrames, startCrd[0], null);
        currentSprite.ticksPerFrame = 2;
        currentSprite.setSequence(0);
        currentSprite.resetFrame();
        spriteX = 168;
        spriteY = 145;
        state = 100;
        break;
      case 1:
        currentSprite = new Animation(passFrames, passCrd[0], null);
        currentSprite.ticksPerFrame = 2;
        currentSprite.setSequence(0);
        currentSprite.resetFrame();
        spriteX = 168;
        spriteY = 145;
        state = 100;
        break;
      case 2:
        currentSprite = new Animation(hitFrames, hitCrd[0], null);
        currentSprite.ticksPerFrame = 2;
        currentSprite.setSequence(0);
        currentSprite.resetFrame();
        spriteX = 168;
        spriteY = 145;
        state = 100;
        break;
      case 3:
        currentSprite = new Animation(shootFrames, shootCrd[0], null);
        currentSprite.ticksPerFrame = 2;
        currentSprite.setSequence(0);
        currentSprite.resetFrame();
        spriteX = 168;
        spriteY = 145;
        state = 100;
        break;
      case 4:
        currentSprite = new Animation(kickFrames, kickCrd[0], null);
        currentSprite.ticksPerFrame = 2;
        currentSprite.setSequence(0);
        currentSprite.resetFrame();
        spriteX = 168;
        spriteY = 145;
        state = 100;
        break;
    }
  }

  // Move the AI player toward the ball and start a return when it is in reach
  public void updatePlayer(int targetX, int unused) {
    // targetX is the x the body box should reach. Movement and clamping run on every call, but
    // only state 102 leads to a counter or a swing.
    try {
      // anchorX and anchorY hold the AI body box position in court space. If the current frame has no
      // body box, the exception leaves anchorX at spriteX and anchorY at its previous value.
      anchorX = currentSprite.frameGroup.anchorBox.x + spriteX;
      anchorY = currentSprite.frameGroup.anchorBox.y + spriteY;
    } catch (Exception ex) {
      anchorX = spriteX;
    }

    // The sprite moves right only while the ball's y is 186 or less. The step is 25 when introDone
    // or aimed is set; otherwise it is column 10 of the row. If the step passes targetX, the
    // sprite snaps so the anchor sits on it. Example: anchorBox.x 20, target 180, spriteX 155,
    // step 9 gives 164, and 20 + 164 = 184 ≥ 180, so spriteX becomes 160. spriteX is capped at
    // 215.
    if (anchorX < targetX && TennisCanvas.instance.ballManager.ballY <= 186) {
      currentSprite.setSequence(4);
      if (TennisCanvas.introDone || TennisCanvas.instance.ballManager.aimed) {
        spriteX += 25;
      } else {
        spriteX += levelParams[TennisCanvas.aiIndex][10];
      }
      if (currentSprite.frameGroup.anchorBox.x + spriteX >= targetX && spriteX <= 215) {
        spriteX = targetX - currentSprite.frameGroup.anchorBox.x;
      }
      if (spriteX >= 215) {
        currentSprite.setSequence(4);
        spriteX = 215;
      }
    }

    // Mirror of the move right, with a floor of 105. anchorX is not recomputed after the first
    // block, so the two blocks never both run in one call.
    if (anchorX > targetX && TennisCanvas.instance.ballManager.ballY <= 186) {
      currentSprite.setSequence(2);
      if (TennisCanvas.introDone || TennisCanvas.instance.ballManager.aimed) {
        spriteX -= 25;
      } else {
        spriteX -= levelParams[TennisCanvas.aiIndex][10];
      }
      if (currentSprite.frameGroup.anchorBox.x + spriteX <= targetX && spriteX >= 100) {
        spriteX = targetX - currentSprite.frameGroup.anchorBox.x;
      }
      if (spriteX <= 105) {
        currentSprite.setSequence(2);
        spriteX = 105;
      }
    }

    if (state == 102) {
      // Chance of a counter shot while the ball is at the player
      if (isPlayerHitting() && TennisCanvas.instance.ballManager.forward && !counterShot && !TennisCanvas.instance.ballManager.hitting
          && GameScene.playerScore >= 3
          && Math.abs(random.nextInt() % 100) < levelParams[TennisCanvas.aiIndex][7]) {
        // Arming the counter starts sequence 11 in state 107. It needs playerScore of at least 3
        // and hitting off, and then a roll under column 7: 0 for opponents 0 to 3, so they never
        // counter, and 10 for opponent 4.
        counterShot = true;
        currentSprite.setSequence(11);
        currentSprite.resetFrame();
        state = 107;
      }

      // A swing starts only while the ball's y is 165 or less and the explosion sprite is not on
      // sequence 1. Sequence 2 turns into 3 and sequence 4 into 5; any other sequence is kept, but
      // the state still becomes 101.
      if (isHitByBall() && TennisCanvas.instance.ballManager.ballY <= 165
          && TennisCanvas.instance.ballManager.explosionSprite.sequenceIndex != 1) {
        switch (currentSprite.sequenceIndex) {
          case 2:
            currentSprite.setSequence(3);
            currentSprite.resetFrame();
            break;
          case 4:
            currentSprite.setSequence(5);
            currentSprite.resetFrame();
            break;
        }
        state = 101;
      }
    }
  }

  // Start the AI serve
  public static void startAiServe() {
    // Only x is reset, so spriteY keeps its last value. State 99 makes paint launch the serve once
    // sequence 6 shows a frame with a hit box.
    spriteX = 186;
    state = 99;
    currentSprite.setSequence(6);
    currentSprite.resetFrame();
  }

  // Check collision between the AI hit box and the ball
  public static boolean isHitByBall() {
    // The ball is taken as a 14 by 14 square centred on (ballX, ballY) and tested against the hit
    // box moved to the sprite position. Any exception while reading the boxes returns false.
    try {
      return MathUtil.intersects(
        spriteX + currentSprite.frameGroup.hitBox.x,
        spriteY + currentSprite.frameGroup.hitBox.y,
        currentSprite.frameGroup.hitBox.width,
        currentSprite.frameGroup.hitBox.height,
        TennisCanvas.instance.ballManager.ballX - 7,
        TennisCanvas.instance.ballManager.ballY - 7,
        14, 14);
    } catch (Exception ex) {
      return false;
    }
  }

  // Check collision between the player's body box and the ball
  private boolean isPlayerHitting() {
    // The player's box sits at the fixed origin (162, 203) plus the effect layer sprite's anchor
    // box, and is tested against the same 14 by 14 ball square; any exception returns false.
    try {
      return MathUtil.intersects(
        162 + TennisCanvas.instance.effectLayer.sprite.frameGroup.anchorBox.x,
        203 + TennisCanvas.instance.effectLayer.sprite.frameGroup.anchorBox.y,
        TennisCanvas.instance.effectLayer.sprite.frameGroup.anchorBox.width,
        TennisCanvas.instance.effectLayer.sprite.frameGroup.anchorBox.height,
        TennisCanvas.instance.ballManager.ballX - 7,
        TennisCanvas.instance.ballManager.ballY - 7,
        14, 14);
    } catch (Exception ex) {
      return false;
    }
  }

  // Hit power from the angle: -((255 - anchorY) * 500 / MathUtil.sin(angle))
  public void computeHitPower(int angleValue) {
    // The quotient is stored in the int hitPower without a cast, so MathUtil.sin returns an
    // integer type. If it returns 0, the division throws ArithmeticException, and nothing here
    // catches it.
    System.out.println("ang===>" + angleValue);
    // anchorY is set in updatePlayer from the AI body box, not from the
    // court ball's y. Unary minus applies before the multiply and integer division truncates
    // toward zero. With anchorY 155: -(100) * 500 = -50000, then divided by sin(angle). The
    // result is negative whenever anchorY is below 255.
    hitPower = -(255 - anchorY) * 500 / MathUtil.sin(angleValue);
    System.out.println("AI的hit_pw==>" + hitPower);
  }

  // Return angle from shotIndex and the player's target index
  private void computeAngle() {
    // Each case adds a small offset to the chosen slot based on GameScene.hitPoint (cases 1 to 9).
    // For example, hitPoint 1 with shotIndex 3 aims 20 px left of slot 3, and hitPoint 9 with
    // shotIndex 3 aims 10 px left. A hitPoint or shotIndex outside these cases leaves angle at its
    // previous value.
    switch (GameScene.hitPoint) {
      case 1:
        switch (shotIndex) {
          case 0: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0] + 20, -MathUtil.slotPositions[shotIndex][1]); break;
          case 1: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0] + 20, -MathUtil.slotPositions[shotIndex][1]); break;
          case 2: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
          case 3: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0] - 20, -MathUtil.slotPositions[shotIndex][1]); break;
        } break;
      case 2:
        switch (shotIndex) {
          case 0: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0] + 20, -MathUtil.slotPositions[shotIndex][1]); break;
          case 1: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
          case 2: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
          case 3: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0] - 20, -MathUtil.slotPositions[shotIndex][1]); break;
        } break;
      case 3: case 4:
        switch (shotIndex) {
          case 0: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
          case 1: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
          case 2: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
          case 3: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0] - 20, -MathUtil.slotPositions[shotIndex][1]); break;
        } break;
      case 5:
        switch (shotIndex) {
          case 0: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
          case 1: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
          case 2: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
          case 3: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
        } break;
      case 6: case 7:
        switch (shotIndex) {
          case 0: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
          // Only an x offset of 10 applies here, while the fixed return in paint also moves this
          // target 10 px down the screen.
          case 1: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0] + 10, -MathUtil.slotPositions[shotIndex][1]); break;
          case 2: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
          case 3: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
        } break;
      case 8:
        switch (shotIndex) {
          case 0: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
          case 1: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
          case 2: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
          case 3: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
        } break;
      case 9:
        switch (shotIndex) {
          case 0: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0] + 20, -MathUtil.slotPositions[shotIndex][1]); break;
          case 1: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
          case 2: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0], -MathUtil.slotPositions[shotIndex][1]); break;
          case 3: angle = ShotController.angleBetween(hitX, -hitY, MathUtil.slotPositions[shotIndex][0] - 10, -MathUtil.slotPositions[shotIndex][1]); break;
        } break;
    }
    System.out.println("回球角度-->" + angle + "   玩家落点：" + GameScene.hitPoint);
  }
}
