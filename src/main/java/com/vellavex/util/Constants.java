package com.vellavex.util;

import android.os.Build;
import android.os.Environment;

/**
 * 存放一些通用的常量
 */
public class Constants {

    /*************************
     * 版本代码
     ****************************/
    public static final int SYS_VERSION_CODE = Build.VERSION.SDK_INT;

    /**
     * SDCARD 跟目录
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory() + "/GroupBuy";

    /**
     * 缓存图片根目录
     */
    public static final String CACHE_DIR = Environment.getExternalStorageDirectory() + "/GroupBuy/cache/";

    /**
     * 缓存头像根目录
     */
    public static final String CACHE_HEAD_DIR = Environment.getExternalStorageDirectory() + "/GroupBuy/portrait/";

    /**
     * 数据根目录
     */
    public static final String DATA_DIR = Environment.getExternalStorageDirectory() + "/GroupBuy/data/";

    //二维码包名
    public static final String QRCODE_PACKAGE_NAME = "com.groupbuy.shenqianshengqi";

    //同城合作商
    public static final String TONGCHENG_PACKAGE_NAME = "com.groupbuy.tongcheng";

    //小众包名
    public static final String MINI_PACKAGE_NAME = "com.dorvevio";

    //是否是同城合作商
    public static boolean PARTNER_TONGCHENG = false;
}
