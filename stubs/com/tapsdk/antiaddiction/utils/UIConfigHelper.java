// Stand-in for the core anti-addiction kit (outside library): the screens' texts, which a server
// would send; here they are plain defaults.
package com.tapsdk.antiaddiction.utils;

import com.tapsdk.antiaddiction.entities.Prompt;

public enum UIConfigHelper {
    INSTANCE;

    public Prompt tapAuthorizationTipsPrompt = prompt("实名认证",
            "<p>根据国家相关规定，游戏用户需完成实名认证。#{gameName}# 将通过您的 TapTap 账号获取实名信息用于认证，是否同意？</p>",
            "手动输入", "同意并认证");
    public Prompt gameRealNameTipsPrompt = prompt("实名认证",
            "根据国家关于防止未成年人沉迷网络游戏的相关规定，所有游戏用户均需使用真实有效的身份信息完成实名认证。"
                    + "您提交的信息仅用于实名认证，我们将严格保护您的个人信息。"
                    + "未满 18 周岁的用户将受到游戏时长和充值金额的限制。",
            null, "提交");
    public Prompt hasAuthRecordTipsPrompt = prompt("实名认证",
            "您的 TapTap 账号暂无可用的实名信息，请填写真实的姓名和身份证号完成认证。",
            null, "提交");
    public Prompt duringCertificationPrompt = prompt("实名认证审核中",
            "您的实名信息正在审核中，审核通过后即可进入游戏。",
            "退出游戏", "退出游戏");

    private static Prompt prompt(String title, String description, String negativeButton, String positiveButton) {
        Prompt prompt = new Prompt();
        prompt.title = title;
        prompt.description = description;
        prompt.negativeButton = negativeButton;
        prompt.positiveButton = positiveButton;
        return prompt;
    }
}
