/*
 * Runs the scene's event scripts as a tick-driven interpreter. load() picks the script source, and
 * begin() loads one block, records where the label opcodes 54..58 sit, and arms the machine. From
 * then on, each update() call either fetches and starts the next opcode, or, while the started
 * opcode still waits, hands control to execute(). execute() polls that opcode's condition (dialog
 * closed, fade done, actor stopped, camera arrived) and sets ready once it holds. Opcodes read
 * their arguments from the reader, change the hero, enemies, HUD and the static fields of
 * ScreenEffects and Resources, and may set jumpTarget or counter to redirect or end the block. A
 * file of 180 short registers survives from block to block and feeds the compare-and-branch
 * opcodes.
 */
package unnamed;

public final class ScriptVm {
    /**
     * Size of the register file. Register indexes read from scripts by opcodes 36, 39, 40, 45 and
     * 46 must be 0..179, or the array access throws.
     */
    private static final short MAX_REGISTERS = 180;

    // --- Singleton ---
    private static ScriptVm instance = new ScriptVm();
    /**
     * Created eagerly, and the constructor is private, so every caller shares one machine, one
     * reader and one set of registers.
     */
    public static ScriptVm getInstance() { return instance; }

    // --- State ---
    private boolean running;
    /**
     * running says a block is active. ready says the current opcode has finished, so the next
     * update() may fetch. running with ready false makes update() call execute() instead of
     * fetching. begin() sets both to true, and stop() clears both.
     */
    private boolean ready;

    /**
     * Source of the current block: opcode ids by position, the string and int parameters each
     * opcode reads right after its fetch, the block length, and seeking. It is null until load()
     * runs, and begin() and update() both use it.
     */
    private SpriteScript reader;

    // --- Registers ---
    private short[] registers = new short[MAX_REGISTERS];

    // --- Execution context ---
    private int opcode;
    /**
     * Position of the next fetch within the block. When it equals reader.count(), the block ends.
     * Opcodes 19 and 76 set it to count() to end the block early.
     */
    private int counter;
    /**
     * Pending jump position. It is written by branch opcodes 36, 45 and 46 and by the choice poll
     * of opcode 17, and update() consumes and zeroes it on the next fetch.
     */
    private int jumpTarget;

    // --- Labels ---
    private byte[] labelPositions;
    /**
     * labelIds holds the label opcode (54..58) and labelPositions holds the block position where
     * that label sits. Branch opcodes look up a label by its opcode id. Both are bytes, so
     * positions above 127 do not fit.
     */
    private byte[] labelIds;

    /**
     * Halts the machine at once. With running false, update() returns immediately and begin()
     * accepts a new block. ready is left false, but begin() sets it true again before any fetch.
     */
    public final void stop() {
        this.running = false;
        this.ready = false;
    }

    // --- Constructor ---
    private ScriptVm() { }

    public final boolean isRunning() {
        return this.running;
    }

    /**
     * Replaces the script source with the one built for storyId. It must run before the first
     * begin(), which reads the block through the reader.
     */
    public final void load(int storyId) {
        this.reader = null;
        this.reader = new SpriteScript(storyId);
    }

    /**
     * Zeroes every register by allocating a fresh array. A reference obtained earlier from
     * getRegisters() keeps pointing at the old array.
     */
    public final void resetRegisters() {
        this.registers = null;
        this.registers = new short[MAX_REGISTERS];
    }

    /**
     * Returns the live register array, not a copy, so values the caller writes are seen by the
     * branch opcodes.
     */
    public final short[] getRegisters() {
        return this.registers;
    }

    /**
     * Starts block blockIndex and returns the length loadBlock reports. Labels are located here
     * once per block, so branch opcodes can turn a label id into a position without scanning
     * during play.
     */
    public final int begin(int blockIndex) {
        // A running block is never restarted. No state changes and -1 comes back, so the caller
        // must stop() it or let it end first.
        if (this.running) {
            return -1;
        }
        // Fetching restarts at the first position of the block. Opcode -1 stays in place until the
        // first fetch replaces it.
        this.counter = 0;
        this.opcode = -1;
        // The returned length bounds the label scan below and is also the value begin() returns.
        int blockLen = this.reader.loadBlock(blockIndex);
        this.running = true;
        this.ready = true;

        // The label arrays are allocated once, on the first begin(), with 5 slots set to -1. A
        // slot that no label fills therefore matches only a label id of -1.
        if (this.labelPositions == null) {
            this.labelPositions = new byte[5];
            this.labelIds = new byte[5];

            for (int i = 0; i < 5; i++) {
                this.labelPositions[i] = -1;
                this.labelIds[i] = -1;
            }
        }

        // Remember where the label opcodes 54..58 sit, so jumps can find them
        int labelCount = 0;
        // Byte loop counter: positions are stored as bytes, so the scan stops before the counter
        // wraps and only positions 0..127 of a block can be recorded as labels. At most 5 labels
        // fit before the arrays overflow.
        for (byte i = 0; i < blockLen && i >= 0; i++) {
            // Each of the five label opcodes is its own label id. A branch naming id 56 therefore
            // goes to wherever opcode 56 sits in this block.
            if (this.reader.idAt(i) == 54 || this.reader.idAt(i) == 55
                    || this.reader.idAt(i) == 56 || this.reader.idAt(i) == 57
                    || this.reader.idAt(i) == 58) {
                this.labelPositions[labelCount] = i;
                this.labelIds[labelCount] = (byte) this.reader.idAt(i);
                labelCount++;
            }
        }

        return blockLen;
    }

