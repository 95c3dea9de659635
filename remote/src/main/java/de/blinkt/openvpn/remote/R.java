package de.blinkt.openvpn.remote;

public final class R {
    private R() {}

    public static final class dimen {
        public static int activity_horizontal_margin = 0x7f010000;
        public static int activity_vertical_margin = 0x7f010001;
        private dimen() {}
    }

    public static final class drawable {
        public static int ic_launcher = 0x7f020000;
        private drawable() {}
    }

    public static final class id {
        public static int MyIpText = 0x7f030000;
        public static int action_settings = 0x7f030001;
        public static int addNewProfile = 0x7f030002;
        public static int addNewProfileEdit = 0x7f030003;
        public static int container = 0x7f030004;
        public static int disconnect = 0x7f030005;
        public static int getMyIP = 0x7f030006;
        public static int helloworld = 0x7f030007;
        public static int setDefaultProfile = 0x7f030008;
        public static int startVPN = 0x7f030009;
        public static int startafterAdding = 0x7f03000a;
        public static int startembedded = 0x7f03000b;
        public static int status = 0x7f03000c;
        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f040000;
        public static int fragment_main = 0x7f040001;
        private layout() {}
    }

    public static final class menu {
        public static int main = 0x7f050000;
        private menu() {}
    }

    public static final class string {
        public static int action_settings = 0x7f060000;
        public static int addNew = 0x7f060001;
        public static int addNewEdit = 0x7f060002;
        public static int app_name = 0x7f060003;
        public static int disconnect = 0x7f060004;
        public static int hello_world = 0x7f060005;
        public static int no_now = 0x7f060006;
        public static int no_status_yet = 0x7f060007;
        public static int permission_description = 0x7f060008;
        public static int set_default = 0x7f060009;
        public static int show_my_ip = 0x7f06000a;
        public static int start_embedded = 0x7f06000b;
        public static int start_profile_after_adding = 0x7f06000c;
        private string() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f070000;
        private style() {}
    }
}
