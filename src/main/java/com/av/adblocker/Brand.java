package com.av.adblocker;

/**
 * The brand this build is made for (flavour totalcontentblock; the splash shows "Ai / Block").
 * Written in Java so Kotlin callers can use both Brand.instance.x and Brand.getInstance().getX().
 * <p>
 * vendorAddress is the one place that reads the system property vendor.server: when it is set
 * (for example http://127.0.0.1:18080), every vendor address goes to that server instead, with
 * its path and query kept (App Center's log address too, over https).
 */
public final class Brand {

  public static final Brand instance = new Brand();

  public static Brand getInstance() {
    return instance;
  }

  private final String brandName = "AiBlock";
  private final String brandUrl = "aiblock.example";
  private final String apiUrl = "https://api.service.example";

  private Brand() {
  }

  public String getBrandName() {
    return brandName;
  }

  /** Used in host names and file names. */
  public String getBrandNameLower() {
    return brandName.toLowerCase(java.util.Locale.ROOT);
  }

  /** The site's name without scheme; callers add "www.", "help." and the paths. */
  public String getBrandUrl() {
    return brandUrl;
  }

  /** Base of the account API, without "/v1/". */
  public String getApiUrl() {
    return vendorAddress(apiUrl);
  }

  /**
   * Returns url unchanged while vendor.server is unset. Otherwise scheme, host and port of url
   * are replaced by the property's value: "https://api.service.example/v1/user" with
   * "http://127.0.0.1:18080" gives "http://127.0.0.1:18080/v1/user".
   */
  public static String vendorAddress(String url) {
    String server = System.getProperty("vendor.server");
    if (server == null || server.isEmpty() || url == null) {
      return url;
    }
    while (server.endsWith("/")) {
      server = server.substring(0, server.length() - 1);
    }
    int hostStart = url.indexOf("://");
    hostStart = hostStart < 0 ? 0 : hostStart + 3;
    int hostEnd = url.length();
    for (char c : new char[] {'/', '?', '#'}) {
      int i = url.indexOf(c, hostStart);
      if (i >= 0 && i < hostEnd) {
        hostEnd = i;
      }
    }
    return server + url.substring(hostEnd);
  }

  /**
   * vendorAddress for a client that speaks only HTTPS (App Center's log address): the same server,
   * reached with https on the same host and port.
   */
  public static String vendorHttpsAddress(String url) {
    String address = vendorAddress(url);
    return address != null && address.startsWith("http://") ? "https://" + address.substring(7) : address;
  }
}
