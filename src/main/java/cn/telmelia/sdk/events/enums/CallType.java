/*
 * Declares a call type with the single constant EVENT and no extra state.
 */
package cn.telmelia.sdk.events.enums;

public enum CallType {
    EVENT;

    CallType() {
    }
}
