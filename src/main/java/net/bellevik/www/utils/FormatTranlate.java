/*
 * Converts lists of article entries and of article classes to JSON text and back with Gson, each
 * call using a new Gson instance. Both read methods share toList, which takes the element type
 * from an anonymous TypeToken subclass, because List.class alone would lose the generic type and
 * Gson would build maps instead of beans.
 */
package net.bellevik.www.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.bellevik.www.bean.ArticleClasses;
import net.bellevik.www.bean.ArticleListBean;

/**
 * Lists to and from the JSON strings kept in the preferences. An empty string gives an empty list.
 */
public class FormatTranlate {
    public static String HisList2String(List<ArticleListBean.DataBean> list) {
        return new Gson().toJson(list);
    }

    public static List<ArticleListBean.DataBean> String2HisList(String json) {
        return toList(json, new TypeToken<List<ArticleListBean.DataBean>>() {
        }.getType());
    }

    public static String SceneList2String(List<ArticleClasses.DataBean> list) {
        return new Gson().toJson(list);
    }

    public static List<ArticleClasses.DataBean> String2SceneList(String json) {
        return toList(json, new TypeToken<List<ArticleClasses.DataBean>>() {
        }.getType());
    }

    private static <T> List<T> toList(String json, Type type) {
        // The type comes from the caller's TypeToken; malformed JSON is not caught here, so Gson's
        // unchecked exception reaches the caller instead of an empty list.
        List<T> list = new Gson().fromJson(json, type);
        return list == null ? new ArrayList<>() : list;
    }
}
