/**
 * Holds the game's fixed tables: item rows, prices, names and shop stock lists, experience and
 * growth tables, monster and boss stats, a pair of coordinate tables, and the text for menus,
 * messages and story screens. Item data is split over parallel arrays indexed by item id, so
 * itemTable, itemPrices and itemNames must keep the same order and length of 22. The KIND_ and
 * EFFECT_ constants are the codes stored inside itemTable rows, and shopItems holds item ids into
 * those arrays.
 */
class GameData {
    /**
     * These values match the first byte of itemTable rows: ids 1 to 3 are swords, 4 to 6 armor, 7
     * to 12 accessories, 13 to 16 potions and 17 to 21 charms.
     */
    public static final byte KIND_NONE = 0;
    public static final byte KIND_SWORD = 1;
    public static final byte KIND_ARMOR = 2;
    public static final byte KIND_ACCESSORY = 3;
    public static final byte KIND_POTION = 4;
    public static final byte KIND_CHARM = 5;
    public static final byte ITEM_RELIC = 28;
    /**
     * In itemTable, accessory rows carry EFFECT_ALL as their second byte, while potion and charm
     * rows carry EFFECT_RECOVER.
     */
    public static final byte EFFECT_ALL = 99;
    public static final byte EFFECT_AGILITY = 20;
    public static final byte EFFECT_GOLD = 21;
    public static final byte EFFECT_ATTACK = 22;
    public static final byte EFFECT_INTELLECT = 23;
    public static final byte EFFECT_RECOVER = 98;
    public static final byte EFFECT_HP = 24;
    public static final byte EFFECT_MP = 25;
    public static final byte EFFECT_BLOCK = 26;
    public static final byte EFFECT_REVIVE = 27;
    public static final byte EFFECT_DRAIN = 28;
    public static final byte EFFECT_CURSE = 29;
    public static final byte EFFECT_ESCAPE = 30;
    /**
     * Thirty values in three runs of ten, each run starting at 0 and rising.
     */
    byte[] hitChances = {0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 0, 3, 7, 12, 14, 18, 24, 30, 35, 40, 0, 1, 3, 5, 7, 10, 12, 15, 20, 25};
    public static final byte TARGET_SELF = 0;
    /**
     * One five-byte row per item id, 22 rows, kept parallel with itemPrices and itemNames. The
     * first byte is a KIND_ value, with row 0 being KIND_NONE. For kinds 3 to 5, the second and
     * third bytes hold EFFECT_ values; row 13, for example, is POTION, RECOVER, HP. Every
     * value must fit in a byte.
     */
    byte[][] itemTable = {{0, 0, 0, 0, 0}, {1, 2, 1, 0, 1}, {1, 3, 1, 0, 4}, {1, 4, 2, 0, 6}, {2, 2, 1, 0, 1}, {2, 3, 1, 0, 4}, {2, 4, 2, 0, 7}, {3, 99, 20, 1, 0}, {3, 99, 20, 2, 0}, {3, 99, 21, 20, 0}, {3, 99, 21, 40, 0}, {3, 99, 22, 1, 0}, {3, 99, 23, 1, 0}, {4, 98, 24, 30, 0}, {4, 98, 24, 60, 0}, {4, 98, 25, 30, 0}, {4, 98, 25, 60, 0}, {5, 98, 26, 20, 0}, {5, 98, 27, 30, 5}, {5, 98, 28, 10, 0}, {5, 98, 29, 10, 0}, {5, 98, 30, 0, 0}};
    /**
     * Kept as int rather than byte because several prices, such as 990 and 1000, are past 127.
     */
    int[] itemPrices = {0, 100, 500, 650, 50, 250, 490, 85, 990, 1000, 330, 720, 850, 10, 25, 15, 30, 490, 370, 250, 300, 50};
    /**
     * Eleven labels, the same count as the EFFECT_ constants 20 through 30.
     */
    String[] bonusLabels = {" 敏捷  + ", " 金钱 + ", " 攻击  + ", " 智力  + ", " 恢复体力 ", " 恢复魔力 ", " 无敌 ", " 体力再生 ", " 吸收体力 ", " 吸收魔力 ", " 离开战场 "};
    /**
     * Row 0 is the no-item name, matching the KIND_NONE row of itemTable.
     */
    String[] itemNames = {" 没有物品 ", " 铁剑 ", " 勇士之剑 ", " 圣神之剑 ", " 皮铠甲 ", " 金刚铠甲 ", " 圣神宝甲 ", " 猎手靴 ", " 风之靴 ", " 阴谋者项链 ", " 魔戒 ", " 勇士链 ", " 火焰魔法石 ", " 小血瓶 ", " 中血瓶 ", " 小魔水 ", " 中魔水 ", " 无敌 ", " 重生 ", " 血战 ", " 智力攻击 ", " 脱离卷轴 "};
    /**
     * Six stock lists of ten slots each; unused slots are 0, and every list ends with at least one
     * 0. The first three lists hold only ids 1 to 12 (equipment), the last three only ids 13 to 21
     * (potions and charms), so every id is a valid row of itemTable.
     */
    int[][] shopItems = {{1, 2, 4, 5, 7, 0, 0, 0, 0, 0}, {1, 2, 4, 5, 7, 8, 9, 11, 0, 0}, {2, 3, 5, 6, 7, 8, 10, 11, 12, 0}, {13, 15, 21, 0, 0, 0, 0, 0, 0, 0}, {13, 14, 15, 16, 17, 18, 21, 0, 0, 0}, {13, 14, 15, 16, 17, 18, 19, 20, 21, 0}};
    /**
     * Fifteen strictly increasing values, one a level; at level 15, the top, the sums stop at
     * index 14.
     */
    int[] expThresholds = {3, 10, 21, 39, 62, 87, 114, 145, 162, 199, 240, 287, 397, 547, 739};
    /**
     * Every value is 0, 1 or 2.
     */
    byte[] levelGrowth = {2, 2, 1, 1, 0, 0, 0, 2, 0, 1, 1, 1, 0, 0, 2, 2, 1, 1, 0, 1, 1, 2, 2, 1, 2, 0, 0, 0, 2, 0, 1, 1, 1, 1, 0, 2, 2, 1, 1, 0, 1, 1, 2, 2, 1, 2, 1, 0, 0, 2, 0, 1, 1, 1, 0, 0, 2, 2, 1, 1, 0, 1, 1, 2, 2, 1, 2, 0, 1, 0, 2, 0, 1, 1, 1, 1, 0, 2, 2, 1, 1, 1, 0, 1, 2, 2, 1, 2, 0, 1, 0, 2, 0, 1, 1, 1, 0, 0, 2, 2, 1, 1, 1, 1, 0};
    /**
     * Byte storage caps each stat at 127, so any new or raised value must stay within -128..127.
     */
    byte[] mobStats = {1, 8, 7, 5, 5, 5, 2, 1, 8, 5, 7, 7, 7, 1, 1, 11, 6, 6, 5, 6, 1, 3, 11, 9, 8, 4, 8, 2, 3, 11, 7, 10, 8, 10, 2, 3, 14, 9, 9, 8, 8, 2, 5, 20, 11, 12, 7, 10, 4, 5, 21, 9, 17, 11, 13, 2, 5, 21, 10, 20, 5, 8, 3, 8, 19, 13, 15, 10, 13, 4, 8, 22, 12, 20, 14, 16, 6, 8, 20, 16, 22, 11, 11, 5, 7, 22, 16, 18, 11, 16, 4, 7, 21, 12, 14, 16, 17, 3, 12, 33, 15, 16, 18, 19, 5, 13, 35, 18, 17, 14, 18, 5, 12, 33, 15, 18, 19, 20, 6, 13, 34, 16, 19, 21, 19, 7};
    /**
     * Message strings chosen by index, so inserting one shifts every later index.
     */
    String[] shopMessages = {"", " 不能携带更多的物品了。 ", " 现在不能装备。 ", " 级别不够，不能装备。 ", " 装备位置错误。 ", " 升级点数不足 ", " 现在的能力值不能再提高。 ", " 要进入吗？     是    否 ", " 携带钱不足 ", " 体力、魔力完全恢复。 ", " 保存完毕 ", " 1号位置装备完毕。 ", " 2号位置装备完毕。 ", " 3号位置装备完毕。 ", " 4号位置装备完毕。 ", " 按[7]号键。 ", " 5号位置装备完毕。 ", " 按[9]号键。 ", " 在战斗中，不能更换装备 ", " 不能再购买了。", " 请确认购买数量 ", " 解除封印需要纹章 "};
    String[] mainMenuLabels = {" 继续 ", " 开始 ", " 游戏说明 ", " 游戏设置 ", " 操作方法 ", " 结束 "};
    String[] saveMessages = {" 您要清除储 ", " 存的数据吗？ ", " 是  /  否 ", " 所有的数据被清除了。 ", " 重新开始游戏。 ", " [确定] "};
    String[] helpLabels = {" 帮助 ", " 结束游戏 ", " 继续游戏 "};
    String[] townMenuLabels = {" 旅店 ", " 武器店 ", " 杂货店 ", " 出发 ", " 欢迎 ", " 买 ", " 卖 ", " 休息 ", " 保存 "};
    String[] regionNames = {" 比尔特镇 ", " 伊希兰特 ", " 萨特拉沙漠 ", " 埃尔平德平原 "};
    String[] storyText = {"", "", "", "", "", "在我们用有限的知识和测量", "单位都无法计量的久远时间", "长河中，有着一个象征宇宙", "古文明的种族，他们创造的", "世界，叫马拉达(Maratha)。", "现在的马拉达，无从寻找远", "古创造者的身影。马拉达的", "人们从来不知道创造者的存", "在，过着和平的生活。", "但是，一个偶然的机会，一", "个冒险者发现了创造者的古", "文明遗迹…", "冒险者和他的同僚得到了创", "造者的文明利器，从而也获", "得了强有力的军事和经济力量。", "冒险者的名字叫\"埃希尔劳特\"，", "他就是后来的毁灭帝王。", "他和他的追随者凭借强大有", "力的技术力量，逐步吞并周", "边势力，以大陆中央为据点，", "建立起庞大的帝国……和平的", "马拉达从此开始了帝国与对", "抗势力之间争夺古文明神器", "的斗争历史。", "与此同时，中央大陆东南部", "的死亡之海\"劳斯特海\"上，", "有一座小岛--比尔特", "(Villthan)，那里生活的", "少年\"拉姆\"迎来了十八岁", "生日，按照岛上的传统，他", "将去岛内的古代遗迹冒险。"};
    String[] endingText = {"", "", "", "", "", "历经千辛万苦终于得到", "3种古文明神器的'拉姆'，", "躲避着'埃斯尔劳特'的追踪，", "因为'埃斯尔劳特'绝不会放", "过他手里\"神之纹章\"。", "为了寻找懂得纹章正确使用", "方法的人，'拉姆'越过以凶", "险闻名的\"劳斯特海\"，", "奔向大陆。"};
    String[] emblemText = {"获得古文明神器，", "\"神之纹章\"~!", "\"海之纹章\"~!", "\"火之纹章\"~!"};
    String[] introText = {"\"孤岛剑魂\"是一款", "角色扮演游戏，有丰富", "的图案、怪兽和任务。", "主人公\"拉姆\"是否可以躲避", "\"埃希尔劳特\"的威胁，收集所", "有的\"远古纹章\"？！", "其结果只有你最清楚。。。", "示例工作室", "www.studio.example", "0000-00000000", "service@studio.example"};
    String[] keyHelp = {"2,4,6,8,方向键", "游戏上的移动, 攻击", "5", "魔法攻击", "*,右菜单键", "主角状态", "3,C键", "取消选择, 后退", "左菜单键", "暂停", "7,9", "使用所指定的物品"};
    /**
     * Byte storage, like mobStats; the largest value here, 120, is close to the 127 limit.
     */
    byte[] bossStats = {5, 43, 18, 16, 9, 5, 3, 12, 77, 21, 19, 19, 14, 10, 15, 120, 25, 24, 26, 14, 16};
    /**
     * Both curve arrays have 20 entries in -100..100; taken as pairs they lie close to 100 from
     * the origin, e.g. index 0 gives 34² + 93² = 9805.
     */
    int[] curveX = {-34, -17, 0, 17, 34, 93, 98, 100, 98, 93, 34, 17, 0, -17, -34, -93, -98, -100, -98, -93};
    int[] curveY = {-93, -98, -100, -98, -93, -34, -17, 0, 17, 34, 93, 98, 100, 98, 93, 34, 17, 0, -17, -34};
}
