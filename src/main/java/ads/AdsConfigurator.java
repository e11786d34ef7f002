package ads;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.studio.ads.models.AdsId;
import com.studio.ads.models.AdsType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ad unit ids of each placement, built from the two remote lists: "ads_id_list", a comma list
 * such as "ADMOB-2, ADMOB-1, ADMOB-0" tried in that order, and "custom_ads_id_list", a JSON object
 * of AdsId (one id list per placement, field names as the AdsType values). A placement the custom
 * list names uses its own ids; every other placement uses the ads_id_list ids.
 */
public final class AdsConfigurator {
    public static final Registry registry = new Registry();

    /**
     * The application the ids are for, kept from init.
     */
    private Context context;
    private String adsIdList = "";
    private String customAdsIdList = "";
    /**
     * Null until one of the lists is set, so callers can tell a registry never configured.
     */
    private AdsId config;

    private AdsConfigurator() {
    }

    public static final class Registry {
        private AdsConfigurator instance;

        private Registry() {
        }

        public synchronized AdsConfigurator getInstance() {
            if (instance == null) {
                instance = new AdsConfigurator();
            }
            return instance;
        }
    }

    public AdsConfigurator init(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public AdsConfigurator setAdsIdList(String adsIdList) {
        this.adsIdList = adsIdList != null ? adsIdList : "";
        this.config = parse(this.adsIdList, this.customAdsIdList);
        return this;
    }

    public AdsConfigurator setCustomAdsIdList(String customAdsIdList) {
        this.customAdsIdList = customAdsIdList != null ? customAdsIdList : "";
        this.config = parse(this.adsIdList, this.customAdsIdList);
        return this;
    }

    public AdsId getConfig() {
        return config;
    }

    /**
     * Ids of one placement; an empty list when nothing is configured for it.
     */
    public List<String> getIds(AdsType type) {
        return idsOf(config, type);
    }

    public static AdsId parse(String adsIdList, String customAdsIdList) {
        AdsId adsId = null;
        if (!TextUtils.isEmpty(customAdsIdList) && customAdsIdList.trim().startsWith("{")) {
            try {
                adsId = new Gson().fromJson(customAdsIdList, AdsId.class);
            } catch (RuntimeException e) {
                adsId = null;
            }
        }
        if (adsId == null) {
            adsId = new AdsId();
        }
        List<String> defaultIds = split(adsIdList);
        for (AdsType type : AdsType.values()) {
            Field field = fieldOf(type);
            if (field == null) {
                continue;
            }
            try {
                List<?> ids = (List<?>) field.get(adsId);
                if (ids == null || ids.isEmpty()) {
                    field.set(adsId, new ArrayList<>(defaultIds));
                }
            } catch (IllegalAccessException ignored) {
                // AdsId fields are public
            }
        }
        return adsId;
    }

    @SuppressWarnings("unchecked")
    public static List<String> idsOf(AdsId config, AdsType type) {
        Field field = fieldOf(type);
        if (config == null || field == null) {
            return Collections.emptyList();
        }
        try {
            List<String> ids = (List<String>) field.get(config);
            return ids != null ? ids : Collections.<String>emptyList();
        } catch (IllegalAccessException e) {
            return Collections.emptyList();
        }
    }

    private static Field fieldOf(AdsType type) {
        try {
            return AdsId.class.getField(type.getValue());
        } catch (NoSuchFieldException e) {
            // UNKNOWN names no placement
            return null;
        }
    }

    private static List<String> split(String list) {
        List<String> ids = new ArrayList<>();
        if (list != null) {
            for (String id : list.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }
}
