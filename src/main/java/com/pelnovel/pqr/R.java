package com.pelnovel.pqr;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class anim {
        public static final int load_popup=0x7f040000;
    }
    public static final class array {
        public static final int colorentries=0x7f070000;
        public static final int colorvalues=0x7f070001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int appTheme=0x7f080000;
        public static final int appThemeDark=0x7f08001c;
        public static final int appThemeT=0x7f08000e;
        public static final int black=0x7f080002;
        public static final int blackDark=0x7f08001e;
        public static final int blackT=0x7f080010;
        public static final int blue=0x7f080007;
        public static final int blueDark=0x7f080023;
        public static final int blueT=0x7f080015;
        public static final int brown=0x7f08000c;
        public static final int brownDark=0x7f080028;
        public static final int brownT=0x7f08001a;
        public static final int cyan=0x7f08000d;
        public static final int cyanDark=0x7f080029;
        public static final int cyanT=0x7f08001b;
        public static final int deeppurple=0x7f08000b;
        public static final int deeppurpleDark=0x7f080027;
        public static final int deeppurpleT=0x7f080019;
        public static final int green=0x7f08000a;
        public static final int greenDark=0x7f080026;
        public static final int greenT=0x7f080018;
        public static final int orange=0x7f080005;
        public static final int orangeDark=0x7f080021;
        public static final int orangeT=0x7f080013;
        public static final int pink=0x7f080003;
        public static final int pinkDark=0x7f08001f;
        public static final int pinkT=0x7f080011;
        public static final int purple=0x7f080008;
        public static final int purpleDark=0x7f080024;
        public static final int purpleT=0x7f080016;
        public static final int red=0x7f080004;
        public static final int redDark=0x7f080020;
        public static final int redT=0x7f080012;
        public static final int teal=0x7f080006;
        public static final int tealDark=0x7f080022;
        public static final int tealT=0x7f080014;
				public static final int white=0x7f080001;
        public static final int whiteDark=0x7f08001d;
        public static final int whiteT=0x7f08000f;
        public static final int yellow=0x7f080009;
        public static final int yellowDark=0x7f080025;
        public static final int yellowT=0x7f080017;
    }
    public static final class drawable {
        public static final int pelnovel=0x7f020000;
        public static final int actionbar_shadow=0x7f020001;
        public static final int edittext=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int ic_msg=0x7f020004;
        public static final int ic_notif=0x7f020005;
        public static final int ic_send=0x7f020006;
        public static final int illuminati=0x7f020007;
        public static final int lmao=0x7f020008;
        public static final int popup=0x7f020009;
        public static final int popupcompact1=0x7f02000a;
        public static final int popupcompact2=0x7f02000b;
        public static final int yee=0x7f02000c;
    }
    public static final class id {
        public static final int about1=0x7f0b0000;
        public static final int about2=0x7f0b0001;
        public static final int pelnovel=0x7f0b0011;
        public static final int edittextStyle=0x7f0b0015;
        public static final int lv_theme=0x7f0b0013;
        public static final int popupClose=0x7f0b0010;
        public static final int popupField=0x7f0b0008;
        public static final int popupFrom=0x7f0b0005;
        public static final int popupLaunch=0x7f0b0007;
        public static final int popupLayout=0x7f0b0003;
        public static final int popupMessage=0x7f0b0006;
        public static final int popupPreset1=0x7f0b000a;
        public static final int popupPreset2=0x7f0b000b;
        public static final int popupPreset3=0x7f0b000c;
        public static final int popupPreset4=0x7f0b000d;
        public static final int popupPreset5=0x7f0b000e;
        public static final int popupPreset6=0x7f0b000f;
        public static final int popupSend=0x7f0b0009;
        public static final int popupSenderNum=0x7f0b0004;
        public static final int prefScreen=0x7f0b0012;
        public static final int presetPrefScreen=0x7f0b0014;
        public static final int ver=0x7f0b0002;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int compact=0x7f030001;
        public static final int popup=0x7f030002;
        public static final int splash=0x7f030003;
    }
    public static final class raw {
        public static final int doge=0x7f060000;
        public static final int xfiles=0x7f060001;
        public static final int yee=0x7f060002;
    }
    public static final class string {
        public static final int about=0x7f090002;
        public static final int about2=0x7f090003;
        public static final int about4=0x7f090004;
        public static final int app_name=0x7f090000;
        public static final int app_version=0x7f090001;
    }
    public static final class style {
        public static final int ActionBarBlack=0x7f0a0010;
        public static final int ActionBarBlue=0x7f0a0015;
        public static final int ActionBarBrown=0x7f0a001a;
        public static final int ActionBarCyan=0x7f0a001b;
        public static final int ActionBarDeeppurple=0x7f0a0019;
        public static final int ActionBarGreen=0x7f0a0018;
        public static final int ActionBarMain=0x7f0a000e;
        public static final int ActionBarOrange=0x7f0a0013;
        public static final int ActionBarPink=0x7f0a0011;
        public static final int ActionBarPurple=0x7f0a0016;
        public static final int ActionBarRed=0x7f0a0012;
        public static final int ActionBarTeal=0x7f0a0014;
        public static final int ActionBarTitleTextStyle=0x7f0a001c;
        public static final int ActionBarWhite=0x7f0a000f;
        public static final int ActionBarYellow=0x7f0a0017;
        public static final int CustomThemeBlack=0x7f0a0002;
        public static final int CustomThemeBlue=0x7f0a0007;
        public static final int CustomThemeBrown=0x7f0a000c;
        public static final int CustomThemeCyan=0x7f0a000d;
        public static final int CustomThemeDeeppurple=0x7f0a000b;
        public static final int CustomThemeGreen=0x7f0a000a;
        public static final int CustomThemeMain=0x7f0a0000;
        public static final int CustomThemeOrange=0x7f0a0005;
        public static final int CustomThemePink=0x7f0a0003;
        public static final int CustomThemePurple=0x7f0a0008;
        public static final int CustomThemeRed=0x7f0a0004;
        public static final int CustomThemeTeal=0x7f0a0006;
        public static final int CustomThemeWhite=0x7f0a0001;
        public static final int CustomThemeYellow=0x7f0a0009;
    }
    public static final class xml {
        public static final int preferences=0x7f050000;
        public static final int presetpreferences=0x7f050001;
    }
}
