/*
 * Provider-style factory for FirebasePerformance that holds one Provider per constructor
 * dependency. The instance and the create method hold providers, and get resolves each provider at
 * the moment of the call. newInstance builds directly from values that have already been resolved.
 */
package performance.init;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;
import com.google.firebase.remoteconfig.c_2;

import core.CoreApp;

import di.Provider;

import inject.ComponentProvider;

import installations.InstallationsService;

import transport.EventTransportFactory;

public final class PerfInitializerFactory implements Provider<FirebasePerformance> {

    /**
     * Each field holds a provider rather than a value, so nothing is resolved until get runs.
     */
    private final Provider<CoreApp> appProvider;
    private final Provider<ComponentProvider<c_2>> configProvider;
    private final Provider<InstallationsService> installationsProvider;
    /**
     * Despite its name, this field supplies the EventTransportFactory component provider.
     */
    private final Provider<ComponentProvider<EventTransportFactory>> remoteConfigProvider;
    private final Provider<RemoteConfigManager> remoteConfigManagerProvider;
    private final Provider<com.google.firebase.perf.config.a_2> perfConfigProvider;
    private final Provider<SessionManager> sessionManagerProvider;

    public PerfInitializerFactory(Provider<CoreApp> appProvider, Provider<ComponentProvider<c_2>> configProvider, Provider<InstallationsService> installationsProvider, Provider<ComponentProvider<EventTransportFactory>> remoteConfigProvider, Provider<RemoteConfigManager> remoteConfigManagerProvider, Provider<com.google.firebase.perf.config.a_2> perfConfigProvider, Provider<SessionManager> sessionManagerProvider) {
        this.appProvider = appProvider;
        this.configProvider = configProvider;
        this.installationsProvider = installationsProvider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.remoteConfigManagerProvider = remoteConfigManagerProvider;
        this.perfConfigProvider = perfConfigProvider;
        this.sessionManagerProvider = sessionManagerProvider;
    }

    /**
     * Static entry point equivalent to the constructor, with the same argument order.
     */
    public static PerfInitializerFactory create(Provider<CoreApp> appProvider, Provider<ComponentProvider<c_2>> configProvider, Provider<InstallationsService> installationsProvider, Provider<ComponentProvider<EventTransportFactory>> remoteConfigProvider, Provider<RemoteConfigManager> remoteConfigManagerProvider, Provider<com.google.firebase.perf.config.a_2> perfConfigProvider, Provider<SessionManager> sessionManagerProvider) {
        return new PerfInitializerFactory(appProvider, configProvider, installationsProvider, remoteConfigProvider, remoteConfigManagerProvider, perfConfigProvider, sessionManagerProvider);
    }

    /**
     * Argument order must match the FirebasePerformance constructor; the parameter names reuse the
     * field names, including the EventTransportFactory one named remoteConfigProvider.
     */
    public static FirebasePerformance newInstance(CoreApp app, ComponentProvider<c_2> configProvider, InstallationsService installationsProvider, ComponentProvider<EventTransportFactory> remoteConfigProvider, RemoteConfigManager remoteConfigManager, com.google.firebase.perf.config.a_2 perfConfig, SessionManager sessionManager) {

        return new FirebasePerformance(app, configProvider, installationsProvider, remoteConfigProvider, remoteConfigManager, perfConfig, sessionManager);
    }

    @Override
    public FirebasePerformance get() {
        // Resolves all seven providers in field order and builds a new FirebasePerformance on each
        // call; this class caches nothing.
        return newInstance(appProvider.get(), configProvider.get(), installationsProvider.get(), remoteConfigProvider.get(), remoteConfigManagerProvider.get(), perfConfigProvider.get(), sessionManagerProvider.get());
    }

}
