package cz.dorvezo.libsoftphone.internal;

import cz.dorvezo.ali.Log;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one RuntimeService per registered class and drives them through created, started and
 * application-started callbacks.
 */
public class ServiceManager {

    /**
     * Interface that all services must implement.
     */
    public interface Service {

        /**
         * Indicates when the service instance was created
         * This happens in {@link ServiceManager#concludeRegistrationAndStart}, before any service is started
         * Only acts on the service instance, must not use {@link ServiceManager#get}
         */
        void onServiceCreated();

        /**
         * Indicates when the service is started, i.e. after all services were created
         */
        default void onServiceStarted() {
        }

        /**
         * Optionally, the service can act when the whole application was started.
         * This occurs after all services have been started, via {@link ServiceManager#onApplicationStarted}
         */
        default void onApplicationStarted() {
        }

        /**
         * Indicates when the service stops, eg. as part of {@link ServiceManager#release}
         */
        default void onServiceStopped() {
        }

    }

    /**
     * Abstract runtime service, registered in {@link ServiceManager}, which gives it access to other services
     */
    public static abstract class RuntimeService implements Service {

        /**
         * Set by register() before the service is stored, so getService() works from the first
         * lifecycle callback onward.
         */
        private ServiceManager mServiceManager;

        protected final <T extends Service> T getService(Class<T> clazz) throws RuntimeException {
            return mServiceManager.getInternal(clazz);
        }

    }

    public enum State {
        Initialized, // Service manager instantiated only
        Registered, // When all services are registered, but none started
        /**
         * isAtLeast() depends on this declaration order.
         */
        Started; // When registered and all services are started

        public boolean isAtLeast(State state) {
            return this.compareTo(state) >= 0;
        }
    }

    private static final Log LOG = new Log(ServiceManager.class);

    /**
     * ConcurrentHashMap iteration order is unspecified, so services must not depend on the order
     * of callbacks between them.
     */
    private final Map<Class<?>, RuntimeService> mInstances = new ConcurrentHashMap<>();
    private State mState = State.Initialized;

    public <T extends Service> T get(Class<T> clazz) throws RuntimeException {
        if(!mState.isAtLeast(State.Started)) {
            throw new RuntimeException("Cannot get service before services are started");
        }
        return getInternal(clazz);
    }

    /**
     * Accepts Registered as well as Started, so RuntimeService.getService() works during
     * onServiceStarted. The public get() does not.
     */
    private <T extends Service> T getInternal(Class<T> clazz) throws RuntimeException {
        if(!mState.isAtLeast(State.Registered)) {
            throw new RuntimeException("Cannot get service before registration is concluded");
        }
        Service service = mInstances.get(clazz);
        try {
            T result = clazz.cast(service);
            // An unregistered class gives a null service, and clazz.cast(null) returns null, which
            // leads to the exception below.
            if(result != null) {
                return result;
            }
        } catch (ClassCastException ignored) {
        }
        throw new RuntimeException("Failed to find service " + clazz.getName());
    }

    /**
     * The map key is clazz, so a lookup must use the same class object that was registered. The
     * isInstance check keeps the cast in getInternal valid.
     */
    public <T extends Service> void register(Class<T> clazz, RuntimeService service) throws RuntimeException {
        if(mState.isAtLeast(State.Registered)) {
            throw new RuntimeException("Cannot register service after registration has concluded");
        }
        if(mInstances.containsKey(clazz)) {
            throw new RuntimeException("Service already registered");
        }
        if(!clazz.isInstance(service)) {
            throw new RuntimeException("Service has invalid instance");
        }
        service.mServiceManager = this;
        mInstances.put(clazz, service);
        LOG.debug("Registered service %s", clazz.getSimpleName());
    }

    public <T extends Service> void unregister(Class<T> clazz) throws RuntimeException {
        if(mState.isAtLeast(State.Registered)) {
            throw new RuntimeException("Cannot unregister service after registration has concluded");
        }
        if(!mInstances.containsKey(clazz)) {
            throw new RuntimeException("Service not found");
        }
        mInstances.remove(clazz);
        LOG.debug("Unregistered service %s", clazz.getSimpleName());
    }

    public void concludeRegistrationAndStart() {
        if(mState.isAtLeast(State.Registered)) {
            throw new RuntimeException("Registration already concluded");
        }
        // Set before the callbacks so getInternal() already works inside them. Started is set only
        // after both loops finish, so get() throws throughout startup.
        mState = State.Registered;
        Instant startedAt = Instant.now();
        // Every service gets onServiceCreated before any service gets onServiceStarted.
        mInstances.values().forEach(Service::onServiceCreated);
        mInstances.values().forEach(Service::onServiceStarted);
        Instant endedAt = Instant.now();
        mState = State.Started;
        LOG.debug("Service initialization took %s ms", Duration.between(startedAt, endedAt).toMillis());
    }

    public void onApplicationStarted() {
        if(!mState.isAtLeast(State.Started)) {
            throw new RuntimeException("Services have not yet been started");
        }
        mInstances.values().forEach(Service::onApplicationStarted);
    }

    public State getState() {
        return mState;
    }

    /**
     * onServiceStopped runs only if registration was concluded. Resetting to Initialized allows
     * register() and concludeRegistrationAndStart() to run again.
     */
    public void release() {
        if(mState.isAtLeast(State.Registered)) {
            for(Service service: mInstances.values()) {
                service.onServiceStopped();
            }
        }
        mInstances.clear();
        mState = State.Initialized;
        LOG.debug("Released");
    }

}
