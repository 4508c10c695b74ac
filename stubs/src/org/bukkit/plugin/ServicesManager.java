// Stand-in for Bukkit's ServicesManager: keeps one provider a service.
package org.bukkit.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServicesManager {
    private final Map<Class<?>, RegisteredServiceProvider<?>> registrations = new ConcurrentHashMap<>();

    public <T> void register(Class<T> service, T provider) {
        registrations.put(service, new RegisteredServiceProvider<>(provider));
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) registrations.get(service);
    }
}
