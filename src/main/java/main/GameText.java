/*
 * Holds the game's fixed Chinese text (resource category names, support contacts, intro and
 * controls, seed and plant names, tutorial dialogue) and builds description strings for seeds,
 * plant attacks and plant upgrades. Each builder starts from the name at the given index and
 * appends figures read from GameValues at call time, so the text follows whatever those values
 * currently return. A seed index lines up with seedNames, and a plant index lines up with
 * plantNames. attackPower is read with pos plus 5, while towerLevel and upgradeCost are read with
 * pos plus 1.
 */
package main;

/* 游戏用文本资源
 */
public final class GameText {
    // 分类资源名
    static final String[] resourceNames = {"ui", "fight"};
    // 供应商信息
    static String[] supportInfo = {
        "内容提供：",
        "示例游戏工作室",
        "(demo01)",
        "客服电话：",
        "000-00000000",
        "(转0000)",
        "客服邮箱：",
        "service@support.example"
    };
    // 游戏介绍说明
    static String[] introText = {
        "游戏介绍：",
        "僵尸族突然间对人类失",
        "去了兴趣，他们把注意",
        "力集中到了农作物身上",
        "。大批的僵尸明目张胆",
        "的到各大农场去偷菜。",
        "快乐农场也未能幸免于",
        "难。快乐农场的农场主",
        "，为了保护自己的财产",
        "引进了多种能够克制僵",
        "尸的植物，在僵尸偷菜",
        "的必经之路上设下埋伏",
        "，准备利用这些植物保",
        "护自己的农作物。",
        "操作说明：",
        "左软键：确定。",
        "右软键：返回。",
        "导航上键和2键：",
        "向上移动光标。",
        "导航左键和4键：",
        "向左移动光标，",
        "或向左移动屏幕。",
        "导航中键和5键：",
        "确定",
        "导航右键和6键：",
        "向右移动光标，",
        "或向右移动屏幕。",
        "导航下键和8键：",
        "向下移动光标。",
        "0键：发射植物原子弹。"
    };
    // 种子名称
    static String[] seedNames = {
        "草莓",
        "西瓜",
        "荔枝",
        "芒果",
        "火龙果"
    };
    // 植物/防御设施名称
    static String[] plantNames = {
        "蘑菇射手",
        "葵花射手",
        "寒冰菇",
        "蘑菇狙击手",
        "火焰花",
        "植物原子弹",
        "食人花"
    };
    // 剧情/引导提示文本
    static String[][] storyTexts = {
        // 0 -- 开场问候（帅哥）
        {"帅哥你好啊，我是农场保护协会的莉莉。听说你要开农场，为了确保你的作物不被僵尸偷走，特来协助，别赶我走啊，我可知道很多事情哦！"},
        // 1 -- 开场问候（美女）
        {"美女你好啊，我是农场保护协会的默默。听说你要开农场，为了确保你的作物不被僵尸偷走，特来协助，别赶我走啊，我可知道很多事情哦！"},
        // 2 -- 种植引导
        {"勤劳的农场主让我们来种植作物吧！首先在工具栏中选择草莓种子，然后把他们种在地里。要种满8株草莓哦！",
                "当你种下农作物后左下角的开始键便会变亮。点击左软键开始激烈的农场保卫战吧！"},
        // 3 -- 炮塔引导
        {"天啊！僵尸们要来偷菜了，勇敢的农场主快种下防御炮塔植物阻止僵尸入侵！在左侧工具栏选择炮塔植物，方向键选择种植区域，确定键种植炮塔植物，种植炮塔消耗叶币，消灭僵尸会得到叶币。"},
        // 4 -- 消灭所有僵尸
        {"农场主你真厉害，消灭了所有僵尸！"},
        // 5 -- 获得新农作物和炮塔
        {"恭喜你获得了新的农作物和炮塔，再接再厉吧！进入防御升级界面后可升级炮塔，升级消耗金币。"}
    };
    /**
     * Returns text shaped as name：种子价格P金币。成熟后，收获价格H金币。 with P and H read from GameValues for the
     * same index. pos must be 0 to 4, since seedNames is read first and any other value throws
     * ArrayIndexOutOfBoundsException before GameValues is asked.
     */
    static String seedDescription(int pos) {
        // 获得种子描述文字
        StringBuffer sb = new StringBuffer(seedNames[pos]);
        sb.append("：种子价格");
        sb.append(GameValues.seedPrice(pos));
        sb.append("金币。成熟后，收获价格");
        sb.append(GameValues.harvestPrice(pos));
        sb.append("金币。");
        return sb.toString();
    }
    /**
     * Builds the attack line for plant pos 0 to 6. The plantNames lookup throws for any other pos,
     * so the switch always finds a case. Cases 0 to 5 append the current attack of stat slot pos
     * plus 5 with argument 0, so pos 2 reads attackPower(7, 0). Case 6 appends no number and only
     * describes its attack.
     */
    static String attackDescription(int pos) {
        // 获得攻击力描述文字
        StringBuffer sb = new StringBuffer(plantNames[pos]);
        switch (pos) {
            case 0: // 蘑菇射手
                sb.append("：攻击力");
                sb.append(GameValues.attackPower(5, 0));
                sb.append("，单体攻击，攻击范围小。");
                break;

            case 1: // 葵花射手
                sb.append("：攻击力");
                sb.append(GameValues.attackPower(6, 0));
                sb.append("，多重攻击，攻击范围小。");
                break;

            case 2: // 寒冰菇
                sb.append("：攻击力");
                sb.append(GameValues.attackPower(7, 0));
                sb.append("，范围攻击，攻击范围小，攻击敌人造成减速效果。");
                break;

            case 3: // 蘑菇狙击手
                sb.append("：攻击力");
                sb.append(GameValues.attackPower(8, 0));
                sb.append("，单体攻击，攻击范围大。");
                break;

            case 4: // 火焰花
                sb.append("：攻击力");
                sb.append(GameValues.attackPower(9, 0));
                sb.append("，范围攻击，攻击范围小，可对敌人造成持续伤害。");
                break;

            case 5: // 植物原子弹
                sb.append("：攻击力");
                sb.append(GameValues.attackPower(10, 0));
                sb.append("，范围攻击，攻击范围大。");
                break;

            case 6: // 食人花
                sb.append("：必杀攻击，单体攻击，攻击范围小。");
                break;
        }
        return sb.toString();
    }
    /**
     * Builds the upgrade line for plant pos 0 to 6: the name and 当前等级, then the level from
     * towerLevel(pos + 1) and the cost from upgradeCost(pos + 1). Cases 0, 1 and 3 show attack
     * before and after the upgrade as attackPower(pos + 5, 0) and attackPower(pos + 5, 1). For
     * example, pos 3 reads towerLevel(4), attackPower(8, 0), upgradeCost(4) and attackPower(8, 1).
     */
    static String upgradeDescription(int pos) {
        // 获得升级描述文字
        StringBuffer sb = new StringBuffer(plantNames[pos]);
        sb.append("：当前等级 ");
        switch (pos) {
            case 0: // 蘑菇射手
                sb.append(GameValues.towerLevel(1));
                sb.append(" 级。");
                sb.append("攻击力");
                sb.append(GameValues.attackPower(5, 0));
                sb.append("。升级需消耗");
                sb.append(GameValues.upgradeCost(1));
                sb.append("金币。升级后攻击力");
                sb.append(GameValues.attackPower(5, 1));
                sb.append("。");
                break;

            case 1: // 葵花射手
                sb.append(GameValues.towerLevel(2));
                sb.append(" 级。");
                sb.append("攻击力");
                sb.append(GameValues.attackPower(6, 0));
                sb.append("。升级需消耗");
                sb.append(GameValues.upgradeCost(2));
                sb.append("金币。升级后攻击力");
                sb.append(GameValues.attackPower(6, 1));
                sb.append("。");
                break;

            case 2: // 寒冰菇
                sb.append(GameValues.towerLevel(3));
                sb.append(" 级。");
                sb.append("攻击力");
                sb.append(GameValues.attackPower(7, 0));
                sb.append("。升级需消耗");
                sb.append(GameValues.upgradeCost(3));
                // The slowing gain is fixed text here, not a value read from GameValues.
                sb.append("金币。生级后减速效果提升1%。");
                break;

            case 3: // 蘑菇狙击手
                sb.append(GameValues.towerLevel(4));
                sb.append(" 级。");
                sb.append("攻击力");
                sb.append(GameValues.attackPower(8, 0));
                sb.append("。升级需消耗");
                sb.append(GameValues.upgradeCost(4));
                sb.append("金币。升级后攻击力");
                sb.append(GameValues.attackPower(8, 1));
                sb.append("。");
                break;

            case 4: // 火焰花
                sb.append(GameValues.towerLevel(5));
                sb.append(" 级。");
                sb.append("攻击力");
                sb.append(GameValues.attackPower(9, 0));
                sb.append("。升级需消耗");
                sb.append(GameValues.upgradeCost(5));
                // This case gives the cost but no after-upgrade figure.
                sb.append("金币。");
                break;

            case 5: // 植物原子弹
                sb.append(GameValues.towerLevel(6));
                sb.append(" 级。");
                sb.append("攻击力");
                sb.append(GameValues.attackPower(10, 0));
                sb.append("。升级需消耗");
                sb.append(GameValues.upgradeCost(6));
                // The burn bonus is written into the text rather than computed.
                sb.append("金币。生级后灼伤效果增加10点伤害。");
                break;

            case 6: // 食人花
                sb.append(GameValues.towerLevel(7));
                sb.append(" 级。");
                // This case shows no attack figure, only the level, the cost and a fixed cooldown
                // gain.
                sb.append("。升级需消耗");
                sb.append(GameValues.upgradeCost(7));
                sb.append("金币。生级后冷却时间减少0.5秒。");
                break;
        }
        return sb.toString();
    }
}
