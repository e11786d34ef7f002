/*
 * Persisted model of one app row, stored by greenDAO in APP_ENTITY through AppEntityDao. The DAO
 * builds it with the seven-argument constructor or fills it with the setters. The id is a boxed
 * Long, so a new entity has none until it is inserted; the DAO then writes the new row id back.
 */
package com.studio.vault.data.models;

import android.graphics.drawable.Drawable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

import java.io.Serializable;

/**
 * An installed app as the app list shows it. appType 2 marks a system app; priority above 0 puts
 * it in the sensitive group. A row that carries a groupAppInfo is a group header, not an app.
 * The icon and the group are not stored, nor serialized.
 */
@Entity
public class AppEntity implements Serializable {
    /**
     * Null means the entity is not yet stored. Autoincrement lets the database choose the key.
     */
    @Id(autoincrement = true)
    private Long id;
    private String name;
    private String packageName;
    private int appType;
    private boolean needLock;
    private int priority;
    private String description;

    @Transient
    private transient Drawable icon;
    @Transient
    private transient GroupAppInfo groupAppInfo;

    /**
     * The argument order follows the column order the DAO reads, id first and description last.
     */
    public AppEntity(Long id, String name, String packageName, int appType, boolean needLock,
                     int priority, String description) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.appType = appType;
        this.needLock = needLock;
        this.priority = priority;
        this.description = description;
    }

    public AppEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public boolean isNeedLock() {
        return needLock;
    }

    public void setNeedLock(boolean needLock) {
        this.needLock = needLock;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public GroupAppInfo getGroupAppInfo() {
        return groupAppInfo;
    }

    public void setGroupAppInfo(GroupAppInfo groupAppInfo) {
        this.groupAppInfo = groupAppInfo;
    }
}
