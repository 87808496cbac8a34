/*
 * Lists the rewards menu buttons, each tying an analytics description and a config label key to
 * its button and label view ids.
 */
package com.obrito.plugin;

public enum RewardsMenuItem {
    PAST_REWARDS("view past rewards",
            "pastRewardsButtonLabel",  R.id.pastRewardsButton, R.id.tvPastRewardsLabel),
    PROGRAM_DETAILS("view rewards program details",
            "rewardsProgramDetailButtonLabel", R.id.rewardProgramDetailsButton, R.id.tvProgramDetailsLabel),;

    public int buttonId;
    public int labelId;
    public String configKey;
    public String description;

    RewardsMenuItem(String description, String configKey, int buttonId, int labelId) {
        this.description = description;
        this.configKey = configKey;
        this.buttonId = buttonId;
        this.labelId = labelId;
    }

    public int getButtonId() {
        return buttonId;
    }

    public String getConfigKey() {
        return configKey;
    }

    public String getDescription() { return description; }

    /**
     * Returns a new array on every call, holding both constants in declaration order, which is the
     * same contents as values().
     */
    public static RewardsMenuItem[] allItems() {
        return new RewardsMenuItem[]{PAST_REWARDS, PROGRAM_DETAILS};
    }
}
