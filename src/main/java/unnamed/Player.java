package unnamed;

/**
 * One player of a match. Positions are pitch pixels with 8 fraction bits; facing is 0 up, 1 right,
 * 2 down, 3 left.
 */
public final class Player {

    public int x;
    public int y;
    /**
     * Indexes DIR_X and DIR_Y in MatchEngine and the sheet frame.
     */
    public int facing;
    public boolean home;
    public boolean keeper;
    public boolean active;

    /**
     * The player's place in his side's formation, in pitch pixels.
     */
    public int baseX;
    public int baseY;

    public Player( boolean home, boolean keeper, int baseX, int baseY ) {
        this.home = home;
        this.keeper = keeper;
        this.baseX = baseX;
        this.baseY = baseY;
        // Each player first faces the goal his side attacks.
        facing = home ? 0 : 2;
    }

}
