/*
 * Placeholder tokens; EventFormatter.buildParams pairs most of these keys with text taken from an
 * event, and NODEZONE's key differs from its name.
 */
package app.events

enum class EventField(val key: String) {
    DEVICE("{{DEVICE}}"),
    GROUP("{{GROUP}}"),
    USER("{{USER}}"),
    INDEX("{{INDEX}}"),
    ZONE("{{ZONE}}"),
    INFO("{{INFO}}"),
    TARGET("{{TARGET}}"),
    ALARM_STATION("{{ALARM_STATION}}"),
    NODE("{{NODE}}"),
    HOW("{{HOW}}"),
    SRC("{{SRC}}"),
    NODEZONE("{{NODE_OR_ZONE}}"),
    CONSTANT("{{CONSTANT}}"),
    INITIATOR("{{INITIATOR}}"),
    EXTRA("{{EXTRA}}")
}
