/*
 * A mutable FAQ entry built in code: a title, the answer text, an action label and the collapse
 * flag, each with a getter and a setter.
 */
package pl.sysazo.Models;

/**
 * Built in code, not from JSON. collapse true means the answer is shown.
 */
public class Faq {
    private String title;
    private String description;
    private String actionText;
    /**
     * Defaults to false, so a new entry starts with its answer hidden.
     */
    private boolean collapse;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public boolean isCollapse() {
        return collapse;
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }
}
