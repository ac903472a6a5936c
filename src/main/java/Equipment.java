/**
 * Byte fields, so any stored value must fit in -128..127.
 */
class Equipment {
    byte width;
    byte height;
    byte tileOffset;
}
