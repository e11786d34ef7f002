/*
 * Entity mapped to PRIVATE_NOTIFICATION, holding a package name, title, text, timestamp and count.
 * PrivateNotificationDao fills it through the six-argument constructor or the setters. The icon is
 * kept only in memory and is loaded from the package name the first time it is asked for.
 */
package com.studio.vault.data.models;

import android.graphics.drawable.Drawable;

import com.blankj.utilcode.util.AppUtils;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * A notification hidden from a locked app. The repository keeps one row per package and counts
 * the notifications it stood for in count.
 */
@Entity
public class PrivateNotification {
    /**
     * Null until the row is inserted, when the DAO writes the row id back here.
     */
    @Id(autoincrement = true)
    private Long id;
    private String packageName;
    private String title;
    private String text;
    private long timeStamp;
    /**
     * A primitive, so an entity built with the empty constructor stores 0.
     */
    private int count;

    /**
     * The app icon, looked up on first use and not stored.
     */
    @Transient
    private Drawable icon;

    public PrivateNotification(Long id, String packageName, String title, String text,
                               long timeStamp, int count) {
        this.id = id;
        this.packageName = packageName;
        this.title = title;
        this.text = text;
        this.timeStamp = timeStamp;
        this.count = count;
    }

    public PrivateNotification() {
    }

    public Drawable getIcon() {
        // Looked up once and then cached. If the lookup returns null, the next call tries again. A
        // null package name skips the lookup and returns null.
        if (icon == null && packageName != null) {
            icon = AppUtils.getAppIcon(packageName);
        }
        return icon;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Changing the package name leaves any cached icon in place, so getIcon goes on returning the
     * icon loaded for the earlier package.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
