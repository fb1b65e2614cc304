package com.ralralix.volleyHelper;

public class Api {
    public static String TAG = "App User";
    public static String homeEventApi = "http://events-host.example/api/v2/event-list";
    public static String categroyApi = "http://events-host.example/api/v2/category";
    public static String categroyDetailsApi = "http://events-host.example/api/v2/singlevent/";
    public static String loginApi = "http://events-host.example/api/v2/login";
    public static String profileDetails = "http://events-host.example/api/v2/user/profile";
    public static String forgotpassword = "http://events-host.example/api/v2/forgotpassword";
    public static String registerApi = "http://events-host.example/api/v2/registeruser";
    public static String updateProfile = "http://events-host.example/api/v2/user/update/profile";
    public static String updatePassword = "http://legacy.vendor.example/api/updatepassword";
    public static String likeApi = "http://events-host.example/api/v2/setbookmark";
    public static String categoryAllList = "http://events-host.example/api/v2/category/event";
    public static String alllikeApi = "http://events-host.example/api/v2/bookmark/event";
    public static String categoryTodayList = "http://events-host.example/api/v2/today/event";
    public static String categoryTomorrowList = "http://events-host.example/api/v2/tomorrow/event";
    public static String categoryThisWeekList = "http://events-host.example/api/v2/thisweek/event";
    public static String lang = "http://events-host.example/api/v2/user-language/";
    public static String upcomingList = "http://events-host.example/api/v2/upcoming/event";
    public static String PastList = "http://events-host.example/api/v2/past/event";
    public static String ticketDetails = "http://events-host.example/api/v2/event/ticket";
    public static String orderRegister = "http://events-host.example/api/v2/order/generate";
    public static String orderTicketDetails = "http://events-host.example/api/v2/order/tickets/";
    public static String orderUpcoming = "http://events-host.example/api/v2/order/tickets/upcomeing";
    public static String orderPast = "http://events-host.example/api/v2/order/tickets/past";
    public static String orderSummery = "http://events-host.example/api/v2/order/summery/";
    public static String orderStore = "http://events-host.example/api/v2/order/store";
    public static String orderBook = "http://events-host.example/api/v2/order/book";
    public static String orderDone = "http://events-host.example/api/v2/order/done";
    public static String orderCancel = "http://events-host.example/api/v2/order/cancel";
    public static String eventdes = "http://events-host.example/description/";
    public static String logoutApi = "http://events-host.example/api/v2/logout";
    public static String Faq = "http://events-host.example/pages/faqs";
    public static String terms = "https://www.vendor.example/terms-and-conditions";
    public static String privacy = "https://www.vendor.example/privacy-policy";
    public static String checkCard = "http://events-host.example/api/v2/checked-card";
}
