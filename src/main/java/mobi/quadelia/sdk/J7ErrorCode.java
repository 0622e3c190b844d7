package mobi.quadelia.sdk;

/**
 * 错误码
 * 
 */
public final class J7ErrorCode {
    // 成功
    public static final int SUCCESS = 0;
    // 用户关闭对话框退出游戏中心
    public static final int ERROR_CANCEL = -1;
    // 登录失败
    public static final int ERROR_LOGIN_FAIL = -2;
    // 支付失败
    public static final int ERROR_PAY_FAIL = -3;
    // 未登录状态
    public static final int ERROR_NOT_LOGIN = -4;
    // 订单不存在
    public static final int ERROR_UNEXIST_ORDER = -5;
    // 参数错误
    public static final int ERROR_PARAM_INVALID = -6;
    // 无网络
    public static final int ERROR_NET_INVALID = -7;
    // 正在处理, 不能进入
    public static final int ERROR_IN_PROCESS = -8;
    // 支付价格设置为<=0
    public static final int ERROR_PAY_PRICE_INVALID = -9;
    // 中间件-退出
    public static final int ERROR_EXIT_GAME = 3;
    // 充值--话费
    public static final int PAY_TYPE_WPAY = 1;
    // 充值--融泰
    public static final int PAY_TYPE_RONGTAI = 2;
}
