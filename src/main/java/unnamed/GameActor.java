/*
 * Runs one actor of the game world. Its stats come from a row of the shared static DataTable, and
 * its sprite and action data are loaded from resources named in that row. update runs once per
 * frame: it drives a state machine on actionState, tests the current attack box against other
 * actors, follows waypoints, drains the recent-damage meter, regenerates and applies the path pull
 * and timers. Hits land through applyHitEffect, which rolls dodge and critical chances, subtracts
 * damage, loads knockback values and picks the next state. Carrying links two actors through
 * partner, isCarrying and isCarried, and releasePartner undoes that link.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends AnimatedSprite and reads and writes its fields directly, such as worldX, screenX,
 * frameIndex, frameCount, loopFrame, sequenceIndex, facingDir, team, kind, holdTicks and resetA to
 * resetD. Most moves here change worldX and screenX by the same amount.
 */
public final class GameActor extends AnimatedSprite    // game actor
{
    // == fields

    /** actor this one is currently carrying along during a linked attack */
    GameActor partner;
    /** data table loaded once per roster file */
    static DataTable dataTable;
    MenuWindow window;
    /** queued moves, cleared when the actor is hit */
    Vector pendingMoves;
    /** pathfinding waypoints */
    Vector waypoints;
    /** status effects currently active on this actor */
    Vector effects;
    byte heading;
    int targetIndex = -1;
    /** health points */
    int hp;
    /** maximum health points */
    int maxHp;
    /** mana points */
    int mp;
    /** maximum mana points */
    int maxMp;
    /**
     * Attack power, raised for kind 1 actors in the constructor and by setMode(1); getHealthBonus
     * reads a tenth of it.
     */
    int attack;
    /** defence value used by the damage formulas */
    int defence;
    int boundsLeft;
    int boundsTop;
    /** chance in percent, plus 5, that a hit on this actor is critical */
    int critTakenChance;
    /** dodge chance */
    int dodgeChance;
    int knockback;
    int boundsWidth;
    /** lifetime counter of a projectile */
    int lifetime;
    /** horizontal velocity applied each frame */
    int velocityX;
    /** vertical velocity applied each frame */
    int velocityY;
    /** remaining frames of forced movement */
    int forcedMoveTimer;
    /** animation index shown during forced movement */
    int forcedMoveAnim;
    /** hit points regenerated per regeneration tick */
    private byte regenHp;
    /** mana points regenerated per regeneration tick */
    private byte regenMp;
    /** resting vertical offset */
    byte restOffset;
    byte maxY;
    private int hitTimer;
    /** recent damage, drained over time */
    int recentDamage;
    /**
     * Counts update frames while recentDamage is positive, and is held at 6 once it gets there.
     */
    private byte drainDelayTick;
    /**
     * Added to the drain each frame; applyHitEffect sets it back to 1 so the drain restarts
     * slowly.
     */
    private int drainStep = 1;
    static int globalHitCount;
    static int globalTickA;
    static int globalTickB;
    static int globalTickC;
    static int globalTickD;
    int hurtRange = 16;
    /** height above the feet where status effect icons and the speech bubble are drawn */
    int overheadHeight = 50;
    int pendingDamage;
    /** id of the last attack that hit this actor */
    private int lastHitId;
    int gravity;
    int fallSpeed = 20;
    int jumpDelay = 5;
    int chaseRange = 40;
    /** number of hits taken */
    int hitsTaken;
    /** state entered after the hit flicker ends */
    private byte pendingState;
    /** current AI action identifier */
    byte actionState;
    /** current movement speed */
    int speed;
    /** base movement speed */
    int baseSpeed;
    /** current facing/animation direction */
    byte moveDir;
    /**
     * -1 means none; otherwise clampFrameIndex switches kind to this value when an animation of an
     * unlisted kind ends.
     */
    private byte forcedKind = -1;
    /** true once the actor should be removed */
    boolean isDead;
    /** false while the actor cannot be hit */
    boolean canMove = true;
    /**
     * A beaten kind 1 target is refused by canHitTarget; once its down time in state 6 passes, a
     * beaten actor is marked dead, or for kind 0 the over script may run.
     */
    boolean isBeaten;
    /**
     * Cleared by both resets and by some action ends in clampFrameIndex; a hit that finds it set
     * also empties pendingMoves.
     */
    boolean isLocked;
    /**
     * When set, a hit this actor lands keeps its lifetime, and a kind 10 actor hit by an attack is
     * turned back instead of ending.
     */
    boolean isCounter;
    /**
     * Lets a bounce in state 5 end standing in state 0 rather than going down in state 6, provided
     * hp is positive.
     */
    boolean canFinish;
    /**
     * When set, a hit that carries a hop speed sends the actor straight back to state 0.
     */
    boolean canRecover;
    /**
     * Stops a flying attack from setting hitActive on this actor, so it cannot be carried off.
     */
    boolean isFrozen;
    /**
     * A living boss counts as having an active effect, so hits do not interrupt it, and a hit with
     * a horizontal push returns it straight to state 0.
     */
    boolean isBoss;
    int attackIndex = -1;
    int attackTick;
    String nameKey;
    /**
     * Sheet base name from string row 1 of the data table; both resource paths are built from it.
     */
    String imageName;
    /** sprite sheet resource */
    String imagePath;
    /** action data resource */
    String actPath;
    /** script resource */
    String scriptName;
    /**
     * Set on the hitter from attack.speed when it lands a hit, plus 3 on a critical; immuneTimer
     * only counts down while it is 0.
     */
    byte hitStun;
    byte hitStunNext;
    /**
     * Set from attack.accuracy on each hit, incremented by a critical and set to 0 for kind 0;
     * immuneTimer only counts down while it is 0.
     */
    byte animIndex = 1;
    byte guardState;
    /**
     * Number of frames state 2 flickers, taken from attack.moveRange; blinkTick counts them and
     * resetPhase sets it back to 0.
     */
    private byte blinkLimit;
    private byte blinkTick;
    /** direction the actor is pushed after a hit */
    private byte pushDir;
    /** horizontal velocity applied when knocked back */
    int moveX;
    /** vertical velocity applied when knocked back */
    int moveY;
    /**
     * Frames state 3 lasts, taken from attack.attackRange on each hit; phaseTick counts them.
     */
    private byte phaseMax = 5;
    private byte phaseTick;
    /** halves the push velocities each frame */
    boolean lowGravity;
    boolean noGravity;
    /**
     * Target of the recoil walk set by startRecoil; approach is only used while both it and
     * recoilY are non-zero.
     */
    private int recoilX;
    private int recoilY;
    /** vertical speed during a hop */
    int jumpSpeed;
    /** number of rising hop frames */
    int jumpSpeedMax = 2;
    /** frames of the current hop */
    int jumpTick;
    /**
     * Frames spent in state 5; the first two rise and the rest fall. stepMotion sets it back to 0.
     */
    private int riseTick;
    /** vertical offset of a jump arc (0 = ground) */
    int verticalOffset;
    /** 1 while the sprite is hidden for flickering */
    int flickerOn;
    /**
     * While positive, subtracted from verticalOffset every update, lifting the actor with no
     * limit.
     */
    int frictionRate;
    /**
     * While positive, added to verticalOffset every update, with the result capped at 0.
     */
    int gravityPull;
    /** frames shown in the knocked down state */
    int downFrames = 5;
    /**
     * Frames spent in state 6, compared with downFrames and set back to 0 when they are reached.
     */
    private int downTick;
    /** speed of the fall back to the ground */
    private int fallStep;
    /**
     * True while the startRecoil arc runs in update; landing, stepMotion and resetPhase end it.
     */
    boolean isRecovering;
    /** frames during which the actor cannot be hit */
    int invulnTimer;
    /** true once the actor noticed the player or was hit */
    boolean noticed;
    /** distance at which the actor notices the player */
    int detectRadius = 100;
    /**
     * Initialised from detectRadius when the object is built, so a later change to detectRadius
     * does not change it.
     */
    int detectRadiusY = detectRadius << 1;
    /**
     * Loaded from /roleimg.png only for team 0 actors.
     */
    Image portrait;
    /** scratch bounds reused by hit detection */
    private static Bounds cachedHit;
    /**
     * Pull zone set by setPath and read at the end of update; resetPhase and both resets turn it
     * off.
     */
    private boolean hasPath;
    private int pathTypeKey;
    private int pathX;
    private int pathY;
    private int pathSpeed;
    private int pathDirFlip;
    private int pathRadius;
    private int pathAxisMask;
    /** attack currently executed */
    Unit currentAttack;
    /**
     * Added to the effect 15 bonus in getHealthBonus, and set to 0 when that effect expires.
     */
    int hitCount;
    /** speech bubble remaining frames */
    int speechTime;
    /** speech bubble label */
    Label speechBubble;
    /** vertical tolerance used by {@link #canHitTarget} */
    int targetRange = 20;
    /**
     * When false, canHitTarget refuses every attack on this actor.
     */
    boolean canBeTargeted = true;
    /** frames during which the actor is immune to new hits */
    private int immuneTimer;
    /**
     * While true, update runs the attack branch instead of the state machine. startAttack sets it,
     * a flying hit sets it on the target, and a forced move clears it when it ends.
     */
    boolean hitActive;
    /**
     * Counts down in update and flickers the sprite while positive.
     */
    int flickerTimer;
    /** distance at which the talk animation starts */
    public int talkRange = 20;
    /**
     * Frames left before the talk animation may play again; reset to cooldownMax each time it
     * plays.
     */
    public int cooldownTimer;
    public int cooldownMax;
    /** true while carrying the partner */
    boolean isCarrying;
    /** true while carried by another actor */
    boolean isCarried;
    /**
     * Sequence the partner shows while carried, reapplied every update.
     */
    private int partnerSequence;
    /**
     * Partner offset from this actor's position; linkPartner mirrors it by facing.
     */
    private int linkOffsetX;
    private int linkOffsetY;
    private int linkOffsetZ;
    /**
     * Frames run in the current recoil arc; the arc rises while this is below recoilDuration.
     */
    private int recoilTick;
    private int recoilDuration;
    /**
     * Amount verticalOffset changes per frame in the recoil arc, halving while rising and doubling
     * while falling.
     */
    private int recoilStep;
    public boolean startFlag;
    public boolean endFlag;
    boolean alive = true;
    /**
     * Created on first use by paintEffects and shared by all of this actor's status icons.
     */
    private AnimatedSprite effectAnimator;
    /**
     * When false, getStep ignores slowing and speed effects.
     */
    boolean hasEffects = true;
    /**
     * Index of the waypoint being walked to; it returns to 0 when the list is finished or cleared.
     */
    private int pathIndex;
    /**
     * Position at the previous waypoint step, used to detect an actor that did not move.
     */
    private int lastX;
    private int lastY;
    /**
     * Consecutive waypoint steps without movement; above 2 the current waypoint is skipped.
     */
    private int stuckCount;
    /**
     * Lets waypoints be followed whatever sequence is showing; otherwise only sequences 0 and 1
     * allow it.
     */
    boolean hasWaypoints;
    int level;
    int experience;

