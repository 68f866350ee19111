/*
 * Holds app-wide static values: size thresholds, an update file name, broadcast action strings,
 * integer codes named after screens, and a shared list of service projects. Most fields are public
 * and non-final, so any code can reassign them at runtime. Only the broadcast strings and two of
 * the codes are final. getService looks up a project's name in the shared list, taking the numeric
 * id as a string.
 */
package com.lordenor.utils;

import com.lordenor.visit.entity.ServiceArea;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * @ClassName: ContentUtils
 * @description: 变量
 */
public class ContentUtils {

    /**
     * These thresholds are plain ints with no unit given, and nothing in this class reads them.
     */
    public static int MIN_MENORY = 100;
    public static int COMPRESS_SIZE1 = 140;
    public static int NO_COMPRESS1 = 300;
    public static int COMPRESS_SIZE2 = 300;
    public static int NO_COMPRESS2 = 450;
    public static int Best_COMPRESS = 300;
    public static int NO_COMPRESS = 400;

    // 服务项目
    public static ArrayList<ServiceArea> serviceProjectList;

    public static String UpdateFile = "ChinaHairShow.apk";


    //广播定义类型
    public final static String BROADCAST_CITY_REFRESH = "BROADCAST_CITY_REFRESH";
    /**
     * Its value ends in _2, so unlike the other action strings it does not equal the constant's
     * name.
     */
    public final static String BROADCAST_CITY_REFRESH2 = "BROADCAST_CITY_REFRESH_2";
    public final static String BROADCAST_LOCATION = "BROADCAST_LOCATION";
    public final static String BROADCAST_LOCATION_REFRESH = "BROADCAST_LOCATION_REFRESH";
    public final static String BROADCAST_LOCATION_REFRESH_RELEASE_ACTIVITY = "BROADCAST_LOCATION_REFRESH_RELEASE_ACTIVITY";
    /**
     * The codes are distinct ints counting up from 1000.
     */
    public static int MINEPAGE_ACTIVITY = 1000;
    // 登录
    public static int LOGIN_ACTIVITY = 1001;
    public static int REGISTER_INFO = 1003;
    // 发型秀
    public static int STAR_SHOW = 1004;
    // 发布秀
    public static int RELEASE_STAR_SHOW = 1005;
    // 发型详情
    public static int STAR_SHOW_DETAIL = 1006;
    // 发型评论
    public static int COMMENT = 1007;
    // 编辑信息
    public static int EDIT_INFO = 1008;
    // 预约管理
    public static int YUYUE_MANAGER = 1009;
    // 工作日历
    public static final int YUYUE_MANAGER_CALENDAR = 1010;
    // 确认预约码
    public static int YUYUE_MANAGER_TESTCODE = 1011;
    // 扫描结果
    public static int YUYUE_SCAN_RESULT = 1012;
    // 评价
    public static int YUYUE_PINGJIA = 1013;
    // 用户预约列表
    public static int YUYUE_MEMBER_LIST_FRAGMENT = 1014;
    // 用户预约列表2
    public static int YUYUE_MEMBER_LIST_FRAGMENT2 = 1015;
    // 新发型预约
    public static final int GO_YUYUE_ACTIVITY = 1016;
    public static int HAIR_FRIENDLY_CIRCLE_ACTIVITY = 1017;
    // 我的好友
    public static int MY_FRIEND_ACTIVITY = 1018;
    // 添加好友
    public static int MY_FRIEND_ADD_ACTIVITY = 1019;
    // 搜索结果
    public static int SEARCH_RESULT_ACTIVITY = 1020;

    /**
     * Parses id, scans the list and returns the project_name of the first ServiceArea with an
     * equal id. For example, "12" returns the name of the project whose id is 12. It returns null
     * when the list is unset, when nothing matches, or when id is null or non-numeric.
     */
    public static String getService(String id) {
        int ID = 0;
        try {
            ID = Integer.parseInt(id);
            // The list is static and may still be unassigned, and a null list just falls through
            // to null.
            if (serviceProjectList != null) {
                for (ServiceArea project : serviceProjectList) {
                    // 所有服务项目
                    if (project.id == ID) {
                        return project.project_name;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a NumberFormatException from a null or non-numeric id, is
            // printed and swallowed, and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

}
