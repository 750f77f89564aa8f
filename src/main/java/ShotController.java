/*
 * Moves one ball along a rotated parabola and draws it with a ground shadow, trails and hit
 * effects, then settles each rally in the shared score and rage counters. launch anchors a new arc
 * so that it starts at the given point, then derives the offsets, the shadow line and a landing
 * projection in that order. update moves offset by speed each tick, and when an arc ends it chains
 * the arcs through phases 1, 2 and 3 before the point is settled. step wraps update and nudges the
 * effect layer, and draw paints from the positions update left, so update should run before draw
 * each frame. Much of the state is shared through static GameScene fields and
 * TennisCanvas.instance, which must exist before update, step or draw run.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShotController {
    Image ballImage;
    Image speedPortrait;

    public Animation fireSprite;

    private String fireFrames[] = new String[]{"/portrait/fire.png"};
    private String fireData[] = new String[]{"/portrait/fire.crd"};


    public Animation explosionSprite;

    private String[] explosionFrames = new String[]{"/zhadan.png", "/zhadan2.png", "/zhadan3.png",};

    private String explosionData[] = new String[]{"/zhadan.crd"};

    
    public Animation chudiSprite;

    private String chudiFrames[] = new String[]{"/chudi.png"};
    private String chudiData[] = new String[]{"/chudi.crd"};
    /**
     * Set at each forward touchdown in update and cleared by draw when the bounce animation ends;
     * chudiX and chudiY are world coordinates, shifted by the camera when painted.
     */
    private boolean chudiActive;
    private int chudiX, chudiY;
    
    Image shadowImage;
    /**
     * Shadow position, recomputed by each update on the line from computeSlope; these starting
     * values only matter before the first update.
     */
    int shadowX = 50;
    int shadowY = 60;

    int ballX;
    int ballY;
    /**
     * Where the current arc ends (offset equal to targetRange), as computed by computeSlope.
     */
    public int startX;
    public int startY;
    /**
     * Result of computeLanding: the x at which its projected line meets y = 305, and that y.
     */
    public int landX;
    public int groundY;
    /**
     * The point the current arc starts from, set by launch and again at each touchdown.
     */
    int endX;
    int endY;
    /**
     * The offset value at which the current arc ends; distance is the range chosen for the next
     * relaunch.
     */
    int targetRange;
    int distance;
    /**
     * Arc stage: 1 and 2 relaunch at touchdown and 3 settles the rally. The initial value 0
     * matches no case in update, so a ball in phase 0 just rests where it landed.
     */
    public int phase;
    public int speed = 2;
    /**
     * slope holds the shadow line's rise over run times 10000; intercept is in plain pixels.
     */
    double slope;
    double intercept;
    public boolean forward;
    public boolean useAlternateFrames;
    public boolean hasLanded;
    public boolean hasHit;
    public boolean aimed;
    public boolean scored;
    public boolean useGaosuFrames;

    public boolean hitting;

    /**
     * Position along the current arc in parabola units, running from -range to +range with the
     * vertex at 0.
     */
    int offset;
    /**
     * Divides offset squared in every arc height, so it must never be 0.
     */
    int gravity;
    /**
     * Passed to MathUtil cos, sin and tan, whose results are scaled by 1000.
     */
    int angleIndex;
    int offsetX;
    int offsetY;
    int baseX;
    /**
     * The parabola term offset * offset / (4 * gravity); 0 at the vertex and largest at both ends
     * of an arc.
     */
    int arcHeight;
    /**
     * Four [x, y] points on the parabola behind the ball, nearest first; trailY holds each point's
     * arc height.
     */
    public int trail[][];
    public int trailY[];
    Image ballFrames[];
    /**
     * The ball's last four real positions, newest first, filled by shiftTrail.
     */
    public int prevTrail[][];
    Image hitFrames[];
    Image gaosuFrames[];

    int shots;

    private Image zhadanImages[];
    /**
     * Counts draw calls between steps of zhadanIndex.
     */
    public int animTick;
    public int zhadanIndex;


    public ShotController() {

        fireSprite = new Animation(fireFrames, fireData[0], null);
        explosionSprite = new Animation(explosionFrames, explosionData[0], null);
        chudiSprite=new Animation(chudiFrames,chudiData[0],null);
        ballFrames = new Image[4];
        hitFrames = new Image[4];
        gaosuFrames = new Image[4];
        zhadanImages = new Image[10];

        // One IOException ends this block, so every image after the one that failed stays null and
        // the exception is dropped.
        try {
            ballImage = Image.createImage("/ball.png");
            speedPortrait = Image.createImage("/portrait/gaosu.png");
            shadowImage = Image.createImage("/ball_shadow.png");

            ballFrames[0] = Image.createImage("/ball_1.png");
            ballFrames[1] = Image.createImage("/ball_2.png");
            ballFrames[2] = Image.createImage("/ball_3.png");
            ballFrames[3] = Image.createImage("/ball_5.png");

            hitFrames[0] = Image.createImage("/portrait/fire_1.png");
            hitFrames[1] = Image.createImage("/portrait/fire_2.png");
            hitFrames[2] = Image.createImage("/portrait/fire_3.png");
            hitFrames[3] = Image.createImage("/portrait/fire_4.png");

            gaosuFrames[0] = Image.createImage("/portrait/gaosu_0.png");
            gaosuFrames[1] = Image.createImage("/portrait/gaosu_1.png");
            gaosuFrames[2] = Image.createImage("/portrait/gaosu_2.png");
            gaosuFrames[3] = Image.createImage("/portrait/gaosu_3.png");
            // These ten images feed drawZhadan, so zhadanIndex must stay within 0..9.
            for (int i = 0; i < 10; i++) {
                zhadanImages[i] = Image.createImage("/zhadan/" + i + ".png");
            }
        } catch (IOException ex) {
        }

        trail = new int[4][2];
        trailY = new int[4];

        prevTrail = new int[4][2];
    }

    /**
     * Starts an arc at offset -distance that ends at targetRange = distance. computeOffsets picks
     * offsetX and offsetY so that update's position formula gives exactly (x, y) at that start.
     * Both ends have the same arcHeight, so they sit level in the arc's rotated frame. The three
     * compute calls must run in this order, because computeSlope reads the offsets and
     * computeLanding reads startX and startY.
     */
    public void launch(int distance, int gravity, int angle, int x, int y, int speed) {
        this.speed = speed;

        this.targetRange = distance;
        this.endX = x;
        this.endY = y;

        if (this.phase == 2) {
            this.offset = -distance;
        } else {
            this.offset = -distance;
        }

        this.gravity = gravity;
        this.angleIndex = angle;

        // Example: distance 40 and gravity 10 give offset -40 and arcHeight 1600 / 40 = 40.
        this.arcHeight = offset * offset / (4 * this.gravity);
        this.computeOffsets();
        this.computeSlope();
        this.computeLanding();
    }

    public void update() {
        // The shadow uses the ball's x from the previous tick, before offset moves. slope is
        // scaled by 10000, so intercept is scaled to match and the sum is divided back.
        shadowX = ballX;
        shadowY = (int) ((slope * ballX + intercept * 10000D) / 10000D);

        // Forward, offset counts up toward targetRange. Otherwise it counts down, which only moves
        // the ball if launch got a negative distance; with a positive one, the start -d is already
        // below targetRange d and the landing branch runs on the first tick.
        if (this.forward) {
            if (offset < targetRange) {
                offset += speed;
            } else {
                // Landing: offset is clamped so the ball stops on the arc's end, and the shadow
                // and all trail points snap onto the ball. offset stays equal to targetRange until
                // a relaunch, so this branch runs again on later ticks.
                offset = targetRange;
                shadowX = ballX;
                shadowY = ballY;

                for (int i = 0; i < 4; i++) {
                    trail[i][0] = ballX;
                    trail[i][1] = ballY;
                }

                switch (phase) {
                    // First touchdown: start the bounce effect at this spot and relaunch from the
                    // ball's position with three times the range. Because launch resets offset and
                    // the position is recomputed below, the new arc starts where the old one
                    // ended, with no jump.
                    case 1:
                        endX = ballX;
                        endY = ballY;
                        chudiActive=true;
                        chudiX=ballX;
                        chudiY=ballY;
                        distance = 3 * targetRange;
                        launch(distance, gravity, angleIndex, endX, endY, speed);
                        phase = 2;
                        break;

                    case 2:
                        endX = ballX;
                        endY = ballY;
                        chudiActive=true;
                        chudiX=ballX;
                        chudiY=ballY;
                        // Second touchdown: a shorter, lower third arc. Integer division: range
                        // 120 gives 60, speed 6 gives 2 and gravity 9 gives 6. A gravity of 1
                        // would become 0, which launch divides by.
                        distance = targetRange / 2;
                        speed = speed / 3;
                        phase = 3;
                        // The explosion and the AI sprite's sequence 13 start only once
                        // zhadanIndex has counted down to 0; draw then plays the explosion and
                        // settles the rally when it ends.
                        if (hitting) {
                            if (this.zhadanIndex == 0) {
                                explosionSprite.setSequence(1);
                                explosionSprite.resetFrame();
                                TennisCanvas.instance.aiController.currentSprite.setSequence(13);
                                TennisCanvas.instance.aiController.currentSprite.resetFrame();


                            }
                        }
                        launch(distance, gravity * 2 / 3, angleIndex, endX, endY, speed);
                        break;

                    case 3:
                        // No point is scored here. phase returns to 1, so on the next tick, with
                        // offset still at targetRange, case 1 relaunches the ball.
                        if (TennisCanvas.introDone) {
                            GameScene.stepPassed = false;
                            GameScene.specialDone = true;
                            phase = 1;
                        } else {
                            phase = 1;
                            hitting = false;
                            TennisCanvas.instance.aiController.counterShot = false;
                            for (int i = 0; i < 4; i++) {
                                for (int j = 0; j < 2; j++) {
                                    trail[i][j] = -10;
                                }
                            }

                            // In this forward branch, scored credits AiOpponent and costs rage;
                            // otherwise the player scores.
                            if (scored) {
                                AiOpponent.score++;
                                shots++;

                                // At 40 rage or more the loss comes from rageExtra instead; rage
                                // is then floored at 0, so rage 5 drops to -3 and is reset to 0.
                                if (GameScene.rage >= 40) {
                                    GameScene.rageExtra -= 8;
                                } else {
                                    GameScene.rage -= 8;
                                }

                                if (GameScene.rage < 0) {
                                    GameScene.rage = 0;
                                }
                                TennisCanvas.instance.aiController.currentSprite.frameIndex = 0;
                                TennisCanvas.instance.aiController.currentSprite.setSequence(7);
                                TennisCanvas.instance.aiController.currentSprite.resetFrame();
                                TennisCanvas.instance.aiController.currentSprite.loopsLeft = 0;
                                TennisCanvas.instance.aiController.state = 106;
                                TennisCanvas.instance.gameScene.player.setSequence(18);
                                TennisCanvas.instance.gameScene.player.loopsLeft = 0;
                                hasHit = false;
                                hasLanded = false;
                                ballY = -40;

                                GameScene.chargeEffect = false;

                            } else {
                                GameScene.playerScore++;
                                shots++;

                                // Rage grows only when the ball neither landed nor hit. At 40 or
                                // more the gain goes to rageExtra, capped at 40. Example: rage 38
                                // becomes 42, and the next such point adds 10 to rageExtra.
                                if (this.hasLanded || this.hasHit) {
                                } else if (GameScene.rage >= 40) {
                                    GameScene.rageExtra += 10;
                                    if (GameScene.rageExtra > 40) {
                                        GameScene.rageExtra = 40;
                                    }
                                } else {
                                    GameScene.rage += 4;
                                }

                                // shiftTrail pushes these off-screen coordinates into prevTrail
                                // below, before ballX and ballY are recomputed from offset.
                                ballX = -10;
                                ballY = -20;
                                TennisCanvas.instance.aiController.currentSprite.frameIndex = 0;
                                TennisCanvas.instance.aiController.currentSprite.setSequence(8);
                                TennisCanvas.instance.aiController.currentSprite.loopsLeft = 0;
                                TennisCanvas.instance.aiController.state = 105;
                                TennisCanvas.instance.gameScene.player.setSequence(16);
                                TennisCanvas.instance.gameScene.player.loopsLeft = 0;
                                ballY = -40;
                                hasLanded = false;
                                hasHit = false;

                                GameScene.chargeEffect = false;
                            }
                        }
                        break;
                }

            }
        } else {
            if (offset > targetRange) {
                offset -= speed;
            } else {
                offset = targetRange;
                shadowX = ballX;
                shadowY = ballY;

                for (int i = 0; i < 4; i++) {
                    trail[i][0] = ballX;
                    trail[i][1] = ballY;
                }

                switch (phase) {
                    case 1:
                        endX = ballX;
                        endY = ballY;
                        // The non-forward chain uses other factors: the second arc doubles the
                        // range, and speed is kept. Example: range -50 becomes -100.
                        distance = 2 * targetRange;
                        launch(distance, gravity, angleIndex, endX, endY, speed);
                        phase = 2;
                        break;

                    case 2:
                        endX = ballX;
                        endY = ballY;
                        // Third arc at four fifths of the range with gravity halved: range -100
                        // gives -80, gravity 8 gives 4. A gravity of 1 would halve to 0, which
                        // launch divides by.
                        distance = targetRange * 4 / 5;
                        phase = 3;
                        if (hitting) {
                            if (this.zhadanIndex == 0) {
                                explosionSprite.setSequence(1);
                                explosionSprite.resetFrame();
                                TennisCanvas.instance.gameScene.player.setSequence(30);
                                TennisCanvas.instance.gameScene.player.resetFrame();

                            }
                        }

                        launch(distance, gravity / 2, angleIndex, endX, endY, speed);
                        break;

                    case 3:
                        if (TennisCanvas.introDone) {
                            // While charged is true nothing changes and phase stays 3, so this
                            // case runs again every tick, with the ball resting at its landing
                            // point, until charged is cleared.
                            if (!(TennisCanvas.instance.gameScene.charged)) {
                                GameScene.stepPassed = false;
                                phase = 1;

                                for (int j = 0; j < 4; j++) {
                                    for (int k = 0; k < 2; k++) {
                                        trail[j][k] = -10;
                                    }

                                }

                                TennisCanvas.instance.gameScene.begin = false;
                                TennisCanvas.instance.gameScene.charge = false;
                                TennisCanvas.instance.gameScene.pixelDelta = 0;
                                TennisCanvas.instance.gameScene.player.setSequence(0);
                                TennisCanvas.instance.gameScene.player.resetFrame();


                                GameScene.chargeEffect = false;
                                GameScene.skipStep = true;
                            }

                        } else {
                            phase = 1;
                            hitting = false;

                            TennisCanvas.instance.aiController.counterShot = false;

                            for (int j = 0; j < 4; j++) {
                                for (int k = 0; k < 2; k++) {
                                    trail[j][k] = -10;
                                }

                            }
                            // Here scored credits the player, with larger rage gains than the
                            // forward branch (+10 rage, or +15 rageExtra capped at 40); a miss
                            // credits AiOpponent.
                            if (scored) {
                                GameScene.playerScore++;
                                shots++;

                                if (GameScene.rage >= 40) {
                                    GameScene.rageExtra += 15;
                                    if (GameScene.rageExtra > 40) {
                                        GameScene.rageExtra = 40;
                                    }
                                } else {
                                    GameScene.rage += 10;
                                }

                                ballX = -10;
                                ballY = -20;
                                TennisCanvas.instance.aiController.state = 105;
                                TennisCanvas.instance.gameScene.player.setSequence(16);
                                TennisCanvas.instance.gameScene.player.loopsLeft = 0;
                                ballY = -40;
                                GameScene.chargeEffect = false;
                            }
                            else {
                                AiOpponent.score++;
                                shots++;

                                if (GameScene.rage >= 40) {
                                    GameScene.rageExtra -= 8;
                                } else {
                                    GameScene.rage -= 8;
                                }

                                if (GameScene.rage < 0) {
                                    GameScene.rage = 0;
                                }
                                TennisCanvas.instance.aiController.currentSprite.frameIndex = 0;
                                TennisCanvas.instance.aiController.currentSprite.setSequence(7);
                                TennisCanvas.instance.aiController.currentSprite.resetFrame();
                                TennisCanvas.instance.aiController.currentSprite.loopsLeft = 0;
                                TennisCanvas.instance.aiController.state = 106;
                                TennisCanvas.instance.gameScene.player.setSequence(18);
                                TennisCanvas.instance.gameScene.player.loopsLeft = 0;
                                ballY = -40;
                                GameScene.chargeEffect = false;
                            }

                        }
                        break;
                }

            }

        }

        baseX = 0;

        // Ball position is the parabola sampled at offset, rotated by angleIndex. MathUtil cos/sin
        // are scaled by 1000, hence the /1000.
        arcHeight = offset * offset / (4 * gravity);
        // shiftTrail must run before ballX and ballY change, so that prevTrail[0] holds the ball's
        // position from the previous tick.
        shiftTrail();
        // Integer truncation example: cos 866 with offset 30 gives 25980 / 1000 = 25 pixels before
        // offsetX is added.
        ballX = baseX + MathUtil.cos(angleIndex) * offset / 1000 + offsetX;
        ballY = (arcHeight - MathUtil.sin(angleIndex) * offset / 1000) + offsetY;

        // Trail points are the same parabola sampled behind the ball. Moving forward they sit 5,
        // 10, 15 and 20 offset units back; moving the other way they sit 5, 9, 13 and 17 units up,
        // since the ball came from larger offsets.
        if (this.forward) {
            trailY[0] = (offset - 5) * (offset - 5) / (4 * gravity);
            trail[0][0] = baseX + MathUtil.cos(angleIndex) * (offset - 5) / 1000 + offsetX;
            trail[0][1] = trailY[0] - MathUtil.sin(angleIndex) * (offset - 5) / 1000 + offsetY;
            trailY[1] = (offset - 10) * (offset - 10) / (4 * gravity);
            trail[1][0] = baseX + MathUtil.cos(angleIndex) * (offset - 10) / 1000 + offsetX;
            trail[1][1] = trailY[1] - MathUtil.sin(angleIndex) * (offset - 10) / 1000 + offsetY;
            trailY[2] = (offset - 15) * (offset - 15) / (4 * gravity);
            trail[2][0] = baseX + MathUtil.cos(angleIndex) * (offset - 15) / 1000 + offsetX;
            trail[2][1] = trailY[2] - MathUtil.sin(angleIndex) * (offset - 15) / 1000 + offsetY;
            trailY[3] = (offset - 20) * (offset - 20) / (4 * gravity);
            trail[3][0] = baseX + MathUtil.cos(angleIndex) * (offset - 20) / 1000 + offsetX;
            trail[3][1] = trailY[3] - MathUtil.sin(angleIndex) * (offset - 20) / 1000 + offsetY;
        } else {
            trailY[0] = (offset + 5) * (offset + 5) / (4 * gravity);
            trail[0][0] = baseX + MathUtil.cos(angleIndex) * (offset + 5) / 1000 + offsetX;
            trail[0][1] = trailY[0] - MathUtil.sin(angleIndex) * (offset + 5) / 1000 + offsetY;
            trailY[1] = (offset + 9) * (offset + 9) / (4 * gravity);
            trail[1][0] = baseX + MathUtil.cos(angleIndex) * (offset + 9) / 1000 + offsetX;
            trail[1][1] = trailY[1] - MathUtil.sin(angleIndex) * (offset + 9) / 1000 + offsetY;
            trailY[2] = (offset + 13) * (offset + 13) / (4 * gravity);
            trail[2][0] = baseX + MathUtil.cos(angleIndex) * (offset + 13) / 1000 + offsetX;
            trail[2][1] = trailY[2] - MathUtil.sin(angleIndex) * (offset + 13) / 1000 + offsetY;
            trailY[3] = (offset + 17) * (offset + 17) / (4 * gravity);
            trail[3][0] = baseX + MathUtil.cos(angleIndex) * (offset + 17) / 1000 + offsetX;
            trail[3][1] = trailY[3] - MathUtil.sin(angleIndex) * (offset + 17) / 1000 + offsetY;
        }

        // scroll the camera to keep the ball in view
        if (ballX - GameScene.cameraX <= 80) {
            // Example: cameraX 40 and ballX 110 leave 70, which is at most 80, so cameraX becomes
            // 35. cameraX moves 5 per tick and stays within 0..96.
            GameScene.cameraX -= 5;
            if (GameScene.cameraX <= 0) {
                GameScene.cameraX = 0;
            }
        }
        if (ballX - GameScene.cameraX >= 160) {
            GameScene.cameraX += 5;
            if (GameScene.cameraX >= 96) {
                GameScene.cameraX = 96;
            }
        }
    }

    public void computeOffsets() {
        // Solves update's position formula for the offsets that put the ball at (endX, endY) at
        // the current offset; launch calls this right after setting offset and arcHeight.
        offsetX = endX - MathUtil.cos(angleIndex) * offset / 1000;
        offsetY = endY + MathUtil.sin(angleIndex) * offset / 1000 - arcHeight;
    }

    // projects where the ball crosses the ground line at y = 305
    public void computeLanding() {
        // Works from half the current offset and gravity / 3, so gravity must be at least 3;
        // otherwise the integer divisor is 0 and an ArithmeticException is thrown.
        int halfOffset = offset / 2;
        int halfArc = halfOffset * halfOffset / (4 * (gravity / 3));
        int originX = startX - (MathUtil.cos(angleIndex) * halfOffset) / 1000;
        int arc = halfArc;
        int originY = startY + (MathUtil.sin(angleIndex) * halfOffset) / 1000;
        int reachY = arc + (originY - arc);
        // Follows a straight line from (originX, originY) on which y falls by sin/1000 and x moves
        // by cos/1000 per unit of travel, until y reaches 305. Example: sin 500, cos 866 and
        // originY 405 give dropY 100, travel 200 and landX originX + 173. A sine of 0 makes the
        // division throw.
        int dropY = reachY - 305;
        int scaledDrop = 1000 * dropY;
        int sine = MathUtil.sin(angleIndex);
        int travel = scaledDrop / sine;

        landX = MathUtil.cos(angleIndex) * travel / 1000 + originX;
        groundY = 305;
    }


    public void computeSlope() {
        // Takes the point where the current arc ends, stores it in startX and startY, and fits the
        // line through it and (endX, endY), where the arc began; update places the shadow on this
        // line.
        arcHeight = targetRange * targetRange / (4 * gravity);

        startX = baseX + MathUtil.cos(angleIndex) * targetRange / 1000 + offsetX;
        startY = arcHeight - MathUtil.sin(angleIndex) * targetRange / 1000 + offsetY;

        try {
            int rise = endY - startY;
            int run = endX - startX;
            // Truncated to an int before conversion: rise 30 over run 200 gives 1500. A run of 0
            // throws ArithmeticException, and the catch falls back to MathUtil.tan.
            slope = (double) (10000 * rise / run);
        } catch (Exception e) {
            slope = MathUtil.tan(angleIndex);
        }

        try {
            int numerator = endX * startY - startX * endY;
            int run = endX - startX;
            // The line's y at x = 0, from (x1*y2 - x2*y1) / (x1 - x2). With a run of 0 the catch
            // derives it from slope, which then holds the tan value.
            intercept = (double) (numerator / run);
        } catch (Exception e) {
            intercept = startY - slope * startX;
        }

    }

    /**
     * Gives the direction from (x, y) to (endX, endY), converted by 180/PI and truncated to whole
     * degrees. Negative results get 180 added, so a direction and its opposite give the same
     * value: -30 becomes 150.
     */
    public static int angleBetween(int x, int y, int endX, int endY) {
        Decimal angle = Decimal.atan2(new Decimal(endY - y), new Decimal(endX - x));
        angle = angle.multiplyLong(180L).divide(Decimal.PI);
        int degrees =(int) angle.toLong();
        if (degrees < 0) {
            degrees += 180;
        }
        return degrees;
    }

    /**
     * Runs update, then on a forward hit switches the effect layer's sprite to sequence 1. Only
     * sequences 0 and 2 are switched, so once the sprite is at 1 its frame is not reset on every
     * tick.
     */
    public void step() {
        this.update();
        if (TennisCanvas.instance.effectLayer.isActive()) {
            if (this.forward) {
                if (hasHit) {
                    if (TennisCanvas.instance.effectLayer.sprite.sequenceIndex == 0 || TennisCanvas.instance.effectLayer.sprite.sequenceIndex == 2) {
                        TennisCanvas.instance.effectLayer.sprite.setSequence(1);
                        TennisCanvas.instance.effectLayer.sprite.resetFrame();
                    }
                }
            }
        }

    }


    public void draw(Graphics graphics) {
        // Trails are skipped in scene states 105, 99 and 106, in AI states 105 and 106, and while
        // hitting.
        if (GameScene.state != 105 && GameScene.state != 99 && GameScene.state != 106
                && TennisCanvas.instance.aiController.state != 106 && TennisCanvas.instance.aiController.state != 105 && !hitting) {
            if (this.useAlternateFrames) {
                // After a forward hit or landing, hitFrames follow prevTrail, the ball's real last
                // four positions, rather than the parabola samples in trail.
                if ((this.hasLanded || this.hasHit) && this.forward) {
                    for (int i = 0; i < 4; i++) {
                        graphics.drawImage(hitFrames[i], prevTrail[i][0] - GameScene.cameraX, prevTrail[i][1], Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else if (TennisCanvas.instance.aiController.currentSprite.sequenceIndex != 6) {
                    for (int i = 0; i < 4; i++) {
                        graphics.drawImage(ballFrames[i], trail[i][0] - GameScene.cameraX, trail[i][1], Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            } else if ((this.hasLanded || this.hasHit) && this.forward) {
                for (int i = 0; i < 4; i++) {
                    graphics.drawImage(hitFrames[i], prevTrail[i][0] - GameScene.cameraX, prevTrail[i][1], Graphics.HCENTER | Graphics.VCENTER);
                }
            } else if (TennisCanvas.instance.aiController.currentSprite.sequenceIndex != 6) {
                if (this.useGaosuFrames) {
                    for (int i = 0; i < 4; i++) {
                        graphics.drawImage(gaosuFrames[i], trail[i][0] - GameScene.cameraX, trail[i][1], Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else {
                    // The plain trail draws only ballFrames[2] and [3], on the two nearest trail
                    // points.
                    for (int i = 0; i < 2; i++) {
                        graphics.drawImage(ballFrames[i + 2], trail[i][0] - GameScene.cameraX, trail[i][1], Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }

        }
        if (GameScene.state != 105 && GameScene.state != 99 && GameScene.state != 106
                && TennisCanvas.instance.aiController.state != 106 && TennisCanvas.instance.aiController.state != 105) {

            if (hitting) {
                // setClip limits the shadow to a 12 by 8 box around its spot; this clip stays in
                // force until the full-screen reset below.
                graphics.setClip(ballX - 3 - GameScene.cameraX, ballY + 14, 12, 8);
                graphics.drawImage(shadowImage, ballX + 14 - GameScene.cameraX, ballY + 18, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                graphics.setClip(shadowX - 6 - GameScene.cameraX, shadowY - 4, 12, 8);
                graphics.drawImage(shadowImage, shadowX - 11 - GameScene.cameraX, shadowY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        // The bounce effect plays once: it is updated and painted on each call and switched off
        // when its frame index reaches the last entry of its sequence data.
        if (this.chudiActive){
            this.chudiSprite.update();
            this.chudiSprite.paint(graphics,chudiX-GameScene.cameraX,chudiY);
            if (this.chudiSprite.frameIndex>=this.chudiSprite.sequence.data.length-1){
                this.chudiActive=false;
            }
        }

        // State 99 is not in this list, so the ball itself is still drawn in scene state 99 even
        // though its trail and shadow are not.
        if (GameScene.state == 105 || GameScene.state == 106
                || TennisCanvas.instance.aiController.state == 106 || TennisCanvas.instance.aiController.state == 105) {
            return;
        } else {
            // Restores a full-screen clip; without it, the shadow's small clip would cut the ball
            // away.
            graphics.setClip(0, 0, 240, 320);


            if (!this.forward || !this.hasHit && !this.hasLanded) {
                if (TennisCanvas.instance.aiController.currentSprite.sequenceIndex != 6) {
                    if (this.useGaosuFrames) {
                        graphics.drawImage(speedPortrait, ballX - GameScene.cameraX, ballY, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        if (hitting) {
                            if (explosionSprite.sequenceIndex == 1) {
                                // The first frame of explosion sequence 1 is drawn over a
                                // full-screen white fill.
                                if (explosionSprite.frameIndex == 0) {
                                    graphics.setClip(0, 0, TennisCanvas.screenWidth, TennisCanvas.screenHeight);
                                    graphics.setColor(0xffffff);
                                    graphics.fillRect(0, 0, TennisCanvas.screenWidth, TennisCanvas.screenHeight);
                                }
                            }
                            this.explosionSprite.update();
                            this.explosionSprite.paint(graphics, ballX - GameScene.cameraX, ballY);
                            // Outside scene 103, zhadanIndex drops one step every 9 calls and
                            // stops at 0. Example: index 2 reaches 0 after 18 calls, and only then
                            // can update start the explosion.
                            if (TennisCanvas.sceneId != 103) {
                                ++this.animTick;
                                if (this.animTick >= 9) {
                                    if (this.zhadanIndex > 0) {
                                        --this.zhadanIndex;
                                    }
                                    this.animTick = 0;
                                }
                            }

                            this.drawZhadan(graphics);
                            if (explosionSprite.sequenceIndex == 1) {
                                // When sequence 1 ends, the rally is settled here instead of in
                                // update: forward credits the player, otherwise AiOpponent. The
                                // explosion then returns to sequence 0 and hitting is cleared, so
                                // this runs only once.
                                if (explosionSprite.frameIndex >= explosionSprite.sequence.data.length - 1) {
                                    phase = 1;

                                    for (int i = 0; i < 4; i++) {
                                        for (int j = 0; j < 2; j++) {
                                            trail[i][j] = -10;
                                        }
                                    }

                                    if (this.forward) {
                                        GameScene.playerScore++;
                                        shots++;

                                        // Rage grows only if the ball had not landed, using the
                                        // same +4, or capped +10 to rageExtra, rule as update.
                                        if (!(this.hasLanded) && !this.hasLanded) {
                                            if (GameScene.rage >= 40) {
                                                GameScene.rageExtra += 10;
                                                if (GameScene.rageExtra > 40) {
                                                    GameScene.rageExtra = 40;
                                                }
                                            } else {
                                                GameScene.rage += 4;
                                            }
                                        }

                                        ballX = -10;
                                        ballY = -20;

                                        TennisCanvas.instance.aiController.currentSprite.frameIndex = 0;
                                        TennisCanvas.instance.aiController.currentSprite.setSequence(13);
                                        TennisCanvas.instance.aiController.currentSprite.loopsLeft = 0;
                                        TennisCanvas.instance.aiController.state = 105;
                                        TennisCanvas.instance.gameScene.player.setSequence(16);
                                        TennisCanvas.instance.gameScene.player.loopsLeft = 0;
                                        ballY = -40;
                                        hasLanded = false;
                                        hasHit = false;
                                        GameScene.chargeEffect = false;
                                    } else {
                                        AiOpponent.score++;
                                        shots++;

                                        if (GameScene.rage >= 40) {
                                            GameScene.rageExtra -= 8;
                                        } else {
                                            GameScene.rage -= 8;
                                        }
                                        if (GameScene.rage < 0) {
                                            GameScene.rage = 0;
                                        }
                                        TennisCanvas.instance.aiController.currentSprite.frameIndex = 0;
                                        TennisCanvas.instance.aiController.currentSprite.setSequence(7);
                                        TennisCanvas.instance.aiController.currentSprite.resetFrame();
                                        TennisCanvas.instance.aiController.currentSprite.loopsLeft = 0;
                                        TennisCanvas.instance.aiController.state = 106;
                                        ballY = -40;
                                        GameScene.chargeEffect = false;
                                    }

                                    explosionSprite.setSequence(0);
                                    explosionSprite.resetFrame();
                                    hitting = false;
                                    TennisCanvas.instance.aiController.counterShot = false;
                                }
                            }
                        } else {
                            graphics.drawImage(ballImage, ballX - GameScene.cameraX, ballY, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                }
            } else {
                // After a forward hit or landing, the ball is drawn as the fire animation instead
                // of a still image.
                this.fireSprite.update();
                this.fireSprite.paint(graphics, ballX - GameScene.cameraX, ballY);
            }

        }
    }

    public void shiftTrail() {
        // Moves each entry back one slot, drops the oldest, and stores the current ballX and ballY
        // at index 0. update calls this before moving the ball, so it records where the ball was.
        this.prevTrail[3][0] = this.prevTrail[2][0];
        this.prevTrail[3][1] = this.prevTrail[2][1];
        this.prevTrail[2][0] = this.prevTrail[1][0];
        this.prevTrail[2][1] = this.prevTrail[1][1];
        this.prevTrail[1][0] = this.prevTrail[0][0];
        this.prevTrail[1][1] = this.prevTrail[0][1];
        this.prevTrail[0][0] = this.ballX;
        this.prevTrail[0][1] = this.ballY;
    }

    private void drawZhadan(Graphics g) {
        // Drawn at a fixed screen point with anchor 0 and no camera offset; zhadanIndex picks one
        // of the ten images loaded in the constructor.
        g.drawImage(this.zhadanImages[this.zhadanIndex], 88, 158, 0);
    }
}
