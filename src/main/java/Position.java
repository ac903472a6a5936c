/**
 * Plain data holder; previous and next are not range-checked here.
 */
class Position {
    int previous;
    int next;
}
