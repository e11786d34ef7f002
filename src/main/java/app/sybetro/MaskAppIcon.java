/*
 * Value type for one launcher icon choice: a display name, a drawable resource id, and the
 * activity-alias class name that the choice enables.
 */
package app.sybetro;

import kotlin.jvm.internal.Intrinsics;

public final class MaskAppIcon {
    private final String name;
    private final int iconResource;
    private final String activityAlias;

    /**
     * Only the two String arguments are null-checked, because the icon resource is a primitive
     * int.
     */
    public MaskAppIcon(String name, int iconResource, String activityAlias) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(activityAlias, "activityAlias");
        this.name = name;
        this.iconResource = iconResource;
        this.activityAlias = activityAlias;
    }

    public final String getName() {
        return this.name;
    }

    public final int getIconResource() {
        return this.iconResource;
    }

    public final String getActivityAlias() {
        return this.activityAlias;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity here depends on the alias alone. For example, two instances with different
        // names but the same "com.studio.vault.ClockAlias" compare equal.
        return this == obj || ((obj instanceof MaskAppIcon) && Intrinsics.areEqual(this.activityAlias, ((MaskAppIcon) obj).activityAlias));
    }

    @Override
    public int hashCode() {
        return (this.name.hashCode() * 31 + this.iconResource) * 31 + this.activityAlias.hashCode();
    }

    @Override
    public String toString() {
        return "MaskAppIcon(name=" + this.name + ", iconResource=" + this.iconResource + ", activityAlias=" + this.activityAlias + ")";
    }
}
