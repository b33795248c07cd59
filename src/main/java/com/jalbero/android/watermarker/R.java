package com.jalbero.android.watermarker;

public final class R 
{
    public static final class array 
    {
        public static final int fontColor_array=0x7f060000;
        public static final int fontName_array=0x7f060001;
        public static final int fontSize_array=0x7f060003;
        public static final int fontStyle_array=0x7f060002;
    }
    public static final class attr 
    {
    }
    public static final class color 
    {
        public static final int black=0x7f040001;
        public static final int blue=0x7f040000;
        public static final int gray=0x7f040004;
        public static final int orange=0x7f040003;
        public static final int purple=0x7f040002;
    }
    public static final class drawable 
    {
        public static final int back_prev=0x7f020000;
        public static final int back_root=0x7f020001;
        public static final int doc=0x7f020002;
        public static final int folder=0x7f020003;
        public static final int icon=0x7f020004;
    }
    public static final class id 
    {
        public static final int aboutAdView=0x7f070000;
        public static final int aboutAppName=0x7f070002;
        public static final int aboutAppVersion=0x7f070003;
        public static final int aboutBtn=0x7f07001c;
        public static final int aboutOkBtn=0x7f070001;
        public static final int adView=0x7f07001d;
        public static final int alphaText=0x7f070018;
        public static final int alpha_seekbar=0x7f070017;
        public static final int cancelBtn=0x7f070007;
        public static final int fileNameText=0x7f07000a;
        public static final int fileSelectBtn=0x7f07000b;
        public static final int fontColorSpinner=0x7f070012;
        public static final int fontNameHint=0x7f07000f;
        public static final int fontNameSpinner=0x7f070011;
        public static final int fontSizeSpinner=0x7f070016;
        public static final int fontStyleHint=0x7f070013;
        public static final int fontStyleSpinner=0x7f070015;
        public static final int imageIcon=0x7f070009;
        public static final int imgPreview=0x7f070008;
        public static final int img_preview_btns=0x7f070005;
        public static final int mText=0x7f07001e;
        public static final int nameEdit=0x7f07001f;
        public static final int name_color_spinners=0x7f070010;
        public static final int previewBtn=0x7f07001b;
        public static final int preview_about_btns=0x7f07001a;
        public static final int radio_jpg=0x7f070021;
        public static final int radio_png=0x7f070020;
        public static final int saveBtn=0x7f070006;
        public static final int seperater1=0x7f07000d;
        public static final int seperater2=0x7f070019;
        public static final int srcFileNameHint=0x7f07000c;
        public static final int style_size_spinners=0x7f070014;
        public static final int wmText=0x7f07000e;
        public static final int xPath=0x7f070004;
    }
    public static final class layout 
    {
        public static final int about=0x7f030000;
        public static final int file_manager=0x7f030001;
        public static final int img_preview=0x7f030002;
        public static final int list_row=0x7f030003;
        public static final int main=0x7f030004;
        public static final int newname_alert_dialog=0x7f030005;
    }
    public static final class string 
    {
        public static final int aboutBtnStr=0x7f050007;
        public static final int aboutDescription=0x7f05001b;
        public static final int appNameHint=0x7f050019;
        public static final int appVersionHint=0x7f05001a;
        public static final int app_name=0x7f050001;
        public static final int cancelBtnStr=0x7f05000a;
        public static final int duplicateFileHint=0x7f050015;
        public static final int duplicateFileTitle=0x7f050014;
        public static final int err_text=0x7f05000f;
        public static final int extJpg=0x7f05000d;
        public static final int extPng=0x7f05000c;
        public static final int fail_text=0x7f050013;
        public static final int fileSelectBtnStr=0x7f050002;
        public static final int fontNameHintStr=0x7f050005;
        public static final int fontStyleHintStr=0x7f050006;
        public static final int hello=0x7f050000;
        public static final int okBtnStr=0x7f05000b;
        public static final int opaque=0x7f05001d;
        public static final int previewBtnStr=0x7f050008;
        public static final int progressAddWmMsg=0x7f050018;
        public static final int progressMsg=0x7f050017;
        public static final int progressTitle=0x7f050016;
        public static final int ret_prev=0x7f050011;
        public static final int ret_root=0x7f050010;
        public static final int saveBtnStr=0x7f050009;
        public static final int srcFileNameHintStr=0x7f050003;
        public static final int str_text=0x7f05000e;
        public static final int success_text=0x7f050012;
        public static final int transparent=0x7f05001c;
        public static final int wmTextHintStr=0x7f050004;
    }
}
