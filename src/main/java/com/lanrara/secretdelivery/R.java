package com.lanrara.secretdelivery;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int copy_icon=0x7f020000;
        public static final int help_icon=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int rounded_edittext=0x7f020003;
        public static final int rounded_edittext_focused=0x7f020004;
        public static final int rounded_edittext_states=0x7f020005;
        public static final int send_icon=0x7f020006;
    }
    public static final class id {
        public static final int DecryptButton=0x7f060005;
        public static final int EncryptButton=0x7f060004;
        public static final int HelpButton=0x7f060003;
        public static final int SendButton=0x7f060002;
        public static final int adView=0x7f060001;
        public static final int confirmPassword=0x7f06000a;
        public static final int copyMessageButton=0x7f06000c;
        public static final int emailMessageButton=0x7f06000b;
        public static final int encryptDecryptText=0x7f060007;
        public static final int helpMenuButton=0x7f06000d;
        public static final int layout_root=0x7f060008;
        public static final int linearLayout1=0x7f060000;
        public static final int password=0x7f060009;
        public static final int resultingText=0x7f060006;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int password_dialog=0x7f030001;
    }
    public static final class menu {
        public static final int send_menu=0x7f050000;
    }
    public static final class string {
        public static final int Message=0x7f040002;
        public static final int app_name=0x7f040001;
        public static final int copyMessage=0x7f040006;
        public static final int copyURL=0x7f040005;
        public static final int email=0x7f040004;
        public static final int hello=0x7f040000;
        public static final int help=0x7f040007;
        public static final int text=0x7f040003;
    }
}
