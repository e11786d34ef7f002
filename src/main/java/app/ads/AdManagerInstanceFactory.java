package app.ads;

import ae.m_2;

final class AdManagerInstanceFactory extends m_2<AdManager> implements zd.a_2<AdManager> {
    public static final AdManagerInstanceFactory INSTANCE = new AdManagerInstanceFactory();

    AdManagerInstanceFactory() {
        super(0);
    }

    /**
     * Returns a new AdManager on each call; AdManager's instanceHolder is built with this factory.
     */
    @Override
    public final AdManager c() {
        return new AdManager();
    }
}
