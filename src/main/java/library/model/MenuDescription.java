/*
 * Holds one information page as ApiClient.parseDescription reads it: its drawer id, title, icon
 * and content.
 */
package library.model;

/**
 * A page of the app's information: a drawer entry (id, title, icon) and its content.
 */
public class MenuDescription {

    /**
     * Read with optInt, so it is 0 when the reply has no "id".
     */
    private int id;
    private String title;
    private String icon;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
