package ctrip.android.activity.helper;

/**
 * Activity codes: the code of an activity is its class name.
 */
public class ActivityInfoConfig {

    private static final ActivityInfoConfig INSTANCE = new ActivityInfoConfig();

    public static ActivityInfoConfig getInstance() {
        return INSTANCE;
    }

    public String getActivityCode(Class<?> activityClass) {
        return activityClass.getName();
    }

    /**
     * This is the inverse of getActivityCode. It throws for a name that is not a loadable class.
     */
    public Class<?> getActivityClass(String activityCode) throws ClassNotFoundException {
        return Class.forName(activityCode);
    }
}
