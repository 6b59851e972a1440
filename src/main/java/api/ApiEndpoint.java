/*
 * Lists the server addresses and request paths the client builds its requests from. The first
 * three constants hold complete base addresses: one for the main server, and two for chat, one
 * over a websocket and one over HTTP. Every other constant is a path meant to follow a base. Paths
 * with %d carry java.util.Formatter placeholders, so String.format(UserProfile.path, 42) gives
 * "/api/v1.0/users/42".
 */
package api;

public enum ApiEndpoint {
    BaseURL("https://www.server.example:11512"),
    ChattingWSURL("wss://www.server.example:17070/ws/websocket"),
    ChattingApiURL("https://www.server.example:17070"),
    NoticeList("/api/v1.0/board/notice"),
    NoticeDetail("/api/v1.0/board/notice/%d"),
    Version("/api/v1.0/app/version"),
    ReadPush("/api/v1.0/read/push"),
    Payment("/api/v1.0/user/payment"),
    PayProduct("/api/v1.0/user/product"),
    Token("/api/v1.0/user/token"),
    PushInfo("/api/v1.0/users/%d/pushinfo"),
    Badge("/api/v1.0/badge"),
    DraviTia("/api/v1.0/dating_pool"),
    MatchList("/api/v1.0/dating_pool/match"),
    ReportMatchUser("/api/v1.0/dating_pool/match/report"),
    DeleteMatch("/api/v1.0/dating_pool/match/%d"),
    DraviTiaNice("/api/v1.0/dating_pool/nice"),
    DeleteNice("/api/v1.0/dating_pool/nice/%d"),
    DraviTiaPass("/api/v1.0/dating_pool/pass"),
    ReportUser("/api/v1.0/dating_pool/report"),
    Question("/api/v1.0/questions"),
    QuestionResult("/api/v1.0/result"),
    Recommendation("/api/v1.0/sera/event"),
    PersonalTag("/api/v1.0/sera/tag"),
    Language("/api/v1.0/language"),
    Notification("/api/v1.0/users/%d/settings/notification"),
    Visibility("/api/v1.0/users/%d/settings/visibility"),
    SocialLogin("/api/social"),
    Login("/api/v1.0/user/login"),
    FindPw("/api/v1.0/user/login/findpw"),
    Logout("/api/v1.0/user/logout"),
    SignUp("/api/v1.0/user/signup"),
    Withdrawal("/api/v1.0/user/%d/secession"),
    UserProfile("/api/v1.0/users/%d"),
    AddUserInfo("/api/v1.0/users/%d/addinfo"),
    UserProfileImage("/api/v1.0/users/%d/img"),
    PoolSearchConfigure("/api/v1.0/users/%d/search_preference"),
    /**
     * Takes two integer arguments, filled in the order they appear.
     */
    ChattingRoom("/chat/room/%d/%d"),
    ChattingList("/chat/room/%d"),
    ChattingSendPhoto("/chat/sendMessage/file");
    
    /**
     * Either a full base address or a relative path with optional %d slots; it is public and is
     * also returned by getPath.
     */
    public final String path;

    ApiEndpoint(String path) {
        this.path = path;
    }

    public final String getPath() {
        return this.path;
    }
}
