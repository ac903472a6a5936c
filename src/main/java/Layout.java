/**
 * Holds an enabled flag plus current and target x, y coordinates.
 */
class Layout {
    boolean enabled;
    int x;
    int y;
    int targetX;
    int targetY;
}
