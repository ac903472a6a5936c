import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.FullCanvas;

class GameCanvas extends FullCanvas implements Runnable, SoundListener {

  int[] stageCleared = new int[3];
  int keyCode = 0; // current key event
  int gameState = 0;
  int menuIndex = 0; // menu option cursor
  int frameTick = 0;
  int heroFrame = 0;
  int extraCounter = 0;
  int heroPos = 0;
  int savedHeroPos = 0;
  int actionId = 0; // running action, blocks input while non-zero
  int movedUp = 0;
  int movedDown = 0;
  int animStep = 0;
  int itemValue = 0;
  boolean secondChoice = false; // choice in the confirm dialog
  int gridCol = 0;
  int gridRow = 0;
  int previousState = 0;
  int optionIndex = 0;
  int chosenSlot = 0;
  int messageId = 0;
  int soundEnabled = 1;
  int introPage = 0;
  int countdown = 0;
  int currentLevel = 0;
  int scrollOffset = 0;
  int gridIndex = 0;
  public static final int KEY_FIRE = 14;
  Position[] menuPositions;
  int restCost;
  byte[] itemSlots;
  int heroHp;
  int heroMp;
  int heroMaxHp;
  int heroMaxMp;
  int recordState;
  public static final int CELL_SIZE = 0x35;
  public static final int CMD_CLOSE_SCREEN = 0xDDD1;
  public static final int FLAG_ACTIVE = 1;
  public static final int MODE_PLAY = 2;
  public static final int OPTION_FOUR = 4;
  public static final int ARROW_DIR = 5;
  int pauseIndex;
  int pausedState;
  int menuDialog; // sub-dialog of the main menu
  boolean keyHandled;

