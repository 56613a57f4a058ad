package com.lormeren.onlineservicespushsdk.model;

/**
 * The push types that post a notification, by the value of "type" in the invite data.
 */
public enum NotificationType {
    CHALLENGE("challenge"),
    INSTALL_BROADCAST("install_broadcast");

    private final String value;

    NotificationType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * @return The type with that value, or null if none has it.
     */
    public static NotificationType getType(String value) {
        for (NotificationType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
