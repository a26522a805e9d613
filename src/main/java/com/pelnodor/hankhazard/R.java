package com.pelnodor.hankhazard;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int transparent_background=0x7f070000;
        public static final int white=0x7f070001;
    }
    public static final class drawable {
        public static final int ad_frame_no_button=0x7f020000;
        public static final int ad_hank_slow_mo=0x7f020001;
        public static final int ad_hank_video_guide=0x7f020002;
        public static final int bkgrnd=0x7f020003;
        public static final int bt_newgame=0x7f020004;
        public static final int bt_newgame_h=0x7f020005;
        public static final int button_ad=0x7f020006;
        public static final int button_ad_select=0x7f020007;
        public static final int button_ads_close=0x7f020008;
        public static final int button_normal=0x7f020009;
        public static final int button_reset=0x7f02000a;
        public static final int close=0x7f02000b;
        public static final int close_button_normal=0x7f02000c;
        public static final int close_button_pressed=0x7f02000d;
        public static final int default_video_poster=0x7f02000e;
        public static final int ic_launcher=0x7f02000f;
        public static final int icon=0x7f020010;
        public static final int leftarrow=0x7f020011;
        public static final int loading=0x7f020012;
        public static final int refresh=0x7f020013;
        public static final int reset=0x7f020014;
        public static final int reset_s=0x7f020015;
        public static final int rightarrow=0x7f020016;
        public static final int splash=0x7f020017;
        public static final int unleftarrow=0x7f020018;
        public static final int unrightarrow=0x7f020019;
    }
    public static final class id {
        public static final int RelativeLayout1=0x7f090000;
        public static final int browserBackButton=0x7f090010;
        public static final int browserCloseButton=0x7f090013;
        public static final int browserForwardButton=0x7f090011;
        public static final int browserRefreshButton=0x7f090012;
        public static final int button1=0x7f09000b;
        public static final int fakeads_adsImage=0x7f090008;
        public static final int fakeads_bg=0x7f090007;
        public static final int fakeads_button_close=0x7f090009;
        public static final int fakeads_loading=0x7f090006;
        public static final int image=0x7f09000a;
        public static final int lineLayout1=0x7f09000c;
        public static final int linearLayout1=0x7f09000f;
        public static final int message=0x7f090005;
        public static final int mopub_ad_frame=0x7f090002;
        public static final int mopub_button_close=0x7f090004;
        public static final int mopub_loading=0x7f090001;
        public static final int mopub_mrectviewsand=0x7f090003;
        public static final int play=0x7f09000d;
        public static final int relativeLayout1=0x7f09000e;
        public static final int webView=0x7f090014;
        public static final int progress_indicator=0x7f090015;
    }
    public static final class layout {
        public static final int bannersand=0x7f030000;
        public static final int billing_not_supported=0x7f030001;
        public static final int fakeads=0x7f030002;
        public static final int main=0x7f030003;
        public static final int mainmenu=0x7f030004;
        public static final int mraid_browser=0x7f030005;
        public static final int openglview=0x7f030006;
        public static final int video_loading_progress=0x7f030007;
    }
    public static final class raw {
        public static final int mraid=0x7f050000;
    }
    public static final class string {
        public static final int ads_loading=0x7f060015;
        public static final int alert_no=0x7f06000c;
        public static final int alert_yes=0x7f06000b;
        public static final int app_name=0x7f060000;
        public static final int billing_not_supported_message=0x7f060002;
        public static final int billing_not_supported_title=0x7f060001;
        public static final int buy=0x7f060008;
        public static final int cannot_connect_message=0x7f060004;
        public static final int cannot_connect_title=0x7f060003;
        public static final int email_content=0x7f060014;
        public static final int email_title=0x7f060013;
        public static final int fakeads_ad=0x7f06000f;
        public static final int fakeads_bg=0x7f06000e;
        public static final int fakeads_loading=0x7f06000d;
        public static final int help_url=0x7f060007;
        public static final int learn_more=0x7f060006;
        public static final int restore=0x7f060012;
        public static final int restore_failed=0x7f060011;
        public static final int restore_ok=0x7f060010;
        public static final int restoring_transactions=0x7f060005;
        public static final int res_reloading=0x7f060016;
        public static final int sure_to_exit=0x7f06000a;
        public static final int sure_to_exit_title=0x7f060009;
    }
    public static final class style {
        public static final int styleName=0x7f080001;
        public static final int Transparent=0x7f080000;
    }
}
