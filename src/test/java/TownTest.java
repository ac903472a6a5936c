/*
 * Tests the town's menus from a new game, with the cursor on the inn, through Phone's key presses.
 * Covered are inn rest and save, the weapon shop's buying and half-price selling, stock that grows
 * after a boss, a full inventory refusing goods, and the status and equip screens. Tests set gold,
 * hp, emblems or inventory slots directly, then read messageId, gold and the inventory arrays.
 * Those arrays hold counts from index 0 and item ids from index 10.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TownTest {
    static final int UP = -1, DOWN = -2, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, BACK = -8, RIGHT = -4;

    @Test
    public void theInnRestsForItsPrice() throws Exception {
        GameCanvas canvas = Phone.town();
        canvas.curHp = 2;
        canvas.curMp = 1;
        Phone.press(SELECT);
        assertEquals(16, canvas.state);
        Phone.paint();
        // KEY_1 rests for 30 gold, taking 100 to 70 and refilling hp and MP.
        Phone.press(GameCanvas.KEY_1);
        assertEquals(9, canvas.messageId);
        assertEquals(70, canvas.gold);
        assertEquals(canvas.maxHp, canvas.curHp);
        assertEquals(canvas.maxMp, canvas.curMp);
        // 20 more for each boss beaten
        canvas.emblems[0] = 1;
        Phone.press(GameCanvas.KEY_1);
        // With one emblem the rest costs 50, so 70 becomes 20. A further rest at 50 cannot be paid
        // from 20.
        assertEquals(20, canvas.gold);
        // too little gold: nothing changes
        canvas.curHp = 2;
        Phone.press(GameCanvas.KEY_1);
        assertEquals(8, canvas.messageId);
        assertEquals(20, canvas.gold);
        assertEquals(2, canvas.curHp);
    }

    @Test
    public void theInnSavesForContinue() throws Exception {
        GameCanvas canvas = Phone.town();
        canvas.gold = 321;
        // KEY_2 saves the game, shown by message 10.
        Phone.press(SELECT, GameCanvas.KEY_2);
        assertEquals(10, canvas.messageId);
        // end the game from the pause menu, then continue
        Phone.press(BACK, LEFT_SOFT, RIGHT, SELECT);
        assertEquals(2, canvas.state);
        // Ending the game puts the live gold back at 100. Continue then restores the 321 saved at
        // the inn.
        assertEquals(100, canvas.gold);
        Phone.press(SELECT);
        assertEquals(14, canvas.state);
        assertEquals(321, canvas.gold);
    }

    @Test
    public void theWeaponShopSellsAndBuysBack() throws Exception {
        GameCanvas canvas = Phone.town();
        Phone.press(UP, SELECT);
        assertEquals(21, canvas.state);
        Phone.press(GameCanvas.KEY_1);
        assertEquals(15, canvas.state);
        Phone.paint();
        Phone.press(SELECT);
        // The first weapon costs all 100 gold, and its id lands at index 10 with a count of 1.
        assertEquals(0, canvas.gold);
        assertEquals(1, canvas.inventory[10]);
        assertEquals(1, canvas.inventory[0]);
        // too little gold
        Phone.press(SELECT);
        assertEquals(8, canvas.messageId);
        assertEquals(1, canvas.inventory[0]);
        // selling pays half and removes the item
        Phone.press(BACK, GameCanvas.KEY_2, SELECT);
        // Selling returns 50, half the price, and empties the slot.
        assertEquals(50, canvas.gold);
        assertEquals(0, canvas.inventory[0]);
        assertEquals(0, canvas.inventory[10]);
    }

    @Test
    public void shopsOfferMoreGoodsAfterABoss() throws Exception {
        GameCanvas canvas = Phone.town();
        canvas.gold = 5000;
        // the general store: potions first
        Phone.press(UP, UP, SELECT, GameCanvas.KEY_1, SELECT);
        // From the general store, KEY_1 and SELECT buy item 13 for 10 gold.
        assertEquals(13, canvas.inventory[10]);
        Phone.press(BACK, BACK);
        canvas.emblems[0] = 1;
        canvas.selection = 1;
        // the weapon shop's sixth item is now the wind boots (8), not nothing
        Phone.press(SELECT, GameCanvas.KEY_1, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, SELECT);
        assertEquals(8, canvas.inventory[11]);
        assertEquals(5000 - 10 - 990, canvas.gold);
    }

    @Test
    public void aFullInventoryTakesNoMore() throws Exception {
        GameCanvas canvas = Phone.town();
        canvas.gold = 5000;
        for (int i = 0; i < 10; i++) {
            canvas.inventory[i] = 1;
            // All ten slots hold one each of items 20 down to 11, so the first weapon has no free
            // slot. The purchase is refused with message 1 and no gold taken.
            canvas.inventory[10 + i] = 20 - i;
        }
        Phone.press(UP, SELECT, GameCanvas.KEY_1, SELECT);
        assertEquals(1, canvas.messageId);
        assertEquals(5000, canvas.gold);
    }

    @Test
    public void statusShowsStatsWithTheirEquipmentBonus() throws Exception {
        GameCanvas canvas = Phone.town();
        canvas.addSlotItem(1, false);
        Phone.press(RIGHT_SOFT);
        assertEquals(20, canvas.state);
        Phone.paint();
        // With nothing equipped, getAttack adds no bonus to attack.
        assertEquals(canvas.attack, canvas.getAttack());
        // the iron sword into the weapon slot
        Phone.press(SELECT);
        assertEquals(22, canvas.state);
        Phone.paint();
        Phone.press(SELECT);
        assertEquals(11, canvas.messageId);
        assertEquals(1, canvas.equipSlots[0]);
        // Equipping item 1 into slot 0 gives message 11 and adds 2 to getAttack.
        assertEquals(canvas.attack + 2, canvas.getAttack());
        Phone.paint();
        Phone.press(BACK, BACK);
        assertEquals(14, canvas.state);
    }

    @Test
    public void equipmentRefusesTheWrongSlotAndTooLowALevel() throws Exception {
        GameCanvas canvas = Phone.town();
        canvas.addSlotItem(1, false);
        canvas.addSlotItem(3, false);
        // the iron sword for the armour slot
        Phone.press(RIGHT_SOFT, DOWN, SELECT, SELECT);
        assertEquals(4, canvas.messageId);
        // the holy sword needs level 6
        Phone.press(BACK, UP, SELECT, RIGHT, SELECT);
        assertEquals(3, canvas.messageId);
        assertEquals(0, canvas.equipSlots[0]);
        assertEquals(0, canvas.equipSlots[1]);
    }

    @Test
    public void departOpensTheWorldMap() throws Exception {
        GameCanvas canvas = Phone.town();
        Phone.press(DOWN, SELECT);
        assertEquals(13, canvas.state);
        Phone.paint();
    }
}
