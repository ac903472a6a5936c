/**
 * Byte fields, so any stored id must fit in -128..127.
 */
class Equipment {
    byte weapon;
    byte armor;
    byte accessory;
}