    // == construction / definition

    public GameActor() {
    }

    /**
     * Fills the actor from row index of dataTable, which must be loaded before this runs. It reads
     * integer columns 0 to 8, 10, 11, 14 and 16 to 19 and string rows 0 to 2, builds the resource
     * paths, loads an optional script, preloads its sheets, loads the sprite and starts animation
     * 0 when a script exists.
     */
    public GameActor(int index) {
        team = dataTable.getInt(index, 0);
        kind = (byte) dataTable.getInt(index, 1);
        knockback = (byte) dataTable.getInt(index, 2);
        hp = dataTable.getInt(index, 3);
        mp = dataTable.getInt(index, 4);
        attack = dataTable.getInt(index, 5);
        defence = dataTable.getInt(index, 6);
        boundsLeft = dataTable.getInt(index, 7);
        boundsTop = dataTable.getInt(index, 8);
        critTakenChance = dataTable.getInt(index, 10);
        dodgeChance = dataTable.getInt(index, 11);
        boundsWidth = dataTable.getInt(index, 14);
        speed = dataTable.getInt(index, 16);
        regenHp = (byte) dataTable.getInt(index, 17);
        regenMp = (byte) dataTable.getInt(index, 18);
        restOffset = (byte) dataTable.getInt(index, 19);

        // strings is indexed by string row first, then by the actor's row.
        nameKey = dataTable.strings[0][index];
        imageName = dataTable.strings[1][index];
        scriptName = dataTable.strings[2][index];

        // For imageName "hero" the paths become "/hero.png" and "/hero.act".
        StringBuffer imageBuf = new StringBuffer();
        StringBuffer actBuf = new StringBuffer();

        imageBuf.append("/");
        imageBuf.append(imageName);
        imageBuf.append(".png");
        actBuf.append("/");
        actBuf.append(imageName);
        actBuf.append(".act");

        imagePath = imageBuf.toString();
        actPath = actBuf.toString();

        // the second player sprite shares the action data of the first
        if (imageName.equals("role2")) {
            imageName = "role";
            actPath = "/" + imageName + ".act";
        }

        maxY = 30;

        if (team == 0) {
            portrait = GameUtil.loadImage("/roleimg.png");
        }

        // Kind 1 stats are scaled before baseSpeed, maxHp and maxMp are set, so those maxima
        // include the bonuses.
        if (kind == 1) {
            attack += GameUtil.bonusA * GameUtil.bonusScale;
            defence += GameUtil.bonusB * GameUtil.bonusScale;
            boundsWidth += GameUtil.bonusC * GameUtil.bonusScale;
            // Building a kind 1 actor also raises the shared kills counter and clears
            // GameUtil.showStatus.
            GameUtil.kills++;
            GameUtil.showStatus = false;

            // Each level of levelBonus adds one more point of speed, plus another share of hp and
            // attack computed by percentOf at 50 and 10.
            speed += GameUtil.levelBonus;
            hp += GameUtil.percentOf(hp, 50) * GameUtil.levelBonus;
            attack += GameUtil.percentOf(attack, 10) * GameUtil.levelBonus;
        }

        baseSpeed = speed;

        maxMp = mp;
        maxHp = hp;

        // A script name of "-" or an empty name means no script; scriptLines is then not set here,
        // and the same test decides whether animation 0 starts at the end.
        if (!scriptName.equals("-") && scriptName.length() > 0) {
            StringBuffer scriptBuf = new StringBuffer();
            scriptBuf.append("/script/");
            scriptBuf.append(scriptName);
            scriptBuf.append(".ms");

            scriptLines = GameUtil.loadScript(scriptBuf.toString());
            actionNames = GameUtil.sectionNames(scriptLines);
        }

        // Must run after scriptLines is set, since it scans those lines for sheet names.
        loadScripts();

        // The last argument to loadSprite is 1 for the first team and 0 otherwise, the same flag
        // loadScripts passes to preloadSheet.
        if (team == 0) {
            loadSprite(imagePath, actPath, 1);
        } else {
            loadSprite(imagePath, actPath, 0);
        }

        if (!scriptName.equals("-") && scriptName.length() > 0) {
            setAnimation(0);
        }
    }

    // == loading scripts / preloading animations

    public final void loadScripts() {
        if (GameUtil.gameMode != 5) {
            return;
        }

        // collect the distinct sheet names referenced by the script
        String[] sheetNames;
        if (scriptLines == null) {
            sheetNames = null;
        } else {
            Vector names = new Vector();
            for (int i = 0; i < scriptLines.length; i++) {
                String line = scriptLines[i];
                // The first three characters of each line name the command, so every script line
                // needs at least three characters or substring throws.
                int code = GameUtil.commandCode(line.substring(0, 3));
                String sheet = null;
                switch (code) {
                    case 57:
                        sheet = GameUtil.commandArg(line, 5);
                        break;
                    case 117:
                        sheet = GameUtil.commandArg(line, 1);
                        break;
                    default:
                        break;
                }
                if (sheet != null) {
                    // A linear duplicate check, so the list keeps the order in which names first
                    // appear.
                    boolean isNew = true;
                    for (int j = 0; j < names.size(); j++) {
                        if (((String) names.elementAt(j)).equals(sheet)) {
                            isNew = false;
                            break;
                        }
                    }
                    if (isNew) {
                        names.addElement(sheet);
                    }
                }
            }
            sheetNames = new String[names.size()];
            for (int i = 0; i < names.size(); i++) {
                sheetNames[i] = (String) names.elementAt(i);
            }
        }

        if (sheetNames != null) {
            for (int i = 0; i < sheetNames.length; i++) {
                if (team == 0) {
                    GameUtil.preloadSheet(sheetNames[i], 1);
                } else {
                    GameUtil.preloadSheet(sheetNames[i], 0);
                }
            }
        }
    }

    // == basic state helpers (blocking checks, directional steps)

