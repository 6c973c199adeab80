/*
 * Keeps app settings and cached session and page data in one private preferences file named
 * app_config, opened through the App application object. Each getter reads one key and falls back
 * to a fixed default when that key is absent: an empty string for most text, "0" for the
 * coordinates, "-1" for the user id, 100 for the web text size, and a built-in address for each of
 * the four page URLs. Each setter takes a fresh editor and calls apply. A getter and its setter
 * are linked only by the shared key string, so renaming the key on one side loses the stored
 * value.
 */
package net.bellevik.www.utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.bellevik.www.app.App;

public class ShareUtils {
    /**
     * Called on every read and write. Android caches the preferences object per file name within
     * the process, so repeated calls return the same instance instead of reopening the file.
     */
    public static SharedPreferences getShare(){
        return App.getApp().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }


    public static boolean getLogined(){
        // Returns false until setLogined(true) has been stored, so a fresh install counts as
        // logged out.
        return getShare().getBoolean("logined", false);
    }

    public static void setLogined(boolean logined){
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // getLogined call right after sees the new value.
        getEditor().putBoolean("logined",logined).apply();
    }

    /**
     * 写入当前设备token
     */
    public static void setDeviceToken(String deviceToken){
        getEditor().putString("deviceToken",deviceToken).apply();
    }

    /**
     * 读取当前设备token
     *
     */
    public static String getDeviceToken(){
       return getShare().getString("deviceToken","");
    }

    /**
     * Each call makes a new editor, so each setter commits only its own key. To store several
     * values together, they must be put on one editor before a single apply.
     */
    public static SharedPreferences.Editor getEditor(){
        return getShare().edit();
    }


    /**
     * 读取token
     */
    public static String getToken(){
        // Returns an empty string when no token has been saved, so callers must test for that
        // rather than for null.
        return  getShare().getString("token","");
    }

    /**
     * 读取昵称
     */
    public static String getMemberName(){
        return getShare().getString("member_name","");
    }

    public static String getAvatar(){
        return getShare().getString("avatar","23");
    }

    public static void setMemberName(String member_name){
        getEditor().putString("member_name",member_name).apply();
    }

    public static void setToken(String token){
        getEditor().putString("token",token).apply();
    }

    public static void setAvatar(String avatar){
        getEditor().putString("avatar",avatar).apply();
    }

    public static void setLongitude(String longitude){
        getEditor().putString("longitude",longitude).apply();
    }

    public static String getLongitude(){
        return getShare().getString("longitude","0");
    }

    public static void setLatitude(String latitude){
        getEditor().putString("latitude",latitude).apply();
    }

    public static String getLatitude(){
        return getShare().getString("latitude","0");
    }

    public static void setSex(String sex){
        getEditor().putString("sex",sex).apply();
    }

    /**
     * Stored under the key "mobile", which getPhone reads back. The key does not follow the method
     * name.
     */
    public static void setPhone(String mobile){
        getEditor().putString("mobile",mobile).apply();
    }

    public static String getPhone(){
        return getShare().getString("mobile","");
    }

    public static void setUserId(String user_id){
        getEditor().putString("user_id",user_id).apply();
    }

    public static String getUserId(){
        // Returns the string "-1", not an empty string, when no id has been stored.
        return getShare().getString("user_id","-1");
    }

    public static int getWebTextSize(){
        // Defaults to 100 when never set. The value is stored as an int, unlike the string
        // settings around it.
        return getShare().getInt("text_size",100);
    }

    public static void setWebTextSize(int textSize){
        getEditor().putInt("text_size",textSize).apply();
    }

    public static String getRealName(){
        return getShare().getString("real_name","");
    }

    public static void setRealName(String real_name){
        getEditor().putString("real_name",real_name).apply();
    }

    /**
     * This entry and the list, head, news, top and home entries below store whatever string the
     * caller passes and return it unchanged, or an empty string when nothing was saved.
     */
    public static String getAllList(){
        return getShare().getString("all_list","");
    }
    public static void setAllList(String all_list){
        getEditor().putString("all_list",all_list).apply();
    }

    public static String getSeleList(){
        return getShare().getString("sele_list","");
    }
    public static void setSeleList(String sele_list){
        getEditor().putString("sele_list",sele_list).apply();
    }
    public static String getHisList(){
        return getShare().getString("his_list","");
    }
    public static void setHisList(String his_List){
        getEditor().putString("his_list",his_List).apply();
    }
    public static void setIndexHeadData(String head_data){
        getEditor().putString("index_head_data",head_data).apply();
    }
    public static String getIndexHeadData(){
        return getShare().getString("index_head_data","");
    }
    public static void setIndexNewsData(String news_data){
        getEditor().putString("index_news_data",news_data).apply();
    }
    public static String getIndexNewsData(){
        return getShare().getString("index_news_data","");
    }
    public static void setIndexTopData(String topData){
        getEditor().putString("index_top_data",topData).apply();
    }
    public static String getIndexTopData(){
        return getShare().getString("index_top_data","");
    }
    public static void setHomeIndexList(String homeIndexList){
        getEditor().putString("home_index",homeIndexList).apply();
    }
    public static String getHomeIndexList(){
        return getShare().getString("home_index","");
    }
    public static void setPetitionUrl(String url){
        getEditor().putString("petition_url",url).apply();
    }
    public static void setServicesUrl(String url){
        getEditor().putString("services_url",url).apply();
    }
    public static void setDiscoveryUrl(String url){
        getEditor().putString("discovery_url",url).apply();
    }
    public static void setMyPetitionUrl(String url){
        getEditor().putString("my_petition_url",url).apply();
    }
    public static String getPetitionUrl(){
        // Until the matching setter stores a value, this getter and the next three return the
        // built-in address written in the call.
        return getShare().getString("petition_url","http://petition.news.example/m/app/webappindex.html");
    }
    public static String getServicesUrl(){
        return getShare().getString("services_url","http://cms.news.example/source/app/pagetpl.html");
    }
    public static String getDiscoveryUrl(){
        return getShare().getString("discovery_url","http://vr.news.example/tour/?from=singlemessage&isappinstalled=0");
    }
    public static String getMyPetitionUrl(){
        return getShare().getString("my_petition_url","http://petition.news.example/m/app/webappmy.html");
    }
}
