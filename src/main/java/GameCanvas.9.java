import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable, SoundListener {

    public static final int KEY_DOWN = 18;

    public static final int MAX_LEVEL = 27;
    public static final int BUTTON_SIZE = 6;
    String infoText;

    GameData gameData;

    int counts[] = new int[3];

    int offsetX2 = 0;
    int offsetY2 = 0;

    int state = 0;
    int selection = 0;
    int animTimer = 0;

    // 角色地图数据
    int viewCol = 0;
    int viewRow = 0;

    // ====战斗参数============
    int clickCount = 0;
    int deltaY = 0;
    int frameIndex = 0;
    int itemId = 0;
    int currentHp = 0;
    int centerY = 0;
    int baseY = 0;
    int baseX = 0;
    int cursor = 0;
    int centerX2 = 0;
    int centerY3 = 0;
    int choice = 0;
    int actionTimer = 0;
    int loopIndex;
    int innerIndex;
    int pendingAction;

    boolean defeated = false;
    int cursorSlot = 0;
    // **FONT SETTINGS**
    private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_SMALL);
    private static final Font endFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    int loadStep = 0;
    int delay2;
    // 用于商店
    byte equipSlots[];
    int[] inventory;
    int level;
    int curHp;
    int attackPower;
    int maxHp;
    int maxMp;
    int attack;
    int defense;
    int agility3;
    int agility2;
    int agility;
    int exp;

    public static final int CELL_SIZE=53;
    Stats actors[];
    int actorFlags[];
    Layout trackers[];

    public int bossPixelX;
    public int bossPixelY;
    public int actionDelay;

    int gold2;

    // 地图参数
    int mapWidth;

    public static final int ACT_MOVE = 6;
    public static final int ACT_ATTACK = 7;
    public static final int ACT_ITEM = 9;
    public static final int ACT_GUARD = 12;

    // 战斗
    int blinkPhase;

    // 动画
    Image characterImage;
    Image statusImage;
    Image fontImage;
    Image spriteSheet;
    Image effectImage;
    Image itemImage;

    public static byte[] configBytes = new byte[]{
	    	0x2,
	    	0x4a,
	    	0x3a,
    		0x40,
    		0x04,
    		0x00,
    		0x0b,
			0x24,
			-126,
			0x31,
			0x23,
			0x13,
			0x71,
			0
    };

    void drawGameOver(Graphics graphics)
    {
	graphics.setFont(endFont);
	// The text drops 5 pixels per frame and is clamped 12 pixels above centerY3, so it settles
	// instead of leaving the screen.
	if(centerY >= centerY3 - 12)
	    {
		centerY = centerY3 - 12;
	    }
	graphics.setColor(0xffffff);
	final int offset2 = Graphics.TOP | Graphics.HCENTER;
	graphics.drawString("游戏结束", centerX2, centerY, offset2);
	centerY += 5;

    }
    int gold;
    // 商店面板
    void drawShopPanel(Graphics graphics, int deltaMenu) {

	try {
	    if (statusImage == null) {
		statusImage = Image.createImage("/status.png");
	    }
	} catch (Exception e) {
	    System.out.println("Step_Shop " + e);
	}

	graphics.setColor(192, 128, 0);
	graphics.drawRect(offsetX2 + 2, offsetY2 + 3, 118, 44);
	graphics.drawRect(offsetX2 + 3, offsetY2 + 4, 116, 42);
	graphics.drawRect(offsetX2 + 66, offsetY2 + 46, 54, 17);
	graphics.drawRect(offsetX2 + 67, offsetY2 + 47, 52, 15);
	graphics.drawRect(offsetX2 + 2, offsetY2 + 62, 118, 48);
	graphics.drawRect(offsetX2 + 3, offsetY2 + 63, 116, 46);
	// clickCount first serves as the x origin of the item grid, 34 pixels right of the panel. It
	// is reused for the selected item id further down.
	clickCount = (offsetX2 + 0) + 34;
	drawClippedImage(graphics, statusImage, offsetX2, offsetY2 + 3, 0, 11, 31, 48);

	switch (deltaMenu) {
	    case 0:
	    case 1:
	    case 2:
		drawClippedImage(graphics, statusImage, offsetX2 + 9, offsetY2 + 20, 82, 25, 17, 17);
		break;

	    case 3:
	    case 4:
	    case 5:
		drawClippedImage(graphics, statusImage, offsetX2 + 9, offsetY2 + 20, 82, 42, 17, 17);
		break;

	    default:
		break;
	}

	// The grid has two rows of five 17-pixel cells, at y+10 and y+30. In buy mode (choice 1) cells
	// come from the shop's skillTable row. In sell/equip mode inventory[0..9] holds counts and
	// inventory[10..19] the item ids of the same slots.
	for (loopIndex = 0; loopIndex < 5; loopIndex++) {
	    if (choice == 1) {
		itemId = gameData.skillTable[deltaMenu][loopIndex];
		if (itemId > 0) {
		    drawItemIcon(graphics,
			    clickCount + loopIndex * 17,
			    offsetY2 + 10,
			    itemId);
		}
	    } else if (choice == 2 || choice == 3) { // 出售或装备
		if (inventory[loopIndex] != 0) { // 如果已拥有道具
		    drawItemIcon(graphics,
			    clickCount + loopIndex * 17,
			    offsetY2 + 10,
			    inventory[10 + loopIndex]);
		}
	    }
	}
	for (loopIndex = 5; loopIndex < 10; loopIndex++) {
	    if (choice == 1) {
		itemId = gameData.skillTable[deltaMenu][loopIndex];
		if (itemId > 0) {
		    drawItemIcon(graphics,
			    clickCount + (loopIndex - 5) * 17,
			    offsetY2 + 30,
			    itemId);
		}
	    } else if (choice == 2 || choice == 3) { // 出售或装备
		if (inventory[loopIndex] != 0) { // 如果已拥有道具
		    drawItemIcon(graphics,
			    clickCount + (loopIndex - 5) * 17,
			    offsetY2 + 30,
			    inventory[10 + loopIndex]);
		}
	    }
	}

	// 显示持有的钱
	drawClippedImage(graphics, statusImage, offsetX2 + 70, offsetY2 + 49, 63, 44, 10, 11);
	graphics.setColor(0xffffff);
	graphics.drawString("" + gold + "G", offsetX2 + 118, offsetY2 + 49, 24);
	// 物品栏光标框
	graphics.setColor(0xc0c0c0);
	// The vertical term centres a 106-pixel layout on screen. Example: height 208 gives (208 -
	// 106) / 2 = 51.
	graphics.drawRect(clickCount + currentHp * 17 - 1, 10 + centerY * 20 - 1 + ((int)getHeight() - 106) / 2, 16, 16);

	// 取得当前物品编号，打印物品名称
	if (choice == 1) {
	    clickCount = gameData.skillTable[deltaMenu][cursorSlot];
	} else {

	    // In sell and equip mode the selected id comes from the id half of inventory, index 10 +
	    // slot.
	    clickCount = (int) inventory[10 + cursorSlot];
	}

	graphics.drawString("" + gameData.itemNames[clickCount],
		offsetX2 + 12, 68 + ((int)getHeight() - 106) / 2, Graphics.TOP | Graphics.LEFT);

	// 显示持有数 - 仅购买时（选择1）
	if (choice == 1) {
	    // When buying, the owned count is found by matching the shop item's id against every
	    // inventory id slot; unowned items show no count.
	    for (loopIndex = 0; loopIndex < 10; loopIndex++) {
		if (clickCount == inventory[10 + loopIndex]) {
		    if (inventory[loopIndex] != 0) {
			graphics.drawString("x" + inventory[loopIndex],
				offsetX2 + 120 - 5, offsetY2 + 68, Graphics.TOP | Graphics.RIGHT);
		    }
		}
	    }
	}
	// 对于出售和装备模式，仅显示当前项目的数量
	if (choice == 2 || choice == 3) {
	    graphics.drawString("x" + inventory[cursorSlot],
		    offsetX2 + 120 - 5, offsetY2 + 68, Graphics.TOP | Graphics.RIGHT);
	}

	// 打印价格
	infoText = "" + gameData.itemPrices[clickCount];

	if (choice == 2) {
	    // Integer division rounds down, so a price of 15 sells for 7.
	    delay2 = gameData.itemPrices[clickCount] / 2;	// 出售价为一半
	    infoText = "" + delay2;
	}

	graphics.drawString(infoText, offsetX2 + 120 - 5, 146, Graphics.TOP | Graphics.RIGHT);

	// 显示效果
	if (getSkillCost(clickCount) == 1) {
	    graphics.drawString(getSkillCount(clickCount) + "级" + "以上",
		    offsetX2 + 10, 133, Graphics.TOP | Graphics.LEFT);
	    graphics.drawString("攻击+" + getSkillPower(clickCount)
		    + " 智力+" + getSkillRange(clickCount),
		    offsetX2 + 10, 146, Graphics.TOP | Graphics.LEFT);
	} else if (getSkillCost(clickCount) == 2) {
	    graphics.drawString(getSkillCount(clickCount) + "级" + "以上", offsetX2 + 10, 133, Graphics.TOP | Graphics.LEFT);
	    graphics.drawString("防御+" + getSkillPower(clickCount)
		    + " 魔免+" + getSkillRange(clickCount),
		    offsetX2 + 10, 146, Graphics.TOP | Graphics.LEFT);
	} else {
	    if (clickCount != 0) {
		deltaY = getSkillRange(clickCount);

		// 设置增加项目
		if (deltaY == 24 || deltaY == 25 || deltaY == 28 || deltaY == 29) {
		    infoText = "" + getSkillDuration(clickCount) + "%";
		} else if (deltaY == 26 || deltaY == 27) {
		    infoText = "" + getSkillDuration(clickCount) + "Sec";
		} else if (deltaY == 30) {
		    infoText = "";
		} else {
		    infoText = "" + getSkillDuration(clickCount);
		}

		// Effect codes start at 20, so subtracting 20 maps codes 20..30 onto bonusLabels indices
		// 0..10.
		deltaY -= 20;

		graphics.drawString(gameData.bonusLabels[deltaY], offsetX2 + 10, 133, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(infoText, offsetX2 + 120 - 5, 133, Graphics.TOP | Graphics.RIGHT);

	    }
	}

	// 标出已装备的物品
	if (choice == 3) {
	    clickCount = (offsetX2 + 0) + 34;
	    graphics.setColor(0xff0000);
	    for (loopIndex = 0; loopIndex < 5; loopIndex++) {
		itemId = equipSlots[loopIndex];
		if (itemId == 0) {
		    continue;
		}
		// Each equipped id is looked up in the inventory id slots. The E goes at that cell's
		// column (index % 5) and row (index / 5), and the break marks only the first matching
		// cell.
		for (innerIndex = 0; innerIndex < 10; innerIndex++) {
		    frameIndex = inventory[10 + innerIndex];
		    if (frameIndex == itemId) {
			graphics.drawString("E",
				clickCount + ((int) (innerIndex % 5)) * 17 + 16,
				offsetY2 + 10 + ((int) (innerIndex / 5)) * 20 + 8,
				Graphics.TOP | Graphics.RIGHT);
			break; // 只显示一个E
		    }
		}
	    }

	}

	graphics.setColor(0xffffff);
	// State 21 overlays a three-choice submenu on the shop panel.
	if (state == 21) {
	    drawFrame(graphics, (offsetX2 + 0) + 33, offsetY2 + 24, 58, 57);
	    graphics.drawString("1.  " + gameData.townMenuLabels[5],
		    (offsetX2 + 0) + 33 + 10,
		    offsetY2 + 24 + 10,
		    Graphics.TOP | Graphics.LEFT);

	    graphics.drawString("2.  " + gameData.townMenuLabels[6],
		    (offsetX2 + 0) + 33 + 10,
		    offsetY2 + 24 + 24,
		    Graphics.TOP | Graphics.LEFT);

	    graphics.drawString("3.  " + gameData.townMenuLabels[3],
		    (offsetX2 + 0) + 33 + 10,
		    offsetY2 + 24 + 38,
		    Graphics.TOP | Graphics.LEFT);
	}
    }

    // --------------------------------------------------------------------------------------
    // 在物品栏中显示道具图标
    // --------------------------------------------------------------------------------------
    void drawItemIcon(Graphics graphics, int x, int y, int index) {

	try {
	    if (itemImage == null) {
		itemImage = Image.createImage("/item.png");
	    }
	} catch (Exception e) {
	}

	// Item ids are 1-based indices into a strip of 15x15 icons, so id 3 is cut from x = 30.
	drawClippedImage(graphics, itemImage, x, y, (index - 1) * 15, 0, 15, 15);

    }
    // 显示角色状态的主画面-----------------------------------------------

    void drawStatusScreen(Graphics graphics) {

        try {
            if (statusImage == null) {
                statusImage = Image.createImage("/status.png");
            }
            if (characterImage == null) {
                characterImage = Image.createImage("/character.png");
            }
        } catch (Exception e) {
            System.out.println("Status Image " + e);
        }

        drawClippedImage(graphics, statusImage, offsetX2 + 10, 20, 0, 0, 99, 11);
        graphics.setFont(smallFont);
        drawFrame(graphics, 47, 40, 80, 160);

        drawClippedImage(graphics, statusImage, 12, 40, 0, 11, 31, 48);
        drawClippedImage(graphics, characterImage, 18, 54, 326, 0, 18, 26);

	// 累计到当前级别所需的经验
	currentHp = 0;
        // The requirement for the next level is the sum of thresholds 0 through level. Example:
        // level 2 adds three entries.
        for (loopIndex = 0; loopIndex < level + 1; loopIndex++) {
            currentHp += readInt(gameData.expThresholds, loopIndex);
        }

        graphics.setColor(0xffffff);
        graphics.drawString("级别 " + level, 58, 48, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("经验 ", 58, 61, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("" + exp + "/" + currentHp, 113, 74, Graphics.TOP | Graphics.RIGHT);

        graphics.drawString("体力 " + curHp + "/" + maxHp, 58, 87, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("魔力 " + attackPower + "/" + maxMp, 58, 100, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("攻击", 58, 113, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(attack + "", 88, 113, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("防御", 58, 126, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(defense + "", 88, 126, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("智力", 58, 139, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(agility3 + "", 88, 139, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("魔免", 58, 152, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(agility2 + "", 88, 152, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("敏捷", 58, 165, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(agility + "", 88, 165, Graphics.TOP | Graphics.LEFT);

        // 装备带来的加成
        graphics.setColor(0xFF0000);
        // The red figures are the equipment bonus: the effective stat minus the base stat, shown
        // only when positive.
        if (getAttack() - attack > 0) {
            graphics.drawString("+" + (getAttack() - attack), 105, 113, Graphics.TOP | Graphics.LEFT);
        }
        if (getDefense() - defense > 0) {
            graphics.drawString("+" + (getDefense() - defense), 105, 126, Graphics.TOP | Graphics.LEFT);
        }
        if (getAgility() - agility3 > 0) {
            graphics.drawString("+" + (getAgility() - agility3), 105, 139, Graphics.TOP | Graphics.LEFT);
        }
        if (getIntellect() - agility2 > 0) {
            graphics.drawString("+" + (getIntellect() - agility2), 105, 152, Graphics.TOP | Graphics.LEFT);
        }
        if (getLuck() - agility > 0) {
            graphics.drawString("+" + (getLuck() - agility), 105, 165, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setColor(0xffffff);
        graphics.drawString("金钱", 60, 183, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(gold + "", 120, 183, Graphics.TOP | Graphics.RIGHT);
        // 装备栏的图标
        drawClippedImage(graphics, statusImage, offsetX2 + 120 - 17, 44, 31, 11, 15, 13);
        drawClippedImage(graphics, statusImage, offsetX2 + 120 - 17, 62, 46, 11, 15, 13);
        drawClippedImage(graphics, statusImage, offsetX2 + 120 - 17, 80, 61, 11, 15, 13);
        drawClippedImage(graphics, statusImage, offsetX2 + 120 - 17, 98, 76, 11, 15, 13);
        drawClippedImage(graphics, statusImage, offsetX2 + 120 - 17, 116, 76, 11, 15, 13);

	// 显示已装备的物品
        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
            itemId = readByte(equipSlots, loopIndex);
	    // Only ids 1 to 27 have icons; zero marks an empty slot.
	    if (itemId < 28
		    && itemId > 0) {
                drawItemIcon(graphics,
			offsetX2 + 120 - 17,
			44 + 18 * loopIndex,
			itemId);

	    }
        }
        // 光标
        drawClippedImage(graphics, statusImage, offsetX2 + 120 - 19, 40 + 18 * selection, 63, 25, 19, 19);
    }

    /**
     * 首领战的下一帧：移动首领、发动追踪攻击，然后绘制画面
     *
     * @param graphics 画布
     */
    void stepBoss(Graphics graphics) {

        // The boss only acts once its frame counter (defense, incremented each frame in
        // drawBattle) passes actionDelay / 3; resetting it here spaces its actions. It also stops
        // when it has no experience left or the hero's HP is zero.
        if (actors[0].defense > actionDelay / 3 &&
	    actors[0].experience > 0 && curHp > 0 ) {
            actors[0].defense = 0;

            try {
                if (actors[0].intellect == 0xff) {	// 没有行动
		    if (engageMob(0)) {
                        loadStep = 0;

                    } else {
			// strength holds the boss's tile index in row-major order, so column = strength %
			// mapWidth and row = strength / mapWidth; subtracting the view origin and multiplying
			// by 15 gives screen pixels. Example: mapWidth 20, strength 45, viewCol 2 gives column
			// 5 and resistance (5 - 2) * 15 = 45.
			actors[0].resistance = ((int) (actors[0].strength % mapWidth) - viewCol) * 15;
                        actors[0].luck = ((int) (actors[0].strength / mapWidth) - viewRow) * 15;

                        moveMob(0);

                        bossPixelX = actors[0].resistance;
                        bossPixelY = actors[0].luck;

                    }
                }
            } catch (Exception e) {
                System.out.println("Step Boss 1" + e);
            }
            // loadStep counts completed move steps; after six of them the boss may launch a
            // tracking attack instead of walking.
            if (loadStep >= 6 && actors[0].health != 0) {
                try {
                    // 所有追踪攻击都未显示时才发动
                    if (!(trackers[0].enabled | trackers[1].enabled | trackers[2].enabled | trackers[3].enabled | trackers[4].enabled)) {

                        // 按主角相对首领的方向选择轨迹
                        clickCount = bossPixelX - baseX;
			deltaY = bossPixelY - baseY;
			// The dominant axis of the boss-to-hero offset picks the direction. Each direction
			// reads five consecutive entries of curveX/curveY, starting at 0, 5, 10 or 15, with
			// actions 233 to 236 as the matching tracker pose.
			if (Math.abs(clickCount) < Math.abs(deltaY)) {
                            if (deltaY < 0) {
                                innerIndex = 10;
				actors[0].intellect = 235;
                            } else {
                                innerIndex = 0;
                                actors[0].intellect = 233;
			    }
                        } else {
                            if (clickCount < 0) {

                                innerIndex = 5;
				actors[0].intellect = 234;
                            } else {
                                innerIndex = 15;
				actors[0].intellect = 236;

                            }
                        }

                        // 发动追踪攻击
			for (loopIndex = 0; loopIndex < 5; loopIndex++) {
			    // All five trackers start at the boss's pixel position and head toward the boss
			    // position plus the curve offset. They stay hidden until the matching 0xe9..0xec
			    // case sets enabled.
			    setFoe(loopIndex, bossPixelX, bossPixelY,
				bossPixelX + gameData.curveX[innerIndex + loopIndex],
				bossPixelY + gameData.curveY[innerIndex + loopIndex]);
			}

                        loadStep = 0;
                    }
                } catch (Exception e) {
                    System.out.println("Step Boss 2" + e);
                }
            }

            // Each phase has its own try block so a failure in movement or attack logic still lets
            // the frame be drawn.
            try {
                // intellect is the current boss action and health is its animation frame. Frame
                // bases are 0, 5, 10 and 15 per direction. 0xff means idle, so the next eligible
                // frame chooses a new action.
                switch (actors[0].intellect) {
                    // Moves take three frames. Pixel shifts of 7 then 8 add up to one 15-pixel
                    // tile, and strength moves a whole tile on the second frame. 113 moves up a
                    // row (minus mapWidth), 114 right, 115 down, 116 left.
                    case 113:
                        if (actors[0].health == 0) {
                            actors[0].health++;
                            actors[0].luck = (int) (actors[0].luck - 7);
                        } else if (actors[0].health == 1) {
                            actors[0].health++;
                            actors[0].luck = (int) (actors[0].luck - 8);
			    actors[0].strength = (int) (actors[0].strength - mapWidth);
			} else {
			    actors[0].health = 0;
			    actors[0].intellect = 0xff;
			}
                        // Each finished move frame clears the boss's flag and counts toward the
                        // six steps needed before a tracking attack.
                        actorFlags[0] = 0;
                        loadStep++;
                        break;
                    case 114:
                        if (actors[0].health == 5) {
                            actors[0].health++;
                            actors[0].resistance = (int) (actors[0].resistance + 7);
                        } else if (actors[0].health == 6) {
                            actors[0].health++;
                            actors[0].resistance = (int) (actors[0].resistance + 8);
                            actors[0].strength = (int) (actors[0].strength + 1);
                        } else {
			    actors[0].health = 5;
			    actors[0].intellect = 0xff;
			}
                        actorFlags[0] = 0;
                        loadStep++;
                        break;
                    case 115:
                        if (actors[0].health == 10) {
                            actors[0].health++;
                            actors[0].luck = (int) (actors[0].luck + 7);
                        } else if (actors[0].health == 11) {
                            actors[0].health++;
                            actors[0].luck = (int) (actors[0].luck + 8);
			    actors[0].strength = (int) (actors[0].strength + mapWidth);
			} else {
			    actors[0].health = 10;
			    actors[0].intellect = 0xff;
			}
                        actorFlags[0] = 0;
                        loadStep++;
                        break;
                    case 116:
                        if (actors[0].health == 15) {
                            actors[0].health++;
                            actors[0].resistance = (int) (actors[0].resistance - 7);
                        } else if (actors[0].health == 16) {
                            actors[0].health++;
                            actors[0].resistance = (int) (actors[0].resistance - 8);
                            actors[0].strength = (int) (actors[0].strength - 1);
                        } else {
			    actors[0].health = 15;
			    actors[0].intellect = 0xff;
			}
                        actorFlags[0] = 0;
                        loadStep++;
                        break;

                    // Melee actions 0xe5..0xe8 wind up for two frames, then resolve the hit on the
                    // second. The frame is reset to that direction's base pose so the idle boss
                    // keeps facing the same way.
                    case 0xe5:
                        if (actors[0].health == 3) {
			    actors[0].health = 4;
                        } else if (actors[0].health == 4) {
			    actors[0].health = 0;
                            updateHitFlag(0,false);
                            mobAttacks(0);
			    actors[0].intellect = 0xff;
			} else {
			    actors[0].health = 3;
			}
                        break;
                    case 0xe6:
                        if (actors[0].health == 8) {
			    actors[0].health = 9;
                        } else if (actors[0].health == 9) {
			    actors[0].health = 5;
                            updateHitFlag(0,false);
                            mobAttacks(0);
			    actors[0].intellect = 0xff;
			} else {
			    actors[0].health = 8;
			}
                        break;
                    case 0xe7:
                        if (actors[0].health == 13) {
			    actors[0].health = 14;
                        } else if (actors[0].health == 14) {
			    actors[0].health = 10;
                            updateHitFlag(0,false);
                            mobAttacks(0);
			    actors[0].intellect = 0xff;
			} else {
			    actors[0].health = 13;
			}
                        break;
                    case 0xe8:
                        if (actors[0].health == 18) {
			    actors[0].health = 19;
                        } else if (actors[0].health == 19) {
			    actors[0].health = 15;
                            updateHitFlag(0,false);
                            mobAttacks(0);
			    actors[0].intellect = 0xff;
			} else {
			    actors[0].health = 18;
			}
                        break;

                    // 发动追踪攻击的动作
                    case 0xe9:
                        if (actors[0].health == 20) {
                            actors[0].health = 21;
                            for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                                trackers[loopIndex].enabled = true;
                            }
                        } else if (actors[0].health == 21) {
			    actors[0].health = 0;
                            actors[0].intellect = 0xff;
			} else {
			    actors[0].health = 20;
                        }
                        break;
                    case 0xea:
                        if (actors[0].health == 25) {
                            actors[0].health = 26;
                            for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                                trackers[loopIndex].enabled = true;
                            }
                        } else if (actors[0].health == 26) {
			    actors[0].health = 5;
                            actors[0].intellect = 0xff;
			} else {
			    actors[0].health = 25;
			}
                        break;
                    case 0xeb:
                        if (actors[0].health == 30) {
                            actors[0].health = 31;
                            for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                                trackers[loopIndex].enabled = true;
                            }
                        } else if (actors[0].health == 31) {
			    actors[0].health = 10;
                            actors[0].intellect = 0xff;
			} else {
			    actors[0].health = 30;
                        }
                        break;
                    case 0xec:
                        if (actors[0].health == 35) {
                            actors[0].health = 36;
                            for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                                trackers[loopIndex].enabled = true;
                            }
                        } else if (actors[0].health == 36) {
			    actors[0].health = 15;
                            actors[0].intellect = 0xff;
			} else {
			    actors[0].health = 35;
                        }
                        break;
                }
            } catch (Exception e) {
                System.out.println("Step Boss 4 " + e);
            }
        }
        // The shared actor update runs only while the boss is alive.
        if (actors[0].experience > 0) {
            try {
                update();
            } catch (Exception e) {
                System.out.println("Step Boss cProcess" + e);
            }
        }

        drawBattle(graphics);
    }

    /**
     * 首领战的绘制流程
     *
     * @param graphics
     */
    void drawBattle(Graphics graphics) {

        drawTiles(graphics);

        // 主角在首领上方时，先画首领
        if (baseY < bossPixelY) {
            drawCharacter(graphics);

            if (actors[0].experience > 0) {
                drawMarkers(graphics);
            }

            drawTrackingEffects(graphics);
        }

        // Action 1 is a short death countdown: gold counts frames, and after more than five the
        // action becomes 0, which the check below treats as defeat.
        if (actors[0].intellect == 1) {

            if (actors[0].gold > 5) {
		actors[0].intellect = 0;
                pendingAction = 0;
            }

            actors[0].gold++;
        }

        try {
            drawPlayer(graphics, cursor);
        } catch (Exception e) {
            System.out.println("Step Boss 5 " + e);
        }

        // 首领不在主角下方时，后画首领
        if (bossPixelY <= baseY) {

            drawTrackingEffects(graphics);

            if (actors[0].experience > 0) {
                drawMarkers(graphics);
            }

            drawCharacter(graphics);
        }

        try {
            drawHud(graphics);
        } catch (Exception e) {
            System.out.println("DrawStatusBar 2" + e);
        }

        drawSlotCounts(graphics);

        try {
            if (actors[0].experience > 0) {
                drawHpBar(graphics);

                // This is the frame counter that stepBoss compares against actionDelay / 3.
                actors[0].defense++;

            }

            // 首领被击败时
            if (actors[0].intellect == 0) {

                // cursor is 1-based (1 to 3 select the boss sprite set), so the cleared flag for
                // this boss goes into counts[cursor - 1].
                counts[cursor - 1] = 1;
                defeated = false;
                actionTimer = 0;
                setState(28);
            }
        } catch (Exception e) {
            System.out.println("Step Boss 6" + e);
        }

    }

    /* 绘制追踪攻击 */
    void drawTrackingEffects(Graphics graphics) {
        // Trackers advance here, during drawing, so they move exactly once per rendered frame, and
        // only while the fight is still live.
        if (actors[0].experience > 0 && curHp > 0) {
            for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                if (trackers[loopIndex].enabled) {
                    try {
                        moveFoe(loopIndex, 5);
                    } catch (Exception e) {
                        System.out.println("TrackingM 2");
                    }

                    switch (cursor) {
                        case 1:
                            drawClippedImage(graphics, effectImage,
				    trackers[loopIndex].width,
				    trackers[loopIndex].height,
                                    518, 5, 10, 9);
                            break;

                        case 2:
                            // For boss 2, blinkPhase picks between the normal and flipped copy of
                            // the same 35x27 region.
                            if (blinkPhase > 0) {
                                drawClippedImage(graphics, effectImage,
				    trackers[loopIndex].width,
				    trackers[loopIndex].height,
                                        84, 0, 35, 27);
                            } else {
                                drawFlippedImage(graphics, effectImage,
				    trackers[loopIndex].width,
				    trackers[loopIndex].height,
                                        84, 0, 35, 27, 149);
                            }
                            break;

                        case 3:
                            // Boss 3's projectile is drawn as three separate 3x3 pieces offset
                            // around the tracker position.
                            drawClippedImage(graphics, effectImage,
				    trackers[loopIndex].width + 4,
				    trackers[loopIndex].height + 3,
                                    487, 2, 3, 3);
                            drawClippedImage(graphics, effectImage,
				    trackers[loopIndex].width + 8,
				    trackers[loopIndex].height + 4,
                                    491, 2, 3, 3);
                            drawClippedImage(graphics, effectImage,
				    trackers[loopIndex].width + 5,
				    trackers[loopIndex].height + 7,
                                    498, 2, 3, 3);
                            break;

                    }

                }
            }
        }
    }

}
