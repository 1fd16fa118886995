/*
 * A Gson model for the app's initialization response. Each field is bound to one JSON key by
 * @SerializedName and is read through a getter. There are no setters, so values are filled only by
 * Gson's reflection.
 */
package pridatix.india.independenceday2018.status.Models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class InitializationModel {

    /**
     * Numeric settings are boxed Integers, so a key missing from the JSON leaves the field null
     * rather than 0; a caller that unboxes without a null check throws NullPointerException.
     */
    @SerializedName("spc_ad_use_ht")
    private Integer spc_ad_use_ht;

    @SerializedName("rescode_ht")
    private Integer rescode_ht;

    @SerializedName("splash_on_ht")
    private Integer splash_on_ht;

    @SerializedName("back_on_ht")
    private Integer back_on_ht;

    @SerializedName("dash_as_type_ht")
    private Integer dash_as_type_ht;

    @SerializedName("bottom_show_ads_ht")
    private Integer bottom_show_ads_ht;

    @SerializedName("ad_show_time_ht")
    private Integer ad_show_time_ht;

    @SerializedName("ad_show_click_ht")
    private Integer ad_show_click_ht;

    /**
     * The string ID fields are likewise null when their key is absent or explicitly null in the
     * JSON.
     */
    @SerializedName("ad_banner_base_id_ht")
    private String ad_banner_base_id_ht;

    @SerializedName("ad_native_base_id_ht")
    private String ad_native_base_id_ht;

    @SerializedName("idea_inter_id_ht")
    private String idea_inter_id_ht;

    @SerializedName("banner_onboard_ht")
    private String banner_onboard_ht;

    @SerializedName("native_onboard_ht")
    private String native_onboard_ht;

    @SerializedName("banner_whatsapp_ht")
    private String banner_whatsapp_ht;

    @SerializedName("native_whatsapp_ht")
    private String native_whatsapp_ht;

    @SerializedName("banner_video_list_ht")
    private String banner_video_list_ht;

    @SerializedName("native_video_list_ht")
    private String native_video_list_ht;

    @SerializedName("banner_down_dialog_ht")
    private String banner_down_dialog_ht;

    @SerializedName("native_down_dialog_ht")
    private String native_down_dialog_ht;

    @SerializedName("ad_open_id_ht")
    private String ad_open_id_ht;

    @SerializedName("ad_splash_id_ht")
    private String ad_splash_id_ht;

    @SerializedName("ad_main_id_ht")
    private String ad_main_id_ht;

    @SerializedName("ad_dash_native_id_ht")
    private String ad_dash_native_id_ht;

    @SerializedName("ad_dash_native_big_id_ht")
    private String ad_dash_native_big_id_ht;

    @SerializedName("ad_dash_banner_id_ht")
    private String ad_dash_banner_id_ht;

    @SerializedName("exit_app_native_id_ht")
    private String exit_app_native_id_ht;

    /**
     * The getters return the stored values unchanged, with no defaults, so null checks belong to
     * each caller.
     */
    public Integer getSpc_ad_use_ht() {
        return spc_ad_use_ht;
    }

    public Integer getRescode_ht() {
        return rescode_ht;
    }

    public Integer getSplash_on_ht() {
        return splash_on_ht;
    }

    public Integer getBack_on_ht() {
        return back_on_ht;
    }

    public Integer getDash_as_type_ht() {
        return dash_as_type_ht;
    }

    public Integer getBottom_show_ads_ht() {
        return bottom_show_ads_ht;
    }

    public Integer getAd_show_time_ht() {
        return ad_show_time_ht;
    }

    public Integer getAd_show_click_ht() {
        return ad_show_click_ht;
    }

    public String getAd_banner_base_id_ht() {
        return ad_banner_base_id_ht;
    }

    public String getAd_native_base_id_ht() {
        return ad_native_base_id_ht;
    }

    public String getIdea_inter_id_ht() {
        return idea_inter_id_ht;
    }

    public String getBanner_onboard_ht() {
        return banner_onboard_ht;
    }

    public String getNative_onboard_ht() {
        return native_onboard_ht;
    }

    public String getBanner_whatsapp_ht() {
        return banner_whatsapp_ht;
    }

    public String getNative_whatsapp_ht() {
        return native_whatsapp_ht;
    }

    public String getBanner_video_list_ht() {
        return banner_video_list_ht;
    }

    public String getNative_video_list_ht() {
        return native_video_list_ht;
    }

    public String getBanner_down_dialog_ht() {
        return banner_down_dialog_ht;
    }

    public String getNative_down_dialog_ht() {
        return native_down_dialog_ht;
    }

    public String getAd_open_id_ht() {
        return ad_open_id_ht;
    }

    public String getAd_splash_id_ht() {
        return ad_splash_id_ht;
    }

    public String getAd_main_id_ht() {
        return ad_main_id_ht;
    }

    public String getAd_dash_native_id_ht() {
        return ad_dash_native_id_ht;
    }

    public String getAd_dash_native_big_id_ht() {
        return ad_dash_native_big_id_ht;
    }

    public String getAd_dash_banner_id_ht() {
        return ad_dash_banner_id_ht;
    }

    public String getExit_app_native_id_ht() {
        return exit_app_native_id_ht;
    }
}
