/*
 * Holds the fixed endpoint strings used to reach web and mobile pages, internal API endpoints,
 * search suggestions and third-party ad servers. Each entry is either a complete address, a prefix
 * that ends in "?", "=" or "ctoken=" for the caller to append to, or a String.format template with
 * one %s placeholder.
 */
package com.ixvonex.extractor.dex.ytb.constant;

/**
 * Interface fields are implicitly public static final compile-time constants, so Java inlines them
 * into each class that reads them, and changing a value only takes effect once those classes are
 * recompiled.
 */
public interface HotFixYtbUrlDef {
    String URL_YTB_GUIDE = "https://www.youtube.com/guide_ajax?action_load_guide=1";
    String URL_YTB_HOME_PAGE = "https://www.youtube.com";
    String URL_YTB_HOME_PAGE_NEW = "https://www.youtube.com/new?optin=true";
    /**
     * The continuation token is appended directly after "ctoken=", so the caller must URL-encode
     * it and must not add another "?".
     */
    String URL_YTB_LOAD_MORE = "https://www.youtube.com/browse_ajax?ctoken=";
    String URL_YTB_FEATURED = "https://www.youtube.com/?pbj=1";
    /**
     * The channel IDs in these four desktop entries reappear in the mobile entries further down,
     * so changing one channel here means changing its mobile counterparts as well.
     */
    String URL_YTB_MUSIC = "https://www.youtube.com/channel/UC-9-kyTW8ZkZNDHQJ6FgpwQ?pbj=1";
    String URL_YTB_NEWS = "https://www.youtube.com/channel/UCYfdidRxbB8Qhf0Nx7ioOYw?pbj=1";
    String URL_YTB_SPORTS = "https://www.youtube.com/channel/UCEgdi0XIXXZ-qJOFPf4JSKw?pbj=1";
    String URL_YTB_GAMING = "https://www.youtube.com/channel/UCOpNcN46UbXVtpKMrmU4Abg?pbj=1";
    String URL_YTB_CHANNELS = "https://www.youtube.com/feed/channels/?pbj=1";
    String URL_YTB_HISTORY = "https://www.youtube.com/feed/history?pbj=1";
    /**
     * Ends in "?" so a query string is appended as is; URL_YTB_WATCH_LIST below holds the same
     * value.
     */
    String URL_YTB_PLAYLIST_DETAIL = "https://www.youtube.com/playlist?";
    String URL_YTB_VIDEO_DETAIL = "https://www.youtube.com/watch?";
    String URL_YTB_SUBSCRIPTION = "https://www.youtube.com/feed/subscriptions";
    /**
     * Every "youtubei/v1" entry ends in "key=", so the key must be appended last and no other
     * parameter can follow it without an "&".
     */
    String URL_YTB_ACCOUNT = "https://www.youtube.com/youtubei/v1/account/account_menu?key=";
    String URL_SEARCH = "https://www.youtube.com/youtubei/v1/search?key=";
    String MOBILE_SEARCH_URL = "https://m.youtube.com/results?search_query=";
    String MOBILE_SEARCH_MORE_URL = "https://m.youtube.com/youtubei/v1/search?key=";
    /**
     * This is the only entry on a different host, and it also expects a full query string after
     * the trailing "?".
     */
    String URL_ASSOCIATE_SEARCH = "https://clients1.google.com/complete/search?";
    String URL_NOTIFICATION_MENU = "https://www.youtube.com/youtubei/v1/notification/get_notification_menu?key=";
    String URL_UNSEEN_COUNT = "https://www.youtube.com/youtubei/v1/notification/get_unseen_count?key=";
    String URL_YTB_SUBSCRIBE = "https://www.youtube.com/service_ajax?name=subscribeEndpoint";
    String URL_YTB_UNSUBSCRIBE = "https://www.youtube.com/service_ajax?name=unsubscribeEndpoint";
    /**
     * The continue parameter is already percent-encoded, so encoding this address again would
     * corrupt it.
     */
    String URL_YTB_LOGOUT = "https://m.youtube.com/logout?continue=https%3A%2F%2Fm.youtube.com%3Fnoapp%3D1&service=youtube";
    String URL_GET_ADD_TO_PLAYLIST = "https://www.youtube.com/youtubei/v1/playlist/get_add_to_playlist?key=";
    String URL_CREATE_PLAYLIST = "https://www.youtube.com/youtubei/v1/playlist/create?key=";
    String URL_EDIT_PLAYLIST = "https://www.youtube.com/youtubei/v1/browse/edit_playlist?key=";
    String URL_FEED_BACK = "https://www.youtube.com/youtubei/v1/feedback?key=";
    /**
     * Unlike the other key-suffixed entries, this one already carries "alt=json" before the key.
     */
    String URL_LOG_EVENT = "https://www.youtube.com/youtubei/v1/log_event?alt=json&key=";
    String URL_ATTESTATION_GET = "https://www.youtube.com/youtubei/v1/att/get?key=";
    String URL_ATTESTATION_LOG = "https://www.youtube.com/youtubei/v1/att/log?key=";
    String URL_GUIDE = "https://www.youtube.com/youtubei/v1/guide?key=";
    String URL_YTB_WATCH_LIST = "https://www.youtube.com/playlist?";
    String URL_BASE = "https://www.youtube.com/youtubei/v1/browse?key=";
    String URL_YTB_VIDEO_PLAYLIST = "https://www.youtube.com/service_ajax?name=addToPlaylistServiceEndpoint";
    String URL_YTB_BUSINESS_LIKE = "https://www.youtube.com/service_ajax?name=likeEndpoint";
    String URL_YTB_BUSINESS_WATCH_LATER = "https://www.youtube.com/service_ajax?name=playlistEditEndpoint";
    String URL_YTB_BUSINESS_CLEAN_HISTORY = "https://www.youtube.com/service_ajax?name=feedbackEndpoint";
    String URL_MOBILE_WATCH_LATER = "https://m.youtube.com/service_ajax?name=playlistEditEndpoint";
    String URL_MOBILE_HOME_PAGE = "https://m.youtube.com/";
    String URL_MOBILE_SUBSCRIPTIONS = "https://m.youtube.com/feed/subscriptions?pbj=1";
    String URL_MOBILE_FEATURED = "https://m.youtube.com/?pbj=1";
    String URL_MOBILE_NEWS_CHANNEL = "https://m.youtube.com/channel/UCYfdidRxbB8Qhf0Nx7ioOYw?pbj=1";
    String URL_MOBILE_MUSIC_CHANNEL = "https://m.youtube.com/channel/UC-9-kyTW8ZkZNDHQJ6FgpwQ?pbj=1";
    String URL_MOBILE_SPORTS_CHANNEL = "https://m.youtube.com/channel/UCEgdi0XIXXZ-qJOFPf4JSKw?pbj=1";
    /**
     * Mobile gaming uses a named path here, yet its load-more entry below uses the same channel ID
     * as the desktop gaming entry.
     */
    String URL_MOBILE_GAMING_CHANNEL = "https://m.youtube.com/gaming?pbj=1";
    String URL_MOBILE_FEATURED_LOAD_MORE = "https://m.youtube.com/youtubei/v1/browse?key=";
    String URL_MOBILE_NEWS_CHANNEL_LOAD_MORE = "https://m.youtube.com/channel/UCYfdidRxbB8Qhf0Nx7ioOYw/featured?ctoken=";
    String URL_MOBILE_MUSIC_CHANNEL_LOAD_MORE = "https://m.youtube.com/channel/UC-9-kyTW8ZkZNDHQJ6FgpwQ/featured?ctoken=";
    String URL_MOBILE_SPORTS_CHANNEL_LOAD_MORE = "https://m.youtube.com/channel/UCEgdi0XIXXZ-qJOFPf4JSKw/featured?ctoken=";
    String URL_MOBILE_GAMING_CHANNEL_LOAD_MORE = "https://m.youtube.com/channel/UCOpNcN46UbXVtpKMrmU4Abg/featured?ctoken=";
    /**
     * These three are templates for String.format with the video ID as the sole argument, inserted
     * without encoding.
     */
    String videoItemHtmlUrl = "https://www.youtube.com/watch?v=%s";
    String videoItemMobileUrl = "https://m.youtube.com/watch?v=%s";
    String videoItemInterfaceUrl = "https://www.youtube.com/get_video_info?video_id=%s&asv=3&el=detailpage&hl=en_US&sts=16230";
    /**
     * These last five ad endpoints end without a query prefix, so any parameters must be supplied
     * with their own "?".
     */
    String adYoumiUrl = "https://jt.nemoka.com/v1/olc/ads";
    String YOUAPPI_URL = "https://onlineapi.youappi.com/online";
    String APPNEXT_URL = "https://global.appnext.com/offerWallApi.aspx";
    String MINTEGRAL_URL = "https://online.rayjump.com/openapi/ads";
    String MOBPOWER_URL = "https://api.mcoreads.com/online/v1";
}