    /**
     * Polls the wait condition of the opcode that update() started but left not ready. It runs on
     * each update while ready is false, and setting ready to true here lets the next update fetch.
     * Opcodes with no wait rule fall to the default arm.
     */
    private void execute(GameContext scene) {
        GameCanvas canvas = GameCanvas.getInstance();
        Resources.refresh();

        switch (this.opcode) {
            case 1:
                // Dialog opcode 1 waits until the HUD reports the text finished. It then releases
                // whichever actor opcode 1 made act: the hero when the active flag was set,
                // otherwise the enemy whose item id matches actingEnemyId.
                if (scene.hud.finished) {
                    this.ready = true;
                    scene.hud.clear();
                    if (ScreenEffects.dialogActing) {
                        ScreenEffects.dialogActing = false;
                        if (ScreenEffects.heroActing) {
                            scene.hero.acting = false;
                            ScreenEffects.actingEnemyId = -1;
                        } else {
                            // Only the first enemy with a matching id is released, and actingEnemyId
                            // is reset only when one is found.
                            for (int j = 0; j < scene.enemies.length; j++) {
                                if (scene.enemies[j].item.id == ScreenEffects.actingEnemyId) {
                                    scene.enemies[j].acting = false;
                                    ScreenEffects.actingEnemyId = -1;
                                    break;
                                }
                            }
                        }
                    }
                }
                break;

            case 7:
                // actingFrames counts down one per frame. When it reaches 0, every enemy and the
                // hero stop acting and the script continues.
                if (ScreenEffects.actingFrames <= 0) {
                    for (int i = 0; i < scene.enemies.length; i++) {
                        scene.enemies[i].acting = false;
                    }
                    scene.hero.acting = false;
                    this.ready = true;
                } else {
                    ScreenEffects.actingFrames--;
                }
                break;

            case 8:
                // Waits for the fade created by opcode 8. The hero is then placed and turned, and
                // the scene switches. Parameter 1 becomes the X position, parameter 2 the Y
                // position, parameter 3 the facing, and parameter 0 the map passed to
                // switchScene.
                if (scene.transition.isFinished()) {
                    scene.hero.x = ScreenEffects.nextHeroX;
                    scene.hero.y = ScreenEffects.nextHeroY;
                    // Facing 1 uses action 0, and facings 2..4 use the hero's stand actions. Any
                    // other value keeps the hero's current action and direction, but the frame is
                    // still reset below.
                    switch (ScreenEffects.nextHeroFacing) {
                        case 1:
                            scene.hero.action = 0;
                            scene.hero.direction = 1;
                            break;
                        case 2:
                            scene.hero.action = scene.hero.standUpAction;
                            scene.hero.direction = 2;
                            break;
                        case 3:
                            scene.hero.action = scene.hero.standRightAction;
                            scene.hero.direction = 3;
                            break;
                        case 4:
                            scene.hero.action = scene.hero.standLeftAction;
                            scene.hero.direction = 4;
                            break;
                    }
                    scene.hero.anim.setFrame(scene.hero.action, 0);
                    // Input is unlocked before the scene switch, and ready is set only after
                    // switchScene returns.
                    canvas.setInputLocked(false);
                    GameContext.switchScene(ScreenEffects.nextMap);
                    this.ready = true;
                }
                break;

            case 9:
                // Waits until ScreenEffects.allInactive() is true. It then releases each animation
                // started by opcode 9 and drops every per-animation array, so a later opcode 9
                // allocates them afresh.
                if (ScreenEffects.allInactive()) {
                    for (int i = 0; i < ScreenEffects.animations.length; i++) {
                        ScreenEffects.animations[i].release();
                    }
                    ScreenEffects.animations = null;
                    ScreenEffects.animX = null;
                    ScreenEffects.animY = null;
                    ScreenEffects.animFrame = null;
                    ScreenEffects.animLoops = null;
                    ScreenEffects.animActive = null;
                    ScreenEffects.animDelay = null;
                    this.ready = true;
                }
                break;

            case 10:
                // Opcode 10 waits for the HUD line to be hidden. Opcode 13 shows the same kind of
                // line but continues without waiting.
                if (!scene.hud.visible) {
                    this.ready = true;
                }
                break;

            case 14:
                // Camera sequence shared by 14, 15 and 16. It has three phases. In the first
                // (panningToActor), the camera pans from the hero to the actor, and on arrival it
                // sets waitingForActor. In the second (waitingForActor, not moving), it waits for
                // the actor to reach the state its opcode asked for. In the third (moving, not
                // waitingForActor), it pans back from the actor to the hero and then finishes.
                if (ScreenEffects.panningToActor) {
                    // Arrival is exact equality of both coordinates, so this phase ends only when
                    // moveToTarget lands precisely on targetX and targetY.
                    if (ScreenEffects.y == ScreenEffects.targetY
                            && ScreenEffects.x == ScreenEffects.targetX) {
                        ScreenEffects.waitingForActor = true;
                        ScreenEffects.panningToActor = false;
                        ScreenEffects.moving = false;
                    } else {
                        ScreenEffects.moveToTarget();
                    }
                } else if (!ScreenEffects.moving && ScreenEffects.waitingForActor) {
                    if (scene.enemies[ScreenEffects.actorIndex].isIdle()) {
                        ScreenEffects.waitingForActor = false;
                        ScreenEffects.moving = true;
                        // Phase two of opcode 14 waits for isIdle() on the actor. The return pan
                        // starts from the actor's current position rather than where the first pan
                        // stopped, and aims at the hero's current position.
                        ScreenEffects.x = scene.enemies[ScreenEffects.actorIndex].x;
                        ScreenEffects.y = scene.enemies[ScreenEffects.actorIndex].y;
                        ScreenEffects.targetX = scene.hero.x;
                        ScreenEffects.targetY = scene.hero.y;
                    }
                } else if (ScreenEffects.moving && !ScreenEffects.waitingForActor) {
                    ScreenEffects.moveToTarget();
                    if (ScreenEffects.y == ScreenEffects.targetY
                            && ScreenEffects.x == ScreenEffects.targetX) {
                        this.ready = true;
                        ScreenEffects.moving = false;
                        // Clears the pending mark on the actor that ScreenEffects.actorIndex points
                        // at. It must still hold the index set when the opcode ran.
                        scene.enemies[ScreenEffects.actorIndex].pending = false;
                    }
                }
                break;

            // Same three-phase camera sequence as opcode 14. Only the phase-two test differs: it
            // waits for isMoving() on the actor that opcode 15 posed.
            case 15:
                if (ScreenEffects.panningToActor) {
                    if (ScreenEffects.y == ScreenEffects.targetY
                            && ScreenEffects.x == ScreenEffects.targetX) {
                        ScreenEffects.waitingForActor = true;
                        ScreenEffects.panningToActor = false;
                        ScreenEffects.moving = false;
                    } else {
                        ScreenEffects.moveToTarget();
                    }
                } else if (!ScreenEffects.moving && ScreenEffects.waitingForActor) {
                    if (scene.enemies[ScreenEffects.actorIndex].isMoving()) {
                        ScreenEffects.waitingForActor = false;
                        ScreenEffects.moving = true;
                        ScreenEffects.x = scene.enemies[ScreenEffects.actorIndex].x;
                        ScreenEffects.y = scene.enemies[ScreenEffects.actorIndex].y;
                        ScreenEffects.targetX = scene.hero.x;
                        ScreenEffects.targetY = scene.hero.y;
                    }
                } else if (ScreenEffects.moving && !ScreenEffects.waitingForActor) {
                    ScreenEffects.moveToTarget();
                    if (ScreenEffects.y == ScreenEffects.targetY
                            && ScreenEffects.x == ScreenEffects.targetX) {
                        this.ready = true;
                        ScreenEffects.moving = false;
                        scene.enemies[ScreenEffects.actorIndex].pending = false;
                    }
                }
                break;

            // Same three-phase camera sequence as opcode 14. Phase two waits for isBlocked() on
            // the actor that opcode 16 sent moving.
            case 16:
                if (ScreenEffects.panningToActor) {
                    if (ScreenEffects.y == ScreenEffects.targetY
                            && ScreenEffects.x == ScreenEffects.targetX) {
                        ScreenEffects.waitingForActor = true;
                        ScreenEffects.panningToActor = false;
                        ScreenEffects.moving = false;
                    } else {
                        ScreenEffects.moveToTarget();
                    }
                } else if (!ScreenEffects.moving && ScreenEffects.waitingForActor) {
                    if (scene.enemies[ScreenEffects.actorIndex].isBlocked()) {
                        ScreenEffects.waitingForActor = false;
                        ScreenEffects.moving = true;
                        ScreenEffects.x = scene.enemies[ScreenEffects.actorIndex].x;
                        ScreenEffects.y = scene.enemies[ScreenEffects.actorIndex].y;
                        ScreenEffects.targetX = scene.hero.x;
                        ScreenEffects.targetY = scene.hero.y;
                    }
                } else if (ScreenEffects.moving && !ScreenEffects.waitingForActor) {
                    ScreenEffects.moveToTarget();
                    if (ScreenEffects.y == ScreenEffects.targetY
                            && ScreenEffects.x == ScreenEffects.targetX) {
                        this.ready = true;
                        ScreenEffects.moving = false;
                        scene.enemies[ScreenEffects.actorIndex].pending = false;
                    }
                }
                break;

            case 17:
                // Waits for a menu choice. The chosen value is first taken as a raw jump position.
                // If some recorded label's id equals what takeChoice() returns, that label's
                // position replaces it. A final value of 0 means no jump, so the script then
                // continues after the menu.
                if (scene.hud.choiceMade) {
                    this.jumpTarget = scene.hud.takeChoice();
                    for (int i = 0; i < this.labelIds.length; i++) {
                        if (this.labelIds[i] == scene.hud.takeChoice()) {
                            this.jumpTarget = this.labelPositions[i];
                            break;
                        }
                    }
                    this.ready = true;
                    scene.hud.clear();
                }
                break;

            case 21:
                // Opcode 21 set shaking itself, so unless something clears it first, this passes
                // on the first poll.
                if (ScreenEffects.shaking) {
                    this.ready = true;
                }
                break;

            case 22:
                // Opcode 22 cleared shaking just before this poll, so it passes at once unless
                // shaking was set again in between.
                if (!ScreenEffects.shaking) {
                    this.ready = true;
                }
                break;

            case 34:
                // Waits until the hero's current animation has played out. If that action is the
                // standing action for the hero's direction (action 0 for direction 1), the
                // animation is rewound to frame 0. Any other action is left as it is.
                if (scene.hero.anim.isFinished(scene.hero.action)) {
                    this.ready = true;
                    switch (scene.hero.direction) {
                        case 1:
                            if (scene.hero.action == 0) {
                                scene.hero.action = 0;
                                scene.hero.anim.setFrame(scene.hero.action, 0);
                            }
                            break;
                        case 2:
                            if (scene.hero.action == scene.hero.standUpAction) {
                                scene.hero.action = scene.hero.standUpAction;
                                scene.hero.anim.setFrame(scene.hero.action, 0);
                            }
                            break;
                        case 3:
                            if (scene.hero.action == scene.hero.standRightAction) {
                                scene.hero.action = scene.hero.standRightAction;
                                scene.hero.anim.setFrame(scene.hero.action, 0);
                            }
                            break;
                        case 4:
                            if (scene.hero.action == scene.hero.standLeftAction) {
                                scene.hero.action = scene.hero.standLeftAction;
                                scene.hero.anim.setFrame(scene.hero.action, 0);
                            }
                            break;
                    }
                }
                break;

            case 35:
                // Same as opcode 34, but for the enemy chosen by opcode 35 through
                // ScreenEffects.actorIndex. The enemy's pending mark is cleared once the frame is
                // done.
                if (scene.enemies[ScreenEffects.actorIndex].anim.isFinished(
                        scene.enemies[ScreenEffects.actorIndex].action)) {
                    this.ready = true;
                    scene.enemies[ScreenEffects.actorIndex].pending = false;
                    switch (scene.enemies[ScreenEffects.actorIndex].direction) {
                        case 1:
                            if (scene.enemies[ScreenEffects.actorIndex].action == 0) {
                                scene.enemies[ScreenEffects.actorIndex].action = 0;
                                scene.enemies[ScreenEffects.actorIndex].anim.setFrame(
                                        scene.enemies[ScreenEffects.actorIndex].action, 0);
                            }
                            break;
                        case 2:
                            if (scene.enemies[ScreenEffects.actorIndex].action
                                    == scene.enemies[ScreenEffects.actorIndex].standUpAction) {
                                scene.enemies[ScreenEffects.actorIndex].action =
                                        scene.enemies[ScreenEffects.actorIndex].standUpAction;
                                scene.enemies[ScreenEffects.actorIndex].anim.setFrame(
                                        scene.enemies[ScreenEffects.actorIndex].action, 0);
                            }
                            break;
                        case 3:
                            if (scene.enemies[ScreenEffects.actorIndex].action
                                    == scene.enemies[ScreenEffects.actorIndex].standRightAction) {
                                scene.enemies[ScreenEffects.actorIndex].action =
                                        scene.enemies[ScreenEffects.actorIndex].standRightAction;
                                scene.enemies[ScreenEffects.actorIndex].anim.setFrame(
                                        scene.enemies[ScreenEffects.actorIndex].action, 0);
                            }
                            break;
                        case 4:
                            if (scene.enemies[ScreenEffects.actorIndex].action
                                    == scene.enemies[ScreenEffects.actorIndex].standLeftAction) {
                                scene.enemies[ScreenEffects.actorIndex].action =
                                        scene.enemies[ScreenEffects.actorIndex].standLeftAction;
                                scene.enemies[ScreenEffects.actorIndex].anim.setFrame(
                                        scene.enemies[ScreenEffects.actorIndex].action, 0);
                            }
                            break;
                    }
                }
                break;

            // Opcodes 50, 51 and 52 wait on the hero after the movement update() started for them:
            // 50 waits for isIdle() after walkPath, 51 for isMoving() after setPose, and 52 for
            // isBlocked() after moveTo.
            case 50:
                if (scene.hero.isIdle()) {
                    this.ready = true;
                }
                break;

            case 51:
                if (scene.hero.isMoving()) {
                    this.ready = true;
                }
                break;

            case 52:
                if (scene.hero.isBlocked()) {
                    this.ready = true;
                }
                break;

            // Steps the camera once per poll toward the target set by opcode 64. moving stays true
            // here, and opcode 65 later uses this target as its starting point.
            case 64:
                ScreenEffects.moveToTarget();
                if (ScreenEffects.y == ScreenEffects.targetY
                        && ScreenEffects.x == ScreenEffects.targetX) {
                    this.ready = true;
                }
                break;

            // Steps the camera back toward the hero position captured when opcode 65 started, and
            // clears moving on arrival.
            case 65:
                ScreenEffects.moveToTarget();
                if (ScreenEffects.y == ScreenEffects.targetY
                        && ScreenEffects.x == ScreenEffects.targetX) {
                    this.ready = true;
                    ScreenEffects.moving = false;
                }
                break;

            // Opcodes 66, 67 and 68 wait on the enemy at actorIndex for isIdle(), isMoving() and
            // isBlocked() respectively, clearing its pending mark when the state is reached.
            case 66:
                if (scene.enemies[ScreenEffects.actorIndex].isIdle()) {
                    scene.enemies[ScreenEffects.actorIndex].pending = false;
                    this.ready = true;
                }
                break;

            case 67:
                if (scene.enemies[ScreenEffects.actorIndex].isMoving()) {
                    scene.enemies[ScreenEffects.actorIndex].pending = false;
                    this.ready = true;
                }
                break;

            case 68:
                if (scene.enemies[ScreenEffects.actorIndex].isBlocked()) {
                    scene.enemies[ScreenEffects.actorIndex].pending = false;
                    this.ready = true;
                }
                break;

            case 69:
                if (ScreenEffects.fadeIn()) {
                    this.ready = true;
                }
                break;

            case 70:
                if (ScreenEffects.fadeOut()) {
                    this.ready = true;
                }
                break;

            case 71:
                if (ScreenEffects.moveAlongPath()) {
                    this.ready = true;
                }
                break;

            // Waits while the popup shown by opcode 76 is up. With both flags set, the script goes
            // on. With payment done but no activation, counter moves to the end, so the next
            // update ends the block. Any other combination keeps waiting.
            case 76:
                if (Resources.gameActivated && Resources.paymentDone) {
                    this.ready = true;
                } else if (!Resources.gameActivated && Resources.paymentDone) {
                    this.counter = this.reader.count();
                    this.ready = true;
                }
                break;

            // Any opcode with no wait rule lands here: the script continues, and the HUD is
            // marked finished. Opcode 3 reaches this when it finds its enemy, because it then
            // returns without setting ready.
            default:
                this.ready = true;
                scene.hud.finished = true;
                break;
        }
    }

