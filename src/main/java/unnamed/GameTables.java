/*
 * Constant tables for the canvas fonts and the default records. MatchCanvas hands charCodes with
 * charHeights, and digitChars with digitHeights or digitWidths, to TextBox in pairs for the big
 * message font and the two digit fonts. Utils and MatchCanvas implement the interface, so they can
 * use the names unqualified.
 */
package unnamed;

public interface GameTables {

    int[] charCodes = {
            65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76,
            77, 78, 209, 79, 80, 81, 82, 83, 84, 85, 86, 87,
            88, 89, 90, 49, 50, 51, 52, 53, 54, 55, 56, 57,
            48, 44, 46, 58, 45, 59, 33, 63, 47, 38, 196, 214,
            220, 223, 201, 32
    };

    int[] charWidths = {
            6, 6, 6, 6, 6, 6, 6, 6, 3, 6, 6, 6,
            7, 7, 7, 6, 6, 6, 6, 6, 7, 6, 6, 7,
            6, 6, 6, 3, 6, 6, 6, 6, 6, 5, 6, 6,
            6, 4, 3, 3, 5, 4, 3, 5, 5, 7, 6, 6,
            6, 6, 6, 6, 6
    };

    int[] charHeights = {
            7, 7, 7, 7, 7, 7, 7, 7, 4, 7, 7, 7,
            10, 7, 7, 7, 7, 7, 7, 7, 8, 7, 7, 10,
            7, 7, 7, 5, 7, 7, 7, 7, 7, 7, 7, 7,
            7, 4, 4, 4, 7, 4, 4, 6, 6, 9, 7, 7,
            7, 7, 7, 7
    };

    int[] digitChars = {
            48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 32
    };

    int[] digitWidths = {
            6, 3, 6, 6, 6, 6, 6, 5, 6, 6, 3, 3
    };

    int[] digitHeights = {
            11, 7, 11, 11, 11, 11, 11, 11, 11, 10, 4, 3
    };

    /**
     * The length of this array, 10, sets the slot count of the "hs" HighScoreTable in MatchCanvas;
     * playerValues lists one number per name in the same order.
     */
    String[] playerNames = {"CHRIS", "WILLI", "RYAN ", "JAMES", "NOAH ", "LOGAN", "JOSE ", "JUSTI", "ISAAC", "DAVID"};

    short[] playerValues = {11500, 11300, 11100, 10900, 10500, 10300, 10100, 10000, 9000, 8500};
}
