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
 * Game screen for a grid-based RPG. Map cells are indexed row-major as x + y * mapWidth, and mob
 * and player logic share many scratch fields that the methods below overwrite freely.
 */
class GameCanvas extends FullCanvas implements Runnable, SoundListener {

    RecordStore recordStore;
    int [] counts = new int[3];
    /**
     * These fields are shared scratch state. clickCount, deltaY, index, loopIndex, innerIndex,
     * pendingAction and itemId are reused across calls, so a helper can silently clobber a
     * caller's value.
     */
    int lastKey =0,state=0,selection=0,actionState=0,animTimer=0, offsetX=0, offsetY=0, mapPos=0, cameraOffset=0, loadCounter=0,command=0,clickCount=0,deltaY=0,nextCell=0,frameIndex = 0,itemId=0,currentHp=0, centerY=0,baseY=0,baseX=0,ammo=0,soundOn=1,blockTimer=0,shield=0,focusIndex=0,activeSlot=0, loopIndex, innerIndex, index, pendingAction;
    boolean defeated=false;
    int gainValue=0,rewardValue=0,cursorSlot=0;
    public static final int IDLE = 255;
    public static final int KEY_FIRE = 14;
    public static final int KEY_UP = 17;
    public static final int KEY_DOWN = 18;
    public final int mobLimit;
    public static final int BUTTON_SIZE = 6;

    int[] saveData;
    int gold,delay2;
    byte [] equipSlots;
    int[] inventory;
    int level,curHp,attackPower,maxHp,maxMp,attack,defense,agility3,agility2,agility,exp;
    public static final int CELL_SIZE = 53;
    public static final int CMD_CLOSE_SCREEN = 56785;
    public static final int FLAG_ACTIVE = 0x01;
    int[] moveStack;
    Stats[] actors;
    int[] actorFlags;
    int[] mobCooldowns;
    int[] drawOrder;
    Layout[] trackers;
    public int mobTotal,actionDelay,activeFoes;
    int mapWidth,mapHeight;
    byte[] objectLayer;
    byte[] mapData;
    byte[] tileIndices;
    public static final int CELL_EMPTY = 0;
    public static final int CLOSE_DELAY = 15;
    public static final int ACT_MOVE = 6;
    public static final int KEY_OK = 10;
    public static final int ACT_GUARD = 12;
    int stage, loadedImageSet,centerX,centerY2,extraCount;
    Image spriteSheet;
    Image effectImage;
    Image hudImage;

    /**
     * case 0 has no break and falls through into case 1, so state 0 draws all fifteen pieces and
     * state 1 draws only the last six.
     */
    void drawPlayerSprite(Graphics graphics, int state) {
        switch (state) {
            case 0:
                drawClippedImage(graphics, spriteSheet, centerX - 5, centerY2 + 4, 261, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, centerX - 1, centerY2 + 5, 265, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, centerX - 4, centerY2 + 8, 269, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, centerX + 5, centerY2 - 10, 261, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, centerX + 9, centerY2 - 9, 265, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, centerX + 6, centerY2 - 6, 269, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, centerX + 12, centerY2 + 6, 261, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, centerX + 16, centerY2 + 7, 265, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, centerX + 13, centerY2 + 10, 269, 0, 3, 3);
            case 1:
                drawClippedImage(graphics, spriteSheet, centerX - 5, centerY2 - 6, 261, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, centerX - 1, centerY2 - 5, 265, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, centerX - 4, centerY2 - 2, 269, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, centerX + 14, centerY2 - 4, 261, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, centerX + 18, centerY2 - 3, 265, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, centerX + 15, centerY2, 269, 0, 3, 3);
                break;
        }
    }

