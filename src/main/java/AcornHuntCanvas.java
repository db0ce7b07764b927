/*
 * Runs a full-screen Nokia canvas game: two squirrels holding a towel are steered left and right
 * to keep a jumping squirrel bouncing, the jumper knocks hovering acorns loose for points, and
 * after the first lost life a spider appears as a hazard. GameThread ticks about every 41 ms,
 * advancing the loader, moving the squirrels and requesting a repaint, while paint does most of
 * the game logic by calling the render and movement methods into an off-screen image. gameState
 * picks the phase: 0 loader, 1 menu, 2 hand-off, 3 play, 4 game over. Key callbacks only set flags
 * that later frames act on.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *That's the core class of the game. Here you can find the implementation of the logic
 *and functionality of game canvas etc.
 */
class AcornHuntCanvas extends FullCanvas  {
    
    /**
     * Off-screen buffer that paint draws each frame into before copying it to the screen in one
     * call; it is created on the first paint.
     */
    private Image offImage;
    private Image logo;
    private Image bg, leftShadDown, leftShadUp, leftUp, leftDown;
    private Image rightShadDown, rightShadUp, rightUp, rightDown;
    private Image platform, acorn_strip, squirrel, gameover, spider, snap;
    /**
     * digitImg holds digits 0-9 indexed by value; jumpImg is indexed by currJumpImg (0 while
     * rising after a bounce, 1 while falling or resting, 2 after a spider hit); towelImg by towel
     * (1 on a towel contact frame); acorn by an acorn's type 0 or 1.
     */
    private Image[] digitImg, jumpImg, towelImg, acorn;
    
    private static String[] MenuItems;
    private Graphics  offGrfx;
    private GameThread thread;
    private boolean running;
    /**
     * gameOver only blocks the play keys; the game-over screen itself is driven by gameState 4.
     */
    private boolean gameOver = false;
    /**
     * Set when a key without a play action leaves state 3 for the menu, so the first menu entry
     * reads as resume and returns to play without resetting.
     */
    private boolean gamePaused = false;
    /**
     * Set by DOWN and consumed at the next towel contact, where towelControl zeroes both
     * velocities; it is also cleared on every frame the jumper rests on its platform.
     */
    private boolean brake = false;
    /**
     * True during the screen shake after a lost life; meanwhile the background and hovering acorns
     * are jittered and the jumper is neither drawn nor moved.
     */
    private boolean shakin = false;
    /**
     * True once FIRE launches the jumper; while false the jumper sits on its platform,
     * acornControl launches nothing and the spider does not move.
     */
    private boolean sBounce = false;
    private boolean forceTxtPdMovOut = false;

    /**
     * Milliseconds GameThread sleeps between ticks, so at most about 24 frames per second.
     */
    private int AnimPeriod = 41;
    private int selectedItem = 0;
    private int score;
    /**
     * 0 still, 1 left, 2 right; set by key presses in play and cleared by any key release.
     */
    private int moveDir = 0;
    /**
     * Left edge of the squirrel pair; the towel sits at itemBaseX+17 and the right squirrel at
     * itemBaseX+92.
     */
    private int itemBaseX = 12;
    private int itemBaseY;
    /**
     * Frame counter for renderSquirrels; its bit of value 2 flips every two frames to alternate
     * the poses.
     */
    private int tmpCounter = 0;
    private int SquirrelFriction = 0;
    /**
     * jX, jY are the jumper's top-left corner.
     */
    private int jX, jY, currJumpImg = 1;
    /**
     * shake is the jitter range of the screen shake, counting down from 8; groundX and groundY
     * offset the background outside a shake.
     */
    private int towel = 0, groundX = 0, groundY = 0, shake = 8;
    private int rndCounter = 0, lives = 3;
    /**
     * textPadState steps the tip banner through 0 set up, 1 slide in, 2 scroll text, 3 slide out,
     * 4 done; textPadY is the banner top, textX the text x and textRunTime the count of finished
     * text passes.
     */
    private int  textPadY, textPadState = 0, textX, textRunTime;
    /**
     * acorns rows hold x, y, state, type and fall speed for up to five acorns; acornsAnim rows
     * hold x, y, state and frame for up to five appearance animations. Both are allocated by
     * newGame.
     */
    private int[][] acorns;
    private int[][] acornsAnim;

    /**
     * Positive yVel moves down; moveJumper adds 2 of gravity every frame.
     */
    private int yVel = 0;
    private int xVel = 0;
    
    //spider
    private int spiderMood = 0, nextSpiderAction = 0, sFrame = 0;
    /**
     * spiderMood is the spider state: 0 hidden, 1 coming down to y -10, 2 choosing, 3 hanging, 4
     * moving across, 5 retreating, 6 dropping on its thread, 7 climbing back. sFrame counts spider
     * frames and its parity serves as a coin flip.
     */
    private int nextMoveAction, newXPos, dropHeight, sFric = 0;

    /**
     * Acorns appear with their top y below 60, and collision only runs while the jumper's top is
     * at or above this same y.
     */
    private int maxHeightForAcornAppearance = 60;
    private int sX = 60;
    private int spiderTopYOffset = 30;
    private int loaderOff = 15;
    private int menuYStart = 60;
    private int jumpSqStartX = 53, jumpSqStartY = 60;
    private int bottomSquirrelsStartPos = 6;
    /**
     * Y that the jumper's predicted bottom (jY+yVel+26) must reach to count as landing on the
     * towel.
     */
    private int towelThrowsBackJumper = 120;
    /**
     * towelControl adds upward speed only while yVel is below this.
     */
    private int howFarUp = 19;
    private int logoY = 5;

