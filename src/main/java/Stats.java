/**
 * Plain mutable counters with no bounds or validation of their own.
 */
class Stats {
    int strength;
    int agility;
    int intellect;
    int vitality;
    int defense;
    int resistance;
    int luck;
    int health;
    int magic;
    int experience;
    int gold;
}