    /**
     * Picks this mob's next direction. Direction codes are the chars 'q','r','s','t' (113..116),
     * which isCellFree treats as up, right, down and left.
     */
    void moveMob(int mobIndex) {
        // 主人公位置と現在位置の差分を計算
        clickCount = baseX - actors[mobIndex].resistance;
        deltaY = baseY - actors[mobIndex].luck;
        // 通常の判断
        if (getTileFlags(mobIndex) > 0) {
            // The detour stack is only consulted when getTileFlags reports a positive value for
            // this mob. Otherwise the mob simply heads toward the player.
            int dir = peekMove(mobIndex);//moveStackから移動方向を取り出して、移動方向を決める
        // currentIndexが一致したら、次のstackを取り出しなおして移動方向を再チェック
            if (actors[mobIndex].agility == actors[mobIndex].strength) {
                popMove(mobIndex);
            } else {
                // 1マス分移動先をまだチェックしていなければ空いてるかチェックしてみる
                if (isCellFree(actors[mobIndex].strength, dir, false) == true) {
                    // 空いていたらそのまま現在位置に設定して移動する
                    Stats actor = actors[mobIndex];
                    // Setting both vitality and intellect keeps the remembered heading in line
                    // with the move actually taken.
                    actors[mobIndex].vitality = dir;
                    actor.intellect = dir;
                } else {
                    // 空いていなければ自分の位置から見て右か左に移動する
                    switch (actors[mobIndex].vitality) {
                case 'q':
                stepMob(mobIndex, 'q', clickCount);
                break;
                case 'r':
                stepMob(mobIndex, 'r', deltaY);
                break;
                case 's':
                stepMob(mobIndex, 's', clickCount);
                break;
                case 't':
                stepMob(mobIndex, 't', deltaY);
                break;
                    }
                }
            }
        } else {
            // The mob closes the larger gap first. For example, dx=30 and dy=-10 goes down the X
            // branch and picks 'r' because dx>0.
            if (Math.abs(clickCount) > Math.abs(deltaY)) {
                // X方向に補正 xが正の場合右にそれ以外は左に移動する。
                if (clickCount > 0) {
                    stepMob(mobIndex, 'r', deltaY);
                } else {
                    stepMob(mobIndex, 't', deltaY);
                }
            } else {
                // Y方向に補正 yが正の場合下にそれ以外は上に移動する。
                if (deltaY > 0) {
                    stepMob(mobIndex, 's', clickCount);
                } else {
                    stepMob(mobIndex, 'q', clickCount);
                }
            }
        }
    }

    /**
     * Tries the direction directly. If the cell is blocked, it detours, and the sign of the
     * other-axis gap decides which way to rotate.
     */
    void stepMob(int mobIndex, int direction, int target) {
        if (isCellFree(actors[mobIndex].strength, direction, false) == true) {
            actors[mobIndex].intellect = direction;
        } else {
            if (target >= 0) {
                routeMob(mobIndex, direction, true);
            } else {
                routeMob(mobIndex, direction, false);
            }
        }
    }

