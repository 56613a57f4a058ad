/*
 * Holds a trigger name plus a priority and an ICondition rule set; the string constants are the
 * trigger names this class defines. The name is set once in the constructor and has no setter,
 * while priority and rules can be changed only through deprecated accessors.
 */
package com.lormeren.appengine.triggers;

import com.lormeren.appengine.conditions.ICondition;

public class Trigger {

    /**
	 * List of triggers
	 */
    public static final String APP_STARTUP_COMPLETE = "AppStartupComplete";
    public static final String LEADER_BOARD_SHOWN = "LeaderBoardShown";
    public static final String PAUSE_SCREEN_SHOWN = "PauseScreenShown";

    public static final String MATCH_FINISHED = "MatchFinished";
    public static final String LEVEL_FINISHED = "LevelFinished";
    public static final String MAIN_MENU_SHOWN = "MainMenuShown";
    public static final String SETTINGS_SCREEN_SHOWN = "SettingsScreenShown";
    public static final String GAME_OVER = "GameOver";
    public static final String MATCH_STARTED = "MatchStarted";
    public static final String LEVEL_STARTED = "LevelStarted";
    public static final String LEVEL_SELECTED = "LevelSelected";
    public static final String LEVEL_SELECTION_SCREEN_SHOWN = "LevelSelectionScreenShown";
    public static final String HOME_SCREEN_SHOWN = "HomeScreenShown";
    public static final String VALIDATE_PURCHASE = "ValidatePurchase";

    /**
     * Assigned only by the constructor, so a Trigger's name never changes after it is created.
     */
    private String name;
    /**
     * Stays 0 until setPriority is called.
     */
    private int priority;
    /**
     * Stays null until setRules is called, so getRules returns null before that.
     */
    private ICondition rules;

    /**
     * Takes the name as given with no check, so null or a name outside the constants above is kept
     * unchanged.
     */
    public Trigger(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Deprecated
    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Deprecated
    public int getPriority() {
        return this.priority;
    }

    @Deprecated
    public void setRules(ICondition rules) {
        this.rules = rules;
    }

    @Deprecated
    public ICondition getRules() {
        return this.rules;
    }
}
