/**
 * Plain data holder; column and row are not range-checked here.
 */
class Position {
    int column;
    int row;
}
