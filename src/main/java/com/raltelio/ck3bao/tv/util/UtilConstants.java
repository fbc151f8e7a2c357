/*
 * Holds shared constants: key strings, option labels paired with durations in milliseconds, layout
 * style numbers, Handler message codes and storage paths. Label arrays and value arrays are read
 * by the same index, so both must change together. The path fields are computed when the class
 * first loads, and two of them call EnvApplication.getInstance(), so that instance must exist
 * before anything touches this class.
 */
package com.raltelio.ck3bao.tv.util;

import android.os.Environment;

import com.raltelio.ck3bao.tv.activity.EnvApplication;

/**
 * 通用常量
 */

public class UtilConstants {
    public static final boolean KEY_OPEN_DEFULT=false;//开关默认值
    public static final String KEY_OPEN="key_open";//开关
    /**
     * The ticket value is appended directly after "ticket=". The system property qrcode.url
     * overrides it.
     */
    public static final String QrCodeUrl = System.getProperty("qrcode.url", "https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket=");
    public static final String KEY_SPACE_MODE = "key_space_mode";//间隔时间
    public static final String KEY_DISPLAY_STYLE = "key_display_style";//显示样式
    public static final String KEY_DATA_ID = "key_data_id";//数据更新ID
    public static final String KEY_REQUEST_DATA_SPACE_TIME = "key_request_data_space_time";//数据更新间隔时间
    public static final String KEY_SHOW_SHARE_QRCODE="key_show_qr_code";//是否显示分享二维码

    public static final String KEY_APP_TYPE = "key_app_type";
    public static final String KEY_WETHER_OPEN="key_wether_open";//天气开关
    public static final String KEY_WEHTER_DISPLAY_STYLE = "key_wether_display_style";//天气显示样式

    public static final String KEY_WETHER_SPACE_MODE = "key_wether_space_mode";//天气间隔时间
    public static final String KEY_TV_APP_ID="key_tv_app_id";
    public static final String KEY_WARNING="key_warning";
    public static final String KEY_LOOP_SPACE_TIME="key_loop_space_time";


    public static final String KEY_REQUEST_QR_CODE_TIME = "key_request_qr_code_time";//二维码更新间隔时间
    public static final String KEY_QR_CODE_EXPIRE_SECONDS="key_qr_code_expire_seconds";//二维码过期时间

    public static final int DEFULT_DISPLAY_SPACE=0;//默认显示轮播时间 单位秒

    public static final String WETHER_TYPE="WEATHER";//多地天气

    public static final String APPLIANCE_TYPE="APPLIANCELIST";//安防类型
    public static final String[] mValuesStyle = {"布局1", "布局2","布局3","布局4","布局5","布局6","布局7","布局8", "布局9"};
    /**
     * Six labels, index-paired with mValuesOpenSeconds and mValuesCloseSeconds: index 1 shows for
     * 15 000 ms in every 900 000 ms (15 minutes), and index 0 pairs with 0 in both arrays.
     */
    public static final String[] mValuesOpenClose = {"始终显示", "每15分钟显示15秒", "每30分钟显示15秒","每小时显示15秒","每小时显示30秒","每小时显示60秒"};
    /**
     * mValuesOpen and mValuesClose split the same six choices into an on part and an off part at
     * matching indexes.
     */
    public static final String[] mValuesOpen = {"始终显示", "显示15秒", "显示15秒", "显示15秒", "显示30秒", "显示60秒"};//开启时间的选项
    public static final String[] mValuesClose = {"始终显示", "每15分钟", "每30分钟", "每小时", "每小时", "每小时"};//关闭时间的选项
    public static final String[] mValuesQrcode = {"显示", "不显示"};
    public static final int[] mValuesOpenSeconds = {0, 1000 * 15, 1000 * 15, 1000 * 15, 1000 * 30, 1000 * 60};//开启的时间
    /**
     * Milliseconds, e.g. index 3 is 60 * 1000 * 60 = 3 600 000 ms, one hour, far inside the int
     * range.
     */
    public static final int[] mValuesCloseSeconds = {0, 60 * 1000 * 15, 60 * 1000 * 30, 60 * 1000 * 60, 60 * 1000 * 60, 60 * 1000 * 60};//关闭的时间
    public static final String[] mLoopPlayTimeStr={"10秒","15秒","20秒","30秒","40秒","50秒","60秒"};
    /**
     * Milliseconds despite the name; seven entries paired by index with mLoopPlayTimeStr, e.g.
     * index 3 is 30 000 ms for 30 seconds.
     */
    public static final int[] mLoopPlayTimeSeconds={10*1000,15*1000,20*1000,30*1000,40*1000,50*1000,60*1000};


