/**
 * Plain data holder; every field starts at zero or false.
 */
class Layout {
    boolean enabled;
    int width;
    int height;
    int offsetX;
    int offsetY;
}
