package com.selnotro.atwork.infrastructure.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtil {

    public  static  String toJson(Object object) {
        return  new Gson().toJson(object) ;
    }


    /**
     * 转换Json时对属性进行 Expose 注解修饰过滤
     */
    public  static  String toJsonExposedOnly(Object object) {

       GsonBuilder gsonBuilder = new GsonBuilder();
       gsonBuilder.excludeFieldsWithoutExposeAnnotation();


       return gsonBuilder.create().toJson(object);
    }

    /**
     * Returns null on any parse failure, and also for null or empty json, so callers cannot tell
     * these cases apart.
     */
    public static <T> T fromJson(String json,Class<T> clazz) {
        T t = null ;
        try {
            t =  new Gson().fromJson(json,clazz) ;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return t ;
    }

    /**
     * The raw List type makes Gson serialize each element by its runtime class.
     */
    public static String toJsonList(List list) {
        return new Gson().toJson(list, new TypeToken<List>(){}.getType()) ;
    }
}
