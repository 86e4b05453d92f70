// Stand-in for the stages mod's AddonLockCategory: a kind of entry stages list, how it is stored and what it matches.
package net.zenmenex.historystages.api.lock;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import net.zenmenex.historystages.data.StageEntry;

public final class AddonLockCategory<E> {
    private final String id;
    private final String tabLangKey;
    private final String tooltipLangKey;
    private final CategoryStorage<E> storage;
    private final Map<Class<?>, BiPredicate<E, Object>> matchers;

    private AddonLockCategory(Builder<E> builder) {
        this.id = builder.id;
        this.tabLangKey = builder.tabLangKey;
        this.tooltipLangKey = builder.tooltipLangKey;
        this.storage = builder.storage;
        this.matchers = Map.copyOf(builder.matchers);
    }

    public static Builder<Object> builder(String id) {
        return new Builder<>(id);
    }

    public String id() {
        return id;
    }

    public String tabLangKey() {
        return tabLangKey;
    }

    public String tooltipLangKey() {
        return tooltipLangKey;
    }

    public List<E> read(StageEntry stage) {
        return storage.read(stage.addons(id));
    }

    public void write(StageEntry stage, List<E> entries) {
        stage.setAddons(id, storage.write(entries));
    }

    /** Whether the entry hits the target; false for a target type without a matcher. */
    public boolean matches(E entry, Object target) {
        for (var matcher : matchers.entrySet()) {
            if (matcher.getKey().isInstance(target)) {
                return matcher.getValue().test(entry, target);
            }
        }
        return false;
    }

    public static final class Builder<E> {
        private final String id;
        private String tabLangKey = "";
        private String tooltipLangKey = "";
        private CategoryStorage<E> storage;
        private final Map<Class<?>, BiPredicate<E, Object>> matchers = new LinkedHashMap<>();

        private Builder(String id) {
            this.id = id;
        }

        public Builder<E> tabLangKey(String key) {
            tabLangKey = key;
            return this;
        }

        public Builder<E> tooltipLangKey(String key) {
            tooltipLangKey = key;
            return this;
        }

        /** Fixes the entry type; set it before any matcher. */
        @SuppressWarnings("unchecked")
        public <T> Builder<T> storage(CategoryStorage<T> storage) {
            Builder<T> typed = (Builder<T>) this;
            typed.storage = storage;
            return typed;
        }

        public <X> Builder<E> matcher(Class<X> targetType, BiPredicate<E, X> matcher) {
            matchers.put(targetType, (entry, target) -> matcher.test(entry, targetType.cast(target)));
            return this;
        }

        public AddonLockCategory<E> build() {
            return new AddonLockCategory<>(this);
        }
    }
}
