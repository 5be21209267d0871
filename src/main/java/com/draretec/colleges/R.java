package com.draretec.colleges;

public final class R {
      private R() {}

      public static final class color {
            private color() {}

            public static int black = 0x7f050021;

            public static int ic_launcher_background = 0x7f05006f;

            public static int purple_200 = 0x7f050308;

            public static int purple_500 = 0x7f050309;

            public static int purple_700 = 0x7f05030a;

            public static int teal_200 = 0x7f050317;

            public static int teal_700 = 0x7f050318;

            public static int white = 0x7f050335;
          }

      public static final class drawable {
            private drawable() {}

            public static int almaaqal = 0x7f070077;

            public static int card_background = 0x7f070082;

            public static int default_student = 0x7f070096;

            public static int default_teacher = 0x7f070097;

            public static int ic_launcher_background = 0x7f0700a9;
          }

      public static final class mipmap {
            private mipmap() {}

            public static int ic_launcher = 0x7f0e0000;

            public static int ic_launcher_foreground = 0x7f0e0001;

            public static int ic_launcher_round = 0x7f0e0002;
          }

      public static final class raw {
            private raw() {}

            public static int applepay = 0x7f100000;
          }

      public static final class string {
            private string() {}

            public static int about = 0x7f11001b;

            public static int add = 0x7f11001c;

            /**
       * Application name
       */
        public static int app_name = 0x7f11001e;

            public static int attendance = 0x7f110021;

            public static int back = 0x7f110022;

            public static int cancel = 0x7f110030;

            public static int change_password = 0x7f110031;

            public static int close = 0x7f110036;

            public static int confirm = 0x7f11004b;

            public static int contact = 0x7f11004c;

            public static int copyright = 0x7f11004e;

            public static int dashboard = 0x7f11004f;

            public static int default_web_client_id = 0x7f110052;

            public static int delete = 0x7f110054;

            public static int developer = 0x7f110055;

            public static int download = 0x7f110056;

            public static int downloads = 0x7f110057;

            public static int edit = 0x7f110059;

            public static int error = 0x7f11005a;

            public static int export = 0x7f11005d;

            public static int failed = 0x7f110061;

            public static int feedback = 0x7f110065;

            public static int filter = 0x7f110066;

            public static int finish = 0x7f110067;

            public static int gcm_defaultSenderId = 0x7f110068;

            public static int google_api_key = 0x7f110069;

            public static int google_app_id = 0x7f11006a;

            public static int google_crash_reporting_api_key = 0x7f11006b;

            public static int google_storage_bucket = 0x7f11006c;

            public static int help = 0x7f11006d;

            public static int import_data = 0x7f110070;

            public static int info = 0x7f110073;

            public static int loading = 0x7f11007e;

            public static int login = 0x7f11007f;

            public static int logout = 0x7f110080;

            public static int next = 0x7f11011e;

            public static int no = 0x7f11011f;

            public static int ok = 0x7f110122;

            public static int open = 0x7f110124;

            public static int pause = 0x7f11012a;

            public static int previous = 0x7f11012b;

            public static int privacy_policy = 0x7f11012c;

            public static int profile = 0x7f11012d;

            public static int project_id = 0x7f11012e;

            public static int rate = 0x7f110131;

            public static int refresh = 0x7f110132;

            public static int resume = 0x7f110133;

            public static int retry = 0x7f110134;

            public static int save = 0x7f110135;

            public static int schedule = 0x7f110136;

            public static int search = 0x7f110137;

            public static int settings = 0x7f11013d;

            public static int share = 0x7f11013e;

            public static int sort = 0x7f110141;

            public static int start = 0x7f110142;

            public static int stop = 0x7f110144;

            public static int success = 0x7f110145;

            public static int supervisor = 0x7f110146;

            public static int support = 0x7f110147;

            public static int terms_of_service = 0x7f11014b;

            public static int upload = 0x7f110156;

            public static int version = 0x7f110157;

            public static int view = 0x7f110158;

            public static int warning = 0x7f110159;

            public static int yes = 0x7f11015a;
          }

      public static final class style {
            private style() {}

            public static int Theme_Colleges = 0x7f120224;
          }

      public static final class xml {
            private xml() {}

            public static int backup_rules = 0x7f140000;

            public static int data_extraction_rules = 0x7f140001;

            public static int file_provider_paths = 0x7f140002;

            public static int network_security_config = 0x7f140004;
          }
    }
