/*
 * Adds the app's own keys to the engine's Preferences, reading and writing them through a separate
 * handle to the same SharedPreferences file. Each getter returns one key's value with a fixed
 * fallback of false, empty text or 0. Each setter writes one key with apply, so the value is saved
 * in the background but visible to the next read at once. Keys built from an id, "filterGroup" +
 * group and "filter_last_updated_" + filter, give one entry per id.
 */
package com.av.adblocker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences: the engine's set plus the allowed apps, the filter group switches, the
 * filter download times and the flags of the extra filter lists. Same file as the parent
 * ("preferences"); unset keys read as their defaults. Written in Java so Kotlin callers can use
 * both prefs.allowAppsListRules and prefs.getAllowAppsListRules().
 */
public class Preferences extends com.torlanex.sdksample.Preferences {

  /**
   * SharedPreferences hands out one shared instance per file name in a process, so values written
   * through this handle and through the parent's are the same entries.
   */
  private final SharedPreferences prefs;

  public Preferences(Context context) {
    super(context);
    prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
  }

  /**
   * True only once the key has been written. This tells an unset switch apart from one set to
   * false, since the getters return false for both.
   */
  public boolean hasKey(String key) {
    return prefs.contains(key);
  }

  /** Newline-separated package names of the apps left out of filtering. */
  public String getAllowAppsListRules() {
    // Unset reads as empty text, meaning no package names.
    return prefs.getString("allow_apps_list_rules", "");
  }

  public void setAllowAppsListRules(String value) {
    // apply writes to disk in the background, while the new value is visible to reads at once.
    prefs.edit().putString("allow_apps_list_rules", value).apply();
  }

  /** Stored under "filterGroup" + id, the key callers test with hasKey. */
  public boolean getFilterGroupEnable(int groupId) {
    // Group 3, for example, is stored under "filterGroup3".
    return prefs.getBoolean("filterGroup" + groupId, false);
  }

  public void setFilterGroupEnable(int groupId, boolean enabled) {
    prefs.edit().putBoolean("filterGroup" + groupId, enabled).apply();
  }

  /** Milliseconds since the epoch of the last download, 0 when never downloaded. */
  public long getFilterLastUpdatedTime(String filterId) {
    // filterId is text, so filter 5 is stored under "filter_last_updated_5".
    return prefs.getLong("filter_last_updated_" + filterId, 0L);
  }

  public void setFilterLastUpdatedTime(String filterId, long time) {
    prefs.edit().putLong("filter_last_updated_" + filterId, time).apply();
  }

  /**
   * Each extra list has its own switch, off until set. These flags are separate from the
   * filterGroup entries.
   */
  public boolean getEnableWebAnnoyanceUltraListFilter() {
    return prefs.getBoolean("enable_web_annoyance_ultra_list_filter", false);
  }

  public void setEnableWebAnnoyanceUltraListFilter(boolean value) {
    prefs.edit().putBoolean("enable_web_annoyance_ultra_list_filter", value).apply();
  }

  public boolean getEnableWarningRemovalListFilter() {
    return prefs.getBoolean("enable_warning_removal_list_filter", false);
  }

  public void setEnableWarningRemovalListFilter(boolean value) {
    prefs.edit().putBoolean("enable_warning_removal_list_filter", value).apply();
  }

  public boolean getEnableEasyListFilter() {
    return prefs.getBoolean("enable_easy_list_filter", false);
  }

  public void setEnableEasyListFilter(boolean value) {
    prefs.edit().putBoolean("enable_easy_list_filter", value).apply();
  }

  public boolean getEnablePeterLoweBlockListFilter() {
    return prefs.getBoolean("enable_peter_lowe_block_list_filter", false);
  }

  public void setEnablePeterLoweBlockListFilter(boolean value) {
    prefs.edit().putBoolean("enable_peter_lowe_block_list_filter", value).apply();
  }

  public boolean getEnableEasyPrivacyFilter() {
    return prefs.getBoolean("enable_easy_privacy_filter", false);
  }

  public void setEnableEasyPrivacyFilter(boolean value) {
    prefs.edit().putBoolean("enable_easy_privacy_filter", value).apply();
  }

  public boolean getEnableFanBoyEnhancedTrackingListFilter() {
    return prefs.getBoolean("enable_fan_boy_enhanced_tracking_list_filter", false);
  }

  public void setEnableFanBoyEnhancedTrackingListFilter(boolean value) {
    prefs.edit().putBoolean("enable_fan_boy_enhanced_tracking_list_filter", value).apply();
  }

  public boolean getEnableOnlineMaliciousUrlBlocklistFilter() {
    return prefs.getBoolean("enable_online_malicious_url_blocklist_filter", false);
  }

  public void setEnableOnlineMaliciousUrlBlocklistFilter(boolean value) {
    prefs.edit().putBoolean("enable_online_malicious_url_blocklist_filter", value).apply();
  }

  /**
   * Same pattern as the other list switches: one snake-case key, false when unset.
   */
  public boolean getEnableSpamFilter() {
    return prefs.getBoolean("enable_spam_filter", false);
  }

  public void setEnableSpamFilter(boolean value) {
    prefs.edit().putBoolean("enable_spam_filter", value).apply();
  }

  public boolean getEnableCookiesFilter() {
    return prefs.getBoolean("enable_cookies_filter", false);
  }

  public void setEnableCookiesFilter(boolean value) {
    prefs.edit().putBoolean("enable_cookies_filter", value).apply();
  }

  public boolean getEnableEasyListCookiesFilter() {
    return prefs.getBoolean("enable_easy_list_cookies_filter", false);
  }

  public void setEnableEasyListCookiesFilter(boolean value) {
    prefs.edit().putBoolean("enable_easy_list_cookies_filter", value).apply();
  }

  public boolean getEnableFanBoySocialBlockListFilter() {
    return prefs.getBoolean("enable_fan_boy_social_block_list_filter", false);
  }

  public void setEnableFanBoySocialBlockListFilter(boolean value) {
    prefs.edit().putBoolean("enable_fan_boy_social_block_list_filter", value).apply();
  }
}
