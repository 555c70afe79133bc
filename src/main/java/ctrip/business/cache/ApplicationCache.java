package ctrip.business.cache;

/** Stand-in for the sign-in service's state (not rebuilt here): the user is never signed in. */
public class ApplicationCache {

    /**
     * A single eager instance shared by every caller.
     */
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
