/*
 * Maps a URI path to an int route code from 0 to 19 for PushReceiver by substring tests.
 */
package com.solnelin.internbird.util;

public class SchemeUtil {
    /**
     * The tests run in a fixed order and the first match wins. Matching uses contains, not a
     * prefix test, so a path like "/sub/info/home" returns 1 rather than 3. Reordering the checks
     * changes results for paths that contain several keys. pathStr must be non-null. A path
     * matching nothing returns 0.
     */
    public static int getScheme(String pathStr) {
        // 首页
        if (pathStr.contains("/home")) {
            return 1;
        }
        // 发现
        else if (pathStr.contains("/search")) {
            return 2;
        }
        // 推送设置
        else if (pathStr.contains("/sub/info")) {
            return 3;
        }
        // 通知设置
        else if (pathStr.contains("/sub/setting")) {
            return 4;
        }
        // 职位详情页
        else if (pathStr.contains("/job/detail") || pathStr.contains("/det/detail")) {
            return 5;
        }
        // 公司详情页
        else if (pathStr.contains("/company/detail")) {
            return 6;
        }
        // 广告页
        else if (pathStr.contains("/webDetail")) {
            return 7;
        }
        // 职位申请信息列表页
        else if (pathStr.contains("/msg/jobCondition/list")) {
            return 8;
        }
        // 快速申请信息列表页
        else if (pathStr.contains("/msg/quickRecruitInvite/list")) {
            return 9;
        }
        // 查看名片
        else if (pathStr.contains("/msg/quickRecruitVisitor")) {
            return 10;
        }
        // 系统消息
        else if (pathStr.contains("/msg/notification/list")) {
            return 11;
        }
        // 个人中心
        else if (pathStr.contains("/userCenter")) {
            return 12;
        }
        // 登录
        else if (pathStr.contains("/login")) {
            return 13;
        }
        // 注册
        else if (pathStr.contains("/register")) {
            return 14;
        }
        // 收藏
        else if (pathStr.contains("/favorite/list")) {
            return 15;
        }
        // 我的简历
        else if (pathStr.contains("/myResume")) {
            return 16;
        }
        // 意见反馈
        else if (pathStr.contains("/feedback")) {
            return 17;
        }
        // 消息列表
        else if (pathStr.contains("/msg/index")) {
            return 18;
        }
        // 名片记录
        else if (pathStr.contains("/msg/detCondition/list")) {
            return 19;
        } else {
            return 0;
        }
    }
}