    /**
     * Advances the script by one tick. It returns at once when not running, and polls execute()
     * while the current opcode waits. When counter reaches the block length it ends the block;
     * otherwise it fetches one opcode and runs its start action, leaving ready false for opcodes
     * that must wait.
     */
    public final void update(GameContext scene) {
        if (!this.running) {
            return;
        }

        if (!this.ready) {
            execute(scene);
            return;
        }

        GameCanvas canvas = GameCanvas.getInstance();
        Resources.refresh();

        // End of block: input is unlocked and running is cleared, so later updates do nothing
        // until the next begin(). Opcodes 19 and 76 reach this point by setting counter to
        // count().
        if (this.counter == this.reader.count()) {
            canvas.setInputLocked(false);
            this.running = false;
            this.ready = true;
            return;
        }

        // A nonzero jumpTarget is a jump set by a branch or choice opcode, and it takes effect
        // on the next fetch. Zero means "no jump", so a branch can never target position 0.
        // The counter is the position of the next fetch.
        if (this.jumpTarget != 0) {
            // After a jump, the counter becomes jumpTarget + 1. Jumping to a label at position 9
            // fetches the label opcode there, and the next plain fetch reads position 10.
            this.opcode = this.reader.seek(this.jumpTarget);
            this.counter = this.jumpTarget + 1;
            this.jumpTarget = 0;
        } else {
            this.opcode = this.reader.nextId();
            this.counter++;
        }

        this.ready = false;

        // Arms that end in break share the ready = true at the bottom. Arms that return skip it
        // and stay waiting in execute() unless they set ready themselves.
        switch (this.opcode) {
            // Shows a dialog and waits for the HUD to report it finished. The hero's state is
            // cleared and input unlocked before the dialog opens.
            case 1:
                scene.hero.clearState();
                canvas.setInputLocked(false);
                // The dialog box is a 60-pixel strip along the bottom edge, full screen width. On
                // a 240x320 screen, for example, it spans y 260..319.
                scene.hud.showDialog(0, GameCanvas.screenHeight() - 60,
                        GameCanvas.screenWidth(), 60,
                        this.reader.stringAt(1),
                        this.reader.paramAt(2),
                        this.reader.stringAt(0),
                        this.reader.stringAt(7));
                // Flag 5 makes an actor act with action parameter 4 while the dialog is up. Flag 6
                // picks the hero; otherwise the first enemy whose item id equals parameter 3 is
                // marked. If no enemy matches, no actor acts, but the dialog still waits.
                ScreenEffects.dialogActing = this.reader.hasParam(5);
                ScreenEffects.heroActing = this.reader.hasParam(6);
                if (ScreenEffects.dialogActing) {
                    if (ScreenEffects.heroActing) {
                        scene.hero.acting = true;
                        scene.hero.actionId = this.reader.paramAt(4);
                        return;
                    }
                    ScreenEffects.actingEnemyId = this.reader.paramAt(3);
                    for (int i = 0; i < scene.enemies.length; i++) {
                        if (scene.enemies[i].item.id == ScreenEffects.actingEnemyId) {
                            scene.enemies[i].acting = true;
                            scene.enemies[i].actionId = this.reader.paramAt(4);
                            return;
                        }
                    }
                    return;
                }
                return;

            // Places the enemy whose item id equals parameter 0 at parameters 1 and 2 with facing
            // parameter 3, and gives it that facing's standing action. A facing outside 1..4 keeps
            // the old action. When no enemy matches, ready is set and the script continues.
            case 3: {
                int npcId = this.reader.paramAt(0);
                int px = this.reader.paramAt(1);
                int py = this.reader.paramAt(2);
                int dir = this.reader.paramAt(3);
                for (int i = 0; i < scene.enemies.length; i++) {
                    if (scene.enemies[i].item.id == npcId) {
                        scene.enemies[i].x = px;
                        scene.enemies[i].y = py;
                        scene.enemies[i].direction = dir;
                        switch (scene.enemies[i].direction) {
                            case 1:
                                scene.enemies[i].action = 0;
                                return;
                            case 2:
                                scene.enemies[i].action = scene.enemies[i].standUpAction;
                                return;
                            case 3:
                                scene.enemies[i].action = scene.enemies[i].standRightAction;
                                return;
                            case 4:
                                scene.enemies[i].action = scene.enemies[i].standLeftAction;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                }
                this.ready = true;
                return;
            }

            // Sets Resources.screenLocked and snaps the hero into the standing action of its
            // direction. The frame is reset only when the action actually changes, so an already
            // standing hero keeps its frame.
            case 5: {
                Resources.screenLocked = true;
                switch (scene.hero.direction) {
                    case 1:
                        if (scene.hero.action != 0) {
                            scene.hero.action = 0;
                            scene.hero.anim.setFrame(scene.hero.action, 0);
                        }
                        break;
                    case 2:
                        if (scene.hero.action != scene.hero.standUpAction) {
                            scene.hero.action = scene.hero.standUpAction;
                            scene.hero.anim.setFrame(scene.hero.action, 0);
                        }
                        break;
                    case 3:
                        if (scene.hero.action != scene.hero.standRightAction) {
                            scene.hero.action = scene.hero.standRightAction;
                            scene.hero.anim.setFrame(scene.hero.action, 0);
                        }
                        break;
                    case 4:
                        if (scene.hero.action != scene.hero.standLeftAction) {
                            scene.hero.action = scene.hero.standLeftAction;
                            scene.hero.anim.setFrame(scene.hero.action, 0);
                        }
                        break;
                }
                this.ready = true;
                return;
            }

            // Deactivates the first camera region and the first enemy item whose id equals
            // parameter 0, so one id can switch off one of each. Any exception during the search
            // is printed and swallowed, and the script continues either way.
            case 6: {
                int targetId = this.reader.paramAt(0);
                try {
                    int regionCount = scene.camera.getRegions().length;
                    for (int i = 0; i < regionCount; i++) {
                        Item item = scene.camera.getRegions()[i];
                        if (item.id == targetId) {
                            item.active = false;
                            break;
                        }
                    }
                    for (int i = 0; i < scene.enemies.length; i++) {
                        if (targetId == scene.enemies[i].item.id) {
                            scene.enemies[i].item.active = false;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.ready = true;
                return;
            }

            // Makes up to actorCount enemies act. Pair i holds the enemy id at 1+2i and its action
            // at 2+2i, so i=2 reads the id at 5 and the action at 6, and at most 5 pairs fit below
            // slot 11. Slot 11 is the frame count that execute() counts down, and flag 12 with
            // action 13 adds the hero.
            case 7: {
                int actorCount = this.reader.paramAt(0);
                ScreenEffects.actingFrames = this.reader.paramAt(11);
                for (int i = 0; i < actorCount; i++) {
                    for (int j = 0; j < scene.enemies.length; j++) {
                        if (scene.enemies[j].item.id == this.reader.paramAt((i << 1) + 1)) {
                            scene.enemies[j].acting = true;
                            scene.enemies[j].actionId = this.reader.paramAt((i << 1) + 1 + 1);
                            break;
                        }
                    }
                }
                if (this.reader.hasParam(12)) {
                    scene.hero.actionId = this.reader.paramAt(13);
                    scene.hero.acting = true;
                    return;
                }
                return;
            }

            // Stores the destination for execute(), which applies it only after the new FadeEffect
            // reports finished. The previous transition object is dropped first.
            case 8: {
                scene.transition = null;
                scene.transition = new FadeEffect(1, GameCanvas.screenWidth(), GameCanvas.screenHeight());
                ScreenEffects.nextMap = this.reader.paramAt(0);
                ScreenEffects.nextHeroX = this.reader.paramAt(1);
                ScreenEffects.nextHeroY = this.reader.paramAt(2);
                ScreenEffects.nextHeroFacing = this.reader.paramAt(3);
                return;
            }

            // Loads parameter-0 animations with six slots each: the path string at 6i+1, then x,
            // y, start action, loop count and delay at 6i+2..6i+6. For i=1 these are slots 7..12.
            // The opcode waits in execute() until all are inactive.
            case 9: {
                ScreenEffects.animCount = this.reader.paramAt(0);
                ScreenEffects.animations = new Animation[ScreenEffects.animCount];
                ScreenEffects.animX = new int[ScreenEffects.animCount];
                ScreenEffects.animY = new int[ScreenEffects.animCount];
                ScreenEffects.animFrame = new int[ScreenEffects.animCount];
                ScreenEffects.animLoops = new int[ScreenEffects.animCount];
                ScreenEffects.animActive = new boolean[ScreenEffects.animCount];
                ScreenEffects.animDelay = new int[ScreenEffects.animCount];
                for (int i = 0; i < ScreenEffects.animCount; i++) {
                    String animPath = this.reader.stringAt(i * 6 + 1);
                    // The animation file is derived from the script's xml path. "npc.xml" is cut
                    // before "xml" to "npc." and becomes "/roleAndMap/npc.ani". A path without
                    // "xml" makes indexOf return -1, and substring then throws.
                    int xmlIdx = animPath.indexOf("xml");
                    String basePath = animPath.substring(0, xmlIdx);
                    basePath = new StringBuffer(String.valueOf(basePath)).append("ani").toString();
                    ScreenEffects.animations[i] = new Animation(
                            new StringBuffer("/roleAndMap/").append(basePath).toString(),
                            "/roleAndMap/");
                    ScreenEffects.animX[i] = this.reader.paramAt(i * 6 + 2);
                    ScreenEffects.animY[i] = this.reader.paramAt(i * 6 + 3);
                    ScreenEffects.animFrame[i] = this.reader.paramAt(i * 6 + 4);
                    ScreenEffects.animLoops[i] = this.reader.paramAt(i * 6 + 5);
                    ScreenEffects.animDelay[i] = this.reader.paramAt(i * 6 + 6);
                    // The value from slot 6i+4 is passed as the action to setFrame, starting at
                    // frame 0.
                    ScreenEffects.animations[i].setFrame(ScreenEffects.animFrame[i], 0);
                    ScreenEffects.animActive[i] = true;
                }
                return;
            }

            // Shows a line of text at parameters 1 and 2 in mode 0, unlocks input, and waits in
            // execute() until the HUD hides the line.
            case 10:
                scene.hud.showLine(this.reader.paramAt(1), this.reader.paramAt(2),
                        this.reader.stringAt(0), 0);
                canvas.setInputLocked(false);
                return;

            // Opcodes 11, 12, 18, 20, 23, 24, 25 and 26 each set one hero field and continue
            // through the shared ready = true at the end.
            case 11:
                scene.hero.cameraMode = 1;
                break;

            case 12:
                scene.hero.dialogState = 0;
                break;

            // Shows the same kind of line as opcode 10, but in mode 1, and continues without
            // waiting for it.
            case 13:
                scene.hud.showLine(this.reader.paramAt(1), this.reader.paramAt(2),
                        this.reader.stringAt(0), 1);
                this.ready = true;
                return;

            case 14: {
                int targetId = this.reader.paramAt(0);
                int pointCount = this.reader.paramAt(1);
                // Path points sit at 2+2i and 3+2i, and the speed is at 12, so at most 5 points
                // fit before the speed slot. Only non-kind-1 actors are matched. If none matches,
                // actorIndex is unchanged and execute() polls a stale index.
                int[] xArr = new int[pointCount];
                int[] yArr = new int[pointCount];
                for (int i = 0; i < pointCount; i++) {
                    xArr[i] = this.reader.paramAt(2 + (i << 1));
                    yArr[i] = this.reader.paramAt(3 + (i << 1));
                }
                int enemyCount = scene.enemies.length;
                for (int i = 0; i < enemyCount; i++) {
                    Actor actor = scene.enemies[i];
                    if (actor.kind != 1 && actor.item.id == targetId) {
                        actor.walkPath(xArr, yArr, this.reader.paramAt(12));
                        ScreenEffects.actorIndex = i;
                        ScreenEffects.panningToActor = true;
                        ScreenEffects.moving = true;
                        // The first pan runs from the hero's position to where the actor stands
                        // when the opcode starts. It moves at the same speed value the actor walks
                        // its path with.
                        ScreenEffects.x = scene.hero.x;
                        ScreenEffects.y = scene.hero.y;
                        ScreenEffects.speed = this.reader.paramAt(12);
                        ScreenEffects.targetX = actor.x;
                        ScreenEffects.targetY = actor.y;
                        return;
                    }
                }
                return;
            }

            // Poses the first non-kind-1 enemy with id parameter 0 and pans the camera to it. The
            // wait in execute() is for isMoving().
            case 15: {
                int targetId = this.reader.paramAt(0);
                int facing = this.reader.paramAt(1);
                int destX = this.reader.paramAt(2);
                int destY = this.reader.paramAt(3);
                int pose = this.reader.paramAt(4);
                int enemyCount = scene.enemies.length;
                for (int i = 0; i < enemyCount; i++) {
                    Actor actor = scene.enemies[i];
                    if (actor.kind != 1 && actor.item.id == targetId) {
                        // setPose takes pose third and destY fourth, unlike the parameter order
                        // 1..4. The hero form in opcode 51 passes them the same way.
                        actor.setPose(facing, destX, pose, destY);
                        ScreenEffects.actorIndex = i;
                        ScreenEffects.panningToActor = true;
                        ScreenEffects.moving = true;
                        ScreenEffects.x = scene.hero.x;
                        ScreenEffects.y = scene.hero.y;
                        // Parameter 3 is both the Y position for setPose and the camera pan speed.
                        ScreenEffects.speed = destY;
                        ScreenEffects.targetX = actor.x;
                        ScreenEffects.targetY = actor.y;
                        return;
                    }
                }
                return;
            }

            // Moves the first non-kind-1 enemy with id parameter 0 to parameters 2 and 3 at speed
            // parameter 4 with the walk flag set, and pans the camera to it at that same speed.
            // Parameter 1 is not read.
            case 16: {
                int targetId = this.reader.paramAt(0);
                int destX = this.reader.paramAt(2);
                int destY = this.reader.paramAt(3);
                int speed = this.reader.paramAt(4);
                int enemyCount = scene.enemies.length;
                for (int i = 0; i < enemyCount; i++) {
                    Actor actor = scene.enemies[i];
                    if (actor.kind != 1 && actor.item.id == targetId) {
                        actor.moveTo(destX, destY, speed, true);
                        ScreenEffects.actorIndex = i;
                        ScreenEffects.panningToActor = true;
                        ScreenEffects.moving = true;
                        ScreenEffects.x = scene.hero.x;
                        ScreenEffects.y = scene.hero.y;
                        ScreenEffects.speed = speed;
                        ScreenEffects.targetX = actor.x;
                        ScreenEffects.targetY = actor.y;
                        return;
                    }
                }
                return;
            }

            case 17: {
                canvas.setInputLocked(false);
                // Options are at odd slots 1,3,5..., and their jump values at 2,4,6...; the title
                // string is at 11 and an extra value at 12. showMenu gets optCount + 1 as its
                // count.
                int optCount = this.reader.paramAt(0);
                String[] options = new String[optCount];
                int[] targets = new int[optCount];
                for (int i = 0; i < optCount; i++) {
                    options[i] = this.reader.stringAt((i << 1) + 1);
                    targets[i] = this.reader.paramAt((i << 1) + 2);
                }
                // The opcode then waits in execute() until the HUD reports a choice.
                scene.hud.showMenu(options, optCount + 1, targets,
                        this.reader.stringAt(11), this.reader.paramAt(12));
                return;
            }

            case 18:
                scene.hero.dialogState = 1;
                break;

            // Ends the block: counter jumps to count(), so the next update hits the end check and
            // stops the script.
            case 19:
                this.counter = this.reader.count();
                this.ready = true;
                return;

            case 20:
                scene.hero.autoMode = 1;
                break;

            // Sets shaking and stores parameter 0 in shakeFrames. execute() continues as soon as
            // shaking is seen set.
            case 21:
                ScreenEffects.shaking = true;
                ScreenEffects.shakeFrames = this.reader.paramAt(0);
                return;

            // Clears shaking, so the poll in execute() passes on the next tick.
            case 22:
                ScreenEffects.shaking = false;
                return;

            case 23:
                scene.hero.dialogState = 2;
                break;

            case 24:
                scene.hero.dialogState = 3;
                break;

            case 25:
                scene.hero.blockMode = 1;
                break;

            case 26:
                scene.hero.scriptFlag = true;
                break;

            // Requests a save through Resources.saveRequested, sets SceneManager flag 8, and
            // continues at once.
            case 27:
                this.ready = true;
                Resources.saveRequested = true;
                SceneManager.instance.setFlag((byte) 8, true);
                return;

            case 28:
                scene.hero.hidden = true;
                this.ready = true;
                return;

            // Clears every entry of Resources.flags. Opcode 72 clears only the entry at
            // Resources.flagIndex.
            case 29:
                for (int i = 0; i < Resources.flags.length; i++) {
                    Resources.flags[i] = false;
                }
                break;

            // Opcodes 30, 33 and 77 request a scene change through Resources fields: 30 uses type
            // 0 variant 0, 33 type 0 variant 1, and 77 type 2 with the variant left unchanged. The
            // canvas restart runs only when MainMenu.soundOn is set.
            case 30:
                Resources.sceneChanging = true;
                Resources.sceneReady = true;
                Resources.sceneType = 0;
                Resources.sceneVariant = 0;
                if (MainMenu.soundOn) {
                    GameCanvas.getInstance().restart();
                }
                this.ready = true;
                return;

            // Adds parameter 1 to the count of the first held goods with id parameter 0. When the
            // hero holds no goods with that id, nothing changes.
            case 31: {
                int itemId = this.reader.paramAt(0);
                int countToAdd = this.reader.paramAt(1);
                for (int i = 0; i < scene.hero.items.size(); i++) {
                    if (itemId == ((Goods) scene.hero.items.elementAt(i)).id) {
                        ((Goods) scene.hero.items.elementAt(i)).count += countToAdd;
                        break;
                    }
                }
                this.ready = true;
                return;
            }

            // Sets status 1 on the first recipe with id parameter 0. An id the hero's recipes do
            // not contain changes nothing.
            case 32: {
                int recipeId = this.reader.paramAt(0);
                for (int i = 0; i < scene.hero.recipes.size(); i++) {
                    if (recipeId == ((Recipe) scene.hero.recipes.elementAt(i)).id) {
                        ((Recipe) scene.hero.recipes.elementAt(i)).status = 1;
                        break;
                    }
                }
                this.ready = true;
                return;
            }

            case 33:
                Resources.sceneChanging = true;
                Resources.sceneReady = true;
                Resources.sceneType = 0;
                Resources.sceneVariant = 1;
                if (MainMenu.soundOn) {
                    GameCanvas.getInstance().restart();
                }
                this.ready = true;
                return;

            // Turns the hero to direction parameter 0 and plays action parameter 1, cast to a
            // byte, from frame 0, then waits in execute() for it to finish. The frame is reset
            // even if that action was already playing.
            case 34:
                scene.hero.direction = this.reader.paramAt(0);
                if (scene.hero.action != (byte) this.reader.paramAt(1)) {
                    scene.hero.action = (byte) this.reader.paramAt(1);
                }
                scene.hero.anim.setFrame(scene.hero.action, 0);
                return;

            case 35: {
                int targetId = this.reader.paramAt(0);
                int enemyCount = scene.enemies.length;
                for (int i = 0; i < enemyCount; i++) {
                    Actor actor = scene.enemies[i];
                    if (actor.kind != 1 && actor.item.id == targetId) {
                        ScreenEffects.actorIndex = i;
                        actor.direction = this.reader.paramAt(1);
                        // Here the frame is reset only when the action changes, unlike opcode 34
                        // for the hero.
                        if (actor.action != (byte) this.reader.paramAt(2)) {
                            actor.action = (byte) this.reader.paramAt(2);
                            actor.anim.setFrame(actor.action, 0);
                        }
                        // Marks the enemy pending, and execute() case 35 clears the mark when its
                        // frame is done. If no enemy matches, actorIndex keeps its previous index.
                        actor.pending = true;
                        return;
                    }
                }
                return;
            }

            // Register-to-register branch, active only when parameter 0 is 1. It compares register
            // p1 with register p3 using code p2 (1 !=, 2 ==, 3 >=, 4 >, 5 <=, 6 <) and, when the
            // test holds, jumps to the position of label p4. With registers holding 5 and 4, code
            // 3 and that label at position 9, the next fetch reads position 9.
            case 36: {
                if (this.reader.paramAt(0) == 1) {
                    int regIndex = this.reader.paramAt(1);
                    int cmp = this.reader.paramAt(2);
                    int otherReg = this.reader.paramAt(3);
                    int labelId = this.reader.paramAt(4);
                    // Stays 0 when no recorded label has the id. Because 0 in jumpTarget means no
                    // jump, a missing label makes the branch fall through.
                    byte labelPos = 0;
                    for (int k = 0; k < labelIds.length; k++) {
                        if (labelIds[k] == labelId) {
                            labelPos = labelPositions[k];
                            break;
                        }
                    }
                    // An unknown compare code sets no jump.
                    switch (cmp) {
                        case 1:
                            if (registers[regIndex] != registers[otherReg]) {
                                this.jumpTarget = labelPos;
                            }
                            break;
                        case 2:
                            if (registers[regIndex] == registers[otherReg]) {
                                this.jumpTarget = labelPos;
                            }
                            break;
                        case 3:
                            if (registers[regIndex] >= registers[otherReg]) {
                                this.jumpTarget = labelPos;
                            }
                            break;
                        case 4:
                            if (registers[regIndex] > registers[otherReg]) {
                                this.jumpTarget = labelPos;
                            }
                            break;
                        case 5:
                            if (registers[regIndex] <= registers[otherReg]) {
                                this.jumpTarget = labelPos;
                            }
                            break;
                        case 6:
                            if (registers[regIndex] < registers[otherReg]) {
                                this.jumpTarget = labelPos;
                            }
                            break;
                    }
                }
                // The script continues whether or not the branch fired, and the jump takes effect
                // on the next fetch.
                this.ready = true;
                return;
            }

            // Stores parameter 1 into register p0 as a short, so 40000 becomes -25536. It then
            // refreshes every enemy and applies every camera region to the scene.
            case 39:
                registers[this.reader.paramAt(0)] = (short) this.reader.paramAt(1);
                this.ready = true;
                for (int i = 0; i < scene.enemies.length; i++) {
                    scene.enemies[i].refresh();
                }
                for (int i = 0; i < scene.getCamera().getRegions().length; i++) {
                    scene.getCamera().getRegions()[i].apply(scene);
                }
                return;

            case 40:
                // The compound assignment narrows the sum to short, so 32767 + 1 wraps to -32768.
                // The same enemy refresh and region pass as opcode 39 follows.
                registers[this.reader.paramAt(0)] += this.reader.paramAt(1);
                for (int i = 0; i < scene.enemies.length; i++) {
                    scene.enemies[i].refresh();
                }
                for (int i = 0; i < scene.getCamera().getRegions().length; i++) {
                    scene.getCamera().getRegions()[i].apply(scene);
                }
                break;

            // Same compare as opcode 46, but parameter 4 is used directly as the block position to
            // jump to, with no label lookup.
            case 45: {
                if (this.reader.paramAt(0) == 1) {
                    int regIndex = this.reader.paramAt(1);
                    int cmp = this.reader.paramAt(2);
                    int value = this.reader.paramAt(3);
                    int target = this.reader.paramAt(4);
                    switch (cmp) {
                        case 1:
                            if (registers[regIndex] != value) {
                                this.jumpTarget = target;
                            }
                            break;
                        case 2:
                            if (registers[regIndex] == value) {
                                this.jumpTarget = target;
                            }
                            break;
                        case 3:
                            if (registers[regIndex] >= value) {
                                this.jumpTarget = target;
                            }
                            break;
                        case 4:
                            if (registers[regIndex] > value) {
                                this.jumpTarget = target;
                            }
                            break;
                        case 5:
                            if (registers[regIndex] <= value) {
                                this.jumpTarget = target;
                            }
                            break;
                        case 6:
                            if (registers[regIndex] < value) {
                                this.jumpTarget = target;
                            }
                            break;
                    }
                }
                this.ready = true;
                return;
            }

            // Register-to-constant branch to a label, active only when parameter 0 is 1. Register
            // p1 is compared with value p3 by code p2, using the same codes as opcode 36, and a
            // match jumps to the position of label p4. For example, register 12 holding 3 with
            // code 2 and value 3 jumps.
            case 46: {
                if (this.reader.paramAt(0) == 1) {
                    int regIndex = this.reader.paramAt(1);
                    int cmp = this.reader.paramAt(2);
                    int value = this.reader.paramAt(3);
                    int labelId = this.reader.paramAt(4);
                    byte labelPos = 0;
                    for (int k = 0; k < labelIds.length; k++) {
                        if (labelIds[k] == labelId) {
                            labelPos = labelPositions[k];
                            break;
                        }
                    }
                    switch (cmp) {
                        case 1:
                            if (registers[regIndex] != value) {
                                this.jumpTarget = labelPos;
                            }
                            break;
                        case 2:
                            if (registers[regIndex] == value) {
                                this.jumpTarget = labelPos;
                            }
                            break;
                        case 3:
                            if (registers[regIndex] >= value) {
                                this.jumpTarget = labelPos;
                            }
                            break;
                        case 4:
                            if (registers[regIndex] > value) {
                                this.jumpTarget = labelPos;
                            }
                            break;
                        case 5:
                            if (registers[regIndex] <= value) {
                                this.jumpTarget = labelPos;
                            }
                            break;
                        case 6:
                            if (registers[regIndex] < value) {
                                this.jumpTarget = labelPos;
                            }
                            break;
                    }
                }
                this.ready = true;
                return;
            }

            // Walks the hero along parameter-0 points, with x at 1+2i and y at 2+2i, at speed
            // parameter 11, so at most 5 points fit. execute() waits for the hero to be idle.
            case 50: {
                int pathLen = this.reader.paramAt(0);
                int[] xArr = new int[pathLen];
                int[] yArr = new int[pathLen];
                for (int i = 0; i < pathLen; i++) {
                    xArr[i] = this.reader.paramAt(1 + (i << 1));
                    yArr[i] = this.reader.paramAt(2 + (i << 1));
                }
                scene.hero.walkPath(xArr, yArr, this.reader.paramAt(11));
                return;
            }

            case 51: {
                int facing = this.reader.paramAt(0);
                int destX = this.reader.paramAt(1);
                int destY = this.reader.paramAt(2);
                int pose = this.reader.paramAt(3);
                // As in opcode 15, pose goes third and destY fourth. execute() waits until the
                // hero is moving.
                scene.hero.setPose(facing, destX, pose, destY);
                return;
            }

            // Moves the hero to parameters 1 and 2 at speed parameter 3, and parameter 0 is not
            // read. execute() waits until the hero is blocked.
            case 52: {
                int destX = this.reader.paramAt(1);
                int destY = this.reader.paramAt(2);
                int speed = this.reader.paramAt(3);
                // The walk flag comes from the script here, while the enemy forms in opcodes 16
                // and 68 always pass true.
                boolean walk = this.reader.hasParam(4);
                scene.hero.moveTo(destX, destY, speed, walk);
                return;
            }

            // Label opcodes 54..57 do nothing when reached except let the script continue. begin()
            // has already recorded their positions as jump targets.
            case 54:
                this.ready = true;
                return;

            case 55:
                this.ready = true;
                return;

            case 56:
                this.ready = true;
                return;

            case 57:
                this.ready = true;
                return;

            // Label 58 reaches the same ready = true through the shared exit.
            case 58:
                break;

            // Turns the hero to facing parameter 0 with its standing action, without resetting the
            // animation frame. Values outside 1..4 change nothing.
            case 60:
                switch (this.reader.paramAt(0)) {
                    case 1:
                        scene.hero.action = 0;
                        scene.hero.direction = 1;
                        break;
                    case 2:
                        scene.hero.action = scene.hero.standUpAction;
                        scene.hero.direction = 2;
                        break;
                    case 3:
                        scene.hero.action = scene.hero.standRightAction;
                        scene.hero.direction = 3;
                        break;
                    case 4:
                        scene.hero.action = scene.hero.standLeftAction;
                        scene.hero.direction = 4;
                        break;
                }
                this.ready = true;
                return;

            // Reads the mission entry numbered by parameter 0 from /bin/mission.bin and appends a
            // record built from its fields 0 and 1. No check for an existing record is made, so
            // running it twice adds two records.
            case 61: {
                int missionId = this.reader.paramAt(0);
                ResourceFile missionFile = new ResourceFile("/bin/mission.bin");
                MissionEntry mission = missionFile.readEntry(missionId);
                scene.hero.missions.addElement(
                        new MissionRecord(missionId, mission.field(0), mission.field(1)));
                break;
            }

            case 62: {
                int missionId = this.reader.paramAt(0);
                // Scans from the end and removes only the last record with the id. Missions
                // without a match are left untouched.
                for (int i = scene.hero.missions.size() - 1; i >= 0; i--) {
                    if (((MissionRecord) scene.hero.missions.elementAt(i)).id == missionId) {
                        scene.hero.missions.removeElementAt(i);
                        break;
                    }
                }
                this.ready = true;
                return;
            }

            // Hides the first enemy whose item id equals parameter 0.
            case 63:
                for (int i = 0; i < scene.enemies.length; i++) {
                    if (scene.enemies[i].item.id == this.reader.paramAt(0)) {
                        scene.enemies[i].visible = false;
                        break;
                    }
                }
                this.ready = true;
                return;

            // Camera pan from the hero to the point in parameters 0 and 1 at speed parameter 2.
            // execute() steps it until it arrives.
            case 64:
                ScreenEffects.moving = true;
                ScreenEffects.targetX = this.reader.paramAt(0);
                ScreenEffects.targetY = this.reader.paramAt(1);
                ScreenEffects.speed = this.reader.paramAt(2);
                ScreenEffects.x = scene.hero.x;
                ScreenEffects.y = scene.hero.y;
                return;

            // Pan back: it starts where opcode 64 aimed and targets the hero's current position,
            // reusing the speed already held in ScreenEffects.
            case 65:
                ScreenEffects.moving = true;
                ScreenEffects.x = ScreenEffects.targetX;
                ScreenEffects.y = ScreenEffects.targetY;
                ScreenEffects.targetX = scene.hero.x;
                ScreenEffects.targetY = scene.hero.y;
                return;

            // Opcodes 66, 67 and 68 start the same actor moves as 14, 15 and 16, but without any
            // camera pan. Only actorIndex is set, for execute() to watch.
            case 66: {
                int targetId = this.reader.paramAt(0);
                int pathLen = this.reader.paramAt(1);
                int[] xArr = new int[pathLen];
                int[] yArr = new int[pathLen];
                for (int i = 0; i < pathLen; i++) {
                    xArr[i] = this.reader.paramAt(2 + (i << 1));
                    yArr[i] = this.reader.paramAt(3 + (i << 1));
                }
                int enemyCount = scene.enemies.length;
                for (int i = 0; i < enemyCount; i++) {
                    Actor actor = scene.enemies[i];
                    if (actor.kind != 1 && actor.item.id == targetId) {
                        actor.walkPath(xArr, yArr, this.reader.paramAt(12));
                        ScreenEffects.actorIndex = i;
                        return;
                    }
                }
                return;
            }

            case 67: {
                int targetId = this.reader.paramAt(0);
                int facing = this.reader.paramAt(1);
                int destX = this.reader.paramAt(2);
                int destY = this.reader.paramAt(3);
                int pose = this.reader.paramAt(4);
                int enemyCount = scene.enemies.length;
                for (int i = 0; i < enemyCount; i++) {
                    Actor actor = scene.enemies[i];
                    if (actor.kind != 1 && actor.item.id == targetId) {
                        actor.setPose(facing, destX, pose, destY);
                        ScreenEffects.actorIndex = i;
                        return;
                    }
                }
                return;
            }

            case 68: {
                int targetId = this.reader.paramAt(0);
                int destX = this.reader.paramAt(2);
                int destY = this.reader.paramAt(3);
                int speed = this.reader.paramAt(4);
                int enemyCount = scene.enemies.length;
                for (int i = 0; i < enemyCount; i++) {
                    Actor actor = scene.enemies[i];
                    if (actor.kind != 1 && actor.item.id == targetId) {
                        actor.moveTo(destX, destY, speed, true);
                        ScreenEffects.actorIndex = i;
                        return;
                    }
                }
                return;
            }

            case 69:
                // Starts a fade toward the level in parameter 0 from level 0. Opcode 70 fades from
                // the current level back down to 0. Each waits for its own fade function to report
                // completion.
                ScreenEffects.fadeTarget = this.reader.paramAt(0);
                ScreenEffects.fading = true;
                ScreenEffects.fadeLevel = 0;
                return;

            // Sets fading without changing fadeLevel, so the fade-out starts from wherever the
            // last fade left the level. execute() waits on fadeOut().
            case 70:
                ScreenEffects.fading = true;
                return;

            // The camera follows a path of parameter-0 points, with x at 1+2i and y at 2+2i, at
            // speed parameter 11, starting from the hero. pathIndex restarts at 0, and execute()
            // waits on moveAlongPath().
            case 71: {
                ScreenEffects.moving = true;
                int pathLen = this.reader.paramAt(0);
                int[] xArr = new int[pathLen];
                int[] yArr = new int[pathLen];
                for (int i = 0; i < pathLen; i++) {
                    xArr[i] = this.reader.paramAt(1 + (i << 1));
                    yArr[i] = this.reader.paramAt(1 + (i << 1) + 1);
                }
                ScreenEffects.speed = this.reader.paramAt(11);
                // Logs the chosen camera speed to standard output.
                System.out.println(new StringBuffer("ScriptData.S_moveCameraSpeed=")
                        .append(ScreenEffects.speed).toString());
                ScreenEffects.x = scene.hero.x;
                ScreenEffects.y = scene.hero.y;
                ScreenEffects.pathIndex = 0;
                ScreenEffects.pathX = xArr;
                ScreenEffects.pathY = yArr;
                return;
            }

            // Clears only the flag at Resources.flagIndex, and only when that index lies inside
            // the array. An out-of-range index is ignored.
            case 72:
                if (Resources.flagIndex < Resources.flags.length && Resources.flagIndex >= 0) {
                    Resources.flags[Resources.flagIndex] = false;
                }
                this.ready = true;
                return;

            // Makes the first enemy with id parameter 0 act with action parameter 1, records the
            // id in actingEnemyId, and continues at once.
            case 74: {
                ScreenEffects.actingEnemyId = this.reader.paramAt(0);
                for (int i = 0; i < scene.enemies.length; i++) {
                    if (scene.enemies[i].item.id == ScreenEffects.actingEnemyId) {
                        scene.enemies[i].acting = true;
                        scene.enemies[i].actionId = this.reader.paramAt(1);
                        break;
                    }
                }
                this.ready = true;
                return;
            }

            // Stops the first enemy with id parameter 0 from acting. actingEnemyId keeps that id
            // afterward.
            case 75: {
                ScreenEffects.actingEnemyId = this.reader.paramAt(0);
                for (int i = 0; i < scene.enemies.length; i++) {
                    if (scene.enemies[i].item.id == ScreenEffects.actingEnemyId) {
                        scene.enemies[i].acting = false;
                        break;
                    }
                }
                this.ready = true;
                return;
            }

            // Gate: when the game is not activated, popup 1 is shown and execute() waits on the
            // activation and payment flags. Otherwise the script continues.
            case 76:
                if (!Resources.gameActivated) {
                    scene.showPopup(1);
                    return;
                }
                this.ready = true;
                return;

            case 77:
                Resources.sceneChanging = true;
                Resources.sceneReady = true;
                Resources.sceneType = 2;
                if (MainMenu.soundOn) {
                    GameCanvas.getInstance().restart();
                }
                this.ready = true;
                return;

            // Clears the hero's state and sets autoMode back to 0, the opposite of what opcode 20
            // sets.
            case 78:
                scene.hero.clearState();
                scene.hero.autoMode = 0;
                break;

            // Clears blockMode, which opcode 25 sets, but only when the hero's pendingMode is 0.
            // The script continues either way.
            case 79:
                if (scene.hero.pendingMode == 0) {
                    scene.hero.blockMode = 0;
                }
                this.ready = true;
                return;

            case 80:
                scene.hero.clearState();
                break;

            // Unknown opcodes return with ready false. On the next tick, execute() falls to its
            // default arm, which sets ready and marks the HUD finished.
            default:
                return;
        }
        // Shared exit for the arms that end in break.
        this.ready = true;
    }

}