    /**
     * Rotates through the direction codes 113..116 looking for a free cell, then pushes the
     * skipped directions onto the move stack so the mob can resume the intended heading later.
     */
    void routeMob(int mobIndex, int direction, boolean clockwise) {
        int found = 0;
        if (clockwise == false) {
            // The counter-clockwise scan goes down from direction-1 to 113, then wraps from 116
            // down to direction+1. For example, direction 114 tries 113, then 116 and 115.
            index = direction - 1;
            while (index > 112) {
                if (isCellFree(actors[mobIndex].strength, index, false) == true) {
                    actors[mobIndex].intellect = actors[mobIndex].vitality = index;
                    pendingAction = direction;
                    while (pendingAction > index) {
                        pushMove(mobIndex, pendingAction);
                        pendingAction--;
                    }
                    found = 1;
                    break;
                }
                index--;
            }
            if (found == 0) {
                index = 116;
                while (index > direction) {
                    if (isCellFree(actors[mobIndex].strength, index, false) == true) {
                        actors[mobIndex].intellect = actors[mobIndex].vitality = index;
                        pendingAction = direction;
                        while (pendingAction > 112) {
                            pushMove(mobIndex, pendingAction);
                            pendingAction--;
                        }
                        pendingAction = 116;
                        while (pendingAction > direction) {
                            pushMove(mobIndex, pendingAction);
                            pendingAction--;
                        }
                        found = 1;
                        break;
                    }
                    index--;
                }
            }
        } else {
            // The clockwise branch checks only direction+1. found becomes 1 whenever that code is
            // below 117, even if the cell was not free, so the wrap-around loop only runs when
            // direction is 116.
            index = direction + 1;
            if (index < 117) {
                if (isCellFree(actors[mobIndex].strength, index, false) == true) {
                    actors[mobIndex].intellect = actors[mobIndex].vitality = index;
                    pendingAction = direction;
                    while (pendingAction < index) {
                        pushMove(mobIndex, pendingAction);
                        pendingAction++;
                    }
                }
                found = 1;
            }
            if (found == 0) {
                index = 113;
                while (index < direction) {
                    if (isCellFree(actors[mobIndex].strength, index, false) == true) {
                        actors[mobIndex].intellect = actors[mobIndex].vitality = index;
                        pendingAction = direction;
                        while (pendingAction < 116) {
                            pushMove(mobIndex, pendingAction);
                            pendingAction++;
                        }
                        pendingAction = 113;
                        while (pendingAction < direction) {
                            pushMove(mobIndex, pendingAction);
                            pendingAction++;
                        }
                        found = 1;
                        break;
                    }
                    index++;
                }
            }
        }
        // 255 is the "no move" intellect value that engageMob also uses to stop a mob.
        if (found == 0) {
            // 見つからなかったので移動を取り消す
            actors[mobIndex].intellect = 255;
        } else {
            // 次の移動先のcurrentIndexを設定
            switch (actors[mobIndex].intellect) {
            // Converts the chosen direction into a target cell. moveMob compares that cell with
            // strength to know when the detour step has ended.
            case 'q':
            actors[mobIndex].agility = actors[mobIndex].strength - mapWidth;
            break;
            case 'r':
            actors[mobIndex].agility = actors[mobIndex].strength + 1;
            break;
            case 's':
            actors[mobIndex].agility = actors[mobIndex].strength + mapWidth;
            break;
            case 't':
            actors[mobIndex].agility = actors[mobIndex].strength - 1;
            break;
            }
        }
    }

    /**
     * Checks the cell one step from currentIndex. Numeric codes 1..4 are player input and chars
     * 'q'..'t' are mob moves. If moveHere is true, the check also applies the player's move or
     * bump-attack as a side effect.
     */
    boolean isCellFree(int currentIndex, int direction, boolean moveHere) {
        switch (direction) {
            // 上
        case 1:
        case 'q':
        // Bounds checks for the map edges. They rely on mapWidth and mapHeight matching the arrays
        // built by loadMap.
        if (currentIndex <  mapWidth) {
            return false;
        }
        nextCell = currentIndex - mapWidth;
        break;
            // 右
        case 2:
        case 'r':
        if (currentIndex % mapWidth == mapWidth - 1 ) {
            return false;
        }
        nextCell = currentIndex + 1;
        break;
            // 下
        case 3:
        case 's':
        if (currentIndex > (mapWidth * (mapHeight - 1))-1) {
            return false;
        }
        nextCell = currentIndex + mapWidth;
        break;
            // 左
        case 4:
        case 't':
        if (currentIndex % mapWidth == 0 ) {
            return false;
        }
        nextCell = currentIndex - 1;
        break;
        }
        // currentHp is reused as scratch here to hold the tile type, so any real HP value in it is
        // lost after this call.
        currentHp = mapData[nextCell]; // タイルタイプを取得
        // Tile type 1 blocks movement. When the player walks into it, actionState picks a facing
        // pose in steps of 6 per direction (0, 6, 12, 18).
        if (currentHp == 1) {//壁の場合
            // 歩けないタイルなので移動できない
            if (moveHere == true) {
                command = 0;
                switch (direction) {
                case 1:
                actionState = 0;
                break;
                case 2:
                actionState = 6;
                break;
                case 3:
                actionState = 12;
                break;
                case 4:
                actionState = 18;
                break;
                }
            }
                return false;
            }
            // 次の移動先に他のキャラがいるかチェック
        // state 24では2マス幅の相手1体だけを調べる
        if (state == 24) {
            loadCounter = 1;
            if (moveHere == false) {
                // nextCell + 1 can read one past the row end, or past the array end on the last
                // cell.
                centerY = mapData[nextCell + 1]; // タイルタイプを取得
                if (currentHp == 0 && centerY == 0) {
                    return true;
                }
                return false;
            }
        }
        innerIndex = 0;
        while (innerIndex < loadCounter) {
            // An intellect of 0 marks an empty slot, and those slots are skipped during collision
            // checks.
            if (actors[innerIndex].intellect != 0) {
                if (actors[innerIndex].strength == nextCell) {
                    // 攻撃方向の変換 移動してきた方向を攻撃方向に逆変換する
                    if (moveHere == true) {
                        switch (direction) {
                            case 1:
                            // Bumping an actor turns the move into an attack. Commands 241..244
                            // are later resolved by hitAtCell using the same up, right, down, left
                            // order.
                            command = 241;
                            actionState = 3;
                            break;
                            case 2:
                            command = 242;
                            actionState = 9;
                            break;
                            case 3:
                            command = 243;
                            actionState = 15;
                            break;
                            case 4:
                            command = 244;
                            actionState = 21;
                            break;
                            default:
                            lastKey = 0;
                            break;
                        }
                        focusIndex = IDLE;
                    }
                    return false;
                }
                else if (actors[innerIndex].strength + 1 == nextCell && state == 24) {
                    if (moveHere == true) {
                        switch (direction) {
                            case 1:
                            command = 241;
                            actionState = 3;
                            break;
                            case 2:
                            command = 242;
                            actionState = 9;
                            break;
                            case 3:
                            command = 243;
                            actionState = 15;
                            break;
                            case 4:
                            command = 244;
                            actionState = 21;
                            break;
                            default:
                            lastKey = 0;
                            break;
                        }
                    focusIndex = IDLE;
                    }
                    return false;
                }
            }
            innerIndex++;
        }
        if (moveHere == true) {
            // Remembers the previous cell and moves the player's pixel position by 8 per step.
            cameraOffset = mapPos;
            mapPos = nextCell;
            switch (direction) {
                case 1:
                baseY = baseY - 8;
                break;
                case 2:
                baseX = baseX + 8;
                break;
                case 3:
                baseY = baseY + 8;
                break;
                case 4:
                baseX = baseX - 8;
                break;
            }
            focusIndex = IDLE;
            command = direction;
        }
        return true;
    }