    public final boolean canStep() {
        if (GameUtil.canMoveTo(this, GameActor.opposite(moveDir))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves by amount along one axis after GameUtil.canMoveBy accepts opposite(direction). Here 0
     * lowers Y, 1 raises Y, 2 lowers X and 3 raises X, the reverse of the horizontal numbering in
     * moveDirection and applyPush. Other directions do nothing.
     */
    private void nudge(int direction, int amount, boolean clampToCamera) {
        if (!GameUtil.canMoveBy(this, GameActor.opposite(direction), amount)) {
            return;
        }

        switch (direction) {
            // Directions 0 and 1 move along worldY and screenY, 2 and 3 along worldX and
            // screenX.
            case 0:
                worldY -= amount;
                screenY -= amount;
                return;

            case 1:
                worldY += amount;
                screenY += amount;
                return;

            case 2:
                worldX -= amount;
                screenX -= amount;
                break;

            case 3:
                worldX += amount;
                screenX += amount;
                return;

            default:
                break;
        }
    }

    /**
     * Nudges by one getStep-sized step; approach calls it for actors outside the first team, using
     * nudge's numbering.
     */
    private void pushAway(int dir) {
        int amount = getStep();

        nudge(dir, amount, true);
    }

    /**
     * Moves one getStep while the screen position stays inside margins: 0 adds to Y if screenY <
     * screenHeight - step, 1 subtracts while screenY > 0, 2 adds to X if screenX < screenWidth -
     * step - 10, and 3 subtracts while screenX > 15. No collision check is made.
     */
    public final void stepOnScreen(int direction) {
        int amount = getStep();

        switch (direction) {
            case 0:
                if (screenY < GameCanvas.screenHeight - amount) {
                    screenY += amount;
                    worldY += amount;
                    return;
                }
                break;

            case 1:
                if (screenY > 0) {
                    screenY -= amount;
                    worldY -= amount;
                    return;
                }
                break;

            case 2:
                if (screenX < GameCanvas.screenWidth - amount - 10) {
                    screenX += amount;
                    worldX += amount;
                    return;
                }
                break;

            case 3:
                if (screenX > 15) {
                    screenX -= amount;
                    worldX -= amount;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Slowing effects 14 and 17 subtract their amount, but at most leave a fifth of the speed:
     * speed 10 with amount 12 subtracts 8, giving 2.
     */
    public final int getStep() {
        int step = speed;

        // slowing effects reduce the speed
        int slowdown = 0;

        // Only the first slowing effect found counts.
        if (hasEffects && effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                StatusEffect data = (StatusEffect) effects.elementAt(i);

                if ((data.type == 14) || (data.type == 17)) {
                    // Below the cap the amount is taken whole: amount 3 with speed 10 subtracts 3,
                    // giving 7.
                    slowdown = (data.amount >= speed) ? speed - (speed / 5) : data.amount;
                    break;
                }
            }
        }

        // Effect 13 adds 2 to the step.
        int bonus = (hasEffects && hasEffect(13)) ? 2 : 0;

        step = step - slowdown + bonus;

        // The step is never below 1: speed 0 with no effects still gives 1.
        if (step <= 0) {
            step = 1;
        }

        return step;
    }

    /**
     * True when moving amount keeps the position strictly inside the map, with 0 and 3 tested
     * against 0 and with 1 and 2 against mapHeight and mapWidth. Any other direction gives false.
     * worldX 5 with amount 5 fails direction 3, because 0 is not above 0.
     */
    private boolean canStepDir(int direction, int amount) {
        boolean inside = false;

        switch (direction) {
            case 0:
                if (worldY - amount > 0) {
                    inside = true;
                }
                break;

            case 1:
                if (worldY + amount < GameUtil.mapHeight) {
                    inside = true;
                }
                break;

            case 2:
                if (worldX + amount < GameUtil.mapWidth) {
                    inside = true;
                }
                break;

            case 3:
                if (worldX - amount > 0) {
                    inside = true;
                }
                break;

            default:
                break;
        }

        return inside;
    }

    // == coordinate helpers

    public final int getScreenX() {
        // Derived from worldX and the shared camera offset; the stored screenX is not read.
        return worldX + GameUtil.offsetX;
    }

    public final int getScreenY() {
        return worldY + GameUtil.offsetY;
    }

    /**
     * Swaps 0 with 1 and 2 with 3; any other value comes back unchanged, cast to byte.
     */
    public static byte opposite(int direction) {
        switch (direction) {
            case 0:
                return 1;

            case 1:
                return 0;

            case 2:
                return 3;

            case 3:
                return 2;

            default:
                return (byte) direction;
        }
    }

    // == facing / orientation helpers

    private byte updateFacing() {
        // For kinds other than 10 and 2 and for actors not being carried, turns moveDir into a
        // sequence index and sets facingDir on horizontal moves: 2 gives facing 0 and index 3, and
        // 3 gives facing 1 and index 2. Vertical moves leave facingDir as it is.
        if (kind != 10 && kind != 2 && !isCarried) {
            switch (moveDir) {
                case 0:
                    return 1;

                case 1:
                    return 0;

                case 2:
                    facingDir = 0;
                    return 3;

                case 3:
                    facingDir = 1;
                    return 2;

                default:
                    return moveDir;
            }
        }

        return moveDir;
    }

    /**
     * Each call with mode 1 adds the D, E and F bonuses again, scaled by bonusScale.
     */
    public final void setMode(int mode) {
        this.mode = mode;

        if (this.mode == 1) {
            attack += GameUtil.bonusD * GameUtil.bonusScale;
            defence += GameUtil.bonusE * GameUtil.bonusScale;
            boundsWidth += GameUtil.bonusF * GameUtil.bonusScale;
        }
    }

    /**
     * Sets up the zone used at the end of update. Actors of kind typeKey inside a square of side 2
     * * radius around (x, y) move speed per frame toward the centre, or away from it when dirFlip
     * is non-zero. axisMask 0 works on both axes, 1 only on X, 2 only on Y, and other values move
     * nothing. typeKey -1 turns the zone off, and a radius of 0 or less becomes 100.
     */
    public final void setPath(int typeKey, int x, int y, int speed, int dirFlip,
            int radius, int axisMask) {
        if (typeKey == -1) {
            hasPath = false;
            return;
        }

        pathTypeKey = typeKey;
        pathX = x;
        pathY = y;
        pathSpeed = speed;
        pathDirFlip = dirFlip;
        hasPath = true;
        pathRadius = radius;
        if (pathRadius <= 0) {
            pathRadius = 100;
        }

        pathAxisMask = axisMask;
    }

    /**
     * Selects sequence animSet, sets hitActive so update tests the attack box every frame, and
     * builds a fresh Unit for attackId at level 1. A negative holdFrame holds the last frame.
     * speed and accuracy override the unit only when positive, and the speed parameter shadows the
     * field, so walking speed is untouched. A positive powerScale scales priority by that
     * percentage, a negative one sets it to 0, and 0 leaves it.
     */
    public final void startAttack(int animSet, int holdFrame, int attackId, boolean endFlag, boolean startFlag,
            int attackArg, int speed, int accuracy, int powerScale) {
        selectSequence(animSet);
        hitActive = true;

        if (holdFrame < 0) {
            loopFrame = frameCount - 1;
        } else {
            loopFrame = holdFrame;
        }

        currentAttack = new Unit(attackId, this, attackArg);
        currentAttack.level = 1;

        if (speed > 0) {
            currentAttack.speed = (byte) speed;
        }

        if (accuracy > 0) {
            currentAttack.accuracy = (byte) accuracy;
        }

        if (powerScale > 0) {
            currentAttack.priority = GameUtil.percentOf(currentAttack.priority, powerScale);
        }

        if (powerScale < 0) {
            currentAttack.priority = 0;
        }

        // Restarted explicitly so the attack plays from its first frame.
        frameIndex = 0;
        this.startFlag = startFlag;
        this.endFlag = endFlag;
    }

    // == combat helpers

    public final int getHealthBonus() {
        // With effect 15 the bonus is a tenth of attack plus the hit count: attack 50 and 3 hits
        // give 8.
        if (hasEffect(15)) {
            return attack * 10 / 100 + hitCount;
        }
        return 0;
    }

    /**
     * Sets moveDir to facing, except under effect 9, where the direction turns by one: up during
     * the first 15 ticks of every 30 and down during the rest, wrapping 3 to 0 and 0 to 3. Facing
     * 3 at tickCount 40 gives 40 % 30 = 10, so 3 + 1 wraps to 0.
     */
    public final void turnTo(int facing) {
        int direction = facing;

        // confusion makes the actor spin
        if (hasEffect(9)) {
            if ((GameUtil.tickCount % 30) < 15) {
                ++direction;

                if (direction == 4) {
                    direction = 0;
                }
            } else {
                --direction;

                if (direction == -1) {
                    direction = 3;
                }
            }
        }

        moveDir = (byte) direction;
    }

    /**
     * Replaces any bubble already showing with a new Label whose width comes from
     * GameUtil.textWidth.
     */
    public final void say(String text, int frames) {
        int width;

        // 0 frames means the default of 20; the bubble is never wider than 100.
        if (frames == 0) {
            frames = 20;
        }

        speechTime = frames;
        width = GameUtil.textWidth(text);

        if (width > 100) {
            width = 100;
        }

        speechBubble = new Label(text, width);
    }

    /** checks the current attack box against the first actor */
    private boolean hitFirstActor() {
        // cachedHit is static and holds the box of whichever actor tested last, so it is only
        // valid within this call.
        GameActor.cachedHit = getFrameBounds();

        if (GameActor.cachedHit != null) {
            // Element 0 of GameUtil.actors is cast to GameActor and treated as the hero.
            GameActor hero = (GameActor) GameUtil.actors.elementAt(0);
            Bounds heroBox = hero.getCurrentBox();

            if (!canHitTarget(hero)) {
                return false;
            }

            if (heroBox != null) {
                // Both boxes go into screen coordinates by adding world position, camera offset
                // and the owner's verticalOffset, so airborne actors are tested at their drawn
                // height.
                int x = GameActor.cachedHit.x + worldX + GameUtil.offsetX;
                int y = GameActor.cachedHit.y + worldY + GameUtil.offsetY + verticalOffset;
                short sx = GameActor.cachedHit.width;
                short sy = GameActor.cachedHit.height;
                int hx = heroBox.x + hero.worldX + GameUtil.offsetX;
                int hy = heroBox.y + hero.worldY + GameUtil.offsetY + hero.verticalOffset;
                short hsx = heroBox.width;
                short hsy = heroBox.height;
                Position hitPos = GameUtil.hitTest(hx, hy, hsx, hsy, x, y, sx, sy);

                if (hitPos != null) {
                    // An attacker with isCounter keeps its lifetime; any other gets 0, and a kind
                    // 10 actor then dies in the same update, since its lifetime check follows the
                    // hit test.
                    if (!isCounter) {
                        lifetime = 0;
                    }

                    hero.applyHit(currentAttack, hitPos, this);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Cheap filters before any box test. The vertical distance must be within targetRange, and the
     * target must not be a beaten kind 1, invulnerable, already struck by this attack while
     * immune, unable to move, untargetable or carrying. GameUtil.noHits turns all hits off, and
     * only kinds 0, 1, 2, 3, 6, 10 and 11 can be hit.
     */
    private boolean canHitTarget(GameActor target) {
        if (Math.abs(target.worldY - worldY) > targetRange) {
            return false;
        }

        if (target.isBeaten && target.kind == 1) {
            return false;
        }

        if (target.invulnTimer > 0) {
            return false;
        }

        // While the target's immuneTimer runs, a level 0 attack is refused, and so is one whose
        // spawnTurn equals the target's lastHitId, so one swing cannot land twice. startAttack
        // always builds level 1 units.
        if (target.immuneTimer > 0 && currentAttack != null) {
            if (currentAttack.level == 0) {
                return false;
            }
            if (target.lastHitId == currentAttack.spawnTurn) {
                return false;
            }
        }

        if (!target.isFree()) {
            return false;
        }

        if (!target.canBeTargeted) {
            return false;
        }

        if (GameUtil.noHits) {
            return false;
        }

        if (target.isCarrying) {
            return false;
        }

        if (target.kind != 0 && target.kind != 1 && target.kind != 2 && target.kind != 3
                && target.kind != 6 && target.kind != 11 && target.kind != 10) {
            return false;
        }

        return true;
    }

    /** checks the current attack box against the indexed actors of other teams */
    private boolean hitOtherTeams() {
        boolean hit = false;

        GameActor.cachedHit = getFrameBounds();

        if (GameActor.cachedHit == null) {
            return false;
        }

        if (GameUtil.actorIndices == null) {
            return false;
        }

        // Index 0 is skipped because the first actor is handled by hitFirstActor.
        for (int r = GameUtil.actorIndexCount - 1; r >= 0; r--) {
            // Indices at or past the end of actors are skipped rather than read.
            if (GameUtil.actorIndices[r] < GameUtil.actors.size() && GameUtil.actorIndices[r] != 0) {
                AnimatedSprite curActor = (AnimatedSprite) GameUtil.actors.elementAt(GameUtil.actorIndices[r]);
                // Only fxKind 0 entries are cast to GameActor, and actors of this actor's own team
                // are never tested.
                if (curActor.fxKind == 0 && curActor.team != team) {
                    GameActor dest = (GameActor) curActor;

                    if (!canHitTarget(dest)) {
                        continue;
                    }

                    Bounds destBox = dest.getCurrentBox();

                    if (destBox == null) {
                        continue;
                    }

                    int x = GameActor.cachedHit.x + worldX + GameUtil.offsetX;
                    int y = GameActor.cachedHit.y + worldY + GameUtil.offsetY + verticalOffset;
                    short sx = GameActor.cachedHit.width;
                    short sy = GameActor.cachedHit.height;
                    int hx = destBox.x + dest.worldX + GameUtil.offsetX;
                    int hy = destBox.y + dest.worldY + GameUtil.offsetY + dest.verticalOffset;
                    short hsx = destBox.width;
                    short hsy = destBox.height;
                    Position hitPos = GameUtil.hitTest(x, y, sx, sy, hx, hy, hsx, hsy);

                    if (hitPos != null) {
                        if (!isCounter) {
                            lifetime = 0;

                            if (dest.kind == 10) {
                                GameUtil.bonusHits++;
                            }
                        }

                        hit = true;

                        GameUtil.lastHitter = dest;
                        dest.applyHit(currentAttack, hitPos, this);

                        // A flying attack stops at the first target it hits, so at most one actor
                        // gets carried; other attacks go on through the whole index list.
                        if (currentAttack != null && currentAttack.flying) {
                            break;
                        }
                    }
                }
            }
        }

        // Anger grows by one per call that hits, however many targets were struck.
        if (hit) {
            GameUtil.addAnger(1);
        }

        return hit;
    }

    /**
     * With lowGravity, integer halving brings 5 to 2, 1 to 0 and -3 to -1, so a push dies out
     * within a few frames.
     */
    private void halveVelocity() {
        if (lowGravity) {
            if (moveX != 0) {
                moveX /= 2;
            }

            if (moveY != 0) {
                moveY /= 2;
            }
        }
    }

    // == per frame update

    public final void update() {
        // Nothing runs while canAct is false, so timers, regeneration, waypoints and the path pull
        // also pause during menus or stopping effects.
        if (!canAct()) {
            return;
        }

        // An attack in progress replaces the state machine, except for a beaten kind 1 actor,
        // which falls through to the normal states.
        if (hitActive && (!isBeaten || kind != 1)) {
            selectSequence(sequenceIndex);

            // First-team actors test against other teams and move through applyPush. Others pick
            // targets from currentAttack.faction: 0 the first actor, 1 other teams, 2 both, and
            // they attack nothing while currentAttack is null.
            if (team == 0) {
                hitOtherTeams();
                applyPush(facingDir);
                halveVelocity();
            } else {
                if (currentAttack != null) {
                    switch (currentAttack.faction) {
                        case 0:
                            hitFirstActor();
                            break;

                        case 1:
                            hitOtherTeams();
                            break;

                        case 2:
                            hitFirstActor();
                            hitOtherTeams();
                            break;

                        default:
                            break;
                    }
                }
                // Direction 2 + facingDir moves by moveX toward +X when facingDir is 0 and toward
                // -X when it is 1.
                moveDirection(2 + facingDir, moveX);
                halveVelocity();
            }

            // drag the carried partner along
            if (isCarrying && partner != null) {
                partner.selectSequence(partnerSequence);

                if (partner.team == 0) {
                    int prevX = partner.worldX;
                    int prevY = partner.worldY;

                    // The partner sits at this actor's position plus the link offsets. A
                    // first-team partner reports its new and old positions through relocate and
                    // runs its own attack test from the new spot.
                    partner.worldX = worldX + linkOffsetX;
                    partner.worldY = worldY + linkOffsetY;

                    XMidlet.game.relocate(partner.worldX, partner.worldY, prevX, prevY);
                    partner.hitOtherTeams();
                } else {
                    partner.worldX = worldX + linkOffsetX;
                    partner.worldY = worldY + linkOffsetY;
                }

                partner.verticalOffset = verticalOffset + linkOffsetZ;
            }
        } else {
            // Called for its facingDir update; the returned index is not used here.
            updateFacing();

            if (kind == 0) {
                // Java binds && tighter than ||, so an action state of 2 or more takes this branch
                // alone, whatever the enemies, forced move or waypoints are; a kind 0 actor in a
                // hit state is never forced back into state 1 here.
                if (!GameUtil.anyEnemyAlive() && forcedMoveTimer <= 0 && (waypoints == null || waypoints.size() <= 0)
                        || actionState >= 2) {
                    // Leaving walk state 1 restores speed to baseSpeed; actors of teams 1 and 2
                    // stay in state 1.
                    if (actionState == 1 && team != 1 && team != 2) {
                        speed = baseSpeed;
                        actionState = 0;
                    }
                } else {
                    // A living enemy, a running forced move or pending waypoints keep a kind 0
                    // actor in walk state 1 while its state is below 2.
                    actionState = 1;
                }
            }

            // sink back to the resting height
            if ((actionState == 0 || actionState == 1) && verticalOffset > restOffset) {
                // Steps 4 per frame toward restOffset and stops on it: 0 with restOffset -10 goes
                // -4, -8, then -10.
                verticalOffset -= 4;
                if (verticalOffset < restOffset) {
                    verticalOffset = restOffset;
                }
            }

            // Kinds 0 and 1 run the full state machine; kind 10 moves by its velocity and tests
            // hits, and other kinds only show the sequence numbered by moveDir.
            switch (kind) {
                case 0:
                case 1:
                    switch (actionState) {
                        // States 0 and 1 show sequences 0 and 1 and still apply any push left in
                        // moveX, which halveVelocity decays when lowGravity is set.
                        case 0:
                            selectSequence(0);

                            if (team == 0) {
                                applyPush(facingDir);
                                halveVelocity();
                                break;
                            }
                            moveDirection(2 + facingDir, moveX);
                            halveVelocity();
                            break;

                        case 1:
                            selectSequence(1);

                            if (team == 0) {
                                applyPush(facingDir);
                                halveVelocity();
                                break;
                            }
                            moveDirection(2 + facingDir, moveX);
                            halveVelocity();
                            break;

                        // State 2 flickers on alternate frames until blinkTick reaches blinkLimit
                        // or the actor leaves the ground. It then moves to pendingState and, if no
                        // invulnerability is running, grants 2 frames of it.
                        case 2:
                            if (verticalOffset == 0) {
                                selectSequence(2);
                            }

                            if ((blinkTick % 2) == 0) {
                                flickerOn = 1;
                            } else {
                                flickerOn = 0;
                            }

                            if (blinkTick >= blinkLimit || verticalOffset != 0) {
                                flickerOn = 0;

                                if (invulnTimer == 0) {
                                    invulnTimer = 2;
                                }

                                frameIndex = 0;
                                actionState = pendingState;

                                // Entering state 4 from the ground lifts the actor to -10, so the
                                // arc code sees it airborne.
                                switch (actionState) {
                                    case 4:
                                        if (verticalOffset == 0) {
                                            verticalOffset = -10;
                                        }
                                        break;

                                    default:
                                        break;
                                }
                            }

                            blinkTick++;
                            break;

                        // State 3 slides along pushDir, halving a positive moveX each frame, for
                        // phaseMax frames before returning to state 0.
                        case 3:
                            selectSequence(2);
                            applyPush(pushDir);

                            if (moveX > 0) {
                                moveX /= 2;
                            }

                            phaseTick++;

                            if (phaseTick >= phaseMax) {
                                actionState = 0;
                                phaseTick = 0;
                            }
                            break;

                        // State 4 runs one frame of the hop arc; stepMotion switches to state 5 on
                        // landing.
                        case 4:
                            stepAction();
                            applyPush(pushDir);
                            break;

                        // State 5 is a short bounce: two rising frames where jumpSpeed halves,
                        // then falling frames where it doubles. Starting from stepMotion's landing
                        // values, offset 0 and jumpSpeed 4, the offsets run -4, -6, -5, -3, then 1
                        // clamped to 0.
                        case 5:
                            if (riseTick < 2) {
                                selectSequence(4);

                                verticalOffset -= jumpSpeed;

                                if (jumpSpeed > 1) {
                                    jumpSpeed /= 2;
                                }
                            } else {
                                selectSequence(5);

                                verticalOffset += jumpSpeed;
                                jumpSpeed <<= 1;
                            }

                            if (verticalOffset >= 0) {
                                verticalOffset = 0;

                                if (canFinish && hp > 0) {
                                    actionState = 0;
                                    resetPhase();
                                } else {
                                    actionState = 6;
                                }
                            }

                            riseTick++;

                            applyPush(pushDir);
                            break;

                        case 6:
                            selectSequence(6);
                            downTick++;

                            // Stays down for downFrames frames; actors not beaten then stand up,
                            // first-team ones with 6 invulnerable frames.
                            if (downTick >= downFrames) {
                                downTick = 0;

                                // A beaten actor stays in state 6 and downTick restarts, so this
                                // branch repeats every downFrames frames.
                                if (isBeaten) {
                                    if (kind == 0) {
                                        if (GameUtil.gameOver) {
                                            GameUtil.runScript("/over.ms");
                                            GameUtil.gameOver = false;
                                        }

                                        // Clears the first player's moveX, whichever actor is
                                        // running this.
                                        GameUtil.players[0].moveX = 0;
                                    } else if (!isDead) {
                                        isDead = true;

                                        // A beaten actor of another kind is marked dead once; isDead
                                        // guards against spawning the effects again on later frames.
                                        if (kind == 1) {
                                            GameUtil.spawnFx(4, worldX, worldY, 0, 0, 0);
                                        }

                                        for (int n = 0; n < 5; n++) {
                                            GameUtil.spawnFx(5, worldX, worldY, 0, 0, 0);
                                        }
                                    }
                                } else {
                                    // stand up again
                                    hitsTaken = 0;
                                    actionState = 0;

                                    if (team == 0) {
                                        invulnTimer = 6;
                                    }

                                    setAnimation(4);

                                    // The push is cleared so no movement continues after standing
                                    // up.
                                    moveX = 0;
                                    moveY = 0;
                                }
                            }
                            break;

                        // States 22 and 26 behave like state 4.
                        case 22:
                            stepAction();
                            applyPush(pushDir);
                            break;

                        // State 23 falls by a constant jumpSpeed. On landing, or when jumpSpeed is
                        // not positive, it starts a hop in state 4 with speed 2.
                        case 23:
                            selectSequence(5);

                            verticalOffset += jumpSpeed;

                            if (verticalOffset >= 0 || jumpSpeed <= 0) {
                                verticalOffset = 0;
                                riseTick = 0;
                                jumpSpeed = 2;
                                actionState = 4;
                            }

                            applyPush(pushDir);
                            break;

                        // State 24 alternates sequence 2 frame 1 on even ticks and sequence 3
                        // frame 3 on odd ticks, while stepMotion moves the arc without changing
                        // the animation.
                        case 24: {
                            int[] shakeFrames = {1, 3};

                            int frame = shakeFrames[GameUtil.tickCount % shakeFrames.length];

                            setSequence(2 + GameUtil.tickCount % shakeFrames.length, frame);

                            stepMotion(false, true);

                            applyPush(pushDir);

                            // After landing, stepMotion has already switched to state 5; holdTicks
                            // is cleared as well.
                            if (verticalOffset >= 0) {
                                holdTicks = 0;
                            }
                            break;
                        }

                        // State 25 cycles frames of sequence 3 in a four-step order that is
                        // reversed when facing 1: tick 5 gives slot 1, which is frame 3 for facing
                        // 0 and frame 5 for facing 1.
                        case 25: {
                            int[] framesRight = {6, 3, 5, 0};
                            int[] framesLeft = {0, 5, 3, 6};

                            int frame = framesRight[GameUtil.tickCount % framesRight.length];

                            if (facingDir == 1) {
                                frame = framesLeft[GameUtil.tickCount % framesLeft.length];
                            }

                            setSequence(3, frame);

                            stepMotion(false, true);

                            applyPush(pushDir);

                            if (verticalOffset >= 0) {
                                holdTicks = 0;
                            }
                            break;
                        }

                        case 26:
                            stepAction();
                            applyPush(pushDir);
                            break;

                        // State 27 is the plain fall started by endAction and releasePartner.
                        // fallStep starts at 1 and doubles, so from -20 the offsets run -19, -17,
                        // -13, -5, then 0, back in state 0.
                        case 27:
                            selectSequence(37);

                            verticalOffset += fallStep;
                            fallStep <<= 1;

                            if (verticalOffset >= 0) {
                                verticalOffset = 0;
                                actionState = 0;
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                case 3:
                    selectSequence(moveDir);
                    break;

                case 6:
                case 7:
                    selectSequence(moveDir);
                    break;

                // Kind 10 moves by velocityX and velocityY every frame without collision checks,
                // and needs currentAttack set, since its faction picks the targets.
                case 10:
                    selectSequence(moveDir);

                    screenX += velocityX;
                    worldX += velocityX;
                    screenY += velocityY;
                    worldY += velocityY;

                    switch (currentAttack.faction) {
                        case 0:
                            hitFirstActor();
                            break;

                        case 1:
                            hitOtherTeams();
                            break;

                        case 2:
                            hitFirstActor();
                            hitOtherTeams();
                            break;

                        default:
                            break;
                    }

                    // projectile lifetime
                    if (lifetime >= 0) {
                        lifetime--;

                        if (lifetime < 0) {
                            isDead = true;
                        }
                    }
                    break;

                default:
                    selectSequence(moveDir);
                    break;
            }
        }

        // The startRecoil arc rises for recoilDuration frames with the step halving, then falls
        // with it doubling. While both recoil targets are non-zero, approach also walks toward
        // them and sets actionState. Landing at offset 0 clears the recoil and any push.
        if (!isCarried) {
            if (isRecovering) {
                if (recoilTick < recoilDuration) {
                    verticalOffset -= recoilStep;

                    if (recoilStep > 1) {
                        recoilStep /= 2;
                    }
                } else {
                    verticalOffset += recoilStep;
                    recoilStep <<= 1;
                }

                recoilTick++;

                if (recoilX != 0 && recoilY != 0) {
                    approach(recoilX, recoilY);
                }

                if (verticalOffset >= 0) {
                    isRecovering = false;
                    verticalOffset = 0;
                    recoilX = 0;
                    recoilY = 0;
                    moveX = 0;
                    moveY = 0;
                }
            }
        }

        // AnimatedSprite.tick runs once per update, after this frame's state changes.
        tick();

        // notice the player once, then play the talk animation when close
        if (!noticed) {
            // Detection compares a box twice the radius wide around this actor with a 20 by 10 box
            // around the first player; it fires once and sets noticed.
            if (team != 0 && kind != 3
                    && GameUtil.rectsOverlap(worldX - detectRadius, worldY - detectRadiusY,
                            detectRadius << 1, detectRadiusY << 1,
                            GameUtil.players[0].worldX - 10, GameUtil.players[0].worldY - 20, 20, 10)
                    && resetB == 0) {
                // applyHitEffect also sets noticed on any hit, which ends this check for good.
                noticed = true;
                setAnimation(11);
            }
        } else if (team != 0 && kind != 3) {
            // After detection, the talk animation repeats at most once per cooldownMax frames
            // while the player stays within talkRange.
            if (isInteractable()
                    && GameUtil.rectsOverlap(worldX - talkRange, worldY - talkRange,
                            talkRange << 1, talkRange << 1,
                            GameUtil.players[0].worldX - 10, GameUtil.players[0].worldY - 20, 20, 10)
                    && resetB == 0 && cooldownTimer <= 0) {
                // With cooldownMax 0 the talk animation can restart on every frame the player is
                // close.
                cooldownTimer = cooldownMax;
                setAnimation(9);
            }

            if (cooldownTimer > 0) {
                cooldownTimer--;
            }
        }

        // follow the waypoints
        if (waypoints != null && waypoints.size() > 0
                && (sequenceIndex == 1 || sequenceIndex == 0 || hasWaypoints)) {
            // Waypoints are int pairs {x, y}.
            int[] nextXY = (int[]) waypoints.elementAt(pathIndex);

            boolean reached = approach(nextXY[0], nextXY[1]);

            // After more than two updates in a row without moving the waypoint is treated as
            // reached, so a blocked actor does not stall on it.
            if (lastX == worldX && lastY == worldY) {
                stuckCount++;

                // skip a waypoint the actor cannot reach
                if (stuckCount > 2) {
                    reached = true;
                }
            } else {
                stuckCount = 0;
            }

            // lastX and lastY are updated after the comparison, so the stuck test always compares
            // against the previous update's position.
            if (lastX != worldX) {
                lastX = worldX;
            }

            if (lastY != worldY) {
                lastY = worldY;
            }

            // Passing the last waypoint empties the list and rewinds pathIndex, which ends the
            // walk.
            if (reached) {
                pathIndex++;

                if (pathIndex >= waypoints.size()) {
                    pathIndex = 0;
                    waypoints.removeAllElements();
                }
            }
        }

        // The meter drains only after 6 frames; each further frame the step grows by 10, so with
        // drainStep reset to 1 it drains 11, 21, 31 and so on.
        if (hp > 0 && recentDamage > 0) {
            // recentDamage 40 with drainStep 1, once the delay is past: it drains 11 to 29, 21 to
            // 8, then 31 to -23, and draining stops since it is no longer positive.
            drainDelayTick++;
            if (drainDelayTick >= 6) {
                drainDelayTick = 6;
                drainStep += 10;
                recentDamage -= drainStep;
            }
        }

        // regeneration
        if (GameUtil.gameMode == 2 && !isBeaten && canAct() && (GameUtil.tickCount % 5) == 0 && kind != 0) {
            if (hp > 0) {
                if (regenHp >= 0) {
                    hp += regenHp;

                    if (recentDamage > 0) {
                        recentDamage -= regenHp;
                    }

                    if (recentDamage < 0) {
                        recentDamage = 0;
                    }

                    if (hp > maxHp) {
                        hp = maxHp;
                    }
                }
            }

            if (mp > 0) {
                if (regenMp >= 0) {
                    mp += regenMp;

                    if (mp > maxMp) {
                        mp = maxMp;
                    }
                }
            }
        }

        // pull or push actors of the path type inside the path radius
        if (hasPath) {
            for (int i = 0; i < GameUtil.actors.size(); i++) {
                AnimatedSprite actor = (AnimatedSprite) GameUtil.actors.elementAt(i);

                if (actor == null || actor.fxKind != 0) {
                    continue;
                }

                GameActor other = (GameActor) actor;

                if (other.kind != pathTypeKey) {
                    continue;
                }

                // A 1 by 1 box at the actor's position is tested against a square of side 2 *
                // pathRadius around (pathX, pathY), both shifted by the camera offset.
                if (GameUtil.rectsOverlap(GameUtil.offsetX + other.worldX, GameUtil.offsetY + other.worldY, 1, 1,
                        GameUtil.offsetX + pathX - pathRadius,
                        GameUtil.offsetY + pathY - pathRadius,
                        pathRadius << 1, pathRadius << 1)) {
                    // A dead zone as wide as the step means a pulled actor never crosses the
                    // centre: pathX 100, speed 5 and x 93 moves to 98, which lies within 95 to 105
                    // and then stays.
                    int deadZone = pathSpeed;

                    int prevX = other.worldX;
                    int prevY = other.worldY;

                    // First-team actors are moved directly, with no collision check, and reported
                    // through relocate. Others go through nudge, where 3 is the +X move and 1 the
                    // +Y move, with its collision check.
                    if (other.team == 0) {
                        if (other.worldX < pathX - deadZone && (pathAxisMask == 0 || pathAxisMask == 1)) {
                            if (pathDirFlip == 0) {
                                other.worldX += pathSpeed;
                            } else {
                                other.worldX -= pathSpeed;
                            }
                        }

                        if (other.worldX > pathX + deadZone && (pathAxisMask == 0 || pathAxisMask == 1)) {
                            if (pathDirFlip == 0) {
                                other.worldX -= pathSpeed;
                            } else {
                                other.worldX += pathSpeed;
                            }
                        }

                        if (other.worldY < pathY - deadZone && (pathAxisMask == 0 || pathAxisMask == 2)) {
                            if (pathDirFlip == 0) {
                                other.worldY += pathSpeed;
                            } else {
                                other.worldY -= pathSpeed;
                            }
                        }

                        if (other.worldY > pathY + deadZone && (pathAxisMask == 0 || pathAxisMask == 2)) {
                            if (pathDirFlip == 0) {
                                other.worldY -= pathSpeed;
                            } else {
                                other.worldY += pathSpeed;
                            }
                        }

                        if (other.team == 0) {
                            XMidlet.game.relocate(other.worldX, other.worldY, prevX, prevY);
                        }
                    } else {
                        if (other.worldX < pathX - deadZone && (pathAxisMask == 0 || pathAxisMask == 1)) {
                            if (pathDirFlip == 0) {
                                other.nudge(3, pathSpeed, true);
                            } else {
                                other.nudge(2, pathSpeed, true);
                            }
                        }

                        if (other.worldX > pathX + deadZone && (pathAxisMask == 0 || pathAxisMask == 1)) {
                            if (pathDirFlip == 0) {
                                other.nudge(2, pathSpeed, true);
                            } else {
                                other.nudge(3, pathSpeed, true);
                            }
                        }

                        if (other.worldY < pathY - deadZone && (pathAxisMask == 0 || pathAxisMask == 2)) {
                            if (pathDirFlip == 0) {
                                other.nudge(1, pathSpeed, true);
                            } else {
                                other.nudge(0, pathSpeed, true);
                            }
                        }

                        if (other.worldY > pathY + deadZone && (pathAxisMask == 0 || pathAxisMask == 2)) {
                            if (pathDirFlip == 0) {
                                other.nudge(0, pathSpeed, true);
                            } else {
                                other.nudge(1, pathSpeed, true);
                            }
                        }
                    }
                }
            }
        }

        if (hitTimer > 0) {
            hitTimer--;
        }

        if (invulnTimer > 0) {
            invulnTimer--;
        }

        // immuneTimer only counts down while animIndex and hitStun are both 0.
        if (immuneTimer > 0 && animIndex == 0 && hitStun == 0) {
            immuneTimer--;
        }

        // gravityPull lowers the actor but never below 0; frictionRate lifts it with no limit.
        if (gravityPull > 0) {
            verticalOffset += gravityPull;

            if (verticalOffset > 0) {
                verticalOffset = 0;
            }
        }

        if (frictionRate > 0) {
            verticalOffset -= frictionRate;
        }

        // flickerOn 1 hides the sprite on even counts, and the sequence ends shown: 4 gives
        // hidden, shown, hidden, then shown at 0.
        if (flickerTimer > 0) {
            if ((flickerTimer % 2) == 0) {
                flickerOn = 1;
            } else {
                flickerOn = 0;
            }

            flickerTimer--;

            if (flickerTimer == 0) {
                flickerOn = 0;
            }
        }

        // A forced move adds velocityX and velocityY each frame without collision checks and shows
        // forcedMoveAnim. The camera follows a first-team actor, and hitActive is cleared when the
        // move ends.
        if (forcedMoveTimer > 0) {
            forcedMoveTimer--;

            screenX += velocityX;
            screenY += velocityY;

            worldX += velocityX;
            worldY += velocityY;

            selectSequence(forcedMoveAnim);

            if (team == 0) {
                XMidlet.game.centerCamera(worldX, worldY);
            }

            if (forcedMoveTimer == 0) {
                hitActive = false;
            }
        }
    }

    // == linkage with partner

    public final void linkPartner(int sequence, int x, int y, int z,
            int pauseFrames, boolean clamp, int facingOverride) {
        // partner must already be set. It is marked carried first, which stops its own update from
        // running the recoil arc and updateFacing from turning it.
        partner.isCarried = true;

        // With clamp, an x larger than the magnitude of the horizontal gap is cut to half the gap:
        // a gap of 30 and x 50 give 15.
        if (clamp) {
            int limit = GameUtil.magnitude(partner.worldX - worldX);

            if (x > limit) {
                x = limit / 2;
            }
        }

        linkOffsetX = x;

        // Mirrored when this actor faces 1, so the same x works for both facings.
        if (facingDir == 1) {
            linkOffsetX = -x;
        }

        // facingSign gives the opposite of this actor's facing. A facingOverride of 1 sets facing
        // 1 instead, and 2 or more sets facing 0.
        partner.facingDir = (byte) facingSign();
        isCarrying = true;

        partnerSequence = sequence;
        linkOffsetY = y;
        linkOffsetZ = z;

        partner.holdTicks = pauseFrames;

        if (facingOverride > 0) {
            if (facingOverride == 1) {
                partner.facingDir = 1;
            } else {
                partner.facingDir = 0;
            }
        }

        // Places the partner once now, as update does, so it is in position before the next frame;
        // unlike update, no attack test runs here.
        if (isCarrying && partner != null) {
            partner.selectSequence(partnerSequence);

            if (partner.team == 0) {
                int prevX = partner.worldX;
                int prevY = partner.worldY;

                partner.worldX = worldX + linkOffsetX;
                partner.worldY = worldY + linkOffsetY;

                XMidlet.game.relocate(partner.worldX, partner.worldY, prevX, prevY);
            } else {
                partner.worldX = worldX + linkOffsetX;
                partner.worldY = worldY + linkOffsetY;
            }

            partner.verticalOffset = verticalOffset + linkOffsetZ;
        }
    }

    /**
     * Starts the arc run near the end of update. verticalOffset rises by recoilSpeed, which halves
     * each frame, for riseFrames frames, then falls with the step doubling. Speed 8 with 2 rise
     * frames gives -8, -12, -10, -6, then 2 clamped to 0. approach walks toward (targetX, targetY)
     * while both are non-zero.
     */
    public final void startRecoil(int recoilSpeed, int riseFrames, int targetX, int targetY) {
        recoilStep = recoilSpeed;
        recoilDuration = riseFrames;
        recoilX = targetX;
        recoilY = targetY;
        recoilTick = 0;
        isRecovering = true;
    }

    // == cleanup helpers

    private void releasePartner() {
        if (partner != null) {
            partner.hitActive = false;
            partner.isCarried = false;
            partner.holdTicks = 0;

            if (partner.verticalOffset != partner.restOffset) {
                partner.actionState = 27;
                partner.fallStep = 1;
            }

            partner = null;
        }
    }

    /**
     * Ends the current action: clears the resetA to resetD fields, the attack flag, queued moves,
     * push, hop and frame-hold values, and the path zone, then releases any partner. Unlike
     * resetAll it keeps the waypoints and hasWaypoints.
     */
    public final void reset() {
        resetA = 0;
        resetB = 0;
        resetC = 0;
        resetD = 0;
        hitActive = false;
        // comboSlot is shared, so resetting any actor clears it.
        GameUtil.comboSlot = 0;
        isLocked = false;

        if (pendingMoves != null) {
            pendingMoves.removeAllElements();
        }

        moveX = 0;
        moveY = 0;
        holdTicks = 0;
        jumpSpeed = 0;
        jumpSpeedMax = 0;
        jumpTick = 0;
        loopFrame = 0;
        startFlag = false;
        endFlag = false;
        canMove = true;
        isCarrying = false;
        hasPath = false;

        releasePartner();

        // The shared combo step is only kept when playerMode is 1 or the actor is not kind 0.
        if (kind == 0 && GameUtil.playerMode != 1) {
            GameUtil.comboStep = 0;
        }
    }

    /**
     * Clears control state like reset, and also empties the waypoints and hasWaypoints. It leaves
     * push, hop values and loopFrame untouched, so applyHitEffect can set knockback values around
     * it.
     */
    public final void resetAll() {
        resetA = 0;
        resetD = 0;
        startFlag = false;
        endFlag = false;
        resetB = 0;
        resetC = 0;

        // clearPath creates waypoints when it is null, so the list exists after resetAll.
        clearPath();

        isLocked = false;

        if (pendingMoves != null) {
            pendingMoves.removeAllElements();
        }

        hasWaypoints = false;
        canMove = true;
        hasPath = false;
        hitActive = false;
        isCarrying = false;

        releasePartner();

        if (kind == 0 && GameUtil.playerMode != 1) {
            GameUtil.comboStep = 0;
        }
    }

    // == collision / interaction helpers

    private void moveDirection(int dir, int amount) {
        // An amount of 0 returns before moveY is looked at, so no vertical push happens either.
        if (amount == 0) {
            return;
        }

        int direction = dir;

        // A negative amount flips the horizontal direction and is converted through magnitude
        // before moving.
        if (amount < 0) {
            switch (dir) {
                case 2:
                    direction = 3;
                    break;

                case 3:
                    direction = 2;
                    break;

                default:
                    break;
            }

            // dir 2 with amount -4 becomes a step of 4 in direction 3.
            amount = GameUtil.magnitude(amount);
        }

        // Direction 2 adds to X and 3 subtracts; the move happens only when both
        // GameUtil.canMoveBy and the map edges allow it.
        if (GameUtil.canMoveBy(this, direction, amount) && canStepDir(direction, amount)) {
            switch (direction) {
                case 2:
                    worldX += amount;
                    screenX += amount;
                    break;

                case 3:
                    worldX -= amount;
                    screenX -= amount;
                    break;

                default:
                    break;
            }
        }

        // The vertical step is tried even when the horizontal one was refused.
        if (moveY != 0) {
            int dirY;

            if (moveY > 0) {
                dirY = 0;
            } else {
                dirY = 1;
            }

            int y = GameUtil.magnitude(moveY);

            if (GameUtil.canMoveBy(this, dirY, y) && canStepDir(dirY, y)) {
                switch (dirY) {
                    case 0:
                        worldY += y;
                        screenY += y;
                        return;

                    case 1:
                        worldY -= y;
                        screenY -= y;
                        break;

                    default:
                        break;
                }
            }
        }
    }

    // == damage applying and hit logic

    private void applyHit(Unit attack, Position hitPos, GameActor hitter) {
        // Hits found by box tests always pass realHit true, so they can change state and load
        // knockback.
        applyHitEffect(attack, hitPos, hitter, true);
    }

    /**
     * Applies one hit. It rolls dodge, spawns hit effects, picks the push direction, computes
     * damage and subtracts it for kinds 0 and 1, then, unless hasActiveEffect holds, loads the
     * knockback state from the attack's fields. With realHit false that state change is skipped. A
     * null attack becomes Unit(0), and a null hitPos becomes a point 30 above the feet.
     */
    public final void applyHitEffect(Unit attack, Position hitPos, GameActor hitter, boolean realHit) {
        if (attack == null) {
            attack = new Unit(0);
        }

        noticed = true;

        if (hitPos == null) {
            hitPos = new Position(worldX, worldY - 30 + verticalOffset);
        }

        immuneTimer = attack.tier;
        immuneTimer = 3;
        // lastHitId and the final immuneTimer of 3 let canHitTarget refuse this same attack for a
        // few frames.
        lastHitId = attack.spawnTurn;

        // dodge
        if (GameUtil.randRange(0, 100) < dodgeChance && !isCarried) {
            GameUtil.spawnFx(1, hitPos.posX, hitPos.posY, 0, 2, 1);
            return;
        }

        GameUtil.spawnFx(1, hitPos.posX, hitPos.posY, 0, 6, 0);
        GameUtil.spawnFx(1, hitPos.posX, hitPos.posY, 0, GameUtil.randRange(0, 7), 0);

        // An airborne target hit by a non-flying attack with cost 0 has the unit set up again
        // through setup(2, hitter, cooldown), with its priority kept, so the damage base stays the
        // same.
        if (verticalOffset != restOffset && attack.cost == 0 && !attack.flying) {
            int priority = attack.priority;
            attack.setup(2, hitter, attack.cooldown);
            attack.priority = priority;
        }

        // direction of the push
        switch (attack.cooldown) {
            case 0:
            case 1:
                if (attack.direction == 0) {
                    pushDir = 2;
                    break;
                }
                pushDir = 3;
                break;

            case 2:
                if (worldX < hitPos.posX) {
                    pushDir = 3;
                }

                if (worldX > hitPos.posX) {
                    pushDir = 2;
                }

                if (worldX == hitPos.posX) {
                    if (attack.direction == 0) {
                        pushDir = 2;
                        break;
                    }
                    pushDir = 3;
                }
                break;

            default:
                break;
        }

        // The hit's timings come from the attack: phaseMax drives state 3, animIndex the immunity
        // countdown and blinkLimit the state 2 flicker.
        phaseMax = attack.attackRange;
        animIndex = attack.accuracy;
        blinkLimit = attack.moveRange;

        if (hitter != null) {
            hitter.hitStun = attack.speed;
            hitter.hitStunNext = 0;
        }

        // A kind 10 target without isCounter ends. One with isCounter takes the hitter's faction
        // and priority, and its velocityX points away from the hitter, facing 1 when the hitter is
        // at or right of it.
        if (kind == 10 && hitter != null) {
            if (!isCounter) {
                lifetime = 0;
            } else {
                // reflect the projectile
                currentAttack.faction = hitter.currentAttack.faction;
                currentAttack.priority = hitter.currentAttack.priority;

                velocityX = GameUtil.magnitude(velocityX);
                facingDir = 0;

                if (hitter.worldX >= worldX) {
                    velocityX = -velocityX;
                    facingDir = 1;
                }
            }
        }

        // Other kinds take attack.priority as damage unchanged, but only kinds 0 and 1 lose hp
        // below.
        int damage = attack.priority;

        if (kind == 1 || kind == 0) {
            if (kind == 0) {
                damage = GameUtil.playerDamage(attack.priority, defence);
            }

            if (kind == 1) {
                damage = GameUtil.enemyDamage(attack.priority, defence);
            }

            // Effect 4 doubles damage and then effect 6 replaces it with GameUtil.randRange(1,
            // 10), so effect 6 decides when both are active.
            if (hasEffect(4)) {
                damage <<= 1;
            }

            if (hasEffect(6)) {
                damage = GameUtil.randRange(1, 10);
            }

            // An attack with a targetSlot of 0 or more adds that status effect, with attack.timer
            // as its power, when a roll from 0 to 100 falls under durability.
            if (attack.targetSlot >= 0 && GameUtil.randRange(0, 100) < attack.durability) {
                addEffect(attack.targetSlot, attack.timer);
            }

            if (damage > 0) {
                // critical hit
                if (GameUtil.randRange(0, 100) < critTakenChance + 5) {
                    GameUtil.spawnFx(1, hitPos.posX, hitPos.posY, 0, 0, 1);
                    damage <<= 1;
                    GameUtil.playFlash(4, 4);
                    animIndex++;

                    if (hitter != null) {
                        hitter.hitStun += 3;
                    }
                }

                GameUtil.spawnFx(0, hitPos.posX, hitPos.posY - 30, damage, 0, 0);
            }
        }

        if (damage > 0) {
            // Only kinds 0 and 1 lose hp; damage also feeds recentDamage and restarts its drain
            // speed at 1.
            if (kind == 1 || kind == 0) {
                hp -= damage;
                recentDamage += damage;
                drainStep = 1;

                if (kind == 0) {
                    // A hit on kind 0 resets the shared combo step; a hit on kind 1 raises
                    // hitCombo and restarts comboTimer's frames.
                    GameUtil.comboStep = 0;
                }

                if (kind == 1) {
                    GameUtil.soundId = 25;
                    GameUtil.hitCombo++;
                    GameUtil.comboTimer.frameIndex = 0;
                }
            }

            if (hp < 0) {
                hp = 0;
            }
        }

        // Kind 0 actors gain 10 frames of invulnerability, or 4 while carried, and the shared
        // anger grows.
        if (kind == 0) {
            GameUtil.addAnger(1);
            animIndex = 0;

            if (!isCarried) {
                invulnTimer = 10;
            } else {
                invulnTimer = 4;
            }
        }

        releasePartner();

        // Actors other than kind 1 lose their control state on any hit without an active effect,
        // even when realHit is false.
        if (!hasActiveEffect() && kind != 1) {
            resetAll();
        }

        // Real hits on kinds 0 and 1 without an active effect reset everything, then load the
        // knockback from the attack.
        if (!hasActiveEffect() && (kind == 1 || kind == 0) && realHit) {
            resetAll();
            resetPhase();

            if (!isFrozen) {
                hitActive = attack.flying;
            }

            // A flying hit makes the hitter carry this actor; any other carrier is unlinked first,
            // so the actor has one carrier at a time.
            if (hitActive) {
                // free this actor from whoever carries it
                for (int i = 0; i < GameUtil.actors.size(); i++) {
                    AnimatedSprite sprite = (AnimatedSprite) GameUtil.actors.elementAt(i);
                    if (sprite == null || sprite.fxKind != 0) {
                        continue;
                    }

                    GameActor other = (GameActor) sprite;

                    if (other.partner == this) {
                        other.partner.isCarried = false;
                        other.isCarrying = false;
                        other.partner = null;
                    }
                }

                hitter.partner = this;
                hitter.isCarrying = true;
            }

            // The Unit's fields serve as knockback values: hp is the push speed, cost the hop
            // speed, element the rising frames, statusEffect the down frames, defense the new
            // state and attack the state after the flicker.
            moveX = attack.hp;
            jumpSpeed = attack.cost;
            jumpSpeedMax = attack.element;
            downFrames = attack.statusEffect;

            if (kind != 3) {
                actionState = attack.defense;
                pendingState = attack.attack;

                // The actor turns toward the side the push came from.
                moveDir = GameActor.opposite(pushDir);

                // A boss ignores a horizontal push and a canRecover actor ignores a hop; both
                // return straight to state 0.
                if (moveX > 0 && isBoss) {
                    actionState = 0;
                    resetPhase();
                } else if (jumpSpeed > 0 && canRecover) {
                    actionState = 0;
                    resetPhase();
                }
            }

            // pendingMoves must exist whenever isLocked is set, since it is emptied here without a
            // null check.
            if (isLocked) {
                isLocked = false;
                pendingMoves.removeAllElements();
            }
        }

        if (attack.changed) {
            attack.apply(attack.currentIndex, hitter, attack.cooldown, false);
        }

        if (sequenceIndex >= 7 && kind <= 1) {
            GameUtil.spawnFx(1, hitPos.posX, hitPos.posY, 0, 1, 1);
        }

        if (hp <= 0) {
            // removeActor is called at 0 hp; the sound needs maxHp of at least 4, because maxHp 3
            // gives 75 / 100 = 0 and 0 is not below 0.
            if (team == 0 && hp < maxHp * 25 / 100) {
                GameUtil.playSound(0);
            }

            XMidlet.game.removeActor(this);
        }

        hitsTaken++;

        // Java binds && tighter than ||, so this reads !isBeaten || (kind != 1 && !hitActive):
        // every actor not beaten plays animation 3, a beaten one only when it is not kind 1 and not
        // being carried.
        if (!isBeaten || kind != 1 && !hitActive) {
            setAnimation(3);
        }
    }

    // == reset of AI phase

    private void resetPhase() {
        // Actors at 0 hp keep all these values.
        if (hp <= 0) {
            return;
        }

        if (team == 0) {
            GameUtil.comboSlot = 0;
        }

        // A carried actor keeps holdTicks, so the pause set by its carrier in linkPartner
        // continues.
        if (!isCarried) {
            holdTicks = 0;
        }

        hitActive = false;
        hasPath = false;
        isRecovering = false;

        recoilX = 0;
        recoilY = 0;

        moveX = 0;
        moveY = 0;

        phaseTick = 0;
        guardState = 0;
        blinkTick = 0;
        jumpTick = 0;
    }

    // == movement / motion steps

    private void stepMotion(boolean animateJump, boolean allowFall) {
        // For jumpSpeedMax frames the actor rises by jumpSpeed, which halves down to 1, then falls
        // with jumpSpeed doubling. jumpSpeed 8 with jumpSpeedMax 2 gives -8, -12, -10, -6, then 2
        // landing at 0.
        if (jumpTick < jumpSpeedMax) {
            if (animateJump) {
                selectSequence(4);
            }

            verticalOffset -= jumpSpeed;

            if (jumpSpeed > 1) {
                jumpSpeed /= 2;
            }
        } else {
            if (animateJump) {
                selectSequence(5);
            }

            verticalOffset += jumpSpeed;
            jumpSpeed <<= 1;
        }

        jumpTick++;

        // Landing, or a jumpSpeed of 0 or less, which lands on the first frame, puts the actor on
        // the ground with jumpSpeed 4, ready for the state 5 bounce when allowFall is true.
        if (verticalOffset >= 0 || jumpSpeed <= 0) {
            isRecovering = false;
            verticalOffset = 0;
            riseTick = 0;
            jumpSpeed = 4;

            if (allowFall) {
                actionState = 5;
            }
        }
    }

    /**
     * A hop frame that shows rise and fall sequences 4 and 5 and allows the bounce.
     */
    private void stepAction() {
        stepMotion(true, true);
    }

    private void applyPush(byte dir) {
        int direction = dir;

        // For teams below 3, vertical directions become the facing's horizontal one and a negative
        // moveX flips it. Only team 0 then moves, through moveActor by magnitude of moveX and then
        // by moveY; teams 1 and 2 are not moved here.
        if (team < 3) {
            if ((direction == 0 || direction == 1) && facingDir == 0) {
                direction = 2;
            }

            if ((direction == 0 || direction == 1) && facingDir == 1) {
                direction = 3;
            }

            if (moveX < 0) {
                if (direction == 2) {
                    direction = 3;
                } else if (direction == 3) {
                    direction = 2;
                }
            }

            // the controller moves the actor by its speed, so borrow it for the push
            int savedSpeed = speed;
            // moveActor moves by the actor's speed, so speed is borrowed for the push and restored
            // right after, leaving walking speed untouched.
            speed = GameUtil.magnitude(moveX);

            if (team == 0 && speed != 0) {
                XMidlet.game.moveActor(this, direction, true);

                if (moveY != 0) {
                    speed = moveY;
                    int dirY;

                    if (moveY < 0) {
                        dirY = 0;
                    } else {
                        dirY = 1;
                    }

                    XMidlet.game.moveActor(this, dirY, true);
                }
            }

            speed = savedSpeed;
            return;
        }

        // Teams 3 and above move directly with collision and map edge checks, horizontally only
        // for a positive moveX.
        if (moveX > 0 && GameUtil.canMoveBy(this, direction, moveX) && canStepDir(direction, moveX)) {
            switch (direction) {
                case 2:
                    worldX += moveX;
                    screenX += moveX;
                    break;

                case 3:
                    worldX -= moveX;
                    screenX -= moveX;
                    break;

                default:
                    break;
            }
        }

        if (moveY != 0) {
            int dirY;

            if (moveY < 0) {
                dirY = 0;
            } else {
                dirY = 1;
            }

            if (GameUtil.canMoveBy(this, dirY, moveY) && canStepDir(dirY, moveY)) {
                switch (dirY) {
                    case 1:
                        worldY += moveY;
                        screenY += moveY;
                        break;

                    default:
                        worldY += moveY;
                        screenY += moveY;
                        return;
                }
            }
        }
    }

    // == frame bookkeeping

    public final void clampFrameIndex() {
        // Past the last frame the sequence holds at loopFrame, clamped to the last frame; the kind
        // then decides the follow-up.
        if (frameIndex >= frameCount) {
            if (loopFrame >= frameCount) {
                loopFrame = frameCount - 1;
            }

            frameIndex = loopFrame;

            switch (kind) {
                case 0:
                    if (team != 1 && team != 2) {
                        switch (actionState) {
                            // State 15 on the ground decays moveX and unlocks. In the air it holds
                            // the last frame and returns early, skipping endAction and the
                            // pendingState reset.
                            case 15:
                                actionState = 0;

                                if (verticalOffset == 0) {
                                    frameIndex = frameCount - 1;

                                    if (moveX > 1) {
                                        moveX /= 2;
                                    }

                                    if (moveX <= 1) {
                                        actionState = 0;
                                    }

                                    isLocked = false;
                                    break;
                                }

                                frameIndex = frameCount - 1;
                                return;

                            case 16:
                                actionState = 0;
                                isLocked = false;
                                break;

                            default:
                                break;
                        }

                        // With sync true, endAction starts the state 27 fall for an airborne actor
                        // in state 0, 1 or 7.
                        endAction(true);
                    }
                    break;

                // Kind 1 ending state 20 jumps with a facing from randRange(0, 2), push 6 and hop
                // speed 50 rising for 10 frames, with worldX kept between 4 and tilesWide *
                // tilesHigh - 4.
                case 1:
                    if (actionState == 20) {
                        facingDir = (byte) GameUtil.randRange(0, 2);
                        jumpTick = 0;
                        moveX = 6;
                        jumpSpeed = 50;
                        jumpSpeedMax = 10;
                        actionState = 4;

                        if (worldX > GameUtil.tilesWide * GameUtil.tilesHigh - 4) {
                            worldX = GameUtil.tilesWide * GameUtil.tilesHigh - 4;
                        }

                        if (worldX < 4) {
                            worldX = 4;
                        }
                        break;
                    }

                    if (actionState == 17) {
                        actionState = 0;
                        isLocked = false;
                    }
                    break;

                case 6:
                case 7:
                    // Kinds 6 and 7 with moveDir 2 and more than one frame are marked dead, made
                    // unhittable through canMove and held on the last frame.
                    if (moveDir == 2 && frameCount > 1) {
                        isDead = true;
                        canMove = false;
                        frameIndex = frameCount - 1;
                        return;
                    }

                    // The /elshi.png sheet is marked dead when its moveDir 1 animation ends, and
                    // always returns to moveDir 0.
                    if (imagePath.equals("/elshi.png")) {
                        if (moveDir == 1) {
                            isDead = true;
                        }

                        moveDir = 0;
                    }

                    // keep the attack frame only while it touches the first actor
                    if (kind == 6 && moveDir == 1) {
                        GameActor dest = (GameActor) GameUtil.actors.elementAt(0);
                        boolean overlaps;

                        if (sequences == null) {
                            overlaps = false;
                        } else {
                            updateFacing();
                            // Picks sequence 1 or 2 by facing, and falls back to 0 when that slot
                            // is out of range.
                            int dirSlot = 1 + facingDir;

                            if (dirSlot < 0 || dirSlot >= sequences.length) {
                                dirSlot = 0;
                            }

                            if (Math.abs(worldY - dest.worldY) > 10) {
                                overlaps = false;
                            } else {
                                boolean touching = false;
                                int count = sequences[dirSlot].frameIds.length;

                                for (int f = 0; f < count; f++) {
                                    int frameId = sequences[dirSlot].frameIds[f];

                                    // Each frame of the sequence whose box fields do not sum to 0
                                    // is tested against the first actor's current box; any overlap
                                    // keeps moveDir 1.
                                    if (frames[frameId].bounds.x + frames[frameId].bounds.y
                                            + frames[frameId].bounds.width + frames[frameId].bounds.height != 0) {
                                        int ax = frames[frameId].bounds.x + worldX + GameUtil.offsetX;
                                        int ay = frames[frameId].bounds.y + worldY + GameUtil.offsetY;
                                        short asx = frames[frameId].bounds.width;
                                        short asy = frames[frameId].bounds.height;

                                        Bounds destBox = dest.getCurrentBox();

                                        if (destBox != null && GameUtil.rectsOverlap(
                                                destBox.x + dest.worldX + GameUtil.offsetX,
                                                destBox.y + dest.worldY + GameUtil.offsetY + dest.verticalOffset,
                                                destBox.width, destBox.height, ax, ay, asx, asy)) {
                                            touching = true;
                                        }
                                    }
                                }

                                overlaps = touching;
                            }
                        }

                        if (!overlaps) {
                            moveDir = 0;
                        }
                    }
                    break;

                case 8:
                    actionState = 0;
                    break;

                case 9:
                    // Kind 9 dies when its animation ends.
                    isDead = true;
                    return;

                case 10:
                    actionState = 0;
                    break;

                case 11:
                    // Kind 11 returns to state 0, and dies when the animation played with moveDir
                    // 2.
                    actionState = 0;

                    if (moveDir == 2) {
                        isDead = true;
                        return;
                    }
                    break;

                default:
                    frameIndex = loopFrame;

                    if (forcedKind != -1) {
                        kind = forcedKind;
                        moveDir = 0;
                    }
                    break;
            }
        }

        // Runs whether or not an animation ended, so an idle actor never keeps a pendingState.
        if (actionState == 0) {
            pendingState = -1;
        }
    }

    /**
     * Starts the state 27 fall when verticalOffset is not 0. With sync false it always falls; with
     * sync true only from states 0, 1 or 7 and not while a recoil arc runs.
     */
    public final void endAction(boolean sync) {
        // fall back to the ground when airborne
        if (verticalOffset != 0
                && (!sync || (actionState == 0 || actionState == 1 || actionState == 7) && !isRecovering)) {
            actionState = 27;
            fallStep = 1;
        }
    }

    /**
     * canHitTarget refuses actors that fail this, so effect 12 or a false canMove makes the actor
     * unhittable.
     */
    public final boolean isFree() {
        if (hasEffect(12)) {
            return false;
        }

        if (!canMove) {
            return false;
        }

        return true;
    }

    /**
     * Returns 0 for facing 1 and 1 otherwise; linkPartner uses it to face the partner the other
     * way.
     */
    public final int facingSign() {
        if (facingDir == 1) {
            return 0;
        }

        return 1;
    }

    // == status effects

    public final void paintEffects(Graphics g, int xAdd, int yAdd) {
        if (effectAnimator == null) {
            effectAnimator = new AnimatedSprite("/ept.png", "/ept.act", 0);
        }

        if (effects == null) {
            return;
        }

        for (int i = 0; i < effects.size(); i++) {
            StatusEffect effect = (StatusEffect) effects.elementAt(i);

            // effect icon
            if (effectAnimator != null && effect.iconSequence > 0) {
                effectAnimator.selectSequence(effect.iconSequence);
                int offset = 0;

                switch (effect.iconPosition) {
                    case 1:
                        offset = overheadHeight;
                        break;

                    case 2:
                        offset = overheadHeight / 2;
                        break;

                    default:
                        break;
                }

                effectAnimator.paintCurrent(g, xAdd, yAdd + verticalOffset - offset);
            }

            switch (effect.type) {
                case 2:
                case 3:
                case 11:
                    // damage over time
                    if ((effect.remaining % effect.tickInterval) == 0 && hp > effect.amount) {
                        hp -= effect.amount;
                        GameUtil.spawnFx(0, worldX, worldY, effect.amount, 0, 0);
                    }
                    break;

                case 8:
                case 10:
                    selectSequence(2);
                    break;

                default:
                    break;
            }

            effect.remaining--;

            // The name shows for the first 9 calls after the effect starts, rising one pixel per
            // call and stacked by the effect's place in the list.
            if (effect.remaining > effect.duration - 10) {
                GameUtil.drawText(g, effect.name, xAdd - GameCanvas.glyphWidth,
                        yAdd + i * GameCanvas.cellWidth - (effect.duration - effect.remaining), 0);
            }

            if (effect.remaining <= 0) {
                // Expiry of effect 15 clears hitCount, ending that part of getHealthBonus.
                if (effect.type == 15) {
                    hitCount = 0;
                }

                // i-- keeps the loop on the element that moved into slot i.
                effects.removeElementAt(i--);
            }
        }

        // The icon animation advances once per call, and only while effects remain.
        if (effects != null && effects.size() > 0 && effectAnimator != null) {
            effectAnimator.tick();
        }
    }

    /**
     * Adds effect index with power as its duration, and a power of 0 or less gives 1 for a new
     * effect. For an effect already active, a non-zero power restarts it, a negative one with
     * duration 1, while 0 leaves it running.
     */
    public final void addEffect(int index, int power) {
        if (effects == null) {
            effects = new Vector();
        }

        // Indexes outside 0 to StatusEffect.data.rowCount are ignored, but the vector is still created.
        if (index < 0 || index > StatusEffect.data.rowCount) {
            return;
        }

        if (!hasEffect(index)) {
            StatusEffect effect = new StatusEffect(index);

            int startPower = atLeastOne(index, power);

            if (startPower != 0) {
                effect.remaining = startPower;
                effect.duration = startPower;
            }

            effects.addElement(effect);
            return;
        }

        // already active: restart its timer
        for (int i = 0; i < effects.size(); i++) {
            StatusEffect effect = (StatusEffect) effects.elementAt(i);

            // Every entry with this index is restarted; this method adds at most one per index.
            if (effect.index == index && power != 0) {
                power = atLeastOne(index, power);
                effect.remaining = power;
                effect.duration = power;
            }
        }
    }

    /**
     * 0 and -3 both give 1, and 7 stays 7.
     */
    private static int atLeastOne(int index, int power) {
        int result = power;

        if (power <= 0) {
            result = 1;
        }

        return result;
    }

    /**
     * A linear search by effect index, false before any effect has been added.
     */
    private boolean hasEffect(int index) {
        if (effects == null) {
            return false;
        }

        for (int i = 0; i < effects.size(); i++) {
            StatusEffect effect = (StatusEffect) effects.elementAt(i);

            if (effect.index == index) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns false in gameMode 2 while a menu is up, the menu delay runs, inputLock is set or any
     * MenuWindow is open. In every mode it also returns false while an effect stops acting. update
     * returns at once when this is false.
     */
    public final boolean canAct() {
        if (GameUtil.gameMode == 2) {
            if (GameUtil.inMenu || GameUtil.menuDelay > 0) {
                return false;
            }

            if (inputLock) {
                return false;
            }

            if (MenuWindow.windows.size() > 0) {
                return false;
            }
        }

        if (effects == null) {
            return true;
        }

        for (int i = 0; i < effects.size(); i++) {
            StatusEffect effect = (StatusEffect) effects.elementAt(i);

            // Any effect with stopsActing 1 stops the actor acting entirely.
            if (effect.stopsActing == 1) {
                return false;
            }
        }

        return true;
    }

    /**
     * The same scan as canAct, but for the blocksSkills flag and without the menu checks.
     */
    public final boolean isUnblocked() {
        if (effects == null) {
            return true;
        }

        for (int i = 0; i < effects.size(); i++) {
            StatusEffect effect = (StatusEffect) effects.elementAt(i);

            if (effect.blocksSkills == 1) {
                return false;
            }
        }

        return true;
    }

    /** true when a hit should not interrupt the actor */
    private boolean hasActiveEffect() {
        // A living boss and any actor under effect 7 take damage but skip the resets and state
        // changes a hit normally causes.
        if (isBoss && hp > 0) {
            return true;
        }

        if (hasEffect(7)) {
            return true;
        }

        return false;
    }

    /**
     * Creates the vector when needed, so it exists afterwards, and rewinds pathIndex.
     */
    public final void clearPath() {
        if (waypoints == null) {
            waypoints = new Vector();
        }

        waypoints.removeAllElements();

        pathIndex = 0;
    }

    public final boolean isInteractable() {
        // Kind 1 actors pass only while showing sequence 0 or 1 and not carried; every other kind
        // always passes.
        if (kind == 1) {
            if (sequenceIndex != 0 && sequenceIndex != 1 || isCarried) {
                return false;
            }

            return true;
        }

        return true;
    }

    /** steps towards the destination, true once it is reached */
    private boolean approach(int destX, int destY) {
        boolean movesUp = true;
        boolean movesDown = true;
        boolean movesLeft = true;
        boolean movesRight = true;

        // Walking state 1 is set up front, and returns to 0 only on arrival.
        actionState = 1;

        int step = getStep();

        // Y moves only when more than a step away, so step 4 at y 10 with a target at 13 counts as
        // reached, since 14 is not below 13 and 6 is not above it. First-team actors move through
        // moveActor, others through pushAway with nudge's numbering.
        if (worldY + step < destY) {
            if (team == 0) {
                XMidlet.game.moveActor(this, 0, false);
            } else {
                pushAway(1);
            }
        } else {
            movesDown = false;
        }

        if (worldY - step > destY) {
            if (team == 0) {
                XMidlet.game.moveActor(this, 1, false);
            } else {
                pushAway(0);
            }
        } else {
            movesUp = false;
        }

        // Moving right starts at any distance while moving left needs more than one step, so the
        // actor can stop up to a step to the right of the target.
        if (worldX < destX) {
            if (team == 0) {
                XMidlet.game.moveActor(this, 2, false);
                turnTo(2);
            } else {
                pushAway(3);
            }
        } else {
            movesRight = false;
        }

        if (worldX - step > destX) {
            if (team == 0) {
                XMidlet.game.moveActor(this, 3, false);
                turnTo(3);
            } else {
                pushAway(2);
            }
        } else {
            movesLeft = false;
        }

        // Actors outside the first team face the target X every call: direction 3 when at or past
        // it, else 2.
        if (team != 0) {
            if (worldX < destX) {
                turnTo(2);
            } else {
                turnTo(3);
            }
        }

        if (!movesUp && !movesDown && !movesLeft && !movesRight) {
            actionState = 0;
            return true;
        }

        return false;
    }
}
