package events;

/** A vault media event: its type and, when the sender sets it, the item it concerns. */
public class MediaEvent {
    private final EventType type;
    private Object data;

    public MediaEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
