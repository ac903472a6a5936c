import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable, SoundListener {

    Image mapImage;
    Image hudImage;
    Image fontImage;
    Image selectImage;
    Image logoImage;
    Image characterImage;

    int command = 0;


    // draws the visible 12x13 part of the tile map
    void drawTiles(Graphics g) {
        int Py = 0;
        int Px = 0;
        mapOffset = 0;

        // charDef counts the 15px columns that fit to the right of PANEL_WIDTH, plus one. For
        // example, width 176 gives (176-120)/15+1 = 4. A screen no wider than the panel gives 0.
        charDef = getWidth() - PANEL_WIDTH;
        if (charDef > 0) {
            charDef = charDef / 15 + 1;
        } else {
            charDef = 0;
        }
        // rand and HitChance are used here only as scratch for mapPos split into row (mapPos /
        // mapWidth) and column (mapPos % mapWidth). updateHitFlag and drawEnemyHpBar overwrite
        // them.
        rand = mapPos / mapWidth;
        HitChance = mapPos % mapWidth;

        // The view covers 13 rows by 12 columns starting at viewRow/viewCol. viewRow+12 and
        // viewCol+11 must stay inside the map, or tileIndices is indexed out of range.
        for (rowIdx = viewRow; rowIdx < viewRow + 13; rowIdx++) {
            for (colIdx = viewCol; colIdx < viewCol + 12; colIdx++) {
                tileVal = tileIndices[rowIdx * mapWidth + colIdx] + tileBase;
                int sX = (colIdx - viewCol) * 15;
                int sY = (rowIdx - viewRow) * 15;
                g.setClip(sX, sY, 15, 15);
                switch (tileVal) {
                    case 0:
                        g.drawImage(mapImage, sX - (0 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        g.drawImage(mapImage, sX - (1 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        g.drawImage(mapImage, sX - (2 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 3:
                        g.drawImage(mapImage, sX - (3 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 4:
                        g.drawImage(mapImage, sX - (4 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 5:
                        g.drawImage(mapImage, sX - (5 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 6:
                        g.drawImage(mapImage, sX - (6 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 7:
                        g.drawImage(mapImage, sX - (7 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 8:
                        g.drawImage(mapImage, sX - (8 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 9:
                        g.drawImage(mapImage, sX - (9 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 10:
                        g.drawImage(mapImage, sX - (10 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 11:
                        g.drawImage(mapImage, sX - (11 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 12:
                        g.drawImage(mapImage, sX - (12 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 13:
                        g.drawImage(mapImage, sX - (13 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 14:
                        g.drawImage(mapImage, sX - (14 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 15:
                        g.drawImage(mapImage, sX - (15 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 16:
                        g.drawImage(mapImage, sX - (16 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 17:
                        g.drawImage(mapImage, sX - (17 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 18:
                        g.drawImage(mapImage, sX - (18 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 19:
                        g.drawImage(mapImage, sX - (19 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 20:
                        g.drawImage(mapImage, sX - (20 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 21:
                        g.drawImage(mapImage, sX - (21 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 22:
                        g.drawImage(mapImage, sX - (22 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 23:
                        g.drawImage(mapImage, sX - (23 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                }
                // The clip is reset after every cell, so later drawing is not confined to the last
                // tile.
                g.setClip(0, 0, getWidth(), getHeight());
            }
        }
    }


    int HIT = 0;
    int rand = 0;
    int HitChance = 0;
    int charDef = 0;

    // rolls the outcome of an attack: for the hero into HIT, for a mob into its flag
    void updateHitFlag(int actorIndex, boolean iSyEnemy) {
        rand = randomInt(1, 100 + 1);

        if (iSyEnemy) {
            HitChance = getLuck();

            if (state == 24)
                charDef = getMonsterGold(actors[0].magic);
            else
                charDef = getActorGold(actors[actorIndex].magic);


            // Outcome 3 when the roll is at or below the table value at luck+20.
            if (rand <= readInt(gameData.statGrowth, HitChance + 20))
                HIT = 3;
            else {
                // Outcome 1 when the roll is at or below table[luck] + 75 - table[defence+10]. For
                // example, table values 30 and 20 give 30+75-20 = 85, so rolls 11..85 are outcome
                // 1 if table[luck+20] is 10.
                if (rand <= readInt(gameData.statGrowth, HitChance) + 75 -
                        readInt(gameData.statGrowth, charDef + 10)) {
                    HIT = 1;
                } else {
                    HIT = 2;
                }
            }
            // Only this branch records which actor is targeted. drawEnemyHpBar and drawHitEffect
            // read activeSlot.
            activeSlot = actorIndex;
        } else {
            // The mob branch swaps roles: the mob's value indexes the table, and the hero's luck
            // acts as the defence term. The result goes into actorFlags instead of HIT.
            if (state == 24)
                HitChance = getMonsterGold(actors[0].magic);
            else
                HitChance = getActorGold(actors[actorIndex].magic);

            if (rand <= readInt(gameData.statGrowth, HitChance + 20))
                actorFlags[actorIndex] = 3;
            else {
                if (rand <= readInt(gameData.statGrowth, HitChance) + 75 -
                        readInt(gameData.statGrowth, getLuck() + 10)) {
                    actorFlags[actorIndex] = 1;
                } else {
                    actorFlags[actorIndex] = 2;
                }
            }
            System.out.println(" HitFlagMob[iNdx] = " + actorFlags[actorIndex]);

        }
        // rand is cleared because it is shared scratch with drawTiles and drawEnemyHpBar.
        rand = 0;
    }

    /**
     * inventory holds counts in slots 0..9 and item ids in slots 10..19, paired by position. Id 0
     * means no item, so it is rejected. When priced, gold is only compared against the price, not
     * changed. dirty is set to a shop message number on each failure.
     */
    boolean addSlotItem(int ItemIndex1, boolean priced) {
        if (ItemIndex1 == 0) return false;

        if (priced)
            if (gameData.itemPrices[ItemIndex1] > gold) {
                dirty = 8;
                return false;
            }

        // An item already held is stacked into its slot first. A stack stops at 99.
        for (colIdx = 0; colIdx < 10; colIdx++) {
            itemId = inventory[10 + colIdx];
            if (itemId == ItemIndex1) {
                itemId = inventory[colIdx];
                if (itemId == 99) {
                    dirty = 19;
                    return false;
                }
                inventory[colIdx] = itemId + 1;
                inventory[10 + colIdx] = ItemIndex1;
                return true;
            }
        }
        // Otherwise the first slot with both count and id zero is taken with a count of 1. If all
        // ten are used, message 1 is shown.
        for (colIdx = 0; colIdx < 10; colIdx++) {
            if ((inventory[colIdx] == 0) && (inventory[10 + colIdx] == 0)) {
                inventory[colIdx] = 1;
                inventory[10 + colIdx] = ItemIndex1;
                return true;
            }
        }
        dirty = 1;
        return false;
    }


    /**
     * Only dirty values 1..21 show a message, taken from shopMessages[dirty]. Codes 14, 16 and 19
     * use a taller box and also print the following entry as a second line, so shopMessages must
     * have an entry at dirty+1.
     */
    void drawMessageBox(Graphics g) {
        if (dirty > 0 && dirty < 22) {
            g.setColor(0xFFFFFF);
            if ((dirty == 14) || (dirty == 16) || (dirty == 19)) {
                drawFrame(g, 5, getHeight() - 50, getWidth() - 10, 45);

                g.drawString(gameData.shopMessages[dirty], TitleX1 + 60, getHeight() - 40, Graphics.HCENTER | Graphics.TOP);
                g.drawString(gameData.shopMessages[dirty + 1], TitleX1 + 60, getHeight() - 25, Graphics.HCENTER | Graphics.TOP);
            } else {
                drawFrame(g, 10, getHeight() - 40, getWidth() - 20, 30);

                g.drawString(gameData.shopMessages[dirty], TitleX1 + 60, getHeight() - 32, Graphics.HCENTER | Graphics.TOP);
            }
            // Code 7 asks yes or no. The cursor sits at x 120 when confirmed and at 92 otherwise,
            // both offset by CurF.
            if (dirty == 7) { // yes / no
                try {
                    if (selectImage == null)
                        selectImage = Image.createImage("/villagesel.png");
                } catch (Exception e) {
                    System.out.println("villagesel img error" + e);
                }
                if (confirmed) {
                    drawClippedImage(g, selectImage,
                            120 + CurF * 1,
                            getHeight() - 32, 0, 0, 12, 14);
                } else
                    drawClippedImage(g, selectImage,
                            92 + CurF * 1,
                            getHeight() - 32, 0, 0, 12, 14);
            }
        }
    }

    //logo рисование
    void drawLogoFrame(Graphics g, int type, int bord) {
        try {
            if (logoImage == null)
                logoImage = Image.createImage("/logo.png");
        } catch (Exception e) {
            System.out.println("logo img error" + e);
        }
        int offset = 0;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 7; j++) {// заполнение
                drawClippedImage(g, logoImage, i * 69, j * 31, 130, 0, 69, 31);
            }
        }
        for (int i = 0; i < 7; i++) {
            drawClippedImage(g, logoImage, i * 28, 0, 0, 51, 28, 7);
            drawClippedImage(g, logoImage, i * 28, getHeight() - 7, 0, 51, 28, 7);
        }
        for (int i = 0; i < 8; i++) {
            drawClippedImage(g, logoImage, 0, i * 26, 187, 31, 7, 26);
            drawClippedImage(g, logoImage, getWidth() - 7, i * 26, 187, 31, 7, 26);
        }
        drawClippedImage(g, logoImage, 0, 0, 130, 31, 28, 27);
        drawClippedImage(g, logoImage, 0, getHeight() - 27, 158, 31, 28, 27);
        drawFlippedImage(g, logoImage, getWidth() - 28, 0, 130, 31, 28, 27, 199);
        drawFlippedImage(g, logoImage, getWidth() - 28, getHeight() - 27, 158, 31, 28, 27, 199);

        if (type == 0) {
            drawClippedImage(g, logoImage, 18, bord, 0, 0, 130, 50);
            drawClippedImage(g, logoImage, 19, 170, 0, 60, 137, 9);
        }
    }

    /**
     * The shadow is drawn first, 1px down and right, so the main colour lands on top. 4 | 16 is
     * Graphics.LEFT | Graphics.TOP.
     */
    void drawShadowText(Graphics g, int x, int y, int normalColor, int shadowColor, String str) {
        g.setColor(shadowColor);
        g.drawString(str, x + 1, y + 1, 4 | 16);
        g.setColor(normalColor);
        g.drawString(str, x, y, 4 | 16);
    }


    /**
     * maxHp and maxMp must be nonzero, because both bars divide by them. The red bar grows
     * leftward from x 70. For example, curHp 50 of maxHp 100 draws a 15px bar starting at x 55.
     * The blue bar grows rightward from x 106.
     */
    void drawHud(Graphics g) {
        g.setColor(0x000000);

        drawClippedImage(g, hudImage, 0, getHeight() - 28, 0, 0, 88, 28);
        drawFlippedImage(g, hudImage, 88, getHeight() - 28, 0, 0, 88, 28, 95);
        g.setColor(0xFF, 0x00, 0x00);
        g.fillRect(70 - 31 * curHp / maxHp, getHeight() - 8,
                31 * curHp / maxHp, 4);
        g.setColor(0x00, 0x00, 0xFF);
        g.fillRect(106, getHeight() - 8,
                31 * attackPower / maxMp, 4);

        // Each nonzero entry of counts lights one 6x5 indicator.
        if (counts[0] != 0)
            drawClippedImage(g, hudImage, 76, getHeight() - 14, 89, 1, 6, 5);
        if (counts[1] != 0)
            drawClippedImage(g, hudImage, 85, getHeight() - 10, 89, 7, 6, 5);
        if (counts[2] != 0)
            drawClippedImage(g, hudImage, 94, getHeight() - 14, 89, 13, 6, 5);


    }

    /**
     * ACT_INDEX picks an animation frame. Frames 6..11 are mirrored copies of the source
     * rectangles used by frames 18..23. Each frame has its own x/y offset, so sprites of different
     * widths line up on the same anchor. A value above 23 draws nothing.
     */
    void drawCharacter(Graphics g) {
        try {
            if (characterImage == null)
                characterImage = Image.createImage("/character.png");
        } catch (Exception e) {
            System.out.println("Char img error" + e);
        }

        rowIdx = 0;
        switch (ACT_INDEX) {
            case 0:
                drawClippedImage(g, characterImage, charX,
                        charY + rowIdx - 5, 152, 0, 19, 24);
                break;
            case 1:
                drawClippedImage(g, characterImage, charX,
                        charY + rowIdx - 5, 171, 0, 16, 24);
                break;
            case 2:
                drawClippedImage(g, characterImage, charX,
                        charY + rowIdx - 7, 187, 0, 17, 26);
                break;
            case 3:
                drawClippedImage(g, characterImage, charX,
                        charY + rowIdx - 7, 204, 0, 22, 24);
                break;
            case 4:
                drawClippedImage(g, characterImage, charX - 1,
                        charY + rowIdx - 6, 226, 0, 18, 25);
                break;
            case 5:
                drawClippedImage(g, characterImage, charX - 16,
                        charY + rowIdx - 4, 244, 0, 32, 23);
                break;
            case 6:
                drawFlippedImage(g, characterImage, charX - 1,
                        charY + rowIdx - 5, 0, 0, 17, 24, 0x1A2);
                break;
            case 7:
                drawFlippedImage(g, characterImage, charX - 1,
                        charY + rowIdx - 5, 17, 0, 19, 24, 0x1A2);
                break;
            case 8:
                drawFlippedImage(g, characterImage, charX - 1,
                        charY + rowIdx - 6, 36, 0, 20, 25, 0x1A2);
                break;
            case 9:
                drawFlippedImage(g, characterImage, charX + 2,
                        charY + rowIdx - 5, 56, 0, 26, 24, 0x1A2);
                break;
            case 10:
                drawFlippedImage(g, characterImage, charX + 2,
                        charY + rowIdx - 5, 82, 0, 37, 24, 0x1A2);
                break;
            case 11:
                drawFlippedImage(g, characterImage, charX + 2,
                        charY + rowIdx - 9, 119, 0, 33, 28, 0x1A2);
                break;
            case 12:
                drawClippedImage(g, characterImage, charX,
                        charY + rowIdx - 5, 276, 0, 17, 24);
                break;
            case 13:
                drawClippedImage(g, characterImage, charX,
                        charY + rowIdx - 6, 293, 0, 17, 25);
                break;
            case 14:
                drawClippedImage(g, characterImage, charX,
                        charY + rowIdx - 5, 310, 0, 16, 24);
                break;
            case 15:
                drawClippedImage(g, characterImage, charX - 3,
                        charY + rowIdx - 6, 326, 0, 18, 26);
                break;
            case 16:
                drawClippedImage(g, characterImage, charX - 2,
                        charY + rowIdx - 6, 344, 0, 17, 28);
                break;
            case 17:
                drawClippedImage(g, characterImage, charX - 2,
                        charY + rowIdx - 4, 361, 0, 33, 23);
                break;
            case 18:
                drawClippedImage(g, characterImage, charX - 1,
                        charY + rowIdx - 5, 0, 0, 17, 24);
                break;
            case 19:
                drawClippedImage(g, characterImage, charX - 3,
                        charY + rowIdx - 5, 17, 0, 19, 24);
                break;
            case 20:
                drawClippedImage(g, characterImage, charX - 4,
                        charY + rowIdx - 6, 36, 0, 20, 25);
                break;
            case 21:
                drawClippedImage(g, characterImage, charX - 11,
                        charY + rowIdx - 5, 56, 0, 26, 24);
                break;
            case 22:
                drawClippedImage(g, characterImage, charX - 20,
                        charY + rowIdx - 5, 82, 0, 37, 24);
                 break;
            case 23:
                drawClippedImage(g, characterImage, charX - 18,
                        charY + rowIdx - 9, 119, 0, 33, 28);
                 break;
                 
        }
        // The frame advances only while command is in 241..248. Nothing here wraps or resets it.
        if (command >= 241 && command <= 248) {
            ACT_INDEX++;
        }

    }//draw char

    //новый мир
    void enterChapter(int state_n, int Index, int attackPower) {
        if (state_n != 0) state = state_n;
        chapterIndex = Index;

        loadMap(chapters[chapterIndex].weapon,
                chapters[chapterIndex].armor,
                chapterIndex);

        tileBase = chapters[chapterIndex].accessory;

        setTileIndex(attackPower);
    }


    void drawMarkers(Graphics g) {
        for (int i = 0; i < 3; i++) {
            if (shots[i].enabled) {
                drawClippedImage(g, characterImage,
                        shots[i].width,
                        shots[i].height, 394, 9, 10, 10);
            }
        }
    }

    // links the nodes into a ring: each one points to its neighbours
    void linkNodes(int limit) {
        OriginNodes[0].column = limit - 1;
        OriginNodes[0].row = 1;

        for (colIdx = 1; colIdx < (limit - 1); colIdx++) {
            OriginNodes[colIdx].column = colIdx - 1;
            OriginNodes[colIdx].row = colIdx + 1;
        }
        OriginNodes[limit - 1].column = limit - 2;
        OriginNodes[limit - 1].row = 0;
    }

    // floats the gained values next to the character for a few frames
    void drawGainEffect(Graphics g) {
        if (!showGain) {
            return;
        }
        if (state == 18) {
            showGain = false;
            gainTimer = 0;
            return;
        }
        try {
            if (fontImage == null)
                fontImage = Image.createImage("/font.png");
        } catch (Exception e) {
            System.out.println("DrawGainEffect " + e);
        }
        // When the character is below the top third of the screen, the text is drawn above it and
        // rises. Otherwise it is drawn below and sinks. Digits are 5px glyphs at x = 5*digit in
        // fontImage. gainValue is shown with up to two digits and rewardValue with up to three.
        if (charY > getHeight() / 3) {
            drawClippedImage(g, fontImage, charX - 6, charY - 23 - gainTimer, 50, 0, 13, 7);
            drawClippedImage(g, fontImage, charX + 7, charY - 23 - gainTimer, 177, 0, 7, 7);
            if (gainValue >= 10) {
                drawClippedImage(g, fontImage, charX + 14, charY - 23 - gainTimer, 5 * (gainValue / 10), 0, 5, 7);
                drawClippedImage(g, fontImage, charX + 19, charY - 23 - gainTimer, 5 * (gainValue % 10), 0, 5, 7);
            } else {
                drawClippedImage(g, fontImage, charX + 14, charY - 23 - gainTimer, 5 * gainValue, 0, 5, 7);
            }
            drawClippedImage(g, fontImage, charX - 10, charY - 15 - gainTimer, 160, 0, 24, 7);
            drawClippedImage(g, fontImage, charX + 7, charY - 15 - gainTimer, 177, 0, 7, 7);
            if (rewardValue >= 100) {
                drawClippedImage(g, fontImage, charX + 14, charY - 15 - gainTimer, 5 * (rewardValue / 100), 0, 5, 7);
                drawClippedImage(g, fontImage, charX + 19, charY - 15 - gainTimer, 5 * (rewardValue % 100 / 10), 0, 5, 7);
                drawClippedImage(g, fontImage, charX + 24, charY - 15 - gainTimer, 5 * (rewardValue % 10), 0, 5, 7);
            } else if (rewardValue < 100 && rewardValue >= 10) {
                drawClippedImage(g, fontImage, charX + 14, charY - 15 - gainTimer, 5 * (rewardValue / 10), 0, 5, 7);
                drawClippedImage(g, fontImage, charX + 19, charY - 15 - gainTimer, 5 * (rewardValue % 10), 0, 5, 7);
            } else {
                drawClippedImage(g, fontImage, charX + 14, charY - 15 - gainTimer, 5 * rewardValue, 0, 5, 7);
            }
        } else {
            drawClippedImage(g, fontImage, charX - 6, charY + 38 + gainTimer, 50, 0, 13, 7);
            drawClippedImage(g, fontImage, charX + 7, charY + 38 + gainTimer, 177, 0, 7, 7);
            if (gainValue >= 10) {
                drawClippedImage(g, fontImage, charX + 14, charY + 38 + gainTimer, 5 * (gainValue / 10), 0, 5, 7);
                drawClippedImage(g, fontImage, charX + 19, charY + 38 + gainTimer, 5 * (gainValue % 10), 0, 5, 7);
            } else {
                drawClippedImage(g, fontImage, charX + 14, charY + 38 + gainTimer, 5 * gainValue, 0, 5, 7);
            }
            drawClippedImage(g, fontImage, charX - 10, charY + 30 + gainTimer, 160, 0, 24, 7);
            drawClippedImage(g, fontImage, charX + 7, charY + 30 + gainTimer, 177, 0, 7, 7);
            if (rewardValue >= 100) {
                drawClippedImage(g, fontImage, charX + 14, charY + 30 + gainTimer, 5 * (rewardValue / 100), 0, 5, 7);
                drawClippedImage(g, fontImage, charX + 19, charY + 30 + gainTimer, 5 * (rewardValue % 100 / 10), 0, 5, 7);
                drawClippedImage(g, fontImage, charX + 24, charY + 30 + gainTimer, 5 * (rewardValue % 10), 0, 5, 7);
            } else if (rewardValue < 100 && rewardValue >= 10) {
                drawClippedImage(g, fontImage, charX + 14, charY + 30 + gainTimer, 5 * (rewardValue / 10), 0, 5, 7);
                drawClippedImage(g, fontImage, charX + 19, charY + 30 + gainTimer, 5 * (rewardValue % 10), 0, 5, 7);
            } else {
                drawClippedImage(g, fontImage, charX + 14, charY + 30 + gainTimer, 5 * rewardValue, 0, 5, 7);
            }
        }
        gainTimer++;
        if (gainTimer > 15) {
            showGain = false;
            gainTimer = 0;
        }
    }

    /**
     * activeSlot 255 means no target. In state 24 the bar follows actors[0] and is hidden when its
     * status is 0.
     */
    void drawEnemyHpBar(Graphics g) {
        if (activeSlot == 255) {
            return;
        }
        if (state == 24) {
            HitChance = actors[0].hp;
            rand = getMonsterMaxHp(actors[0].magic);
            if (actors[0].status == 0) {
                return;
            }
        } else {
            HitChance = actors[activeSlot].hp;
            rand = getActorMaxHp(actors[activeSlot].magic);
        }
        g.setColor(0);
        g.drawRect(TitleX1 + 29, TitleY1 + 2, 61, 4);
        g.setColor(255, 0, 0);
        // The bar is 60px wide and right-aligned at TitleX1+90. For example, hp 30 of max 120
        // draws 15px starting at TitleX1+75. The max HP value must be nonzero.
        if (HitChance > 0) {
            g.fillRect(TitleX1 + 90 - 60 * HitChance / rand, TitleY1 + 3, 60 * HitChance / rand, 3);
        }
    }

    // draws the two equipped items and how many of each are in the inventory
    void drawEquippedItems(Graphics g) {
        try {
            if (fontImage == null)
                fontImage = Image.createImage("/font.png");
        } catch (Exception e) {
            // ignored
        }
        for (rowIdx = 0; rowIdx < 2; rowIdx++) {
            slotItem = readSlot(equipSlots, 3 + rowIdx);
            if (slotItem != 0) {
                drawItemIcon(g, 15 + rowIdx * 132, getHeight() - 21, slotItem);
                for (colIdx = 0; colIdx < 10; colIdx++) {
                    itemId = inventory[10 + colIdx];
                    if (itemId == slotItem) {
                        itemId = inventory[colIdx];
                        if (itemId >= 10) {
                            drawClippedImage(g, fontImage, 3 + rowIdx * 160, getHeight() - 9, itemId / 10 * 5, 0, 5, 7);
                            drawClippedImage(g, fontImage, 8 + rowIdx * 160, getHeight() - 9, itemId % 10 * 5, 0, 5, 7);
                            break;
                        }
                        if (rowIdx == 0) {
                            drawClippedImage(g, fontImage, 3, getHeight() - 9, itemId * 5, 0, 5, 7);
                            break;
                        }
                        drawClippedImage(g, fontImage, 168, getHeight() - 9, itemId * 5, 0, 5, 7);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The label is drawn only for the targeted actor, during commands 241..244, on the strike
     * frames 3, 9, 16 and 21. HIT 1 starts an effect with no label.
     */
    void drawHitEffect(Graphics g, int index) {
        if (activeSlot == 255) {
            return;
        }
        try {
            if (fontImage == null)
                fontImage = Image.createImage("/font.png");
        } catch (Exception e) {
            System.out.println("Effect Image " + e);
        }
        if (index == activeSlot && command >= 241 && command <= 244
                && (ACT_INDEX == 3 || ACT_INDEX == 9 || ACT_INDEX == 16 || ACT_INDEX == 21)) {
            switch (HIT) {
                case 1:
                    startEffect(6);
                    break;
                case 2:
                    drawClippedImage(g, fontImage, actors[index].posX, actors[index].posY - 15 - 5, 191, 0, 23, 12);
                    startEffect(3);
                    break;
                case 3:
                    drawClippedImage(g, fontImage, actors[index].posX, actors[index].posY - 15 - 5, 214, 0, 37, 12);
                    startEffect(6);
                    break;
                default:
                    break;
            }
        }
    }

    Position[] OriginNodes;
    byte[] equipSlots;
    int[] inventory;
    Layout[] shots;
    int CurF = 0;
    int TitleX1 = 0;
    int TitleY1 = 0;
    int[] counts = new int[3];

    int chapterIndex;
    int tileBase;
    int gold;
    int attackPower;
    int curHp;
    int maxHp;
    int maxMp;
    int state = 0;
    int dirty = 0;
    int mapPos = 0;
    int viewRow = 0;
    int viewCol = 0;
    int mapWidth;
    byte[] tileIndices;
    int tileVal = 0;
    int ACT_INDEX = 0;
    Equipment[] chapters;
    GameData gameData;

    int itemId = 0;
    int slotItem = 0;
    boolean confirmed = false;

    int charX = 0;
    int charY = 0;

    int y = 0;
    int i = 0;
    int rowIdx;
    int colIdx;
    int mapOffset;
    int extraCount;

    boolean showGain = false;
    int gainTimer = 0;
    int gainValue = 0;
    int rewardValue = 0;

    int[] actorFlags;
    Stats[] actors;
    public int mobTotal;
    int activeSlot = 0;

    public static final int PANEL_WIDTH = 120;
    public static final int CELL_SIZE = 53;
    public static final int CMD_CLOSE_SCREEN = 0xDDD1;
    public static final int FLAG_ACTIVE = 1;
    public static final int MODE_PLAY = 2;
    public static final int ACT_BASH = 5;
    public static final int DIR_CHAR = 11;
    public static final int ACT_GUARD = 12;

    public static byte[] configBytes = {2, 74, 58, 64, 4, 0, 11, 36, -126, 49, 35, 19, 113, 0};
}
