// Stand-in for the stages mod's registries: what the mods registered at start-up.
package net.zenmenex.historystages;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.zenmenex.historystages.api.config.AddonConfigField;
import net.zenmenex.historystages.api.config.AddonConfigSection;
import net.zenmenex.historystages.api.diagnostics.RegisterReportSectionsEvent;
import net.zenmenex.historystages.api.diagnostics.RegisterStageChecksEvent;
import net.zenmenex.historystages.api.editor.CategoryEditor;
import net.zenmenex.historystages.api.editor.RegisterCustomFieldScreensEvent;
import net.zenmenex.historystages.api.lock.AddonLockCategory;
import net.zenmenex.historystages.api.settings.StageSettingsGroup;

public final class Registries {
    public static final List<AddonLockCategory<?>> LOCK_CATEGORIES = new CopyOnWriteArrayList<>();
    public static final List<AddonConfigSection> CONFIG_SECTIONS = new CopyOnWriteArrayList<>();
    public static final List<StageSettingsGroup> SETTINGS_GROUPS = new CopyOnWriteArrayList<>();
    public static final Map<String, RegisterStageChecksEvent.StageCheck> STAGE_CHECKS = new ConcurrentHashMap<>();
    public static final List<RegisterReportSectionsEvent.Section> REPORT_SECTIONS = new CopyOnWriteArrayList<>();
    /** Client: the stage editor's tabs by category id, and the screens that edit settings fields. */
    public static final Map<String, CategoryEditor> CATEGORY_EDITORS = new ConcurrentSkipListMap<>();
    public static final Map<AddonConfigField, RegisterCustomFieldScreensEvent.Factory> CUSTOM_FIELD_SCREENS =
            new ConcurrentHashMap<>();

    private Registries() {
    }
}
