package de.blinkt.openvpn.remote;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher;

        private drawable() {}
    }

    public static final class layout {
        public static int activity_main;
        public static int fragment_main;

        private layout() {}
    }

    public static final class menu {
        public static int main;

        private menu() {}
    }

    public static final class string {
        public static int hello_world;
        public static int action_settings;
        public static int addNew;
        public static int set_default;
        public static int addNewEdit;
        public static int disconnect ;
        public static int no_status_yet;
        public static int no_now;
        public static int start_embedded;
        public static int start_profile_after_adding;
        public static int permission_description;
        public static int show_my_ip;
        public static int app_name;

        private string() {}
    }

    public static final class style {
        public static int AppTheme;

        private style() {}
    }

    public static final class dimen {
        public static int activity_horizontal_margin;
        public static int activity_vertical_margin;

        private dimen() {}
    }

    public static final class id {
        public static int action_settings;
        public static int helloworld;
        public static int startembedded;
        public static int container;
        public static int addNewProfile;
        public static int setDefaultProfile;
        public static int addNewProfileEdit;
        public static int status;
        public static int disconnect;
        public static int startafterAdding;
        public static int getMyIP;
        public static int startVPN;
        public static int MyIpText;

        private id() {}
    }
}
