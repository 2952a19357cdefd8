package io.repro.android.message.event;

/** Represents Repro Event Type. */
public enum EventType {
    /**
     * Declaration order is the ordinal; reordering changes any value stored by ordinal.
     */
    EventTypeUnknown,

    /** Set when client is tracking a standard Event. */
    EventTypeStandard,

    /** Set when client is tracking a custom Event. */
    EventTypeCustom,

    /** Set internally when app has been launched for the first time. */
    EventTypeInternalFirstLaunch,

    /** Set internally when app is tracked to go to foreground. */
    EventTypeInternalAppCameToForeground,

    /** Set internally when setUserProfile is called. */
    EventTypeInternalSetUserProfile,

    /** Set internally when Remote Config has been tracked to activate. */
    EventTypeInternalRemoteConfigActivated,

    /** Set internally when app is tracked to go to foreground. */
    EventTypeInternalMoveToForeground,

    /** Set internally when app is tracked to go to background. */
    EventTypeInternalMoveToBackground,

    /** Set internally when In-App Message is shown. */
    EventTypeInternalShowInAppMessage,

    /** Set internally when the button in the In-App Message is clicked. */
    EventTypeInternalClickInAppMessageButton,

    /** Set internally when a push notification is opened. */
    EventTypeInternalOpenPushNotification
}