    /**
     * Three labels, as many as the style values STYLE_WETHER_TOP to STYLE_WETHER_LEFT (0 to 2).
     */
    public static final String[] mWetherStyleS={"布局1","布局2","布局3"};


    /*单地天气, 多地天气*/
    public static final String SINGLE_SOURCE="ONEPLACE";
    public static final String MULTI_TYPE="PLACELIST";


    public static final int STYLE_WETHER_TOP=0;//上样式
    public static final int STYLE_WETHER_BOTTOM=1;//下样式
    public static final int STYLE_WETHER_LEFT=2;//左边样式



    /**
     * These nine values, 0 to 8, match the nine entries of mValuesStyle in count.
     */
    public static final int STYLE_jj_top = 0;//上样式
    public static final int STYLE_jj_bottom = 1;//下样式
    public static final int STYLE_jj_left = 2;//左边样式
    public static final int STYLE_jj_top1 = 3;//上样式
    public static final int STYLE_jj_bottom1 = 4;//下样式
    public static final int STYLE_top=5;//天气显示在旁边3
    public static final int STYLE_bottom=6;//天气显示在旁边3
    public static final int STYLE_left=7;//天气显示在旁边3
    public static final int STYLE_right=8;//天气显示在旁边3


    public static final int DEFULT=-255;
    public static final String UUID_FILE_NAME="tvuuid";
    public static final int GIF_BUILD=1;//gif版本
    /**
     * The Handler codes here and below all differ (101 to 119 and 1001 to 1013), so one Handler
     * can switch on any mix of them.
     */
    public static final int NO_UPDATE_VERSION=1001;
    public static final int UPDATE_VERSION= 1002;
    public static final int UPDATE_VERSION_FAILED=1003;
    public static final int DOWNLOAD_SUCCESS=1005;
    public static final int DOWNLOAD_FAILED=1006;
    public static final int INSTALL_FAILED=1007;

    /**
     * Not final, so code may reassign it, but mQrCodeFileName and any FileUtils already built keep
     * the value read earlier.
     */
    public static  String SAVE_FILE_DIRECTORY =Environment.getExternalStorageDirectory()
            +"/720TV/";//文件保存位置
    /**
     * Calls EnvApplication.getInstance() during class loading; a null instance there makes the
     * whole class fail to load.
     */
    public static String SAVE_FILE_PRIVATE_DIRECTORY=EnvApplication.getInstance().getBaseContext().getFilesDir()+"/720TV/";

    public final static String SAVE_PRIVATE_PATH=EnvApplication.getInstance().getBaseContext().getFilesDir()+"/tvenv/";//gif进行自保护保存地址

    public static final String SAVE_LAST_DATA_FILE_NAME ="last_data.txt" ;//保存最近一次的数据
    public static final String SAVE_LAST_WETHER_DATA_FILE_NAME ="last_wether_data.txt" ;//保存最近一次的天气数据数据
    // Handler 数据刷新
    public static final int LOCATION_SUCCESS = 101;//获取位置成功
    public static final int LOCATION_FAILED = 102;
    public static final int GET_AIR_STATIONS_DATA_SUCCESS = 112;//获得空气质量数据成功
    public static final int GET_AIR_STATIONS_DATA_FAILED = 113;
    public static final int GET_QR_CODE_SUCCESS = 114;//获得二维码图片成功
    public static final int GET_QR_CODE_FAILED = 115;

    public static final int GET_QR_CODE_URL_SUCCESS = 116;//获得二维码图片Url成功
    public static final int GET_QR_CODE_URL_FAILED = 117;

    public static final int GET_APPLIANCE_DATA_SUCCESS=118;///安防
    public static final int GET_APPLIANCE_DATA_FAILED=119;///安防


    public static final int REQUEST_CK3_BAO_DATA_SUCCESS = 105;//请求数据成功
    public static final int REQUEST_CK3_BAO_DATA_FAILED = 106;
    public final static int START_REQUEST_DATA_DELAY = 107;//开始请求数据
    public final static int DELAY_ANNIMATION = 108;
    public final static int SHOW_WARING_TIME = 109;

    public static final int GET_GIF_VERSION_OK = 1009;//获取成功
    public static final int GET_GIF_VERSION_FAILED = 1010;//获取失败
    public final static int MSG_SEND_CHECK_UPDATE = 1011;
    public final static int MSG_PROGRESS = 1012;
    public static final int START_INSTALL = 1008;
    public static final int INSTALL_SUCCESS= 1013;

    /**
     * Built once at class load from SAVE_FILE_DIRECTORY, which ends with a separator, so the file
     * name joins on directly.
     */
    public static final String mQrCodeFileName=SAVE_FILE_DIRECTORY+"qr_code.jpg";
}
