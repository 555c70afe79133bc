package ctrip.business.cache;

/** Process-wide state of the app; here only the sign-in status. */
public class ApplicationCache {

    private static final ApplicationCache INSTANCE = new ApplicationCache();

    public static ApplicationCache getInstance() {
        return INSTANCE;
    }

    /** Nothing signs in within this module, so the user is never a logged-in member. */
    public LoginStatusEnum getLoginStatus() {
        return LoginStatusEnum.NotLogin;
    }

    public enum LoginStatusEnum {
        NotLogin,
        MemberLogin
    }
}
