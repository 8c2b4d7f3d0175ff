/*
 * Lists the power items, each with a display title, description, icon and numeric id.
 * ItemInventory builds its storage key from the id, not from the constant's name or order, so ids
 * must stay unique and unchanged or stored counts are lost.
 */
package app.teldaren;

public enum PowerItem {
    SHIELD("防爆护盾", "误踩雷时触发，抵消一次爆炸伤害并保护你", "🛡️", 1),
    THUNDER("雷暴冲击", "主动引爆指定位置的地雷，仅影响周围小范围", "⚡",2),
    HINT("探路提示", "揭示一个安全的格子，助你安全推进", "💡",3),
    TIME_FREEZE("时间冻结", "暂停计时30秒，让你冷静思考下一步", "⏸️",4),
    SCANNER("地雷探测器", "扫描目标格子周围3x3范围内的地雷位置", "🔍",5),
    CLEANUP("区域清理", "直接清除一片2x2的安全区域，快速推进", "🧹",6);

    PowerItem(String title, String description, String icon,int id) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.id=id;
    }

    public final String title;
    public final String description;
    public final String icon;
    public final int id;
}
