/*
 * Reads JSON text from the app's assets through a context held by a lazily created singleton, and
 * separately checks whether a string parses as a fastjson object. getInstance must be called
 * before getJsonFromAssetFile can be used. The context from the very first call is kept and used
 * for every later caller.
 */
package com.milavan.android.dynamic.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * @cause 对json文件读取的工具类.
 */
public class JsonUtil {
    private Context mContext;
    private static JsonUtil mInstance;

    /**
     * Synchronized so that two threads cannot both create the instance; contexts passed after the
     * first call are ignored.
     */
    public static synchronized JsonUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new JsonUtil(context);
        }
        return mInstance;
    }

    private JsonUtil(Context context) {
        this.mContext = context;
    }


    public String getJsonFromAssetFile(String fileName) {
        String content = null;
        InputStreamReader inStream = null;
        BufferedReader stReader = null;
        try {
            inStream = new InputStreamReader(mContext.getAssets().open(fileName),
                    "UTF-8");
            stReader = new BufferedReader(inStream);
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            // Lines are joined without separators, which leaves JSON structure intact; any read or
            // encoding error makes the method return null.
            while ((line = stReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            stReader.close();
            inStream.close();
            content = stringBuilder.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;

    }

    /**
     * 判断一个字符串是否是标准的json格式
     * @param content  字符串
     * @return
     */
    public static boolean isJsonFormat(String content){
        boolean isJsonFormat = true;
        try{
            // Only a successful parse as a JSON object counts; any exception, or null for null or
            // empty content, means false.
            isJsonFormat = JSON.parseObject(content) != null;
        }catch (Exception e){
            isJsonFormat = false;
        }
        return isJsonFormat;
    }
}
