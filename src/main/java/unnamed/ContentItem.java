/*
 * Holds one chat line as a display entity, formatting nick and text as "<nick> text" once at
 * construction and exposing it, with a style class, through named properties.
 */
package unnamed;

public final class ContentItem
        extends Entity {
    private String content;
    private String cls;

    public ContentItem(ChatView host, String nick, String content, String cls) {
        // Example: nick "bob" and content "hi" give "<bob> hi".
        this.content = new StringBuffer().append("<").append(nick).append("> ").append(content).toString();
        this.cls = cls;
    }

    protected final Object getProperty(String name) {
        if ("content".equals(name)) {
            return this.content;
        }
        if ("cls".equals(name)) {
            return this.cls;
        }
        return null;
    }

    public final String getContent() {
        return this.content;
    }
}
