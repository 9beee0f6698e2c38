/*
 * Turns a final speech-engine AIResult into a VoiceCommand holding a service name, an action, a
 * string-keyed parameter map, the recognized text and, for weather, a SlotValBean. parse reads the
 * result JSON and, when "result" has an "input", routes by semantic domain to applyControlSlots,
 * applyVodQuery or the inline weather branch, or to applyLocalCommand's phrase matching when no
 * semantics come back. Without "input" it hands the object to applyCloudSemantic. Every helper
 * fills the same command instance in place; parseChineseNumber with chineseDigit turns spoken
 * Chinese numerals into integers. Callers test the outcome with matchService.
 */
package com.dallavo.remoter.sp.speech;

import android.text.TextUtils;
import android.util.Log;

import com.quavador.AIResult;
import com.quavador.common.AIConstant;
import com.quavador.common.JSONResultParser;
import com.alibaba.fastjson.JSON;
import com.dallavo.remoter.sp.RemoterApplication;
import com.dallavo.remoter.sp.bean.weather.SlotValBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceCommand {
    /**
     * Holder for the command's arguments; keys such as "movie", "episode", "volume" or
     * "play_control" depend on which helper filled it. Values are stored as Strings.
     */
    static class Params {
        Map<String, Object> values = new HashMap<>();
    }

    /**
     * Helpers fill these fields in place, and each stays null when no rule sets it. A result that
     * is not the last one, or not JSON, yields a command whose fields are all null.
     */
    String action;
    Params params;
    public String text;
    /**
     * Private and read only by matchService, so callers select a command by service name rather
     * than reading it.
     */
    private String service;
    /**
     * Set only by the weather domain branch of parse. It is the bean parsed from the engine's sds
     * slot values, with date and area filled in.
     */
    SlotValBean slotVal;

    /**
     * Builds a new command for every call and always returns it, never null. Routing depends on
     * the JSON shape: "result.input" present means semantic or local matching, absent means the
     * cloud "rec"/"post.sem" layout.
     */
    static VoiceCommand parse(AIResult result) {
        VoiceCommand command = new VoiceCommand();
        // 在识别结束后输出结果，解析失败则提示抱歉没找到
        // 得到最后的结果
        if (result.isLast()) {
            // 只解析json格式的结果
            if (result.getResultType() == AIConstant.AIENGINE_MESSAGE_TYPE_JSON) {
                // org.json's get methods throw JSONException on a missing key, so a missing
                // "result", "request", "domain" or "param" lands in the catch below. That catch
                // overwrites text; the helper methods catch their own exceptions.
                try {
                    String json = result.getResultObject().toString();
                    JSONObject root = new JSONObject(json);
                    JSONResultParser parser = new JSONResultParser(json);
                    JSONObject sem = parser.getSemantics();
                    JSONObject resultJson = root.getJSONObject("result");
                    if (resultJson == null) {
                        return command;
                    }
                    // With "input", text comes from the recognizer directly. Without it,
                    // applyCloudSemantic takes the text from "rec" instead.
                    if (resultJson.has("input")) {
                        command.text = resultJson.get("input").toString();
                        // No semantic block means only the literal phrase rules in
                        // applyLocalCommand can give this text a service.
                        if (sem == null) {
                            // 没有语义结果时按本地规则匹配
                            applyLocalCommand(command);
                            return command;
                        }

                        JSONObject request = sem.getJSONObject("request");
                        if (request == null) {
                            return command;
                        }
                        String domain = request.get("domain").toString();
                        JSONObject param = request.getJSONObject("param");
                        if (param == null) {
                            return command;
                        }
                        Log.d("Remoter", "param json is: " + param.toString());
                        // Created before dispatch because applyControlSlots, applyVodQuery and
                        // their callers write into command.params.values without creating it
                        // themselves.
                        command.params = new Params();
                        // Domains other than the four listed keep index at -1, so no case runs.
                        // The command then has text and an empty Params but no service or action.
                        int index = -1;
                        switch (domain) {
                            case "电影搜索":
                                index = 1;
                                break;
                            case "天气":
                                index = 2;
                                break;
                            case "日历":
                                index = 3;
                                break;
                            case "中控":
                                index = 0;
                                break;
                        }
                        switch (index) {
                            case 0: //中控
                                applyControlSlots(command, param);
                                break;
                            case 1: //电影搜索
                                applyVodQuery(command, param);
                                break;
                            case 2: //天气
                                // The weather branch fills nothing unless the result carries an
                                // "sds" block. Without it, service stays null even though the
                                // domain matched.
                                if (resultJson.has("sds")) {
                                    JSONObject sds = resultJson.getJSONObject("sds");
                                    // The slot values come from the first entry of
                                    // sds.log.output.macts. fastjson maps them onto SlotValBean,
                                    // which then receives the date and area resolved below.
                                    SlotValBean slotVal = JSON
                                            .parseObject(
                                                    sds.getJSONObject("log").getJSONObject("output")
                                                            .getJSONArray("macts").getJSONObject(0).getJSONObject("slot_val")
                                                            .toString(), SlotValBean.class);
                                    // Prefers the 日期 slot from the top-level semantic param.
                                    // Otherwise it reads the same slot from the NLU copy inside
                                    // sds.log.input, where a missing key throws into the outer
                                    // catch.
                                    String date = null;
                                    if (param.has("日期")) {
                                        date = param.getString("日期");
                                    } else {
                                        date = sds.getJSONObject("log").getJSONObject("input")
                                            .getJSONObject("nlu").getJSONObject("semantics").getJSONObject("request")
                                            .getJSONObject("param").getString("日期");
                                    }
                                    // 区域 wins over 城市 when both are present. With neither, area
                                    // stays null and setArea receives null.
                                    String area = null;
                                    if (param.has("区域")) {
                                        area = param.getString("区域");
                                    } else if (param.has("城市")) {
                                        area = param.getString("城市");
                                    }
                                    slotVal.setDate(date);
                                    slotVal.setArea(area);
                                    command.service = "WeatherService";
                                    command.slotVal = slotVal;
                                }
                                break;
                            case 3: //日历
                                break;
                        }
                    } else {
                        // The cloud layout replaces text with the "rec" string, so the input-based
                        // value above is never mixed with it.
                        applyCloudSemantic(command, resultJson);
                    }
                } catch (JSONException e) {
                    // Reached only for JSON errors raised directly in parse. The user-facing text
                    // becomes the apology string, while service and action keep whatever was set
                    // before the throw.
                    command.text = "抱歉没找到";
                    e.printStackTrace();
                    Log.d("zhangsan", e.toString());
                }

            }
        }

        return command;
    }

    /**
     * Matches the whole text exactly against fixed phrases, then checks keywords independently. A
     * keyword hit overwrites the service, action and params chosen by the switch.
     */
    private static void applyLocalCommand(VoiceCommand command) {
        // 本地语法规则匹配（本地识别）
        switch (command.text) {
            // 主页
            case "首页":
                command.params = new Params();
                command.service = "deviceControl";
                command.action = "home";
                break;

            case "全屏":
                command.params = new Params();
                command.service = "vod";
                command.params.values.put("play_control", "full_screen");
                break;

            case "退出全屏":
                command.params = new Params();
                command.service = "vod";
                command.params.values.put("play_control", "small_screen");
                break;
            case "播放影片":
                command.params = new Params();
                command.service = "vod";
                command.params.values.put("play_item", "play");
                break;
            // Any other exact text that appears in RemoterApplication.appNameList becomes an
            // open_app request. The spoken text is used unchanged as app_name.
            default:
                //App Control
                if(RemoterApplication.appNameList.contains(command.text)) {
                    Log.d("Remoter", command.text);
                    command.action = "open_app";
                    command.service = "app";
                    command.params = new Params();
                    command.params.values.put("app_name", command.text);
                }
                break;
        }

        // The 医生/教授/老师 test is checked first. For example, "打电话给老师" contains both 老师 and 打电话 and
        // ends up with action "myt", not "call".
        if(command.text.contains("医生") | command.text.contains("教授") | command.text.contains("老师")) {
            command.params = new Params();
            command.service = "syControlB";
            command.action = "myt";
        } else if(command.text.contains("打电话") | command.text.contains("通话")) {
            command.params = new Params();
            command.service = "syControlB";
            command.action = "call";
        }
    }

    /**
     * Only the first slot found in this order is handled: 电视台, 频道, 进度, 序列号, 操作, 音量. A param
     * carrying both 电视台 and 音量 therefore yields only the live channel command.
     */
    private static void applyControlSlots(VoiceCommand command, JSONObject param) {
        try {
            if (param.has("电视台") && param.get("电视台") != null) {
                String strChanl = param.get("电视台").toString();

                command.service = "live";
                command.params.values.put("channelName", strChanl);
            } else if (param.has("频道") && param.get("频道") != null) {
                String strChanl = param.get("频道").toString();

                command.service = "live";
                command.params.values.put("channelId", strChanl);
            } else if (param.has("进度") && param.get("进度") != null) {
                command.service = "vodControl";
                String strTime = param.get("进度").toString();

                if (strTime.startsWith("+")) {
                    command.action = "fastForward";
                    // replace strips every "+" in the value, not only the leading one, before the
                    // value is split on colons.
                    strTime = strTime.replace("+", "");
                } else if (strTime.startsWith("-")) {
                    command.action = "rewind";
                    strTime = strTime.replace("-", "");
                }

                // "+00:01:30" becomes fastForward with hour "00", minute "01" and second "30", and
                // "+01:30" minute "01" and second "30". A value with no colon sets no time fields.
                // A value with no sign leaves action unset.
                String[] splitTime = strTime.split(":");
                // A value with more than three colon-separated parts still uses only the first
                // three as hour, minute and second.
                if (splitTime.length == 2) {
                    command.params.values.put("minute", splitTime[0]);
                    command.params.values.put("second", splitTime[1]);
                } else if (splitTime.length != 1) {
                    command.params.values.put("hour", splitTime[0]);
                    command.params.values.put("minute", splitTime[1]);
                    command.params.values.put("second", splitTime[2]);
                }
            } else if (param.has("序列号") && param.get("序列号") != null) {
                command.service = "vodControl";
                String strIndex = param.get("序列号").toString();
                // "#1" becomes seekEpisode with episode "-1", while "+1" and "-1" mean next and
                // previous episode. Any other value, for example "5", is passed through as the
                // episode for seekEpisode.
                if (strIndex.compareTo("#1") == 0) {
                    command.action = "seekEpisode";
                    command.params.values.put("episode", "-1");
                } else if (strIndex.compareTo("+1") == 0) {
                    command.action = "nextEpisode";
                } else if (strIndex.compareTo("-1") == 0) {
                    command.action = "prevEpisode";
                } else {
                    command.action = "seekEpisode";
                    command.params.values.put("episode", strIndex);
                }
            } else if (param.has("操作") && param.get("操作") != null) {
                command.service = "vodControl";
                String strOperation = param.get("操作").toString();
                // 暂停 and 继续 stay in vodControl, while 返回 switches service to deviceControl with
                // action back. Any other operation leaves service vodControl with no action.
                if (strOperation.compareTo("暂停") == 0) {
                    command.action = "pause";
                } else if (strOperation.compareTo("继续") == 0) {
                    command.action = "play";
                } else if (strOperation.compareTo("返回") == 0) {
                    command.service = "deviceControl";
                    command.action = "back";
                }
            } else if (param.has("音量") && param.get("音量") != null) {
                Log.d("Remoter", " receive volume control voice");
                command.service = "deviceControl";
                String strVolume = param.get("音量").toString();
                // "+" and "-" step the volume. A string of digits, such as "30", is sent as the
                // target level. "max" and "min" map to "100" and "1". The digit test runs before
                // max/min, and the two cannot overlap.
                if (strVolume.compareTo("+") == 0) {
                    command.action = "incVolume";
                } else if (strVolume.compareTo("-") == 0) {
                    command.action = "decVolume";
                } else if(isAllDigits(strVolume)){
                    command.action = "setVolume";
                    command.params.values.put("volume", strVolume);
                } else if (strVolume.compareTo("max") == 0) {
                    command.action = "setVolume";
                    command.params.values.put("volume", "100");
                } else if (strVolume.compareTo("min") == 0) {
                    command.action = "setVolume";
                    command.params.values.put("volume", "1");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires command.params to be non-null already, as parse guarantees. Slots are applied in
     * sequence into one map, so a later slot that writes the same key replaces an earlier one, for
     * example videoCategory from 国家地区, 对象, 类型 and 电影标签.
     */
    private static void applyVodQuery(VoiceCommand command, JSONObject param) {
        try {
            command.service = "vod";

            // 片名
            if (param.has("片名") && param.get("片名") != null) {
                command.params.values.put("movie", param.get("片名")
                        .toString());
            }
            // 主演
            if (param.has("主演") && param.get("主演") != null) {
                command.params.values.put("actor", param.get("主演")
                        .toString());
            }
            // 导演
            if (param.has("导演") && param.get("导演") != null) {
                command.params.values.put("director", param.get("导演")
                        .toString());
            }
            // 电影人
            if (param.has("电影人") && param.get("电影人") != null) {
                command.params.values.put("artist", param.get("电影人")
                        .toString());
            }
            // 国家地区
            if (param.has("国家地区") && param.get("国家地区") != null) {
                String strArea = param.get("国家地区").toString();
                // A region that names a series sets videoCategory to 电视剧 and normalises the area.
                // For example, "美剧" has none of 港/台/日/韩, so area becomes "美" + "国" = "美国".
                if (strArea.contains("剧")) {
                    command.params.values.put("videoCategory", "电视剧");
                    // 区域
                    if (strArea.contains("港")) {
                        command.params.values.put("area", "香港");
                    } else if (strArea.contains("台")) {
                        command.params.values.put("area", "台湾");
                    } else if (strArea.contains("日")) {
                        command.params.values.put("area", "日本");
                    } else if (strArea.contains("韩")) {
                        command.params.values.put("area", "韩国");
                    } else {
                        // "剧"之前的部分加上"国"
                        command.params.values.put("area", strArea.substring(0, strArea.indexOf("剧")) + "国");
                    }
                } else {
                    // Without 剧 the region text is stored unchanged as area.
                    command.params.values.put("area", strArea);
                }
            }
            // 适用对象
            if (param.has("对象") && param.get("对象") != null) {
                //Treat 少儿节目 as 少儿
                if(param.get("对象").equals("少儿节目"))
                    command.params.values.put("videoCategory", "少儿");
                else
                    command.params.values.put("videoCategory", param.get("对象").toString());
            }
            // 操作
            if (param.has("操作") && param.get("操作") != null) {
                if (param.get("操作").toString().equals("推荐")) {
                    command.params.values.put("recommend", "推荐");
                }
            }
            // Video Category
            if (param.has("类型") && param.get("类型") != null) {
                // A genre such as 动作 with no 对象 slot gets videoCategory 电影 and still falls through
                // to the else branch below, giving videoType 动作. 古装 in the same situation gives
                // 电视剧 plus videoType 古装.
                String videoCategory = param.get("类型").toString();
                Log.d("Remoter", " === === video category:" + videoCategory);
                //如果是武侠 爱情 动作 悬疑 恐怖 但没有提到需要转到电影中去
                if ((videoCategory.equals("武侠") || videoCategory.equals("爱情") ||
                        videoCategory.equals("动作") || videoCategory.equals("悬疑") ||
                        videoCategory.equals("恐怖")) && !param.has("对象")) {
                    command.params.values.put("videoCategory", "电影");
                }
                // 如果是古装，但没有提到任何和对象相关的东西，则转到电视剧中去
                if (videoCategory.equals("古装") && !param.has("对象")) {
                    command.params.values.put("videoCategory", "电视剧");
                }

                // The three top-level categories and 动画 (stored as 动漫) set videoCategory. Every
                // other genre is kept as videoType.
                if (videoCategory.compareTo("电影") == 0 ||
                        videoCategory.compareTo("电视剧") == 0 ||
                        videoCategory.compareTo("综艺节目") == 0) {
                    command.params.values.put("videoCategory", videoCategory);
                } else if (videoCategory.compareTo("动画") == 0) {
                    command.params.values.put("videoCategory", "动漫");
                } else {
                    command.params.values.put("videoType", videoCategory);
                }
            }
            // 电影标签
            if (param.has("电影标签") && param.get("电影标签") != null) {
                // 枪战 and 鬼 force videoCategory 电影 with a videoType. Any other tag becomes the
                // videoCategory itself, replacing what earlier slots stored.
                if (param.get("电影标签").equals("枪战")) {
                    command.params.values.put("videoCategory", "电影");
                    command.params.values.put("videoType", "枪战");
                } else if (param.get("电影标签").equals("鬼")) {
                    command.params.values.put("videoCategory", "电影");
                    command.params.values.put("videoType", "恐怖");
                } else {
                    command.params.values.put("videoCategory", param.get(
                            "电影标签").toString());
                }
            }
            // 系列 获取系列的影片
            if (param.has("系列") && param.get("系列") != null) {
                // "latest" deliberately stores no season key.
                if(param.get("系列").toString().compareTo("latest") == 0) {

                } else {
                    command.params.values.put("season", param.get("系列")
                            .toString());
                }
            }
            // 序列号 获取系列影片中的具体某一集
            if (param.has("序列号") && param.get("序列号") != null) {
                command.params.values.put("episode", param.get("序列号")
                        .toString());
            }
            // 上演时间
            if (param.has("上演时间") && param.get("上演时间") != null) {
                // Both time slots write the same "time" key, so when both are present the 拍摄时间
                // value below wins.
                command.params.values.put("time", param.get("上演时间")
                        .toString());
            }
            // 拍摄时间
            if (param.has("拍摄时间") && param.get("拍摄时间") != null) {
                command.params.values.put("time", param.get("拍摄时间")
                        .toString());
            }
            // 电影奖
            if (param.has("电影奖") && param.get("电影奖") != null) {
                command.params.values.put("award", param.get("电影奖").toString());
            }
            // 奖项
            if (param.has("奖项") && param.get("奖项") != null) {
                command.params.values.put("sub_award", param.get("奖项").toString());
            }
            // 获奖时间
            if (param.has("获奖时间") && param.get("获奖时间") != null) {
                command.params.values.put("awardTime", param.get("获奖时间").toString());
            }
            // 数值评分
            if (param.has("数值评分值") && param.get("数值评分值") != null) {
                // Both rating slots share the "popularity" key, and 人数评分值 overwrites 数值评分值 when
                // both appear.
                command.params.values.put("popularity", param.get("数值评分值").toString());
            }
            // 人数评分
            if (param.has("人数评分值") && param.get("人数评分值") != null) {
                command.params.values.put("popularity", param.get("人数评分值").toString());
            }
            // 清晰度
            if (param.has("清晰度") && param.get("清晰度") != null) {
                command.params.values.put("resolution", param.get("清晰度").toString());
            }

            // QUERY is set only when no slot produced a value. Any stored filter leaves action
            // null.
            if (command.params.values.isEmpty()) {
                command.action = "QUERY";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns this command when its service equals the given name, otherwise null. A command with
     * no service never matches, which lets callers test and use the result in one expression.
     */
    public VoiceCommand matchService(String service) {
        if (this.service != null && this.service.equals(service))
            return this;
        return null;
    }

    /**
     * Walks from the last character to the first using Character.isDigit. An empty string returns
     * true because the loop body never runs.
     */
    private static boolean isAllDigits(String text) {
        int len = text.length();
        while (--len >= 0) {
            if (!Character.isDigit(text.charAt(len)))
                return false;
        }
        return true;
    }

    /**
     * Reads only the first character, so "五十" gives 5. Empty input and any character outside 一–九
     * and 两 give 0; 两 counts as 2.
     */
    private static int chineseDigit(String digit) {
        int result = 0;
        if (!TextUtils.isEmpty(digit)) {
            switch (digit.charAt(0)) {
                case '一':
                    result = 1;
                    break;
                case '二':
                    result = 2;
                    break;
                case '三':
                    result = 3;
                    break;
                case '四':
                    result = 4;
                    break;
                case '五':
                    result = 5;
                    break;
                case '六':
                    result = 6;
                    break;
                case '七':
                    result = 7;
                    break;
                case '八':
                    result = 8;
                    break;
                case '九':
                    result = 9;
                    break;
                case '两':
                    result = 2;
                    break;
            }
        }
        return result;
    }

    /**
     * Handles the cloud layout: text from "rec", semantics from "post.sem". Any JSONException
     * stops processing here and leaves the fields set so far.
     */
    private static void applyCloudSemantic(VoiceCommand command, JSONObject cloud) {
        try {
            command.text = cloud.getString("rec");

            // All spaces are removed, so "打 电 话" is compared later as "打电话".
            if(command.text!=null)
                command.text = command.text.replaceAll(" ","");

            JSONObject post = cloud.getJSONObject("post");
            JSONObject sem = post.getJSONObject("sem");
            if (sem == null) {
                return;
            }
            Log.d("Remoter", "sem json is: " + sem.toString());
            // The service string is copied as is, even when no branch below recognises it. Each
            // branch starts from a fresh Params.
            if (sem.has("service") && sem.get("service") != null) {

                command.service = sem.get("service").toString();
                command.params = new Params();
                if (command.service.compareTo("app") == 0) {
                    if (sem.has("action") && sem.get("action") != null) {
                        command.action = sem.get("action").toString();
                    }
                    if (sem.has("appname") && sem.get("appname") != null) {
                        command.params.values.put("appName", sem.get("appname").toString());
                    }
                } else if (command.service.compareTo("vodControl") == 0) { //VOD Control
                    command.params = new Params();
                    if (sem.has("action") && sem.get("action") != null) {
                        command.action = sem.get("action").toString();
                        // Time and episode slots arrive as Chinese numerals and are stored as
                        // decimal strings. For example, minute "十五" becomes "15"; an episode of
                        // "-1" is kept literally.
                        if(sem.has("minute") && sem.get("minute") != null) {
                            command.params.values.put("minute", String.valueOf(parseChineseNumber(sem.get("minute").toString())));
                        }
                        if(sem.has("second") && sem.get("second") != null) {
                            command.params.values.put("second", String.valueOf(parseChineseNumber(sem.get("second").toString())));
                        }
                        if(sem.has("episode") && sem.get("episode") != null) {
                            String strEps = sem.get("episode").toString();
                            if(strEps.compareTo("-1") == 0) {
                                command.params.values.put("episode", "-1");
                            } else {
                                command.params.values.put("episode", String.valueOf(parseChineseNumber(strEps)));
                            }
                        }

                        // 播放控制
                        if (sem.get("action").equals("full_screen")) {
                            // These three actions replace params and switch service to vod. This
                            // drops any minute, second or episode stored above and gives the same
                            // service and params that applyLocalCommand produces for 全屏, 退出全屏 and
                            // 播放影片.
                            command.params = new Params();
                            command.service = "vod";
                            command.params.values.put("play_control", "full_screen");
                        } else if(sem.get("action").equals("exit_full_screen")) {
                            command.params = new Params();
                            command.service = "vod";
                            command.params.values.put("play_control", "small_screen");
                        } else if(sem.get("action").equals("play_item")) {
                            command.params = new Params();
                            command.service = "vod";
                            command.params.values.put("play_item", "play");
                        }
                    }

                } else if (command.service.compareTo("deviceControl") == 0) {

                    // Hour, minute and second are each converted through parseChineseNumber. A
                    // slot value the parser cannot read is stored as "0".
                    command.params = new Params();
                    if (sem.has("action") && sem.get("action") != null) {
                        command.action = sem.get("action").toString();
                    }
                    if(sem.has("hour") && sem.get("hour") != null) {
                        command.params.values.put("hour", String.valueOf(parseChineseNumber(sem.get("hour").toString())));
                    }
                    if(sem.has("second") && sem.get("second") != null) {
                        command.params.values.put("second", String.valueOf(parseChineseNumber(sem.get("second").toString())));
                    }
                    if(sem.has("minute") && sem.get("minute") != null) {
                        command.params.values.put("minute", String.valueOf(parseChineseNumber(sem.get("minute").toString())));
                    }
                } else if(command.service.compareTo("syControl") == 0) {

                    // The following services copy only the action; no parameters are extracted for
                    // them.
                    command.params = new Params();
                    if (sem.has("action") && sem.get("action") != null) {
                        command.action = sem.get("action").toString();
                    }
                } else if(command.service.compareTo("syControlB") == 0) {

                    command.params = new Params();
                    if (sem.has("action") && sem.get("action") != null) {
                        command.action = sem.get("action").toString();
                    }
                } else if(command.service.compareTo("vstCategory") == 0) {

                    command.params = new Params();
                    if (sem.has("action") && sem.get("action") != null) {
                        command.action = sem.get("action").toString();
                        // Appends 节目 to the text only when an action exists and the text lacks it.
                        // For example, "体育" becomes "体育节目".
                        if(!command.text.contains("节目")) {
                            command.text += "节目";
                        }
                    }
                } else if(command.service.compareTo("vstRank") == 0) {

                    command.params = new Params();
                    if (sem.has("action") && sem.get("action") != null) {
                        command.action = sem.get("action").toString();
                    }
                }  else if(command.service.compareTo("vstSport") == 0) {

                    command.params = new Params();
                    if (sem.has("action") && sem.get("action") != null) {
                        command.action = sem.get("action").toString();
                    }
                } else if(command.service.compareTo("game") == 0) {

                    command.params = new Params();
                    if (sem.has("action") && sem.get("action") != null) {
                        command.action = sem.get("action").toString();
                    }
                } else {
                    // The unrecognised service name stays on the command with empty params and no
                    // action.
                    Log.e("Remoter", "local result doesn't belong to any service");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // 把中文数字(最多五个字)转换成整数
    private static int parseChineseNumber(String strTime) {
        // Builds the result as hundredsDigit * 100 + belowHundred. Each input shape is handled by
        // its own branch keyed on 十, 百 and length.
        int hundredsDigit = 0;
        int belowHundred = 0;
        int result = 0;
        // Null, empty or longer than five characters logs an error and returns 0.
        if (TextUtils.isEmpty(strTime) || strTime.length() > 5 || strTime.length() < 1) {
            Log.e("UnderStand", "Wrong time string format");
        } else {
            // A single character without 十, such as "七", skips to the direct digit lookup at the
            // end.
            if (strTime.contains("十") || strTime.length() != 1) {

                // Splits around 十. "十一" has an empty tens part, so it counts as 10 + 1 = 11. "八十一"
                // gives 8*10 + 1 = 81, and "四十" gives 40.
                if (strTime.contains("十") && !strTime.contains("百")) {    //40,50,11,81
                    String top = strTime.substring(0, strTime.indexOf("十"));    //十位
                    if (!TextUtils.isEmpty(top)) {
                        belowHundred += chineseDigit(top) * 10;
                    } else { //十, 十一
                        belowHundred += 10;
                    }
                    String bottom = strTime.substring(strTime.indexOf("十") + 1);
                    if (!TextUtils.isEmpty(bottom)) {
                        belowHundred += chineseDigit(bottom);
                    }
                } else if (strTime.length() == 2 && !strTime.contains("百")) {
                    String bottom = strTime.substring(1);
                    belowHundred += 10;
                    if (!TextUtils.isEmpty(bottom)) {
                        belowHundred += chineseDigit(bottom);
                    }
                } else {
                    if (strTime.contains("百")) {
                        // "一百" gives hundredsDigit 1, so the result is 100. A value containing 百
                        // with a length of three is not matched by any branch and returns 0.
                        if (strTime.length() == 2) { //一百
                            hundredsDigit = chineseDigit(strTime.substring(0, strTime.indexOf("百")));
                        } else if (strTime.length() == 4) { //一百零一,一百二十
                            if (strTime.contains("零")) { //一百零一
                                hundredsDigit = chineseDigit(strTime.substring(0, strTime.indexOf("百")));
                                belowHundred = chineseDigit(strTime.substring(3));
                            } else if (strTime.contains("十")) { //一百二十
                                hundredsDigit = chineseDigit(strTime.substring(0, strTime.indexOf("百")));
                                belowHundred = chineseDigit(strTime.substring(2, strTime.indexOf("十")));
                                belowHundred *= 10;
                            }
                        } else if (strTime.length() == 5) { //一百二十五
                            // "一百二十五" reads 一 as hundreds, 二 (index 2 up to 十) as tens and 五 at
                            // index 4 as units: 100 + 20 + 5 = 125.
                            hundredsDigit = chineseDigit(strTime.substring(0, strTime.indexOf("百")));

                            belowHundred = chineseDigit(strTime.substring(2, strTime.indexOf("十")));
                            belowHundred *= 10;
                            belowHundred += chineseDigit(strTime.substring(4));
                        }
                    } else {
                        // Three to five characters with neither 十 nor 百 take the first character
                        // as tens and the character at index 2 as units. Index 1 is not read, so
                        // "四三二" gives 40 + 2 = 42.
                        String top = strTime.substring(0, 1);    //十位
                        if (!TextUtils.isEmpty(top)) {
                            belowHundred += chineseDigit(top) * 10;
                        }
                        String bottom = strTime.substring(2);
                        if (!TextUtils.isEmpty(bottom)) {
                            belowHundred += chineseDigit(bottom);
                        }
                    }

                }
            } else {
                // For example, "七" gives 7; an unrecognised character gives 0.
                belowHundred = chineseDigit(strTime);
            }
            // The hundreds digit goes in hundredsDigit and the rest goes in belowHundred, so 一百二十五 gives 1*100 + 25.
            result += hundredsDigit * 100;
            result += belowHundred;

        }

        return result;

    }
}
