import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-frame game loop canvas; update() advances state and drawWorld() paints in depth order. Most
 * fields are shared scratch counters, so methods reusing loopIndex must not be nested inside loops
 * over it.
 */
class GameCanvas extends FullCanvas implements Runnable, SoundListener {

        public static final int POT_MAX_STACK = 255;
    
    int state = 0;
    int animTick = 0;
    int actionState = 0;
    int animTimer = 0;
    int offsetX = 0;
    int offsetY = 0;
    int mapPos = 0;
    int cameraOffset = 0;
    int loadCounter = 0;
    int command = 0;
    int viewCol = 0;
    int viewRow = 0;
    int baseY = 0;
    int baseX = 0;
    int blockTimer = 0;
    int shield = 0;
    int focusIndex = 0;
    int cursor = 0;
    int activeSlot = 0;
    int loopIndex;
    int innerIndex;
    int index;
    int eventType = 0;
    int cursorSlot = 0;
    int exp;
   
    
   public static final int STATE_GAME = 17;
    public static final int BUTTON_SIZE = 6;
public static final int CELL_SIZE = 53;
 public static final int CMD_CLOSE_SCREEN = 56785;
 public static final int CLOSE_DELAY = 15;
 public static final int STEP_FRAMES = 5;
 public static final int ACT_ITEM = 9;
 public static final int ACT_SKILL = 11;
 public static final int ACT_SPELL = 12;
 
    public int bossPixelX;
    public int bossPixelY;
    public int mobTotal;
    public int swapTemp;
    public int actionDelay;
    public int activeFoes;

   int mapWidth;
   int stage;
    Image fontImage;
    Image spriteSheet;
    

    public static byte[] configBytes = new byte[]{ 2, 74, 58, 64, 4, 0, 11, 36, (byte) 130, 49, 35, 19, 113, 00 };

    int[] moveStack;
    
    Stats[] actors;
    int[] actorFlags;
    int[] mobCooldowns;
    int[] drawOrder;
    Layout[] trackers;
    Layout[] shots;
    
