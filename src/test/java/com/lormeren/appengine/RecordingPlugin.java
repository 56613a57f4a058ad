/*
 * Entries take the form identifier plus .setup, .act with the trigger name, .background or
 * .active, so one list passed to several instances records the order of calls across all of them.
 * setupWith and lastData keep the objects last handed in, for identity checks. The initialization
 * priority and the single default trigger come from the constructor, and
 * isInitializedBeforeRemoteConfig is always false.
 */
package com.lormeren.appengine;

import android.app.Activity;

import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.PluginExecutionResult;
import com.lormeren.appengine.plugins.Version;
import com.lormeren.appengine.triggers.Trigger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A plug-in for the engine's tests: it writes down what the engine asks of it into a shared log. */
public class RecordingPlugin implements IPlugin {

    private final String identifier;
    private final int priority;
    private final String defaultTrigger;
    private final List<String> log;
    /**
     * Public and written only by setup; tests poll it for non-null to learn that setup has run.
     */
    public AppConfiguration setupWith;
    public Map<String, Object> lastData;

    public RecordingPlugin(String identifier, int priority, String defaultTrigger, List<String> log) {
        this.identifier = identifier;
        this.priority = priority;
        this.defaultTrigger = defaultTrigger;
        this.log = log;
    }

    @Override public String getIdentifier() { return identifier; }
    @Override public String getName() { return identifier; }
    @Override public Version getVersion() { return new Version("1.0.0"); }
    @Override public String getBuildNumber() { return "1"; }
    @Override public boolean isInitializedBeforeRemoteConfig() { return false; }
    @Override public int getInitializationPriority() { return priority; }

    @Override
    public ArrayList<Trigger> getDefaultTriggers() {
        ArrayList<Trigger> triggers = new ArrayList<>();
        // Exactly one default trigger per instance, named by the constructor argument.
        triggers.add(new Trigger(defaultTrigger));
        return triggers;
    }

    @Override
    public void setup(AppConfiguration appConfiguration) {
        setupWith = appConfiguration;
        log.add(identifier + ".setup");
    }

    @Override
    public PluginExecutionResult act(Trigger trigger, Map<String, Object> data) {
        // Stores the map as given rather than a copy, so a test can compare it with assertSame.
        lastData = data;
        log.add(identifier + ".act " + trigger.getName());
        // Every trigger is reported as ExecutionFinished, whatever its name or data.
        return PluginExecutionResult.ExecutionFinished;
    }

    @Override
    public void applicationDidEnterBackground(Activity activity) {
        log.add(identifier + ".background");
    }

    @Override
    public void applicationDidBecomeActive(Activity activity) {
        log.add(identifier + ".active");
    }
}
