/*
 * Maps fixed system UIDs to short names and back, so connections owned by system users can be
 * named when no package owns them. A static block fills the UID-to-name table, then builds the
 * reverse table from it. Lookups go either way and return -1 or null on a miss.
 * createDefaultConnectionInfo builds a ConnectionInfo tagged with the unknown UID and the system
 * package name.
 */
package com.torlanex.sdksample.filtering;

import com.torlanex.corelibs.proxy.ConnectionInfo;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ReservedApps {

    /**
     * Filled only in the static block. Class initialisation finishes before any method runs, so
     * every read sees the full table.
     */
    private static final Map<Integer, String> RESERVED_UIDS = new HashMap<>();
    /**
     * Reverse of RESERVED_UIDS, built from it at the end of the static block.
     */
    private static final Map<String, Integer> RESERVED_APPS = new HashMap<>();
    /**
     * Returned by getUid for names that are in neither table.
     */
    static final int INVALID_UID = -1;

    /**
     * This name is in neither table, so isReserved returns false for it.
     */
    public static final String DOWNLOADS_APP = "com.android.providers.downloads.ui";
    public static final String GOOGLE_PLAY_SERVICES = "com.google.android.gms";

    static {
        // UID 0 shares its value with AppRulesConstants.UNKNOWN_PACKAGE_UID.
        RESERVED_UIDS.put(0, "root");

        RESERVED_UIDS.put(1000, "system");
        RESERVED_UIDS.put(1001, "radio");
        RESERVED_UIDS.put(1002, "bluetooth");
        RESERVED_UIDS.put(1003, "graphics");
        RESERVED_UIDS.put(1004, "input");
        RESERVED_UIDS.put(1005, "audio");
        RESERVED_UIDS.put(1006, "camera");
        RESERVED_UIDS.put(1007, "log");
        RESERVED_UIDS.put(1008, "compass");
        RESERVED_UIDS.put(1009, "mount");
        RESERVED_UIDS.put(1010, "wifi");
        RESERVED_UIDS.put(1011, "adb");
        RESERVED_UIDS.put(1012, "install");
        RESERVED_UIDS.put(1013, "media");
        RESERVED_UIDS.put(1014, "dhcp");
        RESERVED_UIDS.put(1015, "external_storage");
        RESERVED_UIDS.put(1016, "vpn");
        RESERVED_UIDS.put(1017, "keystore");
        RESERVED_UIDS.put(1018, "usb_devices");
        RESERVED_UIDS.put(1019, "drm");
        RESERVED_UIDS.put(1020, "available");
        RESERVED_UIDS.put(1021, "gps");
        // "deprecated" also appears at 1025. In the reverse table only one of the two UIDs
        // survives, depending on HashMap iteration order, so getUid("deprecated") returns either
        // 1022 or 1025.
        RESERVED_UIDS.put(1022, "deprecated");
        RESERVED_UIDS.put(1023, "internal_media_storage");
        RESERVED_UIDS.put(1024, "mtp_usb");
        RESERVED_UIDS.put(1025, "deprecated");
        RESERVED_UIDS.put(1026, "drm_rpc");
        RESERVED_UIDS.put(1027, "nfc");
        RESERVED_UIDS.put(1028, "sdcard_r");
        RESERVED_UIDS.put(1029, "clat");
        RESERVED_UIDS.put(1030, "loop_radio");
        RESERVED_UIDS.put(1031, "mediadrm");
        RESERVED_UIDS.put(1032, "package_info");
        RESERVED_UIDS.put(1033, "sdcard_pics");
        RESERVED_UIDS.put(1034, "sdcard_av");
        RESERVED_UIDS.put(1035, "sdcard_all");
        RESERVED_UIDS.put(1036, "logd");
        RESERVED_UIDS.put(1037, "shared_relro");
        RESERVED_UIDS.put(1038, "dbus");
        RESERVED_UIDS.put(1039, "tlsdate");
        RESERVED_UIDS.put(1040, "mediaex");
        RESERVED_UIDS.put(1041, "audioserver");
        RESERVED_UIDS.put(1042, "metrics_coll");
        RESERVED_UIDS.put(1043, "metricsd");
        RESERVED_UIDS.put(1044, "webserv");
        RESERVED_UIDS.put(1045, "debuggerd");
        RESERVED_UIDS.put(1046, "mediacodec");
        RESERVED_UIDS.put(1047, "cameraserver");
        RESERVED_UIDS.put(1048, "firewall");
        RESERVED_UIDS.put(1049, "trunks");
        RESERVED_UIDS.put(1050, "nvram");
        RESERVED_UIDS.put(1051, "dns");
        RESERVED_UIDS.put(1052, "dns_tether");
        RESERVED_UIDS.put(1053, "webview_zygote");
        RESERVED_UIDS.put(1054, "vehicle_network");
        RESERVED_UIDS.put(1055, "media_audio");
        RESERVED_UIDS.put(1056, "media_video");
        RESERVED_UIDS.put(1057, "media_image");
        RESERVED_UIDS.put(1058, "tombstoned");
        RESERVED_UIDS.put(1059, "media_obbx");
        RESERVED_UIDS.put(1060, "ese");
        RESERVED_UIDS.put(1061, "ota_update");
        RESERVED_UIDS.put(1062, "automotive_evs");
        RESERVED_UIDS.put(1063, "lowpan");
        RESERVED_UIDS.put(1064, "hsm");
        RESERVED_UIDS.put(1065, "reserved_disk");
        RESERVED_UIDS.put(1066, "statsd");
        RESERVED_UIDS.put(1067, "incidentd");
        RESERVED_UIDS.put(1068, "secure_element");
        RESERVED_UIDS.put(1069, "lmkd");
        RESERVED_UIDS.put(1070, "llkd");
        RESERVED_UIDS.put(1071, "iorapd");
        RESERVED_UIDS.put(1072, "gpu_service");
        RESERVED_UIDS.put(1073, "network_stack");
        RESERVED_UIDS.put(1074, "gsid");
        RESERVED_UIDS.put(1075, "fsverity_cert");

        RESERVED_UIDS.put(2000, "shell");
        RESERVED_UIDS.put(2001, "cache");
        RESERVED_UIDS.put(2002, "diag");
        // Only the boundary UIDs of each range are stored, not the values between them. For
        // example, containsUid(2900) is true but containsUid(2950) is false.
        RESERVED_UIDS.put(2900, "oem_reserved_start");
        RESERVED_UIDS.put(2999, "oem_reserved_stop");

        RESERVED_UIDS.put(3001, "net_bt_admin");
        RESERVED_UIDS.put(3002, "net_bt");
        RESERVED_UIDS.put(3003, "af_inet");
        RESERVED_UIDS.put(3004, "net_raw");
        RESERVED_UIDS.put(3005, "net_admin");
        RESERVED_UIDS.put(3006, "net_bw_stats");
        RESERVED_UIDS.put(3007, "net_bw_acct");
        RESERVED_UIDS.put(3008, "net_bt_stack");
        RESERVED_UIDS.put(3009, "readproc");
        RESERVED_UIDS.put(3010, "wakelock");
        RESERVED_UIDS.put(3011, "uhid");

        RESERVED_UIDS.put(5000, "oem_reserved_2_start");
        RESERVED_UIDS.put(5999, "oem_reserved_2_stop");

        RESERVED_UIDS.put(6000, "system_reserved_start");
        RESERVED_UIDS.put(6499, "system_reserved_stop");

        RESERVED_UIDS.put(6500, "odm_reserved_start");
        RESERVED_UIDS.put(6999, "odm_reserved_stop");

        RESERVED_UIDS.put(7000, "product_reserved_start");
        RESERVED_UIDS.put(7499, "product_reserved_stop");

        RESERVED_UIDS.put(7500, "system_ext_reserved_start");
        RESERVED_UIDS.put(7999, "system_ext_reserved_stop");

        // Reverse lookup: name -> uid
        for (Map.Entry<Integer, String> entry : RESERVED_UIDS.entrySet()) {
            RESERVED_APPS.put(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Checks exact UIDs only; see the range boundaries above.
     */
    static boolean containsUid(int uid) {
        return RESERVED_UIDS.containsKey(uid);
    }

    public static boolean isReserved(String packageName) {
        // Scans all values, matching short names such as "system" rather than dotted package
        // names. It agrees with getUid returning something other than -1.
        return RESERVED_UIDS.containsValue(packageName);
    }

    public static int getUid(String packageName) {
        Integer uid = RESERVED_APPS.get(packageName);
        // Unboxes only when a mapping exists, giving -1 for an unknown name instead of throwing on
        // a null Integer.
        return uid == null ? INVALID_UID : uid;
    }

    public static String get(int uid) {
        // Returns null for any UID not in the table.
        return RESERVED_UIDS.get(uid);
    }

    public static Set<Integer> getReservedUids() {
        // Returns the map's live key set rather than a copy, so removing from it would also remove
        // entries from RESERVED_UIDS.
        return RESERVED_UIDS.keySet();
    }

    public static ConnectionInfo createDefaultConnectionInfo(InetSocketAddress localAddress, InetSocketAddress remoteAddress) {
        // Attributes the connection to UNKNOWN_PACKAGE_UID (0) and SYSTEM_APP_PACKAGE_NAME, for
        // use when no owning app is known.
        return new ConnectionInfo(localAddress, remoteAddress, AppRulesConstants.UNKNOWN_PACKAGE_UID, AppRulesConstants.SYSTEM_APP_PACKAGE_NAME);
    }
}
