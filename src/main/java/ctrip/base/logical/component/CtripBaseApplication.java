package ctrip.base.logical.component;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import java.io.File;

import ctrip.android.hotel.map.HotelMapBusObject;
import java.net.URISyntaxException;
import java.util.Arrays;

/**
 * The application: adds the bundle's resource package (0x36 ids) at start.
 */
public class CtripBaseApplication extends Application {

    private static CtripBaseApplication instance;

    public static CtripBaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code run by the later steps (the geocoder, toasts) finds the instance.
        instance = this;
        installBundleResources();
        new HotelMapBusObject("hotel_map");
    }

    /**
     * Adds bundle-res.apk (from the classpath) as a shared-library asset path: in the
     * ApplicationInfo, for every Resources made later, and in the Resources that already exist
     * (hidden ResourcesManager API, by reflection).
     */
    private void installBundleResources() {
        try {
            String path = new File(CtripBaseApplication.class.getClassLoader().getResource("bundle-res.apk").toURI()).getPath();
            ApplicationInfo info = getApplicationInfo();
            String[] libs = info.sharedLibraryFiles == null ? new String[0] : info.sharedLibraryFiles;
            // Already listed, so nothing is added twice.
            if (Arrays.asList(libs).contains(path)) {
                return;
            }
            // A copied array; the old one is left unchanged.
            libs = Arrays.copyOf(libs, libs.length + 1);
            libs[libs.length - 1] = path;
            info.sharedLibraryFiles = libs;
            // Any reflective failure stops the start with IllegalStateException instead of running
            // without the bundle's resource ids.
            Class<?> managerClass = Class.forName("android.app.ResourcesManager");
            Object manager = managerClass.getMethod("getInstance").invoke(null);
            String resDir = (String) ApplicationInfo.class.getMethod("getBaseResourcePath").invoke(info);
            managerClass.getMethod("appendLibAssetsForMainAssetPath", String.class, String[].class)
                    .invoke(manager, resDir, new String[]{path});
        } catch (ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException("cannot add the bundle's resources", e);
        }
    }
}
