import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Main game canvas for a Nokia full-screen MIDlet: holds the player, monsters and shots, and saves
 * progress to the "chinarpg" record store. Many int fields (idx, temp, value, bonus) are shared
 * scratch values reused across methods, so a called method can overwrite a caller's loop counter
 * or result.
 */
class GameCanvas extends FullCanvas implements Runnable, SoundListener {

    /*Utilities*/
    RecordStore rs;           //To store game values
    int[] data_in = new int[3];


    /*Global Variable to track all the activity*/
    int state = 0;
    int subState = 0;
    int timer = 0;
    int nextState = 0;
    int hitFlag = 0;
    int playerTile = 0;
    int status = 0;
    int transition = 0;
    int tempX = 0;
    int tempY = 0;
    int temp = 0;
    int value = 0;
    int bonus = 0;
    int kind = 0;
    int playerY = 0;
    int playerX = 0;
    int equipSlot = 0;
    int messageId = 0;
    int weaponCharge = 0;
    int invincibilityTimer = 0;
    int defenseTimer = 0;
    int viewY = 0;
    int returnSubState = 0;
    int targetIndex = 0;
    int facing = 0;
    int shopMode = 0;
    int idx;
    int idx2;
    int idx3;
    int stepCount;
    int damageBase;
    int targetSlot = 0;
    boolean enemyDefeated = false;
    int lastExp = 0;
    int slotIndex = 0;
    public static final int NO_TARGET = 255;
    public static final int LIST_SIZE = 14;
    public static final int REVERSE_KEY = 17;
    public static final int MAX_LEVEL = 27;
    public final int layoutSize;

    // Save slots: 0 marker, 3-5 data_in, 6-15 equipment, 16-35 inventory, 36-45 player stats
    int[] saveBuffer;
    int money;
    int salePrice;
    byte[] equipment;
    // Item counts in 0-9, item ids in 10-19
    int[] inventory;
    int level;
    int hp;
    int mp;
    int maxHp;
    int maxMp;
    int attack;
    int defense;
    int agility;
    int intellect;
    int luck;
    int experience;
    Layout[] playerShots;
    public static final int CELL_SIZE = 53;
    public static final int CMD_CLOSE_SCREEN = 56785;
    public static final int ENABLED = 1;
    Stats[] monsters;
    int[] hitFlags;
    int[] visibleMonsters;
    Layout[] enemyShots;
    public int monsterCount;
    public int distance;
    public int mode;
    public int shotCount;
    int viewX;
    int tileValue;
    int mapWidth;
    byte[] moduleData;
    public static final int OPTION_FOUR = 4;
    public static final int CLOSE_DELAY = 15;
    public static final int ARROW_DIR = 5;
    public static final int ACT_MOVE = 6;
    public static final int ACT_ATTACK = 7;
    public static final int DIR_CHAR = 11;
    public static final int ACT_GUARD = 12;
    int frame;
    Image statusImage;
    GameData gameData;
    public static byte[] configBytes = {2, 74, 58, 64, 4, 0, 11, 36, -126, 49, 35, 19, 113, 0};


    synchronized void saveGame2() {

        try {

            // 77 marks a valid save; loadGame2 rejects any other value, including the zeros
            // initRecords writes.
            saveBuffer[0] = 77;

            saveBuffer[1] = 0;
            saveBuffer[2] = 0;


            saveBuffer[3] = data_in[0];
            saveBuffer[4] = data_in[1];
            saveBuffer[5] = data_in[2];


            // Equipment bytes 0-9 are copied in pairs into save slots 6-15.
            for (idx = 0; idx < 5; idx++) {

                saveBuffer[6 + idx * 2] = equipment[idx * 2];
                saveBuffer[6 + idx * 2 + 1] = equipment[idx * 2 + 1];
            }


            // Inventory count and id pairs are stored interleaved: count at 16+2i, id at 17+2i.
            for (idx = 0; idx < 10; idx++) {

                saveBuffer[16 + idx * 2] = inventory[idx];
                saveBuffer[16 + idx * 2 + 1] = inventory[10 + idx];
            }

            saveBuffer[36] = level;
            saveBuffer[37] = maxHp;
            saveBuffer[38] = maxMp;
            saveBuffer[39] = attack;
            saveBuffer[40] = defense;
            saveBuffer[41] = agility;
            saveBuffer[42] = intellect;
            saveBuffer[43] = luck;
            saveBuffer[44] = experience;
            saveBuffer[45] = money;

        } catch (Exception e) {

            System.out.println("Save input ");

        }


        try {


            rs = RecordStore.openRecordStore("chinarpg", true);

            // On an empty store 46 records are created first, so that setRecord ids 1-46 exist.
            if (rs.getNumRecords() == 0) {


                initRecords(0);
            }


            // One record per buffer entry, each a 4-byte big-endian int; record ids start at 1.
            for (idx = 0; idx < 46; idx++) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);


                dos.writeInt(saveBuffer[idx]);


                byte[] data = baos.toByteArray();


                rs.setRecord(idx + 1, data, 0, data.length);

                dos.close();
            }