    /**
     * Hidden spider y, 30 px above the top edge.
     */
    private int sY = 0-spiderTopYOffset;
    Random rand = new Random(System.currentTimeMillis());
    private String bestScore;

    //Loader
    int gameState = 0;
    private int progress = 1;
    /**
     * Centres the 50 px wide loading bar; posY puts it at three quarters of the height less
     * loaderOff, e.g. 104+52-15 = 141 on a 208 px screen.
     */
    private int posX = getWidth() / 2 - 25;
    private int posY = getHeight() / 2 + (getHeight() / 2 / 2) - loaderOff ;
    /**
     * Used to show the instructions screen and to exit.
     */
    private AcornHunt parent = null;
    

    /**
     * Constructor of the canvas, here a lot of things take place.
     */
    public AcornHuntCanvas(AcornHunt parent) {
        this.parent = parent;
        // Initialised first because the menu strings below are read from Localization.
        Localization.init();
        // logo, bg and snap are what the loading screen in state 0 draws.
        try {
            logo = Image.createImage("/logo.png");
            bg = Image.createImage("/bg.png");
            snap = Image.createImage("/snap.png");
        } catch (IOException e) {
            System.err.println("Failed_loading_image: Logo");
        }
        // gameState is still 0 here, so the game images are always loaded; an IOException prints a
        // message and leaves the images after the failing one null.
        if (gameState == 0) {
            try {
                leftShadDown = Image.createImage("/leftShadDown.png");
                leftShadUp = Image.createImage("/leftShadUp.png");
                leftUp = Image.createImage("/leftUp.png");
                leftDown = Image.createImage("/leftDown.png");
                rightShadDown = Image.createImage("/rightShadDown.png");
                rightShadUp = Image.createImage("/rightShadUp.png");
                rightUp = Image.createImage("/rightUp.png");
                rightDown = Image.createImage("/rightDown.png");
                platform = Image.createImage("/platform.png");
                acorn_strip = Image.createImage("/acorn_strip.png");
                squirrel = Image.createImage("/squirrel.png");
                gameover = Image.createImage("/go.png");
                spider = Image.createImage("/spider.png");
                
                acorn = new Image[2];
                acorn[0] = Image.createImage("/acorn0.png");
                acorn[1] = Image.createImage("/acorn1.png");

                towelImg = new Image[2];
                towelImg[0] = Image.createImage("/towelUp.png");
                towelImg[1] = Image.createImage("/towelDown.png");
               
                jumpImg = new Image[3];
                jumpImg[0] = Image.createImage("/jumpUp.png");
                jumpImg[1] = Image.createImage("/jumpDown.png");
                jumpImg[2] = Image.createImage("/skeleton.png");

                // Score digits come from t0.png to t9.png, indexed by digit value.
                digitImg = new Image[10];
                for (int i = 0; i < 10; i++) {
                   digitImg[i] = Image.createImage("/t" + i + ".png");
                }
            } catch (IOException e) {
                System.err.println("Failed_loading_images!");
            }
        }
        // The thread starts before MenuItems and bestScore are set; the loader screen of state 0
        // reads neither.
        running = true;
        thread = new GameThread(this);
        thread.start();

        MenuItems = new String[3];
        MenuItems[0] = Localization.TXT_NEWGAME;
        MenuItems[1] = Localization.TXT_INSTRUCTIONS;
        MenuItems[2] = Localization.TXT_QUITGAME;
        // Kept as a string and refreshed when a finished game returns to the menu.
        bestScore = Scoredb.getHighScore();
        
    }

