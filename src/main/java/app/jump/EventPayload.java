package app.jump;

/**
 * An event type paired with its JSON payload.
 */
public final class EventPayload {
    public final JsonObject json;
    public final String type;

    /**
     * The type comes first here, although the fields are declared in the other order.
     */
    public EventPayload(String eventType, JsonObject json) {
        this.json = json;
        this.type = eventType;
    }
}
