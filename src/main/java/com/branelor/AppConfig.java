/*
 * Parses assets/app.xml into three stores: the root element's attributes, the merged attributes of
 * all settings elements, and one PageInfo per page element in document order. App.onCreate calls
 * init, and other code reaches the result through getInstance, which returns null until init has
 * run. The page list decides MainActivity's first page and its menu. openUrl, openPage and
 * showNotification all start MainActivity with the extras it reads. The getters read either the
 * root attributes or the settings map, and a missing key gives null except where setting supplies
 * a default.
 */
package com.branelor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The app's configuration, read from assets/app.xml: the root's attributes, the settings and the
 * pages.
 */
public class AppConfig {

    public static final String PAGE_URL_PREFIX = "page://";
    private static final String NOTIFICATION_CHANNEL = "app";

    private static AppConfig instance;

    private final Context context;
    private final Map<String, String> app = new HashMap<>();
    private final Map<String, String> settings = new HashMap<>();
    private final List<PageInfo> pages = new ArrayList<>();

    private AppConfig(Context context) {
        // Keeps the application context, so the shared instance does not hold on to whichever
        // activity or service called init.
        this.context = context.getApplicationContext();
        // When app.xml is missing, openFile returns null and parse rejects a null stream, so that
        // case also ends in the IllegalStateException below.
        try (InputStream stream = openFile("app.xml")) {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
            Element root = document.getDocumentElement();
            app.putAll(attributes(root));
            // getElementsByTagName matches elements at any depth below the root, not only its
            // direct children.
            NodeList settingsList = root.getElementsByTagName("settings");
            for (int i = 0; i < settingsList.getLength(); i++) {
                // putAll overwrites, so when two settings elements define the same attribute, the
                // later one in the document wins.
                settings.putAll(attributes((Element) settingsList.item(i)));
            }
            NodeList pageList = root.getElementsByTagName("page");
            for (int i = 0; i < pageList.getLength(); i++) {
                // The order of this list is document order, which MainActivity uses both for the
                // fallback first page and for menu item ids.
                pages.add(new PageInfo(new HashMap<String, Object>(attributes((Element) pageList.item(i)))));
            }
        } catch (Exception e) {
            throw new IllegalStateException("app.xml cannot be read", e);
        }
    }

    private static Map<String, String> attributes(Element element) {
        Map<String, String> values = new HashMap<>();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            values.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        return values;
    }

    public static AppConfig init(Context context) {
        // Each call parses app.xml again and replaces the shared instance.
        instance = new AppConfig(context);
        return instance;
    }

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Opens a file of the app's assets; null when there is none.
     */
    public InputStream openResource(String name) {
        try {
            return context.getAssets().open(name);
        } catch (IOException e) {
            return null;
        }
    }

    public InputStream openFile(String name) {
        return openResource(name);
    }

    public List<PageInfo> getPages() {
        return pages;
    }

    /**
     * The page with this id, or null.
     */
    public PageInfo getPage(String pageId) {
        // Linear scan in document order, so when ids repeat the first matching page wins.
        for (PageInfo page : pages) {
            if (page.getId().equals(pageId)) {
                return page;
            }
        }
        return null;
    }

    public String getPageUrl(String pageId) {
        return PAGE_URL_PREFIX + pageId;
    }

    /**
     * A page URL opens that page in the app, any other URL the app that views it.
     */
    public void openUrl(String url, Fragment fragment) {
        if (url.startsWith(PAGE_URL_PREFIX)) {
            openPage(url.substring(PAGE_URL_PREFIX.length()), fragment);
        } else {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public void openPage(String pageId, Fragment fragment) {
        // Starts a new MainActivity each time; that activity looks the id up and falls back to the
        // first page when the id is unknown.
        fragment.startActivity(new Intent(context, MainActivity.class).putExtra(MainActivity.PAGE_ID, pageId));
    }

    /**
     * Shows a notification whose tap opens the app on the given fragment.
     */
    public void showNotification(String title, int id, FragmentInfo fragmentInfo) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating a channel whose id already exists is allowed,
        // so this can run on every call.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra(MainActivity.FRAGMENT_CLASS, fragmentInfo.getClassName())
                .putExtra(MainActivity.FRAGMENT_ARGUMENTS, fragmentInfo.getArguments());
        // The notification id doubles as the request code, so each id gets its own PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes the extras when an id is reused.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Notifying again with an id that is already shown replaces that notification, and auto
        // cancel removes it once it is tapped.
        manager.notify(id, new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }

    public String getPublisherId() {
        return app.get("publisherId");
    }

    public String getAppId() {
        return app.get("appId");
    }

    public String getAppVersion() {
        return app.get("appVersion");
    }

    public String getUsername() {
        return app.get("username");
    }

    public String getServerHost() {
        return settings.get("serverHost");
    }

    public String getDropboxApiUrl() {
        return setting("dropboxApiUrl", "https://api.dropboxapi.com");
    }

    public String getDropboxContentUrl() {
        return setting("dropboxContentUrl", "https://content.dropboxapi.com");
    }

    private String setting(String name, String defaultValue) {
        String value = settings.get(name);
        // Falls back to defaultValue only when app.xml has no settings attribute with this name.
        return value != null ? value : defaultValue;
    }

    public boolean isGeofencingEnabled() {
        // parseBoolean returns true only for "true" in any letter case, so a missing or misspelled
        // value gives false.
        return Boolean.parseBoolean(settings.get("geofencingEnabled"));
    }

    public String getFacebookNativeBannerId() {
        return settings.get("facebookNativeBannerId");
    }

    public String getFacebookNativeAdsId() {
        return settings.get("facebookNativeAdsId");
    }

    public String getDataDirectory() {
        return context.getFilesDir().getAbsolutePath();
    }

    public String getStorageDir() {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }
}