    /**
     * Game's rendering method, here's where most of the action takes place
     * thanks to this beautyful game loop.
     * @param g Canvas's graphics
     */
    public void paint(Graphics g) {
        // Built on the first paint, when the canvas size is known, and reused afterwards.
        if (offGrfx == null) {
            offImage = Image.createImage(getWidth(), getHeight());
            offGrfx = offImage.getGraphics();
        }
        switch (gameState) {
            case 0:
                offGrfx.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);

                offGrfx.setColor(0xfe, 0x96, 2);
                // Orange border, white inside, then an orange fill of progress/2 px, so progress
                // 96 fills 48 px, the inside width.
                offGrfx.fillRect(posX, posY, 50, 20);
                offGrfx.setColor(0xff, 0xff, 0xff);
                offGrfx.fillRect(posX + 1, posY + 1, 48, 18);
                offGrfx.setColor(0xfe, 0x96, 2);
                offGrfx.fillRect(posX + 2, posY + 2, progress / 2, 16);

                offGrfx.drawImage(logo, getWidth() / 2 - logo.getWidth() / 2, logoY, Graphics.TOP | Graphics.LEFT);
                offGrfx.drawImage(snap, getWidth() / 2 - snap.getWidth() / 2, (getHeight() - snap.getHeight() - 5), Graphics.TOP | Graphics.LEFT);

                break;
            case 1:
                drawBackground();
                offGrfx.drawImage(logo, getWidth() / 2 - logo.getWidth() / 2, logoY, Graphics.TOP | Graphics.LEFT);
                
                offGrfx.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
                        Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                Font font = offGrfx.getFont();
                int currentHeight = menuYStart;

                // The best score line sits at menuYStart; menu items start one text line plus 10
                // px below it.
                offGrfx.setColor(0x98, 0xc0, 0);
                offGrfx.drawString(Localization.TXT_BESTSCORE + " " + bestScore,
                        getWidth() / 2, currentHeight, Graphics.BASELINE | Graphics.HCENTER);
                currentHeight += (font.getHeight() + 10);

                for (int i = 0; i < MenuItems.length; i++) {
                    int y = currentHeight + font.getHeight() * i;
                    String menuText = MenuItems[i];
                    if (i == 0 && gamePaused) {
                        menuText = Localization.TXT_RESUME;
                    }
                    String selLeft = "";
                    String selRight = "";
                    
                    // Each item is drawn twice: in black one pixel down and right as a shadow,
                    // then in orange when selected or white otherwise.
                    offGrfx.setColor(0x00, 0x00, 0x00);
                    if (selectedItem == i) {
                        selLeft = " >> ";
                        selRight = " << ";
                    }
                    offGrfx.drawString(selLeft + menuText + selRight,
                            getWidth() / 2 + 1, y + 1, Graphics.BASELINE | Graphics.HCENTER);

                    if (selectedItem == i) {
                        offGrfx.setColor(0xfe, 0x96, 0x02);
                        selLeft = " >> ";
                        selRight = " << ";
                    } else {
                        offGrfx.setColor(0xff, 0xff, 0xff);
                    }
                    offGrfx.drawString(selLeft + menuText + selRight,
                            getWidth() / 2, y, Graphics.BASELINE | Graphics.HCENTER);

                }
                break;
            // State 2 lasts one tick; GameThread moves it to 3 on its next loop.
            case 2:
                offGrfx.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                // shake drops by one each frame and the background is drawn at a random offset of
                // 0..shake-1, so six jittered frames (shake 7 down to 2) are followed by one frame
                // that resets shake and the offsets without drawing the background.
                if (shakin) {
                    shake--;
                    if (shake > 1) {
                        offGrfx.drawImage(bg, Math.abs(rand.nextInt() % shake),
                                Math.abs(rand.nextInt() % shake), Graphics.TOP | Graphics.LEFT);
                    } else {
                        shake = 8;
                        shakin = false;
                        groundX = 0;
                        groundY = 0;
                    }
                } else {
                    offGrfx.drawImage(bg, groundX, groundY, Graphics.TOP | Graphics.LEFT);
                }

                // Drawn back to front: squirrels, appearing acorns, hovering and falling acorns,
                // then the jumper on top.
                renderSquirrels();
                renderAcornAnim();
                renderAcorn();

                // The jumper is skipped while shaking; it was already put back at its start
                // position when the life was lost.
                if (!shakin) {
                    offGrfx.drawImage(jumpImg[currJumpImg], jX, jY, Graphics.TOP | Graphics.LEFT);
                    if (sBounce) {
                        moveJumper();
                    } else {
                        // Not yet launched: the jumper stands on its platform, drawn 23 px below
                        // its top.
                        offGrfx.drawImage(platform, jX, jY + 23, Graphics.TOP | Graphics.LEFT);
                        brake = false;
                    }
                }

                renderDisplays();
                // Acorn launches need a jumper in flight, and the spider only plays once a life
                // has been lost.
                if (sBounce) {
                    acornControl();
                    if (lives < 3) {
                        spider();
                    }
                }
                // The tip banner shows only before launch; FIRE sets both sBounce and
                // forceTxtPdMovOut, so the banner passes from drawTextPad to the forced slide-out.
                if (!sBounce && lives > 0) {
                    drawTextPad();
                }
                if (forceTxtPdMovOut) {
                    forceTextPadMoveOut();
                }
                break;
            case 4:
                // The game-over image is centred over the background with score and lives still
                // shown.
                offGrfx.drawImage(bg, groundX, groundY, Graphics.TOP | Graphics.LEFT);
                renderDisplays();
                offGrfx.drawImage(gameover, getWidth() / 2 - gameover.getWidth() / 2,
                        getHeight() / 2 - gameover.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                break;
        }
        g.drawImage(offImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Draws the text pad which tipes players.
     */
    public void drawTextPad() {
        offGrfx.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        Font font = offGrfx.getFont();
        int theHeight = font.getHeight();

        // Tip chosen by remaining lives; paint does not call this at 0 lives.
        String txt1 = "-";
        if (lives == 3) {
            txt1 = Localization.TXT_TIP1;
        } else if (lives == 2) {
            txt1 = Localization.TXT_TIP2;
        } else if (lives == 1) {
            txt1 = Localization.TXT_TIP3;
        }
        int w1 = font.stringWidth(txt1);

        // State 0 draws nothing; it only places the pad two text lines above the screen and the
        // text at the right edge.
        switch (textPadState) {
            case 0:
                textPadY = 0 - theHeight * 2;
                textX = getWidth();
                textPadState = 1;
                textRunTime = 0;
                break;
            case 1:
                // Slides down 2 px per frame until its top reaches 0.
                if (textPadY < 0) {
                    textPadY += 2;
                } else {
                    textPadY = 0;
                    textPadState = 2;
                }
                offGrfx.setColor(0xF2, 0x8E, 0x00);
                offGrfx.fillRect(0, textPadY, getWidth(), theHeight * 2);
                offGrfx.setColor(0xff, 0xff, 0xff);
                offGrfx.fillRect(0, textPadY + theHeight * 2, getWidth(), 1);
                break;
            case 2:
                offGrfx.setColor(0xF2, 0x8E, 0x00);
                offGrfx.fillRect(0, textPadY, getWidth(), theHeight * 2);
                offGrfx.setColor(0xff, 0xff, 0xff);
                offGrfx.fillRect(0, textPadY + theHeight * 2, getWidth(), 1);

                // Text y is fixed at half a line, which lines up with the pad because textPadY is
                // 0 in this state.
                offGrfx.drawString(txt1, textX, theHeight / 2, Graphics.TOP | Graphics.LEFT);
                textX -= 2;
                // Once the text has fully left the left edge it restarts at the right edge; after
                // three passes (textRunTime 3) the pad slides out.
                if (textX + w1 < 0) {
                    textX = getWidth();
                    textRunTime++;
                }
                if (textRunTime > 2) {
                    textPadState = 3;
                }

                break;
            case 3:
                // Rises 3 px per frame until its bottom is above the screen, then idles in state 4
                // until forceTextPadMoveOut resets it.
                if (textPadY + theHeight * 2 > 0) {
                    textPadY -= 3;
                } else {
                    textPadState = 4;
                }
                offGrfx.setColor(0xF2, 0x8E, 0x00);
                offGrfx.fillRect(0, textPadY, getWidth(), theHeight * 2);
                offGrfx.setColor(0xff, 0xff, 0xff);
                offGrfx.fillRect(0, textPadY + theHeight * 2, getWidth(), 1);
                break;
            case 4:
                break;
        }
    }
    
    /**
     * Forcing the text pad to move out from the current position
     * and resetting the 'state machine' of the text pad.
     */
    public void forceTextPadMoveOut() {
        offGrfx.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        
        Font font = offGrfx.getFont();
        int theHeight = font.getHeight();
        boolean redraw = false;
        
        // While the pad is visible it is raised 3 px and redrawn; once hidden the state returns to
        // 0, so the next prelaunch phase builds a fresh pad with the tip for the new life count,
        // and the flag is cleared.
        if(textPadY +theHeight * 2 > 0){
            textPadY -= 3;
            redraw = true;
        }else{
            textPadState = 0;
            forceTxtPdMovOut = false;
        }
        
        if(redraw){
            offGrfx.setColor(0xF2, 0x8E, 0x00);
            offGrfx.fillRect(0, textPadY, getWidth(), theHeight * 2);
            offGrfx.setColor(0xff, 0xff, 0xff);
            offGrfx.fillRect(0, textPadY + theHeight * 2, getWidth(), 1);
        }
    }
    
    /**
     * Animation and logic control of the spider.
     */
    public void spider(){
        sFrame++;
        int deviation = 100;
        //appereance action
        if(nextSpiderAction == 0){
            // Only assigned while zero, so the random delay of 100..899 frames is drawn once;
            // later appearances wait for sFrame, reset to 0 whenever the spider leaves, to reach
            // the same value again.
            nextSpiderAction = Math.abs(rand.nextInt()%800)+100;
        }
        if(sFrame == nextSpiderAction && spiderMood == 0){
            spiderMood = 1;
            sX = Math.abs(rand.nextInt()%(getWidth()));
        }
        
        //moving up to the tree
        if(spiderMood == 1){
            if(sY < -10) sY++;
            else spiderMood = 2;
        }
        
        //decide whether to hang on the tree or move to a new X position
        if(spiderMood == 2){
            // On the hang path sFrame restarts at 1, so the hang lasts until it passes
            // nextMoveAction, 10..109 frames; the odd path picks a new x and moves on the same
            // call.
            if((sFrame&1)==0){
                spiderMood = 3;
                sFrame = 1;
                nextMoveAction = Math.abs(rand.nextInt()%100)+10;
            }else{
                spiderMood = 4;              
                newXPos = Math.abs(rand.nextInt()%getWidth());
            }
        }
        //hanging until the next move action
        if(spiderMood == 3){ 
            // After hanging, another parity check either retreats (5) or moves to a new x (4).
            if(sFrame > nextMoveAction){
                if((sFrame&1)==0){
                    spiderMood = 5;
                }else{
                    spiderMood = 4;             
                    newXPos = Math.abs(rand.nextInt()%getWidth());
                }
            }
        }
        //going back up
        if(spiderMood == 5){
            if(sY > 0-spiderTopYOffset) sY--;
            else{
                spiderMood = 0;
                sFrame = 0;
            }
        }
       
        //hurry to a new X position quickly and drop immidately or hang on the tree
        if(spiderMood == 4){
            // Arrival window is newXPos-3..newXPos; steps of 1+sFric are at most 3 px, so the
            // spider cannot skip the 4 px window from either side. Example: sX 10, target 30 gives
            // 12, then 3 px steps 15, 18, 21, 24, 27, and 27 arrives.
            if(sX == newXPos || sX+1 == newXPos || sX+2 == newXPos ||sX+3 == newXPos){
                sFric = 0;
                if((sFrame&1)==0){
                    spiderMood = 6;
                    // Drop depth is a y of 50..149.
                    dropHeight = Math.abs(rand.nextInt() %deviation)+50;
                }else{
                    spiderMood = 2;
                }
            }else{
                if(sFric < 2)sFric++;
                if(sX > newXPos){
                    sX-=1+sFric;
                }else{
                    sX+=1+sFric;
                }
            }
        }
        
        //let's drop the spider
        if(spiderMood == 6){
            // Drops 2 px per frame until below dropHeight; mood 7 then climbs 2 px per frame back
            // above -30 and hides.
            sY+=2;
            if(sY > dropHeight){
                spiderMood = 7;
            }
        }
        
        //and now we raise her back
        if(spiderMood == 7){
            sY-=2;
            if(sY < 0-spiderTopYOffset){
                spiderMood = 0;
                sFrame = 0;
            }
        }
        
        //spiders thread
        if(spiderMood > 5){
            offGrfx.setColor(0xc9,0xc9,0xc9);
            offGrfx.fillRect(sX+13,sY-200,1,200);
        }
        
        //drawing the spider
        if(spiderMood != 0 ){
            // After drawing, the hit test probes two x points 10 px inside each side of the jumper
            // and two y points, 20 px below its top and 30 px above its bottom; any x probe
            // together with any y probe strictly inside the spider box counts as a hit.
            offGrfx.drawImage(spider,sX,sY,Graphics.TOP|Graphics.LEFT);
            
            //collision with the spider
            if((    (jX+10 > sX && jX+10 < sX+spider.getWidth()) || 
                    (jX+jumpImg[0].getWidth()-10 > sX && jX+jumpImg[0].getWidth()-10 < sX+spider.getWidth())                     
                )&&(
                    (jY+20 > sY && jY+20 < sY+spider.getHeight()) || 
                    (jY+jumpImg[0].getHeight()-30 > sY && jY+jumpImg[0].getHeight()-30 < sY+spider.getHeight())
                )
            ){
                // Skeleton frame; moveJumper then drops the jumper 7 px per frame until it leaves
                // the screen and costs a life.
                currJumpImg = 2;         
            }             
        }
    }
    
    /**
     * This is the controlling method of the
     * acorn dropping 'animation'. 
     */
    public void acornControl(){
        // A new threshold of 50..349 is drawn every frame, so a launch is a per-frame chance that
        // grows with rndCounter; at rndCounter 200 it is about one half, since thresholds 50..199
        // qualify.
        rndCounter++;
        int rand_interval = Math.abs(rand.nextInt()%300);
        rand_interval+=50;

        if(rndCounter > rand_interval){
            launchAcorn();
            rndCounter = 0;
        }
    }
    
    /**
     * Places a new falling acorn form the tree.
     * There is 5 maximum acorns allowed...
     * @param posX The X position of the launched acorn.
     * @param posY The Y position of the launched acorn.
     */
    public void placeNewAcorn(int posX,int posY){
        // The first free slot wins; with all five in use the new acorn is not placed.
        for(int i=0;i<acorns.length;i++){
            if(acorns[i][2] == 0){
                acorns[i][2] = 1;
                acorns[i][0] = posX;
                acorns[i][1] = posY;
                // Type 0 or 1 picks the acorn image and is worth 10 or 20 points.
                acorns[i][3] = Math.abs(rand.nextInt()%2);
                break;
            }
        }
    }

    /**
     * Launches a new acorn, means this is the function
     * which handles the initial phase of the acorn appeareance.
     */
    public void launchAcorn(){
        // Takes the first idle animation slot; x keeps the acorn inside the width and y inside the
        // top 60 px; with all five slots busy nothing is launched.
        for(int i=0;i<acornsAnim.length;i++){
            if(acornsAnim[i][2] == 0){
                acornsAnim[i][0] = Math.abs(rand.nextInt()%(getWidth()-acorn[0].getWidth()));
                acornsAnim[i][1] = Math.abs(rand.nextInt()%(maxHeightForAcornAppearance));
                acornsAnim[i][2] = 1;
                break;
            }
        }
    }

    /**
     * Rendering all of the launched acorns.
     */
    public void renderAcornAnim(){
        // Animations only draw and advance while at least one acorn slot is free, so with five
        // acorns in play pending animations wait, unseen, on their current frame.
        boolean render = false;
        for(int i=0;i<acorns.length;i++){
            if(acorns[i][2] == 0){
                render = true;
                break;
            }
        }
        
        if(render){
            for(int i=0;i<acornsAnim.length;i++){
                if(acornsAnim[i][2] == 1){
                    if(acornsAnim[i][3] < 5){
                        // The strip holds 20x20 frames side by side; clipping to one cell and
                        // shifting the strip left by 20 times the frame number shows frame 0..4.
                        offGrfx.setClip(acornsAnim[i][0], acornsAnim[i][1], 20, 20);
                        offGrfx.drawImage(acorn_strip,acornsAnim[i][0]-(acornsAnim[i][3]*20),acornsAnim[i][1],Graphics.TOP|Graphics.LEFT);
                        offGrfx.setClip(0,0,getWidth(),getHeight());
                        acornsAnim[i][3]++;
                    }else{
                        // After frame 4 the animation slot is freed and a hovering acorn takes its
                        // place at the same spot.
                        acornsAnim[i][3] = 0;
                        acornsAnim[i][2] = 0;
                        
                        //when the animation is over let's place a new dropping acorn;
                        placeNewAcorn(acornsAnim[i][0],acornsAnim[i][1]);
                    }
                }
            }
        }
    }
    
    /**
     * Rendering all of the launched and dropping acorns.
     */
    public void renderAcorn(){
        for(int i=0;i<acorns.length;i++){
            if(acorns[i][2] == 1){
                // Hovering acorns jitter with the background during a shake.
                if(shakin){
                    offGrfx.drawImage(acorn[acorns[i][3]],acorns[i][0]+Math.abs((rand.nextInt()%shake)),
                            acorns[i][1]+Math.abs((rand.nextInt()%shake)),Graphics.TOP|Graphics.LEFT);
                }else{
                    offGrfx.drawImage(acorn[acorns[i][3]],acorns[i][0],acorns[i][1],Graphics.TOP|Graphics.LEFT);
                }
            }
            if(acorns[i][2] == 2){
                //still dropping
                if(acorns[i][1] < getHeight()){
                    // Fall speed grows by 1 each frame, so the acorn moves 2, 3, 4 ... px; from y
                    // 40 it reaches 42, 45, 49.
                    acorns[i][4]++;
                    acorns[i][1]+= 1+acorns[i][4];
                    offGrfx.drawImage(acorn[acorns[i][3]],acorns[i][0],acorns[i][1],Graphics.TOP|Graphics.LEFT);
                    
                }else{
                    // Points are added only when the acorn passes the bottom edge, and the slot is
                    // reused.
                    acorns[i][2] = 0;
                    acorns[i][4] = 0;
                    if(acorns[i][3]==0){
                        score+=10;
                    }else{
                        score+=20;
                    }
                }
            }
        }
    }

    /**
     * Moving the animal from left to right and stuff like that.
     */
    public void moveJumper(){
        
        int gravity = 2;
        int moveMult = 1;
               
        if(currJumpImg != 2){
            //now let's decide which image show, if someone is on top or no
            if(    ( jY+yVel+26) >= towelThrowsBackJumper &&
                    ( jX > itemBaseX+5 && jX < (itemBaseX+17+towelImg[0].getWidth()) ) 
                  ){
                //if the jumping square is down on the towel so...
                towelControl();
                // towelControl adds to the still downward yVel before it is negated, so what it
                // adds becomes extra upward speed; jY itself does not move on a bouncing frame.
                yVel = -yVel;
                currJumpImg = 0;
                towel = 1;
            }else{
                jY+=yVel;
                towel = 0;
            }
            // moveMult is 1, so its multiplications leave the values unchanged.
            yVel+=gravity;
            yVel*=moveMult;
             
            // The falling frame shows from the top of the arc onward.
            if(yVel >= 0)currJumpImg = 1;

            jX+=xVel;
            jX*=moveMult;
        }else{ //if we had the big collision, come down with fixed speed (rote)
            jY+=7;
        }

        //fell off the screen: a life is lost
        if(jY > getHeight()){
            // Life lost: the shake starts, the jumper and spider return to their start, and FIRE
            // is needed again. Lives start at 3, so the fourth fall makes lives -1 and ends the
            // game.
            shakin = true;
            sBounce = false;
            currJumpImg = 1;
            brake = false;
            spiderMood = 0;
            sFrame = 0;
            sY = 0-spiderTopYOffset;
            jX = jumpSqStartX;
            jY = jumpSqStartY;
            yVel = 0;
            xVel = 0;
            lives--;
            if(lives < 0){
                gameOver = true;
                gameState = 4;
            }
        }
        //acorn collision
        collision();
    }
    
    /**
     * Managing the towel throwing...
     */
    public void towelControl(){
        // b is the distance from the jumper's centre to the towel's right edge, so b above half
        // the towel width means the centre is left of the towel's middle.
        int centerX = jX + ( jumpImg[0].getWidth()/ 2 ); //calculating the jumper posX's center
        int b = (itemBaseX+17+towelImg[0].getWidth()) - centerX;
        // With a towel 40 px wide and b 30, xVel rises by (30-20)/4 = 2 and, if yVel is below 19,
        // yVel by (40-30)/10 = 1; a centre right of the middle lowers xVel instead, and in both
        // branches the added height grows as the centre nears the middle.
        if( b > ( towelImg[0].getWidth() / 2) ){
            xVel += ((b - ( towelImg[0].getWidth() / 2 ))/4 );
            if(yVel < howFarUp) yVel += ( towelImg[0].getWidth() - b)/10;
        }else{
            xVel -= ( ( towelImg[0].getWidth() / 2 ) - b )/4;
            if(yVel < howFarUp) yVel += (b/10);
        }

        // Applied after the steering above, so a braked contact leaves both velocities at zero.
        if(brake){
            yVel = 0;
            xVel = 0;
            brake = false;
        }
    }

    /**
     * The bottom-standing squirrels' (left and right) animation.
     */
    public void renderSquirrels(){
        tmpCounter++;
        // Bit value 2 of tmpCounter is set on two frames out of four, so moving squirrels switch
        // pose every two frames.
        int lesseningFlag = 2;
        boolean drewLeftShadDown = false;
        int  lY = getHeight() - leftUp.getHeight();
        // While moving, each squirrel gets a random 0 or 1 px vertical jitter.
        int lShake = 0;
        int rX = 92; //squirrels image between distance in pixels
        int rShake = 0;
        
        if(moveDir != 0){
            lShake = Math.abs(rand.nextInt()%2);
            rShake = Math.abs(rand.nextInt()%2);
        }
        
        // The right squirrel runs in the opposite phase: it shows its raised shadow exactly when
        // the left one shows its lowered one. While still, both keep the down pose and shadow.
        if(((tmpCounter & lesseningFlag) != 0) && moveDir != 0){
           offGrfx.drawImage(leftShadUp,itemBaseX,lY+10,Graphics.TOP|Graphics.LEFT);
        }else{
           offGrfx.drawImage(leftShadDown,itemBaseX,lY+10,Graphics.TOP|Graphics.LEFT);
           drewLeftShadDown = true;
        }
        
        if(drewLeftShadDown && (moveDir != 0)){
            offGrfx.drawImage(rightShadUp,itemBaseX+rX-5,lY+10,Graphics.TOP|Graphics.LEFT);
        }else{
            offGrfx.drawImage(rightShadDown,itemBaseX+rX-5,lY+10,Graphics.TOP|Graphics.LEFT);
        }
        
        // The towel is drawn before the squirrels so their bodies overlap it.
        offGrfx.drawImage(towelImg[towel],itemBaseX+17,lY+5,Graphics.TOP|Graphics.LEFT);
        offGrfx.drawImage(leftUp,itemBaseX,lY+lShake,Graphics.TOP|Graphics.LEFT);
        offGrfx.drawImage(rightUp,itemBaseX+rX,lY+rShake,Graphics.TOP|Graphics.LEFT);
        
        if(((tmpCounter & lesseningFlag) == 0) || (moveDir == 0)){
            offGrfx.drawImage(leftDown,itemBaseX,lY+lShake,Graphics.TOP|Graphics.LEFT);
        }
        
        if(!drewLeftShadDown || (moveDir == 0)){
            offGrfx.drawImage(rightDown,itemBaseX+rX,lY+rShake,Graphics.TOP|Graphics.LEFT);
        }
    }

    /**
     * Moving the bottom-standing squirrels according the moving direction.
     */
    public void moveSquirrels(){
        // 5 px per GameThread tick.
        int spd = 5;
        // With maxSquirrelFric 0 the friction increase never applies, so SquirrelFriction stays 0
        // and the speed stays 5.
        int maxSquirrelFric = 0;

        //is it staying still?!
        if(moveDir == 0){
            //nothing is happening but let me define it anyway;
        }

        //start moving left
        if(moveDir == 1 && ( itemBaseX+105) > 0){
             // Limits are checked before each step, so the pair may pass itemBaseX+105 = 0 on the
             // left or itemBaseX+10 = width on the right by up to 5 px.
             itemBaseX -= (spd+SquirrelFriction);
             if(SquirrelFriction < maxSquirrelFric && ((tmpCounter & 3) == 0)) SquirrelFriction += 1;
        }

        //start moving right
        if(moveDir == 2 && ( itemBaseX+10) < getWidth()){
             itemBaseX += (spd+SquirrelFriction);
             if(SquirrelFriction < maxSquirrelFric && ((tmpCounter & 3) == 0))SquirrelFriction += 1;
        }
    }

    /**
     * Well, the name speaks by itself I believe.
     */
    public void drawBackground(){
        // Menu backdrop: a green fill and two filled circles sized from the screen height.
        offGrfx.setColor(0x48, 112, 0x19);
        offGrfx.fillRect(0, 0, getWidth(), getHeight());

        offGrfx.setColor(57, 96, 11);
        offGrfx.fillArc(20, 20, getHeight(), getHeight(), 0, 360);

        offGrfx.setColor(91, 141, 33);
        offGrfx.fillArc(60, 60, getHeight() - 50, getHeight() - 50, 0, 360);
    }

    /**
     * The real classic collision detection stuff. :)
     */
    public void collision(){
        // Boxes overlap with 1 px of slack right of the acorn and 2 px below it; a hit turns a
        // hovering acorn into a falling one.
        if(jY <= maxHeightForAcornAppearance){
            for(int i=0;i<acorns.length;i++){
                if(acorns[i][2] == 1){
                    //collision detection
                    if( (
                            jX < (acorns[i][0]+acorn[0].getWidth()+1) && ( jX + jumpImg[0].getWidth()) > acorns[i][0]
                        ) && (
                            jY < (acorns[i][1]+acorn[0].getHeight()+2) && ( jY+jumpImg[0].getHeight() ) > acorns[i][1]
                        )
                    ) acorns[i][2] = 2;
                }
            }
        }
    }

    /**
     * Rendering the playgrounds (this is a gameplay dependent name...of course
     * which is stupid) displays like the score and the lives...
     */
    public void renderDisplays(){
        int margin = 2;
        // Digits sit 2 px above the bottom edge.
        int displaysYPos = getHeight()-digitImg[0].getHeight()-margin;
        // The score is split into digits through its decimal string.
        String s = String.valueOf(score);
        int[] scoreMap = new int[s.length()];
        for(int i=0;i<s.length();i++){
           String d = s.substring(i, i+1);
           scoreMap[i] = Integer.parseInt(d);
       }
        // Right-aligned with digits overlapping by 2 px: with 10 px digits, score 130 starts at
        // width-29 and steps 8 px.
        int movePos = getWidth()-(5+scoreMap.length*(digitImg[0].getWidth()-2));
        for(int i=0;i<scoreMap.length;i++){
            offGrfx.drawImage(digitImg[scoreMap[i]], movePos+(i*(digitImg[0].getWidth()-2)), displaysYPos, Graphics.TOP|Graphics.LEFT);
        }
        // One squirrel icon per remaining life from the left; none at 0 lives.
        for(int i=0;i<lives;i++){
            offGrfx.drawImage(squirrel,margin+i*squirrel.getWidth(),getHeight()-squirrel.getHeight()-margin,Graphics.TOP|Graphics.LEFT);
        }
    }
    
    /**
     * Starting a new game yo!
     */
    public void newGame() {
        // Resets play state; textPadState and the selected menu item stay as they were.
        spiderMood = 0;
        sFrame = 0;
        sY = 0-spiderTopYOffset;
        itemBaseX = bottomSquirrelsStartPos;
        jX = jumpSqStartX;
        jY = jumpSqStartY;
        gamePaused = false;
        brake = false;
        shakin = false;
        sBounce = false;
        gameOver = false;
        lives = 3;
        rndCounter = 0;
        score = 0;

        acorns = new int[5][5]; //falling acorns...
        for(int i=0;i<5;i++){
            acorns[i][0] = 0; //X pos
            acorns[i][1] = 0; //Y pos
            acorns[i][2] = 0; //state: 0 - object not used, 1 - the acorn is hovering, 2 - dropping state
            acorns[i][3] = 0; //type of acorn: 0 - small, 1 - bigger, tastier
            acorns[i][4] = 0; //acorn dropping caps (the dropping speed)
        }
        
        acornsAnim = new int[5][4]; //5 launching acorn animations, 4 values each
        for(int i=0;i<5;i++){
            acornsAnim[i][0] = 0; //animX pos
            acornsAnim[i][1] = 0; //animY pos
            acornsAnim[i][2] = 0; // animState: 0 - object not used, 1 - animation in progress...
            acornsAnim[i][3] = 0; // animStep: which frame is being displayed
        }
        // Queues one acorn appearance at once; renderAcornAnim plays it even before launch.
        launchAcorn();
    }
    
    /**
     * Switches to the game over state.
     */
    public void gameOVER(){
        // Same state change moveJumper makes when lives drop below zero.
        gameState = 4;
    }
    
    /**
     * Taking care of the released key from the phone's keypad (keyboard, etc.)
     * @param keyCode The keyCode of the released key
     */
    public void keyReleased(int keyCode) {
        // Any key release stops the squirrels, including keys not used for movement.
        moveDir = 0;
        SquirrelFriction = 0;
    }

    /**
     * Taking care of pressed keys of the device's keyboard, keypad, etc
     * @param keyCode The keycode of the pressed button
     */
    public void keyPressed(int keyCode) {
        // Key codes are mapped to game actions so directions and FIRE work across keypads.
        int kc = getGameAction(keyCode);
        switch (gameState) {
            case 1:
                switch (kc) {
                    case UP:
                        // UP and DOWN wrap around the three menu items.
                        selectedItem--;
                        if (selectedItem < 0) {
                            selectedItem = MenuItems.length - 1;
                        }
                        break;
                    case DOWN:
                        selectedItem++;
                        if (selectedItem > MenuItems.length - 1) {
                            selectedItem = 0;
                        }
                        break;
                    case FIRE:
                        if (selectedItem == 0) {
                            if (gamePaused) {
                                gamePaused = false;
                                gameState = 3;
                            } else {
                                newGame();
                                // State 2 is turned into 3 by the thread on its next tick.
                                gameState = 2;
                            }
                        }
                        if (selectedItem == 1) {
                            // The instructions screen receives this canvas so it can return to it.
                            parent.setDisplayable(new Instructions(
                                    Localization.TXT_INSTRUCTIONS, parent, this));
                        }
                        if (selectedItem == 2) {
                            parent.destroyApp(true);
                            parent.notifyDestroyed();
                        }
                        break;
                }
                break;
            case 3:
                    // FIRE launches and hides the tip banner, LEFT and RIGHT steer, DOWN arms the
                    // brake, UP does nothing, and any key without one of these actions pauses to
                    // the menu.
                    if (!gameOver) {
                        switch (kc) {
                            case FIRE:
                                sBounce = true;
                                forceTxtPdMovOut = true;
                                break;
                            case LEFT:
                                moveDir = 1;
                                break;
                            case RIGHT:
                                moveDir = 2;
                                break;
                            case DOWN:
                                brake = true;
                                break;
                            case UP:
                                break;
                            default:
                                gamePaused = true;
                                gameState = 1;
                                break;
                        }
                    }
                break;
            case 4:
                // Directions and FIRE are ignored here; any other key stores the score through
                // Scoredb, rereads the best score and returns to the menu.
                switch (kc) {
                    case UP:
                        break;
                    case DOWN:
                        break;
                    case LEFT:
                        break;
                    case RIGHT:
                        break;
                    case FIRE:
                        break;
                    default:
                        Scoredb.checkDataBase(score);
                        bestScore = Scoredb.getHighScore();
                        gameState = 1;
                        break;
                }
        }
    }
    
    /**
     * A simple thread extended class. This holds all of the game's execution.
     * The time dependent 'movements' and triggers the repaint each frame.
     */
    static class GameThread extends Thread {

        /**
         * Reads and changes the canvas's private fields directly.
         */
        private final AcornHuntCanvas canvas;

        GameThread(AcornHuntCanvas canvas) {
            this.canvas = canvas;
        }

        /**
         * Each loop advances the current state, requests a repaint and sleeps AnimPeriod ms; an
         * exception from sleep is ignored.
         */
        public void run() {
            while (canvas.running) {
              switch (canvas.gameState) {
                case 0:
                    // Progress rises 1 per tick, and 3 per tick past 60 once the last digit image
                    // is loaded; from 1 it reaches 63 after 60 ticks and 96 after 71, when the
                    // menu opens.
                    if (canvas.progress < 98) {
                        canvas.progress += 1;
                    }
                    if (canvas.digitImg[9] != null && canvas.progress > 60) {
                        canvas.progress += 2;
                    }
                    if (canvas.digitImg != null && canvas.progress > 95) {
                        // Requests garbage collection before leaving the loader.
                        System.gc();
                        canvas.gameState = 1;
                    }
                    break;
                case 2:
                    canvas.gameState = 3;
                    break;
                case 3:
                    // Squirrel movement runs on this thread, while the jumper, acorns and spider
                    // move inside paint.
                    canvas.moveSquirrels();
                    break;
              }

              canvas.repaint();
              try {
                  Thread.sleep(canvas.AnimPeriod);
              } catch (Exception e) {
              }
            }
        }
    }

}//main class
