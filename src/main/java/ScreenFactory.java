/*
 * Builds the game's modal screens: the key tutorial, an animation end screen, the upgrade shop,
 * the typewriter story dialogue, prompt boxes, the score tally and the ending text pages. Each
 * public static method captures its arguments as finals, builds an anonymous Layer subclass, then
 * calls addLayer and openLayer on the canvas. In each layer, update() reads keys, and
 * paint(Graphics) draws and often also advances timers, so those screens move at the paint rate.
 * Each screen, when it finishes, calls notifyDone() on the Actor it was handed, so a caller can
 * wait on it. State is shared through GameCanvas statics such as keys, coins, upgrade levels and
 * scores. The story state lives in this class's own static fields, so only one story panel can run
 * at a time.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ScreenFactory — creates modal UI screens for the game.
 * All methods are static; each builds a UI layer and pushes it onto the canvas via an anonymous Layer subclass.
 */
public final class ScreenFactory
{
    // ── Story-dialog fields ────────────────────────────────────────────────────
    /** All pre-split dialogue lines (each [2k] and [2k+1] pair belong to one bubble). */
    public static String[] lines;
    /** Index of the current dialogue bubble (pair). */
    public static int bubbleIndex;
    /** Total number of flat lines in the current dialogue. */
    public static int lineCount;
    /** Portrait icon index (index into ICON_IDS); -1 = none. */
    public static int iconIndex;

