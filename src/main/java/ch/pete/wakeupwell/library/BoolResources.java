/*
 * Holds int ids of boolean resources as static final constants, which javac copies into every
 * class that reads them, so a changed value reaches those classes only after they are recompiled.
 */
package ch.pete.wakeupwell.library;

/**
 * Ids of the boolean resources.
 */
public final class BoolResources {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_allow_stacked_button_bar = 2131034113;
    public static final int abc_config_actionMenuItemAllCaps = 2131034114;
    public static final int config_materialPreferenceIconSpaceReserved = 2131034115;
    /**
     * Each default_boolean_ name here shares its suffix with a key_boolean_ id in StringResources.
     */
    public static final int default_boolean_alarm_reminder = 2131034116;
    public static final int default_boolean_change_window_held = 2131034117;
    public static final int default_boolean_no_wake_up_call_when_charging = 2131034118;
    public static final int default_boolean_premium = 2131034119;
    public static final int default_boolean_stop_alarm_when_not_snoozed = 2131034120;
    public static final int enable_system_alarm_service_default = 2131034121;
    public static final int enable_system_job_service_default = 2131034122;
    /**
     * Values rise by one up to the entry above and then jump by two, so these ids are not a dense
     * run.
     */
    public static final int workmanager_test_configuration = 2131034124;
}