  void handleKeyInput() {
    // Key events are ignored in states 18 and 28. The key code is not cleared there, so the event
    // stays pending until another state is reached.
    if (keyCode != 0 && gameState != 18 && gameState != 28) {
      if (messageId != 7) {
        messageId = 0;
      }
      // Any key leaves state 25 for state 2. This returns before the clearing at the end, so the
      // same key code is still set on the next call.
      if (gameState == 25) {
        setState(2);
        stopGame();
        return;
      }
      // While an action runs, no key is dispatched and keyHandled stays false. The key code is
      // kept and is handled once actionId is back to zero.
      if (actionId == 0) {
        keys: {
          switch (keyCode) {
          case -8:
          case 51:
            switch (gameState) {
            case 4:
            case 5:
            case 6:
              // pauseIndex 3 marks that state 6 was opened from the pause menu. Backing out then
              // returns to pause state 30 instead of state 2.
              if (pauseIndex == 3) {
                gameState = 30;
                pauseIndex = 0;
                break;
              }
              gameState = 2;
              playSound(0);
              itemValue = 0;
              frameTick = 0;
              animStep = 6;
              optionIndex = 0;
              break;
            case 11:
              setState(14);
              break;
            case 12:
              if (!secondChoice) {
                secondChoice = true;
                break;
              }
              if (introPage == 3) {
                setState(28);
                break;
              }
              setState(13);
              break;
            case 13:
              actionId = 0;
              heroFrame = 12;
              messageId = 0;
              break;
            case 14:
              setState(13);
              break;
            case 15:
              gameState = 21;
              gridRow = 0;
              gridCol = 0;
              gridIndex = 0;
              menuIndex = 0;
              break;
            case 16:
              gameState = 14;
              menuIndex = 0;
              break;
            case 20:
              gameState = previousState;
              gridRow = 0;
              gridCol = 0;
              gridIndex = 0;
              menuIndex = 0;
              break;
            case 21:
              // Returns to state 14 with the cursor derived from the level. For example, level 4
              // gives 4/3+1 = 2.
              menuIndex = currentLevel / 3 + 1;
              gameState = 14;
              break;
            case 22:
              gameState = 20;
              menuIndex = 0;
              gridRow = 0;
              gridCol = 0;
              gridIndex = 0;
              break;
            case 23:
              selectHero(savedHeroPos);
              heroFrame = 12;
              gameState = 14;
              break;
            case 26:
              setState(2);
              break;
            default:
              break;
            }
            keyHandled = true;
            break keys;
          case -7:
            switch (gameState) {
            case 5:
              // State 5 saves first and then leaves exactly as state 4 does.
              saveGame();
              // fall through
            case 4:
              gameState = 2;
              itemValue = 0;
              frameTick = 0;
              animStep = 6;
              playSound(0);
              break;
            case 6:
              if (pauseIndex == 3) {
                gameState = 30;
                pauseIndex = 0;
                break;
              }
              gameState = 2;
              itemValue = 0;
              frameTick = 0;
              animStep = 6;
              playSound(0);
              break;
            case 13:
            case 14:
            case 17:
              // State 20 is opened on top of the current state and returns to it when closed. Grid
              // and cursor are reset when it closes.
              previousState = gameState;
              gameState = 20;
              menuIndex = 0;
              break;
            case 20:
              gameState = previousState;
              gridRow = 0;
              gridCol = 0;
              gridIndex = 0;
              menuIndex = 0;
              break;
            default:
              break;
            }
            keyHandled = true;
            break keys;
          case -6:
            switch (gameState) {
            case 2:
              // With no dialog open, the cursor picks the main menu entry. Otherwise the dialog is
              // advanced: dialog 1 saves and moves to 3, dialog 3 starts state 11 and closes, and
              // dialog 2 closes. The same logic is repeated for key -5.
              if (menuDialog == 0) {
                switch (menuIndex) {
                case 0: {
                  if (onCommand(61937)) {
                    setState(14);
                    break;
                  }
                  onCommand(61680);
                  setState(11);
                  break;
                }
                case 1:
                  if (onCommand(61937)) {
                    menuDialog = 1;
                    break;
                  }
                  setState(11);
                  break;
                case 2:
                  setState(4);
                  break;
                case 3:
                  setState(5);
                  break;
                case 4:
                  setState(6);
                  break;
                case 5:
                  exitApp();
                  break;
                default:
                  break;
                }
                break;
              }
              switch (menuDialog) {
              case 1:
                saveGame2();
                menuDialog = 3;
                break;
              case 2:
                menuDialog = 0;
                break;
              case 3: {
                onCommand(61680);
                setState(11);
                menuDialog = 0;
                break;
              }
              default:
                break;
              }
              break;
            case 5:
              gameState = 2;
              saveGame();
              playSound(0);
              itemValue = 0;
              frameTick = 0;
              animStep = 6;
              break;
            case 13:
            case 14:
            case 15:
            case 17:
            case 24:
              // The current state is remembered so that pause state 30 can return to it.
              pausedState = gameState;
              gameState = 30;
              break;
            default:
              break;
            }
            keyHandled = true;
            break keys;
          case -5:
            switch (gameState) {
            case 2:
              if (menuDialog == 0) {
                switch (menuIndex) {
                case 0: {
                  if (onCommand(61937)) {
                    setState(14);
                    break;
                  }
                  onCommand(61680);
                  setState(11);
                  break;
                }
                case 1:
                  if (onCommand(61937)) {
                    menuDialog = 1;
                    break;
                  }
                  setState(11);
                  break;
                case 2:
                  setState(4);
                  break;
                case 3:
                  setState(5);
                  break;
                case 4:
                  setState(6);
                  break;
                case 5:
                  exitApp();
                  break;
                default:
                  break;
                }
                break;
              }
              switch (menuDialog) {
              case 1:
                saveGame2();
                menuDialog = 3;
                break;
              case 2:
                menuDialog = 0;
                break;
              case 3: {
                onCommand(61680);
                setState(11);
                menuDialog = 0;
                break;
              }
              default:
                break;
              }
              break;
            case 5:
              if (soundEnabled == 0) {
                soundEnabled = 1;
                break;
              }
              soundEnabled = 0;
              break;
            case 11:
              scrollOffset = 0;
              if (recordState == 0) {
                onCommand(61680);
              }
              setState(14);
              break;
            case 12:
              if (introPage == 3) {
                gridRow = getHeight();
                scrollOffset = 0;
                setState(28);
                break;
              }
              setState(13);
              break;
            case 13:
              // The first press opens confirm message 7 with secondChoice set to false. The second
              // press acts on the choice: true only closes the message, and false enters the entry
              // at menuIndex.
              if (messageId == 7) {
                if (secondChoice) {
                  messageId = 0;
                  break;
                }
                switch (menuIndex) {
                case 0:
                  setState(14);
                  break;
                case 1:
                case 2:
                case 3:
                  if (menuIndex > 1) {
                    // Entries 2 and 3 need stageCleared[0] and stageCleared[1] respectively. If
                    // the needed slot is zero, the entry is refused with message 21 instead of
                    // entering state 17.
                    if (stageCleared[menuIndex - 2] != 0) {
                      setState(17);
                      break;
                    }
                    messageId = 21;
                    System.out.println("NEED  11");
                    break;
                  }
                  setState(17);
                  break;
                default:
                  break;
                }
                break;
              }
              messageId = 7;
              secondChoice = false;
              break;
            case 14:
              if (menuIndex == 0) {
                setState(16);
                break;
              }
              if (menuIndex == 3) {
                setState(13);
                break;
              }
              setState(21);
              break;
            case 15:
              loadLevel(currentLevel);
              playSound(4);
              break;
            case 20:
              // From state 17 this only shows message 18 and does not move to state 22.
              if (previousState == 17) {
                messageId = 18;
                break;
              }
              gameState = 22;
              countdown = 3;
              // menuIndex is kept between 0 and 4 in state 20, so chosenSlot ranges from 1 to 5.
              chosenSlot = menuIndex + 1;
              gridRow = 0;
              gridCol = 0;
              menuIndex = 0;
              break;
            case 22:
              startStage();
              break;
            case 26:
              scrollOffset = 0;
              saveGame2();
              setState(2);
              break;
            case 30:
              // Pause cursor 0 opens state 6 and sets the return marker. Cursor 1 stops the game
              // and goes to state 2. Any other value resumes the state saved in pausedState.
              if (pauseIndex == 0) {
                gameState = 6;
                pauseIndex = 3;
                break;
              }
              if (pauseIndex == 1) {
                stopGame();
                setState(2);
                break;
              }
              gameState = pausedState;
              break;
            default:
              break;
            }
            keyHandled = true;
            break keys;
          case -4:
          case 54:
            switch (gameState) {
            case 2:
              // Left and right only swap dialogs 1 and 2. Dialog 3 and the closed menu are not
              // affected.
              if (menuDialog != 0) {
                if (menuDialog == 1) {
                  menuDialog = 2;
                } else if (menuDialog == 2) {
                  menuDialog = 1;
                }
              }
              keyHandled = true;
              break;
            case 4:
              optionIndex++;
              // In state 4 the option index is pinned at 0. In state 6 it wraps across 0 to 5.
              if (optionIndex > 0) {
                optionIndex = 0;
              }
              keyHandled = true;
              break;
            case 6:
              optionIndex++;
              if (optionIndex > 5) {
                optionIndex = 0;
              }
              keyHandled = true;
              break;
            case 13:
              if (messageId == 7) {
                secondChoice = true;
              } else {
                // The row and column fields of the current entry hold the index of the entry that
                // becomes current next.
                menuIndex = menuPositions[menuIndex].row;
              }
              keyHandled = true;
              break;
            case 14:
              menuIndex = menuPositions[menuIndex].row;
              keyHandled = true;
              break;
            case 15:
            case 22:
              // The grid is 5 columns by 2 rows, so gridIndex runs from 0 to 9 and gridIndex
              // equals gridRow*5+gridCol. Moving right past column 4 wraps to the next row.
              if (gridIndex < 9) {
                gridIndex++;
                if (gridCol < 4) {
                  gridCol++;
                } else {
                  gridCol = 0;
                  gridRow++;
                }
              }
              keyHandled = true;
              break;
            case 17:
            case 24:
              // Facing frames are 0 for up, 6 for right, 12 for down and 18 for left. A frame is
              // set only when isCellFree allows the step.
              if (isCellFree(heroPos, 2, true)) {
                heroFrame = 6;
              }
              break;
            case 30:
              // The pause cursor is clamped to the range 0 to 2.
              if (++pauseIndex > 2) {
                pauseIndex = 2;
              }
              keyHandled = true;
              break;
            default:
              break;
            }
            break keys;
          case -3:
          case 52:
            switch (gameState) {
            case 2:
              if (menuDialog != 0) {
                if (menuDialog == 1) {
                  menuDialog = 2;
                } else if (menuDialog == 2) {
                  menuDialog = 1;
                }
              }
              keyHandled = true;
              break;
            case 4:
              optionIndex--;
              if (optionIndex < 0) {
                optionIndex = 0;
              }
              keyHandled = true;
              break;
            case 6:
              optionIndex--;
              if (optionIndex < 0) {
                optionIndex = 5;
              }
              keyHandled = true;
              break;
            case 13:
              if (messageId == 7) {
                secondChoice = false;
              } else {
                menuIndex = menuPositions[menuIndex].column;
              }
              keyHandled = true;
              break;
            case 14:
              menuIndex = menuPositions[menuIndex].column;
              keyHandled = true;
              break;
            case 15:
            case 22:
              if (gridIndex > 0) {
                if (gridCol > 0) {
                  gridCol--;
                }
                // Stepping left from index 5 wraps to column 4 of row 0, which keeps gridIndex
                // equal to gridRow*5+gridCol.
                if (gridIndex % 5 == 0 && gridCol == 0) {
                  gridCol = 4;
                  gridRow--;
                }
                gridIndex--;
              }
              keyHandled = true;
              break;
            case 17:
            case 24:
              if (isCellFree(heroPos, 4, true)) {
                heroFrame = 18;
              }
              break;
            case 30:
              if (--pauseIndex < 0) {
                pauseIndex = 0;
              }
              keyHandled = true;
              break;
            default:
              break;
            }
            break keys;
          case -2:
          case 56:
            switch (gameState) {
            case 2:
              if (menuDialog == 0) {
                menuIndex = menuPositions[menuIndex].row;
                movedDown = 1;
              }
              keyHandled = true;
              break;
            case 4:
              optionIndex++;
              if (optionIndex > 0) {
                optionIndex = 0;
              }
              keyHandled = true;
              break;
            case 5:
              if (soundEnabled == 0) {
                soundEnabled = 1;
              } else {
                soundEnabled = 0;
              }
              keyHandled = true;
              break;
            case 6:
              optionIndex++;
              if (optionIndex > 5) {
                optionIndex = 0;
              }
              keyHandled = true;
              break;
            case 13:
            case 14:
              if (messageId != 7) {
                menuIndex = menuPositions[menuIndex].column;
              }
              keyHandled = true;
              break;
            case 15:
            case 22:
              // Down is allowed only from row 0 and up only from row 1. Both keep the column and
              // move the index by 5.
              if (gridIndex < 5) {
                gridIndex += 5;
                gridRow++;
              }
              keyHandled = true;
              break;
            case 17:
            case 24:
              if (isCellFree(heroPos, 3, true)) {
                heroFrame = 12;
              }
              break;
            case 20:
              if (menuIndex < 4) {
                menuIndex++;
              }
              keyHandled = true;
              break;
            default:
              break;
            }
            break keys;
          case -1:
            break;
          case 42:
            switch (gameState) {
            case 13:
            case 14:
            case 15:
            case 17:
              previousState = gameState;
              gameState = 20;
              menuIndex = 0;
              break;
            case 20:
              gameState = previousState;
              gridRow = 0;
              gridCol = 0;
              gridIndex = 0;
              menuIndex = 0;
              break;
            default:
              break;
            }
            keyHandled = true;
            break keys;
          case 49:
            switch (gameState) {
            case 16:
              // The rest price grows by 20 for each entry of the first two stageCleared slots. For
              // example, 0 and 0 cost 30, 1 and 0 cost 50, and 1 and 1 cost 70. Full HP and MP are
              // restored only if adjustGold succeeds.
              restCost = 30 + (stageCleared[0] + stageCleared[1]) * 20;
              if (adjustGold(restCost, -1)) {
                heroHp = heroMaxHp;
                heroMp = heroMaxMp;
                messageId = 9;
                System.out.println("Rest !!");
                break;
              }
              messageId = 8;
              break;
            case 21:
              setState(15);
              break;
            default:
              break;
            }
            keyHandled = true;
            break keys;
          case 50:
            switch (gameState) {
            case 16:
              saveGame2();
              System.out.println("SavePlayer =========");
              keyHandled = true;
              break;
            case 21:
              setState(15);
              keyHandled = true;
              break;
            default:
              break;
            }
            // Outside states 16 and 21, this key leaves keyHandled false, so the key code remains
            // pending.
            break;
          case 53:
            // Firing needs at least 2 MP. The facing group picks the action: frames 0–3 give 245,
            // 6–9 give 246, 12–15 give 247 and 18–21 give 248. The frame then jumps to the last
            // frame of its group.
            if ((gameState == 17 || gameState == 24) && heroMp >= 2) {
              switch (heroFrame) {
              case 0:
              case 2:
              case 3:
                actionId = 245;
                heroFrame = 3;
                break;
              case 6:
              case 8:
              case 9:
                actionId = 246;
                heroFrame = 9;
                break;
              case 12:
              case 14:
              case 15:
                actionId = 247;
                heroFrame = 15;
                break;
              case 18:
              case 19:
              case 21:
                actionId = 248;
                heroFrame = 21;
                break;
              default:
                // If the frame is in no facing group, the shot is dropped. The key is cleared here
                // and the method returns early, so frameTick is not reset.
                keyCode = 0;
                return;
              }
              spawnShot(0, actionId);
            }
            keyHandled = true;
            break keys;
          case 55:
          case 57:
            if (gameState == 17 || gameState == 24) {
              // Key 55 uses item slot 3 and key 57 uses slot 4. itemValue is cleared again right
              // after the effect is applied.
              if (keyCode == 55) {
                itemValue = readByte(itemSlots, 3);
              } else {
                itemValue = readByte(itemSlots, 4);
              }
              applyItemEffect(itemValue);
              itemValue = 0;
            }
            keyHandled = true;
            break keys;
          default:
            break keys;
          }
          // up key (-1) and the '2' key also land here
          switch (gameState) {
          case 2:
            if (menuDialog == 0) {
              menuIndex = menuPositions[menuIndex].column;
              movedUp = 1;
            }
            keyHandled = true;
            break;
          case 3:
          case 5:
            if (soundEnabled == 0) {
              soundEnabled = 1;
            } else {
              soundEnabled = 0;
            }
            keyHandled = true;
            break;
          case 4:
            optionIndex--;
            if (optionIndex < 0) {
              optionIndex = 0;
            }
            keyHandled = true;
            break;
          case 6:
            optionIndex--;
            if (optionIndex < 0) {
              optionIndex = 5;
            }
            keyHandled = true;
            break;
          case 13:
          case 14:
            if (messageId != 7) {
              menuIndex = menuPositions[menuIndex].row;
            }
            keyHandled = true;
            break;
          case 15:
          case 22:
            if (gridIndex >= 5) {
              gridIndex -= 5;
              // Movement in states 17 and 24 never sets keyHandled, so keyCode is not cleared. The
              // direction is re-applied on every call until the key code changes.
              gridRow--;
            }
            keyHandled = true;
            break;
          case 17:
          case 24:
            if (isCellFree(heroPos, 1, true)) {
              heroFrame = 0;
            }
            break;
          case 20:
            if (menuIndex > 0) {
              menuIndex--;
            }
            keyHandled = true;
            break;
          default:
            break;
          }
        }
        // Any key that reaches here restarts frameTick, except in states 11 and 26.
        if (gameState != 11 && gameState != 26) {
          frameTick = 0;
        }
      }
      // Only handled keys are consumed. Unhandled ones stay in keyCode for the next call.
      if (keyHandled) {
        keyCode = 0;
        keyHandled = false;
      }
      return;
    }
  }
}
