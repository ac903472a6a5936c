/**
 * Plain mutable record of one entity's cell, movement, screen, frame and health fields.
 */
class Stats {
    int cell;
    int detourCell;
    int action;
    int heading;
    int waitTicks;
    int screenX;
    int screenY;
    int frame;
    int monsterId;
    int hp;
    int deathTimer;
}
