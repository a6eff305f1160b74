/**
 * Tracks whether a point lies inside a box whose left edge is level, accepts only while that hit
 * holds and a random roll passes, and lets a one-time bonus reset level from baseLevel, capped at
 * 13.
 */
public class Tile
{
    public String label;
    public String title;
    public byte count;
    public byte limit;
    public boolean applied;
    public boolean active;
    public short baseLevel;
    public int level;
    public int minY;
    public int maxX;
    public int maxY;
    public int chance;
    public byte kind;
    public byte magnitude;

    public void testHit(int otherX, int otherY) {
        // Only re-evaluated while the horizontal range matches; otherwise the previous state is kept
        if (count < limit && otherX >= level && otherX <= maxX) {
            if (otherY >= minY && otherY <= maxY) {
                active = true;
            } else {
                active = false;
            }
        }
    }

    public boolean isAccepted() {
        if (active && FlowerGameCanvas.rollChance(chance)) {
            return true;
        }
        return false;
    }

    public void applyBonus(int bonus) {
        if (!applied && count > 0) {
            // The applied flag makes this run once; for example, baseLevel 10 with bonus 5 gives
            // 15, then 13 after clamping.
            level = baseLevel + bonus;
            clampLevel();
            applied = true;
        }
    }

    public void clampLevel() {
        // Levels of 13 and above end at 13; 12 or less is unchanged.
        if (level > 12) {
            level = 13;
        }
    }
}
