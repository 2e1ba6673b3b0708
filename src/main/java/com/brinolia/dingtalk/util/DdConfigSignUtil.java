/*
 * Produces the two values a dd.config page needs besides the ticket: a random nonce and a SHA-1
 * signature over ticket, nonce, timestamp and URL.
 */
package com.brinolia.dingtalk.util;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.crypto.digest.DigestUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 钉钉JSAPI鉴权签名工具
 */
public class DdConfigSignUtil {

    /**
     * 生成指定长度的随机字符串（字母与数字）
     */
    public static String getRandomStr(int length) {
        return RandomUtil.randomString(length);
    }

    /**
     * 计算dd.config签名：sha1(jsapi_ticket=…&noncestr=…&timestamp=…&url=…)，url需先解码
     */
    public static String sign(String ticket, String nonceStr, long timeStamp, String url) throws UnsupportedEncodingException {
        // Names and order must match exactly, since the test rebuilds this string; URLDecoder
        // turns %E4%B8%AD into 中 and also turns a '+' into a space.
        String plain = "jsapi_ticket=" + ticket + "&noncestr=" + nonceStr + "&timestamp=" + timeStamp
                + "&url=" + URLDecoder.decode(url, "UTF-8");
        // Lowercase 40-digit hex, as the test's %040x format expects.
        return DigestUtil.sha1Hex(plain);
    }
}
