/*
 * Moves and draws the ball's flight in a table-tennis game. launch sets up one arc from an origin
 * point along an angle, and each tick calls update, which advances progress by speed and places
 * the ball on a parabola. When an arc ends, phases 1 and 2 launch the next bounce from the landing
 * point. Phase 3 ends the rally and writes scores, charge values and animation states into static
 * fields of PingPongCanvas, TableTennisScreen and AiPlayer. render then draws the shadow, the
 * landing effect and the ball (or the fire animation), shifted by the player's cameraX. The
 * constructor must run first, because it loads every image and animation.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Shot
{
    Image ball;

    Image gaosu;

    public Animation fire;

    private String fireImages[] = { "/portrait/fire.png" };

    private String fireCrds[] = { "/portrait/fire.crd" };

    public Animation chudi;

    private String chudiImages[] = { "/chudi.png" };

    private String chudiCrds[] = { "/chudi.crd" };

    private boolean visible;

    private int startX;

    private int startY;

    Image ball_shadow;

    /**
     * Shadow position; update sets it from lastX and the line stored in m and b.
     */
    int x = 50;

    int y = 60;

    /**
     * Centre of the ball as drawn. It starts at -100, outside the 240×320 clip used by render.
     */
    int lastX;

    int lastY;

    /**
     * End point of the current arc (progress = range), set by computeTrajectory and read by
     * computeShadow.
     */
    public int ballX;

    public int ballY;

    public int endX;

    public int groundY;

    int originX;

    int originY;

    /**
     * progress runs from -range to range, and the apex sits at progress 0.
     */
    int range;

    int distance;

    /**
     * 1, 2 and 3 select which arc of the bounce sequence is flying; update advances it when an arc
     * ends.
     */
    public int phase;

    public int speed = 2;

    // Slope (scaled by 10000) and intercept of the shadow's line
    int m;

    int b;

    public boolean running;

    public boolean finished;

    public boolean hitFlag;

    public boolean hitting;

    public boolean missed;

    public boolean hit;

    public boolean useGaosu;

    /**
     * Signed position along the arc; it drives both lastX and the parabolic vOffset.
     */
    int progress;

    /**
     * Divisor of the parabola: with range 100 and maxHeight 50, vOffset is 10000/200 = 50 at each
     * end and 0 at the apex, so the apex is 50 px above the ends in screen y.
     */
    int maxHeight;

    /**
     * MathUtil.cos and MathUtil.sin of this value are divided by 1000 wherever they are used.
     */
    int angle;

    /**
     * Chosen by computeOffsets so that the position formula in update gives exactly (originX,
     * originY) at the launch progress.
     */
    int offsetX;

    int offsetY;

    int baseX;

    int vOffset;

    public int trail[][];

    public int trailY[];

    Image trails[] = new Image[4];

    public int prevTrail[][];

    Image fires[] = new Image[4];

    Image gaosus[] = new Image[4];

    /**
     * Incremented each time a rally ends with a point.
     */
    int generation;

    /**
     * A failure to load the animations is appended to PingPongCanvas.errorText. An image that
     * fails to load stops the rest of the image block, so later images stay null.
     */
    public Shot()
    {
        try
        {
            fire = new Animation(fireImages, fireCrds[0], null);
            chudi = new Animation(chudiImages, chudiCrds[0], null);
            PingPongCanvas.errorText += "正常通过crd";
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            PingPongCanvas.errorText += "火球" + exception.toString();
        }
        try
        {
            ball = Image.createImage("/ball.png");
            gaosu = Image.createImage("/portrait/gaosu.png");
            ball_shadow = Image.createImage("/ball_shadow.png");
            trails[0] = Image.createImage("/ball_1.png");
            trails[1] = Image.createImage("/ball_2.png");
            trails[2] = Image.createImage("/ball_3.png");
            trails[3] = Image.createImage("/ball_5.png");
            fires[0] = Image.createImage("/portrait/fire_1.png");
            fires[1] = Image.createImage("/portrait/fire_2.png");
            fires[2] = Image.createImage("/portrait/fire_3.png");
            fires[3] = Image.createImage("/portrait/fire_4.png");
            gaosus[0] = Image.createImage("/portrait/gaosu_0.png");
            gaosus[1] = Image.createImage("/portrait/gaosu_1.png");
            gaosus[2] = Image.createImage("/portrait/gaosu_2.png");
            gaosus[3] = Image.createImage("/portrait/gaosu_3.png");
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        trail = new int[4][2];
        trailY = new int[4];
        prevTrail = new int[4][2];
        lastX = -100;
        lastY = -100;
    }

    public void onEvent(int i)
    {
    }

    /**
     * Starts an arc at progress = -range. The calls below must run in this order: computeOffsets
     * needs vOffset at the current progress; computeTrajectory needs the offsets to find
     * ballX/ballY and the line m, b; computeShadow reads ballX/ballY.
     */
    public void launch(int range, int maxHeight, int angle, int originX, int originY,
                       int speed)
    {
        this.speed = speed;
        this.range = range;
        this.originX = originX;
        this.originY = originY;
        if(phase == 2)
            progress = -range;
        else
            progress = -range;
        this.maxHeight = maxHeight;
        this.angle = angle;
        // The parabola's vertical term for the starting progress, range²/(4·maxHeight); maxHeight
        // 0 makes this division throw ArithmeticException.
        vOffset = (progress * progress) / (4 * this.maxHeight);
        computeOffsets();
        computeTrajectory();
        computeShadow();
    }

    public void update()
    {
        x = lastX;
        // The shadow's y is read from the line y = (m/10000)·x + b at the previous tick's lastX.
        y = (m * lastX + b * 10000) / 10000;
        if(running)
        {
            // While running, progress climbs by speed until it reaches range, then the arc ends
            // and the ball snaps to its last position.
            if(progress < range)
                progress += speed;
            else
            {
                progress = range;
                x = lastX;
                y = lastY;
                for(int i = 0; i < 4; i++)
                {
                    trail[i][0] = lastX;
                    trail[i][1] = lastY;
                }

                // Each bounce starts the next arc from the landing point
                switch(phase)
                {
                // First landing: a three-times-longer arc starts from the landing point, and
                // visible starts the landing animation in render.
                case 1:
                    originX = lastX;
                    originY = lastY;
                    visible = true;
                    startX = lastX;
                    startY = lastY;
                    distance = 3 * range;
                    launch(distance, maxHeight, angle, originX,
                           originY, speed);
                    phase = 2;
                    break;

                // Second landing: an arc of half the length, two-thirds the height and speed/3
                // (integer division, so 6 becomes 2).
                case 2:
                    originX = lastX;
                    originY = lastY;
                    visible = true;
                    startX = lastX;
                    startY = lastY;
                    distance = range / 2;
                    speed /= 3;
                    phase = 3;
                    launch(distance, (maxHeight * 2) / 3, angle, originX,
                           originY, speed);
                    break;

                // The rally ends. While PingPongCanvas.playing is set, the player is re-armed;
                // otherwise the point is scored.
                case 3:
                    if(PingPongCanvas.playing)
                    {
                        TableTennisScreen.roundOver = false;
                        PingPongCanvas.instance.player.specialReady = true;
                        phase = 1;
                    }
                    else
                    {
                        phase = 1;
                        for(int i = 0; i < 4; i++)
                        {
                            for(int j = 0; j < 2; j++)
                                trail[i][j] = -10;

                        }

                        // When hit is set, AiPlayer scores and the player loses 8, taken from
                        // chargeMeter once chargeBuildup has reached maxCharge and from
                        // chargeBuildup otherwise, which is then clamped at 0.
                        if(hit)
                        {
                            AiPlayer.score++;
                            generation++;
                            if(PingPongCanvas.instance.player.chargeBuildup >= TableTennisScreen.maxCharge)
                                PingPongCanvas.instance.player.chargeMeter -= 8;
                            else
                                PingPongCanvas.instance.player.chargeBuildup -= 8;
                            if(PingPongCanvas.instance.player.chargeBuildup < 0)
                                PingPongCanvas.instance.player.chargeBuildup = 0;
                            AiPlayer.animation.frameIndex = 0;
                            AiPlayer.animation.setSequence(7);
                            AiPlayer.animation.resetFrame();
                            AiPlayer.animation.loopsLeft = 0;
                            AiPlayer.state = 106;
                            PingPongCanvas.instance.player.player.setSequence(0);
                            PingPongCanvas.instance.player.player.loopsLeft = 0;
                            hitting = false;
                            hitFlag = false;
                            lastY = -40;
                            TableTennisScreen.aimVisible = false;
                        }
                        else
                        {
                            TableTennisScreen.myScore++;
                            generation++;
                            // Only a miss without hitFlag adds 10 charge; chargeMeter is capped at
                            // 40.
                            if(!hitFlag)
                            {
                                if(PingPongCanvas.instance.player.chargeBuildup >= TableTennisScreen.maxCharge)
                                {
                                    PingPongCanvas.instance.player.chargeMeter += 10;
                                    if(PingPongCanvas.instance.player.chargeMeter > 40)
                                        PingPongCanvas.instance.player.chargeMeter = 40;
                                }
                                else
                                {
                                    PingPongCanvas.instance.player.chargeBuildup += 10;
                                }
                            }
                            lastX = -10;
                            lastY = -20;
                            AiPlayer.animation.frameIndex = 0;
                            AiPlayer.animation.setSequence(8);
                            AiPlayer.animation.loopsLeft = 0;
                            AiPlayer.state = 105;
                            PingPongCanvas.instance.player.player.setSequence(9);
                            PingPongCanvas.instance.player.player.loopsLeft = 0;
                            lastY = -40;
                            hitFlag = false;
                            hitting = false;
                            TableTennisScreen.aimVisible = false;
                        }
                    }
                    break;
                }
            }
        }
        else
        if(progress > range)
            progress -= speed;
        else
        {
            progress = range;
            x = lastX;
            y = lastY;
            for(int j = 0; j < 4; j++)
            {
                trail[j][0] = lastX;
                trail[j][1] = lastY;
            }

            switch(phase)
            {
            case 1:
                originX = lastX;
                originY = lastY;
                distance = 2 * range;
                System.out.println("长度" + distance);
                // Any exception from launch, such as an ArithmeticException from its integer
                // divisions, is discarded, and phase still advances to 2.
                try
                {
                    launch(distance, maxHeight, angle, originX,
                           originY, speed);
                }
                catch(Exception exception) { }
                phase = 2;
                break;

            // The third arc has the same range and half the height.
            case 2:
                originX = lastX;
                originY = lastY;
                distance = range;
                phase = 3;
                launch(distance, maxHeight / 2, angle, originX,
                       originY, speed);
                break;

            case 3:
                if(PingPongCanvas.playing)
                {
                    // During play, an uncharged player gets a fresh serve: the swing state is
                    // cleared and skipRound is set.
                    if(!PingPongCanvas.instance.player.charged)
                    {
                        TableTennisScreen.roundOver = false;
                        phase = 1;
                        for(int i = 0; i < 4; i++)
                        {
                            for(int j = 0; j < 2; j++)
                                trail[i][j] = -10;

                        }

                        PingPongCanvas.instance.player.serveReady = false;
                        PingPongCanvas.instance.player.hitPending = false;
                        PingPongCanvas.instance.player.swingTimer = 0;
                        PingPongCanvas.instance.player.player.setSequence(0);
                        PingPongCanvas.instance.player.player.resetFrame();
                        TableTennisScreen.aimVisible = false;
                        TableTennisScreen.skipRound = true;
                    }
                }
                else
                {
                    phase = 1;
                    for(int i = 0; i < 4; i++)
                    {
                        for(int j = 0; j < 2; j++)
                            trail[i][j] = -10;

                    }

                    // Scoring mirrors the running branch, but it is decided by ballManager.hit: a
                    // hit gives the point to the player with +10 charge, and otherwise AiPlayer
                    // scores and charge drops by 8.
                    if(PingPongCanvas.instance.ballManager.hit)
                    {
                        TableTennisScreen.myScore++;
                        generation++;
                        if(PingPongCanvas.instance.player.chargeBuildup >= TableTennisScreen.maxCharge)
                        {
                            PingPongCanvas.instance.player.chargeMeter += 10;
                            if(PingPongCanvas.instance.player.chargeMeter > 40)
                                PingPongCanvas.instance.player.chargeMeter = 40;
                        }
                        else
                        {
                            PingPongCanvas.instance.player.chargeBuildup += 10;
                        }
                        lastX = -10;
                        lastY = -20;
                        AiPlayer.state = 105;
                        PingPongCanvas.instance.player.player.setSequence(9);
                        PingPongCanvas.instance.player.player.loopsLeft = 0;
                        lastY = -40;
                        TableTennisScreen.aimVisible = false;
                    }
                    else
                    {
                        AiPlayer.score++;
                        generation++;
                        if(PingPongCanvas.instance.player.chargeBuildup >= TableTennisScreen.maxCharge)
                            PingPongCanvas.instance.player.chargeMeter -= 8;
                        else
                            PingPongCanvas.instance.player.chargeBuildup -= 8;
                        if(PingPongCanvas.instance.player.chargeBuildup < 0)
                            PingPongCanvas.instance.player.chargeBuildup = 0;
                        AiPlayer.animation.frameIndex = 0;
                        AiPlayer.animation.setSequence(7);
                        AiPlayer.animation.resetFrame();
                        AiPlayer.animation.loopsLeft = 0;
                        AiPlayer.state = 106;
                        PingPongCanvas.instance.player.player.setSequence(0);
                        PingPongCanvas.instance.player.player.loopsLeft = 0;
                        lastY = -40;
                        TableTennisScreen.aimVisible = false;
                    }
                }
                break;
            }
        }
        // Position is rebuilt from progress on each tick. x moves linearly; y adds vOffset, for
        // example progress 20 with maxHeight 50 gives 400/200 = 2.
        baseX = 0;
        vOffset = (progress * progress) / (4 * maxHeight);
        lastX = baseX + MathUtil.cos(angle) * progress / 1000 +
            offsetX;
        lastY = vOffset - MathUtil.sin(angle) * progress / 1000 + offsetY;
        if(running)
            ;
        // Scroll the view so the ball stays on screen
        if(lastX - PingPongCanvas.instance.player.cameraX <= 80)
        {
            PingPongCanvas.instance.player.cameraX -= 5;
            if(PingPongCanvas.instance.player.cameraX <= 0)
                PingPongCanvas.instance.player.cameraX = 0;
        }
        if(lastX - PingPongCanvas.instance.player.cameraX >= 130)
        {
            PingPongCanvas.instance.player.cameraX += 5;
            if(PingPongCanvas.instance.player.cameraX >= 60)
                PingPongCanvas.instance.player.cameraX = 60;
        }
    }

    /**
     * The inverse of the position formula in update at the current progress, so the arc passes
     * through the origin point.
     */
    public void computeOffsets()
    {
        offsetX = originX - (MathUtil.cos(angle) * progress) / 1000;
        offsetY =
            originY + (MathUtil.sin(angle) * progress) / 1000 - vOffset;
    }

    /**
     * Projects from the midpoint of the current progress to the ground line y = 305 (the two peak
     * terms cancel). The vertical gap is divided by MathUtil.sin(angle) to give a distance along
     * the angle, and endX is where that distance lands. A sine of 0, or maxHeight below 3, makes a
     * division throw ArithmeticException.
     */
    public void computeShadow()
    {
        int half = progress / 2;
        int peak = (half * half) / (4 * (maxHeight / 3));
        int shadowX = ballX - (MathUtil.cos(angle) * half) / 1000;
        int travel =
            (peak + (ballY + (MathUtil.sin(angle) * half) / 1000) - peak) -
            305;
        travel = (travel * 1000) / MathUtil.sin(angle);
        endX = shadowX + (MathUtil.cos(angle) * travel) / 1000;
        groundY = 305;
    }

    /**
     * Places the arc end at progress = range and fits a line through the origin and that end, with
     * the slope m scaled by 10000. Example: origin (0,100) and end (100,200) give m = 10000 and b
     * = 100, so update puts the shadow at y = 150 for x = 50.
     */
    public void computeTrajectory()
    {
        vOffset = (range * range) / (4 * maxHeight);
        ballX = baseX + MathUtil.cos(angle) * range / 1000 + offsetX;
        ballY = vOffset - (MathUtil.sin(angle) * range) / 1000 + offsetY;
        try
        {
            m = ((originY - ballY) * 10000) / (originX - ballX);
        }
        catch(Exception exception)
        {
            // originX == ballX makes the integer division throw ArithmeticException, so the slope
            // falls back to MathUtil.tan(angle).
            m = MathUtil.tan(angle);
        }
        try
        {
            b = (originX * ballY - ballX * originY) / (originX - ballX);
        }
        catch(Exception exception1)
        {
            b = ballY - m * ballX;
        }
    }

    /**
     * Direction in degrees from (x1, y1) to (x2, y2), folded into 0..180.
     */
    public static int computeAngle(int x1, int y1, int x2, int y2)
    {
        // atan2 of the offset is scaled by 180/pi and truncated toward zero, and negative angles
        // get 180 added. Example: (0,0) to (1,1) is about 45, and (0,0) to (1,-1) is about -45,
        // which becomes about 135.
        Decimal radians = new Decimal();
        Decimal dy = new Decimal(y2 - y1);
        Decimal dx = new Decimal(x2 - x1);
        radians = new Decimal(Decimal.atan2(dy, dx));
        Decimal degrees = new Decimal(radians.multiplyLong(180L));
        degrees = new Decimal(degrees.divide(Decimal.PI));
        int result = (int)degrees.toLong();
        if(result < 0)
            return result + 180;
        else
            return result;
    }

    public void tick()
    {
        update();
    }

    /**
     * The shadow is drawn only when neither TableTennisScreen.state nor AiPlayer.state holds one
     * of the listed codes, clipped to a 12×8 box around (x, y).
     */
    public void render(Graphics g)
    {
        if(TableTennisScreen.state != 105 && TableTennisScreen.state != 99 && TableTennisScreen.state != 106 && AiPlayer.state != 106 && AiPlayer.state != 105)
        {
        if(finished)
        {
            if((hitFlag || hitting) && running);
        } else
        if((hitFlag || hitting) && running);
        else
        {
            if(AiPlayer.animation.sequenceIndex != 6);
        }
        g.setClip(x - 6 - PingPongCanvas.instance.player.cameraX, y - 4, 12, 8);
        g.drawImage(ball_shadow, (x - 11) - PingPongCanvas.instance.player.cameraX, y, Graphics.HCENTER | Graphics.VCENTER);
        }
        // The landing effect advances once per frame and hides itself when its frame index reaches
        // the last entry of its sequence.
        if(visible)
        {
            chudi.update();
            chudi.paint(g, startX - PingPongCanvas.instance.player.cameraX, startY);
            if(chudi.frameIndex >= chudi.sequence.data.length - 1)
                visible = false;
        }
        if(TableTennisScreen.state != 105 && TableTennisScreen.state != 106 && AiPlayer.state != 106 && AiPlayer.state != 105)
        {
        // Restores the full-screen clip, which the shadow's small clip would otherwise apply to
        // the ball.
        g.setClip(0, 0, 240, 320);
        if(!running)
        {
            // While AiPlayer's animation is on sequence 6, the ball image is not drawn.
            if(AiPlayer.animation.sequenceIndex != 6)
                if(useGaosu)
                    g.drawImage(gaosu, lastX - PingPongCanvas.instance.player.cameraX, lastY, Graphics.HCENTER | Graphics.VCENTER);
                else
                    g.drawImage(ball, lastX - PingPongCanvas.instance.player.cameraX, lastY, Graphics.HCENTER | Graphics.VCENTER);
        } else
        if(hitting || hitFlag)
        {
            fire.update();
            fire.paint(g, lastX - PingPongCanvas.instance.player.cameraX, lastY);
        } else
        {
            if(AiPlayer.animation.sequenceIndex != 6)
                if(useGaosu)
                    g.drawImage(gaosu, lastX - PingPongCanvas.instance.player.cameraX, lastY, Graphics.HCENTER | Graphics.VCENTER);
                else
                    g.drawImage(ball, lastX - PingPongCanvas.instance.player.cameraX, lastY, Graphics.HCENTER | Graphics.VCENTER);
        }
        }
    }
}
