package events;

import java.util.List;

/**
 * A private-folder event: its type, the directories it concerns (paths) and, when the sender sets
 * it, the item it concerns (data).
 */
public class EventMessage {
    private final EventType type;
    private List<String> paths;
    private Object data;

    public EventMessage(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