            rs.closeRecordStore();


        } catch (Exception e) {

            e.getMessage();

        }


        // Save-confirmation message 10 is skipped while in state 2.
        if (state != 2) {
            messageId = 10;
        }

    }   // End of saveGame2()


    synchronized boolean loadGame2() {


        try {


            rs = RecordStore.openRecordStore("chinarpg", true);


            for (idx = 0; idx < 46; idx++) {


                byte[] data = rs.getRecord(idx + 1);


                ByteArrayInputStream bais = new ByteArrayInputStream(data);


                DataInputStream dis = new DataInputStream(bais);


                saveBuffer[idx] = dis.readInt();


                dis.close();
            }


            rs.closeRecordStore();


        } catch (Exception e) {

            e.getMessage();
        }


        // If reading failed, the buffer keeps its earlier contents, and the 77 marker check
        // decides.
        kind = saveBuffer[0];

        if (kind != 77) {

            return false;
        }


        data_in[0] = saveBuffer[3];
        data_in[1] = saveBuffer[4];
        data_in[2] = saveBuffer[5];


        equipment = new byte[10];
        for (idx = 0; idx < 5; idx++) {

            writeByte(equipment, idx * 2, saveBuffer[6 + idx * 2]);
            writeByte(equipment, idx * 2 + 1, saveBuffer[6 + idx * 2 + 1]);
        }


        for (idx = 0; idx < 10; idx++) {

            inventory[idx] = saveBuffer[16 + idx * 2];
            inventory[10 + idx] = saveBuffer[16 + idx * 2 + 1];
        }


        level = saveBuffer[36];
        maxHp = saveBuffer[37];
        maxMp = saveBuffer[38];
        attack = saveBuffer[39];
        defense = saveBuffer[40];
        agility = saveBuffer[41];
        intellect = saveBuffer[42];
        luck = saveBuffer[43];
        experience = saveBuffer[44];

        // Loading restores HP and MP to full, since current values are not saved.
        hp = maxHp;
        mp = maxMp;

        money = saveBuffer[45];


        return true;

    } //End of loadGame2()


    void initRecords(int con) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeInt(0);

            byte data[] = baos.toByteArray();
            dos.close();

            // con 0 creates the 46 save records; any other value creates 2.
            if (con == 0) {


                for (idx = 0; idx < 46; idx++) {

                    rs.addRecord(data, 0, data.length);
                }

            } else {

                for (idx = 0; idx < 2; idx++) {

                    rs.addRecord(data, 0, data.length);
                }
            }

        } catch (Exception e) {
        }

        System.out.println("initializeScores() ");

    } //end of initRecords()


    void moveFoe(int index, int mobSpeed) {
        tempX = enemyShots[index].offsetX - enemyShots[index].width;
        tempY = enemyShots[index].offsetY - enemyShots[index].height;


        distance = approxDistance(tempX, tempY);

        // A shot closer than one step to its target is retired instead of overshooting; shotCount
        // is not decremented on this path.
        if (distance < mobSpeed - 1) {
            enemyShots[index].enabled = false;
            return;
        }


        // Steps mobSpeed pixels toward the target along the direction vector; distance here is at
        // least mobSpeed - 1, so it is nonzero when mobSpeed is 2 or more.
        enemyShots[index].width += mobSpeed * tempX / distance;
        enemyShots[index].height += mobSpeed * tempY / distance;

        tempX = enemyShots[index].width;
        tempY = enemyShots[index].height;


        // Converts the shot's pixel position to a map tile index relative to the player's tile,
        // with 15-pixel tiles and mapWidth tiles per row. Example: a shot 30 px right and 15 px
        // below the player is at playerTile + 2 + mapWidth.
        int v = (tempX - playerX) / 15 + (tempY - playerY) / 15 * mapWidth + playerTile;


        // Tile value 1 stops the shot; the shot still goes on to the player hit test below.
        if (readByte(moduleData, v) == 1) {

            enemyShots[index].enabled = false;
            shotCount--;
        }


        // With idx3 at 0 the vertical test covers only the 15 pixels above playerY.
        idx3 = 0;


        // The hit box is 15 pixels wide starting at playerX.
        if (tempX <= (playerX + 15) && tempX >= playerX &&
                tempY < (playerY + idx3) && tempY >= (playerY - 15)) {

            enemyShots[index].enabled = false;
            shotCount--;

            temp = 1;

            hitFlags[index] = 1;


            value = calcDamage(getActorMp(monsters[index].magic), getIntellect(), index, false);

            // In state 24 every enemy shot takes its damage from monsters[0], and index 3 uses a
            // different stat lookup.
            if (state == 24) {

                if (index == 3) {
                    value = calcDamage(getMonsterDefense(monsters[0].magic), getIntellect(), index, false);

                } else {
                    value = calcDamage(getMonsterMp(monsters[0].magic), getIntellect(), index, false);
                }


            }


            hp -= value;

            // Falling to 0 HP or below queues a close-screen transition into state 24.
            if (hp <= 0) {

                transition = CMD_CLOSE_SCREEN;
                nextState = 24;
            }
        } //Collision

    } //End of moveFoe()


    void shotCollide(int index, int splitScreenHdl) {
        tempX = playerShots[index].offsetX - playerShots[index].width;
        tempY = playerShots[index].offsetY - playerShots[index].height;

        distance = approxDistance(tempX, tempY);

        // Same step-and-retire movement as moveFoe, applied to player shots.
        if (distance < splitScreenHdl - 1) {
            playerShots[index].enabled = false;
            return;
        }

        playerShots[index].width += splitScreenHdl * tempX / distance;
        playerShots[index].height += splitScreenHdl * tempY / distance;


        tempX = playerShots[index].width;
        tempY = playerShots[index].height;


        int v = (tempX - playerX) / 15 + (tempY - playerY) / 15 * mapWidth + playerTile;


        if (readByte(moduleData, v) == 1) {

            playerShots[index].enabled = false;
            return;
        }


        // State 24 checks only monster slot 0, whatever visibleMonsters holds.
        if (state == 24) {
            monsterCount = 1;
        }


        for (idx3 = 0; idx3 < monsterCount; idx3++) {

            targetSlot = visibleMonsters[idx3];

            if (state == 24) {
                targetSlot = 0;
            }


            // Monster luck and resistance hold the pixel Y and X of its 15-pixel hit box.
            if (tempY >= monsters[targetSlot].luck && tempY <= (monsters[targetSlot].luck + 15) &&
                    tempX >= monsters[targetSlot].resistance && tempX <= (monsters[targetSlot].resistance + 15)) {


                hitFlag = 1;
                kind = monsters[targetSlot].magic;


                playerShots[index].enabled = false;


                targetIndex = targetSlot;


                // A monster whose intellect is 0 or 1 or whose experience is already 0 or less
                // dies outright on any hit; otherwise experience serves as its hit points.
                if (monsters[targetSlot].intellect != 0 && monsters[targetSlot].experience > 0 && monsters[targetSlot].intellect != 1) {

                    if (state == 24) {

                        damageBase = getMonsterExp(kind);

                        monsters[targetSlot].experience -= calcDamage(getAgility(), damageBase, 0, true);


                        // Slot 0 is tested here because state 24 forces targetSlot to 0.
                        if (monsters[0].experience <= 0) {

                            monsters[0].experience = 0;
                            monsters[0].intellect = 1;

                            monsters[0].gold = 4;

                            gainExperience(monsters[0].magic);
                            addExperience(monsters[0].magic);

                            enemyDefeated = true;
                            // Clears the target marker once the state-24 monster is defeated.
                            targetIndex = NO_TARGET;

                        }


                    } else {

                        monsters[targetSlot].experience -= calcDamage(getAgility(), getActorExp(kind), 0, true);

                        if (monsters[targetSlot].experience <= 0) {

                            monsters[targetSlot].experience = 0;

                            monsters[targetSlot].intellect = 1;

                            monsters[targetSlot].gold = 4;

                            gainExperience(kind);
                            addExperience(monsters[targetSlot].magic);

                            enemyDefeated = true;

                        }

                    }


                } else {


                    monsters[targetSlot].experience = 0;

                    monsters[targetSlot].intellect = 1;

                    monsters[targetSlot].gold = 4;

                    gainExperience(kind);
                    addExperience(monsters[targetSlot].magic);

                    enemyDefeated = true;

                }

            } //End Collision
        } //End monster loop

    }  //End of shotCollide()


    //returns the approximate distance between two x,y points
    int approxDistance(int dx, int dy) {
        int absX;
        int absY;

        absX = Math.abs(dx);
        absY = Math.abs(dy);
        int min;

        if (absX > absY) {

            min = absY;
        } else {

            min = absX;
        }

        // Octagonal distance estimate without a square root: max + min*(1 - 1/2 - 1/4 + 1/8) = max
        // + 3/8*min. Example: dx=30, dy=40 gives 70 - 15 - 7 + 3 = 51, close to the true 50.
        // Returns 0 only when both inputs are 0.
        return absX + absY - (min / 2) - (min / 4) + (min / 8);

    } //end of approxDistance()


    void gainExperience(int monsterId) {

        int gained = monsterId;
        if (monsterId == 99) {
            gained = 2;
        }


        // Ids above 20 use the monster table and the rest use the actor table, so the value set
        // for id 99 is always overwritten.
        if (monsterId > 20) {

            gained = (getMonsterHp(monsterId) + level) / 3;
        } else {

            gained = (getActorHp(monsterId) + level) / 3;
        }


        // Each kill is worth at least 1 experience.
        if (gained <= 0) {
            gained = 1;
        }
        lastExp = gained;
        experience += gained;
        int threshold = 0;
        // The next-level threshold is the sum of the alp entries 0..level. Example: entries 10, 20
        // at level 1 give 30.
        for (idx2 = 0; idx2 < level + 1; idx2++) {
            threshold += readInt(gameData.alp, idx2);
        }

        // Levels up at most once per call and never past level 15.
        if (experience >= threshold && level < 15) {

            // levelUpInfo holds 7 growth values per level, in the order maxHp, maxMp, attack,
            // defense, agility, intellect, luck.
            maxHp += readInt(gameData.levelUpInfo, (level * 7));
            maxMp += readInt(gameData.levelUpInfo, (level * 7) + 1);
            attack += readInt(gameData.levelUpInfo, (level * 7) + 2);
            defense += readInt(gameData.levelUpInfo, (level * 7) + 3);
            agility += readInt(gameData.levelUpInfo, (level * 7) + 4);
            intellect += readInt(gameData.levelUpInfo, (level * 7) + 5);
            luck += readInt(gameData.levelUpInfo, (level * 7) + 6);

            level++;

            // A level-up also fully restores HP and MP.
            hp = maxHp;
            mp = maxMp;


            // Levelling during state 17 switches to state 18, resetting the counters it uses and
            // queueing state 12.
            if (state == 17) {

                state = 18;
                enemyDefeated = false;
                subState = 0;
                stepCount = 0;
                timer = 0;
                facing = 249;
                transition = 0;
                nextState = 12;


            }  //End of state check


        } //End if exp check


    } //End gainExperience()


    void processScript() {

        tileValue = moduleData[playerTile];


        // Tile values 2-15 and 30 enter state 19; tile 31 switches to state 13; every other tile
        // does nothing.
        if ((tileValue >= 2 && tileValue <= 15) || (tileValue == 30)) {

            state = 19;

        } else {

            switch (tileValue) {

                case 31:
                    setState(13);
                    break;
            }
        }

    } //End of processScript()


    int getAttack() {
        bonus = 0;
        // Equipment byte 0 is the weapon slot, 1 the armour slot and 2 the accessory slot; an
        // empty slot holds 0.
        if (readByte(equipment, 0) > 0) {

            bonus = getSkillPower(readByte(equipment, 0));
        }

        // An accessory whose range is 22 adds 1 attack; 23 adds agility and 20 adds luck by its
        // duration.
        if (getSkillRange(readByte(equipment, 2)) == 22) {
            bonus += 1;
        }

        return attack + bonus;

    } //end of getAttack()

    int getDefense() {

        bonus = 0;
        if (readByte(equipment, 1) > 0) {
            bonus = getSkillPower(readByte(equipment, 1));
        }
        return defense + bonus;

    } //end of getDefense()

    int getAgility() {

        bonus = 0;
        if (readByte(equipment, 0) > 0) {
            bonus = getSkillRange(readByte(equipment, 0));
        }

        if (getSkillRange(readByte(equipment, 2)) == 23) {
            bonus += 1;
        }


        return agility + bonus;

    } //end of getAgility()


    int getIntellect() {

        bonus = 0;
        if (readByte(equipment, 1) > 0) {
            bonus = getSkillRange(readByte(equipment, 1));
        }


        return intellect + bonus;


    } //end of getIntellect()

    int getLuck() {
        bonus = 0;
        if (getSkillRange(readByte(equipment, 2)) == 20) {
            bonus = getSkillDuration(readByte(equipment, 2));
        }

        return luck + bonus;

    } //end of getLuck()


    //Fires a player shot in the given direction, unless one is already flying
    void spawnShot(int startIndex, int accuracy) {


        // Only one player shot may fly at a time, across all three slots.
        for (idx = 0; idx < 3; idx++) {
            if (playerShots[idx].enabled) {
                return;
            }
        }

        idx3 = 7;

        switch (startIndex) {

            case 0:

                // A shot costs 2 MP and is not fired when MP would drop below 0.
                if (mp - 2 < 0) {
                    return;
                }

                mp -= 2;

                playerShots[startIndex].enabled = true;

                playerShots[startIndex].width = playerX + idx3;
                playerShots[startIndex].height = playerY + idx3;


                // Directions 241-244 and 245-248 pair up as up, right, down, left; the shot
                // targets a point 60 px from the player. Any other value leaves the target unset.
                switch (accuracy) {

                    case 241:
                    case 245:
                        playerShots[startIndex].offsetX = playerX + idx3;
                        playerShots[startIndex].offsetY = playerY + idx3 - 60;
                        break;

                    case 242:
                    case 246:
                        playerShots[startIndex].offsetX = playerX + 60;
                        playerShots[startIndex].offsetY = playerY + idx3;
                        break;

                    case 243:
                    case 247:
                        playerShots[startIndex].offsetX = playerX;
                        playerShots[startIndex].offsetY = playerY + idx3 + 60;
                        break;

                    case 244:
                    case 248:
                        playerShots[startIndex].offsetX = playerX - 60;
                        playerShots[startIndex].offsetY = playerY + idx3;
                        break;

                }

                break;

        } //End shotType switch

    } //End of spawnShot()


    void setFoe(int index, int pX, int pY, int x, int y) {

        enemyShots[index].width = pX;
        enemyShots[index].height = pY;
        enemyShots[index].offsetX = x;
        enemyShots[index].offsetY = y;


        // In state 24 the shot is positioned but left disabled, while shotCount is still
        // incremented.
        if (state != 24) {
            enemyShots[index].enabled = true;
        }


        shotCount++;

    } //end of setFoe()


    /**
     * Restores HP or, when magic is set, MP, up to the maximum
     */
    void restoreStat(int i, boolean magic) {

        // Zero or negative amounts are ignored, so this method never lowers HP or MP.
        if (i <= 0) return;

        if (magic) {

            mp += i;
            if (mp > maxMp) {

                mp = maxMp;
            }

        } else {

            hp += i;
            if (hp > maxHp) {

                hp = maxHp;
            }
        }

    }


    /**
     * Called when the player selects an item to equip
     */
    void useItem() {

        // inventory holds counts in 0-9 and item ids in 10-19; slotIndex selects the pair.
        value = inventory[10 + slotIndex];
        if (value == 0) return;

        temp = getSkillCost(value);


        // Item kinds 1 and 2 require the player's level to reach getSkillCount of the item.
        if (temp == 1 || temp == 2) {

            temp = getSkillCount(value);
            if (level < temp) {

                messageId = 3;
                return;

            }
        }


        // Slots 4 and 5 both accept kind 4 or kind 5 items; every other slot accepts only items
        // whose kind equals its slot number.
        if (equipSlot == 4 || equipSlot == 5) {
            if (getSkillCost(value) != 4 && getSkillCost(value) != 5) {

                messageId = 4;
                return;

            }
        } else {


            if (getSkillCost(value) != equipSlot) {

                messageId = 4;
                return;
            }

        }


        // equipSlot counts from 1, so equipment index is one less.
        writeByte(equipment, equipSlot - 1, value);


        // Equip messages run from 11 by slot, and slot 5's 15 is mapped to 16 so both accessory
        // slots share one message.
        messageId = 11 + equipSlot - 1;


        if (messageId == 15) {
            messageId = 16;
        }


        if (equipSlot == 3) {

            value = readByte(equipment, 2);

            if (value != 0) {

                temp = getSkillRange(value);

                switch (temp) {

                    case 21:
                        // An accessory with range 21 charges the weapon; example: duration 100
                        // gives a charge of 5.
                        weaponCharge = getSkillDuration(value) / 20;
                        break;
                    default:
                        weaponCharge = 0;
                        break;
                }

            }

        } //equipSlot check


        value = 0;
        temp = 3;

        playSound(4);

    } //end of useItem()


    /**
     * Used if the player consumes an item like a potion
     */
    void applyItemEffect(int i) {

        // Only ids 1 to 27 are accepted, so the case 28 branch below cannot be reached.
        if (!(i > 0 && i < 28)) return;


        value = getSkillPower(i);


        if (value == 98) { //recovery items


            value = getSkillRange(i);
            temp = getSkillDuration(i);


            switch (value) {


                case 24:

                    // Recovery amount is a percentage of the maximum. Example: maxHp 80 and
                    // duration 25 restore 20 HP, capped at maxHp.
                    temp = maxHp * temp / 100;

                    temp = hp + temp;
                    if (temp > maxHp) {

                        hp = maxHp;

                    } else {

                        hp = temp;
                    }

                    break;

                case 25:

                    temp = maxMp * temp / 100;

                    mp += temp;
                    if (mp > maxMp) {

                        mp = maxMp;
                    }

                    break;

                case 26:
                    invincibilityTimer = 20000;
                    break;

                case 27:
                    defenseTimer = 20000;
                    break;

                case 28: //drains HP from every visible monster

                    if (monsterCount == 0) {
                        return;
                    }

                    for (idx = 0; idx < monsterCount; idx++) {

                        targetSlot = 0;

                        if (monsters[visibleMonsters[idx]].experience > 0) {


                            targetSlot = getActorAttack(monsters[visibleMonsters[idx]].magic);
                            targetSlot /= 10;


                            if (targetSlot == 0) {
                                targetSlot = 1;
                            }


                            monsters[visibleMonsters[idx]].experience -= targetSlot;


                            if (monsters[visibleMonsters[idx]].experience <= 0) {


                                monsters[visibleMonsters[idx]].experience = 0;

                                monsters[visibleMonsters[idx]].intellect = 1;

                                monsters[visibleMonsters[idx]].gold = 4;

                                gainExperience(monsters[visibleMonsters[idx]].magic);
                                addExperience(monsters[visibleMonsters[idx]].magic);

                            }

                        } //End of check experience


                        hp += targetSlot;

                        if (hp > maxHp) {
                            hp = maxHp;
                        }

                        damageBase = 0;


                    } //end loop monsterCount

                    break;

                case 30:
                    linkNodes(3);


                    state = 13;
                    subState = returnSubState;

                    nextState = 12;
                    transition = 0;

                    break;

                // Unknown effects return before consuming the item.
                default:
                    value = 0;
                    temp = 3;

                    return;
            }


            //use up one of the consumed item

            for (idx = 0; idx < 10; idx++) {

                value = inventory[10 + idx];

                if (value == i) {

                    temp = inventory[idx];

                    if (temp != 1) {

                        inventory[idx] = temp - 1;
                        inventory[10 + idx] = i;
                        return;

                    } else {


                        for (idx2 = 0; idx2 < 10; idx2++) {

                            value = equipment[idx2];

                            if (value == i) {
                                writeByte(equipment, idx2, 0);
                            }

                        }

                        inventory[10 + idx] = 0;
                        inventory[idx] = 0;

                    }
                } //end value==i

            } //end loop

        }

        value = 0;
        temp = 3;

    } //end of applyItemEffect()


    /**
     * Called when the player involves money
     */
    boolean adjustGold(int i, int j) {

        switch (j) {

            case 1:

                money += i;

                // Money is capped at 50000.
                if (money > 50000) {
                    money = 50000;
                }

                break;

            case -1:

                // A purchase fails without change when money falls short; any mode other than 1 or
                // -1 changes nothing and returns true.
                if (money < i) {
                    return false;
                }

                money -= i;

                System.out.println(" inHand = " + money);

                break;
        }

        return true;

    } //end of adjustGold()


    /**
     * Called when the player purchases or sells an item
     */
    void useSlot(int index) {

        switch (shopMode) {


            case 1: //buying items

                // Money is charged only after the item is added to the inventory.
                if (addSlotItem(getMapTile(index, slotIndex), true)) {
                    adjustGold(gameData.itemPrices[getMapTile(index, slotIndex)], -1);
                }

                break;


            case 2: //selling items


                value = inventory[slotIndex];
                temp = inventory[10 + slotIndex];


                //empty slot? Leave!
                if (value == 0) return;


                //Otherwise, give the player half the item's purchase price
                salePrice = gameData.itemPrices[temp] / 2;
                adjustGold(salePrice, 1);


                //Selling the last one empties the slot and unequips the item; otherwise one is taken away
                if (value == 1) {

                    inventory[slotIndex] = inventory[10 + slotIndex] = 0;


                    for (idx = 0; idx < 10; idx++) {

                        value = readByte(equipment, idx);

                        if (temp == value) {
                            writeByte(equipment, idx, 0);
                        }
                    }

                } else {

                    inventory[slotIndex] = value - 1;
                    inventory[10 + slotIndex] = temp;

                }


                value = 0;
                temp = 0;


                break;

        } //end shopMode check


    } //end of useSlot()


    /**
     * Draws a dialog frame from the tiles of /status.png
     */
    void drawFrame(Graphics g, int wX, int wY, int wW, int wH) {
        int Cornersize = 10;


        try {
            if (statusImage == null) {
                statusImage = Image.createImage("/status.png");
            }

        } catch (Exception e) {

            System.out.println("Status Image " + e);
        }


        // The 10-pixel tiles fill the middle, top and bottom edges; the width and height should be
        // multiples of 10 so the edges line up.
        for (idx = Cornersize; idx < wW - Cornersize; idx += Cornersize) {

            drawClippedImage(g, statusImage, wX + idx, wY, 42, 25, 10, 10); //top
            drawClippedImage(g, statusImage, wX + idx, wY + wH - Cornersize, 42, 47, 10, 10); //bottom
            for (idx2 = Cornersize; idx2 < wH - Cornersize; idx2 += Cornersize) {

                drawClippedImage(g, statusImage, wX + idx, wY + idx2, 42, 36, 10, 10);

            }
        }


        for (idx2 = Cornersize; idx2 < wH - Cornersize; idx2 += Cornersize) {
            drawClippedImage(g, statusImage, wX, wY + idx2, 31, 36, 10, 10); //left
            drawClippedImage(g, statusImage, wX + wW - Cornersize, wY + idx2, 53, 36, 10, 10); //right

            //To draw the corners
            drawClippedImage(g, statusImage, wX, wY, 31, 25, 10, 10);
            drawClippedImage(g, statusImage, wX + wW - Cornersize, wY, 53, 25, 10, 10);
            drawClippedImage(g, statusImage, wX, wY + wH - Cornersize, 31, 47, 10, 10);
            drawClippedImage(g, statusImage, wX + wW - Cornersize, wY + wH - Cornersize, 53, 47, 10, 10);
        }
    }

}
