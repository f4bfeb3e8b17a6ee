/*
 * Works the upgrade shop through Phone key presses and reads coins, levels and prompt text from
 * GameCanvas statics. Each purchase attempt opens a prompt layer, and key -6 closes it to return
 * to the shop. Key -7 leaves the shop and clears the player's waiting flag.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The upgrade shop: rows chosen with 2 and 8, bought with 5 or F1, left with F2. */
public class UpgradeShopTest
{
    @Test
    public void aPurchaseTakesThePriceAndRaisesTheLevel() throws Exception
    {
        GameCanvas canvas = Phone.start();
        Actor.player.waiting = true;
        ScreenFactory.showUpgradeShop(canvas, Actor.player, null);
        Layer shop = canvas.getTopLayer();
        Phone.press(canvas, GameCanvas.KEY_NUM2);
        // Pressing 2 on the first row leaves the cursor there, so the 8 that follows lands on row
        // 1, the arm upgrade.
        Phone.press(canvas, GameCanvas.KEY_NUM8);
        assertEquals(1, shop.cursor);
        Phone.press(canvas, GameCanvas.KEY_NUM5);
        // The price of 150 comes out of the 200 coins that the test expects after start.
        assertEquals(200 - 150, GameCanvas.coins);
        assertEquals(1, GameCanvas.armLevel);
        assertEquals("强化成功！", Phone.promptText(canvas.getTopLayer()));
        // The prompt's confirm closes it and buys nothing more.
        Phone.press(canvas, -6);
        assertSame(shop, canvas.getTopLayer());
        assertEquals(50, GameCanvas.coins);
        Phone.press(canvas, -7);
        assertFalse(Actor.player.waiting);
    }

    @Test
    public void shortCoinsTheTopLevelAndAFourthBulletBuyNothing() throws Exception
    {
        GameCanvas canvas = Phone.start();
        ScreenFactory.showUpgradeShop(canvas, Actor.player, null);
        GameCanvas.coins = 40;
        Phone.press(canvas, GameCanvas.KEY_NUM5);
        assertEquals("金币不足！", Phone.promptText(canvas.getTopLayer()));
        assertEquals(0, GameCanvas.turbineLevel);
        Phone.press(canvas, -6);

        GameCanvas.coins = 1000;
        GameCanvas.turbineLevel = 3;
        Phone.press(canvas, GameCanvas.KEY_NUM5);
        assertEquals("已达到最高级", Phone.promptText(canvas.getTopLayer()));
        Phone.press(canvas, -6);

        GameCanvas.energyBullets = 3;
        // Three presses of 8 from row 0 reach row 3, the energy bullet row.
        for (int row = 0; row < 3; row++)
        {
            Phone.press(canvas, GameCanvas.KEY_NUM8);
        }
        Phone.press(canvas, GameCanvas.KEY_NUM5);
        assertEquals("数量过多", Phone.promptText(canvas.getTopLayer()));
        assertEquals(3, GameCanvas.energyBullets);
        // None of the three refused attempts took any coins.
        assertEquals(1000, GameCanvas.coins);
    }
}