    /**
     * Manhattan distance measured in 15-pixel blocks. The body reads actors[loopIndex] instead of
     * mobIndex, so the caller's loopIndex decides which actor is checked.
     */
    boolean isWithinRange(int mobIndex, int maxDistance) {
        if (Math.abs(actors[loopIndex].resistance / 15 - baseX / 15) +
        Math.abs(actors[loopIndex].luck / 15 - baseY / 15) <= maxDistance) {
            return true;
        }
        return false;
    }

    /**
     * Sets an attack or facing code in intellect and returns true when the mob acts this turn.
     * Codes 229..232 attack up, right, down and left; codes 233..236 only set a facing direction.
     */
    boolean engageMob(int mobIndex) {
        if (state == 24) {
            // The state-24 opponent covers strength and strength+1, so the right neighbour is +2
            // and the rows above and below are checked for both cells.
            if (mapPos == actors[mobIndex].strength + 2) {
                actors[mobIndex].intellect = 230;
                return true;
            }

            if (mapPos == actors[mobIndex].strength - 1) {
                actors[mobIndex].intellect = 232;
                return true;
            }

            if (mapPos == actors[mobIndex].strength - mapWidth) {
                actors[mobIndex].intellect = 229;
                return true;
            }

            if (mapPos == actors[mobIndex].strength - mapWidth + 1) {
                actors[mobIndex].intellect = 229;
                return true;
            }

            if (mapPos == actors[mobIndex].strength + mapWidth) {
                actors[mobIndex].intellect = 231;
                return true;
            }

            if (mapPos == actors[mobIndex].strength + mapWidth + 1) {
                actors[mobIndex].intellect = 231;
                return true;
            }
            return false;
        }

        // 条件を満たすモンスターは隣接時のみ攻撃し、それ以外は何もしない
        if (isDamageHigher(mobIndex) == true) {
            if (mapPos == actors[mobIndex].strength + 1) {
                actors[mobIndex].intellect = 230;
            }

            else if (mapPos == actors[mobIndex].strength - 1) {
                actors[mobIndex].intellect = 232;
            }

            else if (mapPos == actors[mobIndex].strength - mapWidth) {
                actors[mobIndex].intellect = 229;
            }

            else if (mapPos == actors[mobIndex].strength + mapWidth) {
                actors[mobIndex].intellect = 231;
            } else {
                return false;
            }

            frameIndex = 1;
            return true;

        }

        if (isWithinRange(mobIndex, 3)) {
            // 現在移動中の場合は停止する
            if(trackers[mobIndex].enabled == true) {
                actors[mobIndex].intellect = 255;
                return true;
            }

            // Only mobs whose defense value is above actionDelay launch a tracked foe toward the
            // player. activeFoes counts how many were launched.
            if (actors[mobIndex].defense > actionDelay) {
                setFoe(mobIndex, actors[mobIndex].resistance + offsetX, actors[mobIndex].luck + offsetY, baseX + offsetX, baseY + offsetY);
                activeFoes++;
            }
            // 主人公が攻撃範囲にいるので、方向フラグの設定だけ行う
            clickCount = actors[mobIndex].resistance - baseX;
            deltaY = actors[mobIndex].luck - baseY;
            if (Math.abs(clickCount) > Math.abs(deltaY)) {
                // X方向の差が大きい場合左か右のフラグを設定
                if (clickCount < 0) {
                    actors[mobIndex].intellect = 234;
                } else {
                    actors[mobIndex].intellect = 236;
                }
            } else {
                // それ以外の場合上か下のフラグを設定

                if (deltaY < 0) {
                    actors[mobIndex].intellect = 235;
                } else {
                    actors[mobIndex].intellect = 233;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Resolves a player bump-attack command (241..244) against the cell beside mapPos. Any other
     * command is ignored.
     */
    void hitAtCell(int command) {
        int targetCell;
        switch (command) {
            case 241:
            targetCell = mapPos - mapWidth;
            break;
            case 242:
            targetCell = mapPos + 1;
            break;
            case 243:
            targetCell = mapPos + mapWidth;
            break;
            case 244:
            targetCell = mapPos - 1;
            break;
            default:
            return;
        }

        // モンスターにダメージを与える
        if (state != 24) {
            loopIndex = 0;
            while (loopIndex < mobTotal) {
                index = drawOrder[loopIndex];
                // intellect 0 is an empty slot and 1 is a defeated actor, and actors at 0
                // experience are skipped. Here experience works as the actor's hit points.
                if (actors[index].strength == targetCell && actors[index].intellect != 0 && actors[index].intellect != 1 &&
                actors[index].experience > 0) {
                    // 攻撃を受けたことを表示するためダメージフラグを設定
                    updateHitFlag(index, true);
                    // モンスターにダメージを与える
                    int attackValue = getAttack();
                    int kind = getActorSpeed(actors[index].magic);
                    int damage = calcDamage(attackValue, kind, 0, true);
                    // On a kill, the actor is marked defeated (intellect 1, gold 4) and both
                    // reward paths run before defeated is raised.
                    actors[index].experience -= damage;
                    if (actors[index].experience <= 0) {
                        actors[index].experience = 0;
                        actors[index].intellect = 1;
                        actors[index].gold = 4;
                        gainExperience(actors[index].magic);
                        addExperience(actors[index].magic);
                        defeated = true;
                        activeSlot = 255;
                    }
                }
                loopIndex++;
            }
            return;
        }

        // state 24では2マス幅の相手にダメージを与える
        if (actors[0].strength == targetCell || actors[0].strength + 1 == targetCell) {
            if (actors[0].intellect == 0 || actors[0].intellect == 1) {
                return;
            }
            if (actors[0].experience > 0) {
                updateHitFlag(0, true);
                int attackValue = getAttack();
                int kind = getMonsterSpeed(actors[0].magic);
                int damage = calcDamage(attackValue, kind, 0, true);
                actors[0].experience -= damage;
                if (actors[0].experience <= 0) {
                    actors[0].experience = 0;
                    actors[0].intellect = 1;
                    actors[0].gold = 4;
                    gainExperience(actors[0].magic);
                    addExperience(actors[0].magic);
                    defeated = true;
                    activeSlot = 255;
                }
            }
        }
    }

    /**
     * Applies a mob's attack (intellect 229..232) to the player if the attacked cell is mapPos.
     * Any other intellect returns without effect.
     */
    void mobAttacks(int mobIndex) {
        try {
            int mob_strength;
            // 主人公が攻撃範囲にいる
            switch (actors[mobIndex].intellect) {
                case 229:
                mob_strength = actors[mobIndex].strength - mapWidth;
                break;
                case 230:
                mob_strength = actors[mobIndex].strength + 1;
                break;
                case 231:
                mob_strength = actors[mobIndex].strength + mapWidth;
                break;
                case 232:
                mob_strength = actors[mobIndex].strength - 1;
                break;
                default:
                return;
            }
            // 主人公にダメージを与える
            index = 1;
            // The state-24 opponent attacks from two adjacent cells, so the loop also tests the
            // next cell over.
            if (state == 24) {
                // state 24の相手は2マス幅なので2マス分チェックする
                index = 2;
            }
            pendingAction = 0;
            while (pendingAction < index) {
                if (mob_strength == mapPos) {
                    if (state == 24) {
                        itemId = getMonsterDefense(actors[0].magic);
                    } else {
                        itemId = getActorDefense(actors[mobIndex].magic);
                    }
                    frameIndex = calcDamage(itemId, getDefense(), mobIndex, false);
                    // Stops further damage once the game-over command has been issued, so curHp
                    // cannot keep dropping after death.
                    if (curHp > 0 && command != CMD_CLOSE_SCREEN) {
                        curHp -= frameIndex;
                        if (curHp <= 0) {
                            command = CMD_CLOSE_SCREEN;
                            actionState = 24;
                        }
                        playSound(2);
                    }
                }
                mob_strength++;
                pendingAction++;
            }
        } catch (Exception e1) {
            System.out.println("DamageToChar 2 " + e1);
        }
    }

    /**
     * Returns attack minus defense with a minimum of 1, then scales it by a kind code: 1 keeps it,
     * 2 gives 0, 3 gives ×1.5 (for example 5 becomes 7), and any other code gives 0. A positive
     * blockTimer cancels all damage to the player.
     */
    int calcDamage(int attack, int defense, int mobIndex, boolean playerAttack) {
        if (playerAttack == false && blockTimer > 0) {
            return 0;
        }
        itemId = attack - defense;
        if (itemId <= 0) {
            // ダメージが0以下でも最低1は与える
            itemId = 1;
        }

        // Command 249 skips the kind scaling entirely.
        if (command == 249) {
            return itemId;
        }

        int kind = actorFlags[mobIndex];
        if (playerAttack == true) {
            kind = animTimer;
        }

        switch (kind) {
            case 1 :
            return itemId;
            case 2 :
            return 0;
            case 3 :
            return (itemId * 3) / 2;
        }
        return 0;
    }

    void addExperience(int actorType) {
        if (actorType > 20) {
            itemId = getMonsterHp(actorType);
        } else {
            itemId = getActorHp(actorType);
        }

        // The reward is a random part between itemId*5 and itemId*10+1, plus itemId*10*ammo/5+1.
        // For example, itemId=4 and ammo=0 gives a value from 20..41 plus 1.
        delay2 = (randomInt((itemId * 10) / 2, itemId * 10 + 1)) + ((itemId * 10 * ammo / 5) + 1); 
        rewardValue = delay2;
        adjustGold(delay2, 1);
        itemId = 0;
    }

    /**
     * Rebuilds the three map layers from map<N>.bin. Each cell is one big-endian short split into
     * a tile index in bits 0-5, a tile type in bits 6-10 and a mob id in bits 11-15.
     */
    void loadMap(int width, int height, int mapNumber) {
        try {
            DataInputStream stream = null;
            // loadCounter is reset because spawnMob uses it as the next free actor slot.
            loadCounter = 0;
            mapWidth = width;
            mapHeight = height;
            stream = null;
            tileIndices = null;
            mapData = null;
            objectLayer = null;
            tileIndices = new byte[width * height];
            mapData = new byte[width * height];
            objectLayer = new byte[width * height];
            stream = new DataInputStream(Class.forName("Nar").getResourceAsStream("map" + mapNumber + ".bin"));

            loopIndex = 0;
            while (loopIndex < height) {
                innerIndex = 0;
                while (innerIndex < width) {
                    short s = stream.readShort();
                    tileIndices[innerIndex + loopIndex * width] = (byte) (s & 63); //TGT
                    mapData[innerIndex + loopIndex * width] = (byte) (s >> 6 & 31); //JIGEN
                    objectLayer[innerIndex + loopIndex * width] = (byte) (s >> 11 & 31); //MOB
                    if (objectLayer[innerIndex + loopIndex *  width] != 0x00) {
                        spawnMob(objectLayer[innerIndex + loopIndex *  width], innerIndex + loopIndex * width);
                    }
                    innerIndex++;
                }
                loopIndex++;
            }
            stream.close();
        } catch (Exception e0) {
            System.out.println("DataInputStream " + e0);
        }

        // Maps are grouped into stages 1..3, and sprite sheets are reloaded only when the stage
        // changes. Map numbers outside these ranges keep the previous stage.
        if (mapNumber >= 0 && mapNumber < 5 || mapNumber == 15) {
            stage = 1;
        } else if (mapNumber >= 5 && mapNumber < 13 || mapNumber ==16) {
            stage = 2;
        } else if (mapNumber >= 13 && mapNumber < 15 || mapNumber == 17) {
            stage = 3;
        }

        try {
            if (loadedImageSet != stage) {
                loadedImageSet = stage;
                spriteSheet = null;
                effectImage = null;

                switch (stage) {
                    case 1 :
                    spriteSheet = Image.createImage("/mob_01_all.png");
                    effectImage = Image.createImage("/mob_01_04.png");
                    break;
                    case 2 :
                    spriteSheet = Image.createImage("/mob_02_all.png");
                    effectImage = Image.createImage("/mob_02_04.png");
                    break;
                    case 3 :
                    spriteSheet = Image.createImage("/mob_03_all.png");
                    effectImage = Image.createImage("/mob_03_04.png");
                    break;
                }
            }
            if (hudImage == null) {
                hudImage = Image.createImage("/ui.png");
            }
        } catch (Exception e2) {
            System.out.println("Mob image load " + e2);
        }

        loopIndex = 0;
        // This assumes trackers and mobCooldowns hold at least 50 entries.
        while (loopIndex < 50) {
            trackers[loopIndex].enabled = false;
            mobCooldowns[loopIndex] = 0;
            loopIndex++;
        }
        activeFoes = 0;
    }

    /**
     * Mob ids of 20 or more are placed in the single actors[0] slot and do not advance
     * loadCounter. Smaller ids fill successive slots.
     */
    void spawnMob(int actorType, int cell) {
        if (actorType >= 20) {
            actors[0].magic = actorType;
            actors[0].strength = cell;
            actors[0].intellect = 255;
            actors[0].vitality = 255;
            actors[0].gold = 3;
            actors[0].health = 10;
            actors[0].experience = getMonsterAttack(actorType);
            trackers[0].enabled = false;
        } else {
            actors[loadCounter].magic = actorType;
            actors[loadCounter].strength = cell;
            actors[loadCounter].intellect = 255;
            actors[loadCounter].vitality = 255;
            actors[loadCounter].gold = 3;
            actors[loadCounter].health = 10;
            actors[loadCounter].experience = getActorAttack(actorType);
            trackers[loadCounter].enabled = false;
            loadCounter++;
        }
    }

    /**
     * The move stack uses 5 ints per mob: index mobIndex*5 is the depth and the next slots hold
     * directions. A depth outside 0..4 clears the first 250 entries, which covers 50 mobs.
     */
    void pushMove(int mobIndex, int direction) {
        // Depth 4 still passes this check and becomes 5, which writes into the next mob's depth
        // slot.
        if (moveStack[mobIndex * 5] <= 4 && moveStack[mobIndex * 5] >= 0) {
            moveStack[mobIndex * 5] = moveStack[mobIndex * 5] + 1;
            moveStack[mobIndex * 5 + moveStack[mobIndex * 5]] = direction & 255;
        } else {
            fillInts(moveStack, 250, 0);
        }
    }

    void popMove(int mobIndex) {
        if (moveStack[mobIndex * 5] <= 4 && moveStack[mobIndex * 5] >= 0) {
            moveStack[mobIndex * 5] -= 1;
            moveStack[mobIndex * 5 + moveStack[mobIndex * 5]] = 0;
        } else {
            fillInts(moveStack, 250, 0);
        }
    }

    /**
     * Returns the top direction, or 0 when the stack is empty because slot 0 then holds the depth
     * 0.
     */
    int peekMove(int mobIndex) {
        int direction;
        if (moveStack[mobIndex * 5] <= 4 && moveStack[mobIndex * 5] >= 0) {
            direction = moveStack[mobIndex * 5 + moveStack[mobIndex * 5]];
        } else {
            fillInts(moveStack, 250, 0);
            direction = 0;
        }
        return direction;
    }

    /**
    * byte配列の先頭count個の要素を指定された値で初期化
    */
    void fillBytes(byte[] array, int count, int value) {
        // These helpers overwrite the shared index field.
        index = 0;
        while (index < count) {
            array[index] = (byte) value;
            index++;
        }
    }

    void fillInts(int[] array, int count, int value) {
        index = 0;
        while (index < count) {
            array[index] = value;
            index++;
        }
    }

    boolean isDamageHigher(int mobIndex) {
        if (getActorDefense(actors[mobIndex].magic) > getActorMp(actors[mobIndex].magic)) {
            return true;
        }
        return false;
    }

    void resetDefaults() {
        level = 1;
        attackPower = 5;
        attack = 4;
        agility3 = 5;
        agility2 = 5;
        agility = 1;
        curHp = maxHp = 10;
        maxMp = 5;
        defense = 4;
        exp = 0;
        gold = 100;
    }

    /**
     * 61680 resets stats and items for a new game, and 61937 loads. Any other code is accepted
     * without doing anything.
     */
    synchronized boolean onCommand(int i) {
        switch (i) {
            case 61680:
            resetDefaults();
            for (loopIndex = 0; loopIndex < 10; loopIndex++) {
                inventory[loopIndex] = 0;
                inventory[10 + loopIndex] = 0;
                equipSlots[loopIndex] = 0;
            }
            counts[2] = counts[1] = counts[0] = 0;
            return true;
            case 61937:
            return loadGame2();
        }
        return true;
    }

    synchronized void saveGame() {
        try {
            // 77 is the marker that loadGame checks to tell whether a save is valid.
            saveData[0] = 77;
            saveData[1] = soundOn;
        } catch (Exception e0) {
        }
        try {
            recordStore = RecordStore.openRecordStore("chinarpg_op", true);
            // Records are numbered from 1, so they must exist before setRecord can be called.
            if (recordStore.getNumRecords() == 0) {
                initRecords(1);
            }
            loopIndex = 0;
            while (loopIndex < 2) {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream writer = new DataOutputStream(byteStream);
                // Each value is stored as its own 4-byte record, in record ids 1 and 2.
                writer.writeInt(saveData[loopIndex] );
                byte[] data = byteStream.toByteArray();
                recordStore.setRecord(loopIndex + 1, data, 0, data.length);
                writer.close();
                loopIndex++;
            }
            recordStore.closeRecordStore();

        } catch (Exception e) {
            e.getMessage();
        }
    }

    synchronized boolean loadGame() {
        try {
            recordStore = RecordStore.openRecordStore("chinarpg_op", true);
            loopIndex = 0;
            while (loopIndex < 2) {
                byte[] data = recordStore.getRecord(loopIndex + 1);
                ByteArrayInputStream is = new ByteArrayInputStream(data);
                DataInputStream reader = new DataInputStream(is);
                saveData[loopIndex] = reader.readInt();
                reader.close();
                loopIndex++;
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.getMessage(); // record not exist
        }
        // If reading fails, saveData keeps its earlier contents, so only the 77 marker decides
        // whether the load succeeds.
        currentHp = saveData[0];
        if (currentHp != 77) {
            return false;
        }
        soundOn = saveData[1];
        return true;
    }
}
