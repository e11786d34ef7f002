/*
 * Hand-built dependency component that turns one PerformanceModule into a PerformanceManager. The
 * builder takes the module, and the private constructor runs initialize once, which asks seven
 * static module factories for providers. The factories feed one PerfInitializerFactory call, and
 * getPerformanceManager reads from the resulting provider. The fields are filled only inside
 * initialize, so the constructor must run it before any getter is used.
 */
package app.perf.di;

import app.perf.module.ConfigResolverModule;
import app.perf.module.FirebaseAppModule;
import app.perf.module.InstallationsModule;
import app.perf.module.PerformanceModule;
import app.perf.module.RemoteConfigModule;
import app.perf.module.SessionManagerModule;
import app.perf.module.SessionModule;
import app.perf.module.TransportModule;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.config.a_2;
import com.google.firebase.perf.session.SessionManager;
import com.google.firebase.remoteconfig.c_2;

import performance.init.PerfInitializerFactory;
import performance.init.PerformanceManager;

import appcore.FirebaseApp;

import transport.Transport;

import deferred.Deferred;

import installations.FirebaseInstallationsApi;

import dicore.Memoizer;
import dicore.Preconditions;

import inject.Provider;

public final class PerformanceComponentImpl implements PerformanceComponent {
    private Provider<FirebaseApp> firebaseAppProvider;

    private Provider<Deferred<c_2>> remoteConfigProvider;

    /**
     * Holds the installations API provider from InstallationsModule, whatever the field name says.
     */
    private Provider<FirebaseInstallationsApi> settingsProvider;

    /**
     * Holds the deferred Transport provider from TransportModule.
     */
    private Provider<Deferred<Transport>> remoteConfigListenerProvider;

    private Provider<RemoteConfigManager> remoteConfigManagerProvider;

    private Provider<a_2> configResolverProvider;

    private Provider<SessionManager> sessionManagerProvider;

    private Provider<PerformanceManager> performanceManagerProvider;

    /**
     * Construction goes only through this builder, because the component constructor is private.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Every provider is taken from the same module instance. The assignments run in this order
     * because the last statement reads all seven fields.
     */
    private void initialize(final PerformanceModule performanceModule) {

        this.firebaseAppProvider = FirebaseAppModule.provideFirebaseApp(performanceModule);

        this.remoteConfigProvider = RemoteConfigModule.provideRemoteConfig(performanceModule);

        this.settingsProvider = InstallationsModule.provideInstallations(performanceModule);

        this.remoteConfigListenerProvider = TransportModule.provideTransport(performanceModule);

        // SessionManagerModule is asked for the RemoteConfigManager provider, not for the session
        // manager.
        this.remoteConfigManagerProvider = SessionManagerModule.provideRemoteConfigManager(performanceModule);

        this.configResolverProvider = ConfigResolverModule.provideConfigResolver(performanceModule);

        this.sessionManagerProvider = SessionModule.provideSessionManager(performanceModule);

        // Of all the providers, only this one is wrapped by Memoizer.provider; the other seven
        // come straight from their module factories.
        this.performanceManagerProvider = Memoizer.provider(PerfInitializerFactory.create(firebaseAppProvider, remoteConfigProvider, settingsProvider, remoteConfigListenerProvider, remoteConfigManagerProvider, configResolverProvider, sessionManagerProvider));
    }

    @Override
    public PerformanceManager getPerformanceManager() {
        // Each call delegates to the wrapped provider built in initialize.
        return performanceManagerProvider.get();
    }

    private PerformanceComponentImpl(PerformanceModule performanceModule) {
        initialize(performanceModule);
    }

    public static final class Builder {
        /**
         * Stays null until module(...) is called.
         */
        private PerformanceModule module;

        private Builder() {
        }

        public PerformanceComponent build() {
            // The module is checked together with its class before the component is constructed,
            // so module(...) has to be called before build().
            Preconditions.checkBuilderRequirement(module, PerformanceModule.class);
            return new PerformanceComponentImpl(module);
        }

        public Builder module(PerformanceModule performanceModule) {
            // The argument goes through checkNotNull before it is stored, and the builder is
            // returned so the calls can be chained.
            this.module = Preconditions.checkNotNull(performanceModule);
            return this;
        }
    }
}