    /** Image IDs for portrait icons used in story dialogs. */
    public static final int[] ICON_IDS = {7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    /** Height of the story-dialog panel. */
    public static final int PANEL_HEIGHT = GameCanvas.lineHeight * 2 + 4;
    /** Y coordinate of the top edge of the story-dialog panel (vertically centred). */
    public static final int PANEL_Y = (320 - PANEL_HEIGHT) / 2;
    /** Y coordinate of the portrait icon inside the panel. */
    public static final int ICON_Y = PANEL_Y + 4;
    /** Line height plus a 2 px gap. */
    public static final int ROW_GAP = GameCanvas.lineHeight + 2;

    /** True while the credits screen is running. */
    public static boolean scrollActive;

    // ── Tutorial tip screen ───────────────────────────────────────────────────
    /**
     * Show the tutorial: each step asks for one key, then plays the matching move
     * of the player before the next step starts.
     */
    public static void showTutorial(final GameCanvas ctx, final Object resultNotify,
                                    final String screenTitle)
    {
        // Clears pending key presses first, so a press left over from the previous screen does not
        // count as the answer to the first step.
        GameCanvas.clearKeys();
        // Flag 8 stays set on the player through the movement steps. It is cleared again in phase
        // 4, when attacks are switched on.
        Actor.player.setFlag(8, true);
        // The layer covers the whole 240×320 screen, matching the size every screen in this class
        // uses.
        Layer uiLayer = new Layer(ctx, screenTitle, 0, 0, 240,
                320)
        {
            // Counts frames while the launch attack (action 14) plays, so the demonstration waits
            // at least 11 frames even if the player is already at ground level.
            public int holdFrames;
            // Runs 0 to 7 for the eight steps. At 8 the finishing block runs, and it then moves
            // the value to 9 so the block does not run again.
            public int stepPhase;
            public String instructionText;
            // While true, no step accepts its key and paint hides the instruction strip and the
            // arrow.
            public boolean demonstrating;
            // Arrow hint drawn at the player's position. Each completed step switches it to the
            // animation for the next step.
            public Actor arrowSprite;

            {
                // The layer's cursor field is not set here; it is set after construction and
                // serves as the x position of the scrolling instruction text.
                this.holdFrames = 0;
                this.instructionText = "";
                this.arrowSprite = new Actor().load(-1, 47, 0);
            }

            // Each call either waits for the running demonstration to end or checks the current
            // step's key. After that it checks the skip key and the finishing condition, in that
            // order.
            @Override
            public final void update()
            {
                // While demonstrating is set, no new step is accepted and paint hides the
                // instruction strip and arrow. Each step's demonstrated move must finish first.
                if (this.demonstrating)
                {
                    // ── Wait until the demonstrated action has finished ──────────────────────
                    if (Actor.player.action == 14)
                    {
                        // Worked case: holdFrames first passes 10 on its 11th increment. From then
                        // on the wait ends on the first frame where y has come back to groundY or
                        // below.
                        this.holdFrames++;
                        if (Actor.player.y >= Actor.player.groundY && this.holdFrames > 10)
                        {
                            // Snaps y exactly onto groundY in case the move finished below it.
                            Actor.player.y = Actor.player.groundY;
                            this.demonstrating = false;
                            this.holdFrames = 0;
                            // Action 0 returns the player to the pose used between steps, and
                            // moving is cleared so no movement carries over into the next step.
                            Actor.player.setAction(0);
                            Actor.player.moving = false;
                        }
                    }
                    else if (Actor.player.animationDone)
                    {
                        // Every demonstrated move other than action 14 ends as soon as its
                        // animation reports done.
                        Actor.player.setAction(0);
                        Actor.player.moving = false;
                        this.demonstrating = false;
                        this.holdFrames = 0;
                    }
                }
                else if (this.stepPhase == 0)
                {
                    // ── Phase 0: teach up movement with (2) ──────────────────────────────────
                    this.instructionText = "请按数字键2进行角色向上移动。";
                    // Key code 4 is the one this step waits for. The phase comment names it as
                    // digit key 2.
                    if (GameCanvas.isKeyPressed(4))
                    {
                        // Moves the player to 20 px above ground level at the same x, as the
                        // visible answer to the key.
                        Actor.player.moveTo(Actor.player.x, Actor.player.groundY - 20, 4, 1);
                        this.stepPhase++;
                        this.demonstrating = true;
                        // Restarts the instruction text at x = 120, so the next step's text
                        // scrolls in from mid-screen.
                        this.cursor = 120;
                        // Switches the arrow to the animation that goes with the next step's key.
                        this.arrowSprite.setAnimation(1, true);
                    }
                }
                else if (this.stepPhase == 1)
                {
                    // ── Phase 1: teach left movement with (4) ────────────────────────────────
                    this.instructionText = "按数字键4进行角色向左移动。";
                    if (GameCanvas.isKeyPressed(1))
                    {
                        // Demonstrates moving left by sending the player 40 px left, at ground
                        // level.
                        Actor.player.moveTo(Actor.player.x - 40, Actor.player.groundY, 4, 1);
                        this.stepPhase++;
                        this.demonstrating = true;
                        this.cursor = 120;
                        this.arrowSprite.setAnimation(2, true);
                    }
                }
                else if (this.stepPhase == 2)
                {
                    // ── Phase 2: teach right movement with (6) ───────────────────────────────
                    this.instructionText = "按数字键6进行角色向右移动。";
                    if (GameCanvas.isKeyPressed(2))
                    {
                        // The right move is only 20 px, half the left move, so the player ends 20
                        // px left of where step one began.
                        Actor.player.moveTo(Actor.player.x + 20, Actor.player.groundY, 4, 1);
                        this.stepPhase++;
                        this.demonstrating = true;
                        this.cursor = 120;
                        this.arrowSprite.setAnimation(3, true);
                    }
                }
                else if (this.stepPhase == 3)
                {
                    // ── Phase 3: teach down movement with (8) ────────────────────────────────
                    this.instructionText = "按数字键8进行角色向下移动。";
                    if (GameCanvas.isKeyPressed(8))
                    {
                        // Sends the player 20 px below ground level at the same x.
                        Actor.player.moveTo(Actor.player.x, Actor.player.groundY + 20, 4, 1);
                        this.stepPhase++;
                        this.demonstrating = true;
                        this.cursor = 120;
                        this.arrowSprite.setAnimation(6, true);
                    }
                }
                else if (this.stepPhase == 4)
                {
                    // ── Phase 4: teach normal attack with (5) ────────────────────────────────
                    this.instructionText = "按数字键5进行普通攻击。";
                    // Attacks are enabled from this step on and are not turned off again when the
                    // tutorial ends.
                    GameCanvas.attackEnabled = true;
                    Actor.player.setFlag(8, false);
                    if (GameCanvas.isKeyPressed(16))
                    {
                        // Starts attack action 3. The wait block then ends this demonstration when
                        // its animation finishes.
                        Actor.player.setAction(3);
                        this.stepPhase++;
                        this.demonstrating = true;
                        this.cursor = 120;
                        this.arrowSprite.setAnimation(5, true);
                    }
                }
                else if (this.stepPhase == 5)
                {
                    // ── Phase 5: teach launch attack with (3) ────────────────────────────────
                    this.instructionText = "按数字3键使用涡轮装置进行挑起攻击。";
                    if (GameCanvas.isKeyPressed(8192))
                    {
                        // Action 14 is the one case the wait block treats specially, using
                        // holdFrames and the landing check rather than animationDone.
                        Actor.player.setAction(14);
                        this.stepPhase++;
                        this.demonstrating = true;
                        this.cursor = 120;
                        this.arrowSprite.setAnimation(9, true);
                    }
                }
                else if (this.stepPhase == 6)
                {
                    // ── Phase 6: teach energy bullet with (0) ────────────────────────────────
                    this.instructionText = "按数字键0释放能量弹。如果能量弹使用完再使用此功能则会扣除一定的生命值";
                    if (GameCanvas.isKeyPressed(65536))
                    {
                        // Action 24 is the energy bullet move. Like the other plain moves, it ends
                        // when its animation reports done.
                        Actor.player.setAction(24);
                        this.stepPhase++;
                        this.demonstrating = true;
                        this.cursor = 120;
                        this.arrowSprite.setAnimation(8, true);
                    }
                }
                else if (this.stepPhase == 7)
                {
                    // ── Phase 7: teach dash attack with (9) ──────────────────────────────────
                    this.instructionText = "按数字9键臂部装置进行冲刺攻击。";
                    if (GameCanvas.isKeyPressed(32768))
                    {
                        // Starts action 18 for the dash. This is the last step, so stepPhase
                        // becomes 8 and the finishing block runs once this animation ends.
                        Actor.player.setAction(18);
                        this.stepPhase++;
                        this.demonstrating = true;
                        this.cursor = 120;
                        // The last step freezes the arrow rather than giving it a new animation.
                        this.arrowSprite.stopped = true;
                    }
                }

                // Key 64 skips the rest of the tutorial
                if (GameCanvas.isKeyPressed(64))
                {
                    // The skip check runs after the step branches, so a press even in the middle
                    // of a demonstration ends it and jumps straight to the finishing block below.
                    this.demonstrating = false;
                    this.stepPhase = 8;
                }

                // Runs once at the end, whether the player finished all eight steps or pressed
                // skip.
                if (!this.demonstrating && this.stepPhase == 8)
                {
                    this.demonstrating = false;
                    Actor.player.setAction(0);
                    // Puts the player back on ground level, since a skip can interrupt a move that
                    // was still above or below it.
                    Actor.player.y = Actor.player.groundY;
                    // Moves stepPhase to 9, which matches no step branch, so later update calls do
                    // nothing unless the skip key is pressed again.
                    this.stepPhase++;
                    // The instanceof test is already false for null, so notifyDone() is only ever
                    // called on a real Actor.
                    if (resultNotify != null && resultNotify instanceof Actor)
                    {
                        ((Actor) resultNotify).notifyDone();
                    }
                    // Clears keys again before closing, so the press that ended the tutorial is
                    // not read by the layer that regains control.
                    GameCanvas.clearKeys();
                    this.close();
                }
            }

            @Override
            public final void paint(Graphics g)
            {
                // The previous colour is restored after drawing, so the layer does not leave its
                // colours on the shared Graphics.
                int prevColor = g.getColor();

                // Nothing is drawn during a demonstration, which leaves the player's move in full
                // view.
                if (!this.demonstrating)
                {
                    // ── Draw instruction text row at top ─────────────────────────────────────
                    g.setColor(0x000000);
                    // Fills a black strip two text lines tall across the top, then outlines it in
                    // white one pixel wider on each side.
                    g.fillRect(0, 0, 240, GameCanvas.lineHeight * 2);
                    g.setColor(0xFFFFFF);
                    g.drawRect(-1, 0, 241, GameCanvas.lineHeight * 2);
                    // Subtraction binds tighter than the shift, so y = (2·lineHeight − lineHeight)
                    // >> 1 = lineHeight / 2. For example, a lineHeight of 16 draws the text at y =
                    // 8.
                    g.drawString(this.instructionText, this.cursor,
                            GameCanvas.lineHeight * 2 - GameCanvas.lineHeight >> 1, 0);

                    // ── Draw animated arrow overlay ──────────────────────────────────────────
                    this.arrowSprite.nextFrame();
                    // Draws the arrow at the player's screen position: world coordinates minus the
                    // camera offset.
                    this.arrowSprite.draw(g,
                            Actor.player.x - GameCanvas.cameraX,
                            Actor.player.y - GameCanvas.cameraY,
                            false, false);

                    g.setColor(prevColor);
                    // Scroll the instruction text to the left, wrapping around
                    this.cursor -= 3;
                    // The text moves 3 px left per paint. For a 300 px wide text starting at 120,
                    // cursor + 300 first drops below 0 once cursor reaches −183. The text then
                    // restarts at the right edge, 240.
                    if (this.cursor + GameCanvas.font.stringWidth(this.instructionText) < 0)
                    {
                        this.cursor = 240;
                    }
                    // Resets the clip to the full screen for whatever draws after this layer.
                    g.setClip(0, 0, 240, 320);
                }
            }
        };

        // Sets the first step's text start after the layer is built; every later step resets it to
        // the same 120.
        uiLayer.cursor = 120;
        // Registers the layer with the canvas and then opens it. Every screen here uses this pair
        // in this order.
        ctx.addLayer(uiLayer);
        ctx.openLayer(uiLayer, false, true);
    }

    // ── Animation end screen ──────────────────────────────────────────────────
    /**
     * Play the given animation; when it ends, notify resultNotify, close the layer
     * and optionally clear the entities of the animation's group.
     */
    public static void showEndScreen(final GameCanvas ctx,
                                     final Actor fadeSprite, final boolean clearItems,
                                     final Object resultNotify, final String screenTitle)
    {
        // Clears pending keys so a press left over from before does not reach the layer.
        GameCanvas.clearKeys();
        Layer uiLayer = new Layer(ctx, screenTitle, 0, 0, 240,
                320)
        {
            // This layer has no input; all progress happens in paint, one animation frame per
            // paint.
            @Override
            public final void update() {}

            @Override
            public final void paint(Graphics g)
            {
                // resultNotify is cast without a check, so it must be a non-null Actor. When
                // clearItems is true, fadeSprite must also be non-null, because its groupIndex is
                // read.
                if (fadeSprite == null || fadeSprite.animationDone)
                {
                    ((Actor) resultNotify).notifyDone();
                    this.close();
                    if (clearItems)
                    {
                        // Every entity id listed in the sprite's group is removed by setting its
                        // slot in GameCanvas.entities to null. The group's member list itself is
                        // left as it is.
                        EntityGroup pool = GameCanvas.entityGroups[fadeSprite.groupIndex];
                        for (int idx = 0; idx < pool.memberIds.length; idx++)
                        {
                            int itemIdx = pool.memberIds[idx];
                            GameCanvas.entities[itemIdx] = null;
                        }
                    }
                    // Returns right away, so the finished sprite is not drawn again in the frame
                    // where the layer closes.
                    return;
                }

                // Advances the sprite one frame and draws it at (120, 160), the centre of the
                // 240×320 screen.
                fadeSprite.nextFrame();
                fadeSprite.draw(g,
                        120, 160, false, false);
            }
        };

        ctx.addLayer(uiLayer);
        ctx.openLayer(uiLayer, false, true);
    }

    // ── Equipment-upgrade shop ────────────────────────────────────────────────
    /**
     * Show the enhancement shop screen.
     */
    public static void showUpgradeShop(final GameCanvas ctx,
                                       final Object resultNotify,
                                       final String screenTitle)
    {
        // ── Local sprite objects ──────────────────────────────────────────
        final Actor headerSprite = new Actor().load(-1, 39, 0);
        // The shop frame is drawn at the screen origin, on top of the item preview.
        headerSprite.x = 0;
        headerSprite.y = 0;

        // The row marker's base y is 106. Paint adds cursor × 27, so row 2 is marked at y = 160,
        // just above that row's name at 164.
        final Actor rowMarker = new Actor().load(-1, 39, 1);
        rowMarker.x = 1;
        rowMarker.y = 106;

        // One copy of this icon is drawn for each energy bullet the player holds.
        final Actor bulletIcon = new Actor().load(-1, 39, 2);

        // Shows the item preview at (190, 80). Its animation is chosen for the selected row and
        // the current level.
        final Actor itemPreview = new Actor().load(-1, 8, 0);
        itemPreview.x = 190;
        itemPreview.y = 80;

        // Set animation frame based on current turbine level
        if (GameCanvas.turbineLevel + 1 >= 4)
        {
            // The turbine preview uses animation turbineLevel + 15, capped at 17. Level 0 gives
            // 15, level 1 gives 16, and level 2 or higher gives 17.
            itemPreview.setAnimation(17, true);
        }
        else
        {
            itemPreview.setAnimation(GameCanvas.turbineLevel + 1 + 14, true);
        }

        // The layer's cursor holds the selected row, 0 to 4, in the same order as itemNames and
        // costs.
        Layer uiLayer = new Layer(ctx, screenTitle, 0, 0, 240,
                320)
        {
            // cursor: selected row
            public final int[][] costs;
            // Row names shown in the list; index = cursor value.
            public final String[] itemNames;
            // Descriptions matching itemNames by index. The selected one is wrapped and scrolled
            // in the bottom panel.
            public final String[] itemDescs;
            // X offset of the selected row's name while it scrolls. It is shared by all rows and
            // is not reset when the selection changes.
            public int nameScrollOffset;
            // Paints since the description last moved up one line. It is reset to 0 whenever the
            // selection changes or a purchase is tried.
            public int descAnimTimer;
            // Index of the first description line at the top of the visible window.
            public int descScrollLine;
            {
                // Cost table: [item][level], rows in the order of itemNames
                costs = new int[][]{
                    {50,  150, 300, 0},
                    {150, 250, 300, 0},
                    {800, 0,   0,   0},
                    {30,  30,  0,   0},
                    {100, 100, 100, 0},
                };

                // Names of the shop items, indexed by row.
                itemNames = new String[]{
                    "升级涡轮装置",
                    "升级臂部装置",
                    "改造能量装置",
                    "购买能量弹",
                    "升级腕部装置"
                };

                // Descriptions of the shop items, indexed by row.
                itemDescs = new String[]{
                    "提升涡轮装置的动能，增加w威力。",
                    "改造臂部能量装置，使冲刺攻击更具威力。",
                    "使能量弹效果提升为火焰型，更具破坏力，",
                    "补充能量弹数目",
                    "使攻击提升为火焰型"
                };
            }

            // Handles up, down, confirm and cancel. For any action other than cancel, it then
            // applies the effect for the selected row and refreshes the preview.
            @Override
            public final void update()
            {
                // Set on up, down or confirm. It triggers the description reset and the preview
                // refresh below, so the preview can only change when one of these keys is pressed.
                boolean moved = false;
                boolean confirmed = false;

                // The branches are exclusive, so one key is handled per update. Each clears keys
                // right away, so a held key moves the cursor only once.
                if (GameCanvas.isKeyPressed(4))          // up
                {
                    this.cursor--;
                    // Up stops at row 0; it does not wrap to the bottom.
                    if (this.cursor < 0) this.cursor = 0;
                    moved = true;
                    GameCanvas.clearKeys();
                }
                else if (GameCanvas.isKeyPressed(8)) // down
                {
                    this.cursor++;
                    // Down stops at row 4, the last item.
                    if (this.cursor > 4) this.cursor = 4;
                    GameCanvas.clearKeys();
                    moved = true;
                }
                else if (GameCanvas.isKeyPressed(48)) // confirm purchase/upgrade
                {
                    // Confirm also sets moved, so the preview and description refresh after each
                    // purchase attempt.
                    GameCanvas.clearKeys();
                    moved = true;
                    confirmed = true;
                }
                else if (GameCanvas.isKeyPressed(64)) // cancel / exit
                {
                    // Cancel notifies the caller only if it is an Actor, then closes. moved stays
                    // false, so nothing else runs this update.
                    GameCanvas.clearKeys();
                    if (resultNotify != null && resultNotify instanceof Actor)
                    {
                        ((Actor) resultNotify).notifyDone();
                    }
                    this.close();
                }

                if (moved)
                {
                    // Restarts the description at its first line with a fresh 30-frame timer.
                    this.descScrollLine = 0;
                    this.descAnimTimer = 0;

                    // ── Turbine upgrade (row 0) ───────────────────────────────────────────
                    if (this.cursor == 0)
                    {
                        if (confirmed)
                        {
                            // The level check comes before the cost lookup, so
                            // costs[0][turbineLevel] is read only at levels 0 to 2. Example: 200
                            // coins at level 1 pays 150, leaving 50 coins at level 2.
                            if (GameCanvas.turbineLevel + 1 >= 4)
                            {
                                ScreenFactory.showMessage(this.canvas,
                                        "已达到最高级", -1, 1, false, null, null);
                            }
                            else if (GameCanvas.coins < costs[this.cursor][GameCanvas.turbineLevel])
                            {
                                ScreenFactory.showMessage(this.canvas,
                                        "金币不足！", -1, 1, false, null, null);
                            }
                            else
                            {
                                GameCanvas.coins -= costs[this.cursor][GameCanvas.turbineLevel];
                                GameCanvas.turbineLevel++;
                                ScreenFactory.showMessage(this.canvas,
                                        "强化成功！", -1, 1, false, null, null);
                            }
                        }
                        // Refreshes the preview after a possible purchase, using the same mapping
                        // as at start-up.
                        if (GameCanvas.turbineLevel + 1 >= 4)
                        {
                            itemPreview.setAnimation(17, true);
                        }
                        else
                        {
                            itemPreview.setAnimation(GameCanvas.turbineLevel + 1 + 14, true);
                        }
                    }
                    // ── Arm upgrade (row 1) ───────────────────────────────────────────────
                    else if (this.cursor == 1)
                    {
                        if (confirmed)
                        {
                            // Arm upgrades follow the turbine rules: three purchases, costing 150,
                            // 250 and 300, until armLevel reaches 3.
                            if (GameCanvas.armLevel + 1 >= 4)
                            {
                                ScreenFactory.showMessage(this.canvas,
                                        "已达到最高级", -1, 1, false, null, null);
                            }
                            else if (GameCanvas.coins < costs[this.cursor][GameCanvas.armLevel])
                            {
                                ScreenFactory.showMessage(this.canvas,
                                        "金币不足！", -1, 1, false, null, null);
                            }
                            else
                            {
                                GameCanvas.coins -= costs[this.cursor][GameCanvas.armLevel];
                                GameCanvas.armLevel++;
                                ScreenFactory.showMessage(this.canvas,
                                        "强化成功！", -1, 1, false, null, null);
                            }
                        }
                        // Arm previews are armLevel + 19, capped at 21. Level 0 gives 19, 1 gives
                        // 20, and 2 or higher gives 21.
                        if (GameCanvas.armLevel + 1 >= 4)
                        {
                            itemPreview.setAnimation(21, true);
                        }
                        else
                        {
                            itemPreview.setAnimation(GameCanvas.armLevel + 1 + 18, true);
                        }
                    }
                    // ── Energy device upgrade (row 2) ─────────────────────────────────────
                    else if (this.cursor == 2)
                    {
                        if (confirmed)
                        {
                            // The energy device has a single upgrade. At level 0 it costs 800 and
                            // raises energyLevel to 1; from then on the maximum-level message is
                            // shown.
                            if (GameCanvas.energyLevel + 1 >= 2)
                            {
                                ScreenFactory.showMessage(this.canvas,
                                        "已达到最高级", -1, 1, false, null, null);
                            }
                            else if (GameCanvas.coins < costs[this.cursor][GameCanvas.energyLevel])
                            {
                                ScreenFactory.showMessage(this.canvas,
                                        "金币不足！", -1, 1, false, null, null);
                            }
                            else
                            {
                                GameCanvas.coins -= costs[this.cursor][GameCanvas.energyLevel];
                                GameCanvas.energyLevel++;
                                ScreenFactory.showMessage(this.canvas,
                                        "强化成功！", -1, 1, false, null, null);
                            }
                        }
                        // energyLevel 0 gives 0 + 1 + 24 = 25, and the maximum-level branch also
                        // picks 25.
                        if (GameCanvas.energyLevel + 1 >= 2)
                        {
                            itemPreview.setAnimation(25, true);
                        }
                        else
                        {
                            itemPreview.setAnimation(GameCanvas.energyLevel + 1 + 24, true);
                        }
                    }
                    // ── Energy bullet purchase (row 3) ────────────────────────────────────
                    else if (this.cursor == 3)
                    {
                        if (confirmed)
                        {
                            // Coins are checked before the bullet count, so with fewer than 30
                            // coins the not-enough-coins message appears even at 3 bullets.
                            // Example: 40 coins and 2 bullets become 10 coins and 3 bullets.
                            if (GameCanvas.coins < costs[this.cursor][0])
                            {
                                ScreenFactory.showMessage(this.canvas,
                                        "金币不足！", -1, 1, false, null, null);
                            }
                            else if (GameCanvas.energyBullets < 3)
                            {
                                // Bullets are capped at 3. At the cap, the too-many message is
                                // shown and nothing is charged.
                                GameCanvas.energyBullets++;
                                GameCanvas.coins -= costs[this.cursor][0];
                                ScreenFactory.showMessage(this.canvas,
                                        "装备成功！", -1, 1, false, null, null);
                            }
                            else
                            {
                                ScreenFactory.showMessage(this.canvas,
                                        "数量过多", -1, 1, false, null, null);
                            }
                        }
                        // The bullet row always shows preview animation 0, whether or not a
                        // purchase was made.
                        itemPreview.setAnimation(0, true);
                    }
                    // ── Wrist upgrade (row 4) ─────────────────────────────────────────────
                    else if (this.cursor == 4)
                    {
                        if (confirmed)
                        {
                            // The wrist has two upgrades, costing 100 each, until wristLevel
                            // reaches 2.
                            if (GameCanvas.wristLevel + 1 >= 3)
                            {
                                ScreenFactory.showMessage(this.canvas,
                                        "已达到最高级", -1, 1, false, null, null);
                            }
                            else if (GameCanvas.coins < costs[this.cursor][GameCanvas.wristLevel])
                            {
                                ScreenFactory.showMessage(this.canvas,
                                        "金币不足！", -1, 1, false, null, null);
                            }
                            else
                            {
                                GameCanvas.coins -= costs[this.cursor][GameCanvas.wristLevel];
                                GameCanvas.wristLevel++;
                                ScreenFactory.showMessage(this.canvas,
                                        "强化成功！", -1, 1, false, null, null);
                            }
                        }
                        // The wrist preview comes from Actor.upgradeAnimations. Level 0 uses row
                        // 1, column 2; level 1 uses row 2, column 3; the maximum level uses the
                        // current row's column 3.
                        if (GameCanvas.wristLevel + 1 >= 3)
                        {
                            itemPreview.setAnimation(Actor.upgradeAnimations[GameCanvas.wristLevel][3], true);
                        }
                        else if (GameCanvas.wristLevel == 0)
                        {
                            itemPreview.setAnimation(Actor.upgradeAnimations[GameCanvas.wristLevel + 1][2], true);
                        }
                        else
                        {
                            itemPreview.setAnimation(Actor.upgradeAnimations[GameCanvas.wristLevel + 1][3], true);
                        }
                    }
                }
            }

            // Draws, in order: background, preview, frame, level bars, row marker, bullet icons,
            // the names with their costs, the description, the coin balance and the key hints.
            @Override
            public final void paint(Graphics g)
            {
                int prevColor = g.getColor();

                // ── Draw background ───────────────────────────────────────────────
                GameCanvas.drawBackground(g, 0);

                // ── Draw item preview animation ───────────────────────────────────
                itemPreview.nextFrame();
                // The preview is drawn before the frame sprite, so the frame paints over it
                // wherever they overlap.
                itemPreview.draw(g, itemPreview.x, itemPreview.y, false, false);

                // ── Draw shop frame ───────────────────────────────────────────────
                headerSprite.nextFrame();
                headerSprite.draw(g, 0, 0, false, false);

                // ── Draw upgrade level progress bars ──────────────────────────────
                g.setColor(0x000000);
                // Bar width range: 72 px; the unreached part is covered in black
                int armBarWidth = (GameCanvas.armLevel + 1) * 72 / 4;   // arm progress (4 levels)
                // A black rectangle hides the unreached part of the 72 px bar that starts at x =
                // 60. Example: armLevel 1 gives 2 × 72 / 4 = 36, so a 36 px cover from x = 96
                // leaves half the bar showing.
                g.fillRect(60 + armBarWidth, 24, 72 - armBarWidth, 10);
                int energyBarWidth = (GameCanvas.energyLevel + 1) * 72 / 2;  // energy device progress (2 levels)
                // With two energy levels, level 0 covers the right half (36 px) and level 1 gives
                // a 0 px cover, so the whole bar shows.
                g.fillRect(60 + energyBarWidth, 44, 72 - energyBarWidth, 10);

                // ── Draw row selection marker ─────────────────────────────────────
                rowMarker.nextFrame();
                // Places the marker on the selected row, using the same 27 px spacing as the
                // names.
                rowMarker.draw(g, rowMarker.x,
                        rowMarker.y + this.cursor * 27,
                        false, false);

                // ── Draw energy bullet icons (one per bullet) ─────────────────────
                bulletIcon.nextFrame();
                // Icons are 20 px apart from x = 57, so three bullets are drawn at 57, 77 and 97.
                for (int bullet = 0; bullet < GameCanvas.energyBullets; bullet++)
                {
                    bulletIcon.draw(g, 57 + 20 * bullet, 68, false, false);
                }

                // ── Draw item names ───────────────────────────────────────────────
                int itemNameX = 30;
                int itemNameStartY = 110;
                int itemNameRowH = 27;
                // Each of the five rows draws its name and then its cost, 27 px below the row
                // before, starting at y = 110.
                for (int row = 0; row < 5; row++)
                {
                    g.setColor(0xFFFFFF);
                    // Clips to the 110 px name box of this row, so a scrolling name cannot spill
                    // into the cost column or the next row.
                    g.setClip(itemNameX, itemNameStartY + row * itemNameRowH, 110, 30);
                    // Scroll long names on the selected row
                    if (row == this.cursor && GameCanvas.font.stringWidth(itemNames[row]) > 110)
                    {
                        g.drawString(itemNames[row],
                                itemNameX + nameScrollOffset,
                                itemNameStartY + row * itemNameRowH, 0);
                        // The selected long name moves 3 px left per paint. For a 150 px name, the
                        // offset wraps to 110 once it falls below −150, so the name re-enters from
                        // the right side of its box.
                        nameScrollOffset -= 3;
                        if (nameScrollOffset + GameCanvas.font.stringWidth(itemNames[row]) < 0)
                        {
                            nameScrollOffset = 110;
                        }
                    }
                    else
                    {
                        g.drawString(itemNames[row],
                                itemNameX,
                                itemNameStartY + row * itemNameRowH, 0);
                    }
                    // Restores the full-screen clip before the cost digits are drawn outside the
                    // name box.
                    g.setClip(0, 0, 240, 320);

                    // ── Draw cost number ──────────────────────────────────────────
                    int cost = 0;
                    // Shows the cost at the current level. A maxed turbine (level 3) or energy
                    // device (level 1) reads the trailing 0 from its row; bullets always read the
                    // fixed 30.
                    if (row == 0) cost = costs[row][GameCanvas.turbineLevel];
                    else if (row == 1) cost = costs[row][GameCanvas.armLevel];
                    else if (row == 2) cost = costs[row][GameCanvas.energyLevel];
                    else if (row == 3) cost = costs[row][0];
                    else if (row == 4) cost = costs[row][GameCanvas.wristLevel];
                    // Draws the cost with digit image 22, right of the name and 8 px lower than
                    // it.
                    GameCanvas.drawDigits(g, GameCanvas.getImage(22), String.valueOf(cost), "0123456789", 186,
                            itemNameStartY + 8 + row * itemNameRowH,
                            GameCanvas.digitWidth,
                            8, 0, 0, 4);
                }

                // ── Draw scrolling item description ───────────────────────────────
                String[] wrappedDesc = GameCanvas.wrapText(itemDescs[this.cursor], GameCanvas.font, 230, '^');
                // Integer division gives the number of whole lines that fit in 75 px. With
                // lineHeight 16 that is 4 lines, and the clip below is 64 px tall.
                int descVisible = 75 / GameCanvas.lineHeight;
                // Clips the description window to start at y = 242, so lines scrolled above it or
                // beyond it are hidden.
                g.setClip(5, 242, width, descVisible * GameCanvas.lineHeight);
                // Auto-scroll description line by line every 30 frames
                if (descAnimTimer >= 30)
                {
                    if (wrappedDesc.length - descScrollLine > descVisible)
                    {
                        descScrollLine++;
                        descAnimTimer = 0;
                    }
                }
                // Every wrapped line is drawn, shifted up by descScrollLine rows; the clip hides
                // those outside the window.
                for (int line = 0; line < wrappedDesc.length; line++)
                {
                    g.drawString(wrappedDesc[line],
                            5,
                            242 + GameCanvas.lineHeight * line - descScrollLine * GameCanvas.lineHeight, 0);
                }
                // The timer counts paints, so the 30-frame delay depends on the paint rate, not on
                // update calls.
                descAnimTimer++;
                g.setClip(0, 0, 240, 320);

                // ── Draw coin balance ─────────────────────────────────────────────
                GameCanvas.drawDigits(g, GameCanvas.getImage(22), String.valueOf(GameCanvas.coins), "0123456789",
                        56, 88, GameCanvas.digitWidth,
                        8, 0, 0, 4);
                // Both key hints are shown, matching the confirm and cancel keys that update
                // handles.
                GameCanvas.drawBackKey(g);
                GameCanvas.drawConfirmKey(g);
                g.setColor(prevColor);
                // Leaves the full-screen clip and the original colour in place for other layers.
                g.setClip(0, 0, 240, 320);
            }
        };

        // Registers and opens the shop. Its update and paint run until cancel closes it.
        ctx.addLayer(uiLayer);
        ctx.openLayer(uiLayer, false, true);
    }
    // ── Story / cutscene dialogue strip ──────────────────────────────────────
    /**
     * Show a character-by-character typewriter dialogue panel in the middle of the screen.
     * Each bubble shows two lines; pressing the key completes or advances the bubble.
     * After the last bubble the panel closes and notifies resultNotify.
     */
    public static void showStory(final GameCanvas ctx,
                                 String speakerName,
                                 String dialogText,
                                 int iconType,
                                 final Object resultNotify,
                                 final String screenTitle)
    {
        // ── Setup story parameters ────────────────────────────────────────
        iconIndex = iconType;
        // The dialogue state is static, so only one story panel can run at a time. Opening another
        // replaces lines, bubbleIndex and lineCount.
        bubbleIndex = 0;

        // Load dialog panel sprite
        final Actor panelSprite = new Actor()
                .load(-1, 10, 10);

        if (GameCanvas.speaker != "艾亚")
        {
            speakerName.equals("艾亚");
        }

        GameCanvas.playSound(3, true);
        // Splits the dialogue into display lines for the text area to the right of the portrait.
        // Lines are then taken two per bubble: bubble k shows lines[2k] and lines[2k+1].
        lines = GameCanvas.wrapText(dialogText, GameCanvas.font, 189, '^');
        // lineCount is what update uses to work out the number of bubbles.
        lineCount = lines.length;

        // Load portrait icon for the current iconType (if valid)
        if (iconIndex >= 0)
        {
            // Asks for the portrait image now. The matching releaseImage call runs when the last
            // bubble is dismissed.
            GameCanvas.getImage(ICON_IDS[iconType]);
        }

        // Clears pending keys so an earlier press does not immediately skip the first bubble.
        GameCanvas.clearKeys();
        GameCanvas.playSound(3, true);

        Layer uiLayer = new Layer(ctx, screenTitle, 0, 0, 240, 320)
        {
            /** Raw frame counter — incremented every paint call, used for typewriter pacing. */
            public short frame;
            /** 0-based row within the current bubble that is animating (0 or 1). */
            public int lineOffset;
            /** StringBuffer holding the currently visible (typed-out) text. */
            public StringBuffer typed;
            /** How many characters of the current line have been typed so far. */
            public int typedLen;
            /** Portrait icon intro animation. */
            public Actor iconSprite;
            {
                this.typed = new StringBuffer();
                // Plays the portrait intro animation first; after it finishes, the static portrait
                // image is drawn in its place.
                this.iconSprite = new Actor().load(-1, 10, 11);
            }

            @Override
            public final void update()
            {
                // Only key 16 does anything here. Typing progress is driven by paint, not by
                // update.
                if (!GameCanvas.isKeyPressed(16))
                    return;

                int lineNo = bubbleIndex * 2 + lineOffset;
                int curLineTotalLen = ScreenFactory.lines[lineNo].length();
                // True while the line being typed has not yet been shown in full.
                boolean lineUnfinished = typed.length() < curLineTotalLen;

                // oddLines is 1 when the last bubble holds a single line.
                int oddLines = lineCount % 2;
                // The bubble count is lineCount / 2 rounded up. For example, 5 lines give 3
                // bubbles (0..2), so hasMoreBubbles stays true until bubbleIndex reaches 2.
                boolean hasMoreBubbles = bubbleIndex + 1 < (oddLines == 0 ? 0 : 1) + lineCount / 2;

                // A press while text is still typing completes the bubble at once. A press on a
                // complete bubble either moves to the next bubble or, on the last one, closes the
                // dialogue.
                if (lineUnfinished)
                {
                    // 当前气泡未打完：直接显示到气泡的最后一行
                    lineOffset = 1;
                    // For an odd count, the last bubble holds only one line. Example: 5 lines make
                    // bubble 2 hold only lines[4], so lineOffset becomes 0 and idx is 4 rather
                    // than the non-existent 5.
                    if (!hasMoreBubbles)
                    {
                        lineOffset = oddLines == 0 ? 1 : oddLines - 1;
                    }
                    int idx = bubbleIndex * 2 + lineOffset;
                    // Shows the bubble's last line in full. typedLen matches its length, so paint
                    // appends nothing more, and the earlier row is drawn from lines directly.
                    typed = new StringBuffer(ScreenFactory.lines[idx]);
                    typedLen = typed.length();
                }
                else if (hasMoreBubbles)
                {
                    // 当前气泡完成：翻到下一组
                    lineOffset = 0;
                    typedLen = 0;
                    // StringBuffer.delete limits the end index to the current length, so deleting
                    // up to capacity() empties the buffer.
                    typed.delete(0, typed.capacity());
                    bubbleIndex++;
                    // Restarts the frame count so the new bubble starts typing on the same
                    // even/odd step.
                    frame = 0;
                }
                else
                {
                    // 全文完成
                    close();
                    // Resets the shared static state, so the next showStory call starts from its
                    // first bubble.
                    bubbleIndex = 0;
                    lineCount = 0;
                    ScreenFactory.lines = null;
                    if (iconIndex >= 0)
                    {
                        // Releases the portrait image that was requested when the dialogue opened.
                        GameCanvas.releaseImage(ScreenFactory.ICON_IDS[iconIndex]);
                    }
                    if (resultNotify != null && resultNotify instanceof Actor)
                    {
                        ((Actor) resultNotify).notifyDone();
                    }
                }
            }

            // Advances typing by one step, then draws the panel, the portrait and the two text
            // rows.
            @Override
            public final void paint(Graphics g)
            {
                int prevColor = g.getColor();
                // The counter is a short that wraps after 32767. Typing still alternates across
                // the wrap, since the even/odd pattern continues.
                frame = (short)(frame + 1); // increment raw frame counter

                panelSprite.nextFrame();
                // Type one character every second frame
                int lineNo = bubbleIndex * 2 + lineOffset;
                int curLineLen = ScreenFactory.lines[lineNo].length();
                // Moves to the second row when one character of the first row is still untyped.
                // Example: after 3 of "abcd" are typed, lineOffset becomes 1 and row 0 is drawn
                // from lines in full. A lone final line stays on row 0 because lineNo + 1 is out
                // of range.
                if (typedLen == curLineLen - 1 && lineOffset < 1 && lineNo + 1 < ScreenFactory.lines.length)
                {
                    // First line of the bubble typed — continue with the second line
                    lineOffset++;
                    // Empties the buffer so the second row types from its first character.
                    typed.delete(0, typed.capacity());
                    typedLen = 0;
                }
                else if (frame % 2 == 0 && typedLen < ScreenFactory.lines[lineNo].length())
                {
                    // Appends the next character on even frames only, so a 10-character line takes
                    // about 20 paints to type.
                    typed.append(ScreenFactory.lines[lineNo].charAt(typedLen));
                    typedLen++;
                }

                // ── Draw dialog panel ─────────────────────────────────────────────────────
                panelSprite.draw(g, 0, ScreenFactory.PANEL_Y, false, false);

                g.setColor(0xFFFFFF);

                // ── Draw portrait icon ────────────────────────────────────────────────────
                if (ScreenFactory.iconIndex != -1)
                {
                    iconSprite.nextFrame();
                    // Once the intro animation reports done, stopped is set and stays set, so
                    // every later paint draws the plain portrait image instead.
                    if (iconSprite.animationDone)
                    {
                        iconSprite.stopped = true;
                    }
                    if (iconSprite.stopped)
                    {
                        // Draws the portrait image 4 px from the left edge, at ICON_Y inside the
                        // panel.
                        g.drawImage(GameCanvas.getImage(ICON_IDS[iconIndex]),
                                4, ICON_Y, 0);
                    }
                    else
                    {
                        iconSprite.draw(g, 4, ICON_Y, false, false);
                    }
                }

                // ── Draw text lines ───────────────────────────────────────────────────────
                g.setColor(0xFFFFFF);
                // Row 0 and row 1 of the bubble: the row being typed shows the typed text, an
                // earlier row shows its full line, and a later row is not drawn yet.
                for (int row = 0; row < 2; row++)
                {
                    int rowIdx = bubbleIndex * 2 + row;
                    // Draw current line (animating) or completed lines
                    if (lineOffset == row)
                    {
                        // Text starts at x = 48, to the right of the portrait, with each row
                        // lineHeight lower than the one above.
                        g.drawString(typed.toString(),
                                48, ScreenFactory.PANEL_Y + GameCanvas.lineHeight * row + 4, 0);
                    }
                    else if (row < lineOffset && rowIdx < ScreenFactory.lines.length)
                    {
                        // The index check stops a read past the end of lines when the last bubble
                        // holds one line.
                        g.drawString(ScreenFactory.lines[rowIdx],
                                48, ScreenFactory.PANEL_Y + GameCanvas.lineHeight * row + 4, 0);
                    }
                }

                g.setColor(prevColor);
            }
        };

        // Registers and opens the dialogue; the layer stays until the last bubble is dismissed.
        ctx.addLayer(uiLayer);
        ctx.openLayer(uiLayer, false, false);
    }

    // ── Confirmation popup ───────────────────────────────────────────────────
    /**
     * Show a word-wrapped prompt box.
     * kind: 0 = confirm or cancel, 1 = confirm only, 2 = cancel only.
     * slotIndex: write selected answer to GameCanvas.choiceResults[slotIndex], or -1 to skip.
     * If resultNotify is an Actor, its notifyDone() is called after dismiss.
     */
    public static void showMessage(final GameCanvas ctx, final String promptText, final int slotIndex, final int kind,
                                   final boolean isMultiLine, final Object resultNotify, final String screenTitle)
    {
        // ── Word-wrap the prompt text ──────────────────────────────────────
        final String[] wrappedText = GameCanvas.wrapText(promptText, GameCanvas.font,
                120, '^');
        // Example with lineHeight 16: three wrapped lines give a 56 px box, and single-line mode
        // gives 24 px whatever the text length.
        final int boxHeight = isMultiLine
                ? wrappedText.length * GameCanvas.lineHeight + 8
                : GameCanvas.lineHeight + 8;

        // Subtraction binds before the shift, so y = (320 − boxHeight) / 2, which centres the box
        // vertically. A 56 px box sits at y = 132, starting 56 px from the left.
        Layer uiLayer = new Layer(ctx, screenTitle,
                56, 320 - boxHeight >> 1,
                240, 320)
        {
            // cursor: 0 = cancel / no, 1 = confirm / yes
            @Override
            public final void update()
            {
                // The layer's cursor records the answer: 1 for confirm and 0 for cancel.
                boolean resultDecided = false;
                // Any kind other than 0, 1 or 2 accepts no key, so such a box never closes by key.
                if (kind == 0)
                {
                    // ── 2-option mode: 48 = yes, 64 = no ─────────────────────────────
                    if (GameCanvas.isKeyPressed(48)) { this.cursor = 1; resultDecided = true; }
                    else if (GameCanvas.isKeyPressed(64)) { this.cursor = 0; resultDecided = true; }
                }
                else if (kind == 1)
                {
                    // ── Confirm-only mode ────────────────────────────────────────────────
                    if (GameCanvas.isKeyPressed(48)) { this.cursor = 1; resultDecided = true; }
                }
                else if (kind == 2)
                {
                    // ── Cancel-only mode ─────────────────────────────────────────────────
                    if (GameCanvas.isKeyPressed(64)) { this.cursor = 0; resultDecided = true; }
                }
                if (resultDecided)
                {
                    // Closes first, then records the answer. The slot is written only when
                    // resultNotify is an Actor, right before it is notified.
                    close();
                    if (resultNotify != null && resultNotify instanceof Actor)
                    {
                        if (slotIndex != -1)
                        {
                            // slotIndex must be a valid index into GameCanvas.choiceResults
                            // whenever it is not −1 and an Actor is given.
                            GameCanvas.choiceResults[slotIndex] = this.cursor;
                        }
                        ((Actor) resultNotify).notifyDone();
                    }
                    // Confirmed "newGame" prompt: switch the game state
                    if (this.cursor == 1 && screenTitle != null
                            && screenTitle.equals("newGame"))
                    {
                        // Only a confirmed prompt titled "newGame" sets the new-game flag and
                        // switches the canvas to state 10.
                        GameCanvas.getInstance().newGameRequested = true;
                        GameCanvas.getInstance().changeState(10, true, true, true,
                                null);
                    }
                }
            }

            @Override
            public final void paint(Graphics g)
            {
                int prevColor = g.getColor();
                // Covers the whole screen with a mask under the box, which sets the prompt off
                // from the screen below.
                GameCanvas.drawMask(g, 0, 0,
                        240, 320, true, 2);
                g.setColor(0x000000);
                // The box is 127 px wide from the layer's x of 56, so its centre is at 56 + 64 =
                // 120, the screen centre.
                g.fillRect(getX(), getY(), 127, boxHeight);
                g.setColor(0xFFFFFF);
                g.drawRect(getX(), getY(), 127, boxHeight);

                g.setColor(0xFFFFFF);
                if (isMultiLine)
                {
                    for (int i = 0; i < wrappedText.length; i++)
                    {
                        // Anchor 17 is HCENTER | TOP, so each line is centred on x + 64, with its
                        // top one lineHeight below the line above.
                        g.drawString(wrappedText[i],
                                getX() + 64,
                                getY() + i * GameCanvas.lineHeight,
                                17);
                    }
                }
                else
                {
                    // Single-line mode draws the unwrapped prompt, so a long text can run past the
                    // 127 px box.
                    g.drawString(promptText, getX() + 64, getY(), 17);
                }
                // Shows the key hints that match the keys the mode accepts.
                if (kind == 0)
                {
                    GameCanvas.drawConfirmKey(g);
                    GameCanvas.drawBackKey(g);
                }
                else if (kind == 1)
                {
                    GameCanvas.drawConfirmKey(g);
                }
                else if (kind == 2)
                {
                    GameCanvas.drawBackKey(g);
                }
                g.setColor(prevColor);
            }
        };

        ctx.addLayer(uiLayer);
        ctx.openLayer(uiLayer, false, false);
    }

    // ── Post-battle score / result screen ────────────────────────────────────
    /**
     * Show the post-battle score tally screen.
     * Scores: base 20000 + kill count×100 + stage drops×100, added to the running total.
     */
    public static void showScoreScreen(final GameCanvas engine,
                                       final Actor callback,
                                       String screenTitle)
    {
        // ── Background: black overlay at about 50% opacity ────────────────────
        final Image bgImage = GameCanvas.createColorImage(0x7F << 24, 240, 320);

        // ── Sprite objects ────────────────────────────────────────────────────
        final Actor headerSprite = new Actor()
                .load(-1, 44, 0);
        // Non-looping sprites stop on their last frame, so the icons and header stay in place once
        // their intro animation finishes.
        headerSprite.loop = false;

        final Actor runnerSprite = new Actor()
                .load(-1, 44, 2);
        headerSprite.loop = false;

        final Actor baseIconSprite = new Actor()
                .load(-1, 44, 1);
        baseIconSprite.loop = false;

        final Actor killIconSprite = new Actor()
                .load(-1, 44, 1);
        killIconSprite.loop = false;

        final Actor coinIconSprite = new Actor()
                .load(-1, 44, 1);
        coinIconSprite.loop = false;

        final Actor labelSprite = new Actor()
                .load(-1, 44, 3);
        coinIconSprite.loop = false;

        // Every timing step in paint counts paints through frame, and each score row appears at
        // fixed frame thresholds.
        Layer uiLayer = new Layer(engine, screenTitle,
                0, 0, 240, 320)
        {
            /** Animation timer (frame counter). */
            public int frame;
            /** Horizontal walk offset from the base X position (0..31). */
            public int walkOffset;
            /** True when runner is walking rightward; false when returning leftward. */
            public boolean walkRight = true;
            // These initializers run when the layer is built, so the scores are a snapshot taken
            // when the screen opens. Example: 12 kills and 5 drops give 20000 + 1200 + 500 =
            // 21700, and a running total of 50000 becomes 71700.
            public int baseScore = 20000; // base score constant
            public int killScore = Actor.player.killCount * 100;
            public int dropScore = GameCanvas.stageDrops * 100;
            public int totalScore = baseScore + killScore + dropScore;
            public int accumulated = GameCanvas.totalScore + totalScore;

            // The only place the new total is stored. Until it runs, GameCanvas.totalScore and
            // stageDrops keep their old values.
            private void finish()
            {
                GameCanvas.stageDrops = 0;
                GameCanvas.totalScore = accumulated;
                GameCanvas.clearKeys();
                this.close();
                if (callback != null)
                {
                    callback.notifyDone();
                }
            }

            @Override
            public final void update()
            {
                // The first press of key 80 jumps the timeline to frame 100, where every row is
                // shown. A second press, or reaching frame 151, finishes.
                if (GameCanvas.isKeyPressed(80))
                {
                    // First press skips the animation, second press leaves
                    if (this.frame < 100)
                    {
                        // Sounds are tied to exact frame numbers, so after the jump to 100 none of
                        // the remaining row sounds play.
                        this.frame = 100;
                    }
                    else
                    {
                        finish();
                    }
                }
            }

            @Override
            public final void paint(Graphics g)
            {
                // Rows are placed down from y = 70: the header at 70, base score at 116, then 146,
                // 176 and 206 for the total, and 236 for the running total.
                int rowY = 70;
                // Draw translucent background
                g.drawImage(bgImage, 0, 0, 0);

                int prevColor = g.getColor();
                g.setColor(0xFFFFFF); // white text

                // ── Title header ──────────────────────────────────────────────────────────
                if (this.frame == 1)
                {
                    GameCanvas.playSound(2, true);
                }
                headerSprite.nextFrame();
                headerSprite.draw(g, 0, 70, false, false);

                // ── Animated runner ────────────────────────────────────────────────────────
                if (this.frame > 15)
                {
                    if (this.frame == 16)
                    {
                        GameCanvas.playSound(2, true);
                    }

                    // Runner moves side-to-side
                    runnerSprite.nextFrame();
                    runnerSprite.draw(g,
                            52 + this.walkOffset,
                            76, false, false);
                    // Label frame 3 is drawn at the runner's fixed base point, so only the runner
                    // sprite sways.
                    labelSprite.drawFrame(g, 52, 76, 3, 0, false, false);

                    // The offset climbs 1 per paint until it passes 30 (reaching 31), then falls
                    // back to 0, so the runner sways between x = 52 and 83.
                    if (this.walkRight)
                    {
                        this.walkOffset++;
                        if (this.walkOffset > 30) this.walkRight = false;
                    }
                    else
                    {
                        this.walkOffset--;
                        if (this.walkOffset <= 0) this.walkRight = true;
                    }
                    // Only this row step depends on frame > 15. Every later row appears after
                    // frame 35, so their positions are always measured from the shifted rowY.
                    rowY += 46;

                    // ── Base score line ────────────────────────────────────────────────────
                    baseIconSprite.nextFrame();
                    baseIconSprite.draw(g, 0, rowY, false, false);

                    // Each row shows its icon first, its label 5 frames later and its digits 5
                    // frames after that, with a sound when the icon and the digits appear.
                    if (this.frame > 20)
                    {
                        labelSprite.drawFrame(g, 0, rowY, 4, 0, false, false);
                    }

                    if (this.frame > 25)
                    {
                        if (this.frame == 26)
                        {
                            GameCanvas.playSound(3, true);
                        }
                        // Score digits use image 21, starting at x = 100, 6 px below the row's
                        // top.
                        GameCanvas.drawDigits(g,
                                GameCanvas.getImage(21),
                                "" + baseScore, "0123456789",
                                100, rowY + 6,
                                8, 8, 20, 0, 4);
                    }
                }

                // ── Kill score line ────────────────────────────────────────────────────────
                rowY += 30;

                if (this.frame > 35)
                {
                    if (this.frame == 36)
                    {
                        GameCanvas.playSound(2, true);
                    }
                    killIconSprite.nextFrame();
                    killIconSprite.draw(g, 0, rowY, false, false);

                    if (this.frame > 40)
                    {
                        labelSprite.drawFrame(g, 0, rowY, 5, 0, false, false);
                    }
                    if (this.frame > 45)
                    {
                        if (this.frame == 46)
                        {
                            GameCanvas.playSound(3, true);
                        }
                        GameCanvas.drawDigits(g,
                                GameCanvas.getImage(21),
                                killScore + "", "0123456789",
                                100, rowY + 6,
                                8, 8, 20, 0, 4);
                    }
                }

                // ── Drop score line ────────────────────────────────────────────────────────
                rowY += 30;

                if (this.frame > 55)
                {
                    if (this.frame == 56)
                    {
                        GameCanvas.playSound(2, true);
                    }
                    coinIconSprite.nextFrame();
                    coinIconSprite.draw(g, 0, rowY, false, false);

                    if (this.frame > 60)
                    {
                        labelSprite.drawFrame(g, 0, rowY, 6, 0, false, false);
                    }

                    if (this.frame > 65)
                    {
                        if (this.frame == 66)
                        {
                            GameCanvas.playSound(3, true);
                        }
                        GameCanvas.drawDigits(g,
                                GameCanvas.getImage(21),
                                dropScore + "", "0123456789",
                                100, rowY + 6,
                                8, 8, 20, 0, 4);
                    }
                }

                // ── Total score line ───────────────────────────────────────────────────────
                rowY += 30;

                if (this.frame > 75)
                {
                    labelSprite.drawFrame(g, 0, rowY, 7, 0, false, false);

                    if (this.frame > 76)
                    {
                        // The total's sound plays at frame 80, though its digits appear from frame
                        // 77.
                        if (this.frame == 80)
                        {
                            GameCanvas.playSound(3, true);
                        }
                        GameCanvas.drawDigits(g,
                                GameCanvas.getImage(21),
                                "" + totalScore, "0123456789",
                                100, rowY + 6,
                                8, 8, 20, 0, 4);
                    }
                }

                // ── Accumulated total line ─────────────────────────────────────────────────
                if (this.frame > 90)
                {
                    // The running total row is added only after frame 90, at y = 236.
                    rowY += 30;
                    if (this.frame == 91)
                    {
                        GameCanvas.playSound(3, true);
                    }
                    labelSprite.drawFrame(g, 0, rowY, 8, 0, false, false);
                    GameCanvas.drawDigits(g,
                            GameCanvas.getImage(21),
                            accumulated + "", "0123456789",
                            100, rowY + 6,
                            8, 8, 20, 0, 4);
                }

                g.setColor(0xFFFFFF);

                // frame is advanced in paint, so the whole timeline follows the paint rate.
                this.frame++;
                GameCanvas.drawBackKey(g);
                g.setColor(prevColor);

                // Finishes by itself about 60 frames after the last row appears, if no key was
                // pressed.
                if (this.frame > 150)
                {
                    finish();
                }
                g.setClip(0, 0, 240, 320);
            }
        };

        engine.addLayer(uiLayer);
        engine.openLayer(uiLayer, false, false);
    }

    // ── Credits / ending scroll ───────────────────────────────────────────────
    /**
     * Show the ending text pages, cross-fading between them.
     * Between pages the screen pauses; key 16 or 64 resumes, key 48 ends the screen.
     */
    public static void showCredits(final GameCanvas engine,
                                   final String[] creditText,
                                   final boolean showExitPrompt,
                                   final Object callback,
                                   String screenTitle)
    {
        // scrollActive stays true until finish runs, and other code can read it to see that the
        // ending is playing.
        scrollActive = true;
        GameCanvas.prepareEnding();
        Layer uiLayer = new Layer(engine, screenTitle, 0, 0,
                240, 320)
        {
            /** Frame counter used to resume after an automatic pause. */
            public int pauseTicks;
            /** Gray level of the current page text. */
            public int fadeIn;
            /** Gray level of the next page text — starts at 40. */
            public int fadeOut;
            /** Step applied to fadeOut each frame. */
            public int fadeOutStep;
            /** Step applied to fadeIn each frame. */
            public int fadeInStep;
            /** True once the last page has been shown. */
            public boolean finished;
            /** True while waiting between pages. */
            public boolean paused;
            /** Index of the page shown with nextLines. */
            public int nextPage;
            /** Word-wrapped lines for the current page. */
            public String[] currentLines;
            /** Word-wrapped lines for the next page. */
            public String[] nextLines;
            {
                // The current page starts bright at 210 and the next page dim at 40. Their
                // opposite steps of ±8 per frame cross-fade the two.
                this.fadeIn = 210;
                this.fadeOut = 40;
                this.fadeOutStep = -8;
                this.fadeInStep = 8;
                // nextPage starts at −1, so its first increment loads page 0.
                this.nextPage = -1;
                // Build initial word-wrapped text for the first page
                currentLines = GameCanvas.wrapText(creditText[this.cursor],
                        GameCanvas.font, 238, '^');
                // No next page is shown until one of the fade limits is first reached.
                nextLines = new String[0];
            }

            @Override
            public final void update()
            {
                // Reacts only while this layer is on top, so keys meant for a layer opened above
                // it are not handled here.
                if (GameCanvas.getInstance().getTopLayer() != this)
                {
                    return;
                }
                if (paused)
                {
                    // Resume by itself after 36 frames
                    if (pauseTicks++ > 36)
                    {
                        paused = false;
                        pauseTicks = 0;
                    }
                }
                // Key 16 resumes without clearing keys, key 48 ends the screen and key 64 resumes.
                // Only one is handled per update.
                if (GameCanvas.isKeyPressed(16))
                {
                    paused = false;
                }
                else if (GameCanvas.isKeyPressed(48))
                {
                    GameCanvas.clearKeys();
                    finish();
                }
                else if (GameCanvas.isKeyPressed(64))
                {
                    GameCanvas.clearKeys();
                    paused = false;
                }
            }

            // Sets finished, which stops paint from drawing or fading text. The layer closes only
            // when showExitPrompt is true; otherwise it stays open showing a black screen.
            private void finish()
            {
                ScreenFactory.scrollActive = false;
                finished = true;
                if (showExitPrompt)
                {
                    this.close();
                }
                if (callback != null && callback instanceof Actor)
                {
                    ((Actor) callback).notifyDone();
                }
            }

            @Override
            public final void paint(Graphics g)
            {
                int prevColor = g.getColor();
                // Centres each page vertically. Example: 5 lines at 16 px are 80 px tall, so
                // within a 320 px height they start at y = 120.
                int curHeight = GameCanvas.lineHeight * currentLines.length;
                int outHeight = GameCanvas.lineHeight * nextLines.length;
                int curY = (height - curHeight) >> 1;
                int outY = (height - outHeight) >> 1;

                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);

                if (creditText != null && !finished)
                {
                    // The brighter page is drawn last, on top
                    if (fadeIn < fadeOut)
                    {
                        // Sets an equal red, green and blue value, so the brightness is a shade of
                        // gray from black to near white.
                        g.setColor(fadeIn, fadeIn, fadeIn);
                        for (int k = 0; k < currentLines.length; k++)
                        {
                            // Anchor 17 centres each line horizontally on width / 2, with its top
                            // at the line's row.
                            g.drawString(currentLines[k],
                                    width / 2, curY + k * GameCanvas.lineHeight, 17);
                        }
                        g.setColor(fadeOut, fadeOut, fadeOut);
                        for (int k = 0; k < nextLines.length; k++)
                        {
                            g.drawString(nextLines[k],
                                    width / 2, outY + k * GameCanvas.lineHeight, 17);
                        }
                    }
                    else
                    {
                        g.setColor(fadeOut, fadeOut, fadeOut);
                        for (int k = 0; k < nextLines.length; k++)
                        {
                            g.drawString(nextLines[k],
                                    width / 2, outY + k * GameCanvas.lineHeight, 17);
                        }
                        g.setColor(fadeIn, fadeIn, fadeIn);
                        for (int k = 0; k < currentLines.length; k++)
                        {
                            g.drawString(currentLines[k],
                                    width / 2, curY + k * GameCanvas.lineHeight, 17);
                        }
                    }

                    // Brightness changes only while the screen is running; a pause holds both
                    // pages at their current brightness.
                    if (!paused && !finished)
                    {
                        fadeIn += fadeInStep;
                        fadeOut += fadeOutStep;

                        // Each brightness bounces when it reaches 240 or drops to 8 (the step
                        // size) or below, reversing direction.
                        if (fadeIn <= GameCanvas.abs(fadeOutStep) || fadeIn >= 240)
                        {
                            fadeInStep = -fadeInStep;
                        }
                        if (fadeOut <= GameCanvas.abs(fadeOutStep) || fadeOut >= 240)
                        {
                            fadeOutStep = -fadeOutStep;
                        }

                        // When fadeIn reaches 240: load the next page into nextLines
                        if (fadeIn >= 240)
                        {
                            if (nextPage < creditText.length - 1)
                            {
                                nextPage++;
                                nextLines = GameCanvas.wrapText(
                                        creditText[nextPage],
                                        GameCanvas.font, 238, '^');
                            }
                            // Finishes once the current page is the last one. It pauses only when
                            // the current page is not the first, so the first page never waits for
                            // a key.
                            if (this.cursor + 1 >= creditText.length)
                            {
                                finish();
                            }
                            else if (this.cursor != 0)
                            {
                                paused = true;
                            }
                        }
                        else if (fadeIn <= GameCanvas.abs(fadeOutStep))
                        {
                            // fadeIn faded out — load the following page into currentLines
                            if (this.cursor < creditText.length - 1)
                            {
                                // The current page index only moves forward and stops at the last
                                // page.
                                this.cursor++;
                                currentLines = GameCanvas.wrapText(
                                        creditText[this.cursor],
                                        GameCanvas.font, 238, '^');
                            }
                        }

                        // When fadeOut reaches 240: load the next page into currentLines
                        if (fadeOut >= 240)
                        {
                            if (this.cursor < creditText.length - 1)
                            {
                                this.cursor++;
                                currentLines = GameCanvas.wrapText(
                                        creditText[this.cursor],
                                        GameCanvas.font, 238, '^');
                            }
                            // The same finish and pause rule applies here as when fadeIn reaches
                            // its top.
                            if (this.cursor + 1 >= creditText.length)
                            {
                                finish();
                            }
                            else if (this.cursor != 0)
                            {
                                paused = true;
                            }
                        }
                        else if (fadeOut <= GameCanvas.abs(fadeOutStep))
                        {
                            // fadeOut faded out — load the following page into nextLines
                            if (nextPage < creditText.length - 1)
                            {
                                nextPage++;
                                nextLines = GameCanvas.wrapText(
                                        creditText[nextPage],
                                        GameCanvas.font, 238, '^');
                            }
                            // Finishes when the page just loaded into nextLines is the last one.
                            if (nextPage + 1 >= creditText.length)
                            {
                                finish();
                            }
                        }
                    }
                }

                // Restores the colour before drawing the back-key hint, which appears only while
                // paused.
                g.setColor(prevColor);
                if (paused)
                {
                    GameCanvas.drawBackKey(g);
                }
            }
        };
        // Set after the layer is built; the instance initializer has already read cursor to wrap
        // the first page.
        uiLayer.cursor = 0;

        // Registers and opens the ending screen; the layer reads keys only while it is the top
        // layer.
        engine.addLayer(uiLayer);
        engine.openLayer(uiLayer, false, true);
    }
}
