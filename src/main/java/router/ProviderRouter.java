/*
 * Keyed by interface class, so a second register for the same class replaces the first. type.cast
 * turns the stored object back into that interface, and an unregistered class yields null.
 */
package router;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 模块服务的注册表：各模块按接口注册实现，调用方按接口取用，未注册时为 null
 */
public class ProviderRouter {

    private static final ProviderRouter instance = new ProviderRouter();
    private final ConcurrentHashMap<Class<?>, Object> providers = new ConcurrentHashMap<>();

    public static ProviderRouter getInstance() {
        return instance;
    }

    public <T> void register(Class<T> type, T provider) {
        providers.put(type, provider);
    }

    public <T> T getProvider(Class<T> type) {
        return type.cast(providers.get(type));
    }
}
