/*
 * Holds static configuration for the speech code: three resource file names that SpeechRecognizer
 * hands to its engines, plus two arrays of app keys and download addresses.
 */
package com.dallavo.remoter.sp;

public class AppConfig {
    /**
     * 分别为 尾点检测，语法识别和语音识别引擎资源文件
     */
    public static String vadResFileName = "vad.aihome.v0.5.20160324.bin";
    public static String grammarResFileName = "ebnfc.aihome.0.3.0.bin";
    /**
     * The grammar file name goes to the grammar engine and the asr file name to the mixed
     * recognizer in SpeechRecognizer, while vadResFileName becomes that recognizer's
     * voice-activity resource.
     */
    public static String asrResFileName = "ebnfr.aihome.0.3.0.bin";

    /**
     * 支持应用
     */
    public static String[] appKeys = new String[] {"vst", "qq", "dsm", "youku", "mango", "cibn", "huashu", "taijie", "moli", "jujingcai","mifeng"};
    /**
     * Has eleven entries, the same count as appKeys, listed in matching order, so the two arrays
     * are edited together.
     */
    public static String[] downloadUrls = new String[] {
            "http://113.107.58.52/app.znds.com/down/20170527/vst_3.2.9_dangbei.apk", //VST
            "http://113.107.58.52/app.znds.com/down/20170519/ystjg_2.5.0.1053_dangbei.apk", //QQ影音
            "http://113.107.58.52/app.znds.com/down/20170214/dsmsp_3.1.3_dangbei.apk", //电视猫
            "http://113.107.58.52/app.znds.com/down/20170524/you1ku_5.1.15_dangbei.apk", //优酷
            "http://113.107.58.52/app.znds.com/down/20170512/mg1tv_5.2.6_dangbei.apk", //芒果tv
            "http://113.107.58.52/app.znds.com/down/20170605/cibngqys_5.2.0.3_dangbei.apk",
            "http://113.107.58.52/app.znds.com/down/20170526/hstv_4.3.2.4_dangbei.apk", //华数tv
            "http://113.107.58.52/app.znds.com/down/20170413/taijie_4.1.3.1_dangbei.apk",
            "http://113.107.58.52/app.znds.com/down/20170516/mlsp_1.1.33_dangbei.apk", //魔力视频
            "http://113.107.58.52/app.znds.com/down/20170204/cibnjjc_4.1.2_dangbei.apk",
            "http://down11.zol.com.cn/TVmedia/beevideoa_2.52.13.apk"
    };
}