    void update() {
        
        // States 20 and 15 freeze all simulation, including shield and block countdowns.
        if(state ==20 || state ==15) return;
                                           
        // Any command other than the two close-screen phases and 249 ends a walk step early,
        // rolling actionState back to its direction's rest value (2->0, 8->6, 14->12, 20->18) and
        // restarting animTick.
        if (command != 249 && command != CMD_CLOSE_SCREEN && command != 56786 ) {
            animTick = 0;
            switch (actionState - 1) {
                case 1:
                    actionState = 0;
                    break;
                case 7:
                    actionState = 6;
                    break;
                case 13:
                    actionState = 12;
                    break;
                case 19:
                    actionState = 18;
                    break;
            }
        }        
        // Shield and blockTimer count down by 100 per frame only in states 17 and 24; a negative
        // value is clamped to 0 on the next frame.
        if (state == 17 || state == 24) {        
             // Fires on each exact multiple of 1000 on the way down, e.g. a shield of 3000
             // triggers at 3000, 2000 and 1000, not at 0.
             if (shield > 0 && shield % 1000 == 0) {
                restoreStat(3, false);
            }
            if (shield > 0) {
                shield -= 100;
            } else {
                shield = 0;
            }
            if (blockTimer > 0) {
                blockTimer -= 100;
            } else {
                blockTimer = 0;
            }
        }
        // Runs before movement, so a script can still change command and state for this frame.
        processScript();
        if (state == 17) {

            // Any movement command clears the first 250 move-stack entries and marks activeSlot as
            // 255, discarding a queued path.
            if (command >= 1 && command <= 4) {

                // Only 250 entries are cleared, so moveStack needs at least 250 elements.
                fillInts(moveStack, 250, 0);
                activeSlot = 255;
                animTimer = 0;
            } else if (command >= 241 && command <= 244) {

                offsetY = 0;
                offsetX = 0;
            }
        }

        //<editor-fold defaultstate="collapsed" desc=" Player Move (system) Step 0, 1 and 3">
        try {
            // Walking takes two frames. The first frame sets the mid-step state. The second frame
            // advances to the end state and clears command, so one key press moves one tile.
            switch (command) {

                case 0:                   
                    animTick++;
                    offsetY = 0;
                    offsetX = 0;
                    break;

                case 1:                   
                    switch (actionState) {
                        case 0:
                            actionState = 1;
                            // mapPos / mapWidth is the player row, so this fires when the player
                            // is above the view. That raises event 1 through state 29 and cancels
                            // the step.
                            if (viewRow > mapPos / mapWidth) {
                                eventType = 1;
                                setState(29);
                                actionState = 0;
                            }
                            break;
                        case 1:
                            actionState++;
                            command = 0;
                            // With focusIndex 255 the camera baseline follows the step by 7
                            // pixels. The direction cases change baseX or baseY by the same
                            // amount.
                            if (focusIndex == 255) {
                                baseY -= 7;
                            }
                            break;
                    }
                    break;
                case 2:                   
                    switch (actionState) {
                        case 6:
                            actionState = 7;
                            // The view is 12 columns wide here, so reaching viewCol + 12 is the
                            // right edge.
                            if (viewCol + 12 == mapPos % mapWidth) {
                                eventType = 2;
                                setState(29);
                                actionState = 6;
                            }
                            break;
                        case 7:
                            actionState++;
                            command = 0;
                            if (focusIndex == 255) {
                                baseX += 7;
                            }
                            break;
                    }
                    break;
                case 3:                    
                    switch (actionState) {
                        case 12:
                            actionState = 13;
                            // The view is 13 rows tall, so viewRow + 13 is the bottom edge.
                            if (viewRow + 13 == mapPos / mapWidth) {
                                eventType = 3;
                                setState(29);
                                actionState = 12;
                            }
                            break;
                        case 13:
                            actionState++;
                            command = 0;
                            if (focusIndex == 255) {
                                baseY += 7;
                            }
                            break;
                    }
                    break;
                case 4:                 
                    switch (actionState) {

                        case 18:
                            actionState = 19;
                            if (viewCol > mapPos % mapWidth) {
                                eventType = 4;
                                setState(29);
                                actionState = 18;
                            }

                            break;

                        case 19:
                            actionState++;
                            command = 0;
                            if (focusIndex == 255) {
                                baseX -= 7;
                            }
                            break;
                    }
                    break;
                // 241-244 turn and strike the facing cell, while 245-248 only play sound 1. Either
                // is accepted only while resting in that direction's base state (6, 12, 18, 24).
                case 241: 
                case 245:  
                    if (actionState == 6) {
                        actionState = 0;
                        if (command == 241) {
                            // The attack pose is base + 3, e.g. 0 -> 3. hitAtCell receives the raw
                            // command so it can pick the direction.
                            actionState = 3;
                            hitAtCell(command);
                        } else if (command == 245) {
                            playSound(1);

                        }
                        command = 0;
                    }
                    break;
                case 242: 
                case 246: 
                    if (actionState == 12) {
                        actionState = 6;
                        if (command == 242) {
                            actionState = 9;
                            hitAtCell(command);
                        } else if (command == 246) {
                            playSound(1);

                        }
                        command = 0;
                    }
                    break;
                case 243: 
                case 247:  
                    if (actionState == 18) {
                        actionState = 12;
                        if (command == 243) {
                            actionState = 15;
                            hitAtCell(command);
                        } else if (command == 247) {
                            playSound(1);
                        }
                        command = 0;
                    }
                    break;
                case 244: 
                case 248:  
                    if (actionState == 24) {
                        actionState = 18;
                        if (command == 244) {
                            actionState = 21;
                            hitAtCell(command);
                        } else if (command == 248) {
                            playSound(1);
                        }
                        command = 0;
                    }
                    break;
                // Close sequence: frames 6-9 show pose 25, and frame 10 switches to 56786. Five
                // more frames then set state 28. Returning here skips all mob and shot updates
                // during the close.
                case CMD_CLOSE_SCREEN:
                    animTick++;
                    if (animTick > 5 && animTick < 10) {
                        actionState = 25;
                    } else if (animTick >= 10) {
                        command = 56786;
                        animTick = 0;
                    }
                    return;
                case 56786:
                    animTick++;
                    if (animTick > 5) {
                        animTick = 0;
                        state = 28;
                    }
                    return;
            }
        } catch (Exception ex) {
            System.out.println("boss !! process " + ex);
        }// </editor-fold>

        try {
            if (state == 17) {

                mobTotal = 0;

                // mapWidth must be nonzero: mob screen positions divide and mod by it. strength
                // holds the mob's tile index, and 15 is the tile size in pixels.
                for (loopIndex = 0; loopIndex < loadCounter; loopIndex++) {

                    if (actors[loopIndex].intellect != 0) {

                        // Screen position of the mob relative to the view
                        actors[loopIndex].resistance = (actors[loopIndex].strength % mapWidth - viewCol) * 15;
                        actors[loopIndex].luck = (actors[loopIndex].strength / mapWidth - viewRow) * 15;
                        // Culls against bossPixelX and bossPixelY, not this mob's own resistance
                        // and luck, so visibility is shared across all mobs.
                        if (bossPixelX >= -15 && bossPixelX < 176) {
                            if (bossPixelY >= -00 && bossPixelY < 208) {
                                //Mob Move Step 01
                                if (actors[loopIndex].intellect != 1) {

                                    // intellect 255 is idle. defense counts idle frames until it
                                    // exceeds actionDelay, and then the mob decides.
                                    if (actors[loopIndex].intellect == 255) {
                                        actors[loopIndex].defense++;

                                    }
                                    //Mob Move Step 02
                                    if (actors[loopIndex].defense > actionDelay && actors[loopIndex].intellect == 255) {
                                        // A mob within range 4 gets a cooldown flag. Once set, the
                                        // flag stays set until the mob leaves view, so the mob
                                        // keeps chasing.
                                        if (isWithinRange(loopIndex, 4)) {
                                            mobCooldowns[loopIndex] = 1;

                                        }
                                        //Mob Move Step 03
                                        if (mobCooldowns[loopIndex] != 0) {
                                            // Moving happens only when engageMob reports no
                                            // engagement.
                                            if (!engageMob(loopIndex)) {
                                                moveMob(loopIndex);
                                            }
                                            // Intellect 229-232 marks a facing-attack pose. Flag 2
                                            // suppresses the hit on the player.
                                            if (actors[loopIndex].intellect >= 229 && actors[loopIndex].intellect <= 232) {
                                                updateHitFlag(loopIndex, false);
                                                if (actorFlags[loopIndex] != 2) {
                                                    mobAttacks(loopIndex);
                                                }
                                            }
                                        } else {

                                            // With no target the mob resets to idle with health
                                            // 10, which is M3's base frame.
                                            actors[loopIndex].health = 10;
                                            actors[loopIndex].intellect = 255;
                                        }
                                        actors[loopIndex].defense = 0;
                                    }
                                    // Monster move frame -- Mob Move Step 5 and End step 6
                                    switch (actors[loopIndex].intellect) {
                                        case 113:  //M1
                                            if (actors[loopIndex].health == 0) {
                                                actors[loopIndex].health++;
                                                actors[loopIndex].luck -= 7;
                                            } else if (actors[loopIndex].health == 1) {
                                                actors[loopIndex].health++;
                                                actors[loopIndex].luck -= 8;
                                                actors[loopIndex].strength -= mapWidth;
                                            } else {
                                                actors[loopIndex].health = 0;
                                                actors[loopIndex].intellect = 255;
                                            }
                                            actorFlags[loopIndex] = 00;
                                            break;
                                        case 114:  //M2
                                            if (actors[loopIndex].health == 5) {
                                                actors[loopIndex].health++;
                                                actors[loopIndex].resistance += 7;
                                            } else if (actors[loopIndex].health == 6) {
                                                actors[loopIndex].health++;
                                                actors[loopIndex].resistance += 8;
                                                actors[loopIndex].strength++;
                                            } else {
                                                actors[loopIndex].health = 5;
                                                actors[loopIndex].intellect = 255;
                                            }
                                            actorFlags[loopIndex] = 0;
                                            break;
                                        case 115:  //M3
                                            if (actors[loopIndex].health == 10) {
                                                actors[loopIndex].health++;
                                                actors[loopIndex].luck += 7;
                                            } else if (actors[loopIndex].health == 11) {
                                                actors[loopIndex].health++;
                                                actors[loopIndex].luck += 8;
                                                actors[loopIndex].strength += mapWidth;
                                            } else {
                                                actors[loopIndex].health = 10;
                                                actors[loopIndex].intellect = 255;
                                            }
                                            actorFlags[loopIndex] = 0;
                                            break;
                                        case 116:  //M4
                                            if (actors[loopIndex].health == 15) {
                                                actors[loopIndex].health++;
                                                actors[loopIndex].resistance -= 7;
                                            } else if (actors[loopIndex].health == 16) {
                                                actors[loopIndex].health++;
                                                actors[loopIndex].resistance -= 8;
                                                actors[loopIndex].strength--;
                                            } else {
                                                actors[loopIndex].health = 15;
                                                actors[loopIndex].intellect = 255;
                                            }
                                            actorFlags[loopIndex] = 0;

                                            break;
                                            
                                  // Attack poses cycle base+3, base+4, then return to idle.
                                  // 233-236 share the cycle with 229-232.
                                  case 229: 
                                  case 233:              
                                            if  (actors[loopIndex].health == 3){
                                                actors[loopIndex].health = 4;
                                            } else     if (actors[loopIndex].health == 4){
                                                actors[loopIndex].health = 0;
                                                actors[loopIndex].intellect = 255;                                              
                                            } else                                                                                         
                                                actors[loopIndex].health = 3;                                             
                                        break;   
                                  case 230:
                                  case 234:     
                                            if  (actors[loopIndex].health == 8)
                                                actors[loopIndex].health = 9;                                            
                                            else   if (actors[loopIndex].health == 9){
                                                actors[loopIndex].health = 5;
                                                actors[loopIndex].intellect = 255;                                              
                                            }else
                                                actors[loopIndex].health = 8;                                          
                                        break;  
                                  case 231:
                                  case 235:                         
                                            if (actors[loopIndex].health == 13) {
                                                actors[loopIndex].health++;
                                            } else if (actors[loopIndex].health == 14) {
                                                actors[loopIndex].health = 10;                                                
                                                actors[loopIndex].intellect = 255;
                                            } else {
                                                actors[loopIndex].health = 13;                                                
                                            }                                         
                                        break;
                                        case 232:
                                        case 236:     
                                        if (actors[loopIndex].health == 18) {
                                                actors[loopIndex].health++;
                                            } else if (actors[loopIndex].health == 19) {
                                                actors[loopIndex].health = 15;                                                
                                                actors[loopIndex].intellect = 255;
                                            } else {
                                                actors[loopIndex].health = 18;                                                
                                            }                                                   
                                            break;                                       
                                    }
                                }
                                // Only in-view mobs are collected. drawOrder must hold at least
                                // loadCounter entries.
                                drawOrder[mobTotal] = loopIndex;
                                mobTotal++;
                            } else {
                                mobCooldowns[loopIndex] = 0;
                            }
                        } else {
                            mobCooldowns[loopIndex] = 0;
                        }
                    }
                }

                // Order visible mobs by screen row
                for (index = 0; index < mobTotal; index++) {
                    for (loopIndex = index; loopIndex < mobTotal; loopIndex++) {
                        for (innerIndex = index; innerIndex < mobTotal; innerIndex++) {
                            if (actors[drawOrder[loopIndex]].luck < actors[drawOrder[innerIndex]].luck) {
                                swapTemp = drawOrder[loopIndex];
                                drawOrder[loopIndex] = drawOrder[innerIndex];
                                drawOrder[innerIndex] = swapTemp;
                            }
                        }
                    }
                }
                // Within the same row, order by column
                for (index = 0; index < mobTotal; index++) {
                    for (loopIndex = index; loopIndex < mobTotal; loopIndex++) {
                        for (innerIndex = index; innerIndex < mobTotal; innerIndex++) {
                            if (actors[drawOrder[loopIndex]].luck == actors[drawOrder[innerIndex]].luck && actors[drawOrder[loopIndex]].resistance < actors[drawOrder[innerIndex]].resistance) {
                                swapTemp = drawOrder[loopIndex];
                                drawOrder[loopIndex] = drawOrder[innerIndex];
                                drawOrder[innerIndex] = swapTemp;
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {

            System.out.println(" @@@@@@@!!!!!!!!@@@@@@@@" + ex);
        }

        // <editor-fold defaultstate="collapsed" desc=" Trackers  & Shift">           
       //Start tracking mob & tracket shift 
        if (activeFoes != 0) {
            
            // Trackers are fixed at 50 slots. Each call to moveFoe is isolated so that one failure
            // does not stop the rest.
            for (loopIndex = 0; loopIndex < 50; loopIndex++) {
                if (trackers[loopIndex].enabled) {
                    try {
                        moveFoe(loopIndex, 5);
                    } catch (Exception ex) {
                        System.out.println("TrackingM 3");
                    }
                }
            }
        }
        //Get objects shot..
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            if (shots[loopIndex].enabled) {
                shotCollide(loopIndex, 10);
            }
        }
                
    }// </editor-fold>
    
   /**
    * Depth layering: mobs at or above baseY are drawn first, then markers and the player, then the
    * remaining mobs. The first loop depends on drawOrder being sorted that way.
    */
   void drawWorld(Graphics graphics) {
        if (state == 25) {
            return;
        }
        
        drawTiles(graphics);

        if (mobTotal != 0) {
          
            for (loopIndex = 0; loopIndex < mobTotal; loopIndex++) {

                if (actors[drawOrder[loopIndex]].luck <= baseY) {
                    // Intellect 1 is a timed state. gold counts frames up to 5, after which the
                    // actor becomes intellect 0 with gold 3. Intellect 0 actors are skipped in
                    // update.
                    if (actors[drawOrder[loopIndex]].intellect == 1) {
                        if (actors[drawOrder[loopIndex]].gold < 5) {
                            actors[drawOrder[loopIndex]].gold++;
                        } else {
                            actors[drawOrder[loopIndex]].intellect = 0;
                            actors[drawOrder[loopIndex]].gold = 3;
                        }
                    }
                    drawSprite(graphics, drawOrder[loopIndex]);
                    drawHitEffect(graphics, drawOrder[loopIndex]);
                    
                } else {
                    // The break leaves loopIndex at the first mob below the player, so the while
                    // loop below resumes from it.
                    break;
                   
                }

            }
         
            drawMarkers(graphics);
            drawCharacter(graphics);

            // This continues from where the depth split stopped, so it must run right after the
            // first loop without resetting loopIndex.
            while (loopIndex < mobTotal) {
                if (actors[drawOrder[loopIndex]].intellect == 1) {
                    if (actors[drawOrder[loopIndex]].gold < 5) {
                        actors[drawOrder[loopIndex]].gold++;
                    } else {
                        actors[drawOrder[loopIndex]].intellect = 0;
                        actors[drawOrder[loopIndex]].gold = 3;
                    }
                }
                drawSprite(graphics, drawOrder[loopIndex]);
                drawHitEffect(graphics, drawOrder[loopIndex]);
                 
                loopIndex++;
            }
            for (loopIndex = 0; loopIndex < 50; loopIndex++) {
                // The intellect test is always true, since one value cannot equal all four. Only
                // activeFoes and enabled filter here. actors must hold at least 50 entries.
                if (activeFoes != 0 && trackers[loopIndex].enabled && (actors[loopIndex].intellect != 3 || actors[loopIndex].intellect != 8 || actors[loopIndex].intellect != 13 || actors[loopIndex].intellect != 18)) {
                    drawSpriteEffects(graphics, loopIndex);
                   
                }             
            }
        } else {
       
            drawCharacter(graphics);
        }
        drawGainEffect(graphics);       
        drawHpBar(graphics);       
        // HUD faults are logged so that a frame still finishes with the slot counts drawn.
        try {
            drawHud(graphics);                                     
        } catch (Exception ex) {
            System.out.println("DrawStatusBar 1" + ex);
        }
        drawSlotCounts(graphics);   
    }

    /**
     * Indexes trackers by the shared loopIndex, not by actor. Callers pass loopIndex as actor, so
     * both select the same slot.
     */
    void drawSpriteEffects(Graphics graphics, int actor) {
        // The overlay depends on stage and the actor's magic value. Stages and values not listed
        // draw nothing.
        switch (stage) {
            case 1:
                switch (actors[actor].magic) {
                    case 2:
                    case 5:
                        drawClippedImage(graphics, spriteSheet, trackers[loopIndex].width + 5, trackers[loopIndex].height + 5, 438, 4, 4, 4);
                        break;
                }
                break;
            case 2:
                switch (actors[actor].magic) {
                    case 8:      
                    case 11:       
                        drawClippedImage(graphics, spriteSheet, trackers[loopIndex].width + 5, trackers[loopIndex].height + 6, 326, 0, 4, 3);
                        break;
                        
                }
                
                break;
             case 3:               
                switch (actors[actor].magic) {
                    case 14: 
                    case 17:       
                        drawClippedImage(graphics, spriteSheet, trackers[loopIndex].width + 4, trackers[loopIndex].height + 3, 261, 0, 3, 3);
                        drawClippedImage(graphics, spriteSheet, trackers[loopIndex].width + 8, trackers[loopIndex].height + 4, 265, 0, 3, 3); 
                        drawClippedImage(graphics, spriteSheet, trackers[loopIndex].width + 5, trackers[loopIndex].height + 7, 269, 0, 3, 3);
                        break;  
                   case 15:     
                    case 18: 
                      drawClippedImage(graphics, spriteSheet, trackers[loopIndex].width + 4, trackers[loopIndex].height + 4, 420, 3, 7, 6);       
                        break;
                }                
                
                break;   
        }

    }
}
